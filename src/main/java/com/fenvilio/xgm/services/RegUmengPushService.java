/*
 * On creation, this service enables the push SDK's agent, records the app start and sets the
 * intent service for incoming messages. It then switches ConnConfig to its HTTP_DEBUG address and
 * logs the registration state. The start, bind and unbind callbacks only store or log the start
 * id. onBind returns null, so no binder is handed out.
 */
package com.fenvilio.xgm.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.bravovex.biz.http.ConnConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.List;

/**
 * 注册友盟推送
 */
public class RegUmengPushService extends Service {

    private PushAgent mPushAgent;
    /**
     * Holds the last start id from onStart or onStartCommand. It is 0 until the first start, and
     * that 0 is what onCreate logs, because onCreate runs before either of them.
     */
    private int serviceId;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("RegUmengPushService", "[ 创建Service ]" + serviceId);
        regUmengPushService();
    }

    private void regUmengPushService(){

        //此处开始增加友盟推送获取DeviceToken信息

        mPushAgent = PushAgent.getInstance(this);
        //sdk开启，才能接收到push
        mPushAgent.enable();
        //应用程序启动统计
        mPushAgent.onAppStart();

        mPushAgent.setDebugMode(false);
        //友盟message处理类
        mPushAgent.setPushIntentServiceClass(MyPushByUmengIntentService.class);

        ConnConfig.useLocalAdd(ConnConfig.HTTP_DEBUG);

        updateStatus();
    }

    /**
     * Reads the registration id twice, once from the agent and once from UmengRegistrar, and only
     * logs the results; nothing is stored or sent.
     */
    private void updateStatus() {



        String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered(), mPushAgent.getRegistrationId());
        Log.i("RegUmengPushService", "updateStatus:" + String.format("enabled:%s  isRegistered:%s", mPushAgent.isEnabled(), mPushAgent.isRegistered()));
        Log.i("RegUmengPushService", "=============================info=" + info);

        String device_token = UmengRegistrar.getRegistrationId(this);

        Log.e("RegUmengPushService", "device_token => "  + device_token);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("RegUmengPushService", "<id=" + serviceId + ">[ 停止Service (" + serviceId + ")]");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i("RegUmengPushService", "<id=" + serviceId + ">[ onRebind Service ]");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Android's default onStartCommand calls onStart, so on a single start both methods set
        // the same id and log it.
        serviceId = startId;
        Log.i("RegUmengPushService", "<onStart.id=" + startId + ">[ 启动Service ]");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceId = startId;
        Log.i("RegUmengPushService", "<onStartCommand.id=" + startId + ">[ 启动Service ]");
        // The base implementation chooses the restart mode that is returned to the system.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("RegUmengPushService", "[ 绑定 Service ]" + serviceId);
        // Returning null means clients that bind to this service receive no binder.
        return null;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("RegUmengPushService", "<id=" + serviceId + ">[ 解绑 Service ]");
        return super.onUnbind(intent);
    }

    /**
     * Returns true when any of up to 100 running tasks has both its top and base activity in this
     * app's package. A task whose top activity belongs to another app does not count.
     */
    private boolean checkAppIsRunning() {
        boolean exist = false;

        String pkgName = getPackageName();

        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo tInfo : taskInfos) {
            if (tInfo.topActivity.getPackageName().equals(pkgName)
                    && tInfo.baseActivity.getPackageName().equals(pkgName)) {
                exist = true;
                break;
            }
        }
        return exist;
    }
}
