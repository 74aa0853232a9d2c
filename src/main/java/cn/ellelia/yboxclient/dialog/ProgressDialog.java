/*
 * Builds the platform spinner dialog, with its message and cancel setting fixed at construction.
 */
package cn.ellelia.yboxclient.dialog;

import android.content.Context;

/**
 * Spinner dialog with a message.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context, String message, boolean cancelable) {
		super(context);
		setMessage(message);
		setCancelable(cancelable);
	}
}
