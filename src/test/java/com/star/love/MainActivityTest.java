/*
 * Covers MainActivity and the welcome flow that leads to it. The checks are: the last intro page
 * opens four tabs with set titles and screens, badge counts come from the server, a newer release
 * on the server brings an update dialog and a download, and a token the server does not know
 * brings a login prompt. dialogTitled returns the latest AlertDialog only if it is showing and has
 * the given title, else null, so waitFor can poll for it. The release tests set the server back to
 * 1.0.0 with an empty file in finally, whatever the outcome.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

@RunWith(LoveTestRunner.class)
public class MainActivityTest {

	private static AlertDialog dialogTitled(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog is null before any dialog; the isShowing check keeps an older,
		// dismissed dialog with the same title from matching.
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString()) ? d : null;
	}

	@Test
	public void startGoesFromTheIntroPagesToFourTabs() throws Exception {
		final welcome_activity w = Robolectric.buildActivity(welcome_activity.class).setup().get();
		// Page 3 is the fourth intro page; its next button finishes the welcome screen and starts
		// the next activity.
		w.pages.get(3).findViewById(R.id.i_next).performClick();
		waitFor(() -> w.isFinishing());
		Intent it = shadowOf(w).getNextStartedActivity();
		// The -1 default would show up if the call_type extra were absent.
		assertEquals(0, it.getIntExtra("call_type", -1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		String[] titles = { "动态", "偶遇", "讯息", "我的" };
		Class<?>[] screens = { DongtaimainActivity.class, likeSelActivity.class, chatmainActivity.class, wodermainActivity.class };
		// Each tab is found by its title as tag, then both its indicator text and the class its
		// content intent targets are checked.
		for (int i = 0; i < 4; i++) {
			ShadowTabSpec tab = shadowOf(tabs.getSpecByTag(titles[i]));
			assertEquals(titles[i], ((TextView) tab.getIndicatorAsView().findViewById(R.id.ivTabTitle)).getText());
			assertEquals(screens[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void badgesShowTheStandInsCounts() throws Exception {
		String her = newUser("小红", 2);
		signIn(her);
		int herId = app().user.getuserID();
		signIn(newUser("小明", 1));
		RequestParams params = new RequestParams();
		params.put("coupleID", String.valueOf(herId));
		params.put("isFavor", "1");
		// One user favors the other; the server answers content "1" on success.
		assertEquals("1", TestSupport.post(MyHttpConnection.favoriteCouple, params).getString("content"));

		signIn(her);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Badges load asynchronously; the favor shows as "1" on tvMyCount, while tvMsgCount stays
		// GONE with no messages.
		waitFor(() -> main.tvMyCount.getVisibility() == View.VISIBLE);
		assertEquals("1", main.tvMyCount.getText().toString());
		assertEquals(View.GONE, main.tvMsgCount.getVisibility());
	}

	@Test
	public void offersTheNewVersionAndDownloadsIt() throws Exception {
		byte[] release = "release-1.0.1".getBytes("UTF-8");
		server().setRelease("1.0.1", "修复若干问题", release);
		try {
			signIn(newUser("小明", 1));
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Advances the main looper 2 s so that delayed work posted at start has run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(() -> dialogTitled("发现新版本") != null);
			// The positive button starts the download.
			dialogTitled("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final Intent[] install = new Intent[1];
			waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
			// The installer intent carries the APK type, and its file has the release bytes and
			// sits directly in cache_path, which ends with "/".
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertArrayEquals(release, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
			assertEquals(MyGlobal.cache_path, new File(install[0].getData().getPath()).getParent() + "/");
		} finally {
			server().setRelease("1.0.0", "", new byte[0]);
		}
	}

	@Test
	public void aFailedDownloadOpensNoInstaller() throws Exception {
		server().setRelease("1.0.2", "", "release-1.0.2".getBytes("UTF-8"));
		try {
			signIn(newUser("小明", 1));
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(() -> dialogTitled("发现新版本") != null);
			server().setRelease("1.0.3", "", "release-1.0.3".getBytes("UTF-8")); // 1.0.2 is no longer served
			dialogTitled("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits for either the failure toast or a started activity, so a wrong outcome also
			// ends the wait, then asserts that nothing was started.
			waitFor(() -> "下载失败。".equals(ShadowToast.getTextOfLatestToast()) || shadowOf(main).peekNextStartedActivity() != null);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			server().setRelease("1.0.0", "", new byte[0]);
		}
	}

	@Test
	public void unknownTokenLeadsToTheLoginScreen() throws Exception {
		// Nothing is signed in here, and the dialog titled 提示 appears once the server rejects the
		// token.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> dialogTitled("提示") != null);
		dialogTitled("提示").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work posted by the click before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dengluActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, main.isFinishing());
	}
}
