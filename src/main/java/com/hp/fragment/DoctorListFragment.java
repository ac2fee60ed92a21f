/*
 * Shows a paged list of doctors, filtered by illness, province and city, and opens a detail screen
 * when a row is tapped. getDoctorList builds each request from the shared paging fields and the
 * filter fields. The handler takes the reply on the main thread: getJsonData either replaces or
 * extends the rows, updateListAdapter redraws them and ends the pull animation, and setLoadEnable
 * decides whether pull-up loading is offered. The update flag, set by a gesture or by searchDoc
 * before each request, tells getJsonData whether the reply starts a fresh list. The first load
 * comes through lazyLoad once the view exists and the inherited isVisible flag is set.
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

/**
 * 医生列表界面
 */
public class DoctorListFragment extends LazyFragment implements AdapterView.OnItemClickListener {
    private String tag = "DoctorListFragment";
    /**
     * Page name given to the analytics agent; the same value goes to onPageStart and onPageEnd so
     * the two calls pair up.
     */
    private String mainPage = "DoctorListPage";
    private PullToRefreshListView pullToRefreshView;
    private Context context;
    private View view;
    private DoctorListAdapter doctorListAdapter;

    /**
     * Scratch reference reused by getJsonData; each parsed row gets a new object, so this only
     * ever holds the last one.
     */
    private DoctorModel doctorModel;
    /**
     * The same list instance is handed to the adapter, so getJsonData changes it in place and
     * notifyDataSetChanged is enough to show the result; it stays null until the view is first
     * built.
     */
    private ArrayList<DoctorModel> doctorModels;

    private ConnectNet connectNet;
    /**
     * Sent as p; reset to 1 on refresh or search, then overwritten by the p the server returns
     * rather than counted up locally.
     */
    private int currentPage = 1;
    /**
     * Id of the last shown doctor, sent as lasted_id; 0 asks for the list from the top.
     */
    private int lastId;
    private int totalNumber;
    private int totalPage;
    /**
     * Gate for lazyLoad: set once the view is built, cleared after a parsed reply so later
     * lazyLoad calls do not refetch, and set again on the what 1 message so a later call can
     * retry.
     */
    private boolean isPrepared;
    /**
     * Filters sent with every request; empty until searchDoc sets them, after which they also
     * apply to later pull-downs and pull-ups.
     */
    private String illness_id = "";
    private String province = "";
    private String city = "";

    /**
     * True when the next reply should replace the rows (pull-down or search), false when it should
     * be appended (pull-up).
     */
    private boolean update = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes the host activity's whole window, so its layout resizes when the soft keyboard
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        context = getActivity();
        connectNet = new ConnectNet(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so rows and adapter survive later onCreateView calls, and
        // the listeners and first load are set up only once.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_common_list, container, false);
            pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.activity_list_listView);

            doctorModels = new ArrayList<>();
            doctorListAdapter = new DoctorListAdapter(context, doctorModels);
            pullToRefreshView.setAdapter(doctorListAdapter);
            init();

            // Starts with pull-down only; setLoadEnable switches to BOTH once a reply reports more
            // pages, so a pull-up can only fire after a page has loaded.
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
                    // Uses the last row's id as the cursor and leaves currentPage as the server
                    // last reported it; if the visible page ends with doctor 57, the request
                    // carries lasted_id 57.
                    lastId = doctorListAdapter.getItem(doctorListAdapter.getCount() - 1).getDoctorId();
                    update = false;
                    getDoctorList();
                }
            });
            pullToRefreshView.setOnItemClickListener(this);
            // Must be set before lazyLoad below, which fetches only when this and isVisible are
            // both true.
            isPrepared = true;
            MyLog.e(tag, "lazyLoad");
            lazyLoad();
        }
        return view;
    }

    private void init() {
        // The first proxy holds the header labels for pull-down and the second the footer labels
        // for pull-up.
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
        // The list view's header takes position 0, so tapped positions run one ahead of list
        // indices; position 1 opens doctorModels index 0.
        bundle.putInt("doctorId", doctorModels.get(position - 1).getDoctorId());
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends the current page, page size, cursor, a fixed type value and the three filters; the
     * reply arrives later in handler, so the rows are unchanged when this returns.
     */
    public void getDoctorList() {
        String url = UrlConfig.getHosDocListUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("type", String.valueOf(1));
        params.put("illness_id", illness_id);
        params.put("province", province);
        params.put("city", city);
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    /**
     * Stores new filters and restarts from page 1 with the cursor cleared, so the reply replaces
     * the current rows.
     */
    public void searchDoc(String illness_id, String province, String city) {
        this.illness_id = illness_id;
        this.province = province;
        this.city = city;
        update = true;
        currentPage = 1;
        lastId = 0;
        getDoctorList();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries the JSONObject reply, and a null reply changes nothing; what 1
            // re-opens the lazyLoad gate and ends the pull animation without touching the rows.
            switch (msg.what) {
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    JSONObject response = (JSONObject) msg.obj;
                    if (response != null) {
                        isPrepared = false;
                        MyLog.e(tag, "response  " + response.toString());
                        getJsonData(response);
                        updateListAdapter();
                        // Runs after parsing so it sees the currentPage and totalPage taken from
                        // this reply.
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
     * Clears the rows first only when update is set and rows exist, then appends every entry of
     * data.list. For example, a first reply of 10 gives 10 rows, a pull-up reply of 10 gives 20,
     * and a later pull-down reply of 10 gives 10 again. A missing key prints the exception and
     * keeps the rows parsed before it.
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
            // This server value is what the next pull-up sends back as p.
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
     * With p 1 and total_page 3, both gestures are enabled; at p 3 of 3 only pull-down remains,
     * and a total_page of 0 also lands in the pull-down-only branch.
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
        // Needs both flags; a view that is built but hidden, or visible but already loaded,
        // triggers no request.
        if (isPrepared && isVisible) {
            MyLog.e(tag, "getDoctorList");
            getDoctorList();
        }
    }

    /**
     * Called on both handler outcomes, so the header or footer spinner is dismissed after each
     * reply.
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
        // Detaches the cached view from its old container so a later onCreateView can return it
        // and it can be added again.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
