package cn.ellelia.yboxclient.activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.fragment.FaxianFragment;
import cn.ellelia.yboxclient.fragment.TabHomeFragment;
import cn.ellelia.yboxclient.fragment.TabMineFragment;

public class MainTabActivityTest extends AppTestBase {

	@Test
	public void startShowsThreeTabsAndTheServicePrograms() {
		final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(activity.getWindow().getDecorView()).contains("CCTV-1");
			}
		});
		assertTrue(screenText(activity.getWindow().getDecorView()).contains("央视"));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof TabHomeFragment);
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTabByTag("faxian");
		tabHost.setCurrentTabByTag("mine");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentByTag("mine") instanceof TabMineFragment;
			}
		});
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("faxian") instanceof FaxianFragment);
	}
}
