/*
 * Checks the box tied to this phone with the server, then shows the screen that matches the
 * answer. The lookup uses the application's terminal serial, MAC and box type and runs as a
 * BoxTypeTask handed to a loading dialog. The task's result code decides the next step: a toast
 * and closing the activity, a toast only, or putting SwmMainFragment or SwmNotMainFragment into
 * the login_content container. A query that throws nothing leaves the code at -1, which matches no
 * branch, so the screen is left empty.
 */
package cn.ellelia.yboxclient.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.fragment.SwmMainFragment;
import cn.ellelia.yboxclient.fragment.SwmNotMainFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SwmHasBindingActivity extends DrawerBaseActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swm_has_binding);
		initBar();
		qryBoxType(MyApplication.getInstance().terminalSn, MyApplication
				.getInstance().terminalMac, Util.getBoxType(MyApplication
				.getInstance().boxType));
	}

	private void qryBoxType(String terminalSn, String terminalMac,
			String boxType) {
		final TaskDialogFragment dialog = TaskDialogFragment
				.newLoadingFragment("正在获取魔盒信息...", true);
		BoxTypeTask task = new BoxTypeTask(terminalSn, terminalMac, boxType);
		dialog.setTask(task);
		dialog.show(getSupportFragmentManager(), "");
	}

	/** 初始化标题栏 */
	private void initBar() {
		bar = getSupportActionBar();
		final View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar, new RelativeLayout(this),
				false); // 自定义标题栏样式
		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		// setDisplayOptions replaces the whole option mask with DISPLAY_SHOW_CUSTOM alone, so none
		// of the home flags set just above stay on; only the inflated custom view is drawn.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_title);
		title.setText("魔盒解绑");
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		// The custom back icon takes the place of the hidden home button and behaves like the
		// system back key.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	class BoxTypeTask extends BaseFragmentTask {

		private String terminalSn;
		private String terminalMac;
		private String boxType;
		/**
		 * Filled only when qryBoxType throws, with the exception message; it stays null on success
		 * and is read only in the 31007 branch.
		 */
		private String res;

		public BoxTypeTask(String terminalSn, String terminalMac, String boxType) {
			this.terminalSn = terminalSn;
			this.terminalMac = terminalMac;
			this.boxType = boxType;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 unless the server call throws, so a normal return from qryBoxType produces
			// no UI change in onPostExecute.
			int resultCode = -1;
			try {
				ServerHelper.getInstance().qryBoxType(SwmHasBindingActivity.this,terminalSn, terminalMac, boxType);
			} catch (YunmaoException e) {
				resultCode = e.getErrorCode();
				res = e.getMessage();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 31006) {
				Util.toaster(R.string.new_mac_unbing_error);
				finish();
			} else if (result == 31001) {
				Util.toaster(R.string.verifytask_31001);
			} else if (result == 31008 || result == 31007) {
				if (result == 31008) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.login_content,
							SwmMainFragment.newsIntance());
					transaction.commit();
				} else if (result == 31007) {
					try {
						// The error message itself is parsed as JSON; for example
						// {"resObject":{"mobile":"x"}} passes "x" to SwmNotMainFragment. A missing
						// mobile key gives an empty string, but a missing resObject or non-JSON
						// text throws and no fragment is shown.
						JSONObject resJson = new JSONObject(res);
						String mobile = resJson.getJSONObject("resObject")
								.optString("mobile");
						FragmentTransaction transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction
								.replace(
										R.id.login_content,
										SwmNotMainFragment
												.newsIntance(mobile));
						transaction.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
