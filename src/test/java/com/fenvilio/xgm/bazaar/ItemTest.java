/*
 * Robolectric tests of a sale item's detail screen from both sides. A visitor views the item,
 * unfavourites and refavourites it, dials, texts, reports it and messages the poster. The owner
 * sends a reply to all and deletes the post. A third test opens a long thread and pages in its
 * older replies when the list rests at the top. Each test reaches the screen through open and
 * checks both the views and the StubServer rows. Typed input goes through Bazaar.type and
 * Bazaar.enter under the ActiveKeyboard shadow.
 */
package com.fenvilio.xgm.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.v2.BazaarAct;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;
import com.fenvilio.xgm.views.v2.BazaarMsgsAct;
import com.fenvilio.xgm.views.v2.BazaarReplyAllAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActiveKeyboard.class)
public class ItemTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** Opens the item with that topic from the bazaar tab of the user with that phone. */
    private static BazaarDetailAct open(MainAct main, String topic) {
        // The tab is looked up on every call, so a test can open several items from the same main
        // screen.
        BazaarAct bazaar = Bazaar.tab(main);
        ListView list = (ListView) bazaar.findViewById(R.id.find_list);
        Bazaar.row(list, topic).findViewById(R.id.item_find_layout_all).performClick();
        BazaarDetailAct item = Bazaar.next(main);
        Bazaar.shown(item, R.id.bazaardetail_layout_all);
        return item;
    }

    @Test
    public void visitorFavouritesCallsReportsAndWrites() {
        MainAct main = Bazaar.main("13800000002");
        final BazaarDetailAct item = open(main, "出二手单反相机");
        assertEquals("¥1500", Bazaar.text(item, R.id.bazaardetail_tv_price));
        assertEquals("浏览13次", Bazaar.text(item, R.id.bazaardetail_tv_num));
        // The image pager has two pages for this post's two seeded images.
        assertEquals(2, ((android.support.v4.view.ViewPager) item.findViewById(R.id.bazaardetail_viewpager))
                .getAdapter().getCount());
        // A visitor gets the bottom bar with favourite, phone and message actions; the owner test
        // below sees bazaardetail_layout_bottom1 instead.
        assertEquals(View.VISIBLE, item.findViewById(R.id.bazaardetail_layout_bottom).getVisibility());

        // user 2 has it among the favourites: unfavourite, then favourite again
        item.findViewById(R.id.bazaardetail_icon_collect).performClick();
        TestSupport.waitFor(() -> "取消收藏成功".equals(Bazaar.toast()));
        // Unfavouriting removes the only favourite row for post 1, so the next tap adds it back
        // and the count shows 1.
        assertEquals(0, StubServer.store().where("bazaar_favorites", "bazaar_id", 1).size());
        item.findViewById(R.id.bazaardetail_icon_collect).performClick();
        TestSupport.waitFor(() -> "收藏成功".equals(Bazaar.toast()));
        assertEquals("1", Bazaar.text(item, R.id.bazaardetail_tv_fav));

        item.findViewById(R.id.bazaardetail_layout_phone).performClick();
        Intent dial = TestSupport.nextStarted(item);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial and SMS intents both use the poster's phone from the post, not the viewer's.
        assertEquals("tel:13800000001", dial.getDataString());
        item.findViewById(R.id.bazaardetail_layout_sms).performClick();
        assertEquals("smsto:13800000001", TestSupport.nextStarted(item).getDataString());

        item.findViewById(R.id.bazaardetail_icon_more).performClick();
        // The popup is read from the application shadow's latest popup window, since the more menu
        // is not an activity.
        PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.pop_btn_inform).performClick();
        TestSupport.waitFor(() -> "举报成功".equals(Bazaar.toast()));
        // A successful report also dismisses the popup.
        assertTrue(!pop.isShowing());

        // user 3's thread with the poster is not shown to user 2, whose messages make one thread
        item.findViewById(R.id.bazaardetail_layout_msg).performClick();
        final BazaarMsgsAct chat = Bazaar.next(item);
        final ListView msgs = (ListView) chat.findViewById(R.id.bazaarmsg_listview);
        TestSupport.waitFor(() -> msgs.getAdapter() != null);
        // The chat starts empty for this visitor; the seeded thread between user 3 and the poster
        // is not listed.
        assertEquals(0, msgs.getAdapter().getCount());
        Bazaar.type(chat, R.id.bazaarmsg_et_input, "周末能看货吗？");
        Bazaar.enter(chat, R.id.bazaarmsg_et_input);
        TestSupport.waitFor(() -> msgs.getAdapter().getCount() == 1);
        Bazaar.type(chat, R.id.bazaarmsg_et_input, "下午也行");
        Bazaar.enter(chat, R.id.bazaarmsg_et_input);
        TestSupport.waitFor(() -> msgs.getAdapter().getCount() == 2);
        Row question = StubServer.store().first("bazaar_msgs", "content", "周末能看货吗？");
        // The first message becomes a question addressed to the poster, user 1, and the second is
        // filed under that question's id, so both form one thread.
        assertEquals("1", question.s("reply_user_id"));
        assertEquals(question.id(), StubServer.store().first("bazaar_msgs", "content", "下午也行").s("question_id"));
    }

    @Test
    public void ownerRepliesToAllAndDeletes() {
        MainAct main = Bazaar.main("13800000001");
        final BazaarDetailAct item = open(main, "出二手单反相机");
        // The owner gets the other bottom bar, with reply-to-all and delete.
        assertEquals(View.VISIBLE, item.findViewById(R.id.bazaardetail_layout_bottom1).getVisibility());

        item.findViewById(R.id.bazaardetail_btn_reply).performClick();
        final BazaarReplyAllAct reply = Bazaar.next(item);
        Bazaar.type(reply, R.id.reply_all_et_content, "周六下午统一看货");
        reply.findViewById(R.id.reply_all_tv_send).performClick();
        // The reply screen finishes only after a successful send, so isFinishing marks completion.
        TestSupport.waitFor(() -> reply.isFinishing());
        // message_type ALL marks a message to everyone who asked, rather than a reply inside a
        // thread.
        assertEquals("ALL", StubServer.store().first("bazaar_msgs", "content", "周六下午统一看货").s("message_type"));

        item.findViewById(R.id.bazaardetail_btn_delete).performClick();
        Bazaar.confirm();
        TestSupport.waitFor(() -> item.isFinishing());
        // Deletion sets the is_delete flag on the row; the row stays in the store.
        assertTrue(StubServer.store().get("bazaars", 1).is("is_delete"));
        BazaarAct bazaar = (BazaarAct) main.getLocalActivityManager().getActivity("bazaar");
        // The bazaar tab's list drops to four of its five rows without being reopened.
        assertEquals(4, ((ListView) bazaar.findViewById(R.id.find_list)).getAdapter().getCount());
    }

    @Test
    public void olderRepliesOfAThreadLoadInOrderBelowItsQuestion() {
        // ten more replies in user 3's thread: twelve in all, two pages of ten
        long start = StubServer.store().now() - 30 * 3600000L;
        // Each reply is one minute after the previous one, so they sort by i; the expected list
        // places them between the seeded 最低 1400 and 好的，明天看货.
        for (int i = 0; i < 10; i++) {
            StubServer.store().add("bazaar_msgs", Row.of("bazaar_id", 1, "user_id", 3, "reply_user_id", 1,
                    "content", "第" + i + "条", "message_type", "REPLY", "reply_id", 1, "question_id", 1,
                    "read", true, "create_time", start + i * 60000L));
        }
        MainAct main = Bazaar.main("13800000001");
        BazaarDetailAct item = open(main, "出二手单反相机");
        final ListView threads = (ListView) item.findViewById(R.id.bazaardetail_listview);
        TestSupport.waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 2);
        // the poster's message to all comes first, then user 3's question
        threads.performItemClick(null, 1, 1);
        // The thread opens in BazaarMsgsAct, with the question at the top of its list.
        BazaarMsgsAct chat = Bazaar.next(item);
        final ListView msgs = (ListView) chat.findViewById(R.id.bazaarmsg_listview);
        // Eleven rows after the first page: the question plus ten of its twelve replies; the older
        // page adds the other two, giving 13.
        TestSupport.waitFor(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 11);

        // scrolled to the top, the list rests: the older page comes
        msgs.setSelection(0);
        // Selecting row 0 and letting the clock run puts the list at rest with its first row
        // visible.
        TestSupport.runClock(100);
        // The list's scroll listener is fetched by reflection and handed the idle state directly;
        // an idle state at the top is what asks for the older page.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(msgs, "mOnScrollListener");
        l.onScrollStateChanged(msgs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> msgs.getAdapter().getCount() == 13);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < msgs.getAdapter().getCount(); i++) {
            shown.add(((BazaarMsgModel) msgs.getAdapter().getItem(i)).getContent());
        }
        // The older replies land below the question in time order, so the question stays first and
        // the whole thread reads oldest to newest.
        assertEquals(Arrays.asList("还能便宜一点吗？", "最低 1400", "第0条", "第1条", "第2条", "第3条", "第4条",
                "第5条", "第6条", "第7条", "第8条", "第9条", "好的，明天看货"), shown);
    }
}
