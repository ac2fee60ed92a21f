package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.config.UserInfor;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.widget.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 个人资料: the stored photo, nickname and phone number. The nickname row opens UpdateNameActivity,
 * the password row UpdatePasswordActivity; the values are read again on every resume, so a
 * changed name shows on return.
 */
public class UserInforActivity extends Activity implements View.OnClickListener {
	private String tag = "UserInforActivity";

	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private CircularImage headView;
	private TextView nameText, phoneText;
	private View nameLayout, passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_infor);
		context = this;
		initView();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_user_infor_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("个人资料");
		includeBackImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		headView = (CircularImage) findViewById(R.id.activity_user_infor_head);
		nameText = (TextView) findViewById(R.id.activity_user_infor_name);
		phoneText = (TextView) findViewById(R.id.activity_user_infor_phone);
		nameLayout = findViewById(R.id.activity_user_infor_name_layout);
		nameLayout.setOnClickListener(this);
		passwordView = findViewById(R.id.activity_user_infor_password);
		passwordView.setOnClickListener(this);
	}

	/**
	 * As MyPageFragment shows them: a stored local head file wins over the head URL, and an empty
	 * or "null" name reads 昵称未设置.
	 */
	public void setViewValue() {
		String headPath = UserInfor.getHeadPath(context);
		if (headPath.equals("") || !(new File(headPath).exists())) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(headView, R.drawable.ico_set,
					R.drawable.ico_set);
			VolleyTool.getInstance(context).getmImageLoader().get(UserInfor.getHeadUrl(context), listener);
		} else {
			com.hp.utils.ImageLoader.getInstance().loadImage(headPath, headView);
		}
		String nickName = UserInfor.getName(context);
		MyLog.e(tag, "nickName  " + nickName);
		if (TextUtils.isEmpty(nickName) || nickName.equals("null")) {
			nickName = "昵称未设置";
		}
		nameText.setText(nickName);
		phoneText.setText(UserInfor.getNumber(context));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_user_infor_name_layout:
			// UpdateNameActivity needs the current name: it compares the edited text against it.
			intent = new Intent(context, UpdateNameActivity.class);
			intent.putExtra("name", UserInfor.getName(context));
			startActivity(intent);
			break;
		case R.id.activity_user_infor_password:
			intent = new Intent(context, UpdatePasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setViewValue();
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
