// Stands in for the payment SDKs (微信支付 / 支付宝): no payment is made here. It answers unpaid unless a test's own call
// sets it paid; it never tells the server anything, so nothing makes a user VIP by itself.
package com.star.billing;

public class Billing {
	public static final int WEIXIN = 1;
	public static final int ZHIFUBAO = 2;

	private static boolean paid = false;

	/* only tests call this */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/* pays with WEIXIN or ZHIFUBAO; true when the payment went through */
	public static boolean pay(int way) {
		return paid;
	}
}
