/*
 * Shows another user's dubs as a paged list, fetched 15 rows at a time with type, sub-type and
 * order filters. onCreateView reads userId, builds the view once, attaches the scroll listener and
 * calls loadData. The result comes back through handler as message 2 and goes to handleResponse,
 * which replaces the list for page 1 or appends for later pages. handleResponse also toggles the
 * empty layout, reports the total to the host activity and sets hasMore from the page size.
 * pageNo, loading and hasMore are shared by the scroll listener, the handler and the EventBus
 * filter handler, which resets to page 1 and reloads.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.DubSelectEvent;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.adapter.OtherUserDubRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

public class OtherUserDubListFragment extends BaseFragment {
    public Context context;
    public View rootView;

    public List<Map<String, Object>> dataList;
    public OtherUserDubRcvAdapter adapter;
    public RecyclerView recyclerView;
    public PageLoadingView loadingView;
    public LinearLayout emptyLayout;
    public TextView emptyIcon;
    public TextView emptyText;

    public boolean loading;
    public boolean hasMore;
    public int pageNo = 1;
    public String userId = "37194";
    public String typeFilter = "0";
    public String orderFilter = "0";
    public String subTypeFilter="";
    /**
     * Dispatches on what. Code 2 is the one loadData passes to HttpUtil, so obj holds the response
     * text. Code 0 undoes the page bump and re-enables paging. Code -1 clears loading and hands
     * arg1 to NetRequestFailManager along with the overlay.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 2:
                    handleResponse(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.show("分页加载失败，请重试~");
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    hasMore = true;
                    loading = false;
                    break;
                case -1:
                    loading = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.recycleview);
        emptyLayout = view.findViewById(R.id.relativelayout_error);
        emptyIcon = view.findViewById(R.id.textview_error);
        emptyText = view.findViewById(R.id.textview_error_tip);

        // The overlay sits over the list inside the FrameLayout. Its reload button reruns loadData
        // with the current pageNo and filters.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        loadingView.setOnReLoadClickListener(this::loadData);
        ((FrameLayout) view.findViewById(R.id.fragment_nine_two_course_group)).addView(loadingView);
    }

    public final void loadData() {
        try {
            ApiResponse postForm = new ApiResponse();
            postForm.put("userId", userId);
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                postForm.put("token", SettingUtil.getUserToken());
            }
            postForm.put("type", typeFilter);
            postForm.put("typeId", subTypeFilter);
            postForm.put("order", orderFilter);
            postForm.putInt("pageno", pageNo);
            // This 15 must match the threshold in handleResponse, where a full page of 15 is read
            // as meaning more rows may follow.
            postForm.putInt("pagerows", 15);
            // Only the first page uses the overload with the extra true argument. Later pages use
            // the shorter call.
            if (pageNo == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(postForm.buildParams(), "https://api.app.example/api/app/vshow/userDubList", handler, 2, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(postForm.buildParams(), "https://api.app.example/api/app/vshow/userDubList", handler, 2, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupAdapter(List list) {
        // Setup runs only once. Later first-page results go through adapter.setmData, so a call
        // made while dataList is already set does nothing.
        if (this.dataList == null) {
            this.dataList = list;
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setHasFixedSize(true);
            adapter = new OtherUserDubRcvAdapter(context, dataList);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(),4),true));
            recyclerView.setAdapter(adapter);
        }
    }

    @SuppressLint("WrongConstant")
    public final void handleResponse(String message) {
        loading = false;
        // loading is cleared before this check, so a response that arrives after detach still
        // leaves paging unblocked.
        if (getContext() == null) return;

        ApiResponse response = new ApiResponse(message);
        if ("0000".equals(response.getStatus())) {
            List data;
            // A missing list counts as empty. On page 1 this shows the empty layout; on a later
            // page nothing is appended.
            if (response.getList() == null) {
                data = new ArrayList();
            } else {
                data = response.getList();
            }

            // Page 1, whether first load or after a filter change, replaces the adapter contents.
            // Any other page appends to them.
            if (pageNo == 1) {
                if (this.adapter != null) {
                    this.adapter.setmData(data);
                } else {
                    setupAdapter(data);
                }
                if (pageNo == 1 && data.isEmpty()) {
                    emptyIcon.setVisibility(View.GONE);
                    emptyText.setText("暂无作品~");
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // 设置作品总数
                setTotalCount(response.getValue("rowsall") == null ? 0 : (int) response.getValue("rowsall"));
            } else {
                if (this.adapter != null) {
                    this.adapter.addAll(data);
                }
            }

            // A page of 15 rows sets hasMore and hides the bottom view. A page of 9 is the last
            // one, so the bottom view shows and the scroll listener stops requesting. With exactly
            // 30 rows in total, a third request returns an empty page before paging stops.
            if (data.size() >= 15) {
                hasMore = true;
                if (adapter != null) {
                    adapter.showBottomView(false);
                }
            } else {
                hasMore = false;
                if (adapter != null) {
                    adapter.showBottomView(true);
                }
            }
        } else if (ApiResponse.STATUS_LOGIN_EXPIRED.equals(response.getStatus())){
            ToastUtil.showToast("登录过期,请重新登录!");
            new LoginPopupWindow(getContext()).show(recyclerView);
        }else {
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
            hasMore = true;
            // The scroll listener bumped pageNo before requesting, so a later scroll asks for the
            // same page again.
            if (pageNo > 1) {
                pageNo--;
            }
            // The error view stays up so its reload button can retry.
            return;
        }
        // Reached on success and on login expiry. After this the field is null, so later errors
        // skip setNetLoadError.
        removeLoadingView();
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        // The null check lets this run twice without harm; onDestroy calls it again.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fragment_nine_two_course_group)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry userId. If it is empty, no view is returned and nothing loads.
        userId = getArguments().getString("userId");
        if (TextUtils.isEmpty(userId)) {
            return null;
        } else {
            // rootView is kept across view recreation, so initView, the listener and the first
            // load run once per fragment instance.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_other_user_dub, container, false);
                initView(rootView);
                setupScrollListener();
                loadData();
            }
            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        // Dropping pending messages keeps handleResponse from touching views after destruction.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(2);
            handler.removeCallbacksAndMessages(null);
        }
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSelectEvent(DubSelectEvent event) {
        // Events carrying another userId are ignored. Event type 0 sets the type filter, 1 the
        // sub-type and 2 the order. Any other type resets pageNo and scrolls to the top without
        // reloading.
        if (userId.equals(event.getUserId())) {
            pageNo = 1;
            recyclerView.scrollToPosition(0);

            if (event.getEventType() == 0) {
                typeFilter = event.getTypeId();
                loadData();
            } else if (event.getEventType() == 1) {
                subTypeFilter = event.getTypeId();
                loadData();
            } else if (event.getEventType() == 2) {
                orderFilter = event.getTypeId();
                loadData();
            }
        }
    }

    public final void setTotalCount(int count) {
        if (getActivity() == null) return;

        // The work count is passed on only when the host is OtherPeopleHomePageActivity.
        if (getActivity() instanceof OtherPeopleHomePageActivity) {
            ((OtherPeopleHomePageActivity) getActivity()).updateWorkCount(count);
        }
    }

    public final void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // These guards stop a second request while one is in flight, and stop requests
                // after the last page.
                if (!hasMore || loading) {
                    return;
                }

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalCount = recyclerView.getAdapter().getItemCount();
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                int childCount = recyclerView.getChildCount();
                // load the next page once the last item is visible
                if (lastVisible == totalCount - 1 && childCount > 0) {
                    loading = true;
                    // pageNo is bumped before the request, and both failure paths decrement it
                    // again.
                    pageNo++;
                    loadData();
                }
            }
        });
    }


}
