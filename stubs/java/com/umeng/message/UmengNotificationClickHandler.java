// Plain stand-in for the Umeng push SDK (com.umeng.message.UmengNotificationClickHandler).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/**
	 * Called for a notification whose click action is "go_custom"; does nothing unless overridden.
	 */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
