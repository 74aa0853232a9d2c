/*
 * Shows the box serial. On the bind button it runs BindTask under a loading dialog to bind the box
 * to the current account, using the serial, MAC and box type held by MyApplication.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

/**
 * 绑定魔盒到当前账户
 */
public class SwmBindingActivity extends DrawerBaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swm_binding);
		setActionBarTitle("魔盒绑定");
		final MyApplication app = MyApplication.getInstance();
		((TextView) findViewById(R.id.swm_box_info_tv)).setText("魔盒序列号：" + app.terminalSn);
		findViewById(R.id.swm_bind_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在绑定魔盒...", false);
				// Values are read at tap time, so the task binds whatever box the application
				// holds then.
				dialog.setTask(new BindTask(app.terminalSn, app.terminalMac, Util.getBoxType(app.boxType)));
				dialog.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
			}
		});
	}

	/**
	 * Inner rather than static, so it can pass the activity to ServerHelper and finish it
	 * afterwards.
	 */
	private class BindTask extends BaseFragmentTask {

		private String terminalSn;
		private String terminalMac;
		private String boxType;

		BindTask(String terminalSn, String terminalMac, String boxType) {
			this.terminalSn = terminalSn;
			this.terminalMac = terminalMac;
			this.boxType = boxType;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			super.doInBackground(params);
			int result = -1;
			try {
				ServerHelper.getInstance().bind(SwmBindingActivity.this, terminalSn, terminalMac, boxType);
			} catch (YunmaoException e) {
				// A YunmaoException replaces the -1 start value with its error code.
				result = e.getErrorCode();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only -2 closes the screen with the success toast; every other value, such as an
			// exception's error code, appears in parentheses in the failure toast.
			if (result == -2) {
				Util.toaster("绑定成功");
				finish();
			} else {
				Util.toaster("绑定失败(" + result + ")");
			}
		}
	}
}
