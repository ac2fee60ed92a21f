package com.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.StartLoginActivity;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.database.DatabaseUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher, logging in, entering as a visitor, and the four tabs of the main screen. */
public class StartTest extends AppTestCase {

	@Test
	public void theLauncherIsTheLoginScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.hp.SunshineDoctor");
		assertEquals(StartLoginActivity.class.getName(), launch.getComponent().getClassName());
		StartLoginActivity start = start(StartLoginActivity.class);
		assertEquals(View.VISIBLE, start.findViewById(R.id.activity_start_log_btn).getVisibility());
	}

	@Test
	public void loginReachesTheMainScreen() {
		MainActivity main = login();
		assertTrue(UserInfor.getIsLogin(main));
		assertEquals(PHONE, UserInfor.getNumber(main));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains(UserInfor.PASSWORD));
	}

	@Test
	public void aVisitorReachesTheMainScreen() {
		MainActivity main = enterAsVisitor();
		assertFalse(UserInfor.getIsLogin(main));
		assertFalse(UserInfor.getUseId(main).isEmpty());
		click(main, R.id.health_layout);
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_page_unLogin_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.my_page_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.my_page_user_data_layout).getVisibility());
		assertEquals("点击登录", text(main, R.id.my_page_name));
	}

	@Test
	public void theFourTabsShowWhatTheyLoad() {
		final MainActivity main = login();
		waitFor("the banners", new Condition() {
			public boolean holds() {
				return ((AdapterView<?>) main.findViewById(R.id.home_page_viewflow)).getAdapter() != null
						&& text(main, R.id.home_page_tumor_answer_title).length() > 0
						&& text(main, R.id.home_page_today_notice_content).length() > 0;
			}
		});
		assertTrue(((AdapterView<?>) main.findViewById(R.id.home_page_viewflow)).getAdapter().getCount() > 1);

		click(main, R.id.infor_layout);
		assertEquals("发现", text(main, R.id.common_title_text));
		waitFor("the find page's lists in the database", new Condition() {
			public boolean holds() {
				DatabaseUtils db = new DatabaseUtils(main);
				return !db.queryProvinceInfo().isEmpty() && !db.queryDiseaseInfo().isEmpty()
						&& !db.queryTumorInfo().isEmpty();
			}
		});

		click(main, R.id.how_layout);
		assertEquals("服务预约", text(main, R.id.common_title_text));
		WebView page = (WebView) main.findViewById(R.id.service_page_webView);
		assertEquals(UrlConfig.loadServceWebUrl, shadowOf(page).getLastLoadedUrl());

		click(main, R.id.health_layout);
		assertEquals("我的", text(main, R.id.common_title_text));
		waitFor("the user's data", new Condition() {
			public boolean holds() {
				return text(main, R.id.my_page_name).equals(UserInfor.getName(main))
						&& !text(main, R.id.my_page_login_days).isEmpty();
			}
		});
		assertFalse(text(main, R.id.my_page_name).isEmpty());
	}
}
