/*
 * Builds the home page: the layout is inflated once and cached, the content tiles are bound to
 * views, and three network requests fetch the banners, the daily notice and the other home
 * content. Each request is given a pair of message codes for the shared handler, which on success
 * parses the JSON into fields and then pushes those fields onto the views. The parsed link fields
 * are read later by onClick, which opens the matching detail activity with the link as an extra.
 * Requests start only after onCreateView has set isPrepared and the inherited isVisible flag is
 * true.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.AnticancerStarActivity;
import com.hp.activity.ClinicalCollectionActivity;
import com.hp.activity.DoctorInterviewActivity;
import com.hp.activity.EatActivity;
import com.hp.activity.FeedBackActivity;
import com.hp.activity.FolkPrescriptionActivity;
import com.hp.activity.HosDoctorActivity;
import com.hp.activity.LoginActivity;
import com.hp.activity.RecommendDietActivity;
import com.hp.activity.RecommendReadActivity;
import com.hp.activity.TimeStateSetActivity;
import com.hp.activity.TumorAnswerActivity;
import com.hp.activity.TumorEncyclopediaActivity;
import com.hp.adapter.CollectionArticleAdapter;
import com.hp.adapter.ImagePagerAdapter;
import com.hp.adapter.NetWorkImageAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.BannerModel;
import com.hp.model.CollectionArticleModel;
import com.hp.model.DoctorModel;
import com.hp.widget.CircleFlowIndicator;
import com.hp.widget.CircularImage;
import com.hp.widget.MyScrollView;
import com.hp.widget.ViewFlow;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement CloudListener, because onAttach casts it. The banner list, the
 * parsed text and the link fields are shared state: the request methods reset or fill them, the
 * handler reads them, and the click handler reads them again.
 */
public class HomePageFragment extends LazyFragment implements View.OnClickListener {

	private String tag = "HomePageFragment";
	private String mainPage = "HomePagePage";
	private Context context;

	private int NUM = 4;
	private int LIE = 12;
	private ArrayList<DoctorModel> expertModels;
	private DoctorModel doctorModel;
	private ConnectNet connectNet;
	private View view;
	private CircleFlowIndicator mFlowIndicator;
	private Button reviseBtn;
	private ListView listView;
	private MyOnClick myOnClick;
	private int LIEWIDTH;
	private FrameLayout frameLayout;
	private MyScrollView mainScrollView;
	private ViewFlow mViewFlow;
	private ImagePagerAdapter bannerPagerAdapter;
	private NetWorkImageAdapter imageAdapter;
	private PullToRefreshListView pullToRefreshView;
	private CollectionArticleAdapter articleAdapter;
	private CollectionArticleModel articleModel;
	private List<CollectionArticleModel> articleModels;
	private List<BannerModel> bannerModels;
	private DisplayMetrics dm;
	private CloudListener myListener;
	private SlidingMenu menu;
	private boolean isPrepared;

	private View noticeLayout;
	private TextView timeText;
	private TextView contentText;
	private View searchLayout;
	private View feedBackLayout;
	/**
	 * Every text and link field starts as an empty string rather than null, so setText and
	 * putExtra work before any response has arrived; a tap at that point sends an empty "url"
	 * extra.
	 */
	private String tumorAnswerTitle = "", tumorAnswerContent = "";
	private TextView tumorAnswerTitleText;
	private TextView tumorAnswerContentText;
	private ImageView tumorAnswerImg;
	private View tumorAnswerLayout;

	private String folkPrescriptionTitle = "", folkPrescriptionContent = "";
	private TextView folkPrescriptionTitleText;
	private TextView folkPrescriptionContentText;
	private ImageView folkPrescriptionImg;
	private View folkPrescriptionLayout;

	private String tumorEncyclopedias = "";
	private TextView tumorEncyclopediasText;
	private ImageView tumorEncyclopediasImg;
	private View tumorEncyclopediasLayout;

	private String hosDoctor = "";
	private TextView hosDoctorText;
	private ImageView hosDoctorImg;
	private View hosDoctorLayout;

	private String anticancerStar = "";
	private TextView anticancerStarText;
	private CircularImage anticancerStarImg;
	private View anticancerStarLayout;

	private String docInterview = "";
	private TextView docInterviewText;
	private CircularImage docInterviewImg;
	private View docInterviewLayout;

	private String clinicalCollection = "";
	private TextView clinicalCollectionText;
	private CircularImage clinicalCollectionImg;
	private View clinicalCollectionLayout;

	private String recommendRead = "";
	private TextView recommendReadText;
	private CircularImage recommendReadImg;
	private View recommendReadLayout;

	private String todayDietTitle = "";
	private String todayDiet = "";
	private TextView todayDietTitleText;
	private TextView todayDietText;
	private ImageView todayDietImg;
	private View todayDietLayout;

	/**
	 * Page links filled by getHomeOtherJsonData and passed by onClick as the "url" extra. Fields
	 * that the parser never assigns keep their empty default.
	 */
	private String tumorAnswerUrl = "", folkPrescriptionUrl = "", tumorEncyclopediasUrl = "",
			hosDoctorUrl = "", anticancerStarUrl = "", docInterviewUrl = "", clinicalCollectionUrl = "",
			recommendReadUrl = "", todayDietUrl = "";

	/**
	 * Thumbnail addresses read only by setViewValue, which hands each one to the shared Volley
	 * image loader.
	 */
	private String tumorAnswerImgUrl = "", folkPrescriptionImgUrl = "", tumorEncyclopediasImgUrl = "",
			hosDoctorImgUrl = "", anticancerStarImgUrl = "", docInterviewImgUrl = "", clinicalCollectionImgUrl = "",
			recommendReadImgUrl = "", todayDietImgUrl = "";

	/**
	 * Each flag turns true as soon as its response is handled, on success and on failure alike.
	 */
	private boolean noticeUpdate;
	private boolean bannerUpdate;
	private boolean otherUpdate;
	private String time;
	private String content;

	/**
	 * The codes come in pairs: each request passes one success code and one failure code to
	 * accessNetwork, and the handler switches on them. For example, the daily notice uses 0 and 1,
	 * the banners 3 and 4, and the other home content 5 and 2.
	 */
	private static final int REFRESH_NOTICE_DATA_OK = 0;
	private static final int REFRESH_NOTICE_DATA_NO = 1;
	private static final int REFRESH_OTHER_NO = 2;

	private static final int REFRESH_BANNER_DATA_OK = 3;
	private static final int REFRESH_BANNER_DATA_NO = 4;
	private static final int REFRESH_OTHER_OK = 5;
	
	/**
	 * Callback that the host activity must implement; onAttach stores the activity under this
	 * type.
	 */
	public interface CloudListener {
		void showMessage(int arg);
	}
	/**
	 * A Handler built with no arguments attaches to the looper of the thread that constructs the
	 * fragment, so the view updates below run on that thread. A message whose what is not one of
	 * the six codes falls to the default branch and is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_NOTICE_DATA_OK:
				MyLog.e(tag, "handleMessage " + REFRESH_NOTICE_DATA_OK +
						" 今日提醒获取成功");
				noticeUpdate = true;
				// A success message that carries no payload only sets the flag and leaves the
				// notice views as they are.
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getTodayNoticeJsonData(response);
					// getTodayNoticeJsonData leaves time empty when parsing fails. For example, a
					// response without "tip" hides the whole notice block, while the content text
					// is still set to the parsed or default message.
					if (TextUtils.isEmpty(time)) {
						noticeLayout.setVisibility(View.GONE);
					} else {
						timeText.setText(time);
						noticeLayout.setVisibility(View.VISIBLE);
					}
					contentText.setText(content);
				}
				break;

			case REFRESH_NOTICE_DATA_NO:
				MyLog.e(tag, "handleMessage " + REFRESH_NOTICE_DATA_NO +
						" 今日提醒获取失败");
				noticeUpdate = true;
				break;

			case REFRESH_OTHER_NO:
				MyLog.e(tag, "handleMessage " + REFRESH_OTHER_NO +
						" 首页其他信息失败");
				otherUpdate = true;
				break;

			case REFRESH_BANNER_DATA_OK:
				MyLog.e(tag, "handleMessage " + REFRESH_BANNER_DATA_OK +
						" 广告信息成功");
				bannerUpdate = true;
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// getBannerData appends to the list that getBannerInfor has just recreated,
					// and only then is the adapter rebuilt. The order matters because
					// setBannerAdapter reads the list size.
					getBannerData(response);
					setBannerAdapter();
				}
					break;

			case REFRESH_BANNER_DATA_NO:
				MyLog.e(tag, "handleMessage " + REFRESH_BANNER_DATA_NO +
						" 广告信息失败");
				bannerUpdate = true;
				break;
			case REFRESH_OTHER_OK:
				MyLog.e(tag, "handleMessage " + REFRESH_OTHER_OK +
						" 首页其他信息成功");
				otherUpdate = true;
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// The fields are parsed before setViewValue copies them to the views. A
					// partial parse still shows whatever was filled before the exception, and the
					// other fields keep their earlier values.
					getHomeOtherJsonData(response);
					setViewValue();
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("LeftFragment--->onAttach");
		// This cast throws ClassCastException if the host activity does not implement
		// CloudListener.
		myListener = (CloudListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(tag, "onCreateView  ");
		// The context and connectNet are refreshed on every call, even when the cached view is
		// reused. This keeps later requests tied to the current activity.
		context = getActivity();
		connectNet = new ConnectNet(context);
		
		MyLog.e(tag, "view == null  " + (view == null));
		// The inflated view is kept in a field, so finding the views, binding listeners and
		// calling the first lazyLoad happen only on the first creation. onDestroyView detaches the
		// view from its parent so that a later call can return it again.
		if (view == null) {
			MyLog.e(tag, "view == null");
			view = inflater.inflate(R.layout.home_page_fragment, container, false);
			myOnClick = new MyOnClick();
			
			mainScrollView = (MyScrollView) view
					.findViewById(R.id.home_page_scrollview);
			mainScrollView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {

					// Only the finger lift is handled. Stopping and then starting the timer
					// restarts the banner auto-scroll interval from zero once the user stops
					// touching the page.
					case MotionEvent.ACTION_UP:
						// 手指抬起后重新开始自动轮播
						if (mViewFlow != null && bannerModels.size() > 0) {
							mViewFlow.stopAutoFlowTimer();
							MyLog.e(tag, "ACTION_UP : 停止ViewFlow.stopAutoFlowTimer");
							mViewFlow.startAutoFlowTimer();
							MyLog.e(tag, "ACTION_UP : 启动ViewFlow.startAutoFlowTimer");
						}
						MyLog.e(tag, "mainScrollView : ACTION_UP");
						break;

					}

					// Returning false leaves the event unconsumed, so the scroll view still
					// scrolls normally.
					return false;
				}
			});
			
			mViewFlow = (ViewFlow) view.findViewById(R.id.home_page_viewflow);
			
			noticeLayout = view.findViewById(R.id.home_page_today_notice_layout);
			timeText = (TextView) view.findViewById(R.id.home_page_today_notice_time);
			reviseBtn = (Button) view.findViewById(R.id.home_page_today_notice_update);
			reviseBtn.setOnClickListener(this);
			contentText = (TextView) view.findViewById(R.id.home_page_today_notice_content);

			initView(view);
			// isPrepared must be true before lazyLoad runs, or its guard returns without sending
			// any request.
			isPrepared = true;
			lazyLoad();
			MyLog.e(tag, "lazyLoad 结束");
			
		}
		return view;
	}

	/**
	 * 初始化元素
	 * 
	 * @param view
	 *            填充了布局文件的View,view.findViewById要用
	 */
	public void initView(View view) {
		
		// Each tile layout sends its clicks to this fragment's onClick, which chooses the target
		// activity by view id.
		tumorAnswerLayout = view.findViewById(R.id.home_page_tumor_answer_layout);
		tumorAnswerLayout.setOnClickListener(this);
		
		tumorAnswerTitleText = (TextView) view
				.findViewById(R.id.home_page_tumor_answer_title);
		tumorAnswerContentText = (TextView) view
				.findViewById(R.id.home_page_tumor_answer_content);
		
		folkPrescriptionLayout = view.findViewById(R.id.home_page_folk_prescription_layout);
		folkPrescriptionLayout.setOnClickListener(this);
		
		folkPrescriptionTitleText = (TextView) view
				.findViewById(R.id.home_page_folk_prescription_title);
		folkPrescriptionContentText = (TextView) view
				.findViewById(R.id.home_page_folk_prescription_content);
		
		tumorEncyclopediasLayout = view.findViewById(R.id.home_page_tumor_encyclopedias_layout);
		tumorEncyclopediasLayout.setOnClickListener(this);
		
		tumorEncyclopediasText = (TextView) view
				.findViewById(R.id.home_page_tumor_encyclopedias_content);
		
		hosDoctorLayout = view.findViewById(R.id.home_page_hos_doctor_layout);
		hosDoctorLayout.setOnClickListener(this);
		
		hosDoctorText = (TextView) view
				.findViewById(R.id.home_page_hos_doctor_content);
		
		anticancerStarLayout = view.findViewById(R.id.home_page_anticancer_star_layout);
		anticancerStarLayout.setOnClickListener(this);
		
		anticancerStarImg = (CircularImage) view.findViewById(R.id.home_page_anticancer_star_image);
		anticancerStarText = (TextView) view.findViewById(R.id.home_page_anticancer_star_content);
		
		docInterviewLayout = view.findViewById(R.id.home_page_doctor_interview_layout);
		docInterviewLayout.setOnClickListener(this);
		
		docInterviewImg = (CircularImage) view
				.findViewById(R.id.home_page_doctor_interview_image);
		docInterviewText = (TextView) view
				.findViewById(R.id.home_page_doctor_interview_content);
		
		clinicalCollectionLayout = view.findViewById(R.id.home_page_clinical_collection_layout);
		clinicalCollectionLayout.setOnClickListener(this);
		
		clinicalCollectionImg = (CircularImage) view
				.findViewById(R.id.home_page_clinical_collection_image);
		clinicalCollectionText = (TextView) view
				.findViewById(R.id.home_page_clinical_collection_content);
		
		
		recommendReadLayout = view.findViewById(R.id.home_page_recommend_read_layout);
		recommendReadLayout.setOnClickListener(this);
		
		recommendReadImg = (CircularImage) view.findViewById(R.id.home_page_recommend_read_image);
		recommendReadText = (TextView) view.findViewById(R.id.home_page_recommend_read_content);
		
		todayDietLayout = view.findViewById(R.id.home_page_today_diet_layout);
		todayDietLayout.setOnClickListener(this);
		
		// The diet image gets its own click listener, and onClick treats it exactly like the diet
		// layout around it.
		todayDietImg = (ImageView) view
				.findViewById(R.id.home_page_today_diet_image);
		todayDietImg.setOnClickListener(this);
		
		todayDietTitleText = (TextView) view
				.findViewById(R.id.home_page_today_diet_title);
		
		todayDietText = (TextView) view
				.findViewById(R.id.home_page_today_diet_content);
		
		searchLayout = view.findViewById(R.id.home_page_search_layout);
		searchLayout.setOnClickListener(this);
		
		feedBackLayout = view.findViewById(R.id.home_page_feedback_layout);
		feedBackLayout.setOnClickListener(this);
		
	}

	/**
	 * 把首页其他信息显示到各个控件上
	 */
	private void setViewValue() {

		// Titles and summaries are set directly; empty strings clear the views.
		tumorAnswerTitleText.setText(tumorAnswerTitle);
		tumorAnswerContentText.setText(tumorAnswerContent);
		folkPrescriptionTitleText.setText(folkPrescriptionTitle);
		folkPrescriptionContentText.setText(folkPrescriptionContent);
		
		ImageLoader.ImageListener listener;

		// Each thumbnail request shows the same drawable while loading and on error. An empty or
		// failing address therefore leaves the default icon in place.
		listener = ImageLoader.getImageListener(docInterviewImg, R.drawable.ico_default,R.drawable.ico_default);
		VolleyTool.getInstance(context).getmImageLoader().get(docInterviewImgUrl, listener);
		
		docInterviewText.setText(docInterview);

		listener = ImageLoader.getImageListener(anticancerStarImg, R.drawable.ico_default,R.drawable.ico_default);
		VolleyTool.getInstance(context).getmImageLoader().get(anticancerStarImgUrl, listener);
		
		anticancerStarText.setText(anticancerStar);

		listener = ImageLoader.getImageListener(clinicalCollectionImg, R.drawable.ico_default,R.drawable.ico_default);
		VolleyTool.getInstance(context).getmImageLoader().get(clinicalCollectionImgUrl, listener);
		
		clinicalCollectionText.setText(clinicalCollection);

		listener = ImageLoader.getImageListener(recommendReadImg, R.drawable.ico_default,R.drawable.ico_default);
		VolleyTool.getInstance(context).getmImageLoader().get(recommendReadImgUrl, listener);
		
		recommendReadText.setText(recommendRead);

		// The diet image falls back to home_logo instead of ico_default.
		listener = ImageLoader.getImageListener(todayDietImg, R.drawable.home_logo,R.drawable.home_logo);
		VolleyTool.getInstance(context).getmImageLoader().get(todayDietImgUrl, listener);
		
		todayDietText.setText(todayDiet);
		// The diet title becomes visible only when it is non-empty; otherwise its visibility stays
		// as the layout set it.
		if(!TextUtils.isEmpty(todayDietTitle)){
			todayDietTitleText.setText(todayDietTitle);
			todayDietTitleText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 首页其他信息
	 */
	public void getHomeOtherInfor() {
		String url = UrlConfig.getHomeOtherInforUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(2));

		// The last two arguments are the handler codes REFRESH_OTHER_OK and REFRESH_OTHER_NO, so a
		// success reaches getHomeOtherJsonData through the handler.
		connectNet.accessNetwork(1, url, params, handler, 5, 2);
	}

	/**
	 * Rebuilds the banner pager from bannerModels on every call. Looping is turned off when there
	 * are fewer than two banners.
	 */
	public void setBannerAdapter() {

		MyLog.e(tag, "setBannerAdapter:  " + bannerModels.size());
		boolean isLoop = true;

		// 没有或只有一条记录,静止,不加载循环
		int count = bannerModels.size();
		// An empty list receives one blank BannerModel so the pager still has a page to show.
		// count stays 0, because it was read before the add.
		if (count == 0) {
			bannerModels.add(new BannerModel());
			isLoop = false;
		} else if (count == 1) {
			isLoop = false;
		}

		bannerPagerAdapter = new ImagePagerAdapter(context, bannerModels);

		mViewFlow.setAdapter(bannerPagerAdapter);
		// The side buffer is given the count read before the placeholder was added.
		mViewFlow.setmSideBuffer(count); // 实际图片张数

		MyLog.e(tag, "bannerModels.size():  " + count);
		// 设置是否循环播放
		bannerPagerAdapter.setInfiniteLoop(isLoop);

		mViewFlow.setViewGroup(mainScrollView);
		
		MyLog.e("CircleFlowIndicator", "设置 setFlowIndicator");
		mFlowIndicator = (CircleFlowIndicator) view
				.findViewById(R.id.home_page_viewflowindic);
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(4500);
		// The pager starts far from position zero, at a multiple of the list size; for example, 3
		// banners start at 3000. The auto-play timer is then started at the 4500 span set above.
		mViewFlow.setSelection(bannerModels.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	public void getBannerInfor() {
		// The list is recreated before the request is sent, so each load starts from an empty list
		// and banners from earlier loads do not pile up.
		bannerModels = new ArrayList<BannerModel>();

		String url = UrlConfig.getHomeBannersUrl;

		// Codes 3 and 4 are REFRESH_BANNER_DATA_OK and REFRESH_BANNER_DATA_NO. No parameters are
		// sent with this request.
		connectNet.accessNetwork(1, url, null, handler, 3, 4);
	}

	public void getBannerData(JSONObject jsonObject) {
		MyLog.e(tag, "getBannerData  ");
		try {
			
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			JSONObject jsonObject2;

			// Each array element becomes one BannerModel. A missing key throws JSONException,
			// which ends the loop but keeps the banners already added. For example, a bad third
			// element leaves two banners.
			for (int i = 0; i < jsonArray.length(); i++) {

				jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				BannerModel bannerModel = new BannerModel();
				bannerModel.setTitle(jsonObject2.getString("title"));
				bannerModel.setImgUrl(jsonObject2.getString("banner_img_url"));
				bannerModel.setContentUrl(jsonObject2.getString("url"));
				bannerModel.setCategory(jsonObject2.getInt("info_type"));
				bannerModel.setSpecialColumn(jsonObject2.getString("tag_name"));
				bannerModels.add(bannerModel);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 停止轮播图的轮播
	 */
	public void stopBannerFlow() {
		// The null check lets the host call this before onCreateView has run, and the call then
		// does nothing.
		if( mViewFlow != null ) {
			mViewFlow.stopAutoFlowTimer();
			MyLog.e(tag, "mViewFlow != null： 停止图片轮播");
		}
	}
	
	/**
	 * 启动轮播图的轮播
	 */
	public void startBannerFlow() {
		
		if( mViewFlow != null ) {
			mViewFlow.startAutoFlowTimer();
		}
	}

	/**
	 * Rebuilds expertModels from the response's "data" array, one DoctorModel per element. A
	 * JSONException stops the loop, and the list keeps the doctors parsed up to that point.
	 */
	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		expertModels = new ArrayList<DoctorModel>();
		try {
			
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			JSONObject jsonObject2;

			for (int i = 0; i < jsonArray.length(); i++) {

				jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				doctorModel = new DoctorModel();
				doctorModel.setDoctorId(jsonObject2.getInt("doctor_id"));
				doctorModel.setDoctorName(jsonObject2.getString("doctor_name"));
				doctorModel.setDoctorHeadUrl(jsonObject2.getString("head_icon_url"));
				doctorModel.setDoctorTitle(jsonObject2.getString("job"));
				doctorModel.setDoctorDept(jsonObject2.getString("subject"));
				doctorModel.setDoctorHos(jsonObject2.getString("hospital"));
				expertModels.add(doctorModel);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 今日提醒信息的数据包
	 * @param jsonObject
	 */
	public void getTodayNoticeJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getTodayNoticeJsonData  ");
		// Defaults are set before parsing. If "data" or "content" is missing, content keeps the
		// "please update later" text and time stays empty. If only "tip" is missing, content is
		// the server text and time stays empty.
		content = "请稍后更新。";
		time = "";
		try {
			
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			
			content = jsonObject2.getString("content");
			time = jsonObject2.getString("tip");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 首页其他信息的数据包
	 * @param jsonObject
	 */
	public void getHomeOtherJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getHomeOtherJsonData  ");
		try {
			
			// The keys below are read in a fixed order. The first missing key throws and skips
			// every later block. For example, if "24" is absent, only the tumor answer fields are
			// refreshed, and the rest keep their previous values, which are empty strings on the
			// first load.
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
			
			JSONObject object = jsonObject2.getJSONObject("23");
			tumorAnswerTitle = object.getString("title");
			tumorAnswerContent = object.getString("summary");
			tumorAnswerUrl = object.getString("url");
			tumorAnswerImgUrl = object.getString("thumb_pic");
			
			object = jsonObject2.getJSONObject("24");
			folkPrescriptionTitle = object.getString("title");
			folkPrescriptionContent = object.getString("summary");
			folkPrescriptionUrl = object.getString("url");
			folkPrescriptionImgUrl = object.getString("thumb_pic");
			
			object = jsonObject2.getJSONObject("19");
			docInterview = object.getString("summary");
			docInterviewUrl = object.getString("url");
			docInterviewImgUrl = object.getString("thumb_pic");
			
			object = jsonObject2.getJSONObject("27");
			anticancerStar = object.getString("summary");
			anticancerStarUrl = object.getString("url");
			anticancerStarImgUrl = object.getString("thumb_pic");
			
			object = jsonObject2.getJSONObject("21");
			clinicalCollection = object.getString("summary");
			clinicalCollectionUrl = object.getString("url");
			clinicalCollectionImgUrl = object.getString("thumb_pic");
			
			object = jsonObject2.getJSONObject("0");
			recommendRead = object.getString("summary");
			recommendReadUrl = object.getString("url");
			recommendReadImgUrl = object.getString("thumb_pic");
			
			object = jsonObject2.getJSONObject("200");
			todayDietTitle = object.getString("title");
			todayDiet = object.getString("summary");
			todayDietUrl = object.getString("url");
			todayDietImgUrl = object.getString("thumb_pic");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 功能：得到今日提醒信息
	 */
	public void getTodayNotice() {
		String url = UrlConfig.getTodayNoticeUrl;

		Map<String, String> params = new HashMap<String, String>();

		// Codes 0 and 1 are REFRESH_NOTICE_DATA_OK and REFRESH_NOTICE_DATA_NO. An empty parameter
		// map is sent.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	
	/**
	 * Fills dm with the metrics of the host window's default display. It needs an attached
	 * activity, because getActivity is dereferenced.
	 */
	private void getScreenDen() {
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	}


	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad 开始");
		MyLog.e(tag, "!isPrepared: " +  !isPrepared);
		MyLog.e(tag, "!isVisible: " +  !isVisible);
		// Nothing is requested until both the view is built and the fragment is visible. Whichever
		// of the two happens second triggers the load.
		if(!isPrepared || !isVisible) {
			return;
		}
		MyLog.e(tag, "getBannerInfor  ");
		// The three requests are independent. Their responses may reach the handler in any order,
		// and each updates only its own section.
		getBannerInfor();
		
		MyLog.e(tag, "getTodayNotice  ");
		getTodayNotice();
		
		MyLog.e(tag, "getHomeOtherInfor  ");
		getHomeOtherInfor();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The configuration change is forwarded to the banner view as well.
		mViewFlow.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onPause： " + tag);
		// Page analytics are paired: onPageStart here and onPageEnd in onPause, both under
		// mainPage.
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
		// The cached view is removed from its old parent so that onCreateView can return it again
		// under a new container.
		if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
	}

	class MyButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			MyLog.e(tag, "MyButtonClickListener  ");
			MyLog.e(tag, "v.getId()  " + v.getId());
			// Every id falls to the default branch, so a click through this listener only logs.
			switch (v.getId()) {
			
			default:
				break;
			}
			
		}
		
	}
	
	class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every id falls to the default branch, so a click through this listener does nothing.
			switch (v.getId()) {
			default:
				break;
			}

		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		boolean isLogin;
		// Each content tile opens its activity with a "title" extra and the link parsed for that
		// tile. Most tiles also add an "activity" number; the hospital-doctor tile adds none.
		switch (v.getId()) {
			case R.id.home_page_search_layout:
				
				intent = new Intent(context, EatActivity.class);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_today_notice_update:
				
				// The switch is set before the login check, so it is already in place whether the
				// user goes to the setting screen or to the login screen.
				UserInfor.user_activity_switch = 1;
				isLogin = UserInfor.getIsLogin(context);
				
				// A logged-in user goes straight to the time setting screen. Otherwise a "please
				// log in first" toast is shown and the login screen opens instead.
				if(isLogin) {
					intent = new Intent(context, TimeStateSetActivity.class);
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
					intent = new Intent(context, LoginActivity.class);
				}
				startActivity(intent);
				
				break;
				
			case R.id.home_page_tumor_answer_layout:
				
				MyLog.e(tag, "肿瘤问答");
				intent = new Intent(context, TumorAnswerActivity.class);
				intent.putExtra("title", "肿瘤问答");
				intent.putExtra("url", tumorAnswerUrl);
				intent.putExtra("activity", 0);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_folk_prescription_layout:
				
				MyLog.e(tag, "小偏方");
				intent = new Intent(context, FolkPrescriptionActivity.class);
				intent.putExtra("title", "小偏方");
				intent.putExtra("url", folkPrescriptionUrl);
				intent.putExtra("activity", 1);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_tumor_encyclopedias_layout:
				
				MyLog.e(tag, "肿瘤百科");
				intent = new Intent(context, TumorEncyclopediaActivity.class);
				intent.putExtra("title", "肿瘤百科");
				intent.putExtra("url", tumorEncyclopediasUrl);
				intent.putExtra("activity", 2);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_hos_doctor_layout:
				
				intent = new Intent(context, HosDoctorActivity.class);
				intent.putExtra("title", "医生医院");
				intent.putExtra("url", hosDoctorUrl);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_doctor_interview_layout:
				
				MyLog.e(tag, "名医访谈");
				intent = new Intent(context, DoctorInterviewActivity.class);
				intent.putExtra("title", "名医访谈");
				intent.putExtra("url", docInterviewUrl);
				intent.putExtra("activity", 5);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_anticancer_star_layout:
				
				MyLog.e(tag, "抗癌明星");
				intent = new Intent(context, AnticancerStarActivity.class);
				intent.putExtra("title", "抗癌明星");
				intent.putExtra("url", anticancerStarUrl);
				intent.putExtra("activity", 4);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_clinical_collection_layout:
				
				MyLog.e(tag, "临床征集");
				intent = new Intent(context, ClinicalCollectionActivity.class);
				intent.putExtra("title", "临床征集");
				intent.putExtra("url", clinicalCollectionUrl);
				intent.putExtra("activity", 6);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_recommend_read_layout:
				
				MyLog.e(tag, "推荐阅读");
				intent = new Intent(context, RecommendReadActivity.class);
				intent.putExtra("title", "推荐阅读");
				intent.putExtra("url", recommendReadUrl);
				intent.putExtra("activity", 7);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_today_diet_layout:
				
				MyLog.e(tag, "今日食谱");
				intent = new Intent(context, RecommendDietActivity.class);
				intent.putExtra("title", "今日食谱");
				intent.putExtra("url", todayDietUrl);
				intent.putExtra("activity", 8);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_today_diet_image:
				
				MyLog.e(tag, "今日食谱");
				intent = new Intent(context, RecommendDietActivity.class);
				intent.putExtra("title", "今日食谱");
				intent.putExtra("url", todayDietUrl);
				intent.putExtra("activity", 8);
				startActivity(intent);
				
				break;
				
			case R.id.home_page_feedback_layout:
				
				intent = new Intent(getActivity(), FeedBackActivity.class);
				startActivity(intent);
				
				break;
			default:
				break;
			}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code falls to the default branch and is passed to the superclass.
		switch (requestCode) {

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
}
