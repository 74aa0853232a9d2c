/*
 * Lets the user withdraw from their balance. On start it queries the balance, then handles a
 * 60-second SMS-code countdown and submits the withdrawal with the typed account, name, amount and
 * code. The fee query's handler stores balance, which confirmInput checks the amount against. A
 * TextWatcher on all four fields reruns confirmInput silently to enable or grey out the submit
 * button. The code button starts VerifyTask plus a Timer whose thread only posts messages to
 * VerifyTimerHandler, which changes the button. Both tasks report success through a
 * YunmaoException with error code -2, and any other outcome cancels the countdown.
 */
package cn.ellelia.yboxclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.task.QryFeeTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class WithdrawalsActivity extends DrawerBaseActionBarActivity{
	private EditText verify_et;
	private EditText user_yhm;
	private EditText user_acc;
	private EditText money_num;
	// Created lazily by startTimer, then cancelled and set back to null on MSG_TIMER_CANCEL, so
	// the next code request builds a fresh one.
	private Timer verifyTimer;
	// Wall-clock milliseconds of the last code request, or 0 when no countdown runs; read both on
	// the Timer thread and in the handler.
	private Long startTime = 0L;
	// Countdown length in seconds.
	private static int MAX_VERIFY_TIME = 60;
	private Button verifyBtn;
	private TextView submitbtn;
	// Available balance from the fee query; it stays 0.0 until QRYFEE_OK arrives, so before that
	// any positive amount is above it.
	private double balance;
	private Handler feeHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);

		money_num = (EditText) this.findViewById(R.id.money_num);
		verify_et = (EditText) this.findViewById(R.id.verify_et);
		user_acc = (EditText) this.findViewById(R.id.user_acc);
		user_yhm = (EditText) this.findViewById(R.id.user_yhm);

		// The same watcher goes on all four fields, so the submit button state follows every edit
		// in any of them.
		verify_et.addTextChangedListener(watcher_money);
		user_yhm.addTextChangedListener(watcher_money);
		user_acc.addTextChangedListener(watcher_money);
		money_num.addTextChangedListener(watcher_money);

		verifyBtn = (Button) findViewById(R.id.verify_btn);
		verifyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendForVerfiyNumber();
			}
		});
		submitbtn = (TextView) findViewById(R.id.submitbtn);

		submitbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With ts true, confirmInput toasts the first failing check; the task is built
				// from the current field texts only after that call returns true.
				if (confirmInput(true)) {
					String payAccount = user_acc.getText().toString();
					String payName = user_yhm.getText().toString();
					String money = money_num.getText().toString();
					String smsCode = verify_et.getText().toString();
					TaskDialogFragment dialog = TaskDialogFragment
							.newLoadingFragment(Util.getString(
									R.string.income_tx_take_enable, ""), true);
					WithDrawalTask task = new WithDrawalTask(payAccount, payName, money,
							smsCode);
					dialog.setTask(task);
					dialog.show(
							WithdrawalsActivity.this.getSupportFragmentManager(),
							TaskDialogFragment.TAG);
				}
			}
		});

		initBar();
		
		feeHandler=new Handler(){
			// Only QRYFEE_OK is handled; messages with other codes are ignored.
			public void handleMessage(android.os.Message msg) {
				if (msg.what ==QRYFEE_OK) {
					balance = msg.getData().getDouble("balance");
					msg.getData().getDouble("frozenFee");
					// Puts the balance into the amount field's hint, e.g. 12.5 is inserted as the
					// text "12.5".
					money_num.setHint(String.format(getResources().getString(R.string.new_my_account_ye_text), "" + balance));
				}
			};
		};
		// Runs after feeHandler is assigned because QryFeeTask is built with that handler.
		qryFee();
		
	};
	
	private void qryFee() {
		
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment(
				"正在查询金额...", true);
		QryFeeTask task = new QryFeeTask(feeHandler, this);
		dialog.setTask(task);
		dialog.show(getSupportFragmentManager(), "");
	}

	// startTime is set before MSG_TIMER_START is posted because the handler measures elapsed time
	// from it; the request itself runs in VerifyTask behind a loading dialog.
	private void sendForVerfiyNumber() {
		startTime = System.currentTimeMillis();
		handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_START);
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment(
				Util.getString(R.string.verify_requsting, ""), true);
		VerifyTask task = new VerifyTask();
		dialog.setTask(task);
		dialog.show(WithdrawalsActivity.this.getSupportFragmentManager(),
				TaskDialogFragment.TAG);
	}

	private void startTimer() {
		if (verifyTimer == null) {
			verifyTimer = new Timer();
		}

		// Fires at once and then every 1000 ms on the Timer's own thread, so it only sends
		// messages and leaves all button changes to the handler.
		verifyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The cast applies to the millisecond difference before dividing, giving whole
				// elapsed seconds: 12,500 ms gives 12, so arg1 becomes 60 - 12 = 48.
				int diff = (int) (System.currentTimeMillis() - startTime) / 1000;
				// A negative diff means the clock is now behind startTime; both that and reaching
				// 60 seconds end the countdown.
				if ((diff >= MAX_VERIFY_TIME) || (diff < 0)) {
					handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_CANCEL);
				} else {
					Message msg = handler
							.obtainMessage(VerifyTimerHandler.MSG_TIMER_UPDATE);
					msg.arg1 = MAX_VERIFY_TIME - diff;
					handler.sendMessage(msg);
				}
			}
		}, 0, 1000);
	}

	// Drives the countdown from messages sent by sendForVerfiyNumber, the timer and both tasks;
	// when getOwner returns null the message is dropped.
	private static class VerifyTimerHandler extends
			WeakHandler<WithdrawalsActivity> {

		private static final int MSG_TIMER_START = 0;
		private static final int MSG_TIMER_CANCEL = 1;
		private static final int MSG_TIMER_UPDATE = 2;
		private static final int MSG_UPDATE_PASS_SUCCESS = 3;

		public VerifyTimerHandler(WithdrawalsActivity owner) {
			super(owner);
		}

		public void handleMessage(Message msg) {
			WithdrawalsActivity owner = getOwner();
			if (owner == null) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_PASS_SUCCESS:

				break;
			case MSG_TIMER_START: {
				// If more than 60,000 ms have already passed since startTime, the countdown is
				// cancelled instead of started.
				long diff = System.currentTimeMillis() - owner.startTime;
				if (diff > MAX_VERIFY_TIME * 1000) {
					sendEmptyMessage(MSG_TIMER_CANCEL);
				} else {
					// The button stays unclickable until MSG_TIMER_CANCEL, so further taps cannot
					// start a second countdown.
					owner.verifyBtn.setClickable(false);

					owner.startTimer();
				}
			}
				break;
			case MSG_TIMER_CANCEL:
				// Clearing startTime and the stored start time ends the countdown state; the timer
				// is cancelled and nulled so startTimer creates a new one next time.
				owner.startTime = 0L;
				PreferenceUtil.remove("phone_verify_starttime");
				owner.verifyBtn.setClickable(true);
				owner.verifyBtn.setText(R.string.phone_token_capture);

				if (owner.verifyTimer != null) {
					owner.verifyTimer.cancel();
					owner.verifyTimer = null;
				}
				break;
			case MSG_TIMER_UPDATE:
				// arg1 carries the remaining seconds, e.g. 48 followed by the retry-later text.
				owner.verifyBtn.setText(String.format("%d%s", msg.arg1,
						Util.getString(R.string.phone_token_capture_later, "")));
				break;
			}
		}
	};

	// Built at construction with this activity as owner, so it exists before onCreate can post to
	// it.
	private VerifyTimerHandler handler = new VerifyTimerHandler(this);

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

		TextView title = (TextView) actionbarLayout.findViewById(R.id.actionbar_title);// 自定义标题中的TextView对象
		title.setText("余额提现");

		TextView f_pwd = (TextView) actionbarLayout.findViewById(R.id.f_pwd);// 自定义标题中的TextView对象
		f_pwd.setText(R.string.new_tx_mx);
		f_pwd.setVisibility(View.VISIBLE);
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);// 自定义标题中的ImageView对象
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WithdrawalsActivity.this.onBackPressed();
			}
		});
		f_pwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(WithdrawalsActivity.this, WithdrawsCashListActivity.class);
				startActivity(intent);
			}
		});
	}

	// Runs the checks in a fixed order: name, account and code present, then amount present, not
	// exactly "0", numeric, and not above balance. It stops at the first failure and toasts it
	// only when ts is true. Example: amount "abc" passes the empty and "0" checks, parses to NaN
	// and fails there. Fields passing every check return true.
	private boolean confirmInput(boolean ts) {
		if (Util.isEmpty(user_yhm.getText().toString())) {
			if (ts) {
				Util.toaster(R.string.error_user_yhm_empty);
			}
		} else if (Util.isEmpty(user_acc.getText().toString())) {
			if (ts) {
				Util.toaster(R.string.error_user_acc_empty);
			}
		} else if (Util.isEmpty(verify_et.getText().toString())) {
			if (ts) {
				Util.toaster(R.string.error_verify_et_empty);
			}
		} else if (Util.isEmpty(money_num.getText().toString())) {
			if (ts) {
				Util.toaster(R.string.error_money_num_empty);
			}
		} else if ("0".equals(money_num.getText().toString())) {
			if (ts) {
				Util.toaster(R.string.error_money_num_zero);
			}
		} else if (Double.isNaN(parseAmount(money_num.getText().toString()))) {
			if (ts) {
				Util.toaster(R.string.error_money_num_empty);
			}
		} else if (parseAmount(money_num.getText().toString())>balance) {
			if (ts) {
				Toast.makeText(WithdrawalsActivity.this, String.format(getResources().getString(R.string.error_money_num_bigger),balance), Toast.LENGTH_SHORT).show();
				
			} else {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	// Turns unparsable text into NaN instead of throwing, so confirmInput can test it with
	// Double.isNaN.
	private static double parseAmount(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	@SuppressLint("NewApi")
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
			// Silent check (ts false) on every edit, so no toasts appear while typing.
			if (confirmInput(false)) {
				submitbtn.setEnabled(true);
				submitbtn.setTextColor(MyApplication.getAppContext()
						.getResources().getColor(R.color.cloud_bound_text));
				submitbtn.setBackground(MyApplication.getAppContext()
						.getResources()
						.getDrawable(R.xml.textview_go));
			} else {
				submitbtn.setEnabled(false);
				submitbtn.setTextColor(MyApplication.getAppContext()
						.getResources().getColor(R.color.actionbar_title));
				submitbtn.setBackground(MyApplication.getAppContext()
						.getResources()
						.getDrawable(R.xml.textview_bg));
			}

		}
	};
	// Requests an SMS code for the userName stored in preferences, with type "2".
	private class VerifyTask extends BaseFragmentTask {

		private static final int RESULT_SUCCESS = 2000;
		private static final int RESULT_PARAMS_WRONG = 2001;
		private static final int RESULT_FAIL = 2002;
		private static final int REQUEST_FAIL = 2003;

		public VerifyTask() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays RESULT_FAIL if sendByType returns without throwing, because success is
			// reported only through error code -2.
			int result = RESULT_FAIL;
			try {
				ServerHelper.getInstance().sendByType(
						WithdrawalsActivity.this,
						PreferenceUtil.getString("userName", ""), "2");
			} catch (YunmaoException e) {
				int errorCode = e.getErrorCode();
				switch (errorCode) {
				case -2:
					result = RESULT_SUCCESS;
					break;

				default: {
					// For other error codes, HTTP 400 maps to RESULT_PARAMS_WRONG and status -1 to
					// REQUEST_FAIL; anything else returns the server error code itself.
					if (e.getStatusCode() == 400) {
						result = RESULT_PARAMS_WRONG;
					} else if (e.getStatusCode() == -1) {
						result = REQUEST_FAIL;
					} else {
						result = errorCode;
					}
					break;
				}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any result other than success ends the countdown, so the user can request a new code
			// at once.
			if (result != RESULT_SUCCESS) {
				handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_CANCEL);
			}
			switch (result) {
			case RESULT_SUCCESS: {
				Util.toaster(R.string.verify_request_success);
			}
				break;
			case RESULT_PARAMS_WRONG: {
				Util.toaster(R.string.request_params_wrong);
			}
				break;
			case RESULT_FAIL: {
				Util.toaster(R.string.verify_phone_fail);
			}
				break;
			case REQUEST_FAIL: {
				Util.toaster(R.string.verify_request_fail);
			}
				break;
			// Server code 21001 gets its own message; codes not listed here show no toast.
			case 21001:
				Util.toaster(R.string.verifytask_21001);
				break;
			}
		}
	}

	// Holds the values read when submit was tapped, so edits made while the request runs do not
	// change it.
	private class WithDrawalTask extends BaseFragmentTask {

		private static final int RESULT_SUCCESS = 2000;
		private static final int RESULT_PARAMS_WRONG = 2001;
		private static final int RESULT_FAIL = 2002;
		private static final int REQUEST_FAIL = 2003;
		private String payAccount;
		private String payName;
		private String money;
		private String smsCode;

		/**
		 * Exception message from the -2 success case, parsed as JSON in onPostExecute.
		 */
		private String resMsg;

		public WithDrawalTask(String payAccount, String payName, String money,
				String smsCode) {
			this.payAccount = payAccount;
			this.payName = payName;
			this.money = money;
			this.smsCode = smsCode;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = RESULT_FAIL;
			try {
				ServerHelper.getInstance().withdrawsCash(
						WithdrawalsActivity.this, payAccount, payName, money,
						smsCode);
			} catch (YunmaoException e) {
				int errorCode = e.getErrorCode();
				switch (errorCode) {
				case -2:
					result = RESULT_SUCCESS;
					resMsg = e.getMessage();
					break;
				default: {
					if (e.getStatusCode() == 400) {
						result = RESULT_PARAMS_WRONG;
					} else if (e.getStatusCode() == -1) {
						result = REQUEST_FAIL;
					} else {
						result = errorCode;
					}
					break;
				}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != RESULT_SUCCESS) {
				// A failed withdrawal also resets the SMS countdown and re-enables the code
				// button.
				handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_CANCEL);
			}
			switch (result) {
			case RESULT_SUCCESS: {
				JSONObject json;
				 try {
					json=new JSONObject(resMsg);
					Intent intent = new Intent(WithdrawalsActivity.this, WithdrawsCashDetailActivity.class);
					Bundle bundle = new Bundle();
					// resObject read as a long is passed on as serialId text, with type "1", to
					// the detail screen; a missing key gives 0. If resMsg is not valid JSON, the
					// stack trace is printed and no screen opens.
					bundle.putString("serialId", json.optLong("resObject")+"");
					bundle.putString("type", "1");
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
				
				break;
			case 40018:
				Util.toaster(R.string.verifytask_40018);
				break;
			case 31004:
				Util.toaster(R.string.verifytask_31004);
				break;
			case 99997:
				Util.toaster(R.string.verifytask_99997);
				break;
				
			case 31005:
				Util.toaster(R.string.verifytask_31005);
				break;
				
			// Every code not listed above, including RESULT_PARAMS_WRONG, RESULT_FAIL and
			// REQUEST_FAIL, shows the generic message.
			default:
				Util.toaster(R.string.verifytask_1_0);
				break;
			}
		}
	}

}
