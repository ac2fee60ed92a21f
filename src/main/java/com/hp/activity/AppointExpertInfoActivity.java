/*
 * Books an appointment with one doctor and links an optional medical record to it. onCreate reads
 * the doctor id and builds the form. Each onResume clears the record list and calls
 * getMedicalRecs, whose reply reaches the handler as message 2; getJsonData appends the rows
 * there, and the row whose id equals medicalId is marked as chosen. medicalId is set either by
 * tapping a row or by the record returned to onActivityResult from the 选择 screen. Android calls
 * onActivityResult before onResume, so the reload that follows can mark that record. Submitting
 * checks the name and phone, then appiontExpert posts the booking; the handler either finishes
 * with result 1 or shows a failure toast.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.AppointMedicalAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.MedicalRecordModel;
import com.hp.utils.PhoneNumberUtils;
import com.hp.utils.ProgressDialog;
import com.hp.widget.SetListViewHeight;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for booking an appointment with one doctor; the doctor comes from the "doctorId" extra and
 * the chosen medical record from the list below the form or through 选择.
 */
public class AppointExpertInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate and passed to toasts, the network helper and the list
     * adapter.
     */
    private Context context;
    private View includeView;
    private ImageView includeBackImg;
    private TextView includeTitleView;
    private EditText causeEdit;
    private TextView nameText;
    private TextView sexTextView;
    private RadioGroup sexRadioGroup;
    /**
     * Label text of the checked sex radio button, copied into sexTextView whenever the choice
     * changes.
     */
    private String strSex;
    private TextView ageText;
    private TextView numberText;
    private ScrollView scrollView;
    private Button submitBtn;
    private Button selectMedicalBtn;
    private View medicalListLayout;
    private AppointMedicalAdapter medicalAdapter;
    private ListView medicalList;
    private View medicalLayout;
    private ImageView pointImg;
    private View addMedicalLayout;
    private TextView medicalNameView;
    private TextView medicalSexAgeView;
    private String tag = "AppointExpertInfoActivity";
    private ConnectNet connectNet;
    /**
     * 1 while the button with id activity_appoint_detection_man is checked, 0 for any other
     * button.
     */
    private int sex = 1;
    /**
     * Stays -1 until a record row is tapped or one is picked through 选择, and -1 is then sent as
     * case_id, so an appointment can be made with no record chosen.
     */
    private int medicalId = -1;
    private MedicalRecordModel medicalRecordModel;
    private ArrayList<MedicalRecordModel> medicalRecordModels;
    /**
     * Whether the record list is shown. It starts false, so the first tap on medicalLayout opens
     * the list and switches the arrow to arrow_down.
     */
    private boolean isOpen = false;
    private String cause;
    /**
     * name, age, phoneNumer and cause are read again and trimmed from the form on every submit,
     * just before validation.
     */
    private String userId, token, name, age, phoneNumer;
    /**
     * Read once in onCreate; it is 0 when the starting intent has no "doctorId" extra.
     */
    private int doctorId;

    // what 0/1: appointment succeeded/failed, 2: medical records loaded
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The handler is built during field initialisation on the main thread, so this runs on the
        // main thread and can update views and finish the activity.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                MyLog.e(tag, "handleMessage ");
                ProgressDialog.stopProgressDialog();
                // Success is reported whatever the response body contains; the body is only
                // logged.
                Toast.makeText(context, "预约成功", Toast.LENGTH_SHORT).show();
                if (msg.obj != null) {
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                }
                // Result code 1 with isOrder=1 tells a caller that started this screen for a
                // result that the booking went through.
                Intent intent = new Intent();
                intent.putExtra("isOrder", 1);
                setResult(1, intent);
                finish();
                break;
            case 1:
                // Only the dialog is closed and a toast shown; the screen stays open with the form
                // still filled, so the user can submit again.
                ProgressDialog.stopProgressDialog();
                Toast.makeText(context, "预约失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (msg.obj != null) {
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    // getJsonData appends to the shared list, which onResume emptied before
                    // sending the request, so rows are not duplicated.
                    getJsonData(response);
                    // The booking's record (tapped here or picked through 选择) shows as chosen.
                    int selected = -1;
                    // Example: medicalId 42 with record ids 17, 42, 9 gives selected 1. If no id
                    // matches, for instance while medicalId is still -1, selected stays -1 and no
                    // row is marked. When ids repeat, the last match wins.
                    for (int i = 0; i < medicalRecordModels.size(); i++) {
                        if (medicalRecordModels.get(i).getMedicalId() == medicalId)
                            selected = i;
                    }
                    medicalAdapter.setSelectedPosition(selected);
                    medicalAdapter.notifyDataSetChanged();
                    // Recomputed after each load because the number of rows has changed.
                    SetListViewHeight.setListViewHeightBasedOnChildren(medicalList);
                }
                break;

            // The records request also passes 3, which has no case here and ends in default,
            // leaving the list as it is.
            default:
                break;
            }
        };
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_expert_input);
        context = this;
        // One helper, created before initView, serves the records request, the booking request and
        // the progress dialog.
        connectNet = new ConnectNet(context);
        doctorId = getIntent().getIntExtra("doctorId", 0);
        initView();
    }

    /**
     * Must run after setContentView, because every lookup here goes through the inflated layout.
     */
    public void initView() {
        includeView = findViewById(R.id.activity_appoint_input_common_title);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("预约医生");
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setImageResource(R.drawable.back);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.activity_appoint_input_scrollview);
        scrollView.requestDisallowInterceptTouchEvent(true);

        nameText = (TextView) findViewById(R.id.activity_appoint_input_name);
        sexTextView = (TextView) findViewById(R.id.activity_input_sexView);
        sexRadioGroup = (RadioGroup) findViewById(R.id.activity_appoint_input_radioGroup_sex);
        // The layout must check one sex button by default: getCheckedRadioButtonId returns -1 when
        // none is checked, and the lookup then finds no view.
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
        ageText = (TextView) findViewById(R.id.activity_appoint_input_age);

        numberText = (TextView) findViewById(R.id.activity_appoint_input_number);
        causeEdit = (EditText) findViewById(R.id.activity_input_cause);

        submitBtn = (Button) findViewById(R.id.activity_appoint_input_submit);
        submitBtn.setOnClickListener(this);

        selectMedicalBtn = (Button) findViewById(R.id.activity_appoint_input_selectBtn);
        selectMedicalBtn.setOnClickListener(this);
        medicalLayout = findViewById(R.id.activity_appoint_input_medicalLayout);
        medicalLayout.setOnClickListener(this);
        medicalListLayout = findViewById(R.id.activity_appoint_medical_layout);
        pointImg = (ImageView) findViewById(R.id.activity_appoint_input_medicalArrow);
        medicalList = (ListView) findViewById(R.id.activity_appoint_medical_list);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it is attached only through addFooterView below.
        View footerView = mInflater.inflate(R.layout.medical_record_item_footer, null, false);
        addMedicalLayout = footerView.findViewById(R.id.activity_medical_record_item_add);
        addMedicalLayout.setOnClickListener(this);
        // Passing false for isSelectable keeps the footer out of onItemClick, so positions there
        // always index medicalRecordModels; the footer gets its clicks through addMedicalLayout
        // instead. It is added before setAdapter.
        medicalList.addFooterView(footerView, null, false);
        medicalRecordModels = new ArrayList<MedicalRecordModel>();
        // The adapter holds the same list object that getJsonData and onResume change, so those
        // methods only need to notify it afterwards.
        medicalAdapter = new AppointMedicalAdapter(context, medicalRecordModels);
        medicalList.setAdapter(medicalAdapter);
        medicalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyLog.e(tag, "父控件选中position " + position);
                // A tap replaces any earlier choice, including one returned through 选择.
                medicalAdapter.setSelectedPosition(position);
                medicalAdapter.notifyDataSetInvalidated();
                medicalId = medicalRecordModels.get(position).getMedicalId();
            }
        });
    }

    /**
     * Always asks for page 1 with UserInfor.PAGE_ITEM_COUNT rows and lasted_id 0, so only the
     * first page of records ever appears; the reply arrives in the handler as message 2.
     */
    public void getMedicalRecs() {

        String url = UrlConfig.getMedicalCaseUrl;
        Map<String, String> params = new HashMap<String, String>();
        int currentPage = 1;
        params.put("p", String.valueOf(currentPage));
        MyLog.e(tag, "currentPage  " + currentPage);

        int pageItemCount = UserInfor.PAGE_ITEM_COUNT;
        params.put("ps", String.valueOf(pageItemCount));
        int lastedId = 0;
        params.put("lasted_id", String.valueOf(lastedId));
        connectNet.accessNetwork(1, url, params, handler, 2, 3);
    }

    /**
     * Expects {"data":{"list":[...]}} where each item has case_id, case_name, case_info and
     * case_date. A missing key throws a JSONException that is caught and printed; rows parsed
     * before it stay in the list and the rest are skipped.
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                // The field is overwritten on every pass, so afterwards it holds only the last
                // parsed record.
                medicalRecordModel = new MedicalRecordModel();
                medicalRecordModel.setMedicalId(jsonObject2.getInt("case_id"));
                medicalRecordModel.setPatientName(jsonObject2.getString("case_name"));
                medicalRecordModel.setPatientDisease(jsonObject2.getString("case_info"));
                medicalRecordModel.setTime(jsonObject2.getString("case_date"));
                medicalRecordModels.add(medicalRecordModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog opens before the request, and both result messages, 0 and 1, close it in
     * the handler. case_id is -1 when no record was chosen.
     */
    public void appiontExpert() {
        String url = UrlConfig.orderDoctorUrl;
        ProgressDialog.startProgressDialog(context, connectNet, true, url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_name", name);
        MyLog.e(tag, "name  " + name);
        params.put("order_phone", phoneNumer);
        MyLog.e(tag, "number  " + phoneNumer);
        params.put("doctor_id", String.valueOf(doctorId));
        MyLog.e(tag, "doctorId  " + doctorId);
        params.put("user_cause", cause);
        MyLog.e(tag, "user_cause  " + cause);
        params.put("case_id", String.valueOf(medicalId));
        MyLog.e(tag, "case_id  " + medicalId);
        params.put("order_type", String.valueOf(5));
        MyLog.e(tag, "case_id  " + medicalId);
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only an empty name and a mobile number that checkMobileNumber rejects stop the submit.
        // Age and cause are not checked, so an empty cause is sent as "".
        case R.id.activity_appoint_input_submit:
            name = nameText.getText().toString().trim();
            age = ageText.getText().toString().trim();
            phoneNumer = numberText.getText().toString().trim();
            cause = causeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(context, "请联系人姓名", Toast.LENGTH_SHORT).show();
                return;
            }

            // checkPhoneNumber is only logged here; the decision just below uses
            // checkMobileNumber.
            MyLog.e(tag, "checkPhoneNumber:  " + PhoneNumberUtils.checkPhoneNumber(phoneNumer));
            if (!PhoneNumberUtils.checkMobileNumber(phoneNumer)) {
                Toast.makeText(context, "联系电话输入有误，请重新输入！", Toast.LENGTH_SHORT).show();
                return;
            }
            appiontExpert();
            break;
        case R.id.common_left_img:
            AppointExpertInfoActivity.this.finish();
            break;
        case R.id.activity_appoint_input_medicalLayout:
            // Toggles the record list and its arrow; the list keeps its rows while hidden.
            if (isOpen) {
                isOpen = false;
                pointImg.setImageResource(R.drawable.arrow_up);
                medicalListLayout.setVisibility(View.GONE);
            } else {
                isOpen = true;
                pointImg.setImageResource(R.drawable.arrow_down);
                medicalListLayout.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.activity_appoint_input_selectBtn:
            Intent intent = new Intent(this, ElectronicMedicalRecActivity.class);
            intent.setAction("select_medical_action");
            // Request code 1: onActivityResult takes the picked record as this booking's record.
            startActivityForResult(intent, 1);
            break;
        case R.id.activity_medical_record_item_add:
            Intent intent1 = null;
            // Opens the record editor when logged in and the login screen otherwise.
            if (UserInfor.getIsLogin(context)) {
                Toast.makeText(context, "添加我的电子病历", Toast.LENGTH_SHORT).show();
                intent1 = new Intent(this, CreateMedicalActivity.class);
            } else {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                intent1 = new Intent(this, LoginActivity.class);
            }
            // Records added there appear on return, because onResume reloads the list.
            startActivity(intent1);

            break;

        default:
            break;
        }
    }

    /**
     * 选择 returns the record picked in ElectronicMedicalRecActivity under "medical" with result
     * code 1; it becomes the booking's record, shown as chosen when onResume reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1 && data != null) {
            // The "medical" extra must hold a MedicalRecordModel; only its id is kept, and the
            // list reload in onResume marks that row.
            medicalId = ((MedicalRecordModel) data.getSerializableExtra("medical")).getMedicalId();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing is needed because getJsonData appends; without it, every return to this screen
        // would add the same rows again.
        if (medicalRecordModels != null && medicalRecordModels.size() > 0) {
            medicalRecordModels.clear();
            medicalAdapter.notifyDataSetChanged();
        }
        getMedicalRecs();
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
