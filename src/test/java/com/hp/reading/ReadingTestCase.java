package com.hp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.AppTestCase;
import com.hp.SunshineDoctor.R;
import com.hp.activity.WebViewActivity;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.UrlConfig;
import com.hp.model.ActivityModel;
import com.hp.model.CollectionArticleModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/** What the reading tests share: the rows of a pull-to-refresh list, pulling it, and the pages the app opens. */
public abstract class ReadingTestCase extends AppTestCase {

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000));

	/** The list's own adapter (the ListView wraps it with the pull header). */
	static ListAdapter adapter(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static int rows(PullToRefreshListView list) {
		return adapter(list).getCount();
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

	/** Pulls up from the end; false when the list offered no more (nothing was asked for). */
	static boolean pullUp(PullToRefreshListView list) {
		pull(list, false);
		boolean loading = list.isShownFooter();
		waitFor("the end of loading", new Condition() {
			public boolean holds() {
				return !list.isShownFooter();
			}
		});
		return loading;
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
		Object row = adapter(list).getItem(index);
		return row instanceof CollectionArticleModel ? ((CollectionArticleModel) row).getTitle() : ((ActivityModel) row)
				.getTitle();
	}

	/** Taps the article row: WebViewActivity opens on its url, where the server replacement serves the article. */
	static WebViewActivity assertOpensArticle(Activity screen, PullToRefreshListView list, int index) {
		CollectionArticleModel article = (CollectionArticleModel) adapter(list).getItem(index);
		tap(list, index);
		WebViewActivity web = awaitNext(screen, WebViewActivity.class);
		assertShowsPage(web, article.getUrl());
		assertTrue(fetch(article.getUrl()).contains("<title>" + article.getTitle() + "</title>"));
		return web;
	}

	/** Clicks the view and checks which screen it starts (without starting that screen). */
	static void assertOpens(Activity from, int id, Class<?> screen) {
		click(from, id);
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getResources().getResourceEntryName(id) + " started nothing", intent);
		assertEquals(from.getResources().getResourceEntryName(id), screen.getName(), intent.getComponent().getClassName());
	}

	/** Taps the row at that index of the adapter (the list puts its pull header at position 0). */
	static void tap(PullToRefreshListView list, int index) {
		ListView listView = list.getRefreshableView();
		int position = index + listView.getHeaderViewsCount();
		listView.performItemClick(null, position, listView.getItemIdAtPosition(position));
	}

	/** The url the web screen loads; fails when it is not the expected one. */
	static WebViewActivity assertShowsPage(WebViewActivity web, String url) {
		WebView view = (WebView) web.findViewById(R.id.activity_web_view_webView);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		return web;
	}

	/** What the server replacement serves at that address (as the web view would get it). */
	static String fetch(String url) {
		try {
			return read(new URL(url).openConnection().getInputStream());
		} catch (Exception e) {
			throw new RuntimeException(url, e);
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** The first link of the page at that address. */
	static String firstLink(String url) {
		String html = fetch(url);
		int at = html.indexOf("<a href=\"");
		assertTrue("no link on " + url, at >= 0);
		return html.substring(at + 9, html.indexOf('"', at + 9)).replace("&amp;", "&");
	}

	/**
	 * A new account on the server replacement (the steps of 快速注册, posted directly): for the tests whose
	 * records must not meet another test's.
	 */
	static String newAccount() {
		String phone = "1357" + String.format("%07d", PHONES.incrementAndGet() % 10000000);
		post(UrlConfig.getVertifyCodeUrl, "user_account=" + phone + "&type=1");
		post(UrlConfig.phoneMatchUrl, "user_account=" + phone + "&user_match=" + System.getProperty("hp.sms." + phone));
		post(UrlConfig.registerUrl, "user_account=" + phone + "&password=" + MD5PasswordMgr.MD5(PASSWORD));
		return phone;
	}

	private static void post(String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			String reply = read(c.getInputStream());
			assertEquals(url + " " + reply, 0, new JSONObject(reply).getInt("code"));
		} catch (Exception e) {
			throw new RuntimeException(url, e);
		}
	}

	/** Logs that phone in from the start screen, as login() does for the seeded user. */
	static com.hp.activity.MainActivity login(String phone) {
		com.hp.activity.StartLoginActivity start = start(com.hp.activity.StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, phone);
		type(start, R.id.activity_start_log_password, PASSWORD);
		click(start, R.id.activity_start_log_btn);
		return awaitNext(start, com.hp.activity.MainActivity.class);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertNothingStarted(Activity from) {
		idle();
		assertNull(shadowOf(from).peekNextStartedActivity());
	}
}
