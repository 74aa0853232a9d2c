/*
 * Pair of callbacks for the start and the finish of a web view reboot.
 */
package cn.ellelia.yboxclient.face;

public interface IWebViewRebootListener
{
	public void StartReboot();
	public void FinishReboot();
}
