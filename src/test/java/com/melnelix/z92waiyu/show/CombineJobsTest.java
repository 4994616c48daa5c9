package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.DubShareActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity;
import com.melnelix.z92waiyu.show.activity.UserDubListActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.show.fragment.UserDubCombinListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CombineJobsTest extends DubbingTestCase {

    private static Map<String, Object> last(String collection) {
        List<Map<String, Object>> rows = StubServer.store().rows(collection);
        return rows.get(rows.size() - 1);
    }

    /** Combine 10 on clip 1 of owner (who dubbed Simba), with partner's take 10 of Nala; the user signed in. */
    private static void combine(int owner, int partner) {
        login();
        StubServer.store().rows("sponsors").add(row("sponsorId", 10, "videoId", 1, "ruleId", 1, "userId", owner, "remark", "谁来配娜娜",
                "videoFilePath", "/media/codub/c10.mp4", "bgmFilePath", "/media/codub/c10.mp3", "dubStatus", 0, "topIden", 0, "joinType", 0, "infoId", ""));
        StubServer.store().rows("joins").add(row("joinId", 10, "sponsorId", 10, "videoId", 1, "ruleId", 2, "userId", partner,
                "videoFilePath", "/media/codub/j10.mp4", "sponsorStatus", 0, "lockStatus", 0, "dubStatus", 0, "remark", ""));
    }

    /** The detail screen of combine 10: the invitation's (of a combine with named partners) or the open combine's. */
    private static Activity detail(boolean invitation) {
        return open(UserDubCombinDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDubCombinDetailActivity.class)
                .putExtra("sponsorId", "10").putExtra("isInvitation", invitation));
    }

    /** The user's own combine 10 on clip 1 (he dubbed Simba), with Lily's take of Nala, and its detail screen. */
    private static Activity myCombineWithLilysTake() {
        combine(4, 2);
        return detail(false);
    }

    /** The partner's row of an invitation's detail screen (the owner's row is the first). */
    private static View partnerRow(Activity invitation) {
        return ((ViewGroup) invitation.findViewById(R.id.ll_container_dub_detail)).getChildAt(1);
    }

    /** The user dubs one role of a two-role clip and names a fan for the other: the combine is posted once, with the partner, and the share screen leads to his combines. */
    @Test
    public void startingACombineInvitesThePartner() {
        login();
        StubServer.store().rows("follows").add(row("userId", 2, "followId", 4));
        int before = StubServer.store().rows("sponsors").size();
        DubActivity dub = openDub(clip("1"));
        press(popup(), "辛巴 Simba  (男)");
        tap(popup().findViewById(R.id.ll_invite_second));
        Intent pick = shadowOf(dub).getNextStartedActivity();
        Activity fans = open(FansSelectActivity.class, pick);
        tap(rowOf(fans.findViewById(R.id.recyclerView), 0));
        shadowOf(dub).receiveResult(pick, shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());
        settle();
        assertTrue(texts(popup()).contains("Lily"));
        press(popup(), "下一步");
        recordLine(dub, 0);
        recordLine(dub, 2);
        Activity result = goOn(dub);
        assertTrue(texts(result).contains("保存并通知好友"));
        tap(result.findViewById(R.id.tv_submit));
        ((EditText) topDialog().findViewById(R.id.tv_remark)).setText("一起来配吧");
        confirm();
        assertTrue(waitFor(() -> shadowOf(result).peekNextStartedActivity() != null));

        assertEquals(before + 1, StubServer.store().rows("sponsors").size());
        Map<String, Object> combine = last("sponsors");
        assertEquals(4, combine.get("userId"));
        assertEquals(1, combine.get("ruleId"));
        assertEquals("一起来配吧", combine.get("remark"));
        assertEquals("[{userId=2, ruleId=2}]", String.valueOf(combine.get("partners")));
        Map<String, Object> take = last("joins");
        assertEquals(combine.get("sponsorId"), take.get("sponsorId"));
        assertEquals(2, take.get("userId"));
        assertEquals(2, take.get("ruleId"));
        assertTrue(lastNotice(2), lastNotice(2).contains("\"title\":\"合配邀请\",\"remark\":\"一起来配吧\""));
        Activity share = next(result);
        press(share.getWindow().getDecorView(), "查看我的合配");
        assertEquals(MyDubListActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    /** From a clip page the user opens the combines waiting for a partner, previews one, dubs the missing role and sends his take. */
    @Test
    public void joiningACombineSendsTheMissingRole() {
        login();
        Activity clip = open(VideoDetailActivity.class, VideoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "1"));
        tap(clip.findViewById(R.id.btn_see));
        Activity combines = next(clip);
        assertTrue(texts(combines).contains("来和我合配娜娜吧 Dub Nala with me"));
        tap(rowOf(combines.findViewById(R.id.recycler_view), 0).findViewById(R.id.iv_trail_icon));
        tap(popup().findViewById(R.id.tv_dub_join));
        DubActivity dub = focused(next(combines));
        assertEquals(View.INVISIBLE, line(dub, 0).findViewById(R.id.iv_dub_text_record).getVisibility());
        recordLine(dub, 1);
        Activity result = goOn(dub);
        tap(result.findViewById(R.id.tv_submit));
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);

        Map<String, Object> take = last("joins");
        assertEquals(1, take.get("sponsorId"));
        assertEquals(4, take.get("userId"));
        assertEquals(2, take.get("ruleId"));
        Activity share = next(result);
        assertTrue(share instanceof DubShareActivity);
        assertTrue(texts(share).contains("去生成作品"));

        IndexActivity home = open(IndexActivity.class);
        tap(home.findViewById(R.id.homepage));
        View mine = home.findViewById(R.id.my_draft_box_ucil);
        assertEquals("我的合配\n1\n", texts(mine));
        tap(mine);
        String joined = texts(row(combines(next(home)), "参与"));
        assertTrue(joined, joined.contains("小明 Ming"));
    }

    /** A combine that is gone can't be joined: the dubbing screen says so and closes. */
    @Test
    public void aGoneCombineCantBeJoined() {
        login();
        Bundle data = clip("1");
        data.putString("sponsorId", "99");
        data.putInt("dubType", 3);
        DubActivity dub = openDub(data);

        assertEquals("合配信息有误，请稍候重试~", ShadowToast.getTextOfLatestToast());
        assertTrue(dub.isFinishing());
    }

    /** The owner of a combine makes a partner's take into the finished work, published as a dub he can open. */
    @Test
    public void theOwnerGeneratesTheWork() {
        Activity detail = myCombineWithLilysTake();
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        View lily = rowOf(rows, 2);
        assertTrue(texts(lily).contains("Lily"));
        tap(lily.findViewById(R.id.generate_button));
        ((EditText) topDialog().findViewById(R.id.remark)).setText("我们的娜娜和辛巴");
        confirm();

        assertTrue(texts(topDialog()).contains("恭喜您,合成成功!"));
        Map<String, Object> work = last("dubs");
        assertEquals("/media/codub/j10.mp4", work.get("filePath"));
        assertEquals("我们的娜娜和辛巴", work.get("remark"));
        assertTrue(texts(rowOf(rows, 2)).contains("已生成"));
        assertTrue(lastNotice(2), lastNotice(2).contains("Demo生成了合配作品"));
        confirm();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserDubVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(work.get("dubId")), opened.getStringExtra("DUB_ID"));
    }

    /** The owner closes his combine: it leaves the list of open combines and the screen closes. */
    @Test
    public void theOwnerClosesTheCombine() {
        Activity detail = myCombineWithLilysTake();
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        tap(rowOf(rows, rows.getAdapter().getItemCount() - 1).findViewById(R.id.tvCancel));
        confirm();

        assertEquals(3, StubServer.store().byKey("sponsors", 10).get("dubStatus"));
        assertTrue(detail.isFinishing());
    }

    /** Invited to a combine, the user takes his role to dub (it stays locked for him meanwhile) and, back later, unlocks it. */
    @Test
    public void anInvitedPartnerLocksAndUnlocksHisRole() {
        combine(1, 4);
        Activity detail = detail(true);
        assertTrue(texts(partnerRow(detail)).contains("(未完成)"));
        tap(partnerRow(detail).findViewById(R.id.tv_operate_item_dub_detail));
        Intent dub = shadowOf(detail).getNextStartedActivity();
        assertEquals(DubActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals("10", dub.getBundleExtra("data").getString("joinId"));

        Activity later = detail(true);
        assertTrue(texts(partnerRow(later)).contains("(已锁定)"));
        tap(partnerRow(later).findViewById(R.id.tv_deblock_item_dub_detail));
        assertEquals("已成功解锁~", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(partnerRow(later)).contains("(未完成)"));
    }

    /** Invited to a combine, the user dubs his role and sends the take: his role shows as done; the owner, told all takes are in, makes the work. */
    @Test
    public void anInvitedPartnerSendsHisTakeAndTheOwnerMakesTheWork() {
        combine(1, 4);
        Activity detail = detail(true);
        tap(partnerRow(detail).findViewById(R.id.tv_operate_item_dub_detail));
        DubActivity dub = focused(next(detail));
        recordLine(dub, 1);
        Activity result = goOn(dub);
        tap(result.findViewById(R.id.tv_submit));
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);

        assertTrue(texts(partnerRow(detail(true))).contains("(已完成)"));
        assertTrue(lastNotice(1), lastNotice(1).contains("\"title\":\"合配完成\""));
        assertEquals(1, StubServer.store().rows("joins").size());

        loginAs(1);
        Activity owner = detail(true);
        tap(owner.findViewById(R.id.tv_submit_dub_detail));
        press(topDialog(), "确定");
        assertTrue(texts(topDialog()).contains("恭喜您,合成成功!"));
        assertEquals(last("joins").get("videoFilePath"), last("dubs").get("filePath"));
        assertTrue(waitFor(() -> texts(owner).contains("已生成作品")));
        assertTrue(lastNotice(4), lastNotice(4).contains("小明 Ming生成了合配作品"));
    }

    /** Invited to a combine, the user declines it: his role shows as declined, and no work is made with him. */
    @Test
    public void anInvitedPartnerDeclines() {
        combine(1, 4);
        Activity detail = detail(true);
        tap(detail.findViewById(R.id.btn_rejection));
        confirm();

        assertEquals("成功拒绝当前合配邀请!", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(partnerRow(detail)).contains("(已拒绝)"));
        assertTrue(texts(detail(true)).contains("已拒绝合配"));
    }

    /** The owner hands a declined role to another fan of his, who then has the take to dub. */
    @Test
    public void theOwnerHandsADeclinedRoleToAnotherFan() {
        combine(4, 2);
        StubServer.store().byKey("joins", 10).put("dubStatus", 4);
        StubServer.store().rows("follows").add(row("userId", 1, "followId", 4));
        Activity detail = detail(true);
        assertTrue(texts(partnerRow(detail)).contains("(已拒绝)"));
        tap(partnerRow(detail).findViewById(R.id.tv_operate_item_dub_detail));
        Intent pick = shadowOf(detail).getNextStartedActivity();
        Activity fans = open(FansSelectActivity.class, pick);
        assertTrue(texts(fans).contains("娜娜 Nala  (女)"));
        tap(rowOf(fans.findViewById(R.id.recyclerView), 0));
        shadowOf(detail).receiveResult(pick, shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());
        settle();

        assertEquals("更换合配用户成功!", ShadowToast.getTextOfLatestToast());
        String partner = texts(partnerRow(detail(true)));
        assertTrue(partner, partner.contains("小明 Ming") && partner.contains("(未完成)"));
    }

    /** The owner of an invitation dubs the role still open himself: the dubbing screen loads his combine, his own lines done. */
    @Test
    public void theOwnerDubsTheOpenRoleHimself() {
        combine(4, 2);
        Activity detail = detail(true);
        tap(detail.findViewById(R.id.tv_dubbing_dub_detail));
        DubActivity dub = focused(next(detail));

        assertTrue(texts(dub).contains("狮子王片段 Lion cub"));
        assertEquals(View.INVISIBLE, line(dub, 0).findViewById(R.id.iv_dub_text_record).getVisibility());
        assertEquals(View.VISIBLE, line(dub, 1).findViewById(R.id.iv_dub_text_record).getVisibility());
    }

    /** The owner pins his open combine to the plaza: it leads the plaza, above a newer one, and the next pin waits half an hour. */
    @Test
    public void theOwnerPinsHisCombineToThePlaza() {
        login();
        long now = System.currentTimeMillis();
        StubServer.store().rows("sponsors").add(row("sponsorId", 10, "videoId", 3, "ruleId", 5, "userId", 4, "remark", "一起配龙猫",
                "joinType", 1, "dubStatus", 0, "createTime", now - 3_600_000L));
        StubServer.store().rows("sponsors").add(row("sponsorId", 11, "videoId", 2, "ruleId", 3, "userId", 2, "remark", "新的合配",
                "joinType", 1, "dubStatus", 0, "createTime", now));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDubListActivity.class).putExtra("toPosition", 2);
        tapText(row(combines(open(MyDubListActivity.class, intent)), "龙猫 Bus stop"), "刷新");
        confirm();

        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(row(combines(open(MyDubListActivity.class, intent)), "龙猫 Bus stop")).contains("刷新"));
        Activity plaza = open(UserDubListActivity.class, UserDubListActivity.newIntent(RuntimeEnvironment.getApplication(), 2));
        assertTrue(texts(rowOf(list(((UserDubListActivity) plaza).fragments.get(2).getView()), 0)).contains("一起配龙猫"));
    }

    /** The list of the combines tab of the user's works screen. */
    private static RecyclerView combines(Activity mine) {
        for (Fragment f : ((FragmentActivity) mine).getSupportFragmentManager().getFragments()) {
            if (f instanceof UserDubCombinListFragment) return ((UserDubCombinListFragment) f).recyclerView;
        }
        throw new AssertionError("no combine list");
    }
}
