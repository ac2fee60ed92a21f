package com.hp.config;

import android.content.Context;
import android.os.Environment;

import com.hp.log.MyLog;

import java.io.File;

/**
 * 保存路径工具类
 */
public class AppSavePath {

	private static String tag = "SavePath";
	
	//文件默认保存路径
	public static String getAppSavePath(Context context){
		return getFileSavePath(context) + "/SunShineDoctor/";
	}
	
	//图片保存路径
	public static String getImageFileSavePath(Context context){
        String filepath;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 使用应用包路径
        	MyLog.e(tag, "sd卡不可用，保存内存路径：" + context.getApplicationContext().getPackageResourcePath());
            filepath = context.getApplicationContext()
                    .getPackageResourcePath();
        } else {
            // 使用sd卡根路径
        	MyLog.e(tag, "sd卡可用，保存sd卡路径：" + Environment.getExternalStorageDirectory().toString());
            filepath = Environment.getExternalStorageDirectory()
                    .toString();
        }
        return filepath;
	}
	
	//文件默认保存路径
	public static String getFileSavePath(Context context){
		String filepath;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 使用应用包路径
			MyLog.e(tag, "sd卡不可用，保存内存路径：" + context.getApplicationContext().getPackageResourcePath());
			filepath = context.getApplicationContext()
					.getPackageResourcePath();
		} else {
			// 使用sd卡根路径
			MyLog.e(tag, "sd卡可用，保存sd卡路径：" + Environment.getExternalStorageDirectory().toString());
			filepath = Environment.getExternalStorageDirectory()
					.toString();
		}
		return filepath;
	}
	
	//医疗记录保存路径
	public static String getMedicalSavePath(Context context){
		return getFileSavePath(context) + "/SunShineDoctor/medical/";
	}
	
	//语音保存路径
	public static String getVoiceSavePath(Context context){
		return getFileSavePath(context) + "/SunShineDoctor/chat/voice/";
	}
	
	//图片保存路径
	public static String getImageSavePath(Context context){
		return getFileSavePath(context) + "/SunShineDoctor/chat/iamge/";
	}
	
	//压缩临时图片保存路径
	public static String getTempImageSavePath(Context context){
		return getFileSavePath(context) + "/SunShineDoctor/tempImage/";
	}
	
	/***  获取服务器头像文件 ****/
	public static String getServerHeadFile(Context context){
		String serverFile = File.separator + UserInfor.getUseId(context) + File.separator
        + "head" + File.separator;
		return serverFile;
	}
	/***  获取服务器医疗记录文件 ****/
	public static String getServerMedicalFile(Context context){
		String serverFile = File.separator + UserInfor.getUseId(context) + File.separator
		        + "medical" + File.separator;
		return serverFile;
	}
	
	/***  获取服务器banner头像文件 ****/
	public static String getServerBannerFile(Context context){
		String serverFile = File.separator + UserInfor.getUseId(context) + File.separator
		        + "banner" + File.separator;
		return serverFile;
	}
	
	/***  获取服务器聊天文件 ****/
	public static String getServerChatFile(Context context){
		String serverFile = File.separator + UserInfor.getUseId(context) + File.separator
		        + "chat" + File.separator;
		return serverFile;
	}
}
