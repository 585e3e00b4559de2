/*
 * Checks that the user page's data and conditions entries open otherInfoActivity with the other
 * user's fetched profile: title, nickname, height, education label and birthday. The conditions
 * entry then shows the condition layout with her height condition. UserDetailActivityTest.open and
 * next supply the user page and the intent it started.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoveTestRunner.class)
public class otherInfoActivityTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheFetchedProfileAndConditions() throws Exception {
		int her = server().addUser(newPhone(), "123456", "小丽", 2);
		// Name and value pairs for her profile; education "4" must show as 本科 and otherHeight "5"
		// as 170cm以上.
		String[] f = { "birthday", "1995-06-01", "height", "165", "education", "4", "otherHeight", "5" };
		for (int i = 0; i < f.length; i += 2)
			server().setUserField(her, f[i], f[i + 1]);
		signIn(newUser("小明", 1));
		app().birth = "1988-02-03"; // my own birthday, as PersonInfoActivity keeps it after an edit
		// The app's own birth is set to a different date, so the birthday asserted below can only
		// come from her fetched profile.
		UserDetailActivity d = UserDetailActivityTest.open(her);

		d.findViewById(R.id.r_data).performClick();
		otherInfoActivity o = Robolectric.buildActivity(otherInfoActivity.class, UserDetailActivityTest.next(d)).setup().get();
		assertEquals("她的资料", text(o, R.id.tvTitle));
		assertEquals("小丽", text(o, R.id.t_nickName));
		assertEquals("165", text(o, R.id.t_height));
		assertEquals("本科", text(o, R.id.t_education));
		assertEquals("1995-06-01", text(o, R.id.t_birthday));

		d.findViewById(R.id.r_exchange).performClick();
		// Each entry starts its own intent, so o is rebuilt from the intent the second click
		// started.
		o = Robolectric.buildActivity(otherInfoActivity.class, UserDetailActivityTest.next(d)).setup().get();
		assertEquals("她的交友条件", text(o, R.id.tvTitle));
		assertEquals(View.VISIBLE, o.findViewById(R.id.l_condition).getVisibility());
		assertEquals("170cm以上", text(o, R.id.t_otherHeight));
	}
}
