/*
 * Checks the server's rules for liking and deleting talks by posting requests through
 * MyHttpConnection, exactly as the screens do. Each test creates a talk owned by another user,
 * signs in as someone else, and compares the answers with the talk fields stored on the server.
 */
package com.star.love;

import static com.star.love.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyHttpConnection;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The stand-in's talk rules the feed rests on, through MyHttpConnection as the screens call it. */
@RunWith(LoveTestRunner.class)
public class TalkRulesTest {

	/**
	 * The params are shared by both request types; for delTalk, isZan is sent empty. The result is
	 * the "content" field of the handler's answer.
	 */
	private static String send(int type, int talkID, String isZan) throws Exception {
		RequestParams params = new RequestParams();
		params.put("talkID", String.valueOf(talkID));
		params.put("isZan", isZan);
		return post(type, params).getString("content");
	}

	@Test
	public void unlikeNeverGoesBelowZeroAndALikeCountsOnce() throws Exception {
		int talk = server().addTalk(server().addUser(newPhone(), "123456", "小芳", 2), "赞", "", "", 0);
		signIn(newUser("阿明", 1));
		// isZan "2" is an unlike. Sent when nobody has liked the talk, it still answers "1", but
		// zanCount stays at 0.
		assertEquals("1", send(MyHttpConnection.zanTalk, talk, "2"));
		assertEquals("0", server().talkField(talk, "zanCount"));
		// The second like from the same user must not count again, so two likes give 1. Likewise
		// two unlikes give 0, never -1.
		send(MyHttpConnection.zanTalk, talk, "1");
		send(MyHttpConnection.zanTalk, talk, "1");
		assertEquals("1", server().talkField(talk, "zanCount"));
		send(MyHttpConnection.zanTalk, talk, "2");
		send(MyHttpConnection.zanTalk, talk, "2");
		assertEquals("0", server().talkField(talk, "zanCount"));
	}

	@Test
	public void deleteIsRefusedForAnothersTalk() throws Exception {
		int talk = server().addTalk(server().addUser(newPhone(), "123456", "小芳", 2), "她的", "", "", 0);
		signIn(newUser("阿明", 1));
		// The server answers "-2" to a delete by someone who is not the author, and the talk's
		// content is left as it was.
		assertEquals("-2", send(MyHttpConnection.delTalk, talk, ""));
		assertEquals("她的", server().talkField(talk, "content"));
	}
}
