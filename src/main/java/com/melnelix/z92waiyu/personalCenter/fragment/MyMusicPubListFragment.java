/*
 * Shows one tab of the signed-in user's published audio list, filtered by an audit-status type
 * taken from the fragment arguments, with pull-to-refresh, paging in blocks of 8 rows, delete and
 * recommend actions. Every network call posts its reply to the shared handler under a request
 * code, and the handler routes each code to a result method. Those methods update dataList, the
 * adapter, the page counter and the loading overlay. totalRows is pushed to MyMusicActivity as
 * this tab's count, and adapter playback is stopped on refresh, delete, empty results and destroy.
 * onCreateView must run initViews before loadFirstPage, because the request and its reply need
 * userId, the refresh layout and the loading view.
 */
package com.melnelix.z92waiyu.personalCenter.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.personalCenter.activity.MyMusicActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.MyMusicPubListAdapter;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.MRefreshView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class MyMusicPubListFragment extends BaseFragment implements View.OnClickListener {
    public Context context;
    public PopupWindow popupWindow;
    public EditText descInput;
    public String selectedMusicId; // 当前选中的musicId
    public View rootView;
    public RecyclerView recyclerView;
    public List<Map<String, Object>> dataList; // 我的音频列表数据
    public MyMusicPubListAdapter adapter;
    public TwinklingRefreshLayout refreshLayout;
    public PageLoadingView loadingView;
    public String userId;
    /**
     * Number of the last page that has arrived: set to 1 when page one is requested, and raised by
     * one only when a next-page reply comes back with status "0000".
     */
    public int page;
    /**
     * Sent as auditStatus, given to the adapter as its view type, and used as this tab's index
     * when counts or play events go to MyMusicActivity.
     */
    public int type; // 请求的类型;
    /**
     * Receives every network reply, keyed by message.what: -1 failure, 0 plain completion, 1 first
     * page, 2 next page, 3 recommend, 4 delete. Cases 1 to 4 read obj as the reply text.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case -1:
                    new NetRequestFailManager(loadingView, message.arg1);
                    break;
                case 0:
                    // Code 0 ends both the refresh and the load-more spinners so neither stays
                    // running. The toast appears only when a payload came with it.
                    if (message.obj != null) {
                        ToastUtil.show(getActivity(), 2131755843);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    handleFirstPageResult(message.obj.toString());
                    break;
                case 2:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    handleLoadMoreResult(message.obj.toString());
                    break;
                case 3: // 推荐结果
                    // A token-invalid status shows the login popup anchored on the list; any other
                    // failing status only shows a toast.
                    ApiResponse response = new ApiResponse(message.obj.toString());
                    LogUtil.e(message.obj.toString());
                    if (ApiResponse.SUCCESS.equals(response.getStatus())) {
                        ToastUtil.showToast("小编已收到您的推荐~");
                    } else if (ApiResponse.TOKEN_INVALID.equals(response.getStatus())) {
                        ToastUtil.showLong(getActivity(), R.string.token_no_used);
                        new LoginPopupWindow(getActivity()).show(recyclerView);
                    } else {
                        ToastUtil.showToast("推荐失败了~");
                    }
                    break;
                case 4:
                    // arg1 is read as the row position that deleteMusic sent along with the
                    // request.
                    handleDeleteResult(message.obj.toString(), message.arg1);
                    break;
            }
        }
    };
    /**
     * Total from the server's rowsall field. It is lowered by one on each successful delete and
     * reported through notifyTotalRows.
     */
    public int totalRows = 0;

    /**
     * Lets other code restart the list from page one. The reply replaces dataList and rebuilds the
     * adapter.
     */
    public void reload() {
        page = 1;
        loadFirstPage();
    }

    //推荐音频
    public final void recommendMusic(String musicId) {
        ToastUtil.showToast("推荐请求正在后台执行...");
        try {
            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserInfo(getActivity()).getUserToken();
            if (!TextUtils.isEmpty(token)) { // token不为nil，表示已登录
                response.put("token", token);
            } else {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
                loginPopupWindow.show(recyclerView);
                return;
            }

            response.put("musicId", musicId);
            String recommDessc = descInput.getText().toString();
            if (!TextUtils.isEmpty(recommDessc)) {
                response.put("recommendDesc", recommDessc);
            }
            HttpUtil.sendPostEncode(response.build(), "https://api.musicapp.example/api/app/music/recommendMusic", handler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the play and count callbacks can check whether the host is MyMusicActivity, and
        // so initViews can build the refresh header.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only next_tv is handled: it recommends selectedMusicId and then closes popupWindow.
        switch (v.getId()) {
            case R.id.next_tv:
                recommendMusic(selectedMusicId); // 推荐MusicId
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The layout must hold root_framelayout, test_rv and
        // refreshLayout, which initViews and the result methods look up.
        rootView = View.inflate(getActivity(), R.layout.mymusic_puplish_list_item, null);
        // An arguments bundle is required; when the type key is missing, the type falls back to 0.
        type = getArguments().getInt("type", 0);
        initViews();
        loadFirstPage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops playback, removes the loading overlay and drops messages already queued on the
        // handler.
        super.onDestroy();
        if (adapter != null) {
            adapter.stopPlayback();
        }
        hideLoading();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pausePlayback();
        }
    }

    /**
     * Sends a delete for musicId and passes pos with it so handleDeleteResult knows which row to
     * remove. The reply comes back as code 4.
     */
    public final void deleteMusic(String musicId, int pos) {
        try {
            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserInfo(getActivity()).getUserToken();
            if (!TextUtils.isEmpty(token)) { // token不为nil，表示已登录
                response.put("token", token);
            } else {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
                loginPopupWindow.show(recyclerView);
            }
            response.put("musicId", musicId);
            HttpUtil.sendPostEncode(response.build(), "https://api.musicapp.example/api/app/music/delMusic", handler, 4, pos, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike loadFirstPage, this always puts the token, even when it is empty. The reply is
     * handled as code 2.
     */
    public final void loadNextPage() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("auditStatus", type);
            response.put("userId", userId);

            response.put("token", SettingUtil.getUserInfo(getActivity()).getUserToken());
            // The next page is requested and page only advances when it arrives, so after the
            // first page this requests page 2.
            response.putInt("pageno", page + 1);
            response.putInt("pagerows", 8);
            HttpUtil.sendPostEncode(response.build(), "https://api.musicapp.example/api/app/music/selectpageMusicList", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page one with 8 rows for the current type, setting page to 1 before sending. The
     * reply is handled as code 1, and a reload click on the error view calls this again.
     */
    public final void loadFirstPage() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("auditStatus", type);
            response.put("userId", userId);
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserToken())) {
                response.put("token", SettingUtil.getUserInfo(getActivity()).getUserToken());
            }
            page = 1;
            response.putInt("pageno", 1);
            response.putInt("pagerows", 8);
            HttpUtil.sendPostEncode(response.build(), "https://api.musicapp.example/api/app/music/selectpageMusicList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, for example with three rows and pos 1: the row is removed from dataList, rows
     * from position 1 onward are rebound so their positions match, totalRows drops by one and the
     * tab count updates. When the last row goes, the empty view is added back to the frame.
     */
    public final void handleDeleteResult(String result, int pos) {
        if (getContext() == null) {
            return;
        }
        ApiResponse response = new ApiResponse(result);
        LogUtil.e(result);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            // 停止播放
            adapter.stopPlayback();

            dataList.remove(pos);
            recyclerView.getAdapter().notifyItemRemoved(pos); // 删除操作
            adapter.notifyItemRangeChanged(pos, adapter.getItemCount());

            ToastUtil.show(getActivity(), "已删除");
            --totalRows;
            notifyTotalRows();

            // The overlay was detached by hideLoading when the first page arrived, so it has to be
            // re-added to show the empty view.
            if (adapter.getItemCount() < 1) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showNoContentView(true, -1, "暂无内容");
                ((FrameLayout) rootView.findViewById(R.id.root_framelayout)).addView(loadingView);
            }
        } else if (ApiResponse.TOKEN_INVALID.equals(response.getStatus())) {
            ToastUtil.show(getActivity(), R.string.token_no_used);
            new LoginPopupWindow(context).show(recyclerView);
        } else {
            ToastUtil.show(getActivity(), "删除失败了~");
        }
    }

    /**
     * Builds a new adapter over dataList each time a non-empty first page arrives, so a refresh
     * drops rows appended by earlier load-more calls. Item actions ask for delete confirmation,
     * and play events go to MyMusicActivity.
     */
    public final void setData() {
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, the rebinding done by notifyItemRangeChanged after a delete
        // redraws rows without a cross-fade.
        simpleItemAnimator.setSupportsChangeAnimations(false);
        page = 1;
        adapter = new MyMusicPubListAdapter(getActivity(), dataList);
        adapter.setViewType(type);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setItemActionListener(new MyMusicPubListAdapter.ItemActionListener() {

            @Override
            public void onItemAction(final int clickPos, final String musicId) {
                // 显示删除确认框
                showConfirmDialog(
                        "提示",
                        "确认删除吗？",
                        "删除",
                        "取消",
                        musicId,
                        clickPos
                );
            }
        });
        adapter.setPlayListener(new MyMusicPubListAdapter.PlayListener() {
            @Override
            public void onPlay() {
                // isAdded skips the call once the fragment is detached. This tab's type is passed
                // to refreshOtherFragments.
                if (isAdded() && (context instanceof MyMusicActivity)) {
                    ((MyMusicActivity)context).refreshOtherFragments(type);
                }
            }
        });
        adapter.setExtraActionListener(new MyMusicPubListAdapter.ExtraActionListener() {
        });
    }

    /**
     * page advances only when the status is "0000", and totalRows is refreshed from rowsall. An
     * empty list, or fewer than 8 rows, turns load-more off: for example, 5 rows are appended and
     * load-more stops. Any other status shows a network error toast and leaves page unchanged, so
     * the next pull asks for the same page again.
     */
    public final void handleLoadMoreResult(String result) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getStatus())) {
            page++;
            List<Map<String, Object>> list = response.getList();
            // rowsall is cast straight to Integer, so the reply must carry it as an integer.
            totalRows = (Integer) response.get("rowsall");
            notifyTotalRows();
            if (list == null || list.size() == 0) {
                refreshLayout.setEnableLoadmore(false);
                return;
            }
            adapter.addItems(list);
            if (list.size() < 8) {
                refreshLayout.setEnableLoadmore(false);
            }
        } else {
            ToastUtil.show(getActivity(), R.string.internet_err);
        }
    }

    /**
     * Sends totalRows for this type to MyMusicActivity's tab. It does nothing once the fragment is
     * detached or before a first page has set dataList, and exceptions from the activity are
     * printed and ignored.
     */
    public final void notifyTotalRows() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (dataList != null) {
            try {
                if (this.context instanceof MyMusicActivity) {
                    ((MyMusicActivity) this.context).setTabCount(type, totalRows);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the status is "0000", dataList and totalRows are replaced. An empty page stops
     * playback, drops the adapter and shows the empty view. A non-empty page hides the overlay and
     * rebuilds the adapter. Any other status switches the overlay to its network error state.
     */
    public final void handleFirstPageResult(String result) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getStatus())) {
            dataList = response.getList();
            totalRows = (Integer) response.get("rowsall");
            notifyTotalRows();
            if (dataList == null || dataList.size() == 0) { // 处理空数据的情况
                if (adapter != null) {
                    adapter.stopPlayback();
                    adapter = null;
                    recyclerView.setAdapter(null);
                }
                if (loadingView != null) {
                    // The overlay is added only when it has no parent, since addView throws for a
                    // view that is already attached.
                    if (loadingView.getParent() == null) {
                        loadingView.setVisibility(View.VISIBLE);
                        ((FrameLayout) rootView.findViewById(R.id.root_framelayout)).addView(loadingView);
                    }
                    loadingView.showNoContentView(true, R.drawable.empty_data, "暂无内容");
                    loadingView.setContentTextColor(getResources().getColor(R.color.gray_l));
                    loadingView.setNoContentViewBackground(getResources().getColor(R.color.black));
                }
            } else { // 正常加载音频列表
                hideLoading();
                setData();
                // Load-more stays on only for a full page: with 8 rows it is enabled, with 7 it is
                // not.
                refreshLayout.setEnableLoadmore(dataList.size() >= 8);
            }
        } else {
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Adds the loading overlay over root_framelayout and starts its animation before any request.
     * It then finds the list and refresh views and wires refresh to loadFirstPage and load-more to
     * loadNextPage. userId is read last, which is still before onCreateView calls loadFirstPage.
     */
    public final void initViews() {
        loadingView = new PageLoadingView(getActivity());
        loadingView.setContentBackground(getResources().getColor(R.color.black));
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.root_framelayout)).addView(loadingView);

        recyclerView = ((RecyclerView)rootView.findViewById(R.id.test_rv));
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        // context is already set here, because onAttach runs before onCreateView.
        MRefreshView header = new MRefreshView(context);
        header.setTextColor(getResources().getColor(com.just.agentweb.R.color.white));

        refreshLayout.setHeaderView(header);

        // 加载失败重新加载
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadFirstPage();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadNextPage();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Playback stops when the user pulls to refresh, because the rows are about to be
                // replaced.
                loadFirstPage();
                if (adapter != null) {
                    adapter.stopPlayback();
                }
            }
        });

        userId = SettingUtil.getUserInfo(getActivity()).getUserid();
    }

    /**
     * The left, positive button deletes and the right one only dismisses. musicId and position are
     * the values the row passed when it was tapped.
     */
    public final void showConfirmDialog(final String title,
                                   final String message,
                                   final String leftBtnTxt,
                                   final String rightBtnTxt,
                                   final String musicId,
                                   final int position) {
        final DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this.getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(leftBtnTxt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMusic(musicId, position);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(rightBtnTxt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    /**
     * Stops the animation and detaches the overlay from the frame. handleFirstPageResult and
     * handleDeleteResult add it back when the list turns out empty.
     */
    public final void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // 隐藏加载动画层
            ((FrameLayout) rootView.findViewById(R.id.root_framelayout)).removeView(loadingView);
        }
    }

    /**
     * Lets other code stop this tab's playback while leaving the list and adapter in place.
     */
    public void releaseMediaPlayer() {
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }
}
