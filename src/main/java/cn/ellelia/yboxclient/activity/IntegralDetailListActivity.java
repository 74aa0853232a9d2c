/*
 * Shows the user's points balance above a paged history of point entries, in a pull-to-refresh
 * list that pulls both ways. Pulling down clears list and loads from the start; pulling up appends
 * the next page. Both go through QryFeeDetailListTask, which fills the shared list in the
 * background and then signals the Handler to hand it to the adapter. The balance is fetched on
 * each resume and shown when its QRYFEE_OK message arrives.
 */
package cn.ellelia.yboxclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.IntegralDetailListAdapter;
import cn.ellelia.yboxclient.bean.IntegralDetailBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.QryFeeTask;
import cn.ellelia.yboxclient.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分明细详情列表
 * 
 */
public class IntegralDetailListActivity extends DrawerBaseActionBarActivity {

	private ActionBar bar;
	private int page = 1;
	private int page_num = 10;
	private PullToRefreshListView listView;
	private IntegralDetailListAdapter integralDetailListAdapter;
	private boolean isLoading = false;
	private List<IntegralDetailBean> list = new ArrayList<IntegralDetailBean>();
	private Handler handler;
	private View no_list, internet_none_view,top;
	private TextView my_integral_num;
	public static final int GET_DATA_OK=1;
	public static final int GET_DATA_ERROR=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_detail_list);
		initBar();
		top = findViewById(R.id.top);
		no_list = findViewById(R.id.no_list);
		internet_none_view = findViewById(R.id.internet_none_view);
		my_integral_num = (TextView) findViewById(R.id.my_integral_num);
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置刷新格式
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowIndicator(false);
		integralDetailListAdapter = new IntegralDetailListAdapter(this);
		listView.setAdapter(integralDetailListAdapter);
		// Created on the main thread, so task results and the balance message are handled where
		// the list view may be updated.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == GET_DATA_OK) {
					refraceOK();
				} else if (msg.what == GET_DATA_ERROR) {
					refraceError();
				}else if (msg.what == QRYFEE_OK) {
					int integral = msg.getData().getInt("integral");
					my_integral_num.setText(""+integral);
				}
			}
		};
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					top.setVisibility(View.VISIBLE);
					internet_none_view.setVisibility(View.GONE);
					no_list.setVisibility(View.GONE);
					if (Util.isNetWorkConnected(IntegralDetailListActivity.this)) {
						// Resets before loading: page goes back to 1 and list is cleared, so the
						// next request's cursor is 0 and the first entries are fetched again.
						page = 1;
						list.clear();
						new QryFeeDetailListTask(page++,page_num).execute();
					} else {
						// Offline with nothing loaded, the no-network view replaces the balance
						// header. Rows already shown stay, and GET_DATA_ERROR only ends the pull
						// animation.
						if(list.size()<=0){
							internet_none_view.setVisibility(View.VISIBLE);
							top.setVisibility(View.GONE);
						}
						handler.sendEmptyMessage(GET_DATA_ERROR);
						isLoading = false;
					}
				}
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					// Appends after the last loaded entry; this path has no network check.
					new QryFeeDetailListTask(page++,page_num).execute();
					no_list.setVisibility(View.GONE);
				}
			}
		});
		// Starts the first load: entering the refreshing state calls the refresh listener.
		listView.setRefreshing(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		new QryFeeTask(handler,this).execute();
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
		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_title);
		title.setText(R.string.new_jf_jfmx);
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void refraceOK() {
		// The adapter gets the same list object the task fills, so appended pages show once this
		// runs.
		integralDetailListAdapter.setList((ArrayList<IntegralDetailBean>) list);
		listView.onRefreshComplete();
	}

	private void refraceError() {
		listView.onRefreshComplete();
	}

	/**
	 * Fetches one page of point history. The request cursor is the utdId of the last entry in
	 * list, or 0 when list is empty, with page_num entries per page. For example, once the loaded
	 * entries end at utdId 57, a pull-up asks with cursor 57 and size 10.
	 */
	class QryFeeDetailListTask extends AsyncTask<Void, Void, Integer> {
		private int page;
		private int pageNum;
		
		public QryFeeDetailListTask(int page,int pageNum) {
			super();
			this.page = page;
			this.pageNum = pageNum;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 when the call returns without throwing, so only a -2 reply counts as
			// success.
			int resultCode = -1;
			int lastId = 0;
			try {
				if (list!=null && list.size()>0) {
					lastId = list.get(list.size()-1).getUtdId();
				} 
				ServerHelper.getInstance().qryUserIntegralTaskDetailList(IntegralDetailListActivity.this, ""+ lastId, "" + page_num);
			} catch (YunmaoException e) {
				// A -2 code carries the JSON reply in the exception message; its resObject rows
				// are appended to list on this background thread.
				resultCode = e.getErrorCode();
				if (resultCode == -2) {
					String jsonString = e.getMessage();
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						JSONArray jsonArr = jsonObject
								.optJSONArray("resObject");
						for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
							JSONObject json = jsonArr.getJSONObject(i);
							IntegralDetailBean bean = new IntegralDetailBean();
							bean.setCreatetime(json.optLong("createtime"));
							bean.setIntegral(json.optInt("integral"));
							bean.setItId(json.optInt("itId"));
							bean.setName(json.optString("name"));
							bean.setType(json.optInt("type"));
							bean.setFlag(json.optString("flag"));
							bean.setUtdId(json.optInt("utdId"));
							list.add(bean);
						}
					} catch (JSONException j) {
						// Rows parsed before the error stay in list, but the load is reported as a
						// failure.
						resultCode = -1;
					}
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			// Runs on the main thread and forwards to handler, so both pull directions end through
			// refraceOK or refraceError.
			if(resultCode == -2){
				handler.sendEmptyMessage(GET_DATA_OK);
			}else{
				handler.sendEmptyMessage(GET_DATA_ERROR);
			}
		}
	}

}
