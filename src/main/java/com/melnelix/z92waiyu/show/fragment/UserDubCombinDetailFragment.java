/*
 * Shows one dubbing combination, chosen by the "sponsorId" argument: a header with the cover,
 * title, remark and sponsor profile, a paged list of joined dubs, and a footer with delete and dub
 * actions. Every request reports back through messageHandler, and the message code picks the
 * route: 1 goes to handleDetailResponse, 2 to handleComposeResult, 3 to subtitle loading for a
 * preview, and 6 to the close result. handleDetailResponse rebuilds shareData, puts the sponsor's
 * own entry at index 0 of dataMaps, creates the adapter once and appends later pages. Tapping a
 * row opens a preview whose button, like the adapter's generate button, leads through a remark
 * dialog to generateCombine. pageNo, isLoadingMore, joinId, infoId, subTitleType and isSponsorMode
 * are shared by all these callbacks.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.NoResourcesActivity;
import com.melnelix.z92waiyu.base.adapter.OperateRcvAdapter;
import com.melnelix.z92waiyu.base.event.RemoveCombineEvent;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubCombinDetailAdapter;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import app.net.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

import listener.ElementClickListener;
import listener.StringClickListener;

/**
 * Fragment that reads its sponsorId from the arguments and drives the whole detail screen.
 */
public class UserDubCombinDetailFragment extends BaseFragment {

    private View rootView;
    private SelectableRoundedImageView avatarView;//头像
    private ImageView levelIconView;//等级
    private TextView userNameView;//用户名
    private TextView signatureView;//签名
    private TextView joinCountView;//加盟人数

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private UserDubCombinDetailAdapter adapter;
    private PageLoadingView loadingView;
    /**
     * Backs the adapter. On page 1 it is replaced by the server list, and the sponsor entry is
     * then inserted at index 0, so adapter positions match indexes here.
     */
    private List<Map<String, Object>> dataMaps;
    private ImageView coverImage;//封面
    private TextView titleView;//标题
    private TextView remarkView;//备注
    /**
     * Comes from the detail response and is used as the preview title for every row.
     */
    private String videoName;
    private String sponsorId;  //发起合成id
    /**
     * Rebuilt on each successful detail response. Sharing does nothing while this is still null.
     */
    private Map<String, Object> shareData;
    /**
     * Kept with selectedPosition because subtitles load asynchronously, and handler case 3 needs
     * to know which row asked for the preview.
     */
    private String selectedJoinId;
    private View headerView;
    private int selectedPosition;
    private TextView joinButtonText;//参与按钮
    /**
     * Set to true in addSelfJoinInfo when the sponsor is not the logged-in user. Nothing in this
     * class sets it back to false.
     */
    private boolean isSponsorMode;
    private String joinId;
    /**
     * Needed to request subtitles. When it is empty, a preview opens without them.
     */
    private String infoId;
    /**
     * Starts empty until the first detail response fills it, defaulting to "0" if the server omits
     * it.
     */
    private String subTitleType = "";
    /**
     * Set only when onLoadMore starts a request, so endLoadMore ignores responses to the first
     * load and to refreshes.
     */
    private boolean isLoadingMore;

    /**
     * Receives every network result on the thread that created the fragment, and switches on
     * msg.what, the code each request was given.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A failed request passes its reason in arg1 to NetRequestFailManager, then
                    // rolls back the page counter if a load-more was running.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    endLoadMore(true);
                    break;
                case 0:
                    // Shows the network error toast only when the message carries an object.
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), R.string.net_error);
                    }
                    break;
                case 1:
                    handleDetailResponse(msg.obj.toString());
                    break;
                case 2:
                    handleComposeResult(msg.obj.toString());
                    break;
                case 3:
                    // Subtitle response for the row stored in selectedJoinId and selectedPosition.
                    ApiResponse subtitleResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.CODE_SUCCESS.equals(subtitleResponse.getCode())) {
                        List list = subtitleResponse.getList();
                        // A successful response with no lines still opens the preview, just
                        // without subtitles.
                        if (list == null || list.isEmpty()) {
                            showVideoPreview(selectedJoinId, videoName, selectedPosition, null);
                            return;
                        }
                        // The untyped list is serialized back to JSON and parsed with a TypeToken
                        // to get typed DubEntity objects.
                        Gson gson = new Gson();
                        String listString = gson.toJson(list);
                        List<DubEntity> dubEntities = gson.fromJson(listString, new TypeToken<List<DubEntity>>() {
                        }.getType());
                        showVideoPreview(selectedJoinId, videoName, selectedPosition, dubEntities);
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(subtitleResponse.getCode())) {
                        ToastUtil.showToast(R.string.have_not_login);
                    } else {
                        ToastUtil.showToast(R.string.no_data_tips);
                    }
                    break;
                case 6:
                    // Result of closeDubSponsor. The server message is always shown, and only a
                    // success closes the screen.
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    ToastUtil.showLongToast(apiResponse.getMessage());
                    if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
                        //发送通知，删除合成记录
                        EventBus.getDefault().post(new RemoveCombineEvent(sponsorId));
                        // Finishing the host activity leaves the deleted record, whose removal the
                        // event above has already announced.
                        getActivity().finish();
                    }
                    break;
            }
        }
    };
    /**
     * One-based page number. It is incremented before each load-more and decremented again if that
     * load fails.
     */
    private int pageNo = 1;

    /**
     * Returns no view at all when sponsorId is missing. getArguments() must be non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sponsorId = getArguments().getString("sponsorId");
        if (TextUtils.isEmpty(sponsorId)) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_recycler_view, null);
        initViews();
        String data = getArguments().getString("data");
        // If the caller already has detail JSON in "data", it is fed through handler case 1 as a
        // page-1 response and no request is made.
        if (TextUtils.isEmpty(data)) {
            loadJoinList();
        } else {
            messageHandler.obtainMessage(1, data).sendToTarget();
        }
        return rootView;
    }

    /**
     * Reacts to generateDubProduct. A success without a dubId field does nothing.
     */
    private void handleComposeResult(String data) {
        ApiResponse apiResponse = new ApiResponse(data);
        if (apiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            if (apiResponse.get("dubId") != null) {
                String dubId = apiResponse.get("dubId").toString();
                showSuccessDialog("", "恭喜您,合成成功!", "查看作品", "好的", dubId);
                // Resetting to page 1 and reloading makes the list show the changed row state
                // after composing.
                pageNo = 1;
                loadJoinList();
            }
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(apiResponse.getCode())) {
            ToastUtil.show(getActivity(), R.string.have_not_login);
            new LoginPopupWindow(getActivity()).show(recyclerView);
        } else {
            ToastUtil.show("合成失败，请稍候重试~");
        }
    }

    /**
     * Builds the preview for the row at position, choosing whether its bottom button shows and
     * what it says.
     */
    private void showVideoPreview(final String path, String name, final int position, List<DubEntity> subTitles) {
        VideoPreviewView videoPreview = new VideoPreviewView(getActivity(), path, name);

        Map<String, Object> map = dataMaps.get(position);
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String dubStatus = map.get("dubStatus") == null ? "" : map.get("dubStatus").toString();
        String sponsorStatus = map.get("sponsorStatus") == null ? "" : map.get("sponsorStatus").toString();

        // The logged-in user id is compared with equals, so it has to be non-null here.
        String loginUserId = SettingUtil.getUserInfo(MyApplication.getContext()).getUserid();
        // In sponsor mode the button appears only on the logged-in user's own row, and only while
        // dubStatus is not "2". For example, an own row with dubStatus "1" gets "生成作品", while
        // another user's row shows no button.
        if (isSponsorMode) { //发起合成模块的按钮
            if (TextUtils.isEmpty(userId) || !loginUserId.equals(userId)) {
                videoPreview.setBtnViewVisibility(View.GONE);
            } else {
                if (dubStatus.equals("2")) {
                    videoPreview.setBtnViewVisibility(View.GONE);
                } else {
                    videoPreview.setBottomViewText("生成作品");
                }
            }
        } else {
            // Otherwise the button is hidden on the user's own row and on rows with sponsorStatus
            // "1", and every other row gets "合成作品".
            if (!TextUtils.isEmpty(userId) && loginUserId.equals(userId)) {
                videoPreview.setBtnViewVisibility(View.GONE);
            } else if ("1".equals(sponsorStatus)) {
                videoPreview.setBtnViewVisibility(View.GONE);
            } else {
                videoPreview.setBottomViewText("合成作品");
            }
        }

        videoPreview.initPlayView();
        videoPreview.setListener(new VideoPreviewView.OnBottomItemClickListener() {
            @Override
            public void onClick() {
                // Reads the row again when the button is tapped, then opens the same remark dialog
                // as the adapter's generate button.
                Map<String, Object> map = dataMaps.get(position);
                String currentJoinId = map.get("joinId") == null ? "" : map.get("joinId").toString();
                showRemarkDialog("", "给你的作品来一句个性介绍吧：", "确定", "再考虑一下", currentJoinId);
            }
        });
        //有台词时带字幕预览
        if (subTitles != null) {
            // Each entity becomes a DiySubTitle built from its begin time, end time and text.
            List<DiySubTitle> list = new ArrayList<>();
            for (DubEntity entity : subTitles) {
                list.add(new DiySubTitle(entity.getBeginTime(), entity.getEndTime(), entity.getSubTitleContent()));
            }
            videoPreview.startPreview(recyclerView, list);
        }else {
            videoPreview.startPreview(recyclerView);
        }
    }

    /**
     * Creates the loading view and the header, and sets up refresh. Pull-to-refresh is disabled
     * here, and handleDetailResponse enables load-more once it knows the page size.
     */
    private void initViews() {
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_empty)).addView(loadingView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        // Retrying reloads whatever page pageNo currently holds.
        loadingView.setOnReLoadClickListener(this::loadJoinList);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshlayout) {
                super.onLoadMore(refreshlayout);
                // Load-more is ignored until the first page has created dataMaps.
                if (dataMaps != null) {
                    pageNo += 1;
                    isLoadingMore = true;
                    loadJoinList();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshlayout) {
                super.onRefresh(refreshlayout);
                pageNo = 1;
                loadJoinList();
            }
        });

        headerView = View.inflate(getActivity(), R.layout.header_video_expose, null);
        coverImage = (ImageView) headerView.findViewById(R.id.ivCover);
        FrameLayout flImage = (FrameLayout) headerView.findViewById(R.id.flImage);
        titleView = (TextView) headerView.findViewById(R.id.tvTitle);
        remarkView = (TextView) headerView.findViewById(R.id.tvRemark);

        joinButtonText = (TextView) headerView.findViewById(R.id.joinButtonText);

        avatarView = (SelectableRoundedImageView) headerView.findViewById(R.id.avatarView);
        levelIconView = (ImageView) headerView.findViewById(R.id.levelIconView);
        userNameView = (TextView) headerView.findViewById(R.id.userNameView);
        signatureView = (TextView) headerView.findViewById(R.id.signatureView);
        joinCountView = (TextView) headerView.findViewById(R.id.joinCountView);

        // The cover is the display width minus 28dp, at an aspect ratio of 1.8. On a 1080 px
        // display at density 3, that gives a width of 1080 - 84 = 996 and a height of 553.
        int width = DensityUtil.getDisplayWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 28);
        int height = (int) (width / 1.8);
        LayoutUtils.setLayoutParams(flImage, width, height);
    }

    /**
     * Creates the adapter only once, and later calls do nothing. Change animations are turned off
     * so that updated rows are not cross-faded.
     */
    private void setupAdapter() {
        if (adapter == null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter = new UserDubCombinDetailAdapter(getActivity(), dataMaps);
            adapter.setPlayListener(new ElementClickListener() {
                @Override
                public void onElementClick(String path, String title, final int position) {
                    selectedJoinId = path;
                    selectedPosition = position;
                    // Previews open straight away when there are no lines ("0") or no infoId.
                    // Otherwise the subtitles are requested with code 3, and handler case 3 opens
                    // the preview.
                    if ("0".equals(subTitleType)) {
                        showVideoPreview(selectedJoinId, videoName, selectedPosition, null);
                    } else {
                        if (TextUtils.isEmpty(infoId)) {
                            showVideoPreview(selectedJoinId, videoName, selectedPosition, null);
                        } else {
                            ApiRequests.loadSubTitles(messageHandler, infoId, 3);
                        }
                    }
                }
            });
            adapter.setGenerateListener(new StringClickListener() {
                @Override
                public void onClick(String currentJoinId) {
                    showRemarkDialog("", "给你的作品来一句个性介绍吧：", "确定", "再考虑一下", currentJoinId);
                }
            });
            // Reads isSponsorMode, so it must run after addSelfJoinInfo has set that flag.
            adapter.setSelfMode(isSponsorMode);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Handles page responses for selectDubJoinInfo, and also the "data" argument. It does nothing
     * once the fragment is detached from its context.
     */
    private void handleDetailResponse(String data) {
        if (getContext() == null) {
            return;
        }
        // Runs before the code check, so the load-more spinner stops whether or not the request
        // succeeded.
        endLoadMore(false);
        ApiResponse apiResponse = new ApiResponse(data);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            hideLoading();
            String coverPath = apiResponse.get("coverPath") == null ? "" : apiResponse.get("coverPath").toString();
            videoName = apiResponse.get("videoName") == null ? "" : apiResponse.get("videoName").toString();
            String headPicture = apiResponse.get("headPicture") == null ? "" : apiResponse.get("headPicture").toString();
            String remark = apiResponse.get("remark") == null ? "" : apiResponse.get("remark").toString();
            // A missing signature shows a placeholder text, so the signature view is hidden only
            // when the server sends an empty string.
            String signature = apiResponse.get("signature") == null ? "暂未设置签名" : apiResponse.get("signature").toString();
            String sex = apiResponse.get("sex") == null ? "0" : apiResponse.get("sex").toString();
            String userName = apiResponse.get("userName") == null ? "" : apiResponse.get("userName").toString();
            String userId = apiResponse.get("userId") == null ? "" : apiResponse.get("userId").toString();
            String levelIcon = apiResponse.get("levelIcon") == null ? "" : apiResponse.get("levelIcon").toString();
            String joinCount = apiResponse.get("joinCount") == null ? "" : apiResponse.get("joinCount").toString();
            String videoId = apiResponse.get("videoId") == null ? "" : apiResponse.get("videoId").toString();
            String ruleName = apiResponse.get("ruleName") == null ? "" : apiResponse.get("ruleName").toString();
            String videoFilePath = apiResponse.get("videoFilePath") == null ? "" : apiResponse.get("videoFilePath").toString();
            infoId = apiResponse.get("infoId") == null ? "" : apiResponse.get("infoId").toString();
            subTitleType = apiResponse.get("subTitleType") == null ? "0" : apiResponse.get("subTitleType").toString(); //0 表示没有台词
            // Saved so that pages after the first can restore the joinId taken from page 1.
            String previousJoinId = joinId;
            joinId = apiResponse.get("joinId") == null ? "" : apiResponse.get("joinId").toString();

            // The same map is reused and cleared, so shares always carry the latest response.
            if (shareData == null) {
                shareData = new HashMap<>();
            } else {
                shareData.clear();
            }
            shareData.put("coverPath", coverPath);
            shareData.put("videoName", videoName);
            shareData.put("headPicture", headPicture);
            shareData.put("remark", remark);
            shareData.put("signature", signature);
            shareData.put("ruleSex", sex);
            shareData.put("userName", userName);
            shareData.put("userId", userId);
            shareData.put("videoId", videoId);
            shareData.put("levelIcon", levelIcon);
            shareData.put("ruleName", ruleName);
            shareData.put("videoFilePath", videoFilePath);
            shareData.put("joinId", joinId);
            shareData.put("sponsorId", sponsorId);
            shareData.put("infoId", infoId);
            shareData.put("subTitleType", subTitleType);

            //个人信息
            GlobalUtil.imageLoad(avatarView, "https://media.dubbing.example" + headPicture);
            GlobalUtil.imageLoad(levelIconView, "https://media.dubbing.example" + levelIcon);

            joinCountView.setText(joinCount + "人参与配音");
            GeneralUtils.drawableLeft(joinCountView, R.drawable.ic_join_dub_number);
            if (TextUtils.isEmpty(signature)) {
                signatureView.setVisibility(View.GONE);
            } else {
                signatureView.setText(signature);
                signatureView.setVisibility(View.VISIBLE);
            }
            // Only "1" gets the boy icon. Any other value, including the default "0", gets the
            // girl icon.
            if (sex.equals("1")) {
                GeneralUtils.drawableRight(userNameView, R.drawable.ic_sex_boy);
            } else {
                GeneralUtils.drawableRight(userNameView, R.drawable.ic_sex_girl);
            }
            userNameView.setText(userName);

            // Without a list the screen shows just the sponsor entry, and paging is turned off.
            if (apiResponse.getList() == null) {
                addSelfJoinInfo(apiResponse);
                setupAdapter();
                updateHeader(coverPath, videoName, remark);
                refreshLayout.setEnableLoadmore(false);
            } else {
                List<Map<String, Object>> list = apiResponse.getList() == null ? new ArrayList<Map<String, Object>>() : apiResponse.getList();
                // Pages after the first keep the joinId from page 1 instead of the one just
                // parsed.
                if (pageNo > 1) {
                    joinId = previousJoinId;
                } else if (!list.isEmpty()) {
                    Map<String, Object> map = list.get(0);
                    // On page 1 the field joinId is replaced by the first item's joinId, and that is the
                    // value generateCombine sends in sponsor mode.
                    joinId = map.get("joinId").toString();
                }
                // Page 1 replaces dataMaps, adds the sponsor entry, and points the adapter at the
                // new list, which also covers a refresh after an adapter already exists.
                if (pageNo == 1) {
                    dataMaps = list;
                    addSelfJoinInfo(apiResponse);
                    setupAdapter();
                    adapter.setmData(dataMaps);
                    updateHeader(coverPath, videoName, remark);
                } else {
                    // Later pages go straight to the adapter.
                    adapter.addAll(list);
                }
                // On page 1, list is the same object as dataMaps, so by this point its size
                // includes the sponsor entry added at index 0, so page 1 needs more than 8. For
                // example, 7 server rows plus that entry make 8 and end paging. Later pages count
                // only server rows, and fewer than 8 marks the last page.
                refreshLayout.setEnableLoadmore(pageNo == 1 ? list.size() > 8 : list.size() >= 8);
            }

            // A new footer is built for each successful response and replaces the previous one on
            // the adapter.
            View footer = LayoutInflater.from(getContext()).inflate(R.layout.layout_combine_detail_footer, null, true);
            View tvCancel = footer.findViewById(R.id.tvCancel);
            View tvDub = footer.findViewById(R.id.tvDub);
            LayoutUtils.setLayoutWidth(footer.findViewById(R.id.flContent), refreshLayout.getMeasuredWidth());
            // The cancel button takes half the screen width.
            LayoutUtils.setLayoutWidth(tvCancel, ScreenUtils.getScreenWidth() / 2);
            tvCancel.setOnClickListener(v -> {
                confirmDelete(v);
            });
            String loginUserId = SettingUtil.getUserId();
            // The dub button shows only when the logged-in user is the sponsor of this
            // combination.
            if (loginUserId.equals(userId)) {
                tvDub.setVisibility(View.VISIBLE);
                tvDub.setOnClickListener(v -> {
                    startDub(videoId, v);
                });
            } else {
                tvDub.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.setFoot(footer);
            }
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(apiResponse.getCode())) {
            ToastUtil.show(getActivity(), R.string.have_not_login);
            new LoginPopupWindow(getActivity()).show(recyclerView);
            hideLoading();
        } else if (ApiResponse.CODE_NO_RESOURCES.equals(apiResponse.getCode())) {
            hideLoading();
            NoResourcesActivity.start(getContext());
            getActivity().finish();
        } else {
            // Once hideLoading has cleared loadingView, a later failure leaves the page unchanged.
            if (loadingView != null)
                loadingView.setNetLoadError();
        }
    }

    /**
     * Fills the header and attaches it to the adapter. The button text depends on isSponsorMode,
     * which addSelfJoinInfo has already set.
     */
    private void updateHeader(String coverPath, String videoName, String remark) {
        GlobalUtil.imageLoad(coverImage, "https://media.dubbing.example" + coverPath);
        titleView.setText(videoName);
        remarkView.setText(remark);
        if (adapter != null) {
            adapter.setHeader(headerView);
        }
        if (isSponsorMode) {
            joinButtonText.setText(MyApplication.getContext().getResources().getString(R.string.combine_dub));
        } else {
            joinButtonText.setText(MyApplication.getContext().getResources().getString(R.string.dub_title));
        }
    }

    /**
     * Builds a row for the sponsor from the response's top-level fields, inserts it at index 0 of
     * dataMaps, and creates the list if there is none yet.
     */
    private void addSelfJoinInfo(ApiResponse apiResponse) {
        Map<String, Object> map = new HashMap<>();
        String headPicture = apiResponse.get("headPicture") == null ? "" : apiResponse.get("headPicture").toString();
        String userName = apiResponse.get("userName") == null ? "" : apiResponse.get("userName").toString();
        String userId = apiResponse.get("userId") == null ? "" : apiResponse.get("userId").toString();
        String videoFilePath = apiResponse.get("videoFilePath") == null ? "" : apiResponse.get("videoFilePath").toString();
        String dubStatus = apiResponse.get("dubStatus") == null ? "" : apiResponse.get("dubStatus").toString();
        String joinId = apiResponse.get("joinId") == null ? "" : apiResponse.get("joinId").toString();
        String infoId = apiResponse.get("infoId") == null ? "" : apiResponse.get("infoId").toString();
        String subTitleType = apiResponse.get("subTitleType") == null ? "0" : apiResponse.get("subTitleType").toString();

        map.put("headPicture", headPicture);
        map.put("userName", userName);
        map.put("userId", userId);
        map.put("videoFilePath", videoFilePath);
        map.put("dubStatus", dubStatus);
        map.put("joinId", joinId);
        map.put("infoId", infoId);
        map.put("subTitleType", subTitleType);

        if (dataMaps == null) {
            dataMaps = new ArrayList<>();
        }
        String currentUserId = SettingUtil.getUserInfo(MyApplication.getContext()).getUserid();
        // userId defaults to "" and is never null, so the comparison is always possible. An empty
        // sponsor id also turns on sponsor mode.
        if (!userId.equals(currentUserId)) { //发起人不是当前用户
            isSponsorMode = true;
        }
        dataMaps.add(0, map);
    }

    /**
     * Asks for confirmation, then sends closeDubSponsor, whose result arrives as handler case 6.
     */
    private void confirmDelete(View v) {
        GeneralUtils.showToastDialog(getContext(), "您确定要删除此合配记录吗？", "删除之后将不可恢复，请谨慎操作！", "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ApiRequests.closeDubSponsor(messageHandler, sponsorId, 6);
            }
        });
    }

    /**
     * Opens the dub screen for this combination's video, passing the sponsorId so the new dub
     * joins the combination.
     */
    private void startDub(String videoId, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", sponsorId);
        bundle.putInt("dubType", 8);
        startActivity(DubActivity.createIntent(getActivity(), bundle));
    }

    /**
     * Option 1 picks fans to share with and option 2 opens the chat share list. Both need a
     * logged-in user and the share data, and ask for a login otherwise.
     */
    private void share(int id) {
        // An absent adapter means no detail has loaded yet, so there is nothing to share.
        if (adapter == null) {
            return;
        }
        if (id == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                if (shareData != null) {
                    FansSelectActivity.startShare(getContext(), "选择分享", true, TIMSendMessageUtils.getShareDubJoinMessage(shareData), false, "");
                }
            } else {
                showLoginPopup();
            }
        } else if (id == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                if (shareData != null) {
                    startActivity(ShareChooseListActivity.createShareIntent(getContext(), true, TIMSendMessageUtils.getShareDubJoinMessage(shareData)));
                }
            } else {
                showLoginPopup();
            }
        }
    }

    private void showLoginPopup() {
        new LoginPopupWindow(getActivity()).show(recyclerView);
    }

    /**
     * Public entry point for sharing. The chosen item's id is passed to share.
     */
    public void showShareMenu() {
        OperatePopupWindow popupWindow = new OperatePopupWindow(getContext(), 0);
        popupWindow.setTitle("分享到");
        popupWindow.setOperateListener(new OperateRcvAdapter.OperateListener() {
            @Override
            public void onOperate(OperateItem model) {
                share(model.getId());
            }
        });
        popupWindow.show(recyclerView);
    }

    /**
     * The remark is capped at 500 characters. Confirming sends it and the given joinId to
     * generateCombine.
     */
    private void showRemarkDialog(String title, String message, String okMsg, String noMsg, String joinId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        View inflate = View.inflate(getActivity(), R.layout.layout_combine_remark, null);
        EditText editText = (EditText) inflate.findViewById(R.id.remark);
        editText.setHint("");
        editText.setFocusableInTouchMode(true);
        InputFilter[] filters = {new InputFilter.LengthFilter(500)};
        editText.setFilters(filters);
        builder.setExtendView(inflate);
        builder.setPositiveButton(okMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                String remark = editText.getText().toString();
                generateCombine(joinId, remark);
            }
        });
        builder.setNegativeButton(noMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Without a user token it returns silently. The result comes back as handler case 2.
     */
    private void generateCombine(String joinId, String remark) {
        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", userToken);
            apiResponse.put("sponsorId", sponsorId);
            apiResponse.put("remark", remark); //简介
            if (isSponsorMode) {
                // In sponsor mode this sends the field joinId from the first page of the detail, not
                // the joinId of the row that was tapped.
                apiResponse.put("joinId", this.joinId);
            } else {
                apiResponse.put("joinId", joinId);
            }
            // The request is sent with the current time alongside the token.
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            ToastUtil.show("正在请求合成作品...");
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubbing.example/api/app/vshowJoin/generateDubProduct", messageHandler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button opens the newly created work using the dubId returned by the compose
     * call.
     */
    private void showSuccessDialog(String title, String message, String okMsg, String noMsg, String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                startActivity(UserDubVideoDetailActivity.createIntent(getActivity(), dubId));
            }
        });
        builder.setNegativeButton(noMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs once. After removing the loading view it sets loadingView to null, and other code
     * checks for that null.
     */
    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_empty)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Acts only on load-more requests. On failure the page is rolled back, so if page 3 fails,
     * pageNo returns to 2 and the next pull asks for page 3 again.
     */
    private void endLoadMore(boolean failed) {
        if (isLoadingMore) {
            isLoadingMore = false;
            if (failed) {
                pageNo -= 1;
            }
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * Requests page pageNo, eight rows at a time, for this sponsorId, with results routed to
     * handler case 1. Without a user token nothing is sent.
     */
    private void loadJoinList() {
        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", userToken);
            apiResponse.put("sponsorId", sponsorId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("pageno", pageNo);
            apiResponse.put("pagerows", 8);
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubbing.example/api/app/vshowJoin/selectDubJoinInfo", messageHandler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
