/* Stand-in for Umeng push's UTrack: message clicks and dismissals are not reported anywhere. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static final UTrack instance = new UTrack();

	public static UTrack getInstance(Context context) {
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
	}

	public void trackMsgDismissed(UMessage msg) {
	}
}
