package com.melnelix.z92waiyu.personalCenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.IntegralDetailActivity;
import com.melnelix.z92waiyu.personalCenter.activity.LevelPrivilegesActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyPortraitPendantActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyTimbreIdentifyActivity;
import com.melnelix.z92waiyu.personalCenter.activity.PortraitPendantShopActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserTaskAndPropActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserTaskDetailActivity;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupCreateActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsJobsTest extends AppTestCase {

    /**
     * The user sees the points balance, exchanges 30 points for "置顶一天", and finds the income
     * and the spending in the details.
     */
    @Test
    public void pointsBalanceExchangeAndDetails() {
        earnPoints(50);
        login();
        MyIntegralActivity points = open(MyIntegralActivity.class);
        assertEquals("50", points.integralCountText.getText().toString());
        rowOf(points.bonusRecyclerView, 1).performClick();
        tapText(topDialog(), "兑换");
        assertEquals("20", points.integralCountText.getText().toString());

        points.detailButton.performClick();
        IntegralDetailActivity details = (IntegralDetailActivity) next(points);
        assertTrue(texts(details).contains("签到奖励 Sign-in bonus\n+50"));
        details.viewPager.setCurrentItem(1);
        settle();
        assertTrue(texts(details).contains("兑换置顶一天 One day on top\n-30"));
    }

    /** Short of points, the exchange is refused and the balance stays; an item without exchange only explains itself. */
    @Test
    public void exchangeRefusedWhenShortOfPoints() {
        earnPoints(10);
        login();
        MyIntegralActivity points = open(MyIntegralActivity.class);
        rowOf(points.bonusRecyclerView, 1).performClick();
        tapText(topDialog(), "兑换");
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertEquals("10", points.integralCountText.getText().toString());
        rowOf(points.bonusRecyclerView, 0).performClick();
        assertTrue(texts(topDialog()).contains("用积分兑换头像挂件"));
    }

    /** The level page shows the user's level and the privileges, and opens the promotion rules. */
    @Test
    public void levelPageShowsPrivilegesAndRules() {
        login();
        LevelPrivilegesActivity level = openLevel();
        assertTrue(texts(level).contains("Lv1 新手 Newcomer"));
        assertTrue(texts(rowOf(level.findViewById(R.id.rv_privilege), 2)).contains("创建群组 Create groups"));
        level.findViewById(R.id.tv_how_to_upgrade).performClick();
        assertEquals(HowToUpLevelActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
    }

    /** Creating groups is a Lv3 privilege: locked at Lv1, and at Lv3 it leads to the group form. */
    @Test
    public void groupsOpenAtLevelThree() {
        login();
        press(openLevel().findViewById(R.id.rv_privilege), "创建群组 Create groups");
        assertEquals("Lv3 解锁 Unlocks at Lv3", ShadowToast.getTextOfLatestToast());

        me().put("userLevel", 3);
        login();
        LevelPrivilegesActivity level = openLevel();
        press(level.findViewById(R.id.rv_privilege), "创建群组 Create groups");
        assertEquals(GroupCreateActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The user picks a pendant in the shop, exchanges it for 50 points, goes on to My
     * pendants and wears it; the exchange records list it as for own use.
     */
    @Test
    public void exchangeAndWearPendant() {
        earnPoints(100);
        login();
        PortraitPendantShopActivity shop = open(PortraitPendantShopActivity.class);
        rowOf(shop.recyclerView, 0).performClick();
        shop.txtChange.performClick();
        settle();
        View popup = latestPopup();
        assertTrue(texts(popup).contains("兑换挂件：金色光环 Golden halo"));
        assertTrue(texts(popup).contains("50积分"));
        popup.findViewById(R.id.tv_exchange).performClick();
        settle();
        assertTrue(texts(topDialog()).contains("恭喜您，头像挂件兑换成功!"));
        assertEquals(50, me().get("integralCount"));
        tapText(topDialog(), "去使用挂件");

        MyPortraitPendantActivity mine = (MyPortraitPendantActivity) next(shop);
        rowOf(mine.recyclerView, 0).performClick();
        mine.saveText.performClick();
        tapText(topDialog(), "确定");
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("/media/pendant/p1.png", me().get("faceSurround"));
        tap(mine.findViewById(R.id.tv_exchange));
        String records = texts(next(mine));
        assertTrue(records, records.contains("金色光环 Golden halo\n自用") && !records.contains("赠送给"));

        // picked and saved again on a later visit, then cleared and saved: it comes off on the server
        mine = open(MyPortraitPendantActivity.class);
        rowOf(mine.recyclerView, 0).performClick();
        mine.saveText.performClick();
        tapText(topDialog(), "确定");
        tap(mine.clearText);
        mine.saveText.performClick();
        tapText(topDialog(), "确定");
        assertEquals("", me().get("faceSurround"));
    }

    /** Short of points, the pendant is not given and the app offers the points shop. */
    @Test
    public void pendantRefusedWhenShortOfPoints() {
        login();
        PortraitPendantShopActivity shop = open(PortraitPendantShopActivity.class);
        rowOf(shop.recyclerView, 0).performClick();
        shop.txtChange.performClick();
        settle();
        latestPopup().findViewById(R.id.tv_exchange).performClick();
        settle();
        assertTrue(texts(topDialog()).contains("无法购买"));
        tapText(topDialog(), "积分购买");
        assertEquals(MyIntegralActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StubServer.store().rows("userPendants").isEmpty());
    }

    /** The shop shows 20 pendants a page; pulled up at the end of the grid, it brings the next ones. */
    @Test
    public void morePendantsOnPullUp() {
        for (int i = 3; i <= 22; i++) {
            StubServer.store().rows("pendants").add(new HashMap<>(Map.of("decorateId", i, "decoratePropName", "挂件 No. " + i,
                    "decoratePropPath", "/media/pendant/p2.png", "expireTime", 1893456000000L)));
        }
        login();
        PortraitPendantShopActivity shop = open(PortraitPendantShopActivity.class);
        assertFalse(rows(shop.recyclerView).contains("挂件 No. 21\n"));
        shop.recyclerView.scrollToPosition(shop.recyclerView.getAdapter().getItemCount() - 1);
        settle();
        swipeUp(shop.refreshLayout);
        String shown = rows(shop.recyclerView);
        assertTrue(shown, shown.contains("挂件 No. 21\n") && shown.contains("挂件 No. 22\n"));
    }

    /** The personal centre leads a user with a timbre identification to his card and its scores; Lily, signed in, sees hers. */
    @Test
    public void timbreIdentificationShowsOwnCard() {
        login();
        String shown = texts(timbreCard());
        assertTrue(shown, shown.contains("清澈少年音 Clear young voice 80%") && shown.contains("70"));

        loginAs(2);
        shown = texts(timbreCard());
        assertTrue(shown, shown.contains("温柔御姐音 Gentle voice 85%") && shown.contains("91") && !shown.contains("Clear young voice"));
    }

    /** The personal centre's 音色鉴定 entry, tapped: the timbre card. */
    private static Activity timbreCard() {
        IndexActivity home = open(IndexActivity.class);
        home.findViewById(R.id.homepage).performClick();
        settle();
        press(home.homepageFragment.personalCenterFragment.funcRecyclerView, "音色鉴定");
        Activity card = next(home);
        assertTrue(card instanceof MyTimbreIdentifyActivity);
        return card;
    }

    /** Nothing starts the task centre, so it is opened directly: it lists the tasks and opens the details, which show the user's props. */
    @Test
    public void taskCentreListsTasks() {
        login();
        Map<String, Object> prop = new HashMap<>();
        prop.put("userId", 4);
        prop.put("title", "补签卡 Make-up card");
        prop.put("content", "签到奖励 Sign-in bonus");
        prop.put("createTime", System.currentTimeMillis());
        StubServer.store().rows("props").add(prop);
        UserTaskAndPropActivity tasks = open(UserTaskAndPropActivity.class);
        assertTrue(texts(tasks).contains("发布一条配音 Publish a dub"));
        tasks.findViewById(R.id.ll_task_detail).performClick();
        Activity details = next(tasks);
        assertEquals(UserTaskDetailActivity.class, details.getClass());
        assertTrue(texts(row((ListView) details.findViewById(R.id.prop_list), "补签卡 Make-up card")).contains("签到奖励 Sign-in bonus"));
    }

    private static LevelPrivilegesActivity openLevel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelPrivilegesActivity.class);
        intent.putExtra("levelName", "Lv1 新手 Newcomer");
        return open(LevelPrivilegesActivity.class, intent);
    }

    private static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private static Map<String, Object> me() {
        return StubServer.store().rows("users").get(3);
    }

    /** Test code only: the server credits the demo user with points, logged as income. */
    private static void earnPoints(int count) {
        me().put("integralCount", count);
        Map<String, Object> log = new HashMap<>();
        log.put("id", 1);
        log.put("userId", 4);
        log.put("kind", "in");
        log.put("count", count);
        log.put("businessIden", "签到奖励 Sign-in bonus");
        log.put("expiryTime", 1893456000000L);
        log.put("createTime", System.currentTimeMillis());
        StubServer.store().rows("integralLogs").add(log);
    }
}
