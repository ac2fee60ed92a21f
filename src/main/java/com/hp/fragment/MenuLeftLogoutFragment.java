/*
 * Shows the left-side menu for a user who is not signed in, and opens the login, settings or
 * feedback screen after a short toast when one of its three views is tapped. The layout is
 * inflated once and kept in mView, so later view creations reuse it. Page start and end are
 * reported to MobclickAgent on resume and pause.
 */
package com.hp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.activity.FeedBackActivity;
import com.hp.activity.LoginActivity;
import com.hp.activity.SetActivity;
import com.hp.log.MyLog;
import com.hp.widget.CircularImage;
import com.umeng.analytics.MobclickAgent;

public class MenuLeftLogoutFragment extends LazyFragment implements
		View.OnClickListener {
	private View mView;
	private TextView title;
	private Button loginBtn;
	private View menu_left_set;
	private View menu_left_feedback;
	private Context context;
	private TextView name;
	private TextView integral;
	private Button menu_left_question_login;
	private Button menu_left_attention_login;
	private View menu_left_user_infor_login;
	private View menu_left_my_collection_login;
	private View menu_left_appointment_history_login;
	private CircularImage cover_user_photo_login;
	private CircularImage cover_user_photo_logout;
	/**
	 * Becomes true only after initView has inflated and wired the layout, and lazyLoad checks it
	 * together with the inherited isVisible.
	 */
	private boolean isPrepared;
	private String tag = "MenuLeftLogoutFragment";
	private String mainPage = "MenuLeftLogoutPage";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Refreshed from the host activity on each call, and onClick uses it for its toasts and
		// intents.
		context = getActivity();
		// Inflation happens only the first time, and later calls return the same cached view,
		// which onDestroyView has detached from its old container.
		if (mView == null) {
			initView(inflater, container);
		}

		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.activity_main_left_logout, container,
				false);
		cover_user_photo_logout = (CircularImage) mView
				.findViewById(R.id.cover_user_photo_logout);
		loginBtn = (Button) mView.findViewById(R.id.menu_left_btn_logout);
		loginBtn.setOnClickListener(this);
		menu_left_set = mView.findViewById(R.id.menu_left_set_logout);
		menu_left_set.setOnClickListener(this);
		menu_left_feedback = mView.findViewById(R.id.menu_left_feedback_logout);
		menu_left_feedback.setOnClickListener(this);
		// Marked ready before calling lazyLoad so that its readiness check can pass once the view
		// exists.
		isPrepared = true;
		lazyLoad();
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad");
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);
		// Returns early unless the view is built and the fragment is visible, and when both hold
		// nothing further is done.
		if (!isPrepared || !isVisible) {
			return;
		} else {

		}
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		// Each of the three wired ids shows a toast and starts its activity, and any other id has
		// no effect.
		switch (v.getId()) {
		case R.id.menu_left_btn_logout:// 登录
			Toast.makeText(context, "登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_left_set_logout:// 设置
			Toast.makeText(context, "设置", Toast.LENGTH_SHORT).show();
			Intent intent1 = new Intent(context, SetActivity.class);
			startActivity(intent1);
			break;
		case R.id.menu_left_feedback_logout:// 意见反馈
			Toast.makeText(context, "意见反馈", Toast.LENGTH_SHORT).show();
			Intent intent2 = new Intent(context, FeedBackActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageStart(mainPage);
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(mainPage);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pulls the cached view out of its parent so the next onCreateView can hand the same
		// instance to a new container.
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

}
