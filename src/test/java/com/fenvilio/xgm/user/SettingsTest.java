/*
 * Exercises the settings screen opened from the me tab, against a freshly reset stub server. The
 * tests cover the no-picture switch persisted in preferences and in AppGlobalInfo, clearing the
 * external iweixiao cache folder, the about page, and logging out through a confirm dialog. The
 * logout test holds the MainAct that existed before and checks that it, the settings screen and
 * the stored user are all gone, and that the new MainAct's me tab leads to the login screen.
 */
package com.fenvilio.xgm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.views.home.AboutAct;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingActivity settings;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // Every test starts on a settings screen reached through the me tab.
        settings = Accounts.fromMeTab(R.id.user_home_layout_setting);
    }

    /** The no-picture switch is kept in the "setup" preferences and in AppGlobalInfo, and shows on the next visit. */
    @Test
    public void savesTheNoPictureSwitch() {
        settings.findViewById(R.id.chexbox_3g).performClick();
        // The switch is stored as 1 under "switch_3g_nopic" in the "setup" preferences; 0 is only
        // the default read when the key is missing.
        assertEquals(1, settings.getSharedPreferences("setup", Context.MODE_PRIVATE).getInt("switch_3g_nopic", 0));
        assertEquals(1, AppGlobalInfo.instance().getSwitch_3g_nopic());
        // A new SettingActivity reads the saved value back, so its checkbox starts checked.
        SettingActivity again = TestSupport.open(new Intent(settings, SettingActivity.class));
        assertTrue(((CheckBox) again.findViewById(R.id.chexbox_3g)).isChecked());
    }

    /** Clearing the cache empties the iweixiao folder: its own files and the downloaded pictures in images/. */
    @Test
    public void clearsTheCache() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/iweixiao");
        // A file written directly into the cache folder, to show that loose files are removed too.
        File avatar = touch(new File(cache, "1450000000000.jpg"));
        // the me tab's avatar, downloaded into the picture cache
        File shot = new File(cache, "images/" + AppUtil.MD5(CurrentUserInfo.getUserInfo().getIconThum()));
        // The download runs in the background, so the test waits for the file before clearing.
        TestSupport.waitFor(() -> shot.exists());
        settings.findViewById(R.id.setting_rela_clear).performClick();
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(avatar.exists());
        assertFalse(shot.exists());
    }

    @Test
    public void showsAbout() {
        settings.findViewById(R.id.setting_rela_about).performClick();
        AboutAct about = TestSupport.open(TestSupport.nextStarted(settings));
        assertEquals("关于我们", Accounts.text(about, R.id.topbar_tv_user));
        assertTrue(Accounts.text(about, R.id.about_tv_version).startsWith("版本 "));
    }

    /** Log out after the confirm: the stored user is gone and the new MainAct's "me" tab asks for a login. */
    @Test
    public void logsOut() {
        // Captured before logout, since a new MainAct is started afterwards.
        MainAct oldMain = MainAct.instance;
        settings.findViewById(R.id.setting_bt_exit).performClick();
        // The exit button only opens a confirm dialog; nothing is cleared until its OK is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.viewerutildialogshowdialog_btn_ok).performClick();

        assertEquals("退出登录成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertTrue(oldMain.isFinishing());
        assertTrue(DBManager.getInstance().loadUsers().isEmpty());
        assertTrue(StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken()));
        Intent main = TestSupport.nextStarted(settings);
        assertEquals(MainAct.class.getName(), main.getComponent().getClassName());
        MainAct loggedOut = TestSupport.open(main);
        loggedOut.findViewById(R.id.main_tab_me).performClick();
        // With no stored user, the me tab starts the login screen again.
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(loggedOut).getComponent().getClassName());
    }

    /**
     * Creates parent folders and writes three bytes, enough for the file to exist and be
     * non-empty.
     */
    private static File touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();
        return file;
    }
}
