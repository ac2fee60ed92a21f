/*
 * Lists the user's collected how-to entries from UrlConfig.getCollectionProblemsUrl in a paged
 * pull-to-refresh list, and opens a tapped entry's URL in WebViewActivity. The view is built once
 * in onCreateView, after which lazyLoad, pull-down and pull-up each call getHowDo with the paging
 * fields set. Results come back to the handler: code 0 parses the JSON into the shared howModels
 * list, redraws the adapter and sets the pull mode, while code 1 only ends the refresh. Between a
 * parsed response and the next code 1, isPrepared stays false, which stops lazyLoad from
 * requesting again.
 */
package com.hp.fragment;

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
import com.hp.adapter.CollectionHowAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.CollectionHowModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 怎么做Fragment
 */

public class CollectionHowFragment extends LazyFragment implements
		AdapterView.OnItemClickListener {

	private Context context;
	private View view;
	private String tag = "CollectionHowFragment";
	/**
	 * Page name used by both onPageStart and onPageEnd, which must match for the two calls to pair
	 * up.
	 */
	private String mainPage = "CollectionHowPage";
	private ConnectNet connectNet;
	private CollectionHowModel howModel;

	private PullToRefreshListView pullToRefreshView;
	private com.hp.adapter.CollectionHowAdapter howAdapter;
	private ArrayList<CollectionHowModel> howModels;
	/**
	 * currentPage starts at 1 and is later replaced by each response's p; lastId is sent as
	 * lasted_id to mark where the next page starts.
	 */
	private int currentPage = 1, lastId, totalNumber, totalPage;
	/**
	 * Chooses between replacing the list (true) and appending to it (false) when the next response
	 * is parsed.
	 */
	private boolean update = true;
	private int sucessFlag;
	/**
	 * lazyLoad requests data only while this is true.
	 */
	private boolean isPrepared;

	/** 创建Handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage ");
				// 读取数据
				JSONObject jsonObject1 = null;
				// Parsing must come before setLoadEnable, because setLoadEnable uses the
				// currentPage and totalPage values just parsed.
				if (msg.obj != null) {
					isPrepared = false;
					jsonObject1 = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject1.toString());
					getJsonData(jsonObject1);
					updateListAdapter();
					MyLog.e(tag, "jsonObject1 currentPage: "
							+ currentPage);
					MyLog.e(tag, "jsonObject1 totalPage: " + totalPage);
					setLoadEnable(currentPage, totalNumber, totalPage);
				}

				break;

			case 1:
				// Code 1 allows lazyLoad to fetch again and stops the spinner, while leaving the
				// list unchanged.
				isPrepared = true;
				pullToRefreshView.onRefreshComplete();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		connectNet = new ConnectNet(context);

	}

	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is kept in a field and set up only on the first call; onDestroyView detaches it
		// so this method can return it again.
		if (view == null) {
			view = inflater.inflate(R.layout.collection_how_fragment, container,
					false);

			// 视图
			pullToRefreshView = (PullToRefreshListView) view
					.findViewById(R.id.collection_how_fragment_listView);
			howModels = new ArrayList<CollectionHowModel>();
			howAdapter = new CollectionHowAdapter(context, howModels);
			pullToRefreshView.setAdapter(howAdapter);

			// 初始化控件
			init();
			// Pull-up stays off until setLoadEnable sees that more pages remain.
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullToRefreshView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							MyLog.e(tag,
									"下拉刷新 Header  "
											+ refreshView.isShownHeader());
							// Pull-down restarts from page 1 with lasted_id 0, and update true
							// makes the response replace the list.
							update = true;
							currentPage = 1;
							lastId = 0;
							getHowDo();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							MyLog.e(tag,
									"上拉加载 Footer  "
											+ refreshView.isShownFooter());
							MyLog.e(tag, "加载第 " + currentPage + " 页");
							// The last shown item's id becomes lasted_id, and update false makes
							// the response append; currentPage is left as the last response's p.
							lastId = howAdapter
									.getItem(howAdapter.getCount() - 1).getId();

							update = false;
							getHowDo();
						}
					});
			// 设置点击事件
			pullToRefreshView.setOnItemClickListener(this);

			// 设置标识
			isPrepared = true;
			// isPrepared was set just above, so if isVisible is already set, lazyLoad makes the
			// first request now.
			MyLog.e(tag, "lazyLoad");
			lazyLoad();

		}

		return view;

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// 上下拉设置
		ILoadingLayout startLabels = pullToRefreshView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表带有下拉头部，位置需减一
		Bundle bundle = new Bundle();
		// Because of the header row, position 1 reads howModels index 0.
		bundle.putString("url", howModels.get(position - 1).getUrl());
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 设置适配器
	 */
	public void setListAdapter() {
		// A new adapter over the same howModels list, so the current items stay.
		howAdapter = new CollectionHowAdapter(context, howModels);
		pullToRefreshView.setAdapter(howAdapter);

	}

	/**
	 * 解析服务器数据
	 * 
	 * @param jsonObject1
	 */
	public void getJsonData(JSONObject jsonObject1) {

		// When update is true, a non-empty list is cleared first, so a refresh shows only the new
		// page while a pull-up keeps earlier items.
		MyLog.e(tag, "getJsonData  ");
		// 清空数据
		if ((howModels != null) && (howModels.size() != 0) && update == true) {
			howModels.clear();
			MyLog.e(tag, "howModels.clear()");
		}
		MyLog.e(tag, "howModels.size: " + howModels.size());

		// 遍历数据
		try {
			// A JSONException is printed and swallowed, so any items added before the failing one
			// stay; if total_page is missing, totalNumber is updated but totalPage and currentPage
			// keep their old values.
			JSONObject jsonObject = jsonObject1.getJSONObject("data");

			// 1.获得服务器返回的参数
			totalNumber = jsonObject.getInt("total_num"); // 总数目
			totalPage = jsonObject.getInt("total_page");// 总页数
			// The server's p is stored so that the next request sends the page the server
			// reported.
			currentPage = jsonObject.getInt("p");// 当前页数

			JSONArray jsonArray2 = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray2.length(); i++) {

				// Each entry is read into a new CollectionHowModel, so no two list items share an
				// object.
				JSONObject jsonObject2 = (JSONObject) jsonArray2.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());

				howModel = new CollectionHowModel();// 怎么做
				// 1.1如何做的数据
				howModel.setId(jsonObject2.getInt("collect_id"));
				howModel.setHowId(jsonObject2.getInt("collect_info_id"));// ID
				howModel.setTitle(jsonObject2.getString("collect_title"));// 标题
				howModel.setUrl(jsonObject2.getString("collect_info_url"));// url
				howModel.setContent(jsonObject2.getString("collect_summary"));// 摘要
				howModel.setTime(jsonObject2.getString("collect_time"));// 时间

				howModels.add(howModel);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {

		// Example: p 1 of total_page 4 switches to BOTH; p 4 of 4, or an empty result with
		// total_page 0, leaves only pull-down.
		MyLog.e(tag, "currentPage: " + currentPage);
		MyLog.e(tag, "totalPage: " + totalPage);
		// 设置是否允许加载更多
		if (currentPage < totalPage) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");

		}
	}

	// 请求如何做接口
	public void getHowDo() {
		// Sends p, ps and lasted_id from the paging fields; handler is passed along with codes 0
		// and 1, the two cases it handles.
		String url = UrlConfig.getCollectionProblemsUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		MyLog.e(tag, "currentPage  " + currentPage);
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));

		params.put("lasted_id", String.valueOf(lastId));
		MyLog.e(tag, "lastId  " + lastId);

		// 请求网络
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	// 更新数据适配器
	public void updateListAdapter() {
		// The adapter holds the same howModels list, so notifyDataSetChanged shows the parsed
		// items; onRefreshComplete ends the pull animation.
		howAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	/***
	 * 懒加载
	 */
	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);

		// Nothing is fetched until the view is built and isVisible from LazyFragment is set, nor
		// after a parsed response until code 1 resets isPrepared.
		if (!isPrepared || !isVisible) {
			return;
		}
		MyLog.e(tag, "getHowDo");
		getHowDo();
	}

	/**
	 * 统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onPause： " + tag);
		// Paired with MobclickAgent.onPageEnd in onPause under the same mainPage name.
		MobclickAgent.onPageStart(mainPage); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(mainPage);
	}

	/**
	 * 清除view从父视图移除，以便显示时候重新加载到父视图中。
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this removal, the cached view would still have a parent when the next
		// onCreateView returns it.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

}
