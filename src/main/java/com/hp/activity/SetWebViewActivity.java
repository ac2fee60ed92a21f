package com.hp.activity;

/**
 * The help and about pages of the settings screen, titled with the word its caller passes.
 */
public class SetWebViewActivity extends WebViewActivity {

	@Override
	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

}
