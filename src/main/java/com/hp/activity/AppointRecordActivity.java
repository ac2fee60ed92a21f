/*
 * Shows the user's appointment history as a paged pull-to-refresh list and opens a detail screen
 * for a tapped entry. getAppointExperts sends the current page, page size, last loaded id and user
 * id; the handler gets the JSON reply, getJsonData parses it into the shared model list, and the
 * adapter and refresh mode are then updated. The update flag set by each gesture decides whether
 * parsing replaces the list (pull down) or appends to it (pull up). onResume and onPause report
 * page start and end to MobclickAgent.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.AppointRecordAdapter;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.AppointRecordModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  预约记录
 */
public class AppointRecordActivity extends Activity implements View.OnClickListener{
	private String tag = "AppointRecordActivity";
	private int sucessFlag;
	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private AppointRecordModel model;
	private ArrayList<AppointRecordModel> appointRecordModels;
	private PullToRefreshListView pullToRefreshView;
	private AppointRecordAdapter appointRecordAdapter;
	private ConnectNet connectNet;
	private String userId;
	/**
	 * Page sent as "p"; reset to 1 on pull down and overwritten by the server's "p" after each
	 * reply.
	 */
	private int currentPage = 1;
	private int totalNumber;
	private int totalPage;
	/**
	 * Id of the last record already shown, sent as "lasted_id"; 0 asks for records from the start.
	 */
	private int lastId;
	/**
	 * True makes the next parsed reply replace the list, false makes it append; the first load
	 * uses true.
	 */
	private boolean update = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_record);
		context = this;
		connectNet = new ConnectNet(context);
		includeView = findViewById(R.id.appoint_record_common_back);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("预约历史");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setOnClickListener(this);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.appoint_record_listView);
		appointRecordModels = new ArrayList<AppointRecordModel>();
		appointRecordAdapter = new AppointRecordAdapter(context, appointRecordModels);
		pullToRefreshView.setAdapter(appointRecordAdapter);
		// Initial load runs before the refresh listener is attached, using page 1 and lastId 0.
		getAppointExperts();
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
				update = true;
				currentPage = 1;//下拉刷新，从第一页开始获取
				lastId = 0;//下拉刷新，从第一条开始获取
				getAppointExperts();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
				//获取已经加载的最后一条数据的ID
				lastId = appointRecordAdapter.getItem(appointRecordAdapter.getCount() - 1).getAppointId();
				update = false;
				getAppointExperts();
			}
		});
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The pull-to-refresh list counts its header row in position, so one is subtracted
				// to get the model index.
				int appointId = appointRecordModels.get(position - 1).getAppointId();
				Intent intent = new Intent(context, AppointRecordDetailActivity.class);
				intent.putExtra("appointId", appointId);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 通知Adapter更新Listview的数据
	 */
	public void updateListAdapter(){
		appointRecordAdapter.notifyDataSetChanged();
		// Also stops the refresh indicator left spinning by the pull gesture.
		pullToRefreshView.onRefreshComplete();
	}
	
	/**
	 * @param jsonObject  解析json串， 将所有的预约记录存储到模型列表中
	 */
	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		// Clearing happens only after a reply arrives, so the old rows stay on screen while a
		// pull-down request is in flight.
		if (appointRecordModels != null && appointRecordModels.size() != 0) {
			if (update) {
				appointRecordModels.clear();// 下拉刷新，清空原有的所有数据
				MyLog.e(tag, "expertModels.clear()");
			}
		}
		MyLog.e(tag, "expertModels.size: " + appointRecordModels.size());
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			// The server's page number replaces the local one and later drives setLoadEnable.
			currentPage = jsonObject1.getInt("p");
			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());

				model = new AppointRecordModel();
				model.setAppointId(jsonObject2.getInt("order_id"));
				model.setExpertId(jsonObject2.getInt("order_user_id"));
				model.setExpertHeadUrl(jsonObject2.getString("head_icon_url"));
				model.setExpertName(jsonObject2.getString("order_name"));
				model.setExpertTitle(jsonObject2.getString("order_job"));
				model.setExpertDept(jsonObject2.getString("order_department"));
				model.setExpertHos(jsonObject2.getString("order_hospital"));
				model.setAppointTime(jsonObject2.getString("order_time"));					
				appointRecordModels.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过网络获取预约记录
	 */
	public void getAppointExperts() {
		String url = UrlConfig.getOrderDoctorRecordUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The user id is read again on every request rather than cached at creation.
		userId = (String) SharedPreferencesMgr.getSharedPreferences(context,UserInfor.USER_ID, 1, UserInfor.DEFAULT_USER_ID);
		MyLog.e(tag, "userId  " + userId);
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		params.put("user_id", userId);
		// Replies come back through handler below, where message code 0 carries the parsed JSON
		// response.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The empty-list toast is checked after parsing, so it shows only when the list is
			// still empty after a refresh or append.
			case 0:
				MyLog.e(tag, "handleMessage ");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);
					if(appointRecordModels != null && appointRecordModels.size() == 0){
						Toast.makeText(context, "您当前还没有预约记录", Toast.LENGTH_SHORT).show();
					}
					updateListAdapter();
					setLoadEnable(currentPage,totalNumber,totalPage);
				}
				break;
			// Any other message code only ends the refresh animation; the list and paging state
			// stay as they were.
			default:
				pullToRefreshView.onRefreshComplete();
				break;
			}
		};
	};
	
	/**
	 * 设置刷新模式
	 * @param currentPage 当前页面
	 * @param totalNumber 总共的条数
	 * @param totalPage 总共的页数
	 */
	public void setLoadEnable(int currentPage,int totalNumber,int totalPage){
		// For example, page 1 of 3 allows both pull directions, while page 3 of 3 allows only pull
		// down, which hides the load-more footer.
		if(currentPage < totalPage){
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		}else{
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}


	
	@Override
	public void onClick(View v) {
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
		MyLog.e("umeng", "统计onResume： "+tag);
		// Page tracking uses tag as the page name; onPause ends the same name so the pair matches.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： "+tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

}
