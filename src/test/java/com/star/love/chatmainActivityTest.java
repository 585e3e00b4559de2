/*
 * Tests the conversation list screen. Messages are created on the server, then the test waits
 * until they are pushed and stored or until the list loads them. The row helper renders an adapter
 * row and returns the name, preview and unread count as one string. The first test covers order,
 * previews, counts, filtering and opening a chat. The second covers a tap that happens while the
 * filter changes.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.post;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.selrivo.util.ChatUtil;

@RunWith(LoveTestRunner.class)
public class chatmainActivityTest {

	/* name, preview and unread count of a row as the list shows it (row 0 is the pull-to-refresh header) */
	private static String row(ListView lv, int i) {
		// Passing null as the convertView builds a fresh row each time, so the text reflects the
		// adapter's current data.
		View v = lv.getAdapter().getView(i, null, lv);
		TextView tip = (TextView) v.findViewById(R.id.tvItemTip);
		// A hidden unread tip is shown as "-", so a cleared count can be told apart from an empty
		// one.
		return ((TextView) v.findViewById(R.id.tvItemTitle)).getText() + " " + ((TextView) v.findViewById(R.id.tvItemContent)).getText()
				+ " " + (tip.getVisibility() == View.VISIBLE ? tip.getText() : "-");
	}

	@Test
	public void listsConversationsFiltersAndOpensOne() throws Exception {
		int her = server().addUser(newPhone(), "123456", "小美", 2);
		int other = server().addUser(newPhone(), "123456", "阿花", 2);
		server().setUserField(her, "photo", "upload/her.jpg");
		String phone = newPhone();
		final int me = server().addUser(phone, "123456", "小明", 1);
		// The wait makes sure the login carries a push client id, so the messages below arrive by
		// push.
		waitFor(() -> app().readHistory("clientId").length() > 0);
		signIn(phone);
		// pushed: each one is fetched by getMsgFromID and stored before the conversation is opened
		server().addMessage(her, me, 1, "你好", 0);
		// The first message is stored before the next two are created, which fixes the order the
		// app receives them in.
		waitFor(() -> ChatUtil.getInstance().getMsgItems("" + me, "" + her, null).size() == 1);
		server().addMessage(her, me, 2, "upload/p.jpg", 0);
		server().addMessage(other, me, 4, "31.2,121.4", 0);
		waitFor(() -> ChatUtil.getInstance().getMsgItems("" + me, "" + her, null).size() == 2);
		final chatmainActivity main = Robolectric.buildActivity(chatmainActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lvList)).getRefreshableView();
		// The count of 3 is the header plus the two conversations.
		waitFor(() -> lv.getCount() == 3);
		// 阿花's conversation received the last message and is listed first. Its location message
		// shows as (位置) with 1 unread; 小美's picture shows as (图片) with 2 unread.
		assertEquals("阿花 (位置) 1", row(lv, 1));
		assertEquals("小美 (图片) 2", row(lv, 2));

		((EditText) main.findViewById(R.id.searchText)).setText("小美");
		// Filtering by name leaves the header plus one row.
		assertEquals(2, lv.getCount());
		shadowOf(lv).performItemClick(1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals("" + her, it.getStringExtra("selectedMemberIdx"));
		// Opening the conversation hides its unread tip.
		assertEquals("小美 (图片) -", row(lv, 1));

		chattingActivity chat = Robolectric.buildActivity(chattingActivity.class, it).setup().get();
		ListView rows = (ListView) chat.findViewById(android.R.id.list);
		assertEquals(2, rows.getCount());
		assertEquals("你好", ((MessageItem) rows.getAdapter().getItem(0)).getcontent());
		assertEquals("小美", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
		// Three messages arrived, 小美's two were read by opening her chat, so the server still
		// counts 1 unread: 阿花's.
		post(MyHttpConnection.getBadgeCountList, null);
		assertEquals("1", MyUtil.getStringPreferences(app(), "msgCount"));
	}

	@Test
	public void searchingWhileAConversationLoadsOpensTheTappedOne() throws Exception {
		int her = server().addUser(newPhone(), "123456", "小美", 2);
		int other = server().addUser(newPhone(), "123456", "阿花", 2);
		String phone = newPhone();
		int me = server().addUser(phone, "123456", "小明", 1);
		signIn(phone);
		server().addMessage(her, me, 1, "你好", 0);
		server().addMessage(other, me, 1, "嗨", 0);
		final chatmainActivity main = Robolectric.buildActivity(chatmainActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lvList)).getRefreshableView();
		waitFor(() -> lv.getCount() == 3);
		// The filter changes right after the tap, before the start is handled; the chat must still
		// open for the tapped row (阿花), not the row that ends up at that position.
		shadowOf(lv).performItemClick(1); // 阿花
		((EditText) main.findViewById(R.id.searchText)).setText("小美");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("" + other, shadowOf(main).getNextStartedActivity().getStringExtra("selectedMemberIdx"));
	}
}
