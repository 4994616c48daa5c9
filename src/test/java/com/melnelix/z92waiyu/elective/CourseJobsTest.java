package com.melnelix.z92waiyu.elective;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.elective.activity.CourseIntroduceActivity;
import com.melnelix.z92waiyu.mydownload.service.DownloaderService;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.personalCenter.activity.FinishDownloadActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseDetailActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseJobsTest extends AppTestCase {

    /** On the courses tab the user sees course cards by language and taps one to open its page. */
    @Test
    public void coursesTabShowsCardsByLanguage() {
        IndexActivity home = open(IndexActivity.class);
        home.findViewById(R.id.elective).performClick();
        settle();
        RecyclerView list = home.findViewById(R.id.course_rv);
        int card = -1;
        for (int i = 0; i < list.getAdapter().getItemCount() && card < 0; i++) {
            if (list.getAdapter().getItemViewType(i) == 2) card = i;
        }
        View row = rowOf(list, card);
        assertTrue(texts(row).contains("¥99"));
        row.performClick();
        Activity course = next(home);
        assertEquals(CourseIntroduceActivity.class, course.getClass());
        assertTrue(texts(course).contains("零基础英语"));
        course.findViewById(R.id.nav_back).performClick();
        assertTrue(course.isFinishing());
    }

    /**
     * A signed-in user who is no VIP taps the course video, chooses to try it, and after the
     * course's five trial minutes the player stops and offers VIP membership.
     */
    @Test
    public void trialPlayStopsAtTheLimitForNonVip() {
        login();
        CourseIntroduceActivity course = openCourse("1");
        assertTrue(texts(course).contains("限时特大优惠！"));
        course.findViewById(R.id.iv_course_introduce_cover).performClick();
        assertTrue(texts(topDialog()).contains("购买后您才能学习完整课程"));
        tapText(topDialog(), "我先试听");
        Intent play = shadowOf(course).getNextStartedActivity();
        assertEquals(300, play.getIntExtra("keyFrame", -1));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        MediaPlayerActivity player = open(MediaPlayerActivity.class, play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(310));
        settle();
        View trial = topDialog();
        assertTrue(texts(trial).contains("非VIP会员试听时间为5分钟"));
        tapText(trial, "马上成为VIP");
        assertEquals(ComparisonActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /** A VIP taps "VIP参加课程" on the course page: the course is added and My courses opens. */
    @Test
    public void vipAddsCourseToMyCourses() {
        makeVip();
        login();
        CourseIntroduceActivity course = openCourse("2");
        TextView action = course.findViewById(R.id.tv_course_introduce_action);
        assertEquals("VIP参加课程", action.getText().toString());
        action.performClick();
        settle();
        assertEquals(MyCourseActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StubServer.store().rows("myCourses").stream().anyMatch(r -> "2".equals(String.valueOf(r.get("courseId")))));
    }

    /** The comment tab lists the course's comments; a posted comment joins the list. */
    @Test
    public void courseCommentsListAndPost() {
        login();
        CourseIntroduceActivity course = openCourse("1");
        course.tabLayout.getTabAt(3).select();
        settle();
        View dialog = course.commentDialog.getWindow().getDecorView();
        assertTrue(texts(dialog).contains("讲得很清楚"));
        ((TextView) dialog.findViewById(R.id.et)).setText("学到了 Learnt a lot");
        dialog.findViewById(R.id.tv_send).performClick();
        settle();
        assertTrue(texts(dialog).contains("学到了 Learnt a lot"));
    }

    /** A VIP opens My courses, sees the added course, opens it and likes it. */
    @Test
    public void myCoursesListOpensDetailAndFavours() {
        makeVip();
        ownCourse("1", "0");
        login();
        MyCourseActivity mine = open(MyCourseActivity.class);
        assertTrue(texts(mine).contains("已选课程(1)"));
        View row = rowOf(mine.myCourseFragment.recyclerView, 0);
        assertTrue(texts(row).contains("零基础英语"));
        row.performClick();
        Activity detail = next(mine);
        assertEquals(MyCourseDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).contains("第二课 Lesson 2"));
        detail.findViewById(R.id.layout_my_course_detail_favour_layout).performClick();
        settle();
        assertEquals("1", ((TextView) detail.findViewById(R.id.layout_my_course_detail_favour_num)).getText().toString());
    }

    /** A VIP long-presses a course and confirms: it leaves the list and the server. */
    @Test
    public void vipDeletesCourse() {
        makeVip();
        ownCourse("1", "0");
        login();
        MyCourseActivity mine = open(MyCourseActivity.class);
        rowOf(mine.myCourseFragment.recyclerView, 0).performLongClick();
        assertTrue(texts(topDialog()).contains("您确定要删除该课程吗？"));
        tapText(topDialog(), "删除");
        assertEquals(0, mine.myCourseFragment.getCourseCount());
        assertTrue(StubServer.store().rows("myCourses").isEmpty());
    }

    /** A VIP edits My courses, selects all and deletes them at once: the list and the server are left empty. */
    @Test
    public void vipDeletesAllCoursesAtOnce() {
        makeVip();
        ownCourse("1", "0");
        ownCourse("3", "0");
        login();
        MyCourseActivity mine = open(MyCourseActivity.class);
        tap(mine.findViewById(R.id.tv_right_container));
        tap(mine.myCourseFragment.selectAllButton);
        tap(mine.myCourseFragment.deleteButton);
        assertTrue(texts(topDialog()).contains("是否删除2个课程？"));
        tapText(topDialog(), "删除");
        assertEquals(0, mine.myCourseFragment.getCourseCount());
        assertTrue(texts(mine).contains("已选课程(0)"));
        assertTrue(StubServer.store().rows("myCourses").isEmpty());
    }

    /**
     * A user who is no VIP may not delete a bought course, and a course added while VIP counts as
     * lapsed: tapping it offers VIP renewal instead of the lessons.
     */
    @Test
    public void nonVipCannotDeleteAndVipCoursesLapse() {
        ownCourse("1", "1");
        ownCourse("3", "0");
        login();
        MyCourseActivity mine = open(MyCourseActivity.class);
        RecyclerView list = mine.myCourseFragment.recyclerView;
        int bought = texts(rowOf(list, 0)).contains("零基础英语") ? 0 : 1;
        rowOf(list, bought).performLongClick();
        assertTrue(texts(topDialog()).contains("禁止删除"));
        rowOf(list, 1 - bought).performClick();
        assertTrue(texts(topDialog()).contains("该课程已过有效期"));
        tapText(topDialog(), "VIP特价续费");
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, StubServer.store().rows("myCourses").size());
    }

    /** A VIP downloads a lesson of a course, then finds it among the downloads and plays it offline. */
    @Test
    public void downloadLessonAndPlayOffline() {
        makeVip();
        ownCourse("1", "0");
        login();
        Activity detail = open(MyCourseDetailActivity.class, MyCourseDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "4", "1"));
        ListView lessons = detail.findViewById(R.id.layout_my_course_detail_list);
        View lesson = lessons.getChildAt(1);
        assertTrue(texts(lesson).contains("第一课 Lesson 1"));
        lesson.findViewById(R.id.iv_audio_delete).performClick();
        assertTrue(texts(topDialog()).contains("不在WIFI环境下载会消耗你的流量"));
        tapText(topDialog(), "继续");
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloaderService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloaderService.class, download).create().startCommand(0, 1);
        File file = new File(GlobalUtil.MY_DOWNLOAD_PATH + "零基础英语 English from zero", "第一课 Lesson 1.mp4");
        assertTrue(waitFor(file::exists));

        detail.findViewById(R.id.layout_my_course_detail_download_list_layout).performClick();
        Activity downloads = next(detail);
        assertEquals(FinishDownloadActivity.class, downloads.getClass());
        View row = rowOf(downloads.findViewById(R.id.recycler_view), 0);
        assertTrue(texts(row).contains("第一课 Lesson 1"));
        row.performClick();
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals("LOCAL_VIDEO", play.getStringExtra("title"));
        assertEquals(file.getAbsolutePath(), play.getStringExtra("videoUrl"));

        // the user deletes the lesson and comes back to the list later: it says the list is empty
        row.performLongClick();
        tapText(topDialog(), "删除");
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(downloads);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(downloads);
        settle();
        assertTrue(texts(downloads).contains("课程下载列表为空~"));
    }

    /** The demo user owns the course: expiry "1" bought, "0" added while VIP. */
    private static void ownCourse(String courseId, String expiryStatus) {
        Map<String, Object> row = new HashMap<>();
        row.put("myCourseId", StubServer.store().rows("myCourses").size() + 1);
        row.put("userId", 4);
        row.put("courseId", Integer.parseInt(courseId));
        row.put("expiryStatus", expiryStatus);
        row.put("expiryTime", "2030-01-01 00:00:00");
        row.put("status", "0");
        StubServer.store().rows("myCourses").add(row);
    }

    private static CourseIntroduceActivity openCourse(String id) {
        return open(CourseIntroduceActivity.class, CourseIntroduceActivity.createIntent(RuntimeEnvironment.getApplication(), id, false));
    }
}
