/*
 * Shows the user's activities in a pull-to-refresh list, loaded page by page from the server;
 * tapping a row opens it in WebViewActivity. onResume and pull-down reset paging (update true,
 * page 1, lastId 0) and request the list. Pull-up sends the last shown item's activity id with
 * update false, so the response is appended instead of replacing the list. The handler parses each
 * response into the shared model list and refreshes the adapter. It then uses the returned page
 * numbers to decide whether pull-up stays enabled.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.MyActivityAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.ActivityModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动列表
 */
public class MyActivityListActivity extends Activity implements View.OnClickListener {

	private String tag = "MyActivityListActivity";

	private Context context;
	private View includeView;
	private TextView  includeTitleView;
	private ImageView includeBackImg;
	
	private PullToRefreshListView pullToRefreshView;
	private ArrayList<ActivityModel> myActivityModels;
	private MyActivityAdapter myActivityAdapter;
	private ActivityModel model;

	private String title;
	/**
	 * currentPage, totalPage and totalNumber are overwritten from each response's p, total_page
	 * and total_num fields.
	 */
	private int currentPage = 1;
	private int totalNumber;
	private int totalPage;
	private int sucessFlag;
	/**
	 * When true, the next parsed response replaces the list; when false, the response is appended.
	 */
	private boolean update = true;
	/**
	 * Sent as lasted_id. It is 0 on a fresh load; otherwise it is the activity id of the adapter's
	 * last row.
	 */
	private int lastId;
	
	/**
	 * One ConnectNet instance is reused for every list request.
	 */
	private ConnectNet connectNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		context = this;
		connectNet = new ConnectNet(context);

		title = getIntent().getStringExtra("title");

		includeView =  findViewById(R.id.activity_list_common_back);
		includeView.setVisibility(View.VISIBLE);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("我的活动");
		
		// Looked up from the activity's whole layout rather than from includeView, so this finds
		// the first view with that id anywhere on screen.
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_list_listView);
		
		myActivityModels = new ArrayList<ActivityModel>();
		myActivityAdapter = new MyActivityAdapter(context, myActivityModels);
		pullToRefreshView.setAdapter(myActivityAdapter);
		
		init();
		// Starts with pull-down only. setLoadEnable switches to BOTH after a response shows that
		// more pages remain.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
				update = true;
				currentPage  = 1;
				lastId = 0;
				getMyActivity();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
				// getCount() - 1 is the last loaded row. currentPage is not changed here, so the
				// request sends the p value from the previous response together with this id.
				lastId = myActivityAdapter.getItem(myActivityAdapter.getCount() - 1).getActivityId();
				update = false;
				getMyActivity();
			}
		});
		
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item position is reduced by one before indexing myActivityModels, to match
				// where the first data row sits in this list view.
				lastId = myActivityModels.get(position - 1).getActivityId();
				String url = myActivityModels.get(position - 1).getUrl();

				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				UserInfor.user_activity_type = 1;
				bundle.putInt("type", 1);
				bundle.putInt("activity_id", lastId);
				bundle.putInt("isJoin", 1);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
	}

	private void init() {
		// getLoadingLayoutProxy(true, false) targets only the header layout; (false, true) targets
		// only the footer.
		ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放开始刷新...");// 下来到足够位置时，显示的提示

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 加载时
		endLabels.setReleaseLabel("释放开始加载...");// 上拉到足够位置时，显示的提示
	}
	
	
	/**
	 * Example: p 2 with total_page 3 gives BOTH, so pull-up is offered. p 3 with total_page 3 also
	 * gives BOTH, because the test is <=. p 4 with total_page 3 gives pull-down only.
	 */
	public void setLoadEnable(int currentPage, int totalNumber, int totalPage){
		if(currentPage <= totalPage)
		{
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		}
		else
		{
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}	
	

	public void getTestData() {

		model = new ActivityModel();
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setAddress("杭州 浙大玉泉");
		model.setTime("2015年11月23日 16:00");
		myActivityModels.add(model);
		
		model = new ActivityModel();
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setAddress("杭州 浙大玉泉");
		model.setTime("2015年11月23日 16:00");
		myActivityModels.add(model);
		
		model = new ActivityModel();
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setAddress("杭州 浙大玉泉");
		model.setTime("2015年11月23日 16:00");
		myActivityModels.add(model);
		
		model = new ActivityModel();
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setAddress("杭州 浙大玉泉");
		model.setTime("2015年11月23日 16:00");
		myActivityModels.add(model);
		
		model = new ActivityModel();
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setAddress("杭州 浙大玉泉");
		model.setTime("2015年11月23日 16:00");
		myActivityModels.add(model);
		
	
		updateListAdapter();

	}

	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		// Clears only on a fresh load (update true) and only when the list already has rows, so a
		// pull-up response goes after the existing rows.
		if ((myActivityModels != null) && (myActivityModels.size() != 0) && update) {
			myActivityModels.clear();
			MyLog.e(tag, "myActivityModels.clear()");
		}

		MyLog.e(tag, "myActivityModels.size: " + myActivityModels.size());
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			// currentPage takes the server's p; setLoadEnable and the next request then use that
			// value.
			currentPage = jsonObject1.getInt("p");
			
			JSONArray jsonArray = jsonObject1.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new ActivityModel();
				// A missing field throws JSONException and ends the loop. Rows added before the
				// failure stay in the list.
				model.setId(jsonObject2.getInt("id"));
				model.setActivityId(jsonObject2.getInt("activity_id"));
				model.setUrl(jsonObject2.getString("url"));
				model.setTitle(jsonObject2.getString("title"));
				model.setPhone(jsonObject2.getString("contact"));
				model.setTime(jsonObject2.getString("activity_date"));
				model.setAddress(jsonObject2.getString("addr"));
				model.setState(jsonObject2.getInt("activity_status"));

				myActivityModels.add(model);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 请求我的活动列表
	 */
	public void getMyActivity() {

		String url = UrlConfig.myActivityUrl;
		Map<String, String> params = new HashMap<String, String>();
		// p is the page number, ps is the page size from UserInfor.PAGE_ITEM_COUNT, and lasted_id
		// is the last seen activity id.
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		connectNet.accessNetwork(1, url, params, handler, 0, 1);

	}

	/**
	 * For what 0 with a JSON obj, the handler parses the response, refreshes the adapter, ends the
	 * refresh animation, then sets the pull mode from the new page numbers. For what 1, it only
	 * ends the refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				MyLog.e(tag, "handleMessage ");
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					getJsonData(jsonObject);
					updateListAdapter();
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			case 1:
				pullToRefreshView.onRefreshComplete();
				break;

			}
		}
	};
	
	/**
	 * Redraws the rows and then stops the pull indicator, in that order, so the finished refresh
	 * already shows the new data.
	 */
	public void updateListAdapter(){
		myActivityAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads from page 1 with update true, which replaces the whole
		// list.
		update = true;
		currentPage = 1;
		lastId =0;
		getMyActivity();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

}
