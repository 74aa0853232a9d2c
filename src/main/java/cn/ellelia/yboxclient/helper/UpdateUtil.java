/*
 * Checks the server for a newer app build and records the outcome in MyApplication's
 * appVersionState. startAppUpdateCheck builds a VersionTask and either hands it to a cancellable
 * loading dialog when the user asked, or runs it without a dialog. The task queries ServerHelper
 * off the main thread. Back on the main thread it compares versionCode with
 * BuildConfig.VERSION_CODE. When the server build is newer and offering is on, offerUpdate shows a
 * dialog whose positive button opens the download url.
 */
package cn.ellelia.yboxclient.helper;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import cn.ellelia.yboxclient.BuildConfig;
import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.CustomDialogFragment;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

/**
 * 检查应用新版本
 */
public class UpdateUtil {

	/**
	 * Activity whose fragment manager shows both dialogs and which starts the download intent; the
	 * task checks isFinishing() on it before offering.
	 */
	private AppCompatActivity act;

	public UpdateUtil(AppCompatActivity act) {
		this.act = act;
	}

	/**
	 * @param userAsked 用户点击检查：显示进度，并提示已是最新版本
	 * @param atStart 启动时检查：有新版本时提示更新
	 */
	public void startAppUpdateCheck(boolean userAsked, boolean atStart) {
		// Offering is on for both user checks and start-up checks, so only a check with both flags
		// false records the state without showing a dialog.
		VersionTask task = new VersionTask(userAsked, userAsked || atStart);
		if (userAsked) {
			TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在检查新版本...", true);
			dialog.setTask(task);
			dialog.show(act.getSupportFragmentManager(), TaskDialogFragment.TAG);
		} else {
			task.execute();
		}
	}

	private void offerUpdate(JSONObject version) {
		final String url = version.optString("url");
		CustomDialogFragment dialog = CustomDialogFragment.newInstance("发现新版本 " + version.optString("versionName"),
				version.optString("desc"), "立即更新", "以后再说", false);
		dialog.setDialogService(new IDialogService() {
			@Override
			public void onClick(DialogFragment fragment, int actionId) {
				if (actionId == R.id.dialog_click_positive) {
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}

			@Override
			public View getDialogView() {
				return null;
			}
		});
		dialog.show(act.getSupportFragmentManager(), CustomDialogFragment.TAG);
	}

	private class VersionTask extends BaseFragmentTask {

		private boolean userAsked;
		private boolean offer;
		private JSONObject version;

		VersionTask(boolean userAsked, boolean offer) {
			this.userAsked = userAsked;
			this.offer = offer;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			super.doInBackground(params);
			// -1 means failure; a normal return from qryAppVersion also leaves -1.
			int result = -1;
			try {
				ServerHelper.getInstance().qryAppVersion(act);
			} catch (YunmaoException e) {
				result = e.getErrorCode();
				// Code -2 is the only case that carries the version: the exception message is JSON
				// whose resObject is the version object, and JSON that cannot be parsed falls back
				// to -1.
				if (result == -2) {
					try {
						version = new JSONObject(e.getMessage()).getJSONObject("resObject");
					} catch (JSONException je) {
						result = -1;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs first so a loading dialog is dismissed before a toast or the update dialog
			// appears.
			super.onPostExecute(result);
			if (result != -2) {
				MyApplication.getInstance().appVersionState = MyApplication.VersionState.INVALID;
				if (userAsked) {
					Util.toaster(R.string.request_fail);
				}
			} else if (version.optInt("versionCode") > BuildConfig.VERSION_CODE) {
				MyApplication.getInstance().appVersionState = MyApplication.VersionState.NEW;
				if (offer && !act.isFinishing()) {
					offerUpdate(version);
				}
			} else {
				MyApplication.getInstance().appVersionState = MyApplication.VersionState.LATEST;
				if (userAsked) {
					Util.toaster("已是最新版本");
				}
			}
		}
	}
}
