/*
 * Shows the doctors the user follows in a pull-to-refresh list, loaded page by page from
 * UrlConfig.myAttentionUrl for the user id kept in shared preferences. getMyAttentionExperts sends
 * the paging state through ConnectNet. The Handler field takes the reply; getJsonData adds one
 * DoctorModel to expertModels per list element, and then the list is redrawn and its pull modes
 * adjusted. A pull down resets paging and replaces the rows, while a pull up keeps them and
 * continues after the last doctor id.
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
import com.hp.adapter.MyAttentionAdapter;
import com.hp.config.SharedPreferencesMgr;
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

public class MyAttentionActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag, and the page name reported to Umeng analytics.
     */
    private String tag = "MyAttentionActivity";
    
    //公共标题栏
    private View includeView;
    private TextView includeTitleView;
    private ImageView includeBackImg;
    
    private PullToRefreshListView pullToRefreshView;
    private MyAttentionAdapter attentionAdapter;
    private ArrayList<DoctorModel> expertModels;
    
    private Context context;
    
    private ConnectNet connectNet;
    
    private DoctorModel model;
    
    /**
     * Doctor id of the last row, sent as lasted_id. It is 0 on first load and after a pull down.
     */
    private int lastId;
    
    /**
     * Page number sent as p. It is reset to 1 on pull down and replaced by the server's reported
     * page after each parse.
     */
    private int currentPage = 1;
    private int totalPage;
    private int totalNumber;
    private String userId;
    
    private int sucessFlag;
    
    /**
     * When true, the next reply replaces expertModels; when false, it is appended. Only a pull up
     * sets it to false.
     */
    private boolean update = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        
        context = this;
        connectNet = new ConnectNet(context);
        
        includeView = findViewById(R.id.my_attention_common_back);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("我的关注");
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setOnClickListener(this);
        
        //中间主要内容
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.my_attention_listView);
        expertModels = new ArrayList<DoctorModel>();
        attentionAdapter = new MyAttentionAdapter(context, expertModels);
        pullToRefreshView.setAdapter(attentionAdapter);
        // The first request is sent before init and the listeners run, using page 1 and lastId 0.
        getMyAttentionExperts();
        
        init();
        
        // 刷新事件--下拉刷新,实现接口OnRefreshListener2
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                    update = true;
                    currentPage = 1;
                    lastId = 0;
                    getMyAttentionExperts();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                    // Continues after the doctor id of the last row. Setting update to false makes
                    // getJsonData append the next page instead of replacing the list.
                    lastId = attentionAdapter.getItem(attentionAdapter.getCount() - 1).getDoctorId();
                    update = false;
                    
                    getMyAttentionExperts();
                    
                }

            });
        
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is offset by one from the model index, so row 1 maps to
                // expertModels.get(0). Every row opens the detail screen for its doctor id.
                int doctorId = expertModels.get(position-1).getDoctorId();
                Intent intent = new Intent(context, DoctorDetailActivity.class);
                intent.putExtra("doctorId", doctorId);
                startActivity(intent);
            }
        });
        
    }

    /**
     * getLoadingLayoutProxy(true, false) targets only the top header and (false, true) only the
     * bottom footer, so pulling down and pulling up each show their own wording.
     */
    private void init() {
        // 下拉刷新
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放开始刷新...");
        // 加载更多
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("释放开始加载...");
    }
    
    /**
     * Enables pull up only while currentPage is below totalPage. For example, page 1 of 4 allows
     * both directions, while page 4 of 4 leaves only pull down.
     */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
        if (currentPage < totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }
    
    /**
     * Reads total_num, total_page and p from the data object, then adds one DoctorModel per
     * element of its list array.
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        // Skips the clear on a pull up, so earlier rows stay and the new page follows them.
        if (expertModels!= null && expertModels.size() != 0 && update) {
            expertModels.clear();
            MyLog.e(tag, "docRecordModels.clear()");
        }
        MyLog.e(tag, "docRecordModels.size: " + expertModels.size());
        
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");               // 总条数
            totalPage = jsonObject1.getInt("total_page");                // 总页数
            currentPage = jsonObject1.getInt("p");                       // 当前页
            
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                
                model = new DoctorModel();
                
                expertModels.add(model);
            }
            
        } catch (JSONException e) {
            // A missing key or wrong type ends parsing early. Rows already added and totals
            // already read remain as they are.
            e.printStackTrace();
        }
    }
    
    public void getMyAttentionExperts() {
        String url = UrlConfig.myAttentionUrl;
        Map<String, String> params = new HashMap<String, String>();
        // Read again on every request, so a newly saved user id takes effect on the next refresh.
        // UserInfor.DEFAULT_USER_ID is the fallback value passed in.
        userId = (String)SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_ID, 1, UserInfor.DEFAULT_USER_ID);
        MyLog.e(tag, "userId  " + userId);
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("user_id", userId);
        // The reply arrives later as a message on handler.
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }
    
    public void updateListAdapter() {
        // Redraws from expertModels and ends the pull animation for the request that just
        // finished.
        attentionAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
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
    
    /**
     * A message with what 0 carries the JSONObject reply; what 1 only stops the refresh indicator.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                MyLog.e(tag, "handleMessage ");
                if (msg.obj!=null) {
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    getJsonData(response);
                    // An empty reply just leaves the list empty; no message is shown to the user.
                    updateListAdapter();
                    setLoadEnable(currentPage, totalNumber, totalPage);
                }
                
                break;
            case 1:
                pullToRefreshView.onRefreshComplete();
                break;
            }
        }

    };
    
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        // Paired with onPageEnd in onPause so Umeng records how long this screen was visible.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);         //统计时长
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }
    
}
