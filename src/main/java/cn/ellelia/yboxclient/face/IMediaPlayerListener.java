/*
 * Single no-argument callback, avoidVLCPauseOrStopOnce, invoked through this interface.
 */
package cn.ellelia.yboxclient.face;

public interface IMediaPlayerListener
{
	public void avoidVLCPauseOrStopOnce();
}
