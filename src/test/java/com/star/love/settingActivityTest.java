/*
 * Tests the settings screen after a real login through dengluActivity. Turning off the like notice
 * stores "0" both in the history store and in the user's tb_private row. Logging out finishes the
 * tabs and clears the token and the push clientID locally and on the server, so that the next
 * account to log in receives the pushes.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.selrivo.controll.MyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoveTestRunner.class)
public class settingActivityTest {

	/* signs in through the login screen, which opens the tabs */
	private static MainActivity openTabs() throws Exception {
		// Logs in through the login screen rather than signIn, so MainActivity is built from the
		// intent that the login screen started.
		final dengluActivity a = Robolectric.buildActivity(dengluActivity.class).setup().get();
		((EditText) a.findViewById(R.id.e_phone)).setText(newUser("小刚", 1));
		((EditText) a.findViewById(R.id.e_pwd)).setText("123456");
		a.findViewById(R.id.b_login).performClick();
		waitFor(() -> a.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@Test
	public void turnsTheLikeNoticeOff() throws Exception {
		openTabs();
		settingActivity s = Robolectric.buildActivity(settingActivity.class).setup().get();
		CheckBox c = (CheckBox) s.findViewById(R.id.c_zan);
		// For a new user the like notice starts checked.
		assertTrue(c.isChecked());
		c.performClick();
		assertFalse(c.isChecked());
		assertEquals("0", app().readHistory("msgZan"));
		// The user id is an int concatenated into the query; the row must exist and hold "0".
		Cursor cursor = app().dbAdp.execQuery("select msgZan from tb_private where userIdx = " + app().user.getuserID());
		assertTrue(cursor.moveToNext());
		assertEquals("0", cursor.getString(0));
		cursor.close();
	}

	@Test
	public void logsOutAndTheNextAccountGetsThePushes() throws Exception {
		// Waits for a push clientId, so that logging out can be seen clearing the server's
		// clientID.
		waitFor(() -> app().readHistory("clientId").length() > 0);
		MainActivity main = openTabs();
		int id = app().user.getuserID();
		final settingActivity s = Robolectric.buildActivity(settingActivity.class).setup().get();
		s.findViewById(R.id.b_logout).performClick();
		waitFor(() -> s.isFinishing());
		// Logging out closes the tabs as well as the settings screen.
		assertTrue(main.isFinishing());
		assertEquals(dengluActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", app().user.gettoken());
		assertEquals("", server().userField(id, "token"));
		assertEquals("", server().userField(id, "clientID"));

		openTabs();
		// A second user logs in through a raw server call and favours the account now signed in;
		// favorCount reaching "1" shows the push reached this device.
		String her = JSON.parseObject(server().call("", "PhoneLogin", "phone", newUser("小美", 2), "pwd", "123456")).getString("token");
		server().call(her, "favoriteCouple", "coupleID", "" + app().user.getuserID(), "isFavor", "1");
		waitFor(() -> "1".equals(MyUtil.getStringPreferences(app(), "favorCount")));
	}
}
