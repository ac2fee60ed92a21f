package com.hp.reading;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.AnticancerStarActivity;
import com.hp.activity.DoctorInterviewActivity;
import com.hp.activity.FolkPrescriptionActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.RecommendDietActivity;

import org.junit.Test;

/**
 * The column lists opened from the home tiles and the find entries: page 1, page 2 on a pull up, no more after it,
 * page 1 again on a pull down, and a row opening its article.
 */
public class ArticleListsTest extends ReadingTestCase {

	private static <T extends Activity> T open(MainActivity main, int tile, Class<T> screen) {
		click(main, tile);
		return awaitNext(main, screen);
	}

	private static void assertList(Activity screen, String title, String newest, int total) {
		assertEquals(title, text(screen, R.id.common_title_text));
		PullToRefreshListView list = list(screen);
		assertPages(list, total);
		assertEquals(newest, title(list, 0));
		assertOpensArticle(screen, list, 3);
	}

	@Test
	public void folkPrescriptions() {
		MainActivity main = login();
		assertList(open(main, R.id.home_page_folk_prescription_layout, FolkPrescriptionActivity.class), "小偏方", "白萝卜蜂蜜水", 13);
	}

	@Test
	public void doctorInterviews() {
		MainActivity main = login();
		assertList(open(main, R.id.home_page_doctor_interview_layout, DoctorInterviewActivity.class), "名医访谈", "肿瘤康复期的运动", 13);
	}

	@Test
	public void anticancerStars() {
		MainActivity main = login();
		click(main, R.id.infor_layout);
		assertList(open(main, R.id.find_page_anticancer_star_layout, AnticancerStarActivity.class), "抗癌明星", "十年随访的好消息", 13);
	}

	@Test
	public void recommendedDiets() {
		MainActivity main = login();
		click(main, R.id.infor_layout);
		assertList(open(main, R.id.find_page_today_diet_layout, RecommendDietActivity.class), "推荐食谱", "清炒西葫芦", 13);
	}
}
