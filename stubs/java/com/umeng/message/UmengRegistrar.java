// Plain stand-in for the Umeng push SDK (com.umeng.message.UmengRegistrar): reads the device token that
// PushAgent's stand-in registration stored; "" until the device has registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(PushAgent.KEY_DEVICE_TOKEN, "");
	}
}
