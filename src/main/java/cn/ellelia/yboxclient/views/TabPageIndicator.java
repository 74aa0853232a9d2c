/*
 * Shows one tappable TextView per page of a ViewPager's adapter in a horizontal scroller, and
 * keeps the current page's tab selected and scrolled to the middle. setViewPager takes the pager's
 * page-change callback for itself and builds the tabs. From then on, page changes reach selectTab
 * through onPageSelected and are passed on to the listener given by setOnPageChangeListener.
 * setViewPager must run before setCurrentItem or notifyDataSetChanged, because both read the
 * pager.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;

/**
 * Scrollable row of tabs, one per page title of the pager's adapter; the current page's tab is
 * selected and a tapped tab opens its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// The pager's single listener slot now holds this view, so other code gets page events
		// only through setOnPageChangeListener.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// Selected here as well because the pager sends no page-selected event when the item is
		// already current.
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// The first matching state wins: a selected tab takes app_color, and the empty state set
		// matches every other tab.
		ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { getResources().getColor(R.color.app_color), getResources().getColor(R.color.text_black_light) });
		// 16 dp in pixels; at density 2 the side padding is 32 px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextColor(colors);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Goes through the pager, whose onPageSelected callback then selects the tab.
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int item) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			final View tab = tabLayout.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// Posted so the scroll runs after layout, when getLeft and getWidth hold real
				// values. The offset centres the tab: a 100 px tab at left 500 in a 360 px
				// scroller scrolls to 500 − 130 = 370.
				post(new Runnable() {

					@Override
					public void run() {
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
