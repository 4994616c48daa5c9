package com.melnelix.z92waiyu.personalCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyPraisedDataDetailActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyVisitorActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.fragment.UserDubListFragment;
import com.melnelix.z92waiyu.show.fragment.UserMaterialTutorialFragment;
import com.melnelix.z92waiyu.txIM.activity.UserConversationActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleJobsTest extends AppTestCase {

    private static final String ME = "4";

    /**
     * The user opens Lily's homepage, sees her works, follows her, gives her a remark name (still
     * there when the page is opened again), opens the chat with her, and blocks her.
     */
    @Test
    public void homepageFollowRemarkBlock() {
        login();
        OtherPeopleHomePageActivity home = openHome("2");
        assertEquals("Lily", home.nameText.getText().toString());
        assertTrue(texts(home).contains("你好 Hello"));

        tap(home.followButton);
        assertEquals("已关注", home.followButton.getText().toString());
        assertTrue(lastNotice(2), lastNotice(2).contains("Demo关注了你"));

        tap(home.findViewById(R.id.btn_more));
        tap(popup().findViewById(R.id.ll_modify_remark));
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et)).setText("莉莉");
        tap(remark.findViewById(R.id.tv_send));
        assertEquals("莉莉", home.nameText.getText().toString());
        home = openHome("2");
        assertEquals("莉莉", home.nameText.getText().toString());
        tap(home.findViewById(R.id.tv_user_chat));
        assertEquals(UserConversationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tap(home.findViewById(R.id.btn_more));
        tap(popup().findViewById(R.id.ll_report));
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("操作成功，您还可以在设置中心里管理黑名单列表!", ShadowToast.getTextOfLatestToast());
    }

    /** A user who has blocked the caller takes no message from him: the chat button says so. */
    @Test
    public void noChatWithAUserWhoBlockedMe() {
        StubServer.store().rows("blacklist").add(new HashMap<>(Map.of("ownerId", 2, "userId", 4, "blackUserId", 4)));
        login();
        OtherPeopleHomePageActivity home = openHome("2");
        tap(home.findViewById(R.id.tv_user_chat));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(texts(topDialog()).contains("对方已将你加入黑名单"));
    }

    /** From 小明's homepage the user opens his fans and follows one of them back. */
    @Test
    public void fansListFollowBack() {
        login();
        OtherPeopleHomePageActivity home = openHome("1");
        tap(home.findViewById(R.id.ll_me_fans));
        FansOrFollowActivity fans = (FansOrFollowActivity) next(home);
        assertTrue(texts(fans).contains("TA的粉丝"));
        assertTrue(texts(fans).contains("配音老师 Teacher"));

        RecyclerView list = fans.findViewById(R.id.fans_or_follow_list_rcv);
        View lily = rowOf(list, 0);
        assertTrue(texts(lily).contains("Lily"));
        press(lily, "+关注");
        assertTrue(texts(rowOf(list, 0)).contains("已关注"));
    }

    /** On the user's own homepage the visitor count opens the list of who visited (not the user himself). */
    @Test
    public void visitorsAreListed() {
        StubServer.store().rows("visitors").add(new HashMap<>(Map.of("userId", 2, "visitedId", 4, "createTime", System.currentTimeMillis())));
        login();
        OtherPeopleHomePageActivity home = openHome(ME);
        tap(home.findViewById(R.id.ll_visitor_coun));
        Activity visitors = next(home);
        assertTrue(visitors instanceof MyVisitorActivity);
        assertTrue(texts(visitors).contains("Lily"));
        assertFalse(texts(visitors).contains("Demo"));
    }

    /** Above level 10 the praise count opens the praise chart, which counts yesterday's praise of the user's work. */
    @Test
    public void praiseChartAboveLevelTen() {
        MyPraisedDataDetailActivity chart = openPraiseChart();
        assertEquals(8, chart.dataList.size());
        assertEquals(1, chart.dataList.get(7).getValue());
    }

    /** A custom range: with the picker's first days, two days before today, tapping the second day shows its praise. */
    @Test
    public void praiseChartCustomRangeTap() {
        MyPraisedDataDetailActivity chart = openPraiseChart();
        tap(chart.findViewById(R.id.tv_my_interaction_select));
        press(popup(), "自定义");
        View range = popup();
        tap(range.findViewById(R.id.rl_begin_time));
        press(popup(), "确定");
        tap(range.findViewById(R.id.rl_end_time));
        press(popup(), "确定");
        tap(range.findViewById(R.id.tv_ok));
        assertEquals(2, chart.dataList.size());

        float x = chart.chartView.getWidth() * 3 / 4f;
        float y = chart.chartView.getHeight() / 2f;
        chart.chartView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        chart.chartView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertEquals(View.VISIBLE, chart.tooltipView.getVisibility());
        assertEquals(chart.dataList.get(1).getTimeStr(), chart.dateTextView.getText().toString());
        assertEquals("获赞数：1", chart.valueTextView.getText().toString());
    }

    /** The gate: at level 10 or below the praise count only shows the counts in a popup. */
    @Test
    public void praiseChartClosedAtLowLevel() {
        login();
        OtherPeopleHomePageActivity home = openHome(ME);
        tap(home.findViewById(R.id.me_favorite_ll));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** In My works the user marks a dub as representative, then deletes it. */
    @Test
    public void manageMyDubs() {
        StubServer.store().rows("dubs").add(new HashMap<>(Map.of("dubId", 20, "videoId", 1, "createId", 4,
                "filePath", "/media/dub/d20.mp4", "representIden", 0)));
        login();
        RecyclerView list = myWorks(openMyWorks());
        rowOf(list, 0).performLongClick();
        tap(popup().findViewById(R.id.item_represent));
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("设置成功~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.store().byKey("dubs", 20).get("representIden"));

        rowOf(list, 0).performLongClick();
        tap(popup().findViewById(R.id.item_delete));
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(StubServer.store().byKey("dubs", 20));
    }

    /** On the own homepage the user adds a timbre with its decoration; the homepage shows it when opened again. */
    @Test
    public void setOwnTimbre() {
        login();
        OtherPeopleHomePageActivity home = openHome(ME);
        tap(home.emptyTimbreText);
        View edit = popup();
        press(row((RecyclerView) edit.findViewById(R.id.rcv_timbre), "清澈少年音"), "清澈少年音");
        press(row((RecyclerView) edit.findViewById(R.id.rcv_decorate), "磁性"), "磁性");
        tap(edit.findViewById(R.id.tv_ok));
        press(topDialog(), "提交");
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(openHome(ME).timbreRecycler).contains("磁性 Magnetic清澈少年音 Clear young"));
    }

    /** The material tab of the user's homepage lists the materials made with their roles, and its title counts them. */
    @Test
    public void homepageMaterials() {
        login();
        OtherPeopleHomePageActivity home = openHome(ME);
        home.viewPager.setCurrentItem(2);
        settle();
        RecyclerView materials = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserMaterialTutorialFragment) materials = ((UserMaterialTutorialFragment) f).recyclerView;
        }
        View clip = row(materials, "我的素材 My clip");
        assertTrue(texts(clip), texts(clip).contains("角色：店员 Clerk（女）"));
        assertEquals("素材 1", home.pagerAdapter.getPageTitle(2).toString());
    }

    /** The user gives a reviewed dub a cover of his own, lets only himself see its review, then restores the clip's cover. */
    @Test
    public void coverAndReviewVisibilityOfMyDub() throws Exception {
        StubServer.store().rows("dubs").add(new HashMap<>(Map.of("dubId", 20, "videoId", 1, "createId", 4,
                "filePath", "/media/dub/d20.mp4", "score", "90", "exhibition", 0)));
        login();
        MyDubListActivity works = openMyWorks();
        RecyclerView list = myWorks(works);
        rowOf(list, 0).performLongClick();
        press(popup(), "更换封面");
        press(topDialog(), "确定更换");
        ImageItem cover = new ImageItem();
        cover.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my_cover.jpg").getPath();
        Files.write(new File(cover.path).toPath(), new byte[64]);
        shadowOf(works).receiveResult(shadowOf(works).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(cover))));
        assertTrue(waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast())));
        String mine = String.valueOf(StubServer.store().byKey("dubs", 20).get("coverPath"));
        assertTrue(mine, mine.startsWith("/media/"));

        rowOf(list, 0).performLongClick();
        press(popup(), "设置点评仅自己可见");
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.store().byKey("dubs", 20).get("exhibition"));

        rowOf(list, 0).performLongClick();
        press(popup(), "恢复默认封面");
        press(topDialog(), "恢复");
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.store().byKey("dubs", 20).get("coverPath"));
        Map<?, ?> shown = (Map<?, ?>) ((RcvBaseAdapter<?>) list.getAdapter()).getItemData(0);
        assertEquals("/media/video/v1.jpg", shown.get("coverFile"));
    }

    /** A user with the masters privilege recommends Lily from her homepage with a reason; she waits for review among his recommendations. */
    @Test
    public void recommendAMaster() {
        StubServer.store().rows("users").get(3).put("userLevel", 12);
        login();
        // the home screen reads the user's privileges
        open(IndexActivity.class);
        OtherPeopleHomePageActivity home = openHome("2");
        tap(home.findViewById(R.id.btn_more));
        tap(popup().findViewById(R.id.ll_more_recommend));
        ((EditText) topDialog().findViewById(R.id.edit_text)).setText("发音地道 Natural accent");
        tap(topDialog().findViewById(R.id.btn_right));

        Activity mine = next(home);
        assertTrue(mine instanceof UserDubRecommendActivity);
        String shown = texts(mine);
        assertTrue(shown, shown.contains("配音达人推荐") && shown.contains("Lily") && shown.contains("审核中"));
        Map<String, Object> sent = StubServer.store().rows("expertRecommends").get(0);
        assertEquals("发音地道 Natural accent", sent.get("recommendDesc"));
    }

    /** My works, over an empty drafts folder: without one the page clears the drafts database. */
    private static MyDubListActivity openMyWorks() {
        new File(GlobalUtil.DRAFTS_BOX_PATH).mkdirs();
        return open(MyDubListActivity.class);
    }

    private static RecyclerView myWorks(MyDubListActivity works) {
        for (Fragment f : works.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserDubListFragment) return f.getView().findViewById(R.id.fsSceince_rlv);
        }
        throw new AssertionError("no works list");
    }

    private static OtherPeopleHomePageActivity openHome(String userId) {
        Intent intent = OtherPeopleHomePageActivity.buildIntent(RuntimeEnvironment.getApplication(), userId, ME);
        return open(OtherPeopleHomePageActivity.class, intent);
    }


    /** At level 11, with one praise of the user's work yesterday, opens the praise chart from the homepage. */
    private static MyPraisedDataDetailActivity openPraiseChart() {
        StubServer.store().rows("users").get(3).put("userLevel", 11);
        StubServer.store().rows("dubPraises").add(new HashMap<>(Map.of("userId", 2, "dubId", 1, "ownerId", 4,
                "createTime", System.currentTimeMillis() - 86_400_000L)));
        login();
        OtherPeopleHomePageActivity home = openHome(ME);
        tap(home.findViewById(R.id.me_favorite_ll));
        MyPraisedDataDetailActivity chart = (MyPraisedDataDetailActivity) next(home);
        return chart;
    }
}
