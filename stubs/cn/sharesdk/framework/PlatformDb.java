/*
 * Stand-in for ShareSDK's stored sign-in data (cn.sharesdk.framework.PlatformDb). Nobody is
 * signed in, so there is no user id.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return null;
	}
}
