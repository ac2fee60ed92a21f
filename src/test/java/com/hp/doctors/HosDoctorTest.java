package com.hp.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.HosDoctorActivity;
import com.hp.activity.MainActivity;
import com.hp.database.DatabaseUtils;
import com.hp.model.DoctorModel;
import com.hp.model.HospitalModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** 医生医院 (HosDoctorActivity): the doctor and hospital tabs and their disease / province / city choices. */
public class HosDoctorTest extends DoctorsTestCase {

	private static List<Integer> doctorIds(PullToRefreshListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < rows(list); i++) {
			ids.add(((DoctorModel) row(list, i)).getDoctorId());
		}
		return ids;
	}

	private static List<Integer> hospitalIds(PullToRefreshListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < rows(list); i++) {
			ids.add(((HospitalModel) row(list, i)).getHosId());
		}
		return ids;
	}

	private static void choose(HosDoctorActivity screen, int spinnerId, String name) {
		Spinner spinner = (Spinner) screen.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(name)) {
				spinner.setSelection(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no " + name + " to choose");
	}

	@Test
	public void theTabsListDoctorsAndHospitalsPageByPage() {
		MainActivity main = login(newAccount());
		click(main, R.id.home_page_hos_doctor_layout);
		HosDoctorActivity screen = next(main, HosDoctorActivity.class);
		assertEquals("医生医院", text(screen, R.id.common_title_text));

		PullToRefreshListView doctors = pageList(screen, R.id.hos_doctor_viewpager, 0);
		waitForRows(doctors, 1);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), doctorIds(doctors));
		assertEquals("张明", ((DoctorModel) row(doctors, 0)).getDoctorName());
		assertEquals("北京肿瘤医院", ((DoctorModel) row(doctors, 0)).getDoctorHos());
		loadMore(doctors);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), doctorIds(doctors));
		assertFalse("all 14 doctors are shown", pullUp(doctors));

		click(screen, R.id.hos_doctor_hospital);
		PullToRefreshListView hospitals = pageList(screen, R.id.hos_doctor_viewpager, 1);
		waitForRows(hospitals, 1);
		assertEquals(10, rows(hospitals));
		loadMore(hospitals);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), hospitalIds(hospitals));
		assertEquals("宁波第二医院", ((HospitalModel) row(hospitals, 11)).getHosName());
		assertFalse("all 12 hospitals are shown", pullUp(hospitals));

		// a pull down starts again from the first page
		pull(hospitals, true);
		waitFor("page 1 again", () -> rows(hospitals) == 10);
	}

	@Test
	public void theChoicesNarrowBothLists() {
		final MainActivity main = login(newAccount());
		// the find tab stores the diseases, provinces and cities the choices offer
		click(main, R.id.infor_layout);
		waitFor("the find tab's lists in the database", () -> {
			DatabaseUtils db = new DatabaseUtils(main);
			return !db.queryProvinceInfo().isEmpty() && !db.queryDiseaseInfo().isEmpty();
		});
		click(main, R.id.find_page_doctor_hos_layout);
		HosDoctorActivity screen = next(main, HosDoctorActivity.class);
		final PullToRefreshListView doctors = pageList(screen, R.id.hos_doctor_viewpager, 0);
		waitForRows(doctors, 10);
		click(screen, R.id.hos_doctor_hospital);
		final PullToRefreshListView hospitals = pageList(screen, R.id.hos_doctor_viewpager, 1);
		waitForRows(hospitals, 10);

		choose(screen, R.id.hos_doctor_disease_spinner, "肺癌");
		waitFor("lung cancer", () -> rows(doctors) == 3 && rows(hospitals) == 4);
		assertEquals(Arrays.asList(1, 7, 13), doctorIds(doctors));
		assertEquals(Arrays.asList(1, 6, 7, 12), hospitalIds(hospitals));

		choose(screen, R.id.hos_doctor_province_spinner, "北京");
		waitFor("lung cancer in 北京", () -> rows(doctors) == 2 && rows(hospitals) == 1);
		assertEquals(Arrays.asList(1, 13), doctorIds(doctors));
		assertEquals(Arrays.asList(1), hospitalIds(hospitals));
		assertFalse(pullUp(hospitals));

		choose(screen, R.id.hos_doctor_disease_spinner, "全部");
		choose(screen, R.id.hos_doctor_province_spinner, "广东");
		waitFor("广东", () -> rows(hospitals) == 3);
		choose(screen, R.id.hos_doctor_city_spinner, "深圳市");
		waitFor("深圳市", () -> rows(doctors) == 1 && rows(hospitals) == 1);
		assertEquals("深圳肿瘤医院", ((HospitalModel) row(hospitals, 0)).getHosName());
		assertEquals("周敏", ((DoctorModel) row(doctors, 0)).getDoctorName());

		choose(screen, R.id.hos_doctor_province_spinner, "全部");
		waitFor("everything again", () -> rows(doctors) == 10 && rows(hospitals) == 10);
	}
}
