/*
 * Lets the user type a name or ID and search the entrants of one competition, fetching results
 * fifteen at a time. The search key on the keyboard resets to page one and calls searchUsers,
 * which posts the keyword, competition id and page number to the server. The reply reaches
 * messageHandler, where what 0 is treated as a failure and what 1 is passed to
 * handleSearchResponse. pageNumber is state shared by these steps: load-more raises it before the
 * request, and the failure branches in messageHandler and handleSearchResponse lower it again, so
 * a later pull asks for the same page. competitionId and status come from the launch intent
 * through readIntentExtras.
 */
package com.melnelix.z92waiyu.competition.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.melnelix.z92waiyu.competition.adapter.CompetitionUserSearchAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class CompetitionUserSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    // ui
    public EditText keywordInput;
    public TextView backText;
    public RecyclerView resultRecycler;
    public TwinklingRefreshLayout refreshLayout;
    /**
     * Sent with every search request and handed to the adapter; it stays null if the launch intent
     * carried no such extra.
     */
    public String competitionId;
    /**
     * Not sent to the server; it only reaches the adapter, as its group id.
     */
    public String status;
    /**
     * Created on the first successful page-one reply and reused after that, so the recycler's
     * layout manager, spacing and adapter are set up only once.
     */
    public CompetitionUserSearchAdapter userSearchAdapter;
    public LoadingMoreDialog loadingDialog;

    /**
     * Does nothing when from is null; the extra keys must match the ones read in readIntentExtras.
     */
    public static void launch(Context from, String competitionId, String status) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, CompetitionUserSearchActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("status", status);
        from.startActivity(intent);
    }

    /**
     * Whatever the outcome, it first hides the blocking dialog and ends any load-more animation,
     * so neither is left running after a reply.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toggleLoadingDialog(false, "");
            if (refreshLayout != null) {
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 0:
                    // A failed load-more steps the page back. For example, if page 3 fails,
                    // pageNumber returns to 2 and the next pull asks for page 3 again.
                    if (pageNumber > 1) {
                        pageNumber = pageNumber - 1;
                    }
                    ToastUtil.showToast(R.string.loading_failed);
                    break;
                case 1:
                    handleSearchResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One-based index of the page most recently requested.
     */
    public int pageNumber = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_competition_user_search;
    }

    @Override
    public void loadInitialData() {

    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // setListener uses the views found in initView, so it depends on initView having run
        // first.
        setListener();
    }

    public final void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        competitionId = getIntent().getStringExtra("competitionId");
        status = getIntent().getStringExtra("status");
    }

    public final void setListener() {
        backText.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request so that searchUsers sends the next page
                // number; the failure paths lower it again.
                pageNumber = pageNumber + 1;
                searchUsers();
            }
        });
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordInput.setOnEditorActionListener((view, actionId, event) -> handleEditorAction(view, actionId, event));
        keywordInput.requestFocus();
    }

    /**
     * Returns true only for the search action, so other editor actions keep their default
     * handling.
     */
    private boolean handleEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideSoftKeyboard();
            // a new search starts again from the first page
            pageNumber = 1;
            searchUsers();
            return true;
        } else {
            return false;
        }
    }

    public final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and some view holds focus,
        // because the window token comes from that focused view.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void searchUsers() {
        String keyword = keywordInput.getText().toString().trim();
        // A blank or whitespace-only keyword sends nothing. During a load-more, the page that was
        // just raised is taken back and the spinner is stopped; on page one only the toast
        // appears.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast("请输入要搜索的用户名/用户ID!");
            if (pageNumber > 1) {
                pageNumber = pageNumber - 1;
                refreshLayout.finishLoadmore();
            }
            return;
        }
        // Only a fresh search shows the blocking dialog, while load-more relies on the refresh
        // layout's own footer.
        if (pageNumber == 1) {
            toggleLoadingDialog(true, "搜索中，请稍等...");
        }
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("userName", keyword);
            params.put("competitionId", competitionId);
            params.putInt("pageno", pageNumber);
            // The page size of 15 matches the threshold in handleSearchResponse that decides
            // whether more pages can be pulled.
            params.putInt("pagerows", 15);
            HttpUtil.sendPostEncodeAndResultDecode(
                    params.toQueryString(),
                    "https://api.dubbing.example/api/app/competition/dub/selectCompetitionUser",
                    messageHandler,
                    1,
                    getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
            // Hides the dialog so it does not stay up when the request could not be built or sent.
            toggleLoadingDialog(false, "");
        }

    }

    /**
     * On success, page one replaces the list and later pages are appended to it. A login code
     * opens the login popup, and any other code shows the server's message.
     */
    public final synchronized void handleSearchResponse(String json) {
        ApiResponse result = new ApiResponse(json);
        // A non-success code on a later page rolls pageNumber back, just as the what 0 branch in
        // messageHandler does.
        if (!ApiResponse.CODE_SUCCESS.equals(result.getCode()) && pageNumber > 1) {
            pageNumber = pageNumber - 1;
        }
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            List<Map<String, Object>> list;
            // Missing data is treated as an empty page, so the size checks below still work.
            if (result.getData() == null) {
                list = new ArrayList<>();
            } else {
                list = result.getData();
            }
            if (pageNumber == 1) {
                if (userSearchAdapter == null) {
                    userSearchAdapter = new CompetitionUserSearchAdapter(this, list);
                    // The adapter receives the raw text from the field, not the trimmed keyword
                    // that was sent.
                    userSearchAdapter.setKeyword(keywordInput.getText().toString());
                    userSearchAdapter.setCompetitionId(competitionId);
                    userSearchAdapter.setGroupId(status);
                    resultRecycler.setLayoutManager(new LinearLayoutManager(this));
                    resultRecycler.setHasFixedSize(true);
                    resultRecycler.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8.0f), true));
                    resultRecycler.setAdapter(userSearchAdapter);
                } else {
                    userSearchAdapter.setKeyword(keywordInput.getText().toString());
                    userSearchAdapter.setmData(list);
                }
                if (list.isEmpty()) {
                    ToastUtil.showToast("没搜到有相关用户!");
                }
            } else {
                if (userSearchAdapter != null) {
                    userSearchAdapter.addAll(list);
                }
            }
            // A full page means more rows may exist. For example, 15 rows keep load-more on, while
            // 9 rows turn it off; if a full page is also the last one, the next pull returns 0
            // rows and that turns it off.
            refreshLayout.setEnableLoadmore(list.size() >= 15);
            refreshLayout.setAutoLoadMore(list.size() < 15 ? false : true);
        } else if (ApiResponse.CODE_LOGIN.equals(result.getCode())) {
            LoginPopupWindow window = new LoginPopupWindow(this);
            window.show(resultRecycler);
        } else {
            ToastUtil.showLongToast(result.getMsg());
        }
    }

    /**
     * Creates the dialog lazily on the first show. Once the activity is finishing, any call does
     * nothing, and so does a hide request before a dialog exists. An empty loadingText keeps the
     * dialog's previous title.
     */
    public final void toggleLoadingDialog(boolean show, String loadingText) {
        if (isFinishing()) {
            return;
        }
        if (!show && loadingDialog == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.DialogStyle2);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            if (!TextUtils.isEmpty(loadingText)) {
                loadingDialog.setTitle(loadingText);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initView() {
        keywordInput = findViewById(R.id.keyword_input);
        backText = findViewById(R.id.back_text);
        resultRecycler = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refreshLayout3);
        keywordInput.setHint("搜索用户名/用户ID");
        keywordInput.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_text:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the activity is torn down, so it is not left attached to the
        // window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        toggleLoadingDialog(false, "");
    }
}
