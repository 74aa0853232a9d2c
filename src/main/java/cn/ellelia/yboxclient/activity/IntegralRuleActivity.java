/*
 * Shows the rule for each points task in a list, using the IntegralBean rows that IntegralActivity
 * passes in the "infos" extra; nothing is fetched here.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.IntegralRuleAdapter;
import cn.ellelia.yboxclient.bean.IntegralBean;

import java.util.ArrayList;

public class IntegralRuleActivity extends DrawerBaseActionBarActivity {
	private IntegralRuleAdapter integralRuleAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listview;
	private ArrayList<IntegralBean> integralList = new ArrayList<IntegralBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule);
		initBar();

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		listview = (ListView) findViewById(R.id.listview);
		swipeRefreshLayout
				.setProgressViewOffset(false,
						0,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
										.getDisplayMetrics()));
		// The spinner is switched on and then straight off around the adapter setup, since the
		// rows are already in the intent.
		swipeRefreshLayout.setRefreshing(true);
		// Rows come only from the extra, so the screen shows what the task list held when it was
		// opened.
		integralList = getIntent().getParcelableArrayListExtra("infos");
		integralRuleAdapter = new IntegralRuleAdapter(this, integralList);
		listview.setAdapter(integralRuleAdapter);
		swipeRefreshLayout.setRefreshing(false);
		swipeRefreshLayout.setColorScheme(R.color.app_color,
				R.color.app_green);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					// Pull-to-refresh reloads nothing. It shows the spinner, pauses one second on
					// the calling thread, then hides it, so the rows stay as they were passed in.
					@Override
					public void onRefresh() {
						swipeRefreshLayout.setRefreshing(true);
						SystemClock.sleep(1000);
						swipeRefreshLayout.setRefreshing(false);
					}
				});
		
	}

	private void initBar() {
		// Replaces the default action bar with a custom layout titled for the rules page; its back
		// icon closes this screen.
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
		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_title);
		title.setText("规则说明");
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
