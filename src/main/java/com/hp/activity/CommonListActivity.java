/*
 * Shows a paged, pull-to-refresh list of articles fetched from the server and opens a tapped
 * article's url in WebViewActivity. onCreate builds the title bar and list, then getArticls sends
 * a request through ConnectNet with this activity's handler. The handler's case 0 takes a
 * JSONObject reply, parses it with getJsonData into the shared articleModels list, refreshes the
 * adapter and calls setLoadEnable to decide whether pulling up may load more. The update flag,
 * currentPage and lastId carry paging state from the pull gesture through the request to the
 * parsing of its reply.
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
 * Description: 公用的文章界面
 */
public class CommonListActivity extends Activity implements View.OnClickListener {
    private String tag = "CommonListActivity";
    private Context context;
    private ConnectNet connectNet;
    private TextView includeTitleView;
    private String title;
    private PullToRefreshListView pullToRefreshView;
    private ImageView includeBackImg;
    private View includeView;
    private ArrayList<CollectionArticleModel> articleModels;
    private CollectionArticleAdapter articleAdapter;
    private int sucessFlag;
    /**
     * totalNumber, totalPage and currentPage are overwritten from each reply's "total_num",
     * "total_page" and "p"; currentPage starts at 1 and is sent back as "p", while lastId goes out
     * as "lasted_id": 0 on pull-down, or the last shown row's article id on pull-up.
     */
    private int totalNumber, totalPage, currentPage = 1, lastId;
    /**
     * True makes the next parsed reply replace the list (initial load and pull-down); false makes
     * it append (pull-up).
     */
    private boolean update = true;
    /**
     * Scratch reference reused for each row built in getJsonData and getTestData; each row gets a
     * new object before it is added.
     */
    private CollectionArticleModel model;


    /**
     * Created on the thread that builds the activity, so these list and adapter updates run on
     * that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    // A message 0 with no object changes nothing: the list keeps its rows and the
                    // refresh indicator is not ended here.
                    if (msg.obj != null) {
                        org.json.JSONObject response = (org.json.JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        getJsonData(response);
                        updateListAdapter();
                        // Uses the page values just parsed; if parsing threw before reading them,
                        // the previous reply's values are used.
                        setLoadEnable(currentPage, totalNumber, totalPage);

                    }
                    break;

                // Only ends the refresh animation without new data, as sent by pull-up when the
                // list is empty.
                case 1:
                    updateListAdapter();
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
        title = getIntent().getStringExtra("title");
        includeView = findViewById(R.id.activity_list_common_back);
        includeView.setVisibility(View.VISIBLE);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText(title);

        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_list_listView);
        articleModels = new ArrayList<>();
        articleAdapter = new CollectionArticleAdapter(context, articleModels);
        pullToRefreshView.setAdapter(articleAdapter);
        // Must come after pullToRefreshView is found, since init sets labels on its loading
        // layouts.
        init();
        // Start-only until a reply shows more pages, at which point setLoadEnable may switch to
        // BOTH.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        getArticls();

        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                MyLog.e(tag, "下拉刷新 Header  " + listViewPullToRefreshBase.isShownHeader());
                // Resetting to page 1 with lastId 0 and update true makes the reply replace the
                // whole list.
                update=true;
                currentPage = 1;
                lastId=0;
                getArticls();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                MyLog.e(tag, "上拉加载 Footer  " + listViewPullToRefreshBase.isShownFooter());

                // An empty list has no last row to take an id from, so the refresh is just ended
                // through message 1.
                if (articleAdapter.getCount() == 0) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                // currentPage is left as the last reply set it; the request pairs it with the id
                // of the bottom row. Example: rows ending at id 57 send lasted_id=57.
                lastId = articleAdapter.getItem(articleAdapter.getCount() - 1).getArticleId();
                update=false;
                getArticls();
            }
        });


        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list's header row takes position 0, so tapping the first article gives
                // position 1 and reads index 0.
                String url = articleModels.get(position-1).getUrl();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);

            }
        });

    }

    /**
     * 初始化上啦刷新的默认文字
     */
    private void init() {
        // 设置去顶部加载的文本
        final ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示

        // 设置去底部加载的文本
        final ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多...");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("释放开始加载...");// 下来达到一定距离时，显示的提示
    }

    /**
     * 加载更多时，上拉下拉的时候处理
     *
     * @param currentPage
     * @param totalNumber
     * @param totalPage
     */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
        // Example: p=2, total_page=3 enables pull-up (BOTH); p=4, total_page=3 restricts to
        // pull-down. With p=3, total_page=3 pull-up stays enabled, since the test is
        // less-or-equal.
        if (currentPage <= totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");

        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }

    }

    /**
     * Fills the list with nine fixed sample rows, all with article id 1 and no url, and refreshes
     * the adapter without a network call; rows are appended to whatever the list already holds.
     */
    public void getTestData() {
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
     * Parses a reply of the form data{total_num, total_page, p, list[...]} into articleModels.
     * When update is true the list is cleared before parsing, so a malformed refresh reply leaves
     * it empty. On a JSONException, rows and page fields read before the failure are kept.
     */
    public void getJsonData(org.json.JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        if (articleModels != null && articleModels.size() != 0 && update) {
            articleModels.clear();
            MyLog.e(tag, "docRecordModels.clear()");
        }
        MyLog.e(tag, "docRecordModels.size: " + articleModels.size());

        try {
            org.json.JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");


            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each list element is read as an object with id, title, thumb_pic, push_date and
                // url; a missing key throws and stops the loop at that row.
                org.json.JSONObject jsonObject2 = (org.json.JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new CollectionArticleModel();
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
     * Builds the request from the current paging state: page "p", page size "ps" from
     * UserInfor.PAGE_ITEM_COUNT, "lasted_id" from lastId and a fixed column_id of 19. The reply is
     * handled asynchronously by the handler, not returned here.
     */
    public void getArticls() {
        String url = UrlConfig.getArticlesUrl;
        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("column_id", String.valueOf(19));
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }


    /**
     * The adapter was built over articleModels, so notifying it shows any rows added or cleared
     * there; onRefreshComplete ends the pull animation so another pull can start.
     */
    public void updateListAdapter() {
        articleAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }


    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener; it closes the activity.
        switch (v.getId()) {
            case R.id.common_left_img:
                finish();
                break;
        }

    }

    /**
     * Umeng page tracking uses tag as the page name; onPageStart here pairs with onPageEnd in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    /**
     * Ends the Umeng page and session begun in onResume, keeping each start matched by an end.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }
}
