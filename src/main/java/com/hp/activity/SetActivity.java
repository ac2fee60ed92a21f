/*
 * Settings screen whose rows are all routed through onClick: they open feedback, help or about
 * pages, check for an app update, or log out or go to login. Both network actions create a
 * ConnectNet, show a progress dialog tied to it, and post their results back to the shared
 * handler. Logout uses the what codes 0 and 1, and the update check uses 2 and 3. On logout
 * success the saved preferences are cleared and refilled from the server's data object, then
 * LoginActivity replaces this screen. When the update check reports an older version, a
 * confirmation dialog downloads the APK and passes it to the installer.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.common.AppInfor;
import com.hp.common.CheckSoftMgr;
import com.hp.config.AppSavePath;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.DownLoadFileMgr;
import com.hp.log.MyLog;
import com.hp.utils.Common;
import com.hp.utils.MyAlertDialog;
import com.hp.utils.MyHandler;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SetActivity extends Activity implements View.OnClickListener{

	private String tag = "SetActivity";
	/** 公用标题栏 **/
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	
	private View msgNotification;
	
	private View versionUpdate;
	private TextView versionCodeView;
	
	private View feedBack;
	
	private View help;
	
	private View aboutUs;
	
	private Button logOutBtn;
	
	private Context context;
	
	private Intent intent;
	
	private String userId,token;
	
	private ConnectNet connectNet;
	
	private CheckSoftMgr csm;
	
	/**
	 * This Handler is created with the no-arg constructor during activity construction, so it is
	 * bound to the main thread's Looper and can touch views. Each of its four cases first stops
	 * the progress dialog that logout or updateAppVersion started.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 接口请求成功（服务器返回数据）
				ProgressDialog.stopProgressDialog();
				// If a success message has a null body, only the dialog is dismissed. The user
				// stays on this screen and the stored login state is not touched.
				if(msg.obj!=null){
					JSONObject response = (JSONObject) msg.obj;
					// Preferences are rewritten before navigation, so LoginActivity starts with
					// the login flag already set to false.
					getJsonData(response);//解析数据
					Toast.makeText(context, "退出登录", Toast.LENGTH_SHORT).show();
					
					
					intent = new Intent(SetActivity.this, LoginActivity.class);					
					startActivity(intent);
					// finish removes settings from the back stack, so Back from the login screen
					// does not return to a logged-out settings page.
					finish();
					
				}
				break;
			case 1:// 获取服务器接口，返回数据失败
				// On failure the dialog is dismissed, but no toast is shown and preferences stay
				// as they were.
				ProgressDialog.stopProgressDialog();
				break;
			case 2:// 检查更新成功
				MyLog.e(tag, "检查更新成功");
				ProgressDialog.stopProgressDialog();
				if(msg.obj!=null){
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  "+response.toString());
					getAppVersionData(response);
				}
				break;
			case 3:// 检查更新失败
				ProgressDialog.stopProgressDialog();
				MyLog.e(tag, "检查更新失败");
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		context = this;
		initView();
	}
	
	/**
	 * Every row registers this activity as its click listener, so every tap ends in onClick's
	 * switch on the view id.
	 */
	public void initView(){
		
		includeView = (View)findViewById(R.id.set_common_title);
		
		includeTitleView = (TextView)includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("设置");
		
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		msgNotification = (View) findViewById(R.id.set_message_notification);
		msgNotification.setOnClickListener(this);
		
		versionUpdate = (View) findViewById(R.id.set_version_update);
		versionUpdate.setOnClickListener(this);
		
		versionCodeView = (TextView) findViewById(R.id.set_version_code);
		// Shows the installed version name, which is the same value updateAppVersion sends to the
		// server.
		versionCodeView.setText(AppInfor.getVersionName(context));
		
		feedBack = (View) findViewById(R.id.set_feed_back);
		feedBack.setOnClickListener(this);
		
		help = (View) findViewById(R.id.set_help);
		help.setOnClickListener(this);
		
		aboutUs = (View) findViewById(R.id.set_about_us);
		aboutUs.setOnClickListener(this);
		
		logOutBtn = (Button) findViewById(R.id.set_log_out);
		
		// When not logged in, only the label changes. onClick reads the login flag again at tap
		// time to choose between logout and opening LoginActivity.
		boolean isLogin = UserInfor.getIsLogin(context);
		if(!isLogin){
			logOutBtn.setText("注册/登录");
		}
		
		logOutBtn.setOnClickListener(this);
		
	}
		
	/**
	 * 退出登录
	 */
	public void logout(){
		String url = UrlConfig.logoutUrl;
		
		connectNet = new ConnectNet(context);
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		
		Map<String, String> params2=new HashMap<String, String>();
		// An empty parameter map is sent. The trailing 0 and 1 are the what codes the handler
		// treats as success and failure.
		connectNet.accessNetwork(1, url, params2, handler, 0, 1);
	}
	
	/**
	 * First clears all default preferences, sets the user-login flag to false and the visitor flag
	 * to true, then copies each field of the data object into preferences. Code 3 is passed with
	 * boolean values and code 1 with strings. If any field is missing, the JSONException is caught
	 * and copying stops there. The clear and both flags are already stored by then, and the
	 * handler still shows the toast and opens LoginActivity.
	 */
	public void getJsonData(JSONObject jsonObject){
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// 先清除SharedPreferences
			SharedPreferencesMgr.clearPreference(context, preferences);
			// 登录状态标记，表明已退出登录===>false
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_LOGIN, 3,
					false);
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.VISITOR_LOGIN, 3,
					true);
			
			// getJSONObject and getString throw when a key is absent, so each later field is
			// stored only if every earlier key was present.
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  "+jsonObject1.toString());
			// 用户唯一标识
			String userId = jsonObject1.getString("user_id");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_ID, 1,
					userId);
			MyLog.e(tag, "userId  "+userId);
			// 登录后用返回的临时密码进行操作的唯一凭证
			String token = jsonObject1.getString("token");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TOKEN, 1,
					token);
			MyLog.e(tag, "token saved");
			// 病种名
			String diseaseName = jsonObject1.getString("illness");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_DISEASE_NAME, 1,
					diseaseName);
			MyLog.e(tag, "diseaseName  "+diseaseName);
			
			String diseaseId = jsonObject1.getString("illness_id");
			// The illness id is stored through UserInfor.setDiseaseId instead of the
			// SharedPreferencesMgr call used for the other fields.
			UserInfor.setDiseaseId(context, diseaseId);
			MyLog.e(tag, "diseaseId  "+diseaseId);
			
			// 病程阶段
			String diseaseStage = jsonObject1.getString("key2");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_DISEASE_STAGE, 1,
					diseaseStage);
			MyLog.e(tag, "diseaseStage  "+diseaseStage);
			
			// 治疗阶段
			String diseaseTreatStage = jsonObject1.getString("key1");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_DISEASE_TREAT, 1,
					diseaseTreatStage);
			MyLog.e(tag, "diseaseTreatStage  "+diseaseTreatStage);
				
			// 确诊时间
			String diagnosisTime = jsonObject1.getString("date5");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_DIAGNOSIS_TIME, 1,
					diagnosisTime);
			MyLog.e(tag, "diagnosisTime  "+diagnosisTime);
			// 手术时间
			String operationTime = jsonObject1.getString("date1");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_OPERATION_TIME, 1,
					operationTime);
			MyLog.e(tag, "operationTime  "+operationTime);
			
			// 化疗时间
			String chemotherapyTime = jsonObject1.getString("date2");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_CHEMOTHERAPY_TIME, 1,
					chemotherapyTime);
			MyLog.e(tag, "chemotherapyTime  "+chemotherapyTime);
			// 放疗时间
			String radiotherapyTime = jsonObject1.getString("date3");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_RADIOTHERAPY_TIME, 1,
					radiotherapyTime);
			MyLog.e(tag, "radiotherapyTime  "+radiotherapyTime);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 更新App版本
	 */
	public void updateAppVersion(){
		String url = UrlConfig.getAppVersionUrl;
		
		connectNet = new ConnectNet(context);
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		
		Map<String, String> params2=new HashMap<String, String>();
		params2.put("version", AppInfor.getVersionName(context));
		MyLog.e(tag, "version  "+AppInfor.getVersionName(context));
		params2.put("type", "2");
		MyLog.e(tag, "type  "+"2");
		// Sends the installed version name and type "2". Replies arrive in the handler as what 2
		// on success and what 3 on failure.
		connectNet.accessNetwork(1, url, params2, handler, 2, 3);
	}
	
	public void getAppVersionData(JSONObject response){
		try {
			JSONObject jsonObject1 = response.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  "+jsonObject1.toString());
			// All five keys are read before the check. If a response lacks any of them, it ends in
			// the catch with no toast and no dialog.
			int isLatest = jsonObject1.getInt("is_latestclientversion");
			String latest_clientversionname = jsonObject1.getString("latest_clientversionname");
			int is_compeupgrade = jsonObject1.getInt("is_compeupgrade");
			String download_url = jsonObject1.getString("download_url");
			String release_note = jsonObject1.getString("release_note");
			
			// Only the value 1 counts as up to date. Any other value, such as 0, opens the
			// download prompt with the release note as its message.
			if(isLatest == 1){
				Toast.makeText(context, "当前已为最新版本", Toast.LENGTH_SHORT).show();
			}else{
				updateApp(release_note,download_url);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 升级应用
	 */
	public void updateApp(String release_note,final String download_url) {
		AppSavePath.getFileSavePath(context);
		// The anonymous MyAlertDialog supplies ok and Cancel, and showConfirmation labels them
		// download and later. Cancel is empty, so declining closes the prompt and changes nothing.
		new MyAlertDialog(context, R.drawable.ys_64, context.getString(R.string.app_update_down_load_title), release_note) {

			@Override
			public void ok() {
				// The download target is app_name plus ".apk" under the app save path. The success
				// callback rebuilds the same path to find the file to install, so the two
				// expressions must stay in step.
				DownLoadFileMgr downLoadFileMgr = new DownLoadFileMgr(context,AppSavePath.getAppSavePath(context), context.getString(R.string.app_name) +".apk");
				// The download starts only when Common.isConnect reports a connection. Otherwise
				// the user gets the no-network toast and nothing is downloaded.
				if(Common.isConnect(context)){
					downLoadFileMgr.downFile(new MyHandler() {
		
						@Override
						public void success(Message msg) {
							// 升级应用
							// 下载成功,调用安装程序
							String softName = context.getString(R.string.app_name) +".apk";
							csm = new CheckSoftMgr(context,softName);
							File file = new File(AppSavePath.getAppSavePath(context)+ context.getString(R.string.app_name) +".apk");
							csm.installApk(file);
		
						}
		
						@Override
						public void notConnect(Message msg) {
		
						}
		
						@Override
						public void failed(Message msg) {
							// A failed download only shows a toast. notConnect and complete are
							// empty, so those outcomes show nothing.
							Toast.makeText(context, "下载失败！", Toast.LENGTH_LONG).show();
						}
		
						@Override
						public void complete(Message msg) {
		
						}
		
					}, context.getString(R.string.app_update_down_load_title), context.getString(R.string.app_update_downing), false,download_url, true);
				}else{
					Toast.makeText(context, "当前无网络，请检查网络设置！", Toast.LENGTH_LONG).show();
				}				
			}

			@Override
			public void Cancel() {
				
			}
		}.showConfirmation(context.getString(R.string.download), context.getString(R.string.later));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.set_message_notification:
			//消息通知
			Toast.makeText(context, "消息通知", Toast.LENGTH_SHORT).show();;
			break;
		case R.id.set_version_update:
			//版本更新
			updateAppVersion();
			break;
		case R.id.set_feed_back:
			//意见反馈
			Toast.makeText(context, "意见反馈", Toast.LENGTH_SHORT).show();;
			intent = new Intent(SetActivity.this, FeedBackActivity.class);					
			startActivity(intent);
			break;
		case R.id.set_help:
			//帮助
			Toast.makeText(context, "帮助", Toast.LENGTH_SHORT).show();;
			// Help and about both open SetWebViewActivity and differ only in the url and title
			// extras they pass.
			intent = new Intent(SetActivity.this, SetWebViewActivity.class);	
			intent.putExtra("url", UrlConfig.getHelpUrl);//帮助地址
			intent.putExtra("title", "帮助");
			startActivity(intent);
			break;
		case R.id.set_about_us:
			//关于我们
			Toast.makeText(context, "关于我们", Toast.LENGTH_SHORT).show();;
			intent = new Intent(SetActivity.this, SetWebViewActivity.class);	
			intent.putExtra("url", UrlConfig.getAboutUsUrl);//关于我们地址
			intent.putExtra("title", "关于我们");
			startActivity(intent);
			break;
		case R.id.set_log_out:
			//退出登录
			if(UserInfor.getIsLogin(context)){
				logout();
			}else{
				intent = new Intent(SetActivity.this, LoginActivity.class);		
				// Unlike the logout success path, this branch does not finish, so Back from login
				// returns to settings.
				startActivity(intent);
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
		// The page is recorded under tag. onPause ends the page under the same name, so start and
		// end events pair up only while the two strings match.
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
}
