/*
 * Shows the question-and-answer records whose replies have ended, in a pull-to-refresh list, and
 * fetches them only once the view exists and the inherited isVisible flag is set. onCreateView
 * builds or reuses the view, marks it prepared and calls lazyLoad, which requests one page through
 * ConnectNet. The result comes back on the handler, where success clears isPrepared so later
 * lazyLoad calls skip the request, and failure sets it again so the next one retries. The page
 * counters decide whether the list also allows pulling up to load more.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已经结束回复的问答列表
 */
public class EndQuestionListFragment extends LazyFragment implements View.OnClickListener {

	private String tag = "EndQuestionListFragment";

	/**
	 * Page name reported to MobclickAgent, with onResume starting it and onPause ending it.
	 */
	private String mainPage = "EndQuestionListPage";

	private Context context;
	private View view;
	private boolean update = true;
	/**
	 * True once the view is built; lazyLoad requests data only while this and isVisible are both
	 * true.
	 */
	private boolean isPrepared;

	/**
	 * One-based page number sent as the "p" request parameter.
	 */
	private int currentPage = 1;
	private int lastQuestionId;

	private int totalNumber;
	private int totalPage;

	private ConnectNet connectNet;

	private PullToRefreshListView pullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		connectNet = new ConnectNet(context);
		MyLog.e("测试", "EndQuestionListFragment onCreate  isVisible: " + isVisible);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.e(tag, "onCreateView  ");
		MyLog.e("测试", "EndQuestionListFragment onCreateView  isVisible: " + isVisible);
		MyLog.e(tag, "view == null  " + (view == null));
		// The inflated view is cached across view recreation, so inflating and setting up the
		// labels happen only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_answer_list, container, false);
			pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.activity_list_listView);
			initPullToRefreshView();
		}
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void initPullToRefreshView() {
		// The (true, false) proxy sets the header labels for pull-down refresh, and (false, true)
		// sets the footer labels for pull-up loading.
		ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放开始刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 加载时
		endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad 开始");
		MyLog.e(tag, "currentPage: " + currentPage);
		MyLog.e(tag, "!isPrepared: " + (!isPrepared));
		MyLog.e(tag, "!isVisible: " + (!isVisible));
		// Either condition can arrive first, so both onCreateView and the visibility change in the
		// base class call this method, and whichever comes second does the load.
		if (!isPrepared || !isVisible) {
			return;
		}
		MyLog.e(tag, "lazyLoad 获取已经结束的问答");
		getEndQuestionRecords();
	}

	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that constructs the fragment. The what codes match the last two arguments given to
	 * accessNetwork.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "访问已经结束回复的问答列表成功 handleMessage 0");

				if (msg.obj != null) {
					// Clearing the flag stops later visibility changes from requesting the same
					// page again.
					isPrepared = false;
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());

					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			case 1:
				MyLog.e(tag, "访问正在回复的信息列表失败 handleMessage 1");
				// Restoring the flag lets the next lazyLoad retry the request.
				isPrepared = true;
				break;
			}
		}
	};

	public void getEndQuestionRecords() {
		String url = UrlConfig.getMyQuestionUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		MyLog.e(tag, "currentPage： " + currentPage);
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastQuestionId));
		params.put("type", String.valueOf(8)); // 已结束
		// Success is delivered to the handler as what 0, with the JSON response in obj, and
		// failure as what 1.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
		// For example, page 1 of 3 enables both directions so the user can pull up for more, while
		// page 3 of 3 allows only pull-down refresh.
		if (currentPage < totalPage) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is removed from its old parent so that onCreateView can return it again,
		// since a view that still has a parent cannot be added to a new container.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		MyLog.e("测试", "EndQuestionListFragment onDestroyView  isVisible: " + isVisible);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyLog.i(tag, "onActivityCreated  ");
		MyLog.e("测试", "EndQuestionListFragment onActivityCreated  isVisible: " + isVisible);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + mainPage);
		MobclickAgent.onPageStart(mainPage);
		MyLog.i(tag, "onResume  ");
		MyLog.e("测试", "EndQuestionListFragment onResume  isVisible: " + isVisible);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.e("测试", "EndQuestionListFragment onAttach  isVisible: " + isVisible);
	}

	@Override
	public void onStart() {
		super.onStart();
		MyLog.e("测试", "EndQuestionListFragment onStart  isVisible: " + isVisible);
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + mainPage);
		MobclickAgent.onPageEnd(mainPage);
		MyLog.e("测试", "EndQuestionListFragment onPause  isVisible: " + isVisible);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MyLog.e("测试", "EndQuestionListFragment onDetach  isVisible: " + isVisible);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.e("测试", "EndQuestionListFragment onDestroy  isVisible: " + isVisible);
	}

	@Override
	public void onStop() {
		super.onStop();
		MyLog.e("测试", "EndQuestionListFragment onStop  isVisible: " + isVisible);
	}
}
