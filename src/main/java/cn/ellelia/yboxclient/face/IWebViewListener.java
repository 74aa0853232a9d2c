/*
 * Single callback passing a boolean state for refreshing the left navigation icon.
 */
package cn.ellelia.yboxclient.face;

public interface IWebViewListener
{
	public void refreshLeftNavIcon(boolean state);
}
