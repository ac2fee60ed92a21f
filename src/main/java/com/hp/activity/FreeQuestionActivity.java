/*
 * Lets a user pick one of their followed people and submit a free question about them. onResume
 * posts the user id and token through a Volley queue, getJsonData parses the reply into a fresh
 * list, and message 0 on the handler installs that list and rebuilds the adapter. Tapping the
 * picker row swaps between the people list and the question box, and choosing a row stores that
 * person's id in peopleId. A submit tap checks that a person was chosen and that the trimmed
 * description has at least 10 characters. sendQuestion then posts setParams through ConnectNet,
 * and message 2 opens the new question's detail screen.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.FreeQuestionPersonAdapter;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.NormalPostRequest;
import com.hp.log.MyLog;
import com.hp.model.PatientRecordModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 免费提问页面
public class FreeQuestionActivity extends Activity implements View.OnClickListener{

	/**
	 * Page name passed to the analytics page start and end calls, also used as the log tag.
	 */
	private String tag = "FreeQuestionActivity";
	
	private Context context;
	
	private View includeView;
	private TextView includeTitle;
	private ImageView includeLeftImg;
	private ImageView includeRightImg;
	private View includeRightLayout;
	private TextView includeRigthText;
	private ListView listView;
	
	private View addLayout;
	private ImageView pointImg;
	private TextView questionPerson;
	/**
	 * True while the people list panel is shown and the question box is hidden; the picker row
	 * flips it and choosing a person clears it.
	 */
	private boolean isOpen = false;
	private EditText adviceEdit;
	private View adviceLayout;
	private View listLayout;
	private View addPersonLayout;
	
	private String name, content;
	/**
	 * People backing the adapter and the row click handler; handler message 0 replaces it as a
	 * whole, and getCarePeople swaps it briefly so parsing fills a separate list.
	 */
	private ArrayList<PatientRecordModel> list;
	/**
	 * Scratch holder for the row being parsed in getJsonData.
	 */
	private PatientRecordModel model;
	private FreeQuestionPersonAdapter personAdapter;
	private Button includeRightBtn;
	private Button submitBtn;
	
	/**
	 * Id of the chosen person, sent as ask_people; it stays 0 until a row is tapped, but the label
	 * check refuses submitting before that.
	 */
	private int peopleId;
	
	private RequestQueue requestQueue;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_question);
        context = this;
        
        initView();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
		
		// Each reload parses into a fresh list, so returning from CreateCarePeopleActivity reloads
		// the people without doubling the rows from before.
		getCarePeople();		// 获取关注人员列表
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue is only created when onResume starts the first load, so it can still be null
		// here; stopping it halts its dispatch threads.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}
	   
	public void initView(){
		includeView = findViewById(R.id.activity_free_question_common_back_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("我要提问");
		includeLeftImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeLeftImg.setOnClickListener(this);
		includeRightImg = (ImageView) includeView.findViewById(R.id.common_right_img);
		includeRightLayout = includeView.findViewById(R.id.common_right_layout);
		// The right title area is the tap target for submitting, and its text is set to the submit
		// label just below.
		includeRightLayout.setVisibility(View.VISIBLE);
		includeRightLayout.setOnClickListener(this);
		includeRigthText = (TextView) includeView.findViewById(R.id.common_right_text);
		includeRigthText.setText("提问");
		
		addLayout = findViewById(R.id.activity_free_question_add);
		addLayout.setOnClickListener(this);
		pointImg = (ImageView) findViewById(R.id.activity_free_question_point_img);
		questionPerson = (TextView) findViewById(R.id.activity_free_question_who);
		adviceEdit = (EditText) findViewById(R.id.activity_free_question_advice);
		listLayout = findViewById(R.id.activity_free_question_layout2);
		listView = (ListView) findViewById(R.id.activity_free_question_list);
		list = new ArrayList<PatientRecordModel>();
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.free_question_item_footer, null, false);
		// The footer is added before any adapter is set, which older Android versions require. It
		// is added as non-selectable, so its taps do not reach the item listener and position
		// stays within list.
		listView.addFooterView(footerView, null, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				questionPerson.setText(list.get(position).getPatientName());
				peopleId = list.get(position).getPatientId();
				// Choosing a person closes the list panel and shows the question box again;
				// adviceLayout is assigned further down, but this listener only runs after
				// initView has returned.
				isOpen = false;
				
				listLayout.setVisibility(View.GONE);
				adviceLayout.setVisibility(View.VISIBLE);
			}
		});
		adviceLayout = findViewById(R.id.activity_free_question_layout1);
		addPersonLayout = findViewById(R.id.activity_free_question_addPerson);
		addPersonLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_free_question_add:
			// The picker row toggles: the first tap shows the people list and points the arrow
			// down, and the next tap restores the question box.
			if(!isOpen){
				isOpen = true;
				pointImg.setImageResource(R.drawable.arrow_down);
				listLayout.setVisibility(View.VISIBLE);
				adviceLayout.setVisibility(View.GONE);
			}else{
				isOpen = false;
				pointImg.setImageResource(R.drawable.arrow_up);
				listLayout.setVisibility(View.GONE);
				adviceLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.common_left_img:
			finish();
			break;
		case R.id.common_right_img:
			// All three submit cases run the same checks; a label still reading 谁 means no row was
			// chosen, since only the row click changes that text in this class.
			name = questionPerson.getText().toString().trim();
			if(name.equals("谁")){
				Toast.makeText(context, "请先选择提问人", Toast.LENGTH_SHORT).show();
			}else{
				content = adviceEdit.getText().toString().trim();
				// Length is counted after trim, so 9 characters wrapped in spaces are still
				// refused, while 10 or more go to sendQuestion.
				if(content.length() < 10){
					Toast.makeText(context, "问题描述小于10个字", Toast.LENGTH_SHORT).show();
				}else{
					sendQuestion();
				}
			}
			break;
		case R.id.common_right_layout:
			name = questionPerson.getText().toString().trim();
			if(name.equals("谁")){
				Toast.makeText(context, "请先选择提问人", Toast.LENGTH_SHORT).show();
			}else{
				content = adviceEdit.getText().toString().trim();
				if(content.length() < 10){
					Toast.makeText(context, "问题描述小于10个字", Toast.LENGTH_SHORT).show();
				}else{
					sendQuestion();
				}
			}
			break;
		case R.id.common_right_btn:
			name = questionPerson.getText().toString().trim();
			if(name.equals("谁")){
				Toast.makeText(context, "请先选择提问人", Toast.LENGTH_SHORT).show();
			}else{
				content = adviceEdit.getText().toString().trim();
				if(content.length() < 10){
					Toast.makeText(context, "问题描述小于10个字", Toast.LENGTH_SHORT).show();
				}else{
					sendQuestion();
				}
			}
			break;
		// Both branches leave this screen; on return onResume reloads the people, so a person
		// added there appears in the list.
		case R.id.activity_free_question_addPerson:	// 添加
			Intent intent;
			if(UserInfor.getIsLogin(context)){
				Toast.makeText(context, "添加需要提问的人", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, CreateCarePeopleActivity.class);
			}else{
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
			}
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Built while the activity is created, so it runs on the main thread; codes 2 and 3 come from
	 * sendQuestion's ConnectNet call, and 0 comes from loading the people.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2:
				JSONObject object = null;
				if (msg.obj != null) {
					object = (JSONObject) msg.obj;
					MyLog.e(tag, "handler2 msg.obj -> " + object.toString());
					// The success toast shows before parsing, so a reply without data.ask_id still
					// shows it, and the caught exception then leaves this screen open.
					Toast.makeText(context, "问题提交成功", Toast.LENGTH_SHORT).show();
					try {
						JSONObject jsonObject = object.getJSONObject("data");
						int ask_id = jsonObject.getInt("ask_id");
						Intent intent = new Intent(FreeQuestionActivity.this, QuestionDetailActivity.class);
						intent.putExtra("questionId", ask_id);
						startActivity(intent);
						adviceEdit.setText("");
						// The box is cleared and the screen finished after the detail screen
						// starts, so Back from the detail screen skips this form.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				MyLog.e(tag, "handler msg.what = 3");
				MyLog.e(tag, "连接服务器失败！");
				break;
			case 0:
				if (msg.obj != null) {
					// A null obj keeps the current list and the adapter is just rebuilt over it;
					// the error path sends an empty list, which clears the rows.
					list = (ArrayList<PatientRecordModel>) msg.obj;
				}
				setListAdapter();
				break;
			}
		}
	};
	
	/**
	 * 发布问题
	 */
	public void sendQuestion(){
		String url = UrlConfig.sendQuestionUrl;
		Map<String, String> params = setParams();
		ConnectNet connectNet = new ConnectNet(context);
		// The codes 2 and 3 passed here are the success and failure cases read in handleMessage.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}
	
	/**
	 * Reads content and peopleId from fields, so it must run after the submit check has set
	 * content. The user id falls back to the default id and the token to an empty string when none
	 * is stored, and ask_type is fixed at 1.
	 */
	public Map<String, String> setParams(){
		Map<String, String> params = new HashMap<String, String>();
		String user_id = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.USER_ID, 1,
				UserInfor.DEFAULT_USER_ID);
		params.put("user_id", user_id);
		MyLog.e(tag, "request user_id -> " + user_id);
		String token = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.TOKEN, 1, "");
		params.put("token", token);
		MyLog.e(tag, "request token -> ***");
		params.put("ask_content", content);
		MyLog.e(tag, "ask_content  " + content);
		params.put("ask_type", "1");
		MyLog.e(tag, "ask_type  " + 1);
		params.put("ask_people", String.valueOf(peopleId));
		MyLog.e(tag, "ask_people  " + peopleId);
		return params;
	}

	/**
	 * 获取关注人列表
	 */
	public void getCarePeople(){
		// One queue is created lazily and reused for every reload, and onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
        String url = UrlConfig.getCarePeopleUrl;
        Map<String, String> params = new HashMap<String, String>();
        String user_id = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.USER_ID, 1,
				UserInfor.DEFAULT_USER_ID);
		params.put("user_id", user_id);
		MyLog.e(tag, "request user_id -> " + user_id);
		String token = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.TOKEN, 1, "");
		params.put("token", token);
		MyLog.e(tag, "request token -> ***");
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
				MyLog.e(tag, "request response -> " + response.toString());
				// getJsonData appends to the list field, so the field points at a new list during
				// parsing and then back at the shown list. The rows and item clicks keep the old
				// list until message 0 installs the new one.
				ArrayList<PatientRecordModel> shown = list;
				list = new ArrayList<PatientRecordModel>();
				getJsonData(response);
				Message message = handler.obtainMessage();
				message.what = 0;
				message.obj = list;
				list = shown;
				handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
				MyLog.e(tag, "onErrorResponse  " + error + error.getMessage());
				// A failed load hands over an empty list, so the people rows clear instead of
				// keeping earlier entries.
				Message message = handler.obtainMessage();
				message.what = 0;
				message.obj = new ArrayList<PatientRecordModel>();
				handler.sendMessage(message);
            }
        }, params){
        };
        requestQueue.add(normalPostRequest);
	}
	
	/**
	 * 解析关注人列表并加入 list
	 * @param jsonObject
	 */
	public void getJsonData(JSONObject jsonObject){
		MyLog.e(tag, "getJsonData  ");
		try {
			// Each element of data supplies user_people, nick_name, user_sex and user_age. A
			// missing key, or a missing data array, throws out of the loop and keeps only the
			// people parsed before it.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for(int i = 0; i < jsonArray.length(); i ++){
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new PatientRecordModel();
				model.setPatientId(jsonObject2.getInt("user_people"));
				model.setPatientName(jsonObject2.getString("nick_name"));
				model.setPatientSex(jsonObject2.getInt("user_sex"));
				model.setPatientAge(jsonObject2.getInt("user_age"));
				list.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setListAdapter(){
		// A new adapter is built on each call over whatever list currently holds.
		personAdapter = new FreeQuestionPersonAdapter(context, list);
		listView.setAdapter(personAdapter);
	}
	
	/**
	 * 发布问题
	 * @param sendQuestion
	 */
	public void sendQuestion(String sendQuestion, String ask_type, String ask_people){
		// Builds its own Volley queue on every call and posts to a fixed address rather than a
		// UrlConfig entry; the three arguments go straight into ask_content, ask_type and
		// ask_people.
		RequestQueue mQueue = Volley.newRequestQueue(context);
        String url = "http://203.0.113.10/sunny_client/home/userActive/userAsk";
        Map<String, String> params = new HashMap<String, String>();
        String user_id = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.USER_ID, 1,
				UserInfor.DEFAULT_USER_ID);
		params.put("user_id", user_id);
		MyLog.e(tag, "request user_id -> " + user_id);
		String token = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.TOKEN, 1, "");
		params.put("token", token);
		MyLog.e(tag, "request token -> ***");
		params.put("ask_content", sendQuestion);
		MyLog.e(tag, "ask_content  " + sendQuestion);
		params.put("ask_type", ask_type);
		MyLog.e(tag, "ask_type  " + ask_type);
		params.put("ask_people", ask_people);
		MyLog.e(tag, "ask_people  " + ask_people);
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	MyLog.e(tag, "request response -> " + response.toString());
				// Success sends code 0 without an obj, so the handler only rebuilds the adapter
				// over the current list.
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	MyLog.e(tag, "onErrorResponse  " + error + error.getMessage());
				// handleMessage has no case for code 1, so a failure here leaves only the log
				// line.
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
            }
        }, params){
        };
        mQueue.add(normalPostRequest);
	}
}
