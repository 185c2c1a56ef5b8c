/*
 * Shares an activity detail, a bazaar post and pictures through the share popup. Results are
 * checked through toasts and the messages the share SDKs write to the log. Each test opens its
 * screen with ShareSteps, which waits for the title or topic to load, taps a share icon, and then
 * picks a popup cell by its label. Weibo and QQ shares go through their own activities, which the
 * tests open and wait on until they finish. WeChat shares are checked only by log lines. The last
 * test stops the server so that fetching the picture fails.
 */
package com.fenvilio.xgm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.shares.qq.QQShareActivity;
import com.fenvilio.xgm.views.shares.weibo.WBAuthActivity;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing an activity, a picture and a bazaar post to Weibo, WeChat and QQ, through the stand-ins of
 * those SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void activityToWeibo() throws Exception {
        DetailActivity detail = ShareSteps.activityDetail("1", "春季摄影大赛");
        detail.findViewById(R.id.topbar_next_img).performClick();
        ShareSteps.tapShareCell("新浪微博");
        // The Weibo cell starts WBAuthActivity. Opening it runs the share, and its finishing marks
        // the share as done.
        final WBAuthActivity weibo = TestSupport.open(TestSupport.nextStarted(detail));
        TestSupport.waitFor(() -> weibo.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // the post carries the activity's page and its poster
        JSONObject posted = new JSONObject(ShareSteps.logAfter("share => "));
        assertTrue(posted.getString("text").endsWith("/weixin/activities/1"));
        // A positive pic_width shows the poster went along as an image.
        assertTrue(posted.getInt("pic_width") > 0);
    }

    @Test
    public void bazaarPostToWeChatMoments() {
        BazaarDetailAct post = ShareSteps.bazaarPost("1", "出二手单反相机");
        post.findViewById(R.id.bazaardetail_icon_share).performClick();
        ShareSteps.tapShareCell("微信朋友圈");
        TestSupport.waitFor(() -> ShareSteps.logged("handed to WeChat to moments: page "
                + Constants.BASE_URL + "/weixin/bazaar/1/share"));
        // No toast at all is expected, unlike the Weibo and QQ paths, which end with 分享成功.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureToQQ() {
        BazaarDetailAct post = ShareSteps.bazaarPost("1", "出二手单反相机");
        // tapPicture waits for the pager to have a page, taps the first one, and opens the picture
        // viewer it starts.
        Activity viewer = ShareSteps.tapPicture(post, R.id.bazaardetail_viewpager);
        viewer.findViewById(R.id.text_share).performClick();
        ShareSteps.tapShareCell("QQ空间");
        final QQShareActivity qq = TestSupport.open(TestSupport.nextStarted(viewer));
        TestSupport.waitFor(() -> qq.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // shared as the app's default link, with the picture as its thumbnail
        assertTrue(ShareSteps.logged("wwwUrl=http://www.campus-share.example"));
        assertTrue(ShareSteps.logged("/images/b1_1.png?width=400"));
    }

    @Test
    public void posterToWeChatAsPicture() {
        DetailActivity detail = ShareSteps.activityDetail("1", "春季摄影大赛");
        detail.findViewById(R.id.detail_img_act).performClick();
        PicSingleShowAct picture = TestSupport.open(TestSupport.nextStarted(detail));
        picture.findViewById(R.id.share_icon).performClick();
        ShareSteps.tapShareCell("微信好友");
        TestSupport.waitFor(() -> ShareSteps.logged("handed to WeChat to a friend: picture"));
    }

    @Test
    public void pictureNotFetchedForWeChat() {
        DetailActivity detail = ShareSteps.activityDetail("1", "春季摄影大赛");
        detail.findViewById(R.id.detail_img_act).performClick();
        PicSingleShowAct picture = TestSupport.open(TestSupport.nextStarted(detail));
        // The server is stopped after the viewer is open but before the share, so only the picture
        // fetch for WeChat fails.
        StubServer.stop();
        picture.findViewById(R.id.share_icon).performClick();
        ShareSteps.tapShareCell("微信朋友圈");
        TestSupport.waitFor(() -> "图片获取失败".equals(ShadowToast.getTextOfLatestToast()));
        // Once the picture fails, nothing reaches WeChat.
        assertFalse(ShareSteps.logged("handed to WeChat"));
    }
}
