/*
 * Shows the user's points balance and a list of point-earning tasks, and sends each tapped task to
 * the screen or action that completes it. Fetches run off the main thread, on a two-thread
 * executor and in a QryFeeTask. Their results come back as messages on one Handler, which updates
 * the views and is the only place integralList is replaced. onResume starts both the task-list
 * load and the lookup of the exchange-page link, so each return to the screen fetches both again.
 * A tapped row is looked up by position in integralList, the same list last handed to the adapter.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.IntegralAdapter;
import cn.ellelia.yboxclient.bean.IntegralBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.QryFeeTask;
import cn.ellelia.yboxclient.task.SiginTask;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralActivity extends DrawerBaseActionBarActivity {
	private Handler handler;
	private LinearLayout my_integral;
	private View internet_none_view;
	/**
	 * Message codes for the Handler. They share its what values with QRYFEE_OK and SIGIN_OK, so
	 * none may equal those, or an earlier branch in handleMessage would take the message.
	 */
	private static final int INTEGRAL_OK=0;
	private static final int DUIBA_OK=1;
	private static final int DUIBA_NOT_LOGIN=2;
	private static final int DUIBA_ERROR = 3;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView integral_listview;
	private IntegralAdapter integralAdapter;
	private TextView my_integral_num,n_gzsm;
	 /**
	  * Runs the two background fetches, the exchange-link lookup and the task-list load; with two
	  * threads both can run at once after onResume.
	  */
	 ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(2);
	private ArrayList<IntegralBean> integralList = new ArrayList<IntegralBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initBar();
		internet_none_view = findViewById(R.id.internet_none_view);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		integral_listview = (ListView) findViewById(R.id.integral_listview);
		my_integral = (LinearLayout) findViewById(R.id.my_integral);
		my_integral_num = (TextView) findViewById(R.id.my_integral_num);
		n_gzsm = (TextView) findViewById(R.id.n_gzsm);
		n_gzsm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rules screen reads its rows from this list, so it only opens once a load has
				// filled it.
				if(integralList.size()>0){
					Intent intent = new Intent(IntegralActivity.this, IntegralRuleActivity.class);
					intent.putParcelableArrayListExtra("infos", integralList);
					startActivity(intent);
				}
			}
		});
		swipeRefreshLayout.setColorScheme(
				R.color.app_color);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeRefreshLayout.setRefreshing(true);
						initData();
					}
				});
		// Sets the spinner's end offset to 24dp converted to pixels; at a display density of 2.0
		// that is 48px.
		swipeRefreshLayout
				.setProgressViewOffset(false,
						0,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
										.getDisplayMetrics()));

		integralAdapter = new IntegralAdapter(this);
		integral_listview.setAdapter(integralAdapter);
		// Created on the main thread in onCreate, so messages sent from executor threads and tasks
		// are handled on the main thread, where the views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == INTEGRAL_OK) {
					// The freshly loaded list becomes integralList here and is handed to the
					// adapter, so clicks and the adapter read the same rows.
					integralList = (ArrayList<IntegralBean>) msg.obj;
					integralAdapter.setList(integralList);
					swipeRefreshLayout.setRefreshing(false);
				} else if (msg.what == QRYFEE_OK) {
					// QRYFEE_OK carries the balance in its data bundle under "integral"; a missing
					// key reads as 0.
					int integral = msg.getData().getInt("integral");
					my_integral_num.setText(""+integral);
				} else if (msg.what == SIGIN_OK) {
					// After a sign-in, the list and balance are fetched again, so the row's done
					// flag and the total come from the server.
					swipeRefreshLayout.setRefreshing(true);
					initData();
				}else if (msg.what == DUIBA_OK) {
					String url = msg.getData().getString("url");
					initDuibaBtu(url);
				}else if (msg.what == DUIBA_NOT_LOGIN) {
					// Without a login, the points area opens the login prompt instead of the
					// exchange page; this listener replaces any one set earlier.
					my_integral.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LoginDialogFragmentUtil.goToLogin(IntegralActivity.this, "您还未登录,请登录后重试!");
						}
					});
				}else if (msg.what == DUIBA_ERROR) {
					my_integral.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Toast.makeText(IntegralActivity.this, "获取兑吧数据出错!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		};

		integral_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list may be empty before any load completes; position is only looked up
				// when there is data.
				if (integralList.size() != 0) {
					IntegralBean info = integralList
							.get(position);
					// taskType picks the action: 1 runs the sign-in, 2 and 5 open the main tabs
					// and close this screen, 3 opens sharing, 4 opens the award screen, 7 opens
					// LoginOrEditActivity with iszc set unless done; any other value does nothing.
					if (info.getTaskType() == 1) {
						if(info.isDone()){
							Toast.makeText(IntegralActivity.this, "您已经签到过了!", Toast.LENGTH_SHORT).show();
						}
						if(!MyApplication.getInstance().isLogin()){
							LoginDialogFragmentUtil.goToLogin(IntegralActivity.this, "您还未登录,请登录后重试!");
						}else{
							// The sign-in runs inside a loading dialog; SiginTask reports back
							// through handler, where SIGIN_OK triggers the reload.
							TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在签到...", true);
							SiginTask task = new SiginTask(handler,IntegralActivity.this);
							dialog.setTask(task);
							dialog.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
						}
					}else if (info.getTaskType() == 2) {
						Intent mainIntent = new Intent(
								IntegralActivity.this, MainTabActivity.class);
						startActivity(mainIntent);
						finish();
					}else if (info.getTaskType() == 3) {
						Intent intent = new Intent(
								IntegralActivity.this, ShareDialogActivity.class);
						startActivity(intent);
					}else if (info.getTaskType() == 4) {
						Intent intent = new Intent(
								IntegralActivity.this, AwardActivity.class);
						startActivity(intent);
					}else if (info.getTaskType() == 5) {
						Intent mainIntent = new Intent(
								IntegralActivity.this, MainTabActivity.class);
						startActivity(mainIntent);
						finish();
					}else if (info.getTaskType() == 7) {
						if (info.isDone()) {
							Util.toaster(R.string.new_zc_ywc);
						} else {
							Intent mainIntent = new Intent(
									IntegralActivity.this, LoginOrEditActivity.class);
							mainIntent.putExtra("iszc", true);
							startActivity(mainIntent);
						}
					}
				}
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so the list and balance reflect tasks finished on
		// other screens.
		swipeRefreshLayout.setRefreshing(true);
		initData();
		initDuiba();
	}

	/**
	 * Binds the points area to the exchange page at url. The login check runs at tap time, since
	 * the user may log in or out after the link was fetched.
	 */
	private void initDuibaBtu(final String url) {
		my_integral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLogin()) {
					LoginDialogFragmentUtil.goToLogin(IntegralActivity.this, "您还未登录,请登录后重试!");
				} else {
					Intent intent = new Intent();
					intent.setClass(IntegralActivity.this, CreditActivity.class);
					intent.putExtra("navColor", "#eb7411");
					intent.putExtra("titleColor", "#ffffff");
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Fetches the exchange-page link in the background. ServerHelper reports its reply by throwing
	 * YunmaoException: code -2 carries the JSON reply in the message, 99999 leads to the login
	 * prompt, and any other code is handled as an error. If a -2 reply fails to parse, no message
	 * is sent and the points area keeps whatever listener it had.
	 */
	private void initDuiba() {
		scheduleTaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					ServerHelper.getInstance().generateLoginUrl(IntegralActivity.this,null);
				} catch (YunmaoException e) {
					if(e.getErrorCode()==-2){
						try {
							JSONObject jsonObject = new JSONObject(e.getMessage());
							String url = jsonObject.optString("resObject");
							Message msg = new Message();
							msg.what = DUIBA_OK;
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							msg.setData(bundle);
							msg.setTarget(handler);
							handler.sendMessage(msg);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}else if (e.getErrorCode() == 99999) {
						handler.sendEmptyMessage(DUIBA_NOT_LOGIN);
					}else{
						handler.sendEmptyMessage(DUIBA_ERROR);
					}
				}
			}
		});
	}

	/**
	 * Loads the balance and the task list. Offline, the no-network view appears only when nothing
	 * has been loaded, so an older list stays visible, and the spinner is stopped here because no
	 * INTEGRAL_OK will come.
	 */
	private void initData() {
		internet_none_view.setVisibility(View.GONE);
		if (Util.isNetWorkConnected(IntegralActivity.this)) {
			// Each load fills its own fresh list, so the adapter keeps showing the old list
			// until INTEGRAL_OK hands over the new one.
			final ArrayList<IntegralBean> newList = new ArrayList<IntegralBean>();
			// The balance is fetched separately and arrives as QRYFEE_OK, independent of the list
			// load.
			new QryFeeTask(handler,IntegralActivity.this).execute();
			scheduleTaskExecutor.submit(new Runnable() {

				@Override
				public void run() {
					try {
						// The list reply arrives as a YunmaoException with code -2 and the JSON in
						// its message. Each resObject element becomes one IntegralBean, and
						// missing fields fall back to 0, false or an empty string through the opt
						// getters.
						ServerHelper.getInstance().qryIntegralTaskList(IntegralActivity.this);
					} catch (YunmaoException e) {
						if (e.getErrorCode() == -2) {
							try {
								JSONObject jsonObject = new JSONObject(
										e.getMessage());
								JSONArray resObj = jsonObject
										.optJSONArray("resObject");
								// optJSONArray returns null when "resObject" is missing, so
								// the loop is skipped and the list stays empty.
								for (int i = 0; resObj != null && i < resObj.length(); i++) {
									JSONObject json = resObj.getJSONObject(i);
									IntegralBean bean = new IntegralBean();
									bean.setCycletime(json
											.optInt("cycletime"));
									bean.setDone(json
											.optBoolean("done"));
									bean.setIntegral(json
											.optInt("integral"));
									bean.setItId(json
											.optInt("itId"));
									bean.setName(json
											.optString("name"));
									bean.setPersonlimit(json
											.optInt("personlimit"));
									bean.setRule(json
											.optInt("rule"));
									bean.setRuledesc(json
											.optString("ruledesc"));
									bean.setTaskType(json
											.optInt("taskType"));
									newList.add(bean);
								}
							} catch (JSONException j) {
								// A parse error part-way leaves newList with the rows built before
								// it.
								j.printStackTrace();
							}
						}
					}
					// Sent after every outcome so the spinner always stops. When the reply is not
					// code -2, or parsing fails on the first row, newList is empty and the shown
					// list is cleared.
					handler.sendMessage(handler.obtainMessage(INTEGRAL_OK, newList));
				}
			});
		} else {
			if(integralList.size()<=0){
				internet_none_view.setVisibility(View.VISIBLE);
			}
			swipeRefreshLayout.setRefreshing(false);
		}
	}


	private void initBar() {
		bar = getSupportActionBar();
		// Inflating against a throwaway RelativeLayout without attaching lets the layout's root
		// parameters be resolved, while setCustomView does the attaching.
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
		title.setText("积分任务");
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The custom bar's back icon behaves like the system back button.
				onBackPressed();
			}
		});
	}

}
