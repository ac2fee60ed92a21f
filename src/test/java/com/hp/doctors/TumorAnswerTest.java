package com.hp.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.TumorAnswerActivity;
import com.hp.activity.TumorAnswerDetailWebActivity;
import com.hp.model.QuestionModel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** 肿瘤问答 (TumorAnswerActivity): its hot, new, replied and unreplied tabs. */
public class TumorAnswerTest extends DoctorsTestCase {

	private static final int[] TABS = { R.id.tumor_answer_hot, R.id.tumor_answer_new, R.id.tumor_answer_reply,
			R.id.tumor_answer_no_reply };

	private static PullToRefreshListView tab(TumorAnswerActivity screen, int index) {
		click(screen, TABS[index]);
		PullToRefreshListView list = pageList(screen, R.id.tumor_answer_viewpager, index);
		waitForRows(list, 1);
		settle();
		return list;
	}

	private static QuestionModel question(PullToRefreshListView list, int index) {
		return (QuestionModel) row(list, index);
	}

	/** Loads every page; checks that no question comes twice. */
	private static void loadAll(PullToRefreshListView list) {
		while (pullUp(list)) {
			// each pull waits until its page has come
		}
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < rows(list); i++) {
			assertTrue("twice: " + question(list, i).getQuestionId(), ids.add(question(list, i).getQuestionId()));
		}
	}

	@Test
	public void theFourTabsListTheirKindPageByPage() {
		MainActivity main = login(newAccount());
		click(main, R.id.home_page_tumor_answer_layout);
		TumorAnswerActivity screen = next(main, TumorAnswerActivity.class);
		assertEquals("肿瘤问答", text(screen, R.id.common_title_text));

		// 热门: the most replied first
		PullToRefreshListView hot = tab(screen, 0);
		assertEquals(10, rows(hot));
		loadAll(hot);
		assertTrue(rows(hot) >= 12);
		for (int i = 1; i < rows(hot); i++) {
			assertTrue(question(hot, i - 1).getReplyCount() >= question(hot, i).getReplyCount());
		}
		// 最新: the newest first
		PullToRefreshListView newest = tab(screen, 1);
		assertEquals(10, rows(newest));
		loadAll(newest);
		assertEquals(rows(hot), rows(newest));
		for (int i = 1; i < rows(newest); i++) {
			assertTrue(question(newest, i - 1).getQuestionId() > question(newest, i).getQuestionId());
		}
		// 已回复 and 未回复 split them
		PullToRefreshListView replied = tab(screen, 2);
		loadAll(replied);
		for (int i = 0; i < rows(replied); i++) {
			assertTrue(question(replied, i).getReplyCount() > 0);
		}
		PullToRefreshListView unreplied = tab(screen, 3);
		loadAll(unreplied);
		for (int i = 0; i < rows(unreplied); i++) {
			assertEquals(0, question(unreplied, i).getReplyCount());
		}
		assertEquals(rows(newest), rows(replied) + rows(unreplied));

		// a tap opens the question's page
		QuestionModel first = question(unreplied, 0);
		tapRow(unreplied, 0);
		TumorAnswerDetailWebActivity page = next(screen, TumorAnswerDetailWebActivity.class);
		assertEquals("问答详情", text(page, R.id.common_title_text));
		assertEquals(first.getUrl(), webUrl(page));
		assertTrue(webUrl(page).endsWith("/page/ask/" + first.getQuestionId()));
	}
}
