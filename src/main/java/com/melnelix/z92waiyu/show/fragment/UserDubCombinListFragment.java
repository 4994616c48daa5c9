/*
 * Shows a paged list of the user's dub-combination entries, fetched 20 rows at a time by POST, and
 * lets the user pin an entry to the top, share it, or see it removed when a RemoveCombineEvent
 * arrives. Every network reply comes back to the one handler and is routed by msg.what: 1 goes to
 * onListResponse, 2 is the pin result, 4 goes to onDeleteResponse, and 0 and -1 are failures. The
 * isMe flag, read from the arguments before initViews runs, picks between two paging modes. One is
 * a bare RecyclerView that loads more when scrolled to its last item; the other is a
 * TwinklingRefreshLayout with pull-to-refresh and load-more. pageNo, isLoadingMore and hasMore are
 * shared between those callbacks and the handler: page 1 replaces dataList, and later pages append
 * to the adapter.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.OperateRcvAdapter;
import com.melnelix.z92waiyu.base.event.RemoveCombineEvent;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.activity.UserDubListActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubCombinListAdapter;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import listener.ItemClickListener;

public class UserDubCombinListFragment extends BaseFragment implements View.OnClickListener {

    public View rootView;
    /**
     * Set in onCreateView from the "isMe" argument, which defaults to true when the key is absent;
     * it stays false when the fragment has no arguments at all.
     */
    public boolean isMe;
    public RecyclerView recyclerView;
    public UserDubCombinListAdapter adapter;
    public List<Map<String, Object>> dataList;
    public int pageNo = 1;  //数据页数
    /**
     * Taken from "rowsall" on page 1 and decremented on each successful delete; notifyParentCount
     * pushes it to the host's tab.
     */
    public int totalCount = 0;
    /**
     * Row whose share menu was opened last; handleShareAction reads it when the user picks a share
     * target.
     */
    public int clickedPosition;
    /**
     * Row the user last asked to pin; cases 2 and 3 and onDeleteResponse act on this index.
     * onRemoveCombineEvent uses the adapter's own selection instead.
     */
    public int selectedPosition;
    public LinearLayout emptyLayout;//数据为空的布局
    public TwinklingRefreshLayout refreshLayout;
    public PageLoadingView loadingView;
    /**
     * Only the isMe scroll listener reads this; onListResponse sets it true when the last page
     * came back full (20 rows).
     */
    public boolean hasMore;
    /**
     * Set before pageNo is advanced and cleared when the reply or a failure arrives, so a second
     * load-more can't start while one is in flight.
     */
    public boolean isLoadingMore;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * cases below run on that thread and may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), R.string.load_net_error);
                    }
                    // In isMe mode hasMore is forced true, so the next scroll to the bottom tries
                    // again; pageNo is not stepped back on this path.
                    if (isMe) {
                        hasMore = true;
                        isLoadingMore = false;
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                        }
                    }
                    break;
                case 1:
                    onListResponse(msg.obj.toString());
                    break;
                case 2:
                    String res = msg.obj.toString();
                    ApiResponse apiResponse = new ApiResponse(res);
                    // On success the row's updateTime is stamped with the current time so the
                    // redrawn row shows it as just refreshed.
                    if ("0000".equals(apiResponse.getCode())) {
                        ToastUtil.show(getActivity(), apiResponse.getMessage());
                        dataList.get(selectedPosition).put("updateTime", GlobalUtil.getCurrentTime());
                        adapter.notifyItemChanged(selectedPosition);
                    } else if (ApiResponse.STATUS_TOKEN_EXPIRED.equals(apiResponse.getCode())) {
                        ToastUtil.showToast(2131756232);
                        new LoginPopupWindow(getContext()).show(recyclerView);
                    } else if (ApiResponse.STATUS_NO_INTEGRAL.equals(apiResponse.getCode())) {
                        ToastUtil.showLongToast(apiResponse.getMessage());
                        // The preference flag keyed by the class name makes the points screen open
                        // automatically only the first time this reply is seen; later replies only
                        // toast.
                        if (!SPUtils.getInstance().getBoolean("UserDubCombinListFragment", false)) {
                            SPUtils.getInstance().put("UserDubCombinListFragment", true);
                            MyIntegralActivity.start(getContext());
                        }
                    } else {
                        ToastUtil.show(getActivity(), apiResponse.getMessage());
                    }
                    break;
                case 3:
                    LogUtil.i(msg.obj.toString());
                    ApiResponse representResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(representResponse.getCode())) {
                        Map<String, Object> map = dataList.get(selectedPosition);
                        // Compared through toString, so a stored Integer or String both work. For
                        // example, a stored 1 becomes "1" and is replaced by 0; any value other
                        // than "0" or "1" is left unchanged.
                        String representIden = map.get("representIden") == null ? "" : map.get("representIden").toString();
                        if ("1".equals(representIden)) {
                            dataList.get(selectedPosition).put("representIden", 0);
                        } else if ("0".equals(representIden)) {
                            dataList.get(selectedPosition).put("representIden", 1);
                        }
                        recyclerView.getAdapter().notifyItemChanged(selectedPosition);
                        ToastUtil.show(getActivity(), "设置成功~");
                    } else {
                        ToastUtil.show(getActivity(), representResponse.getMessage());
                    }
                    break;
                case 4:
                    onDeleteResponse(msg.obj.toString());
                    break;
                case -1:
                    // A failed load-more steps pageNo back so the next one asks for the same page.
                    if (isLoadingMore) {
                        pageNo--;
                        isLoadingMore = false;
                    }
                    if (!isMe) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                        }
                    }
                    // loadingView may already be null here once a first page has loaded and
                    // removeLoadingView has run.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Sends totalCount to tab 1 only when the host is MyDubListActivity; other hosts are ignored,
     * and nothing is sent before the first list has set dataList.
     */
    public final void notifyParentCount() {
        if (dataList == null) {
            return;
        }
        if (getActivity() instanceof MyDubListActivity) {
            ((MyDubListActivity) getActivity()).setTabCount(1, totalCount);
        }
    }

    /**
     * Needs rootView already inflated and isMe already set, because the branch below picks the
     * RecyclerView id and the paging mode.
     */
    public final void initViews() {
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.addBar_empty);
        FrameLayout rootLayout = (FrameLayout) rootView.findViewById(R.id.rootLayout);
        rootLayout.addView(loadingView);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setFloatRefresh(true);

        // The two modes use different RecyclerView ids: isMe shows "recyclerview" and hides the
        // refresh layout, while the other mode keeps "recycler_view" inside it.
        if(isMe) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            recyclerView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (hasMore && !isLoadingMore) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int itemCount = recyclerView.getAdapter().getItemCount();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        int childCount = recyclerView.getChildCount();
                        // Loads the next page only when the last adapter item is visible. For
                        // example, with 20 items and last visible position 19 (= 20 - 1), pageNo
                        // goes from 1 to 2. This runs on scroll-state changes, not on every pixel
                        // scrolled.
                        if (lastVisibleItemPosition == itemCount - 1 && childCount > 0) {
                            isLoadingMore = true;
                            pageNo++;
                            requestDubList();
                        }
                    }
                }
            });
        }else{
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    // Load-more is ignored until the first page has set dataList.
                    if (dataList != null) {
                        isLoadingMore = true;
                        pageNo++;
                        requestDubList();
                    }
                }
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // Going back to page 1 makes onListResponse replace the list and reread the
                    // total instead of appending.
                    pageNo = 1;
                    requestDubList();
                }
            });
        }
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // A reload retries whatever pageNo currently holds.
                requestDubList();
            }
        });
        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorDFDFDF));
        // With clipToPadding off, the 8px bottom padding shows as space under the last item
        // instead of clipping rows while they scroll.
        recyclerView.setPadding(0, 0, 0, 8);
        recyclerView.setClipToPadding(false);
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout rootLayout = (FrameLayout) rootView.findViewById(R.id.rootLayout);
            rootLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_buy:
                if (getActivity() == null) {
                    break;
                }
                startActivity(UserDubListActivity.newIntent(getActivity(), 2));
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so initViews and the first request run once per
        // fragment instance. EventBus registration is redone each time, to match the unregister in
        // onDestroyView.
        if (rootView == null) {
            if (getArguments() != null) {
                isMe = getArguments().getBoolean("isMe", true);
            }
            rootView = View.inflate(getActivity(), R.layout.activity_user_dub_combin_list, null);
            initViews();
            requestDubList();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels the adapter's timers and drops pending what-1 messages, so a list reply already
        // queued is not handled after destruction.
        super.onDestroy();
        removeLoadingView();
        if (adapter != null) {
            adapter.cancelAllTimers();
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCombineEvent(RemoveCombineEvent event) {
        if (adapter == null) {
            return;
        }
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition == -1) {
            return;
        }
        Map<String, Object> map = dataList.get(selectedPosition);
        String sponsorId = map.get("sponsorId") == null ? "" : map.get("sponsorId").toString();
        if (event.getId().equals(sponsorId)) {
            adapter.remove(selectedPosition);
        }
    }

    /**
     * Returns silently without a token. Otherwise it asks for page pageNo with 20 rows, and the
     * reply reaches the handler as what 1.
     */
    public final void requestDubList(){
        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if(TextUtils.isEmpty(userToken)){
            return;
        }
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", userToken);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 20);

            HttpUtil.sendPostEncode(request.build(), "https://api.service.example/api/app/vshowJoin/selectpageUserJoin", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public final void onListResponse(String result) {
        // isLoadingMore is cleared in both modes before the reply is parsed, so a later load-more
        // can start whatever the result code is.
        if (!isMe && refreshLayout != null) {
            isLoadingMore = false;
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else {
            isLoadingMore = false;
        }
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.STATUS_SUCCESS.equals(apiResponse.getCode())) {
            // A null list is treated as empty, so the size checks below still work and no rows are
            // added.
            List<Map<String, Object>> subList = (List<Map<String, Object>>) apiResponse.getList() != null ? apiResponse.getList() : new ArrayList<Map<String, Object>>();
            if (pageNo == 1) {
                totalCount = (int) apiResponse.getValue("rowsall");
                dataList = subList;
                notifyParentCount();
                if (adapter == null) {
                    initAdapter();
                } else {
                    adapter.setmData(dataList);
                }
                removeLoadingView();
                // Visibility is switched only when the state changes. The go_to_buy listener is
                // attached when the empty layout first appears.
                if (dataList.size() > 0) {
                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.setVisibility(View.GONE);
                        if (isMe) {
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if(emptyLayout.getVisibility()==View.GONE){
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        if (!isMe) {
                            recyclerView.setVisibility(View.GONE);
                        }
                        rootView.findViewById(R.id.go_to_buy).setOnClickListener(this);
                    }
                }

            } else {
                // Later pages stop the adapter's running timers before appending the new rows.
                if (adapter != null) {
                    adapter.cancelAllTimers();
                }
                adapter.addAll(subList);
            }

            if (isMe) {
                // A full page of 20 means more may exist. For example, 20 rows sets hasMore and
                // hides the footer, while 7 rows clears it and shows the footer. A final page of
                // exactly 20 leads to one more request that returns 0 rows.
                if (subList.size() >= 20) {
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
            } else {
                // In refresh mode, load-more and auto-load are turned on only while pages come
                // back full.
                boolean moreLoadable = subList.size() >= 20;
                refreshLayout.setEnableLoadmore(moreLoadable);
                refreshLayout.setAutoLoadMore(moreLoadable);
                if (adapter != null) {
                    adapter.showBottomView(subList.size() < 20 ? true : false);
                }
            }

        } else if (ApiResponse.STATUS_TOKEN_EXPIRED.equals(apiResponse.getCode())) {
            ToastUtil.show(getActivity(), 2131756232);
            removeLoadingView();
        } else {
            // Other codes mark a load error only while the loading view still exists, which is
            // before the first successful page.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Change animations are turned off so notifyItemChanged on a pinned or toggled row redraws in
     * place without a cross-fade.
     */
    public final void initAdapter() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new UserDubCombinListAdapter(getActivity(), dataList);
        adapter.setRefreshListener(new UserDubCombinListAdapter.RefreshListener() {
            @Override
            public void onClick(String sponsorId, int position) {
                // The row index is stored before the dialog opens so the pin reply (what 2) knows
                // which row to restamp.
                selectedPosition = position;
                showConfirmDialog("提示", "是否将此合配刷新置顶到合配广场？", "确认", "取消", sponsorId);
            }
        });
        adapter.setJoinListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                clickedPosition = position;
                OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
                operatePopupWindow.setTitle("分享到");
                operatePopupWindow.setOperateListener(new OperateRcvAdapter.OperateListener() {
                    @Override
                    public void onOperate(OperateItem operate) {
                        handleShareAction(operate.getId());
                    }
                });
                operatePopupWindow.show(recyclerView);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The positive button sends the pin request for sponsorId, then dismisses; the negative button
     * only dismisses.
     */
    public final void showConfirmDialog(String title, String message, String positiveTxt, String negativeTxt, String sponsorId){
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestTopDub(sponsorId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns silently without a token; the reply reaches the handler as what 2.
     */
    public final void requestTopDub(String sponsorId) {
        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }

        try {
            ApiResponse request = new ApiResponse();
            request.put("token", userToken);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("sponsorId", sponsorId);
            HttpUtil.sendPostEncode(request.build(), "https://api.service.example/api/app/vshowJoin/topDubSponsor", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onDeleteResponse(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        LogUtil.e(apiResponse.getMessage());
        // On success the row is removed, the count drops and the parent tab updates. Rows after
        // the removed one are rebound so their positions are current: with 5 items and position 1
        // deleted, 4 remain and positions 1 to 3 (count 4 - 1 = 3) are refreshed.
        if (ApiResponse.STATUS_SUCCESS.equals(apiResponse.getCode())) {
            dataList.remove(selectedPosition);
            recyclerView.getAdapter().notifyItemRemoved(selectedPosition);
            totalCount--;
            notifyParentCount();
            showMessageDialog(apiResponse.getMessage());
            recyclerView.getAdapter().notifyItemRangeChanged(selectedPosition, recyclerView.getAdapter().getItemCount() - selectedPosition);
        } else if (ApiResponse.STATUS_TOKEN_EXPIRED.equals(apiResponse.getCode())) {
            ToastUtil.show(getActivity(), 2131756232);
        } else {
            showMessageDialog(apiResponse.getMessage());
        }
    }

    /**
     * Single-button notice dialog used for both delete success and failure messages.
     */
    public final void showMessageDialog(String message) {
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setIconSource(R.drawable.statu);
        builder.setColorId(R.color.mainBlue);

        builder.create().show();
    }

    /**
     * Id 1 opens fan selection and id 2 opens the chat share chooser, both with a message built
     * from the clicked row. Each needs a logged-in user id, otherwise the login popup opens. Other
     * ids and a null row do nothing.
     */
    public final void handleShareAction(int id) {
        if (adapter == null) {
            return;
        }
        if (id == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                Map<String, Object> data = adapter.getDataForPosition(clickedPosition);
                if (data != null) {
                    FansSelectActivity.startShare(getContext(), "选择分享",true, TIMSendMessageUtils.getShareDubJoinMessage(data),false,"");
                }
            } else {
                showLoginPopup();
            }
        } else if (id == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                Map<String, Object> data = adapter.getDataForPosition(clickedPosition);
                if (data != null) {
                    startActivity(ShareChooseListActivity.createShareIntent(getContext(), true,
                            TIMSendMessageUtils.getShareDubJoinMessage(data)));
                }
            } else {
                showLoginPopup();
            }
        }
    }


    /**
     * The popup is anchored to recyclerView.
     */
    public final void showLoginPopup() {
        new LoginPopupWindow(getActivity()).show(recyclerView);
    }

}
