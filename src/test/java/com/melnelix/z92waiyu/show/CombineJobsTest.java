package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.DubShareActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CombineJobsTest extends DubbingTestCase {

    private static Map<String, Object> last(String collection) {
        List<Map<String, Object>> rows = StubServer.store().rows(collection);
        return rows.get(rows.size() - 1);
    }

    /** The user's own combine 10 on clip 1 (he dubbed Simba), with Lily's take of Nala, and its detail screen. */
    private static Activity myCombineWithLilysTake() {
        login();
        StubServer.store().rows("sponsors").add(row("sponsorId", 10, "videoId", 1, "ruleId", 1, "userId", 4, "remark", "谁来配娜娜",
                "videoFilePath", "/media/codub/c10.mp4", "bgmFilePath", "/media/codub/c10.mp3", "dubStatus", 0, "topIden", 0, "joinType", 0, "infoId", ""));
        StubServer.store().rows("joins").add(row("joinId", 10, "sponsorId", 10, "videoId", 1, "ruleId", 2, "userId", 2,
                "videoFilePath", "/media/codub/j10.mp4", "sponsorStatus", 0, "lockStatus", 0, "dubStatus", 0, "remark", ""));
        return open(UserDubCombinDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDubCombinDetailActivity.class).putExtra("sponsorId", "10"));
    }

    /** J28: the user dubs one role of a two-role clip and names a fan for the other: the combine is posted once, with the partner, and the share screen leads to his combines. */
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
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);

        assertEquals(before + 1, StubServer.store().rows("sponsors").size());
        Map<String, Object> combine = last("sponsors");
        assertEquals(4, combine.get("userId"));
        assertEquals(1, combine.get("ruleId"));
        assertEquals("一起来配吧", combine.get("remark"));
        assertEquals("[{userId=2, ruleId=2}]", String.valueOf(combine.get("partners")));
        Activity share = next(result);
        press(share.getWindow().getDecorView(), "查看我的合配");
        assertEquals(MyDubListActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    /** J29: from a clip page the user opens the combines waiting for a partner, previews one, dubs the missing role and sends his take. */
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

    /** J30: the owner of a combine makes a partner's take into the finished work, published as a dub he can open. */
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

        assertEquals(2, StubServer.store().byKey("sponsors", 10).get("dubStatus"));
        assertTrue(detail.isFinishing());
    }
}
