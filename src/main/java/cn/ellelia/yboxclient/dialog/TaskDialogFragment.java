/*
 * Shows a spinner dialog that is tied to a BaseFragmentTask. newLoadingFragment stores the message
 * in the arguments, setTask links the task and the fragment to each other, and onCreate starts the
 * task. setTask must therefore be called before the fragment is added; otherwise onCreate finds no
 * task and dismisses the dialog.
 */
package cn.ellelia.yboxclient.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.ellelia.yboxclient.task.BaseFragmentTask;

/**
 * Loading dialog that owns a task: it runs the task once it is shown, the task closes it when it
 * ends, and cancelling the dialog cancels the task.
 */
public class TaskDialogFragment extends DialogFragment {
	public static final String TAG = TaskDialogFragment.class.getSimpleName();
	private BaseFragmentTask task;

	/**
	 * The message is kept in the arguments bundle, so onCreateDialog can still read it after the
	 * fragment is recreated.
	 */
	public static TaskDialogFragment newLoadingFragment(String message, boolean cancelable) {
		TaskDialogFragment fragment = new TaskDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		fragment.setArguments(args);
		fragment.setCancelable(cancelable);
		return fragment;
	}

	public void setTask(BaseFragmentTask task) {
		this.task = task;
		// Gives the task a reference back to this fragment, so the task can close the dialog when
		// it ends.
		task.setFragment(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept across rotation, so the running task still finds its dialog.
		setRetainInstance(true);
		if (task == null) {
			// Restored after the process died: its task is gone.
			dismissAllowingStateLoss();
		} else {
			// The task starts here, after setRetainInstance. A retained fragment's onCreate does
			// not run again on rotation, so the task starts only once.
			task.execute();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Passes on the cancelable flag set in newLoadingFragment.
		Dialog dialog = new ProgressDialog(getActivity(), getArguments().getString("message"), isCancelable());
		// Touches outside the dialog never cancel it, even when the back key may.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		task.cancel(true);
	}

	@Override
	public void onDestroyView() {
		// Otherwise the retained dialog dismisses itself when its view goes on rotation.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
