package com.hp.accounts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.hp.SunshineDoctor.R;
import com.hp.activity.LoginActivity;

import org.junit.Test;

/** WeChat and QQ sign-in on LoginActivity: the stand-in signs nobody in, the screen says so and stays open. */
public class ThirdPartySignInTest extends AccountSteps {

	@Test
	public void weChatAndQqFail() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.activity_log_weixin_share);
		awaitToast("授权错误");
		click(login, R.id.activity_log_qq_share);
		awaitToast("授权错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
