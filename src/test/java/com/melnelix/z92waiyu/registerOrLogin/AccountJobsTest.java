/*
 * Drives the account screens (password, WeChat and Huawei login, registration, password recovery,
 * session expiry and token refresh) under Robolectric against the in-memory StubServer. Each test
 * opens an activity, fills its fields, taps its buttons, then checks toasts, dialogs, the activity
 * started next, the stub's rows and the user token stored through SettingUtil. Tests set up state
 * by editing stub rows before the screen reads them, and read generated captcha and SMS codes back
 * out of the stub. The private helpers at the end fill forms, log in with a password, fetch a
 * collection's newest row and read the stored token.
 */
package com.melnelix.z92waiyu.registerOrLogin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.pay.activity.PaySuccessActivity;
import com.melnelix.z92waiyu.pay.huawei.HwLoginProxyActivity;
import com.melnelix.z92waiyu.pay.huawei.HwLoginResultEvent;
import com.melnelix.z92waiyu.registerOrLogin.activity.ForgetPasswordActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.ForgetPasswordModifyActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.ForgetPasswordPhoneCheckActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.LoginActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.RegisterActivity;
import com.melnelix.z92waiyu.utils.SettingUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestCase {

    /** Account and password sign the user in and lead to the home screen. */
    @Test
    public void passwordLoginSignsInAndOpensHome() {
        // passwordLogin returns the same activity it was given, so its result can be checked for
        // the started screen and whether it is finishing.
        LoginActivity login = passwordLogin(open(LoginActivity.class), DEMO_PHONE, DEMO_PASSWORD);

        assertFalse(token().isEmpty());
        // Robolectric's getNextStartedActivity removes the intent it returns, so each started
        // screen can be checked only once.
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // the next login screen offers the account used last
        LoginActivity again = open(LoginActivity.class);
        // Reads the phone field of a fresh LoginActivity, so it checks that the previous login's
        // account is filled in without typing.
        assertEquals(DEMO_PHONE, ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
    }

    /** An organisation's member is welcomed with its text on the home screen after logging in. */
    @Test
    public void organisationMemberIsWelcomedHome() {
        // Row index 3 is edited as the demo account; the changes are made before logging in, so
        // they can only reach the app through the login response.
        Map<String, Object> demo = StubServer.store().rows("users").get(3);
        demo.put("orzName", "Example School");
        demo.put("orzIcon", "/media/orz/icon.png");
        demo.put("orzWelcomeText", "欢迎 Example School 的同学");
        next(passwordLogin(open(LoginActivity.class), DEMO_PHONE, DEMO_PASSWORD));
        // The welcome dialog is awaited rather than checked at once; the non-null test
        // short-circuits, so topDialog() is only reached once some dialog exists.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(topDialog()).contains("欢迎 Example School 的同学")));
    }

    /** Password login refuses an empty account, and a wrong password signs nobody in. */
    @Test
    public void passwordLoginRefusesEmptyAccountAndWrongPassword() {
        LoginActivity login = passwordLogin(open(LoginActivity.class), "", DEMO_PASSWORD);
        // With an empty account the refusal shows in a dialog, whereas the wrong password below
        // shows a toast.
        assertTrue(texts(topDialog()).contains("用户名不能为空"));

        // Reuses the same login screen, so the second attempt also proves the form still accepts
        // input after the first refusal.
        passwordLogin(login, DEMO_PHONE, "wrong1");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(token().isEmpty());
        // Null means the wrong password started no further screen, in particular not the home
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The carrier's one-click login answers "not available": its entry is hidden, account login stays. */
    @Test
    public void oneClickLoginUnavailableLeavesPasswordLogin() {
        LoginActivity login = open(LoginActivity.class);
        // The one-click entry is hidden while the password submit button stays enabled.
        assertEquals(View.GONE, login.findViewById(R.id.tvLoginHit).getVisibility());
        assertTrue(login.findViewById(R.id.bt_submit).isEnabled());
    }

    /** WeChat sign-in answers that its client is missing: the user is told and stays on the login form. */
    @Test
    public void wechatLoginUnavailableTellsUser() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.ivLogin1).performClick();
        // The first tap happens with the agreement box unchecked, so the toast asks for consent;
        // the second tap below, with the box ticked, reaches the WeChat call.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("勾选同意"));

        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.ivLogin1).performClick();
        settle();
        assertEquals("授权失败，请检查你的客户端是否正确安装", ShadowToast.getTextOfLatestToast());
        // The latest dialog is checked as dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(token().isEmpty());
        assertFalse(login.isFinishing());
    }

    /** A member-only action (Discover's collection) asks a guest to log in, and the login sheet signs in. */
    @Test
    public void loginGateSignsInFromTheSheet() {
        IndexActivity home = open(IndexActivity.class);
        home.findViewById(R.id.discover).performClick();
        settle();
        home.findViewById(R.id.imageClick_rl).performClick();
        // The login sheet is a PopupWindow, not an activity, so it is fetched through the
        // application's shadow rather than as a started screen.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());

        View form = sheet.getContentView();
        ((EditText) form.findViewById(R.id.edName)).setText(DEMO_PHONE);
        ((EditText) form.findViewById(R.id.edPass)).setText(DEMO_PASSWORD);
        ((CheckBox) form.findViewById(R.id.cb_user_agreement)).setChecked(true);
        // The sheet uses its own field ids, not those of LoginActivity, so passwordLogin cannot be
        // reused here.
        tap(form.findViewById(R.id.btn_submit));

        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        assertFalse(token().isEmpty());
    }

    /** Register with phone, image captcha and SMS code: the account is created, signed in, home opens. */
    @Test
    public void registerCreatesAccountAndSignsIn() {
        RegisterActivity register = open(RegisterActivity.class);
        String phone = "13900000001";
        fill(register, R.id.phone_et, phone);
        // Relies on opening the register screen having stored a captcha row; if none exists,
        // last() has no row to return and the test fails there.
        fill(register, R.id.image_code_et, last("captchas").get("code").toString());
        register.findViewById(R.id.send_code_tv).performClick();
        settle();
        // The SMS code exists only after the send tap and settle(), so it is read here, not
        // earlier.
        fill(register, R.id.code_et, last("smsCodes").get("code").toString());
        fill(register, R.id.pass_et, "abc12345");
        ((CheckBox) register.findViewById(R.id.agree_cb)).setChecked(true);
        tap(register.findViewById(R.id.login_btn));

        // Finishing is awaited before the started activity is read, since registration ends after
        // the server replies.
        assertTrue(waitFor(() -> register.isFinishing()));
        assertEquals(IndexActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The newest users row holds the typed phone, showing the account was created on the stub.
        assertEquals(phone, last("users").get("phone"));
        assertFalse(token().isEmpty());
    }

    /** A wrong image captcha gets no SMS code: the user is told and may ask again. */
    @Test
    public void registerWithWrongCaptchaSendsNoCode() {
        RegisterActivity register = open(RegisterActivity.class);
        fill(register, R.id.phone_et, "13900000002");
        fill(register, R.id.image_code_et, "abcd");
        register.findViewById(R.id.send_code_tv).performClick();
        settle();

        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        // An empty smsCodes collection means no code was issued for the wrong captcha.
        assertTrue(StubServer.store().rows("smsCodes").isEmpty());
        // The send button stays enabled, so the user can request a code again.
        assertTrue(register.findViewById(R.id.send_code_tv).isEnabled());
    }

    /** Forgotten password: account, SMS code to the bound phone, new password, then login with it. */
    @Test
    public void passwordRecoveryBySmsSetsNewPassword() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        fill(forget, R.id.edit_account, DEMO_PHONE);
        tap(forget.findViewById(R.id.submit_btn));

        // The activity started by the account step is the phone-check screen, which shows the
        // bound phone only in masked form.
        Activity check = next(forget);
        assertTrue(texts(check).contains("138****0000"));
        check.findViewById(R.id.tv_sendSMS).performClick();
        settle();
        fill(check, R.id.et_forget_password_phone_code, last("smsCodes").get("code").toString());
        tap(check.findViewById(R.id.btn_forget_password_submit));

        Activity modify = next(check);
        assertEquals(ForgetPasswordModifyActivity.class, modify.getClass());
        fill(modify, R.id.edit_password, "654321");
        tap(modify.findViewById(R.id.submit_btn));
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        // The screen started after the password change is cast to LoginActivity and used to log in
        // with the new password, proving the stub stored it.
        LoginActivity login = passwordLogin((LoginActivity) next(modify), DEMO_PHONE, "654321");
        assertFalse(token().isEmpty());
        assertTrue(login.isFinishing());
    }

    /** By email: for an account with an address and no phone the reset mail is sent, and home opens. */
    @Test
    public void passwordRecoveryByEmailSendsMail() {
        // Removing the phone and adding an email makes recovery take the mail path; the account is
        // then looked up by the name "Demo".
        Map<String, Object> demo = StubServer.store().rows("users").get(3);
        demo.remove("phone");
        demo.put("email", "demo@example.com");
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        fill(forget, R.id.edit_account, "Demo");
        tap(forget.findViewById(R.id.submit_btn));

        Activity check = next(forget);
        // The check screen shows the email address the reset mail will go to.
        assertTrue(texts(check).contains("demo@example.com"));
        tap(check.findViewById(R.id.submit_btn));
        assertEquals("邮件已发送到您的邮箱", ShadowToast.getTextOfLatestToast());
        assertEquals(IndexActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertEquals("demo@example.com", last("mails").get("email"));
    }

    /** Recovery refuses an unknown account and a wrong SMS code. */
    @Test
    public void passwordRecoveryRefusesUnknownAccountAndWrongCode() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        fill(forget, R.id.edit_account, "nobody");
        tap(forget.findViewById(R.id.submit_btn));
        // The unknown account is refused on the same screen, which is then reused with the demo
        // phone.
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());

        fill(forget, R.id.edit_account, DEMO_PHONE);
        tap(forget.findViewById(R.id.submit_btn));
        ForgetPasswordPhoneCheckActivity check = (ForgetPasswordPhoneCheckActivity) next(forget);
        check.findViewById(R.id.tv_sendSMS).performClick();
        settle();
        // Picks a code that cannot match the issued one: if the stub sent "0000" the test types
        // "1111", otherwise "0000".
        String wrong = last("smsCodes").get("code").equals("0000") ? "1111" : "0000";
        fill(check, R.id.et_forget_password_phone_code, wrong);
        tap(check.findViewById(R.id.btn_forget_password_submit));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // No screen is started after the wrong code, so the password cannot be changed.
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    /** An expired session is cleared on the home screen, which asks the user to log in again. */
    @Test
    public void expiredSessionAsksToLogInAgain() {
        login();
        UserInfo user = SettingUtil.getUserInfo(RuntimeEnvironment.getApplication());
        // The expiry is set to 0 and saved before home opens, so home's first check of the stored
        // session sees it expired.
        user.setTokenExpire(0L);
        SettingUtil.saveUserInfo(user, RuntimeEnvironment.getApplication());

        IndexActivity home = open(IndexActivity.class);
        // The dialog is kept in a variable so its continue button can be clicked after the text
        // and token checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(topDialog()).contains("登录信息已过期，请重新登录"));
        assertTrue(token().isEmpty());
        dialog.findViewById(R.id.btn_continue).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** After paying, the stored account is refreshed silently through its token. */
    @Test
    public void tokenRefreshUpdatesStoredAccount() {
        login();
        // The stub row is renamed after login, so "Demo 2" can only reach the stored user through
        // a refresh triggered by PaySuccessActivity.
        StubServer.store().rows("users").get(3).put("userName", "Demo 2");
        open(PaySuccessActivity.class);
        assertEquals("Demo 2", SettingUtil.getUserInfo(RuntimeEnvironment.getApplication()).getUsername());
    }

    /** Nothing starts the Huawei sign-in, so it is opened directly: HMS is not available, a failed result is posted. */
    @Test
    public void huaweiSignInReportsFailure() {
        HwResults results = new HwResults();
        // The subscriber is registered on the process-wide default bus; the finally block
        // unregisters it even when an assertion fails, so later tests do not deliver to it.
        EventBus.getDefault().register(results);
        try {
            HwLoginProxyActivity proxy = open(HwLoginProxyActivity.class);
            // Feeds a cancelled result with no data back to the proxy for the intent it started
            // itself.
            shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertEquals(1, results.events.size());
            // Exactly one event is expected, and its code must be 1.
            assertEquals(1, results.events.get(0).getCode());
            assertTrue(proxy.isFinishing());
        } finally {
            EventBus.getDefault().unregister(results);
        }
    }

    /**
     * EventBus calls onResult through reflection, so the class and its subscriber method are
     * public; events are kept in delivery order.
     */
    public static class HwResults {
        final List<HwLoginResultEvent> events = new ArrayList<>();

        @Subscribe
        public void onResult(HwLoginResultEvent event) {
            events.add(event);
        }
    }

    /**
     * Always ticks the agreement box, so only the account and password vary between calls.
     */
    private static LoginActivity passwordLogin(LoginActivity login, String account, String password) {
        fill(login, R.id.et_phone, account);
        fill(login, R.id.et_password, password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        tap(login.findViewById(R.id.bt_submit));
        return login;
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Map<String, Object> last(String collection) {
        List<Map<String, Object>> rows = StubServer.store().rows(collection);
        // The newest row is the last one; on an empty collection get(-1) throws
        // IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    /**
     * Reads the token from the stored user info; tests treat an empty token as signed out.
     */
    private static String token() {
        return SettingUtil.getUserInfo(RuntimeEnvironment.getApplication()).getUserToken();
    }
}
