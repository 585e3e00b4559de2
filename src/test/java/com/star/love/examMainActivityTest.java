/*
 * Checks that a signed-in user can send a suggestion: the exam screen's send button starts the
 * feedback screen with call_type "0", the typed text is sent, and both screens finish with the
 * success toast.
 */
package com.star.love;

import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(LoveTestRunner.class)
public class examMainActivityTest {

	@Test
	public void sendsASuggestion() throws Exception {
		signIn(newUser("小王", 2));
		examMainActivity exam = Robolectric.buildActivity(examMainActivity.class).setup().get();
		exam.findViewById(R.id.b_send).performClick();
		Intent it = shadowOf(exam).getNextStartedActivity();
		// call_type travels as a string extra, and "0" is the value this path sets.
		assertEquals("0", it.getStringExtra("call_type"));
		final feedbackMainActivity f = Robolectric.buildActivity(feedbackMainActivity.class, it).setup().get();
		((EditText) f.findViewById(R.id.etContent)).setText("希望能按城市筛选");
		f.findViewById(R.id.b_send).performClick();
		waitFor(() -> f.isFinishing());
		// The toast is read only after f finishes, so it is the reply to the sent feedback.
		assertEquals("操作成功。", ShadowToast.getTextOfLatestToast());
		assertTrue(exam.isFinishing());
	}
}
