// Stand-in for the payment providers behind the pay screen (WeChat Pay, Alipay, UnionPay SDKs),
// which can't be had here. No money can be taken, so every order answers "not paid".
package com.billing;

import android.app.Activity;

public class PaymentProvider {

	public static final int WAY_WEIXIN = 1;
	public static final int WAY_ALIPAY = 2;
	public static final int WAY_UNIONPAY = 3;

	private static volatile boolean paid = false;

	private PaymentProvider() {
	}

	/**
	 * Hands one order to the provider of the given way and answers whether it was paid.
	 */
	public static boolean pay(Activity activity, int way, String productKey, String title, String body, int price) {
		return paid;
	}
}
