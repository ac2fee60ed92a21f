/*
 * Shows a home page made of a banner carousel and a list of latest articles, loaded lazily once
 * the view is built and the page is visible. Network replies reach a main-thread Handler as
 * message codes. There, banner and article JSON are parsed into model lists and pushed to the
 * carousel and list adapters. The isPrepared flag gates lazyLoad: it is set once the view exists,
 * cleared after articles arrive so they are not fetched again, and set again on failure so a later
 * visit retries. The inflated view is cached across onCreateView calls and detached from its
 * parent in onDestroyView.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.AppointExpertActivity;
import com.hp.activity.WebViewActivity;
import com.hp.adapter.CollectionArticleAdapter;
import com.hp.adapter.ImagePagerAdapter;
import com.hp.adapter.NetWorkImageAdapter;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.http.NormalPostRequest;
import com.hp.log.MyLog;
import com.hp.model.BannerModel;
import com.hp.model.CollectionArticleModel;
import com.hp.model.ExpertModel;
import com.hp.widget.CircleFlowIndicator;
import com.hp.widget.SetListViewHeight;
import com.hp.widget.ViewFlow;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFragment extends LazyFragment {

	private String tag = "CloudFragment";
	private String mainPage = "CloudPage";

	private Context context;

	private List<CollectionArticleModel> articleModels;
	private List<BannerModel> bannerModels;
	private CollectionArticleAdapter articleAdapter;
	private ListView listView;
	private CollectionArticleModel articleModel;
	private ImagePagerAdapter bannerPagerAdapter;

	private boolean isPrepared;

	private ViewFlow mViewFlow;
	private View view;
	private MyOnClick myOnClick;
	private ExpertModel model;
	private NetWorkImageAdapter imageAdapter;
	private ConnectNet connectNet;
	private PullToRefreshListView pullToRefreshView;
	private View cloud_free_questions;
	private ArrayList<ExpertModel> expertModels;
	private FrameLayout frameLayout;
	private DisplayMetrics dm;
	private int NUM = 4;
	private int LIE = 12;
	private int LIEWIDTH;
	private SlidingMenu menu;
	private ScrollView mainScrollView;
	private View cloud_appointment_expert;
	private CircleFlowIndicator mFlowIndicator;
	/**
	 * Dispatches results by what: 0 carries the article reply, 1 marks its failure, 3 carries the
	 * banner reply and 4 marks banner failure. Case 4 still builds the carousel from the empty
	 * list made in getBannerInfor, so a placeholder banner appears.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage 0");
				if (msg.obj != null) {
					// Clearing isPrepared stops later lazyLoad calls from requesting banners and
					// articles again.
					isPrepared = false;
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getInforJsonData(response);
					MyLog.e(tag, "articleModels: " + articleModels.toString());
					updateListAdapter();
				}
				break;
			case 1:
				// After a failure isPrepared stays set, so the next lazyLoad retries both
				// requests.
				isPrepared = true;
				MyLog.e(tag, "handleMessage 1");
				break;
			case 3:
				MyLog.e(tag, "访问Banner成功 handler 3");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getBannerData(response);
					setBannerAdapter();
				}
				break;
			case 4:
				MyLog.e(tag, "访问Banner失败 handler 4");
				setBannerAdapter();
				break;
			}
		}

	};

	private CloudListener myListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 确定activity是否实现了接口，没有，则抛出异常
		System.out.println("LeftFragment--->onAttach");
		myListener = (CloudListener) activity;
	}

	/**
	 * The host activity implements this callback. The fragment calls showMessage(3) on it when the
	 * free questions entry is tapped.
	 */
	public interface CloudListener {
		public void showMessage(int listViewId);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(tag, "onCreateView  ");
		// Context and connectNet are refreshed on each call. The view and its listeners are built
		// only the first time, and later calls return the cached view.
		context = getActivity();
		connectNet = new ConnectNet(context);
		MyLog.e(tag, "view == null  " + (view == null));
		if (view == null) {
			MyLog.e(tag, "view == null");
			view = inflater
					.inflate(R.layout.cloud_hospital_fragment, container, false);
			myOnClick = new MyOnClick();
			mainScrollView = (ScrollView) view
					.findViewById(R.id.cloud_scrollview);
			mainScrollView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Lifting a finger anywhere on the scroll view restarts the banner timer.
					// Returning false lets the scroll view keep handling the touch itself.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						if (mViewFlow != null) {
							mViewFlow.startAutoFlowTimer();
						}
						MyLog.e(tag, "mainScrollView : ACTION_UP");

						break;
					}

					return false;
				}
			});
			mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
			MyButtonClickListener myButtonClickListener = new MyButtonClickListener();
			cloud_free_questions = view.findViewById(R.id.cloud_free_questions);
			cloud_free_questions.setOnClickListener(myButtonClickListener);

			cloud_appointment_expert = view
					.findViewById(R.id.cloud_appointment_expert);
			cloud_appointment_expert.setOnClickListener(myOnClick);
			listView = (ListView) view.findViewById(R.id.cloud_article_listView);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Bundle bundle = new Bundle();
					// The row position indexes articleModels directly, the same list the adapter
					// displays.
					bundle.putString("url", articleModels.get(position).getUrl());
					Intent intent = new Intent(context,
							WebViewActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
					
				}
			});

			// The adapter holds this same list object, so getInforJsonData must clear and refill
			// it in place rather than replace it.
			articleModels = new ArrayList<CollectionArticleModel>();
			articleAdapter = new CollectionArticleAdapter(context,
					articleModels);
			listView.setAdapter(articleAdapter);
			// The view is now ready. lazyLoad fetches only if the page is also visible.
			isPrepared = true;

			lazyLoad();
			MyLog.e(tag, "lazyLoad 结束");
		}

		return view;
	}

	public void getLatestInfor() {
		String url = UrlConfig.getLatestInforUrl;
		// The two trailing codes, 0 and 1, are the handler cases for the article reply and its
		// failure.
		connectNet.accessNetwork(1, url, null, handler, 0, 1);

	}

	/**
	 * Requires bannerModels to be non-null, which getBannerInfor ensures before its request. With
	 * no banners, an empty BannerModel is added as a placeholder and looping is off. With one
	 * banner, looping is also off, and two or more loop endlessly. The side buffer equals the
	 * banner count, and the carousel switches every 4500 ms. The starting position is the count
	 * times 1000, for example 3000 with three banners.
	 */
	public void setBannerAdapter() {
		MyLog.e(tag, "setBannerAdapter:  " + bannerModels.size());
		boolean isLoop = true;
		int count = bannerModels.size();

		if (count == 0) {
			isLoop = false;
			bannerModels.add(new BannerModel());
		} else if (count == 1) {
			isLoop = false;
		}
		bannerPagerAdapter = new ImagePagerAdapter(context, bannerModels);
		mViewFlow.setAdapter(bannerPagerAdapter);
		bannerPagerAdapter.setInfiniteLoop(isLoop);
		mViewFlow.setSideBuffer(bannerModels.size());
		mViewFlow.setViewGroup(mainScrollView);
		MyLog.e("CircleFlowIndicator", "设置 setFlowIndicator");
		// 设置轮播图片切换时间
		mViewFlow.setTimeSpan(4500);
		// 设置从中间开始轮播
		mViewFlow.setSelection(bannerModels.size() * 1000);
		// 开始轮播
		mViewFlow.startAutoFlowTimer();

	}

	public void getBannerInfor() {
		// A fresh list is made before the request, so it is already set when case 3 or 4 runs.
		bannerModels = new ArrayList<BannerModel>();
		String url = UrlConfig.getHomeBannersUrl;
		connectNet.accessNetwork(1, url, null, handler, 3, 4);
	}

	/**
	 * Appends each entry of the data array to bannerModels. A missing key or a wrong type throws
	 * JSONException, which ends the loop and keeps only the entries parsed before it.
	 */
	public void getBannerData(JSONObject jsonObject) {
		MyLog.e(tag, "getBannerData  ");
		JSONArray jsonArray;
		try {
			jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				BannerModel model = new BannerModel();
				model.setSourceId(jsonObject2.getInt(("source_id")));
				model.setTitle(jsonObject2.getString("title"));
				model.setImgUrl(jsonObject2.getString("banner_img_url"));
				model.setContentUrl(jsonObject2.getString("info_content_url"));
				model.setType(jsonObject2.getInt("source_type"));

				bannerModels.add(model);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both banner timer controls do nothing before the view is built, while mViewFlow is still
	 * null.
	 */
	public void stopBannerFlow() {
		if (mViewFlow != null) {
			mViewFlow.stopAutoFlowTimer();
			MyLog.e(tag, "mViewFlow != null： 停止图片轮播");
		}
	}

	public void startBannerFlow() {
		if (mViewFlow != null) {
			mViewFlow.startAutoFlowTimer();
		}
	}

	// 获取明星专家列表
	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		// Each call replaces expertModels with a new list, and the shared model field ends up
		// holding the last parsed expert.
		expertModels = new ArrayList<ExpertModel>();
		JSONArray jsonArray;
		try {
			jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new ExpertModel();
				model.setExpertId(jsonObject2.getInt("doctor_id"));
				model.setExpertHeadUrl(jsonObject2.getString("head_icon_url"));
				model.setExpertName(jsonObject2.getString("name"));
				model.setExpertDept(jsonObject2.getString("department"));
				model.setExpertHos(jsonObject2.getString("hospital"));

				expertModels.add(model);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取资讯列表
	public void getInforJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");

		// Clearing in place keeps the adapter's reference valid. A parse error partway through
		// leaves the list holding only the articles read so far.
		if (articleModels != null && articleModels.size() != 0) {
			articleModels.clear();
			MyLog.e(tag, "articleModels.clear()");
		}
		MyLog.e(tag, "articleModels.size: " + articleModels.size());
		JSONArray jsonArray;
		try {
			jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				articleModel = new CollectionArticleModel();

				articleModel.setArticleId(jsonObject2.getInt("article_id"));
				articleModel.setUrl(jsonObject2.getString("info_url"));
				articleModel.setImgUrl(jsonObject2.getString("thumb_pic"));
				articleModel.setTitle(jsonObject2.getString("title"));
				articleModel.setTime(jsonObject2.getString("add_time"));

				articleModels.add(articleModel);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void getStarExperts() {
		// A new Volley request queue is built on every call.
		RequestQueue mQueue = Volley.newRequestQueue(context);
		String url = UrlConfig.getStarExpertsUrl;
		NormalPostRequest jsonObjectRequest = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MyLog.e(tag, "request response -> " + response.toString());
						getJsonData(response);
						isPrepared = false;
						// Code 0 is sent without an obj, so the handler's case 0 skips its parsing
						// branch.
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e(tag, "onErrorResponse  " + error
								+ error.getMessage());
						// An error sets isPrepared, so lazyLoad may request again.
						isPrepared = true;
					}
				}, null) {
		};
		mQueue.add(jsonObjectRequest);

	}

	public void updateListAdapter() {

		// Once the data set changes, the list height is recomputed from its rows.
		articleAdapter.notifyDataSetChanged();
		SetListViewHeight.setListViewHeightBasedOnChildren(listView);
	}

	private void getScreenDen() {
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad 开始");
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);
		// Returns without fetching unless the view is prepared and the inherited isVisible flag is
		// set.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			MyLog.e(tag, "getBannerInfor  ");
			getBannerInfor();
			
			MyLog.e(tag, "getLatestInfor  ");
			getLatestInfor();
		}

	}

	class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cloud_appointment_expert:
				Toast.makeText(getActivity(), "名医访谈", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(),
						AppointExpertActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	}

	class MyButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MyLog.e(tag, "MyButtonClickListener  ");
			MyLog.e(tag, "v.getId()  " + v.getId());
			switch (v.getId()) {
			case R.id.cloud_free_questions:
				MyLog.e(tag, "myListener.showMessage(3)");
				myListener.showMessage(3);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 通知banner横竖屏切换
		mViewFlow.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onPause： " + tag);
		// Page start and end are paired under the same page name in onResume and onPause.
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

		// Detaching the cached view from its old parent lets the next onCreateView return it and
		// attach it again. Without this, adding a view that already has a parent fails.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

	}

}
