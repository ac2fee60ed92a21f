package com.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.StartLoginActivity;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the server replacement, which is started (once per JVM) before any app class
 * reads UrlConfig.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	static {
		StubServer.start();
	}

	/**
	 * Each test gets a new application and data directory, as a new process would: drop the app's singletons that hold
	 * the last one's, and put UserInfor's in-memory session state back to its start values.
	 */
	@After
	public void forgetSingletons() throws Exception {
		for (Class<?> holder : new Class<?>[] { com.hp.database.DatabaseHelper.class, com.hp.http.VolleyTool.class }) {
			for (java.lang.reflect.Field field : holder.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == holder) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		com.hp.config.UserInfor.user_activity_switch = -1;
		com.hp.config.UserInfor.user_activity_type = 0;
		for (java.lang.reflect.Field field : com.hp.config.UserInfor.class.getFields()) {
			if (field.getName().startsWith("temp_user_")) {
				field.set(null, "");
			}
		}
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper (where Volley delivers replies) until the condition holds. */
	public static void waitFor(String what, Condition condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			if (condition.holds()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * waitFor, moving the main looper's clock on as time passes, so that what is posted with a delay runs too
	 * (Volley's ImageLoader hands a loaded picture to its view 100 ms after it arrives).
	 */
	public static void waitWithClock(String what, final Condition condition) {
		waitFor(what, new Condition() {
			public boolean holds() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return condition.holds();
			}
		});
	}

	/** Runs the main looper a while, for replies that might still come. */
	public static void settle() {
		final long until = System.currentTimeMillis() + 500;
		waitFor("a while", new Condition() {
			public boolean holds() {
				return System.currentTimeMillis() >= until;
			}
		});
	}

	/** Runs what the main looper has due now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a toast with that text has been shown (another may follow it, as toasts queue). */
	public static void awaitToast(final String text) {
		waitFor("the toast " + text, new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Starts the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		return nextController(from, expected).get();
	}

	/** Like next(), but hands back the controller, so that the screen can be paused and resumed. */
	public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Waits until the activity starts another one, then starts that. */
	public static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
		return awaitController(from, expected).get();
	}

	/** Like awaitNext(), but hands back the controller. */
	public static <T extends Activity> ActivityController<T> awaitController(final Activity from, Class<T> expected) {
		waitFor(expected.getSimpleName(), new Condition() {
			public boolean holds() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return nextController(from, expected);
	}

	/** Hands the caller the result that the screen it started for a result (and that has finished) set. */
	public static void returnResult(Activity caller, Activity called) {
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(request.intent, shadowOf(called).getResultCode(),
				shadowOf(called).getResultIntent());
	}

	/** Logs the seeded user in from the start screen and returns the main screen. */
	public static MainActivity login() {
		return login(PHONE);
	}

	/** Logs that phone in from the start screen (with PASSWORD, as newAccount() registers it). */
	public static MainActivity login(String phone) {
		return login(phone, PASSWORD);
	}

	public static MainActivity login(String phone, String password) {
		return loginController(phone, password).get();
	}

	/** login, handing back the main screen's controller (to pause it while another screen is on top). */
	public static ActivityController<MainActivity> loginController(String phone, String password) {
		StartLoginActivity start = start(StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, phone);
		type(start, R.id.activity_start_log_password, password);
		click(start, R.id.activity_start_log_btn);
		return awaitController(start, MainActivity.class);
	}

	/** Enters as a visitor from the start screen. */
	public static MainActivity enterAsVisitor() {
		StartLoginActivity start = start(StartLoginActivity.class);
		click(start, R.id.activity_start_log_visitor_btn);
		return awaitNext(start, MainActivity.class);
	}

	private static long nextPhone = 13900000000L + System.nanoTime() % 90000000L;

	/** A phone number no test has used in this JVM (the server replacement's state lives as long as the JVM). */
	public static synchronized String freshPhone() {
		return String.valueOf(nextPhone++);
	}

	/**
	 * A new account on the server replacement, with password PASSWORD, made as 快速注册 makes it: the SMS code is
	 * asked for, the phone matched with it, then the account registered.
	 */
	public static String newAccount() {
		String phone = freshPhone();
		assertOk(post(UrlConfig.getVertifyCodeUrl, "user_account=" + phone + "&type=1"));
		assertOk(post(UrlConfig.phoneMatchUrl, "user_account=" + phone + "&user_match="
				+ System.getProperty("hp.sms." + phone)));
		assertOk(post(UrlConfig.registerUrl, "user_account=" + phone + "&password=" + MD5PasswordMgr.MD5(PASSWORD)));
		return phone;
	}

	private static void assertOk(JSONObject reply) {
		assertEquals(reply.toString(), 0, reply.optInt("code", -1));
	}

	/** The logged-in user's user_id and token as the app keeps them, as a form for post(). */
	public static String session(Context context) {
		return "user_id=" + UserInfor.getUseId(context) + "&token="
				+ SharedPreferencesMgr.getSharedPreferences(context, UserInfor.TOKEN, 1, "");
	}

	/** A form POST to the server replacement; returns its JSON reply. */
	public static JSONObject post(String url, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			return new JSONObject(new String(read(conn.getInputStream()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(url, e);
		}
	}

	/** The body of a GET from the server replacement (a page, an uploaded file). */
	public static byte[] get(String url) {
		try {
			return read(new URL(url).openStream());
		} catch (IOException e) {
			throw new RuntimeException(url, e);
		}
	}

	/** get(), as text. */
	public static String getText(String url) {
		return new String(get(url), StandardCharsets.UTF_8);
	}

	/** All of the stream, which is closed. */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The phone has an SD card, where the app keeps its files (AppSavePath). */
	public static void withSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The list's own adapter (the ListView wraps it with the pull header). */
	public static ListAdapter adapter(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Rows of a pull-to-refresh list (its header and footer rows not counted). */
	public static int rows(PullToRefreshListView list) {
		return adapter(list).getCount();
	}

	public static Object row(PullToRefreshListView list, int index) {
		return adapter(list).getItem(index);
	}

	/** Taps the row at that index of the list's own adapter, as a person does. */
	public static void tapRow(PullToRefreshListView list, int index) {
		ListView view = list.getRefreshableView();
		tapRow(view, index + view.getHeaderViewsCount());
	}

	/** Taps the item at that position of the view (a grid, or a list counting its headers). */
	public static void tapRow(AdapterView<?> view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position,
				view.getItemIdAtPosition(position));
	}

	/** Pulls the list up from its end and waits until what that asked for has come; false when it offered no more. */
	public static boolean pullUp(final PullToRefreshListView list) {
		pull(list, false);
		boolean loading = list.isShownFooter();
		waitFor("the end of loading", new Condition() {
			public boolean holds() {
				return !list.isShownFooter();
			}
		});
		return loading;
	}

	/** Drags the list down from its top (true) or up from its end (false), as a person pulls to refresh or for more. */
	public static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase<?> view, boolean down) {
		if (view.getRefreshableView() instanceof ListView) {
			ListView list = (ListView) view.getRefreshableView();
			list.setSelection(down ? 0 : list.getCount() - 1);
		}
		idle();
		float x = view.getWidth() / 2f;
		float from = down ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
		float to = down ? from + 400 : from - 400;
		long time = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 10, android.view.MotionEvent.ACTION_MOVE,
					x, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 120, android.view.MotionEvent.ACTION_UP, x, to, 0));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The address the screen's web view loaded (WebViewActivity and the pages built on it). */
	public static String webUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.activity_web_view_webView)).getLastLoadedUrl();
	}
}
