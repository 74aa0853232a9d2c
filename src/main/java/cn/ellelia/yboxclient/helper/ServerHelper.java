/*
 * Wraps each cloud call as a POST or GET to a path under the server URL taken from resources.
 * Parameters are given as alternating name and value strings. Every public call except qryAds and
 * postBehavior passes send's exception on unchanged, so callers read the result from that
 * exception: its code tells success from failure, and its message holds the JSON reply. Calls that
 * need the signed-in user either take a userKey argument or read user_key from preferences through
 * userKey().
 */
package cn.ellelia.yboxclient.helper;

import android.support.v7.app.AppCompatActivity;

import com.amap.api.maps2d.model.LatLng;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.AdsBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.http.MyHttpClient;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端服务接口。每个请求都以YunmaoException返回结果：成功时错误码为-2，message为服务器返回的JSON；
 * 服务器报错时为服务器的错误码；网络失败时为4。
 */
public class ServerHelper {

	/**
	 * Read once when the class loads, so the application context must exist before ServerHelper is
	 * first used.
	 */
	private static final String BASE_URL = MyApplication.getAppContext().getString(R.string.server_url);
	/**
	 * Paths are appended directly to BASE_URL, so server_url must end with a slash for GAME_URL
	 * and every call path to come out right.
	 */
	public static final String GAME_URL = BASE_URL + "h5game";

	private static ServerHelper instance;

	private ServerHelper() {
	}

	public static synchronized ServerHelper getInstance() {
		if (instance == null) {
			instance = new ServerHelper();
		}
		return instance;
	}

	/**
	 * Sends name/value pairs to BASE_URL + path and always throws: code 0 of the reply becomes -2,
	 * any other code is passed on with the reply as message.
	 */
	private void send(int type, String path, String... pairs) throws YunmaoException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs are read two at a time, so the strings must come as name, value, name, value; an
		// odd count reaches past the end of the array. A null value is sent as an empty string.
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]));
		}
		// Each call uses a new client with the internet timeout, unlike the single client that
		// ApHelper shares.
		MyHttpClient client = new MyHttpClient().setConnectionTimeout(MyHttpClient.TIMEOUT_NET);
		String body;
		try {
			body = client.getHttpResponseString(type, BASE_URL + path, params);
		} finally {
			// Runs even when the request throws, so the client's connections are released after
			// every call.
			client.getConnectionManager().shutdown();
		}
		// The code stays -1 for a reply that is not JSON or has no code, so such a reply is thrown
		// as a failure.
		int code = -1;
		try {
			code = new JSONObject(body).optInt("code", -1);
		} catch (JSONException e) {
			// a reply that is not JSON counts as a failed call
		}
		// Example: a reply of {"code":0,...} is thrown with code -2, and {"code":1003,...} is
		// thrown with code 1003. The HTTP status given here is always 200.
		throw new YunmaoException(body, code == 0 ? -2 : code, HttpStatus.SC_OK);
	}

	private static String userKey() {
		// Read on each call, so a login or logout takes effect at once.
		return PreferenceUtil.getString("user_key", "");
	}

	// 用户

	public void postForUserLogin(String userName, String password) throws YunmaoException {
		// Logs in by phone number; the reply's JSON arrives as the exception's message.
		send(MyHttpClient.POST, "user/login", "phone", userName, "password", password);
	}

	public void postRegister(String phone, String smsCode, String password, String confirmPassword,
			String terminalMac, String phoneImei) throws YunmaoException {
		// Registration sends the code that getVerify requested, together with the box MAC and the
		// phone IMEI.
		send(MyHttpClient.POST, "user/register", "phone", phone, "smsCode", smsCode, "password", password,
				"confirmPassword", confirmPassword, "mac", terminalMac, "imei", phoneImei);
	}

	/** 注册验证码 */
	public void getVerify(String phone) throws YunmaoException {
		// Same request as sendByType with smsType "1".
		send(MyHttpClient.POST, "sms/send", "phone", phone, "smsType", "1");
	}

	/** 找回密码验证码 */
	public void resetPasswordFirstStep(AppCompatActivity act, String phone) throws YunmaoException {
		// Same request as sendByType with smsType "3"; the code it sends is then passed to
		// postResetPass.
		send(MyHttpClient.POST, "sms/send", "phone", phone, "smsType", "3");
	}

	/** smsType: 1 注册, 2 提现, 3 找回密码, 4 换绑魔盒 */
	public void sendByType(AppCompatActivity act, String phone, String smsType) throws YunmaoException {
		send(MyHttpClient.POST, "sms/send", "phone", phone, "smsType", smsType);
	}

	public void postResetPass(AppCompatActivity act, String phone, String smsCode, String password,
			String confirmPassword) throws YunmaoException {
		// No check that the two passwords match is made here; both are sent.
		send(MyHttpClient.POST, "user/resetPass", "phone", phone, "smsCode", smsCode, "password", password,
				"confirmPassword", confirmPassword);
	}

	public void postUpdatePass(String userKey, String oldPass, String newPass, String confirmPass)
			throws YunmaoException {
		// Unlike most calls, this one takes the user key as an argument instead of reading it from
		// preferences.
		send(MyHttpClient.POST, "user/updatePass", "user_key", userKey, "oldPass", oldPass, "newPass", newPass,
				"confirmPass", confirmPass);
	}

	public void getUserInfo(AppCompatActivity act, String userId, String friendId) throws YunmaoException {
		// The userId argument is sent under the name user_key.
		send(MyHttpClient.GET, "user/info", "user_key", userId, "friendId", friendId);
	}

	/** avatarImage goes before avatarType, so MyHttpClient sends a custom avatar as a file */
	public void updateUserInfo(String userKey, String nickName, String sex, String avatarType, String avatar)
			throws YunmaoException {
		// Sent as a POST_WITH_FILE request, with the key taken from the argument.
		send(MyHttpClient.POST_WITH_FILE, "user/update", "user_key", userKey, "nickName", nickName, "gender", sex,
				"avatarImage", avatar, "avatarType", avatarType);
	}

	public void getUserInfoByHXName(String imUserName) throws YunmaoException {
		// Looks the user up by IM user name alone, with no user key.
		send(MyHttpClient.GET, "user/byName", "name", imUserName);
	}

	public void onLineStatus(String userKey, String status) throws YunmaoException {
		send(MyHttpClient.POST, "user/online", "user_key", userKey, "status", status);
	}

	public void postCurrentPosition(String userKey, LatLng pos) throws YunmaoException {
		// The coordinates become decimal strings through concatenation; for example, 31.2 is sent
		// as "31.2".
		send(MyHttpClient.POST, "user/position", "user_key", userKey, "latitude", "" + pos.latitude,
				"longitude", "" + pos.longitude);
	}

	public void postAppRunTime(String userName, String phoneImei, String terminalMac, String opt, String seconds)
			throws YunmaoException {
		// The user is named by userName here, not by a key, and opt and seconds are sent as given.
		send(MyHttpClient.POST, "stat/runtime", "userName", userName, "imei", phoneImei, "mac", terminalMac,
				"opt", opt, "seconds", seconds);
	}

	public void postLogInfo(String kind, String logFilePath) throws YunmaoException {
		// Sent as POST_WITH_FILE, with logfile carrying the local path of the log.
		send(MyHttpClient.POST_WITH_FILE, "log/upload", "logType", kind, "logfile", logFilePath);
	}

	// 关注与黑名单

	public void addFriend(String userKey, String friendId) throws YunmaoException {
		// Follow, unfollow, block and unblock share one shape: the caller's key plus the other
		// user's friendId.
		send(MyHttpClient.POST, "relation/follow", "user_key", userKey, "friendId", friendId);
	}

	public void unfollowFriedn(String userKey, String friendId) throws YunmaoException {
		send(MyHttpClient.POST, "relation/unfollow", "user_key", userKey, "friendId", friendId);
	}

	public void addBlock(String userKey, String friendId) throws YunmaoException {
		send(MyHttpClient.POST, "relation/block", "user_key", userKey, "friendId", friendId);
	}

	public void removeBlock(String userKey, String friendId) throws YunmaoException {
		send(MyHttpClient.POST, "relation/unblock", "user_key", userKey, "friendId", friendId);
	}

	public void getFriendRelation(String userKey) throws YunmaoException {
		send(MyHttpClient.GET, "relation/list", "user_key", userKey);
	}

	// 评论

	/** page: "" for the first page, then "1", "2" ... */
	public void getUserComments(String userKey, String perPage, String page) throws YunmaoException {
		send(MyHttpClient.GET, "comment/user", "user_key", userKey, "perPage", perPage, "page", page);
	}

	public void getComments(AppCompatActivity act, String phoneMac, String channel, String wmId,
			String lastCommentId, String limit) throws YunmaoException {
		// Paging here uses lastId and limit, not a page number.
		send(MyHttpClient.GET, "comment/list", "user_key", userKey(), "mac", phoneMac, "channel", channel,
				"wmId", wmId, "lastId", lastCommentId, "limit", limit);
	}

	/** body goes before type, so MyHttpClient sends an audio comment as a file */
	public void postComments(AppCompatActivity act, String phoneMac, String channel, String wmId, String body,
			String type, String parentId, String userKey, String duration, String programId)
			throws YunmaoException {
		// parentId, duration and programId are sent even when null, because send turns null into
		// "".
		send(MyHttpClient.POST_WITH_FILE, "comment/post", "user_key", userKey, "mac", phoneMac, "channel", channel,
				"wmId", wmId, "parentId", parentId, "duration", duration, "programId", programId, "body", body,
				"type", type);
	}

	public void addPraise(AppCompatActivity act, String type, String wmId) throws YunmaoException {
		send(MyHttpClient.POST, "wemedia/praise", "user_key", userKey(), "type", type, "wmId", wmId);
	}

	// 节目与广告

	public void qryIndexNav(AppCompatActivity act) throws YunmaoException {
		// Needs no parameters and no user key.
		send(MyHttpClient.GET, "nav/list");
	}

	public void qryProgramByNav(AppCompatActivity act, String navtype, String navid) throws YunmaoException {
		// terminalSn is read from the application at call time; a null value is sent as an empty
		// string.
		send(MyHttpClient.GET, "program/list", "user_key", userKey(), "terminalSn",
				MyApplication.getInstance().terminalSn, "navtype", navtype, "navid", navid);
	}

	public void qryWeMediaList(AppCompatActivity act, String navid) throws YunmaoException {
		send(MyHttpClient.GET, "wemedia/list", "navid", navid);
	}

	/** 首页广告，出错时返回空列表 */
	public List<AdsBean> qryAds(AppCompatActivity act, String navid) {
		// The list stays empty on any failure: a code other than success, a network error, or a
		// reply whose JSON cannot be read.
		List<AdsBean> list = new ArrayList<AdsBean>();
		try {
			send(MyHttpClient.GET, "ads/home", "navid", navid);
		} catch (YunmaoException e) {
			// Success is the -2 code from send, and the reply's JSON sits in the exception's
			// message.
			if (e.getErrorCode() == -2) {
				try {
					JSONArray array = new JSONObject(e.getMessage()).getJSONArray("resObject");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						AdsBean bean = new AdsBean();
						bean.setTitle(json.optString("title"));
						bean.setImgUrl(json.optString("imgUrl"));
						bean.setSubTitle(json.optString("subTitle"));
						bean.setLinkType(json.optString("linkType"));
						bean.setUrl(json.optString("url"));
						bean.setTvUrl(json.optString("tvUrl"));
						bean.setStartTime(json.optString("startTime"));
						bean.setEndTime(json.optString("endTime"));
						// The type and navid are set here, not read from the reply.
						bean.setType("type_home");
						bean.setNavid(navid);
						list.add(bean);
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}
		return list;
	}

	public String getNetEpgUrl() {
		// Only builds the URL; no request is made.
		return BASE_URL + "epg";
	}

	public void qryShareContent(AppCompatActivity act, int shareType, String channel, String shareCode)
			throws YunmaoException {
		send(MyHttpClient.GET, "share/content", "shareType", "" + shareType, "channel", channel, "shareCode",
				shareCode);
	}

	public void qryVideoAds(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "ads/video", "user_key", userKey());
	}

	public void qryAdsUnderFullScreen(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "ads/marquee");
	}

	public void qryProgramFeeInfoByChannel(AppCompatActivity act, String channel, String programId)
			throws YunmaoException {
		send(MyHttpClient.GET, "program/fee", "user_key", userKey(), "terminalSn",
				MyApplication.getInstance().terminalSn, "channel", channel, "programId", programId);
	}

	/** type: 1 直播, 2 自媒体 */
	public void postBehavior(AppCompatActivity act, String programName, String channel, String startSec,
			String endSec, String programId, String type, String wmId) throws YunmaoException {
		// returns when the service accepts the report, so that each session is reported once
		try {
			send(MyHttpClient.POST, "stat/behavior", "user_key", userKey(), "programName", programName, "channel",
					channel, "start", startSec, "end", endSec, "programId", programId, "type", type, "wmId", wmId);
		} catch (YunmaoException e) {
			// Only the success code -2 is swallowed. A caller that sees no exception knows the
			// report was accepted, and every other code reaches the caller.
			if (e.getErrorCode() != -2) {
				throw e;
			}
		}
	}

	public void postCurrentTv(String userKey, String programId, String channel) throws YunmaoException {
		send(MyHttpClient.POST, "stat/currentTv", "user_key", userKey, "programId", programId, "channel", channel);
	}

	public void qryHadBuyProgarms(AppCompatActivity act) throws YunmaoException {
		// Both bought-program calls send the stored key together with the application's
		// terminalSn.
		send(MyHttpClient.GET, "program/bought", "user_key", userKey(), "terminalSn",
				MyApplication.getInstance().terminalSn);
	}

	public void qryHadBuyProgarmsCount(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "program/boughtCount", "user_key", userKey(), "terminalSn",
				MyApplication.getInstance().terminalSn);
	}

	// 商品与订单

	public void qryGoodsIndex(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "goods/index");
	}

	public void qryGoodsList(AppCompatActivity act, String categoryId, String page, String pageSize)
			throws YunmaoException {
		send(MyHttpClient.GET, "goods/list", "categoryId", categoryId, "page", page, "pageSize", pageSize);
	}

	/** goodsIds: one id, or ids joined with "," */
	public void qryGoodsDetail(AppCompatActivity act, String goodsIds) throws YunmaoException {
		send(MyHttpClient.GET, "goods/detail", "user_key", userKey(), "goodsIds", goodsIds);
	}

	/** payWay: "1" 余额, "2" 微信, "3" 支付宝, joined with "," */
	public void buy(AppCompatActivity act, String payWay, String goodsListJson, String boxSn, String boxMac)
			throws YunmaoException {
		// goodsListJson goes as one string parameter that the caller has already serialized.
		send(MyHttpClient.POST, "order/buy", "user_key", userKey(), "payWay", payWay, "goodsList", goodsListJson,
				"boxSn", boxSn, "boxMac", boxMac);
	}

	public void qryWaitPayOrderList(AppCompatActivity act, int page) throws YunmaoException {
		// page is an int and is sent as its decimal string.
		send(MyHttpClient.GET, "order/unpaid", "user_key", userKey(), "page", "" + page);
	}

	public void qryOrderTvListIndex(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "sub/index", "user_key", userKey());
	}

	public void qryOrderTvList(AppCompatActivity act, String categoryId, String page, String pageSize)
			throws YunmaoException {
		send(MyHttpClient.GET, "sub/list", "user_key", userKey(), "categoryId", categoryId, "page", page,
				"pageSize", pageSize);
	}

	public void qryOrderTvDetail(AppCompatActivity act, String goodsId, String ogId) throws YunmaoException {
		send(MyHttpClient.GET, "sub/detail", "user_key", userKey(), "goodsId", goodsId, "ogId", ogId);
	}

	/** 退订并退款 */
	public void cancel(AppCompatActivity act, String goodsId, String ogId) throws YunmaoException {
		// Takes the same goodsId and ogId pair as qryOrderTvDetail.
		send(MyHttpClient.POST, "sub/cancel", "user_key", userKey(), "goodsId", goodsId, "ogId", ogId);
	}

	// 账户

	public void qryFee(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "wallet/fee", "user_key", userKey());
	}

	/** payWay: 2 微信, 3 支付宝 */
	public void recharge(AppCompatActivity act, int payWay, String money) throws YunmaoException {
		// payWay is an int here, while buy takes it as a string of values joined with commas.
		send(MyHttpClient.POST, "wallet/recharge", "user_key", userKey(), "payWay", "" + payWay, "money", money);
	}

	public void qryFeeDetailList(AppCompatActivity act, String lastDid, String pageSize) throws YunmaoException {
		// Paged by the last record id seen, like the other lastId lists.
		send(MyHttpClient.GET, "wallet/records", "user_key", userKey(), "lastId", lastDid, "pageSize", pageSize);
	}

	/** type: 1 提现, 2 充值, 3 购买节目, 4 退订 */
	public void qryFeeDetail(AppCompatActivity act, String serialId, String type) throws YunmaoException {
		send(MyHttpClient.GET, "wallet/record", "user_key", userKey(), "serialId", serialId, "type", type);
	}

	public void withdrawsCash(AppCompatActivity act, String payAccount, String payName, String money,
			String smsCode) throws YunmaoException {
		// smsCode is the code sent by sendByType with smsType "2".
		send(MyHttpClient.POST, "wallet/withdraw", "user_key", userKey(), "payAccount", payAccount, "payName",
				payName, "money", money, "smsCode", smsCode);
	}

	public void qryWithdrawsCashList(AppCompatActivity act, String lastTxId, String pageSize)
			throws YunmaoException {
		send(MyHttpClient.GET, "wallet/withdrawals", "user_key", userKey(), "lastId", lastTxId, "pageSize",
				pageSize);
	}

	// 积分

	public void qryIntegralTaskList(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "task/list", "user_key", userKey());
	}

	public void qryCountNotDoneIntegralTask(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "task/notDone", "user_key", userKey());
	}

	/** taskType: 1 签到, 3 分享; act may be null */
	public void uploadIntegralTaskByType(AppCompatActivity act, String taskType) throws YunmaoException {
		send(MyHttpClient.POST, "task/done", "user_key", userKey(), "taskType", taskType);
	}

	public void qryUserIntegralTaskDetailList(AppCompatActivity act, String lastUtdId, String pageSize)
			throws YunmaoException {
		send(MyHttpClient.GET, "task/history", "user_key", userKey(), "lastId", lastUtdId, "pageSize", pageSize);
	}

	/** 积分商城免登录地址 */
	public void generateLoginUrl(AppCompatActivity act, String redirect) throws YunmaoException {
		// The URL comes back in the reply JSON carried by the exception.
		send(MyHttpClient.GET, "mall/login", "user_key", userKey(), "redirect", redirect);
	}

	// 魔盒

	public void qryBoxType(AppCompatActivity act, String terminalSn, String terminalMac, String boxType)
			throws YunmaoException {
		// qryBoxType, bind and unbind all identify the box by both its serial number and its MAC.
		send(MyHttpClient.GET, "box/type", "user_key", userKey(), "terminalSn", terminalSn, "terminalMac",
				terminalMac, "boxType", boxType);
	}

	public void bind(AppCompatActivity act, String terminalSn, String terminalMac, String boxType)
			throws YunmaoException {
		send(MyHttpClient.POST, "box/bind", "user_key", userKey(), "terminalSn", terminalSn, "terminalMac",
				terminalMac, "boxType", boxType);
	}

	/** 把魔盒换绑到mobile的账户，smsCode由sendByType(act, mobile, "4")发给该号码 */
	public void changeBind(AppCompatActivity act, String terminalSn, String terminalMac, String mobile,
			String smsCode) throws YunmaoException {
		send(MyHttpClient.POST, "box/changeBind", "user_key", userKey(), "terminalSn", terminalSn, "terminalMac",
				terminalMac, "phone", mobile, "smsCode", smsCode);
	}

	public void unbind(AppCompatActivity act, String terminalSn, String terminalMac) throws YunmaoException {
		send(MyHttpClient.POST, "box/unbind", "user_key", userKey(), "terminalSn", terminalSn, "terminalMac",
				terminalMac);
	}

	// 其他

	/** target: 0 魔盒, 1 商家 */
	public void feedBack(AppCompatActivity act, String content, String contact, int target)
			throws YunmaoException {
		// target is an int and is sent as its decimal string.
		send(MyHttpClient.POST, "feedback", "user_key", userKey(), "content", content, "contact", contact,
				"target", "" + target);
	}

	/** 最新版本：resObject{versionCode, versionName, url, desc} */
	public void qryAppVersion(AppCompatActivity act) throws YunmaoException {
		send(MyHttpClient.GET, "app/version");
	}
}
