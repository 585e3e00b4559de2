/*
 * Checks two server-side account rules through real posts: a new sign-in voids an older token, and
 * registration accepts only the code that was sent.
 */
package com.star.love;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyHttpConnection;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The account rules every screen rests on, through MyHttpConnection as the app calls it. */
@RunWith(LoveTestRunner.class)
public class AccountRulesTest {

	@Test
	public void secondLoginMakesFirstTokenAnswerMinus7() throws Exception {
		String phone = TestSupport.newUser("小红", 2);
		TestSupport.signIn(phone);
		String firstToken = TestSupport.app().user.gettoken();
		TestSupport.signIn(phone);
		assertEquals("1", TestSupport.post(MyHttpConnection.getBadgeCountList, null).getString("content"));

		// With the first token put back, the same request returns status -7.
		TestSupport.app().user.settoken(firstToken);
		TestSupport.post(MyHttpConnection.getBadgeCountList, null);
		assertEquals("-7", TestSupport.app().status);
	}

	@Test
	public void registerRefusesWrongConfirmCode() throws Exception {
		String phone = TestSupport.newPhone();
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		assertEquals("1", TestSupport.post(MyHttpConnection.GetConfirmCode, params).getString("content"));
		String code = TestSupport.server().lastCode(phone);

		// Picks a code guaranteed to differ from the one sent. The same params are reused, so only
		// the code changes before the retry.
		params.put("code", code.equals("0000") ? "1111" : "0000");
		params.put("pwd", "123456");
		assertEquals("-3", TestSupport.post(MyHttpConnection.registerPhone, params).getString("content"));

		params.put("code", code);
		assertEquals("1", TestSupport.post(MyHttpConnection.registerPhone, params).getString("content"));
		assertEquals(phone, TestSupport.app().user.getphone());
	}
}
