package com.hp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.RecommendReadActivity;
import com.hp.activity.WebViewActivity;
import com.hp.config.UrlConfig;

import org.junit.Test;

/** 推荐阅读: a tab per recommended column, each an InformationItemFragment showing that column's page. */
public class RecommendReadTest extends ReadingTestCase {

	@Test
	public void eachColumnTabShowsItsPage() {
		MainActivity main = login();
		click(main, R.id.home_page_recommend_read_layout);
		final RecommendReadActivity read = awaitNext(main, RecommendReadActivity.class);
		final RadioGroup tabs = (RadioGroup) read.findViewById(R.id.activity_recommend_read_radioGroup);
		waitFor("the column tabs", new Condition() {
			public boolean holds() {
				return tabs.getChildCount() == 3;
			}
		});
		ViewPager pager = (ViewPager) read.findViewById(R.id.activity_recommend_read_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		String[] names = { "推荐阅读", "小偏方", "抗癌明星" };
		for (int i = 0; i < 3; i++) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			assertEquals(names[i], tab.getText().toString());
			tab.performClick();
			idle();
			assertEquals(i, pager.getCurrentItem());
			String page = shadowOf(page(read, pager, i)).getLastLoadedUrl();
			assertEquals(UrlConfig.loadInforWeburl + "?tab=" + (i + 1), page);
		}

		// swiping to a page checks its tab
		pager.setCurrentItem(0);
		idle();
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());

		// a link on the page opens the article; a link to the page itself only reloads it
		WebView view = page(read, pager, 1);
		String page = shadowOf(view).getLastLoadedUrl();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page);
		assertNothingStarted(read);
		String link = firstLink(page);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
		assertEquals(link, webUrl(next(read, WebViewActivity.class)));
	}

	private static WebView page(RecommendReadActivity read, ViewPager pager, int position) {
		return (WebView) read.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView()
				.findViewById(R.id.infor_item_webView);
	}
}
