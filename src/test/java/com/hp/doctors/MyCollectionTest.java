package com.hp.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.DoctorDetailActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.MyCollectionActivity;
import com.hp.activity.WebViewActivity;
import com.hp.config.UrlConfig;
import com.hp.model.CollectionArticleModel;
import com.hp.model.DoctorModel;

import org.junit.Test;

/** 我的关注 (MyCollectionActivity): the followed doctors tab and the collected articles tab. */
public class MyCollectionTest extends DoctorsTestCase {

	/** Follows doctors 1..12 and collects articles 1..12, in that order, as the follow and collect calls do. */
	private static void followAndCollect(MainActivity main) throws Exception {
		for (int id = 1; id <= 12; id++) {
			assertEquals(0, post(UrlConfig.myCollectUrl, "to_care_type=1&care_type=1&to_care_id=" + id + "&" + session(main))
					.getInt("code"));
			assertEquals(0, post(UrlConfig.myCollectUrl, "to_care_type=2&care_type=1&to_care_id=" + id + "&" + session(main))
					.getInt("code"));
		}
	}

	/** Taps the remove mark on that row. */
	private static void remove(PullToRefreshListView list, int index, int markId) {
		ListView view = list.getRefreshableView();
		int position = index + view.getHeaderViewsCount();
		view.getAdapter().getView(position, null, view).findViewById(markId).performClick();
	}

	@Test
	public void bothTabsListPageByPageAndARemovedOneLeaves() throws Exception {
		MainActivity main = login(newAccount());
		followAndCollect(main);
		click(main, R.id.health_layout);
		click(main, R.id.my_page_my_attention_layout);
		final MyCollectionActivity collection = next(main, MyCollectionActivity.class);
		assertEquals("我的关注", text(collection, R.id.common_title_text));

		// the newest follow first
		final PullToRefreshListView doctors = pageList(collection, R.id.my_collection_viewpager, 0);
		waitForRows(doctors, 10);
		assertEquals(12, ((DoctorModel) row(doctors, 0)).getDoctorId());
		loadMore(doctors);
		assertEquals(12, rows(doctors));
		assertEquals(1, ((DoctorModel) row(doctors, 11)).getDoctorId());
		assertFalse(pullUp(doctors));
		remove(doctors, 0, R.id.doctor_list_item_appoint);
		waitFor("the doctor off the list", () -> rows(doctors) == 11);
		assertEquals(11, ((DoctorModel) row(doctors, 0)).getDoctorId());
		tapRow(doctors, 0);
		assertEquals(11, next(collection, DoctorDetailActivity.class).getIntent().getIntExtra("doctorId", 0));

		click(collection, R.id.my_collection_article);
		final PullToRefreshListView articles = pageList(collection, R.id.my_collection_viewpager, 1);
		waitForRows(articles, 10);
		assertEquals(12, ((CollectionArticleModel) row(articles, 0)).getArticleId());
		loadMore(articles);
		assertEquals(12, rows(articles));
		assertEquals(1, ((CollectionArticleModel) row(articles, 11)).getArticleId());
		remove(articles, 0, R.id.collection_article_fragment_cancel);
		waitFor("the article off the list", () -> rows(articles) == 11);
		tapRow(articles, 0);
		assertEquals(((CollectionArticleModel) row(articles, 0)).getUrl(), webUrl(next(collection, WebViewActivity.class)));

		// the server replacement no longer has them either
		pull(articles, true);
		waitFor("the articles again", () -> !articles.isShownHeader());
		assertEquals(11, ((CollectionArticleModel) row(articles, 0)).getArticleId());
		click(collection, R.id.my_collection_doctor);
		pull(doctors, true);
		waitFor("the doctors again", () -> !doctors.isShownHeader());
		assertEquals(10, rows(doctors));
		assertEquals(11, ((DoctorModel) row(doctors, 0)).getDoctorId());
	}
}
