/* Stand-in for Umeng push's PushAgent: one agent per application that keeps the handlers and the
 * enabled state it is given; no push service is reached, so no message ever arrives. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private boolean enabled;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	/**
	 * Ignored, while Umeng's agent switches on its debug logging here.
	 */
	public void setDebugMode(boolean debug) {
	}

	/**
	 * Only sets the flag, while Umeng's agent also registers the device with its push service.
	 */
	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	// Empty until registered with the push service, which never happens here.
	public String getRegistrationId() {
		return "";
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
		this.notificationClickHandler = notificationClickHandler;
	}
}
