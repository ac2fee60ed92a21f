package com.hp.reading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.hp.SunshineDoctor.R;
import com.hp.activity.MainActivity;
import com.hp.activity.ServiceWebViewActivity;
import com.hp.config.UrlConfig;

import org.junit.Test;

/** The service tab (服务预约): its web page, and the pages its links open. */
public class ServicePageTest extends ReadingTestCase {

	@Test
	public void aLinkOpensItsPageUnderTheTabsTitle() {
		MainActivity main = login();
		click(main, R.id.how_layout);
		WebView page = (WebView) main.findViewById(R.id.service_page_webView);
		assertEquals(UrlConfig.loadServceWebUrl, shadowOf(page).getLastLoadedUrl());

		// a link to the page itself only reloads it
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, UrlConfig.loadServceWebUrl);
		assertNothingStarted(main);

		String link = firstLink(UrlConfig.loadServceWebUrl);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		ServiceWebViewActivity service = next(main, ServiceWebViewActivity.class);
		assertEquals("服务预约", text(service, R.id.common_title_text));
		assertEquals(link, webUrl(service));
	}
}
