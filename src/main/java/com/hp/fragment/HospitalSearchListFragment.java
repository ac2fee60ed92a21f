/*
 * Shows hospital search results in a pull-to-refresh list, fetched page by page from the search
 * endpoint using the keyword set by searchHos. Pulling down or starting a new search resets paging
 * and replaces the list, while pulling up sends the id of the last shown hospital and appends the
 * next batch. getHosList posts the request, and the handler parses the reply through getJsonData
 * into the shared hospitalModels list that the adapter reads. It then redraws the list and calls
 * setLoadEnable to allow or block further pull-up, and tapping a row opens HospitalInfoActivity
 * with that hospital's id.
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

public class HospitalSearchListFragment extends LazyFragment implements AdapterView.OnItemClickListener {
	private String tag = "HospitalSearchListFragment";
	private String mainPage = "HospitalSearchListPage";
	private View view;
	private Context context;
	private ConnectNet connectNet;

	private PullToRefreshListView pullToRefreshView;

	/**
	 * Set true once the view is built and again when a request ends with message 1, and set false
	 * after a response is parsed; lazyLoad checks it together with isVisible.
	 */
	private boolean isPrepared;// 控制fragment 显示状态的另一个变量

	private HospitalListAdapter hospitalListAdapter;
	private ArrayList<HospitalModel> hospitalModels;
	private HospitalModel hospitalModel;

	/**
	 * Id of the last hospital already shown, sent as lasted_id; pull-down and searchHos reset it
	 * to 0 to start from the top.
	 */
	private int lastId;
	private String keyWord;

	private int totalNumber;// 结果总数
	private int totalPage; // 总页数
	/**
	 * Sent as p, then overwritten by the p value the server returns, so it holds the last page
	 * received.
	 */
	private int currentPage = 1; // 当前页数
	/**
	 * When true, getJsonData clears the list before adding the reply (refresh or new search); when
	 * false, the reply is appended (pull-up).
	 */
	private boolean update = true; // 标识当前是加载还是更新数据


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		connectNet = new ConnectNet(context);
		keyWord = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept across view destruction, so the list, adapter and listeners
		// are set up only on the first call; onDestroyView detaches it so it can be returned here
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_common_list, container,
					false);
			pullToRefreshView = (PullToRefreshListView) view
					.findViewById(R.id.activity_list_listView);

			// The adapter wraps this same list object, so getJsonData changes it in place and
			// updateListAdapter only has to notify.
			hospitalModels = new ArrayList<HospitalModel>();
			hospitalListAdapter = new HospitalListAdapter(context,
					hospitalModels);
			pullToRefreshView.setAdapter(hospitalListAdapter);

			init();

			// Starts with pull-down only; pull-up is switched on by setLoadEnable once a response
			// reports more pages.
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			// 设置监听器
			pullToRefreshView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							MyLog.e(tag, "下拉刷新 Header  "
									+ refreshView.isShownHeader());
							update = true;
							currentPage = 1;
							lastId = 0;
							getHosList();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							MyLog.e(tag, "上拉加载 Footer  "
									+ refreshView.isShownFooter());
							// The id of the adapter's last row becomes the cursor for the next
							// batch; currentPage is left as is, and update=false makes the reply
							// append.
							lastId = hospitalListAdapter.getItem(
									hospitalListAdapter.getCount() - 1)
									.getHosId();
							update = false;
							getHosList();
						}
					});
			pullToRefreshView.setOnItemClickListener(this);

			isPrepared = true;
			MyLog.e(tag, "lazyLoad");
			lazyLoad();
		}
		return view;
	}

	/**
	 * Sets the texts shown by the header (pull-down) and footer (pull-up) loading layouts.
	 */
	private void init() {
		ILoadingLayout startLabels = pullToRefreshView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("释放开始刷新...");

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("释放开始加载...");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The list view's header row shifts adapter positions by one, so position - 1 is the index
		// into hospitalModels.
		bundle.putInt("hosId", hospitalModels.get(position -1).getHosId());

		Intent intent = new Intent(context, HospitalInfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Starts a new search: resets paging and the cursor and sets update so the results replace the
	 * current list.
	 */
	public void searchHos(String keyWord){
		this.keyWord = keyWord;
		update = true;
		currentPage = 1;
		lastId = 0;
		getHosList();
	}

	/**
	 * Builds the query from the current page, page size, cursor, keyword and a fixed type value
	 * and sends it with handler as the callback, which treats message 0 as the JSON reply and
	 * message 1 as the end of a request.
	 */
	public void getHosList() {
		String url = UrlConfig.getSearchListUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		params.put("word", keyWord);
		params.put("type", String.valueOf(4));
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage ");
				// A null obj skips parsing, so only the later message 1 stops the refresh
				// animation.
				if (msg.obj != null) {
					isPrepared = false;
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);
					updateListAdapter();
					// Runs after parsing so the mode uses the page counts just read.
					setLoadEnable(currentPage,totalNumber,totalPage);
				}
				break;
			case 1:
				isPrepared = true;
				pullToRefreshView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clears the list only for a refresh or new search, then reads the totals and returned page
	 * from data and maps each list entry to a HospitalModel. Example: a pull-down reply with p=1,
	 * total_page=3 and 10 entries leaves exactly those 10 items. On a JSONException parsing stops,
	 * entries already added stay, and the counters keep whatever was read.
	 */
	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		if (hospitalModels != null && hospitalModels.size() != 0 && update) {
			hospitalModels.clear();
			MyLog.e(tag, "hospitalModels.clear()");
		}
		MyLog.e(tag, "hospitalModels.size: " + hospitalModels.size());
		JSONObject jsonObject1;
		try {
			jsonObject1 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			currentPage = jsonObject1.getInt("p");
			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2;
				jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				hospitalModel = new HospitalModel();
				hospitalModel.setHosId(jsonObject2.getInt("hospital_id"));
				hospitalModel.setImgUrl(jsonObject2.getString("icon"));
				hospitalModel.setHosName(jsonObject2.getString("title"));
				hospitalModel.setHosAddress(jsonObject2.getString("addr"));
				hospitalModel
						.setHosFamousDept(jsonObject2.getString("feature_1"));
				hospitalModel
						.setHosFamousTherapy(jsonObject2.getString("feature_2"));
				hospitalModels.add(hospitalModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: p=2, total_page=5 enables both directions; p=5, total_page=5 allows pull-down only.
	 */
	public void setLoadEnable(int p, int total_num, int total_page) {
		if (p < total_page) {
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
		if (!isPrepared || !isVisible) {
			return;
		}
	}

	/**
	 * Appends eight identical sample hospitals with id 0 and redraws the list.
	 */
	public void getTestData() {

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
	 * Redraws the rows from hospitalModels and stops the pull animation.
	 */
	public void updateListAdapter() {
		hospitalListAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onPause： " + tag);
		// Page start and page end for mainPage are reported in onResume and onPause, so each
		// visible period is paired.
		MobclickAgent.onPageStart(mainPage);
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
		// Removes the retained view from its old parent; a view can have only one parent, so
		// returning the same view from onCreateView would fail without this.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
