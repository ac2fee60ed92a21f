/*
 * Loads the user's collected articles into a pull-to-refresh list, through the same flow as the
 * search fragment but without a keyword. When the fragment has a view and is visible, lazyLoad
 * calls getAttentionArticles; the response arrives on handler, and getJsonData fills the shared
 * articleModels list before the adapter is notified and setLoadEnable toggles pull-up paging.
 * Pull-down resets to page one and replaces rows, while pull-up passes the last row's id and
 * appends. isPrepared goes false after a successful load, so later lazyLoad calls don't refetch,
 * and true again on failure so the next one retries.
 */
package com.hp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.WebViewActivity;
import com.hp.adapter.MyCollectionArticleAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tapping a row opens its url in WebViewActivity.
 */
public class CollectionArticleFragment extends LazyFragment implements AdapterView.OnItemClickListener {
	private View view;
	private Context context;
	private PullToRefreshListView pullToRefreshView;
	private MyCollectionArticleAdapter articleAdapter;
	private List<CollectionArticleModel> articleModels;
	private CollectionArticleModel articleModel;
	private int currentPage = 1, totalPage, totalNumber, sucessFlag;
	private String tag = "CollectionArticleFragment";
	private String mainPage = "CollectionArticlePage";
	private ConnectNet connectNet;
	private boolean update = true;
	private int lastId;
	private String userId;
	private boolean isPrepared;// 标志位，标志已经初始化完成

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		connectNet = new ConnectNet(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.collection_article_fragment, container, false);
			pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.collection_article_fragment_listView);
			articleModels = new ArrayList<CollectionArticleModel>();
			articleAdapter = new MyCollectionArticleAdapter(context, articleModels);
			pullToRefreshView.setAdapter(articleAdapter);
			init();
			MyLog.e(tag, ("listHeight:  " + pullToRefreshView.getRefreshableView().getFirstVisiblePosition()));
			// Only pull-down at first; pull-up is turned on by setLoadEnable when more pages
			// exist.
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
					update = true;
					currentPage = 1;
					lastId = 0;
					getAttentionArticles();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
					// Uses getId, which getJsonData fills from the same "id" field as articleId;
					// this needs at least one loaded row.
					lastId = articleAdapter.getItem(articleAdapter.getCount() - 1).getId();
					update = false;
					getAttentionArticles();
				}
			});
			pullToRefreshView.setOnItemClickListener(this);
			isPrepared = true;
			MyLog.e(tag, "lazyLoad");
			// Loads at once if the fragment is already visible, otherwise LazyFragment's later
			// call triggers it.
			lazyLoad();
		}
		return view;
	}

	private void init() {
		// 设置下拉刷新的label
		ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示
										// 设置上拉刷新的label
		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Shifted by one for the list's header row: position 1 is articleModels index 0.
		bundle.putString("url", articleModels.get(position - 1).getUrl());
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void getJsonData(JSONObject response) {
		MyLog.e(tag, "getJsonData  ");
		// Rows are cleared only when update is true; a pull-up response with update false adds to
		// the rows already there.
		if (articleModels != null && articleModels.size() != 0 && update) {
			articleModels.clear();
			MyLog.e(tag, "articleModels.clear()");
		}
		MyLog.e(tag, "articleModels.size: " + articleModels.size());
		try {
			JSONObject jsonObject = response.getJSONObject("data");
			totalNumber = jsonObject.getInt("total_num");
			totalPage = jsonObject.getInt("total_page");
			// The server's page number becomes the next request's "p" and the input to
			// setLoadEnable.
			currentPage = jsonObject.getInt("p");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				articleModel = new CollectionArticleModel();
				// Both id and articleId are set from "id", so pull-up paging and other code that
				// reads either field see the same value.
				articleModel.setId(jsonObject2.getInt("id"));
				articleModel.setArticleId(jsonObject2.getInt("id"));
				articleModel.setUrl(jsonObject2.getString("url"));
				articleModel.setImgUrl(jsonObject2.getString("thumb_pic"));
				articleModel.setTitle(jsonObject2.getString("title"));
				articleModel.setTime(jsonObject2.getString("push_date"));
				articleModels.add(articleModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/****************************************************************************
	 * 函数名称：setLoadEnable 功能描述：判断上拉加载是否可用 参数： int currentPage 当前页数 任何： int
	 * totalNumber 一共多少条 任何： int totalPage 一共多少页
	 ****************************************************************************/
	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
		// With p=2 and total_page=2 only pull-down remains; with p=1 and total_page=2 pull-up is
		// allowed.
		if (currentPage < totalPage) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);
		// Fetches only after onCreateView has set isPrepared and LazyFragment reports the fragment
		// visible.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			MyLog.e(tag, "getArticles");
			getAttentionArticles();
		}
	}

	/****************************************************************************
	 * 函数名称：getAttentionArticles
	 * 功能描述：获取 文章内容
	 *         参数：
	 ****************************************************************************/
	public void getAttentionArticles() {
		String url = UrlConfig.getAttentionUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		// care_type 2 selects the collected-article list; no keyword is sent, unlike the search
		// request.
		params.put("care_type", String.valueOf(2));
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	/****************************************************************************
	 * 函数名称：updateListAdapter
	 * 功能描述：更新列表
	 *         参数：
	 ****************************************************************************/
	public void updateListAdapter() {
		articleAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				MyLog.e(tag, "handleMessage ");
				if (msg.obj != null) {
					// Clearing isPrepared stops lazyLoad from fetching again once data is shown.
					isPrepared = false;
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);// 解析文章数据
					updateListAdapter();// 更新文章列表
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			}
			case 1: {
				// Restoring isPrepared after a failed request lets the next lazyLoad try again,
				// and onRefreshComplete stops the spinner.
				isPrepared = true;
				pullToRefreshView.onRefreshComplete();
				break;
			}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageStart(mainPage); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(mainPage);
	}

	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			// Removing the cached view from its old parent lets the same view be returned on the
			// next onCreateView.
			parent.removeView(view);
		}
	}
}
