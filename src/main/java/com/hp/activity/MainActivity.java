/*
 * Hosts the app's main screen: a four-page pager whose pages are chosen by four bottom layouts,
 * under a title bar whose text and right icon follow the selected page. onCreate reads login flags
 * from shared preferences, builds the views and pages, registers a push broadcast receiver and
 * posts a version check. That request, the message-count request and the push submit all report to
 * one Handler, each by its own pair of message codes. An outdated version opens a confirm dialog
 * that downloads and installs the package. Each resume either submits the stored push channel id
 * once, or starts push and ShareSDK on a background thread when no push ids are stored.
 */
package com.hp.activity;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.hp.SunshineDoctor.R;
import com.hp.bdpush.PushMessageUtils;
import com.hp.common.AppInfor;
import com.hp.common.CheckSoftMgr;
import com.hp.config.AppSavePath;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.fragment.FindPageFragment;
import com.hp.fragment.HomePageFragment;
import com.hp.fragment.MyPageFragment;
import com.hp.fragment.ServicePageFragment;
import com.hp.http.ConnectNet;
import com.hp.http.DownLoadFileMgr;
import com.hp.http.NormalPostRequest;
import com.hp.log.MyLog;
import com.hp.utils.Common;
import com.hp.utils.MyAlertDialog;
import com.hp.utils.MyHandler;
import com.hp.utils.PhoneInfor;
import com.hp.widget.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four bottom layouts and the title's right icon, and as the
 * home page's CloudListener.
 */
public class MainActivity extends FragmentActivity implements
        View.OnClickListener, HomePageFragment.CloudListener {
    private static String tag = "MainActivity";

    /**
     * True from onResume to onPaused state; set before super.onResume and cleared before
     * super.onPause. Being public static, it can be read without an activity instance.
     */
    public static boolean isForeground = false;

    private TextView titleText;
    private ImageView rightImageView;

    private RelativeLayout includeLayout;

    private View cloudLayout;
    private View healthLayout;
    private View howLayout;
    private View inforLayout;

    private RadioGroup radioGroup;

    private Context context;
    private FragmentManager fragmentManager;

    private boolean visitorLogin;

    private boolean userLogin;
    private String disease;

    private ConnectNet connectNet;

    private int disPlayWidth;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always exceed the 2000 ms window.
     */
    private long mExitTime = 0;

    private MyBroadCastReceiver broadCastReceiver;

    private ScrollViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Indexed by page position 0..3, in the same order as mFragments and the radio group's
     * children.
     */
    private String[] titles = new String[] { "阳光医生", "发现", "服务预约", "我的" };

    /**
     * Order is fixed as home, find, service, my, so a list index equals the pager position used by
     * onClick and onPageSelected.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private Fragment currentFragment;

    private HomePageFragment homePageFragment;
    private FindPageFragment findPageFragment;
    private ServicePageFragment servicePageFragment;
    private MyPageFragment myPageFragment;
    private List<Boolean> fragmentsUpdateFlag;
    public boolean isUpdateFlag = false;

    /**
     * Assigned only when a downloaded update package finishes and is handed to the installer.
     */
    private CheckSoftMgr csm;
    private int messCount;
    private static final String MESSAGE_CHANGE_ACTION = "message_count_change";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        context = this;

        // Preference type 3 is used here with boolean values, both when reading and when writing
        // (getJsonData), so the result is cast to Boolean; type 1 is used for strings.
        visitorLogin = (Boolean)SharedPreferencesMgr.getSharedPreferences(context,
                UserInfor.VISITOR_LOGIN, 3, false);
        MyLog.e(tag, "游客是否已登录：" + visitorLogin);
        disease = UserInfor.getDiseaseName(context);
        MyLog.e(tag, "是否有疾病信息：" + disease);
        MyLog.e(tag, "!TextUtils.isEmpty(disease)：" + !TextUtils.isEmpty(disease));
        MyLog.e(tag, "判断：" + (visitorLogin && !TextUtils.isEmpty(disease)));

        MyLog.e(tag, "FileSavePath: " + AppSavePath.getFileSavePath(context));
        fragmentManager = getSupportFragmentManager();
        disPlayWidth = getWindowManager().getDefaultDisplay().getWidth();
        MyLog.e(tag, "density: " + getResources().getDisplayMetrics().density);
        MyLog.e(tag, "disPlayWidth: " + disPlayWidth);
        MyLog.e(tag, "disPlayHeight: " + getWindowManager().getDefaultDisplay().getHeight());
        MyLog.e(tag, "60px to dip: " + PhoneInfor.px2dip(context, 60));
        MyLog.e(tag, "32px to dip: " + PhoneInfor.px2dip(context, 32));

        // Views are looked up before the pager is built, so titleText, rightImageView and
        // radioGroup are set before the page listener can fire.
        initViews();
        initViewPager();

        userLogin = (Boolean)SharedPreferencesMgr.getSharedPreferences(context,
                UserInfor.USER_LOGIN, 3, false);
        MyLog.e(tag, "用户是否已登录：" + userLogin);

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        setBroadCastReceiver();

        // Besides checking the version, this creates the ConnectNet that sendBaiduPushInfo reuses.
        // onCreate runs before onResume, so the field is set before onResume can submit the
        // channel.
        updateAppVersion();
    }

    public void updateAppVersion() {
        String url = UrlConfig.getAppVersionUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", AppInfor.getVersionName(context));
        MyLog.e(tag, "version  " + AppInfor.getVersionName(context));
        params.put("type", "2");
        MyLog.e(tag, "type  " + 2);

        // Each request replaces the field with a fresh ConnectNet, so the field always holds the
        // most recently created one.
        connectNet = new ConnectNet(context);
        // results arrive in handler as what 7 (success) / 8 (failure)
        connectNet.accessNetwork(1, url, params, handler, 7, 8);
    }

    /**
     * Runs on a background thread started by onResume. The api_key is read from manifest meta
     * data, and the builder is registered under id 1.
     */
    public void initBdPush() {
        MyLog.e(tag, "初始化百度推送功能");
        PushManager.startWork(getApplicationContext(), 0,
                PushMessageUtils.getMetaValue(this, "api_key"));
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();

        // Layout and view ids are looked up by name at runtime. Renaming any of these resources
        // makes getIdentifier return 0 instead of failing at compile time.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier("notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName)
                );
        // Notifications clear themselves when tapped and vibrate by default.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon",
                "drawable", pkgName));
        // The sound is an entry in internal audio storage, addressed by appending its id to the
        // internal media content URI.
        cBuilder.setNotificationSound(Uri.withAppendedPath(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    public void getMessageCount() {
        String url = UrlConfig.getMessageCountUrl;
        // Sent with an empty parameter map. The reply reaches case 2, which only logs the data
        // object.
        Map<String, String> params = new HashMap<String, String>();

        connectNet = new ConnectNet(context);
        // results arrive in handler as what 2 (success) / 3 (failure)
        connectNet.accessNetwork(1, url, params, handler, 2, 3);
    }

    /**
     * Created as a field on the main thread, so it runs on the main looper. One handler serves all
     * three requests, told apart only by msg.what. Codes not listed fall through the switch with
     * no effect, so a new request needs unused codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // message count loaded
            case 2:
                // A null payload is ignored, and a reply without a data object only prints the
                // JSONException.
                if (msg.obj != null) {
                    JSONObject response = (JSONObject)msg.obj;
                    MyLog.e(tag, "request handler2 -> " + response.toString());
                    JSONObject jsonObject1;
                    try {
                        jsonObject1 = response.getJSONObject("data");
                        MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // message count failed
            case 3:
                MyLog.e(tag, "request handler3 -> ");
                break;

            // push channel submitted
            case 5:
                MyLog.e(tag, "百度推送设置成功 handleMessage " + "2");
                if (msg.obj != null) {
                    JSONObject response = (JSONObject)msg.obj;
                    MyLog.e(tag, "response  " + response.toString());

                    // Both the stored flag and the static flag are set, so later resumes skip
                    // re-submitting. This happens only when a payload arrived.
                    UserInfor.setIsSubmitBaiduPush(context, true);
                    UserInfor.IS_BAIDU_PUSH_SUBMIT = true;
                }
                break;

            // push channel submit failed
            case 6:
                MyLog.e(tag, "百度推送设置失败 handleMessage " + "3");

                // Clearing both flags makes the next onResume submit the channel again.
                UserInfor.IS_BAIDU_PUSH_SUBMIT = false;
                UserInfor.setIsSubmitBaiduPush(context, false);
                break;
            // update check succeeded
            case 7:
                MyLog.e(tag, "检查更新成功");
                if (msg.obj != null) {
                    JSONObject response = (JSONObject)msg.obj;
                    MyLog.e(tag, "response  " + response.toString());

                    // The whole response is passed on; getAppVersionData extracts the data object
                    // itself.
                    getAppVersionData(response);

                }
                break;
            // update check failed
            case 8:
                MyLog.e(tag, "检查更新失败");
                if (msg.obj != null) {
                    JSONObject response = (JSONObject)msg.obj;
                    MyLog.e(tag, "response  " + response.toString());

                }
                break;

            }
        };
    };

    /**
     * Any of the five fields missing from the data object throws JSONException, which is printed
     * and no dialog is shown.
     */
    public void getAppVersionData(JSONObject response) {
        JSONObject jsonObject1;
        int is_latestclientversion;
        try {
            jsonObject1 = response.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            is_latestclientversion = jsonObject1.getInt("is_latestclientversion");
            // read but unused; a missing field still aborts the check
            jsonObject1.getString("latest_clientversionname");
            jsonObject1.getInt("is_compeupgrade");
            String download_url = jsonObject1.getString("download_url");
            String release_note = jsonObject1.getString("release_note");

            // Only 1 counts as up to date. For example, 0 or 2 both show the update dialog with
            // the server's release note and download URL.
            if (is_latestclientversion != 1) {
                updateApp(release_note, download_url);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog shows the release notes as its message. Confirming downloads the package and
     * installs it, and cancelling takes no action.
     */
    public void updateApp(String info, String url) {
        final String saveFilePath = AppSavePath
                .getFileSavePath(context);

        MyAlertDialog confirmDialog = new MyAlertDialog(context, R.drawable.ys_64,
                context.getString(R.string.app_update_down_load_title), info) {
            @Override
            public void ok() {
                // The package goes to the app save path as app_name plus ".apk". The File built in
                // success must use the same directory and name, or the installer is pointed at a
                // different file.
                DownLoadFileMgr downLoadFileMgr = new DownLoadFileMgr(context,
                        AppSavePath.getAppSavePath(context),
                        (context.getString(R.string.app_name) + ".apk"));
                // Connectivity is checked when the user confirms, not when the dialog opens.
                // Without a connection, only a toast is shown.
                if (Common.isConnect(context)) {
                    downLoadFileMgr.downFile(new MyHandler() {

                        @Override
                        public void success(android.os.Message msg) {

                            String apkName = context.getString(R.string.app_name) + ".apk";

                            // The checker is given the same file name that the download used.
                            csm = new CheckSoftMgr(context, apkName);
                            File saveFile = new File(AppSavePath.getAppSavePath(context)
                                    + context.getString(R.string.app_name)
                                    + ".apk");
                            csm.installApk(saveFile);
                        }

                        @Override
                        public void complete(android.os.Message msg) {

                        }

                        @Override
                        public void failed(android.os.Message msg) {
                            // A failed download only shows a toast and leaves the dialog flow
                            // finished.
                            Toast.makeText(context, "下载失败！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void notConnect(android.os.Message msg) {

                        }
                    }, context.getString(R.string.app_update_down_load_title),
                            context.getString(R.string.app_update_downing), false,
                            url, true);
                }
                else {
                    Toast.makeText(context, "当前无网络，请检查网络设置！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void Cancel() {

            }
        };
        // Button labels come from string resources, so the dialog text follows the device locale.
        confirmDialog.showConfirmation(
                context.getString(R.string.download),
                context.getString(R.string.later));
    }

    /**
     * The pager's no-scroll flag is set here. In this class, pages change from onClick through
     * showPageFragment.
     */
    private void initViewPager() {
        mViewPager = (ScrollViewPager)findViewById(R.id.id_viewpager);
        mViewPager.setNoScroll(true);
        currentFragment = homePageFragment;
        homePageFragment = new HomePageFragment();
        findPageFragment = new FindPageFragment();
        servicePageFragment = new ServicePageFragment();
        myPageFragment = new MyPageFragment();

        // Insertion order defines the page positions used by titles, the radio group and onClick.
        mFragments.add(homePageFragment);
        mFragments.add(findPageFragment);
        mFragments.add(servicePageFragment);
        mFragments.add(myPageFragment);

        // The adapter hands out the pre-built instances by position, so getCount is 4 and each
        // page keeps one fragment object.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

        };
        mViewPager.setAdapter(mAdapter);
        // Keeps the title text, right icon, icon tag, bottom radio button and currentFragment in
        // step with the selected page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * 处理标题右侧图标的显隐和标题
             */
            @Override
            public void onPageSelected(int position) {
                MyLog.e("setOnPageChangeListener", "onPageSelected：  " + position);
                if (position == 0) {
                    // 显示放大镜

                    rightImageView.setVisibility(View.VISIBLE);
                    rightImageView.setImageResource(R.drawable.btn_search_white);
                    // onClick reads this tag: 0 opens SearchActivity.
                    rightImageView.setTag(0);
                }
                else if (position == 3) {
                    // 显示设置信息的

                    rightImageView.setVisibility(View.VISIBLE);
                    rightImageView.setImageResource(R.drawable.btn_my_set_up);
                    // Any tag other than 0 opens SetActivity when the icon is clicked.
                    rightImageView.setTag(3);

                }
                else {
                    // 隐藏右侧的图标
                    rightImageView.setVisibility(View.GONE);
                }


                // The position is used as a child index, so the radio group's children must be in
                // page order.
                checkRadioGroup(position);
                titleText.setText(titles[position]);
                currentFragment = mAdapter.getItem(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                MyLog.e("setOnPageChangeListener", "onPageScrolled：  " + position + "  "
                        + positionOffset + "  " + positionOffsetPixels);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MyLog.e("setOnPageChangeListener", "onPageScrollStateChanged：  " + state);
            }
        });

    }

    /**
     * The index is a child position, not a view id. A child at that index that isn't a RadioButton
     * throws ClassCastException.
     */
    public void checkRadioGroup(int index) {
        RadioButton radioButton = (RadioButton)radioGroup.getChildAt(index);
        // Checking a button fires the group's change listener, which only reads the button text.
        radioButton.setChecked(true);
    }

    /**
     * Changing the item fires onPageSelected, which updates the title and bottom tabs. Selecting
     * the page already shown leaves everything as it is.
     */
    public void showPageFragment(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * Analytics resume is paired with MobclickAgent.onPause in onPause.
     */
    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        MobclickAgent.onResume(this);
        MyLog.e(tag, "BaiduPushuserId：" + UserInfor.getBaiduPushUserId(context));
        MyLog.e(tag, "BaiduPushChannelId：" + UserInfor.getBaiduPushChannelId(context));

        // Both stored push ids must be non-empty before a submit is tried. With either one empty,
        // push is initialised instead.
        if (!TextUtils.isEmpty(UserInfor.getBaiduPushUserId(context)) &&
                !TextUtils.isEmpty(UserInfor.getBaiduPushChannelId(context))) {

            // The stored submit flag limits the channel submit to resumes where no earlier submit
            // succeeded.
            if (!UserInfor.getIsSubmitBaiduPush(context))
            {
                sendBaiduPushInfo();
            }
        }
        else {
            // Push and ShareSDK start off the main thread, and this repeats on every resume while
            // either push id is still empty.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initBdPush();

                    // 启动ShareSDK
                    ShareSDK.initSDK(context);
                }
            }).start();
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        MobclickAgent.onPause(this);

    }

    /**
     * The initial state matches page 0: the first title, the search icon and tag 0, as
     * onPageSelected would set them.
     */
    public void initViews() {
        includeLayout = (RelativeLayout)findViewById(R.id.main_title);
        titleText = (TextView)includeLayout.findViewById(R.id.common_title_text);
        titleText.setText(titles[0]);
        rightImageView = (ImageView)includeLayout.findViewById(R.id.common_right_img);
        rightImageView.setImageResource(R.drawable.btn_search_white);
        rightImageView.setOnClickListener(this);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setTag(0);
        radioGroup = (RadioGroup)findViewById(R.id.bottom_tab_group);
        // The listener only reads the checked button's text. Page changes come from onClick, not
        // from the radio group.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton)findViewById(checkedId);
                String text = rb.getText().toString();
            }
        });
        cloudLayout = (View)findViewById(R.id.cloud_layout);
        healthLayout = (View)findViewById(R.id.health_layout);
        howLayout = (View)findViewById(R.id.how_layout);
        inforLayout = (View)findViewById(R.id.infor_layout);

        // Each layout maps to a page in onClick: cloud to 0, infor to 1, how to 2 and health to 3.
        // This differs from the order of the field declarations.
        cloudLayout.setOnClickListener(this);
        healthLayout.setOnClickListener(this);
        howLayout.setOnClickListener(this);
        inforLayout.setOnClickListener(this);

    }

    /**
     * Creates a new Volley queue per call and posts the device IMEI as app_key. Success goes to
     * getJsonData, and errors are only logged.
     */
    public void visitorLogin() {
        RequestQueue mQueue = Volley.newRequestQueue(context);
        String imei = PhoneInfor.getIMEI(context);
        MyLog.e(tag, "imei -> " + imei);
        String url = UrlConfig.visitorLoginUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_key", imei);
        NormalPostRequest normalPostRequest = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(tag, "request response received");
                        getJsonData(response);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyLog.e(tag, error + "  " + error.getMessage());
                    }
                }, params) {};

        mQueue.add(normalPostRequest);
    }

    /**
     * The token and user id are saved first, and the visitor flag only after both. A missing field
     * throws before the flag is written.
     */
    public void getJsonData(JSONObject jsonObject) {
        JSONObject jsonObject1;
        try {
            jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1 received");
            String token = jsonObject1.getString("token");
            // Type 1 is used for string values; both token and user_id are stored as strings.
            SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TOKEN, 1, token);
            MyLog.e(tag, "token saved");
            String userId = jsonObject1.getString("user_id");
            SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_ID, 1, userId);
            MyLog.e(tag, "userId  " + userId);
            SharedPreferencesMgr.setSharedPreferences(context, UserInfor.VISITOR_LOGIN, 3, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.cloud_layout:
                showPageFragment(0);
                break;
            case R.id.infor_layout:
                showPageFragment(1);
                break;
            case R.id.how_layout:
                showPageFragment(2);
                break;

            case R.id.health_layout:
                showPageFragment(3);
                break;

            case R.id.common_right_img:
                // This local shadows the log tag field. initViews always sets the icon's tag, so
                // the Integer cast has a value to read.
                int tag = (Integer)rightImageView.getTag();
                if (tag == 0)
                    intent = new Intent(this, SearchActivity.class);
                else
                    intent = new Intent(this, SetActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 发送百度推送的channelId
     */
    public void sendBaiduPushInfo() {
        // Reuses the connectNet field created by the latest updateAppVersion or getMessageCount
        // call, and sends only the channel id.
        MyLog.e(tag, "sendBaiduPushInfo发送百度推送channel");
        String url = UrlConfig.setBaiduPushUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel_id", UserInfor.getBaiduPushChannelId(context));
        // results arrive in handler as what 5 (success) / 6 (failure)
        connectNet.accessNetwork(1, url, params, handler, 5, 6);
    }


    /**
     * The filter holds the news action only. The receiver is removed again in onDestroy.
     */
    public void setBroadCastReceiver() {
        broadCastReceiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("baidu_push_news");
        registerReceiver(broadCastReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key repeats from a held button are ignored, so holding Back counts as one press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Example: a first press at 10000 ms shows the toast and stores 10000. A press at
            // 11500 (1500 ms later) finishes the activity. A press at 13000 instead (3000 ms
            // later) shows the toast again and restarts the window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return true;
            }
            else {
                finish();
            }
        }
        // After finish(), the event still goes to the default handling; only the first press
        // consumes it.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second destroy from unregistering the receiver again,
        // which would throw.
        if (broadCastReceiver != null) {
            unregisterReceiver(broadCastReceiver);
            broadCastReceiver = null;
        }
    }

    /**
     * As an inner class, it calls the activity's sendBaiduPushInfo and uses its log tag.
     */
    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            MyLog.e(tag, "MyBroadCastReceiver action: " + action);
            // The bind action starts a channel submit through the shared connectNet.
            if (action.equals("baidu_push_bind")) {
                sendBaiduPushInfo();

            }
            else if (action.equals("baidu_push_news")) {
                // A tab extra that is missing or not numeric leaves which at -1, and the parse
                // error is only printed.
                String tab = i.getStringExtra("tab");
                int which = -1;
                try {
                    which = Integer.parseInt(tab);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Implements the home page's CloudListener callback; the total is not used here.
     */
    @Override
    public void showMessage(int total) {
    }

}
