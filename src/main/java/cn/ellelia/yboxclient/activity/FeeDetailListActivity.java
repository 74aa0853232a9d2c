/*
 * Shows a paged list of fee records that loads more when pulled up and reloads when pulled down.
 * Each load runs a QryFeeDetailListTask in the background, which appends parsed FeeDetailBean rows
 * to the shared list. The task reports the outcome through the handler, which either gives the
 * list to the adapter or just closes the refresh indicator. The did of the last loaded row is the
 * cursor sent to the server, so clearing the list before a reload makes the next request start
 * from 0.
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
import cn.ellelia.yboxclient.adapter.FeeDetailListAdapter;
import cn.ellelia.yboxclient.bean.FeeDetailBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeDetailListActivity extends DrawerBaseActionBarActivity {
	private PullToRefreshListView listView;
	
	/**
	 * Next page number: each load passes the current value and then increments it, so a reload
	 * sets it to 1 and leaves it at 2.
	 */
	private int page=1;
	/**
	 * Page size sent to the server as the second request argument.
	 */
	private int page_num=10;
	private boolean isLoading = false;
	private ActionBar bar;
	private FeeDetailListAdapter feeDetailListAdapter;
	/**
	 * Every row loaded so far; it is only cleared and never reassigned, so the ArrayList cast in
	 * refraceOK holds.
	 */
	private List<FeeDetailBean> list=new ArrayList<FeeDetailBean>();
	private Handler handler;
	public static final int GET_DATA_OK = 1;
	public static final int GET_DATA_ERROR = 2;
	
	private View  no_list,internet_none_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedetail_list);
		initBar();		
		no_list=findViewById(R.id.no_list);
		internet_none_view=findViewById(R.id.internet_none_view);
		listView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		
		// BOTH enables pull-down (reload from scratch) and pull-up (fetch the next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowIndicator(false);
		
		feeDetailListAdapter=new FeeDetailListAdapter(FeeDetailListActivity.this);
		listView.setAdapter(feeDetailListAdapter);
		
		// Maps the two result codes to the success or error UI update.
		handler =  new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==GET_DATA_OK) {
					FeeDetailListActivity.this.refraceOK();
				}else if (msg.what==GET_DATA_ERROR) {
					FeeDetailListActivity.this.refraceError();
				}
			}
		};
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(!isLoading){
					internet_none_view.setVisibility(View.GONE);
					no_list.setVisibility(View.GONE);
					if(Util.isNetWorkConnected(FeeDetailListActivity.this)){
						// Resets paging and empties the list so the task's cursor falls back to 0
						// and the reload starts from the first record.
						page = 1;
						list.clear();
						new QryFeeDetailListTask(page++, page_num)
								.execute();
					}else{					
						// The no-network view appears only when nothing is on screen; rows already
						// shown stay visible.
						if(list.size()<=0){
							internet_none_view.setVisibility(View.VISIBLE);
						}
						// Still sends an error message so refraceError closes the pull indicator.
						handler.sendEmptyMessage(GET_DATA_ERROR);
						isLoading = false;
					}
				}				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					// Pull-up does not check the network; a failed request reaches the user only
					// through the GET_DATA_ERROR path.
					new QryFeeDetailListTask(page++, page_num)
							.execute();
					no_list.setVisibility(View.GONE);
				}

			}
		});

		// Puts the list into its refreshing state as soon as the screen opens.
		listView.setRefreshing(true);
	}
	
	private void initBar() {
		bar = getSupportActionBar();
		LayoutInflater lif = LayoutInflater.from(FeeDetailListActivity.this);
		View view = lif.inflate(R.layout.layout_income_actionbar,
				new RelativeLayout(FeeDetailListActivity.this), false);
		bar.setCustomView(view);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		TextView actionbar_title = (TextView) view.findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.new_ad_mx);
		ImageView back=(ImageView)view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FeeDetailListActivity.this.finish();
			}
		});
	}
	
	class QryFeeDetailListTask extends AsyncTask<Void, Void, Integer> {
		private int page,pageNum;
		public QryFeeDetailListTask(int page,int pageNum){
			this.page=page;
			this.pageNum=pageNum;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 if the call returns without throwing, and onPostExecute then treats it as
			// an error.
			int resultCode = -1;
			try {
				int lId=0;
				// The cursor is the did of the last row, e.g. rows ending with did 57 send "57";
				// an empty list sends "0".
				if(list!=null && list.size()>0){
					lId=list.get(list.size()-1).getDid();
				}
				ServerHelper.getInstance().qryFeeDetailList(FeeDetailListActivity.this,lId+"",FeeDetailListActivity.this.page_num+"");
			} catch (YunmaoException e) {
				// the server helper reports a successful response as error code -2 with the JSON as message
				resultCode = e.getErrorCode();
				if (resultCode == -2)
				{
					String jsonString = e.getMessage();
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// A missing or non-array resObject gives null, so the loop adds nothing
						// and the result is still success.
						JSONArray jsonArr = jsonObject.optJSONArray("resObject");
						for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
							JSONObject json = jsonArr.getJSONObject(i);
							FeeDetailBean bean=new FeeDetailBean();
							// The opt getters return defaults (NaN, "", 0) for absent fields
							// instead of throwing.
							bean.setAmount(json.optDouble("amount"));
							bean.setRemark(json.optString("remark"));
							bean.setTime(json.optLong("time"));
							bean.setType(json.optInt("type"));
							bean.setSerialId(json.optLong("serialId"));
							bean.setStatus(json.optInt("status"));
							bean.setDid(json.optInt("did"));
							list.add(bean);
						}

					} catch (JSONException e1) {
						// Malformed JSON turns the result into an error, but any beans added
						// before the failure remain in the list.
						resultCode = -1;
					}
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only -2 counts as success; every other code, including -1, closes the refresh
			// without updating the adapter.
			if (result == -2) {
				handler.sendEmptyMessage(GET_DATA_OK);
			}else{
				handler.sendEmptyMessage(GET_DATA_ERROR);
			}
		}
	}
	
	/**
	 * Hands the adapter the same list instance the task appends to.
	 */
	private void refraceOK() {
		feeDetailListAdapter.setList((ArrayList<FeeDetailBean>) list);
		listView.onRefreshComplete();
	}
	
	/**
	 * The adapter keeps whatever rows it already had.
	 */
	private void refraceError() {
		listView.onRefreshComplete();
	}
}
