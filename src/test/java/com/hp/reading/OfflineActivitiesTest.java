package com.hp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.ActivityListActivity;
import com.hp.activity.ActivityWebViewActivity;
import com.hp.activity.AppointGeneDetectionActivity;
import com.hp.activity.LoginActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.MyActivityListActivity;
import com.hp.activity.WebViewActivity;
import com.hp.config.UrlConfig;
import com.hp.model.ActivityModel;

import org.junit.Test;

/** 线下活动: the list (from 发现), an activity's page, signing up for it, and 我的活动 (from 我的). */
public class OfflineActivitiesTest extends ReadingTestCase {

	private static ActivityListActivity activities(MainActivity main) {
		click(main, R.id.infor_layout);
		click(main, R.id.find_page_offline_activity_layout);
		return awaitNext(main, ActivityListActivity.class);
	}

	/** Opens the activity of that row and its sign-up form. */
	private static AppointGeneDetectionActivity signUpForm(ActivityWebViewActivity page) {
		click(page, R.id.activity_web_view_join);
		return next(page, AppointGeneDetectionActivity.class);
	}

	@Test
	public void signingUpJoinsTheActivity() {
		MainActivity main = login(newAccount());
		ActivityListActivity activities = activities(main);
		PullToRefreshListView list = list(activities);
		assertPages(list, 12);
		assertEquals("新年病友联欢会", title(list, 0));

		tapRow(list, 0);
		ActivityWebViewActivity page = next(activities, ActivityWebViewActivity.class);
		assertEquals("新年病友联欢会", text(page, R.id.common_title_text));
		assertEquals(UrlConfig.ip + "/page/activity/12", webUrl(page));
		assertEquals("报名", text(page, R.id.activity_web_view_join));

		final AppointGeneDetectionActivity form = signUpForm(page);
		fill(form, "王建国", "13912345678");
		waitFor("the sign-up's reply", new Condition() {
			public boolean holds() {
				return form.isFinishing();
			}
		});
		assertEquals("预约已提交，请等待联系！", toast());
		returnResult(page, form);
		Button join = (Button) page.findViewById(R.id.activity_web_view_join);
		assertEquals("已报名", join.getText().toString());
		assertFalse(join.isEnabled());

		// the list shows it joined, and its page opens as joined
		activities = activities(main);
		list = list(activities);
		awaitRows(list, 10);
		assertEquals(1, ((ActivityModel) row(list, 0)).getIsJoin());
		assertEquals(View.VISIBLE, adapter(list).getView(0, null, list.getRefreshableView())
				.findViewById(R.id.activity_list_item_state).getVisibility());
		tapRow(list, 0);
		join = (Button) next(activities, ActivityWebViewActivity.class).findViewById(R.id.activity_web_view_join);
		assertEquals("已报名", join.getText().toString());
		assertFalse(join.isEnabled());

		// 我的活动 lists it
		click(main, R.id.health_layout);
		click(main, R.id.my_page_my_activity_layout);
		MyActivityListActivity mine = next(main, MyActivityListActivity.class);
		awaitRows(list(mine), 1, "新年病友联欢会");
		assertEquals("报名成功", text(adapter(list(mine)).getView(0, null, list(mine).getRefreshableView()),
				R.id.my_activity_item_state));
		tapRow(list(mine), 0);
		assertEquals(UrlConfig.ip + "/page/activity/12", webUrl(next(mine, WebViewActivity.class)));
	}

	@Test
	public void theFormRefusesAMissingNameOrABadPhone() {
		MainActivity main = login(newAccount());
		ActivityListActivity activities = activities(main);
		awaitRows(list(activities), 10);
		tapRow(list(activities), 1);
		AppointGeneDetectionActivity form = signUpForm(next(activities, ActivityWebViewActivity.class));

		fill(form, "", "13912345678");
		assertEquals("请输入姓名", toast());
		fill(form, "王建国", "1391234567");
		assertEquals("手机号码输入有误，请重新输入", toast());
		idle();
		assertFalse(form.isFinishing());
	}

	@Test
	public void aFullActivityGetsTheFullMessage() {
		MainActivity main = login(newAccount());
		ActivityListActivity activities = activities(main);
		PullToRefreshListView list = list(activities);
		awaitRows(list, 10);
		assertEquals("乳腺癌病友交流会", title(list, 9));
		tapRow(list, 9);
		final AppointGeneDetectionActivity form = signUpForm(next(activities, ActivityWebViewActivity.class));
		fill(form, "王建国", "13912345678");
		awaitToast("报名失败，活动人数已满！");
		idle();
		assertFalse(form.isFinishing());
	}

	@Test
	public void myActivitiesSendAVisitorToLogIn() {
		MainActivity main = enterAsVisitor();
		click(main, R.id.health_layout);
		assertOpens(main, R.id.my_page_my_activity_layout, LoginActivity.class);
		assertEquals("请先登录", toast());
	}

	private static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}
}
