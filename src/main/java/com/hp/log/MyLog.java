/*
 * Thin static wrapper over android.util.Log, with every call gated by one shared flag. Only e()
 * also copies its message into a process-wide buffer as "<br/>tag message" text. saveFile() later
 * writes that buffer on a new thread to a .txt file in AppConstant.SD_dir, named from the current
 * date-time.
 */
package com.hp.log;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.hp.common.DateUtil;
import com.hp.config.AppConstant;

import java.io.File;
import java.io.FileOutputStream;

public class MyLog {

	/**
	 * Nothing here clears this buffer, so each saveFile call writes every e() message logged since
	 * the process started.
	 */
	private static StringBuilder stack = new StringBuilder();
	private static boolean isShowLog = true;
	public static void e(String tag, String logStr){
		if(isShowLog && null != logStr){
			stack.append("<br/>"+tag+" "+ logStr);
			Log.e(tag, logStr);
		}
	}
	public static void i(String tag, String logStr){
		if(isShowLog){
			Log.i(tag, logStr);
		}
	}
	public static void d(String tag, String logStr){
		if(isShowLog){
			Log.d(tag, logStr);
		}
	}
	public static void w(String tag, String logStr){
		if(isShowLog){
			Log.w(tag, logStr);
		}
	}
	public static void v(String tag, String logStr){
		if(isShowLog){
			Log.w(tag, logStr);
		}
	}
	public static void saveFile(final Context context){
		new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				String fileName = DateUtil.getCurrentDateTime()+".txt";
				File file = new File(AppConstant.SD_dir, fileName);
				FileOutputStream fos;
				try {
					// Opens in append mode, so a save that produces an existing file name adds to
					// that file instead of replacing it.
					fos = new FileOutputStream(file,true);
					fos.write(stack.toString().getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
		
	}
}
