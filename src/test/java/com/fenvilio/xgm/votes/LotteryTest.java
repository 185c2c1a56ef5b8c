/*
 * Drives a lottery from activity 1's detail card to its prize list and then to the winners screen.
 * The detail's lottery card starts LotteryAct with the lottery id; the test waits for its content
 * layout to fill before it counts prize cells. Tapping the first prize starts LotteryAwardsAct,
 * which is built through a controller so the test can send it through a pause-and-return cycle and
 * check that its rows do not change.
 */
package com.fenvilio.xgm.votes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.LotteryAct;
import com.fenvilio.xgm.views.home.LotteryAwardsAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A lottery's prizes and winners (LotteryAct from the detail's lottery card, LotteryAwardsAct). */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    @Before
    public void setUp() {
        // Resets the stub server before the test, so the prizes and winners asserted below are the
        // ones the server starts with.
        TestSupport.freshServer();
    }

    @Test
    public void prizesAndWinnersFromTheDetailCard() {
        DetailActivity detail = VotesFlow.detail("1");
        assertEquals("进行中", VotesFlow.text(detail, R.id.plug_lottery_tv_state));
        // tapCard clicks the first visible view with this id anywhere under the detail's window
        // and returns the intent that click started.
        Intent it = VotesFlow.tapCard(detail, R.id.plug_lottery_layout_lottery);
        assertEquals("1", it.getStringExtra("lid"));

        LotteryAct lottery = TestSupport.open(it);
        final LinearLayout content = (LinearLayout) lottery.findViewById(R.id.lottery_layout_content);
        // The prizes load after the screen opens, so the test waits; two children are the two
        // prize levels.
        TestSupport.waitFor(() -> content.getChildCount() == 2);
        // 一等奖: one place, won by user 2; 二等奖: three places nobody has won yet
        List<View> cells = VotesFlow.all(content, R.id.item_expiry_lottery);
        // One first-prize place plus three second-prize places gives 4 cells.
        assertEquals(4, cells.size());
        View first = cells.get(0);
        assertEquals("一等奖", VotesFlow.text(first, R.id.tv_lottery_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_expiry_img_winuser).getVisibility());
        assertEquals(1, ((ViewGroup) first.findViewById(R.id.item_expiry_layout_pic)).getChildCount());
        // subList(1, 4) covers indices 1 to 3, the three second-prize places.
        for (View cell : cells.subList(1, 4)) {
            assertEquals("二等奖", VotesFlow.text(cell, R.id.tv_lottery_title));
            assertEquals(View.GONE, cell.findViewById(R.id.item_expiry_img_winuser).getVisibility());
        }

        first.performClick();
        // Built through a controller rather than TestSupport.open so the test can drive its
        // lifecycle further down.
        ActivityController<LotteryAwardsAct> shown =
                Robolectric.buildActivity(LotteryAwardsAct.class, TestSupport.nextStarted(lottery)).setup();
        LotteryAwardsAct awards = shown.get();
        View left = awards.findViewById(R.id.expiry_layout_left_img);
        assertEquals("单反相机一台", VotesFlow.text(left, R.id.expiry_item_tv_title));
        assertEquals(1, ((ViewGroup) awards.findViewById(R.id.expiry_layout_right_img)).getChildCount());
        // the screen comes back (home key, then the app again) with the same rows
        shown.pause().stop().restart().start().resume();
        // Still exactly one child on each side after the return, so coming back does not add the
        // rows again.
        assertEquals(1, ((ViewGroup) left).getChildCount());
        assertEquals(1, ((ViewGroup) awards.findViewById(R.id.expiry_layout_right_img)).getChildCount());
        awards.findViewById(R.id.lottery_awards).performClick();
        assertTrue(awards.isFinishing());
    }
}
