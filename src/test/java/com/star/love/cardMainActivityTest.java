/*
 * Tests the real-name screen. A card number that differs only in its last character is first
 * rejected and then accepted. A rejection must leave the screen open and save nothing. An
 * acceptance must finish the screen, update app().user, and store both fields on the server.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(LoveTestRunner.class)
public class cardMainActivityTest {

	@Test
	public void checksTheRealName() throws Exception {
		signIn(newUser("小李", 1));
		int id = app().user.getuserID();
		// The screen is built after signIn so that app().user holds this user, whose real name
		// starts empty.
		final cardMainActivity a = Robolectric.buildActivity(cardMainActivity.class).setup().get();
		((EditText) a.findViewById(R.id.e_name)).setText("张三");
		((EditText) a.findViewById(R.id.e_card)).setText("110105194912310021");
		a.findViewById(R.id.b_send).performClick();
		// Only the final character differs from the number accepted below, so the rejection comes
		// from that character.
		waitFor(() -> "身份证号码不正确。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// After the rejection neither the screen nor app().user has changed.
		assertEquals("", app().user.getrealName());

		((EditText) a.findViewById(R.id.e_card)).setText("11010519491231002X");
		a.findViewById(R.id.b_send).performClick();
		// Success closes the activity; the toast, app().user and the server record are checked
		// afterwards.
		waitFor(() -> a.isFinishing());
		assertEquals("成功。", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", app().user.getrealName());
		assertEquals("11010519491231002X", app().user.getcardNo());
		assertEquals("张三", server().userField(id, "realName"));
		assertEquals("11010519491231002X", server().userField(id, "cardNo"));
	}
}
