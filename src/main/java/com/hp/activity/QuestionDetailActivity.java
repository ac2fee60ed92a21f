package com.hp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.ChatMsgAdapter;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.ChatMsg;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答详情: the dialogue of the question in the "questionId" extra, listed by ChatMsgAdapter, and a
 * text box whose content is sent into the dialogue; the dialogue is then loaded again to show it.
 * "questionType" (1 a question, 2 a doctor's reply; 1 when absent) only picks the title.
 */
public class QuestionDetailActivity extends Activity implements View.OnClickListener {
	private String tag = "QuestionDetailActivity";

	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private ListView listView;
	private EditText contentEdit;
	private Button sendBtn;
	private ChatMsgAdapter chatMsgAdapter;
	private ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();

	private ConnectNet connectNet;
	private int questionId;
	private int questionType;

	// what 0/1: the dialogue loaded/failed, 2/3: the text sent/failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);
					chatMsgAdapter.notifyDataSetChanged();
					listView.setSelection(chatMsgs.size() - 1);
				}
				break;
			case 2:
				ProgressDialog.stopProgressDialog();
				contentEdit.setText("");
				getQuestionDetail();
				break;
			case 1:
			case 3:
				ProgressDialog.stopProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		connectNet = new ConnectNet(context);
		questionId = getIntent().getIntExtra("questionId", 0);
		questionType = getIntent().getIntExtra("questionType", 1);
		MyLog.e(tag, "questionId  " + questionId + "  questionType  " + questionType);
		initView();
		getQuestionDetail();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_question_detail_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText(questionType == 2 ? "医生回复" : "问答详情");
		includeBackImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.activity_question_detail_list);
		chatMsgAdapter = new ChatMsgAdapter(context, chatMsgs);
		listView.setAdapter(chatMsgAdapter);
		contentEdit = (EditText) findViewById(R.id.activity_question_detail_edit);
		sendBtn = (Button) findViewById(R.id.activity_question_detail_send);
		sendBtn.setOnClickListener(this);
	}

	public void getQuestionDetail() {
		String url = UrlConfig.getQuestionDetailUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ask_id", String.valueOf(questionId));
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * Sends a text (ask_type 1) into the dialogue of this question.
	 */
	public void sendContent(String content) {
		String url = UrlConfig.sendQuestionDialogueUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ask_id", String.valueOf(questionId));
		params.put("ask_content", content);
		params.put("ask_type", "1");
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	/**
	 * Replaces the messages with data.list: ask_people (1 the patient, 2 the doctor), ask_type,
	 * content, add_time, doctor_id, head_icon_url and seconds, all loaded from the network.
	 */
	public void getJsonData(JSONObject jsonObject) {
		chatMsgs.clear();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				ChatMsg chatMsg = new ChatMsg();
				chatMsg.setAskPeople(item.getInt("ask_people"));
				chatMsg.setAskType(item.getInt("ask_type"));
				chatMsg.setContent(item.getString("content"));
				chatMsg.setTime(item.getString("add_time"));
				chatMsg.setDoctorId(item.getInt("doctor_id"));
				chatMsg.setDoctorHeadUri(item.getString("head_icon_url"));
				chatMsg.setSeconds((float) item.getDouble("seconds"));
				chatMsg.setLoadType(true);
				chatMsgs.add(chatMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_question_detail_send:
			String content = contentEdit.getText().toString().trim();
			if (content.length() == 0) {
				Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				sendContent(content);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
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

}
