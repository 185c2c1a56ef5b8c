package com.fenvilio.xgm.votes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.VoteAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void probe() {
        DetailActivity detail = VotesFlow.detail("1");
        Intent it = VotesFlow.tapCard(detail, R.id.item_detailplug_layout_vote);
        System.out.println("PROBE intent " + it + " " + it.getExtras());
        ActivityController<VoteAct> c = Robolectric.buildActivity(VoteAct.class, it).setup();
        final VoteAct vote = c.get();
        final GridView grid = (GridView) vote.findViewById(R.id.vote_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        System.out.println("PROBE rule " + VotesFlow.text(vote, R.id.vote_tv_rule) + " count " + grid.getAdapter().getCount());
        assertEquals(3, grid.getAdapter().getCount());
    }
}
