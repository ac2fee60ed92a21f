/*
 * Loads home banners and shows them in a pull-to-refresh list whose adapter is the image pager
 * adapter. The view is cached and built once. The host activity must implement CloudListener.
 * lazyLoad shows a progress dialog and requests the banner list with no parameters. The handler
 * stops the dialog, then parses the "data" array into the shared BannerModel list. A pull-down
 * clears the list and fetches again.
 */
package com.hp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.ImagePagerAdapter;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.BannerModel;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCloudFragment extends LazyFragment{

	private PullToRefreshListView pullToRefreshView;
	private ImagePagerAdapter bannerPagerAdapter;
	private ArrayList<BannerModel> bannerModels;
	private Context context;
	private ConnectNet connectNet;

	private String tag = "NewCloudFragment";
	private String mainPage = "CloudPage";

	/**
	 * Paging fields mirror the doctor list, but the banner request sends no parameters.
	 */
	private int currentPage = 1;
	private int totalPage;
	private int totalNumber;
	private int lastId;
	/**
	 * True while the view is built and no response has arrived; lazyLoad fetches only then.
	 */
	private boolean isPrepared;
	/**
	 * True makes the next parsed response clear the existing banners before adding.
	 */
	private boolean update = true;
	private int sucessFlag;
	private View view;
	private CloudListener myListener; 
	public interface CloudListener {
		public void showMessage(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("LeftFragment--->onAttach");
		// The cast throws ClassCastException if the host activity does not implement
		// CloudListener.
		myListener = (CloudListener) activity;
	}


	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(tag, "onCreateView  ");
		context = getActivity();
		// A new ConnectNet is created on every onCreateView, even when the cached view is reused.
		connectNet = new ConnectNet(context);
		MyLog.e(tag, "view == null  " + (view == null));
		// Everything below runs only on the first creation; later calls return the cached view
		// unchanged.
		if(view == null){
			MyLog.e(tag, "view == null");
		view = inflater
				.inflate(R.layout.new_cloud_hospital_fragment, container, false);

		pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.new_cloud_fragment_listView);
		bannerModels = new ArrayList<BannerModel>();
		// The adapter shares bannerModels, so getBannerData changes it in place before notifying.
		bannerPagerAdapter = new ImagePagerAdapter(context, bannerModels);
		pullToRefreshView.setAdapter(bannerPagerAdapter);

		init();

		MyLog.e(tag, "listHeight:  "
				+ pullToRefreshView.getRefreshableView().getFirstVisiblePosition());

		pullToRefreshView.setMode(Mode.PULL_FROM_START);
		pullToRefreshView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MyLog.e(tag,
								"下拉刷新 Header  " + refreshView.isShownHeader());
						// Pull-down resets state and refetches; getBannerData then replaces the
						// banners because update is true.
						update = true;
						currentPage = 1;
						lastId = 0;
						getBannerInfor();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MyLog.e(tag,
								"上拉加载 Footer  " + refreshView.isShownFooter());
						// Reads the source id of the last banner and switches to append mode.
						lastId = bannerPagerAdapter.getItem(
								bannerPagerAdapter.getCount() - 1)
								.getSourceId();
						update = false;
					}

				});

		// Must be set before lazyLoad so the first visible creation triggers the fetch and its
		// progress dialog.
		isPrepared = true;
		lazyLoad();

		MyLog.e(tag, "lazyLoad 结束");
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

	@SuppressWarnings("unchecked")
	public void getBannerInfor() {
		String url = UrlConfig.getHomeBannersUrl;
		// A null parameter map means the request carries no query parameters; the reply arrives on
		// handler.
		connectNet.accessNetwork(1, url, null, handler, 0, 1);
	}

	public void getBannerData(JSONObject jsonObject) {
		MyLog.e(tag, "getBannerData  ");
		JSONObject jsonObject2;
		// Clears only on refresh and only when the list already has entries.
		if (bannerModels != null && bannerModels.size() != 0 && update) {
			bannerModels.clear();
			MyLog.e(tag, "articleModels.clear()");
		}
		MyLog.e(tag, "articleModels.size: " + bannerModels.size());
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");

			// Each element must have every key read below; a missing key or a wrong type ends the
			// loop, and earlier banners stay in the list.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				BannerModel bannerModel = new BannerModel();
				bannerModel.setSourceId(jsonObject2.getInt("source_id"));
				bannerModel.setTitle(jsonObject2.getString("title"));
				bannerModel.setImgUrl(jsonObject2.getString("banner_img_url"));
				bannerModel.setContentUrl(jsonObject2
						.getString("info_content_url"));
				bannerModel.setType(jsonObject2.getInt("source_type"));
				bannerModel.setCategory(jsonObject2.getInt("info_type"));
				bannerModel.setSpecialColumn(jsonObject2.getString("tag_name"));
				bannerModels.add(bannerModel);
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
				// Both message types stop the dialog started in lazyLoad, so it never stays up
				// after a reply.
				ProgressDialog.stopProgressDialog();
				MyLog.e(tag, "handleMessage 0");
				if (msg.obj != null) {
					// After a successful response, lazyLoad no longer refetches.
					isPrepared = false;
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					getBannerData(jsonObject);
					updateListAdapter();
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				// Re-arms lazyLoad and ends the pull state, leaving the current banners in place.
				isPrepared = true;
				pullToRefreshView.onRefreshComplete();
				MyLog.e(tag, "handleMessage 1");
				break;

			default:
				break;
			}
		}
	};

	class MyButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MyLog.e(tag, "MyButtonClickListener  ");
			MyLog.e(tag, "v.getId()  " + v.getId());
			v.getId();
		}

	}

	public void updateListAdapter() {
		bannerPagerAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad \u5f00\u59cb");
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);
		if (!isPrepared || !isVisible) {
			return;
		} else {
			// The dialog is started before the request and is stopped by the handler or by
			// onDestroyView.
			ProgressDialog.startProgressDialog(context, connectNet, true, tag);
			MyLog.e(tag, "getBannerInfor  ");
			getBannerInfor();
		}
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
		// Stops any dialog still showing so it does not outlive the view.
		ProgressDialog.stopProgressDialog();
		// Detaches the cached view from its parent so a later onCreateView can return it to a new
		// container.
		if(view != null ){
          ((ViewGroup)view.getParent()).removeView(view);
		}
	}
}
