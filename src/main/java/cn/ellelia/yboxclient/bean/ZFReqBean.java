/*
 * Copies fields of the server's pay reply into the inputs of the two payment SDKs and does no
 * signing itself: the signature arrives ready-made in the reply. getBean fills a WeChat PayReq;
 * getPayInfo builds a list of quoted key=value pairs joined by '&'.
 */
package cn.ellelia.yboxclient.bean;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * Turns the server's pay order (resObject of a buy or recharge reply) into the WeChat pay request
 * or the Alipay order string.
 */
public class ZFReqBean {

	/**
	 * resObject keys: appid, partnerid, prepayid, noncestr, timestamp, package, sign.
	 */
	public static PayReq getBean(JSONObject resObject) {
		PayReq req = new PayReq();
		// optString returns an empty string for a missing key, so an incomplete reply yields a
		// request with blank fields rather than an exception.
		req.appId = resObject.optString("appid");
		req.partnerId = resObject.optString("partnerid");
		req.prepayId = resObject.optString("prepayid");
		req.nonceStr = resObject.optString("noncestr");
		req.timeStamp = resObject.optString("timestamp");
		req.packageValue = resObject.optString("package");
		req.sign = resObject.optString("sign");
		return req;
	}

	/**
	 * resObject keys: partner, seller_id, orderNo, money, notify_url and sign (the server's
	 * signature of the order).
	 */
	public static String getPayInfo(JSONObject resObject, String subject) {
		StringBuilder sb = new StringBuilder();
		append(sb, "partner", resObject.optString("partner"));
		append(sb, "seller_id", resObject.optString("seller_id"));
		append(sb, "out_trade_no", resObject.optString("orderNo"));
		// The caller's subject fills both subject and body.
		append(sb, "subject", subject);
		append(sb, "body", subject);
		append(sb, "total_fee", resObject.optString("money"));
		append(sb, "notify_url", resObject.optString("notify_url"));
		append(sb, "service", "mobile.securitypay.pay");
		append(sb, "payment_type", "1");
		append(sb, "_input_charset", "utf-8");
		// The server's signature comes after the fields it covers, and sign_type follows it.
		append(sb, "sign", resObject.optString("sign"));
		append(sb, "sign_type", "RSA");
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) {
		// '&' goes before every pair except the first, so the result never starts or ends with a
		// separator.
		if (sb.length() > 0) {
			sb.append('&');
		}
		// Example: key partner with value 123 appends partner="123", prefixed by & unless it is
		// the first pair.
		sb.append(key).append("=\"").append(value).append('"');
	}
}
