// Plain stand-in for the Umeng push SDK (com.umeng.message.PushAgent): no network. Registration makes a
// device token on the device and keeps it in SharedPreferences, as the SDK keeps the one the server gives.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class PushAgent {

	static final String PREFS_NAME = "umeng_push";
	static final String KEY_DEVICE_TOKEN = "device_token";
	private static final String KEY_ENABLED = "enabled";
	private static final String TAG = "PushAgent";

	private static PushAgent instance;

	private Context context;
	private boolean debugMode;
	private Class<? extends UmengBaseIntentService> pushIntentServiceClass;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent() {
	}

	/**
	 * One agent per process; it keeps its state in the given context's SharedPreferences.
	 */
	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Turns push on and registers the device if it has no token yet.
	 */
	public void enable() {
		enable(null);
	}

	/**
	 * Turns push on and registers the device if it has no token yet. The callback gets the token
	 * from a worker thread, as the SDK calls it once the server has answered.
	 */
	public void enable(final IUmengRegisterCallback callback) {
		prefs().edit().putBoolean(KEY_ENABLED, true).commit();
		final String token = register();
		if (callback != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					callback.onRegistered(token);
				}
			}).start();
		}
	}

	private synchronized String register() {
		String token = prefs().getString(KEY_DEVICE_TOKEN, "");
		if (token.length() == 0) {
			byte[] bytes = new byte[22];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			token = sb.toString();
			prefs().edit().putString(KEY_DEVICE_TOKEN, token).commit();
			if (debugMode) {
				Log.d(TAG, "registered, device token " + token);
			}
		}
		return token;
	}

	public void onAppStart() {
		if (debugMode) {
			Log.d(TAG, "app start");
		}
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isEnabled() {
		return prefs().getBoolean(KEY_ENABLED, false);
	}

	public boolean isRegistered() {
		return getRegistrationId().length() > 0;
	}

	public String getRegistrationId() {
		return prefs().getString(KEY_DEVICE_TOKEN, "");
	}

	/**
	 * Messages then go to this service instead of the default notification.
	 */
	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
		this.pushIntentServiceClass = clazz;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}
}
