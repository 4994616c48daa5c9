/*
 * Shows a two-column grid of dub entries from the dubShowList endpoint, 20 rows per page, with a
 * search header on top and a back-to-top button. onCreateView inflates once, wires views and
 * listeners, and sends the first request. The reply returns through handler, which passes success
 * bodies to handleDubListResponse. pageNo is the shared cursor: pull-to-refresh sets it to 1,
 * load-more raises it, and failures lower it again so the same page is asked for next. The first
 * successful page builds the adapter and removes the loading view, and later pages append to
 * dubList.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.activity.SearchVideoActivity;
import com.melnelix.z92waiyu.show.adapter.UserNewDubListRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.RcvPauseOnScrollListener;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("WrongConstant")
public class UserNewDubListFragment extends BaseFragment {
    /**
     * Set in onAttach and used as the Context for views, the adapter, settings lookups and toasts;
     * no shown code clears it.
     */
    public Context context;
    /**
     * Inflated once in onCreateView and kept, so a later onCreateView returns the same tree
     * without rebuilding views, listeners or the first request.
     */
    public View rootView;
    /**
     * Responses from requestDubList arrive as what 1, with the body in obj. A failure arrives as
     * -1, with a code in arg1. Every branch, including 0, runs the same null-checked
     * finishRefreshing() and finishLoadmore() pair on the refresh layout, whatever the result.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends the refresh and load-more spinners without touching the list or pageNo.
                case 0:
                    if (getRefreshLayout(UserNewDubListFragment.this) != null) {
                        getRefreshLayout(UserNewDubListFragment.this).finishRefreshing();
                        getRefreshLayout(UserNewDubListFragment.this).finishLoadmore();
                    }
                    break;
                case 1:
                    deliverResponse(UserNewDubListFragment.this, msg.obj.toString());
                    if (getRefreshLayout(UserNewDubListFragment.this) != null) {
                        getRefreshLayout(UserNewDubListFragment.this).finishRefreshing();
                        getRefreshLayout(UserNewDubListFragment.this).finishLoadmore();
                    }
                    break;
                case -1:
                    if (getRefreshLayout(UserNewDubListFragment.this) != null) {
                        getRefreshLayout(UserNewDubListFragment.this).finishRefreshing();
                        getRefreshLayout(UserNewDubListFragment.this).finishLoadmore();
                    }
                    // Undoes the load-more increment so the next attempt asks for the same page.
                    // For example, a failed request for page 3 leaves pageNo at 2, and the next
                    // load-more asks for 3 again. Page 1 is never lowered.
                    if (getPageNo(UserNewDubListFragment.this) > 1) {
                        setPageNo(UserNewDubListFragment.this, getPageNo(UserNewDubListFragment.this) - 1);
                    }
                    // The failure code from arg1 is handed to NetRequestFailManager together with
                    // whatever loading view the fragment still holds.
                    new NetRequestFailManager(getLoadingView(UserNewDubListFragment.this), msg.arg1);
                    break;
            }
        }
    };
    /**
     * 1-based page sent as pageno; moved by refresh, load-more and both failure paths, and
     * compared with totalPages before loading more.
     */
    public int pageNo = 1;
    /**
     * Page count from the last successful reply's pagenoall, 0 when absent; with 0 load-more
     * always stops, since 0 <= pageNo.
     */
    public int totalPages = 0;
    /**
     * Empty when settings held no user id at view creation, which is the case onResume watches
     * for.
     */
    public String userId;
    /**
     * Sum of every dy reported by onScrolled since the list was last sent to the top; the
     * back-to-top button appears above 150 and hides below it.
     */
    public int scrollOffset = 0;

    /**
     * True while the back-to-top button is hidden and may be shown; set false when it appears, and
     * true again when scrolling or a click hides it.
     */
    public boolean backToTopShown = true;
    //===========================================================================================================
    //views

    public PageLoadingView loadingView;//loading
    public RecyclerView recyclerView;//recyclerView
    public TwinklingRefreshLayout refreshLayout;//刷新布局
    public ImageView backToTopView;

    //===========================================================================================================
    //data
    public List<Map<String, Object>> dubList;

    //===========================================================================================================
    //adapter
    public UserNewDubListRcvAdapter adapter;

    /**
     * Static accessors used by the anonymous handler and listeners; each reads or writes one field
     * of the given fragment, and reloadList and deliverResponse forward to requestDubList and
     * handleDubListResponse.
     */
    public static Context contextOf(UserNewDubListFragment ref) {
        return ref.context;
    }

    public static int getPageNo(UserNewDubListFragment ref) {
        return ref.pageNo;
    }

    public static List getDubList(UserNewDubListFragment ref) {
        return ref.dubList;
    }

    public static boolean isBackToTopShown(UserNewDubListFragment ref) {
        return ref.backToTopShown;
    }

    public static ImageView getBackToTopView(UserNewDubListFragment ref) {
        return ref.backToTopView;
    }

    public static PageLoadingView getLoadingView(UserNewDubListFragment ref) {
        return ref.loadingView;
    }

    public static int getScrollOffset(UserNewDubListFragment ref) {
        return ref.scrollOffset;
    }

    public static int getTotalPages(UserNewDubListFragment ref) {
        return ref.totalPages;
    }

    public static RecyclerView getRecyclerView(UserNewDubListFragment ref) {
        return ref.recyclerView;
    }

    public static TwinklingRefreshLayout getRefreshLayout(UserNewDubListFragment ref) {
        return ref.refreshLayout;
    }

    public static void setScrollOffset(UserNewDubListFragment ref, int scrollOffset) {
        ref.scrollOffset = scrollOffset;
    }

    public static void setBackToTopShown(UserNewDubListFragment ref, boolean backToTopShown) {
        ref.backToTopShown = backToTopShown;
    }

    public static void setPageNo(UserNewDubListFragment ref, int pageNo) {
        ref.pageNo = pageNo;
    }

    public static void reloadList(UserNewDubListFragment ref) {
        ref.requestDubList();
    }

    public static void deliverResponse(UserNewDubListFragment ref, String response) {
        ref.handleDubListResponse(response);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and initialises only on the first call; later calls return the same rootView
        // and send no second request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.user_video_list_frag1, container, false);
            initView(rootView);
            setupListeners();
            // initView and setupListeners run before the request because handling its reply uses
            // recyclerView, refreshLayout and loadingView.
            requestDubList();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the loading view from its container if it is still present.
        hideLoadingView();
        if (handler != null) {
            // Drops queued replies that arrived as what 1 and then clears the handler field.
            handler.removeMessages(1);
            handler = null;
        }
        // pageNo above 2 means at least three pages were loaded; only then are the image loader's
        // memory cache emptied and a garbage collection requested.
        if (pageNo > 2) {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
        }
    }

    public final void initView(View rootView) {

        // Built in code and animating at once, the loading view sits in page_loading_container
        // until hideLoadingView removes it.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        FrameLayout loadingViewContainer = rootView.findViewById(R.id.page_loading_container);
        loadingViewContainer.addView(loadingView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        backToTopView = (ImageView) rootView.findViewById(R.id.back_to_top);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        refreshLayout.setFloatRefresh(true);

        // Read at view creation. onResume compares against this value to detect a user id
        // that appeared later.
        userId = SettingUtil.getUserInfo(context).getUserid();

        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the top without smooth scrolling and resets the offset to 0. It then
                // hides the button and marks it showable again, the state onScrolled expects at
                // the top.
                getRecyclerView(UserNewDubListFragment.this).scrollToPosition(0);
                setScrollOffset(UserNewDubListFragment.this,0);
                v.setVisibility(View.GONE);
                setBackToTopShown(UserNewDubListFragment.this,true);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("New可见");
        // Reloads from page 1 only when the stored id is empty and settings now hold one. userId
        // is then updated so this runs once.
        if (TextUtils.isEmpty(userId) && !TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid())) {
            userId = SettingUtil.getUserInfo(context).getUserid();
            pageNo = 1;
            requestDubList();
        }
    }

    /**
     * Sends page pageNo with 20 rows, and the reply reaches handler as what 1. The 20 must match
     * the 20 that handleDubListResponse compares against to decide whether more pages exist.
     */
    public final void requestDubList() {
        try {
            ApiResponse jsonObject = new ApiResponse();
            jsonObject.putInt("pageno", pageNo);
            jsonObject.putInt("pagerows", 20);
            HttpUtil.sendPost(jsonObject.toJsonString(), "https://api.service.example/api/app/vshow/dubShowList",
                    handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs once, on the first successful page; dubList must already hold that page because it is
     * passed to the adapter here.
     */
    public final void setupRecyclerView() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // Two columns; every row type other than 0 takes one span.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the header (view type 0) spans the whole row
                return getRecyclerView(UserNewDubListFragment.this).getAdapter().getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new UserNewDubListRcvAdapter(context, dubList);
        // Search prompt header, inflated without a parent; tapping it starts SearchVideoActivity
        // with this fragment's context and 0.
        View headerView = View.inflate(context, R.layout.my_release_header_view, null);
        ((TextView) headerView.findViewById(R.id.search_tip_TV)).setText("搜索你感兴趣的视频/用户");
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchVideoActivity.newIntent(contextOf(UserNewDubListFragment.this), 0));
            }
        });
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        // Item decoration for the 2-column grid, using 8dp converted to pixels for the screen
        // density by dip2px.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(context, 8f)));
    }

    /**
     * Applies one reply. On code 0000 it hides the loading view, reads the page count, and builds,
     * refills or extends the list depending on pageNo. On any other code it lowers pageNo and
     * shows the load error if the loading view still exists.
     */
    public final void handleDubListResponse(String response) {
        LogUtil.e("作品列表:" + response);
        ApiResponse jsonObject = new ApiResponse(response);
        if ("0000".equals(jsonObject.getCode())) {
            hideLoadingView();
            // A missing pagenoall gives totalPages 0; otherwise its string form is parsed, e.g. 5
            // allows load-more until pageNo reaches 5.
            if (jsonObject.get("pagenoall") == null) {
                totalPages = 0;
            } else {
                totalPages = Integer.valueOf(jsonObject.get("pagenoall").toString());
            }
            List<Map<String, Object>> temdata;
            // A missing list counts as an empty page, which empties the list on page 1 and turns
            // load-more off below.
            if (jsonObject.getList() == null) {
                temdata = new ArrayList<>();
            } else {
                temdata = jsonObject.getList();
            }
            if (pageNo == 1) {
                if (adapter == null) {
                    dubList = temdata;
                    setupRecyclerView();
                } else {
                    dubList.clear();
                    dubList.addAll(temdata);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // getItemCount is read before adding, so it marks where the new rows start; e.g.
                // if the adapter reports 21 rows, a 20-item page is announced at positions 21 to
                // 40.
                int start = adapter.getItemCount();
                dubList.addAll(temdata);
                adapter.notifyItemRangeInserted(start, temdata.size());//下标之后
            }
            // A page shorter than 20 rows is taken as the last one, so load-more and auto
            // load-more are turned off; a full page turns both back on.
            if (temdata.size() < 20) {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            } else {
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            }
        } else {
            // Same rollback as the handler's failure branch, so a failed load-more is retried for
            // the same page.
            if (pageNo > 1) {
                pageNo--;
            }
            if (loadingView != null)
                loadingView.setNetLoadError();
        }

    }

    public final void setupListeners() {
        // A retry tap resends the current pageNo.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                reloadList(UserNewDubListFragment.this);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Ignored until the first page has arrived and dubList exists.
                if (getDubList(UserNewDubListFragment.this) != null) {
                    // Stops when the last known page is already loaded; e.g. totalPages 3 and
                    // pageNo 3 shows the all-loaded toast and ends the spinner without a request.
                    if (getTotalPages(UserNewDubListFragment.this) <= getPageNo(UserNewDubListFragment.this)) {
                        ToastUtil.show(contextOf(UserNewDubListFragment.this), "全部数据已加载完毕");
                        refreshLayout.finishLoadmore();
                    } else {
                        // Otherwise pageNo advances before the request, and the failure paths
                        // lower it back.
                        setPageNo(UserNewDubListFragment.this, getPageNo(UserNewDubListFragment.this) + 1);
                        reloadList(UserNewDubListFragment.this);
                    }
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting from page 1 makes the reply replace dubList's contents instead of
                // appending.
                setPageNo(UserNewDubListFragment.this, 1);
                reloadList(UserNewDubListFragment.this);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset accumulates dy, so it tracks net distance. For example, 100 then 80
                // down gives 180, which shows the button; 50 back up gives 130, which hides it.
                setScrollOffset(UserNewDubListFragment.this,getScrollOffset(UserNewDubListFragment.this) + dy);
                // Exactly 150 matches neither branch, so the button keeps its state.
                if (getScrollOffset(UserNewDubListFragment.this) > 150) {
                    if (isBackToTopShown(UserNewDubListFragment.this)) {
                        // Animates in only when the button is hidden and allowed, so further
                        // scroll events above 150 change nothing.
                        if (getBackToTopView(UserNewDubListFragment.this).getVisibility() == View.GONE) {
                            getBackToTopView(UserNewDubListFragment.this).setVisibility(View.VISIBLE);
                            getBackToTopView(UserNewDubListFragment.this).clearAnimation();
                            getBackToTopView(UserNewDubListFragment.this).startAnimation(AnimationUtils.loadAnimation(contextOf(UserNewDubListFragment.this),
                                    R.anim.to_top_in
                            ));
                            setBackToTopShown(UserNewDubListFragment.this,false);
                        }
                    }
                } else if (getScrollOffset(UserNewDubListFragment.this) < 150) {
                    if (!isBackToTopShown(UserNewDubListFragment.this) && getBackToTopView(UserNewDubListFragment.this).getVisibility() == View.VISIBLE) {
                        getBackToTopView(UserNewDubListFragment.this).setVisibility(View.GONE);
                        getBackToTopView(UserNewDubListFragment.this).clearAnimation();
                        getBackToTopView(UserNewDubListFragment.this).startAnimation(AnimationUtils.loadAnimation(contextOf(UserNewDubListFragment.this),
                                R.anim.to_top_out
                        ));
                        // The flag is false on this path, so this sets it back to true.
                        setBackToTopShown(UserNewDubListFragment.this,!isBackToTopShown(UserNewDubListFragment.this));
                    }
                }
            }
        });
        // Scroll events are also passed to RcvPauseOnScrollListener with the shared ImageLoader
        // and two true flags.
        recyclerView.addOnScrollListener(new RcvPauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }


    /**
     * 隐藏加载
     */
    public final void hideLoadingView() {
        // Effective once: the view is stopped, hidden, removed from page_loading_container and the
        // field nulled, so later calls and the error branch of handleDubListResponse find null.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout loadingViewContainer = rootView.findViewById(R.id.page_loading_container);
            loadingViewContainer.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

}
