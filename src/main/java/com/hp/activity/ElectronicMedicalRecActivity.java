/*
 * Shows a paged list of medical records loaded from the server. When the screen was started with
 * the select_medical_action action, tapping a record returns it to the caller; otherwise tapping
 * opens its detail screen. getMedicalRecs sends the page, page size and last id, and the handler
 * passes the JSON reply to getJsonData. getJsonData replaces or extends medicalRecordModels
 * depending on update, then the handler refreshes the adapter and calls setLoadEnable to turn
 * pull-up loading on or off. currentPage, lastId and update are shared state that onResume and the
 * two pull gestures set before each request.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.hp.adapter.AppointMedicalAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.MedicalRecordModel;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicMedicalRecActivity extends Activity implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshView;
    private ImageView includeBackImg;
    private View includeView;
    private TextView includeTitleView;
    private View addPersonLayout;
    private TextView footText;
    private Intent intent;
    private Context context;
    private ArrayList<MedicalRecordModel> medicalRecordModels;
    /**
     * Reused holder: each parsed JSON record gets a fresh instance assigned here before being
     * appended to medicalRecordModels.
     */
    private MedicalRecordModel model;
    private AppointMedicalAdapter patientMedicalRecAdapter;
    private ConnectNet connectNet;
    private String tag = "ElectronicMedicalRecActivity";
    private int currentPage = 1;// 当前页
    private int totalNumber;// 全部数据数目
    private int totalPage;// 全部页数
    private int sucessFlag;

    private int lastId;// 上拉加载时，需要当前最后一条数据的ID

    private boolean update = true; // true,下拉刷新：清空数据，重新组织数据，false 上拉加载，在原来数据基础上添加数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record);
        context = this;
        connectNet = new ConnectNet(context);
        initView();

    }

    public void initView() {

        includeView = findViewById(R.id.activity_medical_record_common_title);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("我的病历本");
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setImageResource(R.drawable.back);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_medical_record_list);
        medicalRecordModels = new ArrayList<MedicalRecordModel>();
        // The adapter is built on the same list object that getJsonData clears and fills, so
        // changes show up after notifyDataSetChanged without handing over a new list.
        patientMedicalRecAdapter = new AppointMedicalAdapter(context, medicalRecordModels);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.medical_record_item_footer, null, false);
        addPersonLayout = footerView.findViewById(R.id.activity_medical_record_item_add);
        addPersonLayout.setOnClickListener(this);
        // The footer holding the add-record button is added as a non-selectable row, so it always
        // sits below the last record and is not handled as a record tap.
        pullToRefreshView.getRefreshableView().addFooterView(footerView, null, false);
        pullToRefreshView.setAdapter(patientMedicalRecAdapter);
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                MyLog.e(tag, "Action  " + getIntent().getAction());
                MyLog.e(tag, "getIntent().getAction() != null  " + (getIntent().getAction() != null));
                Intent intent = new Intent();
                // Picker mode: the launching intent's action decides whether a tap returns the
                // record as a result or opens MedicalDetailActivity.
                if (getIntent().getAction() != null && getIntent().getAction().equals("select_medical_action")) {
                    MyLog.e(tag,
                            "getIntent().getAction().equals(select_medical_action)  "
                                    + getIntent().getAction().equals("select_medical_action"));
                    Bundle bundle = new Bundle();
                    // Rows are read at position - 1, treating the row before the first record as
                    // outside the data list; tapping the first record (position 1) reads index 0.
                    bundle.putSerializable("medical", (Serializable) medicalRecordModels.get(position - 1));
                    intent.putExtras(bundle);
                    // Result code 1 together with the serialized model under "medical" is what the
                    // caller receives before this screen closes.
                    setResult(1, intent);
                    finish();
                } else {
                    intent.setClass(context, MedicalDetailActivity.class);
                    intent.putExtra("medicalId", medicalRecordModels.get(position - 1).getMedicalId());
                    intent.putExtra("name", medicalRecordModels.get(position - 1).getPatientName());
                    startActivity(intent);
                }
            }
        });

        initPullListView();
        // Only pull-down is allowed at first; pull-up is turned on later by setLoadEnable, once a
        // reply shows more pages remain.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                // A pull-down restarts from page 1 with lastId 0 and update true, so getJsonData
                // clears the old rows before adding new ones.
                currentPage = 1;
                lastId = 0;// 更新数据
                update = true;// 下拉刷新
                getMedicalRecs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                // Pull-up sends the id of the last loaded record as lasted_id and keeps
                // currentPage from the last reply; update false makes getJsonData append instead
                // of clear.
                lastId = patientMedicalRecAdapter.getItem(patientMedicalRecAdapter.getCount() - 1).getMedicalId();
                update = false;// 上拉加载，不是更新数据
                getMedicalRecs();
            }
        });
    }

    private void initPullListView() {
        // 下拉
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放开始刷新...");
        // 上拉
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("释放开始加载...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
        // Every resume, including returning from the detail or create screens, reloads the list
        // from page 1 as a full refresh.
        currentPage = 1;
        lastId = 0;
        update = true;
        getMedicalRecs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    /**
     * 获取病历列表
     */
    public void getMedicalRecs() {
        String url = UrlConfig.getMedicalCaseUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        MyLog.e(tag, "currentPage  " + currentPage);
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        // The handler below covers message 0 with a JSON reply and message 1, which only ends the
        // refresh animation.
        connectNet.accessNetwork(1, url, params, handler, 0, 1);


    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        // Order matters: parse into the list, redraw and stop the spinner, store
                        // the count, then pick the pull mode from the totals just parsed.
                        getJsonData(response);
                        setListAdapter();
                        MyLog.e(tag, "记录，病历本数目： " + medicalRecordModels.size());
                        // Stores the number of rows loaded so far, which can be less than
                        // total_num while pages remain.
                        UserInfor.setCaseCount(context, medicalRecordModels.size());
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                case 1:
                    pullToRefreshView.onRefreshComplete();
                    break;
            }
        }

    };

    /**
     * Handles json data from the response.
     *
     * @param jsonObject
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");

        // Clearing happens only on a refresh (update true) with a non-empty list. For example, 10
        // old rows plus a pull-up reply of 10 gives 20, while a pull-down reply of 10 gives 10.
        if (medicalRecordModels != null && medicalRecordModels.size() != 0) {
            if (update) {
                medicalRecordModels.clear();
                MyLog.e(tag, "medicalRecordModels.clear()");
            }
        }
        MyLog.e(tag, "medicalRecordModels.size: " + medicalRecordModels.size());
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            // currentPage comes from the server's "p", not from the request, and setLoadEnable
            // compares it against total_page.
            currentPage = jsonObject1.getInt("p");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());

            JSONArray jsonArray = jsonObject1.getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());

                model = new MedicalRecordModel();
                model.setMedicalId(jsonObject2.getInt("case_id"));
                model.setPatientName(jsonObject2.getString("case_name"));
                model.setPatientDisease(jsonObject2.getString("case_info"));
                model.setTime(jsonObject2.getString("case_date"));
                medicalRecordModels.add(model);

            }

        } catch (JSONException e) {
            // On a malformed reply, records parsed before the bad field stay in the list, and the
            // handler still redraws and updates the mode.
            e.printStackTrace();
        }

    }

    /**
     * 设置是否加载更多
     *
     * @param currentPage
     * @param totalNumber
     * @param totalPage
     */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
        // With total_page 3, a reply for page 1 enables both directions; a reply for page 3 (or 0
        // pages) leaves pull-down only.
        if (currentPage < totalPage) {// 有更多数据，可以上拉加载更多
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");

        } else {// 没有更多数据
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");

        }
    }

    /**
     * 显示列表
     */
    public void setListAdapter() {
        patientMedicalRecAdapter.notifyDataSetChanged();
        // Ends the pull animation whether the refresh came from pull-down, pull-up or onResume.
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.common_left_img:// 返回
                finish();
                break;
            case R.id.activity_medical_record_item_add:// 添加我的病历本
                // The add row opens record creation only when logged in; otherwise it sends the
                // user to the login screen.
                if (UserInfor.getIsLogin(context)) {// 已登录
                    Toast.makeText(context, "添加我的电子病历", Toast.LENGTH_SHORT).show();
                    intent = new Intent(this, CreateMedicalActivity.class);
                } else {// 未登录
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    intent = new Intent(this, LoginActivity.class);
                }
                startActivity(intent);
                break;
        }

    }
}
