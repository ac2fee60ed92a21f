package com.hp.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.records.RecordsTestCase.Album;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The head photo on 我的: choose a picture, crop it, upload it through the UpYun replacement, the server keeps its url. */
public class HeadPhotoTest extends AccountSteps {

	@Test
	public void aChosenPictureBecomesTheHeadPhoto() throws Exception {
		withSdCard();
		String phone = newAccount();
		final MainActivity main = myPage(login(phone));
		click(main, R.id.my_page_head_layout);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.handler_get_pic).performClick();

		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		awaitToast("头像更新成功");
		ImageView head = (ImageView) main.findViewById(R.id.my_page_head_photo);
		assertEquals(picture, ((BitmapDrawable) head.getDrawable()).getBitmap());
		// the server keeps the uploaded file's url: the next login brings it, and the file is there
		File saved = new File(UserInfor.getHeadPath(main));
		String url = UserInfor.getHeadUrl(main);
		assertTrue(url, url.endsWith("/head/" + saved.getName()));
		assertEquals(url, post(UrlConfig.userLoginUrl, "user_account=" + phone + "&password=" + MD5PasswordMgr.MD5(PASSWORD))
				.getJSONObject("data").getString("head_icon_url"));
		assertArrayEquals(Files.readAllBytes(saved.toPath()), get(url));
	}

	@Test
	public void aPhotoTakenWithTheCameraIsTheOneCropped() throws Exception {
		withSdCard();
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		MainActivity main = myPage(login(newAccount()));
		click(main, R.id.my_page_head_layout);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.handler_take_pic).performClick();

		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		Uri taken = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(taken.getPath()).toPath(), new byte[] { 1, 2, 3 });
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(taken, crop.getData());
	}
}
