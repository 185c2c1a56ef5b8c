package com.fenvilio.xgm.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.PluginTrendsPtAct;
import com.fenvilio.xgm.views.picshow.MyImageView;
import com.fenvilio.xgm.views.picshow.PicGallery;
import com.fenvilio.xgm.views.picshow.PictureViewAct;
import com.fenvilio.xgm.views.picshow.PictureViewFra;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PictureViewTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static MotionEvent touch(long down, long at, int action) {
        return MotionEvent.obtain(down, at, action, 100, 100, 0);
    }

    /** A finger swipes from right to left across the gallery. */
    private static void swipeLeft(PicGallery gallery) {
        long t = SystemClock.uptimeMillis();
        int w = gallery.getWidth();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, 100, 0));
        for (int i = 1; i <= 5; i++) {
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.1f), 100, 0));
        }
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.25f, 100, 0));
    }

    /**
     * Lets the gallery's fling run out. It re-posts itself at once on every frame and moves by the
     * time passed, so the clock is stepped a frame per run (idling alone would never see time pass), until
     * nothing more is due.
     */
    private static void settle() {
        for (int i = 0; i < 600 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** A timeline picture full screen: swipe to the next one, double-tap zoom, save it. */
    @Test
    public void viewSwipeZoomAndSave() {
        Comments.comment("1", 3, "两张照片", 1).set("images", Arrays.asList("/images/cm1.png", "/images/u2.png"));
        PluginTrendsPtAct pt = Comments.timeline(Comments.detail("1"));
        Comments.pictures(Comments.row(pt, 0)).get(0).performClick();
        final PictureViewAct view = TestSupport.open(TestSupport.nextStarted(pt));
        final PicGallery gallery = (PicGallery) view.findViewById(R.id.pic_gallery);
        assertEquals(2, gallery.getCount());
        assertEquals(0, gallery.getSelectedItemPosition());

        swipeLeft(gallery);
        settle();
        assertEquals(1, gallery.getSelectedItemPosition());

        // ImageView keeps a drawable even for no bitmap: wait for the picture itself
        TestSupport.waitFor(() -> gallery.getSelectedView() instanceof MyImageView
                && ((MyImageView) gallery.getSelectedView()).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((MyImageView) gallery.getSelectedView()).getDrawable()).getBitmap() != null);
        // the swipe's own tap timers run out before the double tap
        TestSupport.runClock(400);
        MyImageView picture = (MyImageView) gallery.getSelectedView();
        float fitted = picture.getScale();
        long t = SystemClock.uptimeMillis();
        gallery.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN));
        gallery.onTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP));
        gallery.onTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN));
        gallery.onTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP));
        assertEquals(picture.getMaxZoom(), picture.getScale(), 0.001f);
        assertTrue(picture.getScale() > fitted);

        view.findViewById(R.id.text_save).performClick();
        assertEquals("开始下载", Comments.toast());
        final File saved = new File(Constants.CACHE_STORE_PATH, "u2.png");
        final int size = StubServer.store().image("u2.png").length;
        TestSupport.waitFor(() -> saved.length() == size);
        // the download's thread ends once it has told of the success
        TestSupport.waitFor(() -> "下载成功".equals(Comments.toast()) && !TestSupport.running(PictureViewFra.class));
    }
}
