/*
 * Variant of CustomDialogFragment whose texts are string resource ids, resolved by the parent's
 * setText through getString.
 */
package cn.ellelia.yboxclient.dialog;

import android.os.Bundle;

/**
 * Confirm dialog built from string resources. Unlike CustomDialogFragment it stays open after a
 * click; the IDialogService closes it.
 */
public class MyDialogFragment extends CustomDialogFragment {
	public static final String TAG = MyDialogFragment.class.getSimpleName();

	public static MyDialogFragment newInstance(int title, int message, int positive, int negative,
			boolean cancelable) {
		// Goes through the String overload with a null message, then overwrites the message key
		// with the int id so setText resolves it as a resource.
		MyDialogFragment fragment = newInstance(title, (String) null, positive, negative, cancelable);
		fragment.getArguments().putInt("message", message);
		return fragment;
	}

	public static MyDialogFragment newInstance(int title, String message, int positive, int negative,
			boolean cancelable) {
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putString("message", message);
		args.putInt("positive", positive);
		args.putInt("negative", negative);
		return init(new MyDialogFragment(), args, cancelable);
	}

	@Override
	boolean dismissOnClick() {
		return false;
	}
}
