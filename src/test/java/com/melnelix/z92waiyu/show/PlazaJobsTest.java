package com.melnelix.z92waiyu.show;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.MeetPlanetMainActivity;
import com.melnelix.z92waiyu.show.activity.UserDubListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlazaJobsTest extends ShowTestCase {

    /**
     * From the feed's plaza entry the user sees the open combine invitations (not a combine
     * whose partner was named), joins one and the dubbing screen starts for its clip; the latest
     * dubs are one swipe away, by dub type.
     */
    @Test
    public void dubPlazaJoinACombine() {
        StubServer.store().rows("sponsors").add(new HashMap<>(Map.of("sponsorId", 10, "videoId", 3, "ruleId", 5, "userId", 1,
                "remark", "只等好友 A friend's turn", "joinType", 0, "dubStatus", 0)));
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        IndexActivity home = open(IndexActivity.class);
        feed(home).headerView.findViewById(R.id.tvMyDubs).performClick();
        UserDubListActivity plaza = (UserDubListActivity) next(home);
        String shown = texts(plaza);
        assertTrue(shown, shown.contains("合配广场") && shown.contains("找一位店员 Looking for a barista"));
        String combines = rows(list(plaza.fragments.get(2).getView()));
        assertTrue(combines, combines.contains("来和我合配娜娜吧 Dub Nala with me") && !combines.contains("只等好友"));

        tap(row(list(plaza.fragments.get(2).getView()), "找一位店员 Looking for a barista").findViewById(R.id.join_button));
        Intent dub = shadowOf(plaza).getNextStartedActivity();
        assertEquals(DubActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals("2", dub.getBundleExtra("data").getString("sponsorId"));

        plaza.viewPager.setCurrentItem(0);
        settle();
        shown = texts(plaza);
        assertTrue(shown, shown.contains("英语 English") && shown.contains("你好 Ni hao"));
    }

    /** Friends: the plaza's friends tab shows the dubs of those the user follows and no one else's. */
    @Test
    public void friendsTabShowsFollowedUsersDubs() {
        StubServer.store().rows("follows").add(new HashMap<>(Map.of("userId", 4, "followId", 1)));
        login();
        UserDubListActivity plaza = open(UserDubListActivity.class, UserDubListActivity.newIntent(RuntimeEnvironment.getApplication(), 0));
        plaza.viewPager.setCurrentItem(1);
        settle();
        String shown = rows(list(plaza.fragments.get(1).getView()));
        assertTrue(shown, shown.contains("狮子王片段 Lion cub") && shown.contains("龙猫 Bus stop") && !shown.contains("Lily"));
    }

    /**
     * From the plaza's planet entrance the user meets random users on Meet Planet, opens one's
     * homepage, and after a refresh still opens the user whose card is tapped; the interest filter lists the interests each time.
     */
    @Test
    public void meetPlanetOpensTheTappedUser() {
        login();
        UserDubListActivity plaza = open(UserDubListActivity.class, UserDubListActivity.newIntent(RuntimeEnvironment.getApplication(), 2));
        View entrance = plaza.planetEntrance.getChildAt(0);
        entrance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        entrance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        MeetPlanetMainActivity planet = (MeetPlanetMainActivity) next(plaza);
        String shown = texts(planet);
        assertTrue(shown, shown.contains("遇见星球") && shown.contains("Lily") && shown.contains("配音老师 Teacher") && !shown.contains("Demo"));

        press(planet.planetsView, "Lily");
        assertEquals("2", shadowOf(planet).getNextStartedActivity().getStringExtra("USER_ID"));
        tap(planet.findViewById(R.id.refresh_view));
        press(planet.planetsView, "Lily");
        assertEquals("2", shadowOf(planet).getNextStartedActivity().getStringExtra("USER_ID"));
        for (int time = 0; time < 2; time++) {
            tap(planet.findViewById(R.id.interest_filter_layout));
            RecyclerView interests = popup().findViewById(R.id.rcv_flow_interest);
            assertEquals(StubServer.store().rows("interests").size(), interests.getAdapter().getItemCount());
            planet.interestPopup.dismiss();
        }
    }

    /** The planet entrance, taken off the plaza while it animates and put back, animates again. */
    @Test
    public void planetEntranceAnimatesAgainWhenPutBack() {
        UserDubListActivity plaza = open(UserDubListActivity.class, UserDubListActivity.newIntent(RuntimeEnvironment.getApplication(), 2));
        LottieAnimationView animation = plaza.planetEntrance.findViewById(R.id.animation_view);
        animation.setComposition(LottieCompositionFactory.fromJsonStringSync(
                "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":49,\"h\":49,\"layers\":[]}", null).getValue());
        animation.setRepeatCount(LottieDrawable.INFINITE);
        animation.playAnimation();
        ViewGroup root = (ViewGroup) plaza.planetEntrance.getParent();
        root.removeView(plaza.planetEntrance);
        root.addView(plaza.planetEntrance);
        assertTrue(animation.isAnimating());
    }

    /** An early tap: the interest filter tapped before the users have come lists the interests once they have. */
    @Test
    public void meetPlanetFilterTappedBeforeTheUsersCome() {
        login();
        MeetPlanetMainActivity planet;
        synchronized (StubServer.store()) { // a slow server: it answers after the tap
            planet = Robolectric.buildActivity(MeetPlanetMainActivity.class).setup().get();
            planet.interestFilterLayout.performClick();
        }
        planet.interestPopup.dismiss();
        settle();
        tap(planet.interestFilterLayout);
        RecyclerView interests = popup().findViewById(R.id.rcv_flow_interest);
        assertEquals(StubServer.store().rows("interests").size(), interests.getAdapter().getItemCount());
    }

    /** Filters: the interests and the timbres by sex come from the server; each pick narrows the planet to the users who have it. */
    @Test
    public void meetPlanetFiltersNarrowTheUsers() {
        login();
        MeetPlanetMainActivity planet = open(MeetPlanetMainActivity.class);
        tap(planet.interestFilterLayout);
        tap(row(list(popup().findViewById(R.id.rcv_flow_interest)), "动画 Cartoons"));
        tap(popup().findViewById(R.id.tv_ok));
        String shown = texts(planet.planetsView);
        assertTrue(shown, shown.contains("小明 Ming") && shown.contains("Lily") && !shown.contains("配音老师 Teacher"));

        tap(planet.timberFilterLayout);
        assertTrue(rows(list(popup().findViewById(R.id.rcv_flow_light_man))).contains("低沉大叔音 Deep"));
        tap(row(list(popup().findViewById(R.id.rcv_flow_light_woman)), "温柔御姐音 Gentle"));
        tap(popup().findViewById(R.id.tv_ok));
        shown = texts(planet.planetsView);
        assertTrue(shown, shown.contains("Lily") && !shown.contains("小明 Ming"));
    }
}
