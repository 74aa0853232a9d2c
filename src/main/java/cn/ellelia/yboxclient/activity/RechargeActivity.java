/*
 * Lets the user top up an account balance through WeChat or Alipay. onCreate connects the views,
 * creates the main-thread handler and then starts a balance query, whose result comes back through
 * that handler. The amount field's watcher enables the recharge button only for a positive amount.
 * Pressing the button runs GetWxMsg, which submits the order with the chosen payWay. From the
 * returned order JSON it either sends a WeChat PayReq or starts an Alipay payment on a worker
 * thread, whose result returns to the same handler as an SDK_PAY_FLAG message.
 */
package cn.ellelia.yboxclient.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.bean.ZFReqBean;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.task.QryFeeTask;
import cn.ellelia.yboxclient.utils.Util;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 * 
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class RechargeActivity extends DrawerBaseActionBarActivity implements
		View.OnClickListener {
	// Message codes for the handler: SDK_PAY_FLAG carries the raw Alipay result string in msg.obj,
	// and SDK_CHECK_FLAG carries a check result that is only shown as a toast.
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private TextView myye, recharge;
	private ImageView wx_check, zfb_check;
	// Selected payment channel, 2 for WeChat and 3 for Alipay, matching the branches in
	// GetWxMsg.onPostExecute; it starts at 2 and is sent to the server with the order.
	private int payWay = 2;
	EditText czje;
	// Created with the activity as context when the instance is constructed, and registered in
	// onCreate before any PayReq can be sent through it.
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private Handler handler;
	private static final int GET_OK = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		myye = (TextView) findViewById(R.id.myye);
		recharge = (TextView) findViewById(R.id.recharge);
		wx_check = (ImageView) findViewById(R.id.wx_check);
		zfb_check = (ImageView) findViewById(R.id.zfb_check);
		czje = (EditText) findViewById(R.id.czje);
		czje.addTextChangedListener(watcher_money);
		recharge.setOnClickListener(this);
		// The button starts disabled; only watcher_money enables it, once the amount parses to a
		// value above 0.
		recharge.setEnabled(false);
		wx_check.setOnClickListener(this);
		zfb_check.setOnClickListener(this);
		initBar();
		msgApi.registerApp("YOUR_WX_APP_ID");
		// Created on the main thread, so messages posted from the Alipay worker thread are handled
		// on the UI thread. It must be assigned before qryFee() below, which hands it to
		// QryFeeTask.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==QRYFEE_OK) {
					// The query result arrives as doubles in the message bundle; only the balance
					// is displayed.
					double balance=msg.getData().getDouble("balance");
					double frozenFee=msg.getData().getDouble("frozenFee");
					myye.setText("￥"+balance);
				}else if (msg.what == SDK_PAY_FLAG) {
					// PayResult splits the Alipay result string; only resultStatus decides which
					// toast is shown, and only a confirmed payment closes the screen.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(RechargeActivity.this, "支付成功",
								Toast.LENGTH_SHORT).show();
						RechargeActivity.this.finish();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(RechargeActivity.this, "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							Toast.makeText(RechargeActivity.this, "支付失败",
									Toast.LENGTH_SHORT).show();

						}
					}
				}else if(msg.what == SDK_CHECK_FLAG){
					Toast.makeText(RechargeActivity.this, "检查结果为："+msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
		qryFee();

	}
	// Shows a cancellable loading dialog that is given the QryFeeTask; the task reports back
	// through handler, so this must only run after handler is assigned.
	private void qryFee(){
		TaskDialogFragment fragment = TaskDialogFragment
				.newLoadingFragment("正在查询金额...", true);
		QryFeeTask getDeal = new QryFeeTask(handler, this);
		fragment.setTask(getDeal);
		fragment.show(getSupportFragmentManager(), "");
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (v.getId() == R.id.wx_check) {
			// 微信支付
			if (payWay != 2) {
				payWay = 2;
				wx_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_a));
				zfb_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_s));
			}
		} else if (v.getId() == R.id.zfb_check) {
			// 支付宝支付
			if (payWay != 3) {
				payWay = 3;
				wx_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_s));
				zfb_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_a));
			}
		} else if(v.getId()==R.id.recharge){
			// The text is passed as entered; the button can only be pressed when it parses above
			// 0, for example "12.5".
			String czjeStr=czje.getText().toString();
			TaskDialogFragment fragment = TaskDialogFragment
					.newLoadingFragment("正在提交订单...", true);
			GetWxMsg getWxMsg = new GetWxMsg(payWay, czjeStr);
			fragment.setTask(getWxMsg);
			fragment.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
		}
	}

	private void initBar() {
		bar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar,
				new RelativeLayout(RechargeActivity.this), false);
		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_title);
		title.setText("充值");
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				RechargeActivity.this.onBackPressed();
			}
		});
	}
	
	// Builds the Alipay order string from the server's resObject, then runs PayTask.pay on a new
	// thread; the result string is delivered to handler as SDK_PAY_FLAG.
	public void pay(JSONObject resObj) {
		final String payInfo = ZFReqBean.getPayInfo(resObj,"视网魔　充值");

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(RechargeActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 充值支付提交订单
	 */
	public class GetWxMsg extends BaseFragmentTask{
		/**
		 * payWay is fixed when the task is created, so switching channels while the order is in
		 * flight does not change which SDK handles the reply.
		 */
		private int payWay;
		private String money;
		private String reMsg;
		public GetWxMsg(int payWay,String money) {
			this.payWay=payWay;
			this.money=money;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at -1, which is also what is returned when recharge completes without
			// throwing; onPostExecute treats every value other than -2 as failure and shows
			// new_getdd_fail.
			int resultCode=-1;
			try {
				ServerHelper.getInstance().recharge(RechargeActivity.this, payWay, money);
			} catch (YunmaoException e) {
				int error=e.getErrorCode();
				switch(error){
				// Error code -2 is the case that carries the order: its message is the server's
				// JSON reply, kept in reMsg for onPostExecute.
				case -2:
					resultCode=-2;
					reMsg=e.getMessage();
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
			switch(result){
			case -2:
				if(!TextUtils.isEmpty(reMsg)){
					JSONObject resObj;
					try {
						// The order details sit under resObject, as in {"resObject":{...}}; a
						// reply that cannot be parsed throws JSONException, which is only logged,
						// so no payment starts and no toast appears.
						resObj = new JSONObject(reMsg).getJSONObject("resObject");
						if(payWay==2){
							PayReq req=ZFReqBean.getBean(resObj);
							msgApi.sendReq(req);
						}else if(payWay==3){
							pay(resObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				Util.toaster(R.string.new_getdd_fail);
				break;
			}
		}
	}

	private TextWatcher watcher_money = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String t = czje.getText().toString();
			// Empty text stays 0, and input that does not parse also counts as 0, so the button is
			// disabled for "", "." or "0" and enabled for "0.01".
			double tt = 0d;
			if (!Util.isEmpty(t)) {
				try {
					tt = Double.parseDouble(t);
				} catch (NumberFormatException e) {
					// 不完整的金额（如"."）按0处理
					tt = 0d;
				}
			}
			if (tt > 0) {
				recharge.setEnabled(true);
				recharge.setBackground(MyApplication.getAppContext()
						.getResources()
						.getDrawable(R.xml.textview_go));
				recharge.setTextColor(MyApplication.getAppContext()
						.getResources()
						.getColor(R.color.cloud_bound_text));

			} else {
				recharge.setTextColor(MyApplication.getAppContext()
						.getResources().getColor(R.color.actionbar_title));
				recharge.setBackground(MyApplication.getAppContext()
						.getResources()
						.getDrawable(R.xml.textview_bg));
				recharge.setEnabled(false);
			}
		}
	};
}
