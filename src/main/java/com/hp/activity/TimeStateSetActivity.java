/*
 * Lets the user set four treatment dates (diagnosis, operation, chemotherapy, radiotherapy) and
 * sends them to the server. Each date is shown in a text view that opens a date picker. onCreate
 * loads the stored dates into fields and initView shows them. The confirm button copies the shown
 * text back into those fields, then picks a request by UserInfor.user_activity_switch. Each
 * request gives ConnectNet two message codes that the shared handler matches: on a non-null reply
 * it saves values through UserInfor and opens MainActivity, while the other code only closes the
 * progress dialog.
 */
package com.hp.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.common.DateUtil;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PhoneInfor;
import com.hp.utils.ProgressDialog;
import com.hp.widget.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back image and the confirm button; the four date labels use
 * their own anonymous listeners instead.
 */
public class TimeStateSetActivity extends Activity implements OnClickListener {

	/** 设置动态参数时间。 */

	private String tag = "TimeStateSetActivity";

	private Context context;

	private ConnectNet connectNet;

	private CircularImage circularImage;

	/**
	 * Each of the four date fields holds the stored value from onCreate until confirm, then the
	 * label text; the request builders and the handler read them when sending and when the reply
	 * arrives.
	 */
	private String diagnosisTime;// 确诊时间

	private String operationTime;// 手术时间

	private String chemotherapyTime;// 化疗时间

	private String radiotherapyTime;// 放疗时间

	private String disease;// 疾病名称

	// 布局
	private View includeView;
	private TextView includeTitle;
	private ImageView includeImg;

	private TextView diagnosisTimeText;
	private View diagnosisTimeView;

	private TextView operationTimeText;
	private View operationTimeView;

	private TextView chemotherapyTimeText;
	private View chemotherapyTimeView;

	private TextView radiotherapyTimeText;
	private View radiotherapyTimeView;

	private Button sureBtn;

	/**
	 * The stored dates are read before initView because initView fills the labels from these
	 * fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_state_set);

		context = this;
		// One ConnectNet instance serves every request and is also handed to the progress dialog.
		connectNet = new ConnectNet(context);
		
		
		diagnosisTime = UserInfor.getDiagnosisTime(context);
		operationTime = UserInfor.getOperationTime(context);
		chemotherapyTime = UserInfor.getChemotherapyTime(context);
		radiotherapyTime = UserInfor.getRadiotherapyTime(context);

		MyLog.e(tag, "diagnosisTime： " + diagnosisTime);
		MyLog.e(tag, "operationTime： " + operationTime);
		MyLog.e(tag, "chemotherapyTime： " + chemotherapyTime);
		MyLog.e(tag, "radiotherapyTime： " + radiotherapyTime);

		disease = UserInfor.getDiseaseName(context);
		MyLog.e(tag, "disease： " + disease);

		initView();
	}

	// 设置布局的静态参数。
	public void initView() {

		// The title bar is an included layout, so its children are looked up on includeView rather
		// than on the activity.
		includeView = findViewById(R.id.activity_time_set_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("个性化方案");
		includeImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeImg.setImageResource(R.drawable.back);
		includeImg.setVisibility(View.VISIBLE);
		// A tap on the back image reaches onClick, which finishes the screen without sending
		// anything.
		includeImg.setOnClickListener(this);

		// 个人图片
		circularImage = (CircularImage) findViewById(R.id.activity_time_set_image);
		// 确诊时间
		diagnosisTimeText = (TextView) findViewById(R.id.activity_time_set_diagnosis_time);
		// A null or empty stored date leaves the layout's own text in place; whatever the label
		// shows is what confirm later sends.
		if (!TextUtils.isEmpty(diagnosisTime)) {
			diagnosisTimeText.setText(diagnosisTime);
		}
		diagnosisTimeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at values from DateUtil; choosing a date changes only the
				// label, and the field is updated on confirm.
				new DatePickerDialog(context, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, hence the +1: monthOfYear 0 shows as 1
						// and 11 as 12, with no zero padding, so day 5 of the first month reads
						// year-1-5.
						diagnosisTimeText.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-")
								.append(dayOfMonth).toString());
					}
				}, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay()).show();
			}
		});

		// 手术时间
		operationTimeText = (TextView) findViewById(R.id.activity_time_set_operation_time);
		if (!TextUtils.isEmpty(operationTime)) {
			operationTimeText.setText(operationTime);
		}
		// Same picker pattern as the diagnosis label; only the target text view differs, and the
		// chemotherapy and radiotherapy labels below repeat it.
		operationTimeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						operationTimeText.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-")
								.append(dayOfMonth).toString());
					}
				}, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay()).show();
			}
		});
		// 化疗时间
		chemotherapyTimeText = (TextView) findViewById(R.id.activity_time_set_chemotherapy_time);
		if (!TextUtils.isEmpty(chemotherapyTime)) {
			chemotherapyTimeText.setText(chemotherapyTime);
		}
		chemotherapyTimeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						chemotherapyTimeText.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-")
								.append(dayOfMonth).toString());
					}
				}, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay()).show();
			}
		});
		// 放疗时间
		radiotherapyTimeText = (TextView) findViewById(R.id.activity_time_set_radiotherapy_time);
		if (!TextUtils.isEmpty(radiotherapyTime)) {
			radiotherapyTimeText.setText(radiotherapyTime);
		}
		radiotherapyTimeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						radiotherapyTimeText.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-")
								.append(dayOfMonth).toString());
					}
				}, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay()).show();
			}
		});
		sureBtn = (Button) findViewById(R.id.activity_time_set_sure);
		sureBtn.setOnClickListener(this);
	}

	/**
	 * Sends the disease choice together with the dates. Illness, stage and phase come from
	 * UserInfor's static temp_user_state fields, read at call time, so they carry whatever an
	 * earlier screen left there.
	 */
	public void sendUserTimeState() {
		String url = UrlConfig.setIllnessProfileUrl;
		// The dialog opens before the request; each handler case for this request closes it.
		ProgressDialog.startProgressDialog(context, connectNet, true, url);

		Map<String, String> params = new HashMap<String, String>();

		params.put("illness_id", UserInfor.temp_user_state_disease_id);
		MyLog.e(tag, "疾病： " + UserInfor.temp_user_state_disease_id);

		params.put("key1", UserInfor.temp_user_state_state);
		MyLog.e(tag, "所处阶段： " + UserInfor.temp_user_state_state);

		params.put("key2", UserInfor.temp_user_state_disease_state);
		MyLog.e(tag, "疾病分期： " + UserInfor.temp_user_state_disease_state);

		params.put("date1", operationTime);
		MyLog.e(tag, "手术时间： " + operationTime);

		params.put("date2", chemotherapyTime);
		MyLog.e(tag, "下次化疗时间： " + chemotherapyTime);

		params.put("date3", radiotherapyTime);
		MyLog.e(tag, "下次放疗时间： " + radiotherapyTime);

		params.put("date5", diagnosisTime);
		MyLog.e(tag, "确诊时间： " + diagnosisTime);

		// The 0 and 1 passed here are the msg.what values that handler cases 0 and 1 process for
		// this request.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * Used for switch values 1 and 4 and sends dates only; the disease settings already stored are
	 * not resent.
	 */
	public void setUserTimeState() {
		String url = UrlConfig.setDateProfileUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("date1", operationTime);
		MyLog.e(tag, "手术时间： " + operationTime);

		params.put("date2", chemotherapyTime);
		MyLog.e(tag, "下次化疗时间： " + chemotherapyTime);

		params.put("date3", radiotherapyTime);
		MyLog.e(tag, "下次放疗时间： " + radiotherapyTime);

		params.put("date5", diagnosisTime);
		MyLog.e(tag, "确诊时间： " + diagnosisTime);
		// Matched by handler cases 4 and 5; case 4 saves only the four dates.
		connectNet.accessNetwork(1, url, params, handler, 4, 5);
	}

	/**
	 * Logs in as a visitor keyed by the device IMEI, with the same disease and date parameters as
	 * sendUserTimeState; handler case 2 stores the returned account through getJsonData.
	 */
	public void visitorLogin() {
		String imei = PhoneInfor.getIMEI(context);
		MyLog.e(tag, "imei -> " + imei);
		String url = UrlConfig.visitorLoginUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", imei);
		params.put("illness_id", UserInfor.temp_user_state_disease_id);
		MyLog.e(tag, "疾病： " + UserInfor.temp_user_state_disease_id);
		params.put("key1", UserInfor.temp_user_state_state);
		MyLog.e(tag, "所处阶段： " + UserInfor.temp_user_state_state);
		params.put("key2", UserInfor.temp_user_state_disease_state);
		MyLog.e(tag, "疾病分期： " + UserInfor.temp_user_state_disease_state);

		params.put("date1", operationTime);
		MyLog.e(tag, "手术时间： " + operationTime);
		params.put("date2", chemotherapyTime);
		MyLog.e(tag, "下次化疗时间： " + chemotherapyTime);
		params.put("date3", radiotherapyTime);
		MyLog.e(tag, "下次放疗时间： " + radiotherapyTime);

		params.put("date5", diagnosisTime);
		MyLog.e(tag, "确诊时间： " + diagnosisTime);

		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	// 获取json信息。
	public void getJsonData(JSONObject jsonObject) {
		// Expects data.user_id and data.token. A missing key throws JSONException, which is caught
		// here. Every save after the failing read is then skipped, yet the caller still opens
		// MainActivity.
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());

			String userId = jsonObject1.getString("user_id");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_ID, 1, userId);
			MyLog.e(tag, "userId  " + userId);

			String token = jsonObject1.getString("token");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TOKEN, 1, token);

			// Marks the stored session as a visitor login.
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.VISITOR_LOGIN, 3, true);

			// Moves the temporary disease choice and the four dates into permanent storage, the
			// same values handler case 0 saves.
			UserInfor.setDiseaseId(context, UserInfor.temp_user_state_disease_id);

			UserInfor.setDiseaseName(context, UserInfor.temp_user_state_disease);
			UserInfor.setDiseaseTreatStage(context, UserInfor.temp_user_state_state);
			UserInfor.setDiseaseStage(context, UserInfor.temp_user_state_disease_state);

			UserInfor.setOperationTime(context, operationTime);
			UserInfor.setChemotherapyTime(context, chemotherapyTime);
			UserInfor.setRadiotherapyTime(context, radiotherapyTime);
			UserInfor.setDiagnosisTime(context, diagnosisTime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.common_left_img:
			finish();
			break;

		// The fields are refreshed from the labels first because the pickers change only the
		// labels, while the request builders read the fields.
		case R.id.activity_time_set_sure:
			diagnosisTime = diagnosisTimeText.getText().toString();
			operationTime = operationTimeText.getText().toString();
			chemotherapyTime = chemotherapyTimeText.getText().toString();
			radiotherapyTime = radiotherapyTimeText.getText().toString();
			MyLog.e(tag, "确诊时间： " + diagnosisTime);
			MyLog.e(tag, "手术时间： " + operationTime);
			MyLog.e(tag, "下次化疗时间： " + chemotherapyTime);
			MyLog.e(tag, "下次放疗时间： " + radiotherapyTime);

			// Values 1 and 4 update dates only; any other value, including 0, sends the disease
			// and the dates.
			if (UserInfor.user_activity_switch == 1 || UserInfor.user_activity_switch == 4) {
				setUserTimeState();
			} else {
				sendUserTimeState();
			}
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so replies passed back by
	 * ConnectNet are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// A null obj closes the dialog but saves nothing and leaves this screen open.
			case 0:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					
					UserInfor.setDiseaseId(context, UserInfor.temp_user_state_disease_id); // 疾病
					UserInfor.setDiseaseName(context, UserInfor.temp_user_state_disease);
					UserInfor.setDiseaseTreatStage(context, UserInfor.temp_user_state_state); // 阶段
					UserInfor.setDiseaseStage(context, UserInfor.temp_user_state_disease_state); // 分期
					
					UserInfor.setDiagnosisTime(context, diagnosisTime); // 确诊时间
					UserInfor.setOperationTime(context, operationTime); // 手术时间
					UserInfor.setChemotherapyTime(context, chemotherapyTime);// 化疗时间
					UserInfor.setRadiotherapyTime(context, radiotherapyTime);// 放疗时间

					Intent intent = new Intent(TimeStateSetActivity.this, MainActivity.class);
					// Switch 0 clears the whole task so MainActivity becomes its root; every other
					// value uses CLEAR_TOP, which removes activities above an existing
					// MainActivity instance.
					if (UserInfor.user_activity_switch == 0) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);// 在根Activity中执行
					} else if (UserInfor.user_activity_switch == 1) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (UserInfor.user_activity_switch == 2) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (UserInfor.user_activity_switch == 3) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(intent);
					finish();

				}
				break;

			// Only closes the dialog; fields and storage stay unchanged, so the user can confirm
			// again.
			case 1:
				ProgressDialog.stopProgressDialog();

				break;

			case 2:
				ProgressDialog.stopProgressDialog();

				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());

					// The account, disease and dates are stored before MainActivity starts.
					getJsonData(response);

					Intent intent = new Intent(TimeStateSetActivity.this, MainActivity.class);
					if (UserInfor.user_activity_switch == 0) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);// 在根Activity中执行
					} else if (UserInfor.user_activity_switch == 1) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (UserInfor.user_activity_switch == 2) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (UserInfor.user_activity_switch == 3) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					// This screen is not finished here, unlike cases 0 and 4.
					startActivity(intent);
				}
				break;

			case 3:
				ProgressDialog.stopProgressDialog();

				break;

			case 4:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// Only the dates are saved, matching setUserTimeState, which sends no disease
					// values.
					UserInfor.setDiagnosisTime(context, diagnosisTime); // 确诊时间
					UserInfor.setOperationTime(context, operationTime); // 手术时间
					UserInfor.setChemotherapyTime(context, chemotherapyTime);// 化疗时间
					UserInfor.setRadiotherapyTime(context, radiotherapyTime);// 放疗时间

					Intent intent = new Intent(TimeStateSetActivity.this, MainActivity.class);
					if (UserInfor.user_activity_switch == 0) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);// 在根Activity中执行
					} else if (UserInfor.user_activity_switch == 1) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (UserInfor.user_activity_switch == 2) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (UserInfor.user_activity_switch == 3) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(intent);
					finish();
				}
				break;

			case 5:
				ProgressDialog.stopProgressDialog();

				break;

			}
		};
	};

	/* 友盟统计 */
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		// onPageStart and onPageEnd use the same tag, so the analytics page time is paired for
		// this screen.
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
