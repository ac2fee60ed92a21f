/*
 * Shows one information tab in a WebView whose address is built from loadInforWeburl and the tab
 * argument, with JavaScript enabled and a bridge object exposed to the page. lazyLoad loads the
 * page only when the view is built and the fragment is visible, and opens a progress dialog that
 * onPageFinished and onDestroyView close. Links to the same tab address reload in place, and any
 * other link opens WebViewActivity. onKeyDown walks back through WebView history, then asks for a
 * second press within two seconds before finishing the activity.
 */
package com.hp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.activity.WebViewActivity;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.myInterface.AndroidToastForJs;
import com.hp.utils.ProgressDialog;

public class InformationItemFragment extends LazyFragment{
	
	private String tag="InformationItemFragment";
	private View view;
	private Context context;
	private ConnectNet connectNet;
	private ImageView imageView;
	private WebView webView;
	private Intent intent;
	/**
	 * True after the view is built and false once loading reaches 100%, so later lazyLoad calls do
	 * not reload a page that has finished loading.
	 */
	private boolean isPrepared;// 控制fragment 显示状态的另一个变量
	private String tabUrl;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first such
	 * press always show it.
	 */
	private long  mExitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		connectNet=new ConnectNet(context);
	}

	@SuppressLint({ "InflateParams", "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Missing arguments give tab 0; this is computed on every call, even when the cached view
		// is reused.
		tabUrl =UrlConfig.loadInforWeburl+"?tab="+(getArguments() == null ? 0 : getArguments().getInt("tab"));
		MyLog.e(tag, "tabUrl "+tabUrl);
		if (view == null) {
			view = inflater.inflate(R.layout.information_item_fragment, container,false);
			webView = (WebView)view. findViewById(R.id.infor_item_webView);
			webView.requestFocusFromTouch();
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings=webView.getSettings();
	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        webSettings.setJavaScriptEnabled(true);
	        webView.addJavascriptInterface(new AndroidToastForJs(context), "JavaScriptInterface");
	        // GBK is used to decode pages that declare no charset.
	        webSettings.setDefaultTextEncodingName("GBK");
	        webSettings.setLoadsImagesAutomatically(true);
	        webView.setWebViewClient(new WebViewClient(){
				// Returning true keeps the WebView from navigating itself, so only a reload or the
				// new activity follows a click.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					MyLog.e(tag, "内部点击事件，url：  "+url);
					MyLog.e(tag, "当前页面 tabUrl：  "+tabUrl);
					MyLog.e(tag, "tabUrl.equals(url)：  "+tabUrl.equals(url));
					if (tabUrl.equals(url)){
						webView.reload();
					}else {
						intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
					return true;
					
				}
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					ProgressDialog.stopProgressDialog();
				}
		    });
			webView.setWebChromeClient(new WebChromeClient(){ 
				@Override        
			    public void onProgressChanged(WebView view, int newProgress) {            
			        if (newProgress == 100) {  
			        	MyLog.e(tag, "网页加载完成");
			        	isPrepared=false;
			        }else {
			        	MyLog.e(tag, "网页加载中： "+newProgress);
			        }
			    }        
		    }); 
		    isPrepared = true;
		    MyLog.e(tag,"lazyLoad  ");
		    lazyLoad();	
		}
		return view;
	}
	
	
	/**
	 * Low density gets CLOSE, medium and unlisted densities get MEDIUM, and every other listed
	 * density gets FAR; for example, 320 dpi (XHIGH) gives FAR.
	 */
	public void setDefaultZoom(WebSettings mWebSet) {
	    final int bitmapping = getResources().getDisplayMetrics().densityDpi;
	    MyLog.e(tag,"getDisplayMetrics().densityDpi : "+bitmapping);
	    switch (bitmapping) {  
        case DisplayMetrics.DENSITY_XHIGH:
            mWebSet.setDefaultZoom(ZoomDensity.FAR);
            break;
	    case DisplayMetrics.DENSITY_HIGH:
	    	mWebSet.setDefaultZoom(ZoomDensity.FAR);
            break;
	    case DisplayMetrics.DENSITY_TV:
	    	mWebSet.setDefaultZoom(ZoomDensity.FAR);
            break;
	    case DisplayMetrics.DENSITY_XXHIGH:
	    	mWebSet.setDefaultZoom(ZoomDensity.FAR);
            break;
	    case DisplayMetrics.DENSITY_LOW:
	    	mWebSet.setDefaultZoom(ZoomDensity.CLOSE);
	        break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	    	mWebSet.setDefaultZoom(ZoomDensity.MEDIUM);
	        break;
	    case DisplayMetrics.DENSITY_XXXHIGH:
	    	mWebSet.setDefaultZoom(ZoomDensity.FAR);
	        break;
	    default:  
	    	mWebSet.setDefaultZoom(ZoomDensity.MEDIUM); 
	        break;  
	    }  
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	protected void lazyLoad() {
		MyLog.e(tag,"!isPrepared: "+ !isPrepared);
		MyLog.e(tag,"!isVisible: "+ !isVisible);
		
		// Both flags are needed: isPrepared guarantees webView exists, and isVisible limits
		// loading to the tab on screen.
		if (!isPrepared || !isVisible) {
			return;
		}else{
			ProgressDialog.startProgressDialog(context, connectNet, true, tabUrl);
			webView.loadUrl(tabUrl);
		}
	}
	
	/**
	 * 监听webView中的回退功能
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This is not a Fragment callback, so it runs only when other code passes key events to
		// it.
		MyLog.e(tag, "webView.canGoBack()  "+webView.canGoBack());
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				MyLog.e(tag, "webView 没有返回界面");
				// Example: a press at time t shows the hint and stores t; another press at t+1500
				// ms finishes the activity, while one at t+2500 ms shows the hint again.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					getActivity().finish();//关闭当前的activity
				}
			}
		}
		// Reports the event as handled for every key code, not just back.
		return true;
	}
	
	
	public void onDestroyView() {
		super.onDestroyView();
		// Closes a dialog that is still open if the view goes away before onPageFinished.
		ProgressDialog.stopProgressDialog();
		if (view!=null) {
			((ViewGroup)view.getParent()).removeView(view) ;
		}
	}
}
