// Plain stand-in for the Baidu statistics SDK (com.baidu.mobstat.StatService): no network, page
// sessions are only logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void onResume(Context context) {
		Log.d("StatService", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("StatService", "onPause " + context.getClass().getSimpleName());
	}
}
