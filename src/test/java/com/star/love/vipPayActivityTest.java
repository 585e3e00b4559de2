/*
 * Walks a VIP purchase from the service screen into the payment screen, first with billing
 * reporting no payment, then with payment. Unpaid must leave both screens open and the VIP flag at
 * 0 on the phone and on the server. Paid must close both.
 */
package com.star.love;

import static com.star.love.TestSupport.app;
import static com.star.love.TestSupport.newUser;
import static com.star.love.TestSupport.server;
import static com.star.love.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.star.billing.Billing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(LoveTestRunner.class)
public class vipPayActivityTest {

	@Test
	public void unpaidChangesNothingPaidClosesTheVipScreens() throws Exception {
		signIn(newUser("小张", 1));
		vipServiceActivity service = Robolectric.buildActivity(vipServiceActivity.class).setup().get();
		service.findViewById(R.id.b_send).performClick();
		vipPayActivity pay = Robolectric.buildActivity(vipPayActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
		pay.findViewById(R.id.rb_zhifubao).performClick();
		pay.findViewById(R.id.b_pay).performClick();
		assertEquals("支付失败。", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertFalse(service.isFinishing());
		assertEquals(0, app().user.getisVIP());
		assertEquals("0", server().userField(app().user.getuserID(), "isVIP"));

		// The paid flag set through Billing outlives this test, so finally resets it; otherwise
		// later tests would see purchases succeed.
		Billing.setPaid(true);
		try {
			pay.findViewById(R.id.b_pay).performClick();
		} finally {
			Billing.setPaid(false);
		}
		assertTrue(pay.isFinishing());
		assertTrue(service.isFinishing());
	}
}
