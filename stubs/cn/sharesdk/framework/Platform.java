/*
 * Stand-in for the ShareSDK sign-in platform (cn.sharesdk.framework.Platform). It signs nobody in:
 * isValid() is false, and showUser ends in the listener's onError, called on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	/** The action code ShareSDK reports for showUser (Platform.ACTION_USER_INFOR). */
	private static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public boolean isValid() {
		return false;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_USER_INFOR,
						new Throwable("No sign-in service is available for " + name));
			}
		});
	}
}
