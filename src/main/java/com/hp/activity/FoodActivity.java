/*
 * Shows a pull-to-refresh list of articles for one column or search term, loaded page by page from
 * the server, and opens an article's URL in WebViewActivity when it is tapped. onCreate reads the
 * column id, title and optional search text from the Intent, wires the views and makes the first
 * request. getFoodArticls sends the paging fields, and the handler passes each JSON reply to
 * getJsonData, which fills articleModels. It then refreshes the adapter and picks the pull mode.
 * The update flag and lastId, set by the pull listeners or the search button, decide whether a
 * reply replaces the list or is appended to it.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.FoodAdapter;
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

public class FoodActivity extends Activity implements View.OnClickListener {

    private PullToRefreshListView pullToRefreshView;
    /**
     * Backing list shared with FoodAdapter, so getJsonData changes it in place and
     * updateListAdapter only has to notify the adapter.
     */
    private ArrayList<CollectionArticleModel> articleModels;
    private Context context;
    private String tag = "FoodActivity";
    private FoodAdapter articleAdapter;
    private CollectionArticleModel model;

    /**
     * Page number sent as "p"; each reply overwrites it with the page the server reports.
     */
    private int currentPage = 1;
    private int totalNumber;
    private int totalPage;
    private ConnectNet connectNet;

    /**
     * Sent as column_id; -1 when the Intent has no "columnId" extra and after any search from the
     * button.
     */
    private int columnId;//栏目id
    /**
     * True means the next reply replaces the list, as on pull-down or a new search; false means it
     * is appended, as on pull-up.
     */
    private boolean update = true;
    /**
     * Sent as lasted_id: 0 for a fresh load, otherwise the id of the last shown article, so
     * pull-up continues after it.
     */
    private int lastId;
    private String title;
    private View includeView;
    private TextView includeTitleView;
    private ImageView includeBackImg;

    private EditText editText;
    private Button searchBtn;

    /**
     * Sent as "word"; onCreate turns a missing or empty extra into "", so the parameter is never
     * null.
     */
    private String searchContent;//搜索内容
    private int sucessFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        // Adapter is attached before the first request so replies can be shown at once; the mode
        // starts as PULL_FROM_START, so there is no footer until a reply shows more pages.
        columnId = getIntent().getIntExtra("columnId", -1);
        context = this;
        connectNet = new ConnectNet(context);

        title = getIntent().getStringExtra("title");//栏目名
        searchContent = getIntent().getStringExtra("search_content");

        if (TextUtils.isEmpty(searchContent)) {
            MyLog.e(tag, "searchContent  null");
            searchContent = "";
        } else {
            MyLog.e(tag, "searchContent  " + searchContent);
        }

        includeView = findViewById(R.id.activity_food_common_title);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText(title);
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.activity_food_edit);
        editText.setText(searchContent);

        searchBtn = (Button) findViewById(R.id.activity_food_searchBtn);
        searchBtn.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_food_listView);
        articleModels = new ArrayList<>();

        articleAdapter = new FoodAdapter(context, articleModels);
        pullToRefreshView.setAdapter(articleAdapter);
        init();

        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        getFoodArticls();

        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets paging to page 1 and lastId 0 and sets update, so the reply
                // replaces the whole list.
                MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                update = true;
                currentPage = 1;
                lastId=0;
                getFoodArticls();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up leaves currentPage as the server last reported it and pages by the last
                // item's id; update is false so new items are appended.
                MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                lastId=articleAdapter.getItem(articleAdapter.getCount()-1).getArticleId();//最后一条的ID
                update = false;
                getFoodArticls();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The list reports positions one higher than the index in articleModels, so
            	// position-1 maps the tapped row back to its model.
            	String url=articleModels.get(position-1).getUrl();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

    }

    /**
     * Sets the header labels (start proxy) and footer labels (end proxy) separately, for pull-down
     * refresh and pull-up load.
     */
    private void init() {
        ILoadingLayout startLabels = pullToRefreshView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
    }

    /**
     * Shows the footer only while pages remain: with page 1 of 3 the mode is BOTH, so pull-up
     * works; at page 3 of 3 it is PULL_FROM_START, so only refresh stays.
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

    /**
     * Fills the list with nine identical sample entries, all with article id 1, and refreshes the
     * view without any network request.
     */
    public void getTestData() {

        model = new CollectionArticleModel();//测试数据
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        model = new CollectionArticleModel();
        model.setArticleId(1);
        model.setImgUrl("");
        model.setTitle("玉米");
        model.setContent("现代研究证实，玉米中含有丰富的不饱和脂肪酸。");
        articleModels.add(model);
        updateListAdapter();

    }

    /**
     * Reads data.total_num, data.total_page, data.p and data.list, building one
     * CollectionArticleModel per list entry. On a JSONException parsing stops and the exception is
     * only printed, so items added before it stay in the list and totals may keep older values.
     */
    public void getJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        // The list is cleared only for a replacing load; with update false, as after pull-up, the
        // new items are appended to the existing ones.
        if (articleModels != null && articleModels.size() != 0 && update == true) {
            articleModels.clear();
            MyLog.e(tag, "articleModels.clear()");
        }//下拉刷新

        MyLog.e(tag, "articleModels.size: " + articleModels.size());
        JSONObject jsonObject1;
        try {
            jsonObject1 = jsonObject.getJSONObject("data");
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");
            JSONObject jsonObject2;
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                // opt returns null for an entry that is not an object; getInt and getString throw
                // JSONException when a field is missing, which ends the whole loop.
                jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new CollectionArticleModel();
                model.setArticleId(jsonObject2.getInt("id"));
                model.setTitle(jsonObject2.getString("title"));
                model.setImgUrl(jsonObject2.getString("thumb_pic"));
                model.setUrl(jsonObject2.getString("url"));
                model.setTime(jsonObject2.getString("push_date"));
                model.setContent(jsonObject2.getString("summary"));
                articleModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the current paging state (p, ps, lasted_id, column_id, word); callers must set update,
     * currentPage and lastId before calling, because the reply is handled with whatever values
     * they hold then.
     */
    public void getFoodArticls() {

        String url = UrlConfig.getArticlesUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastId));
        params.put("column_id", String.valueOf(columnId));
        params.put("word", searchContent);
        connectNet.accessNetwork(1, url, params, handler, 0, 1);

    }

    /**
     * Handles replies on the thread that builds the activity, so it can change views directly.
     * what 0 carries the JSON reply; what 1 only stops the refresh animation.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    // A what-0 message with a null obj is ignored, so the list, the mode and the
                    // refresh animation stay as they were.
                    if (msg.obj != null) {
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        getJsonData(response);
                        updateListAdapter();//更新list
                        // Runs after getJsonData so it uses the page and total counts from this
                        // reply.
                        setLoadEnable(currentPage,totalNumber,totalPage);
                        // Checked after parsing, so the toast also shows when a fresh load returns
                        // an empty list.
                        if (articleModels.size() == 0) {
                            Toast.makeText(context, "无相关搜索内容！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 1:
                    pullToRefreshView.onRefreshComplete();
                    break;
            }

        }

    };

    /**
     * Also ends the refresh animation, so every reply that reaches this point stops the header or
     * footer spinner.
     */
    public void updateListAdapter() {
        articleAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left_img:
                finish();
                break;
            case R.id.activity_food_searchBtn:
                // The text is trimmed, so input made only of spaces counts as empty and gets the
                // prompt toast instead of a request.
                String content=editText.getText().toString().trim();
                if (content!=null&&content.length()>0) {
                    searchContent=content;
                    // A search resets the column to -1 and restarts paging at page 1 with lastId
                    // 0, replacing the list with results for the new word.
                    columnId=-1;
                    update = true;
                    currentPage = 1;
                    lastId=0;
                    getFoodArticls();
                }else {
                    Toast.makeText(context, "请输入搜索条件", Toast.LENGTH_SHORT).show();
                }
            default:
                break;

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume are paired with the page end and pause in onPause under the same
        // tag, so each visit to the screen is counted with its time.
        MyLog.e("umeng", "统计onResume： "+tag);
        MobclickAgent.onPageStart(tag);//统计页面
        MobclickAgent.onResume(this);//统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： "+tag);
        MobclickAgent.onPageEnd(tag);//统计页面
        MobclickAgent.onPause(this);//统计时长

    }

}
