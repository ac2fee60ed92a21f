package com.hp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.RegisterActivityActivity;
import com.hp.activity.SetPasswordActivity;
import com.hp.activity.StartLoginActivity;
import com.hp.config.UserInfor;

import org.junit.Test;

/** 快速注册: the SMS code, the password twice, and the account that results. */
public class RegisterTest extends AccountSteps {

	/** From the start screen's 快速注册 to the screen that asks for the phone and its SMS code. */
	private static RegisterActivityActivity openRegister() {
		StartLoginActivity start = start(StartLoginActivity.class);
		click(start, R.id.activity_start_log_fast_register);
		RegisterActivityActivity register = next(start, RegisterActivityActivity.class);
		assertEquals("用户注册", text(register, R.id.common_title_text));
		return register;
	}

	@Test
	public void registersANewPhoneThatThenLogsIn() {
		String phone = freshPhone();
		RegisterActivityActivity register = openRegister();
		type(register, R.id.activity_retrieve_verification_code, requestCode(register, phone));
		click(register, R.id.activity_retrieve_password_next);
		SetPasswordActivity password = awaitNext(register, SetPasswordActivity.class);
		assertEquals("设置密码", text(password, R.id.common_title_text));
		type(password, R.id.activity_new_password_newEdit, "abc123");
		type(password, R.id.activity_new_password_confirmEdit, "abc124");
		click(password, R.id.activity_new_password_save);
		assertEquals("两次密码输入不一致", toast());
		type(password, R.id.activity_new_password_confirmEdit, "abc123");
		click(password, R.id.activity_new_password_save);
		MainActivity main = awaitNext(password, MainActivity.class);
		assertEquals("注册成功！", toast());
		assertTrue(UserInfor.getIsLogin(main));
		assertEquals(phone, UserInfor.getNumber(main));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains(UserInfor.PASSWORD));

		MainActivity again = login(phone, "abc123");
		assertTrue(UserInfor.getIsLogin(again));
		assertEquals(phone, UserInfor.getNumber(again));
	}

	@Test
	public void aRegisteredPhoneGetsTheMessageOf10007() {
		RegisterActivityActivity register = openRegister();
		type(register, R.id.activity_retrieve_password_phoneNumber, PHONE);
		click(register, R.id.activity_retrieve_password_get_verification_code);
		awaitToast("此手机号已注册，您可直接登录");
	}

	/** The register screen's own checks, and a wrong code (10004): none of them leads on. */
	@Test
	public void anEmptyPhoneOrCodeOrAWrongCodeStaysOnTheScreen() {
		String phone = freshPhone();
		RegisterActivityActivity register = openRegister();
		click(register, R.id.activity_retrieve_password_get_verification_code);
		assertEquals("电话号码不能为空", toast());
		click(register, R.id.activity_retrieve_password_next);
		assertEquals("请输入手机号码或者验证码！", toast());
		String code = requestCode(register, phone);
		click(register, R.id.activity_retrieve_password_next);
		assertEquals("请输入手机号码或者验证码！", toast());
		type(register, R.id.activity_retrieve_verification_code, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.activity_retrieve_password_next);
		awaitToast("验证码验证失败");
		settle();
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	/** SetPasswordActivity's checks, in their order: nothing is sent until both fields hold the same password. */
	@Test
	public void setPasswordRefusesEmptyAndDifferentPasswords() {
		SetPasswordActivity password = start(SetPasswordActivity.class);
		String[][] cases = { { "", "", "请输入密码" }, { "", "abc123", "请输入密码" }, { "abc123", "", "请确认密码" },
				{ "abc123", "abc321", "两次密码输入不一致" } };
		for (String[] c : cases) {
			type(password, R.id.activity_new_password_newEdit, c[0]);
			type(password, R.id.activity_new_password_confirmEdit, c[1]);
			click(password, R.id.activity_new_password_save);
			assertEquals(c[0] + "/" + c[1], c[2], toast());
		}
		assertNothingMoreShown(cases.length);
		assertNull(shadowOf(password).getNextStartedActivity());
	}
}
