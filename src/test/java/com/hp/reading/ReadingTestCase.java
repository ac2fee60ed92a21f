package com.hp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.AppTestCase;
import com.hp.SunshineDoctor.R;
import com.hp.activity.AppointGeneDetectionActivity;
import com.hp.activity.WebViewActivity;
import com.hp.model.ActivityModel;
import com.hp.model.CollectionArticleModel;

/** What the reading tests share: the paging of a pull-to-refresh list, and the pages the app opens. */
public abstract class ReadingTestCase extends AppTestCase {

	/** The column or activity list of the screen. */
	static PullToRefreshListView list(Activity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.activity_list_listView);
	}

	/** Waits until the list holds that many rows and no pull is refreshing. */
	static void awaitRows(final PullToRefreshListView list, final int count) {
		waitFor(count + " rows", new Condition() {
			public boolean holds() {
				return rows(list) == count && !list.isShownHeader() && !list.isShownFooter();
			}
		});
	}

	/** Waits until the list holds that many rows, the first with that title. */
	static void awaitRows(final PullToRefreshListView list, final int count, final String first) {
		waitFor(count + " rows from " + first, new Condition() {
			public boolean holds() {
				return rows(list) == count && first.equals(title(list, 0));
			}
		});
	}

	/** Pulls down from the top and waits until the reload has come. */
	static void pullDown(final PullToRefreshListView list) {
		pull(list, true);
		assertTrue("the pull down did not start a reload", list.isShownHeader());
		waitFor("the reload", new Condition() {
			public boolean holds() {
				return !list.isShownHeader();
			}
		});
	}

	/**
	 * The paging of a list of 13 (or 12) rows, as a person meets it: page 1 shows, a pull up at the end appends page 2,
	 * after which a pull up asks for nothing, and a pull down shows page 1 again.
	 */
	static void assertPages(PullToRefreshListView list, int total) {
		awaitRows(list, 10);
		String first = title(list, 0);
		assertTrue("page 1 offers no more", pullUp(list));
		assertEquals(total, rows(list));
		java.util.Set<String> titles = new java.util.HashSet<String>();
		for (int i = 0; i < total; i++) {
			titles.add(title(list, i));
		}
		assertEquals("page 2 repeats page 1", total, titles.size());
		assertFalse("more offered after the last page", pullUp(list));
		assertEquals(total, rows(list));
		pullDown(list);
		assertEquals(10, rows(list));
		assertEquals(first, title(list, 0));
	}

	static String title(PullToRefreshListView list, int index) {
		Object row = row(list, index);
		return row instanceof CollectionArticleModel ? ((CollectionArticleModel) row).getTitle() : ((ActivityModel) row)
				.getTitle();
	}

	/** Taps the article row: WebViewActivity opens on its url, where the server replacement serves the article. */
	static void assertOpensArticle(Activity screen, PullToRefreshListView list, int index) {
		CollectionArticleModel article = (CollectionArticleModel) row(list, index);
		tapRow(list, index);
		WebViewActivity web = awaitNext(screen, WebViewActivity.class);
		assertEquals(article.getUrl(), webUrl(web));
		assertTrue(getText(article.getUrl()).contains("<title>" + article.getTitle() + "</title>"));
	}

	/** Clicks the view and checks which screen it starts (without starting that screen). */
	static void assertOpens(Activity from, int id, Class<?> screen) {
		click(from, id);
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getResources().getResourceEntryName(id) + " started nothing", intent);
		assertEquals(from.getResources().getResourceEntryName(id), screen.getName(), intent.getComponent().getClassName());
	}

	/** The first link of the page at that address. */
	static String firstLink(String url) {
		String html = getText(url);
		int at = html.indexOf("<a href=\"");
		assertTrue("no link on " + url, at >= 0);
		return html.substring(at + 9, html.indexOf('"', at + 9)).replace("&amp;", "&");
	}

	/** Fills the sign-up form (of an offline activity or a clinical trial) and submits it. */
	static void fill(AppointGeneDetectionActivity form, String name, String phone) {
		type(form, R.id.activity_appoint_detection_name, name);
		type(form, R.id.activity_appoint_detection_age, "56");
		type(form, R.id.activity_appoint_detection_number, phone);
		type(form, R.id.activity_appoint_detection_remark, "家属陪同");
		click(form, R.id.activity_appoint_detection_submit);
	}

	static void assertNothingStarted(Activity from) {
		idle();
		assertNull(shadowOf(from).peekNextStartedActivity());
	}
}
