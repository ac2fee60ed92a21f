package com.hp.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.hp.AppTestCase;
import com.hp.SunshineDoctor.R;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.UrlConfig;
import com.upyun.api.utils.UpYunConfigSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers for the record, profile and private-custom tests: the profile and records a user has on the
 * server replacement, date pickers and the photo menu used as a person uses them (the screen kept with
 * its controller, so that it can pause and resume around another app, the album).
 */
public abstract class RecordsTestCase extends AppTestCase {

	/** The size of the pictures in the album (the server's own placeholder image is 16x16). */
	static final int PHOTO_WIDTH = 37, PHOTO_HEIGHT = 23;

	private static int serial = (int) (System.currentTimeMillis() % 100000);

	/**
	 * The phone has a memory card, where the screens keep the photos taken for records (AppTestCase puts the
	 * static choices the screens share back as in a new process).
	 */
	@Before
	public void newStart() {
		withSdCard();
	}

	/** A session of that phone's own (as another phone of the user's would have), as a form for post(). */
	static String session(String phone) {
		JSONObject data = profileOnServer(phone);
		return "user_id=" + data.optString("user_id") + "&token=" + data.optString("token");
	}

	/** What the server replacement hands a new login of that phone: the user's profile as stored there. */
	static JSONObject profileOnServer(String phone) {
		return post(UrlConfig.userLoginUrl, "user_account=" + phone + "&password=" + MD5PasswordMgr.MD5(PASSWORD))
				.optJSONObject("data");
	}

	/** A record the user made earlier (on the server replacement), with a photo uploaded to its UpYun replacement. */
	static int recordMadeEarlier(Context context, String name, String photoKey) {
		try {
			File photo = File.createTempFile("photo", ".png");
			writePhoto(photo);
			String policy = UpYunConfigSet.makePolicy(photoKey, UpYunConfigSet.EXPIRATION, "xh-01");
			HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.ip + "/upyun/xh-01?policy=" + encode(policy)
					+ "&signature=s").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(Files.readAllBytes(photo.toPath()));
			out.close();
			assertEquals(200, conn.getResponseCode());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return post(UrlConfig.createMedicalCaseUrl, session(context) + "&case_name=" + name
				+ "&case_sex=1&case_age=58&illness_id=1&key1=" + encode("诊断期") + "&key2=&diagnose_date=2015-1-12"
				+ "&doc_url=" + encode(photoKey + "#")).optJSONObject("data").optInt("case_id");
	}

	/** Opens the date picker by a tap on the field and sets that date (month 0-based, as DatePicker). */
	static void pickDate(Activity activity, int id, int year, int month, int day) {
		click(activity, id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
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

		/** A camera's output file is scanned when the camera is started; the scan keeps its file uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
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
}
