/*
 * Writes invitations through the shared DatabaseManager. Constructing the DAO initializes that
 * manager with the app's open helper, and later instances leave the first manager in place.
 */
package cn.ellelia.yboxclient.db;

import android.content.ContentValues;
import android.content.Context;

import cn.ellelia.yboxclient.bean.InviteMessage;

/**
 * Stores friend and group invitations in table new_friends_msgs.
 */
public class InviteMessgeDao {
	static final String TABLE_NAME = "new_friends_msgs";

	public InviteMessgeDao(Context context) {
		DatabaseManager.initializeInstance(DBOpenHelper.getInstance(context));
	}

	/**
	 * @return the id of the new row
	 */
	public Integer saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.getUsername());
		values.put("groupid", message.getGroupid());
		values.put("groupname", message.getGroupname());
		values.put("reason", message.getReason());
		values.put("status", message.getStatus());
		values.put("isInviteFromMe", message.isInviteFromMe() ? 1 : 0);
		// Stored as the decimal text of the long value, not as a number.
		values.put("time", String.valueOf(message.getTime()));
		// Opens and closes around this single insert so the shared open counter stays balanced and
		// the handle can close when no one else holds it.
		long id = DatabaseManager.getInstance().openDatabase().insert(TABLE_NAME, null, values);
		DatabaseManager.getInstance().closeDatabase();
		// insert returns -1 when the row could not be inserted, and the cast keeps that as -1 for
		// the caller.
		return (int) id;
	}
}
