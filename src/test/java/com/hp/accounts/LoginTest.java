package com.hp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.hp.SunshineDoctor.R;
import com.hp.activity.LoginActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.StartLoginActivity;
import com.hp.config.UserInfor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in from LoginActivity (the start screen's login and the visitor entry are in StartTest), and the login checks. */
public class LoginTest extends AccountSteps {

	/** The name, the login days and the head photo from the server (its seeded pictures are 16 pixels wide). */
	private static void awaitUsersData(final MainActivity main, final String name) {
		final ImageView head = (ImageView) main.findViewById(R.id.my_page_head_photo);
		waitWithClock("the user's data on 我的", new Condition() {
			public boolean holds() {
				return text(main, R.id.my_page_name).equals(name) && !text(main, R.id.my_page_login_days).isEmpty()
						&& head.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16;
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_page_login_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_page_user_data_layout).getVisibility());
	}

	@Test
	public void logsInFromLoginActivityOpenedFromMyPage() {
		MainActivity visitor = myPage(enterAsVisitor());
		assertEquals(View.VISIBLE, visitor.findViewById(R.id.my_page_unLogin_layout).getVisibility());
		click(visitor, R.id.my_page_login);
		LoginActivity login = next(visitor, LoginActivity.class);
		assertEquals("登录", text(login, R.id.common_title_text));
		type(login, R.id.activity_log_phoneNumber, PHONE);
		type(login, R.id.activity_log_password, PASSWORD);
		click(login, R.id.activity_log_btn);
		MainActivity main = awaitNext(login, MainActivity.class);
		assertTrue(UserInfor.getIsLogin(main));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains(UserInfor.PASSWORD));
		awaitUsersData(myPage(main), "老王");
	}

	@Test
	public void cancellingTheLoadingDialogCancelsTheLogin() {
		StartLoginActivity start = start(StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, PHONE);
		type(start, R.id.activity_start_log_password, PASSWORD);
		// holding the main queue's lock keeps the reply from being queued before the cancel
		synchronized (Looper.getMainLooper().getQueue()) {
			click(start, R.id.activity_start_log_btn);
			ShadowDialog.getLatestDialog().cancel();
		}
		settle();
		assertNull(shadowOf(start).getNextStartedActivity());
		assertFalse(UserInfor.getIsLogin(start));
	}

	@Test
	public void aWrongPasswordGetsTheMessageOf10006() {
		StartLoginActivity start = start(StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, PHONE);
		type(start, R.id.activity_start_log_password, "654321");
		click(start, R.id.activity_start_log_btn);
		awaitToast("用户或密码错误");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.activity_log_phoneNumber, PHONE);
		type(login, R.id.activity_log_password, "654321");
		click(login, R.id.activity_log_btn);
		awaitToast("用户或密码错误");
		settle();
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(UserInfor.getIsLogin(login));
	}

	/** The screens' own checks, in their order: nothing is sent (no loading dialog, no reply) and the screen stays. */
	@Test
	public void anEmptyOrMalformedPhoneOrAShortPasswordIsRefusedOnTheScreen() {
		refuses(start(StartLoginActivity.class), R.id.activity_start_log_phoneNumber, R.id.activity_start_log_password,
				R.id.activity_start_log_btn);
		refuses(start(LoginActivity.class), R.id.activity_log_phoneNumber, R.id.activity_log_password,
				R.id.activity_log_btn);
	}

	private static void refuses(Activity screen, int phoneId, int passwordId, int buttonId) {
		String[][] cases = { { "", PASSWORD, "联系电话输入有误，请重新输入！" }, { "1380013800", PASSWORD, "联系电话输入有误，请重新输入！" },
				{ "23800138000", PASSWORD, "联系电话输入有误，请重新输入！" }, { "138 0013 8000", PASSWORD, "联系电话输入有误，请重新输入！" },
				{ PHONE, "12345", "密码不能少于6位" } };
		ShadowToast.reset();
		for (String[] c : cases) {
			type(screen, phoneId, c[0]);
			type(screen, passwordId, c[1]);
			click(screen, buttonId);
			assertEquals(c[0] + "/" + c[1], c[2], toast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		assertNothingMoreShown(cases.length);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
