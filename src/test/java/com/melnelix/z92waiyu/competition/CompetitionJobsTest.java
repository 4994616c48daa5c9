package com.melnelix.z92waiyu.competition;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.competition.activity.CompetitionJudgesCommentDubActivity;
import com.melnelix.z92waiyu.competition.activity.CompetitionJuryInviteNoticeActivity;
import com.melnelix.z92waiyu.competition.activity.CompetitionUserSearchActivity;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionCreateActivity;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionMainActivity;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionNumberManagerActivity;
import com.melnelix.z92waiyu.competition.adapter.CompetitionViewPagerAdapter;
import com.melnelix.z92waiyu.competition.fragment.CompetitionRuleDescFragment;
import com.melnelix.z92waiyu.competition.fragment.MyJoinsDubCompetitionFragment;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.txIM.activity.UserConversationActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import permission.StoragePermissions;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompetitionJobsTest extends AppTestCase {

    /** The competition screen lists the hot competitions, my created ones with their review state, and the rules; a row opens its detail. */
    @Test
    public void browseCompetitions() {
        login();
        DubCompetitionMainActivity main = open(DubCompetitionMainActivity.class);
        RecyclerView hot = list(main.fragments.get(0).getView());
        assertTrue(rows(hot), rows(hot).contains("春季英语配音赛") && !rows(hot).contains("秋季配音赛"));
        main.viewPager.setCurrentItem(1);
        settle();
        String mine = rows(list(main.fragments.get(1).getView()));
        assertTrue(mine, mine.contains("未通过") && mine.contains("海报不清晰") && mine.contains("已通过"));
        main.viewPager.setCurrentItem(3);
        settle();
        assertTrue(texts(main).contains("评委评分或点赞排名"));

        row(hot, "春季英语配音赛").performClick();
        DubCompetitionDetailActivity detail = (DubCompetitionDetailActivity) next(main);
        assertTrue(texts(detail), texts(detail).contains("示例学校 Sample school\n用英语配一段动画"));
    }

    /** A pager over the competition pages adapter shows its first page, here the rules. */
    @Test
    public void competitionPagesShowTheirFirstPage() {
        DubCompetitionMainActivity main = open(DubCompetitionMainActivity.class);
        CompetitionViewPagerAdapter pages = new CompetitionViewPagerAdapter(main.getSupportFragmentManager()) {};
        pages.fragments = new ArrayList<>(List.of(CompetitionRuleDescFragment.newInstance()));
        main.viewPager.setAdapter(pages);
        settle();
        assertTrue(texts(pages.fragments.get(0).getView()).contains("评委评分或点赞排名"));
    }

    /** A visitor joins a competition from its detail, picking one of its two groups; another one by its code. */
    @Test
    public void joinCompetition() {
        login();
        DubCompetitionDetailActivity detail = openDetail("1");
        press(detail.getWindow().getDecorView(), "马上报名");
        press(topDialog(), "中学组");
        assertTrue(texts(detail), texts(detail).contains("您已报名，请提交配音作品"));

        DubCompetitionMainActivity main = open(DubCompetitionMainActivity.class);
        main.viewPager.setCurrentItem(2);
        settle();
        MyJoinsDubCompetitionFragment joins = (MyJoinsDubCompetitionFragment) main.fragments.get(2);
        joins.codeInput.setText("100004");
        tap(joins.searchButton);
        assertEquals("参加大赛成功!", ShadowToast.getTextOfLatestToast());
        String joined = rows(list(joins.getView()));
        assertTrue(joined, joined.contains("评委打分赛") && joined.contains("春季英语配音赛"));
    }

    /** The organiser of 评委打分赛 invites the user to its jury; the user opens the invitation from the notices, sees who invited them, and accepts it. */
    @Test
    public void acceptJuryInvitation() {
        // before the start (status 3), and not yet invited
        StubServer.store().byKey("competitions", 4).put("status", "3");
        StubServer.store().rows("juries").remove(StubServer.store().byKey("juries", 4));
        loginAs(3);
        inviteJuror(manage(openDetail("4")), "Demo");
        loginAs(4);
        UserConversationActivity notices = openNotices();
        press(notices.chatView, "大赛评委邀请");
        CompetitionJuryInviteNoticeActivity notice = (CompetitionJuryInviteNoticeActivity) next(notices);
        assertTrue(texts(notice), texts(notice).contains("配音老师 Teacher邀请您成为“评委打分赛 Jury-scored contest”的评委。"));
        press(notice.getWindow().getDecorView(), "同意");
        assertEquals("恭喜你成为大赛评委！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, openDetail("4").userRole);
    }

    /** The organiser asks to create, fills the form, picks a cover, times and a clip, and submits: the competition waits for review. */
    @Test
    public void createCompetition() throws Exception {
        login();
        DubCompetitionMainActivity main = open(DubCompetitionMainActivity.class);
        tap(main.findViewById(R.id.rl_title_right));
        DubCompetitionCreateActivity create = (DubCompetitionCreateActivity) next(main);
        tap(create.findViewById(R.id.tv_cover_select));
        ImageItem cover = new ImageItem();
        cover.path = picture().getPath();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(cover))));
        ((EditText) create.findViewById(R.id.et_name)).setText("新年配音赛");
        ((EditText) create.findViewById(R.id.et_sponsor)).setText("演示学校");
        ((EditText) create.findViewById(R.id.et_desc)).setText("新年的配音比赛");
        ((EditText) create.findViewById(R.id.et_rule)).setText("每人一件作品");
        tap(create.findViewById(R.id.row_option_rating));
        tap(create.findViewById(R.id.row_option_quantity_one));
        tap(create.findViewById(R.id.row_option_begin_time));
        press(popup(), "确定");
        tap(create.findViewById(R.id.row_option_end_time));
        press(popup(), "确定");
        tap(create.findViewById(R.id.row_option_video));
        Activity select = next(create);
        press(select.getWindow().getDecorView(), "单个视频");
        tap(row(list(select), "告别").findViewById(R.id.cb_select));
        assertTrue(texts(create), texts(create).contains("1/50"));
        // certificates: 2, then from the 2 shown, one more; a cleared field keeps the count
        tap(create.findViewById(R.id.row_option_certificate));
        Activity certificate = next(create);
        tap(certificate.findViewById(R.id.rl_add));
        tap(certificate.findViewById(R.id.rl_add));
        tap(certificate.findViewById(R.id.rl_title_right));
        tap(create.findViewById(R.id.row_option_certificate));
        certificate = next(create);
        tap(certificate.findViewById(R.id.rl_add));
        ((EditText) certificate.findViewById(R.id.et_count)).setText("");
        tap(certificate.findViewById(R.id.rl_title_right));
        assertTrue(texts(create), texts(create).contains("已设置(3张)"));
        tap(create.findViewById(R.id.tv_button_submit));
        press(topDialog(), "确定");
        waitFor(create::isFinishing);
        assertEquals("创建成功!", ShadowToast.getTextOfLatestToast());
        DubCompetitionMainActivity again = open(DubCompetitionMainActivity.class);
        again.viewPager.setCurrentItem(1);
        settle();
        assertTrue(texts(row(list(again.fragments.get(1).getView()), "新年配音赛")).contains("审核中"));
    }

    /** The server's permit decides; without one the create screen does not open and the login popup shows. */
    @Test
    public void createNeedsThePermit() {
        DubCompetitionMainActivity main = open(DubCompetitionMainActivity.class);
        tap(main.findViewById(R.id.rl_title_right));
        assertEquals(main, next(main));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The organiser mends a refused competition from the created list and sends it for review again. */
    @Test
    public void editRefusedCompetition() {
        login();
        DubCompetitionMainActivity main = open(DubCompetitionMainActivity.class);
        main.viewPager.setCurrentItem(1);
        settle();
        tap(row(list(main.fragments.get(1).getView()), "秋季配音赛").findViewById(R.id.tv_modify));
        Activity modify = next(main);
        assertEquals("秋季配音赛 Autumn contest", ((EditText) modify.findViewById(R.id.et_name)).getText().toString());
        ((EditText) modify.findViewById(R.id.et_intro)).setText("秋天的故事，用英语讲给大家听 Autumn stories");
        tap(modify.findViewById(R.id.ll_number_one));
        tap(modify.findViewById(R.id.tv_submit));
        press(topDialog(), "确定");
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        DubCompetitionMainActivity again = open(DubCompetitionMainActivity.class);
        again.viewPager.setCurrentItem(1);
        settle();
        assertTrue(texts(row(list(again.fragments.get(1).getView()), "秋季配音赛")).contains("审核中"));
    }

    /** An entrant opens the clips of their group, picks one and goes on to dub it as a competition entry. */
    @Test
    public void dubAnEntry() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        login();
        DubCompetitionDetailActivity detail = openDetail("1");
        press(detail.getWindow().getDecorView(), "马上报名");
        press(topDialog(), "中学组");
        tap(detail.uploadButton);
        Activity clips = next(detail);
        String shown = rows(list(clips));
        assertTrue(shown, shown.contains("龙猫") && shown.contains("告别") && !shown.contains("狮子王"));
        tap(row(list(clips), "告别"));
        Intent dub = shadowOf(clips).getNextStartedActivity();
        assertEquals(DubActivity.class.getName(), dub.getComponent().getClassName());
        Bundle data = dub.getBundleExtra("data");
        assertEquals(7, data.getInt("dubType"));
        assertEquals("1", data.getString("competitionId"));
        assertEquals("4", data.getString("videoId"));
    }

    /** The entries of a competition are browsed by group, an entrant found by name, and that entrant's works listed. */
    @Test
    public void viewEntries() {
        login();
        DubCompetitionDetailActivity detail = openDetail("1");
        assertTrue(rows(detail.mainList), rows(detail.mainList).contains("小明 Ming"));
        tap(detail.allWorksButton);
        Activity all = next(detail);
        String works = texts(all);
        assertTrue(works, works.contains("小学组 Primary") && works.contains("中学组 Secondary") && works.contains("小明 Ming"));
        tap(detail.searchButton);
        CompetitionUserSearchActivity search = (CompetitionUserSearchActivity) next(detail);
        search.keywordInput.setText("ming");
        search.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        tap(row(search.resultRecycler, "小明 Ming"));
        Activity userWorks = next(search);
        String list = rows(list(userWorks));
        assertTrue(list, list.contains("狮子王片段"));
    }

    /** The organiser removes an entrant and a juror, invites a juror again, then starts the competition. */
    @Test
    public void organiseCompetition() {
        login();
        DubCompetitionDetailActivity detail = openDetail("2");
        tap(detail.actionButton);
        DubCompetitionNumberManagerActivity manage = (DubCompetitionNumberManagerActivity) next(detail);
        row(manage.recyclerView, "默认分组 · 参赛作品").findViewById(R.id.ll_item).performLongClick();
        press(topDialog(), "确定");
        assertEquals("移除参赛者成功!", ShadowToast.getTextOfLatestToast());
        row(manage.recyclerView, "配音老师").findViewById(R.id.ll_item).performLongClick();
        press(topDialog(), "确定");
        assertEquals("移除评委成功!", ShadowToast.getTextOfLatestToast());
        String left = rows(manage.recyclerView);
        assertTrue(left, !left.contains("配音老师") && !left.contains("参赛作品"));

        inviteJuror(manage, "配音老师");
        assertEquals("邀请发送成功!", ShadowToast.getTextOfLatestToast());

        tap(detail.startButton);
        press(topDialog(), "确定");
        assertEquals("成功开始大赛!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", openDetail("2").status);
        assertTrue(lastNotice(2), lastNotice(2).contains("大赛“暑期演讲赛 Summer speech contest”已开始"));
    }

    /** A juror scores the only entry; the score is kept and there is nothing left to score. */
    @Test
    public void judgeEntries() {
        login();
        tap(openInvitation("4").findViewById(R.id.accept_button));
        DubCompetitionDetailActivity detail = openDetail("4");
        assertTrue(texts(detail), texts(detail).contains("点评参赛作品\n（1未评分）"));
        tap(detail.actionButton);
        CompetitionJudgesCommentDubActivity judge = (CompetitionJudgesCommentDubActivity) next(detail);
        press(judge.recyclerView, "点击打分");
        press(popup(), "确定");
        tap(judge.submitButton);
        press(topDialog(), "确定");
        assertEquals("评分已保存但没有下一个可评参赛作品了!", ShadowToast.getTextOfLatestToast());
        DubCompetitionDetailActivity after = openDetail("4");
        assertTrue(texts(after).contains("点评参赛作品\n（0未评分）"));
        // with nothing left, next shows no empty work
        tap(after.actionButton);
        CompetitionJudgesCommentDubActivity none = (CompetitionJudgesCommentDubActivity) next(after);
        tap(none.nextButton);
        assertEquals("没有下一个可评参赛作品了!", ShadowToast.getTextOfLatestToast());
        assertNull(none.recyclerView.getAdapter());
    }

    /** After the end, an entrant opens the winners, then a winner's works and certificate, and saves it to the gallery. */
    @Test
    public void winnersAndCertificate() {
        login();
        DubCompetitionDetailActivity detail = openDetail("5");
        tap(detail.statusText);
        Activity winners = next(detail);
        assertTrue(texts(winners), texts(winners).contains("小明 Ming"));
        tap(row(detail.mainList, "小明 Ming").findViewById(R.id.iv_avatar_313));
        Activity works = next(detail);
        tap(row(list(works), "龙猫").findViewById(R.id.tv_award));
        Activity certificate = next(works);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StoragePermissions.getPermissions(certificate, 0));
        tap(certificate.findViewById(R.id.tv_save));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("奖状已保存到相册"));
        assertTrue(new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, "冬季配音赛 Winter contest_一等奖 First prize.jpg").length() > 0);
    }

    /** A code of a competition the user is already in joins nothing again and says so. */
    @Test
    public void joiningTwiceByCodeIsRefused() {
        login();
        DubCompetitionMainActivity main = open(DubCompetitionMainActivity.class);
        main.viewPager.setCurrentItem(2);
        settle();
        MyJoinsDubCompetitionFragment joins = (MyJoinsDubCompetitionFragment) main.fragments.get(2);
        joins.codeInput.setText("100005");
        tap(joins.searchButton);
        assertEquals("您已加入该大赛，不必重复参加!", ShadowToast.getTextOfLatestToast());
        assertEquals("100005", joins.codeInput.getText().toString());
    }

    /** Once a competition has ended, a visitor sees neither its works nor its winners; an entrant is led to the winners. */
    @Test
    public void endedCompetitionOpensOnlyToItsMembers() {
        DubCompetitionDetailActivity visitor = openDetail("5");
        assertTrue(texts(visitor), texts(visitor).contains("大赛已结束") && !texts(visitor).contains("查看获奖作品"));
        assertTrue(rows(visitor.mainList), !rows(visitor.mainList).contains("小明 Ming"));
        tap(visitor.statusText);
        assertEquals(visitor, next(visitor));

        login();
        DubCompetitionDetailActivity entrant = openDetail("5");
        assertTrue(texts(entrant), texts(entrant).contains("大赛已结束，查看获奖作品"));
    }

    /** The organiser extends the running competition by a day, which is allowed once, then deletes it; its detail closes. */
    @Test
    public void extendThenDeleteCompetition() {
        Map<String, Object> competition = StubServer.store().byKey("competitions", 2);
        competition.put("status", "0");
        login();
        DubCompetitionDetailActivity detail = openDetail("2");
        Activity manage = manage(detail);
        long end = (long) competition.get("endTime");
        menu(manage, "延长比赛时间");
        tap(popup().findViewById(R.id.tv_ok));
        press(topDialog(), "确定");
        assertEquals("已成功延长大赛时间!", ShadowToast.getTextOfLatestToast());
        assertEquals(end + 86_400_000L, competition.get("endTime"));
        menu(manage, "延长比赛时间");
        tap(popup().findViewById(R.id.tv_ok));
        press(topDialog(), "确定");
        assertEquals("大赛时间只能延长一次", ShadowToast.getTextOfLatestToast());

        menu(manage, "删除大赛");
        press(topDialog(), "确定删除");
        assertEquals("已成功删除大赛!", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.store().byKey("competitions", 2));
        assertTrue(manage.isFinishing() && detail.isFinishing());
    }

    /** Once its end time has passed the running competition's entries are public (status -2): the organiser closes jury scoring and the competition ends. */
    @Test
    public void closeJuryScoring() {
        StubServer.store().byKey("competitions", 2).put("status", "0");
        StubServer.store().byKey("competitions", 2).put("endTime", System.currentTimeMillis() - 1000);
        login();
        DubCompetitionDetailActivity detail = openDetail("2");
        menu(manage(detail), "关闭评委打分");
        press(topDialog(), " 确认关闭");
        assertEquals("已成功关闭评委打分!", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", detail.status);
        assertEquals("-1", openDetail("2").status);
        assertTrue(lastNotice(2), lastNotice(2).contains("大赛“暑期演讲赛 Summer speech contest”已结束"));
    }

    /** The organiser opens the clips of a group, removes one of its two clips and saves; the group keeps the other. */
    @Test
    public void setGroupClips() {
        StubServer.store().byKey("compGroups", 3).put("videoIds", new ArrayList<>(List.of(1, 2)));
        login();
        Activity manage = manage(openDetail("2"));
        menu(manage, "参赛视频设置");
        press(topDialog(), "默认分组");
        Activity clips = next(manage);
        GridView grid = clips.findViewById(R.id.gv);
        tap(row(grid, "狮子王片段").findViewById(R.id.delete_video));
        tap(clips.findViewById(R.id.tv_save));
        press(topDialog(), "确定保存");
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("[2]", String.valueOf(StubServer.store().byKey("compGroups", 3).get("videoIds")));
    }

    /** A juror who has not accepted yet is sent the invitation again; the reminder then waits. */
    @Test
    public void remindAJuror() {
        StubServer.store().byKey("juries", 3).put("status", 1);
        login();
        DubCompetitionNumberManagerActivity manage = manage(openDetail("2"));
        press(row(manage.recyclerView, "配音老师"), "重发通知");
        assertEquals("重发通知成功!10分钟后可以再次重发通知!", ShadowToast.getTextOfLatestToast());
        assertFalse(row(manage.recyclerView, "配音老师").findViewById(R.id.tv_action_837).isEnabled());
    }

    /** The organiser's management screen, from the competition's detail. */
    private static DubCompetitionNumberManagerActivity manage(DubCompetitionDetailActivity detail) {
        tap(detail.actionButton);
        return (DubCompetitionNumberManagerActivity) next(detail);
    }

    /** From the management screen, the organiser finds the user named name and invites them to the jury. */
    private static void inviteJuror(Activity manage, String name) {
        press(manage.getWindow().getDecorView(), "邀请评委");
        Activity invite = next(manage);
        EditText search = invite.findViewById(R.id.search_edit);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        tap(row(list(invite), name).findViewById(R.id.tv_action_button));
        press(topDialog(), "提交");
    }

    /** Picks item of the management screen's top-right menu. */
    private static void menu(Activity manage, String item) {
        tap(manage.findViewById(R.id.id_top_right_layout));
        press(popup(), item);
    }

    private static CompetitionJuryInviteNoticeActivity openInvitation(String juryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionJuryInviteNoticeActivity.class).putExtra("juryId", juryId);
        return open(CompetitionJuryInviteNoticeActivity.class, intent);
    }

    private static DubCompetitionDetailActivity openDetail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DubCompetitionDetailActivity.class).putExtra("competitionId", id);
        return open(DubCompetitionDetailActivity.class, intent);
    }

    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
