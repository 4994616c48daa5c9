/*
 * Builds a dub index screen: a pull-to-refresh grid whose adapter holds an ad banner header, a
 * "newAndLike" row with its own two-column list and tabs (latest dubs / guess-you-like), a
 * "master" pager row, content rows from the index response, and pages of hot dubs appended by load
 * more. Each HTTP request is given a message code, and its response string comes back through the
 * handler, whose switch sends it to the matching handle method. onCreateView fixes the order:
 * views, outer recycler, cached index, listeners, then a posted refresh. Fields such as pageNo,
 * loadingMore, tabMode, itemList, dubList and likeDubList are shared between the listeners, the
 * handler cases and the click and event callbacks.
 */
package com.melnelix.z92waiyu.fragment;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.flyco.tablayout.CommonTabLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.z92waiyu.base.event.CustomPushEvent;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.show.activity.BaseVideoSearchActivity;
import com.melnelix.z92waiyu.show.activity.DubRankActivity;
import com.melnelix.z92waiyu.show.activity.MasterShowTimeActivity;
import com.melnelix.z92waiyu.show.activity.UserDubListActivity;
import com.melnelix.z92waiyu.show.adapter.DubIndexItemRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.ShowIndexAdapter;
import com.melnelix.z92waiyu.show.fragment.DubIndexMasterListFragment;
import com.melnelix.z92waiyu.show.model.MyCustomTabEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThemeUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.customView.AutoFitHeightViewPager;
import com.melnelix.z92waiyu.view.customView.BetterRecyclerView;
import com.melnelix.z92waiyu.view.customView.DubAdvCustomView;
import com.melnelix.z92waiyu.view.customView.SlidingTabLayout;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * 配音页
 */
@DubPageTrack
public class DubFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView; initViews finds every view through it, so initViews must run after
     * inflation.
     */
    public View rootView;
    /**
     * Set in onAttach and used for requests, settings and toasts; it is null until the fragment is
     * attached.
     */
    public Context context;

    //适配器，列表
    public BetterRecyclerView recyclerView;
    /**
     * Outer list adapter, created in initIndexRecycler; the span lookup and the index and hot-dub
     * handlers all read it.
     */
    public ShowIndexAdapter indexAdapter;
    /**
     * Created lazily by the first setDubListData call and reused after that; it shows dubList on
     * tab 0 and likeDubList on tab 1.
     */
    public DubIndexItemRcvAdapter dubAdapter;
    /**
     * Nested two-column list inside dubListView; initViews gives it the outer list's recycled view
     * pool.
     */
    public RecyclerView dubRecyclerView;
    public TextView moreDubButton;
    /**
     * Holds one or two tabs; index 1 (guess-you-like) exists only when custom push is on and a
     * user token is present.
     */
    public CommonTabLayout tabLayout;
    public TwinklingRefreshLayout refreshLayout;
    public DubAdvCustomView focusAdView;
    public LottieAnimationView lottieView;

    //适配器，填充数据
    public ArrayList<Map<String, Object>> itemList;
    /**
     * Latest dubs from the last index response's "dubList"; this is the data for tab 0.
     */
    public List dubList;
    /**
     * Data from the last guess-you-like response, kept even while tab 0 is shown; it may be null
     * or empty.
     */
    public List likeDubList;

    /**
     * True from onLoadMore until the hot-dub response or the failure case; on failure it tells the
     * handler to roll pageNo back.
     */
    public boolean loadingMore;
    /**
     * Reset to 0 by onRefresh and incremented before each load-more request, so the first load
     * more after a refresh asks for page 1.
     */
    public int pageNo = 0;

    /**
     * Set by onRefresh and compared in onResume to decide whether to refresh again.
     */
    public long lastRefreshTime;

    //视图
    public View headerView;
    /**
     * Holds the tabs, the nested list, the Lottie view and the more-dubs button; it is handed to
     * the adapter once, as the newAndLike view.
     */
    public View dubListView;
    /**
     * View holding the master pager; like dubListView, it is handed to the adapter only on the
     * first index response.
     */
    public View tabHeaderView;
    public SlidingTabLayout slidingTabLayout;
    public AutoFitHeightViewPager masterViewPager;
    public TextView moreMasterButton;
    /**
     * The only page of masterViewPager; initMasterPager creates it once.
     */
    public DubIndexMasterListFragment masterListFragment;
    /**
     * Makes the first network index load fetch guess-you-like data even when tab 0 is showing.
     */
    public boolean tabLoaded;
    /**
     * Mirrors the selected tab (0 latest, 1 guess-you-like); the like-dub handler and the
     * more-dubs button branch on it.
     */
    public int tabMode = 0;

    /**
     * 接口，处理
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the code passed with each request: 1 network index, 2 ad, 3 cached
            // index, 6 hot-dub page, 8 reload after login, 10 privileges, 11 guess-you-like; case
            // 0 is the failure path; msg.obj carries the response string.
            switch (msg.what) {
                //处理请求超时等失败情况
                case 0:
                    if (msg.obj != null) {
                        LogUtil.e(msg.obj.toString());
                    }
                    //首页请求返回数据之后要停止刷新
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Undoes the increment made in onLoadMore so that a retry asks for the same
                    // page: pageNo 2 fails, becomes 1, and the next load more sends 2 again.
                    if (loadingMore) {
                        pageNo = pageNo - 1;
                        loadingMore = false;
                    }
                    ToastUtil.show(context, 2131755843);
                    break;

                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (msg.obj != null) {
                        handleIndexResponse(msg.obj.toString());
                        if (context != null) {
                            // The raw response is cached so that loadIndexData(false) can show it
                            // on the next start through case 3.
                            SettingUtil.setShowIndexResponse(context, msg.obj.toString());
                        }
                    } else {
                        ToastUtil.show(context, 2131755510);
                    }
                    break;
                case 2://广告返回
                    if (msg.obj != null) {
                        handleFocusResponse(msg.obj.toString());
                    } else {
                        ToastUtil.show(context, 2131755510);
                    }
                    break;
                // Cached index data from loadIndexData(false); no refresh is running, so there is
                // nothing to finish and nothing to re-cache.
                case 3:
                    if (msg.obj != null) {
                        handleIndexResponse(msg.obj.toString());
                    }
                    break;

                case 6://加载更多返回
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Cleared before the page is handled; handleHotDubResponse reads pageNo, not
                    // this flag, to decide on the title row.
                    loadingMore = false;
                    handleHotDubResponse(msg.obj.toString());
                    break;
                case 8://登录后重新加载数据
                    // Posted by the login event: reloads the index from the network, refetches
                    // privileges and lets a parent ShowFragment adjust its tabs.
                    loadIndexData(true);
                    checkUserLevel();
                    if (DubFragment.this.getParentFragment() instanceof ShowFragment) {
                        ((ShowFragment) DubFragment.this.getParentFragment()).removeLikeTabIfLoggedOut();
                    }
                    break;
                case 10:
                    //处理特权
                    handlePermissionResponse(msg.obj.toString());
                    break;
                case 11:
                    handleLikeDubResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Called only through postStartRefreshing, which onCreateView calls after bindListeners, so
     * the refresh listener is in place when the refresh starts.
     */
    private void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.startRefresh();
        }
    }

    /**
     * A null composition is ignored; otherwise any running animation is cancelled and progress
     * reset to 0, so each load plays from the start.
     */
    private void playMasterAnimation(LottieComposition composition) {
        if (composition != null) {
            lottieView.cancelAnimation();
            lottieView.setComposition(composition);
            lottieView.setVisibility(View.VISIBLE);
            lottieView.setProgress(0f);
            lottieView.playAnimation();
        }
    }

    /**
     * Works only with the GridLayoutManager that initIndexRecycler sets. If the last fully visible
     * position is past 7 (say 12), it first jumps to position 4 so the smooth scroll covers only a
     * few rows; otherwise it smooth-scrolls straight to 0.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem > 7) {
                    recyclerView.scrollToPosition(4);
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * Rebinds every row of the outer list, but only once the recycler view exists.
     */
    public void refreshIndexAdapter() {
        if (recyclerView != null) {
            if (indexAdapter != null) {
                indexAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Both flags are reset to false first and then set true per entry whose isQualified is "0"
     * with a matching targetAction. A missing isQualified counts as "1", so not qualified.
     * Example: [{isQualified:"0", targetAction:"dub_recommend_list"}] gives canDubRecommend true
     * and canSuperiorRecommend false. An exception or a non-success code leaves both false.
     */
    public final void handlePermissionResponse(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            List list = apiResponse.getDataList();
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
            if (list == null) return;
            try {
                for (int i = 0; i < list.size(); i++) {
                    Map temp = (Map) list.get(i);
                    String isQualified = temp.get("isQualified") == null ? "1" : temp.get("isQualified").toString();
                    String targetAction = temp.get("targetAction") == null ? "" : temp.get("targetAction").toString();
                    if ("0".equals(isQualified)) {
                        if (targetAction.equals("dub_recommend_list")) {
                            SPUtils.setParam(context, "canDubRecommend", true);
                        } else if (targetAction.equals("superior_recommend_list")) {
                            SPUtils.setParam(context, "canSuperiorRecommend", true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("特权信息处理出错");
                SPUtils.setParam(context, "canDubRecommend", false);
                SPUtils.setParam(context, "canSuperiorRecommend", false);
            }
        } else {
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
        }

    }

    /**
     * 首页接口
     *
     * @param needRequest 是否需要向服务器请求数据
     */
    public final void loadIndexData(boolean needRequest) {

        // Cache-only path: the stored index string goes through case 3 unless nothing is cached,
        // and the method returns before any network, ad or guess-you-like request.
        if (!needRequest) {
            final String temp = SettingUtil.getShowIndexResponse(context);
            if (!"".equals(temp)) Message.obtain(handler, 3, temp).sendToTarget();
            return;
        }
        //首页数据
        try {
            // Index request; the token is added only when non-null, and the response comes back as
            // code 1.
            ApiResponse indexIdData = new ApiResponse();
            indexIdData.put("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserInfo(context).getUserToken();
            if (token != null) {
                indexIdData.put("token", token);
            }
            indexIdData.put("version", "2");
            HttpUtil.sendPostEncode(indexIdData.toEncodedString(), "https://api.service.example/api/app/vshow/v2", handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //广告
        try {
            // Banner ad request with fixed parameters; the response comes back as code 2.
            ApiResponse data = new ApiResponse();
            data.put("adPlatform", "1");
            data.put("adType", "6");
            data.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPost(data.toEncodedString(), "https://api.service.example/api/app/advertisement/getAdvertisement", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guess-you-like data is refetched on each refresh while tab 1 is shown, and once on the
        // first load whichever tab is shown; tabLoaded stops repeat requests on tab 0.
        if (tabLayout.getCurrentTab() == 1 || !tabLoaded) {
            loadLikeDubs();
            tabLoaded = true;
        }

        // The master page refreshes itself only if it has not loaded yet.
        if (masterListFragment != null) {
            masterListFragment.refreshIfNotLoaded();
        }
    }

    /**
     * 请求猜你喜欢
     */
    public final void loadLikeDubs() {
        // Reached from loadIndexData, switchTab, the more-dubs button on tab 1 and the adapter
        // listener; the token is sent only when non-empty, and the response comes back as code 11.
        try {
            ApiResponse data = new ApiResponse();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                data.put("token", token);
            }
            data.put("currentTime", GlobalUtil.getCurrentTime());
            data.put("version", "1");

            String param = data.toEncodedString();
            HttpUtil.sendPostEncode(param, "https://api.service.example/api/app/vshow/v2/indexLikeDub", handler, 11, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 初始化recycleview
     */
    public final void initIndexRecycler() {

        // Uses lottieView, so initViews must have run first.
        loadMasterAnimation();

        indexAdapter = new ShowIndexAdapter(context);
        // The adapter's callback tag is ignored, and it only triggers a new guess-you-like
        // request.
        indexAdapter.setListener(tag -> refreshLikeDubs(tag));

        indexAdapter.setLottieView(lottieView);
        indexAdapter.setHeader(headerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The header and view types 1, 2, 3, 4 and 8 take both spans (full width); every
                // other type takes one span, so such items sit two per row.
                if (indexAdapter.getItemViewType(i) == ShowIndexAdapter.HEADER_TYPE
                        || indexAdapter.getItemViewType(i) == 1
                        || indexAdapter.getItemViewType(i) == 2
                        || indexAdapter.getItemViewType(i) == 4
                        || indexAdapter.getItemViewType(i) == 8
                        || indexAdapter.getItemViewType(i) == 3) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        //ItemViewType为2的视图缓存10个，为5的缓存20个
        recycledViewPool.setMaxRecycledViews(2, 10);
        recycledViewPool.setMaxRecycledViews(5, 20);
        //将RecycledViewPool传给Adapter
        indexAdapter.setRecycledViewPool(recycledViewPool);

        // 14dp spacing converted to pixels, also drawn before the first column, after the last
        // column and after the last row.
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 14)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
        recyclerView.setAdapter(indexAdapter);
    }

    /**
     * 处理首页接口数据
     *
     * @param result 请求返回结果jsonResult
     */
    public final synchronized void handleIndexResponse(String result) {
        // Skips the work once the fragment is detached, since it touches views and adapters;
        // synchronized keeps overlapping responses from rebuilding itemList at the same time.
        if (getContext() == null || !isAdded()) return;
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            ArrayList<Map<String, Object>> typeList = response.getMapList("typeItemList");

            dubList = response.getList("dubList");

            //查看是否是第一次适配器还没有数据，如果没有则new一个新的，
            if (itemList == null) {
                // Only on the first response does the adapter receive the master and newAndLike
                // views; later responses reuse the same list after clearing it.
                itemList = new ArrayList<>();
                indexAdapter.setMasterView(tabHeaderView);
                indexAdapter.setNewAndLikeView(dubListView);
            } else {
                itemList.clear();
            }
            // Rebuilt order: the newAndLike row, then a master row before the first type item,
            // then each non-null type item tagged "content". Example: three type items, one of
            // them null, give [newAndLike, master, content, content]; with no type items there is
            // no master row.
            Map<String, Object> item = new HashMap<>();
            item.put("itemType", "newAndLike");
            itemList.add(item);

            // Puts the latest dubs in the nested list; on tab 1, the guess-you-like request made
            // in loadIndexData sets likeDubList when its response is handled.
            setDubListData(dubList);

            for (int i = 0; i < typeList.size(); i++) {
                if (i == 0) {
                    Map<String, Object> masterItem = new HashMap<>();
                    masterItem.put("itemType", "master");
                    itemList.add(masterItem);
                }
                Map<String, Object> typeModel;
                if (typeList.get(i) == null) {
                    typeModel = null;
                } else {
                    typeModel = typeList.get(i);
                }
                if (typeModel != null) {
                    typeModel.put("itemType", "content");
                    itemList.add(typeModel);
                }
            }
            if (indexAdapter != null) indexAdapter.setmData(itemList);
        } else {
            ToastUtil.show(context, response.getMessage());
        }
    }

    /**
     * The first call builds the adapter and a two-column grid for the nested list; later calls
     * only swap its data.
     */
    public final void setDubListData(List dubList) {
        if (dubAdapter == null) {
            dubAdapter = new DubIndexItemRcvAdapter(getContext(), dubList, 5);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
            layoutManager.setRecycleChildrenOnDetach(true);
            dubRecyclerView.setLayoutManager(layoutManager);
            dubRecyclerView.setAdapter(dubAdapter);
        } else {
            dubAdapter.setmData(dubList);
        }
    }

    /**
     * The list is stored even on tab 0, so switching tabs later shows it without a request. On tab
     * 1 an empty result shows a toast and leaves the current items. A not-logged-in code opens the
     * login popup over the outer list.
     */
    public final void handleLikeDubResponse(String result) {
        if (getContext() == null || !isAdded()) return;
        ApiResponse response = new ApiResponse(result);

        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List data = response.getDataList();
            likeDubList = data;
            if (tabMode == 0) return;
            if (data == null || data.isEmpty()) {
                ToastUtil.showToast("没有更多猜你喜欢作品了!");
                return;
            }
            setDubListData(likeDubList);
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    public final void bindListeners() {
        moreMasterButton.setOnClickListener(this);
        // Tab selection goes through switchTab, which keeps tabMode and the nested list in step.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switchTab(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        masterViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The button label follows the pager page; with the single page built by
                // initMasterPager, only page 0 occurs.
                moreMasterButton.setText(position == 0 ? "更多高手" : "更多素材达人");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo is raised before loadHotDubs reads it, and case 0 lowers it again if the
                // request fails.
                loadingMore = true;
                pageNo = pageNo + 1;
                loadHotDubs();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadingMore = false;
                // A refresh restarts paging at 0 and reloads the whole index.
                pageNo = 0;
                loadIndexData(true);
                lastRefreshTime = GlobalUtil.getCurrentTime();
            }
        });
    }

    /**
     * The null check makes repeat calls do nothing, so a second adapter and a second page are
     * never created.
     */
    public final void initMasterPager() {
        if (masterListFragment == null) {
            ArrayList<Fragment> fragments = new ArrayList<>();
            fragments.add(masterListFragment = DubIndexMasterListFragment.newInstance());
            ArrayList<String> titles = new ArrayList<>();
            titles.add("高手推荐");
            ViewPagerFragmentStateAdapter adapter = new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragments, titles);
            masterViewPager.setAdapter(adapter);
            slidingTabLayout.setViewPager(masterViewPager);
        }
    }

    /**
     * 加载更多
     */
    public final void handleHotDubResponse(String result) {
        // pageNo 1 marks the first load more after a refresh, so a "title" row goes in before its
        // items. Load more stays enabled only for a full page of the 24 rows asked for: 24 items
        // keep it on, 10 turn it off. A null list changes nothing.
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List list = response.getDataList();
            if (list != null) {
                if (pageNo == 1 && indexAdapter != null) {
                    loadingMore = false;
                    Map<String, Object> item = new HashMap<>();
                    item.put("id", "-4");
                    item.put("name", "优秀作品");
                    item.put("search", "更多");
                    item.put("itemType", "title");
                    indexAdapter.add(item);
                    indexAdapter.addAll(list);
                } else {
                    if (indexAdapter != null) indexAdapter.addAll(list);
                }
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(list.size() >= 24);
                    refreshLayout.setAutoLoadMore(list.size() >= 24);
                }
            }
        } else {
            ToastUtil.show(context, response.getMessage());
        }
    }

    public final void initViews() {
        recyclerView = rootView.findViewById(R.id.show_index_recyclerview);
        refreshLayout = rootView.findViewById(R.id.twinklingRefreshLayout);
        // Keeps up to five off-screen rows of the outer list cached for reuse without a rebind.
        recyclerView.setItemViewCacheSize(5);

        //header
        headerView = View.inflate(context, R.layout.header_show_index, null);
        focusAdView = headerView.findViewById(R.id.vsIndexAdFocus);
        int width = ScreenUtils.getScreenWidth();
        // Banner height is 0.54 of the screen width; a 1080 px screen gives (int) 583.2 = 583.
        int height = (int) (0.54f * width);
        LayoutUtils.setLayoutParams(focusAdView, width, height);
        headerView.findViewById(R.id.tvEpisodeRank).setOnClickListener(this);
        headerView.findViewById(R.id.tvDubRank).setOnClickListener(this);
        headerView.findViewById(R.id.tvMyDubs).setOnClickListener(this);
        headerView.findViewById(R.id.tvSearch).setOnClickListener(this);

        dubListView = View.inflate(context, R.layout.item_dub_item_list, null);
        lottieView = dubListView.findViewById(R.id.lottie_view);
        dubRecyclerView = dubListView.findViewById(R.id.dubRecyclerView);
        moreDubButton = dubListView.findViewById(R.id.tvMoreDubs);
        moreDubButton.setOnClickListener(this);
        dubListView.findViewById(R.id.lLeftol).setOnClickListener(this);
        dubListView.findViewById(R.id.lRightCol).setOnClickListener(this);
        // Both lists share one recycled view pool, so item views recycled by one list can be
        // reused by the other.
        dubRecyclerView.setRecycledViewPool(recyclerView.getRecycledViewPool());
        dubRecyclerView.setHasFixedSize(true);
        dubRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 14)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));

        tabLayout = dubListView.findViewById(R.id.tabLayout);
        // true forces the tab data to be built, skipping the early returns in updateTabs.
        updateTabs(true);

        tabHeaderView = View.inflate(context, R.layout.item_show_index_master_item, null);
        slidingTabLayout = tabHeaderView.findViewById(2131296577);
        masterViewPager = tabHeaderView.findViewById(R.id.viewPager);
        moreMasterButton = tabHeaderView.findViewById(R.id.tvMoreTags);
        // Needs masterViewPager and slidingTabLayout, which are found just above.
        initMasterPager();
    }

    /**
     * 广告
     *
     * @param result 返回结果
     */
    public final void handleFocusResponse(String result) {

        // The response code is not checked; only a non-empty list replaces the banner items, so an
        // empty or failed response keeps the old ones.
        ApiResponse response = new ApiResponse(result);
        List list = response.getDataList();
        if (list != null && list.size() != 0) {
            if (focusAdView != null) {
                focusAdView.setFocusList(list);
            }
        }
    }

    public final void updateTabs(boolean checkCustomPush) {
        if (tabLayout == null) return;
        // custom_push defaults to true when it has never been stored.
        boolean customPush = SPUtils.getInstance().getBoolean("custom_push", true);
        // With checkCustomPush false, nothing is rebuilt when the tab count already matches the
        // setting: push off with one tab, or push on with two.
        if (!checkCustomPush && !customPush && tabLayout.getTabCount() == 1) {
            return;
        }
        if (!checkCustomPush && customPush && tabLayout.getTabCount() == 2) {
            return;
        }
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        mTabEntities.add(new MyCustomTabEntity("最新作品"));
        String userToken = SettingUtil.getUserInfo(context).getUserToken();
        // The second tab needs both custom push and a non-empty token; for example, after a login
        // with push on and one tab, the tabs are rebuilt with two.
        if (customPush && !TextUtils.isEmpty(userToken)) {
            mTabEntities.add(new MyCustomTabEntity("猜你喜欢"));
        }
        tabLayout.setTabData(mTabEntities);
    }

    /**
     * 登陆后重新loading下数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> event) {
        // Code 1 is a login; the reload runs as handler case 8.
        if (event.getCode() == 1) {//登录
            handler.sendEmptyMessage(8);
            updateTabs(false);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the fragment is detached, because every branch needs a context.
        if (getContext() == null) return;
        switch (v.getId()) {
            case R.id.tvSearch:
                BaseVideoSearchActivity.launch(context, "set", "1", null);
                break;
            case R.id.tvDubRank:
                DubRankActivity.start(getContext(), 1);
                break;
            case R.id.tvEpisodeRank:
                DubRankActivity.start(getContext(), 0);
                break;
            case R.id.tvMyDubs:
                getContext().startActivity(UserDubListActivity.newIntent(getContext(), 2));
                break;
            case R.id.tvMoreTags:
                // The rank screen opens only from the first pager tab.
                if (slidingTabLayout.getCurrentTab() == 0) {
                    DubRankActivity.start(getContext(), 1);
                }
                break;
            case R.id.tvMoreDubs:
                // On tab 0 the button opens the user's dub list; on tab 1 it asks for a new batch
                // of guess-you-like dubs.
                if (tabMode == 0) {
                    startActivity(UserDubListActivity.newIntent(getContext(), 0));
                } else {
                    loadLikeDubs();
                }
                break;
            case R.id.lLeftol:
            case R.id.lRightCol:
                MasterShowTimeActivity.start(getContext(), 0);
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must come before initIndexRecycler, which uses lottieView and headerView;
        // cached data fills the list before bindListeners and the posted network refresh.
        rootView = inflater.inflate(R.layout.fragment_show_tab, container, false);
        ThemeUtils.setBlackForFragment(rootView);
        initViews();
        initIndexRecycler();
        //首次进入先显示缓存数据
        loadIndexData(false);
        bindListeners();
        postStartRefreshing();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued messages so that late responses are not handled after the fragment is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (focusAdView != null) {
            focusAdView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (focusAdView != null) {
            focusAdView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (focusAdView != null) {
            focusAdView.onResume();
        }
        long now = GlobalUtil.getCurrentTime();
        // 6 * 60 * 1000 = 360000 ms, so a resume more than six minutes after the last pull-refresh
        // makes the same layout call as startRefreshing. lastRefreshTime starts at 0 and is set
        // only by onRefresh, so the first resume always passes this check.
        if (now - lastRefreshTime > 6 * 60 * 1000) {
            // Starts the refresh without the null check that startRefreshing makes.
            refreshLayout.startRefresh();
        }
    }

    public final void loadMasterAnimation() {
        if (getContext() != null && isAdded()) {
            // Clears old listeners before loading the asset; the composition listener then plays
            // the animation once it has loaded.
            lottieView.removeAllAnimatorListeners();
            LottieCompositionFactory.fromAsset(getContext(), "master_anim.json")
                    .addListener(composition -> playMasterAnimation(composition));
        }
    }

    public final void switchTab(int position) {
        // tabMode is set even before index data exists, so a later guess-you-like response knows
        // which tab is shown; the button and list change only once itemList has items.
        tabMode = position;
        if (indexAdapter == null || itemList == null || itemList.isEmpty()) {
            return;
        }
        moreDubButton.setText(position == 0 ? "更多作品" : "换一批");
        moreDubButton.setSelected(position == 1);
        if (dubAdapter != null) {
            // Switches the nested list to the data already held for the new tab, with no request.
            dubAdapter.setmData(position == 0 ? dubList : likeDubList);
        }
        if (position == 1) {
            // A request is made only when no guess-you-like data is held yet.
            if (likeDubList == null || likeDubList.isEmpty()) {
                loadLikeDubs();
            }
        }
    }

    public final void checkUserLevel() {
        String token = SettingUtil.getUserToken();
        // Without a token, both privilege flags are cleared locally and no request is sent;
        // otherwise the response comes back as code 10.
        if (TextUtils.isEmpty(token)) {
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
        } else {
            try {
                ApiResponse request = new ApiResponse();
                request.put("token", token);
                request.put("currentTime", GlobalUtil.getCurrentTime());
                HttpUtil.sendPostEncodeAndResultDecode(request.toEncodedString(), "https://api.service.example/api/app/v2/user/selectUserLevel", handler, 10, true, getCurrTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadHotDubs() {
        //加载更多
        try {
            ApiResponse request = new ApiResponse();
            String token = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                request.put("token", token);
            }
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("dateIden", "fortnight");
            // Page size 24 matches the full-page check in handleHotDubResponse; the response comes
            // back as code 6.
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 24);
            HttpUtil.sendPostEncodeAndResultDecode(request.toEncodedString(), "https://api.service.example/api/app/vshow/v2/pastHotDubList", handler, 6, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(CustomPushEvent event) {
        // Ignored until the views exist and while no user token is set.
        if (tabLayout == null) return;
        String token = SettingUtil.getUserInfo(context).getUserToken();
        if (TextUtils.isEmpty(token)) return;
        boolean customPush = event.isPush();
        // Turning push off with two tabs first switches to tab 0, so tabMode and the nested list
        // return to the latest dubs before the second tab is removed.
        if (!customPush && tabLayout.getTabCount() == 2) {
            switchTab(0);
            tabLayout.setCurrentTab(0);
        }
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        mTabEntities.add(new MyCustomTabEntity("最新作品"));
        if (customPush) {
            mTabEntities.add(new MyCustomTabEntity("猜你喜欢"));
        }
        tabLayout.setTabData(mTabEntities);
    }

    /**
     * The tag is unused; any call just reloads guess-you-like data.
     */
    private void refreshLikeDubs(String tag) {
        loadLikeDubs();
    }

    public final void postStartRefreshing() {
        // Queued on the handler instead of run at once, so the refresh starts after onCreateView
        // has returned.
        handler.post(() -> startRefreshing());

    }
}
