package com.hp.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.hp.SunshineDoctor.R;
import com.hp.activity.FeedBackActivity;
import com.hp.activity.MainActivity;
import com.hp.activity.SetActivity;
import com.hp.activity.SetWebViewActivity;
import com.hp.config.UrlConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** 设置: checking for updates, 意见反馈, 帮助 and 关于我们. */
public class SettingsTest extends AccountSteps {

	/** 设置 from the 我的 tab of a visitor. */
	private static SetActivity openSettings() {
		MainActivity main = myPage(enterAsVisitor());
		click(main, R.id.common_right_img);
		SetActivity set = next(main, SetActivity.class);
		assertEquals("设置", text(set, R.id.common_title_text));
		return set;
	}

	/** The last alert dialog shown, unless it is a loading dialog. */
	private static AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	@Test
	public void theLatestVersionIsSaidToBeTheLatest() {
		SetActivity set = openSettings();
		assertEquals("1.0", text(set, R.id.set_version_code));
		click(set, R.id.set_version_update);
		awaitToast("当前已为最新版本");
		assertNull(updateDialog());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		withSdCard();
		final SetActivity set = openSettings();
		settle(); // the main screen's own check at its start is answered before the newer version is published
		System.setProperty("hp.server.publish", "1.1");
		try {
			click(set, R.id.set_version_update);
			waitFor("the update dialog", new Condition() {
				public boolean holds() {
					return updateDialog() != null;
				}
			});
			AlertDialog dialog = updateDialog();
			assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
			assertEquals("修复已知问题，新增在线问诊。", shadowOf(dialog).getMessage().toString());
			assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			waitFor("the installer", new Condition() {
				public boolean holds() {
					return shadowOf(set).peekNextStartedActivity() != null;
				}
			});
			Intent install = shadowOf(set).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertEquals("阳光医生.apk", apk.getName());
			assertArrayEquals(get(UrlConfig.ip + "/download/app-1.1.apk"), Files.readAllBytes(apk.toPath()));
		} finally {
			System.clearProperty("hp.server.publish");
		}
	}

	@Test
	public void feedbackIsSentAndKept() {
		SetActivity set = openSettings();
		click(set, R.id.set_feed_back);
		FeedBackActivity feedBack = next(set, FeedBackActivity.class);
		assertEquals("意见反馈", text(feedBack, R.id.common_title_text));
		String advice = "希望增加夜间模式，晚上看文章太亮了。" + freshPhone();
		type(feedBack, R.id.activity_feed_back_advice, advice);
		click(feedBack, R.id.activity_feed_back_submit);
		awaitToast("提交成功");
		assertEquals("", text(feedBack, R.id.activity_feed_back_advice));
		assertTrue(getText(UrlConfig.ip + "/page/feedback").contains(advice));
	}

	/** The feedback must be longer than ten characters (after trimming); shorter is refused and nothing is sent. */
	@Test
	public void emptyOrShortFeedbackIsRefused() {
		FeedBackActivity feedBack = start(FeedBackActivity.class);
		for (String advice : new String[] { "", "          ", "一二三四五六七八九十", "  一二三四五六七八九十  " }) {
			type(feedBack, R.id.activity_feed_back_advice, advice);
			click(feedBack, R.id.activity_feed_back_submit);
			assertEquals("[" + advice + "]", "意见内容小于10个字", toast());
		}
		assertNothingMoreShown(4);
	}

	@Test
	public void helpAndAboutOpenTheirPagesUnderTheirTitles() {
		SetActivity set = openSettings();
		click(set, R.id.set_help);
		SetWebViewActivity help = next(set, SetWebViewActivity.class);
		assertEquals("帮助", text(help, R.id.common_title_text));
		assertEquals(UrlConfig.getHelpUrl, webUrl(help));

		click(set, R.id.set_about_us);
		SetWebViewActivity about = next(set, SetWebViewActivity.class);
		assertEquals("关于我们", text(about, R.id.common_title_text));
		assertEquals(UrlConfig.getAboutUsUrl, webUrl(about));
	}
}
