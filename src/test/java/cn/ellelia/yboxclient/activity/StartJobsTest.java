/*
 * Checks start-up behaviour of the main screen under Robolectric: positions fed through the shadow
 * LocationManager and a shadowed Geocoder, the city picker opened for a result, building and click
 * tracking of push notifications through the Umeng handler, and the double back press that exits.
 * Each simulated position gets a later elapsed time from the fixes counter, and reported() reduces
 * what the service recorded to distinct latitudes in the order they arrived.
 */
package cn.ellelia.yboxclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

/** Start-up extras: city picker, location reports, push messages and exit. */
public class StartJobsTest extends AppTestBase {

	/** Every place is in Shanghai's Pudong district. */
	@Implements(Geocoder.class)
	public static class PudongGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// One address is returned whatever the coordinates or maxResults. The app joins its
			// admin area, locality and sub-locality into "上海市上海市浦东新区".
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("上海市");
			address.setLocality("上海市");
			address.setSubLocality("浦东新区");
			return Collections.singletonList(address);
		}
	}

	private static void idle() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A condition that is always met, used after actions whose effects are posted and
				// not immediate.
				return true;
			}
		});
	}

	/**
	 * Number of positions simulated so far in this test. Each test instance starts at zero.
	 */
	private long fixes;

	/** A network fix, 10 s after the one before (the app asks for one every 5 s at most). */
	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The elapsed time is the position's number × 10 s in nanoseconds; the third, for example,
		// is at 30 000 000 000 ns, so no two are closer together than 10 s.
		location.setElapsedRealtimeNanos(++fixes * 10000000000L);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/** The latitudes the service was told, each once, in order. */
	private String reported() {
		Set<String> latitudes = new LinkedHashSet<String>();
		for (JsonObject position : cloud.recorded("position")) {
			// The latitude is read back as a string, so 31.2200 shows as "31.22".
			latitudes.add(position.get("latitude").getAsString());
		}
		return latitudes.toString();
	}

	@Test
	@Config(shadows = PudongGeocoder.class)
	public void locationIsReportedAtStartAndAgainAfterAMoveOver500m() {
		login("13800000001", "123456");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		fix(31.2200, 121.5400);
		assertEquals("上海市上海市浦东新区", MyApplication.getInstance().getAddress());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MyApplication.getInstance().isPostPosition();
			}
		});
		// Each step adds 0.0027° of latitude, about 300 m. The first step is under 500 m from the
		// reported point and is not reported; the second brings the total to about 600 m and is
		// reported.
		fix(31.2227, 121.5400);
		fix(31.2254, 121.5400);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reported().endsWith("31.2254]");
			}
		});
		assertEquals("[31.22, 31.2254]", reported());
		main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_city_tv).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		LocationCityActivity cities = Robolectric.buildActivity(LocationCityActivity.class, picker).setup().get();
		idle();
		assertTrue(screenText(((ListView) cities.findViewById(R.id.city_lv)).getChildAt(0)).contains("上海市"));
	}

	@Test
	public void cityPickerFindsACityByPinyinAndTheMainBarShowsIt() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TextView city = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_city_tv);
		city.performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		LocationCityActivity cities = Robolectric.buildActivity(LocationCityActivity.class, picker).setup().get();
		((EditText) cities.findViewById(R.id.city_search_et)).setText("hangz");
		idle();
		ListView list = (ListView) cities.findViewById(R.id.city_lv);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(cities.isFinishing());
		// The picker's result is handed to the main screen here, and the bar and the "city"
		// preference must then both show 杭州.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("杭州", city.getText().toString());
		assertEquals("杭州", PreferenceUtil.getString("city", ""));
		LocationCityActivity forced = Robolectric.buildActivity(LocationCityActivity.class,
				new Intent(main, LocationCityActivity.class).putExtra("bundle_force", true)).setup().get();
		// With bundle_force set, pressing back does not finish the picker.
		forced.onBackPressed();
		assertFalse(forced.isFinishing());
	}

	@Test
	public void pushMessagesGetTheCustomViewAndTheirClicksTracked() {
		Application app = RuntimeEnvironment.getApplication();
		UmengMessageHandler handler = PushAgent.getInstance(app).getMessageHandler();
		UMessage msg = new UMessage();
		// builder_id 1 gets the custom view, whose texts are the title and then the body; with
		// builder_id 0 the handler returns no notification.
		msg.builder_id = 1;
		msg.title = "新节目上线";
		msg.text = "今晚八点";
		Notification notification = handler.getNotification(app, msg);
		assertEquals("新节目上线\n今晚八点\n", screenText(notification.contentView.apply(app, null)));
		msg.builder_id = 0;
		assertNull(handler.getNotification(app, msg));
		handler.dealWithCustomMessage(app, msg);
		idle();
		assertTrue(UTrack.getInstance(app).clicked().contains(msg));
	}

	@Test
	public void secondBackWithinTwoSecondsExitsAndReportsTheRunTime() {
		login("13800000001", "123456");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Moving appStartTime back by 10 000 ms makes ten seconds of run time pass before the
		// exit.
		MyApplication.getInstance().appStartTime -= 10000;
		main.onBackPressed();
		// The first back press only shows the exit hint; the second within the window finishes the
		// screen and reports the run time once.
		assertEquals(main.getString(R.string.onclic_exite), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.recorded("runtime").size() == 1;
			}
		});
	}
}
