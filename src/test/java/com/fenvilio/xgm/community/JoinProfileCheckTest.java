/*
 * Runs one test per parameter row, where each row names a field of user 1's stub-server record, a
 * value to store there (null means delete the key), and the toast the join profile page must show.
 * Each run resets the server and edits that record. It then logs in, opens the community home for
 * creatorid 3, follows its join entry to JoinComUInfoAct and taps the top bar's next button. A run
 * passes when the latest toast matches and no activity was started, so the join stopped on that
 * one field.
 */
package com.fenvilio.xgm.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.JoinComUInfoAct;
import com.fenvilio.xgm.views.user.CommunityHomeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;

/**
 * The join profile page: each field the community needs, missing or too long in the user's profile,
 * stops the join with its own toast.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class JoinProfileCheckTest {

    /**
     * The name pattern labels each run by field and value, so a missing field reads as, for
     * example, nickname=null.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}={1}")
    public static Collection<Object[]> checks() {
        // Both long values are thirteen characters and share one toast, which covers the too-long
        // branch for nickname and for name alike.
        return Arrays.asList(new Object[][] {
                {"nickname", null, "请赐芳名"},
                {"nickname", "一二三四五六七八九十一二三", "名字太长，人家都记不住啦"},
                {"sex", null, "抱歉，我们暂时不支持女汉子。。。"},
                {"university_id", null, "选一个学校先"},
                {"major", null, "留下专业，不丢人"},
                {"name", null, "请大侠留下真实姓名，社团需要认识真实的你:-)"},
                {"name", "一二三四五六七八九十一二三", "名字太长，人家都记不住啦"},
                {"admission_date", null, "啥时候入学的啊？"},
        });
    }

    private final String field;
    private final String value;
    private final String toast;

    public JoinProfileCheckTest(String field, String value, String toast) {
        this.field = field;
        this.value = value;
        this.toast = toast;
    }

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void profileFieldIsChecked() {
        // Null removes the key instead of storing null, so the field is absent from the record
        // rather than present and empty.
        if (value == null) {
            CommunitySteps.row("users", 1).remove(field);
        } else {
            CommunitySteps.row("users", 1).put(field, value);
        }
        // The record is edited before login and before any page opens, so everything the pages
        // load already reflects the change.
        CommunitySteps.login("13800000001");
        CommunityHomeAct home = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CommunityHomeAct.class)
                .putExtra("creatorid", "3"));
        CommunitySteps.waitForText(home, R.id.commhome_tv_comname, "复旦辩论队");
        JoinComUInfoAct profile = CommunitySteps.follow(home, R.id.commhome_layout_joincom);
        profile.findViewById(R.id.topbar_next_txt).performClick();
        // Half a second of clock lets the click's posted work run and its toast appear before the
        // toast is read.
        TestSupport.runClock(500);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // An empty next started activity shows the check blocked the move past the profile page.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
