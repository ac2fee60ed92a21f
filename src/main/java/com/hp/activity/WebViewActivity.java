package com.hp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.myInterface.AndroidToastForJs;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page at the "url" extra with the settings of the fragments' pages (no cache,
 * JavaScript, GBK, images) and the JavaScriptInterface bridge; the user's cookie is set before
 * loading. A link to the page itself reloads it, any other link opens in a new WebViewActivity.
 * Back goes back in the page history, then closes. The title is getPageTitle(), or the page's own
 * title when that is empty. The other web screens are subclasses that supply the title.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	// The subclass's name, so each web screen is counted as its own page.
	private String tag = getClass().getSimpleName();

	protected Context context;
	private View includeView;
	private TextView includeTitle;
	private ImageView includeBtn;
	protected WebView webView;
	private ConnectNet connectNet;
	private String url;

	/**
	 * what 4 is the page's JSONObject from AndroidToastForJs.getJsonFromHtml: a server reply
	 * whose code is shown as the app shows codes elsewhere.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				JSONObject response = (JSONObject) msg.obj;
				MyLog.e(tag, "response  " + response.toString());
				try {
					int code = response.getInt("code");
					Toast.makeText(context, UserInfor.getResult(code), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		context = this;
		connectNet = new ConnectNet(context);
		url = getIntent().getStringExtra("url");
		initView();
		// Some callers pass the server's url unchecked, so it may be null or empty.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, "页面地址为空", Toast.LENGTH_SHORT).show();
			return;
		}
		MyLog.e(tag, "url  " + url);
		connectNet.synCookies(url);
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		webView.loadUrl(url);
	}

	/**
	 * The title bar's word; empty lets the page's own title show.
	 */
	protected String getPageTitle() {
		return null;
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initView() {
		includeView = findViewById(R.id.activity_web_view_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText(TextUtils.isEmpty(getPageTitle()) ? "详情" : getPageTitle());

		includeBtn = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBtn.setImageResource(R.drawable.back);
		includeBtn.setVisibility(View.VISIBLE);
		includeBtn.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.activity_web_view_webView);
		webView.requestFocusFromTouch();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		AndroidToastForJs androidToastForJs = new AndroidToastForJs(context);
		androidToastForJs.setHandler(handler);
		webView.addJavascriptInterface(androidToastForJs, "JavaScriptInterface");
		settings.setDefaultTextEncodingName("GBK");
		settings.setLoadsImagesAutomatically(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				MyLog.e(tag, "内部点击事件，url：  " + link);
				if (link.equals(url)) {
					webView.reload();
				} else {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", link);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				super.onPageFinished(view, link);
				ProgressDialog.stopProgressDialog();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A page without a <title> reports its url, which is no title.
				if (TextUtils.isEmpty(getPageTitle()) && !TextUtils.isEmpty(title)
						&& !title.equals(view.getUrl())) {
					includeTitle.setText(title);
				}
			}
		});
	}

	/**
	 * 返回上一个页面，没有则关闭
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:// 返回
			goBack();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialog.stopProgressDialog();
	}

}
