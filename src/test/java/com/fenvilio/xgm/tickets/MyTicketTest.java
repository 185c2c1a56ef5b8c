/*
 * Logs in as user 2 and opens the ticket room for ticket 1, checking its button and its grid of
 * holders. It then opens the ticket page, decodes its QR image, shares a screenshot, and refunds
 * after the confirm, checking the stub store at the end. NATIVE graphics mode gives real bitmap
 * pixels. read() needs them to decode the QR code with ZXing, and the screenshot check needs them
 * to decode the saved file. The steps run in order on one page, and each one relies on the state
 * the previous one left.
 */
package com.fenvilio.xgm.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.user.DetailTicketAct;
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.fenvilio.xgm.views.v2.TicketRoomAct2;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * My ticket (DetailTicketAct) as the ticket room opens it for a holder: its QR code, sharing
 * a screenshot, and a refund after the confirm. User 2 holds ticket 1 (code XGM-T1-000001).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTicketTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        Tickets.login("13800000002");
    }

    /**
     * Copies the bitmap's ARGB pixels row by row into a width×height int array and hands them to
     * ZXing's QR reader through a luminance source and a hybrid binarizer. decode throws when it
     * finds no code, which fails the test there.
     */
    static String read(Bitmap qr) throws Exception {
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void showsTheCodeSharesAndRefunds() throws Exception {
        // 阿杰 claimed before me; the room still puts my own tile first, which opens my profile
        StubServer.store().add("user_tickets", Row.of("ticket_id", 1, "user_id", 3, "code", "XGM-T1-000002",
                "number", "2", "status", "NEW", "create_time", System.currentTimeMillis() - 30 * 3600000L));
        TicketRoomAct2 room = TicketRoomTest.room("1");
        assertEquals("我已抢票", Tickets.text(room, R.id.ticketroom_btn_ticket));
        GridView grid = (GridView) room.findViewById(R.id.ticketroom_grid_ticketusers);
        // Despite that earlier row, grid index 0 still shows 小红.
        assertEquals("小红", Tickets.text(grid.getAdapter().getView(0, null, grid), R.id.item_ticket_tv_nickname));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Tapping that first tile starts RegUInfoActivity.
        assertEquals(RegUInfoActivity.class.getName(), TestSupport.nextStarted(room).getComponent().getClassName());

        room.findViewById(R.id.ticketroom_btn_ticket).performClick();
        // The same button now starts the holder's ticket page, which is opened here.
        final DetailTicketAct page = TestSupport.open(Tickets.started(room));

        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.ticket_img_qrcode)).getDrawable()).getBitmap();
        assertEquals("XGM-T1-000001", read(qr));
        // The number shown is the ticket's own, prefixed with "No.".
        assertEquals("No.1", Tickets.text(page, R.id.ticket_tv_number));

        page.findViewById(R.id.ticket_tv_share).performClick();
        Intent show = Tickets.started(page);
        // The 截图成功 toast is already shown by the time the viewer's intent is taken.
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PicSingleShowAct.class.getName(), show.getComponent().getClassName());
        // The viewer gets the screenshot's file through the filePath extra. Decoding that file to
        // a positive size shows a real image was written.
        File shot = new File(show.getStringExtra("filePath"));
        Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
        assertTrue(saved.getWidth() > 0 && saved.getHeight() > 0);
        // the screenshot's thread ends once the viewer is started
        TestSupport.waitFor(() -> !TestSupport.running(DetailTicketAct.class));

        page.findViewById(R.id.ticket_tv_quit).performClick();
        assertEquals("确定要退票吗？", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.viewerutildialogshowdialog_tv_msg)).getText().toString());
        // Tapping OK on the 确定要退票吗？ dialog sends the refund.
        ShadowDialog.getLatestDialog().findViewById(R.id.viewerutildialogshowdialog_btn_ok).performClick();
        TestSupport.waitFor(() -> "退票成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the refund, the stub store has no row left for user 2 and ticket 1, so first
        // returns null.
        assertNull(StubServer.store().first("user_tickets", "user_id", "2", "ticket_id", "1"));
    }
}
