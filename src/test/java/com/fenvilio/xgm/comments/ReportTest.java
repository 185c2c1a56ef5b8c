/*
 * Reports timeline comments in two ways and checks each message that lands in the server's
 * community_messages table for community 12. The report icon on row 1 opens a list dialog whose
 * first item sends a report. The stored message must name comment 1, quote its text, list its
 * picture URL and carry user_id 2. A long press on the first shown row opens a popup whose inform
 * entry sends a second message quoting that row's text, after which the popup must be closed.
 */
package com.fenvilio.xgm.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.PopupWindow;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.home.PluginTrendsPtAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The report icon's dialog, then a long press's popup: both reach community 12's inbox. */
    @Test
    public void reportByDialogAndByLongPress() {
        Accounts.login("13800000002", "123456");
        PluginTrendsPtAct pt = Comments.timeline(Comments.detail("1"));

        // A row built by the adapter is enough for a click; the long press below needs shownRow,
        // since only an attached row reaches the list.
        Comments.row(pt, 1).findViewById(R.id.item_plugin_pt_dt_inform).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The thank-you toast marks the request as done, so the inbox is read only after it.
        TestSupport.waitFor(() -> "谢谢你。我们将尽快处理。".equals(Comments.toast()));
        List<Row> inbox = StubServer.store().where("community_messages", "community_id", 12);
        assertEquals(1, inbox.size());
        assertTrue(inbox.get(0).s("content"), inbox.get(0).s("content").startsWith("爆料(id:1)中发现不合法内容"));
        assertTrue(inbox.get(0).s("content").contains("爆料内容：【这次比赛的主题是什么？】"));
        assertTrue(inbox.get(0).s("content").contains("图片1: " + StubServer.BASE_URL + "/images/cm1.png"));
        assertEquals("2", inbox.get(0).s("user_id"));

        Comments.shownRow(pt, 0).performLongClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_bazaar_pop_inform_text).performClick();
        // The second message is awaited by the inbox count reaching 2, then read at index 1.
        TestSupport.waitFor(() -> StubServer.store().where("community_messages", "community_id", 12).size() == 2);
        assertTrue(StubServer.store().where("community_messages", "community_id", 12).get(1).s("content")
                .contains("爆料内容：【期待！】"));
        assertTrue(!pop.isShowing());
    }
}
