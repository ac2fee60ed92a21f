/*
 * Shows the user's followed doctors as a paged list with pull-down refresh and, when more pages
 * remain, pull-up loading. The view is built once and cached. Requests go out through ConnectNet
 * with the shared handler as callback. Each response is parsed into the adapter's shared model
 * list, which is replaced on refresh and appended to on load-more. The list mode then follows the
 * page counts the server returns. Fetching waits for lazyLoad, which runs only when the view is
 * prepared and the fragment is visible; tapping a row opens DoctorDetailActivity with that
 * doctor's id.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.DoctorDetailActivity;
import com.hp.adapter.DoctorListAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.DoctorModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDoctorListFragment extends LazyFragment implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView pullToRefreshView;
	private DoctorListAdapter doctorListAdapter;
	private ArrayList<DoctorModel> doctorModels;
	private DoctorModel doctorModel;
	private Context context;
	private ConnectNet connectNet;

	private String tag = "MyDoctorListFragment";
	private String mainPage = "MyDoctorListPage";

	/**
	 * Sent as "p". Pull-down resets it to 1, and each parsed response overwrites it with the
	 * server's own "p" field.
	 */
	private int currentPage = 1;
	private int totalPage;
	private int totalNumber;
	/**
	 * Sent as "lasted_id": 0 for a fresh load, or the doctor id of the last shown row when loading
	 * more.
	 */
	private int lastId;
	/**
	 * True from view creation until a response arrives; lazyLoad fetches only while it is true, so
	 * one successful load stops later visibility changes from reloading.
	 */
	private boolean isPrepared;
	/**
	 * True makes the next parsed response replace the list; false makes it append.
	 */
	private boolean update = true;
	private View view;
	private int isShowBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		context = getActivity();
		connectNet = new ConnectNet(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so later onCreateView calls reuse it without
		// rebuilding the list or refetching; onDestroyView detaches it from its old parent so it
		// can be attached again.
		if (view == null) {
			view = inflater
					.inflate(R.layout.activity_common_list, container, false);
			pullToRefreshView = (PullToRefreshListView) view
					.findViewById(R.id.activity_list_listView);
			// The adapter holds this same list, so getJsonData changes it in place and
			// updateListAdapter only has to notify.
			doctorModels = new ArrayList<DoctorModel>();
			doctorListAdapter = new DoctorListAdapter(context, doctorModels);
			doctorListAdapter.setShowBtn(0);
			pullToRefreshView.setAdapter(doctorListAdapter);
			init();
			// Starts with pull-down only; setLoadEnable turns on pull-up once a response shows
			// that more pages exist.
			pullToRefreshView.setMode(Mode.PULL_FROM_START);
			pullToRefreshView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							MyLog.e(tag,
									"下拉刷新 Header  " + refreshView.isShownHeader());
							update = true;
							currentPage = 1;
							lastId = 0;
							getDoctorList();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							MyLog.e(tag,
									"上拉加载 Footer  " + refreshView.isShownFooter());
							// Load-more sends the id of the last row currently shown, not a page
							// step; currentPage is left as it is and is updated from the response.
							lastId = doctorListAdapter.getItem(
									doctorListAdapter.getCount() - 1)
									.getDoctorId();
							update = false;
							getDoctorList();
						}

					});
			pullToRefreshView.setOnItemClickListener(this);
			// Must be set before lazyLoad, or the first creation while visible would not fetch.
			isPrepared = true;
			MyLog.e(tag, "lazyLoad");
			lazyLoad();
		}
		return view;
	}

	private void init() {

		// 获取加载布局
		ILoadingLayout startLabels = pullToRefreshView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新..."); // 下拉刷新
		startLabels.setRefreshingLabel("正在刷新..."); // 正在刷新
		startLabels.setReleaseLabel("释放开始刷新..."); // 释放开始刷新

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");// 加载更多
		endLabels.setRefreshingLabel("正在载入...");// 刷新载入中
		endLabels.setReleaseLabel("释放开始加载...");// 释放开始加载
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Positions are offset by one, so position 1 maps to doctorModels index 0.
		bundle.putInt("doctorId", doctorModels.get(position - 1).getDoctorId());
		Intent intent = new Intent(context, DoctorDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	public void getDoctorList() {
		String url = UrlConfig.getAttentionUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		// Sends care_type as the fixed value 1.
		params.put("care_type", String.valueOf(1));
		// The response comes back through handler; msg.what 0 carries the JSON in msg.obj.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * 解析JSON数据 将所需的数据封装在对应的Model之中
	 * 
	 * @param jsonObject
	 */
	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		JSONObject jsonObject2;
		// Clears only on refresh (update true); on load-more, new rows are added after the
		// existing ones.
		if (doctorModels != null && doctorModels.size() != 0 && update) {
			doctorModels.clear();
			MyLog.e(tag, "doctorModels.clear()");
		}
		MyLog.e(tag, "doctorModels.size: " + doctorModels.size());
		try {
			JSONObject jsonObject3 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject3.getInt("total_num"); // 解析数据量
			totalPage = jsonObject3.getInt("total_page"); // 解析页数
			// The server's page number replaces the local one and drives setLoadEnable.
			currentPage = jsonObject3.getInt("p");

			JSONArray jsonArray = jsonObject3.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				doctorModel = new DoctorModel();
				doctorModel.setDoctorId(jsonObject2.getInt("doctor_id"));
				doctorModel.setDoctorHeadUrl(jsonObject2
						.getString("head_icon_url"));
				doctorModel.setDoctorName(jsonObject2.getString("doctor_name"));
				doctorModel.setDoctorTitle(jsonObject2.getString("job"));
				doctorModel.setDoctorDept(jsonObject2.getString("subject"));
				doctorModel.setDoctorHos(jsonObject2.getString("hospital"));
				doctorModels.add(doctorModel);
			}

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage ");
				if (msg.obj != null) {
					// Clearing the flag after a response means lazyLoad will not refetch.
					isPrepared = false;
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					getJsonData(jsonObject);
					updateListAdapter();
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			case 1:
				// Message 1 re-arms lazyLoad for a retry and closes the refresh indicator without
				// changing the data.
				isPrepared = true;
				updateListAdapter();
				break;

			default:
				break;
			}
		}
	};

	public void setLoadEnable(int page, int number, int pageNum) {
		// For example, page 1 of 3 enables both directions, while page 3 of 3 falls back to
		// pull-down only; number is not consulted.
		if (page < pageNum) {
			pullToRefreshView.setMode(Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);
		// Needs both a built view and visibility; otherwise nothing is requested.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			MyLog.e(tag, "getDoctorList");
			getDoctorList();
		}
	}

	public void updateListAdapter() {
		doctorListAdapter.notifyDataSetChanged();
		// Ends the pull gesture's loading state after the list has been redrawn.
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onPause： " + tag); // 统计页面name
		MobclickAgent.onPageStart(mainPage); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(mainPage);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view that still has a parent cannot be added to a container again, so the cached view
		// is detached here.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
