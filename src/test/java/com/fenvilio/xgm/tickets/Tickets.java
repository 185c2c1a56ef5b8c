package com.fenvilio.xgm.tickets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.FunctionAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.UserHomeAct;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Steps the ticket and sign-in tests share; the scanner steps are also there for the coupon tests. */
public final class Tickets {
    private Tickets() {
    }

    /** An activity's detail as the home list opens it, once its plugin cards are there. */
    static DetailActivity detail(String actId) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        it.putExtra("actId", actId);
        it.putExtra("className", "HomePageAct");
        final DetailActivity detail = TestSupport.open(it);
        final ViewGroup plugins = (ViewGroup) detail.findViewById(R.id.act_plugin_layout);
        TestSupport.waitFor(() -> plugins.getChildCount() > 0);
        return detail;
    }

    /** The plugin card of the detail that holds a view with this id. */
    static View card(DetailActivity detail, int id) {
        ViewGroup plugins = (ViewGroup) detail.findViewById(R.id.act_plugin_layout);
        for (int i = 0; i < plugins.getChildCount(); i++) {
            View v = plugins.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return plugins.getChildAt(i);
            }
        }
        throw new AssertionError("no card with a visible view " + id);
    }

    /** The ticket card (its avatars row shows only on ticket cards). */
    static View ticketCard(DetailActivity detail) {
        return card(detail, R.id.item_detailplug_layout_ticket);
    }

    /** The function menu as the user centre's "功能" row opens it. */
    static FunctionAct functions() {
        UserHomeAct home = Accounts.meTab();
        home.findViewById(R.id.user_home_layout_function).performClick();
        return TestSupport.open(TestSupport.nextStarted(home));
    }

    /** The next screen this one starts, once the server's answer has made it start one. */
    static Intent started(final Activity from) {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return TestSupport.nextStarted(from);
    }

    /** Logs in through the login screen; what it opens when done (the main screen) is left aside. */
    static void login(String phone) {
        Accounts.login(phone, "123456");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Logs in on the login screen the app just opened from this screen. */
    static void loginFrom(Activity from, String phone) {
        Intent it = TestSupport.nextStarted(from);
        if (!LoginActivity.class.getName().equals(it.getComponent().getClassName())) {
            throw new AssertionError("expected the login screen, got " + it.getComponent());
        }
        Accounts.login((LoginActivity) TestSupport.open(it), phone, "123456");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A printed QR code of the text (UTF-8), as a picture. */
    public static Bitmap printed(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return b;
    }

    /** Holds the QR code of the text before the scanner's camera: its next preview frame shows it. */
    public static void show(CaptureActivity scanner, String text) throws Exception {
        show(scanner, printed(text));
    }

    /** Holds a picture before the scanner's camera: its next preview frame (NV21) is the picture in grey. */
    public static void show(CaptureActivity scanner, Bitmap picture) {
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        if (camera == null) {
            // the preview surface comes up once the window shows: the system tells its callbacks
            SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.capture_preview_view);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : holder.getCallbacks()) {
                c.surfaceCreated(holder);
            }
            camera = ReflectionHelpers.getField(scanner, "camera");
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int c = px[i];
            frame[i] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Waits until the scanner shows a result that starts with the prefix, and returns it. */
    public static String result(final CaptureActivity scanner, final String prefix) {
        final TextView tv = (TextView) scanner.findViewById(R.id.capture_tv_result);
        TestSupport.waitFor(() -> tv.getText().toString().startsWith(prefix));
        return tv.getText().toString();
    }
}
