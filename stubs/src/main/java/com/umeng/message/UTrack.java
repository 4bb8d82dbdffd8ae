// Stand-in for the Umeng push SDK's click statistics: only the members this app calls.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/** Records message clicks in the log; nothing is sent anywhere. */
public class UTrack {
	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null)
			instance = new UTrack();
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.i("UTrack", "message clicked: " + msg.msg_id + " " + msg.extra);
	}
}
