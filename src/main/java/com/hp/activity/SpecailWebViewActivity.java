package com.hp.activity;

/**
 * The special column page of a home banner (category 1), titled with the column name its caller passes.
 */
public class SpecailWebViewActivity extends WebViewActivity {

	@Override
	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

}
