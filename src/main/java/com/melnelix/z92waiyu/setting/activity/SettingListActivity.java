/*
 * Drives the settings screen. Whether the user is logged in (a non-empty stored user id) decides
 * which account rows are shown and which server lookups start. Each row's click goes through
 * onClick, which opens another screen, flips a switch stored on the device, or sends a POST whose
 * reply comes back through the shared handler under a numeric code. The handler routes each code
 * to a static dispatch method and then to an instance handler that updates the switch or text and
 * caches the value per user. EventBus subscribers close the screen on a login event and show
 * comment-permission changes made on another screen.
 */
package com.melnelix.z92waiyu.setting.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.event.CustomPushEvent;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.base.event.OnCommentSettingEvent;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.base.model.UpdateInfo;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.personalCenter.activity.BlackListManagerActivity;
import com.melnelix.z92waiyu.personalCenter.activity.CommentSettingActivity;
import com.melnelix.z92waiyu.personalCenter.activity.ContactServiceActivity;
import com.melnelix.z92waiyu.personalCenter.activity.ModifyPasswordActivity;
import com.melnelix.z92waiyu.personalCenter.activity.ModifyPhoneActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UnboundPhoneActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserCancelAccountActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.utils.DataCleanManager;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalName;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.UpdateManager;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;
import app.net.ApiRequests;

import track.DubPageTrack;

/**
 * 设置类
 */
@DubPageTrack
@SuppressLint("WrongConstant")
public class SettingListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Row containers and widgets. initViews assigns them from the layout, and setListener and the
     * rest of the class use them after that, so initViews must run first.
     */
    public LinearLayout aboutLayout;
    public LinearLayout contactServiceLayout;
    public LinearLayout clearCacheLayout;
    public LinearLayout checkUpdateLayout;
    public TextView logoutText;

    public ImageView contactServiceDot;
    /**
     * Shows the value kept by SettingUtil.getPlaySetting. It is changed only through the
     * play_layout row, which saves the new state right away.
     */
    public Switch playBackgroundSwitch;//播放设置
    /**
     * Checked means the server's switchStatus is "0". It is kept in the per-user SPUtils store
     * under "switchStatus".
     */
    public Switch commentDubSwitch; //邀您配音开关
    public Switch ipLocalSwitch;// 定位保护开关
    public Switch customPushSwitch;// 个性化推送开关
    /**
     * Checked means the server status is "0". It is cached per user under "isStealthAccess" so the
     * last known state shows before the fetch returns.
     */
    public Switch stealthAccessSwitch; //隐身访问开关
    public TextView cacheSizeText;
    public TextView versionText;
    public TextView userNameText;
    public TextView levelNameText;
    public TextView commentPermitText; //评论权限
    public ImageView updateDot;//更新小红点

    public LinearLayout userInfoLayout;
    public LinearLayout userAccountLayout;//账号模块明细
    public LinearLayout hideVisitorLayout; //隐身访问

    /**
     * 修改密码、手机模块
     */
    public TextView passwordText;
    public TextView phoneText;
    public TextView bindPhoneText;
    /**
     * Phone from the stored UserInfo, read only when logged in. onClick uses it to choose between
     * binding a first number and the unbind flow.
     */
    public String phoneNumber;
    public LinearLayout passwordLayout;
    public LinearLayout blackListLayout;//黑名单入口
    public LinearLayout commentSettingLayout; //评论设置  开放范围
    public LinearLayout customPushLayout; //个性化数据推送

    public LinearLayout infoCollectionLayout;
    public LinearLayout shareLayout;    //分享给朋友
    public LinearLayout cancelAccountLayout;//注销帐号
    public LinearLayout ipLocalLayout;

    public View upLevelGuideView;  //升级指引
    public LinearLayout phoneLayout;
    /**
     * Level name and icon path come from the extras that start() puts in the intent. An empty icon
     * path hides the icon.
     */
    public String levelName;
    public String levelIconUrl;
    public LinearLayout personalInfoCollectionLayout; //个人信息收集清单
    /**
     * Comment permission index into R.array.comment_setting_state. It stays -2 until the server
     * replies or an OnCommentSettingEvent arrives, and its current value is passed to
     * CommentSettingActivity either way.
     */
    public int commentPermitIden = -2;

    public LinearLayout commentSwitchLayout; //评论开关
    public LinearLayout termsLayout; //用户协议
    public LinearLayout privacyPolicyLayout;//隐私政策

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //请求异常
                    ToastUtil.showToast(R.string.request_exception);
                    break;
                // Update check. When the response has no data map or no download URL, a "latest
                // version" toast is shown and nothing else happens. Example: data present but
                // "downloadurl" missing gives "" and the toast.
                case 1: { //检查更新结果
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    String downloadUrl = apiResponse.get("downloadurl") == null ? "" : apiResponse.get("downloadurl").toString();
                    Map updateContent = apiResponse.getData();
                    if (updateContent == null || TextUtils.isEmpty(downloadUrl)) {
                        ToastUtil.show(SettingListActivity.this, "已经是最新版");
                        return;
                    }
                    String updatePackageMd5 = apiResponse.get("fileMd5") == null ? "" : apiResponse.get("fileMd5").toString();
                    String updateContentStr = apiResponse.get("appContent") == null ? "" : apiResponse.get("appContent").toString();
                    // A missing updateType or version becomes 0. A present value is cast straight
                    // to int, so it must arrive as an integer.
                    int isForceUpdate = apiResponse.get("updateType") == null ? 0 : (int) apiResponse.get("updateType");
                    int appVersion = apiResponse.get("version") == null ? 0 : (int) apiResponse.get("version");

                    UpdateInfo updateInfo = new UpdateInfo(downloadUrl, updateContentStr, isForceUpdate, appVersion, updatePackageMd5);
                    // UpdateManager receives the collected fields and decides how to present the
                    // update.
                    UpdateManager updateManager = new UpdateManager(SettingListActivity.this, updateInfo);
                    updateManager.checkUpdateInfo();
                    LogUtil.i("updateContent:" + updateContent.toString());
                    break;
                }
                case 2: //邀您配音开关获取
                    dispatchCommentSwitchResult(SettingListActivity.this, msg.obj.toString());
                    break;
                case 3: //邀您配音开关设置
                    dispatchCommentSwitchSaveResult(SettingListActivity.this, msg.obj.toString());
                    break;
                case 4: //评论权限
                    dispatchCommentPermitResult(SettingListActivity.this, msg.obj.toString());
                    break;
                case 5: //隐身访问开关获取
                    // The boolean tells handleHideVisitorResult whether this reply answers a save
                    // (true, code 6) or the initial fetch (false, code 5).
                    dispatchHideVisitorResult(SettingListActivity.this, msg.obj.toString(), false);
                    break;
                case 6: //隐身访问开关设置
                    dispatchHideVisitorResult(SettingListActivity.this, msg.obj.toString(), true);
                    break;
                case 7: // 注销用户 点击行为
                    dispatchCancelAccountResult(SettingListActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Remembers the action of the last saveHideVisitorSwitch call, so handleHideVisitorResult
     * knows whether to apply a status or show the cost dialog. It starts at 0, so a fetch reply is
     * treated as a status reply.
     */
    public int hideVisitorAction;


    /**
     * A null context returns without doing anything. The extra keys "levelName" and "levelIcon"
     * must match the ones read in initData.
     */
    public static void start(Context context, String levelName, String levelIconUrl) {
        if (context == null) return;
        Intent starter = new Intent(context, SettingListActivity.class);
        starter.putExtra("levelName", levelName);
        starter.putExtra("levelIcon", levelIconUrl);
        context.startActivity(starter);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_set_setting_list;
    }


    @Override
    public void afterInitView() {
        super.afterInitView();
        setListener();
    }

    @Override
    public void initData() {
        // Either extra may be null. initViews treats a null name as "leave the text as is" and a
        // null or empty icon path as "hide the icon".
        levelName = getIntent().getStringExtra("levelName");
        levelIconUrl = getIntent().getStringExtra("levelIcon");
    }


    @Override
    public void initView() {
        // Views are bound before the dots and version text are refreshed, because those methods
        // write to the bound views.
        initViews();
        refreshContactServiceDot();
        refreshUpdateDot();
        showVersionName();
    }

    @Override
    public void loadData() {

    }

    /**
     * 处理登录相关事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> event) {
        // Only code 1 with a LoginEvent of type 1 closes this screen. The isDestroyed check avoids
        // calling finish on an activity that is already torn down.
        if (event.getCode() == 1) {
            LoginEvent loginEvent = event.getData();
            if (loginEvent.getType() == 1) {
                if (!isDestroyed()) {
                    finish();
                }
            }

        }
    }

    /**
     * 显示版本名
     */
    public final void showVersionName() {
        // Reads this app's own versionName through PackageManager. If the lookup fails, the stack
        // trace is printed and the version text is left unset.
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            versionText.setText(String.format("当前版本%s", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化控件
     */
    public final void initViews() {
        final TextView titleBar = (TextView) findViewById(R.id.global_head_title_text);
        titleBar.setText("设置");
        aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
        contactServiceLayout = (LinearLayout) findViewById(R.id.contact_service_layout);
        clearCacheLayout = (LinearLayout) findViewById(R.id.clear_cache_layout);
        userInfoLayout = findViewById(R.id.userinfo_layout);
        hideVisitorLayout = findViewById(R.id.stealth_access_layout);
        termsLayout = findViewById(R.id.terms_of_service_and_privacy_policy_layout);
        privacyPolicyLayout = findViewById(R.id.user_privacy_agreement_layout);
        commentSwitchLayout = findViewById(R.id.comment_dub_layout);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.check_update_layout);
        logoutText = (TextView) findViewById(R.id.logout_text);
        updateDot = (ImageView) findViewById(R.id.setting_update_dot);
        contactServiceDot = (ImageView) findViewById(R.id.contact_service_dot);
        playBackgroundSwitch = findViewById(R.id.play_switch);
        commentDubSwitch = findViewById(R.id.comment_dub_switch);
        ipLocalSwitch = findViewById(R.id.ip_local_switch);
        customPushSwitch = findViewById(R.id.custom_push_switch);
        stealthAccessSwitch = findViewById(R.id.stealth_access_switch);
        cacheSizeText = (TextView) findViewById(R.id.cache_setting_text);
        versionText = (TextView) findViewById(R.id.version_text);
        userNameText = (TextView) findViewById(R.id.user_account_text);
        commentPermitText = (TextView) findViewById(R.id.comment_permit_text);
        blackListLayout = findViewById(R.id.black_list_layout);
        commentSettingLayout = findViewById(R.id.comment_setting_layout);
        infoCollectionLayout = findViewById(R.id.info_collection_layout);

        ipLocalLayout = findViewById(R.id.ip_local_layout);

        cancelAccountLayout = findViewById(R.id.cancel_account_layout);

        userAccountLayout = findViewById(R.id.user_account_layout);
        personalInfoCollectionLayout = findViewById(R.id.personal_information_collection);

        upLevelGuideView = findViewById(R.id.up_level_guide_view);
        passwordLayout = findViewById(R.id.amend_password);
        phoneLayout = findViewById(R.id.phone_layout);
        shareLayout = findViewById(R.id.share_to_friend);

        passwordText = findViewById(R.id.amend_password_text);
        phoneText = findViewById(R.id.phone_text);
        bindPhoneText = findViewById(R.id.bind_phone_text);
        levelNameText = findViewById(R.id.level_name);
        customPushLayout = findViewById(R.id.custom_push_layout);

        // The icon URL is a fixed server prefix joined directly to levelIconUrl, so the path is
        // expected to begin with the separator the prefix needs.
        ImageView levelIcon = (SelectableRoundedImageView) findViewById(R.id.level_mark);
        if (!TextUtils.isEmpty(levelIconUrl)) {
            levelIcon.setVisibility(View.VISIBLE);
            GlobalUtil.imageLoad(levelIcon, "https://media.app-server.example" + levelIconUrl, true, false);
        } else {
            levelIcon.setVisibility(View.GONE);
        }

        if (levelName != null) {
            levelNameText.setText(levelName);
        }

        // A non-empty user id counts as logged in. Only then are the account, blacklist, comment,
        // invite-dub and stealth rows shown, and only then are their server fetches started.
        final UserInfo userInfo = SettingUtil.getUserInfo(this);
        String uid = userInfo.getUserid();
        if (!TextUtils.isEmpty(uid)) {
            logoutText.setVisibility(View.VISIBLE);
            userAccountLayout.setVisibility(View.VISIBLE);
            cancelAccountLayout.setVisibility(View.VISIBLE);

            userNameText.setText(userInfo.getUsername());
            // The user-info and cancel-account click listeners are attached only in this branch.
            // setListener does not attach them, so they stay inert when logged out.
            userInfoLayout.setOnClickListener(this);
            cancelAccountLayout.setOnClickListener(this);

            phoneNumber = userInfo.getPhone();
            // A null or empty phone shows the not-bound label in the reminder color. Otherwise the
            // number is shown and the action reads as rebinding, in the main color.
            if (phoneNumber != null && !"".equals(phoneNumber)) {
                phoneText.setText(phoneNumber);
                bindPhoneText.setText("换绑");
                bindPhoneText.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                bindPhoneText.setText("未绑定");
                bindPhoneText.setTextColor(getResources().getColor(R.color.remind_text_color));
            }
            // A PwdIden of "0" shows the change-password row and "1" hides it. Any other value
            // leaves the row at its layout default. onClick checks "0" again before opening the
            // editor.
            if ("0".equals(SettingUtil.getUserInfo(getApplicationContext()).getPwdIden())) {
                passwordText.setText("修改");
                passwordText.setTextColor(getResources().getColor(R.color.main_color));
                passwordLayout.setVisibility(View.VISIBLE);
            } else if ("1".equals(SettingUtil.getUserInfo(getApplicationContext()).getPwdIden())) {
                passwordLayout.setVisibility(View.GONE);
            }
            blackListLayout.setVisibility(View.VISIBLE);
            commentSettingLayout.setVisibility(View.VISIBLE);
            blackListLayout.setOnClickListener(this);
            commentSettingLayout.setOnClickListener(this);

            // 有邀您配音权限时才显示开关
            if ("0".equals(SPUtils.getInstance(uid).getString("commentDubPermit"))) {
                String commentDubKey = SPUtils.getInstance(uid).getString("switchStatus", "0");
                commentDubSwitch.setChecked("0".equals(commentDubKey));
                fetchInviteCommentSwitch();
                commentSwitchLayout.setVisibility(View.VISIBLE);
            }

            fetchCommentPermit();

            hideVisitorLayout.setVisibility(View.VISIBLE);
            // The cached stealth state is shown at once. fetchHideVisitorSwitch then asks the
            // server, and the reply goes through code 5.
            boolean stealthAccess = SPUtils.getInstance(uid).getBoolean("isStealthAccess", false);
            stealthAccessSwitch.setChecked(stealthAccess);
            fetchHideVisitorSwitch();

        } else {
            //用户没有登录时隐藏登出
            logoutText.setVisibility(View.GONE);
        }
        findViewById(R.id.play_layout).setOnClickListener(this);


        // The switch starts unchecked in the layout, so it is only set when the saved play setting
        // is true.
        if (SettingUtil.getPlaySetting(SettingListActivity.this)) {
            playBackgroundSwitch.setChecked(true);
        }

        // Any exception from measuring the cache leaves the size text unchanged. The clear-cache
        // click compares this text to "0.0".
        try {
            cacheSizeText.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Location protection and personalized push are stored in the default SPUtils instance,
        // not the per-user one, so they apply whoever is logged in. Defaults are false and true.
        ipLocalLayout.setVisibility(View.VISIBLE);
        ipLocalSwitch.setChecked(SPUtils.getInstance().getBoolean("ip_local", false));

        customPushSwitch.setChecked(SPUtils.getInstance().getBoolean("custom_push", true));
    }


    /**
     * 监听
     */
    public final void setListener() {
        // Every field used here must already be bound by initViews, or this throws. The rows for
        // user info, cancel account, blacklist and comment setting get their listeners in
        // initViews instead.
        aboutLayout.setOnClickListener(this);
        contactServiceLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        commentSwitchLayout.setOnClickListener(this);
        ipLocalLayout.setOnClickListener(this);
        customPushLayout.setOnClickListener(this);
        hideVisitorLayout.setOnClickListener(this);
        infoCollectionLayout.setOnClickListener(this);
        upLevelGuideView.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        personalInfoCollectionLayout.setOnClickListener(this);
        findViewById(R.id.third_party_share_layout).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so one listener serves every row. Ids without a branch do
        // nothing.
        int id = v.getId();
        if (id == R.id.about_layout) {
            startActivity(AboutOurActivity.newIntent(this));

        } else if (id == R.id.userinfo_layout) {
            UserInformationCenterActivity.launch(this);

        } else if (id == R.id.contact_service_layout) {
            // Saving the current versionCode as the last-opened version makes
            // refreshContactServiceDot hide the dot on the next onResume.
            SettingUtil.setFirstOpenService(getApplicationContext(), versionCode);
            SettingUtil.postUpdateInfoEvent(1, false);
            startActivity(ContactServiceActivity.createIntent(this));

        } else if (id == R.id.clear_cache_layout) {
            // The confirm dialog appears only when the size text is not exactly "0.0". Confirming
            // runs onClearCacheConfirm, which clears the cache and re-measures it.
            if (!"0.0".equals(cacheSizeText.getText().toString())) {
                GeneralUtils.showToastDialog(this, "确认提示", "确定清除本应用的全部缓存？", "取消",
                        "是的", this::onClearCacheConfirm);
            } else {
                ToastUtil.show("您的文件夹很干净~");
            }

        } else if (id == R.id.user_privacy_agreement_layout) {//app隐私政策设置
            PrivacyPolicySettingActivity.start(this);
        } else if (id == R.id.check_update_layout) {
            checkUpdate();

        } else if (id == R.id.terms_of_service_and_privacy_policy_layout) { //用户《协议》
            TermsServicePrivacyPolicyActivity.start(this);

        } else if (id == R.id.ip_local_layout) { //定位保护

            toggleIpLocal();

        } else if (id == R.id.logout_text) {
            showLogoutDialog("提示", "你确定要退出登录吗？", "是",
                    "取消");

        } else if (id == R.id.comment_dub_layout) {
            saveInviteCommentSwitch();

        } else if (id == R.id.black_list_layout) {
            // With no token, a login popup anchored to the clicked row is shown instead of the
            // blacklist screen. The comment-setting branch below follows the same rule.
            if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                loginPopupWindow.show(v);
            } else {
                BlackListManagerActivity.start(this);
            }

        } else if (id == R.id.comment_setting_layout) {
            if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                loginPopupWindow.show(v);
            } else {
                // Passes the current commentPermitIden, which is still -2 if no permission reply
                // or event has arrived.
                CommentSettingActivity.start(this, commentPermitIden);
            }

        } else if (id == R.id.personal_information_collection) {
            // 个人信息收集清单
            PersonalInformationCollectionActivity.start(this);
        } else if (id == R.id.third_party_share_layout) {
            // 个人信息第三方共享清单
            Html5Activity.start(this, GeneralUtils.getString(R.string.third_party_share_list_url),
                    "个人信息第三方共享清单");
        } else if (id == R.id.cancel_account_layout) { //注销帐号
            checkBeforeCancelUser();
        } else if (id == R.id.play_layout) {
            // Flips the switch by hand rather than relying on the switch's own click. The long
            // toast explaining background playback appears only when turning it on. The new state
            // is saved on both paths.
            if (playBackgroundSwitch.isChecked()) {
                playBackgroundSwitch.setChecked(false);
            } else {
                playBackgroundSwitch.setChecked(true);
                // Shown with the long Toast duration.
                Toast.makeText(getApplicationContext(), "您已开启课程视频后台播放，即锁屏或回到手机主页面课程视频会继续播放，如不需要可关闭此开关。", Toast.LENGTH_LONG).show();
            }
            SettingUtil.savePlaySetting(SettingListActivity.this, playBackgroundSwitch.isChecked());

        } else if (id == R.id.up_level_guide_view) {
            startActivity(HowToUpLevelActivity.createIntent(this));

        } else if (id == R.id.amend_password) {
            if ("0".equals(SettingUtil.getUserInfo(getApplicationContext()).getPwdIden())) {
                startActivity(ModifyPasswordActivity.createIntent(this));
            }

        } else if (id == R.id.phone_layout) {
            // With no phone number, this opens the binding screen. With a number, it opens the
            // unbind flow.
            if (TextUtils.isEmpty(phoneNumber)) {
                startActivity(ModifyPhoneActivity.newIntent(this));
            } else {
                startActivity(UnboundPhoneActivity.createIntent(this));
            }
        } else if (id == R.id.share_to_friend) {
            OperatePopupWindow popupWindow = new OperatePopupWindow(this, 2);
            popupWindow.setTitle("推荐给朋友");
            popupWindow.setOperateListener(this::shareApp);
            popupWindow.show(v);
        } else if (id == R.id.custom_push_layout) {
            toggleCustomPush();
        } else if (id == R.id.stealth_access_layout) { //隐身访问
            // Turning stealth off needs a confirmation and then sends saveHideVisitorSwitch(0).
            // Turning it on first sends action 1, and the server's reply supplies the cost text
            // for the confirmation dialog.
            if (stealthAccessSwitch.isChecked()) {
                GeneralUtils.showToastDialog(this, "温馨提示", "即将关闭隐身访问，下次打开需要消耗一定积分，请确认是否继续操作?", "取消",
                        "关闭",
                        this::onHideVisitorCloseConfirm);
            } else {
                saveHideVisitorSwitch(1);
            }
        }
    }

    /**
     * Static accessor that the anonymous permission callback uses to reach the switch on this
     * activity.
     */
    public static Switch getIpLocalSwitch(SettingListActivity activity) {
        return activity.ipLocalSwitch;
    }

    /**
     * 定位保护
     */
    public final void toggleIpLocal() {
        // Turning off needs no permission and is stored at once. Turning on is stored only after
        // the permission is granted in requestLocationPermission.
        if (ipLocalSwitch.isChecked()) {
            // 关闭定位保护
            ipLocalSwitch.setChecked(false);
            SPUtils.getInstance().put("ip_local", false);
        } else {
            // 打开定位保护，弹出操作权限引导
            if (GeneralUtils.applyPermissionTips(this, getResources().
                    getString(R.string.tip_location_permission), this::onLocationTipConfirm, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestLocationPermission();
            }

        }
    }

    /**
     * 请求定位权限
     */
    public final void requestLocationPermission() {
        // Only onGranted checks the switch and stores true. A denial shows a dialog with two
        // outcomes: going to system settings leaves the switch and stored value as they were,
        // while keeping the denial unchecks the switch and stores false.
        PermissionUtils
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        getIpLocalSwitch(SettingListActivity.this).setChecked(true);
                        SPUtils.getInstance().put("ip_local", true);
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showToastDialog(SettingListActivity.this, "",
                                "您需要授予应用定位服务权限才可以进行定位！", "下次再打开", "去设置",
                                this::onGoSettingsClick, this::onKeepDeniedClick);
                    }

                    private void onGoSettingsClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        PermissionUtils.jumpToSetting(SettingListActivity.this);
                    }

                    private void onKeepDeniedClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        getIpLocalSwitch(SettingListActivity.this).setChecked(false);
                        SPUtils.getInstance().put("ip_local", false);
                    }
                })
                .request();
    }

    private void onLocationTipConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestLocationPermission();
    }

    /**
     * 个性化推送开关切换
     */
    public final void toggleCustomPush() {
        // The state before the flip decides the branch, and !customPush is the new state sent in
        // CustomPushEvent. Example: checked (true) becomes unchecked, stores false, shows the
        // closed toast, and sends an event with false.
        boolean customPush = customPushSwitch.isChecked();
        if (customPush) {
            customPushSwitch.setChecked(false);
            SPUtils.getInstance().put("custom_push", false);
            ToastUtils.showShort("个性化推送服务已关闭!");
        } else {
            customPushSwitch.setChecked(true);
            SPUtils.getInstance().put("custom_push", true);
        }
        //通知首页刷新数据
        new CustomPushEvent(!customPush).sendEvent();
    }

    /**
     * 注销帐号前判断
     */
    public final void checkBeforeCancelUser() {
        // Sends the token and current time. The reply goes to handler code 7, which reaches
        // handleCancelAccountResult. Any exception while building or sending is printed and no
        // request is made.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String jsonData = apiResponse.toJsonString();
            String url = "https://api.app-server.example/api/app/v2/user/beforeCancelUser";
            HttpUtil.sendPostEncode(jsonData, url, handler, 7, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge the handler calls so that the instance method runs with the activity as its
     * receiver.
     */
    public static void dispatchCancelAccountResult(SettingListActivity activity, String jsonTarget) {
        activity.handleCancelAccountResult(jsonTarget);
    }

    /**
     * 点击注销用户行为处理
     */
    public final void handleCancelAccountResult(String jsonTarget) {
        ApiResponse apiResponse = new ApiResponse(jsonTarget);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // 操作结果提示文案在cancelText字段中 此字符串不为空时弹出提示框 显示cancelText
            String cancelText = apiResponse.getValue("cancelText", "");
            // A non-empty cancelText takes priority. It is shown in a confirm dialog whose confirm
            // button opens UserCancelAccountActivity with 5, no log id, and the current time.
            if (!TextUtils.isEmpty(cancelText)) {
                GeneralUtils.showToastDialog(this, "温馨提示", cancelText, "取消",
                        "注销帐号",
                        this::onCancelAccountConfirm);
            } else {
                // 审核状态为1时进入注销详情
                String auditStatus = apiResponse.getValue("auditStatus", "");
                // Only auditStatus "1" opens the cancellation details with 4, the logId, and
                // createTime. createTime falls back to the current time when missing. Any other
                // status, including "", does nothing.
                switch (auditStatus) {
                    case "1":
                        String logId = apiResponse.getValue("logId", "");
                        long createTime = apiResponse.getValue("createTime", GlobalUtil.getCurrentTime());
                        UserCancelAccountActivity.startActivity(this, 4, logId, createTime);
                        break;
                    default:
                        break;
                }
            }
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(SettingListActivity.this);
            loginPopupWindow.show(cancelAccountLayout);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void onCancelAccountConfirm(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        UserCancelAccountActivity.startActivity(this, 5, null, GlobalUtil.getCurrentTime());
    }

    /**
     * 获取评论权限
     */
    public final void fetchCommentPermit() {
        // Sends the token and time. The reply comes back under code 4 and is applied by
        // handleCommentPermitResult.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String jsonData = apiResponse.toJsonString();
            String url = "https://api.app-server.example/api/app/setting/selectUserCommentPermit";
            HttpUtil.sendPostEncode(jsonData, url, handler, 4, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchCommentPermitResult(SettingListActivity activity, String jsonTarget) {
        activity.handleCommentPermitResult(jsonTarget);
    }

    // 评论权限处理
    public final void handleCommentPermitResult(String jsonTarget) {
        ApiResponse apiResponse = new ApiResponse(jsonTarget);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // permitIden defaults to 0 when missing, and -1 is remapped to index 4. The text is
            // shown only when the index is inside the string array. Example: -1 becomes 4, which
            // displays only if the array has at least 5 entries; otherwise the text keeps its
            // previous state.
            commentPermitIden = apiResponse.getValue("permitIden", 0);
            if (commentPermitIden == -1) {
                commentPermitIden = 4;
            }
            String[] commentPermit = getResources().getStringArray(R.array.comment_setting_state);
            if (commentPermitIden > -1 && commentPermitIden < commentPermit.length) {
                // Both branches put the same array entry into the text. A failed response leaves
                // the text and the stored index unchanged.
                if (commentPermitIden == 4) {
                    commentPermitText.setText(commentPermit[commentPermitIden]);
                } else {
                    commentPermitText.setText(String.format("%s", commentPermit[commentPermitIden]));
                }
                commentPermitText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取隐身访问开关
     */
    public final void fetchHideVisitorSwitch() {
        // The reply arrives under code 5, which calls handleHideVisitorResult with isConfirm
        // false.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String jsonData = apiResponse.toJsonString();
            String url = "https://api.app-server.example/api/app/v2/user/hideVisitorSwitch";
            HttpUtil.sendPostEncode(jsonData, url, handler, 5, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存隐身访问开关
     *
     * @param action 0-保存隐身访问开关 1-展示隐身访问弹框
     */
    public final void saveHideVisitorSwitch(int action) {
        // Must be set before sending, because the result handler reads it to interpret the reply.
        // Only action 0 carries "status", taken from the switch's current checked state.
        hideVisitorAction = action;
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            if (action == 0) {
                // Sends the code for the state the user wants, which is the opposite of what the
                // switch shows. Example: checked sends 1, and the reply handler then unchecks the
                // switch. Unchecked sends 0, which the handler reads as on.
                apiResponse.put("status", stealthAccessSwitch.isChecked() ? 1 : 0);
            }
            apiResponse.put("action", action);
            String jsonData = apiResponse.toJsonString();
            String url = "https://api.app-server.example/api/app/v2/user/saveHideVisitorSwitch";
            HttpUtil.sendPostEncode(jsonData, url, handler, 6, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchHideVisitorResult(SettingListActivity activity, String jsonTarget, boolean isConfirm) {
        activity.handleHideVisitorResult(jsonTarget, isConfirm);
    }

    // 隐身访问结果处理action：0-保存隐身访问开关 1-展示隐身访问弹框
    public final void handleHideVisitorResult(String jsonTarget, boolean isConfirm) {
        ApiResponse apiResponse = new ApiResponse(jsonTarget);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // For action 0, a save reply (isConfirm true) derives the status from the switch's
            // current state, while a fetch reply reads switchStatus, defaulting to "1" (off). "0"
            // checks the switch and is cached per user as true.
            if (hideVisitorAction == 0) {
                String status;
                if (isConfirm) {
                    status = stealthAccessSwitch.isChecked() ? "1" : "0";
                } else {
                    status = apiResponse.getValue("switchStatus", "1");
                }
                // "0" 表示隐身访问开启
                stealthAccessSwitch.setChecked("0".equals(status));
                SPUtils.getInstance(SettingUtil.getUserId()).put("isStealthAccess", "0".equals(status));
            } else {
                // For action 1, the server's "content" text, or the default cost warning, is
                // shown. Confirming runs saveHideVisitorSwitch(0), which actually changes the
                // setting.
                GeneralUtils.showToastDialog(this, "温馨提示", apiResponse.getValue("content", "设置隐身访问需要消耗一定的积分，是否继续？"),
                        "取消", "确定", this::onStealthAccessConfirm);
            }
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            // A login-required reply anchors the login popup to the stealth row. Other failures
            // show the server message as a long toast.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(SettingListActivity.this);
            loginPopupWindow.show(hideVisitorLayout);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * Confirm handler for turning stealth on after the cost prompt. It sends action 0 while the
     * switch is still unchecked, so status 0 is sent.
     */
    private void onStealthAccessConfirm(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        saveHideVisitorSwitch(0);
    }

    /**
     * Confirm handler for turning stealth off. It sends action 0 while the switch is still
     * checked, so status 1 is sent.
     */
    private void onHideVisitorCloseConfirm(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        saveHideVisitorSwitch(0);
    }


    /**
     * firstOpenService 中存储是否是第一次打开联系客服,更新版本号则为第一次
     */
    public final void refreshContactServiceDot() {
        try {
            // Writes the installed versionCode into the field. The local variable of the same name
            // then holds the stored last-opened version, and this.versionCode is needed to reach
            // the field. Example: stored 0 and installed 35 shows the dot; once onClick saves 35,
            // it hides.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int versionCode = SettingUtil.getFirstOpenService(getApplicationContext());
            if (versionCode < this.versionCode) {
                contactServiceDot.setVisibility(View.VISIBLE);
            } else {
                contactServiceDot.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }



    /**
     * Holds the installed versionCode once refreshContactServiceDot has run. onClick saves it as
     * the last-opened version, so it reads 0 if the package lookup failed.
     */
    public int versionCode = 0;


    /**
     * 评论权限设置修改后更新显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnCommentSettingEvent(OnCommentSettingEvent event) {
        // Both branches display the event's name. The permission index is updated too, so the next
        // open of CommentSettingActivity starts from the new value.
        if ("关闭评论".equals(event.getName())) {
            commentPermitText.setText(event.getName());
        } else {
            commentPermitText.setText(String.format("%s", event.getName()));
        }
        commentPermitText.setVisibility(View.VISIBLE);
        commentPermitIden = event.getPermitIden();
    }

    public final void clearCache() {

        // Clears first and then re-measures, so the label shows what is left after clearing. A
        // measuring exception leaves the old size text in place.
        DataCleanManager.clearCache(SettingListActivity.this);
        try {
            cacheSizeText.setText(DataCleanManager.getTotalCacheSize(SettingListActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测版本更新
     */
    public final void checkUpdate() {
        // The reply comes back under handler code 1, which builds the UpdateInfo or shows the
        // latest-version toast.
        ApiRequests.checkUpdate(this, handler, 1, getRequestTag());
    }

    /**
     * 退出登录
     */
    public final void showLogoutDialog(String title, String message, String okButton, String cancelButton) {
        // okButton is passed where the other dialogs here pass the cancel label. The listener runs
        // LoginUtil.out and a toast and does nothing to the views of this screen.
        GeneralUtils.showToastDialog(this, title, message, okButton, cancelButton, true, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginUtil.out();
                ToastUtil.showToast("已退出登录");
            }
        });
    }

    /**
     * 获取邀您配音开关
     */
    public final void fetchInviteCommentSwitch() {
        // The reply comes back under code 2 and is applied by handleCommentSwitchResult. It runs
        // only when the invite-dub row is enabled in initViews.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String jsonData = apiResponse.toJsonString();
            String url = "https://api.app-server.example/api/app/v2/user/inviteCommentSwitch";
            HttpUtil.sendPostEncode(jsonData, url, handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchCommentSwitchResult(SettingListActivity activity, String jsonTarget) {
        activity.handleCommentSwitchResult(jsonTarget);
    }

    public final void handleCommentSwitchResult(String jsonTarget) {
        ApiResponse apiResponse = new ApiResponse(jsonTarget);

        // A missing switchStatus defaults to "0", which counts as on. The value is shown and
        // cached per user, so the next initViews shows it before fetching.
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // switchStatus：0-打开
            String commentDubKey = apiResponse.getValue("switchStatus", "0");
            commentDubSwitch.setChecked("0".equals(commentDubKey));
            SPUtils.getInstance(SettingUtil.getUserId()).put("switchStatus", commentDubKey);
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(SettingListActivity.this);
            loginPopupWindow.show(commentSwitchLayout);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * 保存邀您配音开关
     */
    public final void saveInviteCommentSwitch() {
        // Sends no desired state, only the token and time. The server decides the new value, and
        // the reply under code 3 sets the switch to whatever it returns.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String jsonData = apiResponse.toJsonString();
            String url = "https://api.app-server.example/api/app/v2/user/saveInviteCommentSwitch";
            HttpUtil.sendPostEncode(jsonData, url, handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchCommentSwitchSaveResult(SettingListActivity activity, String jsonTarget) {
        activity.handleCommentSwitchSaveResult(jsonTarget);
    }

    public final void handleCommentSwitchSaveResult(String jsonTarget) {
        ApiResponse apiResponse = new ApiResponse(jsonTarget);

        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // switchStatus 0-打开
            String status = apiResponse.getValue("switchStatus", "0");
            commentDubSwitch.setChecked("0".equals(status));
            SPUtils.getInstance(SettingUtil.getUserId()).put("switchStatus", status);
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(SettingListActivity.this);
            loginPopupWindow.show(commentSwitchLayout);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * Dismisses the dialog before clearing, so the re-measured size is shown with the dialog
     * already gone.
     */
    private void onClearCacheConfirm(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        clearCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from the default EventBus, so handleEvent and
        // onOnCommentSettingEvent stop receiving events for it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both dots are refreshed on every resume, so returning from the contact screen or from an
        // update reflects the new stored state.
        refreshContactServiceDot();
        refreshUpdateDot();
    }

    public final void refreshUpdateDot() {
        // Shows the update dot whenever the shared GlobalName.isUpdate flag is set, whatever
        // screen set it.
        if (GlobalName.isUpdate) {
            updateDot.setVisibility(View.VISIBLE);
        } else {
            updateDot.setVisibility(View.GONE);
        }
    }

    private void shareApp(OperateItem item) {
        // Passes the selected item's id from the share popup to ShareSdkUtil.shareApp, which does
        // the sharing.
        ShareSdkUtil.shareApp(this, item.getId());
    }
}
