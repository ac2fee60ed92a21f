/*
 * Lets a user change their password. The save button reads three fields and checks them in order.
 * When they pass, sendNewPassword MD5-hashes the old and new passwords and hands them to
 * ConnectNet along with the handler. A message with what 0 on that handler shows a success toast
 * and closes the screen. The passwords are held in instance fields between onClick and
 * sendNewPassword, so onClick must fill them first, and onResume and onPause report page start and
 * end to Umeng analytics under the class tag.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends Activity implements View.OnClickListener{
	private static String tag = "UpdatePasswordActivity";
	private View includeView;
	private Context context;
	
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private EditText oldPaswordEdit,newPaswordEdit,confirmPasswordEdit;
	
	
	private Button saveBtn;
	private String password,surePassword,oldPassword;
	private String userId;
	
	private Intent intent;
	private ConnectNet connectNet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_update_password);
		// context must be set before any click, since the toasts and the ConnectNet built later
		// all use it.
		context=this;
		initView();
	}
	
	public void initView()
	{
		includeView=(View) findViewById(R.id.activity_update_password_common_title);
		includeTitleView=(TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("设置新密码");
		
		includeBackImg=(ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		oldPaswordEdit=(EditText) findViewById(R.id.activity_update_password_oldEdit);
		newPaswordEdit=(EditText) findViewById(R.id.activity_update_password_newEdit);
		confirmPasswordEdit=(EditText) findViewById(R.id.activity_update_password_confirmEdit);
		
		saveBtn=(Button) findViewById(R.id.activity_update_password_save);
		saveBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Reads oldPassword and password from the fields filled by onClick, so it should only run
	 * after the checks there; both are hashed with MD5PasswordMgr before being put in the request
	 * parameters.
	 */
	public void sendNewPassword()
	{
		String url=UrlConfig.updatePasswordUrl;
		Map<String, String>  params=new HashMap<String, String>();
		params.put("oldPassword", MD5PasswordMgr.MD5(oldPassword));
		params.put("newPassword",MD5PasswordMgr.MD5(password));
		
		connectNet=new ConnectNet(context);
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.activity_update_password_save:
			MyLog.e(tag, "点击按钮，上传新密码");
			//校验
			oldPassword=oldPaswordEdit.getText().toString();
			password=newPaswordEdit.getText().toString().trim();
			surePassword=confirmPasswordEdit.getText().toString().trim();
			
			// An empty confirm field on its own is caught by the mismatch test: new "abc" with
			// confirm "" fails equals, and the inner chain then shows the confirm prompt rather
			// than the mismatch one.
			if(TextUtils.isEmpty(oldPassword)||TextUtils.isEmpty(password)||(!password.equals(surePassword)))
			{
				
				// Only the first failing check shows a toast, in the order old, new, confirm,
				// mismatch.
				if(TextUtils.isEmpty(oldPassword))
				{
					Toast.makeText(context, "请输入原始密码", Toast.LENGTH_SHORT).show();
				}
				else if(password.equals(""))
				{
					Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				}else if(surePassword.equals(""))
				{
					Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
				}else if(!password.equals(surePassword))
				{
					Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				}			
			}
			else
			{
				sendNewPassword();
			}		
			break;
		case R.id.common_left_img:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		// Page start here pairs with page end in onPause under the same tag.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.e(tag, "onDestroy");
	}
	
	/**
	 * Only what value 0 is handled; any other message is ignored, so nothing is shown for other
	 * outcomes.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 0:
				Toast.makeText(context,"新密码设置成功",Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
}
