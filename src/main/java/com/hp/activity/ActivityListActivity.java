/*
 * Shows a pull-to-refresh list of offline activities that are loaded page by page from a server,
 * and opens a tapped entry in ActivityWebViewActivity. Each load starts in getOfflineActivityList
 * and ends in the handler. The handler parses the JSON into the shared activityModels list,
 * refreshes the adapter, and then sets whether pulling up may load more. The update flag chooses
 * whether a response replaces the list or is appended to it. onResume always reloads page 1, so
 * the list is fetched on first start and on every return to the screen.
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
import com.hp.adapter.ActivityAdapter;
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

public class ActivityListActivity extends Activity implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the Umeng page name in onResume and onPause.
	 */
	private String tag = "ActivityListActivity";

	private Context context;

	private String title;

	private PullToRefreshListView pullToRefreshView;

	private ActivityModel model;

	/**
	 * The adapter holds this same list, so adding to it or clearing it changes what the list shows
	 * once notifyDataSetChanged runs.
	 */
	private ArrayList<ActivityModel> activityModels;

	private ActivityAdapter activityAdapter;

	/**
	 * Page number sent as "p"; after each response it holds the page the server reports in its "p"
	 * field.
	 */
	private int currentPage = 1;
	private int totalPage;

	private int totalNumber;

	private ConnectNet connectNet;

	/**
	 * Sent as "lasted_id"; 0 for a fresh load, otherwise the activityId of the last row currently
	 * shown.
	 */
	private int lastId;

	/**
	 * True means the next parsed response replaces the list; false means its entries are appended.
	 */
	private boolean update = true;

	private View includeView;

	private ImageView includeBackImg;

	private TextView includeTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		context = this;
		connectNet = new ConnectNet(context);

		includeView = findViewById(R.id.activity_list_common_back);
		includeView.setVisibility(View.VISIBLE);
		includeTitleView = (TextView) includeView
				.findViewById(R.id.common_title_text);
		includeTitleView.setText("线下活动");

		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);

		includeBackImg.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_list_listView);

		activityModels = new ArrayList<ActivityModel>();
		activityAdapter = new ActivityAdapter(context, activityModels);
		pullToRefreshView.setAdapter(activityAdapter);
		init();
		// Only pull-down is enabled at first; setLoadEnable turns on pull-up once a response
		// reports more pages.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MyLog.e(tag, "下拉刷新 Header  "
								+ refreshView.isShownHeader());

						// Pull-down resets to a fresh first-page request whose results replace the
						// list.
						update = true;
						currentPage = 1;
						lastId = 0;
						getOfflineActivityList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MyLog.e(tag, "上拉加载 Footer  "
								+ refreshView.isShownFooter());
						// Pull-up requests entries after the last shown row and appends them,
						// because update is false.
						lastId = activityAdapter.getItem(
								activityAdapter.getCount() - 1)
								.getActivityId();
						MyLog.e(tag, "ActivityId  " + lastId);
						update = false;
						getOfflineActivityList();

					}
				});

		pullToRefreshView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The refresh header takes list position 0, so data rows are offset by
						// one.
						lastId = activityModels.get(position - 1)
								.getActivityId();
						int isJoin = activityModels.get(position - 1)
								.getIsJoin();
						String url = activityModels.get(position - 1).getUrl();
						MyLog.e(tag, "ActivityId  " + lastId);
						MyLog.e(tag, "url  " + url);
						MyLog.e(
								tag,
								"Title  "
										+ activityModels.get(position - 1)
												.getTitle());
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putString("title", activityModels.get(
								position - 1).getTitle());

						bundle.putString("pic", activityModels.get(
								position - 1).getImgUrl());
						// Extras read by ActivityWebViewActivity; type is fixed at 1 for entries
						// opened from this list.
						bundle.putInt("type", 1);
						bundle.putInt("activity_id", lastId);
						bundle.putInt("isJoin", isJoin);
						MyLog.e(tag, "isJoin  " + isJoin);
						Intent intent = new Intent(context,
								ActivityWebViewActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
	}

	private void init() {
		// The first proxy holds the header labels only (start true, end false); the second holds
		// the footer labels only.
		ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("释放开始加载...");// 下来达到一定距离时，显示的提示
	}

	/**
	 * 设置活动加载更多
	 */
	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
		// Example: page 1 of 3 enables both pull directions, while page 3 of 3 leaves only
		// pull-down, so no request is made past the last page.
		if (currentPage < totalPage) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	public void getTestData() {
		// Adds nine identical sample rows with activity id 0, then refreshes the list.
		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		model = new ActivityModel();
		model.setId(0);
		model.setActivityId(0);
		model.setImgUrl("");
		model.setTitle("第二期抗癌明星线下见面会");
		model.setTime("2015年11月23日 16:00");
		model.setAddress("杭州 浙大玉泉");
		activityModels.add(model);

		updateListAdapter();

	}

	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		// The list is cleared only for a fresh load (update true); a load-more response is added
		// after the existing rows.
		if (activityModels != null && activityModels.size() != 0 && update) {
			activityModels.clear();
			MyLog.e(tag, "activityModels.clear()");
		}
		MyLog.e(tag, "activityModels.size: " + activityModels.size());
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");

			// These values from "data" drive setLoadEnable once the handler has parsed the
			// response.
			totalNumber = jsonObject2.getInt("total_num");
			totalPage = jsonObject2.getInt("total_page");
			currentPage = jsonObject2.getInt("p");

			JSONArray jsonArray = jsonObject2.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject3 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject3.toString());
				model = new ActivityModel();
				model.setActivityId(jsonObject3.getInt("activity_id"));
				model.setTitle(jsonObject3.getString("title"));
				model.setImgUrl(jsonObject3.getString("thumb_pic"));
				model.setTime(jsonObject3.getString("activity_date"));
				model.setAddress(jsonObject3.getString("addr"));
				model.setUrl(jsonObject3.getString("url"));
				// The entry's "status" field becomes isJoin, which is later passed to the web view
				// as "isJoin".
				model.setIsJoin(jsonObject3.getInt("status"));
				MyLog.e(tag, "status  " + jsonObject3.getInt("status"));
				model.setActivityState(jsonObject3.getInt("activity_status"));
				activityModels.add(model);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取线下活动
	 */
	public void getOfflineActivityList() {
		String url = UrlConfig.getOfflineActivityUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		// The result comes back through handler: what 0 carries the JSON response and what 1 only
		// ends the refresh.
		connectNet
				.accessNetwork(1, url, params, handler, 0, 1);
	}

	public void updateListAdapter() {
		activityAdapter.notifyDataSetChanged();
		// Hides the header or footer spinner that the pull gesture started.
		pullToRefreshView.onRefreshComplete();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the list and views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage ");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// The order matters: parse first, then notify the adapter, then use the newly
					// parsed page counts to set the pull mode.
					getJsonData(response);
					updateListAdapter();
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			case 1:
				// Ends the spinner without changing the list, so the rows already shown stay.
				pullToRefreshView.onRefreshComplete();
				break;

			}
		}
	};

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
		// Resets to page 1 each time the screen comes to the foreground; onCreate does not fetch,
		// so this is also the first load.
		update = true;
		currentPage = 1;
		lastId = 0;
		getOfflineActivityList();

		MyLog.e("umeng", "统计onResume： " + tag);
		// Starts Umeng page and session tracking, which is closed by the matching calls in
		// onPause.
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
