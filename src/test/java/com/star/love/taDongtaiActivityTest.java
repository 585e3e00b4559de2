/*
 * Drives the talk-list screen with Robolectric against the test backend. Each test signs in a
 * fresh user, seeds talks on the server and opens the screen the way its callers do. It then
 * checks the rows, the server's record after a delete or a like, and voice playback after the list
 * shrinks.
 */
package com.star.love;

import static com.star.love.DongtaimainActivityTest.row;
import static com.star.love.DongtaimainActivityTest.text;
import static com.star.love.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.items.TalkList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(LoveTestRunner.class)
public class taDongtaiActivityTest {

	/* as wodermainActivity (call_type 0, one's own) and UserDetailActivity (1) open it */
	private static taDongtaiActivity open(int cIdx, int callType) throws Exception {
		Intent it = new Intent(app(), taDongtaiActivity.class).putExtra("cIdx", cIdx).putExtra("call_type", callType);
		final taDongtaiActivity a = Robolectric.buildActivity(taDongtaiActivity.class, it).setup().get();
		waitFor(() -> list(a).getCount() > 1);
		return a;
	}

	private static ListView list(taDongtaiActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lvList)).getRefreshableView();
	}

	@Test
	public void ownListPagesToItsEndAndDeletesATalkAfterTheConfirm() throws Exception {
		signIn(newUser("阿明", 1));
		int me = app().user.getuserID(), newest = 0;
		for (int i = 0; i <= 10; i++)
			newest = server().addTalk(me, "第" + i + "条", "", "", 0);
		final taDongtaiActivity a = open(me, 0);
		final ListView lv = list(a);
		assertEquals("我的动态", text(a.getWindow().getDecorView(), R.id.tvTitle));
		// There are eleven talks but the backend serves ten per page, so the count is ten rows
		// plus the header.
		assertEquals(11, lv.getCount());

		// The first pull from the end loads page two, which holds only the oldest talk, so the
		// count becomes 12. The second pull finds nothing: isMore turns false and no toast
		// appears.
		pull(lv, true);
		waitFor(() -> lv.getCount() == 12);
		pull(lv, true);
		waitFor(() -> !a.isMore);
		assertEquals(12, lv.getCount());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Scrolls to position 1 so that row 0 is the newest talk, since talks come newest first.
		// Deleting it leaves 第9条 on top.
		lv.setSelection(1);
		waitFor(() -> lv.getFirstVisiblePosition() <= 1);
		row(lv, 0).findViewById(R.id.tv_del).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除这条动态吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> lv.getCount() == 11 && "第9条".equals(text(row(lv, 0), R.id.tvItemTitle)));
		// The server drops a deleted talk entirely, so every field of it reads null.
		assertNull(server().talkField(newest, "content"));
	}

	@Test
	public void anothersListOffersLikeButNoDelete() throws Exception {
		signIn(newUser("阿明", 1));
		int her = server().addUser(newPhone(), "123456", "小芳", 2);
		int talk = server().addTalk(her, "她的", "", "", 0);
		taDongtaiActivity a = open(her, 1);
		ListView lv = list(a);
		assertEquals("她的动态", text(a.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_del).getVisibility());
		// A like shows in the row's label and in the server's zanCount for the talk.
		row(lv, 0).findViewById(R.id.l_like).performClick();
		waitFor(() -> !app().voice_start);
		assertEquals("1 likes", text(row(lv, 0), R.id.tv_like));
		assertEquals("1", server().talkField(talk, "zanCount"));
	}

	@Test
	public void aVoiceTappedAfterARefreshWithFewerTalksPlays() throws Exception {
		signIn(newUser("阿明", 1));
		int me = app().user.getuserID();
		// Both talks share one voice file, registered with the media player shadow as 2000 ms long
		// with no preparation delay.
		server().addTalk(me, "一", "", "v.mp3", 2);
		server().addTalk(me, "二", "", "v.mp3", 2);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MyHttpConnection.server_img + "v.mp3"),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		final ListView lv = list(open(me, 0));
		row(lv, 1).findViewById(R.id.r_voice).performClick(); // plays 一
		row(lv, 1).findViewById(R.id.r_voice).performClick(); // and stops it
		row(lv, 0).findViewById(R.id.tv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the delete the list holds the header and one talk. That talk's adapter item, at
		// position 1, must be playing.
		waitFor(() -> lv.getCount() == 2);
		row(lv, 0).findViewById(R.id.r_voice).performClick();
		assertTrue(((TalkList) lv.getItemAtPosition(1)).isPlaying());
	}
}
