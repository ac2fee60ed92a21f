package com.hp.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The messages every screen shows for the server's result codes. */
@RunWith(RobolectricTestRunner.class)
public class UserInforTest {

	@Test
	public void resultCodesNameTheirCause() {
		assertEquals("请求成功", UserInfor.getResult(0));
		assertEquals("参数错误", UserInfor.getResult(10001));
		assertEquals("不合法的UserID", UserInfor.getResult(10003));
		assertEquals("验证码验证失败", UserInfor.getResult(10004));
		assertEquals("用户或密码错误", UserInfor.getResult(10006));
		assertEquals("此手机号已注册，您可直接登录", UserInfor.getResult(10007));
		assertEquals("原密码错误", UserInfor.getResult(10009));
		assertEquals("已收藏", UserInfor.getResult(10011));
		assertEquals("已关注", UserInfor.getResult(10012));
		assertEquals("账号不存在", UserInfor.getResult(10014));
		assertEquals("报名失败，活动人数已满！", UserInfor.getResult(10019));
		assertEquals("未知原因引起", UserInfor.getResult(424242));
	}
}
