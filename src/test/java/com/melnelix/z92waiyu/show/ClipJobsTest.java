package com.melnelix.z92waiyu.show;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.elective.model.Notice;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClipJobsTest extends ShowTestCase {

    private static VideoDetailActivity clip(String videoId) {
        return open(VideoDetailActivity.class, VideoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), videoId));
    }

    private static Map<String, Object> demoUser() {
        return StubServer.store().byKey("users", 4);
    }

    /** The user opens a clip, sees its roles and "我要配音", plays it, collects it, renames a role with a timbre, and shares it to a friend. */
    @Test
    public void openClipPlayCollectEditRoleAndShare() {
        login();
        VideoDetailActivity clip = clip("2");
        String shown = texts(clip);
        assertTrue(shown, shown.contains("咖啡店点单 Ordering coffee") && shown.contains("店员 Barista") && shown.contains("我要配音"));

        tap(clip.findViewById(R.id.img_video_cover));
        assertEquals(View.GONE, clip.findViewById(R.id.layout_cover).getVisibility());

        tap(clip.findViewById(R.id.layout_collect));
        assertTrue(texts(clip).contains("已收藏"));
        assertEquals(1, StubServer.store().rows("videoCollects").size());

        tap(((ViewGroup) clip.findViewById(R.id.layout_rules)).getChildAt(1).findViewById(R.id.layout_desc_toggle));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.edt_rule_name)).setText("咖啡师 Bob");
        tap(row((RecyclerView) popup.getContentView().findViewById(R.id.rcv_timbre), "清澈少年音 Clear young"));
        tap(row((RecyclerView) popup.getContentView().findViewById(R.id.rcv_decorate), "磁性 Magnetic"));
        tap(popup.getContentView().findViewById(R.id.tv_ok));
        tapText(topDialog(), "提交");
        assertEquals("咖啡师 Bob", StubServer.store().byKey("rules", 4).get("ruleName"));

        tap(clip.findViewById(R.id.layout_share));
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sheet).clickOnItem(sheet.getListView().getCount() - 2);
        assertEquals(FansSelectActivity.class.getName(), started(clip));
    }

    /** A clip locked with points is refused while the user is short of points, and offers the points screen. */
    @Test
    public void lockedClipRefusedWhenShortOfPoints() {
        login();
        VideoDetailActivity clip = clip("6");
        tap(clip.findViewById(R.id.button_dub));
        tapText(topDialog(), "获取积分");
        assertEquals(MyIntegralActivity.class.getName(), started(clip));
        assertTrue(StubServer.store().rows("videoActivations").isEmpty());
    }

    /** With enough points the clip unlocks once, the points are taken and dubbing starts. */
    @Test
    public void lockedClipUnlocksWithPointsAndStartsDubbing() {
        login();
        demoUser().put("integralCount", 50);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VideoDetailActivity clip = clip("6");
        tap(clip.findViewById(R.id.button_dub));
        assertEquals(DubActivity.class.getName(), started(clip));
        assertEquals(30, demoUser().get("integralCount"));

        shadowOf(clip).getNextStartedActivity();
        tap(clip("6").findViewById(R.id.button_dub));
        assertEquals(30, demoUser().get("integralCount"));
    }

    /** Above level 1 the unlock is confirmed first: declining spends nothing, confirming unlocks and says so. */
    @Test
    public void unlockAboveLevelOneIsConfirmedFirst() {
        demoUser().put("userLevel", 3);
        login();
        demoUser().put("integralCount", 50);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VideoDetailActivity clip = clip("6");
        tap(clip.findViewById(R.id.button_dub));
        assertTrue(texts(topDialog()).contains("解锁该素材需要消耗积分 Unlocking this clip costs points"));
        tapText(topDialog(), "不解锁");
        assertEquals(50, demoUser().get("integralCount"));

        tap(clip.findViewById(R.id.button_dub));
        tapText(topDialog(), "我要解锁");
        assertEquals(30, demoUser().get("integralCount"));
        assertEquals("解锁成功，开始进入配音!", ShadowToast.getTextOfLatestToast());
        assertEquals(DubActivity.class.getName(), started(clip));
    }

    /** Dubbing and collecting need an account: signed out, the user is asked to log in and nothing is sent. */
    @Test
    public void signedOutClipAsksToLogIn() {
        VideoDetailActivity clip = clip("1");
        tap(clip.findViewById(R.id.button_dub));
        assertEquals("请先注册或登录，以便记录学习结果~", ShadowToast.getTextOfLatestToast());
        tap(clip.findViewById(R.id.layout_collect));
        assertEquals(null, started(clip));
        assertTrue(StubServer.store().rows("videoCollects").isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** A clip's notice bar, released and then given new notices, shows them in its only layout. */
    @Test
    public void clipNoticesShowAgainAfterRelease() {
        StubServer.store().byKey("videos", 2).put("advs", List.of(Map.of("AdDesc", "1", "AdPath", "/media/ad/banner1.png", "AdIden", "5")));
        VideoDetailActivity clip = clip("2");
        clip.advView.releaseResources();
        clip.advView.setTextArrays(List.of(new Notice("1", "/media/ad/banner2.png", "4", 0)));
        assertEquals(1, clip.advView.getChildCount());
    }

    /** A clip that is gone says so and closes its page. */
    @Test
    public void missingClipClosesThePage() {
        VideoDetailActivity clip = clip("99");
        assertEquals("内容不存在或已下架", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.isFinishing());
    }

    /** On a clip whose roles' sex may be changed (joinIden 1, which no seeded clip has), the user makes a role male: so it shows when the clip is opened again. */
    @Test
    public void aRolesSexIsChanged() {
        login();
        StubServer.store().byKey("videos", 2).put("joinIden", 1);
        ((ViewGroup) clip("2").findViewById(R.id.layout_rules)).getChildAt(0).findViewById(R.id.layout_desc_toggle).performLongClick();
        assertTrue(popup().findViewById(R.id.ll_sex_woman).isSelected());
        tap(popup().findViewById(R.id.ll_sex_man));
        tap(popup().findViewById(R.id.tv_ok));

        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) clip("2").findViewById(R.id.layout_rules)).getChildAt(0).findViewById(R.id.layout_desc_toggle).performLongClick();
        assertTrue(popup().findViewById(R.id.ll_sex_man).isSelected());
    }
}
