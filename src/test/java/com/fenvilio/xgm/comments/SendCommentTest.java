/*
 * Composes a comment with text and pictures, from the detail page's comment icon to the stored
 * comment and the timeline. Pictures come from JPEGs generated into the MediaStoreRows provider
 * and picked in the album screen, from a simulated camera capture, or from a path given in the
 * intent. Screens that return results hand them back through Comments.returnResult, which parcels
 * the result as the system would. Sending waits on Comments.readyToUpload, so the composer's file
 * list is complete first. The six-picture and 140-character limits are checked too.
 */
package com.fenvilio.xgm.comments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.album.AlbumAct;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.PluginTrendsPtAct;
import com.fenvilio.xgm.views.home.SendCommentAct;
import com.fenvilio.xgm.views.picshow.PicSelectAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendCommentTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Installed before any test inserts pictures, so gallery() inserts and the album's query
        // reach this provider.
        MediaStoreRows.install();
    }

    /** The gallery holds count pictures. */
    private static void gallery(int count) throws Exception {
        List<File> pictures = new ArrayList<File>();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        for (int i = 0; i < count; i++) {
            // Widths step by one per picture: for count 2 the files are 60 and 61 pixels wide,
            // each 40 high, all under the app cache's DCIM folder.
            pictures.add(Comments.jpeg(new File(dir, "p" + i + ".jpg"), 60 + i, 40));
        }
        Comments.mediaStore(pictures);
    }

    /** SendCommentAct as the detail's comment icon opens it. */
    private static SendCommentAct compose(DetailActivity detail) {
        detail.findViewById(R.id.detail_icon_comment).performClick();
        return TestSupport.open(TestSupport.nextStarted(detail));
    }

    /**
     * Kept between album() and done(), because returnResult must be given the very intent the
     * composer started so the result reaches the matching request.
     */
    private static Intent albumIntent;

    /** The add cell at position, then "手机相册": the album opened on the current selection. */
    private static AlbumAct album(SendCommentAct send, int position) {
        ((GridView) send.findViewById(R.id.gridview_image)).performItemClick(null, position, position);
        // Item 0 of the chooser dialog opens the album; item 1, used in the first test, starts the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        albumIntent = TestSupport.nextStarted(send);
        AlbumAct album = Comments.open(albumIntent);
        // The grid's adapter is set only after the album reads the media store; tapping before
        // that would find no cells.
        TestSupport.waitFor(() -> ((GridView) album.findViewById(R.id.myGrid)).getAdapter() != null);
        return album;
    }

    private static void tapPicture(AlbumAct album, int position) {
        GridView grid = (GridView) album.findViewById(R.id.myGrid);
        ((ViewGroup) grid.getAdapter().getView(position, null, grid)).getChildAt(0).performClick();
    }

    private static void done(SendCommentAct send, AlbumAct album) {
        album.findViewById(R.id.text_ok_select_pic).performClick();
        // The done tap must finish the album, or returnResult throws; otherwise the parceled
        // result goes to the composer.
        Comments.returnResult(send, albumIntent, album);
    }

    /** Text, two album pictures and a camera photo (turned upright by its EXIF), sent; the timeline shows it. */
    @Test
    public void postCommentWithAlbumAndCameraPictures() throws Exception {
        gallery(2);
        Accounts.login("13800000001", "123456");
        DetailActivity detail = Comments.detail("1");
        final SendCommentAct send = compose(detail);
        ((EditText) send.findViewById(R.id.comm_et_input)).setText("樱花拍得真好");
        // The counter shows what is left of 140: the text has 6 characters, so 140 - 6 = 134.
        assertEquals("134", Comments.text(send, R.id.comm_tv_inputnum));

        AlbumAct album = album(send, 0);
        tapPicture(album, 0);
        tapPicture(album, 1);
        // The done label counts picks against the limit of 6: two taps give 2/6.
        assertEquals("完成(2/6)", Comments.text(album, R.id.text_ok_select_pic));
        done(send, album);
        TestSupport.waitFor(() -> Comments.readyToUpload(send) == 2);
        GridView grid = (GridView) send.findViewById(R.id.gridview_image);
        // Two pictures plus one add cell make three grid items.
        assertEquals(3, grid.getAdapter().getCount());

        // After two pictures the add cell sits at position 2; dialog item 1 starts the camera this
        // time.
        grid.performItemClick(null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = TestSupport.nextStarted(send);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names the output file; the test plays the camera by writing a 40 by
        // 30 JPEG there with a 90-degree EXIF rotation.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Comments.jpeg(photo, 40, 30);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The camera result has no data intent, so the composer has only the file it named; it
        // next starts PicSelectAct.
        shadowOf(send).receiveResult(capture, Activity.RESULT_OK, null);
        Intent select = TestSupport.nextStarted(send);
        PicSelectAct pic = Comments.open(select);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // Reading only the bounds shows 30 by 40 where 40 by 30 was written, so the file was
        // turned upright by the time PicSelectAct opened.
        assertEquals(30, size.outWidth);
        assertEquals(40, size.outHeight);
        pic.findViewById(R.id.text_ok_select_pic).performClick();
        Comments.returnResult(send, select, pic);
        TestSupport.waitFor(() -> Comments.readyToUpload(send) == 3);
        // Three pictures plus the add cell.
        assertEquals(4, grid.getAdapter().getCount());

        send.findViewById(R.id.send_comm_img).performClick();
        TestSupport.waitFor(() -> send.isFinishing());
        assertEquals("发表成功!", Comments.toast());
        // A successful post finishes the composer with result code 100; the stored comment keeps
        // three picture URLs and user_id 1.
        assertEquals(100, shadowOf(send).getResultCode());
        Row posted = StubServer.store().first("comments", "content", "樱花拍得真好");
        assertEquals(3, posted.strings("images").size());
        assertEquals("1", posted.s("user_id"));

        PluginTrendsPtAct pt = Comments.timeline(detail);
        // The new comment is the newest, so it is timeline row 0, with its three thumbnails.
        assertEquals("樱花拍得真好", Comments.text(Comments.row(pt, 0).findViewById(R.id.item_plugin_pt_dt_org_dt_content)));
        assertEquals(3, Comments.pictures(Comments.row(pt, 0)).size());
    }

    /**
     * A gallery picture named with a space and Chinese characters, which its file Uri carries
     * percent-encoded: PicSelectAct turns that file upright by its EXIF and hands the same Uri back.
     */
    @Test
    public void pictureNamedWithSpaceAndChineseTurnedUpright() throws Exception {
        // The name has a space and CJK characters, so Uri.fromFile percent-encodes it; the Uri
        // handed back must still equal that encoded one.
        File photo = Comments.jpeg(new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), "樱花 夜景.jpg"), 40, 30);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri picked = Uri.fromFile(photo);
        PicSelectAct pic = Comments.open(new Intent(RuntimeEnvironment.getApplication(), PicSelectAct.class)
                .putExtra("inputUri", picked));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        assertEquals(30, size.outWidth);
        assertEquals(40, size.outHeight);
        pic.findViewById(R.id.text_ok_select_pic).performClick();
        // PicSelectAct answers with result code 6 and the unchanged Uri under resultUri.
        assertEquals(6, shadowOf(pic).getResultCode());
        assertEquals(picked, shadowOf(pic).getResultIntent().getParcelableExtra("resultUri"));
    }

    /** The album takes at most 6 pictures; with 6 the composer has no add cell left. */
    @Test
    public void atMostSixPictures() throws Exception {
        // Seven pictures, so the seventh tap goes past the limit.
        gallery(7);
        Accounts.login("13800000001", "123456");
        final SendCommentAct send = compose(Comments.detail("1"));
        AlbumAct album = album(send, 0);
        for (int i = 0; i < 7; i++) {
            tapPicture(album, i);
        }
        // The seventh pick is refused with a toast, and the label stays at 6/6.
        assertEquals("只能选择6张图片", Comments.toast());
        assertEquals("完成(6/6)", Comments.text(album, R.id.text_ok_select_pic));
        done(send, album);
        TestSupport.waitFor(() -> Comments.readyToUpload(send) == 6);
        GridView grid = (GridView) send.findViewById(R.id.gridview_image);
        // Six pictures and no add cell give six items.
        assertEquals(6, grid.getAdapter().getCount());
        // With no add cell, position 5 is the sixth picture, and tapping it starts AlbumAct.
        grid.performItemClick(null, 5, 5);
        assertEquals(AlbumAct.class.getName(), TestSupport.nextStarted(send).getComponent().getClassName());
    }

    /** Opened with a picture already chosen, the grid shows it and one add cell, and the comment is sent with it. */
    @Test
    public void preselectedPictureIsSent() throws Exception {
        Accounts.login("13800000001", "123456");
        File picture = Comments.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/chosen.jpg"), 50, 40);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SendCommentAct.class);
        it.putExtra("aId", "1");
        // The path extra hands in a picture already chosen, without the album.
        it.putExtra("path", picture.getPath());
        final SendCommentAct send = Comments.open(it);
        GridView grid = (GridView) send.findViewById(R.id.gridview_image);
        // One picture plus one add cell; tapping the add cell shows the chooser dialog, which is
        // dismissed unused.
        assertEquals(2, grid.getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals("选择图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) send.findViewById(R.id.comm_et_input)).setText("带图的评论");
        // Sending waits until the composer has the chosen file ready to upload.
        TestSupport.waitFor(() -> Comments.readyToUpload(send) == 1);
        send.findViewById(R.id.send_comm_img).performClick();
        TestSupport.waitFor(() -> send.isFinishing());
        assertEquals(1, StubServer.store().first("comments", "content", "带图的评论").strings("images").size());
    }

    /** The counter shows what is left of 140 characters; past 140 the text is cut; empty text is refused. */
    @Test
    public void textLimitAndEmptyText() {
        Accounts.login("13800000001", "123456");
        final SendCommentAct send = compose(Comments.detail("1"));
        EditText input = (EditText) send.findViewById(R.id.comm_et_input);
        // Sending with no text is refused with a toast.
        send.findViewById(R.id.send_comm_img).performClick();
        assertEquals("空白内容无法提交，服务器君很捉急", Comments.toast());

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 140; i++) {
            text.append('字');
        }
        input.setText(text);
        // The cursor goes to the end so the next character appends; at 140 characters the counter
        // shows 0 left.
        input.setSelection(140);
        assertEquals("0", Comments.text(send, R.id.comm_tv_inputnum));
        input.getText().append('多');
        // A 141st character is cut back to 140, and the counter stays at 0.
        assertEquals(140, input.getText().length());
        assertEquals("0", Comments.text(send, R.id.comm_tv_inputnum));
        send.findViewById(R.id.send_comm_img).performClick();
        TestSupport.waitFor(() -> send.isFinishing());
        List<Row> all = StubServer.store().t("comments");
        // The full 140-character text is accepted and stored unchanged as the last comment.
        assertEquals(text.toString(), all.get(all.size() - 1).s("content"));
    }
}
