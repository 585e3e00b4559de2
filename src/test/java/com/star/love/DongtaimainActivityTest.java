/*
 * Runs the feed screen DongtaimainActivity under Robolectric against the server from TestSupport,
 * after seeding users, talks and contacts there and signing in. openFeed builds the activity and
 * waits until the list holds more than its header. row turns a talk index into the on-screen
 * child, and text reads one TextView of that row. Other test classes reuse these three static
 * helpers. The tests cover how the newest page renders, paging by pull-up, like and unlike, voice
 * playback, and text that contains spaces.
 */
package com.star.love;

import static com.star.love.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.TalkList;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(LoveTestRunner.class)
public class DongtaimainActivityTest {

	/** Opens the feed and waits for its first page. */
	static ListView openFeed() throws Exception {
		// setup() takes the activity through create, start and resume; the talks arrive
		// asynchronously, so the caller must wait for them.
		DongtaimainActivity a = Robolectric.buildActivity(DongtaimainActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvList)).getRefreshableView();
		// getCount counts the header too, so a value above 1 means at least one talk row has been
		// filled in.
		waitFor(() -> lv.getCount() > 1);
		return lv;
	}

	/** The row on screen of talk i (the list's header comes first). */
	static View row(ListView lv, int i) {
		// Adds the header count and subtracts the first visible position, e.g. with one header and
		// position 0 on top, talk 0 is child 1; with position 3 on top, talk 5 is child 5 + 1 - 3
		// = 3. Rows scrolled off screen give null.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheNewestTalksOfTheOtherSexAndPullUpLoadsTheNextPage() throws Exception {
		String me = newUser("阿明", 1);
		int her = server().addUser(newPhone(), "123456", "小芳", 2);
		server().setUserField(her, "age", "25");
		server().setUserField(her, "education", "4");
		// Eleven talks numbered 0 to 10; only talk 10, the newest, carries five image names and a
		// voice whose last argument, 7, is its length.
		for (int i = 0; i <= 10; i++)
			server().addTalk(her, "第" + i + "条", i == 10 ? "a.jpg,b.jpg,c.jpg,d.jpg,e.jpg" : "", i == 10 ? "v.mp3" : "", 7);
		// A talk by a second user with the viewer's own sex value 1; the page checked below shows
		// only the other user's talks.
		server().addTalk(server().addUser(newPhone(), "123456", "阿强", 1), "男的", "", "", 0);
		signIn(me);
		String friend = newPhone();
		// The viewer and the author both list the same phone, which makes the single shared
		// contact shown as 1位熟人 below.
		server().addContact(app().user.getuserID(), friend);
		server().addContact(her, friend);

		ListView lv = openFeed();
		// Header plus ten talks: the first page holds talks 10 down to 1, newest first.
		assertEquals(11, lv.getCount());
		View first = row(lv, 0);
		assertEquals("第10条", text(first, R.id.tvItemTitle));
		assertEquals("小芳", text(first, R.id.tv_name));
		assertEquals("25岁", text(first, R.id.tv_age));
		assertEquals("本科", text(first, R.id.tv_education));
		assertEquals(MyUtil.getDate(System.currentTimeMillis()), text(first, R.id.tv_time));
		// Five image names were stored, but the row shows four thumbnails.
		assertEquals(4, ((ViewGroup) first.findViewById(R.id.secImages)).getChildCount());
		assertEquals("7''", text(first, R.id.tv_voice));
		assertEquals("0 likes", text(first, R.id.tv_like));
		assertEquals("1位熟人", text(first, R.id.tv_link));

		// Pulling up asks for the next page; position 11 (header plus ten) is its first row, the
		// oldest talk 0.
		pull(lv, true);
		waitFor(() -> lv.getCount() > 11);
		assertEquals("第0条", ((TalkList) lv.getItemAtPosition(11)).getcontent());
		final DongtaimainActivity a = (DongtaimainActivity) lv.getContext();
		// Keeps pulling until isMore turns false; each wait also ends when the flag drops, so a
		// last pull that adds no rows still ends the loop.
		while (a.isMore) {
			final int n = lv.getCount();
			pull(lv, true);
			waitFor(() -> lv.getCount() > n || !a.isMore);
		}
		// No toast means paging ended without any message shown to the user.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeAndUnlikeChangeTheCount() throws Exception {
		String me = newUser("阿明", 1), herPhone = newPhone();
		int her = server().addUser(herPhone, "123456", "小芳", 2);
		int talk = server().addTalk(her, "点赞", "", "", 0);
		signIn(me);
		ListView lv = openFeed();
		View like = row(lv, 0).findViewById(R.id.l_like);
		like.performClick();
		// Waits for the app's voice_start flag to clear before the row is read again.
		waitFor(() -> !app().voice_start);
		assertEquals("1 likes", text(row(lv, 0), R.id.tv_like));
		assertEquals("1", server().talkField(talk, "zanCount"));

		// A second click on the same view takes the like back, down to zero on screen and on the
		// server.
		like.performClick();
		waitFor(() -> !app().voice_start);
		assertEquals("0 likes", text(row(lv, 0), R.id.tv_like));
		assertEquals("0", server().talkField(talk, "zanCount"));

		// As the author, the badge request stores a zanCount of "1" in preferences, even though
		// the like was taken back.
		signIn(herPhone);
		post(MyHttpConnection.getBadgeCountList, null);
		assertEquals("1", MyUtil.getStringPreferences(app(), "zanCount"));
	}

	@Test
	public void tappingTheVoicePlaysTheServedFile() throws Exception {
		String her = newUser("小芳", 2);
		signIn(her);
		File mp3 = new File(MyGlobal.cache_path, "talk.mp3");
		Files.write(mp3.toPath(), "ID3 voice".getBytes());
		RequestParams params = new RequestParams();
		params.put("content", "听听");
		params.put("bigo", "2");
		params.put("voice", mp3);
		// Uploads the voice file through the same insertTalk request the app uses.
		post(MyHttpConnection.insertTalk, params);
		signIn(newUser("阿明", 1));
		ListView lv = openFeed();
		// Position 1 is the first talk after the header, the one just posted.
		final TalkList talk = (TalkList) lv.getItemAtPosition(1);
		String url = MyHttpConnection.server_img + talk.getvoicePath();
		// The file served at server_img plus voicePath matches the uploaded bytes exactly.
		assertArrayEquals(Files.readAllBytes(mp3.toPath()), new URL(url).openStream().readAllBytes());

		// Robolectric's player knows no media by itself: tell it the served file lasts 2 s
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Keeps the shadow of the player that the click creates; a one-element array lets the
		// lambda store it.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		row(lv, 0).findViewById(R.id.r_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // prepared off the main thread
		assertEquals(DataSource.toDataSource(url), player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertTrue(talk.isPlaying());
		// Advancing 3 s passes the 2 s length set above, so playback completes and clears both
		// isPlaying and voice_start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(talk.isPlaying());
		assertFalse(app().voice_start);
	}

	@Test
	public void spacesInATalkAndANameStayInTheFeed() throws Exception {
		String me = newUser("阿明", 1);
		// Spaces in both the content and the nickname must survive storage, the feed request and
		// rendering unchanged.
		server().addTalk(server().addUser(newPhone(), "123456", "Mary Lee", 2), "good morning all", "", "", 0);
		signIn(me);
		View first = row(openFeed(), 0);
		assertEquals("good morning all", text(first, R.id.tvItemTitle));
		assertEquals("Mary Lee", text(first, R.id.tv_name));
	}
}
