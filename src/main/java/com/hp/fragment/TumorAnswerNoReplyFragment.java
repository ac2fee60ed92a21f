/*
 * Lists questions fetched with request type 4 in a pull-to-refresh list, and opens a web detail
 * screen for a tapped row. getHotAnswer sends the page, page size and last item id. The handler
 * hands the JSON reply to getJsonData, which fills questionModels; updateListAdapter then redraws
 * it and setLoadEnable decides whether pull-up loading is offered. A pull-down sets update so the
 * next reply replaces the rows, and a pull-up clears it so the rows are appended. isPrepared and
 * the inherited visibility flag decide when lazyLoad fetches.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.TumorAnswerDetailWebActivity;
import com.hp.adapter.TumorAnswerAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.QuestionModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TumorAnswerNoReplyFragment extends LazyFragment implements AdapterView.OnItemClickListener {
    private String tag = "TumorAnswerHotFragment";
    private Context context;
    private View view;
    private PullToRefreshListView pullToRefreshView;
    private TumorAnswerAdapter answerAdapter;
    /**
     * Shared with the adapter, so rows change by editing this list and then notifying the adapter.
     */
    private List<QuestionModel> questionModels;
    private QuestionModel model;
    private String userId;
    private int sucessFlag;
    private String mainPage = "TumorAnswerHotPage";
    private int currentPage = 1;
    private int totalPage;
    private int totalNumber;
    private ConnectNet connectNet;
    /**
     * True makes the next reply replace the rows (first load or pull-down); false makes it append
     * (pull-up).
     */
    private boolean update = true;
    private int lastId;
    /**
     * Becomes true when the view is built, false once a reply is handled, and true again on a
     * message with what 1; lazyLoad fetches only while it is true.
     */
    private boolean isPrepared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        connectNet = new ConnectNet(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its setup are made once; later calls hand back the cached view unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_answer_list, container, false);
            pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.activity_list_listView);
            questionModels = new ArrayList<QuestionModel>();
            answerAdapter = new TumorAnswerAdapter(context, questionModels);
            pullToRefreshView.setAdapter(answerAdapter);
            init();
            MyLog.e(tag, "listHeight:  " + pullToRefreshView.getRefreshableView().getFirstVisiblePosition());
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 下拉刷新
                    MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                    // A pull-down starts over at page 1 with lastId 0 and makes the reply replace
                    // the list.
                    update = true;
                    currentPage = 1;
                    lastId = 0;
                    getHotAnswer();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 上拉加载
                    MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                    // Uses the id of the last row as the anchor for the next page. Pull-up is
                    // switched on only after a reply reported more pages, so at least one row is
                    // expected.
                    lastId = answerAdapter.getItem(answerAdapter.getCount() - 1).getQuestionId();
                    update = false;
                    getHotAnswer();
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
        // 设置下拉刷新文本
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放开始刷新...");

        // 设置上拉刷新文本
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("释放开始加载...");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The pull-to-refresh header occupies position 0, so position 1 is the first question.
        bundle.putString("url", questionModels.get(position - 1).getUrl());
        Intent intent = new Intent(context, TumorAnswerDetailWebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Example: if 10 rows are shown and the reply lists 5 items, 5 rows remain when update is true
     * and 15 when it is false.
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        if (questionModels != null && questionModels.size() != 0 && update) {
            questionModels.clear();
            MyLog.e(tag, "questionModels.clear()");
        }
        MyLog.e(tag, "questionModels.size: " + questionModels.size());
        try {
            JSONObject object = jsonObject.getJSONObject("data");
            totalNumber = object.getInt("total_num");
            totalPage = object.getInt("total_page");
            currentPage = object.getInt("p");
            JSONArray jsonArray = object.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every element needs to be an object with id, title, add_time, comments, url and
                // head_icon_url; a missing key throws.
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new QuestionModel();
                model.setQuestionId(jsonObject2.getInt("id"));
                model.setQuestion(jsonObject2.getString("title"));
                model.setTime(jsonObject2.getString("add_time"));
                model.setReplyCount(jsonObject2.getInt("comments"));
                model.setUrl(jsonObject2.getString("url"));
                model.setHeadUrl(jsonObject2.getString("head_icon_url"));
                questionModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: p 2 with total_page 5 yields BOTH, so the footer can load more; p 5 with total_page
     * 5 yields pull-down only. totalNumber does not affect the result.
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
        // isVisible comes from the parent class, so a fragment created off-screen fetches only
        // once it is shown.
        if (isPrepared && isVisible) {
            MyLog.e(tag, "getHotAnswer");
            getHotAnswer();
        }
    }

    /**
     * Runs asynchronously; the reply is delivered to handler rather than returned.
     */
    public void getHotAnswer() {
        String url = UrlConfig.getTumorAnswersUrl;
        Map<String, String> map = new HashMap<String, String>();
        map.put("p", String.valueOf(currentPage));
        map.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        map.put("lasted_id", String.valueOf(lastId));
        map.put("type", String.valueOf(4));
        connectNet.accessNetwork(1, url, map, handler, 0, 1);
    }

    /**
     * Created with no arguments, so it runs on the looper of the thread that creates the fragment,
     * which is where the list views are updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    if (message.obj != null) {
                        isPrepared = false;
                        JSONObject response = (JSONObject) message.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        // Parse first, then notify the adapter, then set the mode from the paging
                        // fields just stored; a null obj skips every step.
                        getJsonData(response);
                        updateListAdapter();
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                case 1:
                    // Stops the refresh indicator even when no data came back.
                    isPrepared = true;
                    pullToRefreshView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }

    };

    public void updateListAdapter() {
        answerAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onPause： " + tag);
        // onPageEnd in onPause closes this page timing for Umeng.
        MobclickAgent.onPageStart(mainPage); //统计页面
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
        // Removes the cached view from its old parent, because onCreateView returns the same view
        // and it cannot be added to a new parent while it still has one.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
