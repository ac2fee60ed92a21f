/*
 * Builds a personalised plan screen that shows the user's stored disease name, treatment stage and
 * disease stage, then fills four sections from the network: today's reminder, recommended doctors,
 * one recommended diet article and success-case articles. initView binds the views and starts four
 * requests through ConnectNet, each handing over the shared handler. The handler matches each
 * reply's what value to a parse method, which writes into fields or lists, and then refreshes the
 * matching text or adapter. Tapping a doctor opens DoctorDetailActivity with its id, and tapping a
 * success article or the diet card opens WebViewActivity with its url. Page and session timing go
 * to Umeng in onResume and onPause.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.DoctorListAdapter;
import com.hp.adapter.PrivateSuccessArticleAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.hp.model.DoctorModel;
import com.hp.widget.RoundImageView;
import com.hp.widget.SetListViewHeight;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个性化方案
 */
public class PrivateCustomActivity extends Activity implements View.OnClickListener {

	/**
	 * Serves both as the log tag and as the Umeng page name, so renaming it also changes the
	 * analytics page key.
	 */
	private String tag = "PrivateCustomActivity";
	private Context context;
	private ConnectNet connectNet;
	private View includeView;
	private TextView includeTitle;
	private ImageView includeImg;
	// 滚动视图
	private ScrollView scrollView;
	// 状态信息设置
	private View stateSetLayout;
	private TextView diseaseNameText;
	private TextView diseaseTreatStageText;
	private TextView diseaseStageText;
	// 今日提醒
	private TextView todayRemindText;
	// 推荐大牛医生
	private TextView doctorView;
	private ListView docListView;
	/**
	 * Holds the parsed doctors in reply order; getJsonData appends to it and the item click
	 * listener indexes it by position.
	 */
	private ArrayList<DoctorModel> doctorModels;
	private DoctorListAdapter doctorListAdapter;
	/**
	 * Reused for each doctor parsed in getJsonData; after parsing it holds the last one.
	 */
	private DoctorModel doctorModel;
	// 食疗推荐
	private View eatView;
	private RoundImageView eatImage;
	private TextView eatTitle;
	private TextView eatKeyWord;
	private TextView eatSummary;
	/**
	 * Holds the diet article the card shows; it stays null until a diet reply is parsed, which
	 * onClick checks before opening it.
	 */
	private CollectionArticleModel eatModel;
	// 成功案例
	private TextView successCase;
	private ListView caseListView;
	private ArrayList<CollectionArticleModel> articleModels;
	/**
	 * Reused for each entry while parsing success articles and in getTestData.
	 */
	private CollectionArticleModel model; // 收藏文章
	private PrivateSuccessArticleAdapter articleAdapter; // 文章收藏适配器

	// 今日提醒数据
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_custom);
		context = this;
		connectNet = new ConnectNet(context);
		// initView both binds views and starts the network requests, so it must run after
		// setContentView and after connectNet is set.
		initView();
	}

	public void initView() {
		includeView = (View) findViewById(R.id.activity_private_custom_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("个性化方案");
		includeImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeImg.setImageResource(R.drawable.back);
		includeImg.setVisibility(View.VISIBLE);
		includeImg.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.activity_private_custom_scrollview);
		// Asks the ScrollView's parents not to intercept its touch events; the doctor list makes
		// the same call below.
		scrollView.requestDisallowInterceptTouchEvent(true);

		stateSetLayout = (View) findViewById(R.id.activity_private_custom_state_set);
		stateSetLayout.setOnClickListener(this);
		diseaseNameText = (TextView) findViewById(R.id.activity_private_custom_disease);
		// Each stored status value replaces the layout text only when non-empty, so null or an
		// empty string keeps the text from the layout.
		String diseaseName = UserInfor.getDiseaseName(context);
		MyLog.e(tag, "diseaseName  " + diseaseName);
		if (!TextUtils.isEmpty(diseaseName)) {
			diseaseNameText.setText(diseaseName);
		}
		diseaseTreatStageText = (TextView) findViewById(R.id.activity_private_custom_treat_stage);
		String diseaseTreatStage = UserInfor.getDiseaseTreatStage(context);
		MyLog.e(tag, "diseaseTreatStage  " + diseaseTreatStage);
		if (!TextUtils.isEmpty(diseaseTreatStage)) {
			diseaseTreatStageText.setText(diseaseTreatStage);
		}
		diseaseStageText = (TextView) findViewById(R.id.activity_private_custom_disease_stage);
		String diseaseStage = UserInfor.getDiseaseStage(context);
		MyLog.e(tag, "diseaseStage  " + diseaseStage);
		if (!TextUtils.isEmpty(diseaseStage)) {
			diseaseStageText.setText(diseaseStage);
		}

		todayRemindText = (TextView) findViewById(R.id.activity_private_custom_today_remind);
		// The reply is read in handler case 0, which writes todayRemindText, so that view is
		// looked up before the request starts.
		getTodayNotice();

		doctorView = (TextView) findViewById(R.id.activity_private_custom_doctor);
		docListView = (ListView) findViewById(R.id.activity_private_custom_doctor_listView);
		docListView.requestDisallowInterceptTouchEvent(true);
		docListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到医生详情界面
				Bundle bundle = new Bundle();
				// position indexes doctorModels directly, and the id goes to the detail screen
				// under the key doctorId.
				bundle.putInt("doctorId", doctorModels.get(position).getDoctorId());
				Intent intent = new Intent(context, DoctorDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The list is created before the request is sent, so handler case 2 always finds it and
		// the adapter ready.
		doctorModels = new ArrayList<DoctorModel>();
		doctorListAdapter = new DoctorListAdapter(context, doctorModels);
		docListView.setAdapter(doctorListAdapter);
		getRecommendDoctorList();

		eatView = (View) findViewById(R.id.activity_private_custom_eat_layout);
		eatView.setOnClickListener(this);
		eatImage = (RoundImageView) findViewById(R.id.activity_private_custom_eat_image);
		eatImage.setRectAdius(10);
		eatTitle = (TextView) findViewById(R.id.activity_private_custom_eat_title);
		eatKeyWord = (TextView) findViewById(R.id.activity_private_custom_eat_keyWord);
		eatSummary = (TextView) findViewById(R.id.activity_private_custom_eat_summary);
		getRecommendEatArticls();

		successCase = (TextView) findViewById(R.id.activity_private_custom_successCase);
		caseListView = (ListView) findViewById(R.id.activity_private_custom_sucess_listView);
		caseListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same url extra key that the diet card passes in onClick.
				String url = articleModels.get(position).getUrl();
				// 跳转到文章详情界面
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		articleModels = new ArrayList<CollectionArticleModel>();
		articleAdapter = new PrivateSuccessArticleAdapter(context, articleModels);
		caseListView.setAdapter(articleAdapter);
		getSuccessArticls();
	}

	/**
	 * 今日信息提醒
	 */
	public void getTodayNotice() {
		String url = UrlConfig.getTodayNoticeUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The 0 matches case 0 in handler, which parses the reply; handler has no case for 1, 3 or
		// 6, the last argument in these calls.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	public void getTodayNoticeJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getTodayNoticeJsonData  ");
		// The fallback is set first so it survives a failed lookup: {"data":{"content":"Drink
		// water"}} yields "Drink water", while {"data":{}} throws on content and keeps the
		// fallback.
		content = "请稍后更新。";
		try {
			jsonObject = jsonObject.getJSONObject("data");
			content = jsonObject.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推荐达人列表
	 */
	public void getRecommendDoctorList() {
		String url = UrlConfig.recommendDocUrl;
		Map<String, String> params = new HashMap<String, String>();
		// Code 2 selects the handler branch that calls getJsonData and refreshes the doctor list.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	/**
	 * 推荐成功案例
	 */
	public void getSuccessArticls() {
		String url = UrlConfig.getSuccessArticlsUrl;
		Map<String, String> params = new HashMap<String, String>();
		// Code 4 selects the handler branch that calls getArticleJsonData and refreshes the case
		// list.
		connectNet.accessNetwork(1, url, params, handler, 4, 3);
	}

	public void getArticleJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Set inside the loop, so the heading appears only when the array has at least one
				// entry; an empty array leaves it as laid out.
				successCase.setVisibility(View.VISIBLE);
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new CollectionArticleModel();
				model.setTitle(jsonObject2.getString("title"));
				model.setImgUrl(jsonObject2.getString("thumb_pic"));
				model.setSummary(jsonObject2.getString("summary"));
				model.setKeyWord(jsonObject2.getString("keyword"));
				model.setUrl(jsonObject2.getString("url"));
				// The model is added only after all five fields parse, so a JSONException drops
				// that entry and ends the loop while keeping the ones already added.
				articleModels.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 饮食推荐
	 */
	public void getRecommendEatArticls() {
		String url = UrlConfig.getRecommendEatArticlsUrl;
		Map<String, String> params = new HashMap<String, String>();
		// Code 5 selects the handler branch that calls getEatArticleJsonData; that branch needs no
		// refresh because the parser sets the card's views itself.
		connectNet.accessNetwork(1, url, params, handler, 5, 6);
	}

	public void getEatArticleJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Each entry overwrites eatModel and the card's views, so with several entries the
			// last one is shown and opened on tap; an empty array leaves eatModel null and the
			// card as laid out.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				eatModel = new CollectionArticleModel();
				eatModel.setTitle(jsonObject2.getString("title"));
				eatModel.setImgUrl(jsonObject2.getString("thumb_pic"));
				eatModel.setSummary(jsonObject2.getString("summary"));
				eatModel.setKeyWord(jsonObject2.getString("keyword"));
				eatModel.setUrl(jsonObject2.getString("url"));
				eatView.setVisibility(View.VISIBLE);
				// Volley shows home_logo while the image loads and again if loading fails.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(eatImage, R.drawable.home_logo, R.drawable.home_logo);
				VolleyTool.getInstance(context).getmImageLoader().get(eatModel.getImgUrl(), listener);
				eatTitle.setText(eatModel.getTitle());
				// An empty keyword hides its view instead of leaving a blank line.
				if (TextUtils.isEmpty(eatModel.getKeyWord())) {
					eatKeyWord.setVisibility(View.GONE);
				} else {
					eatKeyWord.setText(eatModel.getKeyWord());
				}
				eatSummary.setText(eatModel.getSummary());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the recommended doctors; doctor_id is read with getInt, so a non-numeric value throws
	 * and ends the loop, keeping the doctors already added.
	 */
	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Inside the loop, so the doctor heading shows only once the reply has an entry.
				doctorView.setVisibility(View.VISIBLE);
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				doctorModel = new DoctorModel();
				doctorModel.setDoctorId(jsonObject2.getInt("doctor_id"));
				doctorModel.setDoctorName(jsonObject2.getString("doctor_name"));
				doctorModel.setDoctorHeadUrl(jsonObject2.getString("head_icon_url"));
				doctorModel.setDoctorTitle(jsonObject2.getString("job"));
				doctorModel.setDoctorDept(jsonObject2.getString("subject"));
				doctorModel.setDoctorHos(jsonObject2.getString("hospital"));
				doctorModels.add(doctorModel);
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
		// The toast appears on every tap, just before the status settings screen opens.
		case R.id.activity_private_custom_state_set:
			// 用户状态设置
			Toast.makeText(context, "用户状态设置", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, PrivateStateSetActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_private_custom_eat_layout:
			// 点击跳转到推荐食疗文章界面
			if (eatModel != null) {
				String url = eatModel.getUrl();
				if (!TextUtils.isEmpty(url)) {
					Intent intent2 = new Intent(this, WebViewActivity.class);
					intent2.putExtra("url", url);
					startActivity(intent2);
				}
			}

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面
		MyLog.e("umeng", "统计onResume： " + tag);
		// onPageStart here and onPageEnd in onPause must stay paired with the same tag for page
		// timing to be recorded.
		MobclickAgent.onPageStart(tag);
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		// 统计时长
		MobclickAgent.onPause(this);
	}

	/**
	 * 构造假数据
	 */
	public void getTestData() {
		// Adds two hard-coded articles to articleModels, then refreshes the list in the same order
		// as handler case 4.
		model = new CollectionArticleModel();
		model.setArticleId(1);
		model.setImgUrl("");
		model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
		model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
		model.setCategory("专题");
		model.setTime("今天");
		articleModels.add(model);

		model = new CollectionArticleModel();
		model.setArticleId(1);
		model.setImgUrl("");
		model.setTitle("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
		model.setContent("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
		model.setCategory("专题");
		model.setTime("今天");
		articleModels.add(model);
		articleAdapter.notifyDataSetChanged();
		SetListViewHeight.setListViewHeightBasedOnChildren(caseListView);
	}

	/**
	 * As a field initializer, the handler exists before onCreate passes it to the requests; with
	 * no Looper given, it binds to the main thread that builds the activity, so handleMessage may
	 * update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null obj is skipped, which leaves the reminder text as laid out.
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getTodayNoticeJsonData(response);
					// content was just set by getTodayNoticeJsonData, either to the server text or
					// to the fallback.
					todayRemindText.setText(content);
				}
				break;
			case 2:
				MyLog.e(tag, "handleMessage ");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);
					// The adapter is refreshed after getJsonData appends, and the height helper
					// runs afterwards so it sees the new rows.
					doctorListAdapter.notifyDataSetChanged();
					SetListViewHeight.setListViewHeightBasedOnChildren(docListView);
				}
				break;
			case 4:
				MyLog.e(tag, "handleMessage 4");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getArticleJsonData(response);
					articleAdapter.notifyDataSetChanged();
					SetListViewHeight.setListViewHeightBasedOnChildren(caseListView);
				}
				break;
			case 5:
				MyLog.e(tag, "handleMessage 5");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// No refresh step is needed here, since getEatArticleJsonData writes the
					// card's views directly.
					getEatArticleJsonData(response);
				}
				break;
			// Any other what value is ignored.
			default:
				break;
			}
		}
	};
}
