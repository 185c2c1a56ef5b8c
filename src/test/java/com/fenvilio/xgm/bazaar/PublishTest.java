/*
 * Robolectric tests of publishing a bazaar post. A type is picked in the publish grid,
 * PublishDetailAct takes the title, details, price and photos, and PublishContactAct takes the
 * phone and school and sends the post. setUp starts a fresh server, marks external storage as
 * mounted and installs MediaStoreRows before any picture flow runs. The detail and takePhoto
 * helpers drive the type choice and one camera capture each. The tests cover prompts, price rules
 * per type, the six-photo limit, SMS code checks for a new phone, picking a school, and a photo
 * removed while editing. The static PublishDetailAct.files list is polled to learn how many photos
 * are queued for upload.
 */
package com.fenvilio.xgm.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.bravovex.biz.http.AbsCommunicator;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.comments.MediaStoreRows;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.album.AlbumAct;
import com.fenvilio.xgm.views.picshow.PicSelectAct;
import com.fenvilio.xgm.views.user.SelectSchoolActivity;
import com.fenvilio.xgm.views.v2.BazaarAct;
import com.fenvilio.xgm.views.v2.MyPublishAct;
import com.fenvilio.xgm.views.v2.PublishAct;
import com.fenvilio.xgm.views.v2.PublishContactAct;
import com.fenvilio.xgm.views.v2.PublishDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreRows.install();
    }

    /** From the bazaar tab: the publish icon, then the type cell at that position. */
    private static PublishDetailAct detail(BazaarAct bazaar, MainAct main, int typePosition) {
        // Each call starts a new PublishAct from the main activity, so one test can open several
        // detail screens in turn.
        bazaar.findViewById(R.id.find_img_publish).performClick();
        PublishAct publish = Bazaar.next(main);
        final GridView grid = (GridView) publish.findViewById(R.id.publish_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // In these tests position 0 is a request to buy, position 1 a sale, and position 2 a type
        // whose price row is hidden.
        grid.performItemClick(null, typePosition, typePosition);
        return Bazaar.next(publish);
    }

    /** Takes a photo with the camera: the capture intent's file gets a JPEG, PicSelectAct confirms it. */
    private static void takePhoto(PublishDetailAct detail, final int photos) throws Exception {
        GridView grid = (GridView) detail.findViewById(R.id.pdetail_gridview);
        // The last grid cell is the add-photo cell, after any photos already taken.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        // Item 1 of the add-photo dialog starts the camera; in a photo's own dialog, item 0
        // removes it, as the editing test uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = TestSupport.nextStarted(detail);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real 40 by 30 JPEG is written to the capture intent's EXTRA_OUTPUT path so the screen
        // finds an image file when the result arrives.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // Results are delivered through the activity shadow in the order the screen starts
        // activities: the capture first, then the PicSelectAct it opens to confirm the picture.
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
        Intent select = TestSupport.nextStarted(detail);
        PicSelectAct pic = TestSupport.open(select);
        pic.findViewById(R.id.text_ok_select_pic).performClick();
        // PicSelectAct's own result code and intent are handed back to the detail screen.
        shadowOf(detail).receiveResult(select, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
        // The upload list is filled off the UI thread, so its size is polled; photos is the
        // expected total after this capture.
        TestSupport.waitFor(() -> PublishDetailAct.files.size() == photos);
    }

    @Test
    public void publishSaleWithPhotoAndVerifiedPhone() throws Exception {
        MainAct main = Bazaar.main("13800000001");
        BazaarAct bazaar = Bazaar.tab(main);
        PublishDetailAct detail = detail(bazaar, main, 1);
        assertEquals("我想转让", Bazaar.text(detail, R.id.topbar_tv_user));
        Bazaar.type(detail, R.id.pdetail_et_title, "出自行车");
        Bazaar.type(detail, R.id.pdetail_et_detail, "八成新，可换滑板");
        // A sale price of 0 becomes 只换不卖 in the extra passed to the contact screen, and later in
        // the bazaar list.
        Bazaar.type(detail, R.id.pdetail_et_price, "0");
        takePhoto(detail, 1);
        detail.findViewById(R.id.pdetail_btn_contact).performClick();
        final PublishContactAct contact = Bazaar.next(detail);
        assertEquals("只换不卖", contact.getIntent().getStringExtra("price"));
        // The publicity checkbox starts unchecked, and the stored post keeps publicity 0.
        assertFalse(((CheckBox) contact.findViewById(R.id.pcontact_checkbox)).isChecked());

        Bazaar.type(contact, R.id.pcontact_et_phone, "13900000009");
        // The typed phone is not the account's own, so the first confirm only asks for
        // verification and shows the code row.
        contact.findViewById(R.id.pcontact_btn_affirm).performClick();
        assertEquals("请验证手机号", Bazaar.toast());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.pcontact_layout_code).getVisibility());
        contact.findViewById(R.id.num).performClick();
        // the screen has the code request's answer once its request thread has ended
        TestSupport.waitFor(() -> StubServer.smsCode("13900000009") != null && !TestSupport.running(AbsCommunicator.class));
        // Running the clock with no advance lets the screen handle the code request's answer
        // before the next confirm.
        TestSupport.runClock(0);
        // The code field is still empty, so the server answers 验证码错误 and no post is created.
        contact.findViewById(R.id.pcontact_btn_affirm).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(Accounts.tip()));
        assertNull(StubServer.store().first("bazaars", "topic", "出自行车"));
        // The code the server issued for that number lets the post through.
        Bazaar.type(contact, R.id.pcontact_et_num, StubServer.smsCode("13900000009"));
        contact.findViewById(R.id.pcontact_btn_affirm).performClick();
        TestSupport.waitFor(() -> contact.isFinishing());
        assertEquals("发布成功", Bazaar.toast());

        Row post = StubServer.store().first("bazaars", "topic", "出自行车");
        assertEquals("13900000009", post.s("phone"));
        assertEquals("0", post.s("publicity"));
        // One image is stored for the one photo taken.
        assertEquals(1, post.strings("images").size());
        ListView list = (ListView) bazaar.findViewById(R.id.find_list);
        // The new post heads the bazaar list at position 0.
        assertEquals("只换不卖", Bazaar.text(list.getAdapter().getView(0, null, list), R.id.item_find_tv_price));
    }

    @Test
    public void aUserWithoutSchoolPicksOneAndPublishes() {
        MainAct main = Bazaar.main("13800000006");
        main.findViewById(R.id.main_tab_bazaar).performClick();
        BazaarAct bazaar = (BazaarAct) main.getLocalActivityManager().getActivity("bazaar");
        PublishDetailAct detail = detail(bazaar, main, 0);
        Bazaar.type(detail, R.id.pdetail_et_title, "求台灯");
        Bazaar.type(detail, R.id.pdetail_et_detail, "护眼的");
        detail.findViewById(R.id.pdetail_btn_contact).performClick();
        final PublishContactAct contact = Bazaar.next(detail);
        contact.findViewById(R.id.pcontact_btn_affirm).performClick();
        // Without a school the contact screen refuses to send.
        assertEquals("请选择学校", Bazaar.toast());

        contact.findViewById(R.id.pcontact_layout_select_school).performClick();
        Intent started = TestSupport.nextStarted(contact);
        SelectSchoolActivity school = TestSupport.open(started);
        // Row 1 of the school list is 清华大学, which the account's record then holds as university id
        // 2.
        Accounts.clickRow((ListView) school.findViewById(R.id.school_listview), 1);
        Accounts.returnResult(contact, started, school);
        assertEquals("清华大学", Bazaar.text(contact, R.id.pcontact_et_school));
        // Picking a school also updates the user's record on the server; the update is
        // asynchronous, so it is polled.
        TestSupport.waitFor(() -> "2".equals(StubServer.store().get("users", "6").s("university_id")));

        contact.findViewById(R.id.pcontact_btn_affirm).performClick();
        TestSupport.waitFor(() -> contact.isFinishing());
        assertEquals("发布成功", Bazaar.toast());
        // The post carries the newly picked university.
        assertEquals("2", StubServer.store().first("bazaars", "topic", "求台灯").s("university_id"));
        final ListView list = (ListView) bazaar.findViewById(R.id.find_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("求台灯", Bazaar.text(list.getAdapter().getView(0, null, list), R.id.item_find_tv_topic));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void priceRulesPerType() {
        MainAct main = Bazaar.main("13800000001");
        BazaarAct bazaar = Bazaar.tab(main);
        PublishDetailAct buy = detail(bazaar, main, 0);
        Bazaar.type(buy, R.id.pdetail_et_title, "求台灯");
        Bazaar.type(buy, R.id.pdetail_et_detail, "护眼的");
        buy.findViewById(R.id.pdetail_btn_contact).performClick();
        // A request to buy with no price passes 面议 to the contact screen.
        assertEquals("面议", TestSupport.nextStarted(buy).getStringExtra("price"));
        // the sale's long note leaves the price field its share of the row
        PublishDetailAct sale = detail(bazaar, main, 1);
        // The test runs in native graphics mode so the price field's laid-out width can be
        // checked.
        assertTrue(sale.findViewById(R.id.pdetail_et_price).getWidth() > 0);
        PublishDetailAct seek = detail(bazaar, main, 2);
        // Type position 2 hides the whole price row.
        assertEquals(View.GONE, seek.findViewById(R.id.pdetail_layout_price).getVisibility());
    }

    @Test
    public void saleNeedsAPhoto() {
        MainAct main = Bazaar.main("13800000001");
        PublishDetailAct sale = detail(Bazaar.tab(main), main, 1);
        Bazaar.type(sale, R.id.pdetail_et_title, "出台灯");
        Bazaar.type(sale, R.id.pdetail_et_detail, "九成新");
        sale.findViewById(R.id.pdetail_btn_contact).performClick();
        // A sale without a photo stops at a tip and starts no activity.
        assertEquals("传几张宝贝照片吧", Accounts.tip());
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    @Test
    public void atMostSixPhotos() throws Exception {
        MainAct main = Bazaar.main("13800000001");
        PublishDetailAct sale = detail(Bazaar.tab(main), main, 1);
        for (int i = 1; i <= 6; i++) {
            // takePhoto checks the queued count after each of the six captures.
            takePhoto(sale, i);
        }
        GridView grid = (GridView) sale.findViewById(R.id.pdetail_gridview);
        // With six photos the grid has no add cell, so position 5 is a photo and opens AlbumAct
        // instead of the add-photo dialog.
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 5, 5);
        assertEquals(AlbumAct.class.getName(), TestSupport.nextStarted(sale).getComponent().getClassName());
    }

    @Test
    public void aPhotoDeletedWhileEditingIsNotUploaded() throws Exception {
        MainAct main = Bazaar.main("13800000001");
        Bazaar.me(main).findViewById(R.id.user_home_layout_publish).performClick();
        MyPublishAct mine = Bazaar.next(main);
        final ListView list = (ListView) mine.findViewById(R.id.mypublish_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        Bazaar.row(list, "捡到一把雨伞").findViewById(R.id.item_mypub_btn_edit).performClick();
        PublishDetailAct edit = Bazaar.next(mine);
        // The existing umbrella post gets two photos, and the first is then removed through its
        // dialog.
        takePhoto(edit, 1);
        takePhoto(edit, 2);
        ((GridView) edit.findViewById(R.id.pdetail_gridview)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the upload list is rebuilt off the UI thread, as takePhoto waits for it
        TestSupport.waitFor(() -> PublishDetailAct.files.size() == 1);

        edit.findViewById(R.id.pdetail_btn_contact).performClick();
        final PublishContactAct contact = Bazaar.next(edit);
        contact.findViewById(R.id.pcontact_btn_affirm).performClick();
        TestSupport.waitFor(() -> contact.isFinishing());
        // Only the remaining photo is uploaded with the edited post.
        assertEquals(1, StubServer.store().first("bazaars", "topic", "捡到一把雨伞").strings("images").size());
    }
}
