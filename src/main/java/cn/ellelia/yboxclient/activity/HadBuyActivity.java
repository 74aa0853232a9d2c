/*
 * Shows the programs the user has bought in a grid with swipe-to-refresh. initData clears the
 * state views and, when a network is available, submits a request to a single-thread executor.
 * That worker parses the "epg" array under resObject.IPTV into a fresh programList and posts one
 * of three message codes. The main-thread handler then stops the spinner and either passes the new
 * list to the adapter or shows the error or no-network view when nothing has been loaded. The "buy
 * now" text opens ProgramOrderActivity.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.HacBuyAdapter;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.IptvJsonUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HadBuyActivity extends DrawerBaseActionBarActivity {
	private View error_view;
	private Handler handler;
	private TextView n_ljgm;
	private GridView mGridView;
	private HacBuyAdapter hacBuyAdapter;
	private View internet_none_view;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Message codes the worker posts to the handler: success, failure, and server error code 4.
	 */
	private static final int PROGRAM_OK = 5;
	private static final int PROGRAM_ERROR = 6;
	private static final int PROGRAM_TIMEOUT = 7;
	/**
	 * One worker thread, so repeated refreshes queue up and run one at a time.
	 */
	ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
	/**
	 * Replaced with a new list at the start of each networked load; the adapter only sees the new
	 * list on PROGRAM_OK.
	 */
	private List<ProgramBean> programList = new ArrayList<ProgramBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hasbuy);
		initBar();
		internet_none_view = findViewById(R.id.internet_none_view);
		error_view = findViewById(R.id.error_view);
		n_ljgm = (TextView) findViewById(R.id.n_ljgm);
		n_ljgm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(HadBuyActivity.this,ProgramOrderActivity.class);
				startActivity(intent1);
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setColorScheme(R.color.app_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		mGridView = (GridView) findViewById(R.id.recycler_view);
		hacBuyAdapter = new HacBuyAdapter(this, programList);
		mGridView.setAdapter(hacBuyAdapter);
		// Created in onCreate, so it is bound to the main looper and its UI changes run on the UI
		// thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == PROGRAM_OK) {
					// An empty result shows the error view and leaves the adapter with its
					// previous list.
					if (programList.size() <= 0) {
						error_view.setVisibility(View.VISIBLE);
					} else {
						hacBuyAdapter.setProgramList(programList);
					}
					swipeRefreshLayout.setRefreshing(false);
				} else if (msg.what == PROGRAM_ERROR) {
					if (programList.size() <= 0) {
						error_view.setVisibility(View.VISIBLE);
					}
					swipeRefreshLayout.setRefreshing(false);
				} else if (msg.what == PROGRAM_TIMEOUT) {
					swipeRefreshLayout.setRefreshing(false);
					if (programList.size() <= 0) {
						internet_none_view.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		// Converts 24dp to pixels for the spinner's end offset, e.g. 48px at density 2.0.
		swipeRefreshLayout.setProgressViewOffset(false,  0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                        24, 
                        getResources().getDisplayMetrics())); 
		// Shows the spinner for the first load; initData is then called directly rather than
		// through the refresh listener.
		swipeRefreshLayout.setRefreshing(true);
		initData();
	}

	private void initData() {
		// Hides both state views first so one left from an earlier load does not stay on screen.
		internet_none_view.setVisibility(View.GONE);
		error_view.setVisibility(View.GONE);
		if (Util.isNetWorkConnected(HadBuyActivity.this)) {
			programList = new ArrayList<ProgramBean>();
			scheduleTaskExecutor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						ServerHelper.getInstance().qryHadBuyProgarms(HadBuyActivity.this);
					} catch (YunmaoException e) {
						// error code -2 carries the successful JSON response as message
						if (e.getErrorCode() == -2) {
							try {
								JSONObject obj = new JSONObject(e.getMessage());
								JSONObject resobj = obj.getJSONObject("resObject");
								// A missing IPTV object leaves the list empty but still posts
								// PROGRAM_OK, which then shows the error view.
								JSONObject iptvObj = resobj.optJSONObject("IPTV");
								if (iptvObj != null) {
									// getJSONArray throws if "epg" is absent, which sends
									// PROGRAM_ERROR.
									JSONArray iptvArray = iptvObj.getJSONArray("epg");
									new IptvJsonUtil().madeData(programList, iptvArray, "iptv", "");
								}
								handler.sendEmptyMessage(PROGRAM_OK);
							} catch (JSONException e1) {
								handler.sendEmptyMessage(PROGRAM_ERROR);
							}
						} else if (e.getErrorCode() == 4) {
							handler.sendEmptyMessage(PROGRAM_TIMEOUT);
						}else {
							handler.sendEmptyMessage(PROGRAM_ERROR);
						}
					}
				}
			});
		} else {
			// Without a network no request is made; the spinner stops and the no-network view
			// appears only if nothing is loaded yet.
			swipeRefreshLayout.setRefreshing(false);
			if (programList.size() <= 0) {
				internet_none_view.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initBar() {
		bar = getSupportActionBar();
		LayoutInflater lif = LayoutInflater.from(HadBuyActivity.this);
		View view = lif.inflate(R.layout.layout_income_actionbar,
				new RelativeLayout(HadBuyActivity.this), false);
		bar.setCustomView(view);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		TextView actionbar_title = (TextView) view
				.findViewById(R.id.actionbar_title);
		actionbar_title.setText("已购精品");
		ImageView back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back goes through onBackPressed, while the two fee screens call finish.
				HadBuyActivity.this.onBackPressed();
			}
		});
	}
}
