package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.DubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class CombineJobsTest extends DubbingTestCase {

    /** J28: ... */
    public void xstartCombineAndInvite() {
        login();
        Map<String, Object> fan = new LinkedHashMap<>();
        fan.put("userId", 2);
        fan.put("followId", 4);
        StubServer.store().rows("follows").add(fan);
        DubActivity dub = openDub(clip("1"));
        System.out.println("ROLES " + texts(dub.coherentDubPopup.getContentView()));
        dub.coherentDubPopup.getContentView().findViewById(R.id.tv_first).performClick();
        settle();
        System.out.println("INVITE " + texts(dub.invitePopup.getContentView()));
        dub.invitePopup.getContentView().findViewById(R.id.ll_invite_second).performClick();
        settle();
        Intent pick = shadowOf(dub).getNextStartedActivity();
        Activity fans = open(com.melnelix.z92waiyu.show.activity.FansSelectActivity.class, pick);
        System.out.println("FANS " + texts(fans));
        RecyclerView list = fans.findViewById(R.id.recyclerView);
        rowOf(list, 0).performClick();
        settle();
        System.out.println("FINISH " + fans.isFinishing());
        shadowOf(dub).receiveResult(pick, shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());
        settle();
        System.out.println("INVITE2 " + texts(dub.invitePopup.getContentView()));
        dub.invitePopup.getContentView().findViewById(R.id.tv_next_btn_83d).performClick();
        settle();
        System.out.println("DUB " + texts(dub) + dub.dubType);
        recordLine(dub, 0);
        recordLine(dub, 2);
        dub.footerView.findViewById(R.id.tv_next_btn).performClick();
        waitFor(() -> shadowOf(dub).peekNextStartedActivity() != null);
        Activity result = next(dub);
        System.out.println("RESULT " + texts(result));
        result.findViewById(R.id.tv_submit).performClick();
        settle();
        ((EditText) topDialog().findViewById(R.id.tv_remark)).setText("一起来配吧");
        confirm();
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("SPONSORS " + StubServer.store().rows("sponsors"));
        Activity share = next(result);
        System.out.println("SHARE " + share + texts(share));
    }

    /** J29: ... */
    public void xjoinCombine() {
        login();
        Activity clip = open(com.melnelix.z92waiyu.show.activity.VideoDetailActivity.class,
                com.melnelix.z92waiyu.show.activity.VideoDetailActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), "1"));
        System.out.println("CLIP " + texts(clip));
        clip.findViewById(R.id.btn_see).performClick();
        settle();
        Activity list = next(clip);
        System.out.println("LIST " + texts(list));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rowOf(rows, 0).findViewById(R.id.iv_trail_icon).performClick();
        settle();
        View preview = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        System.out.println("PREVIEW " + texts(preview));
        preview.findViewById(R.id.tv_dub_join).performClick();
        settle();
        DubActivity dub = open(DubActivity.class, shadowOf(list).getNextStartedActivity());
        dub.onWindowFocusChanged(true);
        settle();
        System.out.println("DUB " + texts(dub) + dub.dubType + " rule " + dub.ruleId + ShadowToast.getTextOfLatestToast());
        recordLine(dub, 1);
        dub.footerView.findViewById(R.id.tv_next_btn).performClick();
        waitFor(() -> shadowOf(dub).peekNextStartedActivity() != null);
        Activity result = next(dub);
        System.out.println("RESULT " + texts(result));
        result.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("JOINS " + StubServer.store().rows("joins"));
        Activity share = next(result);
        System.out.println("SHARE " + share + texts(share));
    }

    private static Map<String, Object> row(Object... fields) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        return row;
    }

    /** J30 */
    @Test
    public void manage() {
        login();
        StubServer.store().rows("sponsors").add(row("sponsorId", 10, "videoId", 1, "ruleId", 1, "userId", 4, "remark", "谁来配娜娜",
                "videoFilePath", "/media/codub/c10.mp4", "bgmFilePath", "/media/codub/c10.mp3", "dubStatus", 0, "topIden", 0, "joinType", 0, "infoId", ""));
        StubServer.store().rows("joins").add(row("joinId", 10, "sponsorId", 10, "videoId", 1, "ruleId", 2, "userId", 2,
                "videoFilePath", "/media/codub/j10.mp4", "sponsorStatus", 0, "lockStatus", 0, "dubStatus", 0, "remark", ""));
        Activity detail = open(com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity.class).putExtra("sponsorId", "10"));
        System.out.println("DETAIL " + texts(detail));
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        rowOf(rows, 2).findViewById(R.id.generate_button).performClick();
        settle();
        ((EditText) topDialog().findViewById(R.id.remark)).setText("我们的娜娜和辛巴");
        confirm();
        System.out.println("DONE " + texts(topDialog()) + ShadowToast.getTextOfLatestToast());
        System.out.println("DUBS " + StubServer.store().rows("dubs").get(StubServer.store().rows("dubs").size() - 1));
        System.out.println("ROW2 " + texts(rowOf(rows, 2)));
        confirm();
        System.out.println("NEXT " + shadowOf(detail).getNextStartedActivity());
    }
}
