/*
 * Checks TabPageIndicator against a ViewPager in a Robolectric activity. It builds one TextView
 * tab per page title and marks the current page's tab as selected. A tab click moves the pager and
 * calls the listener given to setOnPageChangeListener. On notifyDataSetChanged it rebuilds the
 * tabs in the same layout and keeps the selection.
 */
package cn.ellelia.yboxclient.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.ellelia.yboxclient.YboxTestRunner;

@RunWith(YboxTestRunner.class)
public class TabPageIndicatorTest {
	private final List<String> titles = new ArrayList<String>();

	/**
	 * A pager adapter with no page views: items are keyed by their position and never match a
	 * view, which is all the pager needs here to count pages and serve titles.
	 */
	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return position;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}
	};

	@Test
	public void tabsFollowThePager() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ViewPager pager = new ViewPager(activity);
		titles.add("央视");
		titles.add("卫视");
		pager.setAdapter(adapter);
		TabPageIndicator indicator = new TabPageIndicator(activity, null);
		final List<Integer> selected = new ArrayList<Integer>();
		indicator.setViewPager(pager);
		// The listener is set after setViewPager yet is still told of tab clicks, so the indicator
		// forwards page changes to it.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		assertEquals("卫视", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());

		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, (int) selected.get(0));
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		titles.add("本地");
		// The adapter's notification updates the pager's page count, and the indicator's
		// notification rebuilds the tabs; the earlier tabs reference then shows three children.
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		assertEquals(3, tabs.getChildCount());
		assertTrue(tabs.getChildAt(1).isSelected());
	}
}
