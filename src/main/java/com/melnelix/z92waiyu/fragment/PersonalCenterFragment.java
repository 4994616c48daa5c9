/*
 * Shows the user's personal center: the profile, the counts, the VIP state, a function grid and
 * entry points to many other screens. setData is the main refresh. It sends a user-info request
 * whose reply comes back through the handler as message 2 into handleUserInfoResponse. It then
 * fills the view from locally stored user info and scans the draft and download folders.
 * Pull-to-refresh, EventBus login and user-info events, and becoming visible again after five
 * minutes all lead back into setData or its parts. Grid items 4, 11, 12 and 13 are added or
 * removed as login and server permissions change, and the grid height is recomputed after those
 * changes.
 */
package com.melnelix.z92waiyu.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.FM.activity.FMDownloadActivity;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.base.event.PersonalLayoutEvent;
import com.melnelix.z92waiyu.base.event.UpdateUserInfoEvent;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionMainActivity;
import com.melnelix.z92waiyu.material.activity.MaterialProductionListActivity;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.personalCenter.activity.CouponActivity;
import com.melnelix.z92waiyu.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.z92waiyu.personalCenter.activity.LevelPrivilegesActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyPraisedDataDetailActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyTimbreIdentifyActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyVisitorActivity;
import com.melnelix.z92waiyu.personalCenter.activity.PortraitPendantShopActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.PersonalCenterItemRcvAdapter;
import com.melnelix.z92waiyu.personalCenter.model.PersonItemInfo;
import com.melnelix.z92waiyu.setting.activity.SettingListActivity;
import com.melnelix.z92waiyu.show.activity.AuditDubWorksListActivity;
import com.melnelix.z92waiyu.show.activity.DubStarCommentListActivity;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.show.activity.MeetPlanetMainActivity;
import com.melnelix.z92waiyu.show.activity.MyCollectActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.ChoocePhoto;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.TakePhoto;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.customView.UserCenterItemLayout;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.LookMyBigPicPopupWind;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;

import dao.DraftDao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import app.net.ApiRequests;

import track.DubPageTrack;

import scheduler.Scheduler;

/**
 * Registered as the click listener for most profile views. onClick dispatches by view id, and
 * every branch except settings, the three login icons and the VIP row needs a stored user id.
 */
@DubPageTrack
@SuppressLint("WrongConstant")
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    public View userNoLayout;
    public TextView userNoText;//用户的No.
    public ImageView accountIconIv;
    public NestedScrollView scrollView;
    public ImageView loginIv;//登录
    public ImageView wechatLoginIv;//微信
    public ImageView weiboLoginIv;//微博
    public ImageView settingIv;//设置图标
    public LinearLayout noLoginLayout;//没登录的时候用户信息整体布局
    public PortraitPendantImageView portraitPendantView;//头像
    public TextView pendantShopBtn;//头像挂件按钮
    public LottieAnimationView portraitView;//用户头像上的挂件动画
    public UserCenterItemLayout courseItem;//购买的课程
    public UserCenterItemLayout downloadItem;//下载数
    public UserCenterItemLayout couponItem;//我的优惠券
    public UserCenterItemLayout collectItem;//我的收藏
    public UserCenterItemLayout allDubItem;//全部配音
    public UserCenterItemLayout joinDubItem;//参赛配音
    public UserCenterItemLayout draftItem;//草稿箱
    public UserCenterItemLayout materialItem;//素材的个数
    public TextView userNameText;
    public View integralLayout;//点击跳转积分页面。
    public TextView integralText;//积分个数
    public TextView followCountText;//关注数
    public LinearLayout followLayout;//点击跳转关注列表。
    public TextView fansCountText;//粉丝数
    public LinearLayout fansLayout;//点击跳转粉丝列表
    public TextView praiseCountText;//点赞：
    public LinearLayout praiseLayout;//点击跳转点赞数据统计
    public TextView visitorCountText;//访客
    public LinearLayout visitorLayout;//点击跳转访客页面
    public LinearLayout loginSuccessLayout;//登录完成之后用户信息整体布局
    public LinearLayout loginLayout;
    public View userNameLayout;//点击跳转个人主页
    public TextView vipRenewText;//vip会员
    public TextView vipValidityText;//vip到期时间
    public LinearLayout vipRenewLayout;//点击跳转vip会员或者续费
    public View vipDotView;//到期时间左边的那个小点。

    public RecyclerView funcRecyclerView;
    public PersonalCenterItemRcvAdapter itemAdapter;
    /**
     * Both visitor counts come from the last server reply and are passed to the visitor page when
     * it is opened.
     */
    public int todayVisitorCount = 0;//用户今日访客量
    public int totalVisitorCount = 0;//用户总访客量
    public int dubPraiseCount = 0;//用户配音点赞总量
    public int dynamicPraiseCount = 0;//动态点赞总量
    public int musicPraiseCount = 0;//配乐点赞总量
    /**
     * Total praise count, passed together with the three per-kind counts to the praise detail page
     * or popup.
     */
    public int praiseCount = 0;
    public int dubCount = 0;//配音数：
    public int dubJoinCount = 0;//配音参赛数量
    public String levelName = "";//用户等级名称
    public String levelIcon;//用户等级标识
    /**
     * Time of the last successful user-info load, in GlobalUtil.getCurrentTime units; it stays 0
     * until the first load.
     */
    public long lastUpdateTime = 0;
    /**
     * Scroll offset at which the title bar state flips. initView replaces 263 with two thirds of
     * the status bar height plus 49dp.
     */
    public int titleHideDistance = 263;//滑动不显示标题栏的距离
    /**
     * updateDraftCount resets this to 0 and rebuilds it through the countDraftEntry filter.
     */
    public int draftCount = 0;//草稿数量统计辅助变量

    public TwinklingRefreshLayout refreshLayout;
    /**
     * True once a Lottie composition has been set on portraitView. toggleAnimation acts only while
     * it is true, and stopPortraitAnim clears it.
     */
    public boolean isPortraitAnimLoaded;
    /**
     * Set by the notification dialog's confirm button, then read and cleared in onResume.
     */
    public boolean isGoNotifySetting = false;//跳转设置通知权限标志
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.e("个人中心的某个接口有异常!");
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    break;
                case 2:
                    // Expects msg.obj to be set; its string form is the raw response body, which
                    // ApiResponse parses.
                    handleUserInfoResponse(msg.obj.toString());
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    break;
                case 3:
                    checkNotifyPermission();
                    break;
                case 13:
                    handleUploadResult(msg.obj.toString());
                    break;
            }
        }
    };
    public TextView loginTypeTag;//上次登录方式标签

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Set-up order matters: initView finds the views, the listeners and the grid then use
        // those fields, and setData fills in the content last.
        View view = inflater.inflate(2131493232, container, false);
        initView(view);
        bindListeners();
        initFunctionGrid();
        setData();
        // The notification permission check runs two seconds after view creation, through handler
        // case 3.
        handler.sendEmptyMessageDelayed(3,2000);
        return view;
    }

    /**
     * Copies the displayed user number on long press. Returning false leaves the event unconsumed.
     */
    private boolean onUserNoLongClick(View view) {
        String userNo = userNoText.getText().toString();
        if (!TextUtils.isEmpty(userNo)) {
            GeneralUtils.copyContent(getContext(), userNo, "ID已复制到剪贴板");
        }
        return false;
    }

    /**
     * Used as a FilenameFilter over the download folder, where parent is the folder and name is
     * one entry in it. An entry counts only if it is a directory holding a file whose name is
     * longer than four characters and ends with mp4. For example, 'a.mp4' (5 characters) counts,
     * while a bare 'mp4' does not. A plain file lists as null and is rejected. If parent is not a
     * directory, the entry is accepted.
     */
    public static boolean isDownloadedDir(File parent, String name) {
        if (parent.isDirectory()) {
            File[] fs = new File(parent, name).listFiles();
            if (fs == null || fs.length == 0) {
                return false;
            }
            for (File f : fs) {
                String cn = f.getName();
                if (cn.length() > 4 && cn.endsWith("mp4")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Called once per entry of the drafts folder as a FilenameFilter; its real effect is raising
     * draftCount. A name without '_' is looked up as hasDraft(name, 0). A name with '_' uses only
     * the part before the first '_', with 1; for example, 'abc_2' becomes hasDraft('abc', 1). The
     * entry counts only when a draft record exists and the directory lists at least one file. An
     * entry that cannot be listed returns early and is not counted.
     */
    private boolean countDraftEntry(File parent, String name) {
        String[] arr = name.split("_");
        boolean hasDraft;
        if (arr.length == 1) {
            hasDraft = DraftDao.getInstance(MyApplication.getAppContext()).hasDraft(name, 0);
        } else {
            hasDraft = DraftDao.getInstance(MyApplication.getAppContext()).hasDraft(arr[0], 1);
        }

        String[] files = new File(parent, name).list();
        if (files == null) {
            return false;
        }
        int size = files.length;
        if (hasDraft && size > 0) {
            draftCount++;
        }
        // updateDraftCount ignores this return value; only the counter matters.
        return parent.isDirectory();
    }

    /**
     * Confirm button of the notification dialog. The flag makes onResume re-read the permission
     * when the user comes back from the settings screen.
     */
    private void onNotifyDialogConfirm(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        PermissionUtils.getNotifyPermission(getActivity());
        isGoNotifySetting = true;
    }

    /**
     * Lottie load callback. A null composition leaves the view hidden and the loaded flag false.
     */
    private void playPortraitAnim(LottieComposition composition) {
        if (composition != null) {
            isPortraitAnimLoaded = true;
            portraitView.cancelAnimation();
            portraitView.setComposition(composition);
            portraitView.playAnimation();
            portraitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the avatar pendant animation once per load. It is skipped without a context or view,
     * while the animation is running, after a composition is already loaded, or once the avatar
     * has been tapped (onClick sets isPortraitPendantAnimPlay). The asset loads asynchronously,
     * and playPortraitAnim runs when the composition is ready.
     */
    public final void playPortraitPendantAnim() {
        if (getContext() == null) {
            return;
        }
        if (portraitView == null || portraitView.isAnimating() || isPortraitAnimLoaded) {
            return;
        }

        if (SPUtils.getInstance().getBoolean("isPortraitPendantAnimPlay", false)) {
            return;
        }

        try {
            // Listeners are cleared before a new load, so none from an earlier play stay attached.
            portraitView.removeAllAnimatorListeners();
            LottieCompositionFactory.fromAsset(getContext(), "portrait_pendant_anim.json")
                    .addListener(composition -> {
                        playPortraitAnim(composition);
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the host hides or shows this fragment. On show with a token, user data is
     * fetched when none has loaded yet (levelName is empty) or when the last load is more than 5 ×
     * 60 × 1000 = 300000 ms old. For example, showing the page four minutes after a load sends
     * nothing. Hiding calls setStatusBarDark(true) and pauses the pendant animation.
     */
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                // 没有数据 或 5分钟没更新。
                if (TextUtils.isEmpty(levelName)) {
                    requestUserData(token);
                } else {
                    if (GlobalUtil.getCurrentTime() - lastUpdateTime > 5 * 60 * 1000) {
                        requestUserData(token);
                    }
                }
            }
            toggleAnimation(true);
        } else {
            setStatusBarDark(true);
            toggleAnimation(false);
        }
    }

    /**
     * Sends the user-info POST, and the reply reaches the handler as message 2. An empty token
     * returns early but still ends the refresh spinner, so a logged-out pull-to-refresh finishes.
     */
    public final void requestUserData(String token) {
        if (TextUtils.isEmpty(token)) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            return;
        }
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", token);
            params.put("currentTime", GlobalUtil.getCurrentTime());
            String url = "https://api.dubbing-app.example/api/app/v2/user/selectUserRimData";
            HttpUtil.sendPostEncode(params.buildParams(), url, handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a grid item click, keyed by the PersonItemInfo id. Id 9 (share) works while logged
     * out; every other id needs a token, otherwise the login popup opens. Ids 11 to 13 first clear
     * the item's new-message badge and store '1' under the per-user tips key.
     * setupDubPermissionItem reads that key, so the badge stays off when the item is re-added.
     */
    public final void onFunctionClick(String type) {
        if (getContext() == null) {
            return;
        }
        if ("9".equals(type)) {
            // The OperateItem the user picks in this popup is handed to shareAppItem.
            OperatePopupWindow popup = new OperatePopupWindow(getContext(), 2);
            popup.setTitle("推荐给朋友");
            popup.setOperateListener(this::shareAppItem);
            popup.show(vipRenewText);
            return;
        }

        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            showLoginPopup();
            return;
        }
        int itemPosition;
        PersonItemInfo itemData;
        switch (type) {
            case "1":
                // 等级特权
                LevelPrivilegesActivity.startLevelPrivileges(getActivity(), dubCount, dubPraiseCount, levelName);
                break;
            case "2":
                String userId = SettingUtil.getUserId();
                OtherPeopleHomePageActivity.startWithIndex(getContext(), userId, userId, 3);
                break;
            case "3":
                // 配音大赛
                DubCompetitionMainActivity.start(getActivity());
                break;
            case "4":
                MyTimbreIdentifyActivity.launch(getContext());
                break;
            case "5":
                PortraitPendantShopActivity.start(getContext());
                break;
            case "6":
                // FM下载
                startActivity(FMDownloadActivity.createIntent(getActivity()));
                break;
            case "10":
                MeetPlanetMainActivity.launch(getContext());
                break;
            case "11":
                // The position is looked up by id because inserts and removals in the adapter
                // shift the items.
                itemPosition = itemAdapter.findItemPosition(type);
                itemData = itemAdapter.getItemData(itemPosition);
                if (itemData.isNewMessage()) {
                    SPUtils.getInstance(SettingUtil.getUserId()).put("commentDubPermitTips", "1");
                    itemData.setNewMessage(false);
                    itemAdapter.notifyItemChanged(itemPosition);
                }
                DubStarCommentListActivity.start(getContext());
                break;
            case "12":
                itemPosition = itemAdapter.findItemPosition(type);
                itemData = itemAdapter.getItemData(itemPosition);
                if (itemData.isNewMessage()) {
                    SPUtils.getInstance(SettingUtil.getUserId()).put("auditDubPermitTips", "1");
                    itemData.setNewMessage(false);
                    itemAdapter.notifyItemChanged(itemPosition);
                }
                AuditDubWorksListActivity.launch(getContext(), 0);
                break;
            case "13":
                itemPosition = itemAdapter.findItemPosition(type);
                itemData = itemAdapter.getItemData(itemPosition);
                if (itemData.isNewMessage()) {
                    SPUtils.getInstance(SettingUtil.getUserId()).put("topHotDubPermitTips", "1");
                    itemData.setNewMessage(false);
                    itemAdapter.notifyItemChanged(itemPosition);
                }
                SPUtils.getInstance(SettingUtil.getUserId()).put("topHotDubPermitTips", "1");
                AuditDubWorksListActivity.launch(getContext(), 1);
                break;
        }
    }

    /**
     * Builds the base grid of five items in four columns. Items 4 and 11 to 13 are added later by
     * refreshUserInfo and setupDubPermissionItem.
     */
    public final void initFunctionGrid() {
        List<PersonItemInfo> list = new ArrayList<>();
        list.add(new PersonItemInfo("1", "等级特权", 2131558600));
        list.add(new PersonItemInfo("3", "配音大赛", 2131558528));
        list.add(new PersonItemInfo("10", "遇见星球", 2131558617));
        list.add(new PersonItemInfo("6", "FM下载", 2131558577));
        list.add(new PersonItemInfo("9", "推荐给朋友", 2131558707));
        itemAdapter = new PersonalCenterItemRcvAdapter(getContext(), list);
        itemAdapter.setItemClickListener(this::onFunctionClick);
        funcRecyclerView.setHasFixedSize(true);
        funcRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        funcRecyclerView.setAdapter(itemAdapter);
        // Five items give two rows; see updateRecyclerHeight.
        updateRecyclerHeight(list.size());
    }

    public final void bindListeners() {
        portraitPendantView.setOnClickListener(this);//头像
        pendantShopBtn.setOnClickListener(this);//头像挂件按钮
        followLayout.setOnClickListener(this);//关注
        fansLayout.setOnClickListener(this);//粉丝
        allDubItem.setOnClickListener(this);//全部配音
        downloadItem.setOnClickListener(this);
        couponItem.setOnClickListener(this);//我的优惠券
        collectItem.setOnClickListener(this);//我的收藏
        courseItem.setOnClickListener(this);//跳转我的课程
        joinDubItem.setOnClickListener(this);//参赛配音
        draftItem.setOnClickListener(this);//草稿箱
        materialItem.setOnClickListener(this);//素材制作
        vipRenewLayout.setOnClickListener(this);//跳转vip会员或者续费
        loginIv.setOnClickListener(this);//登录
        wechatLoginIv.setOnClickListener(this);//微信登录
        weiboLoginIv.setOnClickListener(this);//微博登录
        praiseLayout.setOnClickListener(this);//点赞详情
        visitorLayout.setOnClickListener(this);//访客
        integralLayout.setOnClickListener(this);//积分
        userNameLayout.setOnClickListener(this);//个人主页
        // Pull-to-refresh reruns setData. The spinner ends in the handler, or in requestUserData
        // when there is no token.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                LogUtil.i("刷新数据啦");
                setData();
            }
        });
        scrollView.setOnScrollChangeListener(this::onScrollChanged);
        userNoText.setOnLongClickListener(this::onUserNoLongClick);
    }

    /**
     * Sets the grid height to whole rows of 91dp, which suits nested scrolling being off in
     * initView. Rows are itemCount / 4 rounded up. For example, 5 items give 1 + 1 = 2 rows, so
     * 182dp; 8 items give 2 rows; 0 items give a height of 0.
     */
    public final void updateRecyclerHeight(int itemCount) {
        int line = itemCount / 4 + (itemCount % 4 > 0 ? 1 : 0);
        LayoutUtils.setLayoutHeight(funcRecyclerView, DensityUtil.dip2px(getContext(), 91f * line));
    }

    /**
     * Tries three status bar methods in turn and stops at the first one that returns true.
     */
    public final void setStatusBarDark(boolean dark) {
        if (getActivity() == null) {
            return;
        }
        if (!StatusBarUtil.setStatusBarDarkMode(dark, getActivity())) {
            if (!StatusBarUtil.FlymeSetStatusBarLightMode(getActivity().getWindow(), dark)) {
                StatusBarUtil.setAndroidMStatusDarkMode(dark, getActivity());
            }
        }
    }

    /**
     * Parses the user-info reply. On success, missing numbers default to 0 and a missing level
     * name becomes '获取失败'. The counts and the avatar are shown, the three dub permission items are
     * synced, and the grid is resized. An invalid token logs the user out and shows the login
     * popup. Any other code only shows a toast.
     */
    public final void handleUserInfoResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            int fans = response.getOrDefault("fans", 0);//粉丝数
            int follow = response.getOrDefault("follow", 0);//关注数
            int visitorCount = response.getOrDefault("visitorCount", 0);//总访客量
            int userLevel = response.getOrDefault("user_level", -1);    //用户等级
            todayVisitorCount = response.getOrDefault("todayVisitorCount", 0);//今日访客量
            // These counts are kept in fields because onClick and onFunctionClick pass them on to
            // other screens.
            praiseCount = response.get("praiseCount") == null ? 0 : (int) response.get("praiseCount");
            dynamicPraiseCount = response.get("dynamicPraiseCount") == null ? 0 : (int) response.get("dynamicPraiseCount");
            musicPraiseCount = response.get("musicPraiseCount") == null ? 0 : (int) response.get("musicPraiseCount");
            dubPraiseCount = response.get("dubPraiseCount") == null ? 0 : (int) response.get("dubPraiseCount");

            dubCount = response.get("dubCount") == null ? 0 : (int) response.get("dubCount");
            dubJoinCount = response.get("dubJoinCount") == null ? 0 : (int) response.get("dubJoinCount");
            levelIcon = response.get("level_icon") == null ? "" : response.get("level_icon").toString();

            int courseCount = response.getOrDefault("courseCount", 0);
            int elementCount = response.getOrDefault("elementCount", 0);
            String integralCount = response.get("integralCount") == null ? "0" : response.get("integralCount").toString();
            // A missing levelName becomes "获取失败", so after any successful response levelName is
            // non-empty and onHiddenChanged falls back to the 5-minute throttle.
            levelName = response.get("levelName") == null ? "获取失败" : response.get("levelName").toString();
            String userNo = response.getOrDefault("userNo", "");
            String headPicture = response.getOrDefault("headPicture", "");
            if (!TextUtils.isEmpty(headPicture)) {
                // The prefixed URL is loaded, and the relative path is stored under 'portrait' in
                // the 'userInfo' prefs.
                GlobalUtil.imageLoadNoDefault(portraitPendantView.getIvHeadPic(), "https://media.dubbing-app.example" + headPicture);
                SPUtils.getInstance("userInfo").put("portrait", headPicture);
            }
            // An empty level icon hides the level badge, and a non-empty one shows and loads it.
            if (!"".equals(levelIcon)) {
                portraitPendantView.getIvLevel().setVisibility(View.VISIBLE);
                GlobalUtil.imageLoadNoDefault(portraitPendantView.getIvLevel(), "https://media.dubbing-app.example" + levelIcon);
            } else {
                portraitPendantView.getIvLevel().setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(userNo)) {
                userNoLayout.setVisibility(View.GONE);
            } else {
                userNoLayout.setVisibility(View.VISIBLE);
                userNoText.setText(userNo);
            }
            totalVisitorCount = visitorCount;
            visitorCountText.setText(TextUtil.intFormatFloat(visitorCount));//访客量
            praiseCountText.setText(TextUtil.intFormatFloat(praiseCount));//点赞量
            fansCountText.setText(TextUtil.intFormatFloat(fans));//粉丝
            followCountText.setText(TextUtil.intFormatFloat(follow));//关注数
            // Overwrites the visitor label set earlier, so it ends up showing today/total.
            visitorCountText.setText(String.format("%s/%s", TextUtil.intFormatFloat(todayVisitorCount), TextUtil.intFormatFloat(totalVisitorCount)));//今日访客
            SettingUtil.saveLevel(userLevel, getActivity());
            // Marks the time of the last successful load, read by onHiddenChanged.
            lastUpdateTime = GlobalUtil.getCurrentTime();
            integralText.setText(integralCount);

            //用户信息每一项。
            allDubItem.setCount(String.valueOf(dubCount));
            courseItem.setCount(String.valueOf(courseCount));
            joinDubItem.setCount(String.valueOf(dubJoinCount));
            materialItem.setCount(String.valueOf(elementCount));

            // A missing permit defaults to '1', which makes setupDubPermissionItem remove the
            // item.
            String commentDubPermit = response.getOrDefault("commentDubPermit", "1");
            String auditDubPermit = response.getOrDefault("auditDubPermit", "1");
            String topHotDubPermit = response.getOrDefault("topHotDubPermit", "1");
            setupDubPermissionItem(commentDubPermit, "高手点评", "11", 2131558785, "commentDubPermitTips");
            setupDubPermissionItem(auditDubPermit, "审核热门", "12", 2131558458, "auditDubPermitTips");
            setupDubPermissionItem(topHotDubPermit, "审核置顶", "13", 2131558805, "topHotDubPermitTips");
            // The height is recomputed once, after all three permission items may have changed the
            // item count.
            updateRecyclerHeight(itemAdapter.getData().size());
        } else if (ApiResponse.TOKEN_INVALID.equals(response.getCode())) {
            ToastUtil.show(getActivity(), 2131756232);
            LoginUtil.out();
            LoginPopupWindow popup = new LoginPopupWindow(getActivity());
            popup.show(fansCountText);
        } else {
            ToastUtil.show(getActivity(), "用户信息获取失败");
        }
    }

    /**
     * Fills the view from locally stored user info without sending a request. A non-empty user id
     * counts as logged in.
     */
    public final void refreshUserInfo() {
        UserInfo user = SettingUtil.getUserInfo(MyApplication.getAppContext());//判断用户是否登录
        if (!TextUtils.isEmpty(user.getUserid())) {//已经登录
            updateLoginState(true);
            String userName = user.getUsername();
            String userIde = user.getIdentity();
            String buyVip = user.getBuyVip();
            String imgUrl = "https://media.dubbing-app.example" + user.getPortrait();
            // The avatar view's tag holds the last loaded URL, so the image reloads only when the
            // URL changes, for example after an avatar upload.
            if (portraitPendantView.getIvHeadPic().getTag() != null) {
                if (!portraitPendantView.getIvHeadPic().getTag().toString().equals(imgUrl)) {
                    portraitPendantView.getIvHeadPic().setTag(imgUrl);
                    loadPortrait(imgUrl);
                }
            } else {//头像的控件没有设置tag
                portraitPendantView.getIvHeadPic().setTag(imgUrl);
                loadPortrait(imgUrl);
            }
            portraitPendantView.loadPortraitPendantImg(user.getFaceSurround());
            userNameText.setText(userName);
            // When VIP selling is on, the renew row and dot always show, with a buy or renew
            // label. When it is off, the row shows only for a VIP with a known expiry, labelled as
            // already opened, and the dot is hidden.
            if (SettingUtil.getSellVipIden()) {
                if ("0".equals(buyVip)) {
                    vipRenewText.setText("成为VIP会员");
                } else if ("1".equals(buyVip)) {
                    vipRenewText.setText("VIP特价续费");
                }
                if ("vip".equals(userIde)) {
                    long date = user.getExpirytime();
                    // An expiry of 0 or less hides the date line.
                    if (date > 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                        String stringDate = dateFormat.format(new Date(date));
                        vipValidityText.setText(String.format("%s 到期", stringDate));
                        vipValidityText.setVisibility(View.VISIBLE);
                    } else {
                        vipValidityText.setText("");
                        vipValidityText.setVisibility(View.GONE);
                    }
                }
                vipRenewLayout.setVisibility(View.VISIBLE);
                vipDotView.setVisibility(View.VISIBLE);
            } else {
                if ("vip".equals(userIde)) {
                    long date = user.getExpirytime();
                    if (date > 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                        String stringDate = dateFormat.format(new Date(date));
                        vipValidityText.setText(String.format("%s 到期", stringDate));
                        vipValidityText.setVisibility(View.VISIBLE);
                        vipRenewText.setText("您已开通VIP");
                        vipRenewLayout.setVisibility(View.VISIBLE);
                    } else {
                        vipRenewLayout.setVisibility(View.GONE);
                    }
                    vipDotView.setVisibility(View.GONE);
                } else {
                    vipRenewLayout.setVisibility(View.GONE);
                }
            }
            // 音色鉴定
            int authStatus = SPUtils.getInstance("userInfo").getInt("timberAuthenticate", 1);
            if (authStatus == 0 && itemAdapter != null && !itemAdapter.containsItem("4")) {
                // The height uses size + 1 because the item is inserted just after. It goes in at
                // index 3, which in the base grid is between 遇见星球 and FM下载.
                updateRecyclerHeight(itemAdapter.getData().size() + 1);
                PersonItemInfo itemInfo = new PersonItemInfo("4", "音色鉴定", 2131558793);
                itemAdapter.insert(itemInfo, 3);
            }
            playPortraitPendantAnim();
        } else {
            // Clearing the tag makes the next login reload the avatar, whatever its URL.
            portraitPendantView.getIvHeadPic().setTag(null);
            portraitPendantView.loadPortraitPendantImg("");
            vipRenewText.setText("成为VIP会员");
            vipRenewLayout.setVisibility(View.GONE);
            updateLoginState(false);
            if (itemAdapter != null) {
                // Logging out removes items "4", "11", "12" and "13" and resizes the grid.
                itemAdapter.removeItemById("4");
                itemAdapter.removeItemById("11");
                itemAdapter.removeItemById("12");
                itemAdapter.removeItemById("13");
                updateRecyclerHeight(itemAdapter.getData().size());
            }
            // Pauses the pendant rather than stopping it; the loaded flag is left unchanged.
            toggleAnimation(false);
        }
    }

    /**
     * The logged-out branch also resets every counter to 0, hides the level, VIP date and user
     * number views, and shows the last login method.
     */
    public final void updateLoginState(boolean loggedIn) {
        if (loggedIn) {
            noLoginLayout.setVisibility(View.GONE);
            loginSuccessLayout.setVisibility(View.VISIBLE);
        } else {
            noLoginLayout.setVisibility(View.VISIBLE);
            loginSuccessLayout.setVisibility(View.GONE);
            followCountText.setText("0");
            fansCountText.setText("0");
            praiseCountText.setText("0");
            visitorCountText.setText("0");
            allDubItem.setCount("0");//全部配音
            downloadItem.setCount("0");//下载数
            courseItem.setCount("0");//我的课程
            materialItem.setCount("0");//素材
            joinDubItem.setCount("0");//参赛配音
            draftItem.setCount("0");//草稿箱
            vipValidityText.setVisibility(View.GONE);
            portraitPendantView.getIvLevel().setVisibility(View.GONE);
            userNoLayout.setVisibility(View.GONE);
            updateLoginTypeLabel();
        }
    }

    /**
     * Counts the download entries that pass isDownloadedDir. A missing folder leaves the shown
     * count as it was.
     */
    public final void updateDownloadCount() {
        if (getActivity() == null) {
            return;
        }
        File folder = new File(GlobalUtil.MY_DOWNLOAD_PATH);
        if (!folder.exists()) {
            return;
        }
        File[] files = folder.listFiles((dir, name) -> isDownloadedDir(dir, name));
        if (files != null) {
            int size = files.length;
            downloadItem.setCount(String.valueOf(size));
        }
    }

    /**
     * Recounts drafts from scratch. With no drafts folder, every DraftDao record is deleted and
     * the count shows 0.
     */
    public final void updateDraftCount() {
        if (getActivity() == null) {
            return;
        }
        File folder = new File(GlobalUtil.DRAFTS_BOX_PATH);
        draftCount = 0;
        if (!folder.exists()) {
            DraftDao.getInstance(MyApplication.getAppContext()).deleteAll();
        } else {
            // The returned array is ignored; countDraftEntry raises draftCount while it filters.
            folder.listFiles((dir, name) -> countDraftEntry(dir, name));
        }
        draftItem.setCount(String.valueOf(draftCount));
    }

    public final void showLoginPopup() {
        if (getActivity() == null) {
            return;
        }
        LoginPopupWindow popup = new LoginPopupWindow(getActivity());
        popup.show(loginLayout);
    }

    /**
     * Login event with code 1 triggers a full setData. For type 1, the pendant animation stops,
     * the scroll returns to the top, and PersonalLayoutEvent(false) resets the title state that
     * onScrollChanged sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> event) {
        if (event.getCode() == 1) {
            if (event.getData().getType() == 1) {
                stopPortraitAnim();
                scrollView.scrollTo(0, 0);
                EventBusUtils.sendEvent(new PersonalLayoutEvent(false));
            }
            setData();
        }
    }

    /**
     * Finds the views and sizes the header. The later set-up steps in onCreateView all read the
     * fields filled here.
     */
    public final void initView(View v) {
        if (getContext() == null) {
            return;
        }
        userNoLayout = v.findViewById(R.id.main_ll_user_no);
        userNoText = v.findViewById(R.id.user_no_tv);
        accountIconIv = v.findViewById(R.id.account_icon_iv);

        scrollView = v.findViewById(R.id.layout_user);
        loginIv = v.findViewById(R.id.qq_login_iv);
        wechatLoginIv = v.findViewById(R.id.wechat_login_iv);
        weiboLoginIv = v.findViewById(R.id.weibo_login_iv);
        settingIv = v.findViewById(R.id.setting_iv);
        v.findViewById(R.id.fl_setting).setOnClickListener(this);//设置
        v.findViewById(R.id.level_promotion_pic).setOnClickListener(this);//晋升规则
        loginTypeTag = v.findViewById(R.id.user_ide_login_tag);//上次登录方式的标签
        noLoginLayout = v.findViewById(R.id.tv_no_login);
        portraitPendantView = v.findViewById(R.id.user_head_rl);
        pendantShopBtn = v.findViewById(R.id.personal_eep_btn_iv);
        portraitView = v.findViewById(R.id.comper_user_portrait_lottie);
        userNameText = v.findViewById(R.id.user_name);
        integralLayout = v.findViewById(R.id.integral_lay_);
        integralText = v.findViewById(R.id.integral_tv);

        followCountText = v.findViewById(R.id.personal_follow_text);
        followLayout = v.findViewById(R.id.personal_follow_lay);
        fansCountText = v.findViewById(R.id.personal_fans_count_tv);
        fansLayout = v.findViewById(R.id.personal_fans_lay);
        praiseCountText = v.findViewById(R.id.personal_praise_count_tv);
        praiseLayout = v.findViewById(R.id.personal_praise_lay);
        visitorCountText = v.findViewById(R.id.personal_visitor_today_tv);
        visitorLayout = v.findViewById(R.id.personal_visitor_count_lay);
        loginSuccessLayout = v.findViewById(R.id.personal_login_success);
        loginLayout = v.findViewById(R.id.login_lay_);
        userNameLayout = v.findViewById(R.id.user_name_layout);
        courseItem = v.findViewById(R.id.my_dub_course_ucil);
        downloadItem = v.findViewById(R.id.my_download_fm_ucil);
        couponItem = v.findViewById(R.id.my_coupon_ucil);
        collectItem = v.findViewById(R.id.my_collect_ucil);
        allDubItem = v.findViewById(R.id.my_total_dub_ucil);
        joinDubItem = v.findViewById(R.id.my_draft_box_ucil);
        draftItem = v.findViewById(R.id.my_works_ucil);
        materialItem = v.findViewById(R.id.string_materials_ucil);
        vipRenewText = v.findViewById(R.id.personal_renew_text);
        vipValidityText = v.findViewById(R.id.personal_vip_validity_text);
        vipRenewLayout = v.findViewById(R.id.personal_vip_renew_lay);
        vipDotView = v.findViewById(R.id.dot_splitter_iv);

        funcRecyclerView = v.findViewById(R.id.func_recycler_view);
        // The grid does not scroll by itself; updateRecyclerHeight gives it its full height inside
        // the scroll view.
        funcRecyclerView.setNestedScrollingEnabled(false);

        refreshLayout = v.findViewById(R.id.refresh_layout);
        // Pull-to-refresh without load-more, with a 20-unit overscroll that is not shown at the
        // top.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOverScrollTopShow(false);
        refreshLayout.setOverScrollHeight(20);
        // The avatar background is half the screen width tall, and the coupon label is the full
        // width tall.
        int screenHalf = ScreenUtils.getScreenWidth() / 2;

        View couponLabelView = v.findViewById(R.id.my_coupon_label);
        LayoutUtils.setLayoutHeight(accountIconIv, screenHalf);
        LayoutUtils.setLayoutHeight(couponLabelView, screenHalf * 2);

        View view = v.findViewById(R.id.view);
        View man_top_lay = v.findViewById(R.id.man_top_lay);
        int statusHeight = DensityUtil.getStatusBarHeight(getContext());
        LayoutUtils.setLayoutHeight(view, statusHeight);
        // The title bar is the status bar height plus 49dp, and it hides after two thirds of that.
        // For example, 72px plus 147px (49dp at 3x density) is 219px, so titleHideDistance is 146.
        int totalHeight = statusHeight + DensityUtil.dip2px(getContext(), 49);

        titleHideDistance = totalHeight * 2 / 3;
        LayoutUtils.setLayoutHeight(man_top_lay, totalHeight);

        // 素材制作动画
        boolean isNew = SPUtils.getInstance().getBoolean("materialMadeIsNew", true);
        if (isNew) {
            materialItem.setIsNewView(true);
        }
        // The material entry animation starts 800 ms after set-up.
        handler.postDelayed(this::playMaterialEnterAnim, 800);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Calls setStatusBarDark(false) once the activity exists; onHiddenChanged passes true on
        // hide.
        setStatusBarDark(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 matches openAlbum. Only the first picked image is sent, and the reply
        // comes back as handler message 13.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 200) {
            //如果是照片的话，取回选中的图片
            ArrayList<ImageItem> images = (ArrayList) data.getSerializableExtra("extra_result_items");
            if (images != null && !images.isEmpty()) {
                String pathName = images.get(0).path;
                TakePhoto.send(handler, pathName, 13);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (getContext() == null) {
            return;
        }
        if (v.getId() == 2131296777) { //设置
            SettingListActivity.start(getActivity(), levelName, levelIcon);
        } else if (v.getId() == R.id.qq_login_iv) {
            showLoginPopup();
        } else if (v.getId() == R.id.wechat_login_iv) {
            new LoginPopupWindow(requireActivity(), false, true).authorizationLogin(1);
        } else if (v.getId() == R.id.weibo_login_iv) {
            new LoginPopupWindow(requireActivity(), false, true).authorizationLogin(2);
        } else if (v.getId() == R.id.personal_vip_renew_lay) { // 会员
            // With VIP selling off, taps on this row do nothing.
            if (!SettingUtil.getSellVipIden()) {
                return;
            }
            UserInfo user = SettingUtil.getUserInfo(getContext());
            if ("vip".equals(user.getIdentity())) {
                Intent i = WXPayEntryActivity.createIntent(getContext());
                startActivity(i);
            } else if ("1".equals(user.getBuyVip())) {
                WXPayEntryActivity.startWithDuration(getActivity(), -12);
            } else {
                ComparisonActivity.start(getActivity());
            }
        } else {
            // All remaining ids need a stored user id; without one, the login popup opens.
            String userId = SettingUtil.getUserId();
            if (TextUtils.isEmpty(userId)) { //用户未登录的状态下
                showLoginPopup();
            } else {
                switch (v.getId()) {

                    case R.id.my_download_fm_ucil:
                        MyCourseActivity.start(getActivity(), 1);
                        break;

                    case R.id.my_works_ucil:
                        MyDubListActivity.start(getActivity(), dubJoinCount, 3);
                        break;

                    case R.id.my_draft_box_ucil:
                        MyDubListActivity.start(getActivity(), dubJoinCount, 2);
                        break;

                    case R.id.string_materials_ucil:
                        MaterialProductionListActivity.open(getContext());
                        // 去掉点亮的新图标
                        if (materialItem.isNewView()) {
                            materialItem.setIsNewView(false);
                            SPUtils.getInstance().put("materialMadeIsNew", false);
                        }
                        break;

                    case R.id.my_collect_ucil:
                        // 我的收藏
                        startActivity(MyCollectActivity.createIntent(getActivity(), 0));
                        break;

                    case R.id.my_coupon_ucil:
                        startActivity(CouponActivity.createIntent(getActivity()));
                        break;

                    case R.id.my_dub_course_ucil:
                        MyCourseActivity.start(getActivity(), 0);
                        break;

                    case R.id.my_total_dub_ucil:
                        MyDubListActivity.start(getActivity(), dubJoinCount, 0);
                        break;

                    case R.id.level_promotion_pic:
                        startActivity(HowToUpLevelActivity.createIntent(getActivity()));
                        break;

                    case R.id.personal_fans_lay:
                        //我的粉丝列表
                        startActivity(FansOrFollowActivity.newIntent(getActivity(), userId, "1", true));
                        break;

                    case R.id.personal_follow_lay:
                        //我的关注列表
                        startActivity(FansOrFollowActivity.newIntent(getActivity(), userId, "0", true));
                        break;

                    case R.id.integral_lay_:
                        MyIntegralActivity.start(getActivity());
                        break;

                    case R.id.personal_praise_lay:
                        // A level above 10 opens the detail page. Level 10 or lower gets a popup
                        // with the same four counts.
                        if (SettingUtil.getUserInfo(getContext()).getUserLevel() > 10) {
                            MyPraisedDataDetailActivity.open(getActivity(), dubPraiseCount, dynamicPraiseCount, musicPraiseCount, praiseCount);
                        } else {
                            PopUpWindowUtil.showPraisePopupWindow(v, getActivity(), dubPraiseCount, dynamicPraiseCount, musicPraiseCount, praiseCount);
                        }
                        break;

                    case R.id.personal_visitor_count_lay:
                        //我的访客
                        Bundle params = new Bundle();
                        params.putInt("todayVisitorCount", todayVisitorCount);
                        params.putInt("allVisitCount", totalVisitorCount);
                        startActivity(MyVisitorActivity.createIntent(getActivity(), params));
                        // Stores totalVisitorCount under the key '<userId>_todayVisitorCount' when
                        // the visitor page is opened.
                        SPUtils.setParam(getActivity(), userId + "_todayVisitorCount", totalVisitorCount);
                        break;

                    case R.id.user_head_rl:
                        //点击头像查看大图
                        String portraitUrl = (String) SettingUtil.getParam("portrait", "");
                        LookMyBigPicPopupWind lookBigMyPicPopupWind = new LookMyBigPicPopupWind(getContext(), "https://media.dubbing-app.example" + portraitUrl);
                        lookBigMyPicPopupWind.setClickListener(this::openAlbum);
                        lookBigMyPicPopupWind.showAtLocation(v, Gravity.CENTER, 0, 0);
                        // Once this flag is set, playPortraitPendantAnim never plays the pendant
                        // again.
                        SPUtils.getInstance().put("isPortraitPendantAnimPlay", true);
                        stopPortraitAnim();
                        break;

                    case R.id.user_name_layout:
                        //跳转到用户的主页面
                        startActivity(OtherPeopleHomePageActivity.buildIntent(getActivity(), userId, userId));
                        break;

                    case R.id.personal_eep_btn_iv: //头像挂件
                        PortraitPendantShopActivity.start(getContext());
                        break;

                    default:
                        break;

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and hides the pendant and drops its listeners when the fragment is destroyed.
        stopPortraitAnim();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the resume in onResume; both act only while a composition is loaded.
        toggleAnimation(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleAnimation(true);
        // 从设置页面回来检测通知权限
        if (isGoNotifySetting) {
            // Re-reads the permission on return from the settings screen, so checkNotifyPermission
            // skips its dialog once notifications are on.
            ToastUtil.isEnableToast = ToastUtil.isNotificationEnabled(requireActivity());
            isGoNotifySetting = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        // Event types: 0 with refreshAll reloads local info after 300 ms; 3 refetches from the
        // server; 4 reloads only the pendant from prefs. Types 1 and 2, and 0 without refreshAll,
        // do nothing here.
        if (event.getEventType() == 0 && event.isRefreshAll()) {
            Scheduler.runDelayed(this::refreshUserInfo, 300);
        } else if (event.getEventType() != 1 && event.getEventType() != 2) {
            if (event.getEventType() == 3) {
                requestUserData(SettingUtil.getUserToken());
            } else if (event.getEventType() == 4) {
                String faceSurround = SPUtils.getInstance("userInfo").getString("faceSurround", "");
                portraitPendantView.loadPortraitPendantImg(faceSurround);
            }
        }
    }

    /**
     * Syncs one permission-gated grid item. The permit is saved under the matching per-user key.
     * Permit '0' adds the item at the end if it is missing, and any other value removes it. The
     * new badge shows while the tips key is still '0', its default; onFunctionClick sets it to '1'
     * on the first open.
     */
    public final void setupDubPermissionItem(String permit, String titleName, String itemId, int imgResId, String permitKey) {
        boolean contains = itemAdapter.containsItem(itemId);
        SPUtils instance = SPUtils.getInstance(SettingUtil.getUserId());
        if ("commentDubPermitTips".equals(permitKey)) {
            instance.put("commentDubPermit", permit);
        } else if ("auditDubPermitTips".equals(permitKey)) {
            instance.put("auditDubPermit", permit);
        } else if ("topHotDubPermitTips".equals(permitKey)) {
            instance.put("topHotDubPermit", permit);
        }
        String tips = instance.getString(permitKey, "0");
        if ("0".equals(permit)) {
            if (!contains) {
                PersonItemInfo itemInfo = new PersonItemInfo(itemId, titleName, imgResId, "0".equals(tips));
                itemAdapter.add(itemInfo);
            }
        } else if (contains) {
            itemAdapter.removeItemById(itemId);
        }
    }

    /**
     * Shows the notification-permission dialog at most once per 72 hours (259200000 ms). On the
     * first run the stored time defaults to now, so time equals spTime and the check runs; after
     * that it runs only when more than 72 hours have passed. If notifications are already on, only
     * the flag is set and the time is not saved, so the next call checks again.
     */
    public final void checkNotifyPermission() {
        if (getActivity() == null) {
            return;
        }
        long time = GlobalUtil.getCurrentTime();
        long spTime = SPUtils.getInstance().getLong("checkNotifyPermissionTime", time);
        long interval = 72 * 60 * 60 * 1000;//每次通知权限提示时间间隔
        boolean show = time - spTime > interval || time == spTime;
        if (show && !ToastUtil.isEnableToast) {
            if (ToastUtil.isNotificationEnabled(requireContext())) {
                ToastUtil.isEnableToast = true;
                return;
            }
            GeneralUtils.showToastDialog(getContext(), "", "检测到应用的通知权限没有打开，您将看不到显示在状态栏的FM后台播放情况与及会话消息通知，您可去设置打开.", "取消", "去设置", (dialog, whichButton) -> onNotifyDialogConfirm(dialog, whichButton));
            SPUtils.getInstance().put("checkNotifyPermissionTime", time);
        }
    }

    /**
     * Full reset: clears the listeners and the loaded flag and hides the view, so the next
     * refreshUserInfo can load the pendant again.
     */
    public final void stopPortraitAnim() {
        if (portraitView != null) {
            portraitView.cancelAnimation();
            portraitView.removeAllAnimatorListeners();
            portraitView.clearAnimation();
            isPortraitAnimLoaded = false;
            portraitView.setVisibility(View.GONE);
        }
    }

    /**
     * The request runs asynchronously, so local info and file counts show first, and the server
     * reply overwrites the counts when it arrives through the handler.
     */
    public final void setData() {
        String token = SettingUtil.getUserToken();
        requestUserData(token);
        // 本地缓存数据
        refreshUserInfo();
        updateDraftCount();
        updateDownloadCount();
    }

    @SuppressLint("WrongConstant")
    public final void updateLoginTypeLabel() {
        SPUtils sp = SPUtils.getInstance("LOGIN_TYPE");
        int type = sp.getInt("LOGIN_TYPE", -1);

        // INVISIBLE keeps the tag's space in the layout when no login type has been saved.
        if (type == -1) {
            loginTypeTag.setVisibility(View.INVISIBLE);
        } else {
            loginTypeTag.setVisibility(View.VISIBLE);
            loginTypeTag.setText(GeneralUtils.getLastLoginTypeStr(type));
        }
    }

    /**
     * Result of the avatar upload started in onActivityResult. On code '0000', the new path is
     * stored and postUpdateInfoEvent(0, true) is called; otherwise the server message is shown.
     * The cached picker images are deleted either way.
     */
    public final void handleUploadResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            //修改当前页面的头像
            String headPortrait = response.getOrDefault("headPortrait", "");
            SettingUtil.putParam("portrait", headPortrait);
            ToastUtil.showToast("头像图片上传成功！");
            SettingUtil.postUpdateInfoEvent(0, true);
        } else {
            ToastUtil.showToast(response.getMessage());
        }
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    /**
     * Resume is skipped when the view is already running. Both branches need a loaded composition,
     * so calls made before the pendant loads do nothing.
     */
    public final void toggleAnimation(boolean isStart) {
        if (portraitView != null && isPortraitAnimLoaded) {
            if (isStart) {
                if (portraitView.isAnimating()) {
                    return;
                }
                portraitView.resumeAnimation();
            } else {
                portraitView.pauseAnimation();
            }
        }
    }

    private void shareAppItem(OperateItem item) {
        ShareSdkUtil.shareApp(getContext(), item.getId());
    }

    /**
     * Sent on every scroll change: true once scrolled to titleHideDistance or beyond, false above
     * it.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        EventBusUtils.sendEvent(new PersonalLayoutEvent(scrollY >= titleHideDistance));
    }

    public void openSettingsPage() {
        SettingListActivity.start(getActivity(), levelName, levelIcon);
    }

    /**
     * load头像图片
     */
    public final void loadPortrait(String imgUrl) {
        GlobalUtil.imageLoadRoundPic(portraitPendantView.getIvHeadPic(), imgUrl, 2131558840);
    }

    private void playMaterialEnterAnim() {
        materialItem.LoadJsonAnimData("material_make_enter.json");
    }

    /**
     * type is ignored; 200 is the request code that onActivityResult checks.
     */
    private void openAlbum(int type) {
        ApiRequests.pickCircleImageFromFragment(this, 200);
    }

}
