package com.hp.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.QuestionRecordActivity;
import com.hp.activity.QuestionReplyActivity;
import com.hp.activity.TumorAnswerDetailWebActivity;
import com.hp.config.UrlConfig;
import com.hp.model.QuestionModel;

import org.json.JSONObject;
import org.junit.Test;

/** 我的提问 (QuestionRecordActivity) and 我的回复 (QuestionReplyActivity), from 我的. */
public class QuestionRecordTest extends DoctorsTestCase {

	private static PullToRefreshListView list(android.app.Activity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.activity_question_record_listView);
	}

	@Test
	public void myQuestionsAndRepliesListAndOpenTheirPages() throws Exception {
		MainActivity main = login(newAccount());
		// a question of the user's own
		JSONObject asked = post(UrlConfig.sendQuestionUrl,
				"ask_content=" + encode("放疗后总是乏力，怎么调理？") + "&" + session(main));
		assertEquals(0, asked.getInt("code"));

		click(main, R.id.health_layout);
		click(main, R.id.my_page_my_question_layout);
		QuestionRecordActivity questions = next(main, QuestionRecordActivity.class);
		assertEquals("我的问题", text(questions, R.id.common_title_text));
		PullToRefreshListView mine = list(questions);
		waitForRows(mine, 1);
		assertEquals(1, rows(mine));
		QuestionModel question = (QuestionModel) row(mine, 0);
		assertEquals("放疗后总是乏力，怎么调理？", question.getQuestion());
		tapRow(mine, 0);
		String page = webUrl(next(questions, TumorAnswerDetailWebActivity.class));
		assertTrue(page.endsWith("/page/ask/" + asked.getJSONObject("data").getInt("ask_id")));

		// the seeded user's replies: the seed has one to q12
		main = login();
		click(main, R.id.health_layout);
		click(main, R.id.my_page_my_reply_layout);
		QuestionReplyActivity replies = next(main, QuestionReplyActivity.class);
		assertEquals("我的回复", text(replies, R.id.common_title_text));
		PullToRefreshListView replied = list(replies);
		waitForRows(replied, 1);
		assertEquals(1, rows(replied));
		assertEquals("康复期可以吃保健品吗", ((QuestionModel) row(replied, 0)).getQuestion());
		assertEquals("保健品最好先问过主治医生，我是遵医嘱吃的。", ((QuestionModel) row(replied, 0)).getNewReply());
		tapRow(replied, 0);
		assertTrue(webUrl(next(replies, TumorAnswerDetailWebActivity.class)).endsWith("/page/ask/12"));
	}

	@Test
	public void withNoneTheScreensSaySo() {
		MainActivity main = login(newAccount());
		click(main, R.id.health_layout);
		click(main, R.id.my_page_my_question_layout);
		QuestionRecordActivity questions = next(main, QuestionRecordActivity.class);
		awaitToast("您还没有开始提问");
		assertEquals(0, rows(list(questions)));

		click(main, R.id.my_page_my_reply_layout);
		QuestionReplyActivity replies = next(main, QuestionReplyActivity.class);
		awaitToast("您暂时没有回复");
		assertEquals(0, rows(list(replies)));
	}
}
