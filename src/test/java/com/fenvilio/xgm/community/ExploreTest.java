package com.fenvilio.xgm.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.JoinComQuestionAct;
import com.fenvilio.xgm.views.home.JoinComUInfoAct;
import com.fenvilio.xgm.views.user.CommunityHomeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void explore() throws Exception {
        CommunitySteps.login("13800000003");
        final CommunityHomeAct home = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CommunityHomeAct.class).putExtra("creatorid", "1"));
        CommunitySteps.waitForText(home, R.id.commhome_tv_comname, "北大摄影协会");
        CommunitySteps.waitForText(home, R.id.text_joincom, "正在审核");
        TestSupport.runClock(1000);
        System.out.println("acts: " + ((TextView) home.findViewById(R.id.chome_tv_actnum)).getText() + " rows " + ((ListView) home.findViewById(R.id.commhome_listview)).getCount());
        home.findViewById(R.id.commhome_layout_joincom).performClick();
        System.out.println("dialog: " + CommunitySteps.dialogText());
        CommunitySteps.confirm();
        JoinComUInfoAct info = TestSupport.open(TestSupport.nextStarted(home));
        System.out.println("extras " + info.getIntent().getExtras());
        final JoinComQuestionAct q = CommunitySteps.follow(info, R.id.topbar_next_txt);
        System.out.println("q extras " + q.getIntent().getExtras());
        final android.view.ViewGroup box = (android.view.ViewGroup) q.findViewById(R.id.question_layout);
        TestSupport.waitFor(() -> box.getChildCount() > 0);
        System.out.println("q1: " + ((TextView) box.findViewById(R.id.question_tv_question)).getText());
        q.findViewById(R.id.topbar_next_txt).performClick();
        System.out.println("unanswered: " + CommunitySteps.dialogText());
        ((android.view.ViewGroup) box.findViewById(R.id.question_layout_single)).getChildAt(1).performClick();
        q.findViewById(R.id.topbar_next_txt).performClick();
        System.out.println("q2: " + ((TextView) box.findViewById(R.id.question_tv_question)).getText());
        android.view.ViewGroup multi = (android.view.ViewGroup) box.findViewById(R.id.question_layout_multiChoice);
        multi.getChildAt(0).performClick();
        multi.getChildAt(2).performClick();
        q.findViewById(R.id.topbar_next_txt).performClick();
        System.out.println("q3: " + ((TextView) box.findViewById(R.id.question_tv_question)).getText());
        ((android.widget.EditText) box.findViewById(R.id.question_et_answer)).setText("我喜欢拍照");
        q.findViewById(R.id.topbar_next_txt).performClick();
        System.out.println("q4: " + ((TextView) box.findViewById(R.id.question_tv_question)).getText());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        box.findViewById(R.id.question_upload_img).performClick();
        android.app.AlertDialog pick = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.robolectric.Shadows.shadowOf(pick).clickOnItem(0);
        Intent gallery = TestSupport.nextStarted(q);
        System.out.println("gallery " + gallery);
        java.io.File png = new java.io.File(q.getCacheDir(), "work.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(png);
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        org.robolectric.Shadows.shadowOf(q).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        Intent select = TestSupport.nextStarted(q);
        System.out.println("select " + select + select.getExtras());
        org.robolectric.Shadows.shadowOf(q).receiveResult(select, android.app.Activity.RESULT_OK, new Intent().putExtra("resultUri", android.net.Uri.fromFile(png)));
        TestSupport.waitFor(() -> "上传图片成功！".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        q.findViewById(R.id.topbar_next_txt).performClick();
        TestSupport.waitFor(() -> "提交成功，请等待审核！".equals(CommunitySteps.dialogText()));
        System.out.println("reg " + CommunitySteps.row("registrations", 2));
    }
}
