/*
 * Shows the user's appointment records in a pull-to-refresh list, loaded one page at a time from
 * UrlConfig.getOrderDoctorRecordUrl. getAppointExperts sends the paging state (currentPage,
 * lastId) through ConnectNet. The Handler field takes the reply, passes it to getJsonData to fill
 * appointRecordModels, then redraws the list and sets which pull directions are allowed. The list,
 * its adapter and the paging fields are shared by the refresh listener, the parser and the
 * handler. A pull down resets them and starts over; a pull up keeps the list and appends to it.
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

public class MyAppointRecordActivity extends Activity implements View.OnClickListener{

    /**
     * Used as the log tag and as the page name reported to Umeng analytics in onResume and
     * onPause.
     */
    private String tag = "AppointRecordActivity";
    
    //公共标题栏
    private View includeView;
    private TextView includeTitleView;
    private ImageView includeBackImg;
    
    private PullToRefreshListView pullToRefreshView;
    private AppointRecordAdapter appointRecordAdapter;
    private ArrayList<AppointRecordModel> appointRecordModels;
    
    private Context context;
    
    private ConnectNet connectNet;
    
    /**
     * Holds the record being built in getJsonData; each list element gets a new instance, so list
     * entries never share one.
     */
    private AppointRecordModel model;
    
    /**
     * Id of the last record shown, sent as lasted_id. It is 0 on first load and after a pull down;
     * otherwise it is the appointment id of the last adapter item.
     */
    private int lastId;
    
    /**
     * Page number sent as p. It starts at 1, is reset to 1 on pull down, and is overwritten with
     * the page the server reports in each parsed reply.
     */
    private int currentPage = 1;
    private int totalPage;
    private int totalNumber;
    private String userId;
    
    private int sucessFlag;
    
    /**
     * When true, the next parsed reply replaces the list (first load, pull down). When false, the
     * reply is appended (pull up).
     */
    private boolean update = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_record);
        
        context = this;
        connectNet = new ConnectNet(context);
        
        includeView = findViewById(R.id.appoint_record_common_title);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("我的预约");
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setImageResource(R.drawable.back);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);
        
        //中间主要内容
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.appoint_record_listView);
        appointRecordModels = new ArrayList<AppointRecordModel>();
        appointRecordAdapter = new AppointRecordAdapter(context, appointRecordModels);
        pullToRefreshView.setAdapter(appointRecordAdapter);
        // The first request goes out before the refresh listener is attached, with page 1 and
        // lastId 0.
        getAppointExperts();
        
        // 刷新事件--下拉刷新,实现接口OnRefreshListener2
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                    update = true;
                    currentPage = 1;
                    lastId = 0;
                    getAppointExperts();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                    // The adapter wraps appointRecordModels, so its last item is the last record
                    // on screen; that record's id tells the server where to continue.
                    lastId = appointRecordAdapter.getItem(appointRecordAdapter.getCount() - 1).getAppointId();
                    update = false;
                    
                    getAppointExperts();
                    
                }

            });
        
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one more than the model index, so tapping row 1 reads
                // appointRecordModels.get(0). Only records whose type equals 预约医生 open the doctor
                // detail screen; tapping other rows does nothing.
                if (appointRecordModels.get(position-1).getAppointType().equals("预约医生")) {
                    int doctorId = appointRecordModels.get(position-1).getExpertId();
                    Intent intent = new Intent(context, DoctorDetailActivity.class);
                    intent.putExtra("doctorId", doctorId);
                    startActivity(intent);
                }
            }
        });
        
    }

    
    /**
     * Called after each parse so the list view redraws from the changed list, and so the pull
     * animation that started the request ends.
     */
    public void updateListAdapter() {
        appointRecordAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }
    
    /**
     * Expects a reply shaped as data{total_num, total_page, p, list[]}. It stores the three
     * numbers in fields and adds one AppointRecordModel per list element to appointRecordModels.
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        // Clears only when update is set. A pull down therefore replaces the old rows, while a
        // pull up keeps the loaded rows and adds the new page after them.
        if (appointRecordModels!=null && appointRecordModels.size() != 0 && update) {
            appointRecordModels.clear();
            MyLog.e(tag, "expertModels.clear()");
        }
        MyLog.e(tag, "expertModels.size: " + appointRecordModels.size());
        
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");               // 总条数
            totalPage = jsonObject1.getInt("total_page");                // 总页数
            currentPage = jsonObject1.getInt("p");                       // 当前页
            
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                
                model = new AppointRecordModel();
                model.setAppointId(jsonObject2.getInt("id"));     //预约id
                model.setExpertId(jsonObject2.getInt("doctor_id"));     //医生id
                model.setExpertName(jsonObject2.getString("doctor_name"));     //医生名字
                model.setExpertHos(jsonObject2.getString("hospital_name"));//医院名称
                model.setAppointTime(jsonObject2.getString("visit_date"));     //出诊日期
                model.setAppointPhone(jsonObject2.getString("doctor_contact"));       // 联系电话
                model.setLat(jsonObject2.getString("lat"));       // 纬度
                model.setLng(jsonObject2.getString("lng"));       // 经度
                model.setAppointType(jsonObject2.getString("order_type"));  //预约类型
                model.setAppointStatus(jsonObject2.getInt("order_status"));  //预约状态
                MyLog.e(tag, "预约状态： " + jsonObject2.getInt("order_status"));
                model.setHosId(jsonObject2.getString("hospital_id"));
                
                appointRecordModels.add(model);
            }
            
        } catch (JSONException e) {
            // Parsing stops at the first missing key or wrong type. Records added before that
            // point stay in the list, and any totals read before it keep their new values.
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the request from the current paging state, with ps fixed at
     * UserInfor.PAGE_ITEM_COUNT. The result comes back later through handler, not as a return
     * value.
     */
    public void getAppointExperts() {
        String url = UrlConfig.getOrderDoctorRecordUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }
    
    /**
     * Allows pulling up only while pages remain. With currentPage 2 and totalPage 3, both
     * directions are enabled. At page 3 of 3, or when totalPage is 0, only pull down is left.
     */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
        if ( currentPage < totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        } else {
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
    
    /**
     * Bound to the looper of the thread that constructs the activity. A message with what 0
     * carries a JSONObject reply; what 1 only stops the refresh indicator so the list does not
     * stay in its loading state.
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
                    // Checked after parsing, so the toast shows whenever the list ends up empty.
                    // That includes a refresh that cleared old rows and got none back.
                    if (appointRecordModels != null && appointRecordModels.size()==0) {
                        Toast.makeText(context, "您当前还没有预约记录", Toast.LENGTH_SHORT).show();
                    }
                    updateListAdapter();
                    // Uses the page numbers getJsonData just stored, so the allowed pull
                    // directions match the latest reply.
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
        // The page start here pairs with the page end in onPause, so Umeng can time how long this
        // screen is visible.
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
