/*
 * Builds a contact graph on the test server and checks that the friend screen lists the contacts
 * of the user's contact. It pages ten at a time, a row opens that user's page, and a page lost to
 * an error is asked for again. Paging is driven by pulling the list. The failure is staged by
 * swapping f.handler to capture the next reply, then replaying that reply to the real handler with
 * an error state.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.pull;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.controll.MyHttpConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoveTestRunner.class)
public class friendMainActivityTest {

	@Test
	public void listsContactsOfContactsAndOpensTheirPage() throws Exception {
		String[] phones = { newPhone(), newPhone(), newPhone(), newPhone() };
		int me = server().addUser(phones[0], "123456", "小明", 1);
		int friend = server().addUser(phones[1], "123456", "阿强", 1);
		int her = server().addUser(phones[2], "123456", "小丽", 2);
		server().addUser(phones[3], "123456", "小刚", 1);
		// me's only contact is friend, who holds all four phones and ten more women; with 小丽 that
		// makes eleven women, shown as 10 on the first page and 1 on the second.
		server().addContact(me, phones[1]);
		for (String p : phones)
			server().addContact(friend, p);
		for (int i = 1; i <= 10; i++) // a second page
			server().addContact(friend, newUser("女" + i, 2));
		signIn(phones[0]);

		final friendMainActivity f = Robolectric.buildActivity(friendMainActivity.class).setup().get();
		final ListView list = f.actualListView;
		// Waits for a row past the header, which means the first page has been applied.
		waitFor(() -> list.getChildCount() > 1);
		assertEquals(11, list.getAdapter().getCount()); // the list's header and a page of ten
		View row = list.getChildAt(1);
		assertEquals("小丽", ((TextView) row.findViewById(R.id.t_nickName)).getText().toString());

		row.findViewById(R.id.l_nickName).performClick();
		waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
		assertEquals(UserDetailActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		// tempId and m_CoupleIntro on the app are already set to the clicked user by the time
		// UserDetailActivity is started.
		assertEquals(String.valueOf(her), app().tempId);
		assertEquals("小丽", app().m_CoupleIntro.getnickName());

		// the next page is lost on the way (a network error): the pull after it asks for that page again
		Handler h = f.handler;
		// A one-element array lets the anonymous handler pass the message data out of its
		// callback.
		final Bundle[] lost = new Bundle[1];
		f.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				lost[0] = m.getData();
			}
		};
		pull(list, true);
		waitFor(() -> lost[0] != null);
		// The real handler is restored before the replay, so the screen itself processes the
		// error.
		f.handler = h;
		lost[0].putInt("state", MyHttpConnection.NET_RESULT_ERROR_SERVER);
		Message m = h.obtainMessage();
		m.setData(lost[0]);
		h.sendMessage(m);
		shadowOf(Looper.getMainLooper()).idle();
		// The count stays 11, so the failed reply added no rows.
		assertEquals(11, list.getAdapter().getCount());

		// This pull must ask for the same page again, which adds exactly one row, the eleventh
		// woman.
		pull(list, true);
		waitFor(() -> list.getAdapter().getCount() == 12); // 女10: the women only
		assertEquals("女10", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.t_nickName)).getText().toString());
	}
}
