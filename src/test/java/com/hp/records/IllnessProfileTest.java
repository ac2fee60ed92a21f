package com.hp.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.activity.LoginActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.PrivateCustomActivity;
import com.hp.activity.PrivateStateSetActivity;
import com.hp.activity.TimeStateSetActivity;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;

import org.json.JSONObject;
import org.junit.Test;

/** The illness profile: the stage (PrivateStateSetActivity) and the dates (TimeStateSetActivity). */
public class IllnessProfileTest extends RecordsTestCase {

	@Test
	public void theStageAndDatesSetFromThePrivateCustomAreSavedAndShown() {
		String phone = newAccount();
		MainActivity main = login(phone);
		click(main, R.id.health_layout);
		click(main, R.id.my_page_private_custom_btn);
		PrivateCustomActivity custom = awaitNext(main, PrivateCustomActivity.class);
		click(custom, R.id.activity_private_custom_state_set);
		final PrivateStateSetActivity state = awaitNext(custom, PrivateStateSetActivity.class);
		final GridView diseases = (GridView) state.findViewById(R.id.activity_private_state_set_gridview);
		waitFor("the diseases", new Condition() {
			public boolean holds() {
				return diseases.getAdapter().getCount() > 0;
			}
		});
		tapRow(diseases, 2);
		click(state, R.id.activity_private_state_set_stageTreat);
		click(state, R.id.activity_private_state_set_stageAdvanced);
		click(state, R.id.activity_private_state_set_next);
		TimeStateSetActivity dates = awaitNext(state, TimeStateSetActivity.class);
		pickDate(dates, R.id.activity_time_set_diagnosis_time, 2015, 0, 5);
		pickDate(dates, R.id.activity_time_set_chemotherapy_time, 2015, 5, 20);
		click(dates, R.id.activity_time_set_sure);
		final MainActivity after = awaitNext(dates, MainActivity.class);

		JSONObject stored = profileOnServer(phone);
		assertEquals("肝癌", stored.optString("illness"));
		assertEquals("治疗期", stored.optString("key1"));
		assertEquals("晚期", stored.optString("key2"));
		assertEquals("2015-1-5", stored.optString("date5"));
		assertEquals("2015-6-20", stored.optString("date2"));
		assertEquals("", stored.optString("date1"));
		assertEquals("肝癌", UserInfor.getDiseaseName(after));
		assertEquals("3", UserInfor.getDiseaseId(after));
		assertEquals("治疗期", UserInfor.getDiseaseTreatStage(after));
		assertEquals("晚期", UserInfor.getDiseaseStage(after));
		assertEquals("2015-1-5", UserInfor.getDiagnosisTime(after));
		assertEquals("2015-6-20", UserInfor.getChemotherapyTime(after));

		waitFor("today's notice", new Condition() {
			public boolean holds() {
				return text(after, R.id.home_page_today_notice_content).contains("2015-6-20");
			}
		});
		click(after, R.id.health_layout);
		click(after, R.id.my_page_private_custom_btn);
		custom = awaitNext(after, PrivateCustomActivity.class);
		assertEquals("肝癌", text(custom, R.id.activity_private_custom_disease));
		assertEquals("治疗期", text(custom, R.id.activity_private_custom_treat_stage));
		assertEquals("晚期", text(custom, R.id.activity_private_custom_disease_stage));
		click(custom, R.id.activity_private_custom_state_set);
		PrivateStateSetActivity again = awaitNext(custom, PrivateStateSetActivity.class);
		assertEquals(R.id.activity_private_state_set_stageTreat,
				((RadioGroup) again.findViewById(R.id.activity_private_state_set_stageGroup)).getCheckedRadioButtonId());
		assertEquals(R.id.activity_private_state_set_stageAdvanced,
				((RadioGroup) again.findViewById(R.id.activity_private_state_set_disease_stageGroup)).getCheckedRadioButtonId());
		GridView grid = (GridView) again.findViewById(R.id.activity_private_state_set_gridview);
		TextView chosen = (TextView) grid.getAdapter().getView(2, null, grid)
				.findViewById(R.id.private_state_disease_item_name);
		assertEquals(Color.WHITE, chosen.getCurrentTextColor());
		click(again, R.id.activity_private_state_set_next);
		TimeStateSetActivity datesAgain = awaitNext(again, TimeStateSetActivity.class);
		assertEquals("2015-1-5", text(datesAgain, R.id.activity_time_set_diagnosis_time));
		assertEquals("2015-6-20", text(datesAgain, R.id.activity_time_set_chemotherapy_time));
	}

	@Test
	public void theDatesSetFromTheHomeAndMyTabsAreSavedAndShown() {
		String phone = newAccount();
		// the profile was set earlier (the notice on the home tab, with its 更新, shows only then)
		post(UrlConfig.setIllnessProfileUrl, "illness_id=1&key1=" + encode("康复期") + "&" + session(phone));
		final MainActivity main = login(phone);
		waitFor("today's notice", new Condition() {
			public boolean holds() {
				return text(main, R.id.home_page_today_notice_content).startsWith("康复期");
			}
		});
		click(main, R.id.home_page_today_notice_update);
		TimeStateSetActivity dates = awaitNext(main, TimeStateSetActivity.class);
		pickDate(dates, R.id.activity_time_set_chemotherapy_time, 2015, 8, 3);
		click(dates, R.id.activity_time_set_sure);
		final MainActivity after = awaitNext(dates, MainActivity.class);
		assertEquals("2015-9-3", profileOnServer(phone).optString("date2"));
		assertEquals("2015-9-3", UserInfor.getChemotherapyTime(after));
		waitFor("the new notice", new Condition() {
			public boolean holds() {
				return text(after, R.id.home_page_today_notice_content).equals("下次化疗时间：2015-9-3，请按时到医院。");
			}
		});

		click(after, R.id.health_layout);
		click(after, R.id.my_page_time_remind_layout);
		dates = awaitNext(after, TimeStateSetActivity.class);
		assertEquals("2015-9-3", text(dates, R.id.activity_time_set_chemotherapy_time));
		pickDate(dates, R.id.activity_time_set_operation_time, 2015, 1, 3);
		click(dates, R.id.activity_time_set_sure);
		MainActivity last = awaitNext(dates, MainActivity.class);
		JSONObject stored = profileOnServer(phone);
		assertEquals("2015-2-3", stored.optString("date1"));
		assertEquals("2015-9-3", stored.optString("date2"));
		assertEquals("康复期", stored.optString("key1"));
		assertEquals("2015-2-3", UserInfor.getOperationTime(last));
	}

	@Test
	public void theStageScreenRefusesMissingChoices() {
		MainActivity main = login(newAccount());
		click(main, R.id.health_layout);
		click(main, R.id.my_page_private_custom_btn);
		PrivateCustomActivity custom = awaitNext(main, PrivateCustomActivity.class);
		click(custom, R.id.activity_private_custom_state_set);
		final PrivateStateSetActivity state = awaitNext(custom, PrivateStateSetActivity.class);
		final GridView diseases = (GridView) state.findViewById(R.id.activity_private_state_set_gridview);
		waitFor("the diseases", new Condition() {
			public boolean holds() {
				return diseases.getAdapter().getCount() > 0;
			}
		});
		click(state, R.id.activity_private_state_set_next);
		assertEquals("请选择您关注的疾病", toast());
		tapRow(diseases, 0);
		click(state, R.id.activity_private_state_set_next);
		assertEquals("请选择患者所处阶段", toast());
		click(state, R.id.activity_private_state_set_stageTreat);
		click(state, R.id.activity_private_state_set_next);
		assertEquals("请选择患者疾病阶段", toast());
		assertTrue(shadowOf(state).peekNextStartedActivity() == null);
		// the diagnosis stage needs no disease stage
		click(state, R.id.activity_private_state_set_stageDiagnosis);
		click(state, R.id.activity_private_state_set_next);
		awaitNext(state, TimeStateSetActivity.class);
	}

	@Test
	public void aVisitorIsSentToLogInFirst() {
		MainActivity main = enterAsVisitor();
		click(main, R.id.health_layout);
		click(main, R.id.my_page_time_remind_layout);
		assertEquals("请先登录", toast());
		awaitNext(main, LoginActivity.class);
		click(main, R.id.my_page_medical_record_layout);
		assertEquals("请先登录", toast());
		awaitNext(main, LoginActivity.class);
		click(main, R.id.infor_layout);
		click(main, R.id.find_page_personal_scheme_layout);
		assertEquals("请先登录", toast());
		awaitNext(main, LoginActivity.class);
	}
}
