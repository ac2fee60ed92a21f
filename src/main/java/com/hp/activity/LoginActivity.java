/*
 * Shows a phone-and-password login screen, checks the input, sends it to the login URL, and opens
 * MainActivity when the reply arrives through a Handler. A tap on the login button reads both
 * fields into number and password, validates them, and calls login to build the request.
 * ConnectNet delivers the reply to handler as a Message; handler passes the JSON to getJsonData,
 * which stores the profile in shared preferences, and then navigates. Other buttons go back, open
 * RegisterActivityActivity for quick registration or password recovery, or start a WeChat or QQ
 * authorization through ShareSDK. A press outside the focused input hides the soft keyboard, and
 * Umeng page statistics start and end with resume and pause.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.hp.SunshineDoctor.R;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PhoneInfor;
import com.hp.utils.PhoneNumberUtils;
import com.hp.utils.ProgressDialog;
import com.hp.utils.SoftInputUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every control, so onClick tells the views apart by id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Reused for each navigation, and every branch that sets it starts the activity at once, so no
     * stale value is read.
     */
    private Intent intent; // 界面跳转意图
    private View includeView; // 包含页主布局
    private TextView includeTitleView; // 标题
    private ImageView includeBackImg; // 返回
    private ImageView includeRightImg; // 右侧图片
    private EditText phoneEdit; // 手机号输入框
    private EditText passwordEdit; // 密码输入框
    private Button logBtn; // 登录按钮
    private View fastRegisterView; // 快速注册
    private ImageView xinlangShare;// 新浪微博登录
    private ImageView weixinShare;// 微信登录
    private ImageView qqShare;// QQ登录
    /**
     * The ShareSDK platform picked by the last WeChat or QQ tap, passed straight to authorize.
     */
    private Platform platform;
    private TextView forgetPassword; // 忘记密码
    private Context context; // 上下文
    /**
     * Used as the log tag and also as the Umeng page name, so the page start and end events pair
     * under the same string.
     */
    private String tag = "LoginActivity"; // 页面标识
    /**
     * Only a tap on login or forgot password sets this, so fast registration forwards whatever it
     * holds at that moment, which is null before either tap.
     */
    private String number; // 手机号
    private String password; // 密码
    private ConnectNet connectNet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Created before initView and kept for the activity's life; login passes it to both the
        // progress dialog and the request.
        connectNet = new ConnectNet(context);
        initView();
    }

    /**
     * 功能:初始化页面
     */
    public void initView() {
        // The title bar is an included layout, so its text view is looked up inside includeView
        // rather than from the activity root.
        includeView = (View) findViewById(R.id.activity_log_common_title);
        includeTitleView = (TextView) includeView
                .findViewById(R.id.common_title_text);
        includeTitleView.setText("登录");

        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.activity_log_phoneNumber);

        passwordEdit = (EditText) findViewById(R.id.activity_log_password);

        fastRegisterView = (View) findViewById(R.id.activity_log_fast_register);
        fastRegisterView.setOnClickListener(this);

        logBtn = (Button) findViewById(R.id.activity_log_btn);
        logBtn.setOnClickListener(this);

        xinlangShare = (ImageView) findViewById(R.id.activity_log_xinlang_share);
        xinlangShare.setOnClickListener(this);

        weixinShare = (ImageView) findViewById(R.id.activity_log_weixin_share);
        weixinShare.setOnClickListener(this);

        qqShare = (ImageView) findViewById(R.id.activity_log_qq_share);
        qqShare.setOnClickListener(this);

        forgetPassword = (TextView) findViewById(R.id.activity_log_forget_password);
        forgetPassword.setOnClickListener(this);
    }

    /**
     * 功能:登录
     */
    public void login() {
        // The device IMEI goes into the request as app_key.
        String imei = PhoneInfor.getIMEI(context);

        String url = UrlConfig.userLoginUrl;
        // The dialog opens before the request is sent, and handler closes it for what values 0 and
        // 1.
        ProgressDialog.startProgressDialog(context, connectNet, true, url);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_account", number);
        // The typed password is not put in the map; the result of MD5PasswordMgr.MD5 is sent
        // instead.
        params.put("password", MD5PasswordMgr.MD5(password));
        params.put("app_key", imei);

        // The reply arrives later on handler, so login returns before anything is stored.
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can show toasts and start activities.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProgressDialog.stopProgressDialog();
                    // A null obj only closes the dialog. Otherwise getJsonData runs first, so the
                    // profile is stored before MainActivity starts, and finishing this screen
                    // means back does not return to it.
                    if (msg.obj != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        getJsonData(jsonObject);

                        intent = new Intent(LoginActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings forward a MainActivity already in the
                        // task and clears the activities above it, instead of stacking a second
                        // copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        LoginActivity.this.finish();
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
     * 功能:从服务器拿到数据，并做保存
     */
    public void getJsonData(JSONObject jsonObject) {
        // Only code 0 writes anything. getString and getInt throw JSONException on a missing key,
        // so writing stops at that key and values stored before it remain.
        JSONObject jsonObject1 = null;

        int resultCode;
        try {
            resultCode = jsonObject.getInt("code");
            if (resultCode == 0) {
                // 设置：用户已登录，登录状态为用户登录
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.USER_LOGIN, 3, true);
                // The user-login and visitor-login flags are both set to true. The phone number
                // saved next is the typed one, not a value from the reply.
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.VISITOR_LOGIN, 3, true);
                // 设置：手机号
                SharedPreferencesMgr
                        .setSharedPreferences(context, UserInfor.PHONE_NUMBER, 1,
                                number);

                // All profile fields come from the nested data object; if it is absent, only the
                // two flags and the phone number have been saved.
                jsonObject1 = jsonObject.getJSONObject("data");

                // 设置：用户id
                String userId = jsonObject1.getString("user_id");
                SharedPreferencesMgr
                        .setSharedPreferences(context, UserInfor.USER_ID, 1,
                                userId);
                MyLog.e(tag, "userId  " + userId);
                // 设置：用户头像
                String headUrl = jsonObject1.getString("head_icon_url");
                SharedPreferencesMgr
                        .setSharedPreferences(context, UserInfor.HEAD_URL, 1,
                                headUrl);
                MyLog.e(tag, "headUrl  " + headUrl);
                // 设置：用户名字
                String name = jsonObject1.getString("nick_name");
                SharedPreferencesMgr
                        .setSharedPreferences(context, UserInfor.NICK_NAME, 1,
                                name);
                MyLog.e(tag, "name  " + name);
                // 设置：token
                String token = jsonObject1.getString("token");
                SharedPreferencesMgr
                        .setSharedPreferences(context, UserInfor.TOKEN, 1,
                                token);
                // 设置：性别
                int sex = jsonObject1.getInt("user_sex");
                // Stored with type code 2 because user_sex is read with getInt, which throws on a
                // value that is neither a number nor a numeric string.
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.SEX, 2,
                        sex);
                MyLog.e(tag, "sex  " + sex);
                // 设置：年龄
                int age = jsonObject1.getInt("user_age");
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.AGE, 2,
                        age);
                MyLog.e(tag, "age  " + age);
                // 设置：诊断病种名称
                String diseaseName = jsonObject1.getString("illness");
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.USER_DISEASE_NAME,
                        1, diseaseName);
                MyLog.e(tag, "diseaseName  " + diseaseName);
                // 设置：诊断病种id
                String diseaseId = jsonObject1.getString("illness_id");
                // The illness id goes through UserInfor.setDiseaseId rather than
                // setSharedPreferences, as do the case and login-day counts below.
                UserInfor.setDiseaseId(context, diseaseId);
                MyLog.e(tag, "diseaseId  " + diseaseId);
                // 设置：病情分期
                String diseaseStage = jsonObject1.getString("key2");
                // The generic reply keys map as follows: key2 to disease stage, key1 to treatment
                // stage, and date5, date1, date2, date3 to diagnosis, operation, chemotherapy and
                // radiotherapy times.
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.USER_DISEASE_STAGE,
                        1,
                        diseaseStage);
                MyLog.e(tag, "diseaseStage  " + diseaseStage);
                // 设置：治疗阶段
                String diseaseTreatStage = jsonObject1.getString("key1");
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.USER_DISEASE_TREAT,
                        1,
                        diseaseTreatStage);
                MyLog.e(tag, "diseaseTreatStage  " + diseaseTreatStage);
                // 设置：确诊时间
                String diagnosisTime = jsonObject1.getString("date5");
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.USER_DIAGNOSIS_TIME,
                        1,
                        diagnosisTime);
                MyLog.e(tag, "diagnosisTime  " + diagnosisTime);
                // 设置：手术时间
                String operationTime = jsonObject1.getString("date1");
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.USER_OPERATION_TIME,
                        1,
                        operationTime);
                MyLog.e(tag, "operationTime  " + operationTime);
                // 设置：化疗时间
                String chemotherapyTime = jsonObject1.getString("date2");
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.USER_CHEMOTHERAPY_TIME,
                        1,
                        chemotherapyTime);
                MyLog.e(tag, "chemotherapyTime  " + chemotherapyTime);
                // 设置：放疗时间
                String radiotherapyTime = jsonObject1.getString("date3");
                SharedPreferencesMgr.setSharedPreferences(context,
                        UserInfor.USER_RADIOTHERAPY_TIME,
                        1,
                        radiotherapyTime);
                MyLog.e(tag, "radiotherapyTime  " + radiotherapyTime);
                // 设置：病历记录次数
                int caseCount = jsonObject1.getInt("cases");
                UserInfor.setCaseCount(context, caseCount);
                MyLog.e(tag, "caseCount  " + caseCount);
                // 设置：app天数
                int dayCount = jsonObject1.getInt("login_days");
                UserInfor.setLoginDayCount(context, dayCount);
                MyLog.e(tag, "dayCount  " + dayCount);
            } else {
                // A non-zero code is turned into a message by UserInfor.getResult and shown as a
                // toast, and nothing is stored.
                String result = UserInfor.getResult(resultCode);
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // The exception is only printed, so the caller continues as if the method had returned
            // normally.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // An id with no case here does nothing.
        switch (v.getId()) {
            // 返回
            case R.id.common_left_img:
                LoginActivity.this.finish();
                break;

            // 新浪微博
            case R.id.activity_log_xinlang_share:
                Toast.makeText(context, "新浪微博登录", Toast.LENGTH_SHORT).show();
                break;

            // 微信
            case R.id.activity_log_weixin_share:
                Toast.makeText(context, "微信登录", Toast.LENGTH_SHORT).show();
                // WeChat and QQ both go through authorize, and the chosen platform is also kept in
                // the platform field.
                platform = ShareSDK.getPlatform(Wechat.NAME);
                authorize(platform);
                break;

            // QQ
            case R.id.activity_log_qq_share:
                Toast.makeText(context, "QQ登录", Toast.LENGTH_SHORT).show();
                platform = ShareSDK.getPlatform(QQ.NAME);
                authorize(platform);
                break;

            // 登录
            case R.id.activity_log_btn:
                number = phoneEdit.getText().toString().trim();
                MyLog.e(tag, "phone  " + number);
                password = passwordEdit.getText().toString().trim();
                // 对号码、密码做校验，成功则发送请求
                if (number != null && !PhoneNumberUtils.checkMobileNumber(number)) {
                    Toast.makeText(context, "联系电话输入有误，请重新输入！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length is counted after trimming: " abc12 " becomes abc12, which has 5
                // characters and is rejected, while abc123 passes.
                if (password != null && password.length() < 6) {
                    Toast.makeText(context, "密码不能少于6位",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when neither check returned, so login reads the values that were
                // just validated.
                login();
                break;

            // 快速注册
            case R.id.activity_log_fast_register:
                intent = new Intent(LoginActivity.this,
                        RegisterActivityActivity.class);
                // The same target activity handles registration and password recovery, told apart
                // by the action FastRegister or RetrievePassword.
                intent.setAction("FastRegister");
                intent.putExtra("number", number);
                startActivity(intent);
                break;

            //忘记密码
            case R.id.activity_log_forget_password:
                intent = new Intent(LoginActivity.this,
                        RegisterActivityActivity.class);
                // Unlike fast registration, this branch rereads the phone field, so the current
                // text is forwarded.
                number = phoneEdit.getText().toString().trim();
                intent.setAction("RetrievePassword");
                intent.putExtra("number", number);
                startActivity(intent);
                break;
        }
    }

    // 触屏事件分配方法：点击输入框以外区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press triggers the keyboard check. The press is then dispatched normally, so the
        // touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (SoftInputUtil.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent when nothing handles
        // them, the same order the default dispatch uses.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        // The page is started under tag here and ended under the same tag in onPause, so each
        // start has a matching end.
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

    private void authorize(Platform plat) {
        // A null platform is ignored.
        if (plat == null) {
            return;
        }
        // If the session is already valid and has a stored user id, this only logs and returns, so
        // no listener is set and no toast appears.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (userId != null) {
                MyLog.e(tag, "是否已完成授权 userId：" + userId);
                return;
            }
        }
        // Each callback only shows a toast for error, completion or cancel.
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
            }

            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                Toast.makeText(context, "授权完成", Toast.LENGTH_SHORT).show();
            }

            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();
            }
        });

        // The listener is set before showUser so that its callbacks receive the outcome of this
        // request.
        plat.SSOSetting(false);
        plat.showUser(null);

    }
}
