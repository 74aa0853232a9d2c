/* Stand-in for Umeng share's SocializeConfig: no toasts and no single sign-on, as no platform is reached. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SinaSsoHandler;

public class SocializeConfig {

	public void closeToast() {
	}

	public void setSsoHandler(SinaSsoHandler handler) {
	}
}
