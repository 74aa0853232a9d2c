/* Stand-in for Umeng share's UMServiceFactory: hands out a share service that reaches no platform. */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
