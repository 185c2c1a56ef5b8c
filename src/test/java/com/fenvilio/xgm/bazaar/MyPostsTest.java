/*
 * One Robolectric test of the account's own-posts screen. Its row buttons send a reply to all and
 * open the editor already filled with the post and marked as coming from MyPublish. They also open
 * the detail screen, where deleting the post drops it from this list. Each asynchronous step is
 * polled before its result is checked.
 */
package com.fenvilio.xgm.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;
import com.fenvilio.xgm.views.v2.BazaarReplyAllAct;
import com.fenvilio.xgm.views.v2.MyPublishAct;
import com.fenvilio.xgm.views.v2.PublishDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void myPostsReplyEditAndDeleteFromTheDetail() {
        MainAct main = Bazaar.main("13800000001");
        Bazaar.me(main).findViewById(R.id.user_home_layout_publish).performClick();
        MyPublishAct mine = Bazaar.next(main);
        final ListView list = (ListView) mine.findViewById(R.id.mypublish_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // This account owns two of the seeded posts.
        assertEquals(2, list.getAdapter().getCount());

        Bazaar.row(list, "出二手单反相机").findViewById(R.id.item_mypub_btn_reply).performClick();
        final BazaarReplyAllAct reply = Bazaar.next(mine);
        Bazaar.type(reply, R.id.reply_all_et_content, "已预订");
        reply.findViewById(R.id.reply_all_tv_send).performClick();
        TestSupport.waitFor(() -> reply.isFinishing());
        // A reply sent from this list is stored as a message to all, the same as one sent from the
        // detail screen.
        assertEquals("ALL", StubServer.store().first("bazaar_msgs", "content", "已预订").s("message_type"));

        Bazaar.row(list, "捡到一把雨伞").findViewById(R.id.item_mypub_btn_edit).performClick();
        PublishDetailAct edit = Bazaar.next(mine);
        assertEquals("捡到一把雨伞", Bazaar.text(edit, R.id.pdetail_et_title));
        // The editor opens with the post's fields filled, so nothing is typed before this check.
        assertEquals("MyPublish", edit.getIntent().getStringExtra("from"));

        Bazaar.row(list, "出二手单反相机").findViewById(R.id.item_mypub_layout_all).performClick();
        final BazaarDetailAct item = Bazaar.next(mine);
        Bazaar.shown(item, R.id.bazaardetail_layout_all);
        // Deleting from a detail screen opened here must refresh this list when that screen
        // finishes.
        item.findViewById(R.id.bazaardetail_btn_delete).performClick();
        Bazaar.confirm();
        TestSupport.waitFor(() -> item.isFinishing());
        assertTrue(StubServer.store().get("bazaars", 1).is("is_delete"));
        // The list is polled because it refreshes only after the detail screen has finished; the
        // umbrella post is then alone at position 0.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("捡到一把雨伞", Bazaar.text(list.getAdapter().getView(0, null, list), R.id.item_mypub_tv_topic));
    }
}
