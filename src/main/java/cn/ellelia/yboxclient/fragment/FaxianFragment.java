/*
 * Builds a screen with two count badges, four clickable tiles and a two-row list, and fills the
 * badges from the server off the main thread. onCreateView finds the views, creates a Handler on
 * the UI thread, then init fills the list and addListener wires the clicks. onResume and
 * pull-to-refresh call initData only when logged in. Each background task posts a Message that the
 * Handler turns into a badge update, a hidden badge or a CreditActivity launch. Each ServerHelper
 * call here delivers its payload through a YunmaoException with error code -2, whose message is
 * JSON holding "resObject".
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.AwardActivity;
import cn.ellelia.yboxclient.activity.CreditActivity;
import cn.ellelia.yboxclient.activity.HadBuyActivity;
import cn.ellelia.yboxclient.activity.IntegralActivity;
import cn.ellelia.yboxclient.activity.ProgramOrderActivity;
import cn.ellelia.yboxclient.activity.ProgramOrderFormActivity;
import cn.ellelia.yboxclient.adapter.DrawerListAdapter;
import cn.ellelia.yboxclient.bean.DrawerBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FaxianFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message "what" codes sent from the worker tasks; each branch of handleMessage matches one of
	 * these five values.
	 */
	private static final int DUIBA_OK = 1;
	private static final int GET_JF_OK = 2;
	private static final int GET_YGJP_OK = 3;
	private static final int GET_JF_ERROR = 4;
	private static final int GET_YGJP_ERROR = 5;
	private TextView n_ygjp_num;
	private TextView n_zjf_num;
	private LinearLayout ygjp;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout zjf;
	private LinearLayout jfsc;
	private LinearLayout playgame;
	private ListView program_listview;
	private Handler handler;

	/**
	 * Shared by initData and initDuiba; three threads let the two count queries and the link
	 * request run at the same time, and only submit is used, so nothing is delayed or repeated.
	 */
	ScheduledExecutorService scheduleTaskExecutor = Executors
			.newScheduledThreadPool(3);

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_faxian, null);
		n_ygjp_num = (TextView) view.findViewById(R.id.n_ygjp_num);
		n_zjf_num = (TextView) view.findViewById(R.id.n_zjf_num);
		ygjp = (LinearLayout) view.findViewById(R.id.ygjp);
		zjf = (LinearLayout) view.findViewById(R.id.zjf);
		jfsc = (LinearLayout) view.findViewById(R.id.jfsc);
		playgame = (LinearLayout) view.findViewById(R.id.playgame);
		program_listview = (ListView) view.findViewById(R.id.program_listview);
		// Created on the UI thread, so this no-argument Handler is bound to the main Looper and
		// handleMessage runs there even though the Messages come from executor threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DUIBA_OK) {
					// The "url" value is the "resObject" string posted by initDuiba;
					// CreditActivity also receives fixed navigation and title colors.
					String dz = msg.getData().getString("url");
					Intent intent = new Intent();
					intent.setClass(getActivity(), CreditActivity.class);
					intent.putExtra("navColor", "#eb7411");
					intent.putExtra("titleColor", "#ffffff");
					intent.putExtra("url", dz);
					startActivity(intent);
				} else if (msg.what == GET_JF_OK) {
					int jf_num = msg.getData().getInt("jfnum");
					n_zjf_num.setText(jf_num + "个未完成");
					// Whichever count query answers first stops the spinner, so it can stop while
					// the other query is still running.
					swipeRefreshLayout.setRefreshing(false);
				} else if (msg.what == GET_YGJP_OK) {
					int ygjp_num = msg.getData().getInt("ygjpnum");
					n_ygjp_num.setText(ygjp_num + "个");
					swipeRefreshLayout.setRefreshing(false);
				} else if (msg.what == GET_JF_ERROR) {
					// On failure the badge is hidden instead of showing a stale or zero count;
					// onResume makes it visible again for a logged-in user.
					n_zjf_num.setVisibility(View.GONE);
					swipeRefreshLayout.setRefreshing(false);
				} else if (msg.what == GET_YGJP_ERROR) {
					n_ygjp_num.setVisibility(View.GONE);
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		};
		// init and addListener use only the list and tiles, so running them before
		// swipeRefreshLayout is looked up is fine; the Handler only touches it later.
		init();
		addListener();
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setColorScheme(R.color.app_color, R.color.app_green);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A logged-out pull does no query, so the spinner is stopped at once
						// instead of waiting for a Message that never comes.
						if (MyApplication.getInstance().isLogin()) {
							initData();
						} else {
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, so counts reload after login or after coming back
		// from a child activity.
		if (MyApplication.getInstance().isLogin()) {
			n_zjf_num.setVisibility(View.VISIBLE);
			n_ygjp_num.setVisibility(View.VISIBLE);
			// The end offset is 24dp converted to pixels (for example 72px at density 3.0), which
			// sets where the spinner rests when refreshing is turned on from code.
			swipeRefreshLayout.setProgressViewOffset(false, 0,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							24, getResources().getDisplayMetrics()));
			swipeRefreshLayout.setRefreshing(true);
			initData();
		} else {
			n_zjf_num.setVisibility(View.GONE);
			n_ygjp_num.setVisibility(View.GONE);
		}
	}

	/**
	 * Submits two independent tasks; nothing orders them, so their Messages can reach the Handler
	 * in either order.
	 */
	private void initData() {
		scheduleTaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					ServerHelper.getInstance()
							.qryCountNotDoneIntegralTask(
									(AppCompatActivity) getActivity());
				} catch (YunmaoException e) {
					// Code -2 carries the result: the exception message is JSON whose "resObject"
					// is the count, and optInt gives 0 if it is missing. Any other code, or JSON
					// that fails to parse, hides the badge through GET_JF_ERROR.
					if (e.getErrorCode() == -2) {
						try {
							int jf_num = new JSONObject(e.getMessage())
									.optInt("resObject");
							Message msg = new Message();
							msg.what = GET_JF_OK;
							Bundle bu = new Bundle();
							bu.putInt("jfnum", jf_num);
							msg.setData(bu);
							msg.setTarget(handler);
							handler.sendMessage(msg);
						} catch (JSONException e1) {
							handler.sendEmptyMessage(GET_JF_ERROR);
						}
					} else {
						handler.sendEmptyMessage(GET_JF_ERROR);
					}
				}
			}
		});
		scheduleTaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Same pattern as the first task but for the purchased-program count, passed
					// under "ygjpnum" and reported as GET_YGJP_OK or GET_YGJP_ERROR.
					ServerHelper.getInstance().qryHadBuyProgarmsCount(
							(AppCompatActivity) getActivity());
				} catch (YunmaoException e) {
					if (e.getErrorCode() == -2) {
						try {
							int ygjp_num = new JSONObject(e.getMessage())
									.optInt("resObject");
							Message msg = new Message();
							msg.what = GET_YGJP_OK;
							Bundle bu = new Bundle();
							bu.putInt("ygjpnum", ygjp_num);
							msg.setData(bu);
							msg.setTarget(handler);
							handler.sendMessage(msg);
						} catch (JSONException e1) {
							handler.sendEmptyMessage(GET_YGJP_ERROR);
						}
					} else {
						handler.sendEmptyMessage(GET_YGJP_ERROR);
					}
				}
			}
		});
	}

	/**
	 * The list gets two rows; the row click listener in addListener dispatches by position only,
	 * so row order here must match those position checks.
	 */
	private void init() {
		ArrayList<DrawerBean> program_listDrawers = new ArrayList<DrawerBean>();
		program_listDrawers.add(new DrawerBean("节目订购",
				R.drawable.fz_faxian_jmdg, true, TvSettingFragment.class
						.getName(), false));
		program_listDrawers.add(new DrawerBean("订单查询",
				R.drawable.fz_faxian_ddcx, true, NetSettingFragment.class
						.getName(), false));
		DrawerListAdapter program_listviewAdapter = new DrawerListAdapter(
				program_listDrawers, getActivity(), 2);
		program_listview.setAdapter(program_listviewAdapter);
	}

	private void addListener() {
		ygjp.setOnClickListener(this);
		zjf.setOnClickListener(this);
		jfsc.setOnClickListener(this);
		playgame.setOnClickListener(this);
		program_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens ordering without a login check; position 1 needs a login and
				// otherwise shows the login dialog.
				if (position == 0) {
					Intent intent1 = new Intent(getActivity(),
							ProgramOrderActivity.class);
					startActivity(intent1);
				} else if (position == 1) {
					if (!MyApplication.getInstance().isLogin()) {
						LoginDialogFragmentUtil.goToLogin(getActivity(),
								"您还未登录,请登录后重试!");
					} else {
						Intent intent1 = new Intent(getActivity(),
								ProgramOrderFormActivity.class);
						startActivity(intent1);
					}
				}
			}
		});
	}

	/**
	 * Asks the server for a link in the background; with code -2 the "resObject" string is posted
	 * as DUIBA_OK. Other codes and JSON errors post nothing, so the tap then has no visible
	 * result.
	 */
	private void initDuiba() {
		scheduleTaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					ServerHelper.getInstance().generateLoginUrl(
							(AppCompatActivity) getActivity(), null);
				} catch (YunmaoException e) {
					if (e.getErrorCode() == -2) {
						try {
							String dz = new JSONObject(e.getMessage())
									.optString("resObject");
							Message msg = new Message();
							msg.what = DUIBA_OK;
							Bundle bu = new Bundle();
							bu.putString("url", dz);
							msg.setData(bu);
							msg.setTarget(handler);
							handler.sendMessage(msg);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.playgame) {
			Intent intent = new Intent(getActivity(), AwardActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ygjp) {
			if (!MyApplication.getInstance().isLogin()) {
				LoginDialogFragmentUtil.goToLogin(getActivity(), "您还未登录,请登录后重试!");
			} else {
				Intent intent = new Intent(getActivity(), HadBuyActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.zjf) {
			Intent intent1 = new Intent(getActivity(), IntegralActivity.class);
			startActivity(intent1);
		} else if (v.getId() == R.id.jfsc) {
			if (!MyApplication.getInstance().isLogin()) {
				LoginDialogFragmentUtil.goToLogin(getActivity(), "您还未登录,请登录后重试!");
			} else if (!MyApplication.getInstance().isLogin()) {
				LoginDialogFragmentUtil.goToLogin(getActivity(), "您还未登录,请登录后重试!");
			} else {
				initDuiba();
			}
		}
	}
}
