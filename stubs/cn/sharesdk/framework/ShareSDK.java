/*
 * Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK), used for the WeChat/QQ
 * sign-in. No sign-in service exists here: initSDK does nothing and getPlatform hands out a
 * Platform that signs nobody in.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String platformName) {
		return new Platform(platformName);
	}
}
