/*
 * Drives the post-composing flow end to end against the test server. One test checks that the
 * feed's add button asks for a profile photo, then a complete profile, before anything else opens.
 * Another adds text, three gallery images and a recorded voice clip, posts them, then checks the
 * feed, the poster's own list and the uploaded bytes. A third checks that an unreadable recording
 * or a closed recorder leaves no voice length behind. Activity results are handed back by hand
 * with receiveResult, and the main looper is advanced so timers and dialogs run.
 */
package com.star.love;

import static com.star.love.DongtaimainActivityTest.openFeed;
import static com.star.love.DongtaimainActivityTest.row;
import static com.star.love.DongtaimainActivityTest.text;
import static com.star.love.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.controll.MyGlobal;
import com.selrivo.items.TalkList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(LoveTestRunner.class)
public class DongtaiAddActivityTest {

	/** A w×h image file in the app's cache, as the gallery or camera would hand it over. */
	static String image(String name, int w, int h) throws Exception {
		// Written on the JVM with ImageIO as a blank PNG, so only the size differs between files.
		File f = new File(MyGlobal.cache_path, name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void noPhotoThenIncompleteProfileDialogsComeFirst() throws Exception {
		String me = newUser("阿明", 1);
		server().addTalk(server().addUser(newPhone(), "123456", "小芳", 2), "你好", "", "", 0);
		signIn(me);
		Activity feed = (Activity) openFeed().getContext();
		feed.findViewById(R.id.i_add).performClick();
		assertEquals("来一张头像吧！", dialogMessage());
		// Declining the photo request brings up a second prompt once the looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不展示自己了？", dialogMessage());

		// After a photo is set and the user signs in again, the photo prompt is gone and the
		// incomplete-profile prompt takes its place.
		server().setUserField(app().user.getuserID(), "photo", "upload/me.jpg");
		signIn(me);
		feed.findViewById(R.id.i_add).performClick();
		assertEquals("花6秒钟让我们了解您", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PersonInfoActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		// Accepting opens PersonInfoActivity and nothing further, so the post screen is not
		// started.
		assertNull(shadowOf(feed).getNextStartedActivity());
	}

	@Test
	public void postsTextImagesAndARecordedVoice() throws Exception {
		String me = newPhone();
		int id = server().addUser(me, "123456", "阿明", 1), her = server().addUser(newPhone(), "123456", "小芳", 2);
		server().addTalk(her, "你好", "", "", 0);
		// Filling these fields completes the profile, so the add button opens the post screen
		// directly instead of a dialog.
		String[] profile = { "photo", "upload/me.jpg", "age", "28", "livingName", "北京", "height", "175", "weight", "65",
				"education", "4", "marriage", "1", "nationality", "1", "religion", "1", "ddy", "1" };
		for (int i = 0; i < profile.length; i += 2)
			server().setUserField(id, profile[i], profile[i + 1]);
		signIn(me);
		ListView feed = openFeed();
		Activity main = (Activity) feed.getContext();
		main.findViewById(R.id.i_add).performClick();
		DongtaiAddActivity add = Robolectric.buildActivity(DongtaiAddActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) add.findViewById(R.id.etContent)).setText("今天天气很好");

		add.findViewById(R.id.t_image).performClick();
		// Result 1001 from the action sheet takes the local-image route, which starts the file
		// selector whose result follows.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("selected", 1001));
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(image("p1.png", 64, 48));
		picked.add(image("p2.png", 48, 64));
		picked.add(image("p3.png", 32, 32));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("sel_images", picked));
		// Three picks of different shapes each appear as a thumbnail.
		assertEquals(3, ((ViewGroup) add.findViewById(R.id.l_images)).getChildCount());

		add.findViewById(R.id.t_voice).performClick();
		Intent rec = shadowOf(add).getNextStartedActivity();
		// Robolectric reads no duration from a file: give the recorded file's length as the real retriever would
		ShadowMediaMetadataRetriever.addMetadata(MyGlobal.cache_path + "voice_record1.mp3",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "2600");
		final voiceAddActivity voice = Robolectric.buildActivity(voiceAddActivity.class, rec).setup().get();
		// Two seconds of recording time pass before saving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		voice.findViewById(R.id.b_save).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(() -> voice.isFinishing());
		// The recorder's result is handed back to the post screen by hand. A 2600 ms recording is
		// expected to show as 3 seconds.
		shadowOf(add).receiveResult(rec, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		assertEquals("语音 3''", text(add.getWindow().getDecorView(), R.id.t_voice));

		// This talk is added while the draft is open, so the feed must reload after posting to
		// show it at the top.
		server().addTalk(her, "新来的", "", "", 0);
		add.findViewById(R.id.t_send).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("发布成功。", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "新来的".equals(text(row(feed, 0), R.id.tvItemTitle)));

		Intent it = new Intent(app(), taDongtaiActivity.class).putExtra("cIdx", id);
		taDongtaiActivity mine = Robolectric.buildActivity(taDongtaiActivity.class, it).setup().get();
		final ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.lvList)).getRefreshableView();
		waitFor(() -> lv.getCount() > 1);
		assertEquals("今天天气很好", text(row(lv, 0), R.id.tvItemTitle));
		// Paths come from the talk's comma-joined imagePath and are fetched from the server's base
		// URL to compare with the picked files.
		String[] stored = ((TalkList) lv.getAdapter().getItem(1)).getimagePath().split(",");
		for (int i = 0; i < picked.size(); i++) // in the order they were added
			assertArrayEquals(Files.readAllBytes(new File(picked.get(i)).toPath()),
					new URL(server().baseUrl() + stored[i]).openStream().readAllBytes());
		assertEquals(3, ((ViewGroup) row(lv, 0).findViewById(R.id.secImages)).getChildCount());
		assertEquals("3''", text(row(lv, 0), R.id.tv_voice));
	}

	@Test
	public void anUnreadableOrClosedRecordingGivesNoVoice() throws Exception {
		// Saving a recording whose length can't be read shows the failure toast and finishes.
		voiceAddActivity voice = Robolectric.buildActivity(voiceAddActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		voice.findViewById(R.id.b_save).performClick(); // no duration can be read from the file
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("不能录音！", ShadowToast.getTextOfLatestToast());
		assertEquals(true, voice.isFinishing());

		ShadowMediaMetadataRetriever.addMetadata(MyGlobal.cache_path + "voice_record1.mp3",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "2600");
		voice = Robolectric.buildActivity(voiceAddActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Closing with a readable recording still cancels and stores no voice length.
		voice.findViewById(R.id.b_close).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(voice).getResultCode());
		assertEquals("", app().readHistory("mp3second"));
	}
}
