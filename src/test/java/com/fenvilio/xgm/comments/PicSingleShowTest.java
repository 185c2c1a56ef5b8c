/*
 * Opens the full-screen single-picture viewer from two places: the detail page's poster and a
 * commenter's avatar on the comment timeline. The poster path opens the viewer from the intent the
 * detail page starts and waits for its picture. It then checks that the share popup hides the
 * bottom bar until the popup is dismissed, and that saving writes the server's image bytes under
 * the cache store path. The avatar path checks only the intent the timeline starts.
 */
package com.fenvilio.xgm.comments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.PluginTrendsPtAct;
import com.fenvilio.xgm.views.picshow.DragImageView2;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PicSingleShowTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // Set before any screen starts, since the save step later expects a written file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The detail's poster full screen, shared (the bottom bar is back once the share popup closes)
     * and saved; a commenter's avatar opens the same viewer.
     */
    @Test
    public void posterAndAvatarFullScreen() {
        DetailActivity detail = Comments.detail("1");
        detail.findViewById(R.id.detail_img_act).performClick();
        Intent poster = TestSupport.nextStarted(detail);
        assertEquals(StubServer.BASE_URL + "/images/a1_poster.png", poster.getStringExtra("weburl"));
        PicSingleShowAct show = TestSupport.open(poster);
        final DragImageView2 picture = (DragImageView2) ((LinearLayout) show.findViewById(R.id.img_single_show_layout))
                .getChildAt(0);
        // The checks on the bar and on saving run only once the viewer's first child shows a
        // drawable.
        TestSupport.waitFor(() -> picture.getDrawable() != null);

        View bar = show.findViewById(R.id.webview_bottom);
        show.findViewById(R.id.share_icon).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // Dismissing the latest popup is what must bring the bottom bar back to visible.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(View.VISIBLE, bar.getVisibility());

        show.findViewById(R.id.save_icon).performClick();
        assertEquals("开始下载", Comments.toast());
        final File saved = new File(Constants.CACHE_STORE_PATH, "a1_poster.png");
        final int size = StubServer.store().image("a1_poster.png").length;
        // The download counts as done by its byte count: the saved file must reach the exact
        // length of the server's image, so a partial write keeps the wait going.
        TestSupport.waitFor(() -> saved.length() == size);
        // the download's thread ends once it has told of the success
        TestSupport.waitFor(() -> "下载成功".equals(Comments.toast()) && !TestSupport.running(PicSingleShowAct.class));

        PluginTrendsPtAct pt = Comments.timeline(detail);
        // The row at index 1 is tapped on its avatar; only the started intent is checked, with its
        // URL built from StubServer.BASE_URL.
        Comments.row(pt, 1).findViewById(R.id.item_plugin_pt_dt_org_icon).performClick();
        Intent avatar = TestSupport.nextStarted(pt);
        assertEquals(PicSingleShowAct.class.getName(), avatar.getComponent().getClassName());
        assertEquals(StubServer.BASE_URL + "/images/u1.png", avatar.getStringExtra("weburl"));
    }
}
