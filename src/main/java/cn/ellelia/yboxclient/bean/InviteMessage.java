/*
 * Mutable record of one invitation, filled through setters and handed to
 * InviteMessgeDao.saveMessage, which writes each field to the column of the same name.
 */
package cn.ellelia.yboxclient.bean;

/**
 * A friend or group invitation, one row of table new_friends_msgs.
 */
public class InviteMessage {
	private String username;
	private String groupid;
	private String groupname;
	private String reason;
	private int status;
	/**
	 * Stored by InviteMessgeDao as 1 when true and 0 when false.
	 */
	private boolean isInviteFromMe;
	/**
	 * Stored by InviteMessgeDao as the decimal text of this number, not as an integer column
	 * value.
	 */
	private long time;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isInviteFromMe() {
		return isInviteFromMe;
	}

	public void setInviteFromMe(boolean isInviteFromMe) {
		this.isInviteFromMe = isInviteFromMe;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
