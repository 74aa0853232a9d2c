/*
 * Shows the user's orders on two swipeable tabs, one for finished orders and one for unfinished
 * ones. initNewView attaches a FragmentPagerAdapter to the ViewPager and links the
 * TabPageIndicator to it. The indicator takes its tab labels from TITLE. The adapter creates a
 * ProgramOrderFormFragment for position 0 and a ProgramToBePaidFormFragment for position 1.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.fragment.ProgramOrderFormFragment;
import cn.ellelia.yboxclient.fragment.ProgramToBePaidFormFragment;
import cn.ellelia.yboxclient.views.TabPageIndicator;

public class ProgramOrderFormActivity extends DrawerBaseActionBarActivity {

	private TabPageIndicator indicator;
	private ViewPager programViewPager;
	/**
	 * Drives both the tab labels and the page count. Its order must match the positions handled in
	 * getItem.
	 */
	private static final String[] TITLE = new String[] { "已完成订单",
		"未完成订单" };
	private ProgramPageAdapter programPageAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_order_form);
		
		initBar();
		initNewView();
	}
	
	
	private void initNewView() {
		indicator = (TabPageIndicator)findViewById(R.id.program_tabs);
		programViewPager = (ViewPager) findViewById(R.id.program_pager);
		// With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
		programViewPager.setOffscreenPageLimit(1);
		programPageAdapter = new ProgramPageAdapter(getSupportFragmentManager());

		
		programViewPager.setAdapter(programPageAdapter);
		indicator.setViewPager(programViewPager);

		// The listener is set on the indicator, which keeps its own link to the pager, and all
		// three callbacks do nothing.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	

	private void initBar() {
		bar = getSupportActionBar();

		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar, new RelativeLayout(this),
				false);

		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		// show the custom view only
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);

		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_title);
		title.setText("订单查询");

		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	/**
	 * FragmentPagerAdapter asks getItem only for positions whose fragment the FragmentManager does
	 * not already hold, so each tab's fragment is usually built once.
	 */
	private class ProgramPageAdapter extends FragmentPagerAdapter {

		public ProgramPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position];
		}

		@Override
		public Fragment getItem(int arg0) {
			// The position is passed as a string, "0" or "1", to the chosen fragment's factory.
			// Any other position yields null, but getCount limits positions to 0 and 1.
			return arg0 == 0 ? ProgramOrderFormFragment.newsIntance(""+arg0) : arg0==1 ? ProgramToBePaidFormFragment.newsIntance(""+arg0) : null;
		}

		@Override
		public int getCount() {
			// Two pages, one per entry in TITLE.
			return TITLE.length;
		}
	}
}
