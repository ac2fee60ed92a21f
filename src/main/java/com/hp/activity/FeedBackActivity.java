/*
 * Lets the user pick a feedback category with a radio group, type text and submit it to the
 * feedback URL. onClick checks the text length before sendAdvice posts content and type. The
 * handler closes the progress dialog and shows a success or failure toast; on success it also
 * clears the text box.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.ProgressDialog;
import com.hp.widget.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private ImageView includeBtn;
	private TextView includeTitle;
	private View includeView;
	private CircularImage headView;
	private RadioGroup radioGroup;
	private EditText contentEdit;
	private Button submitBtn;
	private Context context;
	private String tag = "FeedBackActivity";

	private String content;
	private String headPath;
	private int type; // 1为意见反馈 2为投诉与建议 3 为提问与答疑

	private ConnectNet connectNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// type starts at 2 and changes only when the radio selection changes.
		type = 2;
		initView();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_feed_back_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("意见反馈");

		includeBtn = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBtn.setImageResource(R.drawable.back);
		includeBtn.setVisibility(View.VISIBLE);
		includeBtn.setOnClickListener(this);

		headView = (CircularImage) findViewById(R.id.activity_feed_back_photo);

		radioGroup = (RadioGroup) findViewById(R.id.activity_feed_back_radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to the numeric type sent to the server; an unknown id leaves
				// the previous type.
				switch (checkedId) {
				case R.id.activity_feed_back_radio_advice:// 投诉与建议
					type = 2;
					break;
				case R.id.activity_feed_back_radio_complaint:// 意见反馈
					type = 1;
					break;
				case R.id.activity_feed_back_radio_ask:// 提问与答疑
					type = 3;
					break;
				}
			}
		});

		contentEdit = (EditText) findViewById(R.id.activity_feed_back_advice);
		submitBtn = (Button) findViewById(R.id.activity_feed_back_submit);
		submitBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_feed_back_submit:// 提交
			content = contentEdit.getText().toString().trim();
			// After trimming, the text must be longer than 10 characters, so exactly 10 is
			// rejected as well.
			if (content != null && content.length() > 10) {
				sendAdvice();
			} else {
				Toast.makeText(context, "意见内容小于10个字", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.common_left_img:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					ProgressDialog.stopProgressDialog();
					// Clearing the field after success stops the same text from being submitted
					// again by a second tap.
					contentEdit.setText("");

					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();

				}
				break;
			case 1:
				// On failure the text is kept so the user can retry without retyping.
				ProgressDialog.stopProgressDialog();
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();

				break;

			}
		}

	};

	public void sendAdvice() {
		String url = UrlConfig.sendFeedBackUrl;
		ProgressDialog.startProgressDialog(context, this.connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("type", String.valueOf(type));
		// A new ConnectNet is built on each submit, and the reply goes to the handler as message 0
		// or 1.
		ConnectNet connectNet = new ConnectNet(context);
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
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
