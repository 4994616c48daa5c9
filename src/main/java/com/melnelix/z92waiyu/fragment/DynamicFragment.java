/*
 * Shows a paged feed of posts in a RecyclerView inside a pull-to-refresh layout, and lets the user
 * praise, follow, collect, share, report or block from each row. Every network call passes the
 * fragment's handler and a message code. handleMessage routes each response by that code back into
 * the shared dynamicList and the adapter that holds the same list instance. The position fields
 * are recorded when an action starts and read when its response arrives. onCreateView must run
 * initView before setupListeners, and initAdapter must run before any list result is handled. The
 * first load happens in onFragmentVisibleChange, from a cached first page when one exists, and
 * EventBus events drive later reloads and row updates.
 */
package com.melnelix.z92waiyu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import track.DubPageTrack;

import api.ApiResponse;


import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.OperateRcvAdapter;
import com.melnelix.z92waiyu.base.event.DynamicEvent;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.base.event.SmallMusicShowEvent;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.dynamic.activity.DynamicDetailActivity;
import com.melnelix.z92waiyu.dynamic.activity.DynamicReportActivity;
import com.melnelix.z92waiyu.dynamic.adapter.DynamicRcvAdapter;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

import app.net.ApiRequests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnVisit so that the visit callback registered in setupListeners runs toolbar,
 * scroll-flag and image-cache housekeeping each time the page is entered.
 */
@DubPageTrack
@SuppressLint("WrongConstant")
public class DynamicFragment extends ViewPagerFragment implements View.OnClickListener, ViewPagerFragment.OnVisit {
    /**
     * The 1-based page to request. It is reset to 1 for refreshes and incremented on load-more;
     * handleListResult reads it to choose between replacing the list and appending, so it must
     * still hold the page of the response being handled.
     */
    public int pageNo = 1;
    /**
     * When non-empty it is sent as the createId filter; an empty or null value leaves the filter
     * out of the request.
     */
    public String creatorId;
    /**
     * When non-empty it is sent as the friend filter; an empty or null value leaves it out.
     */
    public String friendId;
    public FrameLayout loadingContainer;
    public PageLoadingView loadingView;
    public RecyclerView recyclerView;
    public DynamicRcvAdapter adapter;
    public ImageView backToTopButton;
    public TwinklingRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful list result. That list object is then handed to
     * adapter.setData and afterwards only mutated in place (clear, addAll, remove) followed by
     * adapter notifications, so the adapter keeps seeing the same data.
     */
    public List<Map<String, Object>> dynamicList;
    /**
     * Stays true until the fragment is first shown. While true, pull-to-refresh and the login
     * reload (message 100) do nothing, and handleListResult does not write the response cache.
     */
    public boolean firstLoad = true;
    public LoadingMoreDialog loadingMoreDialog;
    /**
     * toolbarShown records the last state passed to onToolbarVisibilityChanged.
     */
    public boolean toolbarShown = true;
    /**
     * Latches to false after one toolbar toggle and is re-armed on ACTION_UP, so a single drag
     * toggles the toolbar at most once.
     */
    public boolean scrollEnabled = true;
    public Context context;
    /**
     * followPosition, praisePosition and operatePosition are set when an action starts and read
     * when its response or menu choice arrives. If the list changes in between, they index
     * whatever row now sits there.
     */
    public int followPosition;
    public int praisePosition;
    public int operatePosition;
    /**
     * Set by resetList. Values 0, 1 and 2 choose the empty-state text and icon. Only 0 lets page-1
     * responses be cached.
     */
    public int listType = 0;
    /**
     * Only read in onFragmentVisibleChange. When it is true on becoming visible, the list switches
     * to type 2 and reloads the current user's own posts, then it is cleared.
     */
    public boolean needsReload = false;
    /**
     * Running sum of vertical scroll deltas since the last scrollToTop. It is compared against 250
     * to decide whether the back-to-top button may appear.
     */
    public int scrollDistance = 0;
    /**
     * Despite the name, animateBackToTop(true) sets this false while the button is visible, and
     * hiding sets it back to true.
     */
    public boolean backToTopShown = true;
    /**
     * Set by confirmBlock before the block request and used by handleBlockResult to remove that
     * row.
     */
    public int blockPosition;
    /**
     * Recorded when a row's content opens the detail screen. onDynamicEvent later updates or
     * removes the row at this index.
     */
    public int dynamicPosition;
    public LinearLayout emptyLayout;
    public TextView emptyText;
    public ImageView emptyIcon;
    public long lastVisitTime;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Each
     * request method hands it a what code, and the cases below route results by that code.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // A list failure ends both the refresh and load-more indicators. Otherwise the
                // layout would keep spinning.
                case 0: { //列表出错
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Hides the processing dialog if one exists; showLoading returns early when
                    // none was ever created.
                    showLoading(false, "");
                    ToastUtil.show(context, R.string.net_requese_error);
                    break;
                }
                case 1:{ //列表返回
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // msg.obj carries the raw response body. The refresh indicators are stopped
                    // before parsing so they end even when the body is a failure code.
                    String data = msg.obj.toString();
                    handleListResult(data);
                    break;
                }
                // Praise result from praiseDynamic; praisePosition says which row it belongs to.
                case 2:{ //点赞
                    String result = msg.obj.toString();
                    ApiResponse response = new ApiResponse(result);
                    if ("0000".equals(response.getCode())) {
                        // Bounds check: the list may have been cleared or shortened while the
                        // request was in flight.
                        if (dynamicList != null && praisePosition < dynamicList.size()) {
                            Map<String, Object> oldMap = dynamicList.get(praisePosition);
                            int praiseCount = 0;
                            if (oldMap.get("praiseCount")!=null){
                                // The cast requires the stored count to be an Integer.
                                praiseCount = (int) oldMap.get("praiseCount");
                            }
                            // A missing flag counts as "1". A value of "1" flips to "0" with the
                            // count plus one, and anything else flips to "1" with the count minus
                            // one. For example, "1" with 4 becomes "0" with 5.
                            String praiseIden = oldMap.get("praiseIden")==null?"1":oldMap.get("praiseIden").toString();
                            if ("1".equals(praiseIden)){
                                updateItem("praiseIden", "0", "praiseCount", praiseCount + 1);
                            }else{
                                updateItem("praiseIden", "1", "praiseCount", praiseCount - 1);
                            }
                        }

                    } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(response.getCode())) {
                        ToastUtil.show(getActivity(), R.string.need_login);
                        LoginUtil.out();
                    } else {
                        ToastUtil.showToast(response.getMessage());
                    }
                    break;
                }
                // Result of collectDynamic. Only a toast is shown and no row state changes.
                case 3:{//收藏
                    String result = msg.obj.toString();
                    LogUtil.e("收录结果",result);
                    ApiResponse response = new ApiResponse(result);
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        ToastUtil.show(context, "收录成功~");
                    } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(response.getCode())) {
                        ToastUtil.show(getActivity(), R.string.need_login);
                        LoginUtil.out();
                    } else {
                        ToastUtil.show(context, "很遗憾，收录失败，请稍候重试~");
                    }
                    break;
                }
                case 6: { //删除动态返回码
                    String deleteResult = msg.obj.toString();
                    LogUtil.e("删除动态:" + deleteResult);
                    ApiResponse response = new ApiResponse(deleteResult);
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        // arg1 holds the list index of the deleted post.
                        int position = msg.arg1;
                        ToastUtil.show(context, "图文动态删除成功!");
                        // A single-item list with index 1 removes index 0 instead. For example,
                        // size 1 and arg1 1 removes the only entry.
                        if (position == 1 && dynamicList.size() == 1) {
                            dynamicList.remove(position - 1);
                        } else {
                            dynamicList.remove(position);
                        }
                        // toDataPosition converts the list index into the adapter position before
                        // notifying the removal.
                        adapter.notifyItemRemoved(adapter.toDataPosition(position));
                        adapter.notifyItemRangeChanged(adapter.toDataPosition(position), adapter.toDataPosition(position));
                    } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(response.getCode())) {
                        ToastUtil.show(context, R.string.need_login);
                        LoginUtil.out();
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                }
                // Follow result from followUser. On the literal "0000" the row's follow flag
                // toggles between "0" and "1"; any other value is left as is.
                case 7:{//关注
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(response.getCode())) {
                        String follow = String.valueOf(dynamicList.get(followPosition).get("follow"));
                        if ("0".equals(follow)) {
                            dynamicList.get(followPosition).put("follow", "1");//已关注
                        } else if ("1".equals(follow)) {
                            dynamicList.get(followPosition).put("follow", "0");//未关注
                        }
                        //获取对应的Item布局, 动态改变布局的值
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapter.toDataPosition(followPosition));
                        // findViewHolderForAdapterPosition returns null for a row that is off
                        // screen. The instanceof test then skips the direct repaint, and only the
                        // map is updated.
                        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
                            DynamicRcvAdapter.ContentViewHolder contentHolder = (DynamicRcvAdapter.ContentViewHolder) holder;
                            if ("0".equals(follow)) {
                                contentHolder.followButton.setText("+关注");
                                contentHolder.followButton.setBackgroundResource(R.drawable.shape_follow_add);
                            } else if ("1".equals(follow)) {
                                contentHolder.followButton.setText("已关注");
                                contentHolder.followButton.setBackgroundResource(R.drawable.shape_follow);
                            }
                        }
                    } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(response.getCode())) {
                        ToastUtil.show(getActivity(), R.string.need_login);
                        LoginUtil.out();
                    }
                    break;
                }
                case 8:{ //屏蔽用户返回
                    // Hides the dialog that blockUser opened before the result is handled.
                    showLoading(false, "");
                    handleBlockResult(msg.obj.toString());
                    break;
                }
                // Sent by handleEvent after a login. It switches to list type 1, clears both
                // filters so no createId or friend is sent, refreshes the adapter's user id and
                // reloads page 1. Before the first display, the visible-change path does the
                // initial load instead.
                case 100: {
                    if (!firstLoad) {
                        resetList(1);
                        pageNo = 1;
                        creatorId = "";
                        friendId = "";
                        if (adapter != null) {
                            adapter.initCurrentUserId();
                        }
                        loadDynamicList();
                    }
                    break;
                }
                case -1: { //网络故障处理
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // arg1 is passed with the current loadingView, which is null after the first
                    // successful load.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                }
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for toasts, intents and requests made from callbacks. It is never cleared.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only the loading bar's back control and the back-to-top button are handled here.
        switch (v.getId()) {
            case R.id.loading_bar_back:
                startActivity(MusicMainActivity.createIntent(context));
                break;
            case R.id.back_to_top_button:
                scrollToTop();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Accumulated before the threshold checks. Moves of 10 pixels or less in either
                // direction only change the distance.
                scrollDistance += dy;
                // Scrolling down hides the toolbar once per touch; past 250 pixels a visible
                // back-to-top button is also hidden.
                if (dy > 10) {
                    if (toolbarShown && scrollEnabled) {
                        toolbarShown = false;
                        scrollEnabled = false;
                        onToolbarVisibilityChanged(false);
                        if (scrollDistance > 250 && !backToTopShown) {
                            animateBackToTop(false);
                        }
                    }
                } else if (dy < -10) {
                    if (!toolbarShown && scrollEnabled) {
                        toolbarShown = true;
                        scrollEnabled = false;
                        onToolbarVisibilityChanged(true);
                        if (scrollDistance > 250 && backToTopShown) {
                            animateBackToTop(true);
                        }
                    }
                }
                // Close to the top, a visible button is always hidden, whatever the scroll
                // direction.
                if (scrollDistance < 250 && !backToTopShown) {
                    animateBackToTop(false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the RecyclerView; the listener only re-arms
                // scrollEnabled when the finger lifts.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scrollEnabled = true;
                        break;
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh is ignored until the first load has happened, because
                // onFragmentVisibleChange issues that request itself.
                if (!firstLoad) {
                    pageNo = 1;
                    loadDynamicList();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request, so handleListResult sees the new page
                // number and appends.
                pageNo += 1;
                loadDynamicList();

            }
        });
        // Registers this fragment so ViewPagerFragment calls visit.
        setOnVisit(this);
        emptyLayout.setOnClickListener(this);
    }

    /**
     * Posts a page request with token, optional filters, the current time, pageNo and a page size
     * of 15; the response comes back as message 1. Any exception is printed and no request is
     * sent.
     */
    public final void loadDynamicList() {
        try {
            long currTime = GlobalUtil.getCurrentTime();
            ApiResponse response = new ApiResponse();
            //获取token
            String token = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                response.put("token", token);
            }
            //是否当前用户的动态
            if (!TextUtils.isEmpty(creatorId)) {
                response.put("createId", creatorId);
            }
            //是否关注用户的动态
            if (!TextUtils.isEmpty(friendId)) {
                response.put("friend", friendId);
            }
            //当前时间
            response.put("currentTime", currTime);
            response.putInt("pageno", pageNo);
            // This page size is the threshold handleListResult uses to decide whether more pages
            // may exist.
            response.putInt("pagerows", 15);
            //接口链接
            String postUrl = "https://api.app.example/api/app/v2/dynamic/dynamicList";
            HttpUtil.sendPostEncode(response.buildParams(), postUrl, handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the empty state for list types 0 to 2 with type-specific text and icon; any other type
     * shows nothing. The call returns before initView has bound the views.
     */
    public final void updateEmptyView(boolean show) {
        if (emptyLayout == null) {
            return;
        }
        if (show) {
            if (listType == 0) {
                emptyText.setText("暂无内容");
                emptyIcon.setImageResource(R.mipmap.icon_show_empty);
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (listType == 1) {
                emptyText.setText("你关注的人，没留下只言片语");
                emptyIcon.setImageResource(R.mipmap.icon_show_empty);
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (listType == 2) {
                emptyText.setText("生活很美，而你刚好有空，\n去发布你的图文动态吧~");
                emptyIcon.setImageResource(R.mipmap.icon_dynamic_empty);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapter only on the first call, so repeated calls keep the existing adapter and
     * listeners.
     */
    public final void initAdapter() {
        if (adapter == null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter = new DynamicRcvAdapter(context);
            adapter.setRecycledViewPool(recyclerView.getRecycledViewPool());
            recyclerView.setHasFixedSize(true); //设置列表的大小不会变化，为了提高RecyclerView的展示效率
            // Keeps up to 15 recycled views of view type 1 in the pool shared with the adapter.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 15);//设置列表item的回收数量
            recyclerView.setAdapter(adapter);
            // Following needs a logged-in user, otherwise the login popup opens. Following one's
            // own post is refused by comparing the row's createId with the stored user id.
            adapter.setFollowListener(new ItemClickListener() {
                @Override
                public void onClick(int position) {
                    String myUserId = SettingUtil.getUserId();
                    if (!TextUtils.isEmpty(myUserId)) {
                        String otherUserId = dynamicList.get(position).get("createId").toString();
                        if (myUserId.equals(otherUserId)) {
                            ToastUtil.show(context, "不必关注自己~");
                            return;
                        }
                        // Stored before the request so message 7 can find the row.
                        followPosition = position;
                        followUser(otherUserId);//关注及取消关注
                    } else {
                        showLoginPopup();
                    }
                }
            });
            adapter.setPraiseListener(new DynamicRcvAdapter.OnItemActionListener() {
                @Override
                public void onItemAction(int position, String textString) {
                    // Praising also needs a login. The row's dynamicId is read before
                    // praisePosition is used by message 2.
                    if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                        Map<String, Object> oldData = dynamicList.get(position);
                        praisePosition = position;
                        praiseDynamic(oldData.get("dynamicId").toString(), textString);
                    } else {
                        showLoginPopup();
                    }
                }
            });
            adapter.setOptionListener(new ItemClickListener() {
                @Override
                public void onClick(int position) {
                    operatePosition = position;
                    // The chosen menu id goes to handleMoreAction, which uses the operatePosition
                    // set just above.
                    OperatePopupWindow popupWindow = new OperatePopupWindow(getContext(), 0);
                    popupWindow.setOperateListener(new OperateRcvAdapter.OperateListener() {
                        @Override
                        public void onOperate(OperateItem operate) {
                            int id = operate.getId();
                            handleMoreAction(id);
                        }
                    });
                    popupWindow.show(recyclerView);
                }
            });
            adapter.setContentClickListener(new DynamicRcvAdapter.OnItemActionListener() {
                @Override
                public void onItemAction(int position, String data) {
                    // Recorded so DynamicEvent refresh or delete events after the detail screen
                    // target this row. data must parse as an integer, or parseInt throws.
                    dynamicPosition = position;
                    //进入动态详情
                    context.startActivity(DynamicDetailActivity.createIntent(context, Integer.parseInt(data), ""));
                }
            });
            // The anchor view is passed on so the block menu can be placed next to the tapped
            // view.
            adapter.setItemClickListener((position, data, view) -> showMoreMenu(view, data, position));
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                // From far down the list it first jumps to item 3 so the smooth scroll is short.
                // For example, with item 40 last visible, it jumps to 3 and then glides to 0.
                if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() > 7) {
                    recyclerView.scrollToPosition(3);
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
            // Resets the scroll state to match the top, so the 250-pixel threshold counts from
            // zero again.
            scrollDistance = 0;
            backToTopShown = true;

            // The button is hidden without animation, and the small music overlay is asked to
            // reappear.
            if (backToTopButton.getVisibility() == View.VISIBLE) {
                backToTopButton.setVisibility(View.GONE);
                showSmallMusic(true);
            }
            onToolbarVisibilityChanged(true);
        }
    }

    /**
     * Each branch runs only if the button is not already in the target visibility, so repeated
     * scroll events do not restart the animation. The small music overlay is hidden while the
     * button is visible and shown again once it is hidden.
     */
    public final void animateBackToTop(boolean show) {
        if (show) {
            if (backToTopButton.getVisibility() == View.GONE) {
                backToTopButton.setVisibility(View.VISIBLE);
                backToTopButton.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_out_from_bottom);
                backToTopButton.startAnimation(animation);
                backToTopShown = false;
                showSmallMusic(false);
            }
        } else {
            if (backToTopButton.getVisibility() == View.VISIBLE) {
                backToTopButton.setVisibility(View.GONE);
                backToTopButton.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_hide_to_bottom);
                backToTopButton.startAnimation(animation);
                // Flips the flag rather than setting it; this branch is only entered while the
                // button is visible.
                backToTopShown = !backToTopShown;
                showSmallMusic(true);
            }
        }
    }

    //通知小音乐浮窗显示或隐藏
    public final void showSmallMusic(boolean show) {
        // Posted on the default EventBus; whatever subscribes shows or hides the overlay.
        EventBus.getDefault().post(new SmallMusicShowEvent(show));
    }

    /**
     * Empty hook that receives false when scrolling down, and true when scrolling up, returning to
     * the top or visiting the page.
     */
    public void onToolbarVisibilityChanged(boolean visible) {
    }

    public void resetScrollFlags() {
        toolbarShown = true;
        scrollEnabled = true;
    }

    /**
     * Posted to the handler so the layout enters its refreshing state after the current work
     * finishes; the onRefresh listener then reloads page 1 once firstLoad is false.
     */
    public final void startRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.startRefresh();
                }
            }
        });
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // A pending reload switches to list type 2 and loads the current user's own posts by
        // setting creatorId to that user's id.
        if (needsReload && isVisible) {
            resetList(2);
            // On the very first display the adapter must be built before the response arrives, and
            // firstLoad is cleared so later refreshes work.
            if (firstLoad) {
                initAdapter();
                pageNo = 1;
                creatorId = SettingUtil.getUserInfo(context).getUserid();
                friendId = "";
                loadDynamicList();
                firstLoad = false;
            } else {
                if (listType != 1) {
                    pageNo = 1;
                    creatorId = SettingUtil.getUserInfo(context).getUserid();
                    friendId = "";
                    loadDynamicList();
                }
            }
            needsReload = false;
        } else if (firstLoad && isVisible) {
            Context appContext = MyApplication.getContext();
            String userId = SettingUtil.getUserInfo(appContext).getUserid();
            String cachedResponse = SettingUtil.getDynamicResponse(userId, appContext);
            if (TextUtils.isEmpty(cachedResponse)) {
                loadingView = new PageLoadingView(context);
                loadingView.startLoading();
                loadingContainer.addView(loadingView);
                loadingView.setOnReLoadClickListener(() -> loadDynamicList());
                initAdapter();
                loadDynamicList();
            } else {
                initAdapter();
                // firstLoad is still true here, so rendering the cache does not write it back.
                handleListResult(cachedResponse);
                refreshLayout.startRefresh();
            }
            // The network response is handled later through the handler, after this flag is
            // cleared, so a first page of list type 0 does get cached.
            firstLoad = false;
        }
    }

    //==============================================网络请求相关==============================================================
    public final void blockUser(String userId) {
        showLoading(true, "");
        ApiRequests.addDynamicUserToBlacklist(userId, handler, 8, getCurrTag());
    }

    /**
     * The follow toggle result comes back as message 7.
     */
    public final void followUser(String friend) {
        ApiRequests.focusUserDefault(handler, friend, 7);
    }

    /**
     * The result comes back as message 2; only the dynamic id is sent.
     */
    public final void praiseDynamic(String id, String flag) {
        ApiRequests.praiseDynamic(handler, id, 2);
    }

    /**
     * Sends the token, the time and the post id; the result comes back as message 3 and only
     * produces a toast.
     */
    public final void collectDynamic(String id) {
        try {
            long currTime = GlobalUtil.getCurrentTime();
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserInfo(context).getUserToken());
            response.put("currentTime", currTime);
            response.put("dynamicId", id);
            String postUrl = "https://api.app.example/api/app/dynamic/saveDynamicCollect";
            HttpUtil.sendPostEncode(response.buildParams(), postUrl, handler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the fragment. A failure code only shows the server message and stops any
     * loading view, leaving the list untouched.
     */
    public final synchronized void handleListResult(String data) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> resultList;
            // A success without a list is treated as an empty page.
            if (response.getList() == null) {
                resultList = new ArrayList<>();
            } else {
                resultList = response.getList();
            }
            // On the first result the loading overlay is removed, and the result list itself
            // becomes dynamicList and the adapter's data.
            if (dynamicList == null) {
                loadingContainer.removeAllViews();
                loadingContainer.setVisibility(View.GONE);
                if (loadingView != null) {
                    loadingView.stopLoading();
                    loadingView = null;
                }
                dynamicList = resultList;
                adapter.setData(dynamicList);
                if (dynamicList.size() == 0) {
                    updateEmptyView(true);
                } else {
                    updateEmptyView(false);
                }
            } else {
                // Page 1 replaces the contents in place. Later pages append and notify only the
                // inserted range.
                if (pageNo == 1) {
                    dynamicList.clear();
                    dynamicList.addAll(resultList);
                    adapter.notifyDataSetChanged();
                    if (dynamicList.size() == 0) {
                        updateEmptyView(true);
                    } else {
                        updateEmptyView(false);
                    }
                } else {
                    // The insert start is taken before addAll so it points at the first new row.
                    int start = adapter.getItemCount();
                    dynamicList.addAll(resultList);
                    adapter.notifyItemRangeInserted(start, resultList.size());
                    if (resultList.size() == 0) {
                        ToastUtil.show(context, "没有更多数据了~");
                    }
                }
                // Load-more stays on only when a full page of 15 came back. For example, 15 items
                // keep it on, while 7 or 0 switch it off. The first-result branch leaves these
                // settings unchanged.
                refreshLayout.setEnableLoadmore(resultList.size() >= 15);
                refreshLayout.setAutoLoadMore(resultList.size() >= 15);
            }
            // Only the first page of list type 0, after the first display, is saved as the raw
            // response string under the user id. onFragmentVisibleChange reads it back on the next
            // first display.
            if (!firstLoad && pageNo == 1 && listType == 0) {
                Context appContext = MyApplication.getContext();
                String userId = SettingUtil.getUserInfo(appContext).getUserid();
                SettingUtil.setDynamicResponse(userId, appContext, data);
            }
        } else {
            ToastUtil.show(context, response.getMessage());
            if (loadingView != null) {
                loadingView.stopLoading();
                loadingView = null;
            }
        }
    }

    /**
     * On success the blocked row at blockPosition is removed with the same index rule as message
     * 6. An expired login opens the login popup rather than logging out.
     */
    public final void handleBlockResult(String data) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToast("操作成功!");
            if (adapter != null) {
                // A single-item list with blockPosition 1 removes index 0 instead.
                if (blockPosition == 1 && dynamicList.size() == 1) {
                    dynamicList.remove(blockPosition - 1);
                } else {
                    dynamicList.remove(blockPosition);
                }
                adapter.notifyItemRemoved(adapter.toDataPosition(blockPosition));
                adapter.notifyItemRangeChanged(adapter.toDataPosition(blockPosition), adapter.toDataPosition(blockPosition));
            }
        } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(response.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    //================================================更新当前Adapter===================================================
    public final void updateItem(String praiseIden, String value, String praiseCount, int count) {
        dynamicList.get(praisePosition).put(praiseIden, value);
        dynamicList.get(praisePosition).put(praiseCount, count);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapter.toDataPosition(praisePosition));
        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
            DynamicRcvAdapter.ContentViewHolder contentHolder = (DynamicRcvAdapter.ContentViewHolder) holder;
            // "0" is drawn with the light gray color and the plain icon; any other value uses the
            // blue color and the "on" icon.
            if ("0".equals(value)) {
                contentHolder.praiseCountView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.color_light_gray));
                GeneralUtils.drawableLeft(contentHolder.praiseCountView, R.mipmap.icon_list_zan);
            } else {
                contentHolder.praiseCountView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.color_blue_lightt));
                GeneralUtils.drawableLeft(contentHolder.praiseCountView, R.mipmap.icon_list_zan_on);
            }
            contentHolder.praiseCountView.setText(String.valueOf(count));
        }
    }

    /**
     * Runs on the main thread. Only code 1 triggers a reload, and it goes through message 100 so
     * the firstLoad check and the reset run in the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> event) {
        if (event.getCode() == 1) {
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Scrolls to the top, empties the shared list in place so the adapter sees an empty list, and
     * stores the new type. pageNo and the filters are left to the caller.
     */
    public final void resetList(int listType) {
        scrollToTop();
        if (dynamicList != null) {
            dynamicList.clear();
            adapter.notifyDataSetChanged();
        }
        this.listType = listType;
    }

    /**
     * Ids 1 and 2 build the same share message and open different share screens, 10 collects, and
     * 11 opens the report screen. Each of these needs a logged-in user, otherwise the login popup
     * opens.
     */
    public final void handleMoreAction(int id) {
        if (id == 1) { //分享MESSAGE
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                // A missing images value becomes an empty string, and Gson returns null for it. A
                // row without images therefore produces no share.
                String images = dynamicList.get(operatePosition).get("images") == null ? "" : dynamicList.get(operatePosition).get("images").toString();
                Gson gson = new Gson();
                List<Map<String, String>> imageList = gson.fromJson(images, List.class);
                if (imageList != null && !imageList.isEmpty()) {
                    Map<String, String> image = imageList.get(0);
                    // Only the first image's smallUrl goes into the message. dynamicId, content,
                    // userName and headPicture must all be present, because each is converted with
                    // toString.
                    String firstImage = image.get("smallUrl") == null ? "" : image.get("smallUrl").toString();
                    String dynamicMessage = TIMSendMessageUtils.getShareDynamicMessage(
                            dynamicList.get(operatePosition).get("dynamicId").toString(),
                            dynamicList.get(operatePosition).get("content").toString(),
                            dynamicList.get(operatePosition).get("userName").toString(),
                            dynamicList.get(operatePosition).get("headPicture").toString(),
                            firstImage
                    );
                    FansSelectActivity.startShare(context, "选择分享", true, dynamicMessage,false,"");
                }
            } else {
                showLoginPopup();
            }
        } else if (id == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                String images = dynamicList.get(operatePosition).get("images") == null ? "" : dynamicList.get(operatePosition).get("images").toString();
                Gson gson = new Gson();
                List<Map<String, String>> imageList = gson.fromJson(images, List.class);
                if (imageList != null && !imageList.isEmpty()) {
                    Map<String, String> image = imageList.get(0);
                    String firstImage = image.get("smallUrl") == null ? "" : image.get("smallUrl").toString();
                    String dynamicMessage = TIMSendMessageUtils.getShareDynamicMessage(
                            dynamicList.get(operatePosition).get("dynamicId").toString(),
                            dynamicList.get(operatePosition).get("content").toString(),
                            dynamicList.get(operatePosition).get("userName").toString(),
                            dynamicList.get(operatePosition).get("headPicture").toString(),
                            firstImage
                    );
                    startActivity(ShareChooseListActivity.createShareIntent(context, true, dynamicMessage));
                }
            } else {
                showLoginPopup();
            }
        } else if (id == 10) { //收藏
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                String dynamicId = dynamicList.get(operatePosition).get("dynamicId").toString();
                collectDynamic(dynamicId);
            } else {
                showLoginPopup();
            }
        } else if (id == 11) { //举报
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                String dynamicId = dynamicList.get(operatePosition).get("dynamicId").toString();
                // Opens the report screen for the row's dynamic id with report type 0.
                DynamicReportActivity.start(context, dynamicId, 0);
            } else {
                showLoginPopup();
            }
        } else if (id == 12) {
            LogUtil.e("删除操作");

        }
    }

    /**
     * The position is stored before the request so handleBlockResult removes the right row.
     */
    private void confirmBlock(int position, String data, DialogInterface dialog, int which) {
        blockPosition = position;
        dialog.dismiss();
        blockUser(data);
    }

    /**
     * Closes the menu first, then asks for confirmation. The confirmation callback records the
     * position and sends the block request.
     */
    private void showBlockDialog(PopupWindow popupWindow, int position, String data, View view) {
        popupWindow.dismiss();
        GeneralUtils.showToastDialog(getContext(), "", "确定不看该用户动态？", "取消", "确定",
                (dialog, which) -> confirmBlock(position, data, dialog, which));
    }

    /**
     * The popup is half the screen width. Its x offset of 25 dp minus the width places it left of
     * the anchor. For example, with a 1080 px screen at density 3: width 540, x offset -465, y
     * offset 24 px.
     */
    public final void showMoreMenu(View anchor, String data, int position) {
        View contentView = View.inflate(getContext(), R.layout.popup_dynamic, null);
        int width = ScreenUtils.getScreenWidth() / 2;
        PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable is set on the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The window is dimmed to 0.7 while the popup is open, and the dismiss listener restores
        // full opacity on every close path.
        popupWindow.setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(getContext(), 1f));
        LinearLayout block_layout = contentView.findViewById(R.id.block_layout);
        block_layout.setOnClickListener((view) -> {
            showBlockDialog(popupWindow, position, data, view);
        });
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
        // 显示PopupWindow
        popupWindow.showAsDropDown(anchor, 0 - width + DensityUtil.dip2px(getContext(), 25), DensityUtil.dip2px(getContext(), 8));
    }

    /**
     * Does nothing once the fragment is detached, and a hide request before any dialog exists
     * creates none.
     */
    public final void showLoading(boolean show, String message) {
        if (isDetached()) {
            return;
        }
        if (!show && loadingMoreDialog == null) {
            return;
        }
        // The dialog is created once and reused. A non-empty message replaces its title, and the
        // new title stays for later calls.
        if (loadingMoreDialog == null) {
            loadingMoreDialog = new LoadingMoreDialog(getContext(), R.style.MLOBDialog);
            loadingMoreDialog.setDarkTheme(true);
            loadingMoreDialog.setTitle("  处理中~  ");
        }
        if (show) {
            if (!TextUtils.isEmpty(message)) {
                loadingMoreDialog.setTitle(message);
            }
            if (!loadingMoreDialog.isShowing()) {
                loadingMoreDialog.show();
            }
        } else {
            loadingMoreDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        String action = event.getAction();
        // After a new dynamic is published the list goes back to the top and page 1, then the
        // refresh layout is driven through startRefresh.
        if ("dynamic.public".equals(action)) {
            pageNo = 1;
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            startRefresh();
        } else if ("dynamic.refresh".equals(action)) {
            // Compares the row at dynamicPosition with the event's follow, praise flag and count,
            // treating missing values as "", "1" and 0. All three are written, and the row
            // redrawn, only when at least one differs.
            if (dynamicList != null) {
                String follow = event.getFollow();
                String praiseIden = event.getPraiseIden();
                int praiseCount = event.getPraiseCount();

                Map<String, Object> oldData = dynamicList.get(dynamicPosition);
                String thumbsUp = (oldData.get("praiseIden") == null ? "1" : oldData.get("praiseIden").toString());
                // The cast requires the stored count to be an Integer.
                int praiseNum = oldData.get("praiseCount") == null ? 0 : (int) oldData.get("praiseCount");
                String followState = (oldData.get("follow") == null ? "" : oldData.get("follow").toString());

                if (!thumbsUp.equals(praiseIden) || praiseNum != praiseCount || !followState.equals(follow)) {
                    dynamicList.get(dynamicPosition).put("follow", follow);
                    dynamicList.get(dynamicPosition).put("praiseIden", praiseIden);
                    dynamicList.get(dynamicPosition).put("praiseCount", praiseCount);
                    try {
                        // Notifies with the raw list index.
                        adapter.notifyItemChanged(dynamicPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(e.toString());
                    }
                }

            }
        } else if ("dynamic.del".equals(action)) {
            if (dynamicList != null) {
                // Removes the row at dynamicPosition and redraws the whole list, showing the empty
                // state when none remain.
                dynamicList.remove(dynamicPosition);
                adapter.notifyDataSetChanged();

                if (dynamicList.size() == 0) {
                    updateEmptyView(true);
                }
            }
        }
    }

    /**
     * Returns when the fragment has no activity, so no popup is built without a window.
     */
    public final void showLoginPopup() {
        if (getActivity() == null) {
            return;
        }
        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
        loginPopupWindow.show(recyclerView);
    }

    public final void initView(View v) {
        recyclerView = v.findViewById(R.id.recycle_view);
        // The vertical LinearLayoutManager is what scrollToTop checks for before using
        // findLastVisibleItemPosition.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        loadingContainer = v.findViewById(R.id.loading_container_layout);
        backToTopButton = v.findViewById(R.id.back_to_top_button);
        emptyLayout = v.findViewById(R.id.empty_layout);
        emptyText = v.findViewById(R.id.empty_text);
        emptyIcon = v.findViewById(R.id.empty_icon);
        refreshLayout = v.findViewById(R.id.refresh_layout);
        refreshLayout.setFloatRefresh(true); //设置头部是否悬浮
        refreshLayout.setOverScrollTopShow(false);//是否延伸显示头部布局
        backToTopButton.setOnClickListener(this);
        v.findViewById(R.id.loading_bar_back).setOnClickListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused across view recreation, so views, listeners and the visit timestamp
        // are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView(rootView);
            setupListeners();
            lastVisitTime = GlobalUtil.getCurrentTime();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a processing dialog that may still be showing.
        showLoading(false, "");
    }

    @Override
    public void visit(boolean isReturn) {
        // Only a fresh entry resets the toolbar and the scroll flags; a return leaves them as they
        // are.
        if (!isReturn) {
            onToolbarVisibilityChanged(true);
            resetScrollFlags();
            // The image memory cache is cleared when more than 120000 has passed since
            // lastVisitTime or more than two pages were loaded. For example, a visit three minutes
            // after the last clear, at 180000, clears it.
            if(new Date().getTime() - lastVisitTime > 1000*60*2 || pageNo > 2){//释放图片内存
                ImageLoader.getInstance().clearMemoryCache();
                System.gc();
                lastVisitTime = GlobalUtil.getCurrentTime();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Any playback started by the adapter stops when the fragment pauses.
            adapter.stopPlayback();
        }
    }
}
