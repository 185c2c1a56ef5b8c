package com.fenvilio.xgm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.shares.weibo.WBAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void activityToWeibo() {
        Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailActivity.class);
        it.putExtra("actId", "1");
        it.putExtra("className", "HomePageAct");
        final DetailActivity detail = TestSupport.open(it);
        TestSupport.waitFor(() -> "春季摄影大赛".equals(((android.widget.TextView) detail.findViewById(R.id.detail_tv_title)).getText().toString()));
        detail.findViewById(R.id.topbar_next_img).performClick();
        ShareSteps.tapShareCell(0);
        Intent next = TestSupport.nextStarted(detail);
        assertEquals(WBAuthActivity.class.getName(), next.getComponent().getClassName());
        final WBAuthActivity wb = TestSupport.open(next);
        ShareSteps.answer(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> wb.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
