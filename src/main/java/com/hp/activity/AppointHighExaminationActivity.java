/*
 * Collects a name, sex, age and mobile number for a high-end check-up booking and posts them to
 * UrlConfig.orderTestUrl, together with the user id and token from shared preferences. initView
 * wires the back image, the sex radio group and the submit button to this activity. onClick
 * validates the text fields and calls sendAppointInfor only when all checks pass. The reply
 * arrives through handler, which closes the progress dialog and, for a what 0 message with a body,
 * finishes the activity. Umeng page statistics start in onResume and end in onPause.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PhoneNumberUtils;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppointHighExaminationActivity extends Activity implements View.OnClickListener{
	private String tag = "AppointHighExaminationActivity";
	private Context context;
	private View includeView;
	private ImageView includeBackImg;
	private TextView includeTitleView;
	private View nameLayout;
	private EditText nameEdit;
	private View sexLayout;
	private RadioGroup sexRadioGroup;
	private TextView sexTextView;
	private String strSex;
	private View ageLayout;
	private EditText ageEdit;
	private View numberLayout;
	private EditText numberEdit;
	private Button submitBtn;
	
	private String userId ;
	private String token ;
	private ConnectNet connectNet;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 性别   男  1  女  0
	 */
	private int sex = 1;
	/**
	 * 年龄
	 */
	private String age;
	/**
	 * 手机号
	 */
	private String phoneNumer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_detection);
		context = this;
		initView();
	}
	public void initView(){
		includeView = findViewById(R.id.activity_appoint_detection_common_back);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("预约高端体检");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setOnClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.activity_appoint_detection_name);
		ageEdit = (EditText) findViewById(R.id.activity_appoint_detection_age);
		numberEdit = (EditText) findViewById(R.id.activity_appoint_detection_number);
		
		sexRadioGroup = (RadioGroup) findViewById(R.id.activity_appoint_detection_radioGroup_sex);
		sexTextView = (TextView) findViewById(R.id.activity_create_care_people_sexView);
		// The layout must have one button checked already: with none checked the id is -1,
		// findViewById returns null and reading its text fails.
		RadioButton rb = (RadioButton) findViewById(sexRadioGroup.getCheckedRadioButtonId());
		strSex = rb.getText().toString();
		sexTextView.setText(strSex);
		// strSex, the label and the sex field that is sent all follow the selection.
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				// Only the man button gives 1 and every other checked id gives 0, which follows
				// the 1/0 rule on the sex field.
				sex = checkedId == R.id.activity_appoint_detection_man ? 1 : 0;
				strSex = rb.getText().toString();
				sexTextView.setText(strSex);
				Toast.makeText(context, "你选择的是: "+strSex , Toast.LENGTH_SHORT).show();
			}
		});
		submitBtn = (Button) findViewById(R.id.activity_appoint_detection_submit);
		submitBtn.setOnClickListener(this);
		
	}
	
	
	public void sendAppointInfor(){
		
		final String url = UrlConfig.orderTestUrl;
		// The dialog opened here is closed only by handler, on what 1 or on what 0 with a non-null
		// body.
		ProgressDialog.startProgressDialog(context, connectNet, true, url );
		Map<String, String> params = new HashMap<String, String>();
		
		
		params.put("order_name", name);
		MyLog.e(tag, "name  "+ name);
		params.put("order_sex", String.valueOf(sex));
		MyLog.e(tag, "sex  "+ sex);
		params.put("order_age", age);
		MyLog.e(tag, "age  "+ age);
		params.put("order_phone", phoneNumer);
		MyLog.e(tag, "number  "+ phoneNumer);
		
		// User id and token are read again on each submit, so a login change since onCreate is
		// picked up.
		userId = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.USER_ID, 1,
				UserInfor.DEFAULT_USER_ID);
		token = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.TOKEN, 1,
				UserInfor.DEFAULT_USER_ID);
		params.put("user_id", userId);
		MyLog.e(tag, "userId  "+ userId);
		params.put("token", token);
		// the token value itself is not written to the log
		MyLog.e(tag, "token  "+ (token == null ? null : "***"));
		
		// The last two arguments, 0 and 1, are the same values handler switches on.
		connectNet = new ConnectNet(context);
		connectNet.accessNetwork(1, url , params, handler, 0, 1);
	}
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, normally
	 * the main thread, so handleMessage can update views and show toasts.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage ");
				// The success toast shows for any what 0 message, but closing the dialog and
				// finishing need a non-null body, so an empty what 0 leaves the form open with the
				// dialog still showing.
				Toast.makeText(context, "预约成功", Toast.LENGTH_SHORT).show();
				if(msg.obj != null){

					ProgressDialog.stopProgressDialog();
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  "+ response.toString());
					AppointHighExaminationActivity.this.finish();
				}
				break;

			case 1:
				// what 1 only closes the dialog and leaves the form filled in.
				ProgressDialog.stopProgressDialog();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_appoint_detection_submit:
			// These members are the ones sendAppointInfor puts into the request.
			name = nameEdit.getText().toString();
			age = ageEdit.getText().toString();
			phoneNumer = numberEdit.getText().toString();
			// Checks run in the order name, age, phone and stop at the first failure, because each
			// break leaves the switch before sendAppointInfor, so at most one toast appears. Age
			// only has to be non-empty, and the phone must pass
			// PhoneNumberUtils.checkMobileNumber.
			if(TextUtils.isEmpty(name)){
				Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
			break;
			}else if(TextUtils.isEmpty(age)){
				Toast.makeText(context, "请输入年龄", Toast.LENGTH_SHORT).show();
				break;
			}else if(!PhoneNumberUtils.checkMobileNumber(phoneNumer)){
				Toast.makeText(context, "手机号码输入有误，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			}
			sendAppointInfor();
			
			break;
		case R.id.common_left_img:
			finish();
			break;
		}
	}
	
	/**
	 * onPageStart and onResume here pair with onPageEnd and onPause below under the same tag, so
	 * Umeng can time this page.
	 */
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(AppointHighExaminationActivity.this);
	}

	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(AppointHighExaminationActivity.this);
	}

}
