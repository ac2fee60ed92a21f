/*
 * Shows a paged, pull-to-refresh list of articles fetched from the server and opens a tapped
 * article's URL in WebViewActivity. The first page is requested from onCreate. Pulling down
 * requests page one again and replaces the list, while pulling up sends the last shown article id
 * and appends. Each reply arrives on the handler, which parses it into articleModels, redraws the
 * adapter, and then enables or disables pull-up from the page counts the server returned. The
 * shared fields update, currentPage and lastId decide what the next request asks for and whether
 * the parsed reply replaces or extends the list.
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
 * 小偏方
 */
public class FolkPrescriptionActivity extends Activity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the Umeng page name in onResume and onPause.
     */
    private String tag = "FolkPrescriptionActivity";

    private Context context;
    private ConnectNet connectNet;

    /**
     * The same list object is handed to articleAdapter, so it must be changed in place (clear/add)
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<CollectionArticleModel> articleModels;                                    //文章数据
    private CollectionArticleModel model;

    private int totalPage;                                                       //总的页数
    /**
     * Sent as "p" by getArticls; after each reply it holds the "p" value the server returned, not
     * a locally incremented counter.
     */
    private int currentPage = 1;                                                 //当前页数
    private int totalNumber;                                                     // 总的记录个数
    private int sucessFlag;

    private CollectionArticleAdapter articleAdapter;                                        //文章适配器
    private PullToRefreshListView pullToRefreshView;                                        // 下拉刷新控件
    /**
     * Article id of the last row, sent as "lasted_id"; 0 on the first load and after a pull-down.
     */
    private int lastId;

    private View includeView;
    private TextView includeTitleView;                                          //标题
    private ImageView includeBackImg;                                           //返回



    /**
     * True means the next parsed reply replaces articleModels (first load or pull-down); false
     * means it is appended (pull-up).
     */
    private boolean update = true;                                     //刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        context = this;
        connectNet = new ConnectNet(context);
        includeView = findViewById(R.id.activity_list_common_back);
        includeView.setVisibility(View.VISIBLE);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("小偏方");

        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_list_listView);
        articleModels = new ArrayList<CollectionArticleModel>();

        articleAdapter = new CollectionArticleAdapter(context, articleModels);
        pullToRefreshView.setAdapter(articleAdapter);
        init();
        // Pull-up stays off until setLoadEnable sees a reply with pages left.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);      //设置只能下拉刷新
        getArticls();        //获取文章
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {  // 下拉刷新
                MyLog.e(tag, "下拉刷新 Header  " +
                        refreshView.isShownHeader());

                update = true;
                currentPage = 1;
                lastId = 0;
                // Resetting currentPage and lastId before the request makes the server return the
                // first page, and update=true makes getJsonData clear the old rows first.
                getArticls();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {   // 上拉加载

                MyLog.e(tag, "上拉加载 Footer  " +
                        refreshView.isShownFooter());
                // Reads the id from the adapter's last row, so the request continues after
                // whatever is currently displayed.
                lastId =articleAdapter.getItem(articleAdapter.getCount() - 1).getArticleId();
                MyLog.e(tag, "ArticleId  " + lastId);
                // currentPage is left as the last server-reported page; only lastId and the append
                // flag change.
                update = false;
                getArticls();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The code treats the clicked position as one ahead of the articleModels index, so
                // position n opens article n-1.
                String url = articleModels.get(position-1).getUrl();
                Intent intent = new Intent(context,WebViewActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);

            }
        });
    }

    private void init() {
        // The (true, false) proxy sets the header labels used for pull-down; the (false, true)
        // proxy below sets the footer labels for pull-up.
        ILoadingLayout layoutProxy = pullToRefreshView
                .getLoadingLayoutProxy(true, false);
        layoutProxy.setPullLabel("下拉刷新...");
        layoutProxy.setRefreshingLabel("正在刷新...");
        layoutProxy.setReleaseLabel("释放开始刷新...");

        layoutProxy = pullToRefreshView.getLoadingLayoutProxy(false, true);
        layoutProxy.setPullLabel("加载更多...");
        layoutProxy.setRefreshingLabel("正在载入...");
        layoutProxy.setReleaseLabel("释放开始加载...");
    }

    /**
     * 如果加载的内容页数大于当前总页数 禁止上拉加载
     *
     * @param currentPage 当前加载的页数
     * @param totalNumber 全部的记录数
     * @param totalPage   总的页数
     */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
        // Example: a reply with p=2 and total_page=3 turns on both directions; p=4 with
        // total_page=3 leaves pull-down only. totalNumber is not consulted here.
        if (currentPage <= totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }

    public void getTestData() {
        // Appends nine fixed sample articles, all with articleId 1 and an empty image URL, then
        // redraws the list through updateListAdapter.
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
     * 解析文章数据
     *
     * @param jsonObject 服务器返回的数据
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        // Clearing only when update is true is what makes a pull-up append instead of replace; an
        // empty list is simply left as is.
        if (articleModels != null && articleModels.size() != 0 && update) {
            articleModels.clear();
            MyLog.e(tag, "docRecordModels.clear()");
        }
        MyLog.e(tag, "docRecordModels.size: " + articleModels.size());

        try {
            // Paging fields are overwritten in order, so if a later key is missing the earlier
            // ones keep their new values while the rest keep the old ones.
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            // Each entry becomes one model with id, title, thumb_pic, push_date and url; content
            // and category are not set here.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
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
     * [get] 获取文章数据，分页
     */
    public void getArticls() {
        String url = UrlConfig.getArticlesUrl;
        Map<String, String> params = new HashMap<String, String>();
        // Request parameters: p is the page, ps the page size from UserInfor, lasted_id the last
        // shown article id, and column_id is fixed at 24.
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("column_id", String.valueOf(24));
        // The reply is delivered to handler rather than returned, so the list is only updated in
        // handleMessage.
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }


    public void updateListAdapter() {
        // Redraws from articleModels and then ends the pull animation so the list can be pulled
        // again.
        articleAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Order matters here: getJsonData must run first so that setLoadEnable sees the
                // page counts from this reply. A null obj leaves the list and the refresh spinner
                // as they were.
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    if (msg.obj != null) {
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        getJsonData(response);
                        updateListAdapter();
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                // Message 1 carries no data; the list is only redrawn and the refresh indicator
                // stopped, so the previous rows stay.
                case 1:
                    updateListAdapter();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image in the shared title bar closes this screen.
            case R.id.common_left_img:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        // Paired with onPageEnd/onPause in onPause using the same tag, so Umeng counts time spent
        // on this page.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        // Must mirror onResume with the same page name, or the page session opened there is never
        // closed.
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }
}
