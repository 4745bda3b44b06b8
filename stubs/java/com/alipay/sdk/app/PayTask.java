// Stand-in for the Alipay SDK (billing service, not available here): every payment answers unpaid (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers in Alipay's result format: always unpaid. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={payment service not available};result={}";
	}
}
