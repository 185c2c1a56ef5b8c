/*
 * Checks the vote screen of activity 1 against the stub server: login before a first vote, the
 * server's refusal of a second vote, the labels before the start and after the end, and the error
 * shown when the network is gone. openFromCard opens the screen and fills the controller and grid
 * fields that the other helpers read; comeBack stands for returning to the screen and waits until
 * the grid has reloaded. Server data is read, and in one test changed, directly through
 * StubServer.store().
 */
package com.fenvilio.xgm.votes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.Store;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.VoteAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The vote of an activity (VoteAct, opened from the detail's vote card). */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    /**
     * Set by openFromCard, or directly by the offline test; comeBack, button and tapVote need both
     * fields set first.
     */
    private ActivityController<VoteAct> controller;
    private GridView grid;

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** Opens the vote from activity 1's detail, as its vote card does, and waits for the candidates. */
    private VoteAct openFromCard() {
        Intent it = VotesFlow.tapCard(VotesFlow.detail("1"), R.id.item_detailplug_layout_vote);
        controller = Robolectric.buildActivity(VoteAct.class, it).setup();
        grid = (GridView) controller.get().findViewById(R.id.vote_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        return controller.get();
    }

    /** Comes back to the vote (from login or another screen): it reloads from the server. */
    private void comeBack() {
        // A reload is detected by a new adapter object, since the count of cells can stay the
        // same.
        final ListAdapter old = grid.getAdapter();
        // The screen reloads on resume, which is how coming back from another screen looks here.
        controller.pause().resume();
        TestSupport.waitFor(() -> grid.getAdapter() != old);
    }

    private String button(String title) {
        return VotesFlow.text(VotesFlow.cell(grid, title), R.id.item_vote_btn_vote);
    }

    private void tapVote(String title) {
        VotesFlow.cell(grid, title).findViewById(R.id.item_vote_btn_vote).performClick();
    }

    /**
     * Counts every ballot row of the user, so a refused vote leaves the number unchanged.
     */
    private int ballots(String userId) {
        return StubServer.store().where("ballots", "user_id", userId).size();
    }

    @Test
    public void voteFromTheDetailCardAfterLoggingIn() {
        VoteAct vote = openFromCard();
        assertEquals("每人可投一票，票数最高的作品获得最佳摄影奖。", VotesFlow.text(vote, R.id.vote_tv_rule));
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("投票", button("图书馆的午后"));
        // counts stay hidden until the viewer has voted
        assertEquals(View.INVISIBLE, VotesFlow.cell(grid, "晨光未名湖").findViewById(R.id.item_vote_tv_num).getVisibility());

        // Without a login, the vote button starts LoginActivity instead of voting.
        tapVote("图书馆的午后");
        Intent login = TestSupport.nextStarted(vote);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        VotesFlow.login(login, "13800000001");
        // Reload so the grid shows the logged-in state before voting.
        comeBack();

        tapVote("图书馆的午后");
        TestSupport.waitFor(() -> VotesFlow.tip() != null);
        assertEquals("投票成功", VotesFlow.tip());
        assertEquals("已投票", button("图书馆的午后"));
        assertEquals("1票", VotesFlow.text(VotesFlow.cell(grid, "图书馆的午后"), R.id.item_vote_tv_num));
        // 晨光未名湖 already has a ballot at the start; its count becomes visible only now that the
        // viewer has voted.
        assertEquals("1票", VotesFlow.text(VotesFlow.cell(grid, "晨光未名湖"), R.id.item_vote_tv_num));
        assertEquals("3", StubServer.store().first("ballots", "user_id", "1").s("candidate_id"));
    }

    @Test
    public void secondVoteIsRefusedByTheServer() {
        // This user has already voted for 晨光未名湖, so any further vote is refused.
        VotesFlow.login("13800000002");
        openFromCard();
        assertEquals("已投票", button("晨光未名湖"));
        assertEquals("1票", VotesFlow.text(VotesFlow.cell(grid, "晨光未名湖"), R.id.item_vote_tv_num));

        tapVote("博雅塔夜色");
        TestSupport.waitFor(() -> VotesFlow.tip() != null);
        // Only the start of the message is fixed; the tip is passed as the assertion message so a
        // failure shows it.
        assertTrue(VotesFlow.tip(), VotesFlow.tip().startsWith("投票失败:你的票已经投完了"));
        assertEquals(1, ballots("2"));
        assertEquals("投票", button("博雅塔夜色"));
    }

    @Test
    public void beforeTheStartAndAfterTheEndNoVoteCounts() {
        // The test edits vote 1's stored row; the next load reads the changed times.
        Store st = StubServer.store();
        Row v = st.get("votes", 1);
        long now = System.currentTimeMillis();
        // Start one hour (3,600,000 ms) ahead, so the vote has not begun yet.
        v.put("vote_start_time", now + 3600000L);
        VotesFlow.login("13800000002");
        openFromCard();
        assertEquals("未开始", button("图书馆的午后"));

        // the vote ends; two more ballots make 图书馆的午后 the winner
        v.put("vote_start_time", now - 2 * 86400000L);
        // Start two days back (2 × 86,400,000 ms) and end one hour ago, so the vote window is
        // closed.
        v.put("vote_end_time", now - 3600000L);
        // Both ballots go to candidate 3 and are timed two hours ago (7,200,000 ms), inside the
        // window.
        st.add("ballots", Row.of("vote_id", 1, "candidate_id", 3, "user_id", 1, "create_time", now - 7200000L));
        st.add("ballots", Row.of("vote_id", 1, "candidate_id", 3, "user_id", 3, "create_time", now - 7200000L));
        comeBack();
        // With 2, 1 and 0 ballots the candidates are expected in this order once the vote has
        // ended.
        assertEquals(0, VotesFlow.position(grid, "图书馆的午后"));
        assertEquals(1, VotesFlow.position(grid, "晨光未名湖"));
        assertEquals(2, VotesFlow.position(grid, "博雅塔夜色"));
        assertEquals("已结束", button("博雅塔夜色"));
        assertEquals("2票", VotesFlow.text(VotesFlow.cell(grid, "图书馆的午后"), R.id.item_vote_tv_num));
    }

    @Test
    public void withoutTheNetworkTheVoteSaysSo() {
        VotesFlow.login("13800000001");
        Intent it = VotesFlow.tapCard(VotesFlow.detail("1"), R.id.item_detailplug_layout_vote);
        controller = Robolectric.buildActivity(VoteAct.class, it).setup();
        grid = (GridView) controller.get().findViewById(R.id.vote_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // From here on, requests to the server fail.
        StubServer.stop();
        tapVote("图书馆的午后");
        TestSupport.waitFor(() -> VotesFlow.tip() != null);
        assertEquals("网络连接错误", VotesFlow.tip());
        // A failed vote leaves the button unvoted.
        assertEquals("投票", button("图书馆的午后"));
        // Closing the tip means the later tip() check can only pass on a new dialog, not on this
        // one still showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.viewerutildialogshowtipdialog_btn_ok).performClick();

        // opened again while still offline: the loading view goes and the tip says why
        final VoteAct again = Robolectric.buildActivity(VoteAct.class, it).setup().get();
        // Waits until the loading view is gone, which shows the failed load has been handled.
        TestSupport.waitFor(() -> again.findViewById(R.id.vote_layout_loading).getVisibility() == View.GONE);
        assertEquals("网络连接错误", VotesFlow.tip());
    }
}
