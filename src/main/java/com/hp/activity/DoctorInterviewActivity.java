/*
 * Displays a paged list of articles fetched from the server and opens the chosen article's URL in
 * WebViewActivity. getArticls sends the current page, page size and last article id, and the JSON
 * reply comes back to the handler as message 0. The handler passes it to getJsonData, which fills
 * the articleModels list that the adapter wraps. It then refreshes the adapter and lets
 * setLoadEnable decide whether pull-up loading is offered. The update flag chooses whether a reply
 * replaces the list (pull-down or first load) or is appended to it (pull-up).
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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.CollectionArticleAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInterviewActivity extends Activity implements View.OnClickListener{
	private String tag = "DoctorInterviewActivity";
	private Context context;
	private ConnectNet connectNet;
	
	private View includeView;
	private TextView includeTitleView;//头部标题栏
	private ImageView includeBackImg;
	
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Scratch reference that is reused for each new model built by getJsonData and getTestData.
	 */
	private CollectionArticleModel model;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private ArrayList<CollectionArticleModel> articleModels;
	private CollectionArticleAdapter articleAdapter;
	
	private int totalNumber;
	private int totalPage;
	/**
	 * Starts at 1 for the first request; after each reply it holds the page number "p" returned by
	 * the server, not a locally counted page.
	 */
	private int currentPage = 1;
	/**
	 * Id of the last article shown, sent as lasted_id; 0 on the first load and after a pull-down.
	 */
	private int lastId;
	private String title ;
	private int sucessFlag;
	
	/**
	 * true means the next reply replaces the list, false means it is appended; it starts true so
	 * the first load replaces the empty list.
	 */
	private boolean update = true;
	
	/**
	 * Created during construction, so it handles messages on the thread that built the activity.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://网络获取的返回内容
				MyLog.e(tag, "handleMessage ");
				// A null reply leaves the list, the refresh indicator and the pull mode as they
				// were.
				if(msg.obj != null){
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  "+response.toString());
					getJsonData(response);
					updateListAdapter();
					// Uses the page counts just parsed by getJsonData, so it must run after it.
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			case 1://刷新adapter
				updateListAdapter();
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		
		context = this;
		connectNet = new ConnectNet(context);
		//头部栏初始化
		includeView = findViewById(R.id.activity_list_common_back);
		includeView.setVisibility(View.VISIBLE);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("名医访谈");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		//获取组件
		pullToRefreshView =  (PullToRefreshListView) findViewById(R.id.activity_list_listView);

		// The list must exist before the adapter is built, because the adapter is given this
		// instance.
		articleModels = new ArrayList<CollectionArticleModel>();
		articleAdapter = new CollectionArticleAdapter(context, articleModels);
		pullToRefreshView.setAdapter(articleAdapter);
		
		init();
		// Only pull-down is allowed until the first reply arrives; setLoadEnable may then enable
		// pull-up.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		getArticls();

		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			//下拉刷新，显示Header
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
				// Resetting to page 1 and lastId 0 makes the request start from the beginning, and
				// update=true makes the reply replace the list.
				update = true;
				currentPage = 1;
				lastId = 0;
				getArticls();
			}
			//上拉加载，显示Footer
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag,"上拉加载 Footer  "+refreshView.isShownFooter());
				// The id of the adapter's last row tells the server where to continue; currentPage
				// is left at the last page the server reported.
				lastId = articleAdapter.getItem(articleAdapter.getCount()-1).getArticleId();
				MyLog.e(tag, "ArticleId  "+lastId);
				update = false;
				getArticls();
			}
		});
		
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Subtracts one because the pull-to-refresh list places its header row at position
				// 0, so adapter item 0 arrives as position 1.
				String url = articleModels.get(position-1).getUrl();
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				
			}
			
		});
	}
	//初始化组件，设置pulltorefresh的文字
	private void init() {
		// (true, false) selects the header labels shown on pull-down; (false, true) below selects
		// the footer labels for pull-up.
		ILoadingLayout startLabels = pullToRefreshView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新..."); // 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新..."); // 刷新时
		startLabels.setReleaseLabel("释放开始刷新..."); // 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多..."); // 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入..."); // 刷新
		endLabels.setReleaseLabel("释放开始加载...");
		
	}
	//根据服务器端返回的数据，设置pulltorefresh是否可以刷新
	public void setLoadEnable(int currentPage,int totalNumber,int totalPage){
		// Offers both directions while the page the server reported does not exceed the total. For
		// example, p=2 with total_page=3 gives BOTH, and p=4 with total_page=3 leaves only
		// pull-down. totalNumber is not consulted.
		if(currentPage<=totalPage){
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		}else{
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}
	/**
	 * Fills the list with nine fixed sample articles, all with id 1 and no URL, and refreshes the
	 * view without any network call.
	 */
	public void getTestData(){
		//测试数据	
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
				model.setContent("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
				model.setContent("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("玉米");
				model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("玉米");
				model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("玉米");
				model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				model = new CollectionArticleModel();
				model.setArticleId(1);
				model.setImgUrl("");
				model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
				model.setCategory("专题");
				model.setTime("今天");
				articleModels.add(model);
				
				updateListAdapter();
	}
	//json解析
	/**
	 * 
	 * data: {
	 * total_num: 总文章数
	 * total_page: 可显示的总页数
	 * p: 当前第X页
	 * list: [
	 * {id:文章ID,title:文章标题,thumb_pic:图片路径,push_date:发布日期,url:文章连接地址}
	 * ]
	 */
	public void getJsonData(JSONObject jsonObject){
		MyLog.e(tag, "getJsonData  ");
		// The list is cleared only for a replacing load, so on pull-up the parsed items are added
		// after the existing ones.
		if(articleModels != null && (articleModels.size() != 0) && update){
			articleModels.clear();
			MyLog.e(tag, "docRecordModels.clear()");
		}
		MyLog.e(tag, "docRecordModels.size: "+articleModels.size());
		
		
		try {
			// Any missing key or wrong type throws JSONException, which stops parsing. Items
			// already added in the loop stay in the list, and counters already read keep their new
			// values.
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			currentPage = jsonObject1.getInt("p");
			
			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			
			for (int i = 0; i < jsonArray.length(); i++) {
				// opt returns the element as Object, so it is cast; a non-object element would
				// fail the cast rather than be skipped.
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  "+jsonObject2.toString());
				model = new CollectionArticleModel();
				model.setArticleId(jsonObject2.getInt("id"));
				model.setTitle(jsonObject2.getString("title"));
				model.setImgUrl(jsonObject2.getString("thumb_pic"));
				model.setTime(jsonObject2.getString("push_date"));
				model.setUrl(jsonObject2.getString("url"));
				articleModels.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//从网络获取数据
	/**
	 * 参数:
	 * p: 第几页
	 * ps: 每页加载文章数
	 * lasted_id: 上一次文章ID
	 * column_id: 栏目ID
	 */
	public void getArticls(){
		// Page size comes from UserInfor.PAGE_ITEM_COUNT and the column id is fixed at 19.
		String url = UrlConfig.getArticlesUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastId));
		params.put("column_id", String.valueOf(19));
		
		// The handler's case 0 expects the JSON reply in msg.obj, so this request and the handler
		// must agree on that message code.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	
	public void updateListAdapter(){
		// Needed because articleModels is changed in place; onRefreshComplete then hides the
		// header or footer spinner.
		articleAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_left_img:
			finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： "+tag);
	    // Page start is recorded before the session resume; onPause ends them in the reverse
	    // order.
	    MobclickAgent.onPageStart(tag); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： "+tag);
		MobclickAgent.onPageEnd(tag); // 在 MobclickAgent.onPause 之前调用
		 MobclickAgent.onPause(this);
	}

}
