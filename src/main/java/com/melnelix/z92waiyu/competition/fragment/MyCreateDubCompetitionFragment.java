/*
 * Shows a paged list of dub competitions of type "create" for the current user, inside a
 * ViewPagerFragment host. onCreateView builds the layout and pull-to-refresh once. onFragmentInit
 * overlays a PageLoadingView and calls loadData, which posts a 15-row page request whose reply
 * reaches handler. handler routes a successful reply to dispatchListResponse, which fills or
 * replaces the adapter on page 1, appends on later pages, and enables load-more only after a full
 * page. pageNo is the shared state: refresh and competition events reset it to 1, load-more raises
 * it, and failure paths step it back.
 */
package com.melnelix.z92waiyu.competition.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.CompetitionEvent;
import com.melnelix.z92waiyu.competition.adapter.MyCreateCompetitionRcvAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

public class MyCreateDubCompetitionFragment extends ViewPagerFragment {
    /**
     * Sent as "pageno". It never drops below 1, because every step back is guarded by pageNo > 1.
     */
    public int pageNo = 1;
    public  TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MyCreateCompetitionRcvAdapter adapter;
    public PageLoadingView loadingView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Without this registration, onCompetitionEvent
        // would never be called.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view recreation inside the pager, so the layout, view lookups and
        // refresh listener are set up only once, and later calls return the same view.
        if (rootView == null){
            rootView = inflater.inflate(2131493192,container,false);
            initView(rootView);
            setRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the overlay's loading animation and detaches it if it is still present when the
        // fragment is destroyed.
        removeLoadingView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) return;
        // The overlay is added only when the view already exists, but loadData runs either way;
        // dispatchListResponse and removeLoadingView both accept a null loadingView.
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            // The reload button repeats the request with the current pageNo.
            loadingView.setOnReLoadClickListener(this::loadData);
            ((FrameLayout)rootView.findViewById(R.id.fl_fragment_content)).addView(loadingView);
        }
        loadData();
    }

    /**
     * 加载数据
     */
    public final void loadData() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("type", "create");
            // Fifteen rows per page is also the threshold dispatchListResponse uses to decide
            // whether another page may follow.
            params.putInt("pageno", pageNo);
            params.putInt("pagerows", 15);
            // The 1 passed here matches case 1 in handler, which hands the reply body to
            // dispatchListResponse.
            HttpUtil.sendPostEncode(
                    params.toJson(),
                    "https://api.app.example/api/app/competition/dub/competitionList",
                    handler,
                    1,
                    true,
                    getCurrTag());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化界面UI
     * @param rootView  界面根视图
     */
    public final void initView(View rootView){
        recyclerView  = rootView.findViewById(R.id.rcv_competition);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public final void setRefreshListener(){
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before sending; if the request fails, handler or
                // dispatchListResponse steps it back so the same page is requested again.
                pageNo++;
                loadData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Going back to page 1 makes dispatchListResponse replace the adapter's data
                // instead of appending to it.
                pageNo = 1;
                loadData();
            }
        });
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both spinners are stopped on every reply, whichever gesture started the request.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 1:
                    dispatchListResponse(msg.obj.toString());
                    break;
                case -1:
                    // Undoes a load-more increment, e.g. a failed page 3 goes back to 2 so the
                    // next load-more asks for 3 again; page 1 is left alone.
                    if (pageNo > 1) pageNo--;
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                case 0:
                    if (pageNo > 1) pageNo--;
                    ToastUtil.showToast(2131755843);
                    break;
            }
        }
    };

    /**
     * 处理大赛列表响应
     * @param body  响应正文
     */
    public final void dispatchListResponse(String body){
        // The reply may arrive after the fragment has left its activity, and in that case nothing
        // is touched.
        if (getActivity() == null) return;
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(response.getCode())){
            List<Map<String, Object>> tmpList = response.getList();
            // A missing list is treated as empty, so page 1 shows the no-content state and
            // load-more is switched off.
            if (response.getList() == null) tmpList = new ArrayList<>();

            if (pageNo == 1){
                // The adapter and layout manager are created on the first successful page-1 reply;
                // later page-1 replies only swap the data.
                if (adapter == null){
                    adapter = new MyCreateCompetitionRcvAdapter(getContext(),tmpList);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                }else{
                    adapter.setmData(tmpList);
                }
                // On an empty first page the overlay, if still attached, switches to its
                // no-content view rather than being removed.
                if (tmpList.isEmpty()) {
                    if (loadingView != null){
                        loadingView.showNoContentView(true,-1,"");
                    }else{
                        removeLoadingView();
                    }
                }else{
                    removeLoadingView();
                }
            }else {
                // Later pages are appended; if no adapter exists yet, these rows are dropped.
                if (adapter != null) adapter.addAll(tmpList);
            }

            if (refreshLayout != null) {
                // A short page is taken as the last one. For example, 15 rows enable load-more and
                // auto load-more, while 9 rows disable both until the next refresh resets them.
                refreshLayout.setEnableLoadmore(tmpList.size() >= 15 );
                refreshLayout.setAutoLoadMore(tmpList.size() >= 15);
            }
        }else if (ApiResponse.LOGIN_REQUIRED.equals(response.getCode())) {
            // The page is stepped back before the login popup is anchored to the list, so the same
            // page is retried after login.
            if (pageNo > 1) pageNo--;
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
        }else{
            if (pageNo > 1) pageNo--;
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView(){
        if (loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout)rootView.findViewById(R.id.fl_fragment_content)).removeView(loadingView);
            // Clearing the field makes later calls do nothing and tells dispatchListResponse that
            // the overlay is gone.
            loadingView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompetitionEvent(CompetitionEvent event){
        // Actions 1 and 2 reload from page 1; every other action is ignored.
        if (event.getAction() == 1 || event.getAction() == 2){
            pageNo = 1;
            loadData();
        }
    }

    public static MyCreateDubCompetitionFragment newInstance(){
        return new MyCreateDubCompetitionFragment();
    }
}
