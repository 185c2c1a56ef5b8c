/*
 * Takes each push payload from the intent's MESSAGE_BODY extra, parses it as JSON into a UMessage,
 * and either stops there or hands it to showNotification, which posts one status-bar notification
 * per message id. A missing or malformed body is logged and dropped, so no notification appears
 * for it.
 */
package com.fenvilio.xgm.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.views.splash.WelcomeAct;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送消息处理：RegUmengPushService把它设为推送的IntentService，
 * 通知类消息显示在通知栏，点击打开WelcomeAct；自定义消息只记录。
 */
public class MyPushByUmengIntentService extends UmengBaseIntentService {

	private static final String TAG = "MyPushByUmengIntentService";

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(MESSAGE_BODY);
		Log.i(TAG, "message => " + message);
		if (message == null) {
			return;
		}
		UMessage msg;
		try {
			// UMessage is built from the JSONObject; reaching the catch means the body text was
			// not valid JSON.
			msg = new UMessage(new JSONObject(message));
		} catch (JSONException e) {
			Log.e(TAG, "bad message => " + e.getMessage());
			return;
		}
		// Only the custom display type skips the notification; any other display type, including
		// one not listed, goes on to showNotification.
		if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
			Log.i(TAG, "custom => " + msg.custom);
			return;
		}
		showNotification(context, msg);
	}

	/**
	 * 通知栏显示，点击打开WelcomeAct
	 */
	private void showNotification(Context context, UMessage msg) {
		Intent open = new Intent(context, WelcomeAct.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
		// refreshed in place, so each one opens WelcomeAct without per-message data.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(msg.title);
		builder.setContentText(msg.text);
		builder.setTicker(msg.title);
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the hash of msg_id, so a repeat of the same message replaces its earlier
		// notification instead of adding a new one.
		manager.notify(msg.msg_id.hashCode(), builder.build());
	}
}
