package com.fenvilio.xgm.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.UserHomeAct;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.Callable;

/** Steps the community tests share: logging in, following a click to the next screen, the app's dialogs. */
final class CommunitySteps {
    private CommunitySteps() {
    }

    /** Logs in through LoginActivity as a screen that needs a login opens it (from="DetailActivity"). */
    static void login(String phone) {
        Accounts.login((LoginActivity) TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("from", "DetailActivity")), phone, "123456");
    }

    /** The user centre, as MainAct shows it in its third tab. */
    static UserHomeAct userCentre() {
        MainAct main = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), MainAct.class).putExtra("index", 2));
        return (UserHomeAct) main.getLocalActivityManager().getActivity("me");
    }

    /** Clicks the view and opens the screen the click started (once the server has answered, if it asks). */
    static <T extends Activity> T follow(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return next(from);
    }

    /** Waits until the activity starts another screen, and opens it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(final Activity from) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return (T) TestSupport.open(TestSupport.nextStarted(from));
    }

    /** The list once it has a row at that position (its rows come from the server). */
    private static ListView listWithRow(Activity on, int listId, final int position) {
        final ListView list = (ListView) on.findViewById(listId);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > position;
            }
        });
        return list;
    }

    /** The text a row of the list shows in the view with that id. */
    static String rowText(Activity on, int listId, int position, int textId) {
        ListView list = listWithRow(on, listId, position);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /** Taps a row of the list (as a person would) and opens the screen it started. */
    static <T extends Activity> T tapRow(Activity on, int listId, int position) {
        ListView list = listWithRow(on, listId, position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(on);
    }

    /** Waits until a view with that id is shown and shows the text. */
    static void waitForText(final Activity on, final int viewId, final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView view = (TextView) on.findViewById(viewId);
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    /** The message of the app's latest tip or confirm dialog (ViewerUtil); "" when the latest is another kind. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tip = (TextView) d.findViewById(R.id.viewerutildialogshowtipdialog_tv_msg);
        if (tip == null) {
            tip = (TextView) d.findViewById(R.id.viewerutildialogshowdialog_tv_msg);
        }
        return tip == null ? "" : tip.getText().toString();
    }

    /** Presses OK on the latest confirm dialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.viewerutildialogshowdialog_btn_ok).performClick();
    }

    /** Waits until the question page shows that question. */
    static void waitForQuestion(Activity q, String question) {
        waitForText(q, R.id.question_tv_question, question);
    }

    /** Taps an option (AnswerView row) of the question shown. */
    static void choose(Activity q, int optionsId, int index) {
        ((ViewGroup) q.findViewById(optionsId)).getChildAt(index).performClick();
    }

    /** The question page's "next" (submits on the last page). */
    static void nextQuestion(Activity q) {
        q.findViewById(R.id.topbar_next_txt).performClick();
    }

    /** Answers the picture question: the picture's "手机相册", a picture from the gallery, confirmed on PicSelectAct. */
    static void uploadPicture(Activity q) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        q.findViewById(R.id.question_upload_img).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent gallery = TestSupport.nextStarted(q);
        File png = new File(q.getCacheDir(), "work.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(q).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent select = TestSupport.nextStarted(q);
        shadowOf(q).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("resultUri", Uri.fromFile(png)));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "上传图片成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void waitForDialog(final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(dialogText());
            }
        });
    }

    /** The stub server's registration of a user with a community, or null. */
    static Row registration(String communityId, String userId) {
        return StubServer.store().first("registrations", "community_id", communityId, "user_id", userId);
    }

    /** The bytes the stub server keeps for an image path such as /images/x.jpg. */
    static byte[] image(String path) {
        return StubServer.store().image(path.substring("/images/".length()));
    }

    /** The stub server's row of a table. */
    static Row row(String table, Object id) {
        return StubServer.store().get(table, id);
    }
}
