package com.hp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hp.SunshineDoctor.R;
import com.hp.activity.LoginActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.SetActivity;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;

import org.json.JSONObject;
import org.junit.Test;

/** 退出登录 in 设置: the login screen opens and the app goes on as the visitor the server replacement names. */
public class LogoutTest extends AccountSteps {

	@Test
	public void loggingOutOpensTheLoginScreenAndLeavesAVisitor() throws Exception {
		MainActivity main = myPage(login(newAccount()));
		String userId = UserInfor.getUseId(main);
		click(main, R.id.common_right_img);
		SetActivity set = next(main, SetActivity.class);
		assertEquals("退出登录", text(set, R.id.set_log_out));
		click(set, R.id.set_log_out);
		LoginActivity login = awaitNext(set, LoginActivity.class);
		assertEquals("退出登录", toast());
		assertTrue(set.isFinishing());

		assertFalse(UserInfor.getIsLogin(login));
		assertNotEquals(userId, UserInfor.getUseId(login));
		// the stored user_id and token are a visitor's that the server knows (the profile call without changes names it)
		JSONObject visitor = post(UrlConfig.setIllnessProfileUrl, session(login)).getJSONObject("data");
		assertEquals(1, visitor.getInt("is_visitor"));
		assertEquals(UserInfor.getUseId(login), visitor.getString("user_id"));

		MainActivity after = myPage(start(MainActivity.class));
		assertEquals(View.VISIBLE, after.findViewById(R.id.my_page_unLogin_layout).getVisibility());
		assertEquals("点击登录", text(after, R.id.my_page_name));
		click(after, R.id.common_right_img);
		assertEquals("注册/登录", text(next(after, SetActivity.class), R.id.set_log_out));
	}
}
