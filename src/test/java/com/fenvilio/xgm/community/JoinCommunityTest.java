/*
 * Walks the join flow for a community, from the activity card's join button or the home's join
 * row. The flow goes to the profile page JoinComUInfoAct, whose next button opens
 * JoinComQuestionAct with one question per page. Answers are given through CommunitySteps by
 * choosing options, filling the text answer and uploading a picture. Submitting on the last page
 * leaves a PENDING registration on the stub server, with the answers in question order. Other
 * tests cover each question kind's refusal tip, resuming a form at its saved step, reapplying
 * while under review, and a community that is not recruiting.
 */
package com.fenvilio.xgm.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.JoinComQuestionAct;
import com.fenvilio.xgm.views.home.JoinComUInfoAct;
import com.fenvilio.xgm.views.user.CommunityHomeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Joining a community — the profile page, then its questions one per page, then a pending registration. */
@RunWith(RobolectricTestRunner.class)
public class JoinCommunityTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    private static DetailActivity openDetail(String actId) {
        // Opens the detail as the home page does, waits for the host community's name, then lets
        // 500 ms of scheduled work run before returning.
        DetailActivity detail = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("actId", actId).putExtra("className", "HomePageAct"));
        CommunitySteps.waitForText(detail, R.id.detail_tv_corporation, "北大摄影协会");
        TestSupport.runClock(500);
        return detail;
    }

    private static CommunityHomeAct openHome(String communityId, String name) {
        // The community is chosen by its id in the creatorid extra; the name wait confirms which
        // one loaded.
        CommunityHomeAct home = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CommunityHomeAct.class)
                .putExtra("creatorid", communityId));
        CommunitySteps.waitForText(home, R.id.commhome_tv_comname, name);
        TestSupport.runClock(500);
        return home;
    }

    /** From the home's join row (no registration yet) through the profile page to the first question. */
    private static JoinComQuestionAct questionsFromHome(String communityId, String name) {
        // Used for users with no registration at the community, whose join row goes straight to
        // the profile page.
        JoinComUInfoAct profile = CommunitySteps.follow(openHome(communityId, name), R.id.commhome_layout_joincom);
        return CommunitySteps.follow(profile, R.id.topbar_next_txt);
    }

    @Test
    public void joinFromTheActivityCardLeavesAPendingRegistration() throws Exception {
        CommunitySteps.login("13800000005");
        DetailActivity detail = openDetail("2");
        JoinComUInfoAct profile = CommunitySteps.follow(detail, R.id.item_detailplug_join_btn);
        // The profile page comes prefilled from user 5's stored profile.
        assertEquals("周辩", ((EditText) profile.findViewById(R.id.uinfo_et_realname)).getText().toString());
        JoinComQuestionAct q = CommunitySteps.follow(profile, R.id.topbar_next_txt);
        // Moving past the profile page writes the sex to user 5's row, here MALE.
        assertEquals("MALE", CommunitySteps.row("users", 5).s("sex"));

        CommunitySteps.waitForQuestion(q, "你玩摄影多久了？");
        assertEquals("单选", ((TextView) q.findViewById(R.id.question_tv_type)).getText().toString());
        // Option 1 of the single-choice question; it is stored below as [一到三年].
        CommunitySteps.choose(q, R.id.question_layout_single, 1);
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "你喜欢拍什么？");
        // Options 0 and 2 of the multiple-choice question, stored as [人像, 街拍].
        CommunitySteps.choose(q, R.id.question_layout_multiChoice, 0);
        CommunitySteps.choose(q, R.id.question_layout_multiChoice, 2);
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "简单介绍一下你自己吧");
        ((EditText) q.findViewById(R.id.question_et_answer)).setText("辩手也爱拍照");
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "上传一张你满意的作品");
        CommunitySteps.uploadPicture(q);
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForDialog("提交成功，请等待审核！");

        Row reg = CommunitySteps.registration("1", "5");
        assertEquals("PENDING", reg.s("status"));
        // answers holds one map per question, in page order. Choice answers are lists, hence the
        // bracketed strings, while the text answer is a plain string.
        List<?> answers = (List<?>) reg.get("answers");
        assertEquals("[一到三年]", String.valueOf(((Map<?, ?>) answers.get(0)).get("answer")));
        assertEquals("[人像, 街拍]", String.valueOf(((Map<?, ?>) answers.get(1)).get("answer")));
        assertEquals("辩手也爱拍照", ((Map<?, ?>) answers.get(2)).get("answer"));
        // The picture answer is a list whose first entry is an /images/ path, and the server must
        // hold bytes for that path.
        String picture = String.valueOf(((List<?>) ((Map<?, ?>) answers.get(3)).get("answer")).get(0));
        assertFalse(CommunitySteps.image(picture) == null);

        // the activity's card now shows the registration under review
        CommunitySteps.waitForText(openDetail("2"), R.id.item_detailplug_join_btn, "正在审核");
    }

    @Test
    public void theTopBarArrowSavesSexAsTheTextButtonDoes() {
        CommunitySteps.login("13800000002");
        JoinComUInfoAct profile = CommunitySteps.follow(openHome("1", "北大摄影协会"), R.id.commhome_layout_joincom);
        // Uses the arrow image instead of the text button; user 2's sex must still be saved, as
        // FEMALE.
        CommunitySteps.follow(profile, R.id.topbar_next_img);
        assertEquals("FEMALE", CommunitySteps.row("users", 2).s("sex"));
    }

    @Test
    public void reapplyingFromTheHomeAsksTheSameCommunitysQuestions() {
        CommunitySteps.login("13800000003");
        CommunityHomeAct home = openHome("1", "北大摄影协会");
        // User 3 already has a registration under review with community 1.
        CommunitySteps.waitForText(home, R.id.text_joincom, "正在审核");
        home.findViewById(R.id.commhome_layout_joincom).performClick();
        // The click first shows a tip dialog; only after it is confirmed does the home start the
        // profile page.
        assertEquals("亲，团长还没看见您，您需要靠得再近一点，再报一次名吧！：-p", CommunitySteps.dialogText());
        CommunitySteps.confirm();
        JoinComUInfoAct profile = CommunitySteps.next(home);
        // The profile page gets the community id as communityId, so the questions that follow are
        // community 1's.
        assertEquals("1", profile.getIntent().getStringExtra("communityId"));
        JoinComQuestionAct q = CommunitySteps.follow(profile, R.id.topbar_next_txt);
        CommunitySteps.waitForQuestion(q, "你玩摄影多久了？");
    }

    @Test
    public void aQuestionLeftUnansweredIsRefusedWithItsKindsTip() {
        CommunitySteps.login("13800000005");
        JoinComQuestionAct q = questionsFromHome("1", "北大摄影协会");
        CommunitySteps.waitForQuestion(q, "你玩摄影多久了？");
        // Next with no option chosen is refused with the choice tip, and the page stays on the
        // question.
        CommunitySteps.nextQuestion(q);
        assertEquals("选择恐惧症？^_^", CommunitySteps.dialogText());
        CommunitySteps.choose(q, R.id.question_layout_single, 0);
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "你喜欢拍什么？");
        CommunitySteps.choose(q, R.id.question_layout_multiChoice, 1);
        // Tapping option 1 twice deselects it, leaving no choice, so the multiple-choice question
        // gets the same tip.
        CommunitySteps.choose(q, R.id.question_layout_multiChoice, 1);
        CommunitySteps.nextQuestion(q);
        assertEquals("选择恐惧症？^_^", CommunitySteps.dialogText());
        CommunitySteps.choose(q, R.id.question_layout_multiChoice, 3);
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "简单介绍一下你自己吧");
        ((EditText) q.findViewById(R.id.question_et_answer)).setText("  ");
        CommunitySteps.nextQuestion(q);
        assertEquals("简答题不能为空，谢谢", CommunitySteps.dialogText());
        ((EditText) q.findViewById(R.id.question_et_answer)).setText("你好");
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "上传一张你满意的作品");
        // Next on the picture question without an upload gets the picture tip, and no registration
        // is created.
        CommunitySteps.nextQuestion(q);
        assertEquals("这么一丢丢流量，奔放一点来一张吧~", CommunitySteps.dialogText());
        assertNull(CommunitySteps.registration("1", "5"));
    }

    @Test
    public void answersAreKeptAndTheFormResumesAtTheSavedStep() throws Exception {
        CommunitySteps.login("13800000005");
        JoinComQuestionAct q = questionsFromHome("1", "北大摄影协会");
        CommunitySteps.waitForQuestion(q, "你玩摄影多久了？");
        // Option 2 is stored as [三年以上]; multiple-choice option 1 below is stored as [风光].
        CommunitySteps.choose(q, R.id.question_layout_single, 2);
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "你喜欢拍什么？");
        CommunitySteps.choose(q, R.id.question_layout_multiChoice, 1);
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "简单介绍一下你自己吧");
        // Leaving at the third question keeps the first two answers.
        q.onBackPressed();

        JoinComQuestionAct again = questionsFromHome("1", "北大摄影协会");
        // Reopening the flow resumes at the third question rather than the first.
        CommunitySteps.waitForQuestion(again, "简单介绍一下你自己吧");
        ((EditText) again.findViewById(R.id.question_et_answer)).setText("继续填写");
        CommunitySteps.nextQuestion(again);
        CommunitySteps.waitForQuestion(again, "上传一张你满意的作品");
        CommunitySteps.uploadPicture(again);
        CommunitySteps.nextQuestion(again);
        CommunitySteps.waitForDialog("提交成功，请等待审核！");
        List<?> answers = (List<?>) CommunitySteps.registration("1", "5").get("answers");
        // The answers given before leaving are part of the submitted registration.
        assertEquals("[三年以上]", String.valueOf(((Map<?, ?>) answers.get(0)).get("answer")));
        assertEquals("[风光]", String.valueOf(((Map<?, ?>) answers.get(1)).get("answer")));
        assertEquals("继续填写", ((Map<?, ?>) answers.get(2)).get("answer"));
    }

    @Test
    public void aQuestionAnsweredOnAResumedFormIsNotAskedAgain() {
        CommunitySteps.login("13800000005");
        JoinComQuestionAct q = questionsFromHome("1", "北大摄影协会");
        CommunitySteps.waitForQuestion(q, "你玩摄影多久了？");
        CommunitySteps.choose(q, R.id.question_layout_single, 0);
        CommunitySteps.nextQuestion(q);
        CommunitySteps.waitForQuestion(q, "你喜欢拍什么？");
        q.onBackPressed();

        JoinComQuestionAct again = questionsFromHome("1", "北大摄影协会");
        // The second opening resumes at question two, where the first one left off.
        CommunitySteps.waitForQuestion(again, "你喜欢拍什么？");
        CommunitySteps.choose(again, R.id.question_layout_multiChoice, 0);
        CommunitySteps.nextQuestion(again);
        CommunitySteps.waitForQuestion(again, "简单介绍一下你自己吧");
        again.onBackPressed();

        final JoinComQuestionAct third = questionsFromHome("1", "北大摄影协会");
        // Waits only until the page shows some question, then reads the first one shown, so
        // opening at any earlier question fails here.
        TestSupport.waitFor(() -> third.findViewById(R.id.question_tv_question) != null);
        assertEquals("简单介绍一下你自己吧", ((TextView) third.findViewById(R.id.question_tv_question)).getText().toString());
    }

    @Test
    public void aCommunityThatIsNotRecruitingSaysSo() {
        CommunitySteps.login("13800000005");
        // Community 2 is not recruiting, so its join row answers with a tip dialog.
        CommunityHomeAct home = openHome("2", "北大街舞社");
        home.findViewById(R.id.commhome_layout_joincom).performClick();
        assertEquals("社团还没开始招新，请耐心等待", CommunitySteps.dialogText());
    }
}
