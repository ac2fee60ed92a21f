package com.hp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.hp.SunshineDoctor.R;
import com.hp.activity.AnticancerStarActivity;
import com.hp.activity.ClinicalCollectionActivity;
import com.hp.activity.DoctorInterviewActivity;
import com.hp.activity.EatActivity;
import com.hp.activity.FeedBackActivity;
import com.hp.activity.FolkPrescriptionActivity;
import com.hp.activity.HosDoctorActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.RecommendDietActivity;
import com.hp.activity.RecommendReadActivity;
import com.hp.activity.SpecailWebViewActivity;
import com.hp.activity.TumorAnswerActivity;
import com.hp.activity.TumorEncyclopediaActivity;
import com.hp.activity.WebViewActivity;
import com.hp.config.UrlConfig;
import com.hp.widget.ViewFlow;

import java.time.Duration;

import org.junit.Test;

/** The home tab (阳光医生): banners, the day's notice and the column tiles. */
public class HomePageTest extends ReadingTestCase {

	private static MainActivity home() {
		final MainActivity main = login();
		waitFor("the home page's data", new Condition() {
			public boolean holds() {
				return ((ViewFlow) main.findViewById(R.id.home_page_viewflow)).getAdapter() != null
						&& text(main, R.id.home_page_today_notice_content).length() > 0
						&& text(main, R.id.home_page_today_diet_content).length() > 0;
			}
		});
		return main;
	}

	@Test
	public void aTappedBannerOpensItsPage() {
		MainActivity main = home();
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.home_page_viewflow);
		assertEquals("the banners", 3, flow.getViewsCount());

		// the first banner (info_type 0) opens the plain web screen
		flow.getSelectedView().findViewById(R.id.banner_item_image).performClick();
		WebViewActivity web = next(main, WebViewActivity.class);
		assertEquals(UrlConfig.ip + "/page/article/16", webUrl(web));

		// the banners flow on by themselves: the second (info_type 1) opens its column's page under the column's name
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(canvas);
		}
		flow.getSelectedView().findViewById(R.id.banner_item_image).performClick();
		SpecailWebViewActivity special = next(main, SpecailWebViewActivity.class);
		assertEquals(UrlConfig.ip + "/page/article/29", webUrl(special));
		assertEquals("抗癌明星", text(special, R.id.common_title_text));
	}

	@Test
	public void theNoticeAndTilesShowAndEachTileOpensItsScreen() {
		MainActivity main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_page_today_notice_layout).getVisibility());
		assertEquals("治疗期间注意复查血常规，饮食清淡，多补充优质蛋白。", text(main, R.id.home_page_today_notice_content));
		// each tile shows the newest article of its column
		assertEquals("放疗后皮肤发红怎么办", text(main, R.id.home_page_tumor_answer_title));
		assertEquals("白萝卜蜂蜜水", text(main, R.id.home_page_folk_prescription_title));
		assertTrue(text(main, R.id.home_page_doctor_interview_content).startsWith("肿瘤康复期的运动"));
		assertTrue(text(main, R.id.home_page_anticancer_star_content).startsWith("十年随访的好消息"));
		assertTrue(text(main, R.id.home_page_clinical_collection_content).startsWith("癌痛管理研究招募"));
		assertTrue(text(main, R.id.home_page_recommend_read_content).startsWith("医保报销的常见问题"));
		assertEquals("清炒西葫芦", text(main, R.id.home_page_today_diet_title));

		assertOpens(main, R.id.home_page_search_layout, EatActivity.class);
		assertOpens(main, R.id.home_page_tumor_answer_layout, TumorAnswerActivity.class);
		assertOpens(main, R.id.home_page_folk_prescription_layout, FolkPrescriptionActivity.class);
		assertOpens(main, R.id.home_page_tumor_encyclopedias_layout, TumorEncyclopediaActivity.class);
		assertOpens(main, R.id.home_page_hos_doctor_layout, HosDoctorActivity.class);
		assertOpens(main, R.id.home_page_doctor_interview_layout, DoctorInterviewActivity.class);
		assertOpens(main, R.id.home_page_anticancer_star_layout, AnticancerStarActivity.class);
		assertOpens(main, R.id.home_page_clinical_collection_layout, ClinicalCollectionActivity.class);
		assertOpens(main, R.id.home_page_recommend_read_layout, RecommendReadActivity.class);
		assertOpens(main, R.id.home_page_today_diet_layout, RecommendDietActivity.class);
		assertOpens(main, R.id.home_page_today_diet_image, RecommendDietActivity.class);
		assertOpens(main, R.id.home_page_feedback_layout, FeedBackActivity.class);
	}

}
