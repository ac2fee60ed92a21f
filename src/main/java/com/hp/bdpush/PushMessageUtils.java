package com.hp.bdpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class PushMessageUtils {

	/**
	 * Value of the application's &lt;meta-data android:name="name"&gt; in the manifest (e.g. the
	 * push "api_key"); null when it is missing.
	 */
	public static String getMetaValue(Context context, String name) {
		if (context == null || name == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(name);
			}
		} catch (NameNotFoundException e) {
		}
		return null;
	}
}
