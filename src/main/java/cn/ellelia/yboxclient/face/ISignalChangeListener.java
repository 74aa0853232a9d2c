/*
 * Single no-argument callback fired when a signal changes.
 */
package cn.ellelia.yboxclient.face;

public interface ISignalChangeListener
{
	public void signalChange();
}
