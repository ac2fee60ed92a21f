package com.hp.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hp.SunshineDoctor.R;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Shows a picture over the whole screen: the local file at "filePath" when it exists, else the
 * "url" through Volley. A tap closes it. The thumbnail's position extras are not used.
 */
public class SpaceImageDetailActivity extends Activity implements View.OnClickListener {

	private String tag = "SpaceImageDetailActivity";
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_space_image_detail);
		imageView = (ImageView) findViewById(R.id.activity_space_image_detail_img);
		imageView.setOnClickListener(this);

		String url = getIntent().getStringExtra("url");
		String filePath = getIntent().getStringExtra("filePath");
		MyLog.e(tag, "url  " + url + "  filePath  " + filePath);
		// A chat picture not yet saved has a file path that does not exist; the url is used then.
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			ImageLoader.getInstance().loadImage(filePath, imageView);
		} else if (!TextUtils.isEmpty(url)) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader
					.getImageListener(imageView, R.drawable.ico_default, R.drawable.ico_default);
			VolleyTool.getInstance(this).getmImageLoader()
					.get(url, listener, metrics.widthPixels, metrics.heightPixels);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

}
