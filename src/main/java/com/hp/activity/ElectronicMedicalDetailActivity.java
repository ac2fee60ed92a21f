/*
 * Shows one medical record received as the medical extra, lets the user edit its call name, name,
 * sex and age, and lists its visit records. onCreate copies the record into the stored name, age,
 * sex and case fields before initView fills the views, and onResume fetches the visit list each
 * time the screen comes back. The right button toggles edit mode: the first press enables the
 * fields, and the second validates them, compares them with the stored values and sends an update
 * only if something differs. The handler routes list responses (0), update success (2) and update
 * failure (3); on success it commits the new values and leaves edit mode.
 */
package com.hp.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.AddDocRecordAdapter;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.DocRecordModel;
import com.hp.model.MedicalRecordModel;
import com.hp.utils.ProgressDialog;
import com.hp.widget.SetListViewHeight;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicMedicalDetailActivity extends Activity implements View.OnClickListener{

	private String tag = "ElectronicMedicalDetailActivity";
	private MedicalRecordModel medicalRecordModel;
	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ConnectNet connectNet;
	private ImageView includeBackImg;
    private EditText callEdit;
    /**
     * Stored call name used as the baseline for change detection. Nothing copies it from the
     * record, so the call field opens empty.
     */
    private String strCall = "";
    private String strName = "";
    private EditText nameEdit;
    private RadioGroup sexRadioGroup;
    private TextView sexView;
    /**
     * sexFlag is the saved value and newSexFlag the pending one. Both start at -1 and are made
     * equal from the record. The radio listener changes only newSexFlag, and a successful update
     * copies it back into sexFlag.
     */
    private int sexFlag = -1;
    private int newSexFlag = -1;
    private EditText ageEdit;
    private int caseId;
    private ListView listView;
    private Button includeRightBtn;
    private String VISIT_DETAIL_ACTION = "visit_detail_action";
    private String NEW_VISIT_ACTION = "new_visit_action";
    /**
     * True while the fields are editable; it also decides whether the next right-button press
     * enters edit mode or saves.
     */
    private boolean enable = false;
    private TextView footText;
    private View addDocLayout;
    /**
     * Cleared on entering edit mode and set only when a field differs, so saving with no changes
     * just leaves edit mode without a request.
     */
    private boolean needUpdate = false;
    private Intent intent;
    private AddDocRecordAdapter docRecordAdapter;
    private List<DocRecordModel> docRecordModels; 
    private DocRecordModel model;
    private String diseaseInfo;  //病情
    /**
     * The new values hold the trimmed editor text captured on save. updateMedicalRecord sends
     * them, and they are committed to the stored fields only when the update succeeds.
     */
    private String time,strSex,newSex,newCall,newName,newAge,strAge;
    private int age;
    private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record_detail);
		context = this;
		connectNet = new ConnectNet(context);
		
		Intent intent = getIntent();
		// Without the extra, caseId stays 0, the name stays empty and age stays 0, and the views
		// are still built from those defaults.
		if(intent.getSerializableExtra("medical")!=null){
			MyLog.e(tag, "intent.getSerializableExtra(medical) "+intent.getSerializableExtra("medical"));
			medicalRecordModel = (MedicalRecordModel) intent.getSerializableExtra("medical");
			caseId = medicalRecordModel.getMedicalId();
			strName = medicalRecordModel.getPatientName();
			age = medicalRecordModel.getPatientAge();
		    diseaseInfo = medicalRecordModel.getPatientDisease();
			sexFlag = medicalRecordModel.getPatientSex();
			// The pending sex starts equal to the saved one, so leaving the radio selection alone
			// does not count as a change.
			newSexFlag = sexFlag;
			MyLog.e(tag, "name  "+strName);
			MyLog.e(tag, "sex  "+sexFlag);
			MyLog.e(tag, "age  "+age);
		}
		
		
	    initView();
	}
	
	public void initView(){
		
		includeView = (View) findViewById(R.id.activity_medical_record_detail_common_back);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		if(TextUtils.isEmpty(strName)){
			includeTitleView.setText("电子病历");
		}else{
			includeTitleView.setText(strName+"的电子病历");
		}
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setOnClickListener(this);
		
		includeRightBtn = (Button) findViewById(R.id.common_right_btn);
		includeRightBtn.setVisibility(View.VISIBLE);
		includeRightBtn.setOnClickListener(this);
		
		
		callEdit = (EditText) findViewById(R.id.activity_medical_record_detail_call);
		callEdit.setText(strCall);
		nameEdit = (EditText) findViewById(R.id.activity_medical_record_detail_name);
		nameEdit.setText(strName);
		sexRadioGroup = (RadioGroup) findViewById(R.id.activity_medical_record_detail_radioGroup_sex);
		sexView = (TextView) findViewById(R.id.activity_medical_record_detail_sexView);
		// sexFlag 1 shows 男 and 0 shows 女; any other value leaves strSex unset.
		if(sexFlag==1){
		    strSex = "男";
		}else if(sexFlag==0){
			strSex = "女";
		}
		sexView.setText(strSex);
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// The checked button's label becomes the sex text. Only the man button maps to 1;
				// any other selection maps to 0.
				RadioButton rb = (RadioButton) findViewById(checkedId);
				strSex = rb.getText().toString();
				sexView.setText(strSex);
				if(checkedId== R.id.activity_medical_record_detail_man){
					newSexFlag = 1;
				}else{
					newSexFlag = 0;
				}
			}
		});
		ageEdit = (EditText) findViewById(R.id.activity_medical_record_detail_age);
		ageEdit.setText(age+"");
		
		listView = (ListView) findViewById(R.id.activity_medical_record_detail_list);
		docRecordModels = new ArrayList<DocRecordModel>();
		docRecordAdapter = new AddDocRecordAdapter(context, docRecordModels, R.layout.electronic_medical_detail_item);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(
				R.layout.free_question_item_footer, null, false);
		footText = (TextView) footerView
				.findViewById(R.id.activity_free_question_textView);
		footText.setText("新建就诊记录");
		// The footer is added as not selectable and the list has no header, so item click
		// positions equal docRecordModels indices.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(docRecordAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				
				int docRecordCaseId = docRecordModels.get(position).getId();
                // 进入就诊详情页面
				Intent intent = new Intent(context, VisitRecordDetailActivity.class);
				intent.putExtra("visitId", docRecordCaseId);
				startActivity(intent);
				
			}
		});
        addDocLayout = (View) findViewById(R.id.activity_free_question_addPerson);
        addDocLayout.setOnClickListener(this);
        setViewEdit(enable);
		
	}
	/**
	 * In edit mode the radio group appears and is pre-checked from the saved sex: sexFlag 0 checks
	 * child 1, and any other value checks child 0. When the selection actually changes, checking a
	 * child fires the group listener, which updates strSex, sexView and newSexFlag. The call, name
	 * and age fields follow the flag, and the sex text stays visible in both modes.
	 */
	public void setViewEdit(boolean enable){
		
		if(enable){
			includeRightBtn.setText("完成");
			sexRadioGroup.setVisibility(View.VISIBLE);
			MyLog.e(tag, "sex  "+sexFlag);
			if(sexFlag==0){
			    checkRadioGroup(1);
			}else{
				checkRadioGroup(0);
			}
		}else{
			includeRightBtn.setText("编辑");
			sexRadioGroup.setVisibility(View.INVISIBLE);
		}
		
		callEdit.setEnabled(enable);
		nameEdit.setEnabled(enable);
		
		ageEdit.setEnabled(enable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： "+tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
		// Loading here rather than in onCreate reloads the visit list after returning from the
		// visit detail or create-visit screens.
		getMedicalDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： "+tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Requests the visits of caseId with fixed p 1 and ps 8 values and the stored user id. A
	 * response comes back to the handler as what 0.
	 */
	public void getMedicalDetail(){
    	
        String url = UrlConfig.getMedicalCaseDetailUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(1));
		params.put("ps", String.valueOf(8));
		userId = (String) SharedPreferencesMgr.getSharedPreferences(context,
				UserInfor.USER_ID, 1, UserInfor.DEFAULT_USER_ID);
		params.put("user_id", userId);
		MyLog.e(tag, "userId  "+userId);
		params.put("case_id", String.valueOf(caseId));
		MyLog.e(tag, "caseId  "+caseId);
  	    connectNet.accessNetwork(1, url, params, handler, 0,1);
  	    
    }
	
	
    /**
     * Rebuilds the visit list from data.list, clearing it first so a reload replaces rows instead
     * of appending them. The list instance stays the one bound to the adapter. A JSONException
     * ends the loop, and rows parsed before it remain.
     */
    public void getJsonData(JSONObject jsonObject){
		
		MyLog.e(tag, "getJsonData  ");
		if(docRecordModels!=null&&docRecordModels.size()!=0){
			docRecordModels.clear();
			MyLog.e(tag, "docRecordModels.clear()");
		}
		MyLog.e(tag, "docRecordModels.size: "+docRecordModels.size());
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  "+jsonObject1.toString());
			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  "+jsonObject2.toString());
				model = new DocRecordModel();
				model.setId(jsonObject2.getInt("visit_id"));
				model.setHos(jsonObject2.getString("visit_hospital"));
				model.setDept(jsonObject2.getString("visit_subject"));
				model.setTime(jsonObject2.getString("visit_time"));
				docRecordModels.add(model);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.e(tag, "JSONException  "+e.getMessage());
		}
	}
    
    /**
     * The adapter is notified before the height is recomputed from the list's children, so the
     * measurement includes the new rows.
     */
    public void setListAdapter(){

    	docRecordAdapter.notifyDataSetChanged();
    	SetListViewHeight.setListViewHeightBasedOnChildren(listView);
	}
    
	/**
	 * 处理就诊记录获取和病历更新的结果
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					getJsonData(jsonObject);
					setListAdapter();
				}
				break;
			case 2:
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					ProgressDialog.stopProgressDialog();
					
					// Pending values are committed only after the server confirms, so after a
					// failed update the stored baseline is unchanged and the next save still sees
					// the edits as changes.
					strCall = newCall;
					strName = newName;
					sexFlag = newSexFlag;
					age = Integer.parseInt(newAge);
					enable = false;
					setViewEdit(enable);
					
					Toast.makeText(context, "电子病历更新成功", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 3:
				// Failure leaves edit mode on, with the entered values still in the fields for
				// another try.
				ProgressDialog.stopProgressDialog();
				Toast.makeText(context, "电子病历更新失败", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.common_right_btn:
			if(!enable){
				needUpdate = false;
				enable = true;
				setViewEdit(enable);
			}else{
				// The checks run in order call, name, age; the first empty one shows its toast and
				// edit mode stays on.
				newCall = callEdit.getText().toString().trim();
				newName = nameEdit.getText().toString().trim();
				newAge = ageEdit.getText().toString().trim();
				
				if(TextUtils.isEmpty(newCall)){
					Toast.makeText(context, "请输入称呼！", Toast.LENGTH_SHORT).show();
				}
				else if(TextUtils.isEmpty(newName)){
					Toast.makeText(context, "请输入姓名！", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(newAge)){
					Toast.makeText(context, "请输入年龄！", Toast.LENGTH_SHORT).show();
				}else{
					MyLog.e(tag, "!newCall.equals(strCall): "+(!newCall.equals(strCall)));
					MyLog.e(tag, "!newName.equals(strCall): "+(!newName.equals(strName)));
					MyLog.e(tag, "newSexFlag != sexFlag: "+(newSexFlag != sexFlag));
					MyLog.e(tag, "!newAge.equals(age): "+(!newAge.equals(age+"")));
					// Age is compared as text with the stored int, so with age 30 the input 30 is
					// unchanged but 030 counts as a change.
					if (!newCall.equals(strCall)
							|| !newName.equals(strName)
							|| newSexFlag != sexFlag
							|| !newAge.equals(age+"")) {
						MyLog.e(tag, "进入判断 ");
						needUpdate = true;
					}
					MyLog.e(tag, "needUpdate "+needUpdate);
					if(needUpdate){
						updateMedicalRecord();
					}else{
						enable = false;
						setViewEdit(enable);
					}
					
				}
				
			}
			break;
		// Opens CreateVisitRecActivity for this caseId; returning runs onResume, which reloads the
		// visit list.
		case R.id.activity_free_question_addPerson: {
			Toast.makeText(context, "添加就诊记录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, CreateVisitRecActivity.class);
			intent.putExtra("caseId", caseId);
			startActivity(intent);
			break;
		}

		default:
			break;
		}
		
	}

	/**
	 * Starts a progress dialog bound to this url before sending. The handler stops it on both
	 * success (2) and failure (3). Sends the pending values together with the record's case_id.
	 */
	public void updateMedicalRecord(){
		
		String url = UrlConfig.updateMedicalCaseUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true,url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("case_nick_name", newCall);
        MyLog.e(tag, "call  "+newCall);
        params.put("case_name", newName);
        MyLog.e(tag, "name  "+newName);
        params.put("case_sex", String.valueOf(newSexFlag));
        MyLog.e(tag, "sexFlag  "+newSexFlag);
        params.put("case_age", newAge);
        MyLog.e(tag, "age  "+newAge);
        params.put("case_id", String.valueOf(caseId));
		MyLog.e(tag, "caseId  "+caseId);
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}
	
	/**
	 * position is a child index within the radio group; the child there is cast to RadioButton and
	 * checked.
	 */
	public void checkRadioGroup(int position) {
		RadioButton button = (RadioButton) sexRadioGroup
				.getChildAt(position);
		button.setChecked(true);
		MyLog.e(tag, "position  "+position);
	}
  
}
