/*
 * Robolectric tests of the material workflow: reviewers claiming and judging clip tasks, the
 * talent ranking, making a material from a local video, the review rules and the maker's own list.
 * Each test drives real screens, answers picker and image-selection requests with receiveResult,
 * and checks both the visible text and what StubServer stored. Some screens a flow would reach are
 * opened straight from their createIntent factories, so the test can choose the task or album it
 * works on. soundsPlay runs before every test, so MediaPlayer sources prepare with a fixed length.
 */
package com.melnelix.z92waiyu.material;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.material.activity.ElementReviewActivity;
import com.melnelix.z92waiyu.material.activity.MaterialAuditInstructionsActivity;
import com.melnelix.z92waiyu.material.activity.MaterialMainActivity;
import com.melnelix.z92waiyu.material.activity.MaterialProductionListActivity;
import com.melnelix.z92waiyu.material.activity.MaterialSubtitleRoleEditActivity;
import com.melnelix.z92waiyu.material.activity.MaterialTalentRankActivity;
import com.melnelix.z92waiyu.material.activity.ReviewResultActivity;
import com.melnelix.z92waiyu.material.activity.TaskAlbumDetailActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MaterialJobsTest extends AppTestCase {

    /** Clips last 30 s. */
    @Before
    public void soundsPlay() {
        // MediaInfo takes the duration in milliseconds and a preparation delay, here none, and the
        // provider answers the same for every data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** A reviewer claims a task on the task square (and two more at once), starts it from my tasks, rejects its clip for two reasons and submits the task with them. */
    @Test
    public void reviewTasks() {
        login();
        // Two more sets with setStatus "-1" give the square the extra rows claimed below, in
        // addition to the first.
        StubServer.store().rows("elementSets").add(new HashMap<>(Map.of("setId", 2, "setName", "新片段 New clips", "setStatus", "-1")));
        StubServer.store().rows("elementSets").add(new HashMap<>(Map.of("setId", 3, "setName", "短片 Short clips", "setStatus", "-1")));
        MaterialMainActivity main = open(MaterialMainActivity.class);
        main.viewPager.setCurrentItem(1);
        settle();
        // Pager page 1 holds the task square and page 2 holds my tasks; list finds the
        // RecyclerView inside each fragment's view.
        RecyclerView square = list(main.fragments.get(1).getView());
        press(row(square, "待审素材"), "领取审校任务");
        assertEquals("成功领取任务!", ShadowToast.getTextOfLatestToast());
        // Tapping the statusText of rows 0 and 1 claims those too; afterwards no row may still
        // offer the claim text.
        View newest = rowOf(square, 0).findViewById(R.id.statusText), older = rowOf(square, 1).findViewById(R.id.statusText);
        newest.performClick();
        older.performClick();
        settle();
        assertTrue(rows(square), !rows(square).contains("领取审校任务"));
        main.viewPager.setCurrentItem(2);
        settle();
        tap(row(list(main.fragments.get(2).getView()), "待审素材"));
        Activity album = next(main);
        // A row's texts come back joined by newlines, so the clip name followed directly by "未审校"
        // ties that status to that clip.
        assertTrue(rows(list(album)), rows(list(album)).contains("示例素材 A sample clip\n未审校"));
        press(album.getWindow().getDecorView(), "开始审校任务");
        Activity review = next(album);
        assertTrue(review instanceof ElementReviewActivity);
        assertTrue(texts(review), texts(review).contains("示例素材 A sample clip") && texts(review).contains("Hey, look at me!"));

        // The verdict screen is opened directly from its factory with the clip's name and ids,
        // rather than from the review screen.
        Activity verdict = open(ReviewResultActivity.class, ReviewResultActivity.createIntent(RuntimeEnvironment.getApplication(), "示例素材 A sample clip", "1", "", "1"));
        tap(verdict.findViewById(R.id.rejectButton));
        // Reasons 1 and 3 are ticked in the popup; the stored rejectDesc must later hold
        // rejectReason 1 and rejectReason 3.
        tap(popup().findViewById(R.id.reason1Layout));
        tap(popup().findViewById(R.id.reason3Layout));
        tap(popup().findViewById(R.id.confirmButton));
        // The album is reopened from its factory for task 1, so it reflects the verdict before the
        // task is submitted.
        album = open(TaskAlbumDetailActivity.class, TaskAlbumDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "1", "1"));
        press(album.getWindow().getDecorView(), "提交审校任务");
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        // rejectDesc is read as text, whatever type the store holds, and searched for each
        // reason's JSON pair.
        String reasons = String.valueOf(StubServer.store().byKey("elementSets", 1).get("rejectDesc"));
        assertTrue(reasons, reasons.contains("\"rejectReason\":1") && reasons.contains("\"rejectReason\":3"));
        // A new main screen is opened so that my tasks reloads and shows the finished state.
        MaterialMainActivity again = open(MaterialMainActivity.class);
        again.viewPager.setCurrentItem(2);
        settle();
        assertTrue(rows(list(again.fragments.get(2).getView())).contains("任务已完成"));
    }

    /** The talent ranking lists the material makers; the user follows one and the button says so. */
    @Test
    public void talentRanking() {
        login();
        Activity rank = open(MaterialTalentRankActivity.class);
        View teacher = row(list(rank), "配音老师 Teacher");
        assertTrue(texts(teacher), texts(teacher).contains("+关注"));
        // Row 1 is followed by position, while the other checks find the teacher by name, so they
        // agree only while the teacher is the second row.
        tap(rowOf(list(rank), 1).findViewById(R.id.tv_follow_button_912));
        assertTrue(texts(rowOf(list(rank), 1)), texts(rowOf(list(rank), 1)).contains("已关注"));
        // A fresh ranking screen must also show the follow, which proves it was stored and not
        // only drawn on the button.
        assertTrue(texts(row(list(open(MaterialTalentRankActivity.class)), "配音老师 Teacher")).contains("已关注"));
    }

    /**
     * The maker picks a local video, names and describes it, labels it, picks its language and cuts
     * it; in the editor marks a stretch of the timeline, writes its line, adds a role with a timbre, picks
     * a cover from the device and submits: the material is stored for review (the codec is Robolectric's).
     */
    @Test
    public void makeMaterialFromVideo() throws Exception {
        login();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4");
        Files.write(video.toPath(), new byte[4096]);
        // ShadowMediaExtractor then reports one video/avc track of 320 by 240 for that file's
        // path, with 1024 bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[1024]);
        MaterialProductionListActivity production = open(MaterialProductionListActivity.class);
        tap(production.findViewById(R.id.upload_the_video_button));
        // The upload button starts a picker for a result; the test answers that exact request with
        // RESULT_OK and the video's file URI.
        shadowOf(production).receiveResult(shadowOf(production).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        Activity crop = next(production);
        tap(crop.findViewById(R.id.edit_title));
        ((EditText) topDialog().findViewById(R.id.et)).setText("假期 Holiday");
        press(topDialog(), "完成");
        tap(crop.findViewById(R.id.edit_description));
        ((EditText) topDialog().findViewById(R.id.et)).setText("自己拍的假期视频 My holiday");
        press(topDialog(), "完成");
        // The "+ 添加" row opens the label popup; picking "搞笑 Funny" and confirming adds it to the
        // label list, later stored as label id "3".
        tap(row((RecyclerView) crop.findViewById(R.id.rv_labels), "+ 添加"));
        tap(row((RecyclerView) popup().findViewById(R.id.rcv_hot_label), "搞笑 Funny"));
        tap(popup().findViewById(R.id.tv_ok));
        assertTrue(rows(crop.findViewById(R.id.rv_labels)).contains("搞笑 Funny"));
        tap(crop.findViewById(R.id.rl_language_selector));
        tap(crop.findViewById(R.id.rl_language_selector));
        tap(popup().findViewById(R.id.tv_ok));
        tap(crop.findViewById(R.id.btn_commit));
        // The commit result is awaited by polling until the crop screen queues its next activity,
        // and only then are the toast and that activity checked.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        assertEquals("裁剪完成!", ShadowToast.getTextOfLatestToast());
        MaterialSubtitleRoleEditActivity edit = (MaterialSubtitleRoleEditActivity) next(crop);
        assertTrue(texts(edit), texts(edit).contains("逐句添加角色/台词"));

        View timeline = edit.findViewById(R.id.cs_view);
        // A drag from x 400 to x 100 at height 10 marks a stretch of the timeline;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 10, 0));
        tap(edit.findViewById(R.id.tv_add));
        tap(edit.findViewById(R.id.tv_subtitle));
        ((EditText) topDialog().findViewById(R.id.et)).setText("Happy holiday!");
        press(topDialog(), "完成");
        tap(edit.findViewById(R.id.tv_role_add));
        // The role dialog's first list row is the role being added, and its own recycler holds the
        // timbre entry.
        View role = list(topDialog()).findViewHolderForAdapterPosition(0).itemView;
        ((EditText) role.findViewById(R.id.edit_role_name)).setText("导游 Guide");
        tap(row((RecyclerView) role.findViewById(R.id.recycler), "+ 添加音色"));
        tap(row((RecyclerView) popup().findViewById(R.id.rcv_timbre), "温柔御姐音 Gentle"));
        tap(row((RecyclerView) popup().findViewById(R.id.rcv_timbre_decorate), "甜美 Sweet"));
        tap(popup().findViewById(R.id.tv_ok));
        tap(topDialog().findViewById(R.id.tv_finish));
        tap(edit.findViewById(R.id.tv_text_right));
        assertTrue(rows(edit.subtitleRecycler), rows(edit.subtitleRecycler).contains("Happy holiday!"));

        tap(edit.findViewById(R.id.tv_text_right));
        tap(popup().findViewById(R.id.tv_upload_from_local));
        ImageItem cover = new ImageItem();
        cover.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg").getPath();
        Files.write(new File(cover.path).toPath(), new byte[64]);
        // The picked cover comes back with result code 1004 and a one-item list under
        // "extra_result_items"; the file was written first so its path exists.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(cover))));
        press(topDialog(), "提交");
        // The success dialog is polled for, since submission does not finish within the press
        // itself.
        assertTrue(waitFor(() -> texts(topDialog()).contains("素材上传成功")));
        press(topDialog(), "我知道了");
        assertTrue(edit.isFinishing());
        // Index 2 is where the test expects the new material in the elements rows. Its fields echo
        // each choice: the title, language 1, label "3", the role name, timbre "2" and the line
        // under key "c".
        Map<String, Object> made = StubServer.store().rows("elements").get(2);
        assertEquals("假期 Holiday", made.get("elementName"));
        assertEquals(1, made.get("languageId"));
        assertEquals(List.of("3"), made.get("labelIds"));
        Map<?, ?> rule = (Map<?, ?>) ((List<?>) made.get("rules")).get(0);
        assertEquals("导游 Guide", rule.get("ruleName"));
        assertEquals("2", ((Map<?, ?>) ((List<?>) rule.get("timbers")).get(0)).get("timberId"));
        assertEquals("Happy holiday!", ((Map<?, ?>) ((List<?>) rule.get("subTitles")).get(0)).get("c"));
    }

    /** The maker opens the review rules from the making screen; tapping the marked word shows the statement. */
    @Test
    public void readAuditRules() {
        MaterialProductionListActivity production = open(MaterialProductionListActivity.class);
        tap(production.findViewById(R.id.audit_instructions_text));
        MaterialAuditInstructionsActivity rules = (MaterialAuditInstructionsActivity) next(production);
        // The rule text is a Spanned whose plain string is checked whole; its first ClickableSpan
        // is the marked word, and its onClick opens the statement popup.
        Spanned rule = (Spanned) rules.ruleTextView.getText();
        assertEquals("素材需字幕准确，不得含违规内容 Subtitles must be exact, nothing unlawful", rule.toString());
        rule.getSpans(0, rule.length(), ClickableSpan.class)[0].onClick(rules.ruleTextView);
        assertTrue(texts(popup()), texts(popup()).contains("违规内容 Unlawful content"));
    }

    /** My materials list what I made with its roles and state; a published one opens its clip. */
    @Test
    public void myMaterials() {
        login();
        MaterialProductionListActivity production = open(MaterialProductionListActivity.class);
        // Pressing "我的素材" switches the making screen to the maker's list, read from the same
        // activity afterwards.
        press(production.getWindow().getDecorView(), "我的素材");
        RecyclerView mine = production.findViewById(R.id.recyclerView);
        View clip = row(mine, "我的素材 My clip");
        assertTrue(texts(clip), texts(clip).contains("角色：店员 Clerk（女）") && texts(clip).contains("已发布"));
        tap(clip);
        // A published clip opens the video detail screen with the clip's video_id, "2" here.
        Intent detail = shadowOf(production).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("video_id"));
    }
}
