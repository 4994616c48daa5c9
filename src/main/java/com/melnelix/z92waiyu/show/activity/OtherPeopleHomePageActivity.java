/*
 * Shows a user's profile page and adapts it to whether the viewer is that same user. The page has
 * a header with avatar, background, counters and a timbre list, plus a three-tab pager of the
 * user's work. Intent extras pick the target user and the viewer, then loadData posts the profile
 * request and a delayed tab build. Every network reply comes back through messageHandler, whose
 * what code routes it to an on...Result method that fills views and shared fields such as
 * userInfo, the follow state and the praise and visitor counts. EventBus events refresh the timbre
 * list or reload one's own profile. A collapsing app bar drives an offset listener that shrinks
 * and slides the big avatar and switches the title bar between light and dark icon sets.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appbar.OffsetChangedListener;

import com.androidkun.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.TimbreUpdateEvent;
import com.melnelix.z92waiyu.base.event.UpdateUserInfoEvent;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyPraisedDataDetailActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyVisitorActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.show.adapter.UserTimbreRcvAdapter;
import com.melnelix.z92waiyu.show.fragment.OtherUserDubCombineListFragment;
import com.melnelix.z92waiyu.show.fragment.OtherUserDubListFragment;
import com.melnelix.z92waiyu.show.fragment.UserDubCombinListFragment;
import com.melnelix.z92waiyu.show.fragment.UserDubListFragment;
import com.melnelix.z92waiyu.show.fragment.UserMaterialTutorialFragment;
import com.melnelix.z92waiyu.show.model.SimpleUserInfo;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.activity.UserConversationActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.ChoocePhoto;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.LookBigPicUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.TakePhoto;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.dialog.CommentShowDialog;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.DoubleChoicePopupWind;
import com.melnelix.z92waiyu.view.popupWind.DubScreenPopupWind;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.LookMyBigPicPopupWind;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;
import com.melnelix.z92waiyu.view.popupWind.UserTimbreEdtPopupWind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.telriro.commonlib.utils.NetworkUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.ApiRequests;

import api.ApiResponse;

/**
 * State is kept in fields shared by the click handlers, the message handler and the app bar
 * listener. Image views are loaded by prefixing the server-relative paths from the profile
 * response with one media host prefix, so any path field that is empty yields just the bare
 * prefix.
 */
@SuppressLint("WrongConstant")
public class OtherPeopleHomePageActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public ImageView backgroundImage;
    public PortraitPendantImageView avatarView;
    public PortraitPendantImageView smallAvatarView;
    public LinearLayout titleBarContainer;
    public LinearLayout userNoLayout;
    public TextView userNoText;
    public TextView nameText;
    public TextView signatureText;
    public TextView followButton;
    public TextView chatButton;
    public LinearLayout actionLayout;
    public TextView followCountText;
    public LinearLayout fansLayout;
    public TextView fansCountText;
    public LinearLayout followLayout;
    public TextView praiseCountText;
    public LinearLayout praiseLayout;
    public TextView todayVisitText;
    public TextView totalVisitText;
    public TextView authText;
    public LinearLayout visitorLayout;
    public TextView emptyTimbreText;
    public RecyclerView timbreRecycler;
    public View timbreContainer;
    public ImageView genderIcon;
    public XTabLayout tabLayout;
    public AppBarLayout appBarLayout;
    public ViewPager viewPager;
    public ImageView backButton;
    public TextView titleText;
    public ImageView moreButton;
    public TextView followBottomText;
    /**
     * Id of the profile owner, read from the USER_ID extra in readIntentExtras; it is sent with
     * the profile, follow, remark, recommend and blacklist requests and handed to the tab
     * fragments.
     */
    public String userId = "";
    public String formUserId;
    /**
     * Defaults to 1 both here and when the profile reply lacks the key, so onDirectMessageClick
     * shows the level tip instead of opening a chat until a reply explicitly sets it to 0.
     */
    public int toDirectMessage = 1;
    /**
     * True only when USER_ID and FORM_USER_ID are equal, which switches the page into its
     * own-profile mode: edit button instead of follow/chat, praise and visitor screens, background
     * and head upload, and the add-timbre footer.
     */
    public boolean isSelf;
    public String headPicture;
    public String userNo;
    public String bgImage;
    public String levelIcon = "";
    public String levelName = "";
    /**
     * Tab index to open once the pager exists; 0 leaves the pager on its first page, any other
     * value is applied without animation at the end of setupTabs.
     */
    public int toIndex = 0;
    public int todayVisitorCount = 0;
    public int visitorCount = 0;
    public int dubPraiseCount = 0;
    public int dynamicPraiseCount = 0;
    public int musicPraiseCount = 0;
    public int praiseCount = 0;
    public ArrayList<String> tabTitles = new ArrayList<>();
    public LoadingMoreDialog loadingDialog;
    /**
     * Set when the launching intent carries a name extra, which is treated as a shared-element
     * launch: content transitions are requested, the header is prefilled from the extras, and back
     * uses finishAfterTransition.
     */
    public boolean fromExternal;
    /**
     * Screen X of the big avatar when expanded (start), the X it slides to when collapsed (end),
     * and start minus end; all three are measured once, on the first non-zero offset, and then
     * reused for every frame.
     */
    public float pendantStartX;
    public float pendantEndX;
    public float pendantOffsetX;
    /**
     * Guards the one-time measurement in the offset listener and tells onStateChanged whether the
     * saved start and end X values can be applied yet.
     */
    public boolean pendantMoved;
    public OffsetChangedListener offsetListener;

    /**
     * Opens the profile on its first tab; a null context is ignored.
     */
    public static void start(Context context, String otherUserId, String myUserId) {
        if (context == null) return;
        startWithIndex(context, otherUserId, myUserId, 0);
    }

    /**
     * The int argument becomes TO_INDEX, the tab selected after setupTabs builds the pager.
     */
    public static void startWithIndex(Context context, String otherUserId, String myUserId, int dubComBinType) {
        if (context == null) return;
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra("USER_ID", otherUserId);
        intent.putExtra("FORM_USER_ID", myUserId);
        intent.putExtra("TO_INDEX", dubComBinType);
        context.startActivity(intent);
    }

    /**
     * Builds the launch intent without TO_INDEX, so the activity falls back to tab 0.
     */
    public static Intent buildIntent(Context context, String otherUserId, String myUserId) {
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra("USER_ID", otherUserId);
        intent.putExtra("FORM_USER_ID", myUserId);
        return intent;
    }

    /**
     * Set by onUpdateUserInfoEvent before reloading one's own profile; onUserHomeResult then
     * refreshes only the header fields and clears the flag, leaving the follow state, counters,
     * timbres and tabs as they were.
     */
    public boolean needRefresh;

    /**
     * Created on the first reselect of tab 0 after the dub type list arrives, then reused so later
     * reselects skip the network request.
     */
    public DubScreenPopupWind screenPopup;
    public Context context;
    public String userName;
    /**
     * Trimmed text from the remark dialog; requestSaveRemark sends it only if non-empty, and
     * onRemarkResult uses emptiness to decide between a reset and a rename.
     */
    public String remarkInput;
    /**
     * Built from a successful profile reply; until then it is null, and the follow click and share
     * card dialog return early.
     */
    public SimpleUserInfo userInfo;
    public UserDubViewPagerAdapter pagerAdapter;
    /**
     * Routes each reply by its what code: 1 profile, 3 background upload, 4 follow toggle, 7
     * delayed tab build, 8 recommend, 9 dub type list, 10 remark, 11 hide-dynamics, 12 blacklist,
     * 13 head upload. What 0 is handled as a network failure and also closes the upload dialog.
     * The other codes assume msg.obj is non-null, since toString is called on it.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(R.string.network_error);
                    dismissLoadingDialog();
                    break;
                case 1:
                    onUserHomeResult(msg.obj.toString());
                    break;
                case 3:
                    onBackgroundUploadResult(msg.obj.toString());
                    break;
                case 4:
                    onFollowResult(msg.obj.toString());
                    break;
                case 7:
                    setupTabs();
                    break;
                case 8:
                    onRecommendResult(msg.obj.toString());
                    break;
                case 9:
                    onDubTypeListResult(msg.obj.toString());
                    break;
                case 10:
                    onRemarkResult(msg.obj.toString());
                    break;
                case 11:
                    onOperateResult(msg.obj.toString());
                    break;
                case 12:
                    onBlacklistResult(msg.obj.toString());
                    break;
                case 13:
                    onHeadUploadResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Window.requestFeature must run before any content is added, so the transition feature is
     * requested here rather than in initView.
     */
    @Override
    public void initParams() {
        super.initParams();
        context = this;
        Intent intent = this.getIntent();
        if (intent.hasExtra("name")) {
            fromExternal = true;
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_other_people_home_page;
    }

    /**
     * Binds views and sizes the header from the screen width. fromExternal and isSelf must already
     * be set here, because both branches below read them.
     */
    @Override
    public void initView() {
        backgroundImage = findViewById(R.id.iv_user_home_background);
        avatarView = findViewById(R.id.iv_user_head_photo);
        smallAvatarView = findViewById(R.id.iv_small_round);
        FrameLayout headerLayout = findViewById(R.id.fl_user_home_header);
        titleBarContainer = findViewById(R.id.ll_small_title);
        userNoLayout = findViewById(R.id.ll_user_no);
        userNoText = findViewById(R.id.tv_user_no);
        TextView noHint = findViewById(R.id.tv_user_no_hint);
        noHint.setText("ID：");
        nameText = findViewById(R.id.tv_user_name);
        signatureText = findViewById(R.id.tv_user_explain);
        followButton = findViewById(R.id.tv_follow_user);
        chatButton = findViewById(R.id.tv_user_chat);
        actionLayout = findViewById(R.id.ll_user_action);
        LinearLayout editProfileLayout = findViewById(R.id.ll_me_hompage_mine);
        followCountText = findViewById(R.id.tv_user_like_coun);
        fansLayout = findViewById(R.id.ll_me_fans);
        fansCountText = findViewById(R.id.tv_user_fans_coun);
        followLayout = findViewById(R.id.ll_me_follow);
        praiseCountText = findViewById(R.id.tv_user_fravoritecoun);
        praiseLayout = findViewById(R.id.me_favorite_ll);
        todayVisitText = findViewById(R.id.tv_visitor_today);
        totalVisitText = findViewById(R.id.tv_visitor_total);
        authText = findViewById(R.id.tv_user_auth);
        visitorLayout = findViewById(R.id.ll_visitor_coun);
        emptyTimbreText = findViewById(R.id.tv_user_dub_empty);
        timbreRecycler = findViewById(R.id.rv_user_timbre);
        timbreContainer = findViewById(R.id.cl_timber_bg);
        genderIcon = findViewById(R.id.iv_user_sex);
        CollapsingToolbarLayout collapsingLayout = findViewById(R.id.ctl_user_home_header);
        tabLayout = findViewById(R.id.tl_user_dub_list);
        appBarLayout = findViewById(R.id.abl_user_home_hreader);
        viewPager = findViewById(R.id.vp_user_dub_list);
        backButton = findViewById(R.id.btn_title_black_back);
        titleText = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        moreButton = findViewById(R.id.btn_more);
        RelativeLayout titleBarLayout = findViewById(R.id.device_title_bar);
        followBottomText = findViewById(R.id.tv_me_homepage_button);
        View headerSpacer = findViewById(R.id.v_user_homepage);
        // For a shared-element launch, the icon, name and optional level extras fill the avatar
        // and name at once so the transition has a real image. The avatar is forced to scale 1 so
        // the transition starts from full size.
        if (this.fromExternal) {
            headPicture = getIntent().getStringExtra("icon");
            userName = getIntent().getStringExtra("name");
            collapsingLayout.setExpandedTitleColor(Color.parseColor("#ffffff"));
            collapsingLayout.setCollapsedTitleTextColor(Color.parseColor("#333333"));
            if (getIntent().hasExtra("level")) {
                levelIcon = getIntent().getStringExtra("level");
                GlobalUtil.imageLoad(avatarView.getIvLevel(), "https://media.dubbing.example" + levelIcon, true, false);
            }
            GlobalUtil.imageLoadNoDefault(avatarView.getIvHeadPic(), "https://media.dubbing.example" + headPicture);
            nameText.setText(userName);
            avatarView.setScaleX(1f);
            avatarView.setScaleY(1f);
        }

        // Own page: follow/chat row hidden, edit-profile button shown at screen width divided by
        // 2.76, e.g. 1080 / 2.76 ≈ 391 px after the int cast.
        if (isSelf) {
            actionLayout.setVisibility(View.GONE);
            editProfileLayout.setVisibility(View.VISIBLE);
            editProfileLayout.setOnClickListener(this);
            int width = (int) (ScreenUtils.getScreenWidth() / 2.76f);
            LayoutUtils.setLayoutWidth(editProfileLayout, width);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
            editProfileLayout.setVisibility(View.GONE);
        }
        // The title bar is pushed down by the status bar height so it is not drawn under the
        // status bar.
        int statusBar = DensityUtil.getStatusBarHeight(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBarLayout.getLayoutParams();
        layoutParams.setMargins(0, statusBar, 0, 0);
        titleBarLayout.setLayoutParams(layoutParams);
        // The background image and spacer are half the display width tall, and the header frame
        // adds 37 dp for the tabs; e.g. 1080 px width at density 3 gives 540 + 111 = 651 px. The
        // minimum heights below keep the status bar plus a 44 dp bar visible when the toolbar
        // collapses.
        int displayWidth = DensityUtil.getDisplayWidth(context) / 2;
        int tabHeight = DensityUtil.dip2px(context, 37);
        LayoutUtils.setLayoutHeight(headerSpacer, displayWidth);
        LayoutUtils.setLayoutHeight(backgroundImage, displayWidth);
        ViewGroup.LayoutParams headerParams = headerLayout.getLayoutParams();
        headerParams.height = displayWidth + tabHeight;
        headerLayout.setLayoutParams(headerParams);
        collapsingLayout.setMinimumHeight(statusBar + DensityUtil.dip2px(context, 44f));
        headerLayout.setMinimumHeight(statusBar + DensityUtil.dip2px(context, 44f));
        // Only when a viewer id was passed, the IM SDK is asked for the target user's profile; a
        // null callback is passed, so no result is handled here.
        if (!TextUtils.isEmpty(formUserId)) {
            List<String> users = new ArrayList<>();
            users.add(userId);
            V2TIMManager.getInstance().getUsersInfo(users, null);
        }
    }


    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * Fills userId, formUserId and toIndex from the extras; equal ids, including both null since
     * TextUtils.equals treats two nulls as equal, mark the page as the viewer's own.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("USER_ID");
        formUserId = intent.getStringExtra("FORM_USER_ID");
        toIndex = intent.getIntExtra("TO_INDEX", 0);
        if (TextUtils.equals(userId, formUserId)) {
            isSelf = true;
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    /**
     * Starts the profile request (reply on what 1) and posts what 7 after 500 ms, so the tabs
     * appear with placeholder titles even if the profile is slow; setupTabs ignores whichever call
     * comes second.
     */
    @Override
    public void loadData() {
        requestUserHome();
        messageHandler.sendEmptyMessageDelayed(7, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only image picker results are handled. Request code 5 comes from onChangeBackgroundClick
        // and 200 from the self-avatar popup; only the first selected image is uploaded in either
        // case.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 5) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    showUploadDialog();
                    // The background upload sends a JSON body with the token and current time plus
                    // the file, and its reply returns on what 3 to onBackgroundUploadResult.
                    try {
                        String filePath = images.get(0).path;
                        ApiResponse params = new ApiResponse();
                        params.put("token", SettingUtil.getUserInfo(context).getUserToken());
                        params.put("currentTime", System.currentTimeMillis());
                        ChoocePhoto.sendBgImage(params.toJsonString(), messageHandler,
                                "https://api.dubbing.example/api/app/v2/user/saveUserBgImage", 3, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (data != null && requestCode == 200) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    uploadHeadImage(images.get(0).path);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Chat opens only when the network check passes; otherwise the click is silently
            // ignored.
            case R.id.tv_user_chat:
                if (NetworkUtils2.INSTANCE.isAvailable()) {
                    onDirectMessageClick();
                }
                break;
            case R.id.iv_level://如何升级
                startActivity(HowToUpLevelActivity.createIntent(this));
                break;
            case R.id.btn_more:
                showMorePopup(v);
                break;
            // Mirrors onBackPressed so a shared-element launch animates back the same way from
            // both entry points.
            case R.id.btn_title_black_back:
                if (fromExternal) {
                    finishAfterTransition();
                } else {
                    super.onBackPressed();
                }
                break;
            case R.id.tv_follow_user:
            case R.id.tv_me_homepage_button:
                // Follow actions need a loaded profile; guests get the login popup instead of a
                // request.
                if (userInfo == null) return;
                if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                    onFollowClick();
                } else {
                    new LoginPopupWindow(this).show(viewPager);
                }
                break;
            case R.id.iv_user_head_photo:
                if (!TextUtils.isEmpty(headPicture)) {
                    // Own avatar: shows a large preview whose action starts the circular image
                    // picker with request code 200. Another user's avatar is viewed by swapping
                    // the first "/big/" path segment marker for "/base/", e.g. "/p/big/a.jpg"
                    // becomes "/p/base/a.jpg".
                    if (isSelf) {
                        LookMyBigPicPopupWind lookMyBigPicPopupWind =
                                new LookMyBigPicPopupWind(this, "https://media.dubbing.example" + headPicture);
                        lookMyBigPicPopupWind.setClickListener(position ->
                                ApiRequests.pickCircleImageFromActivity
                                        (OtherPeopleHomePageActivity.this, 200));
                        lookMyBigPicPopupWind.showAtLocation(v, Gravity.CENTER, 0, 0);
                    } else {
                        String temp = ("" + headPicture).replace("/big/", "/base/");
                        LookBigPicUtil.LookBigPic(context, "https://media.dubbing.example" + temp, v, null, false);
                    }
                }
                break;
            case R.id.iv_user_home_background:
                // The current background drawable is handed to the viewer along with the full URL,
                // which lets it show the loaded image at once.
                if (!TextUtils.isEmpty(bgImage)) {
                    LookBigPicUtil.LookBigPic(context, "https://media.dubbing.example" + bgImage, v,
                            backgroundImage.getDrawable(), false);
                }
                break;
            // Both list screens open for the profile owner's id; "0" is passed for the follow list
            // and "1" for the fan list.
            case R.id.ll_me_follow:  //我的关注
                startActivity(FansOrFollowActivity.newIntent(context, userId, "0", false));
                break;
            case R.id.ll_me_fans:  //我的粉丝
                startActivity(FansOrFollowActivity.newIntent(context, userId, "1", false));
                break;
            case R.id.ll_me_hompage_mine: //编辑主页
                UserInformationCenterActivity.launch(context);
                break;
            case R.id.me_favorite_ll://个人中赞赏榜
                // Praise details are only available on one's own page. Users above level 10 get
                // the detail screen and the rest a popup, both fed with the counts saved by
                // onUserHomeResult.
                if (isSelf) {
                    if (TextUtils.isEmpty(userId)) {
                        new LoginPopupWindow(this).show(viewPager);
                    } else {
                        if (SettingUtil.getUserInfo(this).getUserLevel() > 10) {
                            MyPraisedDataDetailActivity.open(this, dubPraiseCount, dynamicPraiseCount, musicPraiseCount, praiseCount);
                        } else {
                            PopUpWindowUtil.showPraisePopupWindow(v, context, dubPraiseCount, dynamicPraiseCount, musicPraiseCount, praiseCount);
                        }
                    }
                }
                break;
            case R.id.ll_visitor_coun://个人中心我的访客
                // Visitor details are only available on one's own page and reuse the today and
                // total counts saved from the last full profile reply.
                if (isSelf) {
                    if (TextUtils.isEmpty(userId)) {
                        new LoginPopupWindow(this).show(viewPager);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("todayVisitorCount", todayVisitorCount);
                        bundle.putInt("allVisitCount", visitorCount);
                        startActivity(MyVisitorActivity.createIntent(context, bundle));
                    }
                }
                break;
            // The empty-timbre hint opens the editor with no existing list; its listener is set
            // only where the hint is made visible.
            case R.id.tv_user_dub_empty:
                showTimbreEditPopup(null);
                break;
        }
    }

    /**
     * The selected state of followButton is the local follow flag. Unfollowing asks for
     * confirmation first, while following sends the request at once. Both paths send the same
     * request on what 4, and onFollowResult flips the flag on success.
     */
    public final void onFollowClick() {
        if (followButton.isSelected()) {
            new DoubleChoicePopupWind(this, this::unfollowUser).show(followButton);
        } else {
            ApiRequests.focusUserDefault(messageHandler, userId, 4);
        }
    }

    /**
     * Clears every queued message and callback, including the delayed what 7 and the pending
     * input-method post, so no reply touches views after destruction. It then detaches the app bar
     * listener and the EventBus subscriber.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(1);
            messageHandler.removeMessages(4);
            messageHandler.removeMessages(8);
            messageHandler.removeMessages(3);
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (appBarLayout != null) {
            if (offsetListener != null) {
                appBarLayout.removeOnOffsetChangedListener(offsetListener);
            }
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimbreUpdateEvent(TimbreUpdateEvent event) {
        if (event.getDataList().isEmpty()) {
            emptyTimbreText.setVisibility(View.VISIBLE);
            timbreContainer.setVisibility(View.GONE);
            emptyTimbreText.setOnClickListener(this);
        } else {
            RecyclerView.Adapter adapter = timbreRecycler.getAdapter();
            if (adapter == null) {
                setupTimbreList(event.getDataList());
            } else {
                if (adapter instanceof UserTimbreRcvAdapter) {
                    ((UserTimbreRcvAdapter) adapter).setmData(event.getDataList());
                    emptyTimbreText.setVisibility(View.GONE);
                    timbreContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * On success, the returned head path is stored in the saved user info, shown in the big avatar
     * and pushed to the IM profile. The update event posted last reaches onUpdateUserInfoEvent
     * with type 0 and reloads one's own header. Cached photo files are deleted whatever the
     * result.
     */
    public final void onHeadUploadResult(String result) {
        dismissLoadingDialog();
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            String headImg = response.getValueOrDefault("headPortrait", "");
            UserInfo info = SettingUtil.getUserInfo(this);
            info.setPortrait(headImg);
            SettingUtil.saveUserInfo(info, this);
            GlobalUtil.imageLoad(avatarView.getIvHeadPic(), "https://media.dubbing.example" + headImg);
            LoginUtil.modifySelfProfile(null, "https://media.dubbing.example" + headImg, null);
            ToastUtil.show(this, "头像图片上传成功！");
            SettingUtil.postUpdateInfoEvent(0, true);
        } else {
            ToastUtil.show(this, response.getMessage());
        }
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    /**
     * Shows the shared upload dialog; the reply arrives on what 13 and onHeadUploadResult
     * dismisses it.
     */
    public final void uploadHeadImage(String imagePath) {
        showUploadDialog();
        TakePhoto.send(messageHandler, imagePath, 13);
    }

    /**
     * On success the returned path is saved in the userInfo preferences under bgImage and shown.
     * An expired login only produces a toast here, without the login popup; other failures show
     * the server message. Cached photos are deleted in every case.
     */
    public final void onBackgroundUploadResult(String result) {
        dismissLoadingDialog();
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            String bgImg = response.getObject("path") == null ? "" : response.getObject("path").toString();
            SPUtils.getInstance("userInfo").put("bgImage", bgImg);
            GlobalUtil.imageLoadNoDefault(backgroundImage, "https://media.dubbing.example" + bgImg);//个人中心背景图加载
            ToastUtil.show(this, "背景图片上传成功！");
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            ToastUtil.show(this, R.string.error_token_outtime_please_relogin);
        } else {
            ToastUtil.show(this, response.getMessage());
        }
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    /**
     * The add footer passes the adapter's current data so the editor opens with the existing
     * timbres.
     */
    private void onTimbreFootClick(UserTimbreRcvAdapter adapter, View v) {
        showTimbreEditPopup(adapter.getData());
    }

    public final void showTimbreEditPopup(List modifyList) {
        UserTimbreEdtPopupWind popupWind = new UserTimbreEdtPopupWind(OtherPeopleHomePageActivity.this, modifyList);
        popupWind.show(timbreRecycler);
    }

    /**
     * Handles the profile reply. Header fields are always applied on success. Follow state,
     * counters, timbres and tab titles are applied only when needRefresh is false; when it is true
     * the flag is reset instead. A not-logged-in code shows the relogin popup, and any other code
     * shows the message and closes the page.
     */
    public final void onUserHomeResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            // Missing values fall back to empty strings, a default signature, and sex "1". The
            // local levelIcon shadows the field and is copied into it so later code and the level
            // icon below use the new value.
            userName = response.getObject("userName") == null ? "" : (String) response.getObject("userName");
            String remark = response.getObject("remarkName") == null ? "" : (String) response.getObject("remarkName");
            headPicture = response.getObject("headPicture") == null ? "" : (String) response.getObject("headPicture");
            bgImage = response.getObject("bgImage") == null ? "" : response.getObject("bgImage").toString();
            String signature = response.getObject("signature") == null ? "尚未设置签名" : response.getObject("signature").toString();
            String sex = response.getObject("sex") == null ? "1" : response.getObject("sex").toString();
            String levelIcon = response.getObject("levelIcon") == null ? "" : response.getObject("levelIcon").toString();
            this.levelIcon = levelIcon;
            userInfo = new SimpleUserInfo(userId, userName, headPicture, signature, levelIcon, sex);

            // authType, toDirectMessage and authDetail are cast straight from getOrDefault, so a
            // reply carrying another type for these keys throws before the header is updated.
            int authType = (Integer) response.getOrDefault("authType", 0);
            toDirectMessage = (Integer) response.getOrDefault("toDirectMessage", 1);
            String authInfo = (String) response.getOrDefault("authDetail", "");
            userNo = response.getValueOrDefault("userNo", "");
            String faceSurround = response.getValueOrDefault("faceSurround", "");
            if (TextUtils.isEmpty(userNo)) {
                userNoLayout.setVisibility(View.GONE);
            } else {
                userNoLayout.setVisibility(View.VISIBLE);
                userNoText.setText(userNo);
            }

            // A non-empty remark name replaces the user name in both the big name and the
            // collapsed title.
            if (!TextUtils.isEmpty(remark)) {
                nameText.setText(remark);
                titleText.setText(remark);
            } else {
                nameText.setText(userName);
                titleText.setText(userName);
            }
            if (TextUtils.isEmpty(signature)) {
                signatureText.setText("尚未设置签名");
            } else {
                signatureText.setText(signature);
            }

            if (TextUtils.equals(sex, "1")) {
                genderIcon.setImageResource(R.mipmap.user_male);
            } else {
                genderIcon.setImageResource(R.mipmap.user_female);
            }
            // 0 hides the badge; 1 and 2 set the detail text with a person or organisation icon;
            // any other non-zero value shows the badge with its text and icon unchanged.
            if (authType == 0) {
                authText.setVisibility(View.GONE);
            } else {
                authText.setVisibility(View.VISIBLE);
                if (authType == 1) {
                    authText.setText(authInfo);
                    GeneralUtils.drawableLeft(authText, R.mipmap.auth_person);
                } else if (authType == 2) {
                    authText.setText(authInfo);
                    GeneralUtils.drawableLeft(authText, R.mipmap.auth_org);
                }
            }
            // The big avatar is not reloaded after a shared-element launch, so the image used by
            // the transition is kept; the small title avatar and both pendants always load.
            if (!fromExternal) {
                GlobalUtil.imageLoad(avatarView.getIvHeadPic(), "https://media.dubbing.example" + headPicture);//最大圆头像加载
            }
            GlobalUtil.imageLoad(smallAvatarView.getIvHeadPic(), "https://media.dubbing.example" + headPicture);//最小圆头像加载
            GlobalUtil.imageLoadNoDefault(avatarView.getIvPortraitPendant(), "https://media.dubbing.example" + faceSurround);//大头像挂件
            GlobalUtil.imageLoadNoDefault(smallAvatarView.getIvPortraitPendant(), "https://media.dubbing.example" + faceSurround);//小头像挂件
            if (!"".equals(this.levelIcon)) {
                avatarView.getIvLevel().setVisibility(View.VISIBLE);
                GlobalUtil.imageLoad(avatarView.getIvLevel(), "https://media.dubbing.example" + this.levelIcon, true, false);//大头像下等级
            } else {
                avatarView.getIvLevel().setVisibility(View.GONE);
            }

            // No background path shows the bundled default; otherwise the default is also passed
            // as the placeholder and error image.
            if (TextUtils.isEmpty(bgImage)) {
                backgroundImage.setImageResource(R.mipmap.user_home_head_bg);
            } else {
                GlobalUtil.imageLoadUserBg(backgroundImage, "https://media.dubbing.example" + bgImage, R.mipmap.user_home_head_bg, R.mipmap.user_home_head_bg, true, true);//个人中心背景图加载
            }
            if (this.needRefresh) {
                this.needRefresh = false;
            } else {
                // The server marks "0" as following and "1" as not following. Following selects
                // the button and hides the bottom follow label; a null value leaves the buttons
                // untouched. The bottom label is always hidden on one's own page.
                Object isFollow = response.getObject("isFollow");
                if (isFollow != null) {
                    String isFoll = isFollow.toString();
                    if ("0".equals(isFoll)) {
                        followButton.setSelected(true);
                        followButton.setText("已关注");
                        followBottomText.setText("已关注");
                        followBottomText.setVisibility(View.INVISIBLE);
                        followButton.setBackgroundResource(R.drawable.me_hompage_style);
                    } else if ("1".equals(isFoll)) {
                        followButton.setSelected(false);
                        followButton.setText("+关注");
                        followBottomText.setText("+关注");
                        followButton.setBackgroundResource(R.drawable.rounded_rectangle_orange_full);
                    }
                    if (isSelf) {
                        followBottomText.setVisibility(View.INVISIBLE);
                    }
                }
                // Each counter is cast straight from the reply and defaults to 0 when absent. A
                // value of another type throws, the catch shows a generic toast, and the timbre
                // list and tabs for this reply are skipped while the header set above stays.
                try {
                    int fans = response.getObject("fans") == null ? 0 : (int) response.getObject("fans");
                    int follow = response.getObject("follow") == null ? 0 : (int) response.getObject("follow");
                    visitorCount = response.getObject("visitorCount") == null ? 0 : (int) response.getObject("visitorCount");
                    todayVisitorCount = response.getObject("todayVisitorCount") == null ? 0 : (int) response.getObject("todayVisitorCount");
                    int dynamicCount = response.getObject("dynamicCount") == null ? 0 : (int) response.getObject("dynamicCount");
                    int mereCardCount = response.getObject("musicCount") == null ? 0 : (int) response.getObject("musicCount");
                    int cooperationCount = response.getObject("dubJoinCount") == null ? 0 : (int) response.getObject("dubJoinCount");
                    int worksCount = response.getObject("dubCount") == null ? 0 : (int) response.getObject("dubCount");
                    int elements = response.getValueOrDefault("elementCount", 0).intValue();
                    praiseCount = response.getObject("praiseCount") == null ? 0 : (int) response.getObject("praiseCount");
                    dynamicPraiseCount = response.getObject("dynamicPraiseCount") == null ? 0 : (int) response.getObject("dynamicPraiseCount");
                    musicPraiseCount = response.getObject("musicPraiseCount") == null ? 0 : (int) response.getObject("musicPraiseCount");
                    dubPraiseCount = response.getObject("dubPraiseCount") == null ? 0 : (int) response.getObject("dubPraiseCount");
                    levelName = response.getObject("levelName") == null ? "获取失败" : response.getObject("levelName").toString();
                    fansCountText.setText(TextUtil.intFormatFloat(fans));
                    followCountText.setText(TextUtil.intFormatFloat(follow));
                    todayVisitText.setText(String.format("今日访客：%s", TextUtil.intFormatFloat(todayVisitorCount)));
                    totalVisitText.setText(String.format("总访客：%s", TextUtil.intFormatFloat(visitorCount)));
                    praiseCountText.setText(TextUtil.intFormatFloat(praiseCount));

                    // A timbre value that is not a list is treated like an empty one: the list is
                    // hidden, and only the owner sees the clickable hint.
                    Object timbers = response.getObject("timbers");
                    if (timbers instanceof List) {
                        List list = (List) timbers;
                        if (list.isEmpty()) {
                            timbreContainer.setVisibility(View.GONE);
                            if (isSelf) {
                                emptyTimbreText.setVisibility(View.VISIBLE);
                                emptyTimbreText.setOnClickListener(this);
                            }
                        } else {
                            setupTimbreList(list);
                        }
                    } else {
                        timbreContainer.setVisibility(View.GONE);
                        if (isSelf) {
                            emptyTimbreText.setVisibility(View.VISIBLE);
                            emptyTimbreText.setOnClickListener(this);
                        }
                    }
                    // Builds the tabs if the delayed what 7 has not yet done so, then replaces the
                    // placeholder titles with works, duet and material counts.
                    setupTabs();
                    updateTabTitles(worksCount, cooperationCount, elements, dynamicCount, mereCardCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(OtherPeopleHomePageActivity.this, "处理出现点小问题~");
                }
            }
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            ToastUtil.showToast(R.string.error_token_outtime_please_relogin);
            new LoginPopupWindow(this, true).show(actionLayout);
        } else {
            ToastUtil.showLongToast(response.getMessage());
            finish();
        }
    }

    /**
     * Sets up a horizontal list with 8 dp spacing and shows it in place of the hint. On one's own
     * page, a 21 dp add icon is attached as the footer and opens the editor. Each call adds
     * another spacing decoration to the same RecyclerView.
     */
    public final void setupTimbreList(List list) {
        timbreRecycler.setHasFixedSize(true);
        timbreRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        int dp8 = DensityUtil.dip2px(this, 8);
        timbreRecycler.addItemDecoration(new LinearHorizontalSpacingItemDecoration(dp8, true));

        UserTimbreRcvAdapter adapter = new UserTimbreRcvAdapter(this, list);
        if (isSelf) {
            ImageView foot = new ImageView(this);
            int dp21 = DensityUtil.dip2px(this, 21);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp21, dp21);
            foot.setLayoutParams(params);
            foot.setImageResource(R.mipmap.add_current_label_icon);
            adapter.setFoot(foot);
            foot.setOnClickListener(v -> {
                onTimbreFootClick(adapter, v);
            });
        }
        timbreRecycler.setAdapter(adapter);
        timbreContainer.setVisibility(View.VISIBLE);
        emptyTimbreText.setVisibility(View.GONE);
    }

    /**
     * Inflated without a parent, so the tab layout sizes it when it is attached as the first tab's
     * custom view.
     */
    public final View createTabCustomView() {
        return LayoutInflater.from(context).inflate(R.layout.custom_tab_for_dub, null);
    }

    //===========================================弹窗============================================
    public final void showMorePopup(View anchor) {
        View popView = View.inflate(this.context, R.layout.popup_window_user_other, null);
        PopupWindow morePopup = new PopupWindow(popView, ScreenUtils.getScreenWidth() / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout howToUp = popView.findViewById(R.id.ll_more_pop_howtoup);
        LinearLayout moreShareUserCard = popView.findViewById(R.id.ll_more_pop_share);
        LinearLayout reset = popView.findViewById(R.id.ll_more_pop_reset);
        LinearLayout setting = popView.findViewById(R.id.ll_more_pop_setting);
        LinearLayout recommend = popView.findViewById(R.id.ll_more_recommend);
        LinearLayout modifyRemark = popView.findViewById(R.id.ll_modify_remark);
        Boolean isShowRecommend = (Boolean) SPUtils.getParam(context, "canSuperiorRecommend", false);
        if (isShowRecommend && !isSelf) {
            recommend.setVisibility(View.VISIBLE);
            recommend.setOnClickListener(view -> onRecommendClick(morePopup, view));
        } else {
            recommend.setVisibility(View.GONE);
        }
        if (isSelf) {
            reset.setVisibility(View.VISIBLE);
            setting.setVisibility(View.VISIBLE);
            modifyRemark.setVisibility(View.GONE);
            reset.setOnClickListener(view -> onChangeBackgroundClick(morePopup, view));
            setting.setOnClickListener(view -> onSettingClick(morePopup, view));
        } else {
            reset.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
            modifyRemark.setVisibility(View.VISIBLE);
            modifyRemark.setOnClickListener(view -> onModifyRemarkClick(morePopup, view));
            LinearLayout hideDynamicLayout = popView.findViewById(R.id.ll_blacklist_attention);
            LinearLayout blacklistLayout = popView.findViewById(R.id.ll_report);
            hideDynamicLayout.setVisibility(View.GONE);
            blacklistLayout.setVisibility(View.VISIBLE);
            hideDynamicLayout.setOnClickListener(view -> onHideDynamicClick(morePopup, view));
            blacklistLayout.setOnClickListener(view -> onBlacklistClick(morePopup, view));
        }
        howToUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = HowToUpLevelActivity.createIntent(context);
                startActivity(intent);
                morePopup.dismiss();
            }
        });
        moreShareUserCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                showShareCardDialog();
            }
        });
        // Returning false lets touches reach the PopupWindow itself, which is what dismisses it on
        // an outside tap.
        morePopup.setTouchable(true);
        morePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // The page is dimmed to 0.7 alpha while the menu is open, and the dismiss listener
        // restores 1.0 however the menu closes.
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(OtherPeopleHomePageActivity.this.context, 1.0f);
            }
        });
        morePopup.setBackgroundDrawable(getResources().getDrawable(R.mipmap.drawable_popup));
        morePopup.showAsDropDown(anchor);
    }

    /**
     * Closes the menu first; without a token the login popup is shown, otherwise a confirm dialog
     * leads to onBlacklistConfirm.
     */
    private void onBlacklistClick(PopupWindow morePopup, View view) {
        morePopup.dismiss();
        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
            new LoginPopupWindow(OtherPeopleHomePageActivity.this).show(viewPager);
        } else {
            GeneralUtils.showToastDialog(context, "", "确定将该用户加入黑名单?", "取消", "确定", (dialog, which) -> onBlacklistConfirm(dialog, which));
        }
    }

    /**
     * Same flow as the blacklist row, but the confirm leads to onHideDynamicConfirm.
     */
    private void onHideDynamicClick(PopupWindow morePopup, View view) {
        morePopup.dismiss();
        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
            new LoginPopupWindow(OtherPeopleHomePageActivity.this).show(viewPager);
        } else {
            GeneralUtils.showToastDialog(context, "", "确定不看该用户动态?", "取消", "确定", (dialog, which) -> onHideDynamicConfirm(dialog, which));
        }
    }

    /**
     * Dialog with an extra text field. The positive button sends the typed text as the recommend
     * reason, even when empty, and the negative button only closes the dialog.
     */
    public final void showInputDialog(String title, String message, String positive, String negative) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        @SuppressLint("InflateParams")
        View extendView = View.inflate(this, R.layout.alertext_form_dialog, null);
        EditText input = extendView.findViewById(R.id.edit_text);
        builder.setExtendView(extendView);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText = input.getText().toString();
                sendRecommend(inputText);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Needs the loaded profile for the card content; the chosen item id goes to shareUserCard.
     */
    public final void showShareCardDialog() {
        if (userInfo == null) return;
        OperatePopupWindow popupWindow = new OperatePopupWindow(this, 0);
        popupWindow.setTitle("分享名片");
        popupWindow.setOperateListener(item -> onShareItemSelected(item));
        popupWindow.show(viewPager);
    }

    private void onShareItemSelected(OperateItem item) {
        shareUserCard(item.getId());
    }

    /**
     * The remark dialog accepts empty input, which resets the remark. If Create gives a dialog
     * without a window, nothing is shown. The keyboard is opened 200 ms after show, through the
     * handler, once the dialog is attached.
     */
    public void showRemarkDialog() {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("确定");
        builder.setReplay("设置", "备注名");
        builder.setReplyHintText("最多12个字符");
        builder.setOnClickListener((dialog, text) -> onRemarkConfirm(builder, dialog, text));
        Dialog dialog = builder.Create();
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.show();
        messageHandler.postDelayed(builder::openInputMethod, 200);
    }

    //========================接口数据处理====================================================
    public final void sendRecommend(String reason) {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("userId", userId);
            params.put("recommendDesc", reason);
            params.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(params.toJsonString(), "https://api.dubbing.example/api/app/vshow/expertRecommend", messageHandler, 8, getRequestTag());
            ToastUtil.showToast("推荐操作正在后台进行...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply comes back on what 9 to onDubTypeListResult.
     */
    public final void requestDubTypeList() {
        ApiRequests.loadDubTypeList(messageHandler, 9);
    }

    /**
     * Ignores replies that arrive while finishing. On success the raw reply is cached under the
     * MD5 of the endpoint path for 24*60*60 = 86400 units, only if nothing is cached yet. An entry
     * with an empty typeId is inserted at index 0 before the popup is shown. An empty list shows
     * nothing.
     */
    public final void onDubTypeListResult(String result) {
        if (isFinishing()) return;
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            String data = CacheUtils.getInstance().getString(MD5Util.MD5("https://api.dubbing.example/api/app/vshow/v2/selectDubTypeList"));
            if (TextUtils.isEmpty(data)) {
                CacheUtils.getInstance().put(MD5Util.MD5("https://api.dubbing.example/api/app/vshow/v2/selectDubTypeList"), result, 24 * 60 * 60);
            }
            List typeList = response.getList();
            if (typeList != null && !typeList.isEmpty()) {
                Map map = new HashMap<>();
                map.put("typeId", "");
                map.put("typeName", "全部");
                typeList.add(0, map);
                showDubScreenPopup(typeList);
            }
        } else {
            ToastUtil.showToast(R.string.load_data_failed);
        }
    }

    /**
     * The list is used only when the popup is first created; later calls show the existing popup
     * with its original types.
     */
    public final void showDubScreenPopup(List response) {
        if (screenPopup != null) {
            screenPopup.show(viewPager);
        } else {
            screenPopup = new DubScreenPopupWind(context, response, userId);
            screenPopup.show(viewPager);
        }
    }

    /**
     * Leaving out remarkName when the input is empty is how a remark is cleared; the reply returns
     * on what 10.
     */
    public final void requestSaveRemark() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("userId", userId);
            params.put("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(remarkInput)) {
                params.put("remarkName", remarkInput);
            }
            HttpUtil.sendPostEncode(params.toJsonString(), "https://api.dubbing.example/api/app/v2/user/saveRemarkName", messageHandler, 10, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推荐至高手区结果处理
     *
     * @param result
     */
    public final void onRecommendResult(String result) {
        // Success opens the recommend list screen with 1. Failure shows the server message, or a
        // fixed text when the message is empty.
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToastCenter("☺ 推荐成功");
            UserDubRecommendActivity.start(context, 1);
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            ToastUtil.showToast(R.string.error_token_outtime_please_relogin);
            new LoginPopupWindow(this, true).show(viewPager);
        } else {
            String msg = TextUtils.isEmpty(response.getMessage()) ? "很遗憾，推荐失败，请稍候重试~" : response.getMessage();
            ToastUtil.showToastCenter("\uD83D\uDE25 " + msg);
        }
    }

    /**
     * One loading dialog is created lazily and reused by both uploads; the isShowing check keeps a
     * second upload from showing it twice.
     */
    public final void showUploadDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(context, R.style.recommendpopupwindow_style);
            loadingDialog.setTitle("正在上传中~");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent userInfoEvent) {
        if (userInfoEvent.getEventType() == 0
                || userInfoEvent.getEventType() == 2
                || userInfoEvent.getEventType() == 4) {
            if (userId.equals(SettingUtil.getUserId())) {//如果是自己，就更新，如果是别人就不刷新
                needRefresh = true;
                requestUserHome();
            }
        }
    }

    /**
     * Index 0 is the works tab built by setupTabs; the first tab also gets its custom view here if
     * it has none yet, so updateTabStyle can style it.
     */
    public void updateWorkCount(int count) {
        if (pagerAdapter != null) {
            pagerAdapter.updateTitle(0, "作品 " + count);
        }
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            XTabLayout.Tab firstTab = tabLayout.getTabAt(0);
            if (firstTab != null && firstTab.getCustomView() == null) {
                firstTab.setCustomView(createTabCustomView());
            }
        }
    }

    /**
     * Index 2 is the material tab, the last fragment added in setupTabs.
     */
    public void updateMaterialCount(int count) {
        if (pagerAdapter != null) {
            pagerAdapter.updateTitleCount(2, count);
        }
    }

    /**
     * Result of the hide-dynamics request sent on what 11.
     */
    public final void onOperateResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToast("操作成功!");
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(signatureText);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * An empty remarkInput means the remark was cleared, so the plain user name is shown again;
     * otherwise the new remark replaces it in both name views.
     */
    public final void onRemarkResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            if (TextUtils.isEmpty(remarkInput)) {
                nameText.setText(userName);
                titleText.setText(userName);
                ToastUtil.showToast("已重置备注名!");
            } else {
                nameText.setText(remarkInput);
                titleText.setText(remarkInput);
                ToastUtil.showToast("修改备注名成功!");
            }
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this, true).show(followButton);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * The new follow state is derived by flipping the local flag rather than read from the reply,
     * so it stays right only while each request toggles exactly once. A new follow shows a
     * snackbar with the user's photo and name; an unfollow only toasts.
     */
    public final void onFollowResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            followButton.setSelected(!followButton.isSelected());
            if (followButton.isSelected()) {//点击后已关注
                followButton.setText("已关注");
                followBottomText.setText("已关注");
                followBottomText.setVisibility(View.GONE);
                followButton.setBackgroundResource(R.drawable.me_hompage_style);
                if (viewPager != null) {
                    GeneralUtils.showFollowSnackToast(viewPager, this, userInfo.getUserPhoto(), userInfo.getUserName());
                }
            } else {
                followButton.setText("+关注");
                followBottomText.setText("+关注");
                followButton.setBackgroundResource(R.drawable.rounded_rectangle_orange_full);
                ToastUtil.showToast("已取消关注!");
            }
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            ToastUtil.showToast(R.string.error_token_outtime_please_relogin);
            new LoginPopupWindow(this, true).show(viewPager);
        } else {
            ToastUtil.show(this, R.string.network_error);
        }
    }

    /**
     * Id 1 opens the fan picker and id 2 the share list, each with a card message built from
     * userInfo; any other id does nothing, and both need a logged-in user.
     */
    public final void shareUserCard(int id) {
        if (id == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                String card = TIMSendMessageUtils.getShareUserMessage(userInfo);
                FansSelectActivity.startShare(context, "选择分享", true, card, false, "");
            } else {
                new LoginPopupWindow(this).show(viewPager);
            }
        } else if (id == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                String card = TIMSendMessageUtils.getShareUserMessage(userInfo);
                startActivity(ShareChooseListActivity.createShareIntent(context, true, card));
            } else {
                new LoginPopupWindow(this).show(viewPager);
            }
        }
    }

    private void unfollowUser() {
        ApiRequests.focusUserDefault(messageHandler, userId, 4);
    }

    /**
     * The token is added only when logged in, so guests can still load a profile; the reply
     * arrives on what 1.
     */
    public final void requestUserHome() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("userId", userId);
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            params.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(params.toJsonString(), "https://api.dubbing.example/api/app/v2/user/userHome", messageHandler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false so the long press is not consumed and further long-click handling still runs.
     */
    private boolean copyUserName(View v) {
        if (!TextUtils.isEmpty(userName)) {
            GeneralUtils.copyContent(this, userName, "已复制到剪贴板");
        }
        return false;
    }

    private boolean copyUserNo(View v) {
        if (!TextUtils.isEmpty(userNo)) {
            GeneralUtils.copyContent(this, userNo, "ID已复制到剪贴板");
        }
        return false;
    }

    private void onRecommendClick(PopupWindow morePopup, View v) {
        morePopup.dismiss();
        showInputDialog("", "确定推荐该用户到高手区？", "确定", "取消");
    }

    /**
     * Request code 5 is the one onActivityResult routes to the background upload.
     */
    private void onChangeBackgroundClick(PopupWindow morePopup, View v) {
        morePopup.dismiss();
        ChoocePhoto.toChoosePhoto(this, 5, true);
    }

    private void onSettingClick(PopupWindow morePopup, View v) {
        morePopup.dismiss();
        UserInformationCenterActivity.launch(context);
    }

    private void onModifyRemarkClick(PopupWindow morePopup, View v) {
        morePopup.dismiss();
        showRemarkDialog();
    }

    private void onHideDynamicConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        ApiRequests.addDynamicUserToBlacklist(userId, messageHandler, 11, getRequestTag());
    }

    private void onBlacklistConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        ApiRequests.addUserToBlacklist(userId, messageHandler, 12, getRequestTag());
    }

    private void onLevelDescriptionClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HowToUpLevelActivity.launch(this);
    }

    /**
     * The trimmed dialog text is saved in remarkInput before the request, because onRemarkResult
     * reads the same field to choose its message.
     */
    private void onRemarkConfirm(CommentShowDialog.Builder builder, CommentShowDialog dialog, String content) {
        dialog.dismiss();
        remarkInput = builder.getText().trim();
        requestSaveRemark();
    }

    /**
     * Registers this activity as click handler for the header views and installs the app bar
     * listener. The listener is stored in offsetListener so onDestroy can remove it.
     */
    public final void setListener() {
        followButton.setOnClickListener(this);
        followBottomText.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        visitorLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        avatarView.getIvLevel().setOnClickListener(this);
        offsetListener = new OffsetChangedListener() {
            @Override
            public void onOffsetChanged(int scrollRange, int verticalOffset) {
                // Offset 0 is skipped, and nothing moves until a profile name is known, so
                // measuring waits for a laid-out header.
                if (verticalOffset == 0) return;
                if (TextUtils.isEmpty(userName)) {
                    return;
                }
                // Measure the avatar's start and end positions once
                if (!pendantMoved) {
                    int[] startLocation = new int[2];
                    avatarView.getLocationOnScreen(startLocation);
                    pendantStartX = startLocation[0];
                    int[] endLocation = new int[2];
                    smallAvatarView.getLocationOnScreen(endLocation);
                    // The end X centres the big avatar over the small one with a 45 px nudge, e.g.
                    // small avatar at 600 and big width 200 gives 600 - 100 + 45 = 545. The offset
                    // is start minus that end.
                    pendantEndX = endLocation[0] - (avatarView.getMeasuredWidth() >> 1) + 45;
                    pendantOffsetX = pendantStartX - pendantEndX;
                    pendantMoved = true;
                }
                // Share of the range still open, e.g. range 400 and offset 100 give 300 / 400 =
                // 0.75. At 0.30 or less the big avatar is parked at the end X and hidden, and the
                // dark title bar is shown, as well as the bottom follow label if not following and
                // not one's own page.
                float percentageScale = (scrollRange - verticalOffset) * 1f / scrollRange;
                if (percentageScale <= 0.30f) {
                    if (avatarView.getVisibility() == View.VISIBLE) {
                        avatarView.setX(pendantEndX);
                        avatarView.setVisibility(View.GONE);
                        backButton.setImageResource(R.mipmap.user_homepage_back_black);
                        moreButton.setImageResource(R.mipmap.user_homepage_more_black);
                        titleBarContainer.setVisibility(View.VISIBLE);
                        if (!followButton.isSelected() && !isSelf) {
                            followBottomText.setVisibility(View.VISIBLE);
                        }
                        StatusBarUtil.setAndroidMStatusDarkMode(true, OtherPeopleHomePageActivity.this);
                    }
                } else {
                    // Above 0.30 the avatar is shown again if hidden, scaled to the ratio, and
                    // placed that far back from the end toward the start, e.g. 0.75 with end 545
                    // and offset 200 gives 545 + 150 = 695.
                    if (avatarView.getVisibility() == View.GONE) {
                        avatarView.setVisibility(View.VISIBLE);
                        titleBarContainer.setVisibility(View.INVISIBLE);
                        followBottomText.setVisibility(View.INVISIBLE);
                        backButton.setImageResource(R.mipmap.user_homepage_back);
                        moreButton.setImageResource(R.mipmap.user_homepage_more);
                        StatusBarUtil.setAndroidMStatusDarkMode(false, OtherPeopleHomePageActivity.this);
                    }
                    avatarView.setScaleX(percentageScale);
                    avatarView.setScaleY(percentageScale);
                    float currentX = pendantEndX + (percentageScale * pendantOffsetX);
                    avatarView.setX(currentX);
                }
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, OffsetChangedListener.OffsetState state, int verticalOffset) {
                // Fully expanded or collapsed states snap the bars and avatar X directly, covering
                // jumps where no intermediate offset was reported; the saved X values are applied
                // only once measured.
                if (state == OffsetChangedListener.OffsetState.EXPANDED) {
                    titleBarContainer.setVisibility(View.INVISIBLE);
                    followBottomText.setVisibility(View.INVISIBLE);
                    backButton.setImageResource(R.mipmap.user_homepage_back);
                    moreButton.setImageResource(R.mipmap.user_homepage_more);
                    StatusBarUtil.setAndroidMStatusDarkMode(false, OtherPeopleHomePageActivity.this);
                    if (pendantMoved) {
                        avatarView.setX(pendantStartX);
                    }
                } else if (state == OffsetChangedListener.OffsetState.COLLAPSED) {
                    backButton.setImageResource(R.mipmap.user_homepage_back_black);
                    moreButton.setImageResource(R.mipmap.user_homepage_more_black);

                    titleBarContainer.setVisibility(View.VISIBLE);
                    if (!followButton.isSelected() && !isSelf) {
                        followBottomText.setVisibility(View.VISIBLE);
                    }
                    StatusBarUtil.setAndroidMStatusDarkMode(true, OtherPeopleHomePageActivity.this);
                    if (pendantMoved) {
                        avatarView.setX(pendantEndX);
                    }
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        nameText.setOnLongClickListener(this::copyUserName);
        userNoText.setOnLongClickListener(this::copyUserNo);
    }

    @Override
    public void onBackPressed() {
        if (fromExternal) {
            finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    public final void onBlacklistResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showLongToast("操作成功，您还可以在设置中心里管理黑名单列表!");
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(signatureText);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Builds the pager only once, whether called by the delayed what 7 or by the profile reply.
     * Placeholder titles with 0 are used when no counts have arrived. Own pages get the own-work
     * fragments, which get their user id from formUserId (equal to userId there), and other pages
     * get the other-user fragments; the material fragment is always third.
     */
    public final synchronized void setupTabs() {
        if (pagerAdapter != null) return;

        ArrayList<Fragment> fragments = new ArrayList<>();
        if (tabTitles.isEmpty()) {
            tabTitles.add("作品 " + 0);
            tabTitles.add("合配 " + 0);
            tabTitles.add("素材 " + 0);
        }

        if (isSelf) {
            UserDubListFragment userDubListFragment = new UserDubListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("userId", formUserId);
            userDubListFragment.setArguments(bundle);
            fragments.add(userDubListFragment);

            UserDubCombinListFragment userDubCombinListFragment = new UserDubCombinListFragment();
            putUserArgs(userDubCombinListFragment);
            fragments.add(userDubCombinListFragment);
        } else {
            OtherUserDubListFragment userDubListFragment = new OtherUserDubListFragment();
            putUserArgs(userDubListFragment);
            fragments.add(userDubListFragment);

            OtherUserDubCombineListFragment combineListFragment = new OtherUserDubCombineListFragment();
            putUserArgs(combineListFragment);
            fragments.add(combineListFragment);
        }

        UserMaterialTutorialFragment materialTutorialFragment = new UserMaterialTutorialFragment();
        putUserArgs(materialTutorialFragment);
        fragments.add(materialTutorialFragment);

        pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(1);
        // Selecting a tab restyles it and moves the pager. Reselecting the first tab opens the dub
        // type filter, fetching the type list only on first use.
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tabItem) {
                updateTabStyle(tabItem, true);
                int position = tabItem.getPosition();
                if (position == -1) {
                    return;
                }
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tabItem) {
                if (tabItem.getPosition() == 0) {
                    if (screenPopup == null) {
                        requestDubTypeList();
                    } else {
                        screenPopup.show(viewPager);
                    }
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tabItem) {
                updateTabStyle(tabItem, false);
            }
        });
        if (toIndex != 0) {
            viewPager.setCurrentItem(toIndex, false);
        }
    }

    /**
     * Each fragment gets its own Bundle with the owner id and the own-page flag.
     */
    public final void putUserArgs(Fragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putString("userId", userId);
        arguments.putBoolean("isMe", isSelf);
        fragment.setArguments(arguments);
    }

    /**
     * Only the first tab has the custom view with a title and indicator, so other tabs are left to
     * the tab layout's default styling.
     */
    public final void updateTabStyle(XTabLayout.Tab tabItem, boolean selected) {
        if (tabItem.getPosition() == 0) {
            View customView = tabItem.getCustomView();
            if (customView != null) {
                View titleView = customView.findViewById(android.R.id.text1); // 获取标题 TextView
                View indicatorView = customView.findViewById(R.id.indicator); // 获取指示器 View
                if (titleView != null && indicatorView != null) {
                    if (selected) {
                        ((TextView) titleView).setTextColor(GeneralUtils.getColors(R.color.theme_orange));
                        indicatorView.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) titleView).setTextColor(GeneralUtils.getColors(R.color.text_black_d));
                        indicatorView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The titles list is rebuilt in place and pushed to the adapter when one exists; before that,
     * setupTabs picks up the filled list instead of its placeholders.
     */
    public final void updateTabTitles(int worksCount, int cooperationCount, int elements, int dynamicCount, int mereCardCount) {
        tabTitles.clear();
        tabTitles.add("作品 " + worksCount);
        tabTitles.add("合配 " + cooperationCount);
        tabTitles.add("素材 " + elements);
        if (pagerAdapter != null) {
            pagerAdapter.setTitles(tabTitles);
        }
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            XTabLayout.Tab firstTab = tabLayout.getTabAt(0);
            if (firstTab != null && firstTab.getCustomView() == null) {
                firstTab.setCustomView(createTabCustomView());
            }
        }
    }

    /**
     * Guests get the login popup. Otherwise the viewer's own directMessage flag is checked first,
     * then the target's toDirectMessage, and the first non-zero one shows its tip with a link to
     * the level guide. The conversation opens only when both are 0.
     */
    public final void onDirectMessageClick() {
        UserInfo info = SettingUtil.getUserInfo(this);
        if (TextUtils.isEmpty(info.getUserToken())) {
            new LoginPopupWindow(this).show(viewPager);
        } else {
            String message = "";
            boolean resultTip = false;
            if (info.getDirectMessage() != 0) {
                message = info.getDirectMessageTitle();
                resultTip = true;
            }
            if (!resultTip && toDirectMessage != 0) {
                message = info.getToDirectMessageTitle();
                resultTip = true;
            }
            if (resultTip) {
                GeneralUtils.showToastDialog(this, "温馨提示", message, "取消", "查看等级说明", (dialog, which) -> onLevelDescriptionClick(dialog, which));
                return;
            }
            UserConversationActivity.start(this, userId, userName);
        }
    }
}
