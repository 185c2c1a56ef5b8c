// Plain stand-in for the Umeng push SDK (com.umeng.message.UmengMessageHandler): the default
// notification style the SDK uses for builder_id 0.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(msg.title);
		builder.setContentText(msg.text);
		builder.setSmallIcon(getSmallIconId(context, msg));
		builder.setLargeIcon(getLargeIcon(context, msg));
		builder.setAutoCancel(true);
		return builder.build();
	}

	/**
	 * The app's icon.
	 */
	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}

	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
	}
}
