/* Stand-in for Umeng push's UMessage: the fields the app reads from a push message. */
package com.umeng.message.entity;

public class UMessage {

	public int builder_id;
	public String title;
	public String text;
}
