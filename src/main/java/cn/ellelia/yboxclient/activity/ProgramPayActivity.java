/*
 * Checkout screen for the programs passed in the intent's "list" extra. It shows the account
 * balance fetched by QryFeeTask and lets the user pick payment methods: account balance, WeChat,
 * or Alipay, where WeChat and Alipay exclude each other. On submit it checks quantities, then
 * sends the goods and selected methods to the server through GetOrderMsg. If money is still owed,
 * it starts a WeChat pay request or runs an Alipay PayTask on a worker thread. The handler turns
 * balance and Alipay results back into UI updates on the main thread.
 */
package cn.ellelia.yboxclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ProgramPayAdapter;
import cn.ellelia.yboxclient.bean.BuyGoodsDto;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.bean.ZFReqBean;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.task.QryFeeTask;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.simcpux.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ProgramPayActivity extends DrawerBaseActionBarActivity implements
		View.OnClickListener {
	/**
	 * what value for Alipay result messages, kept apart from QRYFEE_OK balance messages on the
	 * same handler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private ListView programlist;
	private ArrayList<ProgramOrderBean> programOrderList;
	private ProgramPayAdapter programPayAdapter;
	private TextView js_btn;
	private TextView myye;
	private ImageView wx_check;
	private ImageView zfb_check;
	private ImageView account_check;
	private View js_view;

	/**
	 * Created in onCreate on the main thread, so its handleMessage can touch views even when the
	 * message is posted from the pay thread.
	 */
	private Handler handler;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_pay);
		myye = (TextView) findViewById(R.id.myye);
		initBar();
		programlist = (ListView) findViewById(R.id.programlist);
		programOrderList = new ArrayList<ProgramOrderBean>();
		// initData replaces programOrderList with the intent's list, so the adapter must be built
		// after it to show those items.
		initData();
		js_view = findViewById(R.id.js_view);
		programPayAdapter = new ProgramPayAdapter(this, programOrderList,js_view);
		programPayAdapter.settlement();
		programlist.setAdapter(programPayAdapter);
		js_btn = (TextView) findViewById(R.id.js_btn);
		js_btn.setOnClickListener(this);

		wx_check = (ImageView) findViewById(R.id.wx_check);
		zfb_check = (ImageView) findViewById(R.id.zfb_check);
		account_check = (ImageView) findViewById(R.id.account_check);
		wx_check.setOnClickListener(this);
		zfb_check.setOnClickListener(this);
		account_check.setOnClickListener(this);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// QryFeeTask sends the balance in the message's data bundle; only "balance" is
				// shown.
				if (msg.what == QRYFEE_OK) {

					// 回调成功
					double balance = msg.getData().getDouble("balance"); // 可用余额
					double frozenFee = msg.getData().getDouble("frozenFee");
					myye.setText("￥" + balance);
				} else if (msg.what == SDK_PAY_FLAG) {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();
					// Only the status code decides the outcome: "9000" finishes the screen, "8000"
					// means pending, and anything else is reported as failure.
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						payOk();
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(ProgramPayActivity.this, "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Toast.makeText(ProgramPayActivity.this, "支付失败",
									Toast.LENGTH_SHORT).show();

						}
					}
				}
			};
		};
		// Without a stored user_key the login flow opens instead of the balance query;
		// onActivityResult queries the balance once that returns.
		String user_key = PreferenceUtil.getString("user_key","");
		if(TextUtils.isEmpty(user_key)){
			LoginDialogFragmentUtil.goToLogin(this);
		}else{
			qryFee();
		}
	}
	/*支付成功*/
	private void payOk(){
		// Both this and the back button return result code 120 before finishing.
		Util.toaster(R.string.new_pay_ok);
		setResult(120);
		finish();
	}

	private void qryFee() {
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment(
				"正在查询金额...", true);
		// The dialog runs the task and shows while it loads; the task reports back through
		// handler.
		QryFeeTask task = new QryFeeTask(handler, this);
		dialog.setTask(task);
		dialog.show(getSupportFragmentManager(), "");
	}

	private void initBar() {
		bar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar,
				new RelativeLayout(this), false);
		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_title);
		title.setText(R.string.new_zf_zffs);
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(120);
				finish();
			}
		});

	}

	private void initData() {
		// Quantities reset to 1 unless "oldDd" is "1", so only items marked as an existing order
		// keep their incoming counts.
		programOrderList = getIntent().getParcelableArrayListExtra("list");
		String oldDd = getIntent().getStringExtra("oldDd");
		if (!"1".equals(oldDd)) {
			for (int i = 0; i < programOrderList.size(); i++) {
				programOrderList.get(i).setNum(1);
			}
		}
	}

	/**
	 * 支付宝支付业务
	 * 
	 * @param resObj
	 */
	public void pay(JSONObject resObj) {
		// 订单
		String payName = "视网魔　";
		for (int i = 0; i < programOrderList.size(); i++) {
			payName += programOrderList.get(i).getGoodsName();
			if (i < (programOrderList.size() - 1)) {
				payName += "　";
			}
		}

		// ZFReqBean combines the server's order data with this title into the string handed to
		// PayTask.
		final String payInfo = ZFReqBean.getPayInfo(resObj, payName);

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ProgramPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// The blocking pay call runs on the worker thread, and its result string goes to
				// handler for UI handling.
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

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.account_check) {
			// Tag "1" means selected (drawable q_924_a) and "0" means unselected (q_924_s); a tag
			// that is neither ignores clicks.
			if ("1".equals(account_check.getTag())) {
				account_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_s));
				account_check.setTag("0");
			} else if ("0".equals(account_check.getTag())) {
				account_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_a));
				account_check.setTag("1");
			}
		} else if (v.getId() == R.id.wx_check) {
			if ("1".equals(wx_check.getTag())) {
				wx_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_s));
				wx_check.setTag("0");
			} else if ("0".equals(wx_check.getTag())) {
				wx_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_a));
				wx_check.setTag("1");
				// Choosing WeChat clears Alipay; the Alipay branch does the reverse. Account
				// balance combines with either.
				if ("1".equals(zfb_check.getTag())) {
					zfb_check.setBackground(getResources().getDrawable(
							R.drawable.q_924_s));
					zfb_check.setTag("0");
				}
			}
		} else if (v.getId() == R.id.zfb_check) {
			if ("1".equals(zfb_check.getTag())) {
				zfb_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_s));
				zfb_check.setTag("0");
			} else if ("0".equals(zfb_check.getTag())) {
				zfb_check.setBackground(getResources().getDrawable(
						R.drawable.q_924_a));
				zfb_check.setTag("1");
				if ("1".equals(wx_check.getTag())) {
					wx_check.setBackground(getResources().getDrawable(
							R.drawable.q_924_s));
					wx_check.setTag("0");
				}
			}
		} else if (v.getId() == R.id.js_btn) {
			if (validatyNum()) {
				String payWay = "";
				String boxSn = MyApplication.getInstance().terminalSn;
				String boxMac = MyApplication.getInstance().terminalMac;
				List<BuyGoodsDto> tList = new ArrayList<BuyGoodsDto>();
				// Each item becomes {goodsId, goodsNum} in a JSON array, so the server gets
				// per-item quantities.
				for (int i = 0; i < programOrderList.size(); i++) {
					BuyGoodsDto dto = new BuyGoodsDto();
					dto.setGoodsId(programOrderList.get(i).getGoodsId());
					dto.setGoodsNum(programOrderList.get(i).getNum());
					tList.add(dto);
				}
				String goodsList = com.alibaba.fastjson.JSONObject
						.toJSONString(tList);

				// payWay lists the selected method codes in fixed order, comma-separated: account
				// plus Alipay gives "1,3".
				if ("1".equals(account_check.getTag())) {
					if (!("".equals(payWay))) {
						payWay += ",";
					}
					payWay += "1";
				}
				if ("1".equals(wx_check.getTag())) {
					if (!("".equals(payWay))) {
						payWay += ",";
					}
					payWay += "2";
				}
				if ("1".equals(zfb_check.getTag())) {
					if (!("".equals(payWay))) {
						payWay += ",";
					}
					payWay += "3";
				}
				// An empty payWay means nothing was selected, so the order is not sent.
				if (!("".equals(payWay))) {
					if (Util.isNetWorkConnected(this)) {
						TaskDialogFragment dialog = TaskDialogFragment
								.newLoadingFragment("正在提交订单...", true);
						ProgramPayActivity.GetOrderMsg task = new ProgramPayActivity.GetOrderMsg(
								goodsList, boxSn, boxMac, payWay);
						dialog.setTask(task);
						dialog.show(getSupportFragmentManager(),
								TaskDialogFragment.TAG);
					} else {
						Util.toaster(R.string.connect_failuer_toast);
					}
				} else {
					Util.toaster(R.string.new_zf_qxzfs);
				}

			}
		}
	}

	/**
	 * Returns false at the first item that fails and shows a toast for it; items marked deleted
	 * are not checked.
	 */
	private boolean validatyNum() {
		boolean falg = true;
		int m;
		for (int i = 0; i < programOrderList.size(); i++) {
			if (!programOrderList.get(i).isDelete()) {
				long lifeTime = programOrderList.get(i).getLifeTime();
				if (programOrderList.get(i).getNum() < 1) {
					falg = false;
					m = i;
					Toast.makeText(
							this,
							programOrderList.get(m).getGoodsName()
									+ "的数量需要大于1", Toast.LENGTH_SHORT).show();
					return falg;
				} else {
					if (lifeTime != 0) {
						// Whole days left before lifeTime, with the fraction dropped: 3.5 days
						// ahead gives endDay 3, so a quantity of 4 is rejected. A lifeTime of 0
						// skips this limit.
						int endDay = (int) ((lifeTime - System
								.currentTimeMillis()) / (1000 * 60 * 60 * 24));
						if (programOrderList.get(i).getNum() > endDay
								|| programOrderList.get(i).getNum() < 1) {
							falg = false;
							m = i;
							Toast.makeText(
									this,
									programOrderList.get(m).getGoodsName()
											+ "的数量不能大于" + endDay,
									Toast.LENGTH_SHORT).show();
							return falg;
						}
					}
				}
			}
		}
		return falg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning child activity triggers a fresh balance query.
		qryFee();
	}

	/**
	 * Submits the order and, from the server's remaining amount, chooses the payment that follows.
	 */
	public class GetOrderMsg extends BaseFragmentTask {
		private String reMsg;
		private String payWay = "";
		private String goodsList;
		private String boxSn;
		private String boxMac;

		public GetOrderMsg(String goodsList, String boxSn, String boxMac,
				String payWay) {
			this.goodsList = goodsList;
			this.boxSn = boxSn;
			this.boxMac = boxMac;
			this.payWay = payWay;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int resultCode = -1;
			// Same convention as the balance task: success arrives as YunmaoException code -2
			// carrying the JSON body, and a plain return leaves -1.
			try {
				ServerHelper.getInstance().buy(ProgramPayActivity.this, payWay,
						goodsList, boxSn, boxMac);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:// -2表示命令成功
					resultCode = -2;
					reMsg = e.getMessage();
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
			switch (result) {
			case -2:
				if (!TextUtils.isEmpty(reMsg)) {
					try {
						JSONObject resObj = new JSONObject(reMsg)
								.getJSONObject("resObject");
						String money = resObj.optString("money");
						// A positive money value is still owed after the balance, so a third-party
						// channel is used: WeChat if "2" was chosen, else Alipay if "3". With only
						// "1" chosen, the screen finishes as paid.
						if (Double.parseDouble(money) > 0) {// 有钱，使用第三方支付
							if (payWay.contains("2")) {// 微信
								PayReq req = ZFReqBean.getBean(resObj);
								msgApi.sendReq(req);
							} else if (payWay.contains("3")) {// 支付宝
								pay(resObj);
							} else {
								payOk();
							}
						}else{
							payOk();//余额支付全部
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			// 31004 and 4 have their own messages; every other code, including -1, shows the
			// generic order failure.
			case 31004:
				Util.toaster(R.string.verifytask_31004);
				break;
			case 4:
				Util.toaster(R.string.connect_failuer_toast);
				break;				

			default:
				Util.toaster(R.string.new_getdd_fail);

				break;
			}
		}
	}

}
