package com.melnelix.z92waiyu.txIM;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.dynamic.activity.DynamicReportActivity;
import com.melnelix.z92waiyu.personalCenter.activity.LevelPrivilegesActivity;
import com.melnelix.z92waiyu.setting.activity.SettingListActivity;
import com.melnelix.z92waiyu.show.activity.AuditDubWorksActivity;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupConversationActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupCreateActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupCreateSuccessActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupInfoActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupInfoEditActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupInviteMemberListActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupMemberSelectActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupSearchActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupTaskFinishActivity;
import com.melnelix.z92waiyu.txIM.activity.UserConversationActivity;
import com.melnelix.z92waiyu.txIM.fragment.ConversationListFragment;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM jobs: message list, private and group chat, groups, group tasks, sharing and the IM cards. */
public class ImJobsTest extends AppTestCase {

    /** The demo account's user id in seed.json. */
    private static final String ME = "4";
    private static final String TEACHER = "3";
    /** A system user: the app's server sends its notices from it. */
    private static final String NOTICES = "57107";

    /**
     * On the 我的 tab, one tab over, the message list is signed in to IM: a chat that came in shows under its
     * sender's name with its last line, the user's group before anyone wrote in it; a tap opens the private chat.
     */
    @Test
    public void messageListShowsChatsAndOpensThem() {
        loginAsMember();
        String text = "hello " + System.nanoTime();
        sendAs(TEACHER, ME, null, text);
        IndexActivity index = open(IndexActivity.class);
        ConversationListFragment list = messageList(index);

        waitFor(() -> list(list.conversationLayout).getAdapter().getItemCount() == 2);
        assertEquals(ME, V2TIMManager.getInstance().getLoginUser());
        assertEquals(View.GONE, list.loginEntry.getVisibility());
        assertShows(row(list(list.conversationLayout), text), "配音老师 Teacher");
        row(list(list.conversationLayout), "英语角 English corner");
        press(list.conversationLayout, text);
        Intent chat = shadowOf(index).getNextStartedActivity();
        assertEquals(UserConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TEACHER, chat.getStringExtra("targetUserId"));
        assertEquals("配音老师 Teacher", chat.getStringExtra("title"));
    }

    /** A notice tapped for the chat already open leaves that chat live: the next line from the other side shows in it. */
    @Test
    public void theOpenChatStaysLiveWhenItsNoticeIsTapped() {
        login();
        imLogin(ME);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserConversationActivity.class)
                .putExtra("targetUserId", TEACHER).putExtra("title", "配音老师 Teacher");
        ActivityController<UserConversationActivity> chat = Robolectric.buildActivity(UserConversationActivity.class, intent).setup();
        chat.newIntent(new Intent(intent).putExtra("isFromNotification", true));
        String text = "are you there " + System.nanoTime();
        sendAs(TEACHER, ME, null, text);
        assertTrue(waitFor(() -> texts(chat.get().chatView).contains(text)));
    }

    /** In a private chat the user sends a line the other side reads, then blocks the other user. */
    @Test
    public void privateChatSendsAndBlocks() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserConversationActivity.class)
                .putExtra("targetUserId", TEACHER).putExtra("title", "配音老师 Teacher");
        UserConversationActivity chat = open(UserConversationActivity.class, intent);
        String text = "hi teacher " + System.nanoTime();
        type(chat.chatView, text);
        press(chat.chatView, "发送");
        assertShows(chat.chatView, text);
        assertEquals(text, lastTextOf(TEACHER, "c2c_" + ME));
        assertEquals("Demo", conversationOf(TEACHER, "c2c_" + ME).getShowName());

        tap(chat.findViewById(R.id.operation_btn));
        press(popup(), "加入黑名单");
        press(topDialog(), "确定拉黑");
        Map<String, Object> row = StubServer.store().rows("blacklist").get(0);
        assertEquals(TEACHER, String.valueOf(row.get("blackUserId")));
    }

    /** Typing "@" in a group chat picks a member by name, and the line sent reaches them as an @-mention. */
    @Test
    public void groupChatMentionsAMember() {
        loginAsMember();
        sendAs(TEACHER, null, "1", "welcome " + System.nanoTime());
        GroupConversationActivity group = openGroupChat("1", "英语角");
        View chatView = group.findViewById(R.id.layout_c2c_chat);
        type(chatView, "@");
        GroupMemberSelectActivity select = (GroupMemberSelectActivity) next(group);
        waitFor(() -> select.adapter != null);
        RecyclerView members = select.findViewById(R.id.rv_sort_Service);
        members.getChildAt(0).performClick();
        shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("@配音老师 Teacher ", first(chatView, EditText.class).getText().toString());
        String text = " see you " + System.nanoTime();
        type(chatView, text);
        press(chatView, "发送");

        V2TIMConversation conversation = conversationOf(TEACHER, "group_1");
        assertTrue(conversation.getLastMessage().getTextElem().getText().endsWith(text));
        assertFalse(conversation.getGroupAtInfoList().isEmpty());
    }

    /** The group square on the Show tab lists groups; a name search finds one, whose profile sends a join request. */
    @Test
    public void discoverSearchAndApplyToJoinAGroup() {
        // the server lets this account create and join groups (its level permission)
        user(ME).put("groupCreateOrAdd", 0);
        login();
        IndexActivity index = open(IndexActivity.class);
        index.showFragment.selectPage(2);
        settle();
        View square = index.showFragment.getView();
        assertShows(square, "英语角 English corner");
        tap(square.findViewById(R.id.search_layout));
        assertEquals(GroupSearchActivity.class, next(index).getClass());

        press(square, "搜索群");
        GroupSearchActivity search = (GroupSearchActivity) next(index);
        EditText field = search.findViewById(R.id.search_edit_text);
        field.setText("English");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        press(search.findViewById(R.id.recycler_view), "英语角");
        GroupInfoActivity info = (GroupInfoActivity) next(search);
        press(info.getWindow().getDecorView(), "申请加入");
        type(topDialog(), "Hello, may I join?");
        press(topDialog(), "发送");

        Map<String, Object> request = StubServer.store().rows("groupRequests").get(0);
        assertEquals("1", String.valueOf(request.get("groupId")));
        assertEquals(ME, String.valueOf(request.get("createId")));
        assertEquals("Hello, may I join?", request.get("remark"));
        assertTrue(info.isFinishing());
    }

    /** A qualified user creates a group from the level privileges, fills in its form and opens the new group's chat. */
    @Test
    public void createAGroup() {
        // the server lets this account create groups (its level permission)
        user(ME).put("groupCreateOrAdd", 0);
        StubServer.store().rows("privileges").forEach(p -> p.put("isQualified", "0"));
        login();
        LevelPrivilegesActivity privileges = open(LevelPrivilegesActivity.class);
        press(privileges.getWindow().getDecorView(), "创建群组");
        GroupCreateActivity form = (GroupCreateActivity) next(privileges);
        ((EditText) form.findViewById(R.id.edt_group_name)).setText("Dub club");
        press(form.findViewById(R.id.grid_type), "学习 Study");
        press(form.findViewById(R.id.grid_label), "英语 English");
        form.findViewById(R.id.btn_submit).performClick();
        settle();

        GroupCreateSuccessActivity created = (GroupCreateSuccessActivity) next(form);
        Map<String, Object> group = StubServer.store().rows("groups").stream().filter(g -> "Dub club".equals(g.get("group_name"))).findFirst().orElseThrow();
        assertEquals(String.valueOf(group.get("groupId")), created.groupId);
        assertTrue(conversationNames(ME).contains("Dub club\n"));
        created.chatButton.performClick();
        Intent chat = shadowOf(created).getNextStartedActivity();
        assertEquals(GroupConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Dub club", chat.getStringExtra("title"));
    }

    /** When the server refuses the new group (the sign-in lapsed meanwhile), the form says why and its loading dialog closes. */
    @Test
    public void aRefusedGroupClosesTheLoadingDialog() {
        login();
        GroupCreateActivity form = open(GroupCreateActivity.class);
        ((EditText) form.findViewById(R.id.edt_group_name)).setText("Dub club");
        press(form.findViewById(R.id.grid_type), "学习 Study");
        press(form.findViewById(R.id.grid_label), "英语 English");
        StubServer.store().rows("tokens").forEach(t -> t.put("expire", 0L));
        tap(form.findViewById(R.id.btn_submit));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(form.loadingDialog.isShowing());
    }

    /** The owner opens the group's members from its profile and removes one of them. */
    @Test
    public void ownerRemovesAMember() {
        ownGroup("2", "Lily's club", "2");
        login();
        GroupInfoActivity info = openGroupInfo("2");
        assertShows(info, "解散该群");
        info.findViewById(R.id.ownerActionLayout).performClick();
        Activity members = next(info);
        RecyclerView list = members.findViewById(R.id.recyclerView);
        // the invite row, the owner, then Lily
        assertShows(rowAt(list, 2), "Lily");

        tap(members.findViewById(R.id.rl_video_layout));
        press(popup(), "删除群成员");
        rowAt(list, 2).findViewById(R.id.iv_check_34e).performClick();
        press(topDialog(), "是");
        assertTrue(StubServer.store().rows("groupUsers").stream().noneMatch(m -> "2".equals(String.valueOf(m.get("userId")))
                && "2".equals(String.valueOf(m.get("groupId")))));
        assertFalse(texts(members).contains("Lily"));
    }

    /** Lily asks to join the user's group from its profile; the user opens her request from the notices and agrees: she is a member. */
    @Test
    public void ownerApprovesAJoinRequest() {
        ownGroup("2", "Dub club");
        user("2").put("groupCreateOrAdd", 0);
        loginAs(2);
        press(openGroupInfo("2").getWindow().getDecorView(), "申请加入");
        type(topDialog(), "let me in");
        press(topDialog(), "发送");

        loginAs(4);
        UserConversationActivity notices = openNotices();
        assertShows(notices.chatView, "Lily申请加入Dub club");
        press(notices.chatView, "用户申请入群通知");
        Activity request = next(notices);
        assertShows(request, "附加消息：let me in");

        press(request.getWindow().getDecorView(), "同意");
        assertShows(request, "已同意");
        assertTrue(StubServer.store().rows("groupUsers").stream().anyMatch(m -> "2".equals(String.valueOf(m.get("userId")))
                && "2".equals(String.valueOf(m.get("groupId")))));
    }

    /** The owner opens the group's dub tasks, picks a clip, writes a note and publishes the task. */
    @Test
    public void ownerPublishesAGroupTask() {
        ownGroup("2", "Dub club");
        login();
        GroupConversationActivity group = openGroupTasks("2", "Dub club");
        assertShows(group, "群主，发个配音任务呗～");
        tap(group.findViewById(R.id.add_task));
        Activity newTask = next(group);
        press(newTask.getWindow().getDecorView(), "动画 Cartoon");
        press(newTask.findViewById(R.id.task_recyclerView), "动画精选 Cartoon picks");
        Activity album = next(newTask);
        tap(first(itemWith(album.findViewById(R.id.gv_content), "龙猫"), CheckBox.class));
        tap(album.findViewById(R.id.tv_next));
        Activity confirm = next(album);
        ((EditText) confirm.findViewById(R.id.et_content)).setText("Dub the lion cub this week");
        press(confirm.getWindow().getDecorView(), "确定");
        press(topDialog(), "发布");

        Map<String, Object> task = StubServer.store().rows("groupTasks").stream().filter(t -> "2".equals(String.valueOf(t.get("groupId"))))
                .findFirst().orElseThrow();
        assertEquals("Dub the lion cub this week", task.get("taskContent"));
        assertEquals("[3]", String.valueOf(task.get("videoIds")));
        assertEquals("Dub the lion cub this week", ChatMessageBuilder.buildMessage(conversationOf(ME, "group_2").getLastMessage()).onGetDisplayString());
        assertTrue(confirm.isFinishing());
    }

    /** A member opens the group's dub tasks, completes a clip with one of their dubs, and the task shows it done. */
    @Test
    public void memberCompletesAGroupTaskWithAWork() {
        StubServer.store().rows("dubs").add(new HashMap<>(Map.of("dubId", 50, "videoId", 1, "createId", 4, "filePath", "/media/dub/d50.mp4")));
        loginAsMember();
        GroupConversationActivity group = openGroupTasks("1", "英语角");
        // the task's creator is the group's owner
        assertShows(group.findViewById(R.id.list), "群主");
        View clip = itemWith(group.findViewById(R.id.list), "狮子王");
        assertShows(clip, "0/3人完成任务");
        press(clip, "去完成");
        Activity select = next(group);
        tap(first(select.findViewById(R.id.gv_working), CheckBox.class));
        tap(select.findViewById(R.id.tv_next));
        press(topDialog(), "确定");

        Map<String, Object> done = StubServer.store().rows("groupTaskDubs").get(0);
        assertEquals("1", String.valueOf(done.get("taskId")));
        assertEquals("50", String.valueOf(done.get("dubId")));
        assertEquals("完成了配音任务", ChatMessageBuilder.buildMessage(conversationOf(ME, "group_1").getLastMessage()).onGetDisplayString());
    }

    /** A member shares the group's card from its profile into one of their groups; the card arrives there with the group's picture and type. */
    @Test
    public void shareAGroupCardIntoAGroup() {
        loginAsMember();
        sendAs(TEACHER, ME, null, "a private chat");
        GroupInfoActivity info = openGroupInfo("1");
        press(info.getWindow().getDecorView(), "群名片");
        press(topDialog(), "92群组");
        Activity choose = next(info);
        // every row is shared into as a group, so private chats are not offered
        assertFalse(rows(list(choose)).contains("配音老师 Teacher"));
        press(choose.getWindow().getDecorView(), "英语角 English corner");

        assertTrue(choose.isFinishing());
        V2TIMMessage card = conversationOf(TEACHER, "group_1").getLastMessage();
        assertEquals("[群组名片]", ChatMessageBuilder.buildMessage(card).onGetDisplayString());
        assertEquals(ME, card.getSender());
        String sent = new String(card.getCustomElem().getData(), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("\"groupPath\":\"/media/group/g1.png\"") && sent.contains("\"groupType\":\"学习 Study\""));
        assertShows(openGroupChat("1", "英语角").findViewById(R.id.layout_c2c_chat), "学习 Study");
    }

    /** Recommending the app to WeChat friends from the settings tells the user WeChat is not installed. */
    @Test
    public void shareToWeChatSaysItIsNotInstalled() {
        login();
        Activity settings = open(SettingListActivity.class);
        tap(settings.findViewById(R.id.share_to_friend));
        press(popup(), "微信好友");
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** 配音老师 passes a hot-dub application for the user's dub; the user's notice of it reads "立即查看" and opens the dub. */
    @Test
    public void systemNoticeOpensItsTarget() {
        StubServer.store().rows("dubs").add(new HashMap<>(Map.of("dubId", 20, "videoId", 1, "createId", 4, "filePath", "/media/dub/d20.mp4")));
        StubServer.store().rows("hotDubAudits").add(new HashMap<>(Map.of("auditId", 1, "dubId", 20, "createId", 1, "auditStatus", 1)));
        loginAs(3);
        AuditDubWorksActivity audit = open(AuditDubWorksActivity.class, new Intent(RuntimeEnvironment.getApplication(), AuditDubWorksActivity.class)
                .putExtra("auditId", "1"));
        tap(audit.findViewById(R.id.passButton));
        tap(topDialog().findViewById(R.id.btn_right));

        loginAs(4);
        UserConversationActivity notices = openNotices();
        assertEquals(View.GONE, notices.chatView.getInputLayout().getVisibility());
        press(notices.chatView, "你的作品《狮子王片段 Lion cub》上热门了 立即查看");
        Intent opened = shadowOf(notices).getNextStartedActivity();
        assertEquals(UserDubVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("20", opened.getStringExtra("DUB_ID"));
    }

    /** The user long-presses a line from the other side and reports it; the report reaches the server. */
    @Test
    public void reportAChatLine() {
        login();
        String text = "spam " + System.nanoTime();
        sendAs(TEACHER, ME, null, text);
        UserConversationActivity chat = openChat(TEACHER);
        View line = first(chat.chatView, text);
        while (!line.isLongClickable()) {
            line = (View) line.getParent();
        }
        line.performLongClick();
        settle();
        press(topDialog(), "举报");
        DynamicReportActivity report = (DynamicReportActivity) next(chat);
        tap(report.optionItem2);
        tap(report.submitButton);
        press(topDialog(), "确定");
        assertShows(topDialog(), "已提交审核");
        Map<String, Object> row = StubServer.store().rows("reports").get(0);
        assertEquals("group", row.get("kind"));
        assertEquals(TEACHER, String.valueOf(row.get("reportUserId")));
    }

    /** The owner edits the group's name, intro, type and label; the profile shows them. */
    @Test
    public void ownerEditsTheGroupProfile() {
        ownGroup("2", "Dub club");
        login();
        GroupInfoActivity info = openGroupInfo("2");
        tap(info.findViewById(R.id.cardLayout));
        press(popup(), "修改群组资料");
        GroupInfoEditActivity edit = (GroupInfoEditActivity) next(info);
        assertTrue(texts(edit.labelGrid).contains("英语 English"));
        edit.nameEdit.setText("Dub club plus");
        edit.introEdit.setText("Dub every weekend");
        press(edit.typeGrid, "学习 Study");
        press(edit.labelGrid, "日语 Japanese");
        tap(edit.saveLayout);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertShows(info, "Dub club plus");
        assertShows(info, "Dub every weekend");
        assertShows(info, "日语 Japanese");
    }

    /** The owner raises the member limit, then dismisses the group, which leaves the server. */
    @Test
    public void ownerUpgradesThenDismissesTheGroup() {
        ownGroup("2", "Dub club");
        login();
        GroupInfoActivity info = openGroupInfo("2");
        press(info.getWindow().getDecorView(), "升级");
        press(topDialog(), "确定");
        assertEquals("升级成功!", ShadowToast.getTextOfLatestToast());
        info = openGroupInfo("2");
        assertShows(info, "1/500");
        press(info.getWindow().getDecorView(), "解散该群");
        press(topDialog(), "解散");
        assertTrue(info.isFinishing());
        assertNull(StubServer.store().byKey("groups", "2"));
        assertTrue(StubServer.store().rows("groupUsers").stream().noneMatch(m -> "2".equals(String.valueOf(m.get("groupId")))));
    }

    /** A member sets their nickname in the group; the profile shows it, also when opened again. */
    @Test
    public void memberSetsTheirGroupNickname() {
        loginAsMember();
        GroupInfoActivity info = openGroupInfo("1");
        tap(info.findViewById(R.id.nicknameLayout));
        first(topDialog(), EditText.class).setText("Dubber");
        press(topDialog(), "发送");
        assertEquals("Dubber", ((TextView) info.findViewById(R.id.nicknameTextView)).getText().toString());
        assertEquals("Dubber", ((TextView) openGroupInfo("1").findViewById(R.id.nicknameTextView)).getText().toString());
    }

    /** The owner mutes Lily for three hours, then makes her an admin. */
    @Test
    public void ownerMutesAMemberThenMakesHerAdmin() {
        ownGroup("2", "Dub club", "2");
        login();
        GroupInfoActivity info = openGroupInfo("2");
        press(info.getWindow().getDecorView(), "禁言");
        Activity members = next(info);
        tap(rowAt(members.findViewById(R.id.recyclerView), 0));
        Activity ban = next(members);
        press(ban.getWindow().getDecorView(), "3小时");
        press(ban.getWindow().getDecorView(), "提交");
        press(topDialog(), "确定");
        assertEquals("禁言成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(180, member("2", "2").get("minute"));

        info = openGroupInfo("2");
        tap(info.findViewById(R.id.memberSectionLayout));
        Activity admins = next(info);
        tap(rowAt(admins.findViewById(R.id.recycler_view), 0));
        tap(admins.findViewById(R.id.title_right_rl));
        press(topDialog(), "保存");
        assertTrue(admins.isFinishing());
        assertEquals(2, member("2", "2").get("group_user_state"));
    }

    /** The owner invites a fan into the group from its member list; the list shows her invited when opened again. */
    @Test
    public void ownerInvitesAFan() {
        ownGroup("2", "Dub club");
        StubServer.store().rows("follows").add(new HashMap<>(Map.of("userId", 2, "followId", 4)));
        login();
        GroupInfoActivity info = openGroupInfo("2");
        tap(info.findViewById(R.id.ownerActionLayout));
        Activity members = next(info);
        tap(rowAt(members.findViewById(R.id.recyclerView), 0));
        Activity invite = next(members);
        press(row(list(invite), "Lily"), "邀请TA");
        assertEquals("群组邀请发送成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> request = StubServer.store().rows("groupRequests").get(0);
        assertEquals("2", String.valueOf(request.get("sendUserId")));
        assertEquals("1", String.valueOf(request.get("joinState")));
        assertTrue(lastNotice(2), lastNotice(2).contains("Demo邀请你加入Dub club"));
        Activity again = open(GroupInviteMemberListActivity.class, GroupInviteMemberListActivity.createIntent(RuntimeEnvironment.getApplication(), "2"));
        assertShows(row(list(again), "Lily"), "已邀请");
    }

    /** The owner finds a fan by name in the search box and invites her; she, not the fan above her, shows invited. */
    @Test
    public void ownerInvitesAFanFoundBySearch() {
        ownGroup("2", "Dub club");
        StubServer.store().rows("follows").add(new HashMap<>(Map.of("userId", 3, "followId", 4)));
        StubServer.store().rows("follows").add(new HashMap<>(Map.of("userId", 2, "followId", 4)));
        login();
        Activity invite = open(GroupInviteMemberListActivity.class, GroupInviteMemberListActivity.createIntent(RuntimeEnvironment.getApplication(), "2"));
        EditText search = invite.findViewById(R.id.et_search);
        search.setText("Lily");
        settle();
        press(row(list(invite), "Lily"), "邀请TA");
        assertEquals("群组邀请发送成功", ShadowToast.getTextOfLatestToast());
        assertShows(row(list(invite), "Lily"), "已邀请");
        search.setText("");
        settle();
        assertShows(row(list(invite), "配音老师 Teacher"), "邀请TA");
    }

    /** The owner opens the group's past tasks and deletes one; it leaves the list and the server. */
    @Test
    public void ownerDeletesAPastTask() {
        ownGroup("2", "Dub club");
        StubServer.store().rows("groupTasks").add(new HashMap<>(Map.of("taskId", 9, "groupId", "2", "createId", ME,
                "taskContent", "Last week's dub", "videoIds", List.of(3), "expired", 1)));
        login();
        GroupConversationActivity group = openGroupTasks("2", "Dub club");
        tap(group.findViewById(R.id.text_task_history));
        Activity history = next(group);
        ListView tasks = history.findViewById(R.id.list_task_history);
        tap(row(tasks, "Last week's dub").findViewById(R.id.edit_task_icon));
        press(topDialog(), "删除");
        assertEquals("删除任务成功！", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.store().byKey("groupTasks", 9));
        assertEquals(0, tasks.getAdapter().getCount());
    }

    /** A member opens a clip of the group's task and sees who has finished the task and who has not. */
    @Test
    public void memberSeesWhoFinishedATask() {
        StubServer.store().rows("groupTaskDubs").add(new HashMap<>(Map.of("taskId", 1, "dubId", 1, "userId", 1)));
        loginAsMember();
        GroupConversationActivity group = openGroupTasks("1", "英语角");
        View task = itemWith(group.findViewById(R.id.list), "狮子王");
        tap(itemWith(task.findViewById(R.id.task_video_list), "狮子王"));
        GroupTaskFinishActivity finish = (GroupTaskFinishActivity) next(group);
        assertEquals("已完成（1）", finish.tv_taskFinished.getText().toString());
        assertEquals("未完成（2）", finish.tv_taskNotFinished.getText().toString());
        String waiting = rows(finish.rv_taskNotFinished);
        assertTrue(waiting, waiting.contains("配音老师") && waiting.contains("Demo") && !waiting.contains("小明"));
    }

    /** A tap on a member who has not finished the task opens that member's homepage. */
    @Test
    public void aWaitingMemberOpensTheirHomepage() {
        loginAsMember();
        GroupConversationActivity group = openGroupTasks("1", "英语角");
        View task = itemWith(group.findViewById(R.id.list), "狮子王");
        tap(itemWith(task.findViewById(R.id.task_video_list), "狮子王"));
        GroupTaskFinishActivity finish = (GroupTaskFinishActivity) next(group);
        press(row(finish.rv_taskNotFinished, "配音老师"), "配音老师");
        Intent home = shadowOf(finish).getNextStartedActivity();
        assertEquals(OtherPeopleHomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(TEACHER, home.getStringExtra("USER_ID"));
    }

    // ---- rules ----

    /** Without the server's permission to join groups, "申请加入" explains the level rule and sends no request. */
    @Test
    public void joiningAGroupNeedsThePermission() {
        login();
        GroupInfoActivity info = openGroupInfo("1");
        press(info.getWindow().getDecorView(), "申请加入");
        assertShows(topDialog(), "等级不足，暂不能创建或加入群组");
        press(topDialog(), "查看等级说明");
        assertEquals(HowToUpLevelActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StubServer.store().rows("groupRequests").isEmpty());
    }

    /** Creating a group needs the unlocked privilege and then the server's permission; short of either, no form opens. */
    @Test
    public void creatingAGroupNeedsThePrivilegeAndThePermission() {
        login();
        LevelPrivilegesActivity privileges = open(LevelPrivilegesActivity.class);
        press(privileges.getWindow().getDecorView(), "创建群组");
        assertEquals("Lv3 解锁 Unlocks at Lv3", ShadowToast.getTextOfLatestToast());

        StubServer.store().rows("privileges").forEach(p -> p.put("isQualified", "0"));
        privileges = open(LevelPrivilegesActivity.class);
        press(privileges.getWindow().getDecorView(), "创建群组");
        assertShows(topDialog(), "等级不足，暂不能创建或加入群组");
        assertNull(shadowOf(privileges).getNextStartedActivity());
    }

    /** The group form wants a name of 1 to 16 characters, a type and a label, and says which is missing. */
    @Test
    public void groupFormChecksNameTypeAndLabel() {
        login();
        GroupCreateActivity form = open(GroupCreateActivity.class);
        EditText name = form.findViewById(R.id.edt_group_name);
        name.setText("   ");
        tap(form.findViewById(R.id.btn_submit));
        assertShows(form, "请正确填写群名字,最多16个字");
        name.setText("十七个字的群名字十七个字的群名字十");
        tap(form.findViewById(R.id.btn_submit));
        assertShows(form, "请正确填写群名字,最多16个字");
        name.setText("Dub club");
        tap(form.findViewById(R.id.btn_submit));
        assertShows(form, "请选择一个类别");
        press(form.findViewById(R.id.grid_type), "学习 Study");
        tap(form.findViewById(R.id.btn_submit));
        assertShows(form, "请正确选择标签");
        assertEquals(1, StubServer.store().rows("groups").size());
    }

    /** A member sees "退出该群"; quitting leaves the group on the server and closes the profile. */
    @Test
    public void memberQuitsAGroup() {
        loginAsMember();
        GroupInfoActivity info = openGroupInfo("1");
        press(info.getWindow().getDecorView(), "退出该群");
        press(topDialog(), "退出");
        assertTrue(StubServer.store().rows("groupUsers").stream().noneMatch(m -> ME.equals(String.valueOf(m.get("userId")))));
        assertTrue(info.isFinishing());
    }

    /** Only the owner may publish dub tasks: a member sees no owner bar and is told so. */
    @Test
    public void onlyTheOwnerPublishesTasks() {
        loginAsMember();
        GroupConversationActivity group = openGroupTasks("1", "英语角");
        assertEquals(View.GONE, group.findViewById(R.id.owner_bar).getVisibility());
        tap(group.findViewById(R.id.add_task));
        assertEquals("目前没有权限发任务喔~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(group).getNextStartedActivity());
    }

    /** A "no-ops" notice is plain text and a notice about a dub without its id opens nothing. */
    @Test
    public void noticesWithoutATargetOpenNothing() {
        login();
        sendAs(NOTICES, ME, null, card("app:ImSystemText", "content", "系统维护通知", "type", "no-ops"));
        sendAs(NOTICES, ME, null, card("app:ImSystemText", "content", "作品已删除", "type", "dub-info"));
        UserConversationActivity notices = openChat(NOTICES);
        assertShows(notices.chatView, "系统维护通知");
        assertFalse(texts(notices.chatView).contains("系统维护通知 立即查看"));
        press(notices.chatView, "系统维护通知");
        press(notices.chatView, "作品已删除 立即查看");
        assertNull(shadowOf(notices).getNextStartedActivity());
    }

    // ---- helpers ----

    /** A group the demo user owns, with the given members, in the server stand-in. */
    private static void ownGroup(String groupId, String name, String... members) {
        StubServer.store().rows("groups").add(new HashMap<>(Map.of("groupId", groupId, "group_name", name, "group_desc", "",
                "groupTypeId", 1, "groupLabelId", 1, "createId", ME, "user_count_limit", 200)));
        StubServer.store().rows("groupUsers").add(new HashMap<>(Map.of("groupUserId", 100, "groupId", groupId, "userId", ME, "group_user_state", 0)));
        for (String member : members) {
            StubServer.store().rows("groupUsers").add(new HashMap<>(Map.of("groupUserId", 100 + Integer.parseInt(member), "groupId", groupId,
                    "userId", member, "group_user_state", 1)));
        }
    }

    /** The member row of user in group, in the server stand-in. */
    private static Map<String, Object> member(String groupId, String userId) {
        return StubServer.store().rows("groupUsers").stream().filter(m -> groupId.equals(String.valueOf(m.get("groupId")))
                && userId.equals(String.valueOf(m.get("userId")))).findFirst().orElseThrow();
    }

    /** The demo user, a member of the seeded group 1 on the server, logs in. */
    private static void loginAsMember() {
        StubServer.store().rows("groupUsers").add(new HashMap<>(Map.of("groupUserId", 50, "groupId", 1, "userId", 4, "group_user_state", 1)));
        login();
    }

    /** The private chat with a user, opened without a title as a notice would. */
    private static UserConversationActivity openChat(String userId) {
        return open(UserConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserConversationActivity.class)
                .putExtra("targetUserId", userId));
    }

    private static GroupInfoActivity openGroupInfo(String groupId) {
        return open(GroupInfoActivity.class, GroupInfoActivity.newIntent(RuntimeEnvironment.getApplication(), groupId));
    }

    private static GroupConversationActivity openGroupChat(String groupId, String title) {
        return open(GroupConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupConversationActivity.class)
                .putExtra("groupId", groupId).putExtra("title", title));
    }

    /** The group chat screen turned to its dub-task page. */
    private static GroupConversationActivity openGroupTasks(String groupId, String title) {
        GroupConversationActivity group = openGroupChat(groupId, title);
        ((ViewPager) group.findViewById(R.id.conversation_viewpager)).setCurrentItem(1);
        settle();
        return group;
    }

    /** The user's row in the server stand-in. */
    private static Map<String, Object> user(String userId) {
        return StubServer.store().rows("users").stream().filter(u -> userId.equals(String.valueOf(u.get("userId")))).findFirst().orElseThrow();
    }

    private static void imLogin(String user) {
        V2TIMManager.getInstance().login(user, "", null);
    }

    /** The names of user's IM conversations, one a line, read as that user (the demo user is logged back in after). */
    private static String conversationNames(String user) {
        imLogin(user);
        StringBuilder names = new StringBuilder();
        V2TIMManager.getConversationManager().getConversationList(0, 100, callback(result ->
                result.getConversationList().forEach(c -> names.append(c.getShowName()).append('\n'))));
        waitFor(() -> names.length() > 0);
        imLogin(ME);
        return names.toString();
    }

    /** The JSON of a custom IM card: its business id, then field names and values. */
    private static String card(String businessId, String... fields) {
        Map<String, String> json = new HashMap<>();
        json.put("businessId", businessId);
        for (int i = 0; i < fields.length; i += 2) {
            json.put(fields[i], fields[i + 1]);
        }
        return new Gson().toJson(json);
    }

    /** Sends a text (or a card's JSON) through the server's IM as user from, to a user or into a group. */
    private static void sendAs(String from, String toUser, String group, String text) {
        if (text.startsWith("{")) {
            StubServer.im().send(from, toUser, group, text);
        } else {
            StubServer.im().sendText(from, toUser, group, text);
        }
        settle();
    }

    /** One of user's IM conversations, read as that user (the demo user is logged back in after). */
    private static V2TIMConversation conversationOf(String user, String conversationId) {
        imLogin(user);
        V2TIMConversation[] conversation = new V2TIMConversation[1];
        V2TIMManager.getConversationManager().getConversation(conversationId, callback(v -> conversation[0] = v));
        waitFor(() -> conversation[0] != null);
        imLogin(ME);
        return conversation[0];
    }

    private static String lastTextOf(String user, String conversationId) {
        V2TIMMessage last = conversationOf(user, conversationId).getLastMessage();
        return last == null ? null : last.getTextElem().getText();
    }

    private static <T> V2TIMValueCallback<T> callback(Consumer<T> onSuccess) {
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T value) {
                onSuccess.accept(value);
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(code + " " + desc);
            }
        };
    }

    /** The row view of the list's adapter position, scrolled into view. */
    private static View rowAt(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertShows(Object screen, String text) {
        String shown = screen instanceof Activity ? texts((Activity) screen) : texts((View) screen);
        assertTrue("not shown: " + text + " in\n" + shown, shown.contains(text));
    }

    /** The item of a list (a direct child) that shows text. */
    private static View itemWith(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (texts(((ViewGroup) list).getChildAt(i)).contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        throw new AssertionError("no item shows " + text + " in\n" + texts(list));
    }

    /** Types into the first text field under root. */
    private static void type(View root, String text) {
        EditText field = first(root, EditText.class);
        assertNotNull("no text field", field);
        field.append(text);
        settle();
    }

    /** The first text view under view that shows exactly text. */
    private static TextView first(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = first(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <V extends View> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
