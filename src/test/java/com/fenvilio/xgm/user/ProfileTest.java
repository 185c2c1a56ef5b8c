/*
 * Covers the profile screen reached from the user centre, against a stub server where user 1 is
 * logged in before each test. One test edits the nickname and major, one picks another school
 * whose "其他" entry leads to the pinyin major search, one runs the avatar pick, crop and upload,
 * and one checks the field validation. Each test opens the profile through openProfile from the
 * UserHomeAct held in the home field. Results are checked in the stub server's "users" table and,
 * for the nickname, back on the user centre.
 */
package com.fenvilio.xgm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.sortlistview.MajorSearchActivity;
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.fenvilio.xgm.views.user.UserHomeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The me-tab screen opened in setUp; openProfile starts from it and the first test reads the
     * updated name back from it.
     */
    private UserHomeAct home;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        Activity login = Accounts.login("13800000001", "123456");
        // Each call pops one queued intent, so this drains what the login started and leaves
        // nextStarted free for the screens opened below.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the MainAct that the login opened: a new one is opened below
        }
        home = Accounts.meTab();
    }

    /** User centre → profile: prefilled; a new nickname and a major of the same school (no new school pick) are saved. */
    @Test
    public void editsTheProfileFromTheUserCentre() {
        final RegUInfoActivity uinfo = openProfile();
        assertEquals("小明", Accounts.text(uinfo, R.id.uinfo_et_nickname));
        assertEquals("北京大学", Accounts.text(uinfo, R.id.uinfo_et_university));
        assertEquals("男", Accounts.text(uinfo, R.id.uinfo_et_sex));

        Accounts.type(uinfo, R.id.uinfo_et_nickname, "小明明");
        uinfo.findViewById(R.id.uinfo_layout_specialty).performClick();
        // Row 2 of the current school's major list gives 法学. The school is left alone, so
        // university_id stays "1".
        Accounts.pickMajor(uinfo, 2);
        uinfo.findViewById(R.id.uinfo_bt_save).performClick();
        TestSupport.waitFor(() -> uinfo.isFinishing());

        assertEquals("资料修改成功！", ShadowToast.getTextOfLatestToast());
        Row user = StubServer.store().get("users", "1");
        assertEquals("小明明", user.s("nickname"));
        assertEquals("法学", user.s("major"));
        assertEquals("1", user.s("university_id"));
        assertEquals("小明明", Accounts.text(home, R.id.user_home_tv_uname));
    }

    /**
     * A school with no majors offers "其他", which opens the major search over the asset (Chinese name, pinyin,
     * initials).
     */
    @Test
    public void searchesOtherMajorsByPinyin() {
        final RegUInfoActivity uinfo = openProfile();
        uinfo.findViewById(R.id.uinfo_layout_university).performClick();
        // Picks 广州美术学院, stored below as university_id "6". Its major list has no entries of its
        // own, so row 0 is the "其他" search entry.
        Accounts.pickSchool(uinfo, 2, 0, 1);
        assertEquals("广州美术学院", Accounts.text(uinfo, R.id.uinfo_et_university));
        uinfo.findViewById(R.id.uinfo_layout_specialty).performClick();
        Intent toMajors = TestSupport.nextStarted(uinfo);
        Activity majors = TestSupport.open(toMajors);
        Accounts.clickRow((ListView) majors.findViewById(R.id.listview_major), 0);
        Intent toSearch = TestSupport.nextStarted(majors);
        MajorSearchActivity search = TestSupport.open(toSearch);
        // 美术学 matches "m" by its pinyin and by its initials, and is listed once
        Accounts.type(search, R.id.search_et_key, "m");
        assertEquals(1, ((ListView) search.findViewById(R.id.search_listview)).getAdapter().getCount());
        // two characters of a Chinese name find 经济学
        Accounts.type(search, R.id.search_et_key, "经济");
        assertEquals(1, ((ListView) search.findViewById(R.id.search_listview)).getAdapter().getCount());
        // "rjgc" is the initials of 软件工程, the only match.
        Accounts.type(search, R.id.search_et_key, "rjgc");
        ListView found = (ListView) search.findViewById(R.id.search_listview);
        assertEquals(1, found.getAdapter().getCount());
        Accounts.clickRow(found, 0);
        // Results are passed back innermost first, from the search to the major list and then from
        // the major list to the profile; the reverse order would leave the profile without the
        // major.
        Accounts.returnResult(majors, toSearch, search);
        Accounts.returnResult(uinfo, toMajors, majors);
        assertEquals("软件工程", Accounts.text(uinfo, R.id.uinfo_et_specialty));

        uinfo.findViewById(R.id.uinfo_bt_save).performClick();
        TestSupport.waitFor(() -> uinfo.isFinishing());
        Row user = StubServer.store().get("users", "1");
        assertEquals("软件工程", user.s("major"));
        assertEquals("6", user.s("university_id"));
    }

    /** The avatar: gallery → crop → multipart upload to /users/me/icon; the server keeps the new picture. */
    @Test
    public void uploadsTheCroppedAvatar() throws Exception {
        final RegUInfoActivity uinfo = openProfile();
        String before = StubServer.store().get("users", "1").s("icon");
        // The avatar pick runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        uinfo.findViewById(R.id.uinfo_imgbt_head).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the chooser is the gallery, as the ACTION_GET_CONTENT check below shows.
        shadowOf(choose).clickOnItem(0);
        Intent gallery = TestSupport.nextStarted(uinfo);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = jpeg(new File(uinfo.getCacheDir(), "picked.jpg"));
        // Stands in for the gallery by returning a real JPEG file as the picked picture.
        shadowOf(uinfo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = TestSupport.nextStarted(uinfo);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No cropper runs here, so the test writes a JPEG to the output URI the crop intent named
        // before reporting success.
        jpeg(new File(out.getPath()));
        shadowOf(uinfo).receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> "确认你的头像在微笑噢".equals(ShadowToast.getTextOfLatestToast()));

        String after = StubServer.store().get("users", "1").s("icon");
        assertNotEquals(before, after);
        // The icon value starts with "/images/"; the remaining part is the image key in the stub
        // store, and the stored bytes must match the cropped file's length.
        assertEquals(new File(out.getPath()).length(), StubServer.store().image(after.substring("/images/".length())).length);
    }

    @Test
    public void checksTheFields() {
        RegUInfoActivity uinfo = openProfile();
        // Each row is nickname, real name and the expected toast. The first failing field wins:
        // nickname first, then real name. A 13-character name (一 to 十 plus 一二三) is refused as too
        // long in either field.
        String[][] cases = {
                {"", "王小明", "请赐芳名"},
                {"一二三四五六七八九十一二三", "王小明", "名字太长，人家都记不住啦"},
                {"小明", "", "请填写真实姓名"},
                {"小明", "一二三四五六七八九十一二三", "名字太长，人家都记不住啦"},
        };
        for (String[] c : cases) {
            Accounts.type(uinfo, R.id.uinfo_et_nickname, c[0]);
            Accounts.type(uinfo, R.id.uinfo_et_realname, c[1]);
            uinfo.findViewById(R.id.uinfo_bt_save).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Runs whatever the clicks posted to the main looper; the server nickname still being 小明
        // shows that no save got through.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明", StubServer.store().get("users", "1").s("nickname"));
    }

    private RegUInfoActivity openProfile() {
        home.findViewById(R.id.user_home_layout_head).performClick();
        Intent it = TestSupport.nextStarted(home);
        // The className extra tells the profile screen it was opened from the user centre.
        assertEquals("UserHomeAct", it.getStringExtra("className"));
        return TestSupport.open(it);
    }

    /**
     * Writes an 80×80 ARGB bitmap as a JPEG at quality 90, creating parent folders first, so the
     * picked and cropped files are real images.
     */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
