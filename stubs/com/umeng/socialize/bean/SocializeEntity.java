/* Stand-in for Umeng share's SocializeEntity: the (unread) share record passed to the listener. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
