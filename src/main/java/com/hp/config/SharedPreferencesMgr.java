package com.hp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hp.log.MyLog;

import java.io.File;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesMgr {
	private static SharedPreferences prefs;
	private static String tag = "SharedPreferencesMgr";

	/** 返回String */
	public static final int TYPE_STRING = 1;
	/** 返回int */
	public static final int TYPE_INT = 2;
	/** 返回boolean */
	public static final int TYPE_BOOLEAN = 3;
	/** 返回long */
	public static final int TYPE_LONG = 4;
	/** 返回float */
	public static final int TYPE_FLOAT = 5;
	
	/**
	 * 获取SharedPreferences的值
	 * @param context
	 * @param key
	 * @param requestType 返回值类型
	 * @param defaultValue 默认的返回值
	 * @return Object SharedPreferencesMgr.TYPE_STRING，String
	 * SharedPreferencesMgr.TYPE_INT，int
	 * SharedPreferencesMgr.TYPE_BOOLEAN，boolean
	 * SharedPreferencesMgr.TYPE_FLOAT，float
	 * SharedPreferencesMgr.TYPE_LONG，long
	 * 其他为null
	 */
	public static Object getSharedPreferences(Context context, String key,int requestType, Object defaultValue) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Object value = null;
		switch (requestType) {
		case TYPE_STRING:
			value = prefs.getString(key, (String)defaultValue);
			break;
		case TYPE_INT:
			value = prefs.getInt(key, (Integer)defaultValue);
			break;
		case TYPE_LONG:
			value = prefs.getLong(key, (Long)defaultValue);
			break;
		case TYPE_FLOAT:
			value = prefs.getFloat(key, (Float)defaultValue);
			break;
		case TYPE_BOOLEAN:
			value = prefs.getBoolean(key, (Boolean)defaultValue);
			break;
		}
		return value;
	}

	/**
	 * 设置SharedPreferences的值
	 * @param context
	 * @param key
	 * @param requestType 参数类型
	 * @param paramValue 参数值
	 */
	public static void setSharedPreferences(Context context, String key,
			int requestType, Object paramValue) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		switch (requestType) {
		case TYPE_STRING:
			editor.putString(key, (String)paramValue).commit();;
			break;
		case TYPE_INT:
			editor.putInt(key, (Integer)paramValue).commit();;
			break;
		case TYPE_LONG:
			editor.putLong(key, (Long)paramValue).commit();;
			break;
		case TYPE_FLOAT:
			editor.putFloat(key, (Float)paramValue).commit();;
			break;
		case TYPE_BOOLEAN:
			editor.putBoolean(key, (Boolean)paramValue).commit();;
			break;
		}
	}
	
	/**
	 * 清除SharedPreferences内容
	 * @param context
	 * @param p
	 */
	public static void clearPreference(Context context,SharedPreferences p){
		SharedPreferences.Editor editor=p.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 根据路径和文件名删除文件
	 * @param path
	 * @param fileName
	 * @return
	 */
	public static boolean deleteFile(String path,String fileName){
		File file;
		   boolean flag=false;
		   if (path != null) {
			   file = new File(path + fileName);
			   if (file.isFile() && file.exists()) {
				   flag = file.delete(); 
			   }
		   }
		   return flag;           
	}
	
	/**
	 * 判断文件是否存在
	 * @param path
	 *            文件路径
	 * @param filename
	 *            文件名称
	 * @return 文件是否存在
	 */
	public static boolean isFileExist(String path, String filename) {
		File file = new File(path + "/" + filename);
		MyLog.d(tag, "file:" + file.getPath()+ ":" + file.exists());
		return file.exists();
	}

	/**
	 * 判断并删除旧文件
	 * @param filepath 文件路径
	 * @param filename 文件名称
	 */
	public static void checkOldFile(String filepath, String filename) {
		if (isFileExist(filepath, filename)) {
			MyLog.d(tag, "filepath:" + filepath);
			deleteFile(filepath, filename);
			MyLog.d(tag, "filename:" + filename);
		}
	}

}
