package com.hp.accounts;

import static org.junit.Assert.assertEquals;

import com.hp.AppTestCase;
import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.RegisterActivityActivity;

import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: the 我的 tab, the SMS code, nothing more shown after a screen's own checks. */
public abstract class AccountSteps extends AppTestCase {

	/** Shows the 我的 tab. */
	static MainActivity myPage(MainActivity main) {
		click(main, R.id.health_layout);
		assertEquals("我的", text(main, R.id.common_title_text));
		return main;
	}

	/** Asks for the phone's SMS code on the register (or retrieve) screen and waits until the server has sent it. */
	static String requestCode(RegisterActivityActivity screen, final String phone) {
		System.clearProperty("hp.sms." + phone);
		type(screen, R.id.activity_retrieve_password_phoneNumber, phone);
		click(screen, R.id.activity_retrieve_password_get_verification_code);
		waitFor("the SMS code", new Condition() {
			public boolean holds() {
				return System.getProperty("hp.sms." + phone) != null;
			}
		});
		return System.getProperty("hp.sms." + phone);
	}

	/** After a screen's own checks: in a while no other toast than theirs has come, so nothing was sent and answered. */
	static void assertNothingMoreShown(int toasts) {
		settle();
		assertEquals("toasts shown", toasts, ShadowToast.shownToastCount());
	}
}
