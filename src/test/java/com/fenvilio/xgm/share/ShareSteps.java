package com.fenvilio.xgm.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Steps the share tests share: the share popup, the stand-ins' questions, the log. */
final class ShareSteps {
    private ShareSteps() {
    }

    /** Taps the cell at position in the share popup that is showing now. */
    static void tapShareCell(int position) {
        PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pop == null || !pop.isShowing()) {
            throw new AssertionError("no share popup showing");
        }
        AdapterView<?> grid = (AdapterView<?>) pop.getContentView().findViewById(R.id.gridview);
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
    }

    /** Answers the dialog the sign-in or share stand-in shows with the given button. */
    static void answer(final int which) {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        TestSupport.waitFor(() -> true);
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
