// Plain stand-in for the Umeng push SDK (com.umeng.message.UmengBaseIntentService): the service the SDK
// hands each push message to once PushAgent.setPushIntentServiceClass names a subclass.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {

	/** Intent extra holding the message JSON. */
	public static final String MESSAGE_BODY = "body";

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			onMessage(this, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);
}
