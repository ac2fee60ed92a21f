package com.hp.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.DoctorDetailActivity;
import com.hp.activity.HospitalInfoActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.SearchActivity;
import com.hp.activity.TumorAnswerDetailWebActivity;
import com.hp.activity.WebViewActivity;
import com.hp.database.DatabaseUtils;
import com.hp.model.CollectionArticleModel;
import com.hp.model.DoctorModel;
import com.hp.model.HospitalModel;
import com.hp.model.QuestionModel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Search: the magnifier on the home tab, the four result tabs, the search history. */
public class SearchTest extends DoctorsTestCase {

	private static final int[] TABS = { R.id.activity_search_radio_article, R.id.activity_search_radio_answer,
			R.id.activity_search_radio_doctor, R.id.activity_search_radio_hospital };

	private MainActivity main;

	private SearchActivity openSearch() {
		if (main == null) {
			main = login(newAccount());
		}
		click(main, R.id.common_right_img);
		return next(main, SearchActivity.class);
	}

	/** Picks the tab, types the word and presses 搜索; returns that tab's list once it shows what was found. */
	private static PullToRefreshListView search(SearchActivity search, int tab, String word, final int found) {
		click(search, TABS[tab]);
		// the questions tab lists all questions when first shown: let that land before searching
		settle();
		type(search, R.id.activity_search_edit, word);
		assertEquals("搜索", text(search, R.id.activity_search_btn));
		click(search, R.id.activity_search_btn);
		final PullToRefreshListView list = pageList(search, R.id.activity_search_viewpager, tab);
		waitFor(found + " found", () -> rows(list) == found);
		return list;
	}

	@Test
	public void aWordFindsArticlesQuestionsDoctorsAndHospitals() {
		SearchActivity search = openSearch();

		PullToRefreshListView articles = search(search, 0, "肺癌", 10);
		CollectionArticleModel article = (CollectionArticleModel) row(articles, 0);
		tapRow(articles, 0);
		WebViewActivity page = next(search, WebViewActivity.class);
		assertEquals(article.getUrl(), webUrl(page));
		assertTrue(webUrl(page).endsWith("/page/article/" + article.getArticleId()));

		PullToRefreshListView questions = search(search, 1, "肺癌", 1);
		assertEquals("肺癌晚期还能手术吗", ((QuestionModel) row(questions, 0)).getQuestion());
		tapRow(questions, 0);
		assertTrue(webUrl(next(search, TumorAnswerDetailWebActivity.class)).endsWith("/page/ask/1"));

		PullToRefreshListView doctors = search(search, 2, "肺癌", 3);
		assertEquals("张明", ((DoctorModel) row(doctors, 0)).getDoctorName());
		tapRow(doctors, 0);
		assertEquals(1, next(search, DoctorDetailActivity.class).getIntent().getIntExtra("doctorId", 0));

		PullToRefreshListView hospitals = search(search, 3, "肺癌", 1);
		assertEquals("上海胸科医院", ((HospitalModel) row(hospitals, 0)).getHosName());
		tapRow(hospitals, 0);
		final HospitalInfoActivity hospital = next(search, HospitalInfoActivity.class);
		waitFor("the hospital", new Condition() {
			public boolean holds() {
				return text(hospital, R.id.activity_hospital_info_name).equals("上海胸科医院");
			}
		});
	}

	@Test
	public void articleResultsPageOnAfterTheLastShownOne() {
		SearchActivity search = openSearch();
		PullToRefreshListView articles = search(search, 0, "肺癌", 10);
		loadMore(articles);
		assertEquals(16, rows(articles));
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < rows(articles); i++) {
			ids.add(((CollectionArticleModel) row(articles, i)).getArticleId());
		}
		assertEquals("page 2 repeats page 1", 16, ids.size());
		assertFalse("all 16 are shown: no more to load", pullUp(articles));

		// a new word starts again from its first page
		articles = search(search, 0, "乳腺", 4);
		assertFalse(pullUp(articles));
	}

	@Test
	public void theWordIsKeptInTheHistoryWhichCanBeCleared() {
		SearchActivity search = openSearch();
		search(search, 2, "胃癌", 3);
		search(search, 2, "胃癌", 3);
		search(search, 2, "乳腺", 4);
		assertEquals(2, new DatabaseUtils(search).querySearchRecordInfo().size());

		// the history is read from the database when the screen opens; the field's focus shows it
		search.finish();
		SearchActivity again = openSearch();
		ListView history = (ListView) again.findViewById(R.id.activity_search_keyWord_list);
		assertEquals(2 + history.getFooterViewsCount(), history.getAdapter().getCount());
		again.findViewById(R.id.activity_search_edit).requestFocus();
		assertEquals(View.VISIBLE, again.findViewById(R.id.activity_search_keyWord_layout).getVisibility());
		assertEquals("胃癌", ((CollectionArticleModel) history.getAdapter().getItem(0)).getTitle());
		assertEquals("乳腺", ((CollectionArticleModel) history.getAdapter().getItem(1)).getTitle());

		// a row's delete mark drops that word
		history.getAdapter().getView(1, null, history).findViewById(R.id.keyword_item_deleteImg).performClick();
		assertEquals(1 + history.getFooterViewsCount(), history.getAdapter().getCount());
		assertEquals(1, new DatabaseUtils(again).querySearchRecordInfo().size());

		// a tap on a past word searches it again
		tapRow(history, 0);
		assertEquals("胃癌", text(again, R.id.activity_search_edit));
		assertEquals(View.GONE, again.findViewById(R.id.activity_search_keyWord_layout).getVisibility());
		PullToRefreshListView articles = pageList(again, R.id.activity_search_viewpager, 0);
		waitForRows(articles, 6);

		click(again, R.id.key_word_item_clear);
		assertEquals(history.getFooterViewsCount(), history.getAdapter().getCount());
		assertTrue(new DatabaseUtils(again).querySearchRecordInfo().isEmpty());
	}

	@Test
	public void anEmptyWordCloses() {
		SearchActivity search = openSearch();
		assertEquals("取消", text(search, R.id.activity_search_btn));
		type(search, R.id.activity_search_edit, "肝");
		assertEquals("搜索", text(search, R.id.activity_search_btn));
		type(search, R.id.activity_search_edit, "");
		assertEquals("取消", text(search, R.id.activity_search_btn));
		click(search, R.id.activity_search_btn);
		assertTrue(search.isFinishing());
		assertTrue(new DatabaseUtils(search).querySearchRecordInfo().isEmpty());
	}
}
