package com.melnelix.z92waiyu.show;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.DubRankActivity;
import com.melnelix.z92waiyu.show.activity.MasterShowTimeActivity;
import com.melnelix.z92waiyu.show.fragment.DubRankBaseFragment;
import com.melnelix.z92waiyu.show.fragment.MasterRankBaseFragment;
import com.melnelix.z92waiyu.show.fragment.MasterRankFragment;
import com.melnelix.z92waiyu.show.fragment.MasterWorksFragment;
import com.melnelix.z92waiyu.show.fragment.NetFriendRecommendFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RankJobsTest extends ShowTestCase {

    private static boolean follows(int userId, int followId) {
        return StubServer.store().rows("follows").stream()
                .anyMatch(f -> ("" + f.get("userId")).equals("" + userId) && ("" + f.get("followId")).equals("" + followId));
    }

    /**
     * From the home feed's rank entry the user sees the works charts (total, month, week, friends'
     * picks), swipes to the masters' chart and follows the first master.
     */
    @Test
    public void viewRankingsAndFollowAMaster() {
        login();
        IndexActivity home = open(IndexActivity.class);
        feed(home).headerView.findViewById(R.id.tvEpisodeRank).performClick();
        DubRankActivity rank = (DubRankActivity) next(home);
        String shown = texts(rank);
        assertTrue(shown, shown.contains("总榜") && shown.contains("月榜") && shown.contains("周榜") && shown.contains("网友推荐"));
        assertTrue(shown, shown.contains("告别 Farewell"));

        rank.viewPager.setCurrentItem(1);
        settle();
        assertTrue(texts(rank).contains("小编推选"));
        tapText(rank.getWindow().getDecorView(), "+关注");
        assertTrue(follows(4, 1));
        assertTrue(texts(rank).contains("已关注"));
    }

    /**
     * From the feed's masters entry the user sees the masters' works, swipes to the past hot dubs
     * by month and opens one.
     */
    @Test
    public void masterWorksAndPastHotDubs() {
        login();
        IndexActivity home = open(IndexActivity.class);
        feed(home).dubListView.findViewById(R.id.lLeftol).performClick();
        MasterShowTimeActivity masters = (MasterShowTimeActivity) next(home);
        String shown = texts(masters);
        assertTrue(shown, shown.contains("高手作品") && shown.contains("告别 Farewell") && shown.contains("+关注"));

        masters.viewPager.setCurrentItem(1);
        settle();
        shown = texts(masters);
        assertTrue(shown, shown.contains("1个月前") && shown.contains("咖啡店点单 Ordering coffee"));
        press(masters.getWindow().getDecorView(), "咖啡店点单 Ordering coffee");
        assertEquals("2", shadowOf(masters).getNextStartedActivity().getStringExtra("DUB_ID"));
    }

    /** Two masters followed in quick succession, before the first reply: each row shows its own follow. */
    @Test
    public void followTwoMastersInQuickSuccession() {
        login();
        IndexActivity home = open(IndexActivity.class);
        feed(home).dubListView.findViewById(R.id.lLeftol).performClick();
        MasterShowTimeActivity masters = (MasterShowTimeActivity) next(home);
        MasterWorksFragment worksPage = page(masters.getSupportFragmentManager(), MasterWorksFragment.class);
        RecyclerView works = worksPage.recyclerView;
        // the rows' follow taps, as the rows pass them on, the second before the first reply
        worksPage.adapter.clickListener.onClick(String.valueOf(worksPage.adapter.getData().get(0).get("userId")), 0);
        worksPage.adapter.clickListener.onClick(String.valueOf(worksPage.adapter.getData().get(1).get("userId")), 1);
        settle();
        assertTrue(texts(rowOf(works, 0)), texts(rowOf(works, 0)).contains("已关注"));
        assertTrue(texts(rowOf(works, 1)), texts(rowOf(works, 1)).contains("已关注"));
    }

    /**
     * On the works chart the user opens the friends' picks, then on the masters' chart the
     * masters picked by masters and the month's active masters, the most visited first.
     */
    @Test
    public void friendsPicksAndActiveMasters() {
        StubServer.store().rows("visitors").add(new HashMap<>(Map.of("userId", 1, "visitedId", 3, "createTime", System.currentTimeMillis())));
        DubRankActivity rank = open(DubRankActivity.class);
        DubRankBaseFragment works = page(rank.getSupportFragmentManager(), DubRankBaseFragment.class);
        works.viewPager.setCurrentItem(3);
        settle();
        String picks = rows(page(works.getChildFragmentManager(), NetFriendRecommendFragment.class).recyclerView);
        assertTrue(picks, picks.contains("狮子王片段 Lion cub") && picks.contains("龙猫 Bus stop") && !picks.contains("咖啡店点单"));

        rank.viewPager.setCurrentItem(1);
        settle();
        MasterRankBaseFragment masters = page(rank.getSupportFragmentManager(), MasterRankBaseFragment.class);
        masters.viewPager.setCurrentItem(1);
        settle();
        String picked = rows(chart(masters, 4));
        assertTrue(picked, picked.contains("Lily") && picked.contains("小明 Ming") && !picked.contains("配音老师"));
        masters.viewPager.setCurrentItem(2);
        settle();
        assertTrue(texts(rowOf(chart(masters, 3), 0)).contains("配音老师 Teacher"));
    }

    /** The list of the masters' chart of showType. */
    private static RecyclerView chart(MasterRankBaseFragment masters, int showType) {
        for (Fragment f : masters.getChildFragmentManager().getFragments()) {
            if (((MasterRankFragment) f).showType == showType) return ((MasterRankFragment) f).recyclerView;
        }
        throw new AssertionError("no chart " + showType);
    }

    private static <T extends Fragment> T page(FragmentManager pages, Class<T> type) {
        for (Fragment f : pages.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Following a master needs an account: signed out, the login sheet shows and nothing is stored. */
    @Test
    public void followingSignedOutAsksToLogIn() {
        DubRankActivity rank = open(DubRankActivity.class, new Intent(RuntimeEnvironment.getApplication(), DubRankActivity.class).putExtra("showType", 1));
        int before = StubServer.store().rows("follows").size();
        tapText(rank.getWindow().getDecorView(), "+关注");
        assertEquals(before, StubServer.store().rows("follows").size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
