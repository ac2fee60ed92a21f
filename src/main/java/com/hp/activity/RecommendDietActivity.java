/*
 * Shows a pull-to-refresh list of articles loaded page by page from the server for column 200, and
 * opens a tapped article's URL in WebViewActivity. onCreate binds the adapter to the shared
 * articleModels list and makes the first request through getArticls, handing ConnectNet the
 * handler with result codes 0 and 1. For code 0 the handler passes the JSON response to
 * getJsonData, which fills the list, then refreshes the adapter and calls setLoadEnable to turn
 * pull-up loading on or off. The fields currentPage, lastId and update carry paging state between
 * the gestures, the request and the parsing step.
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
import com.hp.adapter.CollectionArticleAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐食谱
 */
public class RecommendDietActivity extends Activity implements
        View.OnClickListener {
    private String tag = "RecommendDietActivity";
    private CollectionArticleModel model;
    private ArrayList<CollectionArticleModel> articleModels;
    private CollectionArticleAdapter articleAdapter;
    private Context context;
    private View includeView;
    private PullToRefreshListView pullToRefreshView;
    private TextView includeTitleView;
    private ImageView includeBackImg;
    private ConnectNet connectNet;
    /**
     * Id of the last article shown, sent as lasted_id; pull-down resets it to 0 and pull-up sets
     * it from the adapter's last item.
     */
    private int lastId;
    /**
     * Starts at 1 and is reset by pull-down, but after each response it is overwritten by the page
     * number "p" that the server reports.
     */
    private int currentPage = 1;//当前页数
    private int totalNumber;//总数量
    private int sucessFlag;
    private int totalPage;
    /**
     * When true, the next parsed response replaces the list; when false, its items are appended.
     * Pull-down sets it to true and pull-up sets it to false.
     */
    private boolean update = true;
    /**
     * Runs the network results on the main thread. Only code 0 with a non-null obj touches the
     * data; if obj is null, nothing is done, not even ending the refresh animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 网络解析json加载的数据
                    MyLog.e(tag, "handleMessage ");
                    if (msg.obj != null) {
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        getJsonData(response);
                        updateListAdapter();

                        // Reads the fields only after getJsonData has updated them, so pull-up
                        // availability follows the server's latest paging figures.
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                // Code 1 leaves the data as it is and only redraws the list and stops the refresh
                // spinner.
                case 1:
                    updateListAdapter();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        context = this;
        connectNet = new ConnectNet(context);

        includeView = findViewById(R.id.activity_list_common_back);
        includeView.setVisibility(View.VISIBLE);
        includeTitleView = (TextView) includeView
                .findViewById(R.id.common_title_text);
        includeTitleView.setText("推荐食谱");

        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshListView)
                findViewById(R.id.activity_list_listView);
        articleModels = new ArrayList<CollectionArticleModel>();
        articleAdapter = new CollectionArticleAdapter(context, articleModels);
        pullToRefreshView.setAdapter(articleAdapter);
        // Labels for the header and footer are set before any refresh can start.
        init();
        // Only pull-down is allowed until a response shows that more pages exist.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        getArticls();
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                // Resets all paging state so the request fetches page 1 and the response replaces
                // the list.
                update = true;
                currentPage = 1;
                lastId = 0;
                getArticls();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                // Reads the last adapter item, so the adapter must not be empty here. currentPage
                // is left unchanged; the server's "p" decides the page.
                lastId = articleAdapter.getItem(articleAdapter.getCount() - 1).getArticleId();
                MyLog.e(tag, "ArticleId  " + lastId);
                update = false;
                getArticls();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Subtracts one because PullToRefreshListView counts its refresh header as row 0,
                // so the first article arrives as position 1.
                String url = articleModels.get(position - 1).getUrl();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    private void init() {
        // The (true, false) proxy changes only the pull-down header, and the (false, true) proxy
        // below changes only the pull-up footer.
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放开始刷新...");
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("释放开始加载...");
    }

    /**
     * 根据页数设置是否可以加载更多
     *
     * @param currentPage   当前页数
     * @param totalNumber   总数量
     * @param totalPageSize 总共可以分的页数
     */
    public void setLoadEnable(int currentPage, int totalNumber,
                              int totalPageSize) {
        // For example, currentPage 2 with totalPageSize 3 enables both directions, and so does 3
        // of 3; currentPage 4 of 3 leaves only pull-down. totalNumber is not used in the decision.
        if (currentPage <= totalPageSize) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        } else {
            pullToRefreshView
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }

    /**
     * 造测试数据
     */
    public void getTestData() {
        // Appends nine fixed items, all with article id 1, to the shared list without clearing it,
        // then refreshes the view.
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
        model.setContent("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
        model.setContent("科学教已经证实癌症与端粒酶有关联性。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。官方表示，目前医学技术可以精确定位肿瘤隐藏方位了。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        model.setCategory("专题");
        model.setTime("今天");
        articleModels.add(model);

        updateListAdapter();
    }

    /**
     * 以item的形式保信息存到model
     *
     * @param jsonObject
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        // The empty branch keeps the list when it is null, already empty or update is false.
        // Otherwise the list is cleared, so a pull-down response with 10 items replaces the old
        // ones, while a pull-up response is added after them.
        if (articleModels == null || articleModels.size() == 0 || !update) {
        } else {
            articleModels.clear();
            MyLog.e(tag, "docRecordModels.clear()");
        }
        MyLog.e(tag, "docRecordModels.size: " + articleModels.size());

        // If a JSONException occurs, the fields and items already set stay as they are. For
        // example, a bad third entry leaves the totals updated and two items added.
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new CollectionArticleModel();
                // Each entry needs id, title, thumb_pic, push_date and url; if any is missing,
                // getInt or getString throws and parsing stops at that entry.
                model.setArticleId(jsonObject2.getInt("id"));
                model.setTitle(jsonObject2.getString("title"));
                model.setImgUrl(jsonObject2.getString("thumb_pic"));
                model.setTime(jsonObject2.getString("push_date"));
                model.setUrl(jsonObject2.getString("url"));
                articleModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取文章列表
     */
    public void getArticls() {
        String url = UrlConfig.getArticlesUrl;
        Map<String, String> params = new HashMap<String, String>();
        // The page number and the page size from UserInfor.PAGE_ITEM_COUNT go along with lastId
        // and the fixed column id 200.
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("column_id", String.valueOf(200));
        // The last two arguments are the message codes that the handler's switch expects: 0
        // carries the response and 1 only refreshes the list.
        connectNet.accessNetwork(1, url, params, handler,
                0, 1);
    }

    /**
     * Runs after every response so that the pull-to-refresh indicator stops even when the data is
     * unchanged.
     */
    public void updateListAdapter() {
        articleAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image in the title bar closes this screen.
            case R.id.common_left_img:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        // The page start with this tag is paired with onPageEnd in onPause, so the analytics time
        // is counted per visible stay.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        // Ends the page tracking started in onResume, under the same tag.
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);

    }
}
