/*
 * Shows the details of one fee record, chosen by the serialId, type and remark extras in the
 * launching intent. On creation it starts QryFeeDetail, which calls the server helper in the
 * background and keeps the JSON delivered with error code -2. When the task finishes, the loading
 * view is hidden. A -2 result with a non-empty response goes to refaceView, and any other code
 * shows the no_pro view. refaceView picks one of three parsers by the type string, and each parser
 * fills the same set of labels from a different set of JSON keys.
 */
package cn.ellelia.yboxclient.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The date formats are built without an explicit locale, which is what this lint suppression
 * covers.
 */
@SuppressLint("SimpleDateFormat")
public class FeeDetailListDetailActivity extends DrawerBaseActionBarActivity {
	private TextView fkje, jydh, lx, jysj, zffs, ddzt;
	private TextView spmc;
	private View li;
	private View spmcli;
	private View loading;
	private View no_pro;
	/**
	 * Copied from the intent extras in initData and read by the background task and refaceView.
	 */
	private String serialId;
	private String type;
	private String remark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedetail_list_detail);

		loading = findViewById(R.id.loading);
		no_pro = findViewById(R.id.no_pro);
		li = findViewById(R.id.li);
		spmcli = findViewById(R.id.spmcli);
		fkje = (TextView) findViewById(R.id.fkje);
		jydh = (TextView) findViewById(R.id.jydh);
		lx = (TextView) findViewById(R.id.lx);
		jysj = (TextView) findViewById(R.id.jysj);
		zffs = (TextView) findViewById(R.id.zffs);
		spmc = (TextView) findViewById(R.id.spmc);
		ddzt = (TextView) findViewById(R.id.ddzt);
		
		initBar();
		initData();
	}

	/**
	 * Reads the extras with getString, so a caller that stores them as another type leaves the
	 * fields null.
	 */
	private void initData() {
		Bundle b = getIntent().getExtras();
		if (!b.isEmpty()) {
			serialId = b.getString("serialId");
			type = b.getString("type");
			remark = b.getString("remark");
		}

		QryFeeDetail qryFeeDetail = new QryFeeDetail();
		qryFeeDetail.execute();
		
	}

	class QryFeeDetail extends BaseFragmentTask {
		private String response;
		
		public QryFeeDetail() {
			super();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 if the request completes without throwing, so onPostExecute shows the
			// no_pro view.
			int resultCode = -1;
			try {
				ServerHelper.getInstance().qryFeeDetail(
						FeeDetailListDetailActivity.this, serialId, type);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				// Only -2 keeps the message as the response body; other codes are passed through
				// unchanged.
				switch (error) {
				case -2:
					resultCode = -2;
					response = e.getMessage();
					break;
				default:
					resultCode = error;
					break;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Hidden for every outcome, before the branch below.
			loading.setVisibility(View.GONE);
			switch (result) {
			case -2:
				// A -2 result with an empty body shows neither the details nor the no_pro view.
				if (!TextUtils.isEmpty(response)) {
					FeeDetailListDetailActivity.this.refaceView(response);
				}
				break;
			default:
				no_pro.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Makes the detail block visible and shows the remark before parsing, so a type other than
	 * "2", "3" or "4" shows only the remark with empty fields.
	 */
	private void refaceView(String response) {
		li.setVisibility(View.VISIBLE);
		spmc.setText(remark);
		// Calling equals on the literal keeps a null type from throwing.
		if("2".equals(type)){
			setZcview(response);
		}else if("3".equals(type)){
			setOrderview(response);
		}else if("4".equals(type)){
			setUnsubscribrderview(response);
		}
	}

	/**
	 * Fills the view for type "2". It reads "money" where the other two types read "amount", and
	 * it hides the spmcli row.
	 */
	private void setZcview(String response) {
		spmcli.setVisibility(View.GONE);
		try {
			// getJSONObject throws when resObject is absent; the catch leaves the already-visible
			// block with empty fields.
			JSONObject obj = new JSONObject(response).getJSONObject("resObject");
			// Prints the double followed by the unit, e.g. 12.5 becomes "12.5元"; a missing key
			// prints NaN.
			fkje.setText(obj.optDouble("money")+"元");
			jydh.setText(obj.optString("orderNo"));
			lx.setText("充值");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// dealTime is taken as epoch milliseconds; a missing key gives 0, which formats as the
			// epoch start in the device time zone.
			jysj.setText(format.format(obj.optLong("dealTime")));
			zffs.setText(getJyfs(obj.optInt("payWay")));
			String ddstr = "";
			// Status 0 and 2 get the same label and green color, 1 gets app_color, and any other
			// value leaves an empty label with the previous color.
			int ddint = obj.optInt("status");
			if (ddint == 0) {
				ddstr = "已关闭";
				ddzt.setTextColor(getResources().getColor(R.color.app_green));
			} else if (ddint == 1) {
				ddstr = "成功充值";
				ddzt.setTextColor(getResources().getColor(R.color.app_color));
			} else if (ddint == 2) {
				ddstr = "已关闭";
				ddzt.setTextColor(getResources().getColor(R.color.app_green));
			}
			ddzt.setText(ddstr);
		} catch (JSONException e) {
		}
	}

	/**
	 * Fills the view for type "3" from the same keys as type "2", except that the amount comes
	 * from "amount" and the spmcli row stays visible.
	 */
	private void setOrderview(String response) {
		try {
			JSONObject obj = new JSONObject(response).getJSONObject("resObject");
			fkje.setText(obj.optDouble("amount")+"元");
			jydh.setText(obj.optString("orderNo"));
			lx.setText("购买节目");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			jysj.setText(format.format(obj.optLong("dealTime")));
			zffs.setText(getJyfs(obj.optInt("payWay")));
			String ddstr = "";
			int ddint = obj.optInt("status");
			if (ddint == 0) {
				ddstr = "已关闭";
				ddzt.setTextColor(getResources().getColor(R.color.app_green));
			} else if (ddint == 1) {
				ddstr = "成功订单";
				ddzt.setTextColor(getResources().getColor(R.color.app_color));
			} else if (ddint == 2) {
				ddstr = "已关闭";
				ddzt.setTextColor(getResources().getColor(R.color.app_green));
			}
			ddzt.setText(ddstr);
		} catch (JSONException e) {
		}
	}

	/**
	 * Fills the view for type "4". It takes the transaction number from "osId" and the time from
	 * "gmtCreate", and it maps only status 0 and 1.
	 */
	private void setUnsubscribrderview(String response) {
		try {
			JSONObject obj = new JSONObject(response).getJSONObject("resObject");
			fkje.setText(obj.optDouble("amount")+"元");
			jydh.setText(obj.optString("osId"));
			lx.setText("退订节目");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			jysj.setText(format.format(obj.optLong("gmtCreate")));
			zffs.setText(getJyfs(obj.optInt("payWay")));
			String ddstr = "";
			int ddint = obj.optInt("status");
			if (ddint == 0) {
				ddstr = "处理中";
				ddzt.setTextColor(getResources().getColor(R.color.app_green));
			} else if (ddint == 1) {
				ddstr = "退订成功";
				ddzt.setTextColor(getResources().getColor(R.color.app_color));
			}
			ddzt.setText(ddstr);
		} catch (JSONException e) {
		}
	}

	/**
	 * Maps payWay codes 1 to 3 to fixed labels; any other code falls to the last label, including
	 * the 0 that optInt returns for a missing key.
	 */
	private String getJyfs(int type) {
		return type == 1 ? "余额" : type == 2 ? "微信" : type == 3 ? "支付宝" : "其他";
	}

	private void initBar() {
		bar = getSupportActionBar();
		LayoutInflater lif = LayoutInflater.from(this);
		View view = lif.inflate(R.layout.layout_income_actionbar,
				new RelativeLayout(this), false);
		bar.setCustomView(view);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		TextView actionbar_title = (TextView) view
				.findViewById(R.id.actionbar_title);
		// Uses the same action bar layout as the list screen, with a different title string.
		actionbar_title.setText(R.string.new_zd_xq);
		ImageView back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FeeDetailListDetailActivity.this.finish();
			}
		});
	}
}
