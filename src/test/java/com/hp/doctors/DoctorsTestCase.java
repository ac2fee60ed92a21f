package com.hp.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.AppTestCase;
import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.StartLoginActivity;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Steps the doctor, hospital and question tests share: a fresh account, logging in as it, the lists in a pager. */
public abstract class DoctorsTestCase extends AppTestCase {

	static final String NEW_PASSWORD = "abc123";
	private static long nextPhone = 13700000000L + System.nanoTime() % 90000000L;

	/** Server state lives for the whole JVM: each test gets an account of its own. */
	static synchronized String freshPhone() {
		return String.valueOf(nextPhone++);
	}

	/** A new account on the server replacement, made as the register screens make it. */
	static String newAccount() throws Exception {
		String phone = freshPhone();
		post(UrlConfig.getVertifyCodeUrl, "user_account=" + phone + "&type=1");
		JSONObject reply = post(UrlConfig.registerUrl, "user_account=" + phone + "&password="
				+ MD5PasswordMgr.MD5(NEW_PASSWORD) + "&user_match=" + System.getProperty("hp.sms." + phone));
		assertEquals(reply.toString(), 0, reply.getInt("code"));
		return phone;
	}

	/** Logs a new account in from the start screen. */
	static MainActivity loginNewAccount() throws Exception {
		String phone = newAccount();
		StartLoginActivity start = start(StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, phone);
		type(start, R.id.activity_start_log_password, NEW_PASSWORD);
		click(start, R.id.activity_start_log_btn);
		return awaitNext(start, MainActivity.class);
	}

	/** A form POST to the server replacement with this user's id and token, as the app sends them. */
	static JSONObject postAs(Activity app, String url, String form) throws Exception {
		return post(url, form + "&user_id=" + UserInfor.getUseId(app) + "&token="
				+ SharedPreferencesMgr.getSharedPreferences(app, UserInfor.TOKEN, 1, ""));
	}

	static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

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

	/** Rows of a pull-to-refresh list (its header row not counted). */
	static int rows(PullToRefreshListView list) {
		return list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount()
				- list.getRefreshableView().getFooterViewsCount();
	}

	static Object row(PullToRefreshListView list, int index) {
		ListView view = list.getRefreshableView();
		return view.getAdapter().getItem(index + view.getHeaderViewsCount());
	}

	/** Taps the row at that index, as a person does. */
	static void tapRow(PullToRefreshListView list, int index) {
		ListView view = list.getRefreshableView();
		int position = index + view.getHeaderViewsCount();
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** Pulls the list up from its end; true when that started loading a next page (the list offered more). */
	static boolean pullUp(PullToRefreshListView list) {
		pull(list, false);
		return list.isShownFooter();
	}

	/** Pulls up, which must load a next page, and waits until it is shown. */
	static void loadMore(final PullToRefreshListView list) {
		assertTrue("the list offers no more", pullUp(list));
		waitFor("the next page", new Condition() {
			public boolean holds() {
				return !list.isShownFooter();
			}
		});
	}

	/** The address the screen's web view loaded (WebViewActivity and the pages built on it). */
	static String webUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.activity_web_view_webView)).getLastLoadedUrl();
	}

	/** Lets replies that are on their way arrive. */
	static void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitForRows(final PullToRefreshListView list, final int atLeast) {
		waitFor(atLeast + " rows", new Condition() {
			public boolean holds() {
				return rows(list) >= atLeast;
			}
		});
	}
}
