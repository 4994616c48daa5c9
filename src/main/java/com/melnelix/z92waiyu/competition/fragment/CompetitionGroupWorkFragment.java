/*
 * Shows one competition group's dub works in a two-column grid with pull-to-refresh and paging.
 * newInstance packs the competition, group, judge rule and status into arguments, and onCreate
 * reads them back. The first onResume, a pull-down and a pull-up all go through requestGroupWorks.
 * It posts a page request whose reply arrives on messageHandler, which stops the dialog and
 * refresh animations, clears isLoading and passes replies to handleWorkList. On success
 * handleWorkList builds or refills the adapter for page 1 and appends for later pages. The shared
 * page counter moves forward before a load-more request and steps back when that page fails, so it
 * stays on the last page that loaded.
 */
package com.melnelix.z92waiyu.competition.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.competition.activity.CompetitionUserSearchActivity;
import com.melnelix.z92waiyu.competition.adapter.CompetitionDubWorkRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;

import api.ApiResponse;

/**
 * 比赛小组作品列表
 */
public class CompetitionGroupWorkFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Inflated only once, so later onCreateView calls return the same view tree with its listeners
     * and adapter still attached.
     */
    public View contentView;
    public FrameLayout contentContainer;
    public LinearLayout searchLayout;
    public RecyclerView recyclerView;
    public CompetitionDubWorkRcvAdapter adapter;
    public LoadingMoreDialog loadingDialog;

    /**
     * Passed on to the adapter as its publish state and to the search screen.
     */
    public String status;
    public String competitionId;
    /**
     * True only from a pull-down refresh until its reply; requestGroupWorks then skips the
     * blocking dialog because the refresh header already shows progress.
     */
    public boolean isLoading;
    public TwinklingRefreshLayout refreshLayout;//刷新加载控件
    public String groupId;
    public String judgeRule;
    /**
     * what 0 means the network failed, and what 1 carries the reply body in obj, matching the 1
     * passed to sendPostEncode; the handler binds to the looper of the thread that constructs the
     * fragment.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every outcome ends the loading state before the reply is looked at, so the dialog
            // and the refresh animations never stay up.
            toggleLoading(false, "");
            //加载或者上拉控件停止

            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            isLoading = false;
            switch (msg.what) {
                case 0:
                    // onLoadMore already advanced the page, so a failed later page steps back:
                    // page 3 fails and becomes 2, and the next pull-up asks for 3 again.
                    if (page > 1) page--;
                    ToastUtil.showToast(R.string.network_no_connect);
                    break;
                case 1:
                    handleWorkList(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Cleared on the first onResume, so returning to the fragment keeps the loaded list instead of
     * reloading it.
     */
    public boolean needLoad = true;//是否需要重新加载数据
    /**
     * Starts at 1; onRefresh and sortBy reset it to 1, and onLoadMore advances it.
     */
    public int page = 1;//配音作品页码，分页加载

    /**
     * 作品排序方式，为空时不传
     */
    public String sortOrder = "";


    /**
     * The four values travel in the arguments Bundle, so onCreate reads them back when the
     * fragment is created.
     */
    public static CompetitionGroupWorkFragment newInstance(String competitionId, String groupId, String judgeRule, String status) {
        CompetitionGroupWorkFragment fragment = new CompetitionGroupWorkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("competitionId", competitionId);
        bundle.putString("status", status);
        bundle.putString("groupId", groupId);
        bundle.putString("judgeRule", judgeRule);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments all four fields stay null; the request then still sends a null
        // competitionId and no groupId.
        if (bundle != null) {
            competitionId = bundle.getString("competitionId");
            status = bundle.getString("status");
            groupId = bundle.getString("groupId");
            judgeRule = bundle.getString("judgeRule");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its listeners are built only on the first call.
        if (contentView == null){
            contentView = inflater.inflate(R.layout.view_dub_work_refresh, container, false);
            initView();
            initListeners();
        }
        return contentView;
    }

    /**
     * 初始化视图
     */
    public final void initView() {
        contentContainer = contentView.findViewById(R.id.content_container);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        refreshLayout = contentView.findViewById(R.id.refresh_dub_work);
        searchLayout = contentView.findViewById(R.id.ll_work_search);
    }

    /**
     * 初始化监听事件
     */
    public final void initListeners() {
        searchLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request; the handler and handleWorkList undo
                // this if the page fails.
                page++;
                requestGroupWorks();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                // Setting isLoading before the request keeps requestGroupWorks from also showing
                // the dialog.
                isLoading = true;
                requestGroupWorks();
            }
        });
    }

    /**
     * 首次恢复Fragment时才发送请求
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needLoad) {
            // The flag is cleared before the request, so a quick second resume cannot send a
            // duplicate first load.
            needLoad = false;
            requestGroupWorks();
        }
    }

    /**
     * 请求小组作品
     */
    public final void requestGroupWorks() {
        // The dialog appears only for a page-1 load that no pull-down started, such as the first
        // load or a sort change.
        if (page == 1 && !isLoading){
            toggleLoading(true, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
        }
        try {
            ApiResponse requestBuilder = new ApiResponse();
            requestBuilder.put("token", SettingUtil.getUserToken());//token
            requestBuilder.put("currentTime",  GlobalUtil.getCurrentTime());//调接口的时间
            // groupId and sort are sent only when non-empty, while competitionId is always sent.
            if(!TextUtils.isEmpty(groupId)){
                requestBuilder.put("groupId", groupId);
            }
            if(!TextUtils.isEmpty(sortOrder)) {
                requestBuilder.put("sort", sortOrder);//排序
            }
            requestBuilder.put("competitionId", competitionId);
            requestBuilder.putInt("pageno",  page);//页码
            // Each page holds 16 rows, and handleWorkList compares against the same 16 to decide
            // whether more pages exist.
            requestBuilder.putInt("pagerows",  16);
            HttpUtil.sendPostEncode(requestBuilder.build(), "https://api.dubbing.example/api/app/competition/dub/groupDubList", messageHandler, 1, getCurrTag());
        }catch(Exception e){
            e.printStackTrace();
            toggleLoading(false, "");
            isLoading = false;
        }
    }

    /**
     * 处理作品列表
     */
    public final void handleWorkList(String jsonStr) {
        // Once the fragment has no context, the reply is dropped.
        if (getContext() == null) return;
        ApiResponse jsonResponse = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(jsonResponse.getCode())) {
            List workList = jsonResponse.getDataList();
            if (page == 1) {//第一页
                // The adapter and grid are set up once, on the first successful page 1; a later
                // page 1 swaps the data into the same adapter.
                if (adapter == null) {
                    adapter = new CompetitionDubWorkRcvAdapter(getContext(), workList);
                    adapter.setEmptyView(workList == null || workList.isEmpty());
                    adapter.setSourceId(competitionId);
                    adapter.setPublishState(status);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int itemViewType = adapter.getItemViewType(position);
                            if ((itemViewType == CompetitionDubWorkRcvAdapter.HEADER_TYPE || itemViewType == CompetitionDubWorkRcvAdapter.FOOT_TYPE || itemViewType == CompetitionDubWorkRcvAdapter.EMPTY_TYPE)){
                                return 2;
                            }
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    // 14 dp gaps between the two columns, with the edge spacing flag set to true.
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
                            DensityUtil.dip2px(getContext(), 14), true));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setEmptyView(workList == null || workList.isEmpty());
                    adapter.setmData(workList);
                }
            } else {
                // Later pages are appended; if page 1 never succeeded there is no adapter and
                // these rows are dropped.
                if (adapter != null) {
                    adapter.addAll(workList);
                }
            }
            // A full page suggests more rows: 16 items enable automatic load-more, while 10 items
            // or a null list disable it.
            refreshLayout.setEnableLoadmore(workList != null && workList.size() >= 16);
            refreshLayout.setAutoLoadMore(workList != null && workList.size() >= 16);
        } else if (ApiResponse.NEED_LOGIN.equals(jsonResponse.getCode())) {
            // The page steps back and a login popup is anchored on the list; the list itself is
            // left unchanged.
            if (page > 1) page--;
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
        }else {
            if (page > 1) page--;
            ToastUtil.showLongToast(jsonResponse.getMessage());
        }
    }

    /**
     * 加载中
     * @param status 是否显示加载中dialog
     */
    public final void toggleLoading(boolean status, String title){
        // A detached fragment neither creates nor touches the dialog.
        if (isDetached()){
            return;
        }
        if (loadingDialog == null){
            // The dialog is created once and reused. An empty title keeps whatever title was last
            // set.
            loadingDialog = new LoadingMoreDialog(getContext(), R.style.MyDialogStyle);
            loadingDialog.setTitle("  \u5904\u7406\u4e2d~  ");
        }
        if (status){
            if (!TextUtils.isEmpty(title)) {
                loadingDialog.setTitle(title);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

        }else{
            // Dismissing is done without checking isShowing, so this also runs when the dialog was
            // never shown.
            loadingDialog.dismiss();
        }
    }

    /**
     * 切换排序方式，与当前不同时重新请求
     */
    public void sortBy(int value, String msg) {
        if (value == 1){
            if (!msg.equals(sortOrder)){
                sortOrder = msg;
                page = 1;
                requestGroupWorks();
            }
        }else{
            if (!msg.equals(sortOrder)) {
                sortOrder = msg;
                page = 1;
                requestGroupWorks();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search row is handled; it opens the user search for this competition and
        // status.
        switch (v.getId()) {
            case R.id.ll_work_search:
                CompetitionUserSearchActivity.launch(getContext(), competitionId, status);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any running refresh or load-more animation when the fragment is destroyed.
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
    }

}
