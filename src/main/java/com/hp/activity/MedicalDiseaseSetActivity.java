/*
 * Lets the user pick a disease from a grid, then a patient stage, and a disease stage only for the
 * treatment stage, and returns the choice to the caller as a result. The disease list comes from
 * the local database first. Only when that list is empty is it fetched from the server: the
 * handler parses it into the same list the grid adapter holds and writes it back to the database.
 * The stage section becomes visible once the list has entries. The illness, illnessId, key1 and
 * key2 fields hold the selections, and the next button checks them before packing them into the
 * result intent.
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

public class MedicalDiseaseSetActivity extends Activity implements View.OnClickListener {
	
	private String tag = "MedicalDiseaseSetActivity";
	
	private Context context;
	private View includeView;
	private TextView includeTitle;
	private ImageView includeImg;
	private ScrollView scrollView;
	private CircularImage circularImage;
	private MyGridView gridView;
	private PrivateStateDiseaseAdapter diseaseAdapter;
	private ArrayList<ProvinceCityModel> diseaseModels;
	private ProvinceCityModel diseaseModel;
	private View stageLayout;
	
	private RadioGroup stageGroup;
	private View diseaseStateSetLayout;
	private RadioGroup diseaseGroup;
	private Button nextBtn;
	
	private String action;
	/**
	 * An empty string means nothing has been chosen yet. onClick treats an empty illness or key1
	 * as a missing choice and shows a prompt.
	 */
	private String illness = "";
	private String illnessId = "";
	private String key1 = "";
	/**
	 * Required only when key1 is the treatment stage. It keeps its last value if the user later
	 * switches to another stage, and it is always put into the result intent.
	 */
	private String key2 = "";
	
	private DatabaseUtils dbUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_state_set);
		
		context = this;
		
		action = this.getIntent().getAction();
		
		// Created before initView, because initView reads the cached disease list through it.
		dbUtil = new DatabaseUtils (context);

		initView();
	}
	
	public void initView() {
	  
	    includeView = findViewById(R.id.activity_private_state_set_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("状态设置");
		includeImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeImg.setImageResource(R.drawable.back);
		includeImg.setVisibility(View.VISIBLE);
		includeImg.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.activity_private_state_set_scrollview);
		scrollView.requestDisallowInterceptTouchEvent(true);
		circularImage = (CircularImage) findViewById(R.id.activity_private_state_set_photo);
		gridView = (MyGridView) findViewById(R.id.activity_private_state_set_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.e(tag, "父控件选中position " + position);
				// Marks the tapped cell in the adapter and redraws the grid. It then records the
				// disease id, which is kept in the model's province id field, and the name.
				// Finally it scrolls to the bottom so the stage choices below come into view.
				diseaseAdapter.setSelectedPosition(position);
				diseaseAdapter.notifyDataSetInvalidated();
				illnessId = diseaseModels.get(position).getProvinceId();
				illness = diseaseModels.get(position).getName();
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		
		// The adapter receives this same list object, so entries that getDiseaseJsonData appends
		// later show up after notifyDataSetChanged.
		diseaseModels = dbUtil.queryDiseaseInfo();
		diseaseAdapter = new PrivateStateDiseaseAdapter(context, diseaseModels);
		gridView.setAdapter(diseaseAdapter);
		
		stageLayout = findViewById(R.id.activity_private_state_set_stageLayout);
		// With no cached diseases, a network load starts and the stage section is left as the
		// layout defines it. The handler makes the section visible once entries arrive.
		if (diseaseModels.size() == 0) {
			getDiseaseKinds();
		} else {
			stageLayout.setVisibility(View.VISIBLE);
		}
		
		stageGroup = (RadioGroup) findViewById(R.id.activity_private_state_set_stageGroup);
		stageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// diseaseStateSetLayout is looked up further down in initView. This works because
				// the listener runs only on a later user check. Only the treatment stage shows the
				// disease-stage group, and key1 keeps the chosen stage text for the result.
				switch (checkedId) {
				case R.id.activity_private_state_set_stageDiagnosis:
					diseaseStateSetLayout.setVisibility(View.GONE);
					key1 = "诊断期";
					break;
				case R.id.activity_private_state_set_stageTreat:
					diseaseStateSetLayout.setVisibility(View.VISIBLE);
					key1 = "治疗期";
					break;
				case R.id.activity_private_state_set_stageRecovery:
					diseaseStateSetLayout.setVisibility(View.GONE);
					key1 = "康复期";
					break;

				default:
					break;
				}
			}
		});
		
		diseaseGroup = (RadioGroup) findViewById(R.id.activity_private_state_set_disease_stageGroup);
		diseaseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.activity_private_state_set_stageEarly:
					key2 = "早期";
					break;
				case R.id.activity_private_state_set_stageMetaphase:
					key2 = "中期";
					break;
				case R.id.activity_private_state_set_stageAdvanced:
					key2 = "晚期";
					break;
				}
			}
		});
		
		diseaseStateSetLayout = findViewById(R.id.activity_private_state_set_disease_stage_layout);
		
		nextBtn = (Button) findViewById(R.id.activity_private_state_set_next);
		nextBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_private_state_set_next:
			// Checks run in order: disease, then patient stage, then disease stage only when key1
			// is the treatment stage. The first missing choice shows a toast and the activity
			// stays open.
			if (TextUtils.isEmpty(illness)) {
				Toast.makeText(context, "请选择您关注的疾病", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(key1)) {
				Toast.makeText(context, "请选择患者所处阶段", Toast.LENGTH_SHORT).show();
			}else if (key1.equals("治疗期") && TextUtils.isEmpty(key2)) {
				Toast.makeText(context, "请选择患者疾病阶段", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent();
				intent.putExtra("illness_id",illnessId);
				intent.putExtra("illness", illness);
				intent.putExtra("key1", key1);
				intent.putExtra("key2", key2);
				// Result code 1, with extras illness_id, illness, key1 and key2.
				setResult(1, intent);
				finish();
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
	 * 获取数据
	 */
	public void getDiseaseKinds() {
		String url = UrlConfig.getDiseaseListUrl;
		ConnectNet connectNet = new ConnectNet(context);
		// The handler closes this progress dialog on either message code.
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		connectNet.accessNetwork(1, url, null, handler, 0, 1);
		
	}

	/**
	 * Created on the activity's thread, so messages are handled there. For what 0, obj carries the
	 * JSON response: the rows are parsed and appended, the grid is refreshed, and the list is
	 * cached in the database only if it is non-empty. For what 1, the dialog is closed and nothing
	 * else happens.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					
					getDiseaseJsonData(jsonObject);
					diseaseAdapter.notifyDataSetChanged();
					if (diseaseModels.size() > 0) {
						stageLayout.setVisibility(View.VISIBLE);
						dbUtil.insertDiseaseInfoDB(diseaseModels);
					}

				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				break;
			}
		}
	};
	
	/**
	 * 解析JSON数据
	 * @param jsonObject
	 */
	public void getDiseaseJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getDiseaseJsonData  ");

		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			// last_update is stored through UserInfor before the list is read, so it is saved even
			// when parsing of the list fails later.
			String isUpdate = jsonObject1.getString("last_update");
			
			UserInfor.setDiseaseLastUpdate(context, isUpdate);
			
		    JSONArray jsonArray = jsonObject1.getJSONArray("list");
			// Each entry's illness_id and text become the model's province id and name, and the
			// model is appended to diseaseModels. A JSONException ends the loop, and entries
			// already appended stay in the list.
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
	
	
	@Override  
	protected void onResume() {  
	   super.onResume();
	   MyLog.e("umeng", "统计onResume： " + tag);
	   // Paired with the calls in onPause, so MobclickAgent can record this page and the time
	   // spent on it.
	   MobclickAgent.onPageStart(tag); //统计页面
	   MobclickAgent.onResume(this);      //统计时长
	}
	 
	  @Override  
	  protected void onPause() {  
	  super.onPause();
	  MyLog.e("umeng", "统计onPause： " + tag);
	  MobclickAgent.onPageEnd(tag);
	  MobclickAgent.onPause(this);
	  }
	  
	  
}
