package com.hp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.ActivityWebViewActivity;
import com.hp.activity.AppointGeneDetectionActivity;
import com.hp.activity.ClinicalCollectionActivity;
import com.hp.activity.MainActivity;
import com.hp.model.CollectionArticleModel;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** 临床征集 (from 发现): the trial list, a trial's page with its 报名 button, and signing up for the trial. */
public class ClinicalTrialsTest extends ReadingTestCase {

	@Test
	public void signingUpJoinsTheTrial() {
		MainActivity main = login(newAccount());
		click(main, R.id.infor_layout);
		click(main, R.id.find_page_clinical_collection_layout);
		ActivityController<ClinicalCollectionActivity> trials = awaitController(main, ClinicalCollectionActivity.class);
		assertEquals("临床征集", text(trials.get(), R.id.common_title_text));
		final PullToRefreshListView list = list(trials.get());
		assertPages(list, 12);
		final CollectionArticleModel trial = (CollectionArticleModel) row(list, 2);
		assertEquals(0, trial.getIsJoin());

		tapRow(list, 2);
		ActivityWebViewActivity page = next(trials.get(), ActivityWebViewActivity.class);
		assertEquals(trial.getTitle(), text(page, R.id.common_title_text));
		assertEquals(trial.getUrl(), webUrl(page));
		assertEquals("报名", text(page, R.id.activity_web_view_join));

		click(page, R.id.activity_web_view_join);
		final AppointGeneDetectionActivity form = next(page, AppointGeneDetectionActivity.class);
		fill(form, "", "13912345678");
		assertEquals("请输入姓名", toast());
		fill(form, "李明", "1391234567");
		assertEquals("手机号码输入有误，请重新输入", toast());
		fill(form, "李明", "13912345678");
		waitFor("the sign-up's reply", new Condition() {
			public boolean holds() {
				return form.isFinishing();
			}
		});
		returnResult(page, form);
		Button join = (Button) page.findViewById(R.id.activity_web_view_join);
		assertEquals("已报名", join.getText().toString());
		assertFalse(join.isEnabled());

		// back on the list, the trial is joined, and its page opens as joined
		trials.pause().resume();
		waitFor("the trial joined", new Condition() {
			public boolean holds() {
				return rows(list) == 10 && ((CollectionArticleModel) row(list, 2)).getIsJoin() == 1;
			}
		});
		assertEquals(trial.getArticleId(), ((CollectionArticleModel) row(list, 2)).getArticleId());
		assertEquals(0, ((CollectionArticleModel) row(list, 1)).getIsJoin());
		tapRow(list, 2);
		join = (Button) next(trials.get(), ActivityWebViewActivity.class).findViewById(R.id.activity_web_view_join);
		assertEquals("已报名", join.getText().toString());
		assertFalse(join.isEnabled());
	}
}
