/*
 * Shows programs grouped into tabs by branch. The caller passes the branch names, the full program
 * list and the starting tab index as intent extras. The pager builds one AllProgramFragment per
 * branch from the programs whose branch equals that tab's name. Tab titles and tab count come from
 * the adapter's own copy of the names, while getItem reads the activity's branchList field.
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
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.fragment.AllProgramFragment;
import cn.ellelia.yboxclient.views.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AllProgramActivity extends DrawerBaseActionBarActivity {

	private TabPageIndicator indicator;
    private ViewPager programViewPager;
    private ProgramPageAdapter programPageAdapter;
    
    
    private int currIndex;
    
    private ArrayList<String> branchList = new ArrayList<String>();
    private List<ProgramBean> programList = new ArrayList<ProgramBean>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_program);
		
		initBar();
		indicator = (TabPageIndicator) findViewById(R.id.program_tabs);
		programViewPager = (ViewPager) findViewById(R.id.program_pager);
		// Keeps one page on each side of the current tab alive.
		programViewPager.setOffscreenPageLimit(1);
		
		programPageAdapter = new ProgramPageAdapter(
		        getSupportFragmentManager());

		programViewPager.setAdapter(programPageAdapter);
		
		indicator.setViewPager(programViewPager);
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
		
        // The extras are read after the adapter is attached; until setTabs runs, the adapter
        // reports zero pages.
        branchList = getIntent().getStringArrayListExtra("branchlist");
        programList = getIntent().getParcelableArrayListExtra("programlist");
        // With no "currindex" extra the first tab is selected.
        currIndex = getIntent().getIntExtra("currindex", 0);
        // The adapter gets its tab names before the indicator is refreshed, so the indicator
        // rebuilds with the titles and then moves to the requested tab.
        programPageAdapter.setTabs(branchList);
        indicator.notifyDataSetChanged();
        indicator.setCurrentItem(currIndex);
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
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);

        TextView titleTextView = (TextView) actionbarLayout
                .findViewById(R.id.actionbar_title);
        titleTextView.setText("热门直播");

        ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

    }
	 
	 private class ProgramPageAdapter extends FragmentPagerAdapter {

	        private ArrayList<String> tabsList = new ArrayList<String>();

	        public ProgramPageAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        public void setTabs(ArrayList<String> mTabsList) {
	            // The clone gives the adapter its own list, so later changes to the caller's list
	            // do not alter tab titles or count without another setTabs call.
	            tabsList = (ArrayList<String>) mTabsList.clone();
	            notifyDataSetChanged();
	        }

	        @Override
	        public CharSequence getPageTitle(int position) {
	            return tabsList.get(position);
	        }

	        @Override
	        public Fragment getItem(int arg0) {
	            // Programs match a tab by exact string equality of their branch with the tab name.
	            // For example, with branches ["News", "Sports"], position 1 collects every program
	            // whose branch is "Sports". A program with a null branch matches no tab.
	            String name = branchList.get(arg0);
	            ArrayList<ProgramBean> tList = new ArrayList<ProgramBean>();
	            for (ProgramBean bean : programList) {
	                if (name.equals(bean.getBranch())) {
	                    tList.add(bean);
	                }
                 }
	           AllProgramFragment allProgramFragment = AllProgramFragment.newIntance(tList);
	           return allProgramFragment;
	        }

	        @Override
	        public int getCount() {
	            // The page count follows the list given to setTabs, not branchList.
	            return tabsList.size();
	        }
	    }
}
