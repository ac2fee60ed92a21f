/*
 * Shows a paged, pull-to-refresh list of articles fetched from the server with a fixed column_id,
 * and opens a tapped article's URL in WebViewActivity. onCreate binds the list to an adapter
 * backed by articleModels, then getArticls sends the request through ConnectNet and the reply
 * reaches handler. handler parses the JSON into articleModels through getJsonData, refreshes the
 * adapter, and setLoadEnable decides whether pull-up loading stays available. Pull-down sets
 * update so the next reply replaces the list; pull-up clears it so the reply is appended. Page
 * start/end and resume/pause are reported to MobclickAgent.
 */
package com.hp.activity;

import android.annotation.SuppressLint;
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

public class AnticancerStarActivity extends Activity implements View.OnClickListener {
	private String tag = "AnticancerStarActivity";
	private Context context;

	private View includeView;
	private ImageView includeBackImg;
	private TextView includeTitleView;

	private ConnectNet connectNet;

	private PullToRefreshListView pullToRefreshView;
	private CollectionArticleAdapter articleAdapter;
	private ArrayList<CollectionArticleModel> articleModels;
	private CollectionArticleModel model;
	/**
	 * Page number sent as "p"; set to 1 on pull-down and otherwise overwritten by the "p" value in
	 * each reply.
	 */
	private int currentPage = 1;
	private int sucessFlag;
	private int totalPage;
	private int totalNumber;
	/**
	 * Sent as "lasted_id"; 0 for the first load and after pull-down, and the id of the last listed
	 * article on pull-up.
	 */
	private int lastId;// 最新的文章id
	/**
	 * When true, getJsonData empties articleModels before adding the parsed items; true at start
	 * and after pull-down, false after pull-up.
	 */
	private boolean update = true;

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
		includeTitleView.setText("抗癌明星");

		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_list_listView);
		articleModels = new ArrayList<CollectionArticleModel>();
		articleAdapter = new CollectionArticleAdapter(context, articleModels);
		pullToRefreshView.setAdapter(articleAdapter);
		init();
		// Only pull-down is enabled until the first reply; setLoadEnable may then switch to BOTH.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		getArticls();
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						MyLog.e(tag,
								"下拉刷新 Header  " + refreshView.isShownHeader());
						update = true;
						currentPage = 1;
						lastId=0;
						getArticls();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多
						MyLog.e(tag,
								"上拉加载 Footer  " + refreshView.isShownFooter());
						// Takes the id of the adapter's last item, so this assumes the list holds
						// at least one article.
						lastId = articleAdapter.getItem(
								articleAdapter.getCount() - 1).getArticleId();
						MyLog.e(tag, "ArticleId  " + lastId);
						update = false;
						getArticls();
					}

				});
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one, so position 1 maps to articleModels index 0.
				String url = articleModels.get(position - 1).getUrl();
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}

		});
	}

	/**
	 * Sets the texts of the top (pull-down) and bottom (pull-up) loading indicators separately,
	 * using the start-only and end-only proxies.
	 */
	private void init() {
		ILoadingLayout startLabels = pullToRefreshView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("释放开始刷新...");

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("释放开始加载...");

	}

	/**
	 * Only currentPage and totalPage are compared; totalNumber is not read. For example, p=3 with
	 * total_page=3 keeps both directions enabled, while p=4 with total_page=3 allows pull-down
	 * only.
	 */
	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
		if (currentPage <= totalPage) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	/**
	 * Appends nine fixed sample articles, each with id 1 and an empty image URL, then refreshes
	 * the list without any network request.
	 */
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

	/**
	 * Expects a "data" object holding total_num, total_page, p and a "list" array whose items
	 * carry id, title, thumb_pic, push_date and url. On a JSONException, parsing stops but totals
	 * and items already read are kept.
	 */
	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		// The list is cleared only on a refresh reply; a pull-up reply with update false is
		// appended to the existing items.
		if (articleModels != null && articleModels.size() != 0 && update) {
			articleModels.clear();
			MyLog.e(tag, "docRecordModels.clear()");
		}
		MyLog.e(tag, "docRecordModels.size: " + articleModels.size());
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject2.getInt("total_num");
			totalPage = jsonObject2.getInt("total_page");
			currentPage = jsonObject2.getInt("p");
			JSONArray jsonArray = jsonObject2.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Reuses jsonObject2 for each list item; the totals above have already been read
				// from the outer object.
				jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new CollectionArticleModel();
				model.setArticleId(jsonObject2.getInt("id"));
				model.setTitle(jsonObject2.getString("title"));
				model.setImgUrl(jsonObject2.getString("thumb_pic"));
				model.setTime(jsonObject2.getString("push_date"));
				model.setUrl(jsonObject2.getString("url"));
				articleModels.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the request parameters from the current paging state; page size comes from
	 * UserInfor.PAGE_ITEM_COUNT.
	 */
	public void getArticls() {
		String url = UrlConfig.getArticlesUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		params.put("column_id", String.valueOf(27));
		// 网络请求
		connectNet.accessNetwork(1, url, params, handler, 0, 1);

	}

	/**
	 * Created on the activity's thread, so its messages run there and may update the list views
	 * directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject;
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage ");
				// A null reply does nothing in this case, so the list and paging state stay
				// unchanged.
				if (msg.obj != null) {
					jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					getJsonData(jsonObject);
					updateListAdapter();
					// Runs after getJsonData so that currentPage and totalPage already hold the
					// values from this reply.
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			// Refreshes the views from articleModels without parsing anything.
			case 1: // 列表内部刷新
				updateListAdapter();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Redraws the rows from articleModels, then hides whichever refresh indicator is showing.
	 */
	public void updateListAdapter() {
		articleAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			// The back arrow in the title bar closes this screen.
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		// The page name is this class's tag, and it must match the onPageEnd call in onPause.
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
