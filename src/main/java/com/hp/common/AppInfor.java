package com.hp.common;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.hp.log.MyLog;

public class AppInfor {
	private static String tag = "AppInfor";

	/**
	 * versionName of the installed package; sent as "version" for the update check and shown on
	 * the settings screen. "" if it cannot be read, so it can still go into request params.
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (NameNotFoundException e) {
			MyLog.e(tag, "getVersionName " + e);
			return "";
		}
	}
}
