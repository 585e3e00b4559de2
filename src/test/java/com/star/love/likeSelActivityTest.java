/*
 * Tests the card-swiping screen. Cards show users of the other sex, and a fling removes the top
 * card. The like button and the user page both toggle a favour on the server. VIP conditions
 * filter the cards, and the mode button opens VIP service only for a complete profile. Helpers
 * open the screen once cards arrive, build a fast horizontal drag, and identify a view's picture
 * by the drawable resource it came from. Two tests fling inside synchronized(server()), which by
 * their notes keeps the next page on its way. This checks that swiping during a load loses no page
 * and that like does nothing once no card is left.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newPhone;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.post;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static com.star.love.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.items.coupleList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(LoveTestRunner.class)
public class likeSelActivityTest {

	/**
	 * Returns only when the container holds at least one card, that is, after the first page has
	 * been applied.
	 */
	static likeSelActivity open() throws Exception {
		final likeSelActivity a = Robolectric.buildActivity(likeSelActivity.class).setup().get();
		waitFor(() -> ((CardContainer) a.findViewById(R.id.layoutview)).getChildCount() > 0);
		return a;
	}

	/**
	 * Down at x 20, move to 120 and up at 600 within 20 ms gives a fast rightward drag of 580
	 * pixels, which the tests expect to remove the top card.
	 */
	static void fling(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 600, 20, 0));
	}

	/**
	 * Compares pictures by the resource id Robolectric records for a drawable loaded from
	 * resources.
	 */
	static int picture(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/* the fields the screens check before chat and VIP */
	static void completeProfile(int id) {
		// Name and value pairs, read by stepping i by 2; an odd-length array would overrun at f[i
		// + 1].
		String[] f = { "photo", "upload/me.jpg", "age", "28", "livingName", "北京", "height", "175", "weight", "65",
				"education", "4", "marriage", "1", "nationality", "1", "religion", "5", "ddy", "3" };
		for (int i = 0; i < f.length; i += 2)
			server().setUserField(id, f[i], f[i + 1]);
	}

	@Test
	public void showsTheOtherSexAndFlingsTheTopCardOff() throws Exception {
		for (int i = 0; i < 5; i++)
			newUser("小芳" + i, 2);
		signIn(newUser("小明", 1));
		likeSelActivity a = open();
		final CardContainer cards = (CardContainer) a.findViewById(R.id.layoutview);
		TextView name = (TextView) a.findViewById(R.id.t_name);
		for (coupleList c : a.arraycoupleList)
			assertEquals("2", server().userField(c.getuserID(), "sex"));
		// At the start there is one card per loaded couple, and the name shows the first couple.
		assertEquals(a.arraycoupleList.size(), cards.getChildCount());
		assertEquals(a.arraycoupleList.get(0).getnickName(), name.getText().toString());

		String second = a.arraycoupleList.get(1).getnickName();
		int n = cards.getChildCount();
		fling(cards);
		// After one fling the container loses one card and the name moves on to the second couple.
		assertEquals(n - 1, cards.getChildCount());
		assertEquals(second, name.getText().toString());

		// Flings down to three cards; waiting for more than three then proves the screen fetched
		// another page by itself.
		while (cards.getChildCount() > 3)
			fling(cards);
		waitFor(() -> cards.getChildCount() > 3);
	}

	@Test
	public void locksFromTheCardAndFromTheUsersPage() throws Exception {
		newUser("小芳", 2);
		signIn(newUser("小明", 1));
		int me = app().user.getuserID();
		final likeSelActivity a = open();
		int top = a.arraycoupleList.get(0).getuserID();
		final ImageView like = (ImageView) a.findViewById(R.id.i_like);
		like.performClick();
		// The pressed picture appears only after the server reply, so the favour must be stored by
		// then.
		waitFor(() -> picture(like) == R.drawable.like_btn_pressed);
		assertTrue(server().favours(me, top));

		CardContainer cards = (CardContainer) a.findViewById(R.id.layoutview);
		// The top card is the container's last child, and clicking its image opens that user's
		// page.
		cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.image).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		UserDetailActivity d = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		final View lock = d.findViewById(R.id.i_sou);
		// The user page shows the collected icon for a favoured user, and clicking l_sou removes
		// the favour. Going back resets the card's like button, so a second like sets the favour
		// again.
		assertEquals(R.drawable.icon_collect_sel, picture(lock));
		d.findViewById(R.id.l_sou).performClick();
		waitFor(() -> picture(lock) == R.drawable.personalpage_collect_btn);
		assertFalse(server().favours(me, top));
		d.findViewById(R.id.r_Back).performClick();
		waitFor(() -> picture(like) == R.drawable.like_btn);

		like.performClick();
		waitFor(() -> picture(like) == R.drawable.like_btn_pressed);
		assertTrue(server().favours(me, top));
	}

	@Test
	public void aVipSeesOnlyWhomHisConditionsAllow() throws Exception {
		String phone = newUser("小明", 1);
		signIn(phone);
		int me = app().user.getuserID();
		// Coded condition values; of the three women below, the test expects only the first (172,
		// 24) to match them.
		server().setUserField(me, "isVIP", "1");
		server().setUserField(me, "otherHeight", "5");
		server().setUserField(me, "otherAge", "1");
		List<Integer> fit = new ArrayList<Integer>();
		for (String[] u : new String[][] { { "172", "24" }, { "160", "24" }, { "175", "30" } }) {
			int id = server().addUser(newPhone(), "123456", "小芳", 2);
			server().setUserField(id, "height", u[0]);
			server().setUserField(id, "age", u[1]);
			fit.add(id);
		}
		// Signing in again makes the app pick up the VIP fields just written on the server.
		signIn(phone);
		likeSelActivity a = open();
		assertEquals("精准模式", ((TextView) a.findViewById(R.id.t_type)).getText().toString());
		List<Integer> shown = new ArrayList<Integer>();
		for (coupleList c : a.arraycoupleList)
			shown.add(c.getuserID());
		assertTrue(shown.contains(fit.get(0)));
		assertFalse(shown.contains(fit.get(1)));
		assertFalse(shown.contains(fit.get(2)));

		// In exact mode, a VIP's button only shows a toast and starts nothing.
		a.findViewById(R.id.btn_type).performClick();
		assertEquals("现在是精准模式。", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void opensVipServiceForACompleteProfileOnly() throws Exception {
		String phone = newUser("小明", 1);
		signIn(phone);
		likeSelActivity a = Robolectric.buildActivity(likeSelActivity.class).setup().get();
		// Each click checks the profile step by step: a missing photo gives one dialog, and other
		// missing fields give another. Only with completeProfile's fields set does
		// vipServiceActivity start. signIn after each server change refreshes the local user.
		a.findViewById(R.id.btn_type).performClick();
		assertEquals("来一张头像吧！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		server().setUserField(app().user.getuserID(), "photo", "upload/me.jpg");
		signIn(phone);
		a.findViewById(R.id.btn_type).performClick();
		assertEquals("花6秒钟让我们了解您", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		completeProfile(app().user.getuserID());
		signIn(phone);
		a.findViewById(R.id.btn_type).performClick();
		assertEquals(vipServiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void swipesWhileAPageLoadsSkipNoPage() throws Exception {
		for (int i = 0; i <= 20; i++)
			newUser("小美" + i, 2);
		signIn(newUser("小明", 1));
		final likeSelActivity a = open();
		final CardContainer cards = (CardContainer) a.findViewById(R.id.layoutview);
		synchronized (server()) { // page 1 is on its way while the cards go
			// Flings down to one card while page 1 is still loading, then flings down to three
			// again so a second page load follows.
			while (cards.getChildCount() > 1)
				fling(cards);
		}
		waitFor(() -> cards.getChildCount() > 3);
		while (cards.getChildCount() > 3)
			fling(cards);
		waitFor(() -> cards.getChildCount() > 3);
		// Fetches page 2 directly; the fourth card must be its first user, so neither a skipped
		// nor a repeated page came after the three cards that were left.
		RequestParams params = new RequestParams();
		params.put("page", "2");
		params.put("userSex", "1");
		post(MyHttpConnection.getRandomCoupleList, params);
		assertEquals(app().arraycoupleList.get(0).getuserID(), a.arraycoupleList.get(3).getuserID());
	}

	@Test
	public void likeDoesNothingOnceTheLastCardIsGone() throws Exception {
		int her = server().addUser(newPhone(), "123456", "小芳", 2);
		String phone = newUser("小明", 1);
		signIn(phone);
		int me = app().user.getuserID();
		// A shared city id plus otherLivingArea and VIP narrow the cards to her alone.
		server().setUserField(her, "livingCityID", "777");
		server().setUserField(me, "livingCityID", "777");
		server().setUserField(me, "otherLivingArea", "1");
		server().setUserField(me, "isVIP", "1");
		signIn(phone);
		likeSelActivity a = open(); // her card only
		final ImageView like = (ImageView) a.findViewById(R.id.i_like);
		like.performClick();
		waitFor(() -> picture(like) == R.drawable.like_btn_pressed);
		final CardContainer cards = (CardContainer) a.findViewById(R.id.layoutview);
		synchronized (server()) { // the next page is on its way
			// The last card is flung away and like is clicked with no card left; the favour still
			// holding afterwards shows that click did nothing.
			fling(cards);
			like.performClick();
		}
		waitFor(() -> cards.getChildCount() > 0); // no page 1: page 0 again
		assertTrue(server().favours(me, her));
		// Flinging the reloaded card empties the container before another load refills it.
		fling(cards);
		assertEquals(0, cards.getChildCount());
		waitFor(() -> cards.getChildCount() > 0);
	}
}
