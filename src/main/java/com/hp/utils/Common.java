package com.hp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small checks shared by the screens.
 */
public class Common {

	/**
	 * 判断当前是否有可用网络
	 * 
	 * @return true when the active network is connected; false when there is none or the system
	 *         service is unavailable.
	 */
	public static boolean isConnect(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
