/*
 * Tests the favour screen and its two lists, 我锁的 and 锁我的. A lock made twice counts once, and a row
 * can lock back and open the user page. A tab tapped while loading still ends with the list under
 * its header, and a failed page is asked for again. Helpers lock a user through post, refresh
 * badge counts before reading favorCount, open the screen on the second list, and read a row's
 * title. The background of i_top shows the current tab: suo1 for 我锁的, suo2 for 锁我的.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.post;
import static com.star.love.TestSupport.pull;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static com.star.love.likeSelActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoveTestRunner.class)
public class souMainActivityTest {

	/**
	 * Fails unless the server answers content "1", even for a user who is already locked.
	 */
	static void lock(int whom) throws Exception {
		RequestParams params = new RequestParams();
		params.put("coupleID", String.valueOf(whom));
		params.put("isFavor", "1");
		assertEquals("1", post(MyHttpConnection.favoriteCouple, params).getString("content"));
	}

	/**
	 * Badge counts are fetched first, so the preference read after them is current.
	 */
	static String favorBadge() throws Exception {
		post(MyHttpConnection.getBadgeCountList, null);
		return MyUtil.getStringPreferences(app(), "favorCount");
	}

	/* opens the screen on 锁我的 once its first list (我锁的) has come */
	static souMainActivity openWhoLocksMe() throws Exception {
		final souMainActivity s = Robolectric.buildActivity(souMainActivity.class).setup().get();
		// i_top gets a background only when the first list has arrived; the tab is switched only
		// then, so the two loads do not overlap.
		waitFor(() -> s.i_top.getBackground() != null);
		s.findViewById(R.id.t_tasuo).performClick();
		waitFor(() -> picture(s.i_top) == R.drawable.suo2);
		return s;
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.tvItemTitle)).getText().toString();
	}

	@Test
	public void aLockTwiceCountsOnceAndShowsInTheOthersList() throws Exception {
		String herPhone = newPhone();
		int her = server().addUser(herPhone, "123456", "小丽", 2);
		signIn(newUser("小明", 1));
		lock(her);
		lock(her);
		signIn(herPhone);
		// Two locks show as one on her badge, and opening her 锁我的 list resets it to "0".
		assertEquals("1", favorBadge());
		ListView list = openWhoLocksMe().actualListView;
		assertEquals(2, list.getChildCount()); // the list's header and 小明
		assertEquals("小明", title(list.getChildAt(1)));
		assertEquals("0", favorBadge());
	}

	@Test
	public void locksBackFromTheRowAndOpensTheUsersPage() throws Exception {
		String herPhone = newPhone();
		final int her = server().addUser(herPhone, "123456", "小丽", 2);
		String phone = newUser("小明", 1);
		signIn(phone);
		final int me = app().user.getuserID();
		signIn(herPhone);
		lock(me);
		signIn(phone);

		final souMainActivity s = openWhoLocksMe();
		final ListView list = s.actualListView;
		View row = list.getChildAt(1);
		assertEquals("小丽", title(row));
		// icon_message means she is not yet locked back; clicking r_suo must add the favour on the
		// server and clear page_f.
		assertEquals(R.drawable.icon_message, picture(row.findViewById(R.id.i_suo)));
		row.findViewById(R.id.r_suo).performClick();
		waitFor(() -> server().favours(me, her) && !app().page_f);

		// On 我锁的 the same row now shows the pressed icon.
		s.findViewById(R.id.t_suo).performClick();
		waitFor(() -> picture(s.i_top) == R.drawable.suo1);
		row = list.getChildAt(1);
		assertEquals("小丽", title(row));
		assertEquals(R.drawable.icon_message_pressed, picture(row.findViewById(R.id.i_suo)));

		// Position 1, because position 0 is the header.
		list.performItemClick(row, 1, 0);
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(UserDetailActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals(String.valueOf(her), app().tempId);
		assertEquals("小丽", app().m_CoupleIntro.getnickName());
	}

	@Test
	public void aTabTappedWhileTheListLoadsLeavesTheListUnderItsHeader() throws Exception {
		int her = server().addUser(newPhone(), "123456", "小丽", 2);
		signIn(newUser("小明", 1));
		lock(her);
		final souMainActivity s;
		// The tab is tapped while the first list is loading; the test expects the screen to end on
		// suo1 with 小丽 right under the header.
		synchronized (server()) { // the first list (我锁的) is still on its way
			s = Robolectric.buildActivity(souMainActivity.class).setup().get();
			s.findViewById(R.id.t_tasuo).performClick();
		}
		waitFor(() -> s.i_top.getBackground() != null);
		assertEquals(R.drawable.suo1, picture(s.i_top));
		assertEquals("小丽", title(s.actualListView.getChildAt(1)));
	}

	@Test
	public void aFailedPageIsAskedForAgain() throws Exception {
		signIn(newUser("小明", 1));
		for (int i = 0; i <= 10; i++)
			lock(server().addUser(newPhone(), "123456", "小丽" + i, 2));
		final souMainActivity s = Robolectric.buildActivity(souMainActivity.class).setup().get();
		// Eleven locks give a first page of ten, which leaves one for the next page.
		waitFor(() -> s.arrayFavorList.size() == 10);
		final Handler real = s.handler;
		final boolean[] failed = { false };
		// The wrapper marks the reply as a server error before the real handler sees it, so the
		// screen handles a failed page.
		s.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				m.getData().putInt("state", MyHttpConnection.NET_RESULT_ERROR_SERVER); // the network lost the page
				real.handleMessage(m);
				failed[0] = true;
			}
		};
		pull(s.actualListView, true);
		waitFor(() -> failed[0]);
		s.handler = real;
		// With the real handler back, this pull must request the same page again and bring the
		// list to 11.
		pull(s.actualListView, true);
		// Also stops if isMore goes false, so a lost page fails the assert below instead of
		// hanging.
		waitFor(() -> s.arrayFavorList.size() > 10 || !s.isMore);
		assertEquals(11, s.arrayFavorList.size());
	}
}
