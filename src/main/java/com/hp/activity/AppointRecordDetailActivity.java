/*
 * Shows one appointment record and refreshes it from the server. onCreate takes either a full
 * MyAppointRecordModel under "appoint" or only an "appointId", copies what it gets into fields,
 * builds the views from them and then calls getAppointDetail. The reply reaches handler, which
 * passes the JSON to getAppointInforJson. That method overwrites the status, patient, time,
 * description and remind fields and builds the linked medical record model. Tapping the medical
 * row opens that record when its case id is non-zero. sendAppointRemind posts appointId, isRemind
 * and remindPosition back to the server.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.MyAppointRecordModel;
import com.hp.model.PatientRecordModel;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointRecordDetailActivity extends Activity implements View.OnClickListener{
	private String tag = "AppointRecordDetailActivity";
	private Context context;
	private ConnectNet connectNet;

	private long startTime;
	private String patientName;
	private String patientSex;
	private String medicalSex;
	/**
	 * 1 is shown as male and any other value as female.
	 */
	private int sexFlag;
	private int patientAge;
	private String appointTime;
	private String diseaseDescription;
	private String medicalRecord;
	/**
	 * Zero-based remind choice: the server's remind_type minus one, with one added back when it is
	 * sent.
	 */
	private int remindPosition;

	private View includeView;
	private TextView includeTitle;
	private ImageView includeLeftImg;
	private TextView appointStatusView;
	private TextView patientNameView;
	private TextView appointTimeView;
	private TextView diseaseDescriptionView;
	private TextView medicalNameView;
	private TextView medicalSexAgeView;

	private MyAppointRecordModel appointModel;
	private PatientRecordModel patientRecordModel;
	private View medicalView;

	private boolean isPrepared;

	private int appointStatus;
	private int appointId;//记录Id

	private int medicalId;
	private long[] timeType;
	private int isRemind;//是否提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_record_detail);
		context = this;
		connectNet = new ConnectNet(context);
		if(getIntent() != null){
			appointModel = (MyAppointRecordModel) getIntent().getSerializableExtra("appoint");
			// Without the model only the id is known. The other fields keep Java defaults (null
			// strings, zero numbers) until the reply is parsed, and a missing id is sent as -1.
			if(appointModel == null){
				MyLog.e(tag, "appointModel == null");
				appointId = getIntent().getIntExtra("appointId", -1);
				MyLog.e(tag, "appointId: " + appointId);
			}
			else{
				MyLog.e(tag, "appointModel: " + appointModel.toString());
				MyLog.e(tag, "appointId: " + appointModel.getAppointId());
				appointId = appointModel.getAppointId();
				patientName = appointModel.getPatientName();
				sexFlag = appointModel.getPatientSex();
				if(sexFlag == 1){
					patientSex = "男";
				}else{
					patientSex = "女";
				}
				patientAge = appointModel.getPatientAge();
				// Date and time are joined with a space, and the reply's order_date later replaces
				// the whole string.
				appointTime = String.valueOf(appointModel.getAppointDate()) + " " + appointModel.getAppointTime();
				diseaseDescription = appointModel.getAppointContent();
				isRemind = appointModel.getIsRemind();//是否提醒

			}
		}
		initView();
		// initView has to run first because the reply handling writes into the views it looks up.
		getAppointDetail();
	}



	public void initView(){
		includeView = findViewById(R.id.appoint_detail_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("预约详情");
		includeLeftImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeLeftImg.setVisibility(View.VISIBLE);
		includeLeftImg.setImageResource(R.drawable.back);
		includeLeftImg.setOnClickListener(this);

		appointStatusView = (TextView) findViewById(R.id.appoint_detail_status);
		appointStatusView.setText("正在预约中");

		patientNameView = (TextView) findViewById(R.id.appoint_detail_name);
		// Format is name, then sex and age in full-width brackets; for example, sex flag 1 and age
		// 30 give （男，30） after the name.
		patientNameView.setText(patientName + " （" + patientSex+ "，" + patientAge + "）");

		appointTimeView = (TextView) findViewById(R.id.appoint_detail_time);
		appointTimeView.setText(appointTime);

		diseaseDescriptionView = (TextView) findViewById(R.id.appoint_detail_illness);
		diseaseDescriptionView.setText(diseaseDescription);

		medicalView = findViewById(R.id.appoint_detail_medicalView);
		medicalView.setOnClickListener(this);

		medicalNameView = (TextView) findViewById(R.id.appoint_detail_record_item_name);
		medicalSexAgeView = (TextView) findViewById(R.id.appoint_detail_record_item_sex_and_age);


	}

	/**
	 * 获取预约详情
	 */
	public void getAppointDetail(){
		final String url = UrlConfig.getAppointDetailUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", String.valueOf(appointId));
		connectNet.accessNetwork(1, url , params, handler, 0, 1);
	}

	/**
	 * 设置是否提醒
	 */
	public void sendAppointRemind(){
		final String url = UrlConfig.sendAppointRemindUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", String.valueOf(appointId));
		params.put("is_remind", String.valueOf(isRemind));
		// Round trip with getAppointInforJson: a reply remind_type of 2 is stored as
		// remindPosition 1 and sent here as 2 again.
		params.put("remind_type", String.valueOf(remindPosition + 1));
		MyLog.e(tag, "is_remind: " + isRemind);
		MyLog.e(tag, "remind_type: "+ String.valueOf(remindPosition + 1));
		// Passing 2 and 3 instead of 0 and 1 keeps handler's case 0 parsing for the detail request
		// alone, and case 2 only logs.
		connectNet.accessNetwork(1, url , params, handler, 2, 3);
	} 

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only a what 0 message with a body is parsed; isPrepared is set both here and on
				// what 1.
				if(msg.obj != null){
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  "+ response.toString());
					getAppointInforJson(response);

					isPrepared = true;


				}
				break;
			case 1:
				isPrepared = true;
				break;
			case 2:
				if(msg.obj != null){
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  "+ response.toString());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取预约详情json数据解析
	 */
	public void getAppointInforJson(JSONObject jsonObject){
		try {
			// Every value comes from the "data" object. A missing key throws JSONException, which
			// is caught below, so views set before that key keep their new text and later steps
			// are skipped. For example, without "case_id" the name, time and description update,
			// but patientRecordModel stays null and tapping the medical row shows the add-record
			// toast.
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  "+ jsonObject1.toString());
			appointStatus = jsonObject1.getInt("order_status");
			// 0 shows as in progress and 1 as success; any other value shows as failure.
			if(appointStatus == 0){
				appointStatusView.setText("正在预约中");
			}else if(appointStatus == 1){
				appointStatusView.setText("预约成功");
			}else{
				appointStatusView.setText("预约失败");
			}
			patientName = jsonObject1.getString("order_name");
			sexFlag = jsonObject1.getInt("order_sex");
			if(sexFlag == 1){
				patientSex = "男";
			}else{
				patientSex = "女";
			}
			patientAge = jsonObject1.getInt("order_age");
			appointTime = jsonObject1.getString("order_date");
			diseaseDescription = jsonObject1.getString("user_cause");
			isRemind = jsonObject1.getInt("is_remind");

			patientNameView.setText(patientName + " （" + patientSex+ "，" + patientAge + "）");
			appointTimeView.setText(appointTime);
			diseaseDescriptionView.setText(diseaseDescription);
			// remind_type 1 gives position 0.
			remindPosition = jsonObject1.getInt("remind_type") - 1;
			MyLog.e(tag, "jsonObject1.getInt(case_id): " + jsonObject1.getInt("case_id"));

			patientRecordModel = new PatientRecordModel();
			patientRecordModel.setCaseId(jsonObject1.getInt("case_id"));
			patientRecordModel.setPatientName(jsonObject1.getString("case_name"));
			patientRecordModel.setPatientCall(jsonObject1.getString("nick_name"));
			patientRecordModel.setPatientSex(jsonObject1.getInt("case_sex"));
			patientRecordModel.setPatientAge(jsonObject1.getInt("case_age"));

			diseaseDescriptionView.setText(diseaseDescription);//疾病描述

			// A case id of 0 means no linked record, so the medical name and sex/age views keep
			// their layout contents.
			if(patientRecordModel.getCaseId() != 0){
				medicalNameView.setText(patientRecordModel.getPatientName());
				medicalNameView.setVisibility(View.VISIBLE);
				if(patientRecordModel.getPatientSex() == 1){
					medicalSex = "男";
				}else{
					medicalSex = "女";
				}
				medicalSexAgeView.setText(medicalSex + "，" + patientRecordModel.getPatientAge());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_left_img:
			finish();
			break;
		//就诊人
		case R.id.appoint_detail_medicalView:
			// Same case-id rule as getAppointInforJson, and the null check covers a tap that comes
			// before the reply has been parsed.
			if(patientRecordModel != null && patientRecordModel.getCaseId() != 0){
				Intent intent = new Intent(this,ElectronicMedicalDetailActivity.class);
				intent.putExtra("patient", patientRecordModel);
				startActivity(intent);
			}else{
				Toast.makeText(context, "请先添加病历", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Umeng page start and resume here pair with page end and pause in onPause under the same tag.
	 */
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(AppointRecordDetailActivity.this);
	}

	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(AppointRecordDetailActivity.this);
	}
}
