/*
 * Covers the speaking practice screens: getting from the Discover tab to topics, playing
 * statements at normal and slow speed, unlocking paid topics with points, trial limits for plain
 * members, and collections. A @Before hook gives every media source a known length, so playback
 * can run under Robolectric. Tests sign in, open screens directly or by tapping through, then
 * check view text, adapter flags, dialogs and the StubServer rows the server changed.
 */
package com.melnelix.z92waiyu.speak;

import android.app.Activity;
import android.content.Intent;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.show.activity.MyCollectActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.speak.activity.ThemeTypeActivity;
import com.melnelix.z92waiyu.speak.activity.TopicTypeActivity;
import com.melnelix.z92waiyu.speak.activity.TopicTypeActivity2;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpeakJobsTest extends AppTestCase {

    @Before
    public void soundsPlay() {
        // Each source reports a 9000 ms length with no preparation delay, so statements can be
        // prepared and played without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
    }

    /** From the Discover tab the user picks a language, a scene and a free topic, and plays a statement at normal speed, then slowly. */
    @Test
    public void practiseSpeaking() {
        login();
        IndexActivity home = open(IndexActivity.class);
        tap(home.findViewById(R.id.discover));
        // The first row of the Discover list is the language the rest of the path goes through.
        tap(rowOf(list(home.discoverFragment.getView()), 0));
        Activity scenes = next(home);
        tap(row(list(scenes), "机场"));
        Activity topics = next(scenes);
        // 开始练习 is pressed inside the 值机 row, so that topic's statements open.
        press(row(list(topics), "值机"), "开始练习");
        TopicTypeActivity2 statements = (TopicTypeActivity2) next(topics);
        String shown = rows(list(statements));
        assertTrue(shown, shown.contains("I'd like a window seat.\n我想要靠窗的座位。") && shown.contains("Here is my passport."));
        press(rowOf(list(statements), 0), "原速");
        assertTrue(statements.adapter.getData().get(0).isPlaying());
        // Playback is paused before slow speed is pressed, so only the slow play is checked.
        tap(rowOf(list(statements), 0).findViewById(R.id.iv_suspend_fast));
        press(rowOf(list(statements), 0), "慢速");
        assertTrue(statements.adapter.getData().get(0).isPlayingSlow());
        // what the player hands to Android's MediaPlayer
        assertEquals(0.6f, (float) ReflectionHelpers.getField(ReflectionHelpers.getField(statements.musicPlayer, "mediaPlayer"), "appliedSpeed"), 0f);
    }

    /** A topic that costs points asks to unlock it; short of points the server refuses, with the points it unlocks and opens. */
    @Test
    public void unlockingATopicCostsPoints() {
        login();
        ThemeTypeActivity topics = open(ThemeTypeActivity.class, ThemeTypeActivity.createIntent(RuntimeEnvironment.getApplication(), "1"));
        press(row(list(topics), "安检"), "开始练习");
        // A paid topic first shows a notice about points before anything is charged.
        assertTrue(texts(topDialog()), texts(topDialog()).contains("积分不足时可在积分中心获取"));
        press(topDialog(), "解锁");
        assertTrue(texts(topDialog()), texts(topDialog()).contains("积分不足"));
        // After the refusal no new screen starts; next hands back the same activity.
        assertEquals(topics, next(topics));

        Map<String, Object> me = StubServer.store().byKey("users", 4);
        // Changing this map changes what the server reads, so the second unlock sees 25 points
        // without reloading the screen.
        me.put("integralCount", 25);
        press(row(list(topics), "安检"), "开始练习");
        press(topDialog(), "解锁");
        assertEquals(TopicTypeActivity2.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
        // The unlock costs 10 points: 25 - 10 = 15.
        assertEquals(15, me.get("integralCount"));
    }

    /** A plain member who plays a statement that is not open for trial is stopped after a few seconds and offered VIP. */
    @Test
    public void trialEndsForPlainMembers() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicTypeActivity.class).putExtra("topic_id", "1");
        TopicTypeActivity topic = open(TopicTypeActivity.class, intent);
        // Row 1, the second statement, is not open for trial, unlike row 0.
        tap(rowOf(list(topic), 1).findViewById(R.id.item_img_play));
        // Lets the trial run out, so the cut-off dialog appears.
        settle();
        assertTrue(texts(topDialog()), texts(topDialog()).contains("预览试学时间已到"));
        press(topDialog(), "查看详情！");
        assertEquals(ComparisonActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
    }

    /** A topic with no statement open for trial tells a plain member so once it has loaded, before he plays one. */
    @Test
    public void noTrialLeftInTheTopic() {
        // With statement 3 no longer open for trial, topic 3 has no trial statement left.
        StubServer.store().byKey("statements", 3).put("isPlay", 0);
        login();
        open(TopicTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicTypeActivity.class).putExtra("topic_id", "3"));
        // Nothing is played; the dialog comes from loading alone.
        settle();
        assertTrue(texts(topDialog()), texts(topDialog()).contains("预览试学时间已到"));
    }

    /** A statement and a clip collected while practising show in my collections; removing the statement there takes it off the list. */
    @Test
    public void myCollections() {
        login();
        TopicTypeActivity2 statements = open(TopicTypeActivity2.class, new Intent(RuntimeEnvironment.getApplication(), TopicTypeActivity2.class)
                .putExtra("topic_id", "1").putExtra("topicName", "值机 Check-in"));
        // Row 1 is Here is my passport., the statement later expected in collections, not the
        // window-seat one.
        tap(rowOf(list(statements), 1).findViewById(R.id.iv_topic_collect));
        press(popup(), "收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collects clip 1, 狮子王片段 Lion cub, from its detail page.
        tap(open(VideoDetailActivity.class, VideoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "1")).findViewById(R.id.layout_collect));

        MyCollectActivity collections = open(MyCollectActivity.class, MyCollectActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
        // The page's right action reads 删除, followed by the newline that texts adds.
        assertEquals("删除\n", texts(collections.rightActionLayout));
        assertTrue(rows(list(collections.fragments.get(0).getView())).contains("狮子王片段 Lion cub"));
        collections.viewPager.setCurrentItem(1);
        settle();
        RecyclerView spoken = list(collections.fragments.get(1).getView());
        // Only the statement collected above is listed.
        assertTrue(rows(spoken), rows(spoken).contains("Here is my passport.") && !rows(spoken).contains("window seat"));
        tap(rowOf(spoken, 0).findViewById(R.id.ll_ctl_more));
        press(popup(), "已收藏");
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // The page is reopened on its second tab so the list is reloaded from the server after the
        // removal.
        MyCollectActivity again = open(MyCollectActivity.class, MyCollectActivity.createIntent(RuntimeEnvironment.getApplication(), 1));
        assertTrue(texts(again), !texts(again).contains("Here is my passport."));
    }
}
