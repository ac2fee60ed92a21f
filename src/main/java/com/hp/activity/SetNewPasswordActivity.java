/*
 * Screen for setting a new password. onClick checks that the two trimmed entries are non-empty and
 * equal, then sendNewPassword posts the MD5 hash of the new password along with the stored phone
 * number and user id. The handler acts only on what 0, which is the success code given to
 * accessNetwork. It then opens MainActivity or LoginActivity depending on the stored login flag.
 */
package com.hp.activity;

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
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置新密码
 */
public class SetNewPasswordActivity extends Activity implements View.OnClickListener{
	private static String tag = "SetNewPasswordActivity";
	/** 公用标题栏 **/
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	
	private EditText newPaswordEdit,confirmPasswordEdit;
	
	private Button saveBtn;
	
	private Context context;
	
	private Intent intent;
	
	private ConnectNet connectNet;
	
	private String password,surePassword;
	
	private String userId;
	
	/**
	 * Only what 0 has a case. The failure code 1 passed in sendNewPassword falls through the
	 * switch with no action.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 接口请求成功（服务器返回数据）
				
				Toast.makeText(context, "新密码设置成功", Toast.LENGTH_SHORT).show();
				// The flag is read with type code 3 and a default of false, so a missing login key
				// sends the user to LoginActivity.
				boolean isLogin=(Boolean)SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_LOGIN, 3, false);
				MyLog.e(tag, "是否登录状态： "+isLogin);
				if(isLogin){	
					intent=new Intent(SetNewPasswordActivity.this,MainActivity.class);	
					// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
					// MainActivity in the task, so the user lands back on the main screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else{
					intent=new Intent(SetNewPasswordActivity.this,LoginActivity.class);	
					startActivity(intent);
				}
				break;
			
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_password);
		context = this;
		initView();
	}
	
	public void initView(){
		includeView = (View)findViewById(R.id.activity_new_password_common_title);
		
		includeTitleView = (TextView)includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("设置新密码");
		
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setOnClickListener(this);
		
		newPaswordEdit = (EditText) findViewById(R.id.activity_new_password_newEdit);
		confirmPasswordEdit = (EditText) findViewById(R.id.activity_new_password_confirmEdit);
		
		saveBtn = (Button) findViewById(R.id.activity_new_password_save);
		saveBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Reads the password field that onClick sets just before calling this method, so it must run
	 * only after that validation. The server receives the MD5 hash of the password, not the plain
	 * text.
	 */
	public void sendNewPassword(){
		String url = UrlConfig.resetPasswordUrl;
		
		Map<String, String> params = new HashMap<String, String>();
		
		String phoneNumber = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.PHONE_NUMBER, 1, "");
		params.put("user_account", phoneNumber);
		MyLog.e(tag, "user_account： "+phoneNumber);
		
		//新密码
		params.put("newPassword", MD5PasswordMgr.MD5(password));
		//用户id
		userId = (String) SharedPreferencesMgr.getSharedPreferences(context,
				UserInfor.USER_ID, 1, UserInfor.DEFAULT_USER_ID);
		params.put("user_id", userId);
		
		connectNet=new ConnectNet(context);
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;

		case R.id.activity_new_password_save:
			MyLog.e(tag, "点击按钮，上传新密码");
			
			//检验密码
			password = newPaswordEdit.getText().toString().trim();
			surePassword = confirmPasswordEdit.getText().toString().trim();
			
			// Trimmed input is checked in this order. An empty first field shows the
			// enter-password toast; "abc" with an empty confirm field shows the confirm toast;
			// "abc" with "abd" shows the mismatch toast. Only "abc" with "abc", or " abc" with
			// "abc" after trimming, reaches sendNewPassword.
			if(password.equals("")||!password.equals(surePassword)){
				if(password.equals("")){
					Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();;
				}else if(surePassword.equals("")){
					Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();;				
				}else if(!password.equals(surePassword)){
					Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();;				
				}
			}else{
				//上传新密码
				sendNewPassword();			
			}
			
			
			break;
			
		default:
			break;
		}
	
	}
	
	
	/**
	 * 友盟统计代码
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： "+tag);
		// The page is recorded under tag, and onPause ends it under the same name so the two
		// events pair up.
		MobclickAgent.onPageStart(tag); // 统计页面
		MobclickAgent.onResume(this); // 保证 onPageEnd 在onPause
										// 之前调用,因为 onPause 中会保存信息
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： "+tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MyLog.e(tag, "onDestroy");
	}
	
}
