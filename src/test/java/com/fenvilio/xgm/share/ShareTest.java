package com.fenvilio.xgm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.shares.qq.QQShareActivity;
import com.fenvilio.xgm.views.shares.weibo.WBAuthActivity;
import com.fenvilio.xgm.views.user.VoteCandidateDetailAct;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing an activity, a picture, a vote candidate and a bazaar post to Weibo, WeChat and QQ, through the
 * stand-ins of those SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String WEIBO = "Weibo sign-in (stand-in)";
    private static final String QQ_SIGN_IN = "QQ sign-in (stand-in)";
    private static final String QQ_SHARE = "QQ share (stand-in)";

    @Before
    public void setUp() {
        TestSupport.freshServer();
        ShareSteps.freshProcess();
    }

    @Test
    public void activityToWeibo() throws Exception {
        DetailActivity detail = ShareSteps.activityDetail("1", "春季摄影大赛");
        detail.findViewById(R.id.topbar_next_img).performClick();
        ShareSteps.tapShareCell("新浪微博");
        final WBAuthActivity weibo = TestSupport.open(TestSupport.nextStarted(detail));
        ShareSteps.answer(WEIBO, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> weibo.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // the post carries the activity's page and its poster
        JSONObject posted = new JSONObject(ShareSteps.logAfter("share => "));
        assertTrue(posted.getString("text").endsWith("/weixin/activities/1"));
        assertTrue(posted.getInt("pic_width") > 0);
    }

    @Test
    public void weiboSignInCancelled() {
        DetailActivity detail = ShareSteps.activityDetail("1", "春季摄影大赛");
        detail.findViewById(R.id.topbar_next_img).performClick();
        ShareSteps.tapShareCell("新浪微博");
        WBAuthActivity weibo = TestSupport.open(TestSupport.nextStarted(detail));
        ShareSteps.answer(WEIBO, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(weibo.isFinishing());
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertFalse(ShareSteps.logged("share =>"));
    }

    @Test
    public void candidateToWeChatFriends() {
        VoteCandidateDetailAct candidate = ShareSteps.candidate("1", 0);
        // the vote shows its candidates shuffled until it ends: the page is the one tapped
        final String id = ((com.fenvilio.xgm.models.data.VoteCandidateModel) candidate.getIntent()
                .getSerializableExtra("candidate")).getId();
        candidate.findViewById(R.id.vote_candidate_detail_share).performClick();
        ShareSteps.tapShareCell("微信好友");
        TestSupport.waitFor(() -> ShareSteps.logged("handed to WeChat to a friend: page "
                + Constants.BASE_URL + "/weixin/candidate/" + id));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bazaarPostToWeChatMoments() {
        BazaarDetailAct post = ShareSteps.bazaarPost("1", "出二手单反相机");
        post.findViewById(R.id.bazaardetail_icon_share).performClick();
        ShareSteps.tapShareCell("微信朋友圈");
        TestSupport.waitFor(() -> ShareSteps.logged("handed to WeChat to moments: page "
                + Constants.BASE_URL + "/weixin/bazaar/1/share"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureToQQ() {
        BazaarDetailAct post = ShareSteps.bazaarPost("1", "出二手单反相机");
        Activity viewer = ShareSteps.tapPicture(post, R.id.bazaardetail_viewpager);
        viewer.findViewById(R.id.text_share).performClick();
        ShareSteps.tapShareCell("QQ空间");
        final QQShareActivity qq = TestSupport.open(TestSupport.nextStarted(viewer));
        ShareSteps.answer(QQ_SIGN_IN, DialogInterface.BUTTON_POSITIVE);
        // shared as the app's default link, with the picture as its thumbnail
        assertTrue(ShareSteps.message(QQ_SHARE).endsWith("http://www.campus-share.example"));
        assertTrue(ShareSteps.logged("/images/b1_1.png?width=400"));
        ShareSteps.answer(QQ_SHARE, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> qq.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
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
        StubServer.stop();
        picture.findViewById(R.id.share_icon).performClick();
        ShareSteps.tapShareCell("微信朋友圈");
        TestSupport.waitFor(() -> "图片获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShareSteps.logged("handed to WeChat"));
    }

    @Test
    public void qqSignInCancelled() {
        Activity viewer = ShareSteps.tapPicture(ShareSteps.bazaarPost("1", "出二手单反相机"), R.id.bazaardetail_viewpager);
        viewer.findViewById(R.id.text_share).performClick();
        ShareSteps.tapShareCell("QQ空间");
        QQShareActivity qq = TestSupport.open(TestSupport.nextStarted(viewer));
        ShareSteps.answer(QQ_SIGN_IN, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("onCancel: ", ShadowToast.getTextOfLatestToast());
        // nothing is shared, and the (empty) share screen stays until the person goes back
        assertFalse(ShareSteps.logged("shareType:"));
        assertFalse(qq.isFinishing());
    }

    @Test
    public void qqKeepsItsSignInAndCancelledShareCloses() {
        Activity viewer = ShareSteps.tapPicture(ShareSteps.bazaarPost("1", "出二手单反相机"), R.id.bazaardetail_viewpager);
        viewer.findViewById(R.id.text_share).performClick();
        ShareSteps.tapShareCell("QQ空间");
        QQShareActivity first = TestSupport.open(TestSupport.nextStarted(viewer));
        ShareSteps.answer(QQ_SIGN_IN, DialogInterface.BUTTON_POSITIVE);
        ShareSteps.answer(QQ_SHARE, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

        ShareSteps.tapShareCell("QQ空间");
        TestSupport.open(TestSupport.nextStarted(viewer));
        // the saved sign-in is used: straight to the share question
        assertTrue(ShareSteps.question(QQ_SHARE).isShowing());
    }
}
