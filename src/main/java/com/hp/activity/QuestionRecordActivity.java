/*
 * Shows the user's asked questions in a pull-to-refresh list loaded page by page from the server.
 * Pulling down resets the paging fields and asks again from the start, so the reply replaces the
 * list; pulling up sends the id of the last shown question as lasted_id so the reply is appended.
 * The handler parses each reply into the shared list, refreshes the adapter, ends the refresh
 * animation and enables pulling up only while the server's current page is below its total page
 * count. Tapping a row opens that question's url in TumorAnswerDetailWebActivity.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.QuestionRecordAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.QuestionModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRecordActivity extends Activity implements View.OnClickListener{

    private String tag = "QuestionRecordActivity";
    private Context context;
    private View includeView;
    private TextView includeTitleView;
    private ImageView includeBackImg;

    private PullToRefreshListView pullToRefreshView;
    private ArrayAdapter<String> mAdapter;
    private LinkedList<String> mListItems;
    private ArrayList<QuestionModel> list;
    private QuestionModel model;
    private QuestionRecordAdapter adapter;
    
    /**
     * Question id of the last loaded item; 0 asks the server for the newest items from the start.
     */
    private int lastId;
    private String userId;
    /**
     * Sent as p and then overwritten by the p value of each reply.
     */
    private int currentPage = 1;
    private int totalNumber;
    private int totalPage;
    private int sucessFlag;
    /**
     * True makes getJsonData clear the list before adding the reply's items; false appends them.
     */
    private boolean update = true;
    private String formattedDate;
    private ConnectNet connectNet;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_record);
        context = this;
        connectNet = new ConnectNet(context);
        initView();
    }

    public void initView() {

        includeView = (View) findViewById(R.id.activity_question_record_common_title);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("我的问题");
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_question_record_listView);
        list = new ArrayList<QuestionModel>();
        adapter = new QuestionRecordAdapter(context, list);
        pullToRefreshView.setAdapter(adapter);
        
        // The first request is sent before the refresh listeners are attached; its reply is
        // handled like any refresh reply.
        getQuestionRecords();
        
        init();
        
        MyLog.e(tag, "listHeight:  " + pullToRefreshView.getRefreshableView().getFirstVisiblePosition());
        
        // Only pull-down is allowed until a reply shows more pages, at which point setLoadEnable
        // switches to BOTH.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        formattedDate = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_TIME);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                formattedDate = DateUtils.formatDateTime(QuestionRecordActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_TIME);
                // Resetting all three fields makes the next reply replace the list with the first
                // page.
                update = true;
                currentPage = 1;
                lastId = 0;
                getQuestionRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                formattedDate = DateUtils.formatDateTime(QuestionRecordActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_TIME);
                // This is reached only when setLoadEnable has enabled BOTH. A later reply that
                // failed to parse can leave the adapter empty, in which case page 1 is loaded
                // again. currentPage is not incremented; paging relies on lasted_id.
                if (adapter.getCount() == 0) {
                    update = true;
                    currentPage = 1;
                    lastId = 0;
                } else {
                    // For example, if the last row has ask_id 57, the request carries lasted_id=57
                    // with p unchanged and the reply's items are appended below it.
                    lastId = adapter.getItem(adapter.getCount() - 1).getQuestionId();
                    update = false;
                }
                getQuestionRecords();
            }
            
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Bundle bundle = new Bundle();
                // Positions are offset by one because the pull-to-refresh header occupies the list
                // view's first position, so row 1 maps to list index 0.
                bundle.putString("url", list.get(position - 1).getUrl());
                Intent intent = new Intent(context, TumorAnswerDetailWebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    
    private void init() {
        // The first flags select the header layout shown on pull-down, the second pair the footer
        // layout shown on pull-up.
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示
 
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("释放开始加载...");
    }
    
    /**
     * Sends page number p, page size ps and lasted_id; all three come from fields that the refresh
     * callbacks set just before calling this.
     */
    public void getQuestionRecords(){
        
        String url = UrlConfig.getMyQuestionUrl;
        MyLog.e(tag, "url  " + url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }
    
    /**
     * Only currentPage and totalPage decide the mode. For example p=1 with total_page=3 gives
     * BOTH; p=3 with total_page=3, or total_page=0, gives pull-down only.
     */
    public void setLoadEnable(int currentPage , int totalNumber, int totalPage){
        if(currentPage < totalPage){
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        }else{
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }
    
    /**
     * Case 0 parses, warns once the list is empty after the reply, then refreshes and updates the
     * mode. Case 1 only ends the refresh animation, leaving the list and mode as they were.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    JSONObject response = (JSONObject)msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    getJsonData(response);
                    if(list != null){
                        if(list.size() == 0){
                            Toast.makeText(context, "您还没有开始提问", Toast.LENGTH_SHORT).show();
                        }
                    }
                    updateListAdapter();
                    setLoadEnable(currentPage, totalNumber, totalPage);
                }
                break;
            case 1:
                updateListAdapter();
                break;
            default:
                break;
            }
        }
        
    };
    
    /**
     * Clearing happens before parsing, so a pull-down whose reply fails to parse leaves the list
     * empty. A JSONException keeps items added before it; a missing total field leaves
     * totalNumber, totalPage and currentPage at their previous values.
     */
    public void getJsonData(JSONObject jsonObject){
        MyLog.e(tag, "getJsonData  ");
        if (list != null && list.size() != 0 ) {
            if(update){
                list.clear();
                MyLog.e(tag, "list.clear()");
            }
        }
        MyLog.e(tag, "list.size: " + list.size());
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");
            
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new QuestionModel();
                model.setQuestionId(jsonObject2.getInt("ask_id"));
                model.setQuestion(jsonObject2.getString("title"));
                model.setNewReply(jsonObject2.getString("lasted_comment"));
                model.setUrl(jsonObject2.getString("url"));
                
                list.add(model);
            }
            
            
        } catch (JSONException e) {
            e.printStackTrace();
            MyLog.e(tag, "JSONException  " + e.getMessage());
        }
    }
    
    /**
     * Called after both success and failure, so the pull indicator never stays spinning after a
     * reply.
     */
    public void updateListAdapter(){
        adapter.notifyDataSetChanged();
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
    
    // 在onResume中调用
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        MobclickAgent.onPageStart(tag); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    // 在onPause中调用
    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }
}
