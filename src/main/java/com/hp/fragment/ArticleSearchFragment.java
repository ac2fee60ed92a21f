/*
 * Shows keyword search results for articles in a pull-to-refresh list, backed by articleModels, a
 * list the adapter shares. searchArticle stores the keyword, resets paging and calls getArticles,
 * which sends the query through ConnectNet with handler as the callback. A what-0 message carries
 * JSON that getJsonData parses into the list; updateListAdapter then redraws it and setLoadEnable
 * decides whether pull-up paging is offered. Pull-down asks for the first page and replaces the
 * list, while pull-up sends the last item's article id and appends. The update flag, set before
 * each request, tells the parser whether to clear or append.
 */
package com.hp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.hp.adapter.CollectionArticleAdapter;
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
 * Lists search hits and opens a tapped article's url in WebViewActivity; no request is made until
 * searchArticle is called.
 */
@SuppressLint("ValidFragment")
public class ArticleSearchFragment extends LazyFragment implements AdapterView.OnItemClickListener {
	private View view;
	private Context context;
	private PullToRefreshListView pullToRefreshView;
	private CollectionArticleAdapter articleAdapter;
	private List<CollectionArticleModel> articleModels;
	private CollectionArticleModel articleModel;
	/**
	 * currentPage starts at 1 and is then overwritten with the page number "p" from each response,
	 * so the next request reuses the server's value.
	 */
	private int currentPage = 1, totalPage, totalNumber, sucessFlag;
	private String tag = "ArticleSearchFragment";
	private String mainPage = "CollectionArticlePage";
	private ConnectNet connectNet;
	/**
	 * True means the next parsed response replaces the list; false means it is appended to it.
	 */
	private boolean update = true;
	/**
	 * Sent as "lasted_id": 0 for a first page, or the article id of the last row when loading
	 * more.
	 */
	private int lastId;
	private String userId;
	private String keyWord;// 搜索要的关键字
	private boolean isPrepared;// 标志位，标志已经初始化完成

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		connectNet = new ConnectNet(context);
		keyWord = "";
		MyLog.e(tag, "onCreate");
	}

	/**
	 * Runs before onCreate, so context, connectNet and the empty keyword are already set up here
	 * and are then set again in onCreate.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		connectNet = new ConnectNet(context);
		keyWord = "";
		MyLog.e(tag, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.e(tag, "onCreateView");
		// The inflated view is cached, so a second onCreateView returns the same tree with its
		// list and listeners instead of rebuilding them.
		if (view == null) {
			view = inflater.inflate(R.layout.collection_article_fragment, container, false);
			pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.collection_article_fragment_listView);
			articleModels = new ArrayList<CollectionArticleModel>();
			articleAdapter = new CollectionArticleAdapter(context, articleModels);
			pullToRefreshView.setAdapter(articleAdapter);
			init();
			MyLog.e(tag, ("listHeight:  " + pullToRefreshView.getRefreshableView().getFirstVisiblePosition()));
			// Pull-up stays off until a response reports more pages than the current one.
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
					update = true;
					currentPage = 1;
					lastId = 0;
					getArticles();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
					// Reads the last adapter row, so this depends on at least one row being
					// loaded; pull-up is only enabled after a response arrives.
					lastId = articleAdapter.getItem(articleAdapter.getCount() - 1).getArticleId();
					update = false;
					getArticles();
				}
			});
			pullToRefreshView.setOnItemClickListener(this);
			isPrepared = true;
			MyLog.e(tag, "lazyLoad");
			// This is only a visibility check here; it makes no request.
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
		// The pull-to-refresh list puts a header row at position 0, so position 1 maps to
		// articleModels index 0.
		bundle.putString("url", articleModels.get(position - 1).getUrl());
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/****************************************************************************
	 * 函数名称：searchArticle  启动函数
	 * 功能描述：搜索文章
	 * 参数： String keyWord  关键字
	 ****************************************************************************/
	public void searchArticle(String keyWord){
		// Resetting page and lastId and setting update makes a new search replace earlier results
		// instead of appending to them.
		this.keyWord = keyWord;
		update = true;
		currentPage = 1;
		lastId = 0;
		getArticles();
	}
	
	public void getJsonData(JSONObject response) {
		MyLog.e(tag, "getJsonData  ");
		// A response on update=true clears old rows first; with update=false, 10 existing rows
		// plus 10 parsed rows give 20.
		if (articleModels != null && articleModels.size() != 0 && update) {
			articleModels.clear();
			MyLog.e(tag, "articleModels.clear()");
		}
		MyLog.e(tag, "articleModels.size: " + articleModels.size());
		try {
			JSONObject jsonObject = response.getJSONObject("data");
			totalNumber = jsonObject.getInt("total_num");
			totalPage = jsonObject.getInt("total_page");
			// These totals feed setLoadEnable once parsing ends.
			currentPage = jsonObject.getInt("p");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				articleModel = new CollectionArticleModel();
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
	 * 函数名称：setLoadEnable
	 * 功能描述：判断上拉加载是否可用
	 * 参数： int currentPage  当前页数
	 * 任何： int  totalNumber 一共多少条
	 * 任何： int totalPage    一共多少页
	 ****************************************************************************/
	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
		// For example, p=1 of 3 pages enables both pull directions, while p=3 of 3 leaves only
		// pull-down; totalNumber is not consulted.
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
		// isVisible comes from LazyFragment.
		if (!isPrepared || !isVisible) {
			return;
		}
	}

	/****************************************************************************
	 * 函数名称：getArticles 功能描述：获取 文章内容
	 * 参数：
	 ****************************************************************************/
	public void getArticles() {
		String url = UrlConfig.getSearchListUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The request carries the stored page, the page size from UserInfor, the last-seen id,
		// type 1 and the search word.
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		params.put("type", String.valueOf(1));
		params.put("word", keyWord);
		if(connectNet == null){
			MyLog.e(tag, "connectNet == null");
		}
		if(url == null){
			MyLog.e(tag, "url == null");
		}
		if(handler == null){
			MyLog.e(tag, "handler == null");
		}
		// The reply is delivered to handler, below.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	
	/****************************************************************************
	 * 函数名称：updateListAdapter 功能描述：更新列表
	 * 参数：
	 ****************************************************************************/
	public void updateListAdapter() {
		articleAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	/**
	 * what 0 means a response arrived and is handled only when obj is non-null; what 1 just ends
	 * the refresh animation.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				MyLog.e(tag, "handleMessage ");
				if (msg.obj != null) {
					// Cleared on success and set again on a what-1 message, the same flag lazyLoad
					// checks.
					isPrepared = false;
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);// 解析文章数据
					updateListAdapter();// 更新文章列表
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			}
			// onRefreshComplete is needed here too, otherwise the header or footer would keep
			// spinning.
			case 1: {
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
		// onPageStart and onPageEnd are paired with the same page name so Umeng can time the page.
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
			// Detaching the cached view lets onCreateView return it again and add it to a new
			// container.
			parent.removeView(view);
		}
	}
}
