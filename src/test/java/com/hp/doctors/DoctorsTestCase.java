package com.hp.doctors;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.AppTestCase;
import com.hp.SunshineDoctor.R;

/** Steps the doctor, hospital and question tests share: the lists in a pager and their pages. */
public abstract class DoctorsTestCase extends AppTestCase {

	/** The pull-to-refresh list of the pager's page at that position. */
	static PullToRefreshListView pageList(FragmentActivity activity, int pagerId, int position) {
		android.support.v4.app.Fragment page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
		assertNotNull("page " + position, page);
		View list = page.getView().findViewById(R.id.activity_list_listView);
		if (list == null) {
			list = page.getView().findViewById(R.id.collection_article_fragment_listView);
		}
		return (PullToRefreshListView) list;
	}

	/** Pulls up, which must load a next page, and waits until it is shown. */
	static void loadMore(PullToRefreshListView list) {
		assertTrue("the list offers no more", pullUp(list));
	}

	static void waitForRows(final PullToRefreshListView list, final int atLeast) {
		waitFor(atLeast + " rows", new Condition() {
			public boolean holds() {
				return rows(list) >= atLeast;
			}
		});
	}
}
