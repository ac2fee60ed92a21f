/*
 * Wraps the shared DatabaseHelper connection with per-table operations: bulk replace, full read,
 * emptiness check and delete for provinces, cities, diseases and tumors, plus add, list and delete
 * for search keywords. Every method first reopens `database` from the helper if it is null or
 * closed. Most insert, query and check methods close it before returning, so the next call reopens
 * it, while the delete methods leave it open. The list insert methods first empty their table and
 * then write all rows in one transaction, so each table holds exactly the last list passed in.
 * Disease rows reuse ProvinceCityModel, with its province id field carrying the disease id.
 */
package com.hp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.hp.model.ProvinceCityModel;
import com.hp.model.TumorModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtils {
	/**
	 * Shared handle, reassigned whenever it is found null or closed, because most methods close it
	 * when they finish.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper databaseHelper;
	private String tag = "DatabaseUtils";

	public DatabaseUtils(Context context) {
		// 打开或创建数据库
		this.databaseHelper = DatabaseHelper.getInstance(context);
		// Opened eagerly here, but every method repeats the open check, so none depends on this
		// handle still being open.
		this.database = databaseHelper.getWritableDatabase();
	}

	/*---------------------------------省份信息--------------------------------------*/
	/**
	 * 向数据库添加省份数据
	 * */
	public synchronized void insertProvinceInfoDB(List<ProvinceCityModel> uidList) {

		// Clearing first turns this into a full replace: a list of 34 provinces leaves exactly 34
		// rows, and an empty list leaves the table empty. The delete runs before, and outside, the
		// transaction below.
		deleteProvinceInforAllData();

		MyLog.e(tag, "添加数据");
		// The handle may have been closed by an earlier call on this object, so it is reopened
		// before use.
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		// All inserts share one transaction, so they commit together instead of each insert
		// committing on its own.
		database.beginTransaction(); // 手动设置开始事务
		try {
			for (int i = 0; i < uidList.size(); i++) {
				ContentValues values = new ContentValues();
				values.put(DatabaseHelper.province_infor_id, uidList.get(i)
						.getProvinceId());
				values.put(DatabaseHelper.province_infor_name, uidList.get(i)
						.getName());
				database.insert(DatabaseHelper.provinceTableName, null, values);
			}
			database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			database.endTransaction(); // 处理完成
			// Closing here means the next call on this object must reopen through the null or
			// isOpen check.
			database.close();
		}
	}

	/**
	 * 从数据库查询省份数据
	 * */
	public synchronized ArrayList<ProvinceCityModel> queryProvinceInfo() {
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		ArrayList<ProvinceCityModel> provinceModels = new ArrayList<ProvinceCityModel>();

		// Selects all columns and all rows with no ORDER BY, so the list follows whatever order
		// SQLite returns.
		Cursor cursor = database
				.query(DatabaseHelper.provinceTableName, null, null, null, null,
						null, null);

		MyLog.i(tag, "总条数: " + cursor.getCount());
		// An empty table yields an empty list, never null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			MyLog.i(tag, "cursor.moveToFirst(): " + cursor.moveToFirst());

			// Walks exactly getCount rows with moveToNext, mapping each to a new model holding
			// only id and name; `_id` is read just for logging.
			for (int j = 0; j < cursor.getCount(); j++) {
				ProvinceCityModel provinceModel = new ProvinceCityModel();
				provinceModel.setProvinceId(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.province_infor_id)));
				provinceModel.setName(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.province_infor_name)));

				MyLog.i(tag, "row " + "i : " + j);
				MyLog.i(tag, "row " + "id : "
						+ cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id)));
				MyLog.i(tag,
						"row " + "province_id : " + provinceModel.getProvinceId());
				MyLog.i(tag, "row " + "name : " + provinceModel.getName());

				provinceModels.add(provinceModel);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
		} else {
			if (cursor != null)
				cursor.close();
			database.close();
		}
		return provinceModels;
	}

	/*---------------------------------搜索记录--------------------------------------*/
	/**
	 * 向数据库添加搜索记录，已存在相同关键字时不添加
	 * */
	public synchronized long insertSearchRecordInfoDB(
			CollectionArticleModel model) {

		MyLog.e(tag, "添加数据");
		// Stays -1 when the keyword already exists; otherwise it takes insert's result, the new
		// row id or -1 on failure.
		long id = -1;
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		/**
		 * 存在相同title(keyword)的搜索记录
		 * */
		Cursor cursor = database.query(
				DatabaseHelper.searchRecordTableName,
				null,
				DatabaseHelper.search_record_word + "=?",
				new String[] { model.getTitle() }, null, null,
				null);

		// On the duplicate path the handle stays open; only the insert path closes it.
		if (cursor != null && cursor.getCount() > 0) {
			MyLog.e(tag, "存在该条数据");
			cursor.close();
		} else {
			cursor.close();
			try {
				ContentValues values = new ContentValues();
				values.put(DatabaseHelper.search_record_word, model.getTitle());
				// Only the keyword is stored; `_id` is assigned by AUTOINCREMENT and returned
				// here.
				id = database.insert(DatabaseHelper.searchRecordTableName, null,
						values);
			} finally {
				database.close();
			}
		}

		return id;
	}

	/**
	 * 从数据库查询搜索记录
	 * */
	public synchronized ArrayList<CollectionArticleModel> querySearchRecordInfo() {
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		ArrayList<CollectionArticleModel> searchRecordModels = new ArrayList<CollectionArticleModel>();

		// Reads every stored keyword with no ordering clause.
		Cursor cursor = database
				.query(DatabaseHelper.searchRecordTableName, null, null, null,
						null, null, null);

		MyLog.i(tag, "总条数: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			MyLog.i(tag, "cursor.moveToFirst(): " + cursor.moveToFirst());

			// Unlike province rows, `_id` is copied into the model's id, so callers get each
			// record's key along with its keyword.
			for (int j = 0; j < cursor.getCount(); j++) {
				CollectionArticleModel searchRecordModel = new CollectionArticleModel();
				searchRecordModel.setTitle(cursor
						.getString(cursor
								.getColumnIndex(DatabaseHelper.search_record_word)));
				searchRecordModel.setId(cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.id)));

				MyLog.i(tag, "row " + "i : " + j);
				MyLog.i(tag, "row " + "id : "
						+ cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id)));
				MyLog.i(tag,
						"row " + "province_id : " + searchRecordModel.getId());
				MyLog.i(tag,
						"row " + "name : " + searchRecordModel.getTitle());

				searchRecordModels.add(searchRecordModel);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
		} else {
			if (cursor != null)
				cursor.close();
			database.close();
		}
		return searchRecordModels;
	}

	/**
	 * 按关键字删除搜索记录
	 * 
	 * @param model 关键字取自其标题
	 */
	public void deleteSearchRecordInforByWord(CollectionArticleModel model) {
		// Removes every row whose keyword equals the model's title and logs how many went; the
		// handle stays open afterward.
		MyLog.e(tag, "删除操作");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		int result = database
				.delete(DatabaseHelper.searchRecordTableName,
						DatabaseHelper.search_record_word + "=?",
						new String[] { model.getTitle() });

		MyLog.e(tag, " 是否删除： " + result);
	}

	/**
	 * 清空搜索记录
	 */
	public void deleteSearchRecordInforAllData() {
		MyLog.e(tag, "删除操作");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		// A null where clause deletes all rows; result is the number removed, 0 for an already
		// empty table.
		int result = database.delete(DatabaseHelper.searchRecordTableName,
				null, null);

		MyLog.e(tag, " 是否删除： " + result);
	}

	/*---------------------------------城市信息--------------------------------------*/
	/**
	 * 向数据库添加城市信息
	 * */
	public synchronized void insertCityInfoDB(List<ProvinceCityModel> uidList) {

		// Same full replace as for provinces: old cities are deleted before the new list is
		// written.
		deleteCityInforAllData();

		MyLog.e(tag, "添加数据");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		database.beginTransaction(); // 手动设置开始事务
		try {
			for (int i = 0; i < uidList.size(); i++) {
				ContentValues values = new ContentValues();
				values.put(DatabaseHelper.city_id, uidList.get(i).getCityId());
				values.put(DatabaseHelper.city_name, uidList.get(i).getName());
				// The province id saved with each city is what queryCityInfo(list) filters on.
				values.put(DatabaseHelper.province_infor_id, uidList.get(i)
						.getProvinceId());
				database.insert(DatabaseHelper.cityTableName, null, values);
			}
			database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			database.endTransaction(); // 处理完成
			database.close();
		}
	}

	/**
	 * 从数据库根据省份id查询城市信息
	 * */
	public synchronized ArrayList<ArrayList<ProvinceCityModel>> queryCityInfo(
			ArrayList<ProvinceCityModel> provinceModels) {
		// Returns one inner list per province that has at least one city, in the order of
		// provinceModels. Example: provinces A, B, C where A has 2 cities, B none and C 1 gives
		// two inner lists, A's with 3 entries and C's with 2. A province with no cities adds no
		// list, so the outer index can differ from the province index.
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		ArrayList<ArrayList<ProvinceCityModel>> cityModelsList = new ArrayList<ArrayList<ProvinceCityModel>>();
		ArrayList<ProvinceCityModel> cityModels;

		MyLog.e(tag, "省份个数: " + provinceModels.size());

		// Wraps every per-province query in one transaction.
		database.beginTransaction(); // 手动设置开始事务

		Cursor cursor = null;

		for (int i = 0; i < provinceModels.size(); i++) {

			// Filters cities by exact match on the stored province id.
			cursor = database.query(DatabaseHelper.cityTableName, null,
					DatabaseHelper.province_infor_id + "=?",
					new String[] { provinceModels.get(i).getProvinceId() }, null, null, null);

			MyLog.e(tag, "provinceModels.size():  "
					+ provinceModels.size());
			MyLog.e(tag, "第几个:  " + i);
			MyLog.e(tag, "总条数: " + cursor.getCount());
			if (cursor != null && cursor.getCount() > 0) {

				cityModels = new ArrayList<ProvinceCityModel>();
				// Each group starts with a placeholder named 全部 whose city id is empty and
				// province id unset, placed ahead of the real cities.
				ProvinceCityModel cityModel = new ProvinceCityModel();
				cityModel.setName("全部");
				cityModel.setCityId("");
				cityModels.add(cityModel);

				cursor.moveToFirst();
				MyLog.i(tag,
						"cursor.moveToFirst(): " + cursor.moveToFirst());

				// Real cities follow in cursor order, each carrying its province id, city id and
				// name.
				for (int j = 0; j < cursor.getCount(); j++) {
					cityModel = new ProvinceCityModel();
					cityModel.setProvinceId(cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.province_infor_id)));
					cityModel.setCityId(cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.city_id)));
					cityModel.setName(cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.city_name)));

					MyLog.i(tag, "row " + "j : " + j);
					MyLog.i(tag, "row " + "id : "
							+ cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id)));
					MyLog.i(tag,
							"row " + "province_id : "
									+ cityModel.getProvinceId());
					MyLog.i(tag, "row " + "name : " + cityModel.getName());

					cityModels.add(cityModel);
					cursor.moveToNext();
				}
				cityModelsList.add(cityModels);
			}
		}
		// Marking success and ending the transaction commits nothing new, since only queries ran
		// inside it.
		database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		database.endTransaction(); // 处理完成

		if (cursor != null)
			cursor.close();
		database.close();

		return cityModelsList;
	}

	/**
	 * 删除数据库所有城市数据
	 * */
	public synchronized void deleteCityInforAllData() {
		MyLog.e(tag, "删除操作");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		int result = database
				.delete(DatabaseHelper.cityTableName, null, null);

		MyLog.e(tag, " 是否删除： " + result);
	}

	/**
	 * 查询数据库所有城市的条数
	 * */
	public synchronized int queryCityInfo() {
		// This overload takes no argument and reports the total number of city rows, e.g. 0 before
		// any cities have been stored.
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		Cursor cursor = database.query(DatabaseHelper.cityTableName, null, null,
				null, null, null, null);

		MyLog.e(tag, "所有城市总条数: " + cursor.getCount());

		if (cursor != null)
			cursor.close();
		database.close();
		return cursor.getCount();
	}

	/*---------------------------------疾病信息--------------------------------------*/
	/**
	 * 向数据库添加疾病数据
	 * */
	public synchronized void insertDiseaseInfoDB(List<ProvinceCityModel> uidList) {

		// Same full replace pattern: existing diseases are removed before the new list is written.
		deleteDiseaseInforAllData();

		MyLog.e(tag, "添加数据");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		database.beginTransaction(); // 手动设置开始事务
		try {
			for (int i = 0; i < uidList.size(); i++) {
				ContentValues values = new ContentValues();
				// The disease id is taken from the model's province id field, and queryDiseaseInfo
				// writes it back into that same field.
				values.put(DatabaseHelper.disease_infor_id, uidList.get(i)
						.getProvinceId());
				values.put(DatabaseHelper.disease_infor_name, uidList.get(i)
						.getName());
				database.insert(DatabaseHelper.diseaseTableName, null, values);
			}
			database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			database.endTransaction(); // 处理完成
			database.close();
		}
	}

	/**
	 * 从数据库查询疾病数据
	 * */
	public synchronized ArrayList<ProvinceCityModel> queryDiseaseInfo() {
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		ArrayList<ProvinceCityModel> diseaseModels = new ArrayList<ProvinceCityModel>();

		Cursor cursor = database.query(DatabaseHelper.diseaseTableName, null,
				null, null, null, null, null);

		MyLog.i(tag, "总条数: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			MyLog.i(tag, "cursor.moveToFirst(): " + cursor.moveToFirst());

			for (int j = 0; j < cursor.getCount(); j++) {
				ProvinceCityModel diseaseModel = new ProvinceCityModel();
				// Reads disease_id into the province id field, matching how insertDiseaseInfoDB
				// stored it.
				diseaseModel.setProvinceId(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.disease_infor_id)));
				diseaseModel.setName(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.disease_infor_name)));

				MyLog.i(tag, "row " + "i : " + j);
				MyLog.i(tag, "row " + "id : "
						+ cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id)));
				MyLog.i(tag,
						"row " + "province_id : " + diseaseModel.getProvinceId());
				MyLog.i(tag, "row " + "name : " + diseaseModel.getName());

				diseaseModels.add(diseaseModel);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
		} else {
			if (cursor != null)
				cursor.close();
			database.close();
		}
		return diseaseModels;
	}

	/*---------------------------------肿瘤信息--------------------------------------*/
	/**
	 * 检查数据库中是否有肿瘤数据
	 * */
	public synchronized boolean checkTumorInfor() {
		// Returns true only when the tumor table has at least one row; the handle is closed in
		// both branches.
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		Cursor cursor = database.query(DatabaseHelper.tumorTableName, null,
				null, null, null, null, null);

		boolean isNoEmpty = false;

		MyLog.i(tag, "总条数: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {

			MyLog.i(tag, "cursor.getCount(): " + cursor.getCount());
			isNoEmpty = true;

			cursor.close();
			database.close();
		} else {
			if (cursor != null)
				cursor.close();
			database.close();
		}
		return isNoEmpty;
	}

	/**
	 * 向数据库添加肿瘤数据
	 * */
	public synchronized void insertTumorInfoDB(List<TumorModel> uidList) {

		// Full replace: all tumor rows are deleted before the new list is inserted.
		deleteTumorInforAllData();

		MyLog.e(tag, "添加数据");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		database.beginTransaction(); // 手动设置开始事务
		try {
			for (int i = 0; i < uidList.size(); i++) {
				ContentValues values = new ContentValues();
				// Tumor rows use TumorModel's own id and name, unlike disease rows.
				values.put(DatabaseHelper.tumor_infor_id,
						uidList.get(i).getTumorId());
				values.put(DatabaseHelper.tumor_infor_name, uidList.get(i)
						.getTumorName());
				database.insert(DatabaseHelper.tumorTableName, null, values);
			}
			database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			database.endTransaction(); // 处理完成
			database.close();
		}
	}

	/**
	 * 从数据库查询肿瘤数据
	 * */
	public synchronized ArrayList<TumorModel> queryTumorInfo() {
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		ArrayList<TumorModel> tumorModels = new ArrayList<TumorModel>();

		Cursor cursor = database.query(DatabaseHelper.tumorTableName, null,
				null, null, null, null, null);

		MyLog.i(tag, "总条数: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			MyLog.i(tag, "cursor.moveToFirst(): " + cursor.moveToFirst());

			for (int j = 0; j < cursor.getCount(); j++) {
				TumorModel tumorModel = new TumorModel();
				// Only tumor id and name are set; `_id` is read just for logging.
				tumorModel.setTumorId(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.tumor_infor_id)));
				tumorModel.setTumorName(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.tumor_infor_name)));

				MyLog.i(tag, "row " + "i : " + j);
				MyLog.i(tag, "row " + "id : "
						+ cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id)));
				MyLog.i(tag,
						"row " + "TumorId : " + tumorModel.getTumorId());
				MyLog.i(tag, "row " + "TumorName : "
						+ tumorModel.getTumorName());

				tumorModels.add(tumorModel);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
		} else {
			if (cursor != null)
				cursor.close();
			database.close();
		}
		return tumorModels;
	}

	/*---------------------------------检查与批量删除--------------------------------------*/
	/**
	 * 检查数据库中是否有省份数据
	 * */
	public synchronized boolean checkProvinceInfor() {
		// True when at least one province row exists, e.g. after insertProvinceInfoDB with a
		// non-empty list.
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		boolean isNoEmpty = false;

		Cursor cursor = database.query(DatabaseHelper.provinceTableName, null,
				null, null, null, null, null);

		MyLog.i(tag, "总条数: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			MyLog.i(tag, "cursor.getCount(): " + cursor.getCount());
			isNoEmpty = true;
			cursor.close();
			database.close();
		} else {
			if (cursor != null)
				cursor.close();
			database.close();
		}
		return isNoEmpty;
	}

	/**
	 * 检查数据库中是否有疾病数据
	 * */
	public synchronized boolean checkDiseaseInfor() {
		// True when at least one disease row exists; the handle is closed before returning.
		MyLog.e(tag, "遍历搜索");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		boolean isNoEmpty = false;

		Cursor cursor = database.query(DatabaseHelper.diseaseTableName, null,
				null, null, null, null, null);

		MyLog.i(tag, "总条数: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			MyLog.i(tag, "cursor.getCount(): " + cursor.getCount());
			isNoEmpty = true;
			cursor.close();
			database.close();
		} else {
			if (cursor != null)
				cursor.close();
			database.close();
		}
		return isNoEmpty;
	}

	/**
	 * 删除数据库所有城市表数据
	 * */
	public synchronized void deleteClinicAllData() {
		// Runs the same delete on the city table as deleteCityInforAllData and likewise leaves the
		// handle open.
		MyLog.e(tag, "删除操作");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		int result = database
				.delete(DatabaseHelper.cityTableName, null, null);

		MyLog.e(tag, " 是否删除： " + result);
	}

	/**
	 * 删除数据库所有疾病数据
	 * */
	public void deleteDiseaseInforAllData() {
		// Not synchronized itself, but insertDiseaseInfoDB calls it while holding this object's
		// lock.
		MyLog.e(tag, "删除操作");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		int result = database.delete(DatabaseHelper.diseaseTableName, null,
				null);

		MyLog.e(tag, " 是否删除： " + result);
	}

	/**
	 * 删除肿瘤库所有数据
	 * */
	public void deleteTumorInforAllData() {
		// Called at the start of insertTumorInfoDB; the row count removed is only logged, not
		// returned.
		MyLog.e(tag, "删除操作");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		int result = database.delete(DatabaseHelper.tumorTableName, null, null);

		MyLog.e(tag, " 是否删除： " + result);
	}

	/**
	 * 删除数据库所有省份数据
	 * */
	public void deleteProvinceInforAllData() {
		// Called at the start of insertProvinceInfoDB, so the old province rows are gone before
		// any new row is written.
		MyLog.e(tag, "删除操作");
		if ((database == null) || (!database.isOpen())) {
			database = databaseHelper.getWritableDatabase();
		}

		int result = database.delete(DatabaseHelper.provinceTableName, null,
				null);

		MyLog.e(tag, " 是否删除： " + result);
	}

}
