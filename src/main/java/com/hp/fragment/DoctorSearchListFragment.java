/*
 * Lists doctors matching a search keyword, page by page, and opens a detail screen when a row is
 * tapped. searchDoc stores the keyword and resets paging, getDoctorList sends it with the page and
 * cursor, and the handler passes each reply through getJsonData, updateListAdapter and
 * setLoadEnable on the main thread. The update flag, chosen by the gesture or by searchDoc,
 * decides whether a reply replaces or extends the rows. Requests start from searchDoc or a
 * pull-down, since lazyLoad here only logs its flags.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.DoctorDetailActivity;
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

public class DoctorSearchListFragment extends LazyFragment implements AdapterView.OnItemClickListener {
    private String tag = "DoctorListFragment";
    /**
     * Analytics page name; onResume and onPause pass the same value so the start and end calls
     * pair up.
     */
    private String mainPage = "DoctorListPage";
    private PullToRefreshListView pullToRefreshView;
    private Context context;
    private View view;
    private DoctorListAdapter doctorListAdapter;

    private DoctorModel doctorModel;
    /**
     * Shared with the adapter as the same instance, so it is edited in place and redrawn with
     * notifyDataSetChanged.
     */
    private ArrayList<DoctorModel> doctorModels;

    private ConnectNet connectNet;
    /**
     * Reset to 1 by search or pull-down, then replaced by the p in each reply rather than counted
     * up here.
     */
    private int currentPage = 1;
    /**
     * Cursor sent as lasted_id; 0 on a fresh search, otherwise the id of the last shown row.
     */
    private int lastId;
    private int totalNumber;
    private int totalPage;
    /**
     * Set when the view is built, cleared after a parsed reply and set again on the what 1
     * message.
     */
    private boolean isPrepared;
    private String keyWord;

    private boolean update = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        context = getActivity();
        connectNet = new ConnectNet(context);

        Bundle bundle = getArguments();
        // Starts empty, so a pull-down before any search sends an empty word.
        keyWord = "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view so the rows and adapter outlive view recreation; setup runs only
        // the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_common_list, container, false);
            pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.activity_list_listView);

            doctorModels = new ArrayList<>();
            doctorListAdapter = new DoctorListAdapter(context, doctorModels);
            pullToRefreshView.setAdapter(doctorListAdapter);
            init();

            // Pull-up stays off until setLoadEnable sees a reply with pages left, so the last-row
            // lookup below always has a loaded page.
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                    update = true;
                    currentPage = 1;
                    lastId = 0;
                    getDoctorList();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                    // Cursor is the last row's id, and p stays at the value from the last reply; a
                    // page ending in doctor 12 sends lasted_id 12.
                    lastId = doctorListAdapter.getItem(doctorListAdapter.getCount() - 1).getDoctorId();
                    update = false;
                    getDoctorList();
                }
            });
            pullToRefreshView.setOnItemClickListener(this);
            isPrepared = true;
            MyLog.e(tag, "lazyLoad");
            lazyLoad();
        }
        return view;
    }

    private void init() {
        // Header labels for pull-down, then footer labels for pull-up.
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放开始刷新...");

        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("释放开始加载...");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The pull-to-refresh header sits at position 0, so position 1 maps to doctorModels index
        // 0.
        bundle.putInt("doctorId", doctorModels.get(position - 1).getDoctorId());
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The new keyword also applies to every later pull-down and pull-up until the next search.
     */
    public void searchDoc(String keyWord) {
        this.keyWord = keyWord;
        update = true;
        currentPage = 1;
        lastId = 0;
        getDoctorList();
    }

    /**
     * Builds a request with the keyword, current page, page size, cursor and a fixed type value;
     * handler receives the reply later.
     */
    public void getDoctorList() {
        String url = UrlConfig.getSearchListUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("type", String.valueOf(3));
        params.put("word", keyWord);
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries a JSONObject reply, and a null reply changes nothing; what 1 only
            // re-opens the gate and stops the spinner.
            switch (msg.what) {
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    JSONObject response = (JSONObject) msg.obj;
                    if (response != null) {
                        isPrepared = false;
                        MyLog.e(tag, "response  " + response.toString());
                        getJsonData(response);
                        updateListAdapter();
                        // Uses the totals that getJsonData just read from this reply.
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;

                case 1:
                    isPrepared = true;
                    updateListAdapter();
                    break;
            }
        }
    };

    /**
     * Replaces the rows when update is set and the list has rows, otherwise appends: 10 rows plus
     * a pull-up reply of 8 gives 18. A missing key prints the exception and keeps the rows already
     * added.
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        if ((doctorModels != null) && (doctorModels.size() != 0) && (update)) {
            doctorModels.clear();
            MyLog.e(tag, "doctorModels.clear()");
        }
        MyLog.e(tag, "doctorModels.size: " + doctorModels.size());
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            totalNumber = data.getInt("total_num");
            totalPage = data.getInt("total_page");
            // Becomes the p sent by the next pull-up.
            currentPage = data.getInt("p");
            JSONArray lvArray = data.getJSONArray("list");
            JSONObject jsonObject2;
            for (int i = 0; i < lvArray.length(); i++) {
                jsonObject2 = (JSONObject) lvArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                doctorModel = new DoctorModel();
                doctorModel.setDoctorId(jsonObject2.getInt("doctor_id"));
                doctorModel.setDoctorName(jsonObject2.getString("doctor_name"));
                doctorModel.setDoctorHeadUrl(jsonObject2.getString("head_icon_url"));
                doctorModel.setDoctorTitle(jsonObject2.getString("job"));
                doctorModel.setDoctorDept(jsonObject2.getString("subject"));
                doctorModel.setDoctorHos(jsonObject2.getString("hospital"));
                doctorModels.add(doctorModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * p 2 of total_page 5 enables both gestures; p 5 of 5 or total_page 0 leaves only pull-down.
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

    @Override
    protected void lazyLoad() {
        MyLog.e(tag, "!isPrepared: " + !isPrepared);
        MyLog.e(tag, "!isVisible: " + !isVisible);
        // Only logs the two flags; no request is made from here.
        if (isPrepared && !isVisible) {
        }
    }

    /**
     * Runs on both handler outcomes so the pull spinner always stops after a reply.
     */
    public void updateListAdapter() {
        doctorListAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onPause： " + tag);
        // Starts analytics timing for mainPage; onPause ends it.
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
        // Removes the cached view from its old parent so it can be attached again when
        // onCreateView returns it.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
