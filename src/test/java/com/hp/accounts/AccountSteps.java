package com.hp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.hp.AppTestCase;
import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.StartLoginActivity;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.UrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: fresh phones, an account made on the server, logging in as someone, the 我的 tab. */
public abstract class AccountSteps extends AppTestCase {

	private static long nextPhone = 13900000000L + System.nanoTime() % 90000000L;

	/** A phone number no test has used in this JVM. */
	static synchronized String freshPhone() {
		return String.valueOf(nextPhone++);
	}

	/** Makes an account on the server replacement as the app's register screens do (code request, then register). */
	static void registerOnServer(String phone, String password) throws Exception {
		post(UrlConfig.getVertifyCodeUrl, "user_account=" + phone + "&type=1");
		JSONObject reply = post(UrlConfig.registerUrl, "user_account=" + phone + "&password="
				+ MD5PasswordMgr.MD5(password) + "&user_match=" + System.getProperty("hp.sms." + phone));
		assertEquals(reply.toString(), 0, reply.getInt("code"));
	}

	/** A form POST to the server replacement; returns its JSON reply. */
	static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		return new JSONObject(new String(read(conn.getInputStream()), StandardCharsets.UTF_8));
	}

	/** The body of a GET from the server replacement. */
	static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** Logs in from the start screen with that phone and password. */
	static MainActivity loginAs(String phone, String password) {
		return loginControllerAs(phone, password).get();
	}

	/** loginAs, handing back the main screen's controller (to pause it while another screen is on top). */
	static ActivityController<MainActivity> loginControllerAs(String phone, String password) {
		final StartLoginActivity start = start(StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, phone);
		type(start, R.id.activity_start_log_password, password);
		click(start, R.id.activity_start_log_btn);
		waitFor("MainActivity", new Condition() {
			public boolean holds() {
				return shadowOf(start).peekNextStartedActivity() != null;
			}
		});
		return nextController(start, MainActivity.class);
	}

	/** Enters as a visitor from the start screen. */
	static MainActivity enterAsVisitor() {
		StartLoginActivity start = start(StartLoginActivity.class);
		click(start, R.id.activity_start_log_visitor_btn);
		return awaitNext(start, MainActivity.class);
	}

	/** Shows the 我的 tab. */
	static MainActivity myPage(MainActivity main) {
		click(main, R.id.health_layout);
		assertEquals("我的", text(main, R.id.common_title_text));
		return main;
	}

	/** Like next(), but hands back the controller, so that the screen can be paused and resumed. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Waits until a toast with that text has been shown (another may follow it, as toasts queue). */
	static void awaitToast(final String text) {
		waitFor("the toast " + text, new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The phone has an SD card, where the app keeps its files (AppSavePath). */
	static void withSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * waitFor, moving the main looper's clock on as time passes, so that what is posted with a delay runs too
	 * (Volley's ImageLoader hands a loaded picture to its view 100 ms after it arrives).
	 */
	static void waitWithClock(String what, final Condition condition) {
		waitFor(what, new Condition() {
			public boolean holds() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return condition.holds();
			}
		});
	}

	/** After a screen's own checks: in a while no other toast than theirs has come, so nothing was sent and answered. */
	static void assertNothingMoreShown(int toasts) {
		settle();
		assertEquals("toasts shown", toasts, ShadowToast.shownToastCount());
	}

	/** Runs the main looper a while for replies that might still come. */
	static void settle() {
		final long until = System.currentTimeMillis() + 500;
		waitFor("a while", new Condition() {
			public boolean holds() {
				return System.currentTimeMillis() >= until;
			}
		});
	}
}
