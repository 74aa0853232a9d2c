/*
 * Talks to the box over HTTP at the phone's current gateway address, through one shared client
 * whose calls are serialized on the client's own lock. Most calls go through request, which turns
 * every answer that is not a success into a YunmaoException. The singleton caches two kinds of
 * state. The first is the last status, which getSwitchState reads. The second is the parsed
 * program list, which getFrequencyList builds and clearFrequency drops. Loading that list also
 * stores the guide URL that getProgramGuide fetches later.
 */
package cn.ellelia.yboxclient.helper;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.StatusBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.http.MyHttpClient;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP requests to the box, which is the Wi-Fi gateway. The last status polled by TvStatusService is kept, so the switch state and the signal can be
 * read on the UI thread.
 */
public class ApHelper {
	private static final String TAG = ApHelper.class.getSimpleName();

	public enum StatusState {
		NULL, // 状态未知
		REACH_LIMIT, // 受限，只能看当前频点
		SWITCH_DISABLE, // 不可切换
		SWITCHABLE
	}

	private static ApHelper instance;
	private final MyHttpClient client = new MyHttpClient().setConnectionTimeout(MyHttpClient.TIMEOUT_AP);
	/**
	 * This field is volatile, so a status written by the polling thread is seen by readers on
	 * other threads. getSwitchState copies it once and tests that single snapshot.
	 */
	private volatile StatusBean currentStatus;
	private ArrayList<FrequencyBean> frequencyList;

	public static synchronized ApHelper getInstance() {
		if (instance == null) {
			instance = new ApHelper();
		}
		return instance;
	}

	/**
	 * The address is read anew on each call, so requests follow the gateway if the phone joins
	 * another network.
	 */
	public String getTerminalIp() {
		return HttpHelper.getGateway(MyApplication.getAppContext());
	}

	private String url(String path) {
		return "http://" + getTerminalIp() + path;
	}

	private String send(int type, String path, List<NameValuePair> params) throws YunmaoException {
		// One client is shared, so requests go out one at a time. A slow call to the box holds up
		// the others until it returns.
		synchronized (client) {
			return client.getHttpResponseString(type, url(path), params);
		}
	}

	/**
	 * A box answer with "result":false, or one that is not JSON, is thrown with status 200.
	 */
	private JSONObject request(int type, String path, List<NameValuePair> params) throws YunmaoException {
		String body = send(type, path, params);
		try {
			JSONObject json = new JSONObject(body);
			// A missing result key counts as success; only an explicit false fails.
			if (json.optBoolean("result", true)) {
				return json;
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
		// This line is reached both for a false result and for text that is not JSON. The raw body
		// becomes the message and the error code is 1.
		throw new YunmaoException(body, 1, HttpStatus.SC_OK);
	}

	/**
	 * Asks the box for its status and keeps it; null when the box does not answer.
	 */
	public StatusBean requestForStatus() {
		StatusBean status = null;
		try {
			status = new Gson().fromJson(request(MyHttpClient.GET, "/api/status", null).toString(), StatusBean.class);
		} catch (YunmaoException e) {
			LogUtil.e(TAG, "status: " + e.getMessage());
		}
		// A failed request stores null as well, so getSwitchState reports NULL until the next
		// successful poll.
		currentStatus = status;
		return status;
	}

	public StatusBean getCurrentStatus() {
		return currentStatus;
	}

	public StatusState getSwitchState(ProgramBean program) {
		StatusBean status = currentStatus;
		if (status == null) {
			return StatusState.NULL;
		} else if (status.isLock() || !status.hasData()) {
			return StatusState.SWITCH_DISABLE;
		} else if (status.isLimit() && !status.getFreq().equals(program.getFreqValue())) {
			return StatusState.REACH_LIMIT;
		}
		return StatusState.SWITCHABLE;
	}

	/**
	 * The list is loaded from the box when asked to refresh or when none is kept.
	 */
	public ArrayList<FrequencyBean> getFrequencyList(boolean refreshEpg) throws YunmaoException {
		if (refreshEpg || frequencyList == null) {
			JSONObject json = request(MyHttpClient.GET, "/api/programs", null);
			ArrayList<FrequencyBean> list = new ArrayList<FrequencyBean>();
			JSONArray freqs = json.optJSONArray("freqs");
			// A missing freqs array gives an empty list instead of an error. The same holds for
			// the programs and guides arrays below.
			for (int i = 0; freqs != null && i < freqs.length(); i++) {
				JSONObject freqObj = freqs.optJSONObject(i);
				JSONArray programs = freqObj.optJSONArray("programs");
				ArrayList<ProgramBean> programList = new ArrayList<ProgramBean>();
				for (int j = 0; programs != null && j < programs.length(); j++) {
					JSONObject programObj = programs.optJSONObject(j);
					ProgramBean bean = new ProgramBean();
					// Each program carries its own frequency's value, because getSwitchState
					// compares it per program.
					bean.setFreqValue(freqObj.optString("freqValue"));
					bean.setServiceId(programObj.optString("serviceId"));
					bean.setProgramId(programObj.optString("programId"));
					bean.setName(programObj.optString("name"));
					bean.setLogo(programObj.optString("logo"));
					bean.setSnap(programObj.optString("snap"));
					bean.setShow(programObj.optString("show"));
					JSONArray guides = programObj.optJSONArray("guides");
					ArrayList<GuideBean> guideList = new ArrayList<GuideBean>();
					for (int k = 0; guides != null && k < guides.length(); k++) {
						GuideBean guide = new GuideBean();
						guide.setGuideName(guides.optJSONObject(k).optString("name"));
						guide.setGuideStartTime(guides.optJSONObject(k).optString("start"));
						guideList.add(guide);
					}
					bean.setGuideList(guideList);
					programList.add(bean);
				}
				FrequencyBean freq = new FrequencyBean();
				freq.setFreqName(freqObj.optString("freqName"));
				freq.setProgramList(programList);
				list.add(freq);
			}
			// A failed request throws before this point, so the list kept from before stays in
			// place.
			frequencyList = list;
			// The create time and the guide URL are saved only when the list is reloaded.
			// getProgramGuide reads the guide URL saved here.
			PreferenceUtil.putString("local_epg_create_time", json.optString("epg_create_time"));
			MyApplication.getInstance().setLocalEpgGuideUrl(json.optString("guide_url"));
		}
		return frequencyList;
	}

	/**
	 * @param clearEpg also forget the create time of the loaded list, so the next status asks for
	 *                 a new one
	 */
	public void clearFrequency(boolean clearEpg) {
		frequencyList = null;
		if (clearEpg) {
			PreferenceUtil.putString("local_epg_create_time", "");
		}
	}

	/**
	 * Loads the 7-day guide the last program list pointed to, for the guide screen.
	 */
	public void getProgramGuide() {
		String guideUrl = MyApplication.getInstance().getLocalEpgGuideUrl();
		try {
			// guideUrl is used as a path that url appends to the gateway address. The guide and
			// its URL are stored only when the request succeeds.
			PreferenceUtil.putString("local_epg_guide", request(MyHttpClient.GET, guideUrl, null).toString());
			PreferenceUtil.putString("local_epg_guide_url", guideUrl);
		} catch (YunmaoException e) {
			LogUtil.e(TAG, "guide: " + e.getMessage());
		}
	}

	public String getPlayUrl(String freqValue, String serviceId) throws YunmaoException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("freq", freqValue));
		params.add(new BasicNameValuePair("sid", serviceId));
		return request(MyHttpClient.GET, "/api/playurl", params).optString("url");
	}

	public String getYboxUpdateFlag() throws YunmaoException {
		// Returns the raw body, without the result check that request applies.
		return send(MyHttpClient.GET, "/api/upgrade/flag", null);
	}

	/**
	 * @return the HTTP status of the box's answer
	 */
	public int requestForImageUpdate() throws YunmaoException {
		synchronized (client) {
			// Calls the client directly, skipping request's result check, so any answer returns
			// its status code. It still holds the same lock as send.
			HttpResponse response = client.getHttpResponse(MyHttpClient.POST, url("/api/upgrade/request"), null);
			HttpHelper.readHttpResponse(response);
			return response.getStatusLine().getStatusCode();
		}
	}

	public boolean setMobileData(boolean open) throws YunmaoException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("on", open ? "1" : "0"));
		request(MyHttpClient.POST, "/api/mobiledata", params);
		// Always returns true; any failure leaves through the exception from request instead.
		return true;
	}

	public boolean shutdown() throws YunmaoException {
		request(MyHttpClient.POST, "/api/shutdown", null);
		return true;
	}
}
