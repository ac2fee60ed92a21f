/*
 * Signs the user up either for an activity (活动) or for a clinical appointment. onCreate reads
 * activityId and builds the form. A submit reads the fields, requires a non-empty name and a
 * mobile number accepted by PhoneNumberUtils, then sends to one of two endpoints depending on
 * UserInfor.user_activity_type. Both requests report back to the handler as message 0 or 1. The
 * screen closes with result 1 only when the server answers code 0.
 */
package com.hp.activity;

import android.annotation.SuppressLint;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PhoneNumberUtils;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointGeneDetectionActivity extends Activity implements View.OnClickListener {
    private Context context;
    private View includeView;
    private ImageView includeBackImg;
    private TextView includeTitleView;
    private View nameLayout;
    private TextView nameText;
    private View sexLayout;
    private TextView sexTextView;
    private RadioGroup sexRadioGroup;
    private String strSex;
    private View ageLayout;
    private TextView ageText;
    private View numberLayout;
    private TextView numberText;
    private EditText remarkEditText;
    private Button submitBtn;
    private String tag = "AppointGeneDetectionActivity";
    private ConnectNet connectNet;
    /**
     * Sent as order_sex: 1 while the button with id activity_appoint_detection_man is checked, 0
     * for any other button.
     */
    private int sex = 1;
    private String userId, token, name, age, phoneNumer, remark;
    /**
     * Sent as activity_id or log_id depending on the endpoint; it is -1 when the starting intent
     * has no "activityId" extra.
     */
    private int activityId;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                MyLog.e(tag, "handleMessage ");
                // The toast appears before the response is read, so it shows even when the server
                // does not answer code 0; in that case the screen stays open.
                Toast.makeText(context, "预约已提交，请等待联系！", Toast.LENGTH_SHORT).show();
                if (msg.obj != null) {
                    ProgressDialog.stopProgressDialog();
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    try {
                        int code = response.getInt("code");
                        MyLog.e(tag, "code  " + code);
                        Intent intent = new Intent();
                        // Only code 0 closes the screen, returning result 1 with isJoin=1 to the
                        // caller; any other code leaves the form in place.
                        if (code == 0) {
                            intent.putExtra("isJoin", 1);
                            setResult(1, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                // The dialog closes with no message to the user.
                ProgressDialog.stopProgressDialog();
                break;

            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detection);
        context = this;
        activityId = getIntent().getIntExtra("activityId", -1);
        initView();
    }

    public void initView() {
        includeView = findViewById(R.id.activity_appoint_detection_common_back);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("活动报名");
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setImageResource(R.drawable.back);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.activity_appoint_detection_name);
        sexTextView = (TextView) findViewById(R.id.activity_create_care_people_sexView);
        sexRadioGroup = (RadioGroup) findViewById(R.id.activity_appoint_detection_radioGroup_sex);
        // The layout must check one sex button by default; otherwise getCheckedRadioButtonId
        // returns -1 and the lookup finds no view.
        RadioButton rb = (RadioButton) findViewById(sexRadioGroup.getCheckedRadioButtonId());
        strSex = rb.getText().toString();
        sexTextView.setText(strSex);
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                if (checkedId == R.id.activity_appoint_detection_man) {
                    sex = 1;
                } else {
                    sex = 0;
                }
                strSex = rb.getText().toString();
                sexTextView.setText(strSex);
                Toast.makeText(context, "你选择的是: " + strSex, Toast.LENGTH_SHORT).show();
            }
        });
        ageText = (TextView) findViewById(R.id.activity_appoint_detection_age);

        numberText = (TextView) findViewById(R.id.activity_appoint_detection_number);

        remarkEditText = (EditText) findViewById(R.id.activity_appoint_detection_remark);

        submitBtn = (Button) findViewById(R.id.activity_appoint_detection_submit);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Posts to orderActivityUrl with the form values; the remark goes under "remark" and the id
     * under "activity_id".
     */
    public void sendAppointInfor() {
        String url = UrlConfig.orderActivityUrl;
        ProgressDialog.startProgressDialog(context, connectNet, true, url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        MyLog.e(tag, "name  " + name);
        params.put("order_sex", String.valueOf(sex));
        MyLog.e(tag, "sex  " + sex);
        params.put("order_age", age);
        MyLog.e(tag, "age  " + age);
        params.put("contact", phoneNumer);
        MyLog.e(tag, "contact  " + phoneNumer);
        params.put("remark", remark);
        MyLog.e(tag, "remark  " + remark);
        params.put("activity_id", String.valueOf(activityId));
        MyLog.e(tag, "activity_id  " + activityId);
        // A new ConnectNet is created for each request.
        connectNet = new ConnectNet(context);
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    /**
     * Same fields as sendAppointInfor, but the remark is sent as "symptom" and the id as "log_id"
     * to orderClinicalUrl.
     */
    public void sendClinicalAppointInfor() {
        String url = UrlConfig.orderClinicalUrl;
        ProgressDialog.startProgressDialog(context, connectNet, true, url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        MyLog.e(tag, "name  " + name);
        params.put("order_sex", String.valueOf(sex));
        MyLog.e(tag, "sex  " + sex);
        params.put("order_age", age);
        MyLog.e(tag, "age  " + age);
        params.put("contact", phoneNumer);
        MyLog.e(tag, "contact  " + phoneNumer);
        params.put("symptom", remark);
        MyLog.e(tag, "symptom  " + remark);
        params.put("log_id", String.valueOf(activityId));
        MyLog.e(tag, "log_id  " + activityId);
        connectNet = new ConnectNet(context);
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_appoint_detection_submit:
            // The values are not trimmed, so a name made only of spaces passes the empty check;
            // age and remark are sent unchecked.
            name = nameText.getText().toString();
            age = ageText.getText().toString();
            phoneNumer = numberText.getText().toString();
            remark = remarkEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            MyLog.e(tag, "phoneNumer  " + phoneNumer);
            MyLog.e(tag, "PhoneNumberUtils.checkMobileNumber(phoneNumer)  " + PhoneNumberUtils.checkMobileNumber(phoneNumer));
            if (!PhoneNumberUtils.checkMobileNumber(phoneNumer)) {
                Toast.makeText(context, "手机号码输入有误，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            // activity type 2 is a clinical appointment
            if (UserInfor.user_activity_type == 2) {
                sendClinicalAppointInfor();
            } else {
                sendAppointInfor();
            }
            break;
        case R.id.common_left_img:
            AppointGeneDetectionActivity.this.finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 友盟统计
        MyLog.e("umeng", "统计onResume： " + tag);
        // Paired with onPageEnd and onPause in onPause under the same tag, so the analytics page
        // time covers only the visible period.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 友盟统计
        MyLog.e("umeng", "统计onPause： " + tag);
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    };

}
