/*
 * Lists dub competitions of type "join" for the current user and lets the user join one by code.
 * The list follows the same path as the create list: onFragmentInit overlays a PageLoadingView,
 * loadData asks for 15 rows, refresh and load-more move pageNo, and dispatchListResponse fills or
 * appends. The search button sends the typed code through joinByCompetitionNo. That reply can open
 * showGroupDialog, whose chosen group is sent by joinCompetition. All three requests report to one
 * handler, keyed by what 1 (list), 2 (join by code) and 3 (join with group). The two join requests
 * raise a LoadingMoreDialog that handler closes, and a successful join reloads the list from page
 * 1.
 */
package com.melnelix.z92waiyu.competition.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.competition.adapter.MyJoinCompetitionRcvAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DubExitDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class MyJoinsDubCompetitionFragment extends ViewPagerFragment implements View.OnClickListener {
    /**
     * Page number for the list request only. It is reset to 1 by refresh and successful joins,
     * raised by load-more, and stepped back (never below 1) on list failures.
     */
    public int pageNo = 1;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MyJoinCompetitionRcvAdapter adapter;
    public EditText codeInput;
    public TextView searchButton;
    public PageLoadingView loadingView;
    /**
     * Created lazily by showLoadingDialog and reused by both join requests.
     */
    public LoadingMoreDialog loadingDialog;

    public static MyJoinsDubCompetitionFragment newInstance() {
        return new MyJoinsDubCompetitionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused across view recreation, so the listeners are attached a single
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(2131493195, container, false);
            initView(rootView);
            setupListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) return;
        // The overlay is added only when the view exists; loadData still runs either way.
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(this::loadData);
            ((FrameLayout) rootView.findViewById(R.id.fl_fragment_content)).addView(loadingView);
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
            params.put("type", "join");
            // Fifteen rows per page, the same threshold dispatchListResponse uses to enable
            // load-more.
            params.putInt("pageno", pageNo);
            params.putInt("pagerows", 15);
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
     * 根据大赛编号加入大赛
     *
     * @param competitionNo 大赛参赛代码
     */
    public final void joinByCompetitionNo(String competitionNo) {
        // The dialog stays open until handler receives what 2 or 0, or until building the request
        // throws.
        showLoadingDialog(true,"    请稍等    ");
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("competitionNo", competitionNo);
            // The 2 passed here matches case 2 in handler, which closes the dialog and passes the
            // body to dispatchJoinByNoResponse.
            HttpUtil.sendPostEncode(
                    params.toJson(),
                    "https://api.app.example/api/app/competition/dub/joinCompetitionByNo",
                    handler,
                    2,
                    getCurrTag());
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the request cannot be built or sent, no reply will come, so the dialog is closed
            // here.
            showLoadingDialog(false,"");
        }
    }

    /**
     * 初始化界面UI
     *
     * @param rootView 界面根视图
     */
    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv_competition);
        codeInput = rootView.findViewById(R.id.et_my_join_code);
        searchButton = rootView.findViewById(R.id.tv_my_join_search);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public final void setupListeners() {
        searchButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadData();
            }
        });
    }

    /**
     * 参赛请求
     *
     * @param groupId       分组ID
     * @param competitionId 比赛ID
     */
    public final void joinCompetition(String groupId, String competitionId) {
        // Both ids are required. showGroupDialog passes "" for a missing value, which makes this
        // method return before any dialog or request.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(competitionId)) return;
        showLoadingDialog(true,"请求中，请稍等...");
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("groupId", groupId);
            params.put("competitionId", competitionId);
            // The 3 passed here matches case 3 in handler, which routes the reply to
            // dispatchJoinResponse.
            HttpUtil.sendPostEncode(
                    params.toJson(),
                    "https://api.app.example/api/app/competition/dub/joinCompetition",
                    handler,
                    3,
                    getCurrTag());
        } catch (Exception ex) {
            ex.printStackTrace();
            showLoadingDialog(false,"");
        }
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_fragment_content)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener.
        if (v.getId() == R.id.tv_my_join_search) {
            String code = codeInput.getText().toString().trim();
            // The code is trimmed, and an empty or whitespace-only entry sends nothing.
            if (TextUtils.isEmpty(code)) return;
            joinByCompetitionNo(code);
        }
    }

    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Spinners are stopped on every reply, including join replies that started no refresh.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 1:
                    dispatchListResponse(msg.obj.toString());
                    break;
                case 2:
                    // The progress dialog is closed before the result is handled, so a login popup
                    // or toast is not shown underneath it.
                    showLoadingDialog(false,"");
                    dispatchJoinByNoResponse(msg.obj.toString());
                    break;
                case 3:
                    showLoadingDialog(false,"");
                    dispatchJoinResponse(msg.obj.toString());
                    break;
                case -1:
                    // Steps back a load-more increment so the same page is retried; page 1 is left
                    // as is.
                    if (pageNo > 1) pageNo--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(2131755843);
                    // Closes the progress dialog in case the request that produced this reply was
                    // a join.
                    showLoadingDialog(false,"");
                    break;
            }
        }
    };

    /**
     * 处理参赛列表响应
     *
     * @param body 响应正文
     */
    public final void dispatchListResponse(String body) {
        if (getActivity() == null) return;
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> tmpList = response.getList();
            // A missing list counts as empty, so page 1 shows the no-content view and load-more is
            // disabled.
            if (response.getList() == null) tmpList = new ArrayList<>();
            if (pageNo == 1) {
                // The adapter and layout manager are created on the first successful page-1 reply;
                // later page-1 replies swap the data.
                if (adapter == null) {
                    adapter = new MyJoinCompetitionRcvAdapter(getContext(), tmpList);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(tmpList);
                }
                if (tmpList.isEmpty()) {
                    // On an empty first page, an overlay that is still attached shows its
                    // no-content state instead of being removed.
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        removeLoadingView();
                    }
                } else {
                    removeLoadingView();
                }
            } else {
                // Later pages are appended; without an adapter these rows are dropped.
                if (adapter != null) adapter.addAll(tmpList);
            }

            if (refreshLayout != null) {
                // For example, 15 rows keep load-more and auto load-more on, while 9 rows turn
                // both off until a refresh.
                refreshLayout.setEnableLoadmore(tmpList.size() >= 15);
                refreshLayout.setAutoLoadMore(tmpList.size() >= 15);
            }
        } else if (ApiResponse.LOGIN_REQUIRED.equals(response.getCode())) {
            // Steps the page back so the same page is retried after login.
            if (pageNo > 1) pageNo--;
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
        } else {
            if (pageNo > 1) pageNo--;
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 处理根据比赛代码参赛的响应，
     *
     * @param body 响应正文
     */
    public final void dispatchJoinByNoResponse(String body) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            // The reply's "code" field picks the next step: "2" opens the group chooser with the
            // reply's list, and "0" clears the input and reloads. Any other value leads to no
            // further action here.
            String type = (String) response.getField("code", "");
            String competitionId = (String) response.getField("competitionId", "");
            // This toast depends only on a non-empty competitionId and is checked independently of
            // the "code" branch below, so both can happen on one reply.
            if (!TextUtils.isEmpty(competitionId))
                ToastUtil.showToast("您已加入该大赛，不必重复参加!");
            if ("2".equals(type)) {
                //选择分组
                showGroupDialog(response.getList());
            } else if ("0".equals(type)) {
                // The code is cleared only after a successful join. The reload starts again from
                // page 1.
                codeInput.setText("");
                pageNo = 1;
                loadData();//刷新列表
                ToastUtil.showToast("参加大赛成功!");
            }
        } else if (ApiResponse.LOGIN_REQUIRED.equals(response.getCode())) {
            // pageNo is not touched, because join requests do not page the list.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 处理参赛结果
     *
     * @param body 参赛结果
     */
    public final void dispatchJoinResponse(String body) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            // After a successful group join, the joined list is fetched again from its first page.
            pageNo = 1;//刷新列表
            ToastUtil.showToast("成功参加大赛!");
            loadData();
        } else if (ApiResponse.LOGIN_REQUIRED.equals(response.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 显示分组选择对话框
     *
     * @param data 分组列表
     */
    public final void showGroupDialog(List<Map> data) {
        // With no context or no groups the chooser is not shown, and the join flow ends here.
        if (getContext() == null || data == null || data.isEmpty()) return;
        DubExitDialog.Builder builder = new DubExitDialog.Builder(getContext());
        // The title carries the group count, e.g. a list of 3 groups puts 3 into the sentence.
        builder.setTitle("大赛分成" + data.size() + "个分组比赛，请选择分组。");
        ArrayList<String> groupNames = new ArrayList<>();
        for (Map group : data) {
            // A group without a name gets a default label, so groupNames keeps one entry per group
            // in the same order as data.
            groupNames.add((group.get("groupName") == null ? "默认分组" : group.get("groupName").toString()));
        }
        builder.setListData(groupNames);
        DubExitDialog dialog = builder.create();
        // position indexes both groupNames and data, because both share the same order. A missing
        // groupId or competitionId becomes "", which joinCompetition rejects without sending.
        builder.setListListener((parent, view, position, id) -> {
            dialog.dismiss();
            joinCompetition(
                    (data.get(position).get("groupId") == null ? "" :
                            data.get(position).get("groupId").toString()),
                    (data.get(position).get("competitionId") != null ?
                            data.get(position).get("competitionId").toString() :
                            ""));
        });
        dialog.show();
    }

    /**
     * 显示和隐藏加载中对话框
     * @param show  显示则为true，隐藏为false
     * @param text  显示的文本
     */
    public final void showLoadingDialog(boolean show, String text){
        // Without a context, the dialog is neither shown nor dismissed.
        if (getContext() == null) return;
        if (loadingDialog == null){
            // The default title is set once at creation.
            loadingDialog = new LoadingMoreDialog(getContext(), 2131821329);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show){
            // An empty text keeps whatever title was set last, either the default or an earlier
            // text.
            if (!TextUtils.isEmpty(text)) loadingDialog.setTitle(text);
            // The check avoids calling show on a dialog that is already open when a second join
            // starts.
            if (!loadingDialog.isShowing()) loadingDialog.show();
        }else{
            loadingDialog.dismiss();
        }
    }
}
