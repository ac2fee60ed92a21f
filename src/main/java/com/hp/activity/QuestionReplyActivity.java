/*
 * Shows a pull-to-refresh list of question replies, loaded page by page from the server. initView
 * fills the view and sends the first request. ConnectNet hands the reply to handler, which parses
 * the JSON into questionModels, refreshes the list and calls setLoadEnable to decide whether
 * pull-up paging is allowed. Pull-down resets the paging state so the next parse replaces the
 * list, while pull-up keeps it so results are appended. Tapping a row opens that item's url in
 * TumorAnswerDetailWebActivity.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionReplyActivity extends Activity implements View.OnClickListener{
    
    private Context context;
    private View includeView;
    private TextView includeTitleView;
    private ImageView includeBackImg;
    private PullToRefreshListView pullToRefreshView;
    private String tag = "QuestionReplyActivity";
    private QuestionRecordAdapter adapter;
    /**
     * The same list object is given to the adapter, so it is filled in place and followed by
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<QuestionModel> questionModels;
    private QuestionModel model;
    private ConnectNet connectNet;
    private int sucessFlag;
    /**
     * Each successful parse overwrites totalNumber, totalPage and currentPage from the response's
     * data object; currentPage starts at 1 for the first request.
     */
    private int totalNumber;
    private int totalPage;
    private int currentPage = 1;
    /**
     * Sent as lasted_id, it is 0 on the first load and on pull-down, and the last loaded item's
     * questionId on pull-up.
     */
    private int lastId;
    /**
     * True makes getJsonData clear the list before adding parsed items (replace); false keeps
     * existing items (append).
     */
    private boolean update = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_record);
        
        context = this;
        connectNet = new ConnectNet(context);
        initView();
    }
    
    public void initView(){
        includeView = (View) findViewById(R.id.activity_question_record_common_title);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("我的回复");
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);//控制退回显示
        includeBackImg.setOnClickListener(this);
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_question_record_listView);
        questionModels = new ArrayList<QuestionModel>();
        adapter = new QuestionRecordAdapter(context, questionModels);
        pullToRefreshView.setAdapter(adapter);
        // The request goes out before the refresh listener is set; the initial pull-from-start
        // mode below is later changed by setLoadEnable once a reply reports more pages.
        getQuestionReplys();
        init();
        
        MyLog.e(tag, "listHeight:  " + pullToRefreshView.getRefreshableView().getFirstVisiblePosition());
        //设置只能下拉刷新
        pullToRefreshView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "下拉刷新 Header  "
                        + refreshView.isShownHeader());
                update = true;
                currentPage = 1;
                lastId = 0;
                getQuestionReplys();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "上拉加载 Footer  "
                        + refreshView.isShownFooter());
                // Reads the last row's id so the server can return items after it; this needs at
                // least one item in the adapter, since getCount()-1 is -1 on an empty list.
                lastId = adapter.getItem(adapter.getCount()-1).getQuestionId();
                update = false;
                getQuestionReplys();
            }
        });
        
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long arg3) {
                // Click positions are offset by one from questionModels, so the row at position 1
                // maps to index 0.
                MyLog.e(tag, "questionModels.position: " + (position-1));
                MyLog.e(tag, "questionModels.QuestionId: " + questionModels.get(position-1).getQuestionId());
                
                Bundle bundle = new Bundle();
                bundle.putString("url", questionModels.get(position-1).getUrl());
              
                Intent intent = new Intent(context,TumorAnswerDetailWebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            
        });
    }
    
    
    private void init(){
        // The arguments (true, false) select the header (pull-down) labels only; the (false, true)
        // call below selects the footer (pull-up) labels.
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false); 
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示    
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时    
        startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示 
        
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true); 
        endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
    }
    
    public void getQuestionReplys(){
        String url = UrlConfig.getMyReplyQuestionUrl;
        Map<String, String> params = new HashMap<String, String>();
        // With the initial state the request carries p=1, ps set to the shared page size, and
        // lasted_id=0.
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }
    
    public void setLoadEnable(int currentPage,int totalNumber,int totalPage){
        // Example: currentPage 2 of totalPage 3 enables both directions, while 3 of 3 allows only
        // pull-down, so pull-up cannot fire on the last page; totalNumber does not affect the
        // choice.
        if(currentPage<totalPage){
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        }else{
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }
    
    /**
     * what == 0 carries the reply, matching the 0 passed to accessNetwork, and what == 1 a failed
     * request; a reply with a null obj leaves the refresh header spinning, because
     * onRefreshComplete is never reached.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    getJsonData(response);
                    // The toast also appears when the first load's JSON fails to parse, because
                    // the list stays empty in that case.
                    if (questionModels != null
                            && questionModels.size() == 0) {
                        Toast.makeText(context, "您暂时没有回复", Toast.LENGTH_SHORT).show();
                    }
                    updateListAdapter();
                    // Called after every successful parse, so the allowed pull directions track
                    // the latest page numbers from the server.
                    setLoadEnable(currentPage, totalNumber, totalPage);
                }

                break;
            case 1:
                pullToRefreshView.onRefreshComplete();
                break;
            }
        }
    };
    
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        // Clearing happens before parsing, so a JSONException during a refresh leaves the list
        // empty or only partly filled.
        if (questionModels != null && questionModels.size() != 0 && update) {
            questionModels.clear();
            MyLog.e(tag, "questionModels.clear()");
        }
        MyLog.e(tag, "questionModels.size: " + questionModels.size());
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            // currentPage is taken from the server's p rather than counted locally, so the next
            // pull-up sends whatever page the server last reported.
            currentPage = jsonObject1.getInt("p");
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new QuestionModel();
                // A missing key throws JSONException and stops the loop; items already added
                // remain in the list.
                model.setQuestionId(jsonObject2.getInt("ask_id"));
                model.setQuestion(jsonObject2.getString("title"));
                model.setNewReply(jsonObject2.getString("lasted_comment"));
                model.setUrl(jsonObject2.getString("url"));
                questionModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyLog.e(tag, "JSONException  " + e.getMessage());
        }

    }
    
    public void updateListAdapter(){
        adapter.notifyDataSetChanged();
        // Without this call the header or footer spinner would stay visible after the data
        // arrives.
        pullToRefreshView.onRefreshComplete();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_left_img:
            // The back image set up in initView closes this screen.
            finish();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        // MobclickAgent page start and end use tag as the page name and must be paired, which
        // onPause does.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);// 友盟统计时长
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        // Ends the page started in onResume, so time on this screen is counted between the two
        // callbacks.
        MobclickAgent.onPageEnd(tag);// UMS
        MobclickAgent.onPause(this);
    }
}
