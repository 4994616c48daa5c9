package com.melnelix.z92waiyu.personalCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyPraisedDataDetailActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyVisitorActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.fragment.UserDubListFragment;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleJobsTest extends AppTestCase {

    private static final String ME = "4";

    /** J42: the user opens Lily's homepage, sees her works, follows her, gives her a remark name and blocks her. */
    @Test
    public void homepageFollowRemarkBlock() {
        login();
        OtherPeopleHomePageActivity home = openHome("2");
        assertEquals("Lily", home.nameText.getText().toString());
        assertTrue(texts(home).contains("你好 Hello"));

        tap(home.followButton);
        assertEquals("已关注", home.followButton.getText().toString());

        tap(home.findViewById(R.id.btn_more));
        tap(popup().findViewById(R.id.ll_modify_remark));
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et)).setText("莉莉");
        tap(remark.findViewById(R.id.tv_send));
        assertEquals("莉莉", home.nameText.getText().toString());

        tap(home.findViewById(R.id.btn_more));
        tap(popup().findViewById(R.id.ll_report));
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("操作成功，您还可以在设置中心里管理黑名单列表!", ShadowToast.getTextOfLatestToast());
    }

    /** J43: from 小明's homepage the user opens his fans and follows one of them back. */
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

    /** J44: on the user's own homepage the visitor count opens the list of who visited. */
    @Test
    public void visitorsAreListed() {
        StubServer.store().rows("visitors").add(new HashMap<>(Map.of("userId", 2, "visitedId", 4, "createTime", System.currentTimeMillis())));
        login();
        OtherPeopleHomePageActivity home = openHome(ME);
        tap(home.findViewById(R.id.ll_visitor_coun));
        Activity visitors = next(home);
        assertTrue(visitors instanceof MyVisitorActivity);
        assertTrue(texts(visitors).contains("Lily"));
    }

    /** J45: above level 10 the praise count opens the praise chart, which counts yesterday's praise of the user's work. */
    @Test
    public void praiseChartAboveLevelTen() {
        StubServer.store().rows("users").get(3).put("userLevel", 11);
        StubServer.store().rows("dubPraises").add(new HashMap<>(Map.of("userId", 2, "dubId", 1, "ownerId", 4,
                "createTime", System.currentTimeMillis() - 86_400_000L)));
        login();
        OtherPeopleHomePageActivity home = openHome(ME);
        tap(home.findViewById(R.id.me_favorite_ll));
        MyPraisedDataDetailActivity chart = (MyPraisedDataDetailActivity) next(home);
        assertEquals(8, chart.dataList.size());
        assertEquals(1, chart.dataList.get(7).getValue());
    }

    /** J45, the gate: at level 10 or below the praise count only shows the counts in a popup. */
    @Test
    public void praiseChartClosedAtLowLevel() {
        login();
        OtherPeopleHomePageActivity home = openHome(ME);
        tap(home.findViewById(R.id.me_favorite_ll));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** J46: in My works the user marks a dub as representative, then deletes it. */
    @Test
    public void manageMyDubs() {
        StubServer.store().rows("dubs").add(new HashMap<>(Map.of("dubId", 20, "videoId", 1, "createId", 4,
                "filePath", "/media/dub/d20.mp4", "representIden", 0)));
        login();
        // An empty drafts folder: without one the page clears the drafts database
        new File(GlobalUtil.DRAFTS_BOX_PATH).mkdirs();
        MyDubListActivity works = open(MyDubListActivity.class);
        RecyclerView list = null;
        for (Fragment f : works.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserDubListFragment) list = f.getView().findViewById(R.id.fsSceince_rlv);
        }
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

    private static OtherPeopleHomePageActivity openHome(String userId) {
        Intent intent = OtherPeopleHomePageActivity.buildIntent(RuntimeEnvironment.getApplication(), userId, ME);
        return open(OtherPeopleHomePageActivity.class, intent);
    }

}
