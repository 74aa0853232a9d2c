/*
 * Callbacks that receive the view once its show or its dismiss has completed.
 */
package cn.ellelia.yboxclient.face;

import android.view.View;

public interface IShowDismissCompleteListener
{
	public void showComplete(View view);
	public void dismissComplete(View view);
}
