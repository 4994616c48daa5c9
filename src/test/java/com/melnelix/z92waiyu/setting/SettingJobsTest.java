package com.melnelix.z92waiyu.setting;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.BlackListManagerActivity;
import com.melnelix.z92waiyu.personalCenter.activity.CommentSettingActivity;
import com.melnelix.z92waiyu.personalCenter.activity.InteractiveBlackListActivity;
import com.melnelix.z92waiyu.personalCenter.activity.ModifyEmailActivity;
import com.melnelix.z92waiyu.personalCenter.activity.ModifyEmailSuccessActivity;
import com.melnelix.z92waiyu.personalCenter.activity.ModifyPasswordActivity;
import com.melnelix.z92waiyu.personalCenter.activity.ModifyPhoneActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UnboundPhoneActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserCancelAccountActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.LoginActivity;
import com.melnelix.z92waiyu.setting.activity.AboutOurActivity;
import com.melnelix.z92waiyu.setting.activity.PersonalInformationCollectionActivity;
import com.melnelix.z92waiyu.setting.activity.PersonalInformationDetailActivity;
import com.melnelix.z92waiyu.setting.activity.SettingListActivity;
import com.melnelix.z92waiyu.setting.activity.TermsServicePrivacyPolicyActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingJobsTest extends AppTestCase {

    /** The settings show the account and its comment permission; logging out forgets the user. */
    @Test
    public void settingsShowAccountAndLogOut() {
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        assertEquals("Demo", settings.userNameText.getText().toString());
        assertEquals("所有人可评论", settings.commentPermitText.getText().toString());
        settings.logoutText.performClick();
        assertTrue(texts(topDialog()).contains("你确定要退出登录吗？"));
        tapText(topDialog(), "是");
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SettingUtil.getUserToken());
    }

    /** The user clears the cache; once it is empty, the settings say the folder is clean. */
    @Test
    public void clearCacheUntilClean() throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.tmp").toPath(), new byte[2048]);
        SettingListActivity settings = open(SettingListActivity.class);
        tap(settings.findViewById(R.id.clear_cache_layout));
        tapText(topDialog(), "是的");
        tap(settings.findViewById(R.id.clear_cache_layout));
        assertEquals("您的文件夹很干净~", ShadowToast.getTextOfLatestToast());
    }

    /** Stealth visits cost points: refused while short of them, switched on and paid for with them. */
    @Test
    public void stealthVisitsCostPoints() {
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        settings.hideVisitorLayout.performClick();
        settle();
        tapText(topDialog(), "确定");
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertTrue(!settings.stealthAccessSwitch.isChecked());

        me().put("integralCount", 60);
        settings.hideVisitorLayout.performClick();
        settle();
        assertTrue(texts(topDialog()).contains("消耗50积分"));
        tapText(topDialog(), "确定");
        assertTrue(settings.stealthAccessSwitch.isChecked());
        assertEquals(10, me().get("integralCount"));
    }

    /** The user changes the password and must log in again; the new password works on the server. */
    @Test
    public void changePasswordLeadsToLogin() {
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        settings.passwordLayout.performClick();
        Activity change = next(settings);
        assertEquals(ModifyPasswordActivity.class, change.getClass());
        fill(change, R.id.et_modify_password_old, "111111");
        fill(change, R.id.et_modify_password_new, "654321");
        fill(change, R.id.et_modify_password_new_again, "654321");
        change.findViewById(R.id.tv_save).performClick();
        settle();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());

        waitOutFastClick();
        fill(change, R.id.et_modify_password_old, DEMO_PASSWORD);
        change.findViewById(R.id.tv_save).performClick();
        settle();
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals("c33367701511b4f6020ec61ded352059", me().get("password"));
    }

    /** The user confirms the bound phone, gets a code on the new one and binds it. */
    @Test
    public void changeBoundPhone() {
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        settings.phoneLayout.performClick();
        UnboundPhoneActivity phone = (UnboundPhoneActivity) next(settings);
        fill(phone, R.id.unbound_phone_number, "13900000001");
        phone.findViewById(R.id.get_sms_code).performClick();
        settle();
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        fill(phone, R.id.unbound_phone_number, DEMO_PHONE);
        phone.findViewById(R.id.get_sms_code).performClick();
        settle();
        assertEquals(View.VISIBLE, phone.secondStepLayout.getVisibility());

        fill(phone, R.id.new_phone_number, "13900000001");
        phone.findViewById(R.id.send_code_button).performClick();
        settle();
        fill(phone, R.id.unbound_phone_code, lastCode());
        phone.findViewById(R.id.unbound_phone_button).performClick();
        settle();
        assertEquals("13900000001", me().get("phone"));
    }

    /** A user without a phone gets a code on a number and binds it with a password; the server keeps both. */
    @Test
    public void bindPhone() {
        login();
        me().remove("phone");
        SettingUtil.saveUserInfoByOne("phone", "", RuntimeEnvironment.getApplication());
        SettingListActivity settings = open(SettingListActivity.class);
        settings.phoneLayout.performClick();
        ModifyPhoneActivity bind = (ModifyPhoneActivity) next(settings);
        fill(bind, R.id.etPhone, "13900000001");
        tap(bind.findViewById(R.id.btnSendCode));
        fill(bind, R.id.etCode, lastCode());
        fill(bind, R.id.etPass, "abc123");
        tap(bind.findViewById(R.id.tvSubmit));
        assertTrue(waitFor(bind::isFinishing));
        assertEquals("13900000001", me().get("phone"));
        assertEquals("e99a18c428cb38d5f260853678922e03", me().get("password"));
        assertEquals("13900000001", SettingUtil.getUserInfo(bind).getPhone());
    }

    /** Nothing starts the email page, so it is opened directly: a valid address is saved and confirmed. */
    @Test
    public void bindEmail() {
        login();
        ModifyEmailActivity email = open(ModifyEmailActivity.class);
        fill(email, R.id.et_my_email, "demo@mail");
        email.findViewById(R.id.btn_send_email).performClick();
        assertEquals("请填写正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        fill(email, R.id.et_my_email, "demo@example.com");
        email.findViewById(R.id.btn_send_email).performClick();
        settle();
        assertEquals("demo@example.com", me().get("email"));
        assertEquals(ModifyEmailSuccessActivity.class.getName(), shadowOf(email).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user opens the interaction blacklist from the settings and unblocks a user. */
    @Test
    public void unblockFromBlacklist() {
        unblockLily("blacklist", R.id.black_list);
    }

    /** The user opens the users whose posts they hide ("不看TA的动态") and lets a user's posts show again. */
    @Test
    public void showHiddenPostsAgain() {
        unblockLily("dynamicBlacklist", R.id.no_look_dynamic);
    }

    /** Lily stands in the demo user's list coll; the user opens it with button of the blacklist manager and releases her. */
    private static void unblockLily(String coll, int button) {
        Map<String, Object> blocked = new HashMap<>();
        blocked.put("id", 1);
        blocked.put("ownerId", 4);
        blocked.put("blackUserId", 2);
        blocked.put("createTime", System.currentTimeMillis());
        StubServer.store().rows(coll).add(blocked);
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        settings.blackListLayout.performClick();
        Activity manager = next(settings);
        assertEquals(BlackListManagerActivity.class, manager.getClass());
        manager.findViewById(button).performClick();
        InteractiveBlackListActivity list = (InteractiveBlackListActivity) next(manager);
        View row = rowOf(list.recyclerView, 0);
        assertTrue(texts(row).contains("Lily"));
        row.findViewById(R.id.tv_item_interactive_black_list_action).performClick();
        tapText(topDialog(), "确定");
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.store().rows(coll).isEmpty());
    }

    /** The user lets only followed users comment; the server keeps it and the settings show it. */
    @Test
    public void commentPermission() {
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        settings.commentSettingLayout.performClick();
        Activity permits = next(settings);
        assertEquals(CommentSettingActivity.class, permits.getClass());
        rowOf(permits.findViewById(R.id.permitList), 1).performClick();
        settle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, me().get("permitIden"));
        assertEquals("我关注的人", settings.commentPermitText.getText().toString());
    }

    /** A user who may review dubs sees the invitation switch as the server keeps it and turns it on. */
    @Test
    public void inviteCommentSwitch() {
        me().put("commentDubPermit", "0");
        StubServer.store().rows("inviteSwitches").add(new HashMap<>(Map.of("userId", 4, "switchStatus", 1)));
        login();
        // the "me" tab keeps the permit that the settings read
        open(IndexActivity.class).findViewById(R.id.homepage).performClick();
        settle();
        SettingListActivity settings = open(SettingListActivity.class);
        assertEquals(View.VISIBLE, settings.commentSwitchLayout.getVisibility());
        assertFalse(settings.commentDubSwitch.isChecked());
        tap(settings.commentSwitchLayout);
        assertTrue(settings.commentDubSwitch.isChecked());
        assertEquals(0, StubServer.store().byKey("inviteSwitches", 4).get("switchStatus"));
    }

    /** The personal-data list opens the page of one kind of data; the terms page opens the policy. */
    @Test
    public void privacyPages() {
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        settings.personalInfoCollectionLayout.performClick();
        Activity list = next(settings);
        assertEquals(PersonalInformationCollectionActivity.class, list.getClass());
        View row = rowOf(list.findViewById(R.id.personal_information_collection_recycler_view), 0);
        assertTrue(texts(row).contains("设备信息 Device information"));
        row.performClick();
        PersonalInformationDetailActivity detail = (PersonalInformationDetailActivity) next(list);
        assertTrue(shadowOf(detail.agentWeb.getWebCreator().getWebView()).getLastLoadDataWithBaseURL().data.contains("设备型号"));

        settings.termsLayout.performClick();
        Activity terms = next(settings);
        assertEquals(TermsServicePrivacyPolicyActivity.class, terms.getClass());
    }

    /** The about page copies the support address for the user. */
    @Test
    public void aboutCopiesContact() {
        SettingListActivity settings = open(SettingListActivity.class);
        settings.aboutLayout.performClick();
        Activity about = next(settings);
        assertEquals(AboutOurActivity.class, about.getClass());
        about.findViewById(R.id.is_string1).performClick();
        assertEquals("☺ 内容已复制到剪贴板~", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@app.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The user reads the warning, confirms with the password and applies to cancel the
     * account: logged out, home again; back in the settings the application shows as pending.
     */
    @Test
    public void cancelAccount() {
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        settings.cancelAccountLayout.performClick();
        settle();
        assertTrue(texts(topDialog()).contains("无法恢复"));
        tapText(topDialog(), "注销帐号");
        UserCancelAccountActivity cancel = (UserCancelAccountActivity) next(settings);
        cancel.passwordInput.setText("000000");
        cancel.confirmButton.performClick();
        tapText(topDialog(), "确定");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        waitOutFastClick();
        cancel.passwordInput.setText(DEMO_PASSWORD);
        cancel.confirmButton.performClick();
        tapText(topDialog(), "确定");
        settle();
        assertEquals("", SettingUtil.getUserToken());
        assertEquals(IndexActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());

        login();
        SettingListActivity again = open(SettingListActivity.class);
        again.cancelAccountLayout.performClick();
        settle();
        UserCancelAccountActivity pending = (UserCancelAccountActivity) next(again);
        assertTrue(texts(pending).contains("目前正在审核中"));
    }

    /** With a newer version on the server, the user updates: the package downloads and installs. */
    @Test
    public void updateDownloadsAndInstalls() {
        login();
        SettingListActivity settings = open(SettingListActivity.class);
        settings.checkUpdateLayout.performClick();
        settle();
        assertEquals("已经是最新版", ShadowToast.getTextOfLatestToast());

        Map<String, Object> update = StubServer.store().rows("appUpdates").get(0);
        update.put("downloadurl", "https://app.example/media/app/z92.apk");
        update.put("appContent", "新版本上线 A new version");
        update.put("version", 2);
        settings.checkUpdateLayout.performClick();
        settle();
        assertTrue(texts(topDialog()).contains("新版本上线 A new version"));
        // as on a device, the app's files lie under the shared storage root that the FileProvider serves
        String apk = GlobalUtil.APK_FILE_PATH;
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(apk.substring(0, apk.indexOf("/Android/data/"))));
        tapText(topDialog(), "立即更新");
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The pages refuse a second tap within two seconds (of the wall clock). */
    private static void waitOutFastClick() {
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String lastCode() {
        List<Map<String, Object>> codes = StubServer.store().rows("smsCodes");
        return String.valueOf(codes.get(codes.size() - 1).get("code"));
    }

    private static Map<String, Object> me() {
        return StubServer.store().rows("users").get(3);
    }
}
