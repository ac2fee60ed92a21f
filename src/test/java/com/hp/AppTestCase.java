package com.hp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	/** Each test gets a new application and data directory: drop the app's singletons that hold the last one's. */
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
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper (where Volley delivers replies) until the condition holds. */
	public static void waitFor(String what, Condition condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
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

	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Starts the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return (T) Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits until the activity starts another one, then starts that. */
	public static <T extends Activity> T awaitNext(final Activity from, Class<T> expected) {
		waitFor(expected.getSimpleName(), new Condition() {
			public boolean holds() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from, expected);
	}

	/** Logs the seeded user in from the start screen and returns the main screen. */
	public static com.hp.activity.MainActivity login() {
		com.hp.activity.StartLoginActivity start = start(com.hp.activity.StartLoginActivity.class);
		type(start, com.hp.SunshineDoctor.R.id.activity_start_log_phoneNumber, PHONE);
		type(start, com.hp.SunshineDoctor.R.id.activity_start_log_password, PASSWORD);
		click(start, com.hp.SunshineDoctor.R.id.activity_start_log_btn);
		return awaitNext(start, com.hp.activity.MainActivity.class);
	}

	/** Drags the list down from its top (true) or up from its end (false), as a person pulls to refresh or for more. */
	public static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase<?> view, boolean down) {
		if (view.getRefreshableView() instanceof android.widget.ListView) {
			android.widget.ListView list = (android.widget.ListView) view.getRefreshableView();
			list.setSelection(down ? 0 : list.getCount() - 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
}
