package com.fenvilio.xgm.comments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.PluginTrendsPtAct;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the comment tests share: the detail page, its comment card, the timeline's rows. */
final class Comments {
    private Comments() {
    }

    /** DetailActivity as the feed opens it for the activity, once its plugins are shown. */
    static DetailActivity detail(String actId) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        it.putExtra("actId", actId);
        it.putExtra("className", "HomePageAct");
        final DetailActivity detail = TestSupport.open(it);
        TestSupport.waitFor(() -> detail.findViewById(R.id.item_detailplug_tv_commentnum) != null);
        return detail;
    }

    /** The timeline opened by a tap on the detail's comment card. */
    static PluginTrendsPtAct timeline(DetailActivity detail) {
        View counter = detail.findViewById(R.id.item_detailplug_tv_commentnum);
        View card = counter;
        // the card's outer pic area (ActPluginCellView) holds the comment body and takes the tap
        while (card.getParent() instanceof View) {
            card = (View) card.getParent();
            if (card.getId() == R.id.item_detailplug_pic_layout && card.hasOnClickListeners()) {
                break;
            }
        }
        card.performClick();
        final PluginTrendsPtAct pt = TestSupport.open(TestSupport.nextStarted(detail));
        TestSupport.waitFor(() -> list(pt).getAdapter() != null);
        return pt;
    }

    static ListView list(PluginTrendsPtAct pt) {
        return (ListView) pt.findViewById(R.id.plugin_pt_listview);
    }

    /** Row index of the timeline, as the list builds it. */
    static View row(PluginTrendsPtAct pt, int index) {
        ListView list = list(pt);
        return list.getAdapter().getView(index, null, list);
    }

    /** Row index as the list shows it on screen (attached, so a long press can reach the list). */
    static View shownRow(PluginTrendsPtAct pt, int index) {
        ListView list = list(pt);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.layout(0, 0, list.getWidth(), list.getHeight());
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    /** The reply lines shown under a row (the reply texts and any toggle). */
    static String replies(View row) {
        ViewGroup box = (ViewGroup) row.findViewById(R.id.item_plugin_pt_dt_org_dt_cmt_content_layout);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) {
            out.append(text(box.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    /** The picture thumbnails of a timeline row. */
    static java.util.List<android.widget.ImageView> pictures(View row) {
        ViewGroup box = (ViewGroup) row.findViewById(R.id.item_plugin_pt_dt_org_pic_layout);
        java.util.List<android.widget.ImageView> out = new java.util.ArrayList<android.widget.ImageView>();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof android.widget.ImageView) {
                out.add((android.widget.ImageView) box.getChildAt(i));
            }
        }
        return out;
    }

    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        ViewGroup g = (ViewGroup) v;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            out.append(text(g.getChildAt(i)));
        }
        return out.toString();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls the list to its last row and lets the scroll come to rest, as a fling would. */
    static void scrollToBottom(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.layout(0, 0, list.getWidth(), list.getHeight());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The intent as the other side receives it: the system hands intents across as parcels, so the
     * receiver gets its own copies of the extras (a list put in by one screen is not the other's).
     */
    static Intent delivered(Intent intent) {
        if (intent == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Starts the screen the intent names, with the intent as delivered. */
    static <T extends android.app.Activity> T open(Intent intent) {
        return TestSupport.open(delivered(intent));
    }

    /** Hands the finished screen's result back to the caller that started it for a result. */
    static void returnResult(android.app.Activity caller, Intent started, android.app.Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
                delivered(shadowOf(finished).getResultIntent()));
    }

    /** A JPEG file of the size, written like a camera or the gallery would hold it. */
    static java.io.File jpeg(java.io.File file, int w, int h) throws java.io.IOException {
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", file);
        return file;
    }

    /** Pictures taken on the phone: each file is entered into the media store (MediaStoreRows installed), as the camera app does. */
    static void mediaStore(java.util.List<java.io.File> pictures) {
        for (java.io.File f : pictures) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put(android.provider.MediaStore.Images.Media.DATA, f.getPath());
            row.put(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    /**
     * The pictures SendCommentAct has made ready for upload. Its worker thread builds them after each
     * pick and the screen shows nothing for it, so the test looks at the list itself.
     */
    static int readyToUpload(android.app.Activity send) {
        try {
            java.lang.reflect.Field f = send.getClass().getDeclaredField("files");
            f.setAccessible(true);
            return ((java.util.List<?>) f.get(send)).size();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A comment by the user on the activity, created minutesAgo minutes ago, straight into the server's store. */
    static Row comment(String actId, int userId, String content, int minutesAgo) {
        return StubServer.store().add("comments", Row.of("activity_id", Row.num(actId), "user_id", userId,
                "title", content, "content", content, "images", new java.util.ArrayList<String>(),
                "create_time", StubServer.store().now() - minutesAgo * 60000L));
    }

    static Row reply(Row comment, int userId, int replyTo, String content, int minutesAgo) {
        return StubServer.store().add("replies", Row.of("comment_id", comment.get("id"), "user_id", userId,
                "reply_to", replyTo, "content", content,
                "create_time", StubServer.store().now() - minutesAgo * 60000L));
    }
}
