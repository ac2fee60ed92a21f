/*
 * Lists doctors page by page in a pull-to-refresh list and opens a doctor's detail screen when a
 * row is tapped. initView builds the title bar and list, sends the first request via
 * getOrderExperts, sets header and footer labels in init, and attaches the refresh and click
 * listeners. Replies reach the handler. There getJsonData fills expertModels, replacing it when
 * update is true and appending otherwise, updateListAdapter redraws, and setLoadEnable enables
 * pull-up only while the server reports more pages. The listeners set currentPage, lastId and
 * update before each request, and the request and parser read them.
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
import com.hp.adapter.DoctorListAdapter;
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

public class AppointExpertActivity extends Activity implements View.OnClickListener{
    private String tag = "AppointExpertActivity";
    //widgets and data
    private PullToRefreshListView pullToRefreshView;
    private DoctorListAdapter appointExpertAdapter;
    /**
     * The adapter holds this same list object and the click listener indexes it, so it is cleared
     * and refilled in place.
     */
    private ArrayList<DoctorModel> expertModels;
    private DoctorModel doctorModel;
    /**
     * Doctor id of the last shown row, sent as lasted_id; 0 means start from the beginning.
     */
    private int lastId;
    private int sucessFlag;
    private View includeView;
    private ImageView includeBackImg;
    private TextView includeTitleView;

    private ConnectNet connectNet;
    private int currentPage = 1;
    private int totalNumber, totalPage;

    private Context context;
    /**
     * True makes the next reply replace expertModels, false appends to it; pull-down sets true,
     * pull-up sets false.
     */
    private boolean update = true;

    /**
     * Message 0 carries the JSON reply and drives parse, redraw and mode update; message 1 only
     * stops the refresh indicator.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (msg.obj != null){
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  "+response.toString());
                        getJsonData(response);
                        MyLog.e(tag, "expertModels  "+expertModels.toString());
                        updateListAdapter();
                        // Runs after parsing, so the pull mode follows the page and page count of
                        // this reply.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_expert);
        context = AppointExpertActivity.this;
        connectNet = new ConnectNet(context);
        initView();
    }

    public void initView(){
        includeView = findViewById(R.id.appoint_expert_common_back);
        includeTitleView = (TextView)includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("名医访谈");

        includeBackImg = (ImageView)findViewById(R.id.common_left_img);
        includeBackImg.setImageResource(R.drawable.back);
        includeBackImg.setOnClickListener(this);



        pullToRefreshView = (PullToRefreshListView)findViewById(R.id.appoint_expert_listView);
        expertModels = new ArrayList<>();
        appointExpertAdapter = new DoctorListAdapter(context, expertModels);

        pullToRefreshView.setAdapter(appointExpertAdapter);
        // Only sends the request; the reply is handled later by handler, which calls setLoadEnable
        // with the parsed totals.
        getOrderExperts();
        init();

        // Starts with pull-down only; pull-up appears once a reply shows currentPage below
        // totalPage.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                update = true;
                currentPage = 1;
                lastId = 0;
                getOrderExperts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                // Continues after the last row's doctor id, and currentPage keeps the value
                // reported in the previous reply.
                lastId = appointExpertAdapter.getItem(appointExpertAdapter.getCount() - 1).getDoctorId();
                update = false;
                getOrderExperts();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                TextView textView = (TextView)view.findViewById(R.id.doctor_list_item_name);
                // The position counts the list's header row, so subtracting one gives the index in
                // expertModels; tapping the first doctor gives position 1, which maps to index 0.
                int docId = expertModels.get(position - 1).getDoctorId();

                Intent intent = new Intent(context, DoctorDetailActivity.class);
                intent.putExtra("doctorId", docId);
                startActivity(intent);
            }
        });
    }

    private void init() {
        // The proxy for (true, false) addresses only the header shown on pull-down, and (false,
        // true) only the footer shown on pull-up, so each gets its own labels.
        ILoadingLayout startLabels = pullToRefreshView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示

    }

    //set loading enable
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage){
        // Example: page 2 of total_page 5 gives BOTH; page 5 of 5 gives PULL_FROM_START, so no
        // further pull-up requests can start.
        if (currentPage<totalPage){
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        }
        else{
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }

    public void updateListAdapter(){
        appointExpertAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }
    public void getOrderExperts(){
        // Same p, ps and lasted_id paging as the appointment record request, but without
        // order_type.
        String url = UrlConfig.getDoctorDetailUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    public void getJsonData(JSONObject jsonObject){
        // A refresh clears old rows only once its reply arrives; an append reply keeps them and
        // adds after them.
        if (expertModels!=null&&expertModels.size()!=0&&update){
            expertModels.clear();
            MyLog.e(tag, "expertModels.clear()");
        }
        MyLog.e(tag, "expertModels.size: "+expertModels.size());
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            // The list is read before the totals here, so a reply without list leaves totalNumber,
            // totalPage and currentPage from the previous reply.
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");
            MyLog.e(tag, "jsonArray.length()  "+jsonArray.length());
            // A JSONException on any entry stops the loop, and doctors added before it remain
            // shown.
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  "+jsonObject2.toString());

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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_left_img:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        // Paired with onPageEnd in onPause, so analytics time for this page covers only when it is
        // in front.
        MobclickAgent.onPageStart(tag); // 统计页面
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
