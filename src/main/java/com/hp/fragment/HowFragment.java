/*
 * Shows one web page, UrlConfig.loadHowWebUrl, in a WebView inside a lazily loaded fragment.
 * onCreateView builds and configures the WebView once, sets isPrepared and calls lazyLoad, which
 * loads the page only while isPrepared and the inherited isVisible flag are both true.
 * onProgressChanged clears isPrepared at 100%, so later lazyLoad calls do nothing. Taps on links
 * are intercepted: the home URL reloads in place, and any other URL opens in WebViewActivity.
 * onKeyDown is not a Fragment callback, so it only runs when called from outside; it walks back
 * through WebView history or exits on a second press.
 */
package com.hp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.activity.WebViewActivity;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.myInterface.AndroidToastForJs;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class HowFragment extends LazyFragment {

    private String tag = "HowFragment";
    private String mainPage = "HowPage";

    private Context context;

    private View view;
    private WebView webView;
    private ImageView imageView;
    private RelativeLayout includeLayout;
    private ConnectNet connectNet;
    private String tempUrl;
    /**
     * Set true only inside the one-time view setup and cleared when the page reaches 100%, so once
     * the page has loaded, lazyLoad never loads it again for this fragment instance.
     */
    private boolean isPrepared;
    private String howUrl;

    private Intent intent;// 执行网页跳转

    /**
     * Starts at 0, so the first back press always gives a difference above 2000 ms and shows the
     * toast rather than exiting.
     */
    private long mExitTime = 0; // 两次按键退出的判断变量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Passed to ProgressDialog in lazyLoad together with the page URL.
        connectNet = new ConnectNet(context);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is cached, so a later onCreateView returns the same WebView with its
        // loaded page and skips all setup, including resetting howUrl and isPrepared.
        if (view == null) {
            view = inflater.inflate(R.layout.how_do_fragment, container, false);

            webView = (WebView) view.findViewById(R.id.how_do_webView);
            webView.requestFocusFromTouch();
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            WebSettings settings = webView.getSettings();
            // 设置WebView的缓存模式
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Needed for the page to call the AndroidToastForJs object registered below under the
            // name JavaScriptInterface.
            settings.setJavaScriptEnabled(true);

            //添加js交互接口类，并起别名JavaScriptInterface
            webView.addJavascriptInterface(new AndroidToastForJs(context), "JavaScriptInterface");

            // Used to decode pages that do not declare their own charset.
            settings.setDefaultTextEncodingName("GBK");

            settings.setLoadsImagesAutomatically(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    MyLog.e(tag, "onPageStarted webView.canGoBack()  "
                            + webView.canGoBack());
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    MyLog.e(tag, "onPageFinished webView.canGoBack()  "
                            + webView.canGoBack());

                    ProgressDialog.stopProgressDialog();

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    MyLog.e(tag, "内部点击事件，url：  " + url);
                    MyLog.e(tag, "当前页面 howUrl：  " + howUrl);
                    MyLog.e(tag, "howUrl.equals(url)：  " + howUrl.equals(url));
                    if (howUrl.equals(url)) {
                        webView.reload();
                    } else {
                        // 执行网页跳转
                        intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    return true;
                }

                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    return super.shouldOverrideKeyEvent(view, event);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Only 100 counts as finished; every earlier value is just logged.
                    if (newProgress == 100) {
                        // 网页加载完成
                        MyLog.e(tag, "网页加载完成");
                        isPrepared = false;
                    } else {
                        // 加载中
                        MyLog.e(tag, "网页加载中： " + newProgress);
                    }

                }
            });

            //获取当前页面
            howUrl = UrlConfig.loadHowWebUrl;

            // If isVisible is still false here, nothing loads now and the page waits for a later
            // lazyLoad call.
            isPrepared = true;
            MyLog.e(tag, "lazyLoad  ");
            lazyLoad();
        }
        return view;
    }

    /**
     * Maps the screen's densityDpi to a zoom level: high, TV, xhigh, xxhigh and xxxhigh give FAR,
     * low gives CLOSE, and medium or any unlisted value keeps MEDIUM. For example 480
     * (DENSITY_XXHIGH) gives FAR, while 420 matches no case and stays MEDIUM.
     */
    public void setDefaultZoom(WebSettings settings) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        MyLog.e(tag, "getDisplayMetrics().densityDpi : " + density);
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;

            case DisplayMetrics.DENSITY_TV:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }
        settings.setDefaultZoom(zoomDensity);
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

            // The dialog is shown before loadUrl and is stopped in onPageFinished or
            // onDestroyView.
            ProgressDialog.startProgressDialog(context, connectNet, howUrl);
            webView.loadUrl(howUrl);

        }
    }

    /**
     * Returns true for every key, including keys other than back, which are not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MyLog.e(tag, "onKeyDown webView.canGoBack()  "
                + webView.canGoBack());

        if (keyCode == event.KEYCODE_BACK) {

            if (webView.canGoBack()) {
                // 返回上一个页面
                webView.goBack();
            } else {
                // 退出应用程序
                MyLog.e(tag, "webView 没有返回界面");

                // Worked case: a press at time t shows the toast and stores t. A press at t+1500
                // gives 1500, not above 2000, so the activity finishes. A press at t+2500 shows
                // the toast again and stores the new time.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    // 直接退出程序
                    getActivity().finish();
                }

            }
        }
        return true;
    }

    /****************************************** 友盟 属性 **************************************************/

    @Override
    public void onResume() {
        // onResume and onPause bracket the fragment's visible time with a matching MobclickAgent
        // page start and end under the same name.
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
        // Stops the dialog here as well, in case the view goes away before the page finishes
        // loading.
        ProgressDialog.stopProgressDialog();
        // Detaches the cached view from its old container so the next onCreateView can return it
        // again; a view that still has a parent cannot be added to another one.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
