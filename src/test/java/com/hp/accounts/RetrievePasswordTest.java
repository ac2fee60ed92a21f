package com.hp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.SunshineDoctor.R;
import com.hp.activity.LoginActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.RegisterActivityActivity;
import com.hp.activity.SetPasswordActivity;
import com.hp.activity.StartLoginActivity;
import com.hp.config.UserInfor;

import org.junit.Test;

/** 忘记密码: the SMS code, the new password twice; then only the new password logs in. */
public class RetrievePasswordTest extends AccountSteps {

	private static RegisterActivityActivity openRetrieve(String phone) {
		StartLoginActivity start = start(StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, phone);
		click(start, R.id.activity_start_log_forget_password);
		RegisterActivityActivity retrieve = next(start, RegisterActivityActivity.class);
		assertEquals("找回密码", text(retrieve, R.id.common_title_text));
		assertEquals(phone, text(retrieve, R.id.activity_retrieve_password_phoneNumber));
		return retrieve;
	}

	@Test
	public void aNewPasswordReplacesTheOldOne() {
		String phone = newAccount();
		RegisterActivityActivity retrieve = openRetrieve(phone);
		type(retrieve, R.id.activity_retrieve_verification_code, requestCode(retrieve, phone));
		click(retrieve, R.id.activity_retrieve_password_next);
		SetPasswordActivity password = awaitNext(retrieve, SetPasswordActivity.class);
		assertEquals("设置新密码", text(password, R.id.common_title_text));
		type(password, R.id.activity_new_password_newEdit, "new123");
		type(password, R.id.activity_new_password_confirmEdit, "new123");
		click(password, R.id.activity_new_password_save);
		LoginActivity login = awaitNext(password, LoginActivity.class);
		assertEquals("新密码设置成功", toast());
		assertFalse(UserInfor.getIsLogin(login));

		type(login, R.id.activity_log_phoneNumber, phone);
		type(login, R.id.activity_log_password, "new123");
		click(login, R.id.activity_log_btn);
		MainActivity main = awaitNext(login, MainActivity.class);
		assertTrue(UserInfor.getIsLogin(main));

		StartLoginActivity start = start(StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, phone);
		type(start, R.id.activity_start_log_password, PASSWORD);
		click(start, R.id.activity_start_log_btn);
		awaitToast("用户或密码错误");
	}

	@Test
	public void anUnknownPhoneGetsTheMessageOf10014() {
		RegisterActivityActivity retrieve = openRetrieve(freshPhone());
		click(retrieve, R.id.activity_retrieve_password_get_verification_code);
		awaitToast("账号不存在");
	}
}
