/*
 * Menu callbacks passing an ActionType of NONE, DELETE or ACCEPT for clicks and mode changes.
 */
package cn.ellelia.yboxclient.face;

public interface IMenuItemListener
{
	public static enum ActionType
	{
		NONE,
		DELETE,
		ACCEPT
	}
	
	public void onMenuItemClick(ActionType type);
	public void changeActionMode(ActionType type);
}
