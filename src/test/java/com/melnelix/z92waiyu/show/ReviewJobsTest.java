/*
 * Covers dub-review invitations, tips to reviewers, and hot-dub audits and pinning. Each test
 * seeds rows in the StubServer store, signs in, and drives the screens by taps, presses on
 * labelled rows and the right button of the top dialog. It then checks the latest toast, on-screen
 * text, stored rows and the newest notice a user got. Tests that need an invitation already sent
 * go through invite as the dub's author; tests that need a finished review use openMyReview.
 * loginAs switches the signed-in user partway through a test, so the inviter and the invitee can
 * each act in turn.
 */
package com.melnelix.z92waiyu.show;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.fragment.PersonalCenterFragment;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.show.activity.AuditDubWorksActivity;
import com.melnelix.z92waiyu.show.activity.AuditDubWorksListActivity;
import com.melnelix.z92waiyu.show.activity.InvitationToCommentActivity;
import com.melnelix.z92waiyu.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.txIM.activity.UserConversationActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewJobsTest extends AppTestCase {

    /** On the page of their own dub the user invites a chosen user to review it. */
    @Test
    public void inviteAReviewer() {
        // Dub 20 is owned by user 4, the account login signs in, so its detail page offers the
        // invite entry to its own author.
        StubServer.store().rows("dubs").add(new HashMap<>(Map.of("dubId", 20, "videoId", 1, "createId", 4, "filePath", "/media/dub/d20.mp4")));
        login();
        InvitationToCommentActivity invite = invite("20", "配音老师 Teacher");
        // The picker leaves out the inviting user, Demo, as a possible reviewer of their own dub.
        assertFalse(rows(invite.mRv).contains("Demo"));
        assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
        // The invitation is the only dubInvites row, because this test seeds none, so index 0 is
        // the one just sent.
        Map<String, Object> sent = StubServer.store().rows("dubInvites").get(0);
        // User 3 is 配音老师 Teacher, the row pressed in invite.
        assertEquals(3, sent.get("commentUserId"));
        assertEquals(20, sent.get("dubId"));
    }

    /** 小明 invites the user to review his dub; the user opens the invitation from the notices, accepts it and posts a scored text review, which 小明 is told of. */
    @Test
    public void acceptAnInvitationAndReview() {
        // User 1, 小明, owns dub 3 and sends the invitation; loginAs(4) then hands the session to
        // the invitee.
        loginAs(1);
        invite("3", "Demo");
        loginAs(4);
        UserConversationActivity notices = openNotices();
        assertTrue(texts(notices.chatView).contains("小明 Ming邀请你点评配音作品《龙猫 Bus stop》"));
        press(notices.chatView, "查看");
        InvitationToCommentNotifyActivity notice = (InvitationToCommentNotifyActivity) next(notices);

        tap(notice.findViewById(R.id.tv_accept));
        // Accepting asks for confirmation; the toast below only appears after the dialog's right
        // button.
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("成功接受点评邀请!", ShadowToast.getTextOfLatestToast());
        tap(notice.findViewById(R.id.tv_enter_comment));
        // tv_switch is tapped before the text field is filled, so the review goes in as text.
        tap(notice.findViewById(R.id.tv_switch));
        ((EditText) notice.findViewById(R.id.et_dub_content)).setText("发音很准 Clear pronunciation");
        tap(notice.findViewById(R.id.tv_submit));
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("点评发表成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(notice.isFinishing());
        // The review text lands on the dub's own row, dub 3, not on the invitation row.
        assertEquals("发音很准 Clear pronunciation", StubServer.store().byKey("dubs", 3).get("commentText"));
        // lastNotice(1) is the newest notice of 小明, the inviter, who is told of the review.
        assertTrue(lastNotice(1), lastNotice(1).contains("Demo点评了你的配音作品"));
    }

    /** The user declines 小明's invitation, pending with no review time; 小明's notice of it opens the invitation, which says when it was declined. */
    @Test
    public void declineAnInvitation() {
        loginAs(1);
        invite("3", "Demo");
        loginAs(4);
        UserConversationActivity notices = openNotices();
        press(notices.chatView, "查看");
        InvitationToCommentNotifyActivity notice = (InvitationToCommentNotifyActivity) next(notices);
        // While the invitation is still open, the page shows no review time.
        assertFalse(texts(notice).contains("点评时间"));
        tap(notice.findViewById(R.id.tv_reject));
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("已拒绝用户点评邀请!", ShadowToast.getTextOfLatestToast());

        // Back as 小明, the decline notice opens the same invitation page, now stamped with the
        // decline time.
        loginAs(1);
        UserConversationActivity told = openNotices();
        press(told.chatView, "查看");
        assertTrue(texts(next(told)).contains("拒绝邀请时间："));
    }

    /** The author reads the review of their dub and tips the reviewer 10 points. */
    @Test
    public void tipTheReviewer() {
        // List index 3 is the row of user 4, the one byKey("users", 4) reads back below; 50 points
        // cover the tip.
        StubServer.store().rows("users").get(3).put("integralCount", 50);
        InvitationToCommentNotifyActivity review = openMyReview();
        assertTrue(texts(review).contains("很好 Well done"));

        tap(review.findViewById(R.id.tv_reward_button));
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("您已打赏10积分", ((TextView) review.findViewById(R.id.tv_reward_txt)).getText().toString());
        // 50 - 10 = 40 left for the author; the reviewer, user 3, goes from 0 to 10.
        assertEquals(40, StubServer.store().byKey("users", 4).get("integralCount"));
        assertEquals(10, StubServer.store().byKey("users", 3).get("integralCount"));
        assertTrue(lastNotice(3), lastNotice(3).contains("Demo打赏了你10积分"));
    }

    /** The points check: without enough points the tip is refused and the user is offered the points page. */
    @Test
    public void tipNeedsPoints() {
        // Nothing tops up user 4 here, so the 10-point tip is short of points.
        InvitationToCommentNotifyActivity review = openMyReview();
        tap(review.findViewById(R.id.tv_reward_button));
        tap(topDialog().findViewById(R.id.btn_right));
        assertTrue(texts(topDialog()).contains("积分不足"));
        // The second dialog, the one saying 积分不足, sends the user to the points page with its right
        // button.
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals(MyIntegralActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        // The refused tip moves no points; the reviewer stays at 0.
        assertEquals(0, StubServer.store().byKey("users", 3).get("integralCount"));
    }

    /** A user with the audit permit opens 审核热门 in the personal centre and passes a hot-dub application. */
    @Test
    public void auditAHotDubApplication() {
        // Index 3 is user 4; the permit value "0" is what makes 审核热门 show in the personal centre.
        StubServer.store().rows("users").get(3).put("auditDubPermit", "0");
        // One application, auditId 1, for dub 5 by user 1, with auditStatus 1; the list and the
        // audit page read this row.
        StubServer.store().rows("hotDubAudits").add(new HashMap<>(Map.of("auditId", 1, "dubId", 5, "createId", 1, "auditStatus", 1, "createTime", System.currentTimeMillis())));
        // An empty drafts folder: without one the page clears the drafts database
        new File(GlobalUtil.DRAFTS_BOX_PATH).mkdirs();
        login();
        IndexActivity index = open(IndexActivity.class);
        tap(index.findViewById(R.id.homepage));
        PersonalCenterFragment me = index.homepageFragment.personalCenterFragment;
        tap(row(me.funcRecyclerView, "审核热门"));
        AuditDubWorksListActivity audits = (AuditDubWorksListActivity) next(index);
        RecyclerView list = list(audits.viewPager);
        tap(row(list, "你好 Ni hao"));
        AuditDubWorksActivity audit = (AuditDubWorksActivity) next(audits);

        tap(audit.findViewById(R.id.passButton));
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("通过", ((TextView) audit.findViewById(R.id.auditResultText)).getText().toString());
        // Passing marks dub 5 as hot.
        assertEquals(1, StubServer.store().byKey("dubs", 5).get("hot"));
    }

    /** Rejecting: the auditor picks a reason from the server's list; the application is closed with it. */
    @Test
    public void rejectAHotDubApplication() {
        // The same pending application as in the pass test; here the audit page is opened straight
        // on it.
        StubServer.store().rows("hotDubAudits").add(new HashMap<>(Map.of("auditId", 1, "dubId", 5, "createId", 1, "auditStatus", 1, "createTime", System.currentTimeMillis())));
        login();
        // The auditId is passed as the string "1", matching the seeded row's key 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuditDubWorksActivity.class).putExtra("auditId", "1");
        AuditDubWorksActivity audit = open(AuditDubWorksActivity.class, intent);
        tap(audit.findViewById(R.id.rejectButton));
        // The reasons popup lists the server's reasons; pressing one both rejects and closes the
        // application.
        press(popup(), "杂音较多 Too much noise");
        assertEquals("驳回", ((TextView) audit.findViewById(R.id.auditResultText)).getText().toString());
        // A rejected application moves to auditStatus 2, and dub 5 keeps hot 0.
        assertEquals(2, StubServer.store().byKey("hotDubAudits", 1).get("auditStatus"));
        assertEquals(0, StubServer.store().byKey("dubs", 5).get("hot"));
        // The applicant, user 1, gets a notice quoting the chosen reason.
        assertTrue(lastNotice(1), lastNotice(1).contains("未通过热门审核：杂音较多 Too much noise"));
    }

    /** Pinning: in 审核置顶 the user previews a hot work and pins it. */
    @Test
    public void pinAHotDub() {
        login();
        // The type extra 1 opens the list as 审核置顶 rather than 审核热门.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuditDubWorksListActivity.class).putExtra("type", 1);
        AuditDubWorksListActivity audits = open(AuditDubWorksListActivity.class, intent);
        tap(row(list(audits.viewPager), "咖啡店点单 Ordering coffee"));
        press(popup(), "置顶此作品");
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("置顶成功!", ShadowToast.getTextOfLatestToast());
        // Dub 2 is 咖啡店点单 Ordering coffee, the row tapped.
        assertEquals(true, StubServer.store().byKey("dubs", 2).get("isTop"));
    }

    /** On the page of dub dubId, its author invites the user named reviewer to review it. */
    private static InvitationToCommentActivity invite(String dubId, String reviewer) {
        // Runs as whichever user is signed in; that user must own the dub for the invite entry to
        // be there.
        UserDubVideoDetailActivity detail = open(UserDubVideoDetailActivity.class,
                UserDubVideoDetailActivity.createIntent(RuntimeEnvironment.getApplication(), dubId));
        tap(detail.findViewById(R.id.inviteCommentText));
        // An info dialog comes first; the reviewer picker only starts after 我知道了.
        press(topDialog(), "我知道了");
        InvitationToCommentActivity invite = (InvitationToCommentActivity) next(detail);
        // 邀请TA is pressed inside the reviewer's own row, so the invitation goes to that user.
        press(row(invite.mRv, reviewer), "邀请TA");
        tap(topDialog().findViewById(R.id.btn_right));
        // Returns the picker screen so callers can check its list and whether it is finishing.
        return invite;
    }

    /** The review of the user's dub 20 by 配音老师, opened from its notice. */
    private static InvitationToCommentNotifyActivity openMyReview() {
        // Dub 20 owned by user 4, and an invitation logId 2 to user 3 that already holds a score
        // of 95 and a text.
        StubServer.store().rows("dubs").add(new HashMap<>(Map.of("dubId", 20, "videoId", 1, "createId", 4, "filePath", "/media/dub/d20.mp4")));
        StubServer.store().rows("dubInvites").add(new HashMap<>(Map.of("logId", 2, "dubId", 20, "createId", 4, "commentUserId", 3, "commentStatus", 0,
                "score", "95", "commentText", "很好 Well done", "createTime", System.currentTimeMillis())));
        login();
        // The notice page is keyed by the invitation's logId, given as the string "2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationToCommentNotifyActivity.class).putExtra("logId", "2");
        return open(InvitationToCommentNotifyActivity.class, intent);
    }
}
