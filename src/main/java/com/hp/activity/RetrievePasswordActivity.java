/*
 * Drives a phone-verification screen that either retrieves a password or finishes a fast
 * registration, depending on the launching intent's action. Button clicks read the phone and code
 * fields into shared fields and post requests through ConnectNet, passing the handler plus success
 * and failure message codes. Replies come back to the handler on the UI thread, which starts or
 * stops the 60-second resend countdown, saves results to SharedPreferences and opens the next
 * screen. The SMS content observer and the timer objects are created lazily and released in the
 * handler or in onDestroy.
 */
package com.hp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * 验证手机号（找回密码 / 快速注册）
 * 
 */
@SuppressWarnings("deprecation")
public class RetrievePasswordActivity extends Activity implements
		View.OnClickListener {
	/**
	 * number is overwritten from the phone field on each click, while password only ever comes
	 * from the launching intent and is used solely by register.
	 */
	private String token, number, userId, verifyCode, password;
	private Context context;
	private Button getVerificationCodeBtn, nextBtn;
	private EditText phoneEdit, verificationCodeEdit;
	private Intent intent;
	/**
	 * Set true once an incoming SMS message (code 0) arrives; the timer task checks it so it stops
	 * posting code 4 after that.
	 */
	private boolean result = false; // 定时请求返回结果,是否成功
	private ConnectNet connectNet;
	private SmsContent content;
	private Timer timer;
	private TimerTask task;
	/**
	 * These values are the Message.what codes ConnectNet posts back to the handler: 2 after a code
	 * request succeeds, 5 after a phone match succeeds, 6 after registration succeeds, and 3 for
	 * any failure. requestType is sent as the "type" parameter.
	 */
	private int SMS_BIRTHDAY_DAILY_VERIFYCODE_SUCCESS = 2, SMS_BIRTHDAY_DAILY_VERIFYCODE_FAILED = 3, SMS_BIRTHDAY_DAILY_VERIFYCODE_TIMER = 4, SMS_BIRTHDAY_DAILY_VERIFYCODE = 5, SMS_BIRTHDAY_REGISTER = 6, requestType = 0;// 注册请求码
	private SMSVerificationCode smsVerificationCode;
	private static String tag = "RetrievePasswordActivity";// 用于调试
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private String intentAction;
	// 倒计时定时器
	TimeCount timeCount;

	// 多线程通信
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 收到短信验证码
			case 0:
				// Marking success before cleanup means a timer tick racing with this message sees
				// result true and sends no code 4.
				result = true;
				String address = msg.obj.toString();
				MyLog.e(tag, "接收  短信服务中心号码为：" + address);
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

			// 短信发送成功
			case 1:
				Toast.makeText(
						context,
						tag
								+ "   [Send]SMS Send:Successed!正在等待下行短信...,请不要关闭弹窗！！",
						Toast.LENGTH_LONG).show();

				// 注册短信变化监听
				MyLog.e(tag, "注册短信变化监听！");
				// Reuses an existing observer, so repeated code-1 messages register the same
				// instance rather than stacking new ones.
				if (content == null) {
					content = new SmsContent(new Handler(), context, handler);
				}
				context.getContentResolver().registerContentObserver(
						Uri.parse("content://sms/"), true, content);
				break;

			// 验证成功
			case 2:
				MyLog.e(tag, "验证成功");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response: " + response);
					// The server accepted the code request, so the resend button is locked again
					// for a fresh 60-second countdown.
					countTimeVerifyCode();
				}
				break;

			// 验证失败
			case 3:
				Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
				MyLog.e(tag, "验证失败");
				// Ends the countdown early, which also puts the resend button back into its
				// clickable "重新验证" state.
				stopTimeCount();
				break;

			// 获取短信验证码失败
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

			// 手机号验证成功
			case 5:
				MyLog.e(tag, "验证成功");
				// The number is saved even when msg.obj is null; only the move to
				// SetNewPasswordActivity depends on a response object.
				SharedPreferencesMgr.setSharedPreferences(context,
						UserInfor.PHONE_NUMBER, 1, number);
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response: " + response);
					intent = new Intent(RetrievePasswordActivity.this,
							SetNewPasswordActivity.class);
					startActivity(intent);
				}
				break;

			// 成功完成注册
			case 6:
				MyLog.e(tag, "注册成功");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;

					try {
						// Expects a response like {"data":{"user_id":...,"token":...}}. If parsing
						// fails, userId and token keep their earlier values (null on a first
						// attempt) and are still written below.
						JSONObject jsonObject = response.getJSONObject("data");
						userId = jsonObject.getString("user_id");
						token = jsonObject.getString("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 将用户ID保存到SharedPreferences中
					SharedPreferencesMgr.setSharedPreferences(context,
							UserInfor.USER_ID, 1, userId);
					// 将token保存到SharedPreferences中
					SharedPreferencesMgr.setSharedPreferences(context,
							UserInfor.TOKEN, 1, token);
					// 将是否是用户登录保存到SharedPreferences中
					SharedPreferencesMgr.setSharedPreferences(context,
							UserInfor.USER_LOGIN, 3, true);
					// 将手机号保存到SharedPreferences中
					SharedPreferencesMgr.setSharedPreferences(context,
							UserInfor.PHONE_NUMBER, 1, number);

					Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT).show();

					intent = new Intent(RetrievePasswordActivity.this,
							MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes any screens above an existing MainActivity
					// instance in the task, so back does not return to this flow.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		intent = getIntent();
		intentAction = intent.getAction();
		// number pre-fills the phone field; password is what register later hashes and sends.
		number = intent.getStringExtra("number");
		password = intent.getStringExtra("password");
		if (getIntent() == null) {
			MyLog.e(tag, "getIntent() = null");
		}
		if (intent == null) {
			MyLog.e(tag, "intent = null");
		}
		if (intent.getStringExtra("number") == null) {
			MyLog.e(tag, "number = null");
		}else {
			MyLog.e(tag, "number " + intent.getStringExtra("number"));
		}
		context = this;
		connectNet = new ConnectNet(context);
		initView();
		requestType = AppConstant.SMS_VERIFY_CODE_LOG;
		// Login/retrieve is the default request type. FastRegister switches it to registration and
		// starts the countdown immediately, locking the resend button on entry.
		if (intentAction.equals("FastRegister")) {
			requestType = AppConstant.SMS_VERIFY_CODE_REGISTER;
			countTimeVerifyCode();
		}
	}

	public void initView() {
		includeView = (View) findViewById(R.id.activity_retrieve_password_common_back_title);
		includeTitleView = (TextView) includeView
				.findViewById(R.id.common_title_text);
		includeTitleView.setText("验证手机号");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.activity_retrieve_password_phoneNumber);
		// In fast registration the phone number comes from the intent and cannot be edited.
		if (intentAction.equals("FastRegister")) {
			phoneEdit.setEnabled(false);
		}
		if (number != null) {
			phoneEdit.setText(number);
		}
		verificationCodeEdit = (EditText) findViewById(R.id.activity_retrieve_password_verification_code);
		getVerificationCodeBtn = (Button) findViewById(R.id.activity_retrieve_password_get_verification_code);
		getVerificationCodeBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.activity_retrieve_password_next);
		nextBtn.setOnClickListener(this);
	}

	/**
	 * 获取短信验证码
	 */
	public void requestVerifyCode() {
		String url = UrlConfig.getVertifyCodeUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account", number);
		params.put("type", String.valueOf(requestType));
		connectNet.accessNetwork(1, url, params, handler,
				SMS_BIRTHDAY_DAILY_VERIFYCODE_SUCCESS,
				SMS_BIRTHDAY_DAILY_VERIFYCODE_FAILED);
	}

	/**
	 * Stops any running countdown first so only one TimeCount ever updates the button.
	 */
	public void countTimeVerifyCode() {
		stopTimeCount();
		timeCount = new TimeCount(60000, 1000);
		timeCount.start();
	}

	/**
	 * 验证手机号是否有效
	 */
	public void verifyPhoneNumber() {
		// 验证手机号是否有效
		number = phoneEdit.getText().toString().trim();
		verifyCode = verificationCodeEdit.getText().toString().trim();
		// 验证手机号
		if (!PhoneNumberUtils.checkMobileNumber(number)) {
			Toast.makeText(context, "手机号码输入错误！", Toast.LENGTH_SHORT).show();
		} else if (verifyCode.equals("")) {
			Toast.makeText(context, "请输入验证码！", Toast.LENGTH_SHORT).show();
		} else {
			String url = UrlConfig.phoneMatchUrl;
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_account", number);
			params.put("user_match", verifyCode);
			connectNet.accessNetwork(1, url, params, handler,
					SMS_BIRTHDAY_DAILY_VERIFYCODE,
					SMS_BIRTHDAY_DAILY_VERIFYCODE_FAILED);

		}
	}

	/**
	 * 注册
	 */
	public void register(){
		// 请求网络
		number = phoneEdit.getText().toString().trim();
		verifyCode = verificationCodeEdit.getText().toString().trim();
		// Unlike verifyPhoneNumber, only empty fields are rejected here; the number's format is
		// not checked.
		if (number.equals("") || verifyCode.equals("")) {
			Toast.makeText(context, "请输入手机号码或者验证码！", Toast.LENGTH_SHORT).show();
		} else {
			String url = UrlConfig.registerUrl;
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_account", number);
			// The password is sent as the MD5PasswordMgr.MD5 result, never in plain form.
			params.put("password", MD5PasswordMgr.MD5(password));
			params.put("user_match", verifyCode);
			connectNet.accessNetwork(1, url, params, handler,
					SMS_BIRTHDAY_REGISTER,
					SMS_BIRTHDAY_DAILY_VERIFYCODE_FAILED);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_retrieve_password_get_verification_code:
			Toast.makeText(context, "获取短信验证码", Toast.LENGTH_SHORT).show();
			// Only emptiness is checked before requesting a code; any non-blank text is sent as
			// user_account.
			number = phoneEdit.getText().toString().trim();
			if (number.equals("")) {
				Toast.makeText(context, "电话号码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				requestVerifyCode();
			}
			break;
		case R.id.activity_retrieve_password_next:
			// An action other than the two handled here makes the next button do nothing.
			if (intentAction.equals("FastRegister")) {
				register();
			}else if (intentAction.equals("RetrievePassword")) {
				verifyPhoneNumber();
			}
			break;
		case R.id.common_left_img:
			finish();
			break;
		}
	}

	/**
	 * Cancels and nulls both objects, so calling it again, as the handler and onDestroy may, does
	 * nothing.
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

	public void startTimer(final Handler handler) {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// Posts code 4 (code not received) on every run until result becomes true.
				if (!result) {
					Message message = handler.obtainMessage();
					message.what = SMS_BIRTHDAY_DAILY_VERIFYCODE_TIMER;
					handler.sendMessage(message);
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
		// Releases the SMS helper, timer, observer and countdown so none of them calls back into a
		// destroyed activity.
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
	 * 倒计时
	 * 
	 * @ClassName TimeCount
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			MyLog.e(tag, "TimeCount onFinish");
			// Runs both when time runs out and when stopTimeCount forces it, restoring the button
			// for another request.
			getVerificationCodeBtn.setText("重新验证");
			getVerificationCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			MyLog.e(tag, "TimeCount onTick");
			// 确保验证码获取完成前不能进行操作
			getVerificationCodeBtn.setClickable(false);
			// Whole seconds by integer division: 42300 ms left shows "42秒".
			getVerificationCodeBtn
					.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	public void stopTimeCount() {
		if (timeCount != null) {
			// CountDownTimer.cancel does not call onFinish, so it is invoked by hand first to
			// reset the button text and clickability.
			timeCount.onFinish();
			timeCount.cancel();
			timeCount = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MyLog.e("umeng", "统计onResume： " + tag);
		// Page tracking is paired with onPageEnd in onPause, using tag as the page name.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}
 
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
}
