/*
 * Shows one user's dub entries in a paged RecyclerView, and loads the first page only the first
 * time the pager page becomes visible. List and subtitle requests reply through the shared
 * handler: message what 2 goes to handleResponse and what 1 goes to handleSubTitleResponse.
 * Tapping an item's play control opens a video preview, and may fetch subtitles first when the
 * entry calls for them. The preview's button opens the dubbing screen once record-audio permission
 * is in place. An item click opens a share menu, and a RefreshCombineListEvent posted on EventBus
 * reloads page 1.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.RefreshCombineListEvent;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.adapter.OtherUserDubCombineListAdapter;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.show.model.PreviewUserInfo;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import app.net.ApiRequests;

/**
 * Fields are public and mutated from the handler, the scroll listener and the adapter callbacks,
 * all of which run on the main thread.
 */
public class OtherUserDubCombineListFragment extends ViewPagerFragment {
    /**
     * Captured in onAttach and used for the adapter, toasts and activity launches, so it must not
     * be read before attach.
     */
    public Context context;
    /**
     * currentIndex, subTitlePath and mediaPath hold the pending preview between previewDub and the
     * subtitle reply, so a second tap before the reply overwrites them.
     */
    public int currentIndex;
    public String subTitlePath;
    public String mediaPath;
    public RecyclerView recyclerView;
    public OtherUserDubCombineListAdapter adapter;
    public LinearLayout emptyLayout;
    public TextView titleView;
    public TextView emptyTextView;
    public PageLoadingView loadingView;
    /**
     * One-based page number sent as pageno; it is stepped back when a page request fails.
     */
    public int page = 1;
    /**
     * Read from the fragment arguments; if it is empty, onCreateView builds no view.
     */
    public String userId = "";
    /**
     * True until the first visible load, so requestData runs on the first visibility only and not
     * on every swipe back.
     */
    public boolean pendingLoad = true;

    /**
     * hasMore and isLoading together gate the scroll listener so that only one next-page request
     * is in flight at a time.
     */
    public boolean hasMore;
    public boolean isLoading;
    public RecyclerView.OnScrollListener scrollListener;
    /**
     * Set when the share menu opens, because the menu callback carries only the chosen operation
     * and not the row.
     */
    public int selectedPosition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        // Registered here and unregistered in onDestroy, so refresh events reach the fragment for
        // its whole lifetime, including while its view is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves rootView unset, so no list, loading overlay or scroll listener is
        // ever created for this instance.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // The inflated root is kept, so initView and addScrollListener run once even if the pager
        // asks for the view again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_user_combine_list, container, false);

            initView(rootView);

            addScrollListener();
        }
        return rootView;
    }

    public final void initView(View view) {
        if (getActivity() == null) {
            return;
        }
        // Views are looked up by raw resource values; the recycler view and the labels must exist
        // in the inflated layout or these casts fail later on null.
        recyclerView = (RecyclerView) view.findViewById(2131297728);
        emptyLayout = (LinearLayout) view.findViewById(2131297264);
        titleView = (TextView) view.findViewById(2131298351);
        emptyTextView = (TextView) view.findViewById(2131298150);
        recyclerView.setBackgroundColor(getResources().getColor(2131099943));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any loading overlay before the fragment goes away.
        dismissLoading();

        EventBus.getDefault().unregister(this);
        if (recyclerView != null && scrollListener != null)
            recyclerView.removeOnScrollListener(scrollListener);
        // Only pending messages with what 0 and 2 are dropped here.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(2);
        }
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        if (pendingLoad && isVisible) {
            // The overlay goes into the fl_rt container, and its reload button calls requestData
            // again with the current page number.
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(this::requestData);
                FrameLayout frameLayout = rootView.findViewById(R.id.fl_rt);
                frameLayout.addView(loadingView);
            }
            requestData();
            pendingLoad = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCombineListEvent(RefreshCombineListEvent event) {
        // Resetting to page 1 makes handleResponse replace the adapter data instead of appending
        // to it.
        page = 1;
        requestData();
    }

    public final void requestData() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("userId", userId);
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.putInt("pageno", page);
            // The page size of 15 is the same threshold handleResponse uses to decide whether more
            // pages exist.
            params.putInt("pagerows", 15);
            // The reply is expected back on handler as message what 2; exceptions while building
            // the parameters are only printed, and then no request is sent.
            HttpUtil.sendPostEncode(params.buildParams(),
                    "https://api.dubbing.example/api/app/vshowJoin/selectpageUserJoin", handler, 2, true,
                    getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public final void handleResponse(String response) {
        // Cleared before any early return, so the scroll listener can fire again even if the
        // fragment has already detached.
        isLoading = false;
        if (getContext() == null) {
            return;
        }
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // A missing list is treated as an empty page, so the empty state and hasMore logic
            // still apply.
            List list = apiResponse.getList() == null ? new ArrayList() : apiResponse.getList();
            dismissLoading();
            // The first page either builds the adapter once or, on a refresh, swaps in the new
            // data.
            if (page == 1) {
                if (adapter == null) {
                    adapter = new OtherUserDubCombineListAdapter(context, list);
                    adapter.setPlayListener((videoPath, subtitlePath, index) ->
                            previewDub(videoPath, subtitlePath, index));
                    adapter.setItemClickListener(index -> showShareMenu(index));

                    // Runs only when the adapter is first created, so the spacing decoration is
                    // not added twice by later refreshes.
                    setupRecyclerView();

                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                // An empty first page hides the title and shows the empty message; any later page
                // that comes back empty only leaves hasMore false.
                if (list.isEmpty()) {
                    titleView.setVisibility(View.GONE);
                    emptyTextView.setText("暂无合配发起和接收记录~");
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // Hides the fl_rt container that held the loading overlay, once real rows
                    // exist.
                    rootView.findViewById(R.id.fl_rt)
                            .setVisibility(View.GONE);
                }
            } else {
                adapter.addAll(list);
            }
            // For example, 15 rows give hasMore true and no bottom view, while 7 rows give hasMore
            // false and show the bottom view.
            hasMore = list.size() >= 15;
            if (adapter != null) {
                adapter.showBottomView(list.size() < 15);
            }
        } else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {
            ToastUtil.show(context, R.string.login_out);
            LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
            popupWindow.show(recyclerView);
            dismissLoading();
        } else {
            // Any other code steps the page back, so page 3 failing returns to 2 and the next
            // scroll requests 3 again.
            if (page > 1) {
                page--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    public final void setupRecyclerView() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置子items间距
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 4f), true, false));
    }

    @SuppressLint("WrongConstant")
    public final void dismissLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_rt);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Runs on the thread that created the fragment, and routes network replies by what code.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what -1 is a network failure, reported through the loading overlay with the code
                // in arg1.
                case -1:
                    isLoading = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // what 0 is a failed next page: it steps the page back and re-enables paging so
                // that scrolling retries it.
                case 0:
                    ToastUtil.show("分页加载失败，请重试~");
                    if (page > 1) {
                        page--;
                    }
                    hasMore = true;
                    isLoading = false;
                    break;
                case 1:
                    handleSubTitleResponse(msg.obj.toString());
                    break;
                case 2:
                    handleResponse(msg.obj.toString());
                default:
                    break;
            }
        }
    };

    public final void addScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Checks only when the scroll state changes, and only while more pages exist and
                // no request is running.
                if (hasMore && !isLoading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int visibleItemCount = recyclerView.getChildCount();
                    // For example, with 15 items, reaching position 14 sets isLoading, moves page
                    // to 2 and requests it.
                    if (lastVisibleItem == totalItemCount - 1 && visibleItemCount > 0) {
                        isLoading = true;
                        page++;
                        requestData();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    public final void showLoginPopup() {
        if (getActivity() == null)
            return;
        new LoginPopupWindow(getActivity()).show(recyclerView);
    }

    /**
     * Saves the clip paths and row so that handleSubTitleResponse can finish the preview after an
     * async subtitle request.
     */
    private void previewDub(String videoPath, String subtitlePath, int index) {
        this.mediaPath = videoPath;
        this.subTitlePath = subtitlePath;
        this.currentIndex = index;
        Map map = (Map) adapter.getData().get(currentIndex);
        // A missing subTitleType counts as "0", which previews straight away without subtitle
        // rows.
        String subTitleType = map.get("subTitleType") == null ? "0" : map.get("subTitleType").toString();
        String videoLink = map.get("infoId") == null ? "" : map.get("infoId").toString();
        if ("0".equals(subTitleType)) {
            showPreview(this.mediaPath, this.subTitlePath, this.currentIndex, null);
        } else {
            if (TextUtils.isEmpty(videoLink)) {
                showPreview(this.mediaPath, this.subTitlePath, this.currentIndex, null);
            } else {
                // The reply comes back as handler message what 1; until then no preview is shown.
                ApiRequests.loadSubTitles(handler, videoLink, 1);
            }
        }
    }

    /**
     * Builds the header from the row's sponsor fields and plays the clip over the list, adding
     * subtitle rows only when a list is given.
     */
    public final void showPreview(String videoPath, String subtitlePath, int index, List<DubEntity> subTitles) {
        if (adapter == null) {
            return;
        }
        Map map = (Map) adapter.getData().get(index);
        // This local userId is the row's owner, not the field, and it is compared with the
        // logged-in user below.
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String currentUserId = SettingUtil.getUserInfo(context).getUserid();
        String joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String nickName = map.get("sponsorUserName") == null ? "" : map.get("sponsorUserName").toString();
        String headPic = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String highLevel = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String remarkName = map.get("remark") == null ? "" : map.get("remark").toString();
        PreviewUserInfo previewUserInfo = new PreviewUserInfo(currentUserId, headPic, nickName, highLevel, signature, remarkName);
        VideoPreviewView previewView = new VideoPreviewView(context, videoPath, subtitlePath, previewUserInfo);
        // The join button is hidden on the user's own entries and on rows that already have a
        // joinId; it is shown only for other users' rows without one.
        if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(userId)) {
            previewView.setBtnViewVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(joinId)) {
                previewView.setBottomViewText("参与合配");
                previewView.setBtnViewVisibility(View.VISIBLE);
            } else {
                previewView.setBtnViewVisibility(View.GONE);
            }
        }
        previewView.initPlayView();

        previewView.setListener(() -> openDubActivity(index));

        // Each DubEntity maps to one DiySubTitle with the same begin time, end time and text.
        if (subTitles != null) {
            List<DiySubTitle> list = new ArrayList<>();
            for (DubEntity entity : subTitles) {
                list.add(new DiySubTitle(entity.getBeginTime(), entity.getEndTime(), entity.getSubTitleContent()));
            }
            previewView.startPreview(recyclerView, list);
        } else {
            previewView.startPreview(recyclerView);
        }
    }

    private void handleSubTitleResponse(String response) {
        // A reply that arrives after the fragment is detached starts no preview.
        if (getContext() == null) {
            return;
        }
        // A success with no rows still previews, without subtitles, while an error code only shows
        // a toast and starts no preview.
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            List list = apiResponse.getList();
            if (list == null || list.isEmpty()) {
                showPreview(mediaPath, subTitlePath, currentIndex, null);
                return;
            }
            Gson gson = new Gson();
            // Round-tripping through JSON turns the untyped list of maps into typed DubEntity
            // objects.
            List<DubEntity> dubEntities = gson.fromJson(gson.toJson(list),
                    new TypeToken<List<DubEntity>>() {
                    }.getType());
            showPreview(mediaPath, subTitlePath, currentIndex, dubEntities);
        } else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {
            ToastUtil.show(context, R.string.login_out);
        } else {
            ToastUtil.showToast(R.string.requestError);
        }
    }

    /**
     * Passes the row's videoId and sponsorId, using empty strings when they are missing, to the
     * dubbing screen.
     */
    private void openDubActivity(int index) {
        Map map = (Map) adapter.getData().get(index);
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        String sponsorId = map.get("sponsorId") == null ? "" : map.get("sponsorId").toString();

        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", sponsorId);
        bundle.putInt("dubType", 3);
        Intent intent = DubActivity.createIntent(context, bundle);

        // A true result means permission is already held, so the screen opens at once; otherwise
        // the callback opens it on grant or shows a dialog on denial.
        if (GeneralUtils.applyRecordAudioPower(context, context.getResources().getString(R.string.record_denied_message),
                new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(context, context.getResources().getString(R.string.record_denied_message));
                    }
                })) {
            context.startActivity(intent);
        }
    }

    /**
     * Remembers the tapped row before the popup opens, because shareDub reads selectedPosition
     * later.
     */
    private void showShareMenu(int index) {
        selectedPosition = index;
        OperatePopupWindow popupWindow = new OperatePopupWindow(getContext(), 0);
        popupWindow.setTitle("分享到");
        popupWindow.setOperateListener(this::onShareItemSelected);
        popupWindow.show(recyclerView);
    }

    private void onShareItemSelected(OperateItem item) {
        shareDub(item.getId());
    }

    /**
     * Share type 1 opens the fan picker and type 2 opens the share chooser; any other id does
     * nothing.
     */
    public final void shareDub(int shareType) {
        if (adapter == null || getActivity() == null) {
            return;
        }
        // Both share paths need a logged-in user and show the login popup instead when the user id
        // is empty.
        if (shareType == 1) {
            String userId = SettingUtil.getUserInfo(getActivity()).getUserid();
            if (TextUtils.isEmpty(userId)) {
                showLoginPopup();
                return;
            }
            Map map = (Map) adapter.getDataForPosition(selectedPosition);
            if (map != null) {
                FansSelectActivity.startShare(context, "选择分享",
                        true, TIMSendMessageUtils.getShareDubJoinMessage(map), false, "");
            }
        } else if (shareType == 2) {
            String userId = SettingUtil.getUserInfo(getActivity()).getUserid();
            if (TextUtils.isEmpty(userId)) {
                showLoginPopup();
                return;
            }
            // A null row, for example from a stale position after a refresh, skips sharing
            // silently.
            Map map = (Map) adapter.getDataForPosition(selectedPosition);
            if (map != null) {
                Intent shareIntent = ShareChooseListActivity.createShareIntent(context, true,
                        TIMSendMessageUtils.getShareDubJoinMessage(map));
                startActivity(shareIntent);
            }
        }
    }
}
