package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.activity.BountyAccountDetailActivity;
import com.melnelix.z92waiyu.show.activity.BountyDetailActivity;
import com.melnelix.z92waiyu.show.activity.BountyDrawApplyActivity;
import com.melnelix.z92waiyu.show.activity.ShareToMakeMoneyActivity;
import com.melnelix.z92waiyu.show.activity.ShareToMakeMoneyDetailActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EarnJobsTest extends AppTestCase {

    /** From My works the user opens share-to-earn, picks a dub, writes a line and makes its share page. */
    @Test
    public void makeASharePage() {
        StubServer.store().rows("dubs").add(new HashMap<>(Map.of("dubId", 20, "videoId", 1, "createId", 4, "filePath", "/media/dub/d20.mp4")));
        ShareToMakeMoneyDetailActivity earn = openShareToEarn();
        assertTrue(texts(earn).contains("分享赚钱 Share and earn"));

        tap(earn.findViewById(R.id.share_layout));
        tap(row(list(popup()), "狮子王片段 Lion cub"));
        ShareToMakeMoneyActivity page = (ShareToMakeMoneyActivity) next(earn);
        ((EditText) page.findViewById(R.id.et_text_desc)).setText("来听我配的狮子王 Hear my Lion King");
        tap(page.findViewById(R.id.btnCopy));
        Map<String, Object> shared = StubServer.store().rows("shareDubs").get(0);
        assertEquals(20, shared.get("dubId"));
        assertEquals(1, shared.get("templateId"));
        assertEquals("来听我配的狮子王 Hear my Lion King", shared.get("remark"));
    }

    /** Praise statistics: from share-to-earn the user sees who praised his share pages; the valid-only box keeps the valid ones. */
    @Test
    public void praiseStatisticsOfSharePages() {
        praise(4, "Lily", "0");
        praise(4, "小明 Ming", "1");
        praise(2, "配音老师 Teacher", "0");
        ShareToMakeMoneyDetailActivity earn = openShareToEarn();
        tap(earn.findViewById(R.id.praise_amount_layout));
        Activity stats = next(earn);
        String shown = texts(stats);
        assertTrue(shown, shown.contains("Lily\n") && shown.contains("小明 Ming\n") && shown.contains("无效点赞") && !shown.contains("Teacher"));

        tap(stats.findViewById(R.id.item_welfare_already_receive_checkbox));
        shown = texts(stats);
        assertTrue(shown, shown.contains("Lily\n") && !shown.contains("小明 Ming"));
    }

    /** A praise of a share page of owner's (test data: praises come from the pages' viewers, outside the app). */
    private static void praise(int owner, String by, String valid) {
        StubServer.store().rows("rewardPraises").add(new HashMap<>(Map.of("userId", owner, "userName", by,
                "validRecommend", valid, "createTime", System.currentTimeMillis())));
    }

    /** The user sees their reward balance, saves an Alipay account, withdraws 20 yuan of 25 and finds it in the account details. */
    @Test
    public void withdrawRewards() {
        StubServer.store().rows("users").get(3).put("rewardBalance", 25.0);
        BountyDrawApplyActivity draw = openWithdraw();
        ((EditText) draw.findViewById(R.id.et_account)).setText("demo@example.com");
        ((EditText) draw.findViewById(R.id.et_name)).setText("张三");
        tap(draw.findViewById(R.id.tv_confirm));
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

        ((EditText) draw.findViewById(R.id.et_amount)).setText("20");
        tap(draw.findViewById(R.id.tv_submit));
        tap(topDialog().findViewById(R.id.btn_right));
        assertTrue(texts(topDialog()).contains("操作成功"));
        assertEquals(5.0, StubServer.store().byKey("users", 4).get("rewardBalance"));
        assertEquals(20.0, StubServer.store().rows("cashLogs").get(0).get("cashFee"));

        BountyDetailActivity bounty = open(BountyDetailActivity.class);
        tap(bounty.findViewById(R.id.tv_right_bounty));
        BountyAccountDetailActivity details = (BountyAccountDetailActivity) next(bounty);
        assertTrue(texts(details), texts(details).contains("-20.0元\n提现 Withdrawal\n用户操作"));
        details.mDubShowViewPager.setCurrentItem(1);
        settle();
        assertTrue(texts(details), texts(details).contains("-20.0元\n提现中\n提现至支付宝"));
    }

    /** The minimum: less than 10 yuan is not sent. */
    @Test
    public void withdrawNeedsTenYuan() {
        StubServer.store().rows("users").get(3).put("rewardBalance", 25.0);
        StubServer.store().rows("cashAccounts").add(new HashMap<>(Map.of("userId", 4, "name", "张三", "account", "demo@example.com")));
        BountyDrawApplyActivity draw = openWithdraw();
        // a lone decimal point is no amount yet
        ((EditText) draw.findViewById(R.id.et_amount)).setText(".");
        assertFalse(draw.findViewById(R.id.tv_submit).isEnabled());
        ((EditText) draw.findViewById(R.id.et_amount)).setText("5");
        tap(draw.findViewById(R.id.tv_submit));
        assertEquals("提现金额不能小于10元!", ShadowToast.getTextOfLatestToast());
        assertEquals(25.0, StubServer.store().byKey("users", 4).get("rewardBalance"));
    }

    private static ShareToMakeMoneyDetailActivity openShareToEarn() {
        // An empty drafts folder: without one the page clears the drafts database
        new File(GlobalUtil.DRAFTS_BOX_PATH).mkdirs();
        // a Lv3 user: the 我的 tab stores the level, and 全部配音 shows the entry above Lv1
        StubServer.store().rows("users").get(3).put("userLevel", 3);
        login();
        IndexActivity home = open(IndexActivity.class);
        tap(home.findViewById(R.id.homepage));
        press(home.homepageFragment.getView(), "全部配音");
        MyDubListActivity works = (MyDubListActivity) next(home);
        View entry = works.findViewById(R.id.top_bar_vip_action_gif);
        assertEquals(View.VISIBLE, entry.getVisibility());
        tap(entry);
        return (ShareToMakeMoneyDetailActivity) next(works);
    }

    /** Share-to-earn, then the reward balance, then its withdraw button. */
    private static BountyDrawApplyActivity openWithdraw() {
        ShareToMakeMoneyDetailActivity earn = openShareToEarn();
        tap(earn.findViewById(R.id.bounty_tv));
        BountyDetailActivity bounty = (BountyDetailActivity) next(earn);
        assertEquals("25.0", ((TextView) bounty.findViewById(R.id.tv_bounty_aggregate)).getText().toString());
        tap(bounty.findViewById(R.id.tv_bounty_draw));
        return (BountyDrawApplyActivity) next(bounty);
    }
}
