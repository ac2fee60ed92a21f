/*
 * Lets the user edit their nickname and save it to the server. The current name arrives as the
 * intent's name extra and fills the text field. Save sends the edited text only when it differs;
 * otherwise the screen just closes. On a successful reply the handler adopts the new name, stores
 * it in shared preferences under the nickname key and closes the screen. A what 1 reply only
 * dismisses the progress dialog and leaves the screen open for another try.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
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

public class UpdateNameActivity extends Activity implements View.OnClickListener{
	
	private String tag="UpdataNameActivity";
	
	private Context context;
	
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private Button includeRightBtn;
	
	private EditText nameEditText;
	
	/**
	 * Name shown when the screen opened; Save compares against it to decide whether there is
	 * anything to send.
	 */
	private String name;
	
	private String newName;
	
	private ConnectNet connectNet;
	
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_name);
		
		context=this;
		// The name extra must be present, because onClick calls name.equals on it.
		name=getIntent().getStringExtra("name");
		
		initView();
	}
	
	
	public void initView() {
		
		includeView = (View)findViewById(R.id.activity_update_name_common_title);
		includeTitleView=(TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("更改名字");
		
		includeBackImg=(ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		includeRightBtn=(Button) findViewById(R.id.common_right_btn);
		includeRightBtn.setVisibility(View.VISIBLE);
		includeRightBtn.setText("保存");
		includeRightBtn.setOnClickListener(this);
		
		nameEditText=(EditText) findViewById(R.id.activity_update_name);
		nameEditText.setText(name);
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.common_left_img:
			
			finish();
			
			break;
		case R.id.common_right_btn:
			String tempName=nameEditText.getText().toString();
			// The comparison is exact, so a change in case or whitespace still counts as a new
			// name.
			if (!name.equals(tempName)) {
				
				// newName holds the text until the request succeeds; the success handler then
				// copies it into name and stores it.
				newName=tempName;
				updateName();
			}else{
				finish();
			}
			break;

		default:
			break;
		}
		
		
	}
	
	
	//修改昵称的网络访问
	public void updateName(){
		
		String url = UrlConfig.updateNicNameUrl;
		
		ProgressDialog.startProgressDialog(context, connectNet, true, url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_nickname", newName);

		// A new ConnectNet is created for each save request.
		connectNet = new ConnectNet(context);
		connectNet.accessNetwork(1, url, params, handler, 0, 1);

	}
	
	
	// 网络请求消息传递
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 数据访问成功之后
				
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "jsonObject  " + jsonObject.toString());
					
					// name changes only here, after the server replied successfully; the reply
					// body itself is only logged.
					name=newName;
					SharedPreferencesMgr.setSharedPreferences(context, UserInfor.NICK_NAME, 1, name);
					MyLog.e(tag, "name  " + name);
					finish();
					
				}
				break;

			case 1:
				
				ProgressDialog.stopProgressDialog();
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Handles a reply carrying a code field. Code 0 stores data.nick_name in preferences; any
	 * other code is turned into text by UserInfor.getResult and shown as a toast.
	 */
	public void getJsonData(JSONObject jsonObject){
		
		try {
			int resultCode = jsonObject.getInt("code");
			if (0 == resultCode) {

				JSONObject jsonObject1 = jsonObject.getJSONObject("data");
				MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
				
				String name = jsonObject1.getString("nick_name");
				SharedPreferencesMgr.setSharedPreferences(context, UserInfor.NICK_NAME, 1, name);
				MyLog.e(tag, "name  " + name);
			}else{
				String result = UserInfor.getResult(resultCode);
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {

			e.printStackTrace();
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
