/*
 * Robolectric tests for what happens after the backend server creates a message, like or favour
 * for the signed-in user: the app receives it, stores it through ChatUtil, and shows it as rows,
 * notifications, badge counts or dialogs. Each test first waits for a push client id, then signs
 * in with it through signInHere. It then changes server state with BackendServer calls and polls
 * with waitFor until the app has caught up. The partner is built by partner(), except in two tests
 * that need her token or a particular nickname. stored() reads the local store that most of the
 * assertions inspect.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.post;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.selrivo.util.ChatUtil;

@RunWith(LoveTestRunner.class)
public class PushIgtReceiverTest {

	/* signs in on this phone once its push client id is known; the notice switches start on, as MainActivity sets them */
	private static int signInHere(String phone) throws Exception {
		// signIn sends readHistory("clientId") with PhoneLogin, so waiting here makes sure the
		// server links this login to a real push client id.
		waitFor(() -> app().readHistory("clientId").length() > 0);
		signIn(phone);
		// This runs after signIn because app().user only holds the new id once the login answer
		// has been saved.
		ChatUtil.getInstance().setPrivate(app().user.getuserID());
		return app().user.getuserID();
	}

	private static int partner() {
		// This is a female user (sex 2) with the fixed password 123456; the photo field is set as
		// the other tests in this package do before chatting.
		int her = server().addUser(newPhone(), "123456", "小美", 2);
		server().setUserField(her, "photo", "upload/her.jpg");
		return her;
	}

	private static ArrayList<MessageItem> stored(int me, int her) {
		// Both ids are passed as strings, mine first, so the result is the conversation as stored
		// on my side.
		return ChatUtil.getInstance().getMsgItems("" + me, "" + her, null);
	}

	/**
	 * Three messages are created back to back while the chat is open; each must appear exactly
	 * once, both as a row and in the store.
	 */
	@Test
	public void messagesPushedTogetherShowInTheOpenChat() throws Exception {
		int her = partner();
		int me = signInHere(newUser("小明", 1));
		chattingActivity chat = Robolectric.buildActivity(chattingActivity.class,
				new Intent(app(), chattingActivity.class).putExtra("selectedMemberIdx", "" + her)).setup().get();
		final ListView rows = (ListView) chat.findViewById(android.R.id.list);
		String[] sent = { "第一条", "第二条", "第三条" };
		for (String s : sent)
			server().addMessage(her, me, 1, s, 0);
		waitFor(() -> rows.getCount() == 3);
		ArrayList<String> got = new ArrayList<String>();
		for (MessageItem m : stored(me, her))
			got.add(m.getcontent());
		for (String s : sent)
			assertEquals(s, 1, Collections.frequency(got, s));
		// The badge request is posted again on each poll, because one answer may come before the
		// open chat has dealt with the messages. The loop ends once msgCount is saved as "0".
		waitFor(() -> {
			post(MyHttpConnection.getBadgeCountList, null);
			return "0".equals(MyUtil.getStringPreferences(app(), "msgCount"));
		});
	}

	@Test
	public void aMessagePushInTheBackgroundNotifiesAndOpensTheMessagesTab() throws Exception {
		int her = partner();
		final int me = signInHere(newUser("小明", 1));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The test waits for MyUtil.isAlreadyChat to report true before it fakes the background
		// state, so MainActivity's start-up has settled first.
		waitFor(() -> MyUtil.isAlreadyChat(app()));
		// The shadow ActivityManager will list only this process, marked IMPORTANCE_CACHED, so any
		// running-process check finds the app not in the foreground and the push has to post a
		// notification.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1,
				new String[] { app().getPackageName() });
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		server().addMessage(her, me, 1, "在吗", 0);
		// Both conditions are checked in one predicate because the notification and the stored row
		// arrive independently.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1 && stored(me, her).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新消息到了！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The badge on MainActivity must read 1 while the current tab is still 0.
		waitFor(() -> "1".equals(main.tvMsgCount.getText().toString()));
		assertEquals(0, main.getTabHost().getCurrentTab());
		// Building notifyActionActivity1 from the intent saved in the notification's PendingIntent
		// stands for a tap; afterwards MainActivity must show tab 2.
		Robolectric.buildActivity(notifyActionActivity1.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void likeAndFavourPushesFollowTheNoticeSwitches() throws Exception {
		String herPhone = newPhone();
		int her = server().addUser(herPhone, "123456", "小美", 2);
		// She logs in through the server directly so that her token exists; the like and the
		// favour below are then sent as her.
		server().call("", "PhoneLogin", "phone", herPhone, "pwd", "123456");
		String herToken = server().userField(her, "token");
		int me = signInHere(newUser("小明", 1));
		// Setting msgZan to "0" turns the like notice off, while the favour notice stays on from
		// signInHere.
		app().saveHistory("msgZan", "0");

		server().call(herToken, "zanTalk", "talkID", "" + server().addTalk(me, "今天", "", "", 0), "isZan", "1");
		// A talk owned by me is created and liked with isZan "1". The wait ends once zanCount is
		// saved as "1", which shows the push was handled.
		waitFor(() -> "1".equals(MyUtil.getStringPreferences(app(), "zanCount")));
		// This is checked only after the count arrived, so a missing dialog means it was
		// suppressed, not that it has not come yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server().call(herToken, "favoriteCouple", "coupleID", "" + me, "isFavor", "1");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		waitFor(() -> "1".equals(MyUtil.getStringPreferences(app(), "favorCount")));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您被异性用户收藏了。您确定要查看Ta吗？", shadowOf(d).getMessage().toString());
		// Confirming the dialog loads her intro before opening UserDetailActivity, so tempId and
		// m_CoupleIntro must both describe her.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(UserDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("" + her, app().tempId);
		assertEquals("小美", app().m_CoupleIntro.getnickName());
	}

	@Test
	public void aPushForAnotherUserIsIgnored() throws Exception {
		int her = partner();
		// Two users sign in one after the other on the same app; the first id is kept to address a
		// push to a user who is no longer signed in.
		int before = signInHere(newUser("小刚", 1));
		final int me = signInHere(newUser("小明", 1));
		server().addMessage(her, before, 1, "给小刚", 0);
		server().addMessage(her, me, 1, "给小明", 0);
		// The message for the earlier user is created first, so by the time mine is stored, that
		// one has been pushed as well.
		waitFor(() -> stored(me, her).size() > 0);
		assertEquals(1, stored(me, her).size());
		assertEquals("给小明", stored(me, her).get(0).getcontent());

		// This intent has the extras a notification tap carries, but it names the earlier user.
		// The activity must finish at once and show no dialog.
		Intent tap = new Intent(app(), notifyActionActivity1.class).putExtra("myID", "" + before).putExtra("coupleID", "" + her)
				.putExtra("type", "1");
		assertTrue(Robolectric.buildActivity(notifyActionActivity1.class, tap).setup().get().isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/* a name with an apostrophe: her unpushed message is stored when her row is opened, a later one when it is pushed */
	@Test
	public void messagesFromAPartnerWithAnApostropheInHerNameAreStored() throws Exception {
		final int her = server().addUser(newPhone(), "123456", "Amy's", 2);
		server().setUserField(her, "photo", "upload/her.jpg");
		String phone = newPhone();
		final int me = server().addUser(phone, "123456", "小明", 1);
		// This message exists before sign-in, so it is fetched when her row is opened, not pushed.
		server().addMessage(her, me, 1, "早上好", 0);
		signInHere(phone);
		final chatmainActivity main = Robolectric.buildActivity(chatmainActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lvList)).getRefreshableView();
		// The count of 2 is the pull-to-refresh header plus her single conversation row.
		waitFor(() -> lv.getCount() == 2);
		shadowOf(lv).performItemClick(1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		server().addMessage(her, me, 1, "在吗", 0);
		waitFor(() -> stored(me, her).size() == 2);
		// Every stored row, whichever way it arrived, must keep the nickname with its apostrophe
		// unchanged.
		for (MessageItem m : stored(me, her))
			assertEquals("Amy's", m.getnickName());
	}
}
