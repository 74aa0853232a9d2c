/*
 * Pair of callbacks marking the start and the stop of a reboot.
 */
package cn.ellelia.yboxclient.face;

public interface IApRebootListener
{
	public void startReboot();
	public void stopReboot();
}
