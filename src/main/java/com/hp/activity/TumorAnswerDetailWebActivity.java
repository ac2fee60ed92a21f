package com.hp.activity;

/**
 * A question's page with its answers. Its callers pass only the url, so the title is fixed.
 */
public class TumorAnswerDetailWebActivity extends WebViewActivity {

	@Override
	protected String getPageTitle() {
		return "问答详情";
	}

}
