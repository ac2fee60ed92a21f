package com.hp.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.hp.AppTestCase;
import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.StartLoginActivity;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.upyun.api.utils.UpYunConfigSet;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.junit.Before;

/**
 * Helpers for the record, profile and private-custom tests: a user of their own for each test (the
 * server replacement's state is shared by the whole test JVM), screens kept with their controllers
 * so that they can pause and resume around another app (the album), date pickers and the photo menu
 * used as a person uses them.
 */
public abstract class RecordsTestCase extends AppTestCase {

	/** The size of the pictures in the album (the server's own placeholder image is 16x16). */
	static final int PHOTO_WIDTH = 37, PHOTO_HEIGHT = 23;

	private static int serial = (int) (System.currentTimeMillis() % 100000);

	/**
	 * Each test is a new start of the app: the static choices the screens share start as in a new
	 * process; and the phone has a memory card, where the screens keep the photos taken for records.
	 */
	@Before
	public void newStart() {
		UserInfor.user_activity_switch = -1;
		UserInfor.temp_user_state_disease = "";
		UserInfor.temp_user_state_disease_id = "";
		UserInfor.temp_user_state_state = "";
		UserInfor.temp_user_state_disease_state = "";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Registers a phone the server replacement has not seen (password PASSWORD) through its API. */
	static String freshPhone() {
		while (true) {
			String phone = String.format("137%08d", (serial++ * 7919L + System.nanoTime() / 1000) % 100000000L);
			if (call("userActive/sendUserCheckSms", "user_account=" + phone + "&type=1").optInt("code") != 0) {
				continue;
			}
			String code = System.getProperty("hp.sms." + phone);
			JSONObject reply = call("userLoginReg/register", "user_account=" + phone + "&password="
					+ MD5PasswordMgr.MD5(PASSWORD) + "&user_match=" + code);
			if (reply.optInt("code") == 0) {
				return phone;
			}
		}
	}

	/** Logs a fresh user in from the start screen and returns the main screen. */
	static MainActivity loginFresh() {
		return loginAs(freshPhone());
	}

	static MainActivity loginAs(String phone) {
		StartLoginActivity start = start(StartLoginActivity.class);
		type(start, R.id.activity_start_log_phoneNumber, phone);
		type(start, R.id.activity_start_log_password, PASSWORD);
		click(start, R.id.activity_start_log_btn);
		return awaitNext(start, MainActivity.class);
	}

	/** Posts a form to the server replacement (UrlConfig.ip + /client2_test/home/ + name). */
	static JSONObject call(String name, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.ip + "/client2_test/home/" + name)
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			return new JSONObject(new String(read(conn.getInputStream()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The logged-in user's user_id and token as the app keeps them, as a form for call(). */
	static String session(Context context) {
		return "user_id=" + UserInfor.getUseId(context) + "&token="
				+ SharedPreferencesMgr.getSharedPreferences(context, UserInfor.TOKEN, 1, "");
	}

	/** A session of that phone's own (as another phone of the user's would have), as a form for call(). */
	static String session(String phone) {
		JSONObject data = profileOnServer(phone);
		return "user_id=" + data.optString("user_id") + "&token=" + data.optString("token");
	}

	/** What the server replacement hands a new login of that phone: the user's profile as stored there. */
	static JSONObject profileOnServer(String phone) {
		return call("userLoginReg/login", "user_account=" + phone + "&password=" + MD5PasswordMgr.MD5(PASSWORD))
				.optJSONObject("data");
	}

	/** The file the server replacement serves at that path (its uploads), or null. */
	static byte[] served(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.ip + path).openConnection();
			return conn.getResponseCode() == 200 ? read(conn.getInputStream()) : null;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A record the user made earlier (on the server replacement), with a photo uploaded to its UpYun replacement. */
	static int recordMadeEarlier(Context context, String name, String photoKey) {
		try {
			File photo = File.createTempFile("photo", ".png");
			writePhoto(photo);
			String policy = UpYunConfigSet.makePolicy(photoKey, UpYunConfigSet.EXPIRATION, "xh-01");
			HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.ip + "/upyun/xh-01?policy="
					+ URLEncoder.encode(policy, "UTF-8") + "&signature=s").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(read(new java.io.FileInputStream(photo)));
			out.close();
			assertEquals(200, conn.getResponseCode());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return call("userActive/userCreateCase", session(context) + "&case_name=" + name
				+ "&case_sex=1&case_age=58&illness_id=1&key1=" + enc("诊断期") + "&key2=&diagnose_date=2015-1-12&doc_url="
				+ enc(photoKey + "#")).optJSONObject("data").optInt("case_id");
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Like waitFor, but lets the main looper's clock run too (Volley's image loader hands its
	 * pictures over after a short delay).
	 */
	static void waitWithClock(String what, Condition condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Waits until the activity starts another one, then starts that and returns its controller. */
	static <T extends Activity> ActivityController<T> awaitController(Activity from, Class<T> expected) {
		awaitNextIntent(from, expected);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(expected, intent).setup();
	}

	private static void awaitNextIntent(final Activity from, Class<?> expected) {
		waitFor(expected.getSimpleName(), new Condition() {
			public boolean holds() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		assertEquals(expected.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the row at that adapter position (for a pull-to-refresh list: position + 1, its header comes first). */
	static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens the date picker by a tap on the field and sets that date (month 0-based, as DatePicker). */
	static void pickDate(Activity activity, int id, int year, int month, int day) {
		click(activity, id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * In the screen's photo menu (SelectPicPopupWindow, open) chooses 从相册选择; the album (the
	 * device's media store, a stand-in here) hands back a new picture and the screen comes back to the
	 * front with it. Returns the picture's file.
	 */
	static File choosePhoto(ActivityController<? extends Activity> screen) {
		Activity activity = screen.get();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no photo menu", menu);
		menu.getContentView().findViewById(R.id.handler_get_pic).performClick();
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album/" + (serial++) + ".png");
		writePhoto(photo);
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		Album.pictures.add(photo.getPath());
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				String.valueOf(Album.pictures.size() - 1));
		screen.pause();
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		screen.resume();
		return photo;
	}

	/** The device's media store as the album sees it: the path (_data) of each picture, by its number. */
	public static class Album extends ContentProvider {
		static final List<String> pictures = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { pictures.get(Integer.parseInt(uri.getLastPathSegment())) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void writePhoto(File file) {
		try {
			file.getParentFile().mkdirs();
			BufferedImage image = new BufferedImage(PHOTO_WIDTH, PHOTO_HEIGHT, BufferedImage.TYPE_INT_RGB);
			FileOutputStream out = new FileOutputStream(file);
			ImageIO.write(image, "png", out);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Returns the result the picker screen set to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity picker) {
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}
}
