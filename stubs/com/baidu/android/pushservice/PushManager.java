/*
 * Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice.PushManager). No push
 * service exists here, so registering and setting the notification builder do nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}
}
