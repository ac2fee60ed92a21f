/*
 * Builds a scrollable row of radio-button tabs tied to a ViewPager of InformationItemFragment
 * pages, with the tab list fetched from the server. onCreateView sets up the views once and calls
 * lazyLoad, which, when isPrepared and isVisible are true, requests UrlConfig.inforTypesUrl
 * through ConnectNet with handler as the callback. A message with what 0 clears isPrepared and
 * hands the JSON to getJsonData, which appends one page to mFragments and one button to radioGroup
 * per entry, so page i and button i always match. Checking a button moves the pager and scrolls
 * the tab row, and swiping the pager checks the matching button, so each listener keeps the other
 * in sync.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.widget.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends LazyFragment {

    private String tag = "InformationFragment";
    private String mainPage = "InformationPage";

    private Context context;

    private View view;
    private ImageView imageView;
    private ScrollViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private RadioGroup radioGroup;
    private RadioButton currentButton;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Pager pages in the same order as the buttons in radioGroup; index-based lookups on both
     * sides rely on this.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private InformationItemFragment itemFragment;
    private ConnectNet connectNet;

    // 两次按键退出的判断变量
    private long mExitTime = 0;

    /**
     * Filled by getScreenDen, which must run before LIEWIDTH or initImageView read it.
     */
    private DisplayMetrics dm;
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    /**
     * One tab width, screen width divided by NUM. For example 1080 / 4 = 270 px. It sizes the tab
     * margins, the cursor and the whole radio group.
     */
    private int LIEWIDTH;

    /**
     * True once the view is built and false after tab data arrives, so a repeated lazyLoad does
     * not fetch and append the tabs a second time. checkRadioButton searches the existing buttons
     * only while it is false.
     */
    private boolean isPrepared;

    /**
     * Tab to select after loading, chosen by matching title; it is reset to 0 after each load.
     */
    private int index;

    private Intent intent;

    private int NUM = 4;// 传递到fragment里面显示碎片标签的个数

    private String title;

    private MyBroadCastReceiver broadCastReceiver;

    private List<Boolean> fragmentsUpdateFlag;

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.information_fragment, container, false);

            // 初始化滚动标签
            getScreenDen();
            LIEWIDTH = dm.widthPixels / NUM;

            horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.infor_fragment_scrollView);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);

            radioGroup = (RadioGroup) view.findViewById(R.id.infor_fragment_radioGroup);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    MyLog.e(tag, "checkedId: " + checkedId);
                    // A checked id of -1 means the group was cleared, and nothing is switched.
                    if (checkedId != -1) {
                        // 设置当前按钮的字体样式
                        currentButton = (RadioButton) group.findViewById(checkedId);
                        currentButton.setTextAppearance(context, R.style.RadioText);

                        // The tag holds the tab id that getJsonData stored on the button.
                        int tabTag = (int) currentButton.getTag();
                        MyLog.e(tag, "tabTag: " + tabTag);
                        // A button's position among the group's children is also its page index in
                        // mFragments.
                        int index = group.indexOfChild(currentButton);
                        MyLog.e(tag, "index: " + index);
                        // Moving the pager fires onPageSelected, which checks this same button
                        // again. Calling setChecked on a button that is already checked changes
                        // nothing, so the two listeners do not loop.
                        showPageFragment(index);

                        // 延迟50处理
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 滚动
                                MyLog.e(tag, "currentButton.getLeft(): " + currentButton.getLeft());
                                MyLog.e(tag, "LIEWIDTH: " + LIEWIDTH);
                                horizontalScrollView.scrollTo(currentButton.getLeft() - 350, 0);
                            }
                        }, 50);

                    }
                }
            });

            // 初始化选项卡页面
            mViewPager = (ScrollViewPager) view.findViewById(R.id.infor_fragment_viewpager);
            // The adapter reads mFragments live, so after pages are appended, notifyDataSetChanged
            // must be called before the pager shows them.
            mAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return mFragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return mFragments.get(position);
                }
            };


            // 初始化 ViewPager
            mViewPager.setAdapter(mAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    MyLog.e("setOnPageChangeListener", "onPageSelected：  " + position);
                    MyLog.e(tag, "onPageSelected：  " + position);
                    // Swiping to a page checks its button, which also clears that button's unread
                    // marker.
                    checkRadioGroup(position);

                }

            });

            isPrepared = true;
            MyLog.e(tag, "lazyLoad  ");
            lazyLoad();
        }
        return view;
    }

    /**
     * 初始化动画
     */
    private void initImageView() {
        imageView = (ImageView) view.findViewById(R.id.infor_fragment_cursor);
        RadioGroup.LayoutParams linearParams = new RadioGroup.LayoutParams(
                LIEWIDTH, 5);
        imageView.setLayoutParams(linearParams);

        bmpW = LIEWIDTH;
        int screenW = dm.widthPixels;
        offset = (screenW / 3 - bmpW) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);
    }

    /**
     * checkRadioGroup 方法
     * <p/>
     * 通过索引找到控件 并选中 该控件
     *
     * @param position 需要设置为选中的控件
     */
    public void checkRadioGroup(int position) {
        // The position must be an existing child. Checking the button fires the group listener,
        // which switches the page, and removing the compound drawables drops the unread marker.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
        radioButton.setChecked(true);
        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * addRadioButtonDrable 方法
     * <p/>
     * 未读的显示
     *
     * @param position 需要设置未读的控件
     */
    public void addRadioButtonDrable(int position) {
        // Does nothing before the view exists, or for a position with no child, since getChildAt
        // then returns null.
        if (radioGroup != null) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
            if (radioButton != null) {
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.message_unread_state), null);
            }
        }
    }


    /**
     * showPageFragment 方法
     * <p/>
     * 切换到指定索引的页面
     *
     * @param position 需要显示的页面索引
     */
    public void showPageFragment(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void lazyLoad() {
        MyLog.e(tag, "!isPrepared: " + !isPrepared);
        MyLog.e(tag, "!isVisible: " + !isVisible);
        if (isPrepared && isVisible) {
            getInforTypes();
        }
    }

    /**
     * 获取资讯碎片的种类
     */
    public void getInforTypes() {
        String url = UrlConfig.inforTypesUrl;
        Map<String, String> params = new HashMap<>();
        // A new ConnectNet is made for each request, and the result comes back through handler's
        // message 0 or 1.
        connectNet = new ConnectNet(context);
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    /**
     * 选择 radio 按钮
     *
     * @param index      标记单击的标签
     * @param radioText: 标记单击的内容
     */
    public void checkRadioButton(int index, String radioText) {
        // Always stores the title. While isPrepared is true and tabs have not arrived, getJsonData
        // later uses the title to pick the tab. Once isPrepared is false, the existing buttons are
        // searched by text and the first match is checked; if none matches, the selection is left
        // as it is.
        MyLog.e(tag, "index ：" + index);
        MyLog.e(tag, "radioText ：" + radioText);
        title = radioText;
        MyLog.e(tag, "isVisible ：" + isVisible);

        if (isPrepared == false) {
            int count = radioGroup.getChildCount();
            MyLog.e(tag, "count ：" + count);
            for (int i = 0; i < count; i++) {
                MyLog.e(tag, "i ：" + i);
                RadioButton tempButton = ((RadioButton) radioGroup.getChildAt(i));
                String title = tempButton.getText().toString();
                MyLog.e(tag, "title ：" + title);
                MyLog.e(tag, "radioText.equals(title) ：" + radioText.equals(title));
                if (radioText.equals(title)) {
                    checkRadioGroup(i);
                    break;
                }
            }
        }
    }

    /**
     * 解析资讯种类数据
     */
    public void getJsonData(JSONObject jsonObject) {
        // Expects a "data" array of objects with "tab", "name" and "is_update". Each call appends
        // without clearing. A JSONException stops the loop but keeps the entries already added,
        // and the code after the catch still runs.
        MyLog.e(tag, "getJsonData  ");
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());

                // 初始化资讯选项卡种类
                InformationItemFragment itemFragment = new InformationItemFragment();
                Bundle bundle = new Bundle();
                // The page receives its tab id through the "tab" argument, the same value that is
                // set as the button's tag.
                bundle.putInt("tab", jsonObject2.getInt("tab"));
                itemFragment.setArguments(bundle);
                mFragments.add(itemFragment);

                // Inflated with no parent, so its layout params are set explicitly below.
                RadioButton tempButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.infor_item_radio, null, false);
                tempButton.setTag(jsonObject2.getInt("tab"));
                tempButton.setText(jsonObject2.getString("name"));
                RadioGroup.LayoutParams tempParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                // With LIEWIDTH 270, the first button gets 90 px margins on both sides and each
                // later button gets 90 px on the right only.
                if (i == 0) {
                    tempParams.setMargins(LIEWIDTH / 3, 0, LIEWIDTH / 3, 0);
                } else {
                    tempParams.setMargins(0, 0, LIEWIDTH / 3, 0);
                }
                tempButton.setLayoutParams(tempParams);


                // 调整内容 显示新的消息
                if (jsonObject2.getInt("is_update") == 1) {
                    tempButton.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.message_unread_state), null);
                }

                // 根据标签定向选中
                MyLog.e(tag, "!TextUtils.isEmpty(title)  " + !TextUtils.isEmpty(title));
                if (!TextUtils.isEmpty(title) && title.equals(jsonObject2.getString("name"))) {
                    MyLog.e(tag, "title.equals(jsonObject2.getString(name))  " + title.equals(jsonObject2.getString("name")));
                    index = i;
                    MyLog.e(tag, "index  " + index);
                }

                radioGroup.addView(tempButton);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The group is made as wide as the page count times the tab width, for example 6 × 270 =
        // 1620 px, so the row scrolls past the screen edge.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mAdapter.getCount() * LIEWIDTH, FrameLayout.LayoutParams.WRAP_CONTENT);
        radioGroup.setLayoutParams(layoutParams);

        mAdapter.notifyDataSetChanged();

        // With no title match, index stays 0 and the first tab is checked if any exist. Checking
        // fires the listener, which switches the page and scrolls the row.
        if (index < radioGroup.getChildCount()) {
            checkRadioGroup(index);
        }
        // Resets the index so the next load defaults to the first tab unless a new title matches.
        index = 0;
    }

    /**
     * 获取屏幕相关参数
     */
    private void getScreenDen() {
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MyLog.e(tag, "handleMessage ");
                    // A message with what 0 and a null obj changes nothing, so isPrepared stays
                    // true and a later lazyLoad can try again.
                    if (msg.obj != null) {
                        isPrepared = false;
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        getJsonData(response);

                    }
                    break;

                case 1:
                    // Restores isPrepared so a later lazyLoad can request the tabs again.
                    isPrepared = true;
                    break;

                default:
                    break;
            }
        }
    };

    /****************************************** 友盟 属性 **************************************************/

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onPause： " + tag);
        //友盟的页面统计 onPageStart 是 mainPage
        MobclickAgent.onPageStart(mainPage);

    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        //友盟的页面统计 onPageEnd 是 mainPage
        MobclickAgent.onPageEnd(mainPage);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old container so the next onCreateView can attach it
        // again.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

    }

    /**
     * 设置广播接收器
     */
    public void setBroadCastReceiver() {
        // Uses context from onCreate, so it must be called after that point. Each call registers a
        // new receiver for the two push actions.
        broadCastReceiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("baidu_push_bind");
        intentFilter.addAction("baidu_push_news");
        context.registerReceiver(broadCastReceiver, intentFilter);
    }

    /**
     * 内部类 继承广播接收器
     */
    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads and logs the action of each broadcast it receives.
            String action = intent.getAction();
            MyLog.e(tag, "MyBroadCastReceiver action: " + action);
            action.equals("baidu_push_news");
        }

    }
}
