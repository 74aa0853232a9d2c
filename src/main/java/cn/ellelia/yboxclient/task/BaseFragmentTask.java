/*
 * AsyncTask with no input or progress that returns an Integer code; subclasses call
 * super.onPostExecute to close the dialog given by setFragment.
 */
package cn.ellelia.yboxclient.task;

import android.os.AsyncTask;

import cn.ellelia.yboxclient.dialog.TaskDialogFragment;

/**
 * Base of the app's background tasks. Run by a TaskDialogFragment, the task closes that loading
 * dialog when it ends; run with execute(), it has no dialog.
 */
public class BaseFragmentTask extends AsyncTask<Void, Void, Integer> {

	private TaskDialogFragment fragment;

	public void setFragment(TaskDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Skips a dialog that is no longer added; dismissAllowingStateLoss works even after the
		// activity saved its state.
		if (fragment != null && fragment.isAdded()) {
			fragment.dismissAllowingStateLoss();
		}
	}
}
