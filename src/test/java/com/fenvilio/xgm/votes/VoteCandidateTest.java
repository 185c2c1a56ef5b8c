/*
 * Follows a logged-in user from the vote grid into one candidate's page and checks what the page
 * offers: title and text, the picture pager that leads to the picture viewer, a vote that raises
 * the shown count and stores a ballot, the comment screen and the share popup. Each step either
 * reads the intent the page started or waits for the asynchronous answer before asserting.
 */
package com.fenvilio.xgm.votes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.SendCommentAct;
import com.fenvilio.xgm.views.picshow.PictureViewAct;
import com.fenvilio.xgm.views.user.VoteAct;
import com.fenvilio.xgm.views.user.VoteCandidateDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A candidate's page (VoteCandidateDetailAct, opened from a cell of the vote). */
@RunWith(RobolectricTestRunner.class)
public class VoteCandidateTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void candidatePageShowsImagesVotesCommentsAndShares() {
        // Voting needs a logged-in user; the ballot checked at the end is looked up under user_id
        // "1".
        VotesFlow.login("13800000001");
        Intent it = VotesFlow.tapCard(VotesFlow.detail("1"), R.id.item_detailplug_layout_vote);
        VoteAct vote = Robolectric.buildActivity(VoteAct.class, it).setup().get();
        final GridView grid = (GridView) vote.findViewById(R.id.vote_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        int pos = VotesFlow.position(grid, "博雅塔夜色");
        // The clicked view is taken from the adapter and the row id is set to the position, as the
        // grid itself would pass them.
        grid.performItemClick(VotesFlow.cell(grid, "博雅塔夜色"), pos, pos);

        VoteCandidateDetailAct page = TestSupport.open(TestSupport.nextStarted(vote));
        assertEquals("博雅塔夜色", VotesFlow.text(page, R.id.vote_candidate_detail_gallery_title));
        // The two leading full-width spaces belong to the expected text.
        assertEquals("　　月光下的博雅塔", VotesFlow.text(page, R.id.vote_candidate_detail_content_txt));
        assertEquals("投票(0)", VotesFlow.text(page, R.id.vote_candidate_detail_txt_post));

        // two pictures in the pager; a tap on the second opens the picture viewer on it
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        // getChildAt(1) is only there once the pager has laid out both pages.
        TestSupport.waitFor(() -> pager.getChildCount() == 2);
        pager.getChildAt(1).performClick();
        Intent pic = TestSupport.nextStarted(page);
        assertEquals(PictureViewAct.class.getName(), pic.getComponent().getClassName());
        // The viewer gets the tapped picture in weburl and both pictures in urllist.
        assertEquals(StubServer.BASE_URL + "/images/v1c2b.png", pic.getStringExtra("weburl"));
        assertEquals(2, pic.getStringArrayListExtra("urllist").size());

        page.findViewById(R.id.vote_candidate_detail_txt_post).performClick();
        // The vote is answered asynchronously; tip() is non-null only once a tip dialog is
        // showing.
        TestSupport.waitFor(() -> VotesFlow.tip() != null);
        assertEquals("投票成功", VotesFlow.tip());
        // The count goes from 0 to 1 and the label switches to the voted form.
        assertEquals("已投票(1)", VotesFlow.text(page, R.id.vote_candidate_detail_txt_post));
        // The stored ballot points to candidate 2, the candidate this page shows.
        assertEquals("2", StubServer.store().first("ballots", "user_id", "1").s("candidate_id"));

        page.findViewById(R.id.vote_candidate_detail_comment).performClick();
        Intent comment = TestSupport.nextStarted(page);
        assertEquals(SendCommentAct.class.getName(), comment.getComponent().getClassName());
        assertEquals("1", comment.getStringExtra("aId"));
        assertEquals("博雅塔夜色", comment.getStringExtra("title"));

        page.findViewById(R.id.vote_candidate_detail_share).performClick();
        // Sharing opens a popup window instead of starting an activity, so the check goes through
        // the application's latest popup.
        PopupWindow share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share != null && share.isShowing());
    }
}
