package com.hp.activity;

/**
 * A second-level page of the service tab, titled with the word its caller passes.
 */
public class ServiceWebViewActivity extends WebViewActivity {

	@Override
	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

}
