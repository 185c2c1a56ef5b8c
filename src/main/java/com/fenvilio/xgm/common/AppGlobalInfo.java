/*
 * Holds process-wide state as the Application subclass. The constructor publishes the object as a
 * static singleton. onCreate then picks the test or production API address, configures ConnConfig
 * and the push agent's debug mode, creates the SQLite database manager if none exists, registers
 * with the WeChat API, reads the 3G no-picture switch from the "setup" preferences and binds
 * RegUmengPushService. Other code reaches the shared friend and activity lists, the stored MainAct
 * and the keyboard helper through instance(). handleMsg attaches a custom message handler and a
 * notification click handler to the push agent.
 */
package com.fenvilio.xgm.common;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.db.SQLiteDBManager;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.services.RegUmengPushService;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.splash.WelcomeAct;
import com.bravovex.biz.http.ConnConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @描述: 全局信息
 */
public class AppGlobalInfo extends Application {

    /**
     * API address read from resources in onCreate, test or production according to
     * Constants.TEST_URL_MODE, and then handed to ConnConfig.useSpecialAdd.
     */
    private String strAdd;
    /**
     * Set in the constructor, so instance() returns null only before the Application object has
     * been created.
     */
    private static AppGlobalInfo mApplicationInfo;
    private List<JSONObject> friendList = new ArrayList<JSONObject>();
    private ArrayList<ActivityModel> actList = new ArrayList<ActivityModel>();
    private List<ActivityModel> actHomeList = new ArrayList<ActivityModel>();
    /**
     * Exposed by reference through getActivityList; this class itself never adds to or removes
     * from it.
     */
    private ArrayList<Activity> activityList = new ArrayList<Activity>();
    public static String schoolSrc = "";
    private PushAgent mPushAgent;
    /* 引入MainAct对象 */
    private MainAct mainAct;
    // 3G下图片加载开关
    private int switch_3g_nopic;
    // 友盟推送服务connection
    private ServiceConnection serviceConn = new ServiceConnection() {
        // Both callbacks only log the component name; the IBinder passed on connect is not kept.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("<<onServiceDisconnected>> ", name.flattenToString());
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("<<onServiceConnected>> ", name.flattenToString());
        }
    };

    /**
     * Returns the object stored by the constructor, so it already works inside onCreate, which
     * uses it when setting Constants.BASE_URL.
     */
    public static AppGlobalInfo instance() {
        return mApplicationInfo;
    }

    public AppGlobalInfo() {
        super();
        mApplicationInfo = this;
    }


    // 系统启动automatically调用onCreate()
    public void onCreate() {
        super.onCreate();
        String agent = getResources().getString(R.string.header_agent);
        String app = getResources().getString(R.string.header_app);
        mPushAgent = PushAgent.getInstance(this);
        if (Constants.TEST_URL_MODE) {
            strAdd = getResources().getString(R.string.test_address);
            // instance() already returns this object here because the constructor has run.
            Constants.BASE_URL = AppGlobalInfo.instance().getResources()
                    .getString(R.string.test_base_url);
            Log.e("ApplicationGlobalInfo", "API URL => " + strAdd);
            Log.e("ApplicationGlobalInfo", "BASE URL => " + Constants.BASE_URL);
        } else {
            strAdd = getResources().getString(R.string.address);
            Constants.BASE_URL = AppGlobalInfo.instance().getResources()
                    .getString(R.string.base_url);
        }
        // Both branches set push agent logging and HTTP logging to the same value,
        // Constants.DEBUG_MODE.
        if (Constants.DEBUG_MODE) {
            mPushAgent.setDebugMode(true);
            ConnConfig.setHttpDebug(true);
        } else {
            mPushAgent.setDebugMode(false);
            ConnConfig.setHttpDebug(false);
        }
        // 初始化请求
        ConnConfig.mContext = this;
        // The agent and app header values read at the start of onCreate are stored on ConnConfig
        // before useSpecialAdd sets the address.
        ConnConfig.AGENT = agent;
        ConnConfig.APP = app;
        ConnConfig.useSpecialAdd(strAdd);
        // 数据库只执行一次
        try {
            // The new SQLiteDBManager is not kept in a variable; any exception here is only
            // logged, so onCreate carries on to the WeChat and push steps.
            if (DBManager.getInstance() == null)
                new SQLiteDBManager(AppGlobalInfo.this);
        } catch (Exception e) {
            Log.e("ApplicationGlobalInfo", "DB init error => " + e.getMessage());
            e.printStackTrace();
        }

        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID_WEIXIN,
                false);
        // Registers with the same APP_ID_WEIXIN that was used to create the API object.
        api.registerApp(Constants.APP_ID_WEIXIN);
        // A missing key gives 0, the default for the 3G no-picture switch.
        SharedPreferences prefs = getSharedPreferences("setup", Context.MODE_PRIVATE);
        switch_3g_nopic = prefs.getInt("switch_3g_nopic", 0);
        // Binding runs last, after the HTTP, database and preference setup above.
        bindTaskService();
    }

    /**
     * 获取3G下图片加载开关
     */
    public int getSwitch_3g_nopic() {
        return switch_3g_nopic;
    }

    /**
     * Updates only the in-memory value; the "setup" preference read in onCreate is not written
     * back, so a restart restores the stored value.
     */
    public void setSwitch_3g_nopic(int switch_3g_nopic) {
        this.switch_3g_nopic = switch_3g_nopic;
    }


    /**
     * 绑定友盟推送注册服务
     */
    public void bindTaskService() {

        Intent register = new Intent(this, RegUmengPushService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, and the binding lasts until
        // unBindTaskService passes the same serviceConn.
        bindService(register, serviceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * do some unbind operations
     */
    public void unBindTaskService() {
        // Must follow a bindTaskService call, because unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        unbindService(serviceConn);
    }

    // 传递 MainAct
    public void setMainActvity(MainAct mainAct) {
        this.mainAct = mainAct;
    }

    // 关闭MainAct
    public void finishMainAct() {
        // Acts on the MainAct stored by setMainActvity, so that call must come first.
        mainAct.finish();
    }

    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    public List<JSONObject> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<JSONObject> list) {
        // Replaces the list reference, so lists returned earlier by getFriendList are no longer
        // the shared one.
        friendList = list;
    }

    public ArrayList<ActivityModel> getActList() {
        return actList;
    }

    public void setActList(ArrayList<ActivityModel> actList) {
        this.actList = actList;
    }

    public List<ActivityModel> getActHomeList() {
        return actHomeList;
    }

    public void setActHomeList(List<ActivityModel> actList) {
        this.actHomeList = actList;
    }

    public ArrayList<Activity> getActivityList() {
        return activityList;
    }

    public void setActivityList(ArrayList<Activity> activityList) {
        this.activityList = activityList;
    }

    /**
     * 主动打开键盘
     */
    public void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
        // two calls restore the original state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void handleMsg() {

        // Fetches the push agent again and turns debug mode on regardless of Constants.DEBUG_MODE.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             */
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The Handler is bound to the main looper, so the click tracking and the toast run
                // on the UI thread.
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // 自定义消息的点击统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            public Notification getNotification(Context context, UMessage msg) {
                Notification mNotification = null;
                // Only builder_id 1 gets the custom RemoteViews layout; for example, a message
                // with builder_id 0 falls to the default branch and gets the library's standard
                // notification.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        Intent intent = new Intent(AppGlobalInfo.this, WelcomeAct.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Request code 0 and flags 0; FLAG_ACTIVITY_NEW_TASK is needed because the
                        // intent is started from the application context rather than an Activity.
                        PendingIntent contentIntent = PendingIntent.getActivity(AppGlobalInfo.this, 0, intent, 0);

                        builder.setContentIntent(contentIntent);
                        mNotification = builder.build();
                        // The same RemoteViews is also assigned directly to contentView after
                        // build, so the custom layout is set on the built notification as well as
                        // on the builder.
                        mNotification.contentView = myNotificationView;
                        break;
                    default:
                        // 其他builder_id使用默认样式
                        mNotification = super.getNotification(context, msg);
                        break;
                }
                return mNotification;
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        /**
         * 自定义行为的回调处理
         */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Shows the message's custom payload as a long toast when a notification with a
                // custom action is tapped.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }
}
