/*
 * Shows one feed post in detail (author header, text with an optional label link, image grid,
 * voice clip, praise avatars and a paged comment list) and lets the user praise, follow, collect,
 * share, report, comment on and delete it. Every network call passes the shared handler and a what
 * code, and handleMessage routes each reply on the main thread into code that updates shared state
 * such as followStatus, praiseFlag, praiseCount, commentCount and pageIndex, and then the views.
 * initData must run before initView and any request, because it sets context, which initView uses,
 * and dynamicId, which every request sends. When the page is left, notifyDynamicChanged posts
 * DynamicEvent messages on EventBus that carry the final follow and praise state, once the details
 * have loaded.
 */
package com.melnelix.z92waiyu.dynamic.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.DynamicEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.dynamic.adapter.DynamicDetailCommentListAdapter;
import com.melnelix.z92waiyu.dynamic.adapter.DynamicDetailPraiseListAdapter;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.SpanUtils;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearItemDecoration;
import com.melnelix.z92waiyu.view.customView.NineGridImageView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.dialog.CommentShowDialog;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;

import app.net.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

import api.ApiResponse;

/**
 * One listener object serves every clickable view, dispatched by view id in onClick. The page also
 * receives the music player's start and finish callbacks, which it uses to animate the voice icon.
 */
@SuppressLint("WrongConstant")
public class DynamicDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener, MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart {
    /**
     * getIntExtra returns this when the caller put no "dynamicId" extra, and readDynamicId
     * compares against it to detect that case.
     */
    private static final int EXTRA_DYNAMIC_INVALID = -1;

    /**
     * Read once from the launching intent. It is sent with the info, comment, praise, collect and
     * delete requests, and it goes into share messages and new praise entries.
     */
    public int dynamicId;
    /**
     * content, userName, headPicture and coverUrl are filled by handleDynamicInfoResult and later
     * reused to build the share message in performMenuAction.
     */
    public String content;
    /**
     * Relative path taken from the "voice" JSON. It is joined to the media host when playback
     * starts.
     */
    public String voicePath;
    /**
     * smallUrl of the first image. When it is empty, both share actions in performMenuAction do
     * nothing.
     */
    public String coverUrl;
    public String userName;
    public String headPicture;

    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView mainRecycler;
    public FrameLayout commentEntry;

    //********头部控件************
    public PortraitPendantImageView avatarView;
    public TextView nameText;
    public TextView dubButton;
    public TextView areaText;
    public LinearLayout areaLayout;
    public TextView signatureText;
    public TextView followButton;
    public TextView contentText;
    public NineGridImageView imageGrid;
    public TextView commentTitle;

    public LinearLayout praiseLayout;
    public RecyclerView praiseRecycler;
    public DynamicDetailPraiseListAdapter praiseAdapter;

    /**
     * Comment total shown in commentTitle. It comes from the info reply, is replaced by "rowsall"
     * after a new comment, and drops by one after a delete.
     */
    public int commentCount;
    public FrameLayout praiseContainer;
    public ImageView praiseIcon;
    public LottieAnimationView praiseAnimation;
    public TextView praiseCountText;

    public DynamicDetailCommentListAdapter commentAdapter;

    public View voiceView;
    public TextView durationText;
    public ImageView voicePlayIcon;
    public MusicPlayerUtils musicPlayer;

    public Context context;
    /**
     * Receives every request reply by what code: -1 failure, 0 unusable data, 1 details, 2 praise,
     * 3 collect, 4 new comment, 5 comment page, 6 delete post, 7 follow and 8 delete comment.
     * Replies other than -1 carry the response text in obj.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Network failure: the failure code in arg1 goes to NetRequestFailManager together
                // with the loading view. The pending load-more is finished so its footer does not
                // keep spinning.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    break;
                // The reply could not be used, so a format error toast is shown and load-more is
                // stopped as in the failure case.
                case 0:
                    ToastUtil.show(context, R.string.data_format_error);
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    break;
                //动态详情信息
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    String data = msg.obj.toString();
                    handleDynamicInfoResult(data);
                    break;
                //点赞
                case 2:
                    data = msg.obj.toString();
                    handlePraiseResult(data);
                    break;
                // collectStatus "0" means already collected, so success while it is "0" means the
                // collection was just removed. For example, "0" with a success reply becomes "1"
                // and shows the removal toast.
                case 3:
                    data = msg.obj.toString();
                    ApiResponse response = new ApiResponse(data);
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        //已收藏
                        if ("0".equals(collectStatus)) {
                            collectStatus = "1";
                            ToastUtil.show(context, "取消收录");
                        }else {//未收藏
                            collectStatus = "0";
                            ToastUtil.show(context, "收录成功");
                        }
                    }else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(response.getCode())){
                        ToastUtil.show(context, R.string.login_string);
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
                        loginPopupWindow.show(mainRecycler);
                    }else {
                        ToastUtil.show(context, "很遗憾，操作失败，请稍候重试~");
                    }
                    break;
                // A new comment was posted. The reply carries a fresh first page (sendComment asks
                // for 14 rows) and the total in "rowsall". The list is replaced and pageIndex goes
                // back to 1, so the next load-more asks for page 2.
                case 4:
                    data = msg.obj.toString();
                    response = new ApiResponse(data);
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        ToastUtil.show(context, "评论成功~");

                        // A missing list becomes empty, so setmData clears the old rows instead of
                        // receiving null.
                        List<Map<String, Object>> latestList = response.getDataList() == null ? new ArrayList<>() : response.getDataList();

                        // The cast expects the parsed total to be an Integer. Any other number
                        // type would throw here.
                        commentCount = (int) response.getRaw("rowsall");
                        commentTitle.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");

                        if(null != commentAdapter) {
                            commentAdapter.setmData(latestList);
                            pageIndex = 1;
                        }
                    }else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(response.getCode())){
                        ToastUtil.show(context, R.string.login_string);
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
                        loginPopupWindow.show(mainRecycler);
                    }else {
                        ToastUtil.show(context, "很遗憾，发表评论失败，请稍候重试~");
                    }
                    break;
                case 5:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    handleCommentListResult(msg.obj.toString());
                    break;
                // When the post is deleted, notifyDynamicChanged(true, true) posts the delete and
                // refresh events and closes the page.
                case 6:
                    data = msg.obj.toString();
                    response = new ApiResponse(data);
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        ToastUtil.show(context, "图文动态删除成功!");
                        notifyDynamicChanged(true, true);
                    } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(response.getCode())) {
                        ToastUtil.show(context, R.string.login_string);
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
                        loginPopupWindow.show(mainRecycler);
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                // "0" means followed and "1" means not followed, so a success flips between them.
                // For example, "1" becomes "已关注" with the gray shape and "0". An empty
                // followStatus matches neither branch and stays unchanged.
                case 7:
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(apiResponse.getCode())) {
                        if ("1".equals(followStatus)) {
                            followButton.setText("已关注");
                            followButton.setBackgroundResource(R.drawable.shape_gray_bright);
                            followStatus = "0";
                        } else if ("0".equals(followStatus)) {
                            followButton.setText("+关注");
                            followButton.setBackgroundResource(R.drawable.shape_btn_blue);
                            followStatus = "1";
                        }

                        // Under permit 2 only followers may comment, so canComment has to follow
                        // the new follow state. Unfollowing under permit 2 turns commenting off
                        // straight away.
                        if (commentPermit == 2) {
                            canComment = "0".equals(followStatus);
                        }
                    } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
                        ToastUtil.show(context, R.string.login_string);
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
                        loginPopupWindow.show(mainRecycler);
                    } else {
                        ToastUtil.show(context, "关注失败~");
                    }
                    break;
                case 8:
                    data = msg.obj.toString();
                    response = new ApiResponse(data);
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        ToastUtil.show(context, "删除评论成功!");

                        // arg1 is the adapter position that deleteComment passed in. After removal
                        // the title shows the server total less one.
                        int adapterPosition = msg.arg1;
                        if(null != commentAdapter) {
                            commentAdapter.removeData(adapterPosition);
                            commentCount--;
                            commentTitle.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");
                        }
                    }else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(response.getCode())){
                        ToastUtil.show(context, R.string.login_string);
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
                        loginPopupWindow.show(mainRecycler);
                    }else {
                        ToastUtil.show(context, "很遗憾，删除评论失败，请稍候重试~");
                    }
                    break;
            }
        }
    };

    /**
     * pageIndex is the last comment page accepted, starting at 1 because the info reply already
     * holds the first page. pageSize starts at 15 and is replaced by commentPageSize from the
     * details reply.
     */
    public int pageIndex = 1;
    public int pageSize = 15;
    /**
     * Becomes null once dismissLoading has removed the overlay. The reload listener set in
     * setListener is registered on the first instance.
     */
    public PageLoadingView loadingView;
    /**
     * Set once the change events have been posted or the back path has run, so onDestroy does not
     * post them a second time.
     */
    public boolean finishedFlag;

    /**
     * The author's user id. Compared with the current user's id to hide the follow button, allow
     * comment deletes and choose the menu items. It stays empty until the details load.
     */
    public String creatorId;

    /**
     * praiseFlag "0" means the current user has praised the post and "1" means not yet. The
     * default "1" is used until the details arrive.
     */
    public int praiseCount = 0;
    public String praiseFlag = "1";
    /**
     * Empty means the post has no linked dub video, so dubButton is hidden and its click returns
     * early.
     */
    public String dubId;
    public String followStatus;
    public String collectStatus;

    /**
     * Whether the comment dialog allows typing. commentPermit holds the author's setting, and -1
     * is used here to mean blocked.
     */
    public boolean canComment;
    public int commentPermit;
    /**
     * The same list instance is handed to praiseAdapter. For that reason later reloads clear and
     * refill it, and updatePraiseList edits it in place and then notifies the adapter.
     */
    public List<Map<String, Object>> praiseList;

    /**
     * A null context is ignored, so callers that lose their context start nothing.
     */
    public static void start(Context context, int dynamicId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as start for callers that launch it themselves. Only dynamicId is put
     * into the extras.
     */
    public static Intent createIntent(Context context, int dynamicId, String query) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    /**
     * context is assigned before readDynamicId so the toast for a missing id has a context.
     */
    @Override
    public void initData() {
        context = this;
        readDynamicId();
    }

    @Override
    public void requestData() {
        requestDynamicInfo();
    }

    /**
     * A loading overlay covers frame_all until the first details reply. The refresh layout only
     * loads more at the bottom, and pull-to-refresh is switched off.
     */
    @Override
    public void initView() {
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.frame_all)).addView(loadingView);

        mainRecycler = findViewById(R.id.rc_main);
        refreshLayout = findViewById(R.id.refresh_layout6);
        refreshLayout.setNestedScrollingEnabled(false);
        //关闭下拉刷新
        refreshLayout.setEnableRefresh(false);
        // Overscroll starts off and is switched on only while the list scrolls with dy > 0 (see
        // setListener).
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setTargetView(mainRecycler);

        commentEntry = findViewById(R.id.fl_comment_entry);

        TextView tv_tv_title = findViewById(R.id.tv_title_name);
        tv_tv_title.setText("详情");
        View tvtitleLeft = findViewById(R.id.tv_title_left);

        // The right title slot gets a "more" icon added in code. Its click opens the operations
        // popup in onClick.
        RelativeLayout flTitleRight = findViewById(R.id.fl_title_right);
        ImageView ivTitleRight = new ImageView(this);
        ivTitleRight.setImageResource(R.mipmap.svg_more);
        flTitleRight.addView(ivTitleRight);

        flTitleRight.setOnClickListener(this);
        tvtitleLeft.setOnClickListener(this);

        //初始化头部
        //用户信息
        avatarView = findViewById(R.id.pp_header);
        nameText = findViewById(R.id.tv_dynamic_name);
        dubButton = findViewById(R.id.tv_dynamic_dub);
        signatureText = findViewById(R.id.tv_dynamic_signature);
        followButton = findViewById(R.id.tv_dynamic_follow);
        contentText = findViewById(R.id.tv_dynamic_content);
        imageGrid = findViewById(R.id.ll_image_container);
        areaText = findViewById(R.id.tv_dynamic_area);
        areaLayout = findViewById(R.id.ll_area_layout);

        praiseRecycler = findViewById(R.id.rc_praise_head);
        commentTitle = findViewById(R.id.tv_comment_title);

        praiseLayout = findViewById(R.id.rl_praise_layout);
        praiseContainer = findViewById(R.id.fl_main_praise);
        praiseIcon = findViewById(R.id.iv_main_praise);
        praiseAnimation = findViewById(R.id.lottie_animation_praise);
        praiseCountText = findViewById(R.id.tv_main_praise);
        // The praise avatars scroll horizontally in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        praiseRecycler.setLayoutManager(layoutManager);
    }

    /**
     * finishedFlag is set before posting so onDestroy skips a second post. notifyDynamicChanged is
     * told not to finish because super.onBackPressed closes the page.
     */
    @Override
    public void onBackPressed() {
        finishedFlag = true;
        notifyDynamicChanged(false, false);

        super.onBackPressed();
    }

    /**
     * When the extra is missing, only a toast is shown. The page still goes on and requests
     * details with -1.
     */
    public final void readDynamicId() {
        dynamicId = getIntent().getIntExtra("dynamicId", EXTRA_DYNAMIC_INVALID);
        LogUtil.e("dynamicId", "" + dynamicId);
        if (dynamicId == EXTRA_DYNAMIC_INVALID) {
            ToastUtil.show(context, "获取动态详情失败，可尝试重新打开详情页面~");
        }
    }

    /**
     * The token is added only when the user is logged in, so guests can still load the post. The
     * reply arrives as what 1.
     */
    public final void requestDynamicInfo() {
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("dynamicId", dynamicId);
            apiRequest.put("currentTime", GlobalUtil.getCurrentTime());
            if(!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserToken())) {
                apiRequest.put("token", SettingUtil.getUserInfo(context).getUserToken());
            }
            HttpUtil.sendPostEncode(apiRequest.encode(), "https://api.sample-app.example/api/app/v2/dynamic/dynamicInfo", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends whatever pageIndex holds at call time. onLoadMore raises it just for this call. The
     * reply arrives as what 5.
     */
    public final void requestComments() {
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.putInt("pageno", pageIndex);
            apiRequest.putInt("pagerows", pageSize);
            apiRequest.put("dynamicId", dynamicId);
            apiRequest.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiRequest.encode(), "https://api.sample-app.example/api/app/dynamic/commentList", handler, 5, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay is dismissed first, so it goes away on success, on "not found" and on failure
     * alike. A success code without data means the post is gone, and the page closes.
     */
    public final synchronized void handleDynamicInfoResult(String data) {
        ApiResponse response = new ApiResponse(data);

        dismissLoading();
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            if (response.getData() == null) {
                ToastUtil.showLongToast("动态资源未找到或该动态已被作者删除!");
                finish();
                return;
            }

            // Every field falls back to a default when its key is missing. Strings fall back to
            // "", sex to "1", praiseFlag and collectStatus to "1" (not praised, not collected),
            // and the counts to 0.
            Object rawUserName = response.get("userName");
            userName = rawUserName == null ? "" : rawUserName.toString();
            Object rawLabels = response.get("labels");
            String labelName = rawLabels == null ? "" : rawLabels.toString();
            Object rawAreaName = response.get("areaName");
            final String areaName = rawAreaName == null ? "" : rawAreaName.toString();
            Object rawContent = response.get("content");
            content = rawContent == null ? "" : rawContent.toString();
            Object rawSignature = response.get("signature");
            String signature = rawSignature == null ? "" : rawSignature.toString();
            Object rawLevel = response.get("levelIcon");
            String levelIcon = rawLevel == null ? "" : rawLevel.toString();
            Object rawSex =  response.get("sex");
            String sex = rawSex == null ? "1" : rawSex.toString();
            Object rawHead = response.get("headPicture");
            headPicture = rawHead == null ? "" : rawHead.toString();
            Object rawFlag =  response.get("praiseIden");
            praiseFlag = rawFlag == null ? "1" : rawFlag.toString();
            Object rawFollow =  response.get("follow");
            //follow	关注 0、关注过 1、未关注
            followStatus = rawFollow == null ? "" : rawFollow.toString();
            Object rawPraiseCount =  response.get("praiseCount");
            // The casts expect the parsed numbers to be Integer values. Other number types would
            // throw a ClassCastException inside handleMessage.
            praiseCount = rawPraiseCount == null ? 0 : (int) response.get("praiseCount");
            Object rawUserId =  response.get("createId");
            creatorId = rawUserId == null ? "" : rawUserId.toString();
            Object rawCommentCount =  response.get("commentCount");
            commentCount = rawCommentCount == null ? 0 : (int) response.get("commentCount");
            Object rawPageSize =  response.get("commentPageSize");
            pageSize = rawPageSize == null ? 15 : (int) response.get("commentPageSize");
            Object rawCollect =  response.get("collectIden");
            collectStatus = rawCollect == null ? "1" : rawCollect.toString();
            Object rawImages =  response.get("images");
            String images = rawImages == null ? "" : rawImages.toString();
            Object rawVoice = response.get("voice");
            String voice = rawVoice == null ? "" : rawVoice.toString();
            // getOrDefault followed by a cast to String expects dubId and videoName to be strings
            // whenever they are present.
            Object rawDubId = response.getOrDefault("dubId", "");
            dubId = (String) rawDubId;
            Object rawDubVideoTitle = response.getOrDefault("videoName", "");
            String dubTitle = (String) rawDubVideoTitle;
            String faceSurround = response.getTypedOrDefault("faceSurround", "");

            //显示图片内容
            Gson gson = new Gson();
            // "images" holds a JSON array of maps. When parsing yields null or an empty list, the
            // grid is not filled and coverUrl keeps its old value.
            List<Map<String, Object>> list = gson.fromJson(images, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            if (list != null && !list.isEmpty()) {
                imageGrid.notifyDataForMap(list, null);
                Map<String, Object> map = list.get(0);
                Object rawCover =  map.get("smallUrl");
                coverUrl = rawCover == null ? "" : rawCover.toString();
            }

            praiseContainer.setVisibility(View.VISIBLE);
            nameText.setText(userName);
            // sex "1" selects the woman icon, and any other value, including a missing one (which
            // defaults to "1"), is handled here too. setBounds is required because
            // setCompoundDrawables draws nothing for a drawable without bounds.
            if (sex.equals("1")) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_woman);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameText.setCompoundDrawables(null,null, drawable,null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_man);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameText.setCompoundDrawables(null,null, drawable,null);
            }
            //判断配音
            if (!TextUtils.isEmpty(dubId)) {
                dubButton.setText(dubTitle);
                dubButton.setVisibility(View.VISIBLE);

                dubButton.setOnClickListener(this);
            } else {
                dubButton.setVisibility(View.GONE);
            }
            //加载文本内容
            if (TextUtils.isEmpty(labelName)) { //判断标签
                if(TextUtils.isEmpty(content)){
                    contentText.setVisibility(View.GONE);
                }else {
                    contentText.setText(content);
                    contentText.setVisibility(View.VISIBLE);
                }
            } else {
                // A LinkMovementMethod is needed for the ClickableSpan to receive taps.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder spannableBuilder = new SpanUtils().append("#" + labelName + "#")
                        .setForegroundColor(MyApplication.getContext().getResources().getColor(R.color.colorLink))
                        .setClickSpan(new NoRefCopySpan() {
                            // Draws the label in the link color and without the default underline.
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(ds.linkColor);
                                ds.setUnderlineText(false);
                            }
                            @Override
                            public void onClick(View widget) {
                                DynamicLabelActivity.start(DynamicDetailActivity.this, labelName);
                            }
                        }).create();
                contentText.setText(spannableBuilder.append(content));

                contentText.setVisibility(View.VISIBLE);
            }
            // Both the count text and the icon take the values just parsed, so the header matches
            // the server state.
            setPraiseView(praiseFlag, praiseIcon, praiseCount, praiseCountText);

            //设置地区
            areaText.setText(areaName);
            //个性签名
            signatureText.setText(signature);
            commentTitle.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");

            // headPicture and levelIcon are relative paths joined to the media host.
            GlobalUtil.imageLoad(avatarView.getIvHeadPic(), "https://media.sample-app.example" + headPicture);
            GlobalUtil.imageLoadNoDefault(avatarView.getIvLevel(), "https://media.sample-app.example" + levelIcon);
            avatarView.loadPortraitPendantImg(faceSurround);

            // On your own post the follow button is hidden and commenting is always allowed.
            // commentPermit is not changed in this branch.
            if (SettingUtil.getUserId().equals(creatorId)) {
                followButton.setVisibility(View.GONE);
                canComment = true;
            } else {
                if ("0".equals(followStatus)) {
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(R.drawable.shape_gray_bright);
                }else if ("1".equals(followStatus)) {
                    followButton.setText("+关注");
                    followButton.setBackgroundResource(R.drawable.shape_btn_blue);
                }
                followButton.setVisibility(View.VISIBLE);
                // If the reply has a "blacklist" key, commenting is blocked whatever the author's
                // setting, and commentPermit is set to -1.
                if (response.get("blacklist") == null) {
                    //根据作者的评论权限判断当前能否评论
                    commentPermit = response.getTypedOrDefault("commentPermit",0);
                    // Values 0, 1 and 3 allow comments. Value 2 allows them only when followStatus
                    // is "0" (already following). Value -1 blocks them. Any other value leaves
                    // canComment as it was, which is false on the first load.
                    switch (commentPermit) {
                        case 0:
                        case 1:
                            canComment = true;
                            break;
                        case 2:
                            canComment = "0".equals(followStatus);
                            break;
                        case 3:
                            canComment = true;
                            break;
                        case -1:
                            canComment = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    commentPermit = -1;
                    canComment = false;
                }
            }

            //显示地点
            if (TextUtils.isEmpty(areaName)) {
                areaLayout.setVisibility(View.GONE);
            } else {
                areaText.setText(areaName);
                areaLayout.setVisibility(View.VISIBLE);
            }

            //显示语音
            if (!TextUtils.isEmpty(voice)) {
                showVoiceView(true);
                try {
                    //解析语音格式
                    JSONObject jsonObject = new JSONObject(voice);
                    //播放地址
                    voicePath = jsonObject.getString("path");
                    //播放时长
                    int voiceDuration = jsonObject.getInt("length");
                    // length is in milliseconds and is rounded to whole seconds. For example,
                    // 2900 gives 3″.
                    durationText.setText((Math.round((voiceDuration / 1000f))) + "″");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The first comment page and the praise avatars come with the details. Missing lists
            // become empty so the adapters never receive null.
            Object rawCommentList = response.get("commentList");
            List<Map<String, Object>> latestList = rawCommentList == null ? new ArrayList<>() : (List<Map<String, Object>>) response.get("commentList");

            Object rawPraiseList = response.get("praiseList");
            List<Map<String, Object>> praiseList = rawPraiseList == null ? new ArrayList<>() : (List<Map<String, Object>>) response.get("praiseList");

            // On the first load the adapters are created and attached. A later load, such as a
            // retry, reuses them: the comment rows are replaced and the shared praise list is
            // refilled in place.
            if(null == commentAdapter) {
                //主界面
                this.praiseList = praiseList;
                praiseAdapter = new DynamicDetailPraiseListAdapter(context, praiseList);
                praiseRecycler.setHasFixedSize(true);
                praiseRecycler.addItemDecoration(new LinearItemDecoration(0, DensityUtil.dip2px(this, 4)));
                praiseRecycler.setAdapter(praiseAdapter);
                updateCommentVisibility();

                commentAdapter = new DynamicDetailCommentListAdapter(context, latestList);
                // The adapter reports the row position, the comment id and the comment's author.
                // The position travels through deleteComment so the row can be removed after the
                // server confirms.
                commentAdapter.setCommentListener((adapterPosition, commentId, creatorId) -> showCommentPopup(commentId, adapterPosition, creatorId));
                commentAdapter.setEmptyResId(R.layout.layout_comment_null);
                mainRecycler.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                mainRecycler.setLayoutManager(linearLayoutManager);
                mainRecycler.setAdapter(commentAdapter);
            }else {
                commentAdapter.setmData(latestList);
                this.praiseList.clear();
                this.praiseList.addAll(praiseList);

                praiseAdapter.notifyDataSetChanged();
                ToastUtil.show(context, "刷新成功~");
            }


            // A full page suggests that more exist. For example, with pageSize 15, a page of 15
            // comments enables automatic load-more, while 9 comments disable it and show the
            // bottom view.
            refreshLayout.setEnableLoadmore(latestList.size() >= pageSize);
            refreshLayout.setAutoLoadMore(latestList.size() >= pageSize);
            if(null != commentAdapter) {
                commentAdapter.showBottomView(latestList.size() < pageSize);
            }
        } else {
            ToastUtil.show(context, "动态详情加载失败或已删除!");
            finish();
        }
    }

    /**
     * The toggle direction is chosen from the current praiseFlag. For example, flag "1" with count
     * 4 becomes the red icon, count 5, flag "0", "等5人点赞" and the animation. praiseFlag must change
     * before updatePraiseList runs, because that method reads it.
     */
    public final void handlePraiseResult(String data) {
        ApiResponse response = new ApiResponse(data);
        if ("0000".equals(response.getCode())) {
            if (praiseFlag.equals("0")) {
                //取消点赞
                praiseIcon.setBackgroundResource(R.drawable.img_praise);
                praiseCount--;
                praiseFlag = "1";
                updatePraiseList(false);
            } else {
                //点赞
                praiseIcon.setBackgroundResource(R.drawable.img_praise_red);
                praiseCount++;
                praiseFlag = "0";
                updatePraiseList(true);

                playPraiseAnimation();
            }

            // A count of zero shows no text, the same as setPraiseView does.
            praiseCountText.setText(praiseCount == 0 ? "" : "等"+praiseCount+"人点赞");
        }else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(response.getCode())){
            ToastUtil.show(context, R.string.login_string);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
            loginPopupWindow.show(mainRecycler);
        }else {
            ToastUtil.showToast(response.getMessage());
        }
    }

    /**
     * Sets the count text on ll and the icon on il from the given flag and count. Callers pass the
     * fields parsed from the details.
     */
    public final void setPraiseView(String praiseFlag, ImageView il, int likeNum, TextView ll) {
        if (likeNum == 0) {
            ll.setText("");
        }else {
            ll.setText("等"+likeNum+"人点赞");
        }
        if (praiseFlag.equals("0")) {
            //点赞
            il.setBackgroundResource(R.drawable.img_praise_red);
        } else {
            //未点赞
            il.setBackgroundResource(R.drawable.img_praise);
        }

    }

    /**
     * Despite the name, this shows the praise avatar row when praiseList has entries and hides it
     * otherwise. praiseList must already be set.
     */
    public final void updateCommentVisibility() {
        if (praiseList.size() > 0) {
            praiseLayout.setVisibility(View.VISIBLE);
        }else {
            praiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks for the current user's entry by createId. When unpraising (argument false, field
     * already "1"), that entry is removed. When praising, an entry built from the local user info
     * goes to the front, unless the user already appears.
     */
    public final void updatePraiseList(boolean praiseFlag) {
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        boolean isAddNew = true;
        //遍历是否重复
        for (int i = 0; i < praiseList.size(); i++) {
            Object id = praiseList.get(i).get("createId");
            if(id.toString().equals(userInfo.getUserid())) {
                if (!praiseFlag && this.praiseFlag.equals("1")) {
                    //需要移除
                    praiseList.remove(i);
                    praiseAdapter.notifyItemRemoved(i);
                    praiseAdapter.notifyItemRangeChanged(0, praiseList.size());
                    break;
                }
                isAddNew = false;
            }
        }

        //添加新数据
        if (praiseFlag && isAddNew) {
            Map<String, Object> map = new HashMap<>(5);
            map.put("headPicture", userInfo.getPortrait());
            map.put("createId", userInfo.getUserid());
            map.put("dynamicId", dynamicId);
            map.put("createTime", GlobalUtil.getCurrentTime());
            map.put("userName", userInfo.getUsername());

            // Inserted at index 0 so the newest praiser is shown first.
            praiseList.add(0, map);
            praiseAdapter.notifyItemInserted(0);
            praiseAdapter.notifyDataSetChanged();
        }

        updateCommentVisibility();
    }

    /**
     * Handles the ids returned by the operations popup: 1 shares to fans, 2 shares through
     * ShareChooseListActivity, 10 collects, 11 reports the post and 12 deletes it. Each id except
     * 12 asks a guest to log in first.
     */
    public final void performMenuAction(int idx) {
        if (idx == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(this.context).getUserid())) {
                if (!TextUtils.isEmpty(coverUrl)) {
                    String jsonStr = TIMSendMessageUtils.getShareDynamicMessage(dynamicId + "", content, userName, headPicture, coverUrl);
                    FansSelectActivity.startShare(this.context, "选择分享", true, jsonStr, false, "");

                }
            } else {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                loginPopupWindow.show(mainRecycler);
            }
        }else if (idx == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(this.context).getUserid())) {
                if (!TextUtils.isEmpty(coverUrl)) {
                    String jsonStr = TIMSendMessageUtils.getShareDynamicMessage(dynamicId + "", content, userName, headPicture, coverUrl);
                    startActivity(ShareChooseListActivity.createShareIntent(this.context, true, jsonStr));
                }
            }else {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                loginPopupWindow.show(mainRecycler);
            }
        } else if (idx == 10) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(this.context).getUserid())) {
                collectDynamic(dynamicId + "");
            }else {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                loginPopupWindow.show(mainRecycler);
            }
        } else if (idx == 11) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(this.context).getUserid())) {
                DynamicReportActivity.start(this.context, String.valueOf(dynamicId), 0);
            }else {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                loginPopupWindow.show(mainRecycler);
            }
        } else if (idx == 12) {
            // Deleting goes through a confirm dialog, and deleteDynamic runs only on the positive
            // button.
            showDeleteConfirm("提示", "确认删除当前图文动态吗？", "删除", "取消");
        }
    }

    /**
     * The parameter hides the int field, so the id is sent as a string. The reply arrives as what
     * 3 and toggles collectStatus there.
     */
    public final void collectDynamic(String dynamicId) {
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("token", SettingUtil.getUserInfo(this.context).getUserToken());
            apiRequest.put("currentTime", GlobalUtil.getCurrentTime());
            apiRequest.put("dynamicId", dynamicId);
            HttpUtil.sendPostEncode(apiRequest.encode(), "https://api.sample-app.example/api/app/dynamic/saveDynamicCollect", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Comments can be deleted by their own author or by the post's author, and everyone else gets
     * a report action. The window behind is dimmed to 0.5 while the popup is open, and the dismiss
     * listener restores it to 1.
     */
    public final void showCommentPopup(final String commentId,final int adapterPosition,String creatorId) {
        String myUserId = SettingUtil.getUserId();
        boolean canDelete = false;
        if(creatorId.equals(myUserId) || this.creatorId.equals(myUserId)) {
            canDelete = true;
        }

        View popView = View.inflate(this,R.layout.popup_dynamic_more, null);
        TextView reportButton = popView.findViewById(R.id.tv_report);
        TextView deleteButton = popView.findViewById(R.id.tv_delete);
        TextView cancelButton = popView.findViewById(R.id.tv_popup_cancel);

        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            }
        });

        cancelButton.setOnClickListener(v -> popupWindow.dismiss());

        if(canDelete) {
            reportButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);

            deleteButton.setText("删除");
            deleteButton.setOnClickListener(v -> {
                popupWindow.dismiss();
                deleteComment(commentId, adapterPosition);
            });
        }else {
            reportButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);

            reportButton.setText("举报");
            reportButton.setTextColor(GeneralUtils.getColors(R.color.red_FC4A4A));
            reportButton.setOnClickListener(v -> {
                popupWindow.dismiss();

                if (TextUtils.isEmpty(SettingUtil.getUserId())) {
                    LoginPopupWindow popupWindowLogin = new LoginPopupWindow(this);
                    popupWindowLogin.show(praiseLayout);
                }else {
                    // Report type 2 is used for a comment, while performMenuAction uses 0 for the
                    // post itself.
                    DynamicReportActivity.start(this, commentId, 2);
                }
            });
        }

        popupWindow.showAtLocation(mainRecycler, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.5f);
    }

    /**
     * adapterPosition is sent along with the request so the what 8 reply carries it back in arg1.
     */
    public final void deleteComment(String commentId, int adapterPosition) {
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("token", SettingUtil.getUserInfo(context).getUserToken());
            apiRequest.put("commentId", commentId);
            apiRequest.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiRequest.encode(), "https://api.sample-app.example/api/app/dynamic/deleteComment", handler, 8,adapterPosition, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply arrives as what 6, which closes the page on success.
     */
    public final void deleteDynamic() {
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("token", SettingUtil.getUserInfo(context).getUserToken());
            apiRequest.put("dynamicId", dynamicId);
            apiRequest.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiRequest.encode(), "https://api.sample-app.example/api/app/dynamic/deleteDynamic", handler, 6, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    /**
     * The scroll listener switches the refresh layout's overscroll on only while dy > 0 and off
     * for any other scroll. When the details fail, the reload button requests them again.
     */
    public final void setListener() {
        followButton.setOnClickListener(this);
        commentEntry.setOnClickListener(this);
        praiseContainer.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        //滑动监听事件
        mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    refreshLayout.setEnableOverScroll(true);
                } else {
                    refreshLayout.setEnableOverScroll(false);
                }

            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // The next page number is sent with the request, and pageIndex keeps it only once
                // handleCommentListResult accepts the page, which it appends.
                pageIndex++;
                requestComments();
                pageIndex--;
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestDynamicInfo();
            }
        });
    }

    /**
     * Old animator listeners are removed first so repeated praises do not stack callbacks. The
     * composition is loaded from assets on every call. If it fails to load, nothing plays and the
     * icon keeps the red image set by handlePraiseResult.
     */
    public final void playPraiseAnimation() {
        praiseAnimation.removeAllAnimatorListeners();
        LottieComposition lottieComposition = (LottieComposition) LottieCompositionFactory.fromAssetSync(this, "praise.json").getValue();
        if (lottieComposition != null) {
            praiseAnimation.setComposition(lottieComposition);
            praiseAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                // At the start the static icon is hidden behind the animation. When the animation
                // ends or is cancelled, the animation is hidden and the icon comes back.
                @Override
                public void onAnimationStart(Animator animation) {
                    //设置点赞图标
                    praiseIcon.setBackgroundResource(R.drawable.img_praise_checked);
                    //隐藏点赞图标
                    praiseIcon.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    praiseAnimation.setVisibility(View.GONE);
                    praiseIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    praiseAnimation.setVisibility(View.GONE);
                    praiseIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            praiseAnimation.setVisibility(View.VISIBLE);
            praiseAnimation.setProgress(0);
            praiseAnimation.playAnimation();
        }
    }

    /**
     * The reply returns through the shared handler as what 2, handled by handlePraiseResult.
     */
    public final void praiseDynamic(String dynamicId) {
        ApiRequests.praiseDynamic(handler, dynamicId, 2);
    }

    /**
     * The reply returns as what 7, which flips followStatus and the button.
     */
    public final void followUser(String userId) {
        ApiRequests.focusUserDefault(handler, userId, 7);
    }

    /**
     * Hides the keyboard only when an input method is active and a view has focus, since the
     * window token comes from the focused view.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public final void showDeleteConfirm(String title, String msg, String positive, String negative) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positive, (dialog, which) -> {
            deleteDynamic();
            dialog.dismiss();
        });
        builder.setNegativeButton(negative, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This back button also makes the page close through finish, either inside
            // notifyDynamicChanged or directly.
            case R.id.tv_title_left:
                // notifyDynamicChanged does nothing while followStatus is empty, so the page is
                // then closed directly.
                notifyDynamicChanged(true, false);
                if (TextUtils.isEmpty(followStatus)) {
                    finish();
                }
                break;
            case R.id.fl_title_right:
                // creatorId stays empty until the details have loaded, so the menu is unavailable
                // before then. The two flags tell the popup whether the post is collected and
                // whether the current user owns it.
                if (!TextUtils.isEmpty(creatorId)) {
                    OperatePopupWindow operateSharePopupWindow = new OperatePopupWindow(this);
                    operateSharePopupWindow.setOperateType(1);
                    operateSharePopupWindow.setTitle("更多操作");
                    operateSharePopupWindow.showForDynamicDetailData("0".equals(collectStatus), !TextUtils.isEmpty(creatorId) && creatorId.equals(SettingUtil.getUserInfo(this.context).getUserid()));
                    operateSharePopupWindow.setOperateListener(item -> {
                        performMenuAction(item.getId());
                    });

                    operateSharePopupWindow.show(v);
                }
                break;
            case R.id.tv_dynamic_follow:
                String myUserId = SettingUtil.getUserInfo(this.context).getUserid();
                // Guests get the login popup. Tapping follow on your own post only shows a toast.
                if (!TextUtils.isEmpty(myUserId)) {
                    //判断是否是自己
                    if (myUserId.equals(creatorId)) {
                        ToastUtil.show(this.context, "不必关注自己~");
                    } else {
                        followUser(creatorId);
                    }
                } else {
                    LoginPopupWindow popupWindow = new LoginPopupWindow(this);
                    popupWindow.show(v);
                }
                break;
            case R.id.fl_comment_entry:
                onCommentEntryClick(false,"", "动态");
                break;
            case R.id.fl_main_praise:
                // Praising requires a token. The call toggles, and handlePraiseResult decides the
                // direction from praiseFlag.
                if (!TextUtils.isEmpty(SettingUtil.getUserInfo(this.context).getUserToken())) {
                    praiseDynamic(String.valueOf(dynamicId));
                } else {
                    LoginPopupWindow popupWindow = new LoginPopupWindow(this);
                    popupWindow.show(v);
                }
                break;
            case R.id.fl_dynamic_voice:
                // The player is fetched and given this page's listeners on the first tap only.
                // Each later tap stops playback if it is playing and otherwise starts voicePath
                // again.
                if (musicPlayer == null) {
                    musicPlayer = MusicPlayerUtils.getInstance();
                    musicPlayer.setOnPlayFinishListener(this);
                    musicPlayer.setOnPlayStartListener(this);
                }
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                } else {
                    LogUtil.e("准备播放");
                    musicPlayer.initMediaPlayer("https://media.sample-app.example" + voicePath, -1, true);
                }
                break;

            case R.id.tv_dynamic_dub:
                if (TextUtils.isEmpty(dubId)) {
                    return;
                }
                startActivity(UserDubVideoDetailActivity.createIntent(this, dubId));
                break;

            case R.id.pp_header:
                this.context.startActivity(OtherPeopleHomePageActivity.buildIntent(this.context, creatorId, SettingUtil.getUserInfo(this.context).getUserid()));
                break;
            default:
                break;
        }
    }

    /**
     * The change events are posted here unless the back path has already done it. The player
     * listeners are cleared so it no longer calls back into this page.
     */
    @Override
    public void onDestroy() {
        if (!finishedFlag) {
            notifyDynamicChanged(false, false);
        }

        super.onDestroy();
        if (musicPlayer != null) {
            musicPlayer.setOnPlayFinishListener(null);
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer = null;
        }
    }

    @Override
    public void onPause() {
        // Playback stops whenever the page leaves the foreground.
        super.onPause();
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Restores the static voice image and resets the frame animation to its first frame.
     */
    @Override
    public void playFinish(int type) {
        voicePlayIcon.clearAnimation();
        voicePlayIcon.setImageResource(R.mipmap.img_voice_left_nomal);

        AnimationDrawable drawable = (AnimationDrawable) voicePlayIcon.getBackground();
        if (drawable != null && drawable.isRunning()) {
            drawable.stop();
            drawable.selectDrawable(0);
        }
    }

    /**
     * Clears the foreground image so the background frame animation can be seen, then starts it.
     * The background is expected to be an AnimationDrawable.
     */
    @Override
    public void playStart(int type) {
        voicePlayIcon.setImageDrawable(null);
        AnimationDrawable drawable = (AnimationDrawable) voicePlayIcon.getBackground();
        drawable.start();
    }

    /**
     * The send button checks the dialog's trimmed text and rejects blank input. When commenting is
     * not allowed, the field is disabled with an explanatory hint. The keyboard opens 200 ms after
     * show, once the dialog is on screen.
     */
    public void showCommentDialog(boolean hasHint, final String commentId, String nickName) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setReplay(!TextUtils.isEmpty(commentId), nickName);
        builder.setOnClickListener((commentDialog, content) -> {
            if (TextUtils.isEmpty(builder.getText().trim())) {
                ToastUtil.showToast("请输入评论内容");
            } else {
                commentDialog.dismiss();
                sendComment(content, hasHint, commentId,nickName);
            }
        });
        final Dialog dialog = builder.Create();
        if (dialog == null) {
            return;
        }
        if (!canComment) {
            EditText editText = builder.getEt();
            editText.setHint("该作者设置了评论限制，当前不可评论");
            editText.setEnabled(false);
        }
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                builder.openInputMethod();
            }
        }, 200);
    }

    /**
     * Guests get the login popup and nothing is sent. A reply sends commentId as replyUserId
     * together with the name. The result arrives as what 4, which replaces the list with the first
     * 14 rows.
     */
    public final void sendComment(String content, boolean hasHint, String commentId, String commentName) {
        String token = SettingUtil.getUserInfo(context).getUserToken();
        if (TextUtils.isEmpty(token)) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(mainRecycler);
            return;
        }

        if (!TextUtils.isEmpty(content)) {
            try {
                ApiResponse apiRequest = new ApiResponse();
                apiRequest.put("token", token);
                apiRequest.put("currentTime", GlobalUtil.getCurrentTime());
                apiRequest.put("content", content);
                apiRequest.put("dynamicId", dynamicId);
                if (hasHint) {
                    apiRequest.put("replyUserId", commentId);
                    apiRequest.put("replyUserName", commentName);
                }
                apiRequest.putInt("pagerows", 14);
                HttpUtil.sendPostEncode(apiRequest.encode(), "https://api.sample-app.example/api/app/dynamic/addComment", handler, 4, getRequestTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideKeyboard();
        }else {
            ToastUtil.show(context, "评论内容不能为空~");
        }
    }

    /**
     * Entry point from the bottom comment bar. It checks the token before opening the dialog,
     * which is opened here with no reply target.
     */
    public void onCommentEntryClick(boolean hasHint, final String commentId, String nickName) {
        String token = SettingUtil.getUserToken();
        if(TextUtils.isEmpty(token)) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(mainRecycler);
        }else {
            showCommentDialog(hasHint, commentId, nickName);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in voiceView and later
     * calls only change its visibility. The voice frame's click is routed to onClick.
     */
    public final void showVoiceView(boolean isShow) {
        if (voiceView == null) {
            ViewStub viewStubVoice = findViewById(R.id.vs_dynamic_voice);
            voiceView = viewStubVoice.inflate();
            durationText = voiceView.findViewById(R.id.tv_time);
            voicePlayIcon = voiceView.findViewById(R.id.iv_voice);
            FrameLayout flVoice = voiceView.findViewById(R.id.fl_dynamic_voice);
            flVoice.setOnClickListener(this);
        }
        if (isShow) {
            voiceView.setVisibility(View.VISIBLE);
        } else {
            voiceView.setVisibility(View.GONE);
        }
    }

    /**
     * On success pageIndex moves to the page just received, and the rows are appended to the
     * adapter. A short page (fewer than pageSize rows) turns load-more off and shows the bottom
     * view. A failure only shows a toast, so pageIndex stays the same and the same page can be
     * asked for again.
     */
    public final void handleCommentListResult(String data) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            pageIndex++;
            List<Map<String, Object>> latestList = response.getDataList() == null ? new ArrayList<>() : response.getDataList();
            if(pageIndex == 1) {
                if (null != commentAdapter) {
                    commentAdapter.setmData(latestList);
                }
            }else {
                if (null != commentAdapter) {
                    commentAdapter.addAll(latestList);
                }
            }
            refreshLayout.setEnableLoadmore(latestList.size() >= pageSize);
            refreshLayout.setAutoLoadMore(latestList.size() >= pageSize);
            if (null != commentAdapter) {
                commentAdapter.showBottomView(latestList.size() >= pageSize ? false : true);
            }
        } else {
            ToastUtil.show(context, "加载更多评论数据失败~");
        }
    }

    /**
     * Safe to call more than once, because it does nothing after the first call has removed the
     * overlay and set loadingView to null.
     */
    public final void dismissLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.frame_all)).removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * An empty followStatus means the details never loaded, so no event is posted and the page is
     * not finished. When deleted is true, the "dynamic.del" event goes out before
     * "dynamic.refresh", which carries the follow state, praise flag and praise count.
     */
    public final void notifyDynamicChanged(boolean finish, boolean deleted) {
        if (!TextUtils.isEmpty(followStatus)) {
            if (deleted) {
                EventBus.getDefault().post(new DynamicEvent("dynamic.del"));
            }
            EventBus.getDefault().post(new DynamicEvent("dynamic.refresh", followStatus, praiseFlag, praiseCount));
            if (finish) {
                finishedFlag = true;
                finish();
            }
        }
    }
}
