/*
 * Shows a pull-to-refresh list of articles from column 21, fetched page by page, and opens a
 * tapped article in ActivityWebViewActivity. onResume and the pull gestures set the paging state
 * (update, currentPage, lastId) and call getArticls, which asks ConnectNet to post the reply to
 * handler. For what 0 with a reply object, the handler runs getJsonData to fill articleModels,
 * which is the same list the adapter displays. It then calls updateListAdapter to redraw and stop
 * the refresh animation, and setLoadEnable to turn pull-up loading on or off.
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
import com.hp.adapter.CollectionArticleAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicalCollectionActivity extends Activity implements View.OnClickListener {

	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;// 返回按钮
	private String title;// 标题
	private Context context;
	private PullToRefreshListView pullToRefreshView;
	private CollectionArticleAdapter articleAdapter;
	private String tag = "DoctorInterviewActivity";
	private int currentPage = 1;

	/**
	 * When true, the next parsed reply replaces the list (fresh load). When false, it is appended
	 * (load more). Both refresh paths set this before calling getArticls.
	 */
	private boolean update = true;
	private int totalNumber;
	private int totalPage;
	private int sucessFlag;
	private ConnectNet connectNet;

	/**
	 * Scratch reference reused for each article being built; the list holds the only lasting
	 * references.
	 */
	private CollectionArticleModel model;
	/**
	 * This exact instance is handed to the adapter in onCreate, so adding to or clearing it and
	 * then calling notifyDataSetChanged is how rows change; replacing the reference would detach
	 * it from the adapter.
	 */
	private ArrayList<CollectionArticleModel> articleModels;
	/**
	 * Sent to the server as lasted_id. It is 0 on a fresh load and the last shown article's id on
	 * load more; an item tap also overwrites it.
	 */
	private int lastId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_list);

		context = this;
		// Must exist before getArticls runs; onResume, which follows onCreate, makes the first
		// call.
		connectNet = new ConnectNet(context);
		// 使用include导入的common_title布局
		includeView = (View) findViewById(R.id.activity_list_common_back);
		includeView.setVisibility(View.VISIBLE);

		includeTitleView = (TextView) includeView
				.findViewById(R.id.common_title_text);
		includeTitleView.setText("临床征集");

		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_list_listView);

		articleModels = new ArrayList<CollectionArticleModel>();
		articleAdapter = new CollectionArticleAdapter(context, articleModels);
		pullToRefreshView.setAdapter(articleAdapter);

		init();

		// Starts with pull-down only; setLoadEnable can add pull-up once the first reply reports
		// its page counts.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
				// A pull-down is a full reload: first page, no anchor id, and the reply replaces
				// the current rows.
				update = true;
				currentPage = 1;
				lastId = 0;
				// 下拉刷新功能的实现
				getArticls();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
				// 上拉加载功能的实现
				lastId = articleAdapter.getItem(articleAdapter.getCount() - 1).getArticleId();
				MyLog.e(tag, "ArticleId  " + lastId);
				update = false;
				getArticls();
			}
		});

		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// The pull-to-refresh list adds a header row, so click positions are one ahead of
				// list indexes; tapping the first article gives position 1, which reads index 0.
				String url = articleModels.get(position - 1).getUrl();

				lastId = articleModels.get(position - 1).getArticleId();
				int isJoin = articleModels.get(position - 1).getIsJoin();
				// This global is set before ActivityWebViewActivity starts, so it is in place by the
				// time its sign-up form reads it.
				UserInfor.user_activity_type = 2;
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", articleModels.get(position - 1).getTitle());
				bundle.putInt("type", 2);
				bundle.putInt("activity_id", lastId);
				bundle.putInt("isJoin", isJoin);
				Intent intent = new Intent(context, ActivityWebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	private void init() {
		// (true, false) targets only the top header labels; the (false, true) call below targets
		// only the bottom footer labels.
		ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放开始刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * 设置分页加载
	 */
	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {

		// With a reply of p=2 and total_page=3, 2 <= 3 enables both directions; with p=4 and
		// total_page=3 only pull-down stays. totalNumber does not affect the choice.
		if (currentPage <= totalPage) {
			// 可以加载更多
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	public void getTestData() {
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

		model = new CollectionArticleModel();
		model.setArticleId(1);
		model.setImgUrl("");
		model.setTitle("玉米");
		model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
		model.setCategory("专题");
		model.setTime("今天");
		articleModels.add(model);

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
		model.setTitle("玉米");
		model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
		model.setCategory("专题");
		model.setTime("今天");
		articleModels.add(model);

		model = new CollectionArticleModel();
		model.setArticleId(1);
		model.setImgUrl("");
		model.setTitle("玉米");
		model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
		model.setCategory("专题");
		model.setTime("今天");
		articleModels.add(model);

		model = new CollectionArticleModel();
		model.setArticleId(1);
		model.setImgUrl("");
		model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
		model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
		model.setCategory("专题");
		model.setTime("今天");
		articleModels.add(model);

		updateListAdapter();
	}

	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		// Clears only for a fresh load, so load-more replies append after the rows already shown.
		if (articleModels != null && articleModels.size() != 0 && update == true) {
			articleModels.clear();
			MyLog.e(tag, "docRecordModels.clear()");
		}
		MyLog.e(tag, "docRecordModels.size: " + articleModels.size());

		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			// currentPage is taken from the server's p value, not counted locally, and is what the
			// next request and setLoadEnable use.
			currentPage = jsonObject1.getInt("p");

			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				// opt returns the raw element; the cast assumes every entry in list is a JSON
				// object.
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new CollectionArticleModel();
				model.setArticleId(jsonObject2.getInt("id"));
				model.setTitle(jsonObject2.getString("title"));
				model.setImgUrl(jsonObject2.getString("thumb_pic"));
				model.setTime(jsonObject2.getString("push_date"));
				model.setUrl(jsonObject2.getString("url"));
				model.setIsJoin(jsonObject2.getInt("status"));
				articleModels.add(model);
			}

		} catch (JSONException e) {

			// If a field is missing, parsing stops here. Articles added before the failing entry
			// stay in the list, and page counts read earlier keep their new values.
			e.printStackTrace();
		}
	}

	// 获取文章列表
	public void getArticls() {
		String url = UrlConfig.getArticlesUrl;

		Map<String, String> params = new HashMap<String, String>();
		// p and ps give the page number and page size; lasted_id anchors load more; column_id
		// fixes the list to column 21.
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		params.put("column_id", String.valueOf(21));// 栏目id
		// The reply comes back asynchronously through handler rather than as a return value.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * Created on the main thread, so getJsonData and the adapter updates it triggers run on the UI
	 * thread that owns the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage ");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);
					updateListAdapter();
					// Runs after parsing so it sees the currentPage and totalPage just read from
					// this reply.
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			case 1:
				// A message with what 1 only redraws and ends the refresh animation, leaving the
				// data as it was.
				updateListAdapter();
				break;
			}
		}
	};

	public void updateListAdapter() {
		articleAdapter.notifyDataSetChanged();
		// Ends the header or footer spinner; without it the list stays in refreshing state after a
		// load.
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including coming back from the web view, reloads from the
		// first page and replaces the list.
		update = true;
		currentPage = 1;
		lastId = 0;
		getArticls();
		MyLog.e("umeng", "统计onResume： " + tag);
		// Page and session tracking opened here is closed by the matching calls in onPause, so the
		// two must stay paired.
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
