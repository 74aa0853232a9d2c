/*
 * Supplies a dialog's content view and handles its clicks by an integer index.
 */
package cn.ellelia.yboxclient.face;

import android.support.v4.app.DialogFragment;
import android.view.View;

public interface IDialogService
{
	public View getDialogView();
	public void onClick(DialogFragment dialog, int which);
}
