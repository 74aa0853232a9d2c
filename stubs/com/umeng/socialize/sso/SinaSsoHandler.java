/* Stand-in for Umeng share's SinaSsoHandler (Weibo single sign-on): nothing to sign on to. */
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
