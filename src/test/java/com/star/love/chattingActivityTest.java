/*
 * Tests the chat screen with one partner. The helpers create 小明 and his partner, open the chat,
 * and drive the attach sheet, touches, the looper clock and the options popup. Tests send text,
 * emoji, gallery and camera pictures, voice and location, then check what the server and the local
 * store keep. Others cover loading older rows, clearing the history, reporting, and a failed send.
 * The fields me, her, chat and list are set by users() and openChat() and read by the helpers.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.pull;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshChatListView;
import com.selrivo.controll.MyGlobal;
import com.selrivo.items.MessageItem;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.baidumap.LocationOverlayActivity;
import org.selrivo.util.ChatUtil;
import org.selrivo.util.FileSelectorActivity;
import org.selrivo.util.SmileSpan;

@RunWith(LoveTestRunner.class)
public class chattingActivityTest {
	/**
	 * These are reset in each test by users() and openChat().
	 */
	private int me, her;
	private chattingActivity chat;
	private ListView list;

	/* the phone's pictures as MediaStore lists them */
	public static class Gallery extends ContentProvider {
		/**
		 * The test must set this before the selector queries it.
		 */
		static String[] paths;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Each row's values are given as position plus 1, then the path, then the file size.
			// This only fits a projection that asks for three columns in that order.
			for (int i = 0; i < paths.length; i++)
				c.addRow(new Object[] { i + 1, paths[i], new File(paths[i]).length() });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/* 小明 and his partner: a new 小美 with a photo, or the given id; returns his phone */
	private String users(int partner) {
		// Any partner id other than 0 is used as given, even one the server has no user for.
		her = partner;
		if (her == 0) {
			her = server().addUser(newPhone(), "123456", "小美", 2);
			server().setUserField(her, "photo", "upload/her.jpg");
		}
		String phone = newPhone();
		me = server().addUser(phone, "123456", "小明", 1);
		return phone;
	}

	private void openChat() {
		Intent it = new Intent(app(), chattingActivity.class).putExtra("selectedMemberIdx", "" + her)
				.putExtra("selectedMemberName", "小美");
		chat = Robolectric.buildActivity(chattingActivity.class, it).setup().get();
		// The list is the inner list of the pull-to-refresh view, so item and row see the adapter
		// directly.
		list = ((PullToRefreshChatListView) chat.findViewById(R.id.lvList)).getRefreshableView();
	}

	/* a message from her already in tb_chat */
	private void stored(String content) {
		// The row is written straight into the local store with fileType 1, with no server message
		// behind it.
		MessageItem m = new MessageItem();
		m.setmyID("" + me);
		m.setcoupleID(her);
		m.setfileType(1);
		m.setcontent(content);
		m.setphoto("upload/her.jpg");
		ChatUtil.getInstance().addMsgItem(m);
	}

	private MessageItem item(int i) {
		return (MessageItem) list.getAdapter().getItem(i);
	}

	private View row(int i) {
		// Null as convertView builds a fresh row.
		return list.getAdapter().getView(i, null, list);
	}

	/* the last row once its upload is answered, as tb_chat keeps it */
	private MessageItem sent() throws Exception {
		// The wait ends once the last row has finished uploading. The row is then read back from
		// the store by cid, which yields the msgID the server assigned.
		waitFor(() -> list.getCount() > 0 && !item(list.getCount() - 1).isBeingUpload());
		return ChatUtil.getInstance().getMsgItem("" + item(list.getCount() - 1).getCid());
	}

	/* picks an entry of the attach sheet: 1000 camera, 1001 local pictures, 1002 location */
	private Intent attach(int selected) {
		// Posted work runs first so that the attach button is ready.
		shadowOf(Looper.getMainLooper()).idle();
		chat.findViewById(R.id.chatting_attach_btn).performClick();
		// The first started screen is the attach sheet. Its result carries the chosen entry, and
		// the chat then starts the screen for that entry, which is returned.
		Intent sheet = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra("selected", selected));
		return shadowOf(chat).getNextStartedActivity();
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down and time stamps are equal, and the touch lands at (10, 10) in the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void popupItem(int id) {
		// The popup is created by the loOption click, so myPopUpWindow is only read after it.
		chat.findViewById(R.id.loOption).performClick();
		chat.myPopUpWindow.getContentView().findViewById(id).performClick();
	}

	@Test
	public void sendsTextWithAnEmojiFromThePalette() throws Exception {
		signIn(users(0));
		openChat();
		((EditText) chat.findViewById(R.id.etContent)).setText("你好");
		chat.findViewById(R.id.ivEmoji).performClick();
		// Clicking the e415 palette entry appends its code to the text, so the server stores
		// "你好e415".
		chat.findViewById(R.id.secEmojiPan).findViewWithTag("e415").performClick();
		chat.findViewById(R.id.tvSend).performClick();
		MessageItem m = sent();
		assertEquals("你好e415", server().msgField(m.getmsgID(), "content"));
		Spanned shown = (Spanned) ((TextView) row(0).findViewById(R.id.tvMyContent)).getText();
		// The smiley span starts at index 2, just after the two characters of 你好.
		assertEquals(2, shown.getSpanStart(shown.getSpans(0, shown.length(), SmileSpan.class)[0]));
	}

	@Test
	public void sendsPicturesChosenInTheFileSelector() throws Exception {
		signIn(users(0));
		app().param1 = "1"; // the page number the 讯息 list leaves after a pull up
		openChat();
		Gallery.paths = new String[] { MyGlobal.cache_path + "a.jpg", MyGlobal.cache_path + "b.jpg" };
		// The selector lists these two paths, and the files must exist so that Gallery can report
		// their sizes.
		for (String p : Gallery.paths)
			Files.write(new File(p).toPath(), ("jpeg " + p).getBytes());
		Robolectric.setupContentProvider(Gallery.class, "media");
		Intent pick = attach(1001);
		FileSelectorActivity fs = Robolectric.buildActivity(FileSelectorActivity.class, pick).setup().get();
		GridView grid = (GridView) fs.findViewById(R.id.gv_images);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		// After two taps the title shows 2 chosen out of a limit of 4.
		assertEquals("选择图片(2/4)", ((TextView) fs.findViewById(R.id.tvTitle)).getText().toString());
		fs.findViewById(R.id.b_ok).performClick();
		// The selector's result is handed back to the chat as the answer to the pick intent.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(fs).getResultIntent());
		waitFor(() -> list.getCount() == 2 && !item(1).isBeingUpload());
		for (int i = 0; i < 2; i++) {
			MessageItem m = ChatUtil.getInstance().getMsgItem("" + item(i).getCid());
			assertEquals("2", server().msgField(m.getmsgID(), "fileType"));
			assertEquals(m.getcontent(), server().msgField(m.getmsgID(), "content"));
		}
		// No toast means neither upload reported an error.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsAPhotoFromTheCamera() throws Exception {
		signIn(users(0));
		openChat();
		Intent camera = attach(1000);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is expected to write to the EXTRA_OUTPUT uri. An 8×8 JPEG is written there,
		// and the result is sent with no data intent.
		OutputStream out = app().getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		MessageItem m = sent();
		assertEquals("2", server().msgField(m.getmsgID(), "fileType"));
		assertEquals(m.getcontent(), server().msgField(m.getmsgID(), "content"));
	}

	@Test
	public void sendsAVoiceOnlyWhenHeldLongEnough() throws Exception {
		signIn(users(0));
		openChat();
		View mic = chat.findViewById(R.id.voice_record_bt);
		// Each pass moves both the wall clock and the looper clock by the same amount, so the hold
		// lasts as long whichever clock the recorder reads. A hold of 0 ms is refused and 1100 ms
		// is sent.
		for (int held : new int[] { 0, 1100 }) {
			chat.findViewById(R.id.chatting_mode_btn).performClick();
			touch(mic, MotionEvent.ACTION_DOWN);
			Thread.sleep(held);
			idleFor(held);
			touch(mic, MotionEvent.ACTION_UP);
			idleFor(1200);
			if (held == 0) {
				// The short hold leaves no row behind.
				assertEquals("说话时间太短！", ShadowToast.getTextOfLatestToast());
				assertEquals(0, list.getCount());
			}
		}
		MessageItem m = sent();
		assertEquals("3", server().msgField(m.getmsgID(), "fileType"));
		assertEquals(m.getbigo(), server().msgField(m.getmsgID(), "bigo"));
		assertTrue(Integer.parseInt(m.getbigo()) >= 1);
		assertEquals(m.getbigo() + "\u201C", ((TextView) row(0).findViewById(R.id.tvMyVoiceLength)).getText().toString());
	}

	@Test
	public void aCancelledVoiceLeavesTheMicAndSendingFree() throws Exception {
		signIn(users(0));
		openChat();
		View mic = chat.findViewById(R.id.voice_record_bt), overlay = chat.findViewById(R.id.sec_recording);
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		touch(mic, MotionEvent.ACTION_DOWN);
		long t = SystemClock.uptimeMillis();
		// Releasing above the button cancels the recording.
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -50, 0)); // slid up off the button
		idleFor(1200);
		// A new press must open the overlay again, so the cancel did not leave the mic stuck.
		touch(mic, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		touch(mic, MotionEvent.ACTION_CANCEL); // the system takes the touch away
		idleFor(1200);
		// After ACTION_CANCEL the overlay closes; the text send that follows checks that sending
		// still works.
		assertEquals(View.GONE, overlay.getVisibility());
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		((EditText) chat.findViewById(R.id.etContent)).setText("你好");
		chat.findViewById(R.id.tvSend).performClick();
		assertEquals("你好", server().msgField(sent().getmsgID(), "content"));
	}

	@Test
	public void sendsTheLocationAndShowsItWhenTapped() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// The fix is injected before the chat opens, so the location entry finds it right away.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		signIn(users(0));
		openChat();
		attach(1002);
		MessageItem m = sent();
		// The location is sent as "latitude,longitude".
		assertEquals("31.23,121.47", server().msgField(m.getmsgID(), "content"));
		row(0).findViewById(R.id.myPositionLayout).performClick();
		// Tapping the row opens the map screen, which shows the same coordinates on two lines.
		Activity map = Robolectric.buildActivity(LocationOverlayActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("我的位置", ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("纬度 31.23\n经度 121.47", ((TextView) map.findViewById(R.id.tvLocation)).getText().toString());
	}

	@Test
	public void pullingDownLoadsOlderRows() throws Exception {
		signIn(users(0));
		// Twelve local rows are stored: 第0条 to 第11条.
		for (int i = 0; i < 12; i++)
			stored("第" + i + "条");
		openChat();
		// The chat opens with the newest 10, so the first row is 第2条. Pulling down at the top
		// loads the 2 older rows.
		assertEquals(10, list.getCount());
		assertEquals("第2条", item(0).getcontent());
		list.setSelection(0);
		pull(list, false);
		assertEquals(12, list.getCount());
		assertEquals("第0条", item(0).getcontent());
	}

	@Test
	public void clearDeletesBothSidesOfTheHistory() throws Exception {
		String phone = users(0);
		int other = server().addUser(newPhone(), "123456", "阿花", 2);
		// Messages in both directions between me and her are created, plus one from another user
		// that must survive the clear.
		int in = server().addMessage(her, me, 1, "在吗", 0), out = server().addMessage(me, her, 1, "在", 0);
		int kept = server().addMessage(other, me, 1, "嗨", 0);
		stored("在吗");
		signIn(phone);
		openChat();
		popupItem(R.id.tvClear);
		waitFor(() -> "清空记录成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());
		assertTrue(ChatUtil.getInstance().getMsgItems("" + me, "" + her, null).isEmpty());
		// After clearing, both of her messages are gone from the server and the local store, while
		// 阿花's is kept.
		assertNull(server().msgField(in, "content"));
		assertNull(server().msgField(out, "content"));
		assertNotNull(server().msgField(kept, "content"));
	}

	@Test
	public void reportNamesThePartner() throws Exception {
		signIn(users(0));
		openChat();
		popupItem(R.id.tvReport);
		// The report screen opens with title 举报. Once it is sent, the report stored for me names
		// her as coupleID.
		final feedbackMainActivity f = Robolectric.buildActivity(feedbackMainActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		assertEquals("举报", ((TextView) f.findViewById(R.id.tvTitle)).getText().toString());
		((EditText) f.findViewById(R.id.etContent)).setText("发广告");
		f.findViewById(R.id.b_send).performClick();
		waitFor(() -> f.isFinishing());
		assertEquals("" + her, server().reportField(me, "coupleID"));
		assertEquals("发广告", server().reportField(me, "content"));
	}

	@Test
	public void aFailedSendLeavesNoRow() throws Exception {
		// Partner 999999 is never created on the server, so sending to it fails.
		signIn(users(999999));
		openChat();
		((EditText) chat.findViewById(R.id.etContent)).setText("你好");
		chat.findViewById(R.id.tvSend).performClick();
		// The row appears as soon as Send is pressed, then is removed when the failure is
		// reported, and nothing stays in the store.
		assertEquals(1, list.getCount());
		waitFor(() -> "发送失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());
		assertTrue(ChatUtil.getInstance().getMsgItems("" + me, "" + her, null).isEmpty());
	}
}
