/*
 * Shows search results for a keyword as a paged pull-to-refresh list, requesting type 2 with the
 * keyword as "word", and loads lazily once the view exists and the fragment is visible.
 * searchAnswer stores a new keyword and restarts from page one; pulling down does the same with
 * the current keyword, and pulling up sends the last shown row's id to append more. ConnectNet
 * delivers results to the handler: message 0 with a JSON body is parsed into questionModels, the
 * adapter is refreshed and setLoadEnable decides whether pull-up is offered, while message 1
 * re-arms isPrepared and ends the spinner.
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

public class TumorAnswerSearchFragment extends LazyFragment implements AdapterView.OnItemClickListener {
    private String tag = "TumorAnswerHotFragment";
    private String mainPage = "TumorAnswerHotPage";
    private QuestionModel model;
    /**
     * Page sent as "p"; set to 1 by a new search or a pull-down and replaced by the server's "p"
     * after each parsed response.
     */
    private int currentPage = 1;
    private int totalPage;
    private int totalNumber;
    /**
     * Id of the last shown row, sent as "lasted_id"; 0 starts from the top.
     */
    private int lastId;
    /**
     * Search text sent as "word"; an empty string until searchAnswer supplies one.
     */
    private String keyWord;
    /**
     * True makes the next response replace the rows, false appends them.
     */
    private boolean update = true;

    private Context context;
    private View view;
    private String userId;
    private ConnectNet connectNet;
    private int sucessFlag;

    private PullToRefreshListView pullToRefreshView;
    private TumorAnswerAdapter answerAdapter;
    private List<QuestionModel> questionModels;

    /**
     * Set when the view is built and by message 1, cleared once a response with data arrives;
     * lazyLoad checks it with isVisible.
     */
    private boolean isPrepared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        connectNet = new ConnectNet(context);
        // Set here so a lazy first request before any search still sends a non-null "word".
        keyWord = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so the adapter and listeners stay in place across
        // onCreateView calls.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_answer_list, container, false);
            pullToRefreshView = (PullToRefreshListView)view.findViewById(R.id.activity_list_listView);
            // Created once and given to the adapter; getJsonData clears and refills this list in
            // place.
            questionModels = new ArrayList<QuestionModel>();
            answerAdapter = new TumorAnswerAdapter(context, questionModels);
            pullToRefreshView.setAdapter(answerAdapter);
            init();
            MyLog.e(tag, "listHeight:  " + pullToRefreshView.getRefreshableView().getFirstVisiblePosition());
            //初始化ListView的下一页
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                    //刷新的时候 加载第一页
                    update = true;
                    currentPage = 1;
                    lastId = 0;
                    getSearchAnswer();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                    //上拉加载的时候新加载更多的数据
                    lastId = answerAdapter.getItem(answerAdapter.getCount()-1).getQuestionId();
                    update = false;
                    getSearchAnswer();
                }
            });
            pullToRefreshView.setOnItemClickListener(this);

            // Marked ready before lazyLoad, so the first request fires here only when the fragment
            // is already visible.
            isPrepared = true;
            MyLog.e(tag, "lazyLoad");
            lazyLoad();
        }
        return view;
    }
    /*
  * 搜索回答
  * */
    public void searchAnswer(String keyWord) {
        // Resets paging and sets update so the new keyword's results replace the old rows instead
        // of being appended to them.
        this.keyWord = keyWord;
        update = true;
        currentPage = 1;
        lastId = 0;
        getSearchAnswer();
    }

    private void init() {
        // The (true, false) proxy labels the header, and the (false, true) proxy below labels the
        // footer.
        ILoadingLayout startLabels = pullToRefreshView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("加载更多...");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("释放开始加载...");// 下来达到一定距离时，显示的提示
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // the refresh header occupies position 0 of the list
        bundle.putString("url", questionModels.get(position-1).getUrl());

        Intent intent = new Intent(context, TumorAnswerDetailWebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /*
    * 解析json
    * */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");

        // Cleared only when update is true: 10 rows plus a pull-up of 10 gives 20, while a new
        // search or pull-down returning 10 gives 10.
        if (questionModels != null && questionModels.size() != 0 && update) {
            questionModels.clear();
            MyLog.e(tag, "questionModels.clear()");
        }
        MyLog.e(tag, "questionModels.size: " + questionModels.size());

        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            // Any missing key throws JSONException, which ends parsing with the rows added so far
            // kept and the remaining page fields unchanged.
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");


            JSONArray jsonArray = jsonObject1.getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {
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

    /*
    * 设置是否可以加载更多
    * */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
        // For p = 2 and total_page = 4 both pulls are allowed; for p = 4 and total_page = 4 only
        // pull-down is left.
        if (currentPage < totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        } else {
            //如果没有后续页了 则只可以下拉刷新
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }

    @Override
    protected void lazyLoad() {
        MyLog.e(tag, "!isPrepared: " + !isPrepared);
        MyLog.e(tag, "!isVisible: " + !isVisible);
        if(isPrepared && isVisible){
            MyLog.e(tag, "getHotAnswer");
            getSearchAnswer();
        }
    }

    /**
     * Receives results of getSearchAnswer, which passes this handler together with the codes 0 and
     * 1 switched on here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    JSONObject response = null;
                    if (msg.obj != null) {
                        // With the flag cleared, later visibility changes do not trigger another
                        // lazy request until message 1 sets it again.
                        isPrepared = false;
                        response = (JSONObject)msg.obj;
                        MyLog.e(tag, "response  " + response.toString());

                        // Parse, then refresh the list, then set the mode, since setLoadEnable
                        // reads the page values getJsonData just stored.
                        getJsonData(response);
                        updateListAdapter();
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                case 1:
                    isPrepared = true;
                    pullToRefreshView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    public void getSearchAnswer() {
        String url = UrlConfig.getSearchListUrl;
        Map<String, String> params = new HashMap<String, String>();
        // Query holds "p", page size "ps" from UserInfor.PAGE_ITEM_COUNT, "lasted_id", a fixed
        // "type" of 2 and the keyword as "word".
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("type", String.valueOf(2));
        params.put("word", keyWord);
        // These checks only log; the request below is sent whatever they find.
        if (connectNet == null) {
            MyLog.e(tag, "connectNet == null");
        }
        if (url == null) {
            MyLog.e(tag, "url == null");
        }
        if (handler == null) {
            MyLog.e(tag, "handler == null");
        }
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }


    public void updateListAdapter() {
        answerAdapter.notifyDataSetChanged();
        // Stops the spinner after a pull, a search or the first lazy load.
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onPause： " + tag);
        // Paired with onPageEnd in onPause under the same page name, so the analytics page span
        // matches the time the fragment is resumed.
        MobclickAgent.onPageStart(mainPage); // 统计页面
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
        // Detaches the kept view from its former parent so it can be added to a new container;
        // Android throws IllegalStateException when adding a view that still has a parent.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
