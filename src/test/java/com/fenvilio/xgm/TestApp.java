package com.fenvilio.xgm;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvilio.xgm.common.AppGlobalInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app's own Application under Robolectric, with bindService done as the system does it: the bound
 * service is created, and the connection hears of it only when onBind gives a binder. (Robolectric's
 * bindService creates no service and always answers the connection, with no component name.)
 */
public class TestApp extends AppGlobalInfo {

    /** One sd card for all tests, as a device has: Constants keeps the path it first read. */
    private static final Path SDCARD = sdcard();

    /** Each test is a fresh start of the app: the singletons that a process would lose are dropped. */
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        clear(com.fenvilio.xgm.db.DBManager.class, "ourInstance");
        clear(com.fenvilio.xgm.db.DBHelper.class, "instance");
        clear(com.fenvilio.xgm.models.data.CurrentUserInfo.class, "instance");
        clear(com.fenvilio.xgm.utils.AppUtil.class, "instance");
        clear(com.fenvilio.xgm.utils.imgload.ImageLoader.class, "instance");
        clear(com.fenvilio.xgm.views.album.ImageManager2.class, "imageManager");
        super.onCreate();
    }

    private static Path sdcard() {
        try {
            return Files.createTempDirectory("sdcard");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void clear(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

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
