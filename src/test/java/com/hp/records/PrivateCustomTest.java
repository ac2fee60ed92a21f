package com.hp.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.hp.SunshineDoctor.R;
import com.hp.activity.DoctorDetailActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.PrivateCustomActivity;
import com.hp.activity.PrivateStateSetActivity;
import com.hp.activity.WebViewActivity;
import com.hp.adapter.DoctorListAdapter;
import com.hp.adapter.PrivateSuccessArticleAdapter;
import com.hp.config.UrlConfig;

import org.junit.Test;

/** The private custom (个性化方案): what it recommends for the user's illness profile. */
public class PrivateCustomTest extends RecordsTestCase {

	@Test
	public void itRecommendsDoctorsAndSuccessStoriesForTheProfile() {
		String phone = newAccount();
		post(UrlConfig.setIllnessProfileUrl, "illness_id=3&key1=" + encode("治疗期") + "&key2=" + encode("中期")
				+ "&date2=2015-6-1&" + session(phone));
		MainActivity main = login(phone);
		click(main, R.id.infor_layout);
		click(main, R.id.find_page_personal_scheme_layout);
		final PrivateCustomActivity custom = awaitNext(main, PrivateCustomActivity.class);
		final ListView doctors = (ListView) custom.findViewById(R.id.activity_private_custom_doctor_listView);
		final ListView stories = (ListView) custom.findViewById(R.id.activity_private_custom_sucess_listView);
		waitFor("the recommendations", new Condition() {
			public boolean holds() {
				return doctors.getAdapter().getCount() > 0 && stories.getAdapter().getCount() > 0
						&& text(custom, R.id.activity_private_custom_today_remind).contains("2015-6-1");
			}
		});
		assertEquals("肝癌", text(custom, R.id.activity_private_custom_disease));
		assertEquals("治疗期", text(custom, R.id.activity_private_custom_treat_stage));
		assertEquals("中期", text(custom, R.id.activity_private_custom_disease_stage));
		assertEquals(View.VISIBLE, custom.findViewById(R.id.activity_private_custom_doctor).getVisibility());
		assertEquals(View.VISIBLE, custom.findViewById(R.id.activity_private_custom_successCase).getVisibility());
		// the first recommended doctors treat the profile's illness (肝癌: doctors 3 and 9 of the seed)
		DoctorListAdapter doctorRows = (DoctorListAdapter) doctors.getAdapter();
		assertEquals(3, doctorRows.getItem(0).getDoctorId());
		assertEquals(9, doctorRows.getItem(1).getDoctorId());

		tapRow(doctors, 1);
		final DoctorDetailActivity doctor = awaitNext(custom, DoctorDetailActivity.class);
		waitFor("the doctor", new Condition() {
			public boolean holds() {
				return text(doctor, R.id.activity_doctor_detail_name).length() > 0;
			}
		});
		assertEquals(doctorRows.getItem(1).getDoctorName(), text(doctor, R.id.activity_doctor_detail_name));

		PrivateSuccessArticleAdapter storyRows = (PrivateSuccessArticleAdapter) stories.getAdapter();
		tapRow(stories, 0);
		WebViewActivity page = awaitNext(custom, WebViewActivity.class);
		String url = storyRows.getItem(0).getUrl();
		assertTrue(url.startsWith(UrlConfig.ip + "/page/article/"));
		assertEquals(url, webUrl(page));
	}

	@Test
	public void aUserWithoutAProfileIsSentToSetIt() {
		MainActivity main = login(newAccount());
		click(main, R.id.health_layout);
		click(main, R.id.my_page_private_custom_btn);
		PrivateCustomActivity custom = awaitNext(main, PrivateCustomActivity.class);
		assertEquals("未设置", text(custom, R.id.activity_private_custom_disease));
		assertEquals("未设置", text(custom, R.id.activity_private_custom_treat_stage));
		assertEquals("未设置", text(custom, R.id.activity_private_custom_disease_stage));
		click(custom, R.id.activity_private_custom_state_set);
		awaitNext(custom, PrivateStateSetActivity.class);
	}
}
