package com.hp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.UpdateNameActivity;
import com.hp.activity.UpdatePasswordActivity;
import com.hp.activity.UserInforActivity;
import com.hp.config.UserInfor;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** 个人资料 from 我的: the nickname and the password. */
public class ProfileTest extends AccountSteps {

	private static ActivityController<UserInforActivity> openProfile(MainActivity main) {
		click(myPage(main), R.id.my_page_user_data_layout);
		ActivityController<UserInforActivity> profile = nextController(main, UserInforActivity.class);
		assertEquals("个人资料", text(profile.get(), R.id.common_title_text));
		return profile;
	}

	@Test
	public void aNewNicknameShowsOnMyPage() {
		String phone = newAccount();
		ActivityController<MainActivity> main = loginController(phone, PASSWORD);
		ActivityController<UserInforActivity> profile = openProfile(main.get());
		main.pause();
		assertEquals("昵称未设置", text(profile.get(), R.id.activity_user_infor_name));
		assertEquals(phone, text(profile.get(), R.id.activity_user_infor_phone));
		click(profile.get(), R.id.activity_user_infor_name_layout);
		final UpdateNameActivity name = next(profile.get(), UpdateNameActivity.class);
		type(name, R.id.activity_update_name, "小李");
		click(name, R.id.common_right_btn);
		waitFor("the name to be saved", new Condition() {
			public boolean holds() {
				return name.isFinishing();
			}
		});
		profile.pause().resume();
		assertEquals("小李", text(profile.get(), R.id.activity_user_infor_name));
		profile.pause();
		main.resume();
		assertEquals("小李", text(main.get(), R.id.my_page_name));

		// the server keeps it: the next login brings it
		final MainActivity again = myPage(login(phone));
		waitFor("the name on 我的", new Condition() {
			public boolean holds() {
				return text(again, R.id.my_page_name).equals("小李");
			}
		});
	}

	@Test
	public void aNewPasswordNeedsTheOldOneAndThenLogsIn() {
		String phone = newAccount();
		ActivityController<UserInforActivity> profile = openProfile(login(phone));
		click(profile.get(), R.id.activity_user_infor_password);
		final UpdatePasswordActivity password = next(profile.get(), UpdatePasswordActivity.class);
		type(password, R.id.activity_update_password_oldEdit, "wrong1");
		type(password, R.id.activity_update_password_newEdit, "second2");
		type(password, R.id.activity_update_password_confirmEdit, "second2");
		click(password, R.id.activity_update_password_save);
		awaitToast("原密码错误");
		type(password, R.id.activity_update_password_oldEdit, PASSWORD);
		click(password, R.id.activity_update_password_save);
		awaitToast("新密码设置成功");
		assertTrue(password.isFinishing());

		assertTrue(UserInfor.getIsLogin(login(phone, "second2")));
	}

	/** UpdatePasswordActivity's checks, in their order; nothing is sent. */
	@Test
	public void changingThePasswordRefusesEmptyAndDifferentFields() {
		UpdatePasswordActivity password = start(UpdatePasswordActivity.class);
		String[][] cases = { { "", "abc123", "abc123", "请输入原始密码" }, { "old123", "", "", "请输入密码" },
				{ "old123", "abc123", "", "请确认密码" }, { "old123", "abc123", "abc321", "两次密码输入不一致" } };
		for (String[] c : cases) {
			type(password, R.id.activity_update_password_oldEdit, c[0]);
			type(password, R.id.activity_update_password_newEdit, c[1]);
			type(password, R.id.activity_update_password_confirmEdit, c[2]);
			click(password, R.id.activity_update_password_save);
			assertEquals(c[3], toast());
		}
		assertNothingMoreShown(cases.length);
	}
}
