/*
 * Signs a user in with a phone number and password, or starts a visitor session, and then opens
 * MainActivity. Clicks on the register, forgot-password, login and visitor controls all go through
 * onClick. The login and visitor paths show a progress dialog and send a request through
 * ConnectNet with the handler, and the handler's cases 0 to 3 line up with the codes passed as the
 * last two arguments of accessNetwork. On a reply with a body, the handler copies the JSON into
 * shared preferences and UserInfor, starts MainActivity and finishes this screen. The number field
 * is shared across calls: onClick writes it, and login and getUserLoginJsonData read it later.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.hp.SunshineDoctor.R;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PhoneInfor;
import com.hp.utils.PhoneNumberUtils;
import com.hp.utils.ProgressDialog;
import com.hp.utils.SoftInputUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartLoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Used both as the log tag and as the page name reported to analytics in onResume and onPause.
	 */
	private String tag = "StartLoginActivity";
	private Context context;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button logBtn;
	private TextView visitorLoginBtn;
	private View fastRegisterView;
	private Platform platform;

	private View includeView;
	private ImageView includeBackImg, includeRightImg;
	private TextView includeTitleView, forgetPassword;
	private ImageView weixinShare, qqShare, xinlangShare;

	/**
	 * Reused by every navigation path; each path builds a fresh Intent before starting an
	 * activity.
	 */
	private Intent intent;
	private ConnectNet connectNet;
	/**
	 * Set only by the forgot-password and login clicks, so the fast-register click passes whatever
	 * was stored last, or null if neither has run yet.
	 */
	private String number;// 电话号码
	/**
	 * Held as typed (trimmed) and only hashed when login builds the request.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_login);
		context = this;
		connectNet = new ConnectNet(context);
		initView();
	}

	public void initView() {
		phoneEdit = ((EditText) findViewById(R.id.activity_start_log_phoneNumber));

		passwordEdit = ((EditText) findViewById(R.id.activity_start_log_password));

		fastRegisterView = findViewById(R.id.activity_start_log_fast_register);
		fastRegisterView.setOnClickListener(this);

		forgetPassword = ((TextView) findViewById(R.id.activity_start_log_forget_password));
		forgetPassword.setOnClickListener(this);

		logBtn = ((Button) findViewById(R.id.activity_start_log_btn));
		logBtn.setOnClickListener(this);

		visitorLoginBtn = ((TextView) findViewById(R.id.activity_start_log_visitor_btn));
		visitorLoginBtn.setOnClickListener(this);
	}

	/**
	 * Sends the account, the MD5 hash of the password and the device IMEI as app_key; the reply
	 * arrives later through the handler, not as a return value.
	 */
	public void login() {
		String app_key = PhoneInfor.getIMEI(context);
		String url = UrlConfig.userLoginUrl;
		// Every handler case stops this dialog, so it closes on both success and failure codes.
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account", number);
		params.put("password", MD5PasswordMgr.MD5(password));
		params.put("app_key", app_key);
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * On code 0, sets both the user and visitor login flags and saves the account, then copies
	 * each field of "data" into preferences. The third argument of setSharedPreferences matches
	 * the value's type in this class: 1 with strings, 2 with ints, 3 with booleans.
	 */
	public void getUserLoginJsonData(JSONObject jsonObject) {
		try {
			int resultCode = jsonObject.getInt("code");
			if (resultCode == 0) {// 成功
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_LOGIN, 3, true);// 设置已登录
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.VISITOR_LOGIN, 3, true);// 设置已登录
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.PHONE_NUMBER, 1, number);// 保存登录账号
				// Any missing key throws JSONException, which stops the remaining writes; values
				// written before it stay saved.
				JSONObject jsonObject1 = jsonObject.getJSONObject("data");

				String userId = jsonObject1.getString("user_id");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_ID, 1, userId);// 用户id
				MyLog.e(tag, "userId  " + userId);

				String headUrl = jsonObject1.getString("head_icon_url");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.HEAD_URL, 1, headUrl);// 头像url
				MyLog.e(tag, "headUrl  " + headUrl);

				String name = jsonObject1.getString("nick_name");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.NICK_NAME, 1, name);// 昵称
				MyLog.e(tag, "name  " + name);

				String token = jsonObject1.getString("token");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TOKEN, 1, token);// 获取新的token

				int sex = jsonObject1.getInt("user_sex");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.SEX, 2, sex);// 性别
				MyLog.e(tag, "sex  " + sex);

				int age = jsonObject1.getInt("user_age");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.AGE, 2, age);// 年龄
				MyLog.e(tag, "age  " + age);

				String diseaseName = jsonObject1.getString("illness");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_DISEASE_NAME, 1, diseaseName);// 病种
				MyLog.e(tag, "diseaseName  " + diseaseName);

				String diseaseId = jsonObject1.getString("illness_id");
				UserInfor.setDiseaseId(context, diseaseId);// 病种
				MyLog.e(tag, "diseaseId  " + diseaseId);

				// Stage comes from "key2" and treatment stage from "key1"; getVisitorLoginJsonData
				// maps the same two keys in the same way.
				String diseaseStage = jsonObject1.getString("key2");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_DISEASE_STAGE, 1, diseaseStage);// 病情状态
				MyLog.e(tag, "diseaseStage  " + diseaseStage);

				String diseaseTreatStage = jsonObject1.getString("key1");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_DISEASE_TREAT, 1, diseaseTreatStage);// 诊疗阶段
				MyLog.e(tag, "diseaseTreatStage  " + diseaseTreatStage);

				// Diagnosis time is "date5", while operation, chemotherapy and radiotherapy are
				// "date1" to "date3".
				String diagnosisTime = jsonObject1.getString("date5");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_DIAGNOSIS_TIME, 1, diagnosisTime);// 确诊月份
				MyLog.e(tag, "diagnosisTime  " + diagnosisTime);

				String operationTime = jsonObject1.getString("date1");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_OPERATION_TIME, 1, operationTime);// 手术时间
				MyLog.e(tag, "operationTime  " + operationTime);

				String chemotherapyTime = jsonObject1.getString("date2");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_CHEMOTHERAPY_TIME, 1, chemotherapyTime);// 化疗时间
				MyLog.e(tag, "chemotherapyTime  " + chemotherapyTime);

				String radiotherapyTime = jsonObject1.getString("date3");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_RADIOTHERAPY_TIME, 1, radiotherapyTime);// 放疗时间
				MyLog.e(tag, "radiotherapyTime  " + radiotherapyTime);

				int caseCount = jsonObject1.getInt("cases");// 病例总数
				UserInfor.setCaseCount(context, caseCount);
				MyLog.e(tag, "caseCount  " + caseCount);

				int dayCount = jsonObject1.getInt("login_days");// 累积登录天数
				UserInfor.setLoginDayCount(context, dayCount);
				MyLog.e(tag, "dayCount  " + dayCount);
			} else {
				// A nonzero code is turned into a message by UserInfor.getResult and shown as a
				// toast; the handler still opens MainActivity after this method returns.
				String result = UserInfor.getResult(resultCode);
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads "data" without checking "code". Sets only the visitor flag, not the user flag, and
	 * mirrors the illness fields into the static temp_user_state fields as well as preferences.
	 */
	public void getVisitorLoginJsonData(JSONObject jsonObject) {
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			String token = jsonObject1.getString("token");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TOKEN, 1, token);// 获取新的token
			String userId = jsonObject1.getString("user_id");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_ID, 1, userId);// 获取新的userId
			MyLog.e(tag, "userId  " + userId);
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.VISITOR_LOGIN, 3, true);
			String illness = jsonObject1.getString("illness");
			UserInfor.setDiseaseName(context, illness);
			UserInfor.temp_user_state_disease = illness;
			String illnessId = jsonObject1.getString("illness_id");
			UserInfor.setDiseaseId(context, illnessId);
			UserInfor.temp_user_state_disease_id = illnessId;
			String key1 = jsonObject1.getString("key1");
			UserInfor.setDiseaseTreatStage(context, key1);
			UserInfor.temp_user_state_state = key1;
			String key2 = jsonObject1.getString("key2");
			UserInfor.setDiseaseStage(context, key2);
			UserInfor.temp_user_state_disease_state = key2;

			String date1 = jsonObject1.getString("date1");
			UserInfor.setOperationTime(context, date1);
			String date2 = jsonObject1.getString("date2");
			UserInfor.setChemotherapyTime(context, date2);
			String date3 = jsonObject1.getString("date3");
			UserInfor.setRadiotherapyTime(context, date3);
			String date5 = jsonObject1.getString("date5");
			UserInfor.setDiagnosisTime(context, date5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Each case matches a view that initView registered with this listener.
		switch (view.getId()) {
		case R.id.activity_start_log_fast_register:
			intent = new Intent(this, RegisterActivityActivity.class);
			intent.setAction("FastRegister");// 没有账号，快速注册(立即加入)
			intent.putExtra("number", number);
			startActivity(intent);
			break;
		case R.id.activity_start_log_forget_password:
			intent = new Intent(this, RegisterActivityActivity.class);
			// Read here so the retrieve-password screen starts with the typed number.
			number = phoneEdit.getText().toString().trim();
			intent.setAction("RetrievePassword");// 忘记密码（找回密码）
			intent.putExtra("number", number);
			startActivity(intent);
			break;
		case R.id.activity_start_log_btn:
			number = phoneEdit.getText().toString().trim();
			MyLog.e(tag, "phone  " + number);
			password = passwordEdit.getText().toString().trim();
			// getText().toString().trim() gives a String, never null, so in practice only the
			// format and length tests decide. For example, a password typed as "  abc12 " trims to
			// 5 characters and is rejected.
			if (number != null && !PhoneNumberUtils.checkMobileNumber(number)) {
				Toast.makeText(context, "联系电话输入有误，请重新输入！", Toast.LENGTH_SHORT).show();
			} else if (password != null && password.length() < 6) {
				Toast.makeText(context, "密码不能少于6位", Toast.LENGTH_SHORT).show();
			} else {
				// Runs only after both checks pass, with number and password already stored in the
				// fields that login reads.
				login();
			}
			break;
		case R.id.activity_start_log_visitor_btn:
			visitorLogin();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On a press outside the focused field, as judged by SoftInputUtil, the keyboard is hidden
		// first and the event is then dispatched as usual.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (SoftInputUtil.isShouldHideInput(view, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// Other actions go to the window first and fall back to onTouchEvent only if no view
		// consumed them.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	/**
	 * Sends just the device IMEI as app_key; the reply comes back as what 2 on success or 3
	 * otherwise.
	 */
	public void visitorLogin() {
		String app_key = PhoneInfor.getIMEI(context);
		String url = UrlConfig.visitorLoginUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", app_key);
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread, where it may touch views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Account login reply; the body is parsed and MainActivity is opened whatever the
			// result code was.
			case 0:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					getUserLoginJsonData(jsonObject);
					intent = new Intent(StartLoginActivity.this, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task
					// rather than stacking a new one, and finish removes this screen so Back does
					// not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					StartLoginActivity.this.finish();
				}
				break;
			// Failure codes for the two requests only close the dialog and leave the user on this
			// screen to retry.
			case 1:
				ProgressDialog.stopProgressDialog();
				break;
			// Visitor login reply, handled in the same way as case 0 but with the visitor parser.
			case 2:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					getVisitorLoginJsonData(jsonObject);
					intent = new Intent(StartLoginActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					StartLoginActivity.this.finish();
				}
				break;
			case 3:
				ProgressDialog.stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		// Page start here is paired with page end in onPause under the same tag, so that both the
		// page and session time are counted.
		MobclickAgent.onPageStart(tag); //统计页面
		MobclickAgent.onResume(this);//统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		// Ends the page before the session pause, the reverse of the order used in onResume.
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
}
