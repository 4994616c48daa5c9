/*
 * Runs the app's main screen, a bottom bar of four tabs, each backed by a fragment that is created
 * on first use, added once into one container and afterwards only hidden or shown. loadData picks
 * the starting tab from the launch intent's fragment name, checks token expiry, then queues
 * delayed handler messages: code 1 runs the update prompt, 2 requests the user level, 3 parses
 * that reply into two stored recommend flags, and 4 initialises BlurKit. The selected state of
 * each tab's icon doubles as the record of the current tab, so the show methods test it before
 * doing any work. A sticky EventBus event opens an organization welcome dialog, and a one-time
 * hint over the homepage tab is added and removed through toggleGroupChangeTip.
 */
package com.melnelix.z92waiyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.telriro.commonlib.annotations.AutoRegister;
import com.telriro.commonlib.base.BaseActivity;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.OrzAccountEvent;
import com.melnelix.z92waiyu.base.model.UpdateInfo;
import com.melnelix.z92waiyu.fragment.DiscoverFragment;
import com.melnelix.z92waiyu.fragment.ElectiveFragment;
import com.melnelix.z92waiyu.fragment.MyHomepageFragment;
import com.melnelix.z92waiyu.fragment.ShowFragment;
import com.melnelix.z92waiyu.registerOrLogin.activity.LoginActivity;
import com.melnelix.z92waiyu.utils.BlurKit;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.GlobalName;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.ReturnUtils;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.UpdateManager;
import com.melnelix.z92waiyu.view.customView.CustomTagNewView;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.OrganizationDialog;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

import scheduler.Scheduler;

import db.OrganizationDbManager;

/**
 * Implements View.OnClickListener itself, so the four tab containers share one onClick that tells
 * them apart by view id.
 */
@DubPageTrack
@SuppressLint("WrongConstant")
@AutoRegister
public class IndexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab views are filled in by initViews; the show methods use the icons and labels without null
     * checks, so initViews must run before any tab is shown.
     */
    public FrameLayout electiveTab;
    public LottieAnimationView electiveIcon;
    public TextView electiveLabel;
    public LinearLayout homepageTab;
    public LottieAnimationView homepageIcon;
    public TextView homepageLabel;
    public LinearLayout discoverTab;
    public LottieAnimationView discoverIcon;
    public TextView discoverLabel;
    public LinearLayout showTab;
    public LottieAnimationView showIcon;
    public TextView showLabel;
    /**
     * Overlay toggled by onBackPressed: a back press while it is hidden shows it with an
     * animation, and a back press while it is showing calls ReturnUtils.exit.
     */
    public FrameLayout overlayContainer;

    /**
     * Assigned in initData and null until then; every show method begins a transaction on it, so
     * no tab can be switched earlier.
     */
    public FragmentManager fragmentManager;
    /**
     * Each fragment stays null until its tab is first selected; hideAllFragments, checkTokenExpire
     * and refreshHomepage all null-check before use.
     */
    public ElectiveFragment electiveFragment;
    public ShowFragment showFragment;
    public DiscoverFragment discoverFragment;
    public MyHomepageFragment homepageFragment;

    /**
     * Non-null only while the hint built by showGroupChangeTip exists; toggleGroupChangeTip(false)
     * removes the view and clears this field.
     */
    public CustomTagNewView groupChangeTip;

    /**
     * Re-read from the current intent on every selectInitialFragment call, so after onNewIntent it
     * holds the new intent's value.
     */
    public String fragmentName;
    private static final String KEY_FRAGMENT_NAME = "fragmentName";

    /**
     * Tag given only to ShowFragment when it is added, which lets onBackPressed find it with
     * findFragmentByTag.
     */
    private static final String TAG_IS_LOGIN = "IS_LOGIN";
    /**
     * Names accepted in the intent extra; selectFragmentByName is the only method that handles the
     * dynamic name.
     */
    private static final String FRAGMENT_ELECTIVE = "ElectiveFragment";
    private static final String FRAGMENT_PERSONAL_CENTER = "PersonalCenterFragment";
    private static final String FRAGMENT_DUB = "DUB_FRAGMENT";
    private static final String FRAGMENT_DYNAMIC = "DynamicFragment";

    /**
     * Preference keys for the two recommend permissions; parsePermissions resets both to false
     * before it sets either one to true.
     */
    private static final String PREF_KEY_DUB_RECOMMEND = "canDubRecommend";
    private static final String PREF_KEY_SUPERIOR_RECOMMEND = "canSuperiorRecommend";

    /**
     * Main-thread dispatcher for loadData's delayed work and the HTTP reply: code 1 checks for an
     * update, 2 requests the user level, 3 parses the permission reply, 4 initialises BlurKit;
     * other codes are ignored. onDestroy clears all pending messages.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    dispatchCheckUpdate(IndexActivity.this);
                    break;
                case 2:
                    dispatchFetchUserLevel(IndexActivity.this);
                    break;
                case 3:
                    // The reply body arrives in msg.obj, and toString turns it into the JSON text
                    // that parsePermissions reads.
                    String responseBody = msg.obj.toString();
                    dispatchParsePermissions(IndexActivity.this, responseBody);
                    break;
                case 4:
                    Context appContext = MyApplication.getContext();
                    // A BlurKit failure is logged and swallowed, so it does not take down the main
                    // screen.
                    try {
                        BlurKit.init(appContext);
                    } catch (Exception e) {
                        LogUtil.e("BlurKit初始化异常");
                    }
                    break;
            }
        }
    };

    // 检查应用更新信息
    public final void checkUpdate() {
        // Acts only when GlobalName.isUpdate is set and a non-empty update JSON is stored under
        // updateContent; a JSON parse error is caught and logged.
        try {
            if (GlobalName.isUpdate) {
                String updateInfo = SPUtils.getParam(MyApplication.getContext(), "updateContent", "").toString();
                if (!TextUtils.isEmpty(updateInfo)) {
                    UpdateInfo result = new Gson().fromJson(updateInfo, UpdateInfo.class);
                    UpdateManager updateManager = new UpdateManager(this, result);
                    updateManager.checkUpdateInfo();
                    // Clearing the stored text after the check means later calls skip the prompt
                    // until new update content is stored.
                    SPUtils.setParam(this, "updateContent", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("更新信息转换出错了:" + e.toString());
        }
    }

    /**
     * 从意图中读取目标Fragment名称
     */
    public final void readFragmentName() {
        Intent intent = getIntent();
        // Null when the extra is absent; selectInitialFragment treats null the same as an empty
        // name.
        fragmentName = intent.getStringExtra(KEY_FRAGMENT_NAME);
    }

    /**
     * 构建启动Fragment的意图
     * @param context 上下文
     * @param fragmentName Fragment名称
     */
    public static Intent newIntent(Context context, String fragmentName, boolean isLogin) {
        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra(KEY_FRAGMENT_NAME, fragmentName);
        intent.putExtra("IS_LOGIN", isLogin);
        return intent;
    }

    /**
     * 检查用户Token是否过期
     * 若过期则清除用户信息并显示过期对话框
     */
    public final void checkTokenExpire() {
        // Only a stored expiry of exactly 0 counts as expired. Local user data and push info are
        // cleared before the dialog is shown, then the remaining logout calls run and the visitor
        // count and both recommend flags are reset.
        if (SettingUtil.getUserInfo(this).getTokenExpire() == 0L) {
            SettingUtil.clearUserInfo(this);
            LoginUtil.clearJPushUserInfo(this);
            showExpiredDialog("登录信息已过期，请重新登录", "马上登录");
            LoginUtil.txImOut();
            // 清除用户相关缓存
            SPUtils.setParam(getApplicationContext(), "todayVisitorCount", 0);
            SPUtils.setParam(getApplicationContext(), PREF_KEY_DUB_RECOMMEND, false);
            SPUtils.setParam(getApplicationContext(), PREF_KEY_SUPERIOR_RECOMMEND, false);
            // loadData runs selectInitialFragment before this check, so ShowFragment exists here
            // only when the starting tab was the show tab.
            if (null != showFragment) {
                showFragment.onLogout();
            }
        }
    }

    /**
     * Every lookup must succeed before any tab is shown, because the show methods dereference
     * these fields directly.
     */
    public final void initViews() {
        electiveTab = (FrameLayout) findViewById(R.id.elective);
        electiveIcon = (LottieAnimationView) findViewById(R.id.elective_img);
        electiveLabel = (TextView) findViewById(R.id.elective_tv);
        // The elective icon starts selected. showElectiveTab still adds its fragment on the first
        // call, because its guard also requires the fragment to exist.
        electiveIcon.setSelected(true);
        electiveLabel.setSelected(true);

        homepageTab = (LinearLayout) findViewById(R.id.homepage);
        homepageIcon = (LottieAnimationView) findViewById(R.id.homepage_img);
        homepageLabel = (TextView) findViewById(R.id.homepage_tv);

        discoverTab = (LinearLayout) findViewById(R.id.discover);
        discoverIcon = (LottieAnimationView) findViewById(R.id.discover_img);
        discoverLabel = (TextView) findViewById(R.id.discover_tv);

        showTab = (LinearLayout) findViewById(R.id.show);
        showIcon = (LottieAnimationView) findViewById(R.id.show_img);
        showLabel = (TextView) findViewById(R.id.show_tv);

        overlayContainer = (FrameLayout) findViewById(R.id.fl_main_clock);
    }

    /**
     * 绑定点击事件监听器
     */
    public final void initListeners() {
        // Only the four tab containers get the listener; onClick dispatches on their ids.
        electiveTab.setOnClickListener(this);
        discoverTab.setOnClickListener(this);
        homepageTab.setOnClickListener(this);
        showTab.setOnClickListener(this);
    }

    /**
     * 设置状态栏样式
     * @param darkMode true为深色模式
     */
    public final void setStatusBarDark(boolean darkMode) {
        // Tries three status bar helpers in turn, moving to the next only when the previous one
        // returns false; the result of the last one is not checked.
        if (!StatusBarUtil.setStatusBarDarkMode(darkMode, this)) {
            if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), darkMode)) {
                StatusBarUtil.setAndroidMStatusDarkMode(darkMode, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment tagged IS_LOGIN is the ShowFragment, the only fragment added with a tag.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(TAG_IS_LOGIN);
        // Back is two-step: with the overlay already showing, the press exits through ReturnUtils;
        // otherwise ShowFragment, if present, returns to its first page and the overlay is shown
        // with an animation instead of leaving.
        if (overlayContainer.getVisibility() != View.GONE) {
            ReturnUtils.exit(this);
            return;
        }

        if (currentFragment instanceof ShowFragment) {
            ((ShowFragment) currentFragment).showFirstPage();
        }
        overlayContainer.setVisibility(View.VISIBLE);
        overlayContainer.startAnimation(AnimationUtils.loadAnimation(this, 2130772026));
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four tabs do nothing. Each show method returns early when its tab is
        // already selected, apart from the show tab's inner page reset.
        switch (view.getId()) {
            case R.id.elective: showElectiveTab(); break;
            case R.id.discover: showDiscoverTab(); break;
            case R.id.show: showShowTab(); break;
            case R.id.homepage: showHomepageTab(); break;
        }
    }

    @Override
    public void onDestroy() {
        // Removing pending messages and posted runnables first keeps the delayed update, level,
        // BlurKit and hint work from running after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Pairs with the addActivity call in initWindow.
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before selectInitialFragment, because readFragmentName reads
        // getIntent().
        setIntent(intent);
        selectInitialFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    public int getLayoutId() {
        return 2131493278;
    }

    @Override
    public void initView() {
        initViews();
    }

    public void onEmptyHook() {
    }

    @Override
    public void initData() {
        // Must run before any show method, since they all call beginTransaction on this field.
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * 选择初始显示的Fragment
     * 根据意图中携带的Fragment名称进行分发
     */
    public final void selectInitialFragment() {
        // Null, empty and DUB_FRAGMENT names open the show tab; the elective and personal-center
        // names open their own tabs; any other name, including DynamicFragment, switches nothing
        // here.
        readFragmentName();
        if (FRAGMENT_ELECTIVE.equals(fragmentName)) {
            showElectiveTab();
        } else if (FRAGMENT_PERSONAL_CENTER.equals(fragmentName)) {
            showHomepageTab();
        } else if (FRAGMENT_DUB.equals(fragmentName) || null == fragmentName || "".equals(fragmentName)) {
            showShowTab();
        }
    }

    @Override
    public void initWindow() {
        super.initWindow();
        MyApplication.getInstance().addActivity(this);
        // Content is laid out under the status bar: fitsSystemWindows is off and the status bar is
        // made translucent before the status bar mode is applied.
        getWindow().getDecorView().setFitsSystemWindows(false);
        // 设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this, true);
        // 设置导航栏颜色
        getWindow().setNavigationBarColor(Color.WHITE);
        setStatusBarDark(true);
        // 获取通知权限检测
        ToastUtil.isEnableToast = ToastUtil.isNotificationEnabled(this);
        if (!ToastUtil.isEnableToast) {
            ToastUtils.init(MyApplication.getInstance());
            ToastUtils.setGravity(Gravity.CENTER, 0, 100);
        }
    }

    @Override
    public void bindRetryListener() {
        super.bindRetryListener();
        // The tab click listeners are attached here, after the base class's retry listener.
        initListeners();
    }

    @Override
    public void loadData() {
        // The starting tab is chosen before the token check. The delays give this timeline on the
        // main handler: level request at 1000 ms (only when a user id exists), update check at
        // 1500 ms and BlurKit at 3000 ms.
        selectInitialFragment();
        checkTokenExpire();
        handler.sendEmptyMessageDelayed(1, 1500);
        handler.sendEmptyMessageDelayed(4, 3000);
        // 检测用户等级和权限
        if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
        // 个人主页群组入口提示
        toggleGroupChangeTip(true);
    }

    public final void showExpiredDialog(String message, String buttonText) {
        // The single button is set as the negative button; tapping it starts LoginActivity and
        // then dismisses the dialog, and this activity stays where it is.
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(buttonText, (dialog, which) -> {
            startActivity(LoginActivity.newIntent(this, true, true, ""));
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Sticky, so an event posted before this activity registered is still delivered. It is removed
     * once handled so it is not delivered again, and the dialog is scheduled 500 ms later; null
     * events and non-organization events stay sticky.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(OrzAccountEvent event) {
        if (event != null && event.isOrzAccount()) {
            EventBusUtils.removeStickyEvent(event);
            Scheduler.schedule(() -> showOrganizationDialog(), 500L);
        }
    }

    /**
     * Shows nothing without a user id, a local organization record for that id, or a non-empty
     * orzName; the welcome text and logo come from the same record. The dialog attaches to the top
     * activity, or to this one when ActivityUtils returns null.
     */
    public final void showOrganizationDialog() {
        String currentUserId = SettingUtil.getUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        OrganizationDbManager orzInfoDBManager = OrganizationDbManager.getInstance(getApplicationContext());
        if (orzInfoDBManager.contains(currentUserId)) {
            Map<String, String> orzInfo = orzInfoDBManager.getOrzInfo(currentUserId);
            if (!TextUtils.isEmpty(orzInfo.get("orzName"))) {
                Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                OrganizationDialog.Builder builder = new OrganizationDialog.Builder(topActivity == null ? this : topActivity);
                builder.setContent(orzInfo.get("orzWelcomeText"));
                builder.setOrganizationLogo(orzInfo.get("orzIcon"));
                builder.created().show();
            }
        }
    }

    /**
     * 用户权限信息解析
     * @param jsonBody 包含用户权限信息的JSON字符串
     */
    public final void parsePermissions(String jsonBody) {
        // A flag ends up true only if some entry has isQualified "0" and a matching targetAction.
        // Example: [{isQualified:"0", targetAction:"dub_recommend_list"}, {isQualified:1,
        // targetAction:"superior_recommend_list"}] sets only canDubRecommend; a non-success code
        // clears both.
        ApiResponse response = new ApiResponse(jsonBody);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) response.getData();
            SPUtils.setParam(this, PREF_KEY_DUB_RECOMMEND, false);
            SPUtils.setParam(this, PREF_KEY_SUPERIOR_RECOMMEND, false);
            // Both flags are already false at this point, so a success reply with no data list
            // leaves them cleared.
            if (dataList == null) return;
            try {
                for (Map<String, Object> dataMap : dataList) {
                    // A missing isQualified defaults to "1", and only "0" counts as qualified, so
                    // entries without the field grant nothing; a missing targetAction becomes ""
                    // and matches no action.
                    String isQualifiedStr = dataMap.get("isQualified") == null ? "1" : dataMap.get("isQualified").toString();
                    boolean isQualified = "0".equals(isQualifiedStr);
                    String action = "";
                    if (dataMap.get("targetAction") == null) {
                        action = "";
                    } else {
                        action = dataMap.get("targetAction").toString();
                    }
                    if (isQualified) {
                        if (action.equals("dub_recommend_list")) {
                            SPUtils.setParam(this, PREF_KEY_DUB_RECOMMEND, true);
                        } else if (action.equals("superior_recommend_list")) {
                            SPUtils.setParam(this, PREF_KEY_SUPERIOR_RECOMMEND, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("特权信息处理出错");
                SPUtils.setParam(this, PREF_KEY_DUB_RECOMMEND, false);
                SPUtils.setParam(this, PREF_KEY_SUPERIOR_RECOMMEND, false);
            }
        } else {
            SPUtils.setParam(this, PREF_KEY_DUB_RECOMMEND, false);
            SPUtils.setParam(this, PREF_KEY_SUPERIOR_RECOMMEND, false);
        }
    }

    /*----------------------------------------------------------------
     * 工具方法
     *----------------------------------------------------------------*/

    /**
     * 获取用户权限
     */
    public final void fetchUserLevel() {
        // Without a token both flags are cleared and no request is sent. Otherwise the token and
        // current time are packed into an encoded body, and the handler with code 3 is passed to
        // HttpUtil, matching the handleMessage case that parses permissions.
        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            SPUtils.setParam(this, PREF_KEY_DUB_RECOMMEND, false);
            SPUtils.setParam(this, PREF_KEY_SUPERIOR_RECOMMEND, false);
        } else {
            try {
                ApiResponse response = new ApiResponse();
                response.put("token", token);
                response.put("currentTime", GlobalUtil.getCurrentTime());
                String encodedText = response.buildBody();
                HttpUtil.sendPostEncodeAndResultDecode(encodedText, "https://api.app.example/api/app/v2/user/selectUserLevel", handler, 3, true, getCreateTime());
            } catch (Exception e) {
                // A failure while building or sending is only printed, so the stored flags keep
                // their previous values.
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏所有Fragment
     * @param transaction Fragment事务
     */
    public final void hideAllFragments(FragmentTransaction transaction) {
        // Fragments still null were never added, so they are skipped; callers add or show their
        // target in the same transaction after this, so the target ends up visible.
        if (electiveFragment != null) {
            transaction.hide(electiveFragment);
        }
        if (showFragment != null) {
            transaction.hide(showFragment);
        }
        if (discoverFragment != null) {
            transaction.hide(discoverFragment);
        }
        if (homepageFragment != null) {
            transaction.hide(homepageFragment);
        }
    }

    /**
     * 选择并显示指定Fragment
     * @param fragmentName Fragment名称
     */
    public void selectFragmentByName(String fragmentName) {
        // Unlike selectInitialFragment, a null or empty name does nothing here. The dynamic name
        // applies only once ShowFragment exists: it opens the show tab, then calls
        // onPageVisibilityChanged(false) on it.
        if (FRAGMENT_ELECTIVE.equals(fragmentName)) {
            showElectiveTab();
        } else if (FRAGMENT_DUB.equals(fragmentName)) {
            showShowTab();
        } else if (FRAGMENT_DYNAMIC.equals(fragmentName) && showFragment != null) {
            showShowTab();
            showFragment.onPageVisibilityChanged(false);
        }
    }

    /*----------------------------------------------------------------
     * 群组入口提示相关
     *----------------------------------------------------------------*/

    /**
     * 切换群组入口提示显示/隐藏
     * @param show true为显示，false为隐藏
     */
    public final void toggleGroupChangeTip(boolean show) {
        // When GlobalName.isNewInstall is set, the hint is marked as seen without being shown.
        // Otherwise it is posted after 1200 ms, but only while newUse_groupChange is still false.
        if (show) {
            if (GlobalName.isNewInstall) {
                SPUtils.getInstance().put("newUse_groupChange", true);
                return;
            }
            boolean isNew = SPUtils.getInstance().getBoolean("newUse_groupChange", false);
            if (!isNew) {
                // Posted on the handler, so onDestroy's removeCallbacksAndMessages cancels it if
                // the activity ends before it runs.
                handler.postDelayed(() -> showGroupChangeTip(), 1200);
            }
        } else {
            // Clearing the field makes a second hide call do nothing.
            if (groupChangeTip != null) {
                groupChangeTip.removeViewByAnim();
                groupChangeTip = null;
            }
        }
    }

    /**
     * 显示群组入口提示
     */
    private void showGroupChangeTip() {
        // The flag is set before the view is built, so later toggleGroupChangeTip(true) calls skip
        // posting the hint.
        SPUtils.getInstance().put("newUse_groupChange", true);
        FrameLayout rootView = (FrameLayout) findViewById(R.id.fl_root);
        groupChangeTip = new CustomTagNewView(this, rootView, homepageTab, "群组聊天移到消息列表了~");
        groupChangeTip.setLayoutGravity(Gravity.RIGHT);
        groupChangeTip.setColors(2131231019, R.color.mainBlue);
        groupChangeTip.setPermanent(false);
        groupChangeTip.setMarginRight(29);
        // Integer quarter of the screen width: a screen 1080 wide gives 270.
        groupChangeTip.setTargetViewWidth(ScreenUtils.getScreenWidth() / 4);
        groupChangeTip.init();
    }

    /**
     * 刷新个人主页
     */
    private void refreshHomepage() {
        // Does nothing until the homepage fragment has been created.
        if (null != homepageFragment) {
            homepageFragment.refresh();
        }
    }

    public static void launch(Context context) {
        // A null context is ignored. No extras are put on the intent, so on a fresh launch
        // selectInitialFragment reads a null name and opens the show tab.
        if (null == context) return;
        context.startActivity(new Intent(context, IndexActivity.class));
    }

    /**
     * 显示发现Tab
     */
    public final void showDiscoverTab() {
        // The only guard is the selected icon. Unlike showElectiveTab, this does not rewind the
        // other Lottie icons or touch the status bar.
        if (discoverIcon.isSelected()) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
            transaction.add(R.id.tb_main_task, discoverFragment);
        } else {
            transaction.show(discoverFragment);
        }
        transaction.commitAllowingStateLoss();

        electiveIcon.setSelected(false);
        electiveLabel.setSelected(false);
        homepageIcon.setSelected(false);
        homepageLabel.setSelected(false);
        showIcon.setSelected(false);
        showLabel.setSelected(false);
        discoverIcon.setSelected(true);
        discoverLabel.setSelected(true);
    }

    /**
     * 显示精选Tab
     */
    public final void showElectiveTab() {
        if (electiveIcon.isSelected() && electiveFragment != null) {
            return;
        }

        // The other three icons are rewound to progress 0 and their animations cancelled, so a tab
        // left mid-animation shows its first frame once deselected.
        electiveIcon.setSelected(true);
        electiveLabel.setSelected(true);
        discoverIcon.setSelected(false);
        discoverLabel.setSelected(false);
        discoverIcon.setProgress(0f);
        discoverIcon.cancelAnimation();
        homepageIcon.setSelected(false);
        homepageLabel.setSelected(false);
        homepageIcon.setProgress(0f);
        homepageIcon.cancelAnimation();
        showIcon.setSelected(false);
        showLabel.setSelected(false);
        showIcon.setProgress(0f);
        showIcon.cancelAnimation();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (electiveFragment == null) {
            electiveFragment = new ElectiveFragment();
            transaction.add(R.id.tb_main_task, electiveFragment);
        } else {
            transaction.show(electiveFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示个人主页Tab
     */
    public final void showHomepageTab() {
        // Ends by hiding the group-change hint, which is anchored to homepageTab.
        if (homepageIcon.isSelected()) {
            return;
        }

        electiveIcon.setSelected(false);
        electiveLabel.setSelected(false);
        discoverIcon.setSelected(false);
        discoverLabel.setSelected(false);
        showIcon.setSelected(false);
        showLabel.setSelected(false);
        homepageIcon.setSelected(true);
        homepageLabel.setSelected(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (homepageFragment == null) {
            homepageFragment = MyHomepageFragment.newInstance();
            transaction.add(R.id.tb_main_task, homepageFragment);
        } else {
            transaction.show(homepageFragment);
        }
        transaction.commitAllowingStateLoss();

        toggleGroupChangeTip(false);
    }
    /**
     * 显示ShowFragment所在Tab
     */
    public final void showShowTab() {
        // Tapping the tab while ShowFragment is visible on inner page 2 jumps back to page 0. This
        // check comes before the selected-icon guard, which would otherwise swallow the tap.
        if (showFragment != null && !showFragment.isHidden() && showFragment.getCurrentPageIndex() == 2) {
            showFragment.selectPage(0);
            showIcon.setSelected(true);
            showLabel.setSelected(true);
            return;
        }

        if (showIcon.isSelected()) {
            return;
        }

        electiveIcon.setSelected(false);
        electiveLabel.setSelected(false);
        discoverIcon.setSelected(false);
        discoverLabel.setSelected(false);
        homepageIcon.setSelected(false);
        homepageLabel.setSelected(false);
        showIcon.setSelected(true);
        showLabel.setSelected(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (showFragment == null) {
            showFragment = new ShowFragment();
            // Only this fragment gets a tag, TAG_IS_LOGIN, which onBackPressed looks up.
            transaction.add(R.id.tb_main_task, showFragment, TAG_IS_LOGIN);
        } else {
            transaction.show(showFragment);
        }
        transaction.commitAllowingStateLoss();
        // Only this tab reapplies the status bar mode after switching.
        setStatusBarDark(true);
    }

    /**
     * 公开的方法，用于触发显示个人主页并刷新
     */
    public void showHomepageAndRefresh() {
        // 如果homepageFragment为空，说明还没初始化
        if (homepageFragment == null) {
            // 先显示个人主页Tab，这会创建homepageFragment
            showHomepageTab();
            // 延迟调用刷新方法，确保Fragment已经初始化完成
            handler.postDelayed(() -> refreshHomepage(), 800);
        } else {
            // 如果homepageFragment已经存在，直接显示并刷新
            showHomepageTab();
            // Runs even when showHomepageTab returned early because the tab was already selected,
            // so the fragment is refreshed either way.
            homepageFragment.refresh();
        }
    }

    /**
     * Static helpers through which handleMessage calls the instance methods on an explicit target
     * activity.
     */
    public static void dispatchCheckUpdate(IndexActivity target) {
        target.checkUpdate();
    }

    public static void dispatchFetchUserLevel(IndexActivity target) {
        target.fetchUserLevel();
    }

    public static void dispatchParsePermissions(IndexActivity target, String jsonBody) {
        target.parsePermissions(jsonBody);
    }
}
