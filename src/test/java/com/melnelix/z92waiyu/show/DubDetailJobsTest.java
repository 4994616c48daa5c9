package com.melnelix.z92waiyu.show;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.dynamic.activity.DynamicReportActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.service.DubDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DubDetailJobsTest extends DubbingTestCase {

    private static Activity dub(String dubId) {
        return open(UserDubVideoDetailActivity.class, UserDubVideoDetailActivity.createIntent(RuntimeEnvironment.getApplication(), dubId));
    }

    private static boolean stored(String collection, String field, String value) {
        return StubServer.store().rows(collection).stream()
                .anyMatch(r -> "4".equals(String.valueOf(r.get("userId"))) && value.equals(String.valueOf(r.get(field))));
    }

    /** The comment row of the list that shows text, on screen. */
    private static View comment(RecyclerView comments, String text) {
        for (int i = 0; i < comments.getAdapter().getItemCount(); i++) {
            View row = rowOf(comments, i);
            if (texts(row).contains(text)) return row;
        }
        throw new AssertionError("no comment " + text + " in\n" + rows(comments));
    }

    /** The user watches Ming's dub, praises it, follows Ming and comments with a quick phrase: each shows at once and is kept. */
    @Test
    public void watchingADubTakesPraiseFollowAndComment() {
        login();
        Activity dub = dub("1");
        TextView praises = dub.findViewById(R.id.praiseCountTv);
        assertEquals("2", praises.getText().toString());
        tap(dub.findViewById(R.id.praiseLayout));
        assertEquals("3", praises.getText().toString());
        tap(dub.findViewById(R.id.followButton));
        assertEquals("已关注", ((TextView) dub.findViewById(R.id.followButton)).getText().toString());
        tap(dub.findViewById(R.id.commentBar));
        press(topDialog(), "配得真好！Well done!");
        tap(topDialog().findViewById(R.id.tv_send));

        assertTrue(waitFor(() -> rows(dub.findViewById(R.id.rcv_comment_list)).contains("配得真好！Well done!")));
        assertTrue(stored("dubPraises", "dubId", "1"));
        assertTrue(stored("follows", "followId", "1"));
        assertTrue(lastNotice(1), lastNotice(1).contains("\"content\":\"配得真好！Well done!\""));
    }

    /** A second praise takes the first back; a blank comment is not sent. */
    @Test
    public void praiseTogglesAndBlankCommentsStay() {
        login();
        Activity dub = dub("1");
        tap(dub.findViewById(R.id.praiseLayout));
        tap(dub.findViewById(R.id.praiseLayout));
        assertEquals("2", ((TextView) dub.findViewById(R.id.praiseCountTv)).getText().toString());
        assertFalse(stored("dubPraises", "dubId", "1"));

        int comments = StubServer.store().rows("dubComments").size();
        tap(dub.findViewById(R.id.commentBar));
        ((EditText) topDialog().findViewById(R.id.et_content)).setText("   ");
        tap(topDialog().findViewById(R.id.tv_send));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(comments, StubServer.store().rows("dubComments").size());
    }

    /** On his own dub: the user praises Lily's comment, then deletes it as the dub's author; both are kept. */
    @Test
    public void theAuthorPraisesThenDeletesACommentOnHisDub() {
        StubServer.store().rows("dubs").add(row("dubId", 20, "videoId", 1, "createId", 4, "filePath", "/media/dub/d20.mp4"));
        StubServer.store().rows("dubComments").add(row("commentId", 20, "dubId", 20, "createId", 2, "commentText", "好听 Nice"));
        login();
        Activity dub = dub("20");
        RecyclerView comments = dub.findViewById(R.id.rcv_comment_list);
        tap(comment(comments, "好听 Nice").findViewById(R.id.ll_reply));
        assertEquals("1", ((TextView) comment(comments, "好听 Nice").findViewById(R.id.tv_praise_count_8d6)).getText().toString());
        assertTrue(stored("dubCommentPraises", "commentId", "20"));

        comment(comments, "好听 Nice").performLongClick();
        tap(popup().findViewById(R.id.delete_tv));
        assertEquals("删除评论成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(comments).contains("好听 Nice"));
        assertNull(StubServer.store().byKey("dubComments", 20));
    }

    /** The user reports Lily's comment on Ming's dub from its menu, picks a reason and is told it is under review. */
    @Test
    public void reportADubComment() {
        login();
        Activity dub = dub("1");
        comment(dub.findViewById(R.id.rcv_comment_list), "太棒了！Great job!").performLongClick();
        tap(popup().findViewById(R.id.report_tv));
        DynamicReportActivity report = (DynamicReportActivity) next(dub);
        tap(report.optionItem2);
        tap(report.submitButton);
        confirm();

        assertTrue(texts(topDialog()).contains("已提交审核"));
        assertTrue(stored("reports", "commentId", "1"));
    }

    /** The user downloads a free dub: the download service fetches its video and the page says where it was saved. */
    @Test
    public void downloadingADubSavesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        login();
        Activity dub = dub("1");
        press(dub.getWindow().getDecorView(), "下载");
        assertTrue(texts(topDialog()).contains("下载到本地"));
        confirm();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(download.getStringExtra("filePath").endsWith("/media/dub/d1.mp4"));
        Robolectric.buildService(DubDownloadService.class, download).create().startCommand(0, 1);

        assertTrue(waitFor(() -> texts(topDialog()).contains("作品视频下载成功")));
    }

    /** The user leaves the app while a dub downloads: the service still saves it and says where. */
    @Test
    public void aDubDownloadedAfterLeavingTheAppIsSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        login();
        Activity dub = dub("1");
        press(dub.getWindow().getDecorView(), "下载");
        confirm();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
        Robolectric.buildService(DubDownloadService.class, download).create().startCommand(0, 1);

        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("作品视频下载成功")));
    }

    /** A dub that costs points is not downloaded for a user short of them: he is told and sent to his points. */
    @Test
    public void aPricedDubNeedsPoints() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        login();
        Activity dub = dub("4");
        press(dub.getWindow().getDecorView(), "下载");
        confirm();

        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(MyIntegralActivity.class.getName(), shadowOf(dub).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user who has earned the privilege recommends a dub as hot work and finds it among his recommendations. */
    @Test
    public void aQualifiedUserRecommendsADub() {
        StubServer.store().rows("users").get(3).put("userLevel", 10);
        login();
        open(IndexActivity.class);
        Activity dub = dub("1");
        press(dub.getWindow().getDecorView(), "推荐");
        confirm();

        List<Map<String, Object>> audits = StubServer.store().rows("hotDubAudits");
        assertEquals(1, audits.get(audits.size() - 1).get("dubId"));
        assertEquals(4, audits.get(audits.size() - 1).get("createId"));
        Activity mine = open(UserDubRecommendActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDubRecommendActivity.class));
        assertTrue(texts(mine).contains("狮子王片段 Lion cub"));
    }

    /** A user without the privilege is offered no recommendation on the player. */
    @Test
    public void anUnqualifiedUserCantRecommend() {
        login();
        open(IndexActivity.class);
        Activity dub = dub("1");

        assertFalse(texts(dub).contains("推荐\n"));
    }
}
