/*
 * A form screen that collects a cared-for person's name, sex and age and posts them to the server
 * through ConnectNet, which reports back to the handler as message 0 (success) or 1 (failure). The
 * sex radio group keeps strSex and the sexView label in step with the checked button's text, and
 * on submit strSex is replaced by the code "1" or "0". The screen can also open
 * CreateMedicalRecActivity with request code 1. When that returns result code 1 with data, it
 * requests the first page of medical cases, and getJsonData turns such a response into
 * patientModels. onResume and onPause pair Umeng page-start and page-end calls under tag.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.SelectPatientMedicalAdapter;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.PatientRecordModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCarePeopleActivity extends Activity implements View.OnClickListener {
	private String tag = "CreateCarePeopleActivity";
	private View addPersonLayout;
	/**
	 * Flipped on each click of the medical-record layout; nothing else in this class reads it.
	 */
	private boolean isOpen = false;
	/**
	 * -1 means no case has been received yet; onActivityResult replaces it.
	 */
	private int caseId = -1; 

	private View includeView;
	private ImageView includeLeftImg;
	private View includeRightLayout;
	private TextView includeTitle;
	private TextView includeRigthText;
	private ImageView includeRightImg;
	
	private Context context;
	private EditText nameEdit;
	private TextView sexView;
	private EditText ageEdit;
	private RadioGroup sexRadioGroup;
	private String strName;
	private String strSex;
	private String strAge;
	private String userId;
	private ConnectNet connectNet;
	
	private PatientRecordModel model;
	private ArrayList<PatientRecordModel> patientModels;
	private SelectPatientMedicalAdapter selectPatientMedicalAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_care_people);
		context = CreateCarePeopleActivity.this;
		// One ConnectNet instance, built once, serves both the submit request and the medical-case
		// request.
		connectNet = new ConnectNet(context);
		initView();
	}
	/**
	 * Sets up the shared title bar (back image, "提交" submit text) and the form fields, and shows
	 * the default sex before any user input.
	 */
	public void initView() {
		includeView = findViewById(R.id.activity_create_care_people_common_back);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("新建我关心的人");
		includeLeftImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeLeftImg.setImageResource(R.drawable.back);
		includeLeftImg.setOnClickListener(this);
		includeRightLayout = includeView.findViewById(R.id.common_right_layout);
		includeRightLayout.setVisibility(View.VISIBLE);
		includeRightLayout.setOnClickListener(this);
		includeRigthText = (TextView) includeView.findViewById(R.id.common_right_text);
		includeRigthText.setText("提交");
		
		nameEdit = (EditText) findViewById(R.id.activity_create_care_people_name);//真实姓名
		sexView = (TextView) findViewById(R.id.activity_create_care_people_sexView);
		ageEdit = (EditText) findViewById(R.id.activity_create_care_people_age);
		sexRadioGroup = (RadioGroup) findViewById(R.id.activity_create_care_people_radioGroup_sex);//性别
		
		//设置默认值；
		int defaultValue =sexRadioGroup.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(defaultValue);
		strSex =rb.getText().toString();
		sexView.setText(strSex);
		
		// Each change copies the button's display text into strSex and the label; onClick later
		// overwrites that text with a numeric code.
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//获取点击按钮值
			  	int id = checkedId;
			  	RadioButton rb = (RadioButton) findViewById(id);
			  	strSex = rb.getText().toString();
				Toast.makeText(context, "你选择的是: "+strSex, Toast.LENGTH_SHORT).show();
				sexView.setText(strSex);				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.common_right_layout:
			// Trimming makes whitespace-only input count as empty, so it fails the check below.
			strName = nameEdit.getText().toString().trim();
			strAge = ageEdit.getText().toString().trim();
			if(!strName.equals("") && !strAge.equals("")){//名字和年龄不能为空
				Toast.makeText(context, "提交信息！", Toast.LENGTH_SHORT).show();
				// Reads the checked id, not strSex; for example, a checked man button sends "1",
				// and any other checked id sends "0".
				int selGender = sexRadioGroup.getCheckedRadioButtonId();
				if(selGender == R.id.activity_create_care_people_man){//1为男，0为女
					strSex = "1";
				}else{
					strSex = "0";
				}
				sendCarePeople(strName, strSex, strAge);
			}else{
				Toast.makeText(context, "请完成关键信息填写", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_free_question_addPerson:				
				Toast.makeText(context, "添加我的电子病历", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(CreateCarePeopleActivity.this, CreateMedicalRecActivity.class);
				// Request code 1 is the value onActivityResult switches on.
				startActivityForResult(intent, 1);
				break;
		case R.id.activity_create_care_people_medRecordLayout:
			if (!isOpen) {
				isOpen = true;
			} else {
				isOpen = false;
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Asks for page p=1 with ps=8 entries for the stored user id, which falls back to
	 * UserInfor.DEFAULT_USER_ID when none is saved. The last two arguments make ConnectNet post
	 * its result to handler with codes 2 and 3.
	 */
	public void getMedicalRecs() {
		String url = UrlConfig.getMedicalCaseUrl;
		
		Map<String,String> params = new HashMap<String, String>();
			params.put("p", String.valueOf(1));
			params.put("ps", String.valueOf(8));
		
		userId = (String) SharedPreferencesMgr.getSharedPreferences(context,UserInfor.USER_ID,
				1,UserInfor.DEFAULT_USER_ID);
		params.put("user_id", userId);
		MyLog.e(tag, "userId  "+userId);
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
		
	}
	/**
	 * sex arrives as "1" or "0" from onClick, and age arrives as the trimmed text typed by the
	 * user, with no numeric check.
	 */
	public void sendCarePeople(String name,String sex,String age) {
		String url = UrlConfig.addCarePeopleUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("people_name", name);
		MyLog.e(tag, "name  " + name);
		params.put("people_sex", sex);
		MyLog.e(tag, "sex  " + sex);
		params.put("people_age", age);
		MyLog.e(tag, "age  " + age);
		//结果以消息0（成功）或1（失败）交给handler
		connectNet.accessNetwork(1, url, params, handler, 0,
				1);

	}
	
	/**
	 * Expects a response shaped like {"data":{"list":[{case_id, case_name, case_sex, case_age},
	 * ...]}} and refills patientModels from it. patientModels must already exist, because its size
	 * is logged even when it was not cleared. A JSONException stops the loop, so entries parsed
	 * before the bad one stay in the list.
	 */
	public void getJsonData(JSONObject jsonObject) {

		MyLog.e(tag, "getJsonData  " );
		
			if(patientModels != null && patientModels.size() != 0){
				patientModels.clear();
				MyLog.e(tag, "patientModels.clear()");
			}
			MyLog.e(tag, "patientModels.size: " + patientModels.size());
			try {
				JSONObject jsonObject1 = jsonObject.getJSONObject("data");
				MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
				JSONArray jsonArray = jsonObject1.getJSONArray("list");
				for(int i = 0;i<jsonArray.length();i++){
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
					// The model field is reused, so after the loop it holds the last parsed entry.
					model = new PatientRecordModel();
					model.setCaseId(jsonObject2.getInt("case_id"));//病历id
					model.setPatientName(jsonObject2.getString("case_name"));//真实姓名
					model.setPatientSex(jsonObject2.getInt("case_sex"));//性别
					model.setPatientAge(jsonObject2.getInt("case_age"));//年龄
					patientModels.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.e(tag, "requestCode: " + requestCode);
		switch (requestCode) {
		case 1:
			MyLog.e(tag, "resultCode: " + resultCode);
			MyLog.e(tag, "data != null: " + (data!=null));
			// Result code 1 is the value the child screen must set, and a non-null Intent is also
			// required before the list is reloaded.
			if (resultCode == 1) {
				if(data != null){
					caseId = data.getIntExtra("caseId", -1);
					MyLog.e(tag, "caseId: " + caseId);
					
					caseId = 0;					
					getMedicalRecs();
				}
				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Created during activity construction, so it is bound to the main thread's looper and can
	 * touch views and call finish. A code-0 message with a null obj does nothing, and any code
	 * other than 0 or 1 is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://提交成功
					if(msg.obj != null){
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
						// Closes the form only after the server confirms, so on failure the input
						// stays on screen for another try.
						finish();
					}
					break;
				case 1://提交失败
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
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
		// Starting the Umeng page under tag here must match the onPageEnd call in onPause, or the
		// page time is not recorded correctly.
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
