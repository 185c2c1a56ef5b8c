package com.fenvilio.xgm;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvilio.xgm.common.AppGlobalInfo;

import org.robolectric.Robolectric;

/**
 * The app's own Application under Robolectric, with bindService done as the system does it: the bound
 * service is created, and the connection hears of it only when onBind gives a binder. (Robolectric's
 * bindService creates no service and always answers the connection, with no component name.)
 */
public class TestApp extends AppGlobalInfo {

    @Override
    @SuppressWarnings("unchecked")
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Service created = Robolectric.buildService(type, service).create().get();
            IBinder binder = created.onBind(service);
            if (binder != null) {
                conn.onServiceConnected(service.getComponent(), binder);
            }
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
