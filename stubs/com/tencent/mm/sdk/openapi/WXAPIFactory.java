/* Stand-in for the old WeChat SDK's WXAPIFactory (billing): the API reaches no WeChat app, so
 * nothing registers, no request is sent and no payment result ever arrives (unpaid). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	// The context is not touched: callers create the API in field initialisers.
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
