/*
 * Shows the high-end checkup screen with a back image and a booking button. Booking goes to the
 * checkup appointment screen when UserInfor reports a login, and to the login screen otherwise.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.config.UserInfor;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

// 高端体检页面
public class HighEndExaminationActivity extends Activity implements View.OnClickListener{

	private String tag = "HighEndExaminationActivity";
	
	private Context context;
	/**
	 * Reused by each booking tap, holding whichever screen the last tap chose.
	 */
	private Intent intent;
	
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	
	private Button appointBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highend_examination);
        context = this;
        
        initView();
    }
       
	public void initView(){
		includeView = findViewById(R.id.activity_highend_examination_common_back_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("我的高端体检");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setOnClickListener(this);
		
		appointBtn = (Button) findViewById(R.id.activity_highend_examination_appoint);
		appointBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_highend_examination_appoint:
			// The toast and the destination both follow the login state read at tap time, and the
			// intent is started in either case without closing this screen.
			if(UserInfor.getIsLogin(context)){
				Toast.makeText(context, "预约高端体检", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, AppointHighExaminationActivity.class);
			}else{
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.common_left_img:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// The page start and session resume here pair with the page end and pause in onPause, both
		// under the tag.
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
