// Plain stand-in for the Umeng push SDK (com.umeng.message.UTrack): no network, the click is only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static UTrack instance;

	private UTrack() {
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.d("UTrack", "message clicked: " + msg.msg_id);
	}
}
