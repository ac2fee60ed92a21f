package com.hp.reading;

import static org.junit.Assert.assertEquals;


import com.hp.SunshineDoctor.R;
import com.hp.activity.ActivityListActivity;
import com.hp.activity.AnticancerStarActivity;
import com.hp.activity.ClinicalCollectionActivity;
import com.hp.activity.DoctorInterviewActivity;
import com.hp.activity.EatActivity;
import com.hp.activity.FolkPrescriptionActivity;
import com.hp.activity.HosDoctorActivity;
import com.hp.activity.LoginActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.PrivateCustomActivity;
import com.hp.activity.RecommendDietActivity;
import com.hp.activity.RecommendReadActivity;
import com.hp.activity.TumorAnswerActivity;
import com.hp.activity.TumorEncyclopediaActivity;
import com.hp.database.DatabaseUtils;

import org.junit.Test;

/** The find tab (发现): the lists it keeps in the app's database, and its entries. */
public class FindPageTest extends ReadingTestCase {

	private static void awaitLists(final MainActivity main) {
		waitFor("the find page's lists in the database", new Condition() {
			public boolean holds() {
				DatabaseUtils db = new DatabaseUtils(main);
				return !db.queryProvinceInfo().isEmpty() && !db.queryDiseaseInfo().isEmpty()
						&& db.queryTumorInfo().size() == 6;
			}
		});
	}

	@Test
	public void itStoresTheListsAndEachEntryOpensItsScreen() {
		MainActivity main = login();
		click(main, R.id.infor_layout);
		awaitLists(main);
		DatabaseUtils db = new DatabaseUtils(main);
		assertEquals(4, db.queryProvinceInfo().size());
		assertEquals("北京", db.queryProvinceInfo().get(0).getName());
		assertEquals("肺癌", db.queryDiseaseInfo().get(0).getName());
		assertEquals("1", db.queryTumorInfo().get(0).getTumorId());
		assertEquals("肺癌", db.queryTumorInfo().get(0).getTumorName());

		assertOpens(main, R.id.find_page_personal_scheme_layout, PrivateCustomActivity.class);
		assertOpens(main, R.id.find_page_doctor_hos_layout, HosDoctorActivity.class);
		assertOpens(main, R.id.find_page_tumor_encyclopedia_layout, TumorEncyclopediaActivity.class);
		assertOpens(main, R.id.find_page_eat_layout, EatActivity.class);
		assertOpens(main, R.id.find_page_folk_prescription_layout, FolkPrescriptionActivity.class);
		assertOpens(main, R.id.find_page_tumor_answer_layout, TumorAnswerActivity.class);
		assertOpens(main, R.id.find_page_recommend_read_layout, RecommendReadActivity.class);
		assertOpens(main, R.id.find_page_doctor_interview_layout, DoctorInterviewActivity.class);
		assertOpens(main, R.id.find_page_anticancer_star_layout, AnticancerStarActivity.class);
		assertOpens(main, R.id.find_page_today_diet_layout, RecommendDietActivity.class);
		assertOpens(main, R.id.find_page_offline_activity_layout, ActivityListActivity.class);
		assertOpens(main, R.id.find_page_clinical_collection_layout, ClinicalCollectionActivity.class);
	}

	/** A list already stored is asked for with its last_update; an emptied one is asked for in full again. */
	@Test
	public void anEmptiedListIsFetchedAgain() {
		MainActivity main = login();
		awaitLists(main);
		new DatabaseUtils(main).deleteTumorInforAllData();
		new DatabaseUtils(main).deleteDiseaseInforAllData();
		awaitLists(start(MainActivity.class));
	}

	@Test
	public void thePersonalSchemeSendsAVisitorToLogIn() {
		MainActivity main = enterAsVisitor();
		click(main, R.id.infor_layout);
		assertOpens(main, R.id.find_page_personal_scheme_layout, LoginActivity.class);
		assertEquals("请先登录", toast());
	}

}
