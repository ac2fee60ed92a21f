/*
 * Shows one configured web page inside a WebView and loads it only once the fragment is both
 * prepared and visible. onCreateView builds the WebView once, stores the home address in howUrl,
 * raises isPrepared and calls lazyLoad, which opens a progress dialog and starts the load.
 * onPageFinished closes that dialog, and reaching 100% progress lowers isPrepared so later
 * lazyLoad calls do not reload. A tap on the home address reloads it, while any other link opens
 * ServiceWebViewActivity instead of navigating in place; onKeyDown walks back through WebView
 * history and then needs two presses to exit.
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
import com.hp.activity.ServiceWebViewActivity;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.myInterface.AndroidToastForJs;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class ServicePageFragment extends LazyFragment {
    private WebView webView;
    private Context context;
    private View view;
    private String howUrl;
    private ConnectNet connectNet;
    // 开关
    private boolean isPrepared;
    private String tag = "HowFragment";
    private ImageView imageView;
    private String tempUrl;
    private String mainPage = "HowPage";
    private Intent intent;
    private RelativeLayout includeLayout;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first such press always show it.
     */
    private long mExitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        connectNet = new ConnectNet(context);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the WebView is configured and the
        // first load triggered only on the first call; later calls return the same view, which
        // onDestroyView has detached from its old parent.
        if (view == null) {
            view = inflater.inflate(R.layout.service_page_fragment, container, false);
            // 主页
            webView = (WebView) view.findViewById(R.id.service_page_webView);
            // 激活WebView为活跃状态
            webView.requestFocusFromTouch();
            // 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // 设置webView属性，能够执行Javascript脚本
            WebSettings webSettings = webView.getSettings();
            // Every load bypasses the WebView cache and goes to the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 是否允许执行 js
            webSettings.setJavaScriptEnabled(true);
            // 设置js接口类对象
            webView.addJavascriptInterface(new AndroidToastForJs(context), "JavaScriptInterface");
            // 设置编码格式
            webSettings.setDefaultTextEncodingName("GBK");
            // 自动加载图片
            webSettings.setLoadsImagesAutomatically(true);
            // Web视图
            webView.setWebViewClient(new WebViewClient() {
                // 网页开始加载内容时调用
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    MyLog.e(tag, "onPageStarted webView.canGoBack()  " + webView.canGoBack());
                }

                // 在网页加载结束时调用
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    MyLog.e(tag, "onPageFinished webView.canGoBack()  " + webView.canGoBack());
                    // Closes the dialog that lazyLoad opened before calling loadUrl.
                    ProgressDialog.stopProgressDialog();

                }

                // 用户全部点击事件
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    MyLog.e(tag, "\u5185\u90e8\u70b9\u51fb\u4e8b\u4ef6\uff0curl\uff1a  " + url);
                    MyLog.e(tag, "\u5f53\u524d\u9875\u9762 howUrl\uff1a  " + howUrl);
                    
                    MyLog.e(tag, "howUrl.equals(url)\uff1a  " + howUrl.equals(url));
                    // 点击的是首页，则刷新即可
                    if (howUrl.equals(url)) {
                        webView.reload();
                    } else {
                        // 否则，加载二级界面
                        intent = new Intent(context, ServiceWebViewActivity.class);
                        // The tapped address is passed in the url extra and a fixed title string
                        // in the title extra.
                        intent.putExtra("url", url);
                        intent.putExtra("title", "\u670d\u52a1\u9884\u7ea6");
                        startActivity(intent);
                    }

                    // Returning true tells the WebView the URL was handled here, so it never
                    // navigates by itself.
                    return true;

                }

                // 用户进行全部的按键事件，手机的返回键或按键事件
                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    return super.shouldOverrideKeyEvent(view, event);
                }

            });
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // At 100% the page is fully loaded, so isPrepared is cleared and a later
                    // lazyLoad call does not load the page a second time.
                    if (progress == 100) {
                        MyLog.e(tag, "\u7f51\u9875\u52a0\u8f7d\u5b8c\u6210");
                        isPrepared = false;

                    } else {
                        MyLog.e(tag, "\u7f51\u9875\u52a0\u8f7d\u4e2d\uff1a " + progress);
                    }
                }

            });
            // howUrl must be set before lazyLoad runs; it is also the address compared against in
            // shouldOverrideUrlLoading.
            howUrl = UrlConfig.loadServceWebUrl;
            // 开关在此打开
            isPrepared = true;
            MyLog.e(tag, "lazyLoad  ");
            lazyLoad();

        }

        return view;
    }

    /**
     * Picks a default zoom from screen density: low gets CLOSE, medium gets MEDIUM, and TV, high
     * and every higher listed density get FAR. A density matching no case, such as 400 dpi, keeps
     * the MEDIUM starting value; a 320 dpi screen matches DENSITY_XHIGH and gets FAR.
     */
    public void setDefaultZoom(WebSettings webSettings) {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        MyLog.e(tag, "getDisplayMetrics().densityDpi : " + densityDpi);

        WebSettings.ZoomDensity defaultZoom = WebSettings.ZoomDensity.MEDIUM;
        switch (densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            defaultZoom = WebSettings.ZoomDensity.CLOSE;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            defaultZoom = WebSettings.ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_TV:
            defaultZoom = WebSettings.ZoomDensity.FAR;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            defaultZoom = WebSettings.ZoomDensity.FAR;
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            defaultZoom = WebSettings.ZoomDensity.FAR;
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
            defaultZoom = WebSettings.ZoomDensity.FAR;
            break;
        case DisplayMetrics.DENSITY_XXXHIGH:
            defaultZoom = WebSettings.ZoomDensity.FAR;
            break;
        default:
            break;
       }
        webSettings.setDefaultZoom(defaultZoom);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void lazyLoad() {
        
        MyLog.e(tag, "!isPrepared: " + !isPrepared);
        MyLog.e(tag, "!isVisible: " + !isVisible);
        // isVisible comes from LazyFragment; requiring both flags means a call made while the
        // fragment is not visible, or after a finished load, does nothing.
        if (isPrepared && isVisible) {
            // The dialog opened here stays up until onPageFinished or onDestroyView closes it.
            ProgressDialog.startProgressDialog(context, connectNet, true, howUrl);
            // 加载网页
            webView.loadUrl(howUrl);
        }
    }

    /**
     * Returns true for every key code, so all keys are reported as consumed, but only back has any
     * effect.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        MyLog.e(tag, "onKeyDown webView.canGoBack()  " + webView.canGoBack());

        // 捕获back键，按下后退键时，后退webview
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back first steps through the WebView history; the exit logic runs only when there is
            // no page to go back to.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                MyLog.e(tag, "webView \u6ca1\u6709\u8fd4\u56de\u754c\u9762");
                // Two back presses within 2000 ms finish the activity: a press at 10000 with
                // mExitTime 0 shows the toast and stores 10000, a second press at 11500 (1500 ms
                // later) finishes, while one at 12500 would show the toast again.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(context, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    getActivity().finish();
                }

            }

        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "\u7edf\u8ba1onPause\uff1a " + tag);
        // Each onPageStart here is paired with onPageEnd in onPause under the same page name for
        // the analytics library.
        MobclickAgent.onPageStart(mainPage);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "\u7edf\u8ba1onPause\uff1a " + tag);
        MobclickAgent.onPageEnd(mainPage);
    }

    // 页面销毁执行的方法
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any dialog still open, for example when the view is destroyed before the page
        // finished loading.
        ProgressDialog.stopProgressDialog();
        // The cached view is removed from its parent so onCreateView can return it again, since
        // Android throws when a view that still has a parent is added to another one.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

}
