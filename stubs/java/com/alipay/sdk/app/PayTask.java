// Stand-in for the Alipay SDK (billing service, not available here): every payment answers unpaid (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/**
	 * Set only by tests: then pay answers "paid" (9000), echoing the order it was given; the real
	 * service would sign its answer with Alipay's own key, which no stand-in has.
	 */
	public static boolean paid;

	public PayTask(Activity activity) {
	}

	/** Answers in Alipay's result format; unpaid unless a test set paid. */
	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={payment service not available};result={}";
	}
}
