/*
 * Four callbacks that remove a user id from, or refresh, the black and attention friend lists.
 */
package cn.ellelia.yboxclient.face;

public interface FriendUpdateListener
{
	public void removeBlackFriend(String userId);
	public void updateBlackFriend();
	public void removeAttentionFriend(String userId);
	public void updateAttentionFriend();
}
