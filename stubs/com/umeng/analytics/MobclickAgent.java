/*
 * Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent). No analytics service
 * is rebuilt: the session and page calls the app makes are accepted and do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
