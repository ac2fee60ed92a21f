package com.hp.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.AppointExpertInfoActivity;
import com.hp.activity.DoctorDetailActivity;
import com.hp.activity.ElectronicMedicalRecActivity;
import com.hp.activity.HosDoctorActivity;
import com.hp.activity.HospitalInfoActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.MyAppointRecordActivity;
import com.hp.activity.MyCollectionActivity;
import com.hp.config.UrlConfig;
import com.hp.model.AppointRecordModel;
import com.hp.model.DoctorModel;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** 医生详情 (DoctorDetailActivity): following, and booking through AppointExpertInfoActivity into 我的预约. */
public class DoctorDetailTest extends DoctorsTestCase {

	/** The doctor at that row of 医生医院's doctor tab, opened from the home tab. */
	private static DoctorDetailActivity openDoctor(MainActivity main, int index) {
		click(main, R.id.home_page_hos_doctor_layout);
		HosDoctorActivity screen = next(main, HosDoctorActivity.class);
		PullToRefreshListView doctors = pageList(screen, R.id.hos_doctor_viewpager, 0);
		waitForRows(doctors, 10);
		tapRow(doctors, index);
		return shown(next(screen, DoctorDetailActivity.class));
	}

	private static DoctorDetailActivity shown(final DoctorDetailActivity doctor) {
		waitFor("the doctor", () -> text(doctor, R.id.activity_doctor_detail_name).length() > 0);
		return doctor;
	}

	private static void pressFollow(final DoctorDetailActivity doctor, final String then) {
		click(doctor, R.id.activity_doctor_detail_care);
		waitFor(then, () -> text(doctor, R.id.activity_doctor_detail_care).equals(then));
	}

	/** The followed doctors in 我的关注's doctor tab, opened from 我的. */
	private static PullToRefreshListView followed(MainActivity main) {
		click(main, R.id.health_layout);
		click(main, R.id.my_page_my_attention_layout);
		MyCollectionActivity collection = next(main, MyCollectionActivity.class);
		PullToRefreshListView doctors = pageList(collection, R.id.my_collection_viewpager, 0);
		settle();
		return doctors;
	}

	@Test
	public void followAddsTheDoctorToMyFollowsAndUnfollowRemovesIt() {
		MainActivity main = login(newAccount());
		DoctorDetailActivity doctor = openDoctor(main, 2);
		assertEquals("王芳", text(doctor, R.id.activity_doctor_detail_name));
		assertEquals("主治医师", text(doctor, R.id.activity_doctor_detail_title));
		assertEquals("胃肠外科", text(doctor, R.id.activity_doctor_detail_dept));
		assertEquals("北京人民医院", text(doctor, R.id.activity_doctor_detail_hos));
		assertFalse(text(doctor, R.id.activity_doctor_detail_introduction).isEmpty());
		assertEquals("关注", text(doctor, R.id.activity_doctor_detail_care));

		pressFollow(doctor, "已关注");
		PullToRefreshListView doctors = followed(main);
		waitForRows(doctors, 1);
		assertEquals(1, rows(doctors));
		assertEquals("王芳", ((DoctorModel) row(doctors, 0)).getDoctorName());
		// the detail shows the follow when opened again
		tapRow(doctors, 0);
		DoctorDetailActivity again = shown(next((MyCollectionActivity) doctors.getContext(), DoctorDetailActivity.class));
		assertEquals("已关注", text(again, R.id.activity_doctor_detail_care));

		pressFollow(doctor, "关注");
		assertEquals(0, rows(followed(main)));
	}

	@Test
	public void followingTwiceGetsAlreadyFollowed() {
		MainActivity main = login(newAccount());
		// the same doctor on two screens, both opened before the follow
		DoctorDetailActivity first = openDoctor(main, 0);
		DoctorDetailActivity second = openDoctor(main, 0);
		pressFollow(first, "已关注");
		click(second, R.id.activity_doctor_detail_care);
		awaitToast("已关注");
		assertEquals("关注", text(second, R.id.activity_doctor_detail_care));
		PullToRefreshListView doctors = followed(main);
		waitForRows(doctors, 1);
		assertEquals(1, rows(doctors));
	}

	@Test
	public void theBookingFormRefusesMissingFields() {
		MainActivity main = login(newAccount());
		DoctorDetailActivity doctor = openDoctor(main, 0);
		click(doctor, R.id.activity_doctor_detail_order);
		AppointExpertInfoActivity form = next(doctor, AppointExpertInfoActivity.class);
		assertEquals("预约医生", text(form, R.id.common_title_text));

		click(form, R.id.activity_appoint_input_submit);
		assertEquals("请联系人姓名", toast());
		type(form, R.id.activity_appoint_input_name, "   ");
		click(form, R.id.activity_appoint_input_submit);
		assertEquals("请联系人姓名", toast());

		type(form, R.id.activity_appoint_input_name, "李四");
		click(form, R.id.activity_appoint_input_submit);
		assertEquals("联系电话输入有误，请重新输入！", toast());
		type(form, R.id.activity_appoint_input_number, "1391234567");
		click(form, R.id.activity_appoint_input_submit);
		assertEquals("联系电话输入有误，请重新输入！", toast());
		settle();
		assertFalse(form.isFinishing());
		assertEquals(0, rows(bookings(main)));
	}

	private static PullToRefreshListView bookings(MainActivity main) {
		click(main, R.id.health_layout);
		click(main, R.id.my_page_my_appoint_layout);
		MyAppointRecordActivity records = next(main, MyAppointRecordActivity.class);
		assertEquals("我的预约", text(records, R.id.common_title_text));
		PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.appoint_record_listView);
		settle();
		return list;
	}

	/** A record the user made earlier (on the server replacement); returns its id. */
	private static int record(Context context, String name) {
		return post(UrlConfig.createMedicalCaseUrl, session(context) + "&case_name=" + encode(name)
				+ "&case_sex=1&case_age=58&illness_id=1&key1=" + encode("诊断期") + "&key2=&diagnose_date=2015-1-12&doc_url=")
				.optJSONObject("data").optInt("case_id");
	}

	@Test
	public void aBookingSendsTheRecordPickedThroughSelect() throws Exception {
		MainActivity main = login(newAccount());
		int picked = record(main, "张一");
		record(main, "张二");
		DoctorDetailActivity doctor = openDoctor(main, 2);
		click(doctor, R.id.activity_doctor_detail_order);
		ActivityController<AppointExpertInfoActivity> screen = nextController(doctor, AppointExpertInfoActivity.class);
		final AppointExpertInfoActivity form = screen.get();
		click(form, R.id.activity_appoint_input_selectBtn);
		ElectronicMedicalRecActivity picker = next(form, ElectronicMedicalRecActivity.class);
		final PullToRefreshListView records = (PullToRefreshListView) picker.findViewById(R.id.activity_medical_record_list);
		waitFor("the records", () -> rows(records) == 2);
		tapRow(records, 1);
		assertTrue(picker.isFinishing());
		screen.pause();
		returnResult(form, picker);
		screen.resume();

		// the form's own list shows the picked record (the older, second row) as chosen
		final ListView list = (ListView) form.findViewById(R.id.activity_appoint_medical_list);
		waitFor("the form's records", () -> list.getAdapter().getCount() == 3);
		assertEquals(R.drawable.icon_medical_select, shadowOf(((ImageView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.doc_appoint_item_medical_select)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_medical_unselect, shadowOf(((ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.doc_appoint_item_medical_select)).getDrawable()).getCreatedFromResId());

		type(form, R.id.activity_appoint_input_name, "李四");
		type(form, R.id.activity_appoint_input_number, "13912345678");
		click(form, R.id.activity_appoint_input_submit);
		waitFor("the booking", () -> form.isFinishing());
		PullToRefreshListView booked = bookings(main);
		waitForRows(booked, 1);
		int order = ((AppointRecordModel) row(booked, 0)).getAppointId();
		assertEquals(picked, post(UrlConfig.getAppointDetailUrl, session(main) + "&order_id=" + order)
				.getJSONObject("data").getInt("case_id"));
	}

	@Test
	public void aCompleteBookingShowsAsBookedAndInMyBookings() {
		MainActivity main = login(newAccount());
		final DoctorDetailActivity doctor = openDoctor(main, 2);
		assertEquals("预约", text(doctor, R.id.activity_doctor_detail_order));
		click(doctor, R.id.activity_doctor_detail_order);
		final AppointExpertInfoActivity form = next(doctor, AppointExpertInfoActivity.class);
		type(form, R.id.activity_appoint_input_name, "李四");
		type(form, R.id.activity_appoint_input_number, "13912345678");
		type(form, R.id.activity_input_cause, "术后复查");
		click(form, R.id.activity_appoint_input_submit);
		waitFor("the booking", () -> form.isFinishing());
		assertEquals("预约成功", toast());
		returnResult(doctor, form);
		assertEquals("已预约", text(doctor, R.id.activity_doctor_detail_order));
		assertFalse(doctor.findViewById(R.id.activity_doctor_detail_order).isEnabled());

		PullToRefreshListView list = bookings(main);
		waitForRows(list, 1);
		assertEquals(1, rows(list));
		AppointRecordModel record = (AppointRecordModel) row(list, 0);
		assertEquals("王芳", record.getExpertName());
		assertEquals("预约医生", record.getAppointType());
		assertEquals("北京人民医院", record.getExpertHos());

		// the row opens the doctor, who shows as booked
		MyAppointRecordActivity records = (MyAppointRecordActivity) list.getContext();
		tapRow(list, 0);
		DoctorDetailActivity booked = shown(next(records, DoctorDetailActivity.class));
		assertEquals("王芳", text(booked, R.id.activity_doctor_detail_name));
		assertEquals("已预约", text(booked, R.id.activity_doctor_detail_order));
		// its hospital's name opens the hospital
		ListView rowsView = list.getRefreshableView();
		rowsView.getAdapter().getView(1, null, rowsView).findViewById(R.id.doc_appoint_item_hos).performClick();
		final HospitalInfoActivity hospital = next(records, HospitalInfoActivity.class);
		waitFor("the hospital", () -> text(hospital, R.id.activity_hospital_info_name).equals("北京人民医院"));
	}
}
