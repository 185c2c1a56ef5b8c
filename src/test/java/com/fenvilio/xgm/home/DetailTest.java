/*
 * Tests DetailActivity, reached through Home.openDetail from the main activity by the feed title.
 * The first test checks every text field, the time format, the collect count, the plugin cards
 * (the ticket card and its countdown among them) and the poster replacing its placeholder. The
 * second test checks a registration activity's logo and the join card, whose single member avatar
 * opens OtherMsgAct. The third test deletes end_time from activity row 6 in the store before
 * opening and expects only the start time.
 */
package com.fenvilio.xgm.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.OtherMsgAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity detail (home.DetailActivity) as a tap on a feed row opens it. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void detailShowsTheActivityAndOneCardPerPlugin() {
        DetailActivity detail = Home.openDetail(Home.main(), "春季摄影大赛");
        assertEquals("春季摄影大赛", Home.text(detail, R.id.detail_tv_title));
        assertEquals("北大摄影协会", Home.text(detail, R.id.detail_tv_corporation));
        assertEquals("北京大学百周年纪念讲堂", Home.text(detail, R.id.detail_tv_place));
        assertTrue(Home.text(detail, R.id.detail_tv_info).startsWith("以“春天”为主题的摄影比赛"));
        assertTrue(Home.text(detail, R.id.detail_tv_community_abstract).startsWith("用镜头记录燕园"));
        // Expected form: month/day, 周 with one weekday character, two spaces, HH:mm, then two
        // spaces, a dash and two spaces, then the same for the end time.
        assertTrue(Home.text(detail, R.id.detail_tv_time).matches("\\d+/\\d+ 周.  \\d\\d:\\d\\d  -  \\d+/\\d+ 周.  \\d\\d:\\d\\d"));
        assertEquals("收藏(2)", Home.text(detail, R.id.detail_tv_collect));
        assertEquals("作品提交截止到本周日晚 24:00", Home.text(detail, R.id.detail_tv_dynamic));
        // announcement, timeline, ticket, vote, sign_in, lottery
        LinearLayout cards = (LinearLayout) detail.findViewById(R.id.act_plugin_layout);
        // One card per plugin, in the order listed above, so child 2 is the ticket card.
        assertEquals(6, cards.getChildCount());
        assertTrue(Home.text(cards.getChildAt(2).findViewById(R.id.item_detailplug_tv_name)).startsWith("观众电子票 (已抢票"));
        // the ticket has started: its countdown runs to the end time
        assertTrue(Home.text(cards.getChildAt(2).findViewById(R.id.item_detailplug_ticket_tv_countdown)).matches("\\d+天\\d\\d时\\d\\d分\\d\\d秒"));
        ImageView poster = (ImageView) detail.findViewById(R.id.detail_img_act);
        assertEquals(View.VISIBLE, poster.getVisibility());
        // the poster replaces the placeholder
        TestSupport.waitFor(() -> shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.ic_default);
    }

    @Test
    public void registrationActivityShowsTheCommunityLogoAndTheJoinCard() {
        DetailActivity detail = Home.openDetail(Home.main(), "摄影协会春季招新");
        ImageView logo = (ImageView) detail.findViewById(R.id.detail_img_act2);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The logo's drawable stays null until its image has loaded.
        TestSupport.waitFor(() -> logo.getDrawable() != null);
        LinearLayout cards = (LinearLayout) detail.findViewById(R.id.act_plugin_layout);
        // The join card comes first, so its join button is looked up in child 0.
        assertTrue(cards.getChildAt(0).findViewById(R.id.item_detailplug_join_btn) != null);
        // the community's one approved member shows as an avatar that opens their profile
        LinearLayout avatars = (LinearLayout) cards.getChildAt(0).findViewById(R.id.plug_join_layout);
        assertEquals(1, avatars.getChildCount());
        avatars.getChildAt(0).performClick();
        // Only the class of the started intent is checked; the profile page itself is not opened.
        assertEquals(OtherMsgAct.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activityWithoutEndTimeShowsOnlyItsStart() {
        // The store is edited before the detail opens, so the detail loads row 6 without its
        // end_time. In FeedTest, tapping 校园马拉松 also sends actId 6.
        StubServer.store().get("activities", 6).remove("end_time");
        DetailActivity detail = Home.openDetail(Home.main(), "校园马拉松");
        assertEquals("校园马拉松", Home.text(detail, R.id.detail_tv_title));
        // The same date and time form as above, but with no end part.
        assertTrue(Home.text(detail, R.id.detail_tv_time).matches("\\d+/\\d+ 周.  \\d\\d:\\d\\d"));
    }
}
