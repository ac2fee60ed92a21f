/*
 * Lets the user choose a followed disease, a treatment stage and, only in the treatment stage, a
 * disease stage, then opens TimeStateSetActivity. Choices are not passed in the Intent but written
 * to static temp fields of UserInfor, which onClick validates and the next screen can read.
 * Disease options come from the local database; when that is empty, getDiseaseKinds fetches them
 * and the handler parses the reply into the same list the adapter holds, preselects the saved
 * disease and caches the list. Saved choices read in onCreate seed the temp fields and check the
 * matching radio buttons before the listeners are attached.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.PrivateStateDiseaseAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.database.DatabaseUtils;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.ProvinceCityModel;
import com.hp.utils.ProgressDialog;
import com.hp.widget.CircularImage;
import com.hp.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateStateSetActivity extends Activity implements View.OnClickListener{

    /**
     * Used both as the log tag and as the page name reported to MobclickAgent in onResume and
     * onPause.
     */
    private String tag = "PrivateStateSetActivity";
    private Context context;
    private View includeView;
    private TextView includeTitle;
    private ImageView includeImg;
    
    private Button nextBtn;
    private ScrollView scrollView;
    private CircularImage circularImage;
    
    private View diseaseStateSetLayout;
    private MyGridView gridView;
    private PrivateStateDiseaseAdapter diseaseAdapter;
    private RadioGroup stageGroup;
    private RadioGroup diseaseGroup;
    
    /**
     * Backing list of the grid adapter; getDiseaseJsonData appends to this same instance, so
     * notifyDataSetChanged is enough to show fetched items. Each ProvinceCityModel holds a disease
     * name in name and its illness id in provinceId.
     */
    private ArrayList<ProvinceCityModel> diseaseModels;
    private ProvinceCityModel diseaseModel;
    private String diseaseId;
    private String disease;
    private String state;
    private String diseaseState;
    private View stageLayout;
    private DatabaseUtils dbUtil;
    /**
     * Index in diseaseModels of the saved disease, found by setSelectPosition.
     */
    private int location;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_state_set);
        context = this;
        dbUtil = new DatabaseUtils(context);
        // Saved values may be null; a null state or disease stage skips the matching preselection
        // in initView.
        diseaseId = UserInfor.getDiseaseId(context);
        disease = UserInfor.getDiseaseName(context);
        state = UserInfor.getDiseaseTreatStage(context); //疾病状态：诊断期 、 治疗期、 康复期
        diseaseState = UserInfor.getDiseaseStage(context); //患病阶段
        
        MyLog.e(tag, "disease_id  " + diseaseId);
        initView();
    }

    public void initView() {

        includeView = (View) findViewById(R.id.activity_private_state_set_common_title);
        includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitle.setText("状态设置");
        includeImg = (ImageView) includeView.findViewById(R.id.common_left_img);
        includeImg.setImageResource(R.drawable.back);
        includeImg.setVisibility(View.VISIBLE);
        includeImg.setOnClickListener(this);
        
        scrollView = (ScrollView) findViewById(R.id.activity_private_state_set_scrollview);
        scrollView.requestDisallowInterceptTouchEvent(true);
        
        circularImage = (CircularImage) findViewById(R.id.activity_private_state_set_photo);
        diseaseStateSetLayout = findViewById(R.id.activity_private_state_set_disease_stage_layout);
        gridView = (MyGridView) findViewById(R.id.activity_private_state_set_gridview);
        // A tap marks the cell in the adapter, stores that disease's name and id as the pending
        // choice, and scrolls to the bottom so the stage options below the grid come into view.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                MyLog.e(tag, "父控件选中position " + position );
                diseaseAdapter.setSelectedPosition(position);
                diseaseAdapter.notifyDataSetInvalidated();
                UserInfor.temp_user_state_disease = diseaseModels.get(position).getName();
                UserInfor.temp_user_state_disease_id = diseaseModels.get(position).getProvinceId();
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        
        // An empty cache triggers a network fetch; the stage layout is then made visible only once
        // the reply brings at least one disease.
        diseaseModels = dbUtil.queryDiseaseInfo();
        diseaseAdapter = new PrivateStateDiseaseAdapter(context, diseaseModels);
        
        stageLayout = (View) findViewById(R.id.activity_private_state_set_stageLayout);
        
        MyLog.e(tag, "disease  " + UserInfor.getDiseaseName(context));
        MyLog.e(tag, "diseaseModels.size()  " + diseaseModels.size());
        if(diseaseModels.size() == 0){
            getDiseaseKinds();
        }else{
            // Preselection runs only with a saved disease name; otherwise the temp disease fields
            // keep whatever they held and Next asks for a disease until one is tapped.
            if(!TextUtils.isEmpty(disease)){
                setSelectPosition();
            }
            stageLayout.setVisibility(View.VISIBLE);
        }
        
        gridView.setAdapter(diseaseAdapter);
        
        stageGroup = (RadioGroup) findViewById(R.id.activity_private_state_set_stageGroup);
        MyLog.e(tag, "state  " + UserInfor.getDiseaseTreatStage(context));
        // Seeding temp_user_state_state here lets Next pass the stage check without touching the
        // group. Only 治疗期 shows the disease-stage section; any other saved text sets the temp
        // value but checks no button. check() runs before the listener below is attached, so
        // preselection does not trigger it.
        if(state != null){
            UserInfor.temp_user_state_state = state;
            if(state.equals("诊断期")){
                diseaseStateSetLayout.setVisibility(View.GONE);
                stageGroup.check(R.id.activity_private_state_set_stageDiagnosis);
            }else if(state.equals("治疗期")){
                diseaseStateSetLayout.setVisibility(View.VISIBLE);
                stageGroup.check(R.id.activity_private_state_set_stageTreat);
            }else if(state.equals("康复期")){
                diseaseStateSetLayout.setVisibility(View.GONE);
                stageGroup.check(R.id.activity_private_state_set_stageRecovery);
            }
        }
        stageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Diagnosis and recovery hide the disease-stage section and clear its temp value,
                // so a stage picked earlier is not carried over; treatment shows it and keeps the
                // last value.
                switch (checkedId) {
                case R.id.activity_private_state_set_stageDiagnosis:
                    diseaseStateSetLayout.setVisibility(View.GONE);
                    UserInfor.temp_user_state_state = "诊断期";
                    UserInfor.temp_user_state_disease_state = "";
                    MyLog.e(tag, "stageGroup 诊断期");
                    break;
                case R.id.activity_private_state_set_stageTreat:
                    diseaseStateSetLayout.setVisibility(View.VISIBLE);
                    UserInfor.temp_user_state_state = "治疗期";
                    MyLog.e(tag, "stageGroup 治疗期");
                    break;
                case R.id.activity_private_state_set_stageRecovery:
                    diseaseStateSetLayout.setVisibility(View.GONE);
                    UserInfor.temp_user_state_state = "康复期";
                    UserInfor.temp_user_state_disease_state = "";
                    MyLog.e(tag, "stageGroup 康复期");
                    break;
                default:
                    break;
                }
            }
        });
        diseaseGroup = (RadioGroup) findViewById(R.id.activity_private_state_set_disease_stageGroup);
        MyLog.e(tag, "disease_state  " + UserInfor.getDiseaseStage(context));
        // The disease stage is seeded even when the saved state is not 治疗期; switching to diagnosis
        // or recovery later clears it again.
        if(diseaseState != null){
            UserInfor.temp_user_state_disease_state = diseaseState;
            if(diseaseState.equals("早期")){
                diseaseGroup.check(R.id.activity_private_state_set_stageEarly);
            }else if(diseaseState.equals("中期")){
                diseaseGroup.check(R.id.activity_private_state_set_stageMetaphase);
            }else if(diseaseState.equals("晚期")){
                diseaseGroup.check(R.id.activity_private_state_set_stageAdvanced);
            }
        }
        diseaseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.activity_private_state_set_stageEarly:
                    UserInfor.temp_user_state_disease_state = "早期";
                    break;
                case R.id.activity_private_state_set_stageMetaphase:
                    UserInfor.temp_user_state_disease_state = "中期";
                    break;
                case R.id.activity_private_state_set_stageAdvanced:
                    UserInfor.temp_user_state_disease_state = "晚期";
                    break;
                default:
                    break;
                }
            }
        });
        nextBtn = (Button) findViewById(R.id.activity_private_state_set_next);
        nextBtn.setOnClickListener(this);
    }
    
    /**
     * Linear scan by exact name; the first match sets location, the temp id and name, and the
     * adapter selection, then stops. With no match none of these change. It must run after
     * diseaseModels is filled, which is why both the cache path and the handler call it only when
     * items exist.
     */
    public void setSelectPosition(){
        int count = diseaseAdapter.getCount();
        for(int i = 0; i < count; i++){
            
            MyLog.e(tag, "diseaseModels.get(i).getName()  " + diseaseModels.get(i).getName() + "   " + (disease.equals(diseaseModels.get(i).getName())));
            if(disease != null){
                if(disease.equals(diseaseModels.get(i).getName())){
                    location = i;
                    
                    UserInfor.temp_user_state_disease_id = diseaseModels.get(i).getProvinceId();
                    UserInfor.temp_user_state_disease = disease;
                    
                    diseaseAdapter.setSelectedPosition(location);
                    break;
                }
            }
        }
    }
    
    /**
     * Checks run in order, so only the first missing choice is reported: disease, then stage, then
     * disease stage but only for 治疗期. For example state 诊断期 with an empty disease stage passes and
     * opens the next screen. This activity is not finished, so back returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_private_state_set_next:
            
            if(TextUtils.isEmpty(UserInfor.temp_user_state_disease)){
                Toast.makeText(context, "请选择您关注的疾病", Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(UserInfor.temp_user_state_state)){
                Toast.makeText(context, "请选择患者所处阶段", Toast.LENGTH_SHORT).show();
            }else if(UserInfor.temp_user_state_state.equals("治疗期") && TextUtils.isEmpty(UserInfor.temp_user_state_disease_state)){
                Toast.makeText(context, "请选择患者疾病阶段", Toast.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(this, TimeStateSetActivity.class);
                startActivity(intent);
            }
            
            break;
        case R.id.common_left_img:
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * Shows a progress dialog tied to this connection; the reply comes back through handler, where
     * message 0 carries a JSONObject and 1 ends the request without data.
     */
    public void getDiseaseKinds(){
        String url = UrlConfig.getDiseaseListUrl;
        ConnectNet connectNet = new ConnectNet(context);
        ProgressDialog.startProgressDialog(context, connectNet, true, url);
        connectNet.accessNetwork(1, url, null, handler, 0, 1);
        
    }
    
    /**
     * Runs on the main thread, so it can update views directly. An empty or failed parse leaves
     * count at zero: nothing is cached, the stage layout is not shown and no disease is
     * preselected, so a later visit fetches again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                ProgressDialog.stopProgressDialog();
                if (msg.obj != null) {
                    JSONObject response = (JSONObject)msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    getDiseaseJsonData(response);
                    diseaseAdapter.notifyDataSetChanged();
                    int count = diseaseAdapter.getCount();
                    if(count > 0){
                        stageLayout.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(disease)){
                            setSelectPosition();
                        }
                        dbUtil.insertDiseaseInfoDB(diseaseModels);
                    }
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
     * Expects data.last_update and data.list, whose items carry text and illness_id. A
     * JSONException stops the loop, keeping any items already appended; a missing data or
     * last_update adds none.
     */
    public void getDiseaseJsonData(JSONObject jsonObject){
        MyLog.e(tag, "getDiseaseJsonData  ");
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            String isUpdate = jsonObject1.getString("last_update");
            UserInfor.setDiseaseLastUpdate(context, isUpdate);
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject1  " + jsonObject2.toString());
                diseaseModel = new ProvinceCityModel();
                diseaseModel.setName(jsonObject2.getString("text"));
                diseaseModel.setProvinceId(jsonObject2.getString("illness_id"));
                MyLog.e(tag, "column_id  " + jsonObject2.getString("illness_id"));
                MyLog.e(tag, "column_text  " + jsonObject2.getString("text"));
                diseaseModels.add(diseaseModel);
            }
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
    // 在onResume中调用
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        MobclickAgent.onPageStart(tag); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    // 在onPause中调用
    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }
}
