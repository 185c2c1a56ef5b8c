/*
 * On any broadcast it receives, starts RegUmengPushService with a userId extra of -1, then logs;
 * the service's shown callbacks never read that extra.
 */
package com.fenvilio.xgm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 启动注册友盟服务
 */

public class StartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, RegUmengPushService.class);
        service.putExtra("userId", -1);
        context.startService(service);
        Log.i("StartServiceReceiver", "boot start");
    }
}
