package com.hp.doctors;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.HosDoctorActivity;
import com.hp.activity.HospitalInfoActivity;
import com.hp.activity.MainActivity;

import org.junit.Test;

/** 医院详情 (HospitalInfoActivity), opened from 医生医院's hospital tab. */
public class HospitalInfoTest extends DoctorsTestCase {

	@Test
	public void showsTheHospitalWithItsDepartmentsAndTherapies() {
		MainActivity main = login(newAccount());
		click(main, R.id.home_page_hos_doctor_layout);
		HosDoctorActivity screen = next(main, HosDoctorActivity.class);
		click(screen, R.id.hos_doctor_hospital);
		PullToRefreshListView hospitals = pageList(screen, R.id.hos_doctor_viewpager, 1);
		waitForRows(hospitals, 10);
		tapRow(hospitals, 3);

		final HospitalInfoActivity hospital = next(screen, HospitalInfoActivity.class);
		assertEquals("医院详情", text(hospital, R.id.common_title_text));
		waitFor("the hospital", () -> text(hospital, R.id.activity_hospital_info_name).length() > 0);
		assertEquals("上海肿瘤医院", text(hospital, R.id.activity_hospital_info_name));
		assertEquals("上海健康路13号", text(hospital, R.id.activity_hospital_info_address));
		assertEquals("微创手术", text(hospital, R.id.activity_hospital_info_therapy));
		GridView departments = (GridView) hospital.findViewById(R.id.activity_hospital_info_dept_grid);
		assertEquals(1, departments.getAdapter().getCount());
		TextView department = (TextView) departments.getAdapter().getView(0, null, departments)
				.findViewById(R.id.hos_dept_item_text);
		assertEquals("胃肠外科", department.getText().toString());
	}
}
