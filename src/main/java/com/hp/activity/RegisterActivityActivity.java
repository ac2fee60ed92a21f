/*
 * Drives the phone-number step of either user registration or password recovery, picked by the
 * launching intent's action, which sets both the title and the request type sent to the server.
 * Tapping the get-code button posts the number through ConnectNet with reply codes 2 and 3, and a
 * success reply starts a 60-second countdown on that button. Tapping next posts the number and
 * typed code with reply codes 6 and 3, and a server code of 0 stores the number and opens
 * SetPasswordActivity. Every network reply, timer event and SMS event funnels into the one
 * handler, which also releases the SMS observer and Timer; onDestroy releases them all again.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.common.SMSVerificationCode;
import com.hp.common.SmsContent;
import com.hp.config.AppConstant;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PhoneNumberUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivityActivity extends Activity implements
		View.OnClickListener {

	private static String tag = "RegisterActivityActivity";
	private Context context;
	private Button nextBtn;
	private Intent intent;
	private EditText phoneEdit;
	private EditText verificationCodeEdit;
	private Button getVerificationCodeBtn;
	private String number;
	private TextView backLoginText;
	private ConnectNet connectNet;
	private String intentAction;
	private View includeView;
	private TextView includeTitleView;
	private String title;
	private ImageView includeBackImg;
	private String verifyCode;
	private boolean isGetVercode;
	private Timer timer;
	private TimeCount timeCount;
	private String token;
	private String userId;
	private int requestType;
	private TimerTask task;
	private SMSVerificationCode smsVerificationCode;
	private SmsContent content;

	private String password;
	private boolean result = false;

	/**
	 * Single dispatch point on the main thread; each what value is a code handed to accessNetwork
	 * (2, 3, 5, 6), posted by startTimer's task (4), or handled for SMS events (0, 1).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Setting result stops a pending timer task from posting failure code 4 after a
				// success.
				result = true;
				String centerAddress = msg.obj.toString();
				MyLog.e(tag, "接收  短信服务中心号码为：" + centerAddress);
				Toast.makeText(context, "获取成功！", Toast.LENGTH_SHORT).show();
				if (smsVerificationCode != null) {
					smsVerificationCode.exit();
					smsVerificationCode = null;
				}
				if (content != null) {
					context.getContentResolver().unregisterContentObserver(
							content);
					content = null;
				}
				MyLog.e(tag, "获取成功,取消定时器！");
				stopTimer();
				break;
			case 1:
				Toast.makeText(
						context,
						tag
								+ "   [Send]SMS Send:Successed!正在等待下行短信...,请不要关闭弹窗！！",
						Toast.LENGTH_LONG).show();
				MyLog.e(tag, "注册短信变化监听！");
				// Creating the observer only when none exists keeps one instance that cases 0 and
				// 4 and onDestroy can unregister.
				if (content == null)
					content = new SmsContent(new Handler(), context, handler);
				// Passing true also reports changes under descendant URIs of the SMS provider.
				context.getContentResolver().registerContentObserver(
						Uri.parse("content://sms/"), true, content);
				break;
			case 2:
				MyLog.e(tag, "验证成功");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response: " + response);
					// The countdown starts only when a reply object arrives, so a null reply
					// leaves the button clickable.
					countTimeVerifyCode();
				}
				break;
			case 3:
				Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
				MyLog.e(tag, "验证失败");
				// Cancelling the countdown also runs onFinish, re-enabling the button so the user
				// can ask again.
				stopTimeCount();
				break;
			case 4:
				Toast.makeText(context, "获取失败,请重新点击获取！", Toast.LENGTH_SHORT)
						.show();
				MyLog.e(tag, "获取失败,取消定时器！");

				MyLog.e(tag, "handler 4");

				MyLog.e(tag, "为什么handler 4");
				MyLog.e(tag, "获取失败,取消定时器！");
				stopTimer();
				if (smsVerificationCode != null) {
					smsVerificationCode.exit();
					smsVerificationCode = null;
				}
				if (content != null) {
					context.getContentResolver().unregisterContentObserver(
							content);
					content = null;
				}
				break;
			case 5:
				// 接口调用成功
				MyLog.e(tag, "验证成功");
				// The number is saved before the reply is checked, so it is stored even when
				// msg.obj is null and no screen opens.
				SharedPreferencesMgr.setSharedPreferences(context,
						UserInfor.PHONE_NUMBER,
						1, number);
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response: " + response);
					intent = new Intent(RegisterActivityActivity.this,
							SetNewPasswordActivity.class);
					startActivity(intent);
				}
				break;
			case 6:
				MyLog.e(tag, "对比手机验证码成功");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response: " + response);
					try {
						int code = response.getInt("code");
						MyLog.e(tag, "code: " + code);
						// Only code 0 counts as a match; any other code does nothing visible, and
						// a missing "code" key lands in the catch.
						if (code == 0) {
							// 验证码正确
							UserInfor.setNumber(context, number);
							MyLog.e(tag, "number: " + number);
							MyLog.e(tag, "UserInfor.getNumber: "
									+ UserInfor.getNumber(context));
							intent = new Intent(RegisterActivityActivity.this,
									SetPasswordActivity.class);
							// Passes on whether this is registration or recovery so the next
							// screen knows which flow it serves.
							intent.putExtra("requestType", requestType);// 类别
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		intent = getIntent();
		intentAction = intent.getAction();
		// Optional prefill; it may be null, in which case the field starts empty.
		number = intent.getStringExtra("number");
		if (getIntent() == null) {
			MyLog.e(tag, "getIntent() = null");
		}
		if (intent == null) {
			MyLog.e(tag, "intent = null");
		}
		if (intent.getStringExtra("number") == null) {
			MyLog.e(tag, "number = null");
		} else {
			MyLog.e(tag, "number " + intent.getStringExtra("number"));
		}
		context = this;
		connectNet = new ConnectNet(context);
		// Only the exact action "RetrievePassword" selects recovery; a null or any other action
		// falls through to registration.
		if (intentAction != null && intentAction.equals("RetrievePassword")) {
			title = "找回密码";
			requestType = AppConstant.SMS_VERIFY_CODE_LOG;
		} else {
			title = "用户注册";
			requestType = AppConstant.SMS_VERIFY_CODE_REGISTER;
		}
		initView();

	}

	public void initView() {
		includeView = findViewById(R.id.activity_retrieve_password_common_back_title);
		includeTitleView = (TextView) includeView
				.findViewById(R.id.common_title_text);
		includeTitleView.setText(title);
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.activity_retrieve_password_phoneNumber);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				MyLog.e(tag, "onTextChanged");
				MyLog.e(tag, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				MyLog.e(tag, "beforeTextChanged");
				MyLog.e(tag, s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				MyLog.e(tag, "afterTextChanged");
				MyLog.e(tag, s.toString());

				// Any edit to the phone field cancels the running countdown, so a new number can
				// request a code at once. The setText prefill below also fires this, which is
				// harmless while no countdown exists.
				stopTimeCount();
			}
		});
		if (number != null) {
			phoneEdit.setText(number);
		}
		verificationCodeEdit = (EditText) findViewById(R.id.activity_retrieve_verification_code);
		getVerificationCodeBtn = (Button) findViewById(R.id.activity_retrieve_password_get_verification_code);
		getVerificationCodeBtn.setOnClickListener(this);
		backLoginText = (TextView) findViewById(R.id.activity_retrieve_password_backLogin);
		backLoginText.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.activity_retrieve_password_next);
		nextBtn.setOnClickListener(this);
	}

	/**
	 * Uses the number field as last read by the caller, not the current text of the edit box.
	 */
	public void requestVerifyCode() {
		String url = UrlConfig.getVertifyCodeUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account", number);
		params.put("type", String.valueOf(requestType));
		connectNet.accessNetwork(1, url, params,
				handler, 2, 3);
	}

	/**
	 * Cancelling first keeps only one countdown running. With 60000 ms total and 1000 ms steps, a
	 * tick with 30500 ms left shows "30秒" through integer division.
	 */
	public void countTimeVerifyCode() {
		stopTimeCount();
		timeCount = new TimeCount(60000, 1000);
		timeCount.start();
	}

	/**
	 * Unlike submitVerCode, this checks the number's format and routes a success to code 5, which
	 * leads to SetNewPasswordActivity instead.
	 */
	public void verifyPhoneNumber() {
		number = phoneEdit.getText().toString().trim();
		verifyCode = verificationCodeEdit.getText().toString().trim();
		// A bad number is rejected before the code field is looked at, so only one toast shows.
		if (!PhoneNumberUtils.checkMobileNumber(number)) {
			// 不是手机号码
			Toast.makeText(context, "手机号码输入错误！", Toast.LENGTH_SHORT).show();
		} else {
			// 验证码是否正确
			if (verifyCode.equals("")) {
				Toast.makeText(context, "请输入验证码！", Toast.LENGTH_SHORT).show();
			} else {
				String url = UrlConfig.phoneMatchUrl;
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_account", number);
				params.put("user_match", verifyCode);
				connectNet.accessNetwork(1, url,
						params, handler, 5, 3);
			}

		}
	}

	/**
	 * Only checks that both fields are non-empty; the number's format is not checked here.
	 */
	public void submitVerCode() {
		number = phoneEdit.getText().toString().trim();
		verifyCode = verificationCodeEdit.getText().toString().trim();
		if (number.equals("") || verifyCode.equals("")) {
			// 手机号码或验证码为空
			Toast.makeText(context, "请输入手机号码或者验证码！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 验证码是否正确
			String url = UrlConfig.phoneMatchUrl;
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_account", number);
			params.put("user_match", verifyCode);
			connectNet.accessNetwork(1, url, params,
					handler, 6, 3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		// The trimmed text is stored in number before the request, and requestVerifyCode reads it
		// from there.
		case R.id.activity_retrieve_password_get_verification_code:
			Toast.makeText(context, "获取短信验证码", Toast.LENGTH_SHORT).show();
			number = phoneEdit.getText().toString().trim();
			if (number.equals("")) {
				Toast.makeText(context, "电话号码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				requestVerifyCode();
			}
			break;
		case R.id.activity_retrieve_password_backLogin:
			finish();
			break;
		case R.id.activity_retrieve_password_next:
			/**
			 * 提交验证码
			 */
			isGetVercode = true;
			MyLog.e(tag, "提交验证码");
			// Logs the number from the last code request or the intent; submitVerCode re-reads the
			// field just after.
			MyLog.e(tag, "phone " + number);
			submitVerCode();
			break;
		}
	}

	/**
	 * Nulls both fields so repeated calls, from the handler and from onDestroy, do nothing the
	 * second time.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * The task posts failure code 4 each time it runs while result is still false, and does
	 * nothing once case 0 has set result.
	 */
	public void startTimer(final Handler handler) {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				if (!result) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}
		};
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyLog.e(tag, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.e(tag, "onDestroy");
		// The SMS helper, Timer, content observer and countdown are released here so none of them
		// calls back into a destroyed activity. An observer left registered would also stay
		// referenced by the content resolver.
		if (smsVerificationCode != null) {
			smsVerificationCode.exit();
			smsVerificationCode = null;
		}

		stopTimer();

		if (content != null) {
			context.getContentResolver().unregisterContentObserver(content);
			content = null;
		}
		stopTimeCount();
		MyLog.e(tag, "onDestroy");
	}

	/**
	 * CountDownTimer.cancel does not call onFinish, so it is called by hand first to restore the
	 * button's label and clickability.
	 */
	public void stopTimeCount() {
		if (timeCount != null) {
			timeCount.onFinish();
			timeCount.cancel();
			timeCount = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		// Umeng page tracking; onPageStart here must pair with onPageEnd in onPause under the same
		// tag.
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

	/**
	 * Drives the get-code button as a visible cooldown: each tick disables it, and finishing,
	 * naturally or through stopTimeCount, re-enables it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			MyLog.e(tag, "TimeCount onFinish");
			getVerificationCodeBtn.setText("重新验证");
			getVerificationCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			MyLog.e(tag, "TimeCount onTick");
			getVerificationCodeBtn.setClickable(false);
			// Shows whole seconds left, and setting it on every tick keeps the button disabled for
			// the whole run.
			getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
