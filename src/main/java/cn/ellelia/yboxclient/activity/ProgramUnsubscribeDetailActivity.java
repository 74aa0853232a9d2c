/*
 * Shows the unsubscribe details of one order and lets the user cancel it. onCreate binds the views
 * and reads goodsId and ogId from the launching intent, then QryOrderTvDetail fetches the detail
 * off the UI thread; its onPostExecute hides the loading view and either fills the screen through
 * refaceView or shows the empty view. refaceView wires the unsubscribe button to a Cancel task run
 * inside a loading dialog, and a Cancel result with a response opens the success dialog in tdOk.
 * The ids, name and money fields are shared state written by earlier steps and read by later ones.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.PODetailAdapter;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramUnsubscribeDetailActivity extends DrawerBaseActionBarActivity{
	private TextView orderno,goodsname,endday,backfee,unsubscribe;
	/**
	 * goodsId and ogId come from the intent and are sent with both server requests; money holds
	 * backFee from the detail response and is reused in the tdOk message.
	 */
	private String ogId,goodsId,money;
	private List<ProgramOrderBean> list;
	private PODetailAdapter pODetailAdapter;
	private ListView programlist;
	private View loading,top,no_pro,tc;
	/**
	 * Set from goodsName in refaceView; until then it is empty, so tdOk formats with an empty
	 * name.
	 */
	private String  name="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pragram_unsubscribe_detail);
		loading=findViewById(R.id.loading);
		no_pro=findViewById(R.id.no_pro);
		orderno=(TextView) findViewById(R.id.orderno);
		goodsname=(TextView) findViewById(R.id.goodsname);
		endday=(TextView) findViewById(R.id.endday);
		backfee=(TextView) findViewById(R.id.backfee);
		unsubscribe=(TextView) findViewById(R.id.unsubscribe);
		programlist=(ListView) findViewById(R.id.programlist);
		top=findViewById(R.id.top);
		tc=findViewById(R.id.tc);
		// Created before the query task starts because refaceView appends to it.
		list=new ArrayList<ProgramOrderBean>();
		initData();
		initBar();
	}
	
	private void initData()
	{
		Bundle extras = getIntent().getExtras(); 
		// The ids are read only when extras has entries; otherwise they stay null and the requests
		// are sent with null.
		if(!extras.isEmpty())
		{
			goodsId=extras.getString("goodsId");
			ogId=extras.getString("ogId");
		}
		QryOrderTvDetail task=new QryOrderTvDetail();
		task.execute();
	}
	
	/**
	 * Turns the detail response into the visible screen; top and the unsubscribe button are shown
	 * before parsing, so they appear even if parsing throws partway.
	 */
	private void refaceView(String response)
	{
		top.setVisibility(View.VISIBLE);
		unsubscribe.setVisibility(View.VISIBLE);
		try {
			JSONObject resObj=new JSONObject(response).getJSONObject("resObject");
			JSONObject goodsDetailObj=resObj.getJSONObject("goodsDetail");
			// Each tvs entry becomes one bean; optInt gives 0 and optString gives an empty string
			// when a key is missing.
			JSONArray tvs=goodsDetailObj.getJSONArray("tvs");
			for (int i = 0; i < tvs.length(); i++) {
				JSONObject josn=tvs.getJSONObject(i);
				ProgramOrderBean tBean=new ProgramOrderBean();
				tBean.setGoodsId(josn.optInt("tvId"));
				tBean.setGoodsName(josn.optString("tvName"));
				list.add(tBean);
			}
			orderno.setText(resObj.optString("orderNo"));
			name=goodsDetailObj.optString("goodsName");
			goodsname.setText(name);
			// new_endday is a format string whose single placeholder receives endDay.
			endday.setText(String.format(getResources().getString(R.string.new_endday), resObj.optString("endDay")));
			money=resObj.optString("backFee");
			backfee.setText(money);
			// The tc view and the adapter are set only when at least one tv was parsed.
			if(list.size()>0)
			{
				tc.setVisibility(View.VISIBLE);
				pODetailAdapter=new PODetailAdapter(list,this);
				programlist.setAdapter(pODetailAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The listener is attached after the try block, so the button is wired whether or not
		// parsing succeeded.
		unsubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskDialogFragment dialog=TaskDialogFragment.newLoadingFragment("正在申请退订...", true);
				Cancel task =new Cancel();
				dialog.setTask(task);
				dialog.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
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
        bar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);

        TextView title = (TextView) actionbarLayout
                .findViewById(R.id.actionbar_title);
        title.setText(R.string.new_tdxq);
        ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void tdOk()
	{
		// The format fills the name first and the refund amount second.
		String msg=String.format(getResources().getString(R.string.new_td_ok_message), name,money);
		MyDialogFragment fragment=MyDialogFragment.newInstance(R.string.new_td_ok,msg, R.string.new_hao, R.string.new_my_account, false);
		fragment.setDialogService(new IDialogService() {
			
			@Override
			public void onClick(DialogFragment fragment, int actionId) {
				switch (actionId) {
				// The positive action closes the dialog and this screen; the negative one opens
				// AccountBalanceActivity and also finishes this screen.
				case R.id.dialog_click_positive:
					fragment.dismiss();
					finish();
					break;

				case R.id.dialog_click_negitive:
					fragment.dismiss();
					Intent intent =new Intent(ProgramUnsubscribeDetailActivity.this, AccountBalanceActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
			
			@Override
			public View getDialogView() {
				return null;
			}
		});

		fragment.show(getSupportFragmentManager(), MyDialogFragment.TAG);
	}
	
	class Cancel extends BaseFragmentTask{
		private String response;

		public Cancel() {
			super();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Only the -2 exception path carries a response; a cancel call that returns without
			// throwing leaves -1, so onPostExecute shows the error toast.
			int resultCode=-1;
			try {
				ServerHelper.getInstance().cancel(ProgramUnsubscribeDetailActivity.this, goodsId, ogId);
			} catch (YunmaoException e) {
				// error code -2 carries the server response in the message
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					resultCode=-2;
					response=e.getMessage();
					break;

				default:
					resultCode=error;
					break;
				}
			}
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case -2:
				// A -2 result with an empty response does nothing at all.
				if(!TextUtils.isEmpty(response))
				{
					tdOk();
				}
				break;

			default:
				Util.toaster(R.string.new_td_error);
				break;
			}
		}
	}

	/**
	 * Runs the detail query; -2 with a response is the only result that fills the screen.
	 */
	class QryOrderTvDetail extends BaseFragmentTask{
		private String response;

		public QryOrderTvDetail() {
			super();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			int resultCode=-1;
			try {
				ServerHelper.getInstance().qryOrderTvDetail(ProgramUnsubscribeDetailActivity.this,goodsId,ogId);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					resultCode=-2;
					response=e.getMessage();
					break;

				default:
					resultCode=error;
					break;
				}
			}
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Loading is hidden for every result before branching.
			loading.setVisibility(View.GONE);
			switch (result) {
			case -2:
				if(!TextUtils.isEmpty(response))
				{
					refaceView(response);
				}
				break;

			default:
				// Any code other than -2 shows the no_pro view instead of the details.
				no_pro.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
}
