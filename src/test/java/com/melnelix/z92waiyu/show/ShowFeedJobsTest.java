package com.melnelix.z92waiyu.show;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.fragment.DubFragment;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;

import org.junit.Test;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowFeedJobsTest extends ShowTestCase {

    /**
     * On the home screen the user sees the newest dubs, the masters and the clip sections; opens a
     * dub, switches to "猜你喜欢" for the most praised dubs, and opens a clip of a section.
     */
    @Test
    public void browseDubbingHomeFeed() {
        login();
        IndexActivity home = open(IndexActivity.class);
        DubFragment feed = feed(home);
        String shown = rows(feed.recyclerView);
        assertTrue(shown, shown.contains("高手推荐") && shown.contains("热门动画 Cartoons") && shown.contains("精选专辑 Albums"));
        assertTrue(texts(feed.dubListView).contains("最新作品"));
        assertTrue(texts(rowOf(feed.dubRecyclerView, 0)).contains("你好 Ni hao"));

        rowOf(feed.dubRecyclerView, 0).performClick();
        assertEquals(UserDubVideoDetailActivity.class.getName(), started(home));
        assertEquals("5", shadowOf(home).getNextStartedActivity().getStringExtra("DUB_ID"));

        ((ViewGroup) feed.tabLayout.getChildAt(0)).getChildAt(1).performClick();
        settle();
        assertEquals("换一批", feed.moreDubButton.getText().toString());
        assertTrue(texts(rowOf(feed.dubRecyclerView, 0)).contains("狮子王片段 Lion cub"));

        RecyclerView cartoons = row(feed.recyclerView, "热门动画 Cartoons").findViewById(R.id.recycler_view);
        tap(row(cartoons, "狮子王片段 Lion cub"));
        assertEquals(VideoDetailActivity.class.getName(), started(home));
        assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("video_id"));
    }

    /** The masters: scrolling down the feed the user reaches the masters strip and follows Lily from it. */
    @Test
    public void followAMasterFromTheFeed() {
        login();
        DubFragment feed = feed(open(IndexActivity.class));
        for (int i = 0; feed.masterListFragment.worksAdapter == null && i < feed.recyclerView.getAdapter().getItemCount(); i++) {
            rowOf(feed.recyclerView, i);
        }
        RecyclerView masters = feed.masterListFragment.worksRecyclerView;
        int lily = 0;
        while (!texts(rowOf(masters, lily)).contains("Lily")) lily++;
        tap(rowOf(masters, lily).findViewById(R.id.followButton));

        assertTrue(texts(rowOf(masters, lily)).contains("已关注"));
        assertTrue(StubServer.store().rows("follows").stream()
                .anyMatch(f -> "4".equals("" + f.get("userId")) && "2".equals("" + f.get("followId"))));
    }

    /** Signed out, the feed offers only the newest dubs: "猜你喜欢" needs an account. */
    @Test
    public void signedOutFeedHasNoGuessYouLike() {
        IndexActivity home = open(IndexActivity.class);
        String shown = texts(feed(home).dubRecyclerView.getRootView());
        assertTrue(shown, shown.contains("最新作品"));
        assertFalse(shown.contains("猜你喜欢"));
    }
}
