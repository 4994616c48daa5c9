/*
 * Shows one user's dubbing work: a video player at the top and a RecyclerView whose adapter holds
 * an intro header, an optional expert review card, the comment section and a strip of more videos,
 * with tabs kept in step with scrolling. Each network request is sent through HttpUtil or
 * ApiRequests with an integer flag, and the shared Handler switches on that flag to route each
 * JSON reply to its parser. Loading starts from the dub id in the launching Intent. The detail
 * reply fills the header and decides who may comment, then requests the first comment page and
 * starts playback. The first comment page asks for the author's other dubs, falling back to
 * recommended videos when there are none. Like, follow, comment, delete, report, recommend and
 * download actions each post a request and update fields such as praiseStatus, praiseCount and
 * commentAllowed when the reply arrives, while lifecycle callbacks pause or release the player and
 * drop pending Handler work.
 */
package com.melnelix.z92waiyu.show.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiResponse;

import com.airbnb.lottie.LottieAnimationView;
import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.DiyVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BasePromptActivity;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.DubDetailEvent;
import com.melnelix.z92waiyu.base.event.DubDownloadFinishEvent;
import com.melnelix.z92waiyu.base.event.InviteCommentEvent;
import com.melnelix.z92waiyu.dynamic.activity.DynamicReportActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.z92waiyu.show.adapter.CommentListAdapter;
import com.melnelix.z92waiyu.show.adapter.DubVideoRankRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.VideoDetailMoreVideoAdapter;
import com.melnelix.z92waiyu.show.model.DubShareModel;
import com.melnelix.z92waiyu.show.service.DubDownloadService;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.NetworkUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.SnackbarUtils;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.dialog.DubCommentShowDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import track.DubPageTrack;
import listener.StringClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.ApiRequests;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnPlayStart and OnPlayFinish so that MusicPlayerUtils, when playing the expert's
 * voice review, can start and stop the voice animation; the single OnClickListener serves many
 * header and page views and is dispatched on view id in onClick.
 */
@DubPageTrack
@SuppressLint("WrongConstant")
public class UserDubVideoDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener, MusicPlayerUtils.OnPlayStart, MusicPlayerUtils.OnPlayFinish {

    /**
     * Current comment page number sent as "pageno"; it is reset to 1 by loadComments and after a
     * comment is published, and is advanced only by the load-more listener installed when the
     * first page arrives.
     */
    private int commentPage = 1;
    private TextView userNameText, signatureText, followButton, playCountText, fansText, praiseCountText, originVideoText;
    private ImageView backButton, genderIcon, praiseIcon;
    private LinearLayout shareLayout, commentBar, praiseLayout, emptyLayout, emptyCommentLayout;
    private View headerView, dividerView, commentTipView;
    /**
     * praiseStatus comes from "praiseIden": "0" means the viewer has already liked the dub and "1"
     * means not yet; any other value leaves the like icon untouched and makes a successful like
     * reply change nothing locally.
     */
    private String headPicture, videoPath, coverPath, userName, videoName, praiseStatus, videoId;
    /**
     * Kept as a decimal string and parsed with Integer.parseInt each time it is shown or changed,
     * so it must hold an integer; the detail reply defaults it to "0" when the key is missing.
     */
    private String praiseCount;
    /**
     * authorId is the dub's creator ("createId"); comparing it with the signed-in user hides the
     * follow button, grants commenting, shows the invite-comment tip, lets the author delete any
     * comment and filters the author out of the rank rules.
     */
    private String authorId, dubId;
    private CommentListAdapter commentAdapter;
    private NiceVideoPlayer videoPlayer;
    private XTabLayout tabLayout;
    private TwinklingRefreshLayout refreshLayout;
    private PortraitPendantImageView avatarView;
    private RecyclerView commentRecycler, rankRecycler;
    private TextView rankText, emptyText, emptyActionText, publishTimeText;
    private ImageView emptyIcon;
    private PageLoadingView loadingView;
    private TextView commentCountText;
    private LottieAnimationView praiseAnimView;
    /**
     * When true, list scrolling may select tabs and a tab tap may scroll the list; it is cleared
     * while one side is driving the other so the two listeners do not retrigger each other.
     */
    private boolean tabAutoScroll;
    private LinearSmoothScroller smoothScroller;
    private FrameLayout frameContainer;
    private LinearLayoutManager layoutManager;
    /**
     * Last tab index set by scrolling or by scrollToTab; onScrolled returns early when the first
     * visible position maps to this same index.
     */
    private int currentTabIndex;
    /**
     * Set from the "isPush" extra, which only createPushIntent adds; when true, leaving the page
     * opens IndexActivity instead of a plain back.
     */
    private boolean fromPush;
    private LottieAnimationView voiceAnimView;
    /**
     * Relative path of the expert's voice review; the media host prefix is added when it is
     * played.
     */
    private String commentFilePath;
    /**
     * Obtained lazily on the first tap of the voice row, which also registers this activity as its
     * start and finish listener.
     */
    private MusicPlayerUtils musicPlayer;
    private CircleImageView commentAvatar;
    private TextView commentUserNameText, commentScoreText, commentDurationText, commentText;
    private LinearLayout moreVideoLayout;
    private FrameLayout voicePlayLayout;
    /**
     * Builder of the most recent comment dialog; submitComment and showInputMethod read its text
     * and input field, so they only work after showCommentDialog has set it.
     */
    private DubCommentShowDialog.Builder commentDialogBuilder;
    /**
     * Sofa rule text saved from the first comment page when "sofa" is 1; the empty-state action
     * opens it only when non-empty, and onNewIntent clears it.
     */
    private String ruleText;
    /**
     * 0 when the more-videos strip holds the author's other dubs, 1 when it holds recommended
     * videos; it decides where videoLinkText and item taps lead.
     */
    private int moreVideoType;
    /**
     * Decided in onDubDetailLoaded from commentPermit and the follow state, and read when the
     * comment dialog is built; for permit 2 the follow reply re-derives it from the new follow
     * state.
     */
    private boolean commentAllowed;
    private int commentPermit;
    private boolean paused;

    /*
     * dubId 配音作品对应的ID
     */
    public static void start(Context context, String dubId) {
        // Returns without launching when context is null; the id travels in the "DUB_ID" extra
        // that parseIntentExtras reads.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
        intent.putExtra("DUB_ID", dubId);
        context.startActivity(intent);
    }

    /**
     * Same extra as start but returns the Intent unlaunched, so the caller (for example the rank
     * list) starts it.
     */
    public static Intent createIntent(Context context, String dubId) {
        Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
        intent.putExtra("DUB_ID", dubId);
        return intent;
    }

    /**
     * Adds the "isPush" flag, which makes finishPage route to IndexActivity when the user leaves.
     */
    public static Intent createPushIntent(Context context, String dubId, boolean fromPush){
        Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
        intent.putExtra("DUB_ID", dubId);
        intent.putExtra("isPush", fromPush);
        return intent;
    }

    @Override
    public int getLayoutId() {
        // Must match the layout id that setupContentViews passes to setContentView.
        return 2131493044;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends the load-more spinner and shows a toast, skipping the toast while the
                // activity is finishing.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    if (!isFinishing()) {
                        ToastUtil.showToast(2131755843);
                    }
                    break;
                case -1:
                    // Hands the loading view and the code in msg.arg1 to NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    onDubDetailLoaded(msg.obj.toString());
                    break;
                // The load-more listener is installed only once page one has arrived, so paging
                // cannot start before it; each pull advances commentPage and asks with flag 7,
                // whose reply appends rows.
                case 2:
                    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                        @Override
                        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                            super.onLoadMore(refreshLayout);
                            commentPage++;
                            requestCommentPage(7);
                        }
                    });
                    onCommentListLoaded(msg.obj.toString());
                    break;
                case 3:
                    ApiResponse followResponse = new ApiResponse(msg.obj.toString());
                    // Success flips the local selected state rather than reading it from the
                    // reply: unselected becomes the followed style with a snackbar, selected
                    // returns to the "+关注" style; under permit 2 commentAllowed follows the new
                    // state.
                    if ("0000".equals(followResponse.getCode())) {
                        followButton.setSelected(!followButton.isSelected());
                        if (followButton.isSelected()) {
                            followButton.setText("已关注");
                            followButton.setBackgroundResource(2131231013);
                            GeneralUtils.showFollowSnackToast(commentRecycler, UserDubVideoDetailActivity.this, headPicture, userName);
                        } else {
                            followButton.setText("+关注");
                            followButton.setBackgroundResource(2131231008);
                        }
                        if (commentPermit == 2) {
                            commentAllowed = followButton.isSelected();
                        }
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(followResponse.getCode())) {
                        ToastUtil.showToast(2131756232);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(commentRecycler);
                    }
                    break;
                case 4:
                    ApiResponse praiseResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(praiseResponse.getCode())) {
                        // Worked example: status "1" with count "12" becomes "0" and "13", shows
                        // the thank-you snackbar and plays the animation; status "0" with count
                        // "12" becomes "1" and "11" and resets icon and colour.
                        if ("0".equals(praiseStatus)) {
                            //原来是已点赞，取消点赞
                            praiseStatus = "1";
                            praiseCount = String.valueOf(Integer.parseInt(praiseCount) - 1);
                            praiseCountText.setText(TextUtil.intFormatFloat2(Integer.parseInt(praiseCount)));
                            praiseIcon.setBackgroundResource(2131230873);
                            praiseCountText.setTextColor(getResources().getColor(2131099700));
                        } else if ("1".equals(praiseStatus)) {
                            //原来是未点赞，点赞
                            praiseStatus = "0";
                            praiseCount = String.valueOf(Integer.parseInt(praiseCount) + 1);
                            praiseCountText.setText(TextUtil.intFormatFloat2(Integer.parseInt(praiseCount)));
                            SnackbarUtils.with(commentRecycler).setBgColor(Color.parseColor("#B3000000"))
                                    .setMessageColor(GeneralUtils.getColors(com.just.agentweb.R.color.white)).setMessage("感谢你的点赞！").setDuration(0)
                                    .show();
                            playPraiseAnimation();
                        }
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(praiseResponse.getCode())) {
                        ToastUtil.showToast(2131756232);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(commentRecycler);
                    } else {
                        ToastUtil.showToast(praiseResponse.getMessage());
                    }
                    break;
                case 5:
                    // 发表评论回调
                    ApiResponse publishResponse = new ApiResponse(msg.obj.toString());
                    // After a successful post the list restarts at page one through flag 6, whose
                    // reply replaces the rows, then the list jumps to position 3.
                    if ("0000".equals(publishResponse.getCode())) {
                        ToastUtil.showCenter(UserDubVideoDetailActivity.this, "☺成功发表评论~");
                        commentPage = 1;
                        requestCommentPage(6);
                        commentRecycler.scrollToPosition(3);
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(publishResponse.getCode())) {
                        ToastUtil.showToast(2131756232);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(commentRecycler);
                    } else {
                        ToastUtil.show(UserDubVideoDetailActivity.this, "评论失败");
                    }
                    break;
                case 6:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    onCommentPageLoaded(msg.obj.toString());
                    break;
                case 7:
                    // Appends the next page; a full page of 14 keeps load-more on, while for
                    // example 9 rows turns it off and shows the bottom view; an empty or null list
                    // only shows the no-more toast, and a null list leaves load-more as it was.
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    ApiResponse commentResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(commentResponse.getCode())) {
                        List<Map<String, Object>> list = commentResponse.getList();
                        if (list == null || list.size() == 0) {
                            ToastUtil.show(UserDubVideoDetailActivity.this, 2131755847);
                        } else if (commentAdapter != null) {
                            commentAdapter.addAll(list);
                        }

                        if (refreshLayout != null && list != null) {
                            refreshLayout.setEnableLoadmore(list.size() >= 14);
                            refreshLayout.setAutoLoadMore(list.size() >= 14);
                            if (commentAdapter != null) {
                                commentAdapter.showBottomView(list.size() < 14);
                            }
                        }
                    }
                    break;
                case 9:
                    String delCommentResult = msg.obj.toString();
                    ApiResponse dcr = new ApiResponse(delCommentResult);
                    // msg.arg1 is the position sent by deleteComment; after removal the count text
                    // and the empty layouts are recomputed from the adapter's comment count.
                    if (ApiResponse.CODE_OK.equals(dcr.getCode())) {
                        ToastUtil.show(UserDubVideoDetailActivity.this, "删除评论成功!");
                        int position = msg.arg1;
                        if (commentAdapter != null) {
                            commentAdapter.removeDataAndNotifyAll(position);
                        }
                        commentCountText.setText("评论 (" + TextUtil.intFormatFloat(commentAdapter.getCommentCount()) + ")");
                        updateEmptyState();
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(dcr.getCode())) {
                        ToastUtil.show(UserDubVideoDetailActivity.this, 2131756232);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(commentRecycler);
                    } else {
                        ToastUtil.show(UserDubVideoDetailActivity.this, "很遗憾，删除评论失败，请稍候重试~");
                    }
                    break;
                case 10:
                    String praiseCommentResult = msg.obj.toString();
                    ApiResponse dpr = new ApiResponse(praiseCommentResult);
                    // The new state is computed from the adapter row before toggling; for comment
                    // rows "1" means liked, so praise_count 5 with isPraise "1" yields "0" and 4,
                    // and a missing count counts as 0; the adapter toggles its own row and
                    // DubDetailEvent type 2 posts the new state with dubId and position on the
                    // EventBus.
                    if (ApiResponse.CODE_OK.equals(dpr.getCode())) {
                        int position = msg.arg1;
                        Map<String, Object> item = commentAdapter.getData().get(position);
                        if (null != item) {
                            int praiseCount = 0;
                            if (null != item.get("praise_count")) {
                                praiseCount = (Integer) item.get("praise_count");
                            }
                            String praiseState = null == item.get("isPraise") ? "0" : item.get("isPraise").toString();
                            if ("1".equals(praiseState)) {
                                praiseCount--;
                                praiseState = "0";
                            } else {
                                praiseCount++;
                                praiseState = "1";
                            }
                            if (commentAdapter != null) {
                                commentAdapter.togglePraise(commentRecycler, position);
                            }
                            EventBus.getDefault().post(new DubDetailEvent(2, dubId, position, praiseState, praiseCount));
                        }
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(dpr.getCode())) {
                        ToastUtil.show(UserDubVideoDetailActivity.this, 2131756232);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(commentRecycler);
                    } else {
                        ToastUtil.show(UserDubVideoDetailActivity.this, "很遗憾，点赞失败，请稍候重试~");
                    }
                    break;
                case 11:
                    String commitResult = msg.obj.toString();
                    ApiResponse cmr = new ApiResponse(commitResult);
                    // Success opens UserDubRecommendActivity; failure shows the server message or
                    // a fallback text when that message is empty.
                    if (ApiResponse.CODE_OK.equals(cmr.getCode())) {
                        ToastUtil.showToastCenter("☺ 推荐成功");
                        UserDubRecommendActivity.start(UserDubVideoDetailActivity.this, 0);
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(cmr.getCode())) {
                        ToastUtil.showToast(2131756232);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(commentRecycler);
                    } else {
                        String msgInfo = TextUtils.isEmpty(cmr.getMessage()) ? "很遗憾，推荐失败，请稍候重试~" : cmr.getMessage();
                        ToastUtil.showToastCenter("\uD83D\uDE25 " + msgInfo);
                    }
                    break;
                case 12:
                    String downloadResult = msg.obj.toString();
                    onDownloadResult(downloadResult);
                    break;
                // Flag 13 is the reply of loadOtherDubs and becomes type 0; flag 14 is the reply
                // of likeVideo and becomes type 1.
                case 13:
                    String otherDubResult = msg.obj.toString();
                    onMoreVideosLoaded(otherDubResult, 0);
                    break;
                case 14:
                    String otherVideoResult = msg.obj.toString();
                    onMoreVideosLoaded(otherVideoResult, 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes the loading overlay from frameLayout and nulls the field, so later calls do nothing;
     * it runs first in onDubDetailLoaded on both success and failure.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.frameLayout)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Reads "DUB_ID" and "isPush"; it must run before setupContentViews because loadDubDetail
     * sends dubId, and it runs from both initData and onNewIntent.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        dubId = intent.getStringExtra("DUB_ID");
        fromPush = intent.getBooleanExtra("isPush", false);
    }

    /**
     * Sets the content view, builds views and adapter, wires tab and scroll syncing and then
     * requests the detail; onNewIntent reruns it, which replaces every view and the adapter.
     */
    private void setupContentViews() {
        setContentView(2131493044);
        initViews();
        bindListeners();
        loadDubDetail();
    }

    private void initViews() {
        // A fresh adapter with an empty list; the loading overlay is added to frameLayout here and
        // removed by hideLoading once the detail reply arrives.
        commentAdapter = new CommentListAdapter(this, new ArrayList<>());
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.frameLayout)).addView(loadingView);
        commentBar = findViewById(R.id.commentBar);
        originVideoText = findViewById(R.id.tv_play_times);
        commentRecycler = findViewById(R.id.rcv_comment_list);
        refreshLayout = findViewById(R.id.refreshLayout23);
        tabLayout = findViewById(R.id.tabLayout);
        shareLayout = findViewById(R.id.shareLayout);
        backButton = findViewById(R.id.iv_close);
        videoPlayer = findViewById(R.id.video_player);
        // The refresh layout uses the comment list as the view whose scroll it watches for
        // load-more.
        refreshLayout.setTargetView(commentRecycler);

        // The header is inflated without a parent and handed to the adapter; the views found in it
        // are filled only when the detail reply arrives.
        headerView = LayoutInflater.from(this).inflate(2131493321, null);
        avatarView = headerView.findViewById(R.id.riv_author_avatar);
        praiseIcon = headerView.findViewById(R.id.praiseIcon);
        praiseAnimView = headerView.findViewById(R.id.praiseAnimView);
        fansText = headerView.findViewById(R.id.fansTv);
        praiseCountText = headerView.findViewById(R.id.praiseCountTv);
        followButton = headerView.findViewById(R.id.followButton);
        userNameText = headerView.findViewById(R.id.userNameText);
        signatureText = headerView.findViewById(R.id.authorSign);
        playCountText = headerView.findViewById(R.id.playCountText);
        genderIcon = headerView.findViewById(R.id.iv_gender);
        publishTimeText = headerView.findViewById(R.id.publishTimeText);
        praiseLayout = headerView.findViewById(R.id.praiseLayout);
        rankText = headerView.findViewById(R.id.rankText);
        emptyCommentLayout = headerView.findViewById(R.id.ll_empty_comment);
        frameContainer = headerView.findViewById(R.id.frameContainer);
        dividerView = headerView.findViewById(R.id.dividerView);
        rankRecycler = headerView.findViewById(R.id.rankRecycler);
        commentAdapter.setHeader(headerView);

        // Tab order starts as "简介" at 0 and "评论" at 1; onDubDetailLoaded may insert "高手点评" at 1,
        // moving comments to 2, and tab indices double as adapter positions in scrollToTab and the
        // scroll listener.
        tabLayout.addTab(tabLayout.newTab().setText("简介"));
        View noCommentView = LayoutInflater.from(this).inflate(2131493320, null);
        commentCountText = noCommentView.findViewById(R.id.tv_comment_count);
        emptyLayout = noCommentView.findViewById(R.id.ll_empty);
        emptyIcon = noCommentView.findViewById(R.id.ivToastIcon);
        emptyText = noCommentView.findViewById(R.id.emptyToastText);
        emptyActionText = noCommentView.findViewById(R.id.emptyActionText);
        commentAdapter.setNoCommentView(noCommentView);
        tabLayout.addTab(tabLayout.newTab().setText("评论"));
        // Integer 16:9 height: a width of 1080 px gives 1080 / 16 = 67, then 67 × 9 = 603 px
        // rather than 607.5; the empty layout gets the screen height minus that video height and
        // 138dp, so the empty state fills the space left below.
        int videoHeight = ScreenUtils.getScreenWidth() / 16 * 9;
        int paddingHeight = DensityUtil.dip2px(this, 138);
        LayoutUtils.setLayoutHeight(emptyLayout, ScreenUtils.getScreenHeight() - videoHeight - paddingHeight);
        // Pull-to-refresh is off; only load-more and overscroll remain.
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(true);
        videoPlayer.setSavePosition(true);
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        LayoutUtils.setLayoutParams(videoPlayer, ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        // Puts the back button below the status bar: top margin is status bar height plus 10dp,
        // left margin 10dp; it is hidden again once the detail loads, after which the player
        // controller's back callback handles leaving.
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) backButton.getLayoutParams();
        int margin = DensityUtil.dip2px(this, 10);
        frameLayoutParams.setMargins(margin, statusBarHeight + margin, 0, 0);
        backButton.setLayoutParams(frameLayoutParams);
        commentRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(layoutManager);
        backButton.setVisibility(View.VISIBLE);
        // Tapping reload on the loading view repeats the detail request.
        loadingView.setOnReLoadClickListener(this::loadDubDetail);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finishPage();
    }

    private void bindListeners() {
        //滚动
        tabAutoScroll = true;
        // SNAP_TO_START makes a smooth scroll stop with the target item's top aligned to the
        // list's top, so a tab's section starts at the top.
        smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            // A false flag here means the scroll listener made this selection; the flag is
            // restored and nothing scrolls. Otherwise it is a user tap: the flag is cleared so the
            // scroll listener stays quiet until the list is idle or 500 ms pass.
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                if (!tabAutoScroll) {
                    tabAutoScroll = true;
                    return;
                }

                int position = tab.getPosition();
                tabAutoScroll = false;
                scrollToTab(position);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            // Reselecting the current tab scrolls to its section again.
            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                int position = tab.getPosition();
                tabAutoScroll = false;
                scrollToTab(position);
            }
        });

        commentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Maps the first visible position to a tab; -1 (no items) or a position past the last
            // tab clamps to the last tab, so with 3 tabs a first visible position of 7 selects tab
            // 2; the flag is cleared before select() so onTabSelected does not scroll back.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (tabAutoScroll) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    if (currentTabIndex == position) {
                        return;
                    }
                    if (position >= tabLayout.getTabCount() || position <= -1) {
                        // 超出Tab数量时定位到最后一个Tab
                        position = tabLayout.getTabCount() - 1;
                        if (currentTabIndex == position) {
                            return;
                        }
                    }
                    XTabLayout.Tab newTab = tabLayout.getTabAt(position);
                    if (newTab == null) {
                        return;
                    }
                    currentTabIndex = position;
                    if (!newTab.isSelected()) {
                        tabAutoScroll = false;
                        newTab.select();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll, including the smooth scroll from scrollToTab, re-enables syncing
                // once the list settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tabAutoScroll = true;
                }
            }
        });
    }

    /**
     * Jumps to position 15 first only when the first visible item is more than 30 below the
     * target: first 50 and target 1 gives 49, so it jumps then glides to 1; scrolling down gives a
     * negative gap and no jump. Syncing is re-enabled 500 ms later even if no idle state is
     * reported.
     */
    public void scrollToTab(int position) {
        if (layoutManager.findFirstVisibleItemPosition() - position > 30) {
            //如果要滑动的tab与当前显示的第一个item的position间距大于30，则先快速滑到第15个position位置
            commentRecycler.scrollToPosition(15);
        }

        //然后平滑滚动到目标位置
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
        currentTabIndex = position;

        handler.postDelayed(this::enableTabAutoScroll, 500);
    }

    private void enableTabAutoScroll() {
        tabAutoScroll = true;
    }

    /*
     * 加载作品详情页
     */
    private void loadDubDetail() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("dubId", dubId);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/v2/selectDubById", handler, 1, true, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 加载第一页评论
     */
    private void loadComments() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            commentPage = 1;
            apiResponse.putInt("pageno", 1);
            apiResponse.putInt("pagerows", 14);
            apiResponse.put("dubId", dubId);
            apiResponse.put("sort", 2);
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/dubCommentList", handler, 2, false, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 (author's other dubs): an empty list triggers the recommended-video request when the
     * "custom_push" preference is true (default true), otherwise the strip is shown; type 1 shows
     * any non-null list, even an empty one; non-OK codes show a login popup or the server message.
     */
    private void onMoreVideosLoaded(String result, int type) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_OK.equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList();
            if (type == 0) {
                if (list == null || list.isEmpty()) {
                    if (SPUtils.getInstance().getBoolean("custom_push", true)) {
                        likeVideo();
                    }
                } else {
                    showMoreVideos(list, 0);
                }
            } else {
                if (list != null) {
                    showMoreVideos(list, 1);
                }
            }

        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this).show(commentRecycler);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Requests a video list keyed by the source videoId from the detail reply; the reply arrives
     * as flag 14 and is shown as type 1.
     */
    private void likeVideo() {
        ApiResponse apiResponse = new ApiResponse();
        String token = SettingUtil.getUserToken();
        try {
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            apiResponse.put("videoId", videoId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/v2/likeVideo", handler, 14, false, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only dubId and time with no token; the reply arrives as flag 13 and is handled as type
     * 0.
     */
    private void loadOtherDubs() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("dubId", dubId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/dub/selectUserOtherDub", handler, 13, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示更多类型的视频
    private void showMoreVideos(List<Map<String, Object>> list, int type) {
        if (moreVideoLayout != null) {
            return;
        }
        moreVideoType = type;
        ViewStub stub = headerView.findViewById(R.id.layout_more_videoItems_stub);
        View layout = stub.inflate();
        TextView videoTitleText = layout.findViewById(R.id.videoTitleText);
        TextView videoLinkText = layout.findViewById(R.id.videoLinkText);
        moreVideoLayout = layout.findViewById(R.id.moreVideoLayout);
        RecyclerView moreVideoRecycler = layout.findViewById(R.id.moreVideoRecycler);
        moreVideoLayout.setVisibility(View.VISIBLE);
        videoTitleText.setText(type == 0 ? "TA的作品" : "推荐视频");
        videoLinkText.setOnClickListener(this);
        moreVideoRecycler.setHasFixedSize(true);
        moreVideoRecycler.setNestedScrollingEnabled(false);
        moreVideoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        });
        VideoDetailMoreVideoAdapter adapter = new VideoDetailMoreVideoAdapter(this, list);
        adapter.setClickListener(this::playRelatedDub);
        moreVideoRecycler.setAdapter(adapter);
    }

    /*
     * 请求评论当前页数据
     */
    private void requestCommentPage(int flag) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putInt("pageno", commentPage);
            apiResponse.putInt("pagerows", 14);
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            apiResponse.put("dubId", dubId);
            apiResponse.put("sort", 2);
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/dubCommentList", handler, flag, false, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the empty state after a delete from the adapter's comment count; with none left
     * it shows the default empty message and hides the sofa action, and the more-videos strip is
     * shown only while there are no comments.
     */
    private void updateEmptyState() {
        if (commentAdapter.getCommentCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
            emptyCommentLayout.setVisibility(View.GONE);
            if (null != moreVideoLayout) {
                moreVideoLayout.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyCommentLayout.setVisibility(View.VISIBLE);
            if (null != moreVideoLayout) {
                moreVideoLayout.setVisibility(View.VISIBLE);
            }

            emptyIcon.setImageResource(2131558671);
            emptyText.setText("地球转得好慢，因为缺了您的评论~");
            emptyActionText.setVisibility(View.GONE);
        }
    }

    /**
     * First-page handler: total comes from "rowsall", and when it is 0 on page one the "sofa"
     * value picks the empty prompt, with the rule text stored when sofa is 1.
     */
    private void onCommentListLoaded(String result) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList();
            int total = (int) response.getTotalRows("rowsall");
            if (list != null) {
                if (total == 0) {
                    if (commentPage == 1) {
                        int sofa = (int) response.getValue("sofa", 0);
                        setSofaState(sofa);
                        if (sofa == 1) {
                            ruleText = (String) response.getValue("rule", "");
                        }
                    }
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // Load-more stays enabled only after a full page of 14 rows.
                int size = list.size();
                refreshLayout.setEnableLoadmore(size >= 14);
                refreshLayout.setAutoLoadMore(size >= 14);
                // Long-press and like listeners are attached on each first-page load, then the
                // rows replace whatever the adapter held and the more-videos request goes out.
                commentAdapter.setLongPressListener(this::showCommentMenu);
                commentAdapter.setReplyListener((position, id) -> praiseComment(position, id));
                commentAdapter.replaceComments(list);
                loadOtherDubs();
                if (size == 0) {
                    emptyCommentLayout.setVisibility(View.VISIBLE);
                    loadOtherDubs();
                } else {
                    emptyCommentLayout.setVisibility(View.GONE);
                }
                if (commentAdapter != null) {
                    commentAdapter.showBottomView(size < 14);
                }
            }
            // The total is written to the count text and to the last tab, which is the comments
            // tab whether or not the expert-review tab was inserted.
            commentCountText.setText("评论(" + total + ")");
            int tabCount = tabLayout.getTabCount();
            if (tabCount <= 0) {
                return;
            }
            XTabLayout.Tab tab = tabLayout.getTabAt(tabCount - 1);
            if (tab == null) {
                return;
            }
            tab.setText( "评论(" + total + ")");
        } else {
            ToastUtil.show(this, 2131755510);
        }
    }

    /**
     * Reload handler used after publishing: it parses the reply like the first page but does not
     * attach listeners or request more videos, and it shows the more-videos strip only while the
     * list is empty.
     */
    private void onCommentPageLoaded(String result) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList();
            int total = (int) response.getTotalRows("rowsall");
            if (total == 0) {
                if (commentPage == 1) {
                    int sofa = (int) response.getValue("sofa", 0);
                    setSofaState(sofa);
                    if (sofa == 1) {
                        ruleText = (String) response.getValue("rule", "");
                    }
                }
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            // A null list counts as zero rows and is still passed to replaceComments.
            int size = list == null ? 0 : list.size();
            refreshLayout.setEnableLoadmore(size >= 14);
            refreshLayout.setAutoLoadMore(size >= 14);
            commentAdapter.replaceComments(list);
            if (commentAdapter != null) {
                commentAdapter.showBottomView(size < 14);
            }
            if (size == 0) {
                emptyCommentLayout.setVisibility(View.VISIBLE);
                if (null != moreVideoLayout) {
                    moreVideoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                emptyCommentLayout.setVisibility(View.GONE);
                if (null != moreVideoLayout) {
                    moreVideoLayout.setVisibility(View.GONE);
                }
            }
            commentCountText.setText("评论" + "(" + total + ")");
        } else {
            ToastUtil.show(this, 2131755510);
        }
    }

    /**
     * Sofa 1 shows the reward prompt and a clickable action that opens the saved rule text; any
     * other value restores the default empty message and hides the action.
     */
    private void setSofaState(int sofa) {
        if (sofa == 1) {
            emptyIcon.setImageResource(2131558484);
            emptyText.setText("抢沙发 得积分");
            emptyActionText.setVisibility(View.VISIBLE);
            emptyActionText.setOnClickListener(this);
        } else {
            emptyIcon.setImageResource(2131558671);
            emptyText.setText("地球转得好慢，因为缺了您的评论~");
            emptyActionText.setVisibility(View.GONE);
        }
    }

    //点赞
    private void praiseDub() {
        String token = SettingUtil.getUserInfo(this).getUserToken();
        if (!TextUtils.isEmpty(token)) {
            try {
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.put("token", token);
                apiResponse.put("dubId", dubId);
                apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
                HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/v2/dubPraise", handler, 4, getCreateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (null != videoPlayer && videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
            new LoginPopupWindow(this).show(commentRecycler);
        }
    }

    /**
     * Parses the detail reply; on code "0000" it fills the header, derives follow and comment
     * rules, builds the adapter's header rows, requests page one and starts playback.
     */
    private void onDubDetailLoaded(String result) {
        hideLoading();
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> items = new ArrayList<>();
            // Missing keys fall back to defaults: praise count "0", sex "0", fans 0, strings "",
            // play count 1; a createTime of 0 hides the publish-time line.
            long uploadTime = response.getValue("createTime") == null ? 0 : (long) response.getValue("createTime");
            praiseCount = response.getValue("praiseCount") == null ? "0" : response.getValue("praiseCount").toString();
            String level_icon = response.getValue("level_icon") == null ? "" : response.getValue("level_icon").toString();
            String signature = response.getValue("signature") == null ? "" : response.getValue("signature").toString();
            String sex = response.getValue("sex") == null ? "0" : response.getValue("sex").toString();
            int fansCount = response.getValue("fansCount") == null ? 0 : (int) response.getValue("fansCount");
            headPicture = response.getValue("headPicture") == null ? "" : response.getValue("headPicture").toString();
            videoPath = response.getValue("videoPath") == null ? "" : response.getValue("videoPath").toString();
            coverPath = response.getValue("coverPath") == null ? "" : response.getValue("coverPath").toString();
            userName = response.getValue("userName") == null ? "" : response.getValue("userName").toString();
            videoName = response.getValue("videoName") == null ? "" : response.getValue("videoName").toString();
            praiseStatus = response.getValue("praiseIden") == null ? "" : response.getValue("praiseIden").toString();
            videoId = response.getValue("videoId") == null ? "" : response.getValue("videoId").toString();
            List<Map<String, Object>> salesRank = response.getValue("sales") == null ? new ArrayList<>() : (List<Map<String, Object>>) response.getValue("sales");
            authorId = response.getValue("createId").toString();
            int playCount = response.getOrDefault("playCount", 1);
            int showCardStatus = response.getOrDefault("authType", 0);
            String faceScore = response.getOrDefault("score", "");
            String faceSurround = response.getOrDefault("faceSurround", "");
            // A non-empty "score" adds the expert review card as a star row and inserts its tab at
            // index 1.
            if (!TextUtils.isEmpty(faceScore)) {
                // 显示高手点评
                View faceView = LayoutInflater.from(this).inflate(2131493322, null);
                commentAvatar = faceView.findViewById(R.id.iv_head_picture);
                commentUserNameText = faceView.findViewById(R.id.tv_user_name);
                commentScoreText = faceView.findViewById(R.id.tv_comment_score);
                commentText = faceView.findViewById(R.id.tv_comment_content);
                voicePlayLayout = faceView.findViewById(R.id.voicePlayLayout);
                commentDurationText = faceView.findViewById(R.id.timeText);
                voiceAnimView = faceView.findViewById(R.id.voiceAnimView);
                String commentHeadPicture = response.getOrDefault("commentHeadPicture", "");
                String commentUserName = response.getOrDefault("commentUserName", "");
                String content = response.getOrDefault("commentText", "");
                commentFilePath = response.getOrDefault("commentFilePath", "");
                String commentUserId = response.getOrDefault("commentUserId", "");

                LayoutUtils.setLayoutWidth(faceView.findViewById(R.id.topLayout), ScreenUtils.getScreenWidth());

                commentScoreText.setText(faceScore);
                GlobalUtil.imageLoadRoundPic(commentAvatar, "https://media.dubshow.example" + commentHeadPicture);
                commentUserNameText.setText(commentUserName);
                if (!TextUtils.isEmpty(content)) {
                    commentText.setText(content);
                    commentText.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(commentFilePath)) {
                    // The duration is rounded to whole seconds: 1900 ms shows 2″, and the 1000 ms
                    // default shows 1″. The voice row is only shown and made clickable when a file
                    // path exists.
                    long millisecond= response.getOrDefault("commentFileLength", 1000L);
                    int second = Math.round(millisecond / 1000f);
                    commentDurationText.setText(String.format(Locale.CHINESE,"%d″", second));
                    commentDurationText.setVisibility(View.VISIBLE);
                    voicePlayLayout.setVisibility(View.VISIBLE);
                    voicePlayLayout.setOnClickListener(this);
                }
                commentAvatar.setOnClickListener(view -> openCommentUser(commentUserId, view));
                commentAdapter.setStarView(faceView);
                HashMap<String, Object> starCommentItem = new HashMap<>();
                starCommentItem.put("type", "TYPE_STAR_COMMENT");
                items.add(starCommentItem);
                tabLayout.addTab(tabLayout.newTab().setText("高手点评"), 1);
            } else {
                // Without a review, the author sees an invite-comment tip when "commentStatus" is
                // empty; the stub inflates into commentTipView, which onInviteCommentEvent can
                // hide.
                String commentStatus = response.getOrDefault("commentStatus", "");
                if (authorId.equals(SettingUtil.getUserId()) && TextUtils.isEmpty(commentStatus)) {
                    ViewStub stub = headerView.findViewById(R.id.layout_comment_tips_stub);
                    commentTipView = stub.inflate();
                    TextView tipsText = commentTipView.findViewById(R.id.inviteCommentText);
                    tipsText.setOnClickListener(this);
                }
            }
            // The back button is hidden here; leaving now goes through the player controller's
            // back callback.
            backButton.setVisibility(View.GONE);
            avatarView.loadAllImagesNoScheme(headPicture, level_icon, faceSurround);
            praiseCountText.setText(TextUtil.intFormatFloat2(Integer.parseInt(praiseCount)));
            userNameText.setText(userName);
            playCountText.setText(String.format("播放数：%s次", TextUtil.intFormatFloat2(playCount)));
            fansText.setText("已经有" + fansCount + "人关注" + userName);
            // Sex "1" picks one gender icon and any other value the other; authType 1 and 2 add
            // different right-hand badges to the name, other values none.
            if (sex.equals("1")) {
                genderIcon.setImageResource(2131558739);
            } else {
                genderIcon.setImageResource(2131558737);
            }

            if (showCardStatus == 1) {
                GeneralUtils.drawableRight(userNameText, 2131558673);
            } else if (showCardStatus == 2) {
                GeneralUtils.drawableRight(userNameText, 2131558464);
            }

            if (TextUtils.isEmpty(signature)) {
                signatureText.setVisibility(View.GONE);
            } else {
                signatureText.setText(signature);
            }
            if (uploadTime != 0) {
                publishTimeText.setText(String.format("发布于：%s", DateUtil.format3(uploadTime, "yyyy年MM月dd日")));
                publishTimeText.setVisibility(View.VISIBLE);
            } else {
                publishTimeText.setVisibility(View.GONE);
            }
            // Matches the like icon and count colour to praiseStatus, using the same resources the
            // like reply and animation use.
            if ("0".equals(praiseStatus)) {
                //已点赞
                praiseCountText.setTextColor(getResources().getColor(com.tencent.qcloud.tuicore.R.color.red_ff4954));
                praiseIcon.setBackgroundResource(2131230885);
            } else if ("1".equals(praiseStatus)) {
                //未点赞
                praiseCountText.setTextColor(getResources().getColor(2131099700));
                praiseIcon.setBackgroundResource(2131230873);
            }

            // The author can always comment; for others the follow reply fields decide. Permit -1
            // forbids, 0, 1 and 3 allow, and 2 allows only when isFollow is "0"; for example
            // permit 2 with isFollow "1" leaves commentAllowed at its prior value (false on a
            // fresh page) until a follow reply; unlisted permits also leave it unchanged.
            if (authorId.equals(SettingUtil.getUserId())) {
                followButton.setVisibility(View.GONE);
                commentAllowed = true;
            } else {
                followButton.setVisibility(View.VISIBLE);
                String followStatus = response.getOrDefault("isFollow", "1");
                if ("0".equals(followStatus)) {
                    followButton.setSelected(true);
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(2131231013);
                } else if ("1".equals(followStatus)) {
                    followButton.setSelected(false);
                    followButton.setText("+关注");
                    followButton.setBackgroundResource(2131231007);
                }

                // Any "blacklist" value forces permit -1 and forbids commenting.
                if (response.getValue("blacklist") == null) {
                    commentPermit = response.getOrDefault("commentPermit", 0);
                    switch (commentPermit) {
                        case -1:
                            commentAllowed = false;
                            break;
                        case 2:
                            if ("0".equals(followStatus)) {
                                commentAllowed = true;
                            }
                            break;
                        case 3:
                            commentAllowed = true;
                            break;
                        case 0:
                        case 1:
                            commentAllowed = true;
                            break;
                    }
                } else {
                    commentPermit = -1;
                    commentAllowed = false;
                }
            }

            String remark = response.getValue("remark") == null ? "" : response.getValue("remark").toString();
            TextView remarkText = headerView.findViewById(R.id.authorRemarkText);
            if (!TextUtils.isEmpty(remark)) {
                remarkText.setText(remark);
                remarkText.setVisibility(View.VISIBLE);
            } else {
                remarkText.setVisibility(View.GONE);
            }

            List<HashMap<String, Object>> rules = response.getValue("rules") == null ? null : (List<HashMap<String, Object>>) response.getValue("rules");
            showRules(rules);
            // The rank list opens another detail page on tap; the empty-comment layout is shown
            // here only when rank data exists, and comment replies later set it again.
            if (salesRank != null && salesRank.size() != 0) {
                rankRecycler.setHasFixedSize(true);
                rankRecycler.setNestedScrollingEnabled(false);
                rankRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                DubVideoRankRcvAdapter adapter = new DubVideoRankRcvAdapter(this, salesRank);
                adapter.setListener(new StringClickListener() {
                    @Override
                    public void onClick(String data) {
                        startActivity(UserDubVideoDetailActivity.createIntent(UserDubVideoDetailActivity.this, data));
                    }
                });
                rankRecycler.setAdapter(adapter);
                emptyCommentLayout.setVisibility(View.VISIBLE);
            } else {
                emptyCommentLayout.setVisibility(View.GONE);
            }

            avatarView.setOnClickListener(this);
            followButton.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            commentBar.setOnClickListener(this);
            rankText.setOnClickListener(this);
            originVideoText.setOnClickListener(this);

            // Header rows are an optional star row followed by TYPE_NO_COMMENT; they are given as
            // header data and appended to the adapter data before the adapter is attached, and
            // only then are comments requested and playback started.
            HashMap<String, Object> item = new HashMap<>();
            item.put("type", "TYPE_NO_COMMENT");
            items.add(item);
            commentAdapter.setHeaderData(items);
            commentAdapter.getData().addAll(items);
            commentRecycler.setAdapter(commentAdapter);
            loadComments();
            // The presence of "subTitles" selects the subtitle-capable controller; otherwise plain
            // playback is used.
            List<HashMap<String, Object>> subTitles = (List<HashMap<String, Object>>) response.getValue("subTitles");
            if (null == subTitles) {
                playVideo("https://media.dubshow.example" + videoPath, videoName);
            } else {
                playVideoWithSubtitles("https://media.dubshow.example" + videoPath, videoName, subTitles);
            }
        } else {
            // Any code other than "0000" is treated as a deleted work and the page closes.
            ToastUtil.show(this, "配音已被作者删除！");
            finish();
        }
    }

    /**
     * Null or single-entry lists show nothing; otherwise the rank container is shown and refilled.
     */
    private void showRules(List<HashMap<String, Object>> rules) {
        if (rules == null || rules.size() == 1) {
            return;
        }
        //把laayout容器显示出来
        headerView.findViewById(R.id.rankTopLayout).setVisibility(View.VISIBLE);
        FrameLayout layout = headerView.findViewById(R.id.rank_top_frameLayout);
        layout.removeAllViews();
        // Two entries use a single-person layout: every non-author entry writes into the same
        // views, so the last one is shown and its click target wins; for example [author, B] shows
        // B.
        if (rules.size() == 2) {
            View rulesView = View.inflate(this, 2131493569, layout);
            for (int i = 0; i < rules.size(); i++) {
                HashMap<String, Object> item = rules.get(i);
                String userId = item.get("userId") == null ? "" : item.get("userId").toString();
                if (authorId.equals(userId)) {
                    continue; // 过滤作者自身的排名信息
                }
                String userPic = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
                String rule = item.get("ruleName") == null ? "" : item.get("ruleName").toString();
                String userName = item.get("userName") == null ? "" : item.get("userName").toString();
                String signature = item.get("signature") == null ? "" : item.get("signature").toString();
                CircleImageView avatarView = rulesView.findViewById(2131297117);
                TextView nameText = rulesView.findViewById(R.id.userNameText);
                TextView ruleText = rulesView.findViewById(2131298436);
                TextView signText = rulesView.findViewById(R.id.signText);
                GlobalUtil.imageLoad(avatarView, "https://media.dubshow.example" + userPic);
                ruleText.setText("/" + rule);
                nameText.setText(userName);
                if (TextUtils.isEmpty(signature)) {
                    signText.setVisibility(View.GONE);
                } else {
                    signText.setText(signature);
                    signText.setVisibility(View.VISIBLE);
                }
                rulesView.setOnClickListener(view -> openUserHome(userId, view));
            }
        } else if (rules.size() == 3) {
            View rulesView = View.inflate(this, 2131493570, layout);
            int index = 0;
            for (int i = 0; i < rules.size(); i++) {
                HashMap<String, Object> item = rules.get(i);
                String userId = item.get("userId") == null ? "" : item.get("userId").toString();
                if (authorId.equals(userId)) {
                    continue; // 过滤作者自身的排名信息
                }
                String userPic = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
                String rule = item.get("ruleName") == null ? "" : item.get("ruleName").toString();
                String userName = item.get("userName") == null ? "" : item.get("userName").toString();
                if (index == 0) {
                    CircleImageView avatarView = rulesView.findViewById(R.id.portraitView);
                    TextView nameText = rulesView.findViewById(R.id.userNameText);
                    TextView ruleText = rulesView.findViewById(R.id.ruleText);
                    GlobalUtil.imageLoad(avatarView, "https://media.dubshow.example" + userPic);
                    ruleText.setText(rule);
                    nameText.setText(userName);

                    String finalUserId = userId;
                    rulesView.findViewById(R.id.leftRuleLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(OtherPeopleHomePageActivity.buildIntent(UserDubVideoDetailActivity.this, finalUserId, SettingUtil.getUserInfo(MyApplication.getContext()).getUserid()));
                        }
                    });
                    index++;
                } else {
                    CircleImageView avatarView = rulesView.findViewById(R.id.portraitView2);
                    TextView nameText = rulesView.findViewById(R.id.userNameText2);
                    TextView ruleText = rulesView.findViewById(R.id.ruleText2);
                    GlobalUtil.imageLoad(avatarView, "https://media.dubshow.example" + userPic);
                    ruleText.setText(rule);
                    nameText.setText(userName);
                    String finalUserId = userId;
                    rulesView.findViewById(R.id.rightRuleLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(OtherPeopleHomePageActivity.buildIntent(UserDubVideoDetailActivity.this, finalUserId, SettingUtil.getUserInfo(MyApplication.getContext()).getUserid()));
                        }
                    });
                }
            }
        }
        // Sizes other than 2 or 3 (for example 0 or 4) still show the container with an empty
        // frame.
        layout.setVisibility(View.VISIBLE);
    }

    private void openUserHome(String userId, View view) {
        startActivity(OtherPeopleHomePageActivity.buildIntent(this, userId, SettingUtil.getUserInfo(MyApplication.getContext()).getUserid()));
    }

    /**
     * Back first leaves full screen or the tiny window when the player reports success, and
     * leaving the page only happens when neither applies.
     */
    private void finishPage() {
        if (null != videoPlayer) {
            if (videoPlayer.isFullScreen()) {
                if (videoPlayer.exitFullScreen()) {
                    return;
                }
            }
            if (videoPlayer.isTinyWindow()) {
                if (videoPlayer.exitTinyWindow()) {
                    return;
                }
            }
        }
        // Pages opened from a push open IndexActivity and finish instead of going back.
        if(fromPush) {
            startActivity(IndexActivity.newIntent(this, "", false));
            finish();
        }else{
            // The qualified super call is needed because onBackPressed is overridden to call
            // finishPage, so calling it unqualified would loop back here.
            UserDubVideoDetailActivity.super.onBackPressed();
        }
    }

    @Override
    public void initView() {
        setupContentViews();
    }

    @Override
    public void initData() {
        // Stops the app's play services before reading extras; the extras must be read before
        // setupContentViews sends dubId.
        MyApplication.getInstance().stopPlayServices(this);
        parseIntentExtras();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View view) {
        // Dispatches every click wired to this activity by view id; several actions first check
        // for a signed-in user id and show the login popup otherwise.
        switch (view.getId()) {
            case R.id.iv_close:
                finishPage();
                break;
            case R.id.followButton:
                // Follow requires a non-empty user id; otherwise the login popup is shown.
                String userId = SettingUtil.getUserInfo(this).getUserid();
                if (userId != null && !"".equals(userId)) {
                    followAuthor();
                } else {
                    new LoginPopupWindow(this).show(commentRecycler);
                }
                break;
            case R.id.praiseLayout:
                praiseDub();
                break;
            case R.id.shareLayout:
                shareDub();
                break;
            case R.id.commentBar:
                // Empty parent id and nickname open a top-level comment rather than a reply.
                String user_id = SettingUtil.getUserInfo(this).getUserid();
                if (user_id == null || "".equals(user_id)) {
                    ToastUtil.show(this, "请先登录~");
                    new LoginPopupWindow(this).show(commentRecycler);
                } else {
                    showCommentDialog("", "");
                }
                break;
            case R.id.rankText:
                startActivity(UserShowTimeActivity.newIntent(this, "videoName", videoName, "本篇排行"));
                break;
            case R.id.tv_play_times:
                startActivity(VideoDetailActivity.buildIntent(this,videoId));
                break;
            case R.id.videoLinkText:
                // Opens the author's home for the author's other dubs, or video search for
                // recommended videos.
                if (moreVideoType == 0) {
                    OtherPeopleHomePageActivity.start(this, authorId, SettingUtil.getUserId());
                } else {
                    BaseVideoSearchActivity.launch(this, "video", null, null);
                }
                break;
            case R.id.emptyActionText:
                // Only acts when a sofa rule text was saved from the first comment page.
                if (!TextUtils.isEmpty(ruleText)) {
                    BasePromptActivity.startWithContent(this, 2131493502, "抢沙发规则说明", ruleText);
                }
                break;
            case R.id.riv_author_avatar:
                startActivity(OtherPeopleHomePageActivity.buildIntent(this, authorId, SettingUtil.getUserInfo(this).getUserid()));
                break;
            case R.id.voicePlayLayout:
                //点击语音播放语音评论
                if (null != videoPlayer && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                if (musicPlayer == null) {
                    musicPlayer = MusicPlayerUtils.getInstance();
                    musicPlayer.setOnPlayStartListener(this);
                    musicPlayer.setOnPlayFinishListener(this);
                }
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                    voiceAnimView.cancelAnimation();
                    voiceAnimView.setImageResource(2131558824);
                } else {
                    musicPlayer.initMediaPlayer("https://media.dubshow.example" + commentFilePath, 0, false);
                }
                break;
            case R.id.inviteCommentText:
                // The first tap stores the "commentTips" flag and shows an explanation dialog
                // whose confirm opens the invitation page; later taps open it directly.
                if (SPUtils.getInstance().getBoolean("commentTips", false)) {
                    // 已显示过评论提示， 则直接跳转去通知评论
                    InvitationToCommentActivity.start(this, dubId);
                } else {
                    SPUtils.getInstance().put("commentTips", true);
                    GeneralUtils.showSingleDialog(this, GeneralUtils.getString(2131755679), "我知道了", this::onInviteCommentConfirm);
                }
                break;
            default:
                break;
        }
    }

    private void onInviteCommentConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        InvitationToCommentActivity.start(this, dubId);
    }

    /**
     * Fills the share model from fields set by the detail reply; only the video path gets the
     * media host prefix here.
     */
    private void shareDub() {
        DubShareModel model = new DubShareModel();
        model.setUserName(userName);
        model.setCoverPath(coverPath);
        model.setVideoName(videoName);
        model.setDubId(dubId);
        model.setHeadPicture(headPicture);
        model.setVideoPath("https://media.dubshow.example" + videoPath);
        ShareSdkUtil.showShare(this, model, shareLayout);
    }

    /*
     * 点赞动画效果
     */
    private void playPraiseAnimation() {
        praiseAnimView.removeAllAnimatorListeners();

        LottieComposition composition = LottieCompositionFactory.fromAssetSync(this, "praise.json").getValue();
        if (composition != null) {
            praiseAnimView.setComposition(composition);
            praiseAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    praiseCountText.setTextColor(getResources().getColor(com.tencent.qcloud.tuicore.R.color.red_ff4954));
                    praiseIcon.setBackgroundResource(2131230885);
                    praiseIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    praiseAnimView.setVisibility(View.GONE);
                    praiseIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    praiseAnimView.setVisibility(View.GONE);
                    praiseIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            praiseAnimView.setVisibility(View.VISIBLE);
            praiseAnimView.setProgress(0f);
            praiseAnimView.playAnimation();
        }
    }

    /**
     * Receives the composition from the asynchronous asset load and replays it from frame 0; a
     * null composition is ignored.
     */
    private void setVoiceComposition(LottieComposition animationComposition) {
        if (null != animationComposition) {
            voiceAnimView.cancelAnimation();
            voiceAnimView.setComposition(animationComposition);
            voiceAnimView.setFrame(0);
            voiceAnimView.playAnimation();
        }
    }

    /**
     * Loads the asset asynchronously; setVoiceComposition runs once parsing completes.
     */
    private void loadLottieAsset(String assetName) {
        try {
            LottieCompositionFactory.fromAsset(this, assetName)
                    .addListener(this::setVoiceComposition);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plays through the video cache's proxy URL with the IJK player; the recommend button appears
     * only when the "canDubRecommend" preference is true, and a toast warns when not on Wi-Fi.
     */
    private void playVideo(String videoPath, String videoTitle) {
        if (null != videoPlayer) {
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            String proxyUrl = MyApplication.getVideoCache(MyApplication.getContext()).getProxyUrl(videoPath, true);
            videoPlayer.setUp(proxyUrl, null);
            TxVideoPlayerController controller = new TxVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
            boolean canRecommend = (Boolean) SPUtils.getParam(this, "canDubRecommend", false);
            if (canRecommend) {
                controller.showRecommendView(true);
            }
            controller.setShareBtnText("下载");
            controller.setTitle(videoTitle);
            controller.setCanDownLoad(true);
            // Download and share both go through checkDownloadPermission, which leads to the
            // download dialog; back goes through finishPage.
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void backActivity() {
                    finishPage();
                }

                @Override
                public void downLoad() {
                    checkDownloadPermission();
                }

                @Override
                public void share() {
                    checkDownloadPermission();
                }

                @Override
                public void recommend() {
                    onRecommendClick();
                }
            });
            if (!TextUtils.isEmpty(coverPath)) {
                GlobalUtil.imageLoadNoDefault(controller.imageView(), "https://media.dubshow.example" + coverPath);
            }
            videoPlayer.setController(controller);
            videoPlayer.start();
            if (!NetworkUtils.isWifiConnected(MyApplication.getContext())) {
                ToastUtil.show(this, "当前处于移动网络!");
            }
        }
    }

    /**
     * Same setup as playVideo but with the subtitle controller.
     */
    private void playVideoWithSubtitles(String videoPath, String videoTitle, List<HashMap<String, Object>> subTitles) {
        if (null != videoPlayer) {
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            String proxyUrl = MyApplication.getVideoCache(MyApplication.getContext()).getProxyUrl(videoPath, true);
            videoPlayer.setUp(proxyUrl, null);

            DiyVideoPlayerController controller = new DiyVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
            boolean canRecommend = (Boolean) SPUtils.getParam(this, "canDubRecommend", false);
            if (canRecommend) {
                controller.showRecommendView(true);
            }
            controller.setShareBtnText("下载");
            controller.setTitle(videoTitle);
            controller.setCanDownLoad(true); //下载功能
            // A Gson round trip turns the list of maps into a typed List<DiySubTitle> by matching
            // JSON field names.
            Gson gson = new Gson();
            String jsonString = gson.toJson(subTitles);
            java.lang.reflect.Type type = new TypeToken<List<DiySubTitle>>() {
            }.getType();
            List<DiySubTitle> subTitle = gson.fromJson(jsonString, type);
            controller.setDiyPlay(true, subTitle);
            controller.setClickListener(new DiyVideoPlayerController.OnPlayerListener() {
                @Override
                public void backActivity() {
                    finishPage();
                }

                @Override
                public void downLoad() {
                    checkDownloadPermission();
                }

                @Override
                public void share() {
                    checkDownloadPermission();
                }

                @Override
                public void recommend() {
                    onRecommendClick();
                }
            });
            videoPlayer.setController(controller);
            videoPlayer.start();
            if (!NetworkUtils.isWifiConnected(MyApplication.getContext())) {
                ToastUtil.show(this, "当前处于移动网络!");
            }
        }
    }

    /**
     * Releases the player, stops the voice, drops every pending Handler message and delayed task
     * (such as enableTabAutoScroll and showInputMethod) and cancels a running like animation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != videoPlayer) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (null != musicPlayer) {
            musicPlayer.stop();
        }
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeCallbacksAndMessages(null);
        }
        if (praiseAnimView != null && praiseAnimView.isAnimating()) {
            praiseAnimView.removeAllAnimatorListeners();
            praiseAnimView.cancelAnimation();
        }
    }

    /**
     * Pauses playback whenever the page leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != videoPlayer) {
            videoPlayer.pause();
            paused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Releases the player and resets the voice animation to its static icon when the page is no
     * longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != videoPlayer) {
            videoPlayer.releasePlayer();
            paused = true;
        }
        if (null != voiceAnimView) {
            voiceAnimView.cancelAnimation();
            voiceAnimView.setImageResource(2131558824);
        }
    }

    //配音作品视频的相关推荐
    private void playRelatedDub(String dubId) {
        if (null != videoPlayer) {
            videoPlayer.release();
        }
        if(moreVideoType == 0) {
            UserDubVideoDetailActivity.start(this, dubId);
        }else{
            VideoDetailActivity.startVideoDetail(this, dubId);
        }
    }

    private void openCommentUser(String userId, View view) {
        OtherPeopleHomePageActivity.start(this, userId, SettingUtil.getUserId());
    }

    //评论点赞
    private void praiseComment(int position, String commentId) {
        if (!TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserid())) {
            ApiRequests.praiseDubComment(position, commentId, handler, 10);
        } else {
            ToastUtil.show(this, "你还没有登录，请先登录~");
            new LoginPopupWindow(this).show(commentRecycler);
        }
    }


    //关注
    public void followAuthor() {
        ApiRequests.focusUserDefault(handler, authorId, 3);
    }

    /*
     * 评论操作菜单
     */
    public void showCommentMenu(String userId, String commentId, int position) {
        String sUserId = SettingUtil.getUserId();
        boolean isMyComment = false;
        if (userId.equals(sUserId) || authorId.equals(sUserId)) {
            isMyComment = true;
        }
        View contentView = View.inflate(this, 2131493748, null);

        TextView reportText = contentView.findViewById(R.id.report_tv);
        TextView deleteText = contentView.findViewById(R.id.delete_tv);
        TextView cancelText = contentView.findViewById(R.id.cancel_tv);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(2131821342);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(UserDubVideoDetailActivity.this, 1.0f);
            }
        });
        if (isMyComment) {
            reportText.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setText("删除");
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    deleteComment(commentId, position);
                }
            });
        } else {
            reportText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            reportText.setText("举报");
            reportText.setTextColor(GeneralUtils.getColors(2131099690));
            reportText.setOnClickListener(v -> reportComment(popupWindow, commentId, v));
        }
        cancelText.setOnClickListener(v -> dismissPopupWindow(popupWindow, v));
        popupWindow.showAtLocation(commentRecycler, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.5f);
    }

    /**
     * The position travels with the request so the delete reply (flag 9) can remove that row.
     */
    private void deleteComment(String commentId, int position) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("commentId", commentId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/deleteDubComment", handler, 9, position, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the menu first; reporting needs a signed-in user, otherwise the login popup is
     * shown.
     */
    private void reportComment(PopupWindow popupWindow, String commentId, View view) {
        popupWindow.dismiss();
        String userId = SettingUtil.getUserId();
        if (TextUtils.isEmpty(userId)) {
            new LoginPopupWindow(this).show(commentRecycler);
        } else {
            DynamicReportActivity.start(this, commentId, 1);
        }
    }

    private static void dismissPopupWindow(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }


    /**
     * A non-empty nickname makes the dialog a reply; when commenting is not allowed the input is
     * disabled with a hint. It returns without showing if the dialog or its window is null, and
     * the keyboard opens 200 ms after showing.
     */
    public void showCommentDialog(String fatherId, String userNickName) {
        commentDialogBuilder = new DubCommentShowDialog.Builder(this, dubId);
        commentDialogBuilder.setReplay(!TextUtils.isEmpty(userNickName), userNickName);
        commentDialogBuilder.setCanComment(commentAllowed);
        commentDialogBuilder.setOnClickListener((dialog, msg) -> submitComment(fatherId, userNickName, dialog, msg));
        Dialog dialog = commentDialogBuilder.Create();
        if (dialog == null) {
            return;
        }
        if (!commentAllowed) {
            EditText commentEt = commentDialogBuilder.getEt();
            commentEt.setHint("该作者设置了评论限制，当前不可评论");
            commentEt.setEnabled(false);
        }
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.show();
        handler.postDelayed(this::showInputMethod, 200);
    }

    private void showInputMethod() {
        commentDialogBuilder.openInputMethod();
    }

    /**
     * Recommending needs a signed-in user and the "canDubRecommend" preference; confirming the
     * dialog sends the request.
     */
    private void onRecommendClick() {
        //推荐
        String userId = SettingUtil.getUserInfo(this).getUserid();
        if (TextUtils.isEmpty(userId)) {
            new LoginPopupWindow(this).show(commentRecycler);
        } else {
            boolean canRecommend = (Boolean) SPUtils.getParam(this, "canDubRecommend", false);
            if (canRecommend) {
                GeneralUtils.showToastDialog(this, "", getResources().getString(2131755543), "取消", "确定", this::onRecommendConfirm);
            } else {
                ToastUtil.showCenter(getApplicationContext(), "\uD83D\uDE25 您的等级不够~");
            }
        }
    }

    /**
     * Text is read from the builder; blank input keeps the dialog open, and a parent id adds the
     * reply fields before posting with flag 5.
     */
    private void submitComment(String fatherId, String userNickName, DubCommentShowDialog alert, String msg) {
        if (TextUtils.isEmpty(commentDialogBuilder.getText().trim())) {
            ToastUtil.show(UserDubVideoDetailActivity.this, "请输入评论内容");
            return;
        }
        alert.dismiss();
        String token = SettingUtil.getUserInfo(this).getUserToken();
        try {
            ApiResponse response = new ApiResponse();
            response.put("dubId", dubId);
            if (!TextUtils.isEmpty(fatherId)) {
                response.put("replyUserId", fatherId);
                response.put("replyUserName", userNickName);
            }
            response.put("token", token);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("commentText", commentDialogBuilder.getText());
            HttpUtil.sendPostEncode(response.build(), "https://api.dubshow.example/api/app/vshow/dubCommentSubmit", handler, 5, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the voice animation by loading its asset when playback begins.
     */
    @Override
    public void playStart(int position) {
        if (null != voiceAnimView) {
            loadLottieAsset("anim_voice_blue.json");
        }
    }

    /**
     * Stops the animation and restores the static icon when the voice ends.
     */
    @Override
    public void playFinish(int position) {
        if (null != voiceAnimView) {
            voiceAnimView.cancelAnimation();
            voiceAnimView.setImageResource(2131558824);
        }
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    /**
     * Hides the invite tip only for status 0 and only when the event's dub id matches this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteCommentEvent(InviteCommentEvent event) {
        int status = event.getStatus();
        if (status == 0) {
            // 已邀请评论, 那么隐藏提示layout
            if (commentTipView != null && dubId.equals(event.getDubId())) {
                commentTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-empty save path shows a dialog whose confirm opens the gallery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubDownloadEvent(DubDownloadFinishEvent event) {
        String savePath = event.getSavePath();
        if (!TextUtils.isEmpty(savePath)) {
            GeneralUtils.showToastDialog(this, "温馨提示", "作品视频下载成功，文件路径为:" + savePath + "。请打开系统相册查看视频，如果相册没找到视频请按上面的路径到手机存储空间查看！",
                    "知道了", "去相册查看", this::onOpenAlbumConfirm, UserDubVideoDetailActivity::onDismissClick);
        }
    }

    private static void onDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onOpenAlbumConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        openGallery();
    }

    /**
     * Tries the gallery app category first; when nothing resolves it falls back to viewing the
     * image store, with a toast if no app handles that either.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_GALLERY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShort("未找到相册应用!");
            }
        }
    }

    /**
     * Reuses this instance for a new dub: it re-reads extras, releases the player, clears the sofa
     * rule and rebuilds every view and request from scratch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseIntentExtras();
        if (null != videoPlayer) {
            videoPlayer.release();
            videoPlayer = null;
        }
        ruleText = "";
        setupContentViews();
    }

    /**
     * Downloads need a signed-in user; a true return from the storage check shows the dialog at
     * once, otherwise the permission callback shows it or explains the refusal.
     */
    private void checkDownloadPermission() {
        String userId = SettingUtil.getUserId();
        if (TextUtils.isEmpty(userId)) {
            new LoginPopupWindow(this).show(commentRecycler);
        } else {
            if (GeneralUtils.applyExternalStoragePower(this, "需要授权存储空间权限，用以存放下载的配音作品视频。", new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    showDownloadDialog();
                }

                @Override
                public void onDenied() {
                    GeneralUtils.showPermissionDialog(UserDubVideoDetailActivity.this, "需要授权存储空间权限，用以存放下载的配音作品视频。");
                }
            })) {
                showDownloadDialog();
            }
        }
    }


    private void showDownloadDialog() {
        GeneralUtils.showToastDialog(this, "下载到本地", "下载完成后可在内部存储/DCIM/Camera(相册)中查看。", "取消", "下载", this::onDownloadConfirm);
    }

    private void onDownloadConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestDownload();
    }

    private void onRecommendConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestRecommend();
    }

    /**
     * Asks the server for the file path with flag 12; failures building the request are only
     * logged.
     */
    private void requestDownload() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("dubId", dubId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/v2/dubDown", handler, 12, getCreateTime());
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * An OK reply with a path starts DubDownloadService with the full URL and a random file name;
     * a reward code shows the message and opens MyIntegralActivity only the first time, tracked by
     * a preference keyed by this class's simple name.
     */
    private void onDownloadResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_OK.equals(response.getCode())) {
            String path = response.getValue("filePath") == null ? "" : response.getValue("filePath").toString();
            if (!TextUtils.isEmpty(path)) {
                //这里开启服务
                Intent intent = new Intent(this, DubDownloadService.class);
                intent.putExtra("filePath", "https://media.dubshow.example" + path);
                intent.putExtra("fileName", GeneralUtils.getRandomName(videoName));
                intent.setAction("DubDownloadService.download");
                GeneralUtils.startService(this, intent);
            } else {
                ToastUtil.showToast("资源没找到，下载终止!");
            }
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            ToastUtil.showToast(2131756232);
            new LoginPopupWindow(this).show(commentRecycler);
        } else if (ApiResponse.CODE_REWARD.equals(response.getCode())) {
            ToastUtil.showLongToast(response.getMessage());
            String key = UserDubVideoDetailActivity.class.getSimpleName();
            //判断是否提示获取积分成果的dialog
            boolean showDialog = SPUtils.getInstance().getBoolean(key, false);
            if (!showDialog) {
                SPUtils.getInstance().put(key, true);
                MyIntegralActivity.start(this);
            }
        } else {
            ToastUtil.showToast(response.getMessage());
        }
    }

    /**
     * The pending toast appears right after the request is queued; the outcome arrives as flag 11.
     */
    private void requestRecommend() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("dubId", dubId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/hotDubRecommend", handler, 11, getCreateTime());
            ToastUtil.showToastCenter("推荐操作正在后台进行...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
