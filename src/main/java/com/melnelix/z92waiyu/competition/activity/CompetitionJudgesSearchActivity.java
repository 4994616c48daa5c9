/*
 * Lets the user search for users by name or ID within one competition, page through the matches
 * and send a chosen user a jury invitation with an optional message. Pressing the keyboard's
 * search key resets to page 1 and calls searchJury, and pulling to load more increments page and
 * calls it again. Each search posts to the server with message code 1, and every reply comes back
 * through the shared handler, which routes it to handleSearchResult. Tapping a row opens the
 * invite dialog; confirming posts with code 2 and the row position, so handleInviteResult can drop
 * that row. The fields page and loadMorePending are shared across these steps and are rolled back
 * on each failure path, so a later load-more asks for the same page again.
 */
package com.melnelix.z92waiyu.competition.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.competition.adapter.CompetitionJudgesSearchAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

public class CompetitionJudgesSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private EditText searchEdit;
    private TextView backView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;

    private String competitionId;
    private CompetitionJudgesSearchAdapter adapter;
    private LoadingMoreDialog loadingDialog;
    /**
     * Every reply first hides the loading dialog and stops the load-more animation, whichever
     * request it answers. For code 0, page is rolled back only while a load-more was outstanding:
     * if page went from 2 to 3 and the request failed, it returns to 2, so the next pull asks for
     * page 3 again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false, "");
            if (refreshLayout != null){
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 1:
                    loadMorePending = false;
                    handleSearchResult(msg.obj.toString());
                    break;
                case 2:
                    handleInviteResult(msg.obj.toString(), msg.arg1);
                    break;
                case 0:
                    if (loadMorePending) {
                        page--;
                        loadMorePending = false;
                    }
                    ToastUtil.showToast(R.string.exception_message);
                    break;
            }
        }
    };

    /**
     * One-based page number sent as pageno; each request asks for 15 rows.
     */
    private int page = 1;

    /**
     * True while a load-more search request (page above 1) is waiting for its reply.
     */
    private boolean loadMorePending = false;

    /**
     * The id travels as the extra "competitionId", which loadCompetitionId reads back during
     * initData. A null context starts nothing.
     */
    public static void launch(Context context, String competitionId){
        if (context == null) return;

        Intent intent = new Intent(context, CompetitionJudgesSearchActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dub_judges_search;
    }

    @Override
    public void initView() {
        searchEdit = findViewById(R.id.search_edit);
        backView = findViewById(R.id.back_view);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    @Override
    public void initData() {
        loadCompetitionId();
    }

    /**
     * Without an intent, competitionId stays null and is sent as such in every request.
     */
    private void loadCompetitionId() {
        if (getIntent() == null) return;

        competitionId = getIntent().getStringExtra("competitionId");
    }

    private void setListener() {
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is raised before the request; searchJury or the reply handling lowers it
                // again when that page is not obtained.
                page++;
                searchJury();
            }
        });
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Returning true consumes the search action; any other action returns false so the
        // editor's default handling still runs.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // 判断是否为搜索键
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                // 从第一页重新搜索
                page = 1;
                searchJury();
                return true;
            }
            return false;
        });
        // 页面加载完成后自动获取EditText控件的焦点
        searchEdit.requestFocus();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A focused view is required because its window token is what the keyboard is hidden from.
        if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The trimmed box text is the keyword. When it is empty, no request is sent and no reply will
     * reach the handler, so the load-more increment is undone and the animation is stopped here.
     */
    private void searchJury() {
        String userName = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast("请输入要搜索的用户名/用户ID!");
            if (page > 1) page--;
            refreshLayout.finishLoadmore();
            return;
        }

        // The blocking dialog appears only for a fresh search; later pages rely on the refresh
        // layout's own footer indicator.
        if (page == 1){
            showLoading(true, "搜索中，请稍等...");
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("userName", userName);
            apiResponse.put("competitionId", competitionId);
            apiResponse.putInt("pageno", page);
            apiResponse.putInt("pagerows", 15);

            String url = "https://api.service.example/api/app/competition/dub/searchJuryUser";
            // Set just before sending, so the handler's failure case knows whether it has a page
            // increment to undo.
            loadMorePending = page > 1;
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJson(), url, handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
            if (page > 1) page--;
            loadMorePending = false;
        }
    }

    /**
     * Page 1 replaces the list and later pages append to it. The adapter, layout manager and item
     * spacing are set up only on the first successful search, so the spacing decoration is added
     * once rather than on every search.
     */
    private void handleSearchResult(String msg) {
        ApiResponse apiResponse = new ApiResponse(msg);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List data = apiResponse.getList() == null ? new ArrayList<>() : apiResponse.getList();
            if (page == 1) {
                if (adapter == null) {
                    adapter = new CompetitionJudgesSearchAdapter(this, data);
                    adapter.setUserClickListener((s, pos) -> showInviteDialog(s, pos));
                    adapter.setSearchKeyword(searchEdit.getText().toString());
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setSearchKeyword(searchEdit.getText().toString());
                    adapter.setmData(data);
                }

                if (data.isEmpty()){
                    ToastUtil.showToast("没搜到有相关用户!");
                }
            } else {
                if (adapter != null) adapter.addAll(data);
            }
            // A full page of 15 rows means more may exist, so load-more stays on; a short page
            // such as 7 rows turns it off. An empty first page also shows a toast.
            refreshLayout.setEnableLoadmore(data.size() >= 15);
            refreshLayout.setAutoLoadMore(data.size() >= 15);
        } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
            // The page increment is undone so a later pull retries the same page; page 1 is never
            // lowered below 1.
            if (page > 1) page--;
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            if (page > 1) page--;
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * The list position is passed with the request and comes back as msg.arg1 under code 2, which
     * is how the handler tells handleInviteResult which row to remove.
     */
    private void inviteJury(String remark, String userId, int position) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("remark", remark);
            apiResponse.put("userId", userId);
            apiResponse.put("competitionId", competitionId);
            String url = "https://api.service.example/api/app/competition/dub/inviteJury";
            HttpUtil.sendPostEncode(apiResponse.toJson(), url, handler, 2, position, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void handleInviteResult(String msg, int position) {
        ApiResponse apiResponse = new ApiResponse(msg);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            ToastUtil.showToast("邀请发送成功!");
            // Removes the row at the position captured when the dialog was opened, so the invited
            // user leaves the results.
            if (adapter != null) adapter.remove(position);
        } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
        }
    }

    @Override
    public void onFirstLoad() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing, so it does not outlive the activity's
        // window.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * The id search_edit is looked up inside the inflated dialog view, so it is the dialog's
     * message box, not the activity's search box.
     */
    private void showInviteDialog(String userId, int position) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setMessage("添加附加消息");
        View view = View.inflate(this, R.layout.dialog_edit, null);
        EditText editText = view.findViewById(R.id.search_edit);
        editText.setHint("请输入附加消息");
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        builder.setExtendView(view);
        builder.setPositiveButton("提交", (d, which) -> onInviteConfirm(editText, userId, position, d, which));
        builder.setIsCancelable(true);
        builder.setNegativeButton("取消", (d, which) -> d.dismiss());
        builder.create().show();
    }

    /**
     * The message is read when Submit is pressed and may be empty; it is sent unchanged as remark.
     */
    private void onInviteConfirm(EditText et, String userId, int position, DialogInterface d, int which) {
        d.dismiss();
        inviteJury(et.getText().toString(), userId, position);
    }

    /**
     * Does nothing while the activity is finishing, or when asked to hide a dialog that was never
     * created. The dialog is created lazily on first show, and an empty message keeps the previous
     * title.
     */
    private void showLoading(boolean show, String msg) {
        if (isFinishing() || (!show && loadingDialog == null)) return;

        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.CustomDialog);
            loadingDialog.setTitle("  处理中~  ");
        }

        if (show) {
            if (!TextUtils.isEmpty(msg)) loadingDialog.setTitle(msg);

            if (!loadingDialog.isShowing()) loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }
}
