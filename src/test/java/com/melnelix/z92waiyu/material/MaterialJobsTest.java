package com.melnelix.z92waiyu.material;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.material.activity.ElementReviewActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MaterialJobsTest extends AppTestCase {

    /** Clips last 30 s. */
    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** J73: a reviewer claims a task on the task square, starts it from my tasks, reviews its clip and submits the task. */
    @Test
    public void reviewTasks() {
        login();
        MaterialMainActivity main = open(MaterialMainActivity.class);
        main.viewPager.setCurrentItem(1);
        settle();
        RecyclerView square = list(main.fragments.get(1).getView());
        press(row(square, "待审素材"), "领取审校任务");
        assertEquals("成功领取任务!", ShadowToast.getTextOfLatestToast());
        main.viewPager.setCurrentItem(2);
        settle();
        tap(row(list(main.fragments.get(2).getView()), "待审素材"));
        Activity album = next(main);
        assertTrue(rows(list(album)), rows(list(album)).contains("示例素材 A sample clip\n未审校"));
        press(album.getWindow().getDecorView(), "开始审校任务");
        Intent review = shadowOf(album).getNextStartedActivity();
        assertEquals(ElementReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1", review.getBundleExtra("data").getString("elementId"));

        Activity verdict = open(ReviewResultActivity.class, ReviewResultActivity.createIntent(RuntimeEnvironment.getApplication(), "示例素材 A sample clip", "1", "", "1"));
        tap(verdict.findViewById(R.id.skipButton));
        album = open(TaskAlbumDetailActivity.class, TaskAlbumDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "1", "1"));
        press(album.getWindow().getDecorView(), "提交审校任务");
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        MaterialMainActivity again = open(MaterialMainActivity.class);
        again.viewPager.setCurrentItem(2);
        settle();
        assertTrue(rows(list(again.fragments.get(2).getView())).contains("任务已完成"));
    }

    /** J74: the talent ranking lists the material makers; the user follows one and the button says so. */
    @Test
    public void talentRanking() {
        login();
        Activity rank = open(MaterialTalentRankActivity.class);
        View teacher = row(list(rank), "配音老师 Teacher");
        assertTrue(texts(teacher), texts(teacher).contains("+关注"));
        tap(rowOf(list(rank), 1).findViewById(R.id.tv_follow_button_912));
        assertTrue(texts(rowOf(list(rank), 1)), texts(rowOf(list(rank), 1)).contains("已关注"));
        assertTrue(texts(row(list(open(MaterialTalentRankActivity.class)), "配音老师 Teacher")).contains("已关注"));
    }

    /**
     * J71: the maker picks a local video, names and describes it, picks its language, cuts it and
     * goes on to the screen that adds roles and lines (the device's codec is Robolectric's).
     */
    @Test
    public void makeMaterialFromVideo() throws Exception {
        login();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4");
        Files.write(video.toPath(), new byte[4096]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[1024]);
        MaterialProductionListActivity production = open(MaterialProductionListActivity.class);
        tap(production.findViewById(R.id.upload_the_video_button));
        shadowOf(production).receiveResult(shadowOf(production).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        Activity crop = next(production);
        tap(crop.findViewById(R.id.edit_title));
        ((EditText) topDialog().findViewById(R.id.et)).setText("假期 Holiday");
        press(topDialog(), "完成");
        tap(crop.findViewById(R.id.edit_description));
        ((EditText) topDialog().findViewById(R.id.et)).setText("自己拍的假期视频 My holiday");
        press(topDialog(), "完成");
        tap(crop.findViewById(R.id.rl_language_selector));
        tap(crop.findViewById(R.id.rl_language_selector));
        tap(popup().findViewById(R.id.tv_ok));
        tap(crop.findViewById(R.id.btn_commit));
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        assertEquals("裁剪完成!", ShadowToast.getTextOfLatestToast());
        MaterialSubtitleRoleEditActivity edit = (MaterialSubtitleRoleEditActivity) next(crop);
        assertEquals("假期 Holiday", edit.materialEntity.getElementName());
        assertEquals("1", edit.materialEntity.getLanguageId());
        assertTrue(new File(edit.materialEntity.getVideoPath()).length() > 0);
        assertTrue(texts(edit), texts(edit).contains("逐句添加角色/台词"));
    }

    /** J72: my materials list what I made with its roles and state; a published one opens its clip. */
    @Test
    public void myMaterials() {
        login();
        MaterialProductionListActivity production = open(MaterialProductionListActivity.class);
        press(production.getWindow().getDecorView(), "我的素材");
        RecyclerView mine = production.findViewById(R.id.recyclerView);
        View clip = row(mine, "我的素材 My clip");
        assertTrue(texts(clip), texts(clip).contains("角色：店员 Clerk（女）") && texts(clip).contains("已发布"));
        tap(clip);
        Intent detail = shadowOf(production).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("video_id"));
    }
}
