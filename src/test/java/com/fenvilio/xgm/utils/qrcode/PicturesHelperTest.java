package com.fenvilio.xgm.utils.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.qrcode.encode.QRCodeEncoder;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.album.AlbumGridViewAdapter;
import com.fenvilio.xgm.views.album.ImageManager2;
import com.fenvilio.xgm.views.picshow.DragImageView;
import com.fenvilio.xgm.views.picshow.MyImageView;
import com.fenvilio.xgm.views.picshow.PicGallery;
import com.fenvilio.xgm.views.picshow.PictureViewAct;
import com.fenvilio.xgm.views.v2.SignAct2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesHelperTest {

    static byte[] frame(String text, int w, int h) throws Exception {
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<com.google.zxing.EncodeHintType, Object>();
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        byte[] yuv = new byte[w * h * 3 / 2];
        Arrays.fill(yuv, (byte) 0xEB);
        int ox = (w - 300) / 2, oy = (h - 300) / 2;
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y)) yuv[(y + oy) * w + x + ox] = (byte) 16;
        return yuv;
    }

    static CaptureActivity scanner(String from, String right, String pwd) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        i.putExtra("from", from);
        if (right != null) i.putExtra("right", right);
        if (pwd != null) i.putExtra("pwd", pwd);
        return Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
    }

    static void waitText(final TextView tv, final String prefix) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tv.getText().toString().startsWith(prefix);
            }
        });
    }

    @Test
    public void encoderRoundTrip() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.setAction("com.google.zxing.client.android.ENCODE");
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.name());
        intent.putExtra("ENCODE_DATA", "票-XGM-T1-000001");
        Bitmap bm = new QRCodeEncoder(act, intent, 300, false).encodeAsBitmap();
        assertNotNull(bm);
        assertEquals(300, bm.getWidth());
        int[] px = new int[300 * 300];
        bm.getPixels(px, 0, 300, 0, 0, 300, 300);
        String back = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(300, 300, px)))).getText();
        assertEquals("票-XGM-T1-000001", back);
        Intent other = new Intent();
        other.putExtra("ENCODE_DATA", "x");
        assertEquals(null, new QRCodeEncoder(act, other, 300, false).encodeAsBitmap());
    }

    @Test
    public void ticketCheckin() throws Exception {
        TestSupport.freshServer();
        CaptureActivity act = scanner("ticketLogin", "true", "8888");
        TextView tv = (TextView) act.findViewById(R.id.capture_tv_result);
        assertFalse(act.decodeFrame(new byte[640 * 480 * 3 / 2], 640, 480));
        assertTrue(act.decodeFrame(frame("XGM-T1-000001", 640, 480), 640, 480));
        waitText(tv, "验票成功");
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(act.decodeFrame(frame("XGM-T1-000001", 640, 480), 640, 480));
        waitText(tv, "验票失败");
        System.out.println("second: " + tv.getText());
    }

    @Test
    public void exchange() throws Exception {
        TestSupport.freshServer();
        CurrentUserInfo.getUserInfo().setToken("token-u2");
        CaptureActivity act = scanner("exchangeLogin", "true", "6666");
        TextView tv = (TextView) act.findViewById(R.id.capture_tv_result);
        assertTrue(act.decodeFrame(frame("LT1-0001", 640, 480), 640, 480));
        waitText(tv, "兑奖");
        System.out.println("exchange: " + tv.getText());
        assertEquals("兑奖成功", tv.getText().toString());
    }

    @Test
    public void checkinOpensSignWall() throws Exception {
        TestSupport.freshServer();
        CurrentUserInfo.getUserInfo().setToken("token-u1");
        final CaptureActivity act = scanner("checkin", null, null);
        assertTrue(act.decodeFrame(frame("/signs/1/signin", 640, 480), 640, 480));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return act.isFinishing();
            }
        });
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(SignAct2.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("sid"));
    }

    @Test
    public void saoThroughCameraPreview() throws Exception {
        final CaptureActivity act = scanner("sao", null, null);
        SurfaceView sv = (SurfaceView) act.findViewById(R.id.capture_preview_view);
        act.surfaceCreated(sv.getHolder());
        Camera.Size size = null;
        // camera opened by the activity
        java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(act);
        assertNotNull(camera);
        size = camera.getParameters().getPreviewSize();
        ShadowCamera sc = shadowOf(camera);
        sc.invokePreviewCallback(frame("hello 世界", size.width, size.height));
        final TextView tv = (TextView) act.findViewById(R.id.capture_tv_result);
        waitText(tv, "hello");
        assertEquals("hello 世界", tv.getText().toString());

        CaptureActivity act2 = scanner("sao", null, null);
        act2.decodeFrame(frame("http://127.0.0.1:8711/x", 640, 480), 640, 480);
        Intent view = shadowOf(act2).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(act2.isFinishing());
    }

    static String pic(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f.getAbsolutePath();
    }

    @Test
    public void albumGridAndImageManager() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> all = new ArrayList<String>(Arrays.asList(pic("a.jpg", 800, 600), pic("b.jpg", 400, 400)));
        ArrayList<String> sel = new ArrayList<String>();
        sel.add(all.get(1));
        AlbumGridViewAdapter ad = new AlbumGridViewAdapter(act, all, sel);
        final String[] got = new String[2];
        ad.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
            public void onItemClick(ToggleButton view, int position, String path, boolean isChecked) {
                got[0] = path;
                got[1] = String.valueOf(isChecked);
            }
        });
        GridView grid = new GridView(act);
        FrameLayout v0 = (FrameLayout) ad.getView(0, null, grid);
        FrameLayout v1 = (FrameLayout) ad.getView(1, null, grid);
        assertFalse(((ToggleButton) v0.getChildAt(1)).isChecked());
        assertTrue(((ToggleButton) v1.getChildAt(1)).isChecked());
        v0.getChildAt(0).performClick();
        assertEquals(all.get(0), got[0]);
        assertEquals("true", got[1]);
        v1.getChildAt(1).performClick();
        assertEquals("false", got[1]);

        final ImageView iv = (ImageView) v0.getChildAt(0);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return iv.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() >= 100 && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() < 800;
            }
        });
        System.out.println("thumb: " + ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void galleryAndDrag() throws Exception {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(pic("g1.jpg", 600, 400), pic("g2.jpg", 300, 900)));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PictureViewAct.class);
        i.putExtra("weburl", list.get(1));
        i.putStringArrayListExtra("urllist", list);
        PictureViewAct act = Robolectric.buildActivity(PictureViewAct.class, i).setup().visible().get();
        final PicGallery g = (PicGallery) act.findViewById(R.id.pic_gallery);
        assertNotNull(g);
        assertEquals(1, g.getSelectedItemPosition());
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = g.getSelectedView();
                return v instanceof MyImageView && ((MyImageView) v).getDrawable() != null
                        && ((MyImageView) v).getDrawable().getIntrinsicWidth() > 0;
            }
        });
        MyImageView mv = (MyImageView) g.getSelectedView();
        System.out.println("gallery " + g.getWidth() + "x" + g.getHeight() + " scale " + mv.getScale() + " min " + mv.getMiniZoom() + " max " + mv.getMaxZoom());
        assertEquals(mv.getMiniZoom(), mv.getScale(), 0.001f);
        mv.zoomTo(mv.getMaxZoom());
        assertEquals(mv.getMaxZoom(), mv.getScale(), 0.001f);
        android.graphics.RectF r = mv.getImageRect();
        System.out.println("zoomed rect " + r);
        mv.postTranslate(-10000, 0);
        System.out.println("panned rect " + mv.getImageRect());
        assertEquals(mv.getWidth(), mv.getImageRect().right, 0.5f);
        mv.zoomTo(mv.getMiniZoom());
        assertEquals(mv.getMiniZoom(), mv.getScale(), 0.001f);
        System.out.println("back rect " + mv.getImageRect());

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DragImageView d = new DragImageView(a);
        Bitmap b = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        d.setImageBitmap(b);
        d.setScreen_W(500);
        d.setScreen_H(800);
        d.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 500, 900);
        float[] vals = new float[9];
        d.getImageMatrix().getValues(vals);
        assertEquals(0.5f, vals[0], 0.001f);
        assertEquals(275f, vals[5], 0.001f);
        long t = android.os.SystemClock.uptimeMillis();
        d.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        d.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 300, 400, 0));
        d.getImageMatrix().getValues(vals);
        System.out.println("drag: tx " + vals[2] + " ty " + vals[5]);
        assertEquals(0f, vals[2], 0.001f);
        assertEquals(275f, vals[5], 0.001f);
    }
}
