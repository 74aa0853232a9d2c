/* Stand-in for Alipay's PayTask with the old one-argument pay (billing): no payment is made and
 * pay answers "cancelled" (6001), unless a test has set the next answer with setNextResult. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};result={};memo={用户中途取消}";

	private static String nextResult;

	/**
	 * The activity is ignored, while Alipay's SDK shows its payment page from it.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = nextResult == null ? UNPAID : nextResult;
			nextResult = null;
			return result;
		}
	}

	// Tests only: the answer of the next pay call, in the resultStatus={..};result={..};memo={..} form.
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}
}
