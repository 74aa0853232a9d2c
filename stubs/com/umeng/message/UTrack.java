/* Stand-in for Umeng push's UTrack: message clicks are kept in a list (clicked()) and reported
 * nowhere; dismissals are not kept. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

	private static final UTrack instance = new UTrack();

	private final List<UMessage> clicked = new ArrayList<UMessage>();

	public static UTrack getInstance(Context context) {
		return instance;
	}

	public synchronized void trackMsgClick(UMessage msg) {
		clicked.add(msg);
	}

	public synchronized List<UMessage> clicked() {
		return new ArrayList<UMessage>(clicked);
	}

	public void trackMsgDismissed(UMessage msg) {
	}
}
