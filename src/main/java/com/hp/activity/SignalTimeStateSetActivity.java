/*
 * Lets the user pick four treatment-related dates and submits them together with the disease
 * selections held in UserInfor's temp_user_state_* values. onCreate loads the saved dates, and
 * initView shows them and wires a date picker to each field. The confirm button copies the field
 * texts back into the four date fields. The VISITOR_LOGIN preference then picks the request: a
 * profile update when it is true, otherwise a visitor login carrying the device IMEI. Both
 * requests report through the shared handler, which persists the submitted values and opens
 * MainActivity once a response object arrives.
 */
package com.hp.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
 * 个性化方案：医学时间明细数据设置
 */
public class SignalTimeStateSetActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Log tag, also used as the page name reported to the analytics agent in onResume and onPause.
	 */
	private String tag = "TimeStateSetActivity";

	private View includeView;
	private TextView includeTitle;
	private ImageView includeImg;

	private CircularImage circularImage;

	private View diagnosisTimeView;
	private TextView diagnosisTimeText;

	private View operationTimeView;
	private TextView operationTimeText;

	private View chemotherapyTimeView;
	private TextView chemotherapyTimeText;

	private View radiotherapyTimeView;
	private TextView radiotherapyTimeText;

	private Button sureBtn;

	private Context context;
	private ConnectNet connectNet;

	/**
	 * The four dates are held as text: loaded from UserInfor in onCreate, replaced from the text
	 * views on confirm, then sent and saved unchanged.
	 */
	private String operationTime;
	private String chemotherapyTime;
	private String radiotherapyTime;
	private String diagnosisTime;

	/**
	 * Receives the results of both requests on the thread that built the activity. Cases 0 and 1
	 * answer sendUserTimeState, and cases 2 and 3 answer visitorLogin. Every case stops the
	 * progress dialog started before the request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialog.stopProgressDialog();
				// With no response object the dialog closes, but nothing is saved and the screen
				// stays open.
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
						// The submitted disease selections and dates are saved only after the
						// server answered, so a failed request leaves the earlier saved values
						// untouched.
						UserInfor.setDiseaseId(context,
								UserInfor.temp_user_state_disease_id);//疾病ID
						UserInfor.setDiseaseName(context, UserInfor.temp_user_state_disease);//疾病名称
						UserInfor.setDiseaseTreatStage(context, UserInfor.temp_user_state_state);//所处阶段
						UserInfor.setDiseaseStage(context, UserInfor.temp_user_state_disease_state);//疾病分期

						UserInfor.setDiagnosisTime(context,diagnosisTime);//确诊时间
						UserInfor.setOperationTime(context, operationTime);//手术治疗
						UserInfor.setChemotherapyTime(context,chemotherapyTime);//化疗治疗
						UserInfor.setRadiotherapyTime(context,radiotherapyTime);//放疗治疗

						//进入主界面
						Intent intent = new Intent(SignalTimeStateSetActivity.this, MainActivity.class);
						// CLEAR_TOP reuses a MainActivity already in the back stack instead of
						// stacking a new one, and finish closes this screen as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						SignalTimeStateSetActivity.this.finish();
				}
				break;
			// The profile update failed: only the dialog closes, so the user can press confirm
			// again.
			case 1:
				ProgressDialog.stopProgressDialog();
				break;
			// Visitor login succeeded: the user id, token and visitor flag are stored before
			// MainActivity is started.
			case 2:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					// 响应中含有token，不记录内容
					MyLog.e(tag, "response  received");
					// If parsing throws, getJsonData only prints the trace, and MainActivity is
					// still started below.
					getJsonData(response);

					//进入主界面
					Intent intent = new Intent(SignalTimeStateSetActivity.this, MainActivity.class);
					// CLEAR_TASK together with NEW_TASK empties the current task, which also
					// removes this activity, so no finish call is needed here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				break;
			// Visitor login failed: the VISITOR_LOGIN flag is not set, so the next confirm tries
			// the login again.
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
		setContentView(R.layout.activity_time_state_set);

		context = this;
		connectNet = new ConnectNet(context);
		
		// The saved dates are read before initView, which relies on these fields to pre-fill the
		// text views.
		diagnosisTime = UserInfor.getDiagnosisTime(context);
		operationTime = UserInfor.getOperationTime(context);
		chemotherapyTime = UserInfor.getChemotherapyTime(context);
		radiotherapyTime = UserInfor.getRadiotherapyTime(context);
		MyLog.e(tag, "diagnosisTime： "+diagnosisTime);
		MyLog.e(tag, "operationTime： "+operationTime);
		MyLog.e(tag, "chemotherapyTime： "+chemotherapyTime);
		MyLog.e(tag, "radiotherapyTime： "+radiotherapyTime);
		
		initView();
	}

	public void initView() {

		includeView = (View) findViewById(R.id.activity_time_set_common_title);
		includeTitle = (TextView) includeView
				.findViewById(R.id.common_title_text);
		includeTitle.setText("个性化方案");
		includeImg = (ImageView) includeView
				.findViewById(R.id.common_left_img);
		includeImg.setImageResource(R.drawable.back);
		includeImg.setVisibility(View.VISIBLE);
		includeImg.setOnClickListener(this);

		circularImage = (CircularImage) findViewById(R.id.activity_time_set_image);

		diagnosisTimeText = (TextView) findViewById(R.id.activity_time_set_diagnosis_time);
		// Today's date is shown in the hint as a format sample.
		diagnosisTimeText.setHint("例："+DateUtil.getCurrentDate());
		// An empty or null saved value leaves the text unset, so the hint stays visible.
		if(!TextUtils.isEmpty(diagnosisTime)){
		diagnosisTimeText.setText(diagnosisTime);
		}
		diagnosisTimeText.setOnClickListener(new View.OnClickListener() {
									
					// Each click builds a fresh dialog, replacing the one kept from the previous
					// click.
					DatePickerDialog dpd;
					@Override
					public void onClick(View v) {
						dpd = new DatePickerDialog(context,
		                         new DatePickerDialog.OnDateSetListener() {

		                             // DatePicker months start at 0, so monthOfYear + 1 gives the
		                             // calendar month. For example, monthOfYear 2 and dayOfMonth 5
		                             // write the year followed by -3-5, with no zero padding.
		                             @Override
		                             public void onDateSet(DatePicker view, int year,
		                                                   int monthOfYear, int dayOfMonth) {
		                                 // 在TextView上显示日期
		                                 diagnosisTimeText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		                             }
		                         }, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay());
		                         dpd.show();
							}
						});
		
		// The operation, chemotherapy and radiotherapy fields below repeat the diagnosis pattern:
		// a hint, the saved value, and a picker that writes only its own text view.
		operationTimeText = (TextView) findViewById(R.id.activity_time_set_operation_time);
		operationTimeText.setHint("例："+DateUtil.getCurrentDate());
		if(!TextUtils.isEmpty(operationTime)){
		operationTimeText.setText(operationTime);
		}
		operationTimeText.setOnClickListener(new View.OnClickListener() {
									
					DatePickerDialog dpd;
					@Override
					public void onClick(View v) {
						dpd = new DatePickerDialog(context,
		                         new DatePickerDialog.OnDateSetListener() {

		                             @Override
		                             public void onDateSet(DatePicker view, int year,
		                                                   int monthOfYear, int dayOfMonth) {
		                                 // 在TextView上显示日期
		                                 operationTimeText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		                             }
		                         }, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay());
		                         dpd.show();
							}
						});
		
		chemotherapyTimeText = (TextView) findViewById(R.id.activity_time_set_chemotherapy_time);
		chemotherapyTimeText.setHint("例："+DateUtil.getCurrentDate());
		if(!TextUtils.isEmpty(chemotherapyTime)){
			chemotherapyTimeText.setText(chemotherapyTime);
			}
		chemotherapyTimeText.setOnClickListener(new View.OnClickListener() {
									
					DatePickerDialog dpd;
					@Override
					public void onClick(View v) {
						dpd = new DatePickerDialog(context,
		                         new DatePickerDialog.OnDateSetListener() {

		                             @Override
		                             public void onDateSet(DatePicker view, int year,
		                                                   int monthOfYear, int dayOfMonth) {
		                                 // 在TextView上显示日期
		                            	 chemotherapyTimeText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		                             }
		                         }, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay());
		                         dpd.show();
							}
						});
		
		radiotherapyTimeText = (TextView) findViewById(R.id.activity_time_set_radiotherapy_time);
		radiotherapyTimeText.setHint("例："+DateUtil.getCurrentDate());
		if(!TextUtils.isEmpty(radiotherapyTime)){
			radiotherapyTimeText.setText(radiotherapyTime);
			}
		radiotherapyTimeText.setOnClickListener(new View.OnClickListener() {
									
					DatePickerDialog dpd;
					@Override
					public void onClick(View v) {
						dpd = new DatePickerDialog(context,
		                         new DatePickerDialog.OnDateSetListener() {

		                             @Override
		                             public void onDateSet(DatePicker view, int year,
		                                                   int monthOfYear, int dayOfMonth) {
		                                 // 在TextView上显示日期
		                                 radiotherapyTimeText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		                             }
		                         }, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay());
		                         dpd.show();
							}
						});

		// The confirm button and the title's back image share the activity's onClick, which tells
		// them apart by view id.
		sureBtn = (Button) findViewById(R.id.activity_time_set_sure);
		sureBtn.setOnClickListener(this);

	}
	
	/**
	 * Sends the chosen disease, stage and dates to the profile endpoint when the visitor flag is
	 * already set. The progress dialog started here is closed by the handler.
	 */
	public void sendUserTimeState(){
		String url = UrlConfig.setIllnessProfileUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		// Parameter keys map as follows: key1 is the treatment stage, key2 the disease stage,
		// date1 to date3 the operation, chemotherapy and radiotherapy dates, and date5 the
		// diagnosis date.
		params.put("illness_id", UserInfor.temp_user_state_disease_id);//疾病
		MyLog.e(tag, "疾病： "+UserInfor.temp_user_state_disease_id);
		params.put("key1", UserInfor.temp_user_state_state);//所处阶段
		MyLog.e(tag, "所处阶段： "+UserInfor.temp_user_state_state);
		params.put("key2", UserInfor.temp_user_state_disease_state);//疾病分期
		MyLog.e(tag, "疾病分期： "+UserInfor.temp_user_state_disease_state);
		params.put("date1", operationTime);//手术时间
		MyLog.e(tag, "手术时间： "+operationTime);
		params.put("date2", chemotherapyTime);//下次化疗时间
		MyLog.e(tag, "下次化疗时间： "+chemotherapyTime);
		params.put("date3", radiotherapyTime);//下次放疗时间
		MyLog.e(tag, "下次放疗时间： "+radiotherapyTime);
		params.put("date5", diagnosisTime);//确诊时间
		MyLog.e(tag, "确诊时间： "+diagnosisTime);
		// The codes 0 and 1 passed here are the handler cases that receive this request's outcome.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * Creates a visitor account from the device IMEI, sent as app_key, and submits the same
	 * disease and date parameters in the one request.
	 */
	public void visitorLogin() {
		String imei = PhoneInfor.getIMEI(context);
		MyLog.e(tag, "imei -> " + imei);
		String url = UrlConfig.visitorLoginUrl;//游客登录
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", imei);
		params.put("illness_id", UserInfor.temp_user_state_disease_id);//疾病
		MyLog.e(tag, "疾病： "+UserInfor.temp_user_state_disease_id);
		params.put("key1", UserInfor.temp_user_state_state);//所处阶段
		MyLog.e(tag, "所处阶段： "+UserInfor.temp_user_state_state);
		params.put("key2", UserInfor.temp_user_state_disease_state);//疾病分期
		MyLog.e(tag, "疾病分期： "+UserInfor.temp_user_state_disease_state);
		params.put("date1", operationTime);//手术时间
		MyLog.e(tag, "手术时间： "+operationTime);
		params.put("date2", chemotherapyTime);//下次化疗时间
		MyLog.e(tag, "下次化疗时间： "+chemotherapyTime);
		params.put("date3", radiotherapyTime);//下次放疗时间
		MyLog.e(tag, "下次放疗时间： "+radiotherapyTime);
		params.put("date5", diagnosisTime);//确诊时间
		MyLog.e(tag, "确诊时间： "+diagnosisTime);
		// The codes 2 and 3 route the outcome to the visitor-login cases of the handler.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	/**
	 * Reads user_id and token from the response's data object and stores them. It then sets
	 * VISITOR_LOGIN so that later confirms take the profile-update path, and saves the submitted
	 * disease values and dates.
	 */
	public void getJsonData(JSONObject jsonObject) {
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  received");
			// Values are saved one by one. A response without token keeps the new user id but
			// throws before the token, the visitor flag and the disease values are stored.
			String userId = jsonObject1.getString("user_id");
			SharedPreferencesMgr.setSharedPreferences(context,
					UserInfor.USER_ID,
					1,
					userId);
			MyLog.e(tag, "userId  " + userId);
			String token = jsonObject1.getString("token");
			SharedPreferencesMgr.setSharedPreferences(context,
					UserInfor.TOKEN,
					1,
					token);
			MyLog.e(tag, "token  saved");
			
			//游客登录
			SharedPreferencesMgr.setSharedPreferences(context,
					UserInfor.VISITOR_LOGIN, 3, true);
			
			UserInfor.setDiseaseId(context,
					UserInfor.temp_user_state_disease_id);//疾病ID
					UserInfor.setDiseaseName(context, UserInfor.temp_user_state_disease);//疾病名称
					UserInfor.setDiseaseTreatStage(context, UserInfor.temp_user_state_state);//所处阶段
					UserInfor.setDiseaseStage(context, UserInfor.temp_user_state_disease_state);//疾病分期
					
					UserInfor.setOperationTime(context, operationTime);//手术治疗
					UserInfor.setChemotherapyTime(context,chemotherapyTime);//化疗治疗
					UserInfor.setRadiotherapyTime(context,radiotherapyTime);//放疗治疗
					UserInfor.setDiagnosisTime(context,diagnosisTime);//确诊时间

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A tap on the back image closes the screen without sending or saving anything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_time_set_sure:
			// These read the text, not the hint, so a field the user never filled is sent and
			// saved as an empty string.
			diagnosisTime = diagnosisTimeText.getText().toString();
			operationTime = operationTimeText.getText().toString();
			chemotherapyTime = chemotherapyTimeText.getText().toString();
			radiotherapyTime = radiotherapyTimeText.getText().toString();
			MyLog.e(tag, "确诊时间： "+diagnosisTime);
			MyLog.e(tag, "手术时间： "+operationTime);
			MyLog.e(tag, "下次化疗时间： "+chemotherapyTime);
			MyLog.e(tag, "下次放疗时间： "+radiotherapyTime);
			// Type code 3 is used with this boolean preference, as 1 is used with the string ones
			// in getJsonData. A missing entry defaults to false, which sends a first-time user
			// through visitorLogin.
			boolean visitorLogin=	(Boolean) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.VISITOR_LOGIN, 3, false);
			MyLog.e(tag, "游客登录： "+visitorLogin);
			if(visitorLogin){
				sendUserTimeState();
			}else{
				visitorLogin();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The page start and session resume are reported to the analytics agent. onPause closes them
	 * with the same tag, so the two calls must stay paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： "+tag);
		MobclickAgent.onPageStart(tag); //统计页面
	    MobclickAgent.onResume(this);
	}

	@Override
	    protected void onPause() {
	        super.onPause();
	        MyLog.e("umeng", "统计onPause： "+tag);
	        MobclickAgent.onPageEnd(tag); 
	        MobclickAgent.onPause(this);

	}
}
