/*
 * Single back-press hook that returns a boolean result to whoever dispatches it.
 */
package cn.ellelia.yboxclient.face;

public interface IFragmentBackPress
{
    public boolean onBackPress();
}
