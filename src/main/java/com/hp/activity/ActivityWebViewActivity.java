package com.hp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hp.SunshineDoctor.R;
import com.hp.config.UserInfor;
import com.hp.log.MyLog;

/**
 * An offline activity's or clinical trial's page, titled with its name, with a sign-up button
 * (报名). The button opens AppointGeneDetectionActivity for it; after a sign-up, or when the user had
 * already joined (isJoin 1), it shows 已报名 and is disabled.
 */
public class ActivityWebViewActivity extends WebViewActivity {

	private String tag = "ActivityWebViewActivity";
	private static final int REQUEST_JOIN = 1;

	private Button joinBtn;
	private int type; // 1 线下活动，2 临床招募 (UserInfor.user_activity_type)
	private int activityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 1);
		activityId = getIntent().getIntExtra("activity_id", -1);
		MyLog.e(tag, "activityId  " + activityId);

		joinBtn = (Button) findViewById(R.id.activity_web_view_join);
		joinBtn.setVisibility(View.VISIBLE);
		joinBtn.setOnClickListener(this);
		if (getIntent().getIntExtra("isJoin", 0) == 1) {
			showJoined();
		}
	}

	@Override
	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

	private void showJoined() {
		joinBtn.setText("已报名");
		joinBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_web_view_join:// 报名
			// The sign-up form picks its url by this global, which the clinical list leaves at 2.
			UserInfor.user_activity_type = type;
			Intent intent = new Intent(context, AppointGeneDetectionActivity.class);
			intent.putExtra("activityId", activityId);
			startActivityForResult(intent, REQUEST_JOIN);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * The sign-up form returns result code 1 with isJoin 1 once the server accepted it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_JOIN && resultCode == 1 && data != null
				&& data.getIntExtra("isJoin", 0) == 1) {
			showJoined();
		}
	}

}
