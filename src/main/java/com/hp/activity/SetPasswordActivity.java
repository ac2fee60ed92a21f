package com.hp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.AppConstant;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码, after RegisterActivityActivity matched the SMS code of the phone it stored with
 * UserInfor.setNumber. "requestType" 1 (SMS_VERIFY_CODE_REGISTER) registers the phone with the
 * password and logs in; 2 (SMS_VERIFY_CODE_LOG) sets it as the account's new password. The SMS
 * code is not passed on, so no user_match is sent: the server knows the phone as matched.
 * Uses the same view as SetNewPasswordActivity.
 */
public class SetPasswordActivity extends Activity implements View.OnClickListener {
	private String tag = "SetPasswordActivity";

	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private EditText newPaswordEdit, confirmPasswordEdit;
	private Button saveBtn;

	private ConnectNet connectNet;
	private int requestType;
	private String number, password, surePassword;

	// what 0/1: registered/failed, 2/3: password reset/failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case 0:// 成功完成注册, as RetrievePasswordActivity's register
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					String userId = null, token = null;
					try {
						JSONObject jsonObject = response.getJSONObject("data");
						userId = jsonObject.getString("user_id");
						token = jsonObject.getString("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_ID, 1, userId);
					SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TOKEN, 1, token);
					SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_LOGIN, 3, true);
					SharedPreferencesMgr.setSharedPreferences(context, UserInfor.PHONE_NUMBER, 1, number);

					Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT).show();
					intent = new Intent(SetPasswordActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case 2:// 新密码设置成功, as SetNewPasswordActivity
				ProgressDialog.stopProgressDialog();
				Toast.makeText(context, "新密码设置成功", Toast.LENGTH_SHORT).show();
				boolean isLogin = (Boolean) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_LOGIN, 3,
						false);
				MyLog.e(tag, "是否登录状态： " + isLogin);
				if (isLogin) {
					intent = new Intent(SetPasswordActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				break;
			case 1:
			case 3:
				ProgressDialog.stopProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_password);
		context = this;
		connectNet = new ConnectNet(context);
		requestType = getIntent().getIntExtra("requestType", AppConstant.SMS_VERIFY_CODE_REGISTER);
		MyLog.e(tag, "requestType  " + requestType);
		initView();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_new_password_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText(requestType == AppConstant.SMS_VERIFY_CODE_LOG ? "设置新密码" : "设置密码");
		includeBackImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		newPaswordEdit = (EditText) findViewById(R.id.activity_new_password_newEdit);
		confirmPasswordEdit = (EditText) findViewById(R.id.activity_new_password_confirmEdit);
		saveBtn = (Button) findViewById(R.id.activity_new_password_save);
		saveBtn.setOnClickListener(this);
	}

	/**
	 * 注册: registerUrl with the stored phone and the MD5 of the password.
	 */
	public void register() {
		String url = UrlConfig.registerUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account", number);
		params.put("password", MD5PasswordMgr.MD5(password));
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * 找回密码: resetPasswordUrl with the params of SetNewPasswordActivity.
	 */
	public void sendNewPassword() {
		String url = UrlConfig.resetPasswordUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account", number);
		params.put("newPassword", MD5PasswordMgr.MD5(password));
		params.put("user_id", (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_ID, 1,
				UserInfor.DEFAULT_USER_ID));
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_new_password_save:
			// 检验密码, with SetNewPasswordActivity's messages
			password = newPaswordEdit.getText().toString().trim();
			surePassword = confirmPasswordEdit.getText().toString().trim();
			if (password.equals("")) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (surePassword.equals("")) {
				Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(surePassword)) {
				Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			} else {
				number = UserInfor.getNumber(context);
				MyLog.e(tag, "user_account  " + number);
				if (requestType == AppConstant.SMS_VERIFY_CODE_LOG) {
					sendNewPassword();
				} else {
					register();
				}
			}
			break;

		default:
			break;
		}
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
