/*
 * Defines the local SQLite schema as five tables (disease, tumor, city, province and search
 * record), each with an autoincrement `_id` key plus text columns. The CREATE statements are built
 * from public name constants so that other code uses the same table and column names. getInstance
 * lazily builds one shared helper from DBName and VERSION. The framework calls onCreate when the
 * file is first created and onUpgrade when VERSION rises, and onUpgrade drops and rebuilds every
 * table.
 */
package com.hp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hp.log.MyLog;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static String DBName = "SunShineDoctorApp.db";
	/**
	 * Raising this value makes the framework run onUpgrade on existing installs, which discards
	 * every stored row.
	 */
	private static int VERSION = 1;

	public static String id = "_id";
	public static String diseaseTableName = "diseaseInfor";
	public static String disease_infor_id = "disease_id";
	public static String disease_infor_name = "disease_name";

	public static String tumorTableName = "tumorInfor";
	public static String tumor_infor_id = "tumor_id";
	public static String tumor_infor_name = "tumor_name";

	public static String cityTableName = "cityInfor";
	public static String city_name = "name";
	public static String city_id = "cityId";

	public static String provinceTableName = "provinceInfor";
	/**
	 * Shares the column name "name" with city_name; they live in different tables, so this does
	 * not clash.
	 */
	public static String province_infor_name = "name";
	public static String province_infor_id = "provinceId";

	public static String searchRecordTableName = "searchRecordInfor";
	public static String search_record_word = "keyword";

	/**
	 * Each statement is assembled from the constants above, so renaming a constant changes the
	 * live schema, e.g. this yields CREATE TABLE diseaseInfor (_id integer PRIMARY KEY
	 * AUTOINCREMENT , disease_id TEXT , disease_name TEXT) ;.
	 */
	public static String sql_createDiseaseTable = "CREATE TABLE "
			+ diseaseTableName + " (" + id
			+ " integer PRIMARY KEY AUTOINCREMENT , " + disease_infor_id
			+ " TEXT , " + disease_infor_name + " TEXT" + ") ;";

	public static String sql_createTumorTable = "CREATE TABLE " + tumorTableName
			+ " (" + id + " integer PRIMARY KEY AUTOINCREMENT , "
			+ tumor_infor_id + " TEXT , " + tumor_infor_name + " TEXT" + ") ;";

	/**
	 * The city table also stores the province id, which is what lets cities be selected per
	 * province.
	 */
	public static String sql_createCityTable = "CREATE TABLE " + cityTableName
			+ " (" + id + " integer PRIMARY KEY AUTOINCREMENT , " + city_name
			+ " TEXT , " + city_id + " TEXT , " + province_infor_id
			+ " TEXT" + ") ;";

	public static String sql_createProvinceInforTable = "CREATE TABLE "
			+ provinceTableName + " (" + id
			+ " integer PRIMARY KEY AUTOINCREMENT , " + province_infor_name
			+ " TEXT , " + province_infor_id + " TEXT " + ") ;";

	public static String sql_createSearchRecordInforTable = "CREATE TABLE "
			+ searchRecordTableName + " (" + id
			+ " integer PRIMARY KEY AUTOINCREMENT , " + search_record_word
			+ " TEXT " + ") ;";

	private static DatabaseHelper instance = null;
	private String TAG = " DatabaseHelper";

	// 数据库Helper的构造函数
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * 利用单例模式获取数据库帮助器的唯一实例
	 */
	public static DatabaseHelper getInstance(Context context) {
		// The first call creates the helper and later calls return that same object, ignoring the
		// context they pass.
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * 构造函数，使用默认的数据库名和版本
	 */
	private DatabaseHelper(Context context) {
		// Uses the default cursor factory with the fixed file name and schema version.
		super(context, DBName, null, VERSION);
	}

	/**
	 * No foreign keys are declared, so the creation order of the five tables does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_createDiseaseTable);
		db.execSQL(sql_createTumorTable);
		db.execSQL(sql_createCityTable);
		db.execSQL(sql_createProvinceInforTable);
		db.execSQL(sql_createSearchRecordInforTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		MyLog.d(TAG, "" + oldVersion);
		MyLog.d(TAG, "" + newVersion);
		// Each table is dropped if present and then rebuilt by onCreate, so data is discarded
		// rather than migrated across versions.
		if (db != null) {
			db.execSQL("drop table if exists " + diseaseTableName);
			db.execSQL("drop table if exists " + tumorTableName);
			db.execSQL("drop table if exists " + cityTableName);
			db.execSQL("drop table if exists " + provinceTableName);
			db.execSQL("drop table if exists " + searchRecordTableName);
		}
		onCreate(db);
	}
}
