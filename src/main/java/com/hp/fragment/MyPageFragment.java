/*
 * Drives a personal page that shows the user's avatar, nickname, login-day count, case count and
 * red-dot badges, and routes taps to other activities, sending logged-out users to login for most
 * entries. Changing the avatar is a chain: the head tap opens a popup, gallery (request 1) or
 * camera (request 2) results go to cropPhoto, the crop result (request 3) is saved and uploaded to
 * UpYun by updateHead2, and its callback posts message 1 or 2 to the shared handler. On code 200
 * the handler calls updateHeadUrl, whose server reply returns as message 3 or 4 and stores the
 * local path and URL in shared preferences. lazyLoad requests login days and question state once
 * the view is prepared and visible, and those replies also come back through the handler by
 * message code.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.ElectronicMedicalRecActivity;
import com.hp.activity.LoginActivity;
import com.hp.activity.MyActivityListActivity;
import com.hp.activity.MyAppointRecordActivity;
import com.hp.activity.MyCollectionActivity;
import com.hp.activity.PrivateCustomActivity;
import com.hp.activity.QuestionRecordActivity;
import com.hp.activity.QuestionReplyActivity;
import com.hp.activity.RegisterActivityActivity;
import com.hp.activity.TimeStateSetActivity;
import com.hp.activity.UserInforActivity;
import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.utils.ImageLoader;
import com.hp.utils.PictureProcess;
import com.hp.utils.ProgressDialog;
import com.hp.widget.CircularImage;
import com.hp.widget.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunConfigSet;
import com.upyun.api.utils.UpYunException;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;
import com.upyun.block.api.main.UploaderManager;
import com.upyun.block.api.utils.UpYunUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageFragment extends LazyFragment implements View.OnClickListener{
	//login   未登录跳转
	// login_day_count  登录天数
	// my_question_layout 我的问题 
	// my_reply_layout 我的回复 question_state  有改动红点
	// questionFlag  replyFlag
	private Context context;
	/**
	 * Cached root view; onCreateView inflates only while this is null and otherwise returns the
	 * same instance.
	 */
	private View mView;
	private String tag = "MyPageFragment";
	private PullToRefreshScrollView scrollView;
	private CircularImage headView;
	private TextView name,loginDayCount;
	private SelectPicPopupWindow menuWindow; 
	private Uri uri;
	private Bitmap headImg;
	private Bitmap bp;//待回收的图片
	/**
	 * Static base directory from AppSavePath: the camera writes here directly, and cropped images
	 * go to its path subfolder.
	 */
	private static String sdPath = null;
	private static String path = "/myHead";//默认的照片保存路径
	/**
	 * Static file name regenerated on every popup choice; the camera file, the saved crop, the
	 * upload key and the handler's display path all reuse it, so it must not change until the
	 * upload chain finishes.
	 */
	private static String picName = null;
	private PictureProcess pictureProcess;
	private ConnectNet connectNet;
	private String headUrl;
	private String headPath;
	/**
	 * Refreshed in lazyLoad and onResume; gates the avatar popup and every entry that needs a
	 * logged-in user.
	 */
	private boolean isLogin;
	private String nickName;
	private View unLoginLayout, loginLayout;
	private String mainPage = "MyPage";  //统计我的页面
	private Button privateBtn;
	private Button registerBtn;
    private Button loginBtn;
	private boolean isLoggedIn = false; 
	private View userDataLayout,medicalRecordLayout;
	private TextView userDataLine, medicalCountText, medicalDefaultText;
	private View timeRemindLayout, myQuestionLayout, myReplyLayout, myAttentionLayout, myAppointLayout, userHeadLayout,myActivityLayout;
	private ImageView questionState, replyState;
	/**
	 * Set from the server in handler case 5 and reset to 0 when the user opens the list; lazyLoad
	 * skips the state request only while both flags are 1.
	 */
	private int questionFlag; //  1 显示红点
	private int replyFlag;  //  1 显示红点
	private View medicalCountView;
	/**
	 * Set true at the end of initView, so lazyLoad cannot touch views before they are found.
	 */
	private boolean isPrepared;  //标志位，界面布局设置完成
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		sdPath = AppSavePath.getFileSavePath(context);
		// Created here so it already exists when initView's lazyLoad sends the first requests.
		connectNet = new ConnectNet(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once; onDestroyView detaches it from its parent so this same
		// instance can be attached again.
		if(mView==null){
			initView( inflater, container);
		}
		return mView;
	}
	/**
	 * Finds and wires the views, loads the avatar, then marks the fragment prepared and runs
	 * lazyLoad.
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.my_page_fragment, container, false);
		scrollView = (PullToRefreshScrollView) mView.findViewById(R.id.my_page_scrollview);
		// Pull-to-refresh is turned off, so the widget serves only as a scroll container.
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		userHeadLayout = mView.findViewById(R.id.my_page_head_layout);
		userHeadLayout.setOnClickListener(this);
		headView = (CircularImage) mView.findViewById(R.id.my_page_head_photo);
		headPath = UserInfor.getHeadPath(context);
		MyLog.e(tag, "SharedPreferences  " + headPath);
		MyLog.e(tag, "new File(headPath).exists()  " + new File(headPath).exists());
		// A stored local avatar file is preferred; if the stored path is empty or the file is
		// gone, headPath is reused to hold the stored URL and Volley loads it, with ico_set as
		// both default and error image.
		if(headPath.equals("") || !(new File(headPath).exists())){
			headPath = UserInfor.getHeadUrl(context);
			com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(headView, R.drawable.ico_set, R.drawable.ico_set);
		    VolleyTool.getInstance(context).getmImageLoader().get(headPath, listener);
		    MyLog.e(tag, "SharedPreferences  url  " + headPath);
		} else {
			ImageLoader.getInstance().loadImage(headPath, headView);
		}
		name = (TextView) mView.findViewById(R.id.my_page_name);
		loginDayCount = (TextView) mView.findViewById(R.id.my_page_login_days);
		// Shows the cached day count until handler case 7 replaces it with the server's value.
		loginDayCount.setText(new StringBuilder().append(UserInfor.getLoginDayCount(context)).toString());
		privateBtn = (Button) mView.findViewById(R.id.my_page_private_custom_btn);
		privateBtn.setOnClickListener(this);
		loginBtn = (Button) mView.findViewById(R.id.my_page_login);
		loginBtn.setOnClickListener(this);
		registerBtn = (Button) mView.findViewById(R.id.my_page_register);
		registerBtn.setOnClickListener(this);
		loginLayout = mView.findViewById(R.id.my_page_login_layout);
		unLoginLayout = mView.findViewById(R.id.my_page_unLogin_layout);
		userDataLayout = mView.findViewById(R.id.my_page_user_data_layout);
		userDataLayout.setOnClickListener(this);
		userDataLine = (TextView) mView.findViewById(R.id.my_page_user_data_line);
		medicalRecordLayout = mView.findViewById(R.id.my_page_medical_record_layout);
		medicalRecordLayout.setOnClickListener(this);
		medicalCountView = mView.findViewById(R.id.my_page_medical_record_count_view);
		medicalCountText = (TextView) mView.findViewById(R.id.my_page_medical_record_count);
		medicalDefaultText = (TextView) mView.findViewById(R.id.my_page_medical_record_count_default);
		timeRemindLayout = mView.findViewById(R.id.my_page_time_remind_layout);
		timeRemindLayout.setOnClickListener(this);
		myQuestionLayout = mView.findViewById(R.id.my_page_my_question_layout);
	    myQuestionLayout.setOnClickListener(this);
	    questionState = (ImageView) mView.findViewById(R.id.my_page_my_question_state);
		myReplyLayout = mView.findViewById(R.id.my_page_my_reply_layout);
		myReplyLayout.setOnClickListener(this);
		replyState = (ImageView) mView.findViewById(R.id.my_page_my_reply_state);
		myAttentionLayout = mView.findViewById(R.id.my_page_my_attention_layout);
		myAttentionLayout.setOnClickListener(this);
		myAppointLayout = mView.findViewById(R.id.my_page_my_appoint_layout);
		myAppointLayout.setOnClickListener(this);
		myActivityLayout = mView.findViewById(R.id.my_page_my_activity_layout);
		myActivityLayout.setOnClickListener(this);
		// Order matters: isPrepared must be true before lazyLoad runs, otherwise lazyLoad returns
		// without loading anything.
		isPrepared = true;  
		lazyLoad();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.my_page_head_layout:
			if(isLogin){
				// onActivityResult request 3 saves through pictureProcess, so the crop step relies
				// on this tap having created it.
				pictureProcess = new PictureProcess(context);
				connectNet = new ConnectNet(context);
				menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
				// The popup is anchored to the main layout and shown centred at the bottom.
				menuWindow.showAtLocation((View) mView.findViewById(R.id.my_page_main_layout),  //要求是主布局的id
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);  //底部居中显示
			}
			break;
		case R.id.my_page_private_custom_btn:  //无需登录
				// Writes a shared static on UserInfor; this entry stores 3 and the timed reminder
				// entry stores 4.
				UserInfor.user_activity_switch = 3;
				Toast.makeText(context, "个性化方案", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, PrivateCustomActivity.class);
				startActivity(intent);
			break;
		case R.id.my_page_login:  //登录
			Toast.makeText(context, "登录", Toast.LENGTH_SHORT).show();
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.my_page_register:  //注册
			Toast.makeText(context, "注册", Toast.LENGTH_SHORT).show();
			intent = new Intent(context, RegisterActivityActivity.class);
			startActivity(intent);
			break;
		case R.id.my_page_user_data_layout:  //个人资料
				Toast.makeText(context, "个人资料", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, UserInforActivity.class);
				startActivity(intent);
			break;
		case R.id.my_page_medical_record_layout:  //病历本
			if(isLogin){    
				Toast.makeText(context, "病历本", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, ElectronicMedicalRecActivity.class);
			} else {
			    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.my_page_time_remind_layout:  //定时提醒
            UserInfor.user_activity_switch = 4;
			if(isLogin){    
				intent = new Intent(context, TimeStateSetActivity.class);
			} else {
			    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.my_page_my_question_layout:  
			if(isLogin){     
				// The dot is cleared locally before opening the list; because the flag is now 0,
				// the next lazyLoad asks the server for the state again.
				questionFlag = 0;
				questionState.setVisibility(View.GONE);
				Toast.makeText(context, "我的问题", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, QuestionRecordActivity.class);
			} else {
			    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.my_page_my_reply_layout:  
			if(isLogin){    
				replyFlag = 0;
				replyState.setVisibility(View.GONE);
				Toast.makeText(context, "我的回复", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, QuestionReplyActivity.class);
			} else {
			    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.my_page_my_attention_layout:  
			if(isLogin){    
				Toast.makeText(context, "我的关注", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, MyCollectionActivity.class);
			} else {
			    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.my_page_my_appoint_layout:
			if(isLogin){    
				Toast.makeText(context, "我的预约", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, MyAppointRecordActivity.class);
			} else {
			    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.my_page_my_activity_layout:  
			if(isLogin){    
				Toast.makeText(context, "我的活动", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, MyActivityListActivity.class);
			} else {
			    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, LoginActivity.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	//为弹出窗口实现监听类
	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){
		// Closes the popup first, then creates a fresh picName as the current time followed by
		// UserInfor.PIC_FORMAT before starting gallery or camera.
		public void onClick(View v) {
			if(menuWindow != null){
				menuWindow.dismiss();
			}
			picName = DateUtil.getLongCurrentTime()+UserInfor.PIC_FORMAT;
			switch (v.getId()) {
			case R.id.handler_get_pic: //选择照片
				Toast.makeText(context, "相册里面取照片" , Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Intent.ACTION_PICK, null); 
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
				// Request code 1 is answered in onActivityResult, which sends the picked URI to
				// cropPhoto.
				startActivityForResult(intent, 1);
				break;
			case R.id.handler_take_pic:  //拍照
				Toast.makeText(context, "拍照", Toast.LENGTH_SHORT).show();
				File dirFile = new File(sdPath);  
			    // The camera app writes straight to the EXTRA_OUTPUT file, so its directory must
			    // exist before the capture starts.
			    if(!dirFile.exists()){       // 目录不存在，创建
			    	dirFile.mkdirs();  
			    }  
				File file = new File(sdPath, picName);
				Intent inten= new Intent("android.media.action.IMAGE_CAPTURE");  
				// Because the photo is written to sdPath/picName, onActivityResult request 2
				// rebuilds that same File instead of reading the returned intent.
				inten.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(file));  
				startActivityForResult(inten, 2);
				break;	
			default:
				break;
			}

		}	

	};
	
	/**
	 * Single handler for every asynchronous reply, dispatched by what: 1 and 2 for the UpYun
	 * upload, 3 and 4 for the head URL update, 5 for question state and 7 for login days; the
	 * failure codes 6 and 8 passed by getQuestionState and getUserLoginDays have no case and are
	 * ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:  //又拍云成功返回url
				if(msg.obj!=null){
				    try {
					    JSONObject response = (JSONObject) msg.obj;
				    	MyLog.e(tag, "response  " + response.toString());
				    	MyLog.e(tag, "response code  " + response.getInt("code"));
				    	// Only code 200 moves on to updateHeadUrl, and the progress dialog is left
				    	// for case 3 or 4 to stop.
				    	if(response.getInt("code") == 200){
				    		headUrl = response.getString("path");
				    		MyLog.e(tag, "又拍云成功返回url头像链接： "+response.getString("path"));
				    		updateHeadUrl(headUrl);
				    	} else {
				    		MyLog.e(tag, "response code != 200  图片上传失败");
				    		Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
				    		ProgressDialog.stopProgressDialog();
				    	}
				    } catch (JSONException e) {
					    e.printStackTrace();  //没有返回code。
					}
				}
				break;
			case 2:   //又拍云不返回数据，图片上传失败
				MyLog.e(tag, "response 没有返回又拍云数据图片上传失败");
		    	Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
		    	ProgressDialog.stopProgressDialog();
				break;
			case 3:  //上传服务器成功返回  
				if(msg.obj!=null){
				    JSONObject response = (JSONObject) msg.obj;
				    MyLog.e(tag, "response  "+response.toString());
				    try {
				    	JSONObject jsonObject = response.getJSONObject("data");
				    	headUrl = (String) jsonObject.getString("head_icon_url");
			    		// Rebuilds sdPath + path + "/" + picName, the same path where
			    		// onActivityResult request 3 saved the crop.
			    		String headPath = sdPath+path+"/"+picName;
					    // The cropped bitmap in memory is shown when present; the saved file is
					    // decoded only when it is null.
					    if(headImg!=null){
					    	MyLog.e(tag, "headImg != null 显示图片");
					    	headView.setImageBitmap(headImg); 
					    } else {
					    	MyLog.e(tag,"显示图片 fileName: "+headPath);
					    	headView.setImageBitmap(BitmapFactory.decodeFile(headPath));
					    }
					    // Storing the local path lets initView show the file next time without a
					    // network load, and the stored URL is its fallback.
					    SharedPreferencesMgr.setSharedPreferences(context, UserInfor.HEAD_PATH, 1, headPath);  //保存头像本地路径
					    SharedPreferencesMgr.setSharedPreferences(context, UserInfor.HEAD_URL, 1, headUrl);
					    Toast.makeText(context, "头像更新成功", Toast.LENGTH_SHORT).show();  
				    } catch (Exception e) {
				    	headUrl = "";
						Toast.makeText(context, "头像更新失敗", Toast.LENGTH_SHORT).show();  
					} 
				    ProgressDialog.stopProgressDialog();
				}
				break;
			case 4:   //上传服务器不返回图片上传失败
				MyLog.e(tag, "response 上传服务器没有返回图片上传失败");
		    	Toast.makeText(context, "上传服务器没有返回图片上传失败", Toast.LENGTH_SHORT).show();
		    	ProgressDialog.stopProgressDialog();
				break;
				
			case 5:   //getQuestionState 返回 ask_update、reply_update
				if(msg.obj!=null){
				    JSONObject response = (JSONObject) msg.obj;
				    MyLog.e(tag, "response  "+response.toString());
				    try {
				    	JSONObject jsonObject = response.getJSONObject("data");
				    	// getInt throws when a field is missing and the empty catch swallows it,
				    	// so questionFlag can already be updated when reading reply_update fails.
				    	questionFlag = jsonObject.getInt("ask_update");  //没有字段就报错
				    	replyFlag = jsonObject.getInt("reply_update");
				    	// Dots are only turned on here; hiding them happens only in onClick.
				    	if(questionFlag == 1){
				    		questionState.setVisibility(View.VISIBLE);
				    	}
				    	if(replyFlag == 1){
				    		replyState.setVisibility(View.VISIBLE);
				    	}
				    } catch (Exception e) {
					} 
				}
				break;	
			case 7:  //getUserLoginDays "data":{"login_days":23,    
				if(msg.obj!=null){
				    JSONObject response = (JSONObject) msg.obj;
				    MyLog.e(tag, "response  "+response.toString());
				    try {
				    	JSONObject jsonObject = response.getJSONObject("data");
				    	// The count is also stored through UserInfor so initView can show it
				    	// before the next reply arrives.
				    	int loginDaysCount = jsonObject.getInt("login_days");  //没有字段就报错
				    	UserInfor.setLoginDayCount(context, loginDaysCount);
						loginDayCount.setText(new StringBuilder().append(loginDaysCount).toString());
				    } catch (Exception e) {
					} 
				}
				break;	
			default:
				break;
			} 
		}
	};
	
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        MyLog.e(tag, "requestCode  "+requestCode);  
		MyLog.e(tag, "resultCode  "+resultCode);  
        switch (requestCode) {  
		case 1: 
            MyLog.e(tag, "resultCode  "+resultCode);
			if (resultCode == Activity.RESULT_OK) {
		      	// The picked URI is kept in the field and sent to the crop step as request 3.
		      	uri = data.getData();
		      	MyLog.e(tag, "data: " + data.getData());
		      	cropPhoto(data.getData());// 裁剪图片
		   	}
			break;
		case 2:  //拍照
	        if(resultCode == Activity.RESULT_OK){
	    	     // The file the camera was told to write is read back by rebuilding it from sdPath
	    	     // and picName.
	    	     File temp = new File(sdPath, picName);
	    	     MyLog.e(tag, "拍照后，是否直接保存： " + temp.exists());
	    	     uri = Uri.fromFile(temp);  
	      	     cropPhoto(uri);
	           }
			break;
		case 3:  //裁剪结果
			// A cancelled crop returns null data, in which case nothing is saved or uploaded.
			if(data!=null){
			    // With return-data set in cropPhoto, the 130 by 130 bitmap comes back inline under
			    // the "data" extra.
			    headImg = (Bitmap) data.getExtras().getParcelable("data");
			    if(headImg != null){
			    	MyLog.e(tag, "updateHeadUrl bitmap -> " + picName);
		          	 // The bitmap is written to sdPath + path under picName, and the upload starts
		          	 // only if setPicToView reports success, using the same path the handler later
		          	 // decodes.
		          	 boolean isSurc = pictureProcess.setPicToView(headImg, sdPath+path, picName);
			    	 if(isSurc){
			    		 updateHead2(sdPath+path + "/" + picName);
			    	 }
			    }
			}
			break;
		default:
			break;
		}
        super.onActivityResult(requestCode, resultCode, data);  
    }  
  
	/**
	 * Asks the system crop activity for a square crop, aspect 1:1, scaled to 130 by 130 and
	 * returned inline, with face detection off; the result arrives as request 3.
	 */
	public void cropPhoto(Uri uri) {
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	    intent.putExtra("crop", "true");  
	    // aspectX aspectY 是宽高的比例  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  //裁剪框比例
	    // outputX outputY 是裁剪图片宽高  
	    intent.putExtra("outputX", 130);  
	    intent.putExtra("outputY", 130); 
	    intent.putExtra("return-data", true);  
	    intent.putExtra("noFaceDetection", true);
	    startActivityForResult(intent, 3);  
	}
    
	/*
	 * 更新头像部分代码
	 */
	public void updateHead(String fileName, String picName){
		MyLog.e(tag,"开始上传云");
		String SAVE_KEY = AppSavePath.getServerHeadFile(context)+picName;
		ProgressDialog.startProgressDialog(context, connectNet, true, SAVE_KEY);
		try {
			String policy = UpYunConfigSet.makePolicy(SAVE_KEY, UpYunConfigSet.EXPIRATION, "YOUR_UPYUN_BUCKET");
			String signature = UpYunConfigSet.signature(policy + "&" + "YOUR_UPYUN_FORM_API_SECRET");
			Uploader.myUploadFile(context, policy, signature, 
					     fileName, picName, handler, 1, 2);
		} catch (UpYunException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Uploads the local file through the block uploader with 60-second connect and response
	 * timeouts; results reach the views only through handler messages 1 or 2.
	 */
	public void updateHead2(final String fileName){
		MyLog.e(tag,"开始上传云");
		try {
			ProgressListener progressListener = new ProgressListener() {
				public void transferred(long transferedBytes, long totalBytes) {
				// 进度条：

				System.out.println("trans:" + transferedBytes + "; total:"
						+ totalBytes);}
			};
			
			CompleteListener completeListener = new CompleteListener() {
				public void result(boolean isComplete, String result, String error) {
					
				System.out.println("isComplete:" + isComplete + ";result:" + result
						+ ";error:" + error);
				MyLog.e(tag, "isComplete:  " + isComplete);
				final Message msg = handler.obtainMessage();
    			final Bundle bundle = new Bundle();
    			try {
    				// A completed upload's result text or a failed one's error text is parsed as
    				// JSON and posted with the source file in the bundle.
    				if(isComplete){
    					JSONObject jsonObject = new JSONObject(result);
    					msg.obj = jsonObject;
    					msg.what = 1;
    					bundle.putString("sourceFile", fileName);
    					msg.setData(bundle);
    				} else {
    					JSONObject jsonObject = new JSONObject(error);
    					msg.obj = jsonObject;
    					msg.what = 2;
    					bundle.putString("sourceFile", fileName);
    					msg.setData(bundle);
    				}
    				handler.sendMessage(msg);
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
				MyLog.e(tag, "result:  " + result);
				MyLog.e(tag, "error:  " + error);
				}
			};
			
			File localFile = new File(fileName);
			// The remote key uses the same static picName as the local file.
			String SAVE_KEY = AppSavePath.getServerHeadFile(context)+picName;
			UploaderManager uploaderManager = UploaderManager.getInstance("YOUR_UPYUN_BUCKET");
			uploaderManager.setConnectTimeout(60);
			uploaderManager.setResponseTimeout(60);
			Map<String, Object> paramsMap = uploaderManager.fetchFileInfoDictionaryWith(localFile, SAVE_KEY);// 通常处理不需要设置参数

			// The policy and signature for the first request are derived from the parameter map
			// built from the file and key.
			String policyForInitial = UpYunUtils.getPolicy(paramsMap);
			String signatureForInitial = UpYunUtils.getSignature(paramsMap,
					"YOUR_UPYUN_FORM_API_SECRET"); 
			uploaderManager.upload(policyForInitial, signatureForInitial,
					localFile, progressListener, completeListener);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}

	/**
	 * Second step of the avatar chain: sends the UpYun path to the server, with replies arriving
	 * as handler case 3 or 4.
	 */
	public void updateHeadUrl(String headUrl){
		String url = UrlConfig.updateHeadIconUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("head_icon_url", headUrl);
		MyLog.e(tag, "headUrl  "+headUrl);
		connectNet.accessNetwork(1, url, params, handler, 3, 4);
	}
	  
	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad");
		MyLog.e(tag, "!isPrepared: "+!isPrepared);
		MyLog.e(tag, "!isVisible: "+!isVisible);
		if (isPrepared&&isVisible) {
			// 加载各种数据
			isLogin = UserInfor.getIsLogin(context);
			if(isLogin){    
			    getUserLoginDays();  //登陆天数
			    // For example questionFlag 1 and replyFlag 0 still sends the request; only both
			    // equal to 1 skip it.
			    if(questionFlag == 0 || replyFlag == 0){  // 红点未全部显示时才请求
			        getQuestionState();
			    }
				userDataLayout.setVisibility(View.VISIBLE);
				userDataLine.setVisibility(View.VISIBLE);
			} else {
				userDataLayout.setVisibility(View.GONE);
				userDataLine.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Sends an empty parameter map; the reply is handled as case 7.
	 */
	public void getUserLoginDays() {
		String url = UrlConfig.getUserLoginDaysUrl;
		Map<String, String> params = new HashMap<String, String>();
		connectNet.accessNetwork(1, url, params, handler, 7, 8);
	}
	
	public void getQuestionState() {
		String url = UrlConfig.getQuestionStateUrl;
		Map<String, String> params = new HashMap<String, String>();
		connectNet.accessNetwork(1, url, params, handler, 5, 6);
	}

	/**
	 * An empty name or the literal text "null" counts as unset and shows the placeholder nickname
	 * instead.
	 */
	public void setViewValue(){
		nickName = UserInfor.getName(context);
		MyLog.e(tag, "nickName  " + nickName);
		if(TextUtils.isEmpty(nickName) || nickName.equals("null")){
			nickName = "昵称未设置";
		}
		name.setText(nickName);
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
		MyLog.e(tag, "onResume");
		MyLog.e("umeng", "统计onResume： " + tag);
		//1、判断 User_info
		isLogin = UserInfor.getIsLogin(context);
        if(isLogin){    
        	userDataLayout.setVisibility(View.VISIBLE);
        	userDataLine.setVisibility(View.VISIBLE);
	    } else {
	    	userDataLayout.setVisibility(View.GONE);
	    	userDataLine.setVisibility(View.GONE);
	    }  
        
		//2、判断显示或隐藏病历本
		int count = UserInfor.getCaseCount(context);
		MyLog.e(tag, "我的页面，病历本数目： " + count);
		// A non-zero case count shows the number badge; zero hides it and shows the default text.
		if(count != 0){
			medicalCountText.setText(new StringBuilder().append(count).toString());
			medicalCountView.setVisibility(View.VISIBLE);
			medicalDefaultText.setVisibility(View.GONE);
		} else {
			medicalCountView.setVisibility(View.GONE);
			medicalDefaultText.setVisibility(View.VISIBLE);
		}
		// Paired with onPageEnd in onPause to mark this page for Umeng statistics.
		MobclickAgent.onPageStart(mainPage); //友盟
		
		isLoggedIn = UserInfor.getIsLogin(context);
		MyLog.e(tag, "b  "+isLoggedIn);
		//登录后显示个人信息
		if(isLoggedIn){
			loginLayout.setVisibility(View.VISIBLE);
			unLoginLayout.setVisibility(View.GONE);
			setViewValue();
		} else {
			loginLayout.setVisibility(View.GONE);
			unLoginLayout.setVisibility(View.VISIBLE);
			// Requesting an empty URL with add_picture as default and error image puts the
			// placeholder avatar on headView while logged out.
			com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(headView, R.drawable.add_picture, R.drawable.add_picture);
			VolleyTool.getInstance(context).getmImageLoader().get("", listener);
			name.setText(getString(R.string.default_name));
		}
	} 
	
	@Override 
	public void onPause() { 
		super.onPause(); 
		MyLog.e("umeng", "统计onPause： " + tag); 
		MobclickAgent.onPageEnd(mainPage);
	} 
	
	/**
	 * The isRecycled check avoids recycling twice, and clearing the reference lets a later call
	 * skip it.
	 */
	public void recycleBitmap(){
		//回收 bitmap
		if (bp != null && !bp.isRecycled()) {
			bp.recycle();
		    bp = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view lets onCreateView return it again, since Android refuses to
		// add a view that still has a parent.
		if (null != mView) {
			((ViewGroup) mView.getParent()).removeView(mView);
		 }
		recycleBitmap();
	}




}
