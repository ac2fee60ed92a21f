package com.hp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.hp.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the album picker or the camera for the calling Activity, opens the big-image viewer and
 * saves bitmaps. The Activity gets the results in onActivityResult: request 1 (album, the picture
 * is data.getData()) and request 2 (camera, the picture is the file dir + fileName given to
 * takePhoto). Context must be an Activity.
 */
public class PictureProcess {

	/** request code of takePicture (相册) */
	private static final int REQUEST_PICK_PICTURE = 1;
	/** request code of takePhoto (拍照) */
	private static final int REQUEST_TAKE_PHOTO = 2;

	private String tag = "PictureProcess";
	private Context context;

	public PictureProcess(Context context) {
		this.context = context;
	}

	/**
	 * 从相册里面取照片
	 */
	public void takePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, REQUEST_PICK_PICTURE);
	}

	/**
	 * 拍照: the camera writes the photo to new File(dir, fileName); the directory is created
	 * first.
	 */
	public void takePhoto(String dir, String fileName) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) { // 目录不存在，创建
			dirFile.mkdirs();
		}
		File file = new File(dir, fileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) context).startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * Opens the full-screen viewer from the thumbnail's on-screen position and size, with the
	 * default transition disabled.
	 */
	public void showBigImage(ImageView imageView, String url, String filePath) {
		// 打开新的页面查看图片
		Intent intent = new Intent(context, SpaceImageDetailActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("filePath", filePath);
		// 传递图片在屏幕上的位置和尺寸
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);

		intent.putExtra("width", imageView.getWidth());
		intent.putExtra("height", imageView.getHeight());

		context.startActivity(intent);
		((Activity) context).overridePendingTransition(0, 0);
	}

	/**
	 * 保存图片到 new File(dir, fileName)，PNG for a ".png" name, JPEG otherwise.
	 * 
	 * @return true when the file was written
	 */
	public boolean setPicToView(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null) {
			return false;
		}
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir, fileName);
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, 100, fos);
			fos.flush();
			return ok;
		} catch (Exception e) {
			MyLog.e(tag, "setPicToView failed: " + file + " " + e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
