/*
 * Drives the login screen end to end against the test server in three tests: signing in an
 * existing user, registering a new phone through a code and a sex choice, and resetting a
 * forgotten password. Each test builds the activity with Robolectric, types into fields by view
 * id, clicks, and polls with waitFor until the server reply has moved the screen on. The
 * assertions compare what the app holds with what the server stores for the user, including the
 * push clientId sent on login or registration.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(LoveTestRunner.class)
public class dengluActivityTest {

	/**
	 * Replaces the whole text of the view with the given id; a ClassCastException follows if that
	 * view is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Both fields are filled before the click, because the login button reads them at the moment
	 * it is clicked.
	 */
	private static void login(dengluActivity a, String phone, String pwd) {
		type(a, R.id.e_phone, phone);
		type(a, R.id.e_pwd, pwd);
		a.findViewById(R.id.b_login).performClick();
	}

	@Test
	public void logsInAndOpensTheTabs() throws Exception {
		String phone = newUser("小明", 1);
		final dengluActivity a = Robolectric.buildActivity(dengluActivity.class).setup().get();
		login(a, phone, "123456");
		// The screen finishes only once the login reply is handled, so the next started activity
		// and app().user are set by the time the asserts read them.
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(phone, app().user.getphone());
		assertEquals(app().readHistory("clientId"), server().userField(app().user.getuserID(), "clientID"));
	}

	@Test
	public void registersANewPhone() throws Exception {
		final String phone = newPhone();
		// Waits for a push clientId first, so that registration has a nonempty value to send and
		// the last assertion has something to compare.
		waitFor(() -> app().readHistory("clientId").length() > 0);
		final dengluActivity a = Robolectric.buildActivity(dengluActivity.class).setup().get();
		a.findViewById(R.id.t_register).performClick();
		type(a, R.id.e_rphone, phone);
		a.findViewById(R.id.t_code).performClick();
		waitFor(() -> "验证码已发送。".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read back from the test server, which only has it after the toast confirms
		// the code was sent.
		type(a, R.id.e_code, server().lastCode(phone));
		type(a, R.id.e_rpwd, "654321");
		a.findViewById(R.id.b_register).performClick();
		// The sex layout appears only after the server accepts the registration; the woman button
		// then stores sex "2" and finishes the screen.
		waitFor(() -> a.findViewById(R.id.l_sex).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.b_woman).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		int id = app().user.getuserID();
		assertEquals(phone, server().userField(id, "phone"));
		assertEquals("654321", server().userField(id, "pwd"));
		assertEquals("2", server().userField(id, "sex"));
		assertEquals(app().readHistory("clientId"), server().userField(id, "clientID"));
	}

	@Test
	public void resetsAForgottenPassword() throws Exception {
		final String phone = newUser("小红", 2);
		final dengluActivity a = Robolectric.buildActivity(dengluActivity.class).setup().get();
		a.findViewById(R.id.t_forget).performClick();
		// The forgotten-password link starts another activity, and its intent is replayed into a
		// new wangjimimaActivity.
		Intent it = shadowOf(a).getNextStartedActivity();
		final wangjimimaActivity w = Robolectric.buildActivity(wangjimimaActivity.class, it).setup().get();
		type(w, R.id.e_phone, phone);
		w.findViewById(R.id.tbtn_test).performClick();
		waitFor(() -> server().lastCode(phone) != null);
		type(w, R.id.e_test, server().lastCode(phone));
		// The same button is clicked twice: first it checks the code and reveals l_second, then it
		// submits the new password typed twice.
		w.findViewById(R.id.tbtn_bangding).performClick();
		waitFor(() -> w.findViewById(R.id.l_second).getVisibility() == View.VISIBLE);
		type(w, R.id.e_pwd, "777777");
		type(w, R.id.e_pwdok, "777777");
		w.findViewById(R.id.tbtn_bangding).performClick();
		waitFor(() -> w.isFinishing());

		// The old password 123456 must now fail with the wrong-phone-or-password toast, and only
		// 777777 logs in and finishes the screen.
		login(a, phone, "123456");
		waitFor(() -> "手机号或密码不对。".equals(ShadowToast.getTextOfLatestToast()));
		login(a, phone, "777777");
		waitFor(() -> a.isFinishing());
	}
}
