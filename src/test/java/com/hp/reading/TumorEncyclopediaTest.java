package com.hp.reading;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.TumorEncyclopediaActivity;
import com.hp.model.TumorModel;

import org.junit.Test;

/** 肿瘤百科: the tumors the find page stored, and a stage, choose the articles. */
public class TumorEncyclopediaTest extends ReadingTestCase {

	@Test
	public void theTumorAndStageChoicesFilterTheList() {
		MainActivity main = login();
		click(main, R.id.infor_layout);
		click(main, R.id.find_page_tumor_encyclopedia_layout);
		TumorEncyclopediaActivity encyclopedia = awaitNext(main, TumorEncyclopediaActivity.class);
		ListView tumors = (ListView) encyclopedia.findViewById(R.id.activity_tumor_encyclopedia_list);
		PullToRefreshListView list = (PullToRefreshListView) encyclopedia.findViewById(R.id.activity_tumor_encyclopedia_listView);
		assertEquals(6, tumors.getAdapter().getCount());
		assertEquals("胃癌", ((TumorModel) tumors.getAdapter().getItem(1)).getTumorName());

		// the first tumor, every stage: 12 articles over two pages
		assertPages(list, 12);
		assertEquals("肺癌康复期须知（94）", title(list, 0));

		tapRow(tumors, 1);
		awaitRows(list, 2, "胃癌治疗期须知（96）");

		click(encyclopedia, R.id.activity_tumor_encyclopedia_treat);
		awaitRows(list, 1, "胃癌治疗期须知（96）");

		tapRow(tumors, 0);
		awaitRows(list, 4, "肺癌治疗期须知（90）");
		click(encyclopedia, R.id.activity_tumor_encyclopedia_recovery);
		awaitRows(list, 4, "肺癌康复期须知（94）");

		assertOpensArticle(encyclopedia, list, 1);
	}
}
