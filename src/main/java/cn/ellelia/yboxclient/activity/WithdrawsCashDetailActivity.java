/*
 * Shows the progress of one withdrawal, identified by serialId and type from the launching intent.
 * initData reads the extras and runs QryFeeDetail. Its success arrives as a YunmaoException with
 * code -2 that carries the JSON response. onPostExecute hides the loading view and either passes
 * the response to refaceView or shows the no_pro view. refaceView fills a three-step display from
 * the status and timestamps in resObject.
 */
package cn.ellelia.yboxclient.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class WithdrawsCashDetailActivity extends
		DrawerBaseActionBarActivity {
	/**
	 * Loading indicator, hidden once the query finishes whatever its result.
	 */
	private View loading;
	private String serialId;
	private String type;
	private View no_pro;
	private View li;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private TextView textstaus1;
	private TextView textstaus2;
	private TextView textstaus3;
	private TextView time1;
	private TextView time2;
	private TextView time3;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView money;
	private TextView line1;
	private TextView line2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawscash_detail);

		loading = findViewById(R.id.loading);
		no_pro = findViewById(R.id.no_pro);
		li = findViewById(R.id.li);
		
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		
		textstaus1 = (TextView) findViewById(R.id.textstaus1);
		textstaus2 = (TextView) findViewById(R.id.textstaus2);
		textstaus3= (TextView) findViewById(R.id.textstaus3);
		
		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);
		time3 = (TextView) findViewById(R.id.time3);
		
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);
		
		money = (TextView) findViewById(R.id.money);

		initBar();
		initData();
	};

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// An empty bundle leaves serialId and type null, and the query still runs with them.
		if (!bundle.isEmpty()) {
			serialId = bundle.getString("serialId");
			type = bundle.getString("type");
		}
		QryFeeDetail task = new QryFeeDetail();
		// Runs without a loading dialog; the layout's loading view covers the wait.
		task.execute();
	}

	/**
	 * 初始化Bar的基本样式
	 */
	private void initBar() {
		bar = getSupportActionBar();

		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar, new RelativeLayout(this),
				false);
		bar.setCustomView(actionbarLayout);// 初始化自定义ActionBar

		bar.setHomeButtonEnabled(true);// 设置ActionBar的HomeButton为可选中
		bar.setDisplayHomeAsUpEnabled(false);// 设置是否将返回键设置为向上键，由于后面自定义返回键这里就不再设置了
		bar.setDisplayShowHomeEnabled(false);// 设置是否显示ActionBar的LOGO
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 设置ActionBar样式
		bar.setDisplayShowCustomEnabled(true);// 设置自定义布局可见

		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_title);// 自定义标题中的TextView对象
		title.setText(R.string.new_tx_xq);

		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);// 自定义标题中的ImageView对象
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Expects {"resObject": {...}} where status is 0 submitted, 1 approved, 2 failed, 3 paid. Step
	 * 1 always shows gmtCreate and money, and each status sets the icons, line colours and texts
	 * of steps 2 and 3. A status outside 0 to 3 leaves steps 2 and 3 as the layout defines them.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	private void refaceView(String response) {
		// The container is made visible before parsing, so a JSONException, which is silently
		// caught, leaves it showing whatever fields were set so far.
		li.setVisibility(View.VISIBLE);
		try {
			JSONObject json1 = new JSONObject(response);
			JSONObject json = json1.getJSONObject("resObject");
			int status=json.optInt("status");//0提交申请  1 成功 2失败 3成功打款
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Timestamps are epoch milliseconds; DateFormat.format accepts the Long as a Number,
			// and optLong gives 0 for a missing key.
			String gmtcheck = formatter.format(json.optLong("gmtCreate"));
			time1.setText(gmtcheck);
			
			// The amount is shown as a double's string form, e.g. 100 becomes "100.0".
			money.setText(json.optDouble("money")+"");
			// Step 2 uses the a_1012_q icon for every status except 0; step 3 keeps a_1012_w for
			// statuses 0 and 1 and switches to a_1012_q for 2 and 3.
			if (status==0) {
				line1.setBackgroundColor(getResources().getColor(R.color.app_green));
				textstaus1.setVisibility(View.GONE);
				
				img2.setBackground(getResources().getDrawable(R.drawable.a_1012_w));
				line2.setBackgroundColor(getResources().getColor(R.color.app_line_color));
				String gmtcheck2 = formatter.format(json.optLong("gmtcheck"));
				time2.setText(gmtcheck2);
				text2.setText("提现审核");
				textstaus2.setText("审核中");
				
				img3.setBackground(getResources().getDrawable(R.drawable.a_1012_w));
				text3.setText("提现成功");
				time3.setVisibility(View.GONE);
				textstaus3.setVisibility(View.GONE);
			}else if(status==1){
				line1.setBackgroundColor(getResources().getColor(R.color.app_green));
				textstaus1.setVisibility(View.GONE);
				
				img2.setBackground(getResources().getDrawable(R.drawable.a_1012_q));
				line2.setBackgroundColor(getResources().getColor(R.color.app_green));
				
				
				String gmtcheck2 = formatter.format(json.optLong("gmtcheck"));
				time2.setText(gmtcheck2);
				text2.setText("提现审核");
				textstaus2.setText("审核成功");

				img3.setBackground(getResources().getDrawable(R.drawable.a_1012_w));
				text3.setText("待打款");
				time3.setVisibility(View.GONE);
				textstaus3.setVisibility(View.GONE);
			}else if(status==2){
				line1.setBackgroundColor(getResources().getColor(R.color.app_green));
				textstaus1.setVisibility(View.GONE);
				
				img2.setBackground(getResources().getDrawable(R.drawable.a_1012_q));
				line2.setBackgroundColor(getResources().getColor(R.color.app_green));
				
				
				String gmtcheck2 = formatter.format(json.optLong("gmtcheck"));
				time2.setText(gmtcheck2);
				text2.setText("提现审核");
				textstaus2.setText("审核失败");

				img3.setBackground(getResources().getDrawable(R.drawable.a_1012_q));
				text3.setText("提现失败");
				time3.setVisibility(View.GONE);
				textstaus3.setVisibility(View.GONE);
			}else if (status==3) {
				line1.setBackgroundColor(getResources().getColor(R.color.app_green));
				textstaus1.setVisibility(View.GONE);
				
				img2.setBackground(getResources().getDrawable(R.drawable.a_1012_q));
				line2.setBackgroundColor(getResources().getColor(R.color.app_green));
				
				
				// Status 3 takes the payment time gmtpay, not gmtcheck, and shows it in both step
				// 2 and step 3.
				String gmtcheck2 = formatter.format(json.optLong("gmtpay"));
				time2.setText(gmtcheck2);
				text2.setText("提现审核");
				textstaus2.setText("审核成功");

				img3.setBackground(getResources().getDrawable(R.drawable.a_1012_q));
				text3.setText("提现成功");
				time3.setText(gmtcheck2);
				textstaus3.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
		}

	}

	/**
	 * Fetches the detail for serialId and type. The result code is -1 if qryFeeDetail returns
	 * without throwing, -2 on success, and otherwise the server error code.
	 */
	class QryFeeDetail extends BaseFragmentTask {

		private String response;

		public QryFeeDetail() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int resultCode = -1;
			try {
				ServerHelper.getInstance().qryFeeDetail(WithdrawsCashDetailActivity.this, serialId, type);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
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
			loading.setVisibility(View.GONE);
			switch (result) {
			case -2:
				// An empty response still counts as -2 but shows neither the detail nor no_pro.
				if (!TextUtils.isEmpty(response))
					refaceView(response);
				break;
			default:
				// Every code other than -2, including -1, shows the no_pro view.
				no_pro.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

}
