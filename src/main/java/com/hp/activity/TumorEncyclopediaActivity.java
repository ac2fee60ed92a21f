/*
 * Shows tumor types read from the local database in one list and, beside it, a pull-to-refresh
 * list of articles fetched from the server for the chosen tumor and disease stage. Choosing a
 * tumor or a stage, or pulling down, resets paging and requests page one, and the reply replaces
 * the list. Pulling up sends the last shown article id, and the reply is appended. The request is
 * built from the shared fields currentPage, lastId, tumorId and searchType, which the listeners
 * set before each call. Replies arrive on the handler, which parses them into articleModels,
 * refreshes the adapter and then uses the returned page counts to decide whether pulling up stays
 * enabled.
 */
package com.hp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.CollectionArticleAdapter;
import com.hp.adapter.TumorTypeAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.database.DatabaseUtils;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.hp.model.TumorModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 肿瘤百科
 */
public class TumorEncyclopediaActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Log tag, also used as the page name in the analytics calls in onResume and onPause.
	 */
	private String tag="TumorEncyclopediaActivity";
	
	private Context context;
	private DatabaseUtils dbUtil;
	private ConnectNet connectNet;
	
	private View includeView;
	private TextView includeTitle;
	
	private ImageView rightImageView;
	
	private View typeView;
	private ListView listView;
	/**
	 * Tumor types loaded by dbUtil in initView; a clicked row's position indexes straight into
	 * this list.
	 */
	private ArrayList<TumorModel> tumorModels;
	private TumorModel tumorModel;
	private TumorTypeAdapter tumorTypeAdapter;
	
	private RadioGroup group; //疾病时期
	
	private View diseaseStageView;
	private PullToRefreshListView pullToRefreshView;
	
	private CollectionArticleAdapter articleAdapter;
	/**
	 * Articles shown in the pull-to-refresh list; the same list is handed to articleAdapter, and
	 * getJsonData either clears and refills it or appends to it.
	 */
	private ArrayList<CollectionArticleModel> articleModels;
	private CollectionArticleModel model;
	
	/**
	 * Sent as p; reset to 1 for a fresh search and otherwise overwritten from the reply's p field,
	 * so pulling up does not advance it here.
	 */
	private int currentPage=1;
	/**
	 * Sent as lasted_id: 0 for a fresh list, or the id of the last shown article when pulling up
	 * for more.
	 */
	private int lastId;
	private int totalPage;
	private int totalNumber;
	/**
	 * Sent as column_id; starts as -1 and becomes the first tumor's id in initView when the
	 * database returns any tumors.
	 */
	private String tumorId;   //肿瘤id
	/**
	 * Sent as type; empty until a stage radio button is checked, then one of 1, 2 or 3.
	 */
	private String searchType;   //疾病时期
	private String title;
	private String content;
	private int sucessFlag;
	/**
	 * When true the next reply replaces the article list; when false it is appended. Set before
	 * every request.
	 */
	private boolean update=true;
	
	
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tumor_encyclopedia);
		
		context=this;
		
		dbUtil=new DatabaseUtils(context);
		connectNet=new ConnectNet(context);
		
		// Defaults for the first request when no tumor or stage has been chosen yet.
		tumorId="-1";
		searchType="";
		
		initView();
	}
	
	
	public void initView() {
		
		includeView = (View)findViewById(R.id.activity_tumor_encyclopedia_common_back);
		includeTitle = (TextView)includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("肿瘤百科");
		
		rightImageView=(ImageView)includeView.findViewById(R.id.common_left_img);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setImageResource(R.drawable.back);
		rightImageView.setOnClickListener(this);
		
		
		listView=(ListView) findViewById(R.id.activity_tumor_encyclopedia_list);
	
		//ListView 相关
		tumorModels=dbUtil.queryTumorInfo();
		tumorTypeAdapter=new TumorTypeAdapter(context, tumorModels);
		listView.setAdapter(tumorTypeAdapter);
		
		
		//这里是点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				MyLog.e(tag, "点击第 "+position+" 条") ;
				//选择肿瘤类型之后刷新数据列表，刷新到首页
				tumorId=tumorModels.get(position).getTumorId();
				searchUpadateList();
				tumorTypeAdapter.changeSelected(position);
				
			}
		});
		
		
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				MyLog.e(tag, "选中第 "+position+" 条");
				// Keeps the highlighted row in step with keyboard or trackball selection without
				// starting a new search.
				tumorTypeAdapter.changeSelected(position);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
		
		//疾病时期
		group=(RadioGroup) findViewById(R.id.activity_tumor_encyclopedia_radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unmatched id leaves searchType unchanged, so the search that follows reuses
				// the previous stage.
				switch (checkedId) {
				case R.id.activity_tumor_encyclopedia_diagnosis:
					searchType="1";
					break;
				case R.id.activity_tumor_encyclopedia_treat:
					searchType="2";
					break;
				case R.id.activity_tumor_encyclopedia_recovery:
					searchType="3";
					break;
				}
				
				MyLog.e(tag, "点击选择疾病时期");
				searchUpadateList();
			}
		});
		
		
		
		
		pullToRefreshView=(PullToRefreshListView) findViewById(R.id.activity_tumor_encyclopedia_listView);
		
		//ListView相关
		articleModels=new ArrayList<CollectionArticleModel>();
		articleAdapter=new CollectionArticleAdapter(context, articleModels);
		pullToRefreshView.setAdapter(articleAdapter);
		
		init(); // 设置文字
		// Only pull-down is allowed until a reply reports more pages; setLoadEnable switches the
		// mode after each successful reply.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// With no tumor rows tumorId stays -1, and the first request is still sent with that
		// value.
		if (tumorModels.size()>0) {
			tumorId=tumorModels.get(0).getTumorId();
		}
		
		// The article list starts empty; articles appear only after the handler receives a
		// successful reply.
		getTumorEncyclopediaArticls();   //默认一开始不显示数据，需要在网络获取成功的时候显示数据
		
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 用户进行下拉刷新时会调用
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
		
				// Same reset as searchUpadateList: replace mode, page one, no last id.
				update=true;
				currentPage=1;
				lastId=0;
				getTumorEncyclopediaArticls();
			}

			// 用户进行上拉加载时会调用
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
				// The last adapter item's article id tells the server where to continue, and
				// update=false makes getJsonData append instead of clearing.
				lastId=articleAdapter.getItem(articleAdapter.getCount()-1).getArticleId();
				MyLog.e(tag, "ArticleId  "+lastId);
				update=false;
				getTumorEncyclopediaArticls();
			}
			
		});
		
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// The position counts the pull-to-refresh header row, so it is one ahead of the
				// index in articleModels.
				String url= articleModels.get(position-1).getUrl();
				Intent intent=new Intent(context,WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		
		
	}
	
	
	/**
	 * 初始化PullToRefreshListView
	 */
	private void init() {
		// 设置显示的文字
		// 设置上下拉加载时显示的文字,getLoadingLayoutProxy(true, false)为下拉,(false, true)为上拉
		ILoadingLayout startLabels = pullToRefreshView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新..."); // 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新..."); // 刷新时
		startLabels.setReleaseLabel("释放开始刷新..."); // 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多..."); // 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入..."); // 加载时
		endLabels.setReleaseLabel("释放开始加载..."); // 上拉达到一定距离时，显示的提示
	}
	
	
	
	/**
	 * Enables pull-up as well as pull-down while currentPage is not beyond totalPage. For example,
	 * p=2 with total_page=3 gives BOTH, and p=4 with total_page=3 gives pull-down only.
	 * totalNumber is not consulted.
	 */
	public void setLoadEnable(int currentPage,int totalNumber,int totalPage){
		if (currentPage<=totalPage) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多") ;
		}else{
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了") ;
		}	
	}
	
	
	
	/**
	 * Starts a new search for the current tumorId and searchType: replace mode, page one, no last
	 * id.
	 */
	public void searchUpadateList(){
		MyLog.e(tag, "搜索更新列表");
		update=true;        //默认需要更新
		currentPage=1;
		lastId=0;
		getTumorEncyclopediaArticls();
	}
	
	
	//网络请求回调
	public void getJsonData(JSONObject jsonObject){
		
		// Parses a reply shaped as data with total_num, total_page, p and list. In replace mode
		// the old articles are cleared first; the emptiness check only skips a clear that would do
		// nothing.
		MyLog.e(tag, "getJsonData  ");

		if (articleModels != null&&articleModels.size() != 0) {
			if(update){ //需要更新
				articleModels.clear();
				MyLog.e(tag, "docRecordModels.clear()");
			}
		}
		
		MyLog.e(tag, "docRecordModels.size: "+articleModels.size());
		
		// If a field is missing, parsing stops there: the totals read so far and any articles
		// added before the failing entry remain, and the exception is only printed.
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject1.getInt("total_num"); // 总条数
			totalPage = jsonObject1.getInt("total_page"); // 总页数
			currentPage = jsonObject1.getInt("p"); // 当前页

			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				// opt returns a plain Object; each entry is cast and must supply id, title,
				// thumb_pic, push_date and url.
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new CollectionArticleModel();
				model.setArticleId(jsonObject2.getInt("id"));
				model.setTitle(jsonObject2.getString("title"));
				model.setImgUrl(jsonObject2.getString("thumb_pic")); // 缩略图
				model.setTime(jsonObject2.getString("push_date")); // 发布时间
				model.setUrl(jsonObject2.getString("url")); // 获取url地址
				articleModels.add(model);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	 //获取肿瘤百科文章信息的网络请求
	// 文章 请求接口 参数 p ps lasted_id column_id type
	public void getTumorEncyclopediaArticls(){
		
		String url = UrlConfig.getTumorSearchListUrl;
		
		Map<String, String> params = new HashMap<String, String>();
		// Page number, page size, last id, tumor column and stage type make up the request; see
		// the field notes for the values each one takes.
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		params.put("column_id", tumorId);   //肿瘤Id
		params.put("type", searchType); //疾病时期
		
		MyLog.e(tag, "tumorId "+tumorId);
		MyLog.e(tag, "searchType "+searchType);
		
		// The reply is not returned here; it is delivered later to handler.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);

	}

	
	// 网络请求消息传递
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 数据访问成功之后
				MyLog.e(tag, "handleMessage ");

				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					
					// Order matters: setLoadEnable reads currentPage and totalPage, which
					// getJsonData has just overwritten from the reply.
					getJsonData(jsonObject);
					updateListAdapter();
					setLoadEnable(currentPage, totalNumber, totalPage);
					
				}
				break;
				
			// A what 1 message only refreshes the adapter and ends the refresh animation, so the
			// list keeps its current contents.
			case 1:
				updateListAdapter();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	//更新适配器  此时刷新列表
	public void updateListAdapter( ){
		// Redraws the articles and stops the pull-to-refresh indicator that a pull started.
		articleAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	
	
	/**
	 * Builds thirty TumorModel entries that carry only a name (digits 1 to 9 and 0, then letters a
	 * to t) and assigns them to tumorModels, replacing the list reference.
	 */
	private void getTestData(){
		tumorModels = new ArrayList<TumorModel>();
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤1");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤2");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤3");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤4");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤5");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤6");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤7");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤8");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤9");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤0");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤a");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤b");
		tumorModels.add(tumorModel);		
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤c");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤d");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤e");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤f");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤g");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤h");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤i");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤j");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤k");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤l");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤m");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤n");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤o");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤p");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤q");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤r");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤s");
		tumorModels.add(tumorModel);
		tumorModel = new TumorModel();
		tumorModel.setTumorName("肿瘤t");
		tumorModels.add(tumorModel);
	}


	@Override
	public void onClick(View v) {
		// Only the back image in the title bar is handled; it closes the screen.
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

		MyLog.e("umeng", "统计onResume： " + tag);
		// Page start and session resume are reported under the same tag; onPause makes the
		// matching end calls.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
}
