/*
 * Moves the box to another phone number's account in two steps through one click handler. The code
 * button requests an SMS code for that number. The submit button then sends the number and code
 * with the box serial and MAC. Both steps run as ChangeTask under a loading dialog, and a sent
 * code locks the code button for a 60 second countdown.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

/**
 * 魔盒换绑：把魔盒转给另一个手机号的账户，需该号码的短信验证码
 */
public class SwmChangeBindingActivity extends DrawerBaseActionBarActivity implements View.OnClickListener {

	private EditText phoneEt;
	private EditText codeEt;
	private Button codeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swm_change_binding);
		setActionBarTitle("魔盒换绑");
		phoneEt = (EditText) findViewById(R.id.swm_phone_et);
		codeEt = (EditText) findViewById(R.id.swm_code_et);
		codeBtn = (Button) findViewById(R.id.swm_code_btn);
		codeBtn.setOnClickListener(this);
		findViewById(R.id.swm_submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = phoneEt.getText().toString().trim();
		// Only the length is checked: an 11-character string with surrounding spaces passes after
		// trim, while a 10-character one is rejected.
		if (phone.length() != 11) {
			Util.toaster(R.string.phone_length_wrong);
			return;
		}
		String code = codeEt.getText().toString().trim();
		// The code is required only for submit; the code button ignores whatever is typed.
		if (v.getId() == R.id.swm_submit_btn && TextUtils.isEmpty(code)) {
			Util.toaster(R.string.verify_empty);
			return;
		}
		ChangeTask task = new ChangeTask(phone, v.getId() == R.id.swm_code_btn ? null : code);
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("请稍候...", false);
		dialog.setTask(task);
		dialog.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
	}

	private void startCountDown() {
		codeBtn.setEnabled(false);
		new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left before the suffix string; for example, 45000 ms left
				// becomes 45 followed by it.
				codeBtn.setText(millisUntilFinished / 1000 + getString(R.string.phone_token_capture_later));
			}

			@Override
			public void onFinish() {
				codeBtn.setEnabled(true);
				codeBtn.setText(R.string.phone_token_capture);
			}
		}.start();
	}

	/** code为null时发送验证码，否则提交换绑 */
	private class ChangeTask extends BaseFragmentTask {

		private String phone;
		private String code;

		ChangeTask(String phone, String code) {
			this.phone = phone;
			this.code = code;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			super.doInBackground(params);
			int result = -1;
			try {
				if (code == null) {
					ServerHelper.getInstance().sendByType(SwmChangeBindingActivity.this, phone, "4");
				} else {
					MyApplication app = MyApplication.getInstance();
					ServerHelper.getInstance().changeBind(SwmChangeBindingActivity.this, app.terminalSn,
							app.terminalMac, phone, code);
				}
			} catch (YunmaoException e) {
				result = e.getErrorCode();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// -2 leads to different outcomes per step: after a code request it starts the
			// countdown, and after submit it closes the screen. 40018 has its own message, and
			// every other value gets the generic failure.
			if (result == -2 && code == null) {
				startCountDown();
			} else if (result == -2) {
				Util.toaster("换绑成功");
				finish();
			} else if (result == 40018) {
				Util.toaster(R.string.verifytask_40018);
			} else {
				Util.toaster(R.string.request_fail);
			}
		}
	}
}
