/*
 * Builds the main screen under Robolectric, checks that it makes three tabs, then polls until the
 * program list from the service has reached the screen.
 */
package cn.ellelia.yboxclient.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;

public class MainTabActivityTest extends AppTestBase {

	@Test
	public void startShowsThreeTabsAndTheServicePrograms() {
		final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		// The program list arrives after setup returns, so the screen text is polled through
		// waitFor rather than read once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String shown = screenText(activity.getWindow().getDecorView());
				return shown.contains("央视") && shown.contains("CCTV-1");
			}
		});
	}
}
