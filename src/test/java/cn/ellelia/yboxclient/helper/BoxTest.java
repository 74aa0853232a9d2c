/*
 * Runs ApHelper, TvStatusService and UdpBroadcastService against a BoxServer reached through the
 * Wi-Fi gateway address set in setUp. Each test changes the box's status or beacon and watches the
 * app react. It checks switch states from ApHelper, a program guide stored in preferences, codes
 * broadcast by the status service and the app's connected flag. Status tests poll codes that the
 * broadcast receiver collects on the main looper.
 */
package cn.ellelia.yboxclient.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.YboxTestRunner;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.GuideDeserializer;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.server.TvStatusReceiver;
import cn.ellelia.yboxclient.server.TvStatusService;
import cn.ellelia.yboxclient.server.UdpBroadcastService;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.box.BoxServer;

@RunWith(YboxTestRunner.class)
public class BoxTest {
	/**
	 * Started before each test and stopped after it; some tests also stop it early to make the box
	 * unreachable.
	 */
	private BoxServer box;
	/**
	 * Message codes received by the TvStatusReceiver handler, cleared by waitFor before each wait.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // 127.0.0.1
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setDhcpInfo(dhcp);
		// The box listens on two local ports that the app reaches through the gateway address
		// above.
		box = BoxServer.start(80, 12345);
	}

	@After
	public void tearDown() {
		box.stop();
	}

	@Test
	public void switchStateFollowsTheStatus() {
		ProgramBean tuned = new ProgramBean();
		tuned.setFreqValue("474");
		ProgramBean other = new ProgramBean();
		other.setFreqValue("482");
		// Before any status is set, a program on another frequency can be switched to.
		assertState(ApHelper.StatusState.SWITCHABLE, other);
		box.setStatus("limit", true);
		// Under the limit, moving to another frequency is refused, yet the program on the current
		// frequency stays switchable.
		assertState(ApHelper.StatusState.REACH_LIMIT, other);
		assertState(ApHelper.StatusState.SWITCHABLE, tuned);
		box.setStatus("lock", true);
		assertState(ApHelper.StatusState.SWITCH_DISABLE, tuned);
		box.stop();
		// With the box gone the status request gets no answer and the state becomes NULL.
		assertState(ApHelper.StatusState.NULL, tuned);
	}

	private void assertState(ApHelper.StatusState state, ProgramBean program) {
		// The state is fetched fresh before every check, so each assertion sees the box's latest
		// status.
		ApHelper.getInstance().requestForStatus();
		assertEquals(state, ApHelper.getInstance().getSwitchState(program));
	}

	@Test
	public void guideHoldsTheSevenDaysOfThisWeek() throws Exception {
		// Fetches the frequency list from the box first, then builds the guide from it.
		ApHelper.getInstance().getFrequencyList(true);
		ApHelper.getInstance().getProgramGuide();
		assertEquals(MyApplication.getInstance().getLocalEpgGuideUrl(),
				PreferenceUtil.getString("local_epg_guide_url", ""));
		Type type = new TypeToken<Map<String, Map<Integer, ArrayList<GuideBean>>>>() {
		}.getType();
		// The guide is read back from preferences with the app's own deserializer: program id,
		// then day 1 to 7, then that day's entries.
		Map<String, Map<Integer, ArrayList<GuideBean>>> guides = new GsonBuilder()
				.registerTypeAdapter(type, new GuideDeserializer()).create()
				.fromJson(PreferenceUtil.getString("local_epg_guide", ""), type);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (FrequencyBean freq : ApHelper.getInstance().getFrequencyList(false)) {
			for (ProgramBean program : freq.getProgramList()) {
				Map<Integer, ArrayList<GuideBean>> days = guides.get(program.getProgramId());
				assertEquals(7, days.size());
				Calendar day = Calendar.getInstance();
				// Day 1's first entry must fall on a Monday; the loop then checks that each
				// following day starts one calendar date later.
				day.setTime(format.parse(days.get(1).get(0).getGuideStartTime()));
				assertEquals(Calendar.MONDAY, day.get(Calendar.DAY_OF_WEEK));
				for (int d = 1; d <= 7; d++, day.add(Calendar.DATE, 1)) {
					assertTrue(days.get(d).get(0).getGuideStartTime().startsWith(format.format(day.getTime())));
				}
			}
		}
	}

	@Test
	public void statusChangesAreBroadcast() throws Exception {
		ApHelper.getInstance().getFrequencyList(true);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"STATUS_COMPLETE", "SWITCH_STATE_CHANGE", "REMOTE_EPG_CHANGE",
				"SIGNAL_CHANGE_SIGNAL_CMMB", "SIGNAL_CHANGE_CONNECT_FALSE"}) {
			filter.addAction(TvStatusService.ACTION_PREFIX + action);
		}
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
				new TvStatusReceiver(new TVStatusHandler<BoxTest>(this) {
					@Override
					public void handleMessage(Message msg) {
						codes.add(msg.what);
					}
				}), filter);
		ServiceController<TvStatusService> service = Robolectric.buildService(TvStatusService.class).create().bind();
		waitFor(TVStatusHandler.STATUS_COMPLETE);
		// The first status cycle reports every change, because nothing was known before it.
		assertTrue(codes.containsAll(Arrays.asList(TVStatusHandler.SWITCH_STATE_CHANGE,
				TVStatusHandler.REMOTE_EPG_CHANGE, TVStatusHandler.SIGNAL_CHANGE_CMMB)));
		waitFor(TVStatusHandler.STATUS_COMPLETE);
		// A second cycle with nothing changed brings only STATUS_COMPLETE, since codes was cleared
		// before waiting.
		assertEquals(Arrays.asList(TVStatusHandler.STATUS_COMPLETE), codes);
		box.setStatus("limit", true);
		waitFor(TVStatusHandler.STATUS_COMPLETE);
		// Setting the limit changes only the switch state, so one change code precedes the
		// completion.
		assertEquals(Arrays.asList(TVStatusHandler.SWITCH_STATE_CHANGE, TVStatusHandler.STATUS_COMPLETE), codes);
		box.stop();
		waitFor(TVStatusHandler.SIGNAL_CONNECT_FALSE);
		service.unbind();
	}

	private void waitFor(int code) throws InterruptedException {
		codes.clear();
		// Polls up to 100 times, 100 ms apart, about 10 s, idling the main looper so queued
		// broadcasts reach the handler.
		for (int i = 0; i < 100 && !codes.contains(code); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(codes.contains(code));
	}

	@Test
	public void beaconConnectsTheBoxAndSilenceDisconnectsIt() throws Exception {
		ServiceController<UdpBroadcastService> service = Robolectric.buildService(UdpBroadcastService.class)
				.create().bind();
		waitForConnected(true);
		// the flag is set before the beacon's fields are read
		for (int i = 0; i < 50 && !"02:00:00:00:00:01".equals(MyApplication.getInstance().terminalMac); i++) {
			Thread.sleep(100);
		}
		// The terminal MAC is read from the box's beacon once the connected flag is set.
		assertEquals("02:00:00:00:00:01", MyApplication.getInstance().terminalMac);
		box.setBeacon(false);
		// three reads of 5 s without a beacon
		waitForConnected(false);
		service.unbind();
	}

	private void waitForConnected(boolean connected) throws InterruptedException {
		// Polls up to 250 × 100 ms, about 25 s, which covers the disconnect after three silent
		// reads.
		for (int i = 0; i < 250 && MyApplication.getInstance().isApConnected() != connected; i++) {
			Thread.sleep(100);
		}
		assertEquals(connected, MyApplication.getInstance().isApConnected());
	}
}
