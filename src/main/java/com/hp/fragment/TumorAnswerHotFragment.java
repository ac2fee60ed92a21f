/*
 * Shows a paged, pull-to-refresh list of hot answers fetched from the server and opens an answer's
 * detail page on tap. onCreateView builds the list once and calls lazyLoad, which requests data
 * through getHotAnswer only while isPrepared and isVisible are both true. ConnectNet reports to
 * handler: a message with what 0 carries the JSON reply, which getJsonData parses into
 * questionModels before updateListAdapter refreshes the list and setLoadEnable decides whether
 * pulling up may load more. Pull-down resets paging and replaces the list, pull-up appends after
 * the last shown id, both through the shared fields update, currentPage and lastId.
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

/**
 * 肿瘤热门回答界面
 */
public class TumorAnswerHotFragment extends LazyFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView pullToRefreshView;
    private TumorAnswerAdapter answerAdapter;
    /**
     * totalNumber, totalPage and currentPage are overwritten from every parsed reply.
     */
    private int totalNumber;
    private int totalPage;
    private int currentPage = 1;
    /**
     * True when the next reply should replace the list (first load and pull-down), false when it
     * should be appended (pull-up).
     */
    private boolean update = true;
    private View view;
    private Context context;
    private ConnectNet connectNet;
    private List<QuestionModel> questionModels;
    private QuestionModel model;
    /**
     * Question id of the last loaded item, sent as lasted_id; 0 on the first load and after
     * pull-down.
     */
    private int lastId;
    private int sucessFlag;
    private String userId;
    // 开关
    private boolean isPrepared;
    private String tag = "TumorAnswerHotFragment";
    private String mainPage = "TumorAnswerHotPage";

    // Fragment的onCreate方法执行
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        connectNet = new ConnectNet(context);

    }

    // 视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; onDestroyView detaches it so it can be returned
        // again here.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_answer_list, container, false);
            pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.activity_list_listView);
            questionModels = new ArrayList<QuestionModel>();
            answerAdapter = new TumorAnswerAdapter(context, questionModels);
            pullToRefreshView.setAdapter(answerAdapter);
            init();
            MyLog.e(tag, "listHeight:  " + pullToRefreshView.getRefreshableView().getFirstVisiblePosition());
            // Starts with only pull-down enabled; setLoadEnable switches on pull-up once a reply
            // shows more pages.
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "\u4e0b\u62c9\u5237\u65b0 Header  " + refreshView.isShownHeader());
                    update = true;
                    // Pull-down resets to page 1 with no last id and update true, so getJsonData
                    // clears the list before adding the reply.
                    currentPage = 1;
                    lastId = 0;
                    getHotAnswer();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "\u4e0a\u62c9\u52a0\u8f7d Footer  " + refreshView.isShownFooter());
                    // Pull-up sends the id of the last adapter item and leaves currentPage as last
                    // returned; update false makes getJsonData append the reply.
                    lastId = answerAdapter.getItem(answerAdapter.getCount() - 1).getQuestionId();
                    update = false;
                    getHotAnswer();
                }

            });
            pullToRefreshView.setOnItemClickListener(this);
            // 开关在此打开
            isPrepared = true;
            MyLog.e(tag, "lazyLoad");
            lazyLoad();

        }
        return view;

    }

    private void init() {
        // getLoadingLayoutProxy(true, false) targets the pull-down header and (false, true) the
        // pull-up footer, so each gets its own labels.
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("\u4e0b\u62c9\u5237\u65b0...");
        startLabels.setRefreshingLabel("\u6b63\u5728\u5237\u65b0...");
        startLabels.setReleaseLabel("\u91ca\u653e\u5f00\u59cb\u5237\u65b0...");

        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("\u52a0\u8f7d\u66f4\u591a...");
        endLabels.setRefreshingLabel("\u6b63\u5728\u8f7d\u5165...");
        endLabels.setReleaseLabel("\u91ca\u653e\u5f00\u59cb\u52a0\u8f7d...");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position is reduced by one to index questionModels, so list position 1 opens the first
        // model's url.
        bundle.putString("url", questionModels.get(position - 1).getUrl());
        Intent intent = new Intent(context, TumorAnswerDetailWebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 解析JSON数据
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        // 刷新
        if (questionModels != null && questionModels.size() != 0 && update) {
            questionModels.clear();
            MyLog.e(tag, "questionModels.clear()");
        }
        MyLog.e(tag, "questionModels.size: " + questionModels.size());
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            // currentPage takes the server's page number, which the next request sends back and
            // setLoadEnable compares with totalPage.
            currentPage = jsonObject1.getInt("p");
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry must supply id, title, add_time, comments, url and head_icon_url; a
                // missing field throws JSONException and ends the loop, leaving the entries
                // already added in the list.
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

    // 设置是否可以加载数据
    public void setLoadEnable(int p, int total, int pSize) {
        // Only p and pSize are compared and total is not read: with p 2 and pSize 5 both pull
        // directions are enabled, with p 5 and pSize 5 only pull-down remains.
        if (p < pSize) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "\u53ef\u4ee5\u52a0\u8f7d\u66f4\u591a");
        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "\u6ca1\u6709\u53ef\u4ee5\u52a0\u8f7d\u7684\u6570\u636e\u4e86");

        }
    }

    // 解析完成后更新适配器数据，绑定适配器
    public void updateListAdapter() {
        // questionModels is the list the adapter was built with, so the changes getJsonData made
        // show up here; onRefreshComplete ends the animation of either pull gesture.
        answerAdapter.notifyDataSetChanged();
        // 结束刷新
        pullToRefreshView.onRefreshComplete();
    }

    // 获取热门回答列表
    public void getHotAnswer() {
        // Sends p as currentPage, ps as the page size from UserInfor.PAGE_ITEM_COUNT, lasted_id as
        // lastId and type fixed at 1; the reply arrives later through handler.
        String url = UrlConfig.getTumorAnswersUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("type", String.valueOf(1));

        connectNet.accessNetwork(1, url, params, handler, 0, 1);

    }

    // 延时加载
    @Override
    protected void lazyLoad() {
        MyLog.e(tag, "!isPrepared: " + !isPrepared);
        MyLog.e(tag, "!isVisible: " + !isVisible);
        // isVisible comes from LazyFragment; both flags are required so no request starts before
        // the view exists or while the fragment is hidden.
        if (isPrepared && isVisible) {
            MyLog.e(tag, "getHotAnswer");
            getHotAnswer();
        }
    }

    // 处理异步消息
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 carries the JSON reply in obj; what 1 carries nothing and only
            // ends the refresh.
            switch (msg.what) {
            case 0:
                MyLog.e(tag, "handleMessage ");
                if (msg.obj != null) {
                    // 关闭延时加载数据
                    isPrepared = false;
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(tag, "response  " + response.toString());

                    // Order matters: parse first, then refresh the list, then set the pull mode
                    // from the page numbers the parse just stored.
                    getJsonData(response);
                    updateListAdapter();
                    setLoadEnable(currentPage, totalNumber, totalPage);

                }
                break;
            case 1:
                // Re-arms isPrepared so a later lazyLoad call tries the request again, and stops
                // the pull animation.
                isPrepared = true;
                pullToRefreshView.onRefreshComplete();
                break;
            default:
                break;
            }
        };
    };

    // 页面销毁执行的方法
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reused view is detached from its parent so onCreateView can hand it to a new
        // container without Android throwing.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "\u7edf\u8ba1onPause\uff1a " + tag);
        // Each onPageStart is paired with onPageEnd in onPause under the same page name for the
        // analytics library.
        MobclickAgent.onPageStart(mainPage);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "\u7edf\u8ba1onPause\uff1a " + tag);
        MobclickAgent.onPageEnd(mainPage);
    }

}
