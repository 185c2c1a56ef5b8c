/*
 * Tests the favourite heart on DetailActivity and the favourites list in the user centre. A
 * logged-out tap goes to LoginActivity with a from extra and a toast. When logged in, tapHeart
 * clicks the heart, confirms when an unfavourite asks, and waits for the count label from the
 * server. The tests then check the favorites table in the stub store and the icon's background
 * resource. The last test opens MyFavoritesAct through the me tab, reads its embedded
 * ActCollectActivity, unfavourites row 0 in the detail and checks that the list drops it after
 * going back.
 */
package com.fenvilio.xgm.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.ActCollectActivity;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.MyFavoritesAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Favouriting from the detail, and "my favourites" (user.MyFavoritesAct → user.ActCollectActivity). */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Home.login returns the activity the login leaves on; the intent it started next is opened to
     * get the MainAct.
     */
    private static MainAct loggedIn(String phone) {
        return TestSupport.open(TestSupport.nextStarted(Home.login(phone)));
    }

    /** Taps the heart, says yes to the confirm an unfavourite asks, and waits for the server's count. */
    private static void tapHeart(DetailActivity detail, boolean confirm, String expectedLabel) {
        detail.findViewById(R.id.detail_icon_collect).performClick();
        if (confirm) {
            // The unfavourite path expects a confirm dialog with this message and presses its OK
            // button; without that the request is never sent.
            Home.confirm("酱紫就收不到这个活动最新的动态了噢，真的哩？")
                    .findViewById(R.id.viewerutildialogshowdialog_btn_ok).performClick();
        }
        // The label changes only after the server replies, so the helper waits on it rather than
        // running a fixed clock.
        TestSupport.waitFor(() -> expectedLabel.equals(Home.text(detail, R.id.detail_tv_collect)));
    }

    @Test
    public void loggedOutHeartSendsToLogin() {
        DetailActivity detail = Home.openDetail(Home.main(), "校园马拉松");
        detail.findViewById(R.id.detail_icon_collect).performClick();
        Intent login = TestSupport.nextStarted(detail);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry from=DetailActivity as well as the class.
        assertEquals("DetailActivity", login.getStringExtra("from"));
        assertEquals("亲，先去隔壁登个录吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartFavouritesThenUnfavouritesOnTheServer() {
        DetailActivity detail = Home.openDetail(loggedIn("13800000001"), "校园马拉松");
        assertEquals("收藏(0)", Home.text(detail, R.id.detail_tv_collect));

        tapHeart(detail, false, "收藏(1)");
        // The store query uses string values for activity_id 6 and user_id 1; a row exists only
        // after a successful favourite.
        assertNotNull(StubServer.store().first("favorites", "activity_id", "6", "user_id", "1"));
        assertEquals(R.drawable.bazaar_icon_fav1,
                shadowOf(detail.findViewById(R.id.detail_icon_collect).getBackground()).getCreatedFromResId());

        // The success tip is read now, while it is still the latest dialog, before the
        // unfavourite's confirm dialog replaces it.
        assertEquals("收藏成功", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.viewerutildialogshowtipdialog_tv_msg)).getText().toString());
        tapHeart(detail, true, "收藏(0)");
        assertNull(StubServer.store().first("favorites", "activity_id", "6", "user_id", "1"));
        assertEquals(R.drawable.bazaar_icon_fav,
                shadowOf(detail.findViewById(R.id.detail_icon_collect).getBackground()).getCreatedFromResId());
    }

    @Test
    public void myFavouritesListsThemAndUnfavouritingInTheDetailRemovesTheRow() {
        MainAct main = loggedIn("13800000001");
        main.findViewById(R.id.main_tab_me).performClick();
        // Tab contents are local activities; after the tab click, the me tab's activity is fetched
        // by its tag "me".
        main.getLocalActivityManager().getActivity("me").findViewById(R.id.user_home_layout_collect).performClick();
        MyFavoritesAct favourites = TestSupport.open(TestSupport.nextStarted(main));
        // MyFavoritesAct embeds its activity list as the local activity tagged "act".
        ActCollectActivity acts = (ActCollectActivity) favourites.getLocalActivityManager().getActivity("act");
        TestSupport.waitFor(() -> "收藏(2)".equals(Home.text(acts, R.id.act_tv_collects)));
        ListView list = (ListView) acts.findViewById(R.id.act_listview);
        // The order of rows is checked as well as their titles.
        assertEquals(Arrays.asList("春季摄影大赛", "毕业晚会"), Home.texts(list, R.id.item_uhome_tv_actname));

        Home.tapRow(list, 0);
        DetailActivity detail = Home.shown(TestSupport.open(TestSupport.nextStarted(acts)));
        tapHeart(detail, true, "收藏(1)");
        detail.findViewById(R.id.topbar_back_img).performClick();
        // Back finishes the detail. The short clock run lets the list refresh, and the same
        // ListView object is checked, so the row is gone in place.
        TestSupport.runClock(100);
        assertEquals(Arrays.asList("毕业晚会"), Home.texts(list, R.id.item_uhome_tv_actname));
        assertEquals("收藏(1)", Home.text(acts, R.id.act_tv_collects));
    }
}
