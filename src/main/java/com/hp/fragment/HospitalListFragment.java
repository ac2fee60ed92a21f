/*
 * Shows a paged, pull-to-refresh list of hospitals loaded from the network, and opens a hospital's
 * detail screen when a row is tapped. getHosList builds each request from the paging state and the
 * illness, province and city filters. The reply comes back to the handler, which parses the JSON
 * into hospitalModels, refreshes the adapter and decides whether pull-up loading stays on. The
 * update flag, set by pull-down, pull-up or searchHos, decides whether parsing replaces the list
 * or appends to it. The inflated view is kept across view recreation, and lazyLoad fetches only
 * once the view is built and the fragment is visible.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.HospitalInfoActivity;
import com.hp.adapter.HospitalListAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.HospitalModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院列表
 */
public class HospitalListFragment extends LazyFragment implements AdapterView.OnItemClickListener
{

	private String tag = "DoctorListFragment";
	private String mainPage = "DoctorListPage";
	private Context                    context;
	// 整个布局界面
	private View                       view;
	// 上拉加载更多listView
	private PullToRefreshListView      pullToRefreshView;
	// 适配器
	private HospitalListAdapter        hospitalListAdapter;
	// 医院实体类
	private HospitalModel              hospitalModel;
	// 医院数据列表
	private ArrayList<HospitalModel>   hospitalModels;
	// 网络链接对象
	private ConnectNet                 connectNet;
	// 当前第几页
	private int                        currentPage  = 1;
	//总共有多少个数据
	private int                        totalNumber;
	//总共有多少页
	private int                        totalPage;
	// 最后一条数据的ID；
	private int                        lastId;
	// 判断是刷新还是加载。
	private boolean                    update       = true;
	// 疾病ID，省ID，城市ID
	private String illness_id = "" ,provinceId = "", cityId = "";
	// 是否视图加载完成
	private boolean isPrepared;

	/**
	 * The two what codes handled here, 0 and 1, are the last two arguments getHosList passes to
	 * accessNetwork.
	 */
	private Handler handler  = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					MyLog.e(tag,"handleMessage ");
					if(msg.obj != null)
					{
						// Clearing isPrepared after a reply stops later lazyLoad calls from
						// fetching the same data again.
						isPrepared = false;
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag,"response  " + response.toString());
						getJsonData(response);
						updateListAdapter();
						setLoadEnable(currentPage,totalNumber,totalPage);
					}
					break;
				// Carries no data; it sets isPrepared again so the next lazyLoad can retry, and
				// still ends the refresh animation.
				case 1:
					isPrepared = true;
					updateListAdapter();
					break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
		connectNet = new ConnectNet(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept in a field, so when the fragment's view is recreated the list,
		// adapter and listeners are reused rather than rebuilt.
		if (view == null)
		{
			view = inflater.inflate(R.layout.activity_common_list, container,false);
			pullToRefreshView = (PullToRefreshListView)view.findViewById(R.id.activity_list_listView);
			hospitalModels = new ArrayList<HospitalModel>();
			hospitalListAdapter = new HospitalListAdapter(context,hospitalModels);
			pullToRefreshView.setAdapter(hospitalListAdapter);
			init();
			// Starts with pull-down only; setLoadEnable turns on pull-up once a reply shows more
			// pages exist.
			pullToRefreshView.setMode(Mode.PULL_FROM_START);
			pullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>()
			{
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					// 下拉刷新
					MyLog.e(tag,"下拉刷新 Header  " + refreshView.isShownHeader());
					// A pull-down restarts from page 1 with no last id, and update true makes
					// getJsonData replace the rows instead of appending.
					update = true;
					currentPage = 1;
					lastId = 0;
					getHosList();

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					// 上拉加载
					MyLog.e(tag,"上拉加载 Footer  " + refreshView.isShownFooter());
					// Sends the id of the last shown hospital as the paging anchor, while
					// currentPage keeps the last value the server returned. Pull-up is only
					// enabled by setLoadEnable after a reply, so the list normally has rows here.
					lastId = hospitalListAdapter.getItem(hospitalListAdapter.getCount()-1).getHosId();
					update = false;
					getHosList();
				}
			});
			// 设置点击事件。
			pullToRefreshView.setOnItemClickListener(this);
			// The view is now built, so lazyLoad may fetch at once if the fragment is visible;
			// otherwise the fetch waits for a later lazyLoad call.
			isPrepared = true;
			MyLog.e(tag,"lazyLoad");
			lazyLoad();
		}
		return view;
	}

	/**
	 * 初始化刷新提示文字
	 */
	private void init()
	{
		// The (true, false) proxy covers only the pull-down header and the (false, true) one below
		// only the pull-up footer, so each gets its own labels.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Bundle bundle = new Bundle();
		// Positions from the pull-to-refresh list count its header row, so subtracting 1 gives the
		// index in hospitalModels; position 1 opens the first hospital.
		bundle.putInt("hosId",hospitalModels.get(position-1).getHosId());
		Intent intent = new Intent(context, HospitalInfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 通过医院检索条件获取到医院列表
	 */
	public void searchHos(String illness_id,String provinceId,String cityId){
		// The filters stay in fields and go with every later request, including pull-down and
		// pull-up, until searchHos is called again.
		this.illness_id = illness_id;
		this.provinceId = provinceId;
		this.cityId = cityId;
		update = true;
		currentPage = 1;
		lastId = 0;
		getHosList();
	}

	/**
	 * 通过网络获取数据
	 */
	public void getHosList()
	{
		String url = UrlConfig.getHosDocListUrl;
		Map<String, String> params = new HashMap<String, String>();
		// For a fresh load this sends page 1 with lasted_id 0; when loading more it sends the
		// current page plus the last row's id.
		params.put("p",String.valueOf(currentPage));
		params.put("ps",String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id",String.valueOf(lastId));
		params.put("type",String.valueOf(2));
		params.put("illness_id",illness_id);
		params.put("province",provinceId);
		params.put("city",cityId);
		connectNet.accessNetwork(1,url,params,handler,0,1);
	}


	/**
	 * 将接口返回的json数据进行处理
	 */
	public void getJsonData(JSONObject jsonObject)
	{
		MyLog.e(tag,"getJsonData  ");
		// Rows are dropped only for a refresh or a new search; with update false, as on pull-up,
		// the new page is appended after the existing rows.
		if(hospitalModels != null && hospitalModels.size() != 0 && update)
		{
			hospitalModels.clear();
			MyLog.e(tag,"hospitalModels.clear()" );
		}
		MyLog.e(tag,"hospitalModels.size: " + hospitalModels.size());
		JSONObject jsonObject1 = null;
		try
		{
			jsonObject1 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			// currentPage takes the page the server reports, not a locally counted one, and
			// setLoadEnable compares it with total_page.
			currentPage = jsonObject1.getInt("p");
			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			JSONObject jsonObject2 = null;
			// Each entry must have all six keys; a missing one throws JSONException, which is only
			// printed, so hospitals parsed before it stay in the list and the rest of the page is
			// skipped.
			for(int i = 0; i<jsonArray.length();i++){
				jsonObject2 = (JSONObject)jsonArray.opt(i);
				MyLog.e(tag,"jsonObject2  " + jsonObject2.toString());
				hospitalModel = new HospitalModel();
				hospitalModel.setHosId(jsonObject2.getInt("hospital_id"));
				hospitalModel.setImgUrl(jsonObject2.getString("icon"));
				hospitalModel.setHosName(jsonObject2.getString("title"));
				hospitalModel.setHosAddress(jsonObject2.getString("addr"));
				hospitalModel.setHosFamousDept(jsonObject2.getString("feature_1"));
				hospitalModel.setHosFamousTherapy(jsonObject2.getString("feature_2"));
				hospitalModels.add(hospitalModel);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 设置是否可以上拉加载
	 */
	public void setLoadEnable(int currentPage,int totalNumber,int totalPage){
		// For example, p 1 of total_page 3 enables both directions, while p 3 of 3, or 0 of 0 for
		// an empty result, leaves pull-down only. totalNumber plays no part in the choice.
		if(currentPage < totalPage){
			pullToRefreshView.setMode(Mode.BOTH);
			MyLog.e(tag,"可以加载更多");
		}else{
			pullToRefreshView.setMode(Mode.PULL_FROM_START);
			MyLog.e(tag,"没有可以加载的数据了");
		}
	}

	@Override
	protected void lazyLoad(){
		MyLog.e(tag,"!isPrepared: " + !isPrepared);
		MyLog.e(tag,"!isVisible: " + !isVisible);
		// isVisible comes from LazyFragment; both flags must be true, so a call made before
		// onCreateView builds the view, or while hidden, does nothing.
		if(!isPrepared || !isVisible){
			return;
		}else{
			MyLog.e(tag,"getHosList");
			getHosList();
		}
	}

	/**
	 * 获取假数据。
	 */
	public void getTestData()
	{
		// Fills the list with eight identical local hospitals without a network call, then
		// refreshes the adapter, clearing isPrepared as a real reply does.
		hospitalModel = new HospitalModel();
		hospitalModel.setHosId(0);
		hospitalModel.setHosName("浙江省肿瘤医院");
		hospitalModel.setHosAddress("浙江 杭州");
		hospitalModel.setHosFamousDept("特色科室：呼吸内科、泌尿内科");
		hospitalModel.setHosFamousTherapy("特色疗法：免疫细胞、质子量子");
		hospitalModels.add(hospitalModel);
		hospitalModel = new HospitalModel();
		hospitalModel.setHosId(0);
		hospitalModel.setHosName("浙江省肿瘤医院");
		hospitalModel.setHosAddress("浙江 杭州");
		hospitalModel.setHosFamousDept("特色科室：呼吸内科、泌尿内科");
		hospitalModel.setHosFamousTherapy("特色疗法：免疫细胞、质子量子");
		hospitalModels.add(hospitalModel);
		hospitalModel = new HospitalModel();
		hospitalModel.setHosId(0);
		hospitalModel.setHosName("浙江省肿瘤医院");
		hospitalModel.setHosAddress("浙江 杭州");
		hospitalModel.setHosFamousDept("特色科室：呼吸内科、泌尿内科");
		hospitalModel.setHosFamousTherapy("特色疗法：免疫细胞、质子量子");
		hospitalModels.add(hospitalModel);
		hospitalModel = new HospitalModel();
		hospitalModel.setHosId(0);
		hospitalModel.setHosName("浙江省肿瘤医院");
		hospitalModel.setHosAddress("浙江 杭州");
		hospitalModel.setHosFamousDept("特色科室：呼吸内科、泌尿内科");
		hospitalModel.setHosFamousTherapy("特色疗法：免疫细胞、质子量子");
		hospitalModels.add(hospitalModel);
		hospitalModel = new HospitalModel();
		hospitalModel.setHosId(0);
		hospitalModel.setHosName("浙江省肿瘤医院");
		hospitalModel.setHosAddress("浙江 杭州");
		hospitalModel.setHosFamousDept("特色科室：呼吸内科、泌尿内科");
		hospitalModel.setHosFamousTherapy("特色疗法：免疫细胞、质子量子");
		hospitalModels.add(hospitalModel);
		hospitalModel = new HospitalModel();
		hospitalModel.setHosId(0);
		hospitalModel.setHosName("浙江省肿瘤医院");
		hospitalModel.setHosAddress("浙江 杭州");
		hospitalModel.setHosFamousDept("特色科室：呼吸内科、泌尿内科");
		hospitalModel.setHosFamousTherapy("特色疗法：免疫细胞、质子量子");
		hospitalModels.add(hospitalModel);
		hospitalModel = new HospitalModel();
		hospitalModel.setHosId(0);
		hospitalModel.setHosName("浙江省肿瘤医院");
		hospitalModel.setHosAddress("浙江 杭州");
		hospitalModel.setHosFamousDept("特色科室：呼吸内科、泌尿内科");
		hospitalModel.setHosFamousTherapy("特色疗法：免疫细胞、质子量子");
		hospitalModels.add(hospitalModel);
		hospitalModel = new HospitalModel();
		hospitalModel.setHosId(0);
		hospitalModel.setHosName("浙江省肿瘤医院");
		hospitalModel.setHosAddress("浙江 杭州");
		hospitalModel.setHosFamousDept("特色科室：呼吸内科、泌尿内科");
		hospitalModel.setHosFamousTherapy("特色疗法：免疫细胞、质子量子");
		hospitalModels.add(hospitalModel);
		isPrepared = false;

		updateListAdapter();
	}

	/**
	 * 更新列表
	 */
	public void updateListAdapter()
	{
		hospitalListAdapter.notifyDataSetChanged();
		// Ends whichever header or footer animation started the request, after the adapter has
		// been told about the new rows.
		pullToRefreshView.onRefreshComplete();//下拉更新完成。
	}

	@Override
	public void onResume()
	{
		 super.onResume();
		MyLog.e("umeng","统计onPause： " +  tag);
		// Page statistics are reported under mainPage, started here and ended in onPause, so each
		// start has a matching end.
		MobclickAgent.onPageStart(mainPage);
	}

	@Override
	public void onPause()
	{
		 super.onPause();
		MyLog.e("umeng","统计onPause： " + tag);
		MobclickAgent.onPageEnd(mainPage);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Detaches the kept view from its old container so onCreateView can hand the same view to
		// a new one; a view can have only one parent.
		if (view != null)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
	}



}
