/*
 * Builds the side-menu panel for a signed-in user from values stored in shared preferences: the
 * avatar, nickname, score and VIP badge, plus rows that each open a separate activity through
 * onClick. initView runs only once per fragment instance, because onCreateView reuses the cached
 * mView, and it records the values it shows in fields. updateUI runs on every onResume, rereads
 * the preferences and changes only the widgets whose stored value differs from those fields. The
 * decoded avatar bitmap is held in bp and recycled in onDestroy.
 */
package com.hp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.activity.AppointRecordActivity;
import com.hp.activity.FeedBackActivity;
import com.hp.activity.LoginActivity;
import com.hp.activity.MyAttentionActivity;
import com.hp.activity.MyCollectionActivity;
import com.hp.activity.QuestionRecordActivity;
import com.hp.activity.SetActivity;
import com.hp.activity.UserInforActivity;
import com.hp.config.AppConstant;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UserInfor;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.widget.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MenuLeftLoginFragment extends LazyFragment implements View.OnClickListener {
	private String tag = "MenuLeftLoginFragment";
	private String mainPage = "MenuLeftLoginPage";
	
	/**
	 * Set from getActivity() in onCreateView and used for preference reads, toasts and intents.
	 */
	private Context context;
	private boolean b = false;
	private boolean isPrepared;
	private View menu_left_user_infor_login;
	
	private CircularImage userLoginImg;
	/**
	 * Avatar decoded from a local file; this fragment owns it and releases it in recycleBitmap.
	 */
	private Bitmap bp;
	/**
	 * Holds the local avatar path, or the remote URL if the fallback in initView was taken;
	 * updateUI compares the newly stored path against it.
	 */
	private String headUrl;
	private TextView name;
	private String nickName;
	private TextView integral;
	/**
	 * Score shown when the view was built; updateUI sets the text only when the stored score
	 * differs from this.
	 */
	private int score = 0;
	private ImageView masterImg;
	/**
	 * A value of 1 shows the badge and any other value hides it; it is kept so updateUI can skip
	 * an unchanged state.
	 */
	private int vip = 0;

	private View menu_left_appointment_history_login;
	private Button loginBtn;

	private Button menu_left_attention_login;
	private View menu_left_feedback;
	private View menu_left_my_collection_login;
	private View menu_left_set;
	private Button menu_left_question_login;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The view tree is inflated once and returned again on later calls, which is why
		// onDestroyView detaches it from its old parent.
		if (mView == null) {
			initView(inflater, container);
		}
		return mView;
	}

	private View mView;

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.activity_main_left_login, container,
				false);
		menu_left_user_infor_login = mView.findViewById(R.id.menu_left_user_infor_login);
		menu_left_user_infor_login.setOnClickListener(this);
		
		
		userLoginImg = (CircularImage) mView.findViewById(R.id.cover_user_photo_login);
		// The third argument goes with the value's type: 1 for the String reads cast to String,
		// and 2 for the int reads below.
		headUrl = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.HEAD_PATH, 1, AppConstant.default_head);
		MyLog.e(tag, "SharedPreferences  " + headUrl);
		MyLog.e(tag, "new File(headPath).exists()  " + new File(headUrl).exists());
		// A non-empty path to an existing local file is decoded directly; otherwise the stored
		// remote URL is loaded through Volley's ImageLoader.
		if (!headUrl.equals("")&&new File(headUrl).exists()) {
			// Frees any earlier bitmap before bp is replaced.
			if (bp != null) {
				bp.recycle();
				bp = null;
			}
			bp = BitmapFactory.decodeFile(headUrl);
			userLoginImg.setImageBitmap(bp);
		}else {
		    headUrl = (String) SharedPreferencesMgr.getSharedPreferences(
					context, UserInfor.HEAD_URL, 1, AppConstant.default_head);
		    MyLog.e(tag, "SharedPreferences  url  " + headUrl);
			// Volley shows add_picture while the request runs and ic_delete if it fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(userLoginImg,
					R.drawable.add_picture, android.R.drawable.ic_delete);
			// The 200, 200 arguments cap the decoded width and height in pixels.
			VolleyTool.getInstance(context).getmImageLoader()
					.get(headUrl, listener, 200, 200);
		}
		name = (TextView) mView.findViewById(R.id.menu_left_name_login);
		nickName = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.NICK_NAME, 1, "昵称未设置");
		MyLog.e(tag, "nickName  " + nickName);
		// A stored nickname that is empty or the literal text "null" shows the placeholder
		// instead.
		if (TextUtils.isEmpty(nickName)||nickName.equals("null")) {
			nickName = "昵称未设置";
		}
		name.setText(nickName);
		
		
		integral = (TextView) mView
				.findViewById(R.id.menu_left_integral_login);
		score = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.SCORE, 2, 0);
		integral.setText(score+"");
		
		masterImg = (ImageView) mView.findViewById(R.id.menu_left_master_login);
		vip = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.IS_VIP, 2, 0);
		if (vip == 1) {
			masterImg.setVisibility(View.VISIBLE);
		}else {
			masterImg.setVisibility(View.GONE);
		}

		menu_left_attention_login = (Button) mView.findViewById(R.id.menu_left_attention_login);
		menu_left_attention_login.setOnClickListener(this);
		
		menu_left_question_login = (Button) mView.findViewById(R.id.menu_left_question_login);
		menu_left_question_login.setOnClickListener(this);
		
		menu_left_appointment_history_login = mView.findViewById(R.id.menu_left_appointment_history_login);
		menu_left_appointment_history_login.setOnClickListener(this);
		
		menu_left_my_collection_login = mView.findViewById(R.id.menu_left_my_collection_login);
		menu_left_my_collection_login.setOnClickListener(this);

		menu_left_set = mView.findViewById(R.id.menu_left_set_login);
		menu_left_set.setOnClickListener(this);
		
		menu_left_feedback = mView.findViewById(R.id.menu_left_feedback_login);
		menu_left_feedback.setOnClickListener(this);
		
		
		// Marks the views as ready so lazyLoad can get past its guard.
		isPrepared = true;
		lazyLoad();
	}

	@Override
	public void onClick(View v) {
		// Each case shows a short toast naming the entry and then starts its activity.
		switch (v.getId()) {
		case R.id.menu_left_user_infor_login:
			Toast.makeText(context, "用户信息", Toast.LENGTH_SHORT).show();
			Intent userInfoIntent = new Intent(context, UserInforActivity.class);
			startActivity(userInfoIntent);
			break;
		case R.id.menu_left_attention_login:
			Toast.makeText(context, "我的关注", Toast.LENGTH_SHORT).show();
			Intent userAttentionIntent = new Intent(context, MyAttentionActivity.class);
			startActivity(userAttentionIntent);
			break;
		case R.id.menu_left_question_login:
			Toast.makeText(context, "提问历史", Toast.LENGTH_SHORT).show();
			
			
			Intent userQuestionIntent = new Intent(context, QuestionRecordActivity.class);
			startActivity(userQuestionIntent);
			break;
		case R.id.menu_left_appointment_history_login:
			Toast.makeText(context, "预约历史", Toast.LENGTH_SHORT).show();
			Intent appointRecordIntent = new Intent(context, AppointRecordActivity.class);
			startActivity(appointRecordIntent);
			break;
		case R.id.menu_left_my_collection_login:
			Toast.makeText(context, "我的收藏", Toast.LENGTH_SHORT).show();
			Intent myCollectionIntent = new Intent(context, MyCollectionActivity.class);
			startActivity(myCollectionIntent);
			break;
		case R.id.menu_left_set_login:
			Toast.makeText(context, "设置", Toast.LENGTH_SHORT).show();
			Intent mySetIntent = new Intent(context, SetActivity.class);
			startActivity(mySetIntent);
			break;
		case R.id.menu_left_feedback_login:
			Toast.makeText(context, "意见反馈", Toast.LENGTH_SHORT).show();
			Intent feedBackIntent = new Intent(context, FeedBackActivity.class);
			startActivity(feedBackIntent);
			break;
		case R.id.menu_left_btn_logout:
			Toast.makeText(context, "登录", Toast.LENGTH_SHORT).show();
			// Sets the shared login flag before the login screen opens.
			AppConstant.isLogin = true;
			Intent loginIntent = new Intent(context, LoginActivity.class);
			startActivity(loginIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad");
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);
		// Returns early unless the views are built and isVisible, inherited from LazyFragment, is
		// true.
		if (!isPrepared || !isVisible) {
			return;
		}

	}

	
	
	/**
	 * 刷新用户信息显示
	 */
	public void updateUI() {
		//用户头像更新
		String tempHeadUrl = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.HEAD_PATH, 1, AppConstant.default_head);
		MyLog.e(tag, "new File(headPath).exists()  " + new File(tempHeadUrl).exists());
		// The image is decoded again only if the stored path differs from headUrl, is non-empty
		// and exists on disk. An empty stored path instead requests the image at headUrl through
		// Volley without a size cap.
		if (this.headUrl!=null&&!this.headUrl.equals(tempHeadUrl)&&!tempHeadUrl.equals("")&&new File(tempHeadUrl).exists()) {
			bp = BitmapFactory.decodeFile(tempHeadUrl);
			userLoginImg.setImageBitmap(bp);
		}else if (tempHeadUrl.equals("")) {
			UserInfor.getHeadUrl(context);
			MyLog.e(tag, "SharedPreferences  url  " + headUrl);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(userLoginImg,
					R.drawable.add_picture, android.R.drawable.ic_delete);
			VolleyTool.getInstance(context).getmImageLoader()
					.get(headUrl, listener);
		}
		//昵称更新
		String tempNickName = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.NICK_NAME, 1, "昵称未设置");
		MyLog.e(tag, "nickName  " + nickName);
		// The text is compared with the value shown by initView. Unlike initView, this does not
		// replace an empty or "null" nickname with the placeholder.
		if (!tempNickName.equals(nickName)) {
			name.setText(tempNickName);
		}

		//积分更新
		int tempScore = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.SCORE, 2, 0);
		// Example: if initView showed 10 and the stored score is now 15, the text changes to "15".
		// If the stored score is still 10, the text is left as it is.
		if (tempScore!=score) {
			integral.setText(tempScore+"");
		}
		
		//vip更新
		int tempVip = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.IS_VIP, 2, 0);
		// The badge visibility is rewritten only when the stored VIP value differs from the one
		// read in initView.
		if (vip!=tempVip) {
			if (tempVip == 1) {
				masterImg.setVisibility(View.VISIBLE);
			}else {
				masterImg.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		MyLog.e(tag, "onResume");
		//=================友盟统计
		MyLog.e("umeng", "统计onPause： "+tag);
		// Starts Umeng page tracking under mainPage; onPause closes the same page with onPageEnd.
		MobclickAgent.onPageStart(mainPage);
		//==========================
		
		//设置数据
        MyLog.e(tag, "headUrl  "+headUrl);
        MyLog.e(tag, "nickName  "+nickName);
        MyLog.e(tag, "score  "+score);
        // Runs on every resume so that values changed while the fragment was hidden appear.
        updateUI();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		//=================友盟统计
		MyLog.e("umeng", "统计onPause： "+tag);
		MobclickAgent.onPageEnd(mainPage);
		//=========
	}

	public void recycleBitmap(){
		// The isRecycled check prevents a second recycle, and setting bp to null drops the
		// reference.
		if (bp!=null&&!bp.isRecycled()) {
			bp.recycle();
			bp = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the cached view from its parent lets the next onCreateView attach it again.
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the avatar bitmap once the fragment itself is destroyed, not just its view.
		recycleBitmap();
	}
}
