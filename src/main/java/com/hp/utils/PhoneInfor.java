package com.hp.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.hp.log.MyLog;

/**
 * Device information and size conversions.
 */
public class PhoneInfor {

	private static String tag = "PhoneInfor";

	/**
	 * 获取手机的IMEI号. Newer systems refuse the device id to ordinary apps; then ANDROID_ID is
	 * returned instead, so the result is never null ("" when neither is available).
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			MyLog.e(tag, "getDeviceId failed: " + e);
		}
		if (imei == null || imei.length() == 0) {
			try {
				imei = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				MyLog.e(tag, "ANDROID_ID failed: " + e);
			}
		}
		return imei == null ? "" : imei;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
