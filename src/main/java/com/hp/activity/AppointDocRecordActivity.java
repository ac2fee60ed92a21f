/*
 * Shows the user's appointment records as a paged pull-to-refresh list. onCreate builds the title
 * bar and the list, then requests the first page through getAppointDoctor. Pull-down restarts from
 * page 1, and pull-up asks for records after the last shown id. Replies come back to the handler.
 * There getJsonData fills appointRecordModels, clearing it first when update is true,
 * updateListAdapter redraws, and setLoadEnable turns pull-up on only while pages remain. The
 * listeners, the request and the parser all share currentPage, lastId and update, so each listener
 * sets them before calling getAppointDoctor.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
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
import com.hp.adapter.MyAppointDocAdapter;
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

public class AppointDocRecordActivity extends Activity implements View.OnClickListener{
    private String tag = "AppointDocRecordActivity";
    private Context context;
    private View includeView;
    private ImageView includeBackImg;
    private TextView includeTitleView;



    private PullToRefreshListView pullToRefreshView;
    private MyAppointDocAdapter appointDocAdapter;
    /**
     * The adapter holds this same list, and it is cleared and refilled in place rather than
     * replaced, so the adapter always sees the current rows.
     */
    private ArrayList<AppointRecordModel> appointRecordModels;
    private AppointRecordModel model;

    private ConnectNet connectNet;
    /**
     * Sent as p; reset to 1 on pull-down, and otherwise overwritten with the p value the server
     * returns in each reply.
     */
    private int currentPage = 1;
    private int totalNumber;
    private int totalPage;
    /**
     * Appointment id of the last shown row, sent as lasted_id; it is 0 on the first load and after
     * pull-down.
     */
    private int lastId;
    private int sucessFlag;
    private String userId;
    /**
     * True makes the next reply replace the list, false makes it append; pull-down sets true and
     * pull-up sets false.
     */
    private boolean update = true;

    /**
     * Created on the activity's thread, so replies are handled there. Message 0 carries the JSON
     * reply and drives parse, redraw and mode update, while message 1 only ends the refresh
     * indicator without touching the data.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    if (msg.obj!=null){
                        JSONObject response = (JSONObject)msg.obj;
                        MyLog.e(tag, "response  "+response.toString());
                        getJsonData(response);
                        // Checked after parsing, so an empty reply to the first load or to a
                        // pull-down shows the no-records notice.
                        if (appointRecordModels!=null&&appointRecordModels.size()==0){
                            Toast.makeText(context, "您当前还没有预约记录", Toast.LENGTH_SHORT).show();
                        }
                        updateListAdapter();
                        // Runs after getJsonData, so the mode reflects the totals and page of this
                        // reply.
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
        setContentView(R.layout.activity_appoint_record);
        context = AppointDocRecordActivity.this;
        connectNet = new ConnectNet(context);

        includeView = findViewById(R.id.appoint_record_common_title);
        includeTitleView = (TextView)includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("我的预约");
        includeBackImg = (ImageView)findViewById(R.id.common_left_img);
        includeBackImg.setImageResource(R.drawable.back);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshListView)findViewById(R.id.appoint_record_listView);
        appointRecordModels = new ArrayList<AppointRecordModel>();
        appointDocAdapter = new MyAppointDocAdapter(context, appointRecordModels);
        pullToRefreshView.setAdapter(appointDocAdapter);


        // The first request uses the field defaults: currentPage 1, lastId 0 and update true.
        getAppointDoctor();
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                update = true;
                currentPage = 1;
                lastId = 0;
                getAppointDoctor();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                // The last adapter row is the most recently appended record, so its id marks where
                // the next batch starts; currentPage keeps the value from the last reply.
                lastId = appointDocAdapter.getItem(appointDocAdapter.getCount() - 1).getAppointId();
                update = false;
                getAppointDoctor();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    //update listView
    public void updateListAdapter(){
        appointDocAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();

    }

    public void getJsonData(JSONObject jsonObject){
        MyLog.e(tag, "getJsonData  ");
        // A refresh clears the old rows only when its reply arrives, just before parsing, so they
        // stay visible while the request is pending.
        if (appointRecordModels !=null&&appointRecordModels.size()!=0&&update){
            appointRecordModels.clear();
            MyLog.e(tag, "expertModels.clear()");
        }
        MyLog.e(tag, "expertModels.size: "+appointRecordModels.size());
        try {
            // total_num, total_page and p are read before the list, so the paging state updates
            // even if an entry later fails to parse.
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            // A JSONException on any entry ends the loop, and records added before it remain in
            // the list.
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  "+jsonObject2.toString());
                model = new AppointRecordModel();
                model.setAppointId(jsonObject2.getInt("id"));
                model.setExpertId(jsonObject2.getInt("docotr_id"));
                model.setExpertName(jsonObject2.getString("doctor_name"));
                model.setAppointPhone(jsonObject2.getString("doctor_contact"));
                model.setExpertHos(jsonObject2.getString("hospital_name"));
                model.setAppointTime(jsonObject2.getString("visit_date"));

                appointRecordModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void getAppointDoctor(){
        String url = UrlConfig.getOrderDoctorRecordUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("order_type", String.valueOf(5));
        // The handler is passed with codes 0 and 1, the two what values handleMessage acts on.
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    public void setLoadEnable(int currentPage, int totalNumber, int totalPage){
        // Example: p 1 with total_page 3 gives BOTH, so pull-up can load more; p 3 of 3 gives
        // PULL_FROM_START and leaves only pull-down.
        if (currentPage<totalPage){
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        }
        else{
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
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
        // Paired with the calls in onPause, so the analytics page time covers only the span when
        // this activity is in front.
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
