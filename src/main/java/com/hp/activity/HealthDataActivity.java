/*
 * Shows a titled screen for the user's health data, and its only action is a back image that
 * closes it.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

// 我的健康数据页面
public class HealthDataActivity extends Activity implements View.OnClickListener{

	private String tag = "HealthDataActivity";
	
	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_data);
        context = this;
        
        initView();
    }
       
	public void initView(){
		includeView = findViewById(R.id.activity_health_data_common_back_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("我的健康数据");
		// Looked up on the whole layout, so the first view with this id is the one that finishes
		// the screen.
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_left_img:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Pairs with the page end in onPause under the same tag, so the page is timed from resume
		// to pause.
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
