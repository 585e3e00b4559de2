/*
 * Checks the 熟人 line on a feed row, which counts phone numbers that both the viewer and the talk's
 * author have in their contacts, and the PhoneFriendList screen it opens. In the first test, a
 * shared contact who is a registered user appears by nickname and phone, and an unregistered
 * number appears as the number itself. The second test checks that the list shows ten shared
 * contacts first and loads the remaining two when scrolled to its end.
 */
package com.star.love;

import static com.star.love.DongtaimainActivityTest.openFeed;
import static com.star.love.DongtaimainActivityTest.row;
import static com.star.love.DongtaimainActivityTest.text;
import static com.star.love.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoveTestRunner.class)
public class PhoneFriendListTest {

	@Test
	public void acquaintancesLineOpensTheSharedContacts() throws Exception {
		signIn(newUser("阿明", 1));
		int me = app().user.getuserID();
		int her = server().addUser(newPhone(), "123456", "小芳", 2);
		String wang = newUser("老王", 1), stranger = newPhone(), mine = newPhone();
		// The viewer has three contacts and the author shares two of them, so mine is not counted
		// and the line reads 2位熟人.
		for (String phone : new String[] { wang, stranger, mine })
			server().addContact(me, phone);
		server().addContact(her, wang);
		server().addContact(her, stranger);
		server().addTalk(her, "你好", "", "", 0);

		ListView feed = openFeed();
		assertEquals("2位熟人", text(row(feed, 0), R.id.tv_link));
		row(feed, 0).findViewById(R.id.tv_link).performClick();
		final Activity a = (Activity) feed.getContext();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoneFriendList.class.getName(), it.getComponent().getClassName());

		PhoneFriendList list = Robolectric.buildActivity(PhoneFriendList.class, it).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lvList);
		assertEquals(2, lv.getChildCount());
		// The registered contact shows nickname and phone; the unregistered number fills the name
		// field itself.
		assertEquals("老王", text(lv.getChildAt(0), R.id.tv_name));
		assertEquals(wang, text(lv.getChildAt(0), R.id.tv_phone));
		assertEquals(stranger, text(lv.getChildAt(1), R.id.tv_name));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOfSharedContacts() throws Exception {
		signIn(newUser("阿强", 1));
		int her = server().addUser(newPhone(), "123456", "小丽", 2);
		// Twelve numbers shared by both users, two more than the first page holds.
		for (int i = 0; i < 12; i++) {
			String phone = newPhone();
			server().addContact(app().user.getuserID(), phone);
			server().addContact(her, phone);
		}
		server().addTalk(her, "你好", "", "", 0);

		ListView feed = openFeed();
		row(feed, 0).findViewById(R.id.tv_link).performClick();
		final Activity a = (Activity) feed.getContext();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		PhoneFriendList list = Robolectric.buildActivity(PhoneFriendList.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lvList);
		assertEquals(10, lv.getAdapter().getCount());
		// Selecting position 9, the last loaded row, asks for the next page, bringing the total to
		// 12.
		lv.setSelection(9);
		waitFor(() -> lv.getAdapter().getCount() == 12);
	}
}
