/*
 * Shows a paged, searchable list of users who can be invited to comment on one dub, and sends an
 * invitation once the user confirms. The dub id comes in as an intent extra set by start and is
 * read in initData. loadData fetches page 1; search, clear, reload and the refresh layout's
 * load-more set or advance pageNo and then call requestUserList. Replies arrive on messageHandler
 * by message code, which passes list results to onUserListResponse and invite results to
 * onInviteResponse. pageNo, userName and isLoading are shared by every list request path, and a
 * successful invite posts an InviteCommentEvent and closes the screen.
 */
package com.melnelix.z92waiyu.show.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.InviteCommentEvent;
import com.melnelix.z92waiyu.show.adapter.DubCanCommentUserRcvAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

public class InvitationToCommentActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public EditText mEtInput;
    public ImageView mIvClear;
    public RecyclerView mRv;
    public TwinklingRefreshLayout mRefreshLayout;
    public DubCanCommentUserRcvAdapter mDubCommentRcvAdapter;
    public PageLoadingView loadingView;

    /**
     * Dub whose users are listed; sent with both the list and the invite request, and null when
     * the intent carries no "dubId" extra.
     */
    public String dubId;

    /**
     * 1-based page number sent as pageno, with up to 20 rows per page; load-more adds one, search,
     * clear and reload set it back to 1, and a failed request undoes a load-more step.
     */
    public int pageNo = 1;
    /**
     * Search filter taken from the input box; it is sent only when non-empty, so the empty string
     * set by the clear button asks for the unfiltered list.
     */
    public String userName;

    /**
     * Set when a list request is sent and cleared by the list response, its failure, or when
     * building the request throws. Refresh and load-more are ignored while it is set, so one page is not
     * requested twice.
     */
    public boolean isLoading;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invitation_to_comment;
    }

    @Override
    public void initListener() {
        super.initListener();

        setListener();
    }

    @Override
    public void loadData() {
        requestUserList();
    }

    @Override
    public void initData() {

        dubId = getIntent().getStringExtra("dubId");

    }

    @Override
    public void initView() {

        // Full-page overlay shown until the first list reply arrives; dismissLoading removes it
        // and nulls this field.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();

        mEtInput = findViewById(R.id.et_common_search);
        mIvClear = findViewById(R.id.iv_common_search_clear);
        mRv = findViewById(R.id.rv_invitation_tocomment);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Pull-down refresh is switched off here, and load-more is switched on only by
        // onUserListResponse after a full page.
        mRefreshLayout.setFloatRefresh(true);
        mRefreshLayout.setEnableRefresh(false);

        FrameLayout container = findViewById(R.id.fl_home_parent);
        container.addView(loadingView);

        ((SimpleItemAnimator)mRv.getItemAnimator()).setSupportsChangeAnimations(false);

        TextView mTitle = findViewById(R.id.tv_manuscript_management_title);
        mTitle.setText("邀请点评");

        // Adds an icon to the header button; onClick answers a tap on it with a tip dialog.
        RelativeLayout tipLayout = findViewById(R.id.rl_change_tip_btn_container);
        ImageView addImageView = new ImageView(this);
        addImageView.setImageResource(R.mipmap.ic_send_box_tip);
        tipLayout.addView(addImageView);

        tipLayout.setOnClickListener(this);

        mRv.setLayoutManager(new LinearLayoutManager(this));

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // A request still in flight means the previous page is pending; returning here
                // keeps pageNo from being advanced twice for one page.
                if (isLoading) return;

                pageNo++;

                requestUserList();

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                if (isLoading) return;

                pageNo = 1;

                requestUserList();
            }
        });

        // Retrying from the overlay's error state starts again at page 1 and keeps the current
        // userName filter.
        loadingView.setOnReLoadClickListener(this::resetAndSearch);

    }

    private void resetAndSearch() {
        pageNo = 1;
        requestUserList();
    }

    public static void start(Context context, String dubId) {
        if (context == null) return;

        Intent intent = new Intent(context, InvitationToCommentActivity.class);
        intent.putExtra("dubId", dubId);

        context.startActivity(intent);
    }

    /**
     * Builds the request from the shared pageNo and userName with a fixed page size and posts it;
     * HttpUtil delivers the result to messageHandler as code 1. isLoading is set first and is
     * cleared here only if building or sending throws, otherwise by the reply or failure case of
     * the handler.
     */
    public final void requestUserList() {
        isLoading = true;
        try {
            ApiResponse requestJson = new ApiResponse();
            requestJson.put("token", SettingUtil.getUserToken());
            requestJson.put("currentTime", GlobalUtil.getCurrentTime());
            requestJson.put("dubId", dubId);
            if (!TextUtils.isEmpty(userName)) requestJson.put("userName", userName);
            requestJson.putInt("pageno", pageNo);
            // The size checks in onUserListResponse compare against this same 20 to decide whether
            // another page may exist.
            requestJson.putInt("pagerows", 20);

            HttpUtil.sendPostEncodeAndResultDecode(requestJson.build(),
                    "https://api.dubbing.example/api/app/vshow/v2/selectCommentInviteUser", messageHandler, 1, true, getRequestTag());

        }catch (Exception e) {
            e.printStackTrace();
            isLoading=false;
        }
    }

    private void onUserItemClick(int pos, String commentUserId) {

        confirmInvite(commentUserId);

    }

    /**
     * Asks for confirmation; the lambda given last calls inviteAfterConfirm, which closes the
     * dialog and then sends the invite.
     */
    public final void confirmInvite(String commentUserId) {

        GeneralUtils.showToastDialog(this, "", "确定邀请当前用户来评分？",
                "再考虑一下", "确定", (dialog, which) -> inviteAfterConfirm(commentUserId, dialog, which));
    }

    private void inviteAfterConfirm(String commentUserId, DialogInterface dialog, int which) {
        dialog.dismiss();

        sendInvite(commentUserId);
    }

    /**
     * Posts an invite for one user on this dub; the reply comes back as code 2. It does not touch
     * isLoading or pageNo, so it is independent of list paging.
     */
    public final void sendInvite(String commentUserId) {
        try {
            ApiResponse requestJson = new ApiResponse();
            requestJson.put("token", SettingUtil.getUserToken());
            requestJson.put("currentTime", GlobalUtil.getCurrentTime());
            requestJson.put("commentUserId", commentUserId);
            requestJson.put("dubId", dubId);

            ToastUtil.showToast("请稍等...");
            HttpUtil.sendPostEncode(requestJson.build(), "https://api.dubbing.example/api/app/vshow/v2/inviteCommentDub", messageHandler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Clearing also drops the filter and reloads page 1, so the list matches the now-empty
            // box.
            case R.id.iv_common_search_clear:
                mEtInput.setText("");
                pageNo = 1;
                userName="";
                requestUserList();
                break;
            case R.id.rl_change_tip_btn_container:
                GeneralUtils.showSingleDialog(this, "", GeneralUtils.getString(R.string.invitation_comment_tip), "我知道了");
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay if it is still attached because no list reply arrived.
        dismissLoading();
    }

    // -1: user list request failed, 0: network error, 1: user list result, 2: invite result
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A failed load-more page is requested again on the next pull.
                    if (pageNo > 1)
                        pageNo--;
                    if (mRefreshLayout != null) {
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                    }
                    isLoading = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 0:
                    ToastUtil.showToast(R.string.string_net_exception);
                    break;

                case 1:

                    onUserListResponse(msg.obj.toString());
                    break;

                case 2:

                    onInviteResponse(msg.obj.toString());

                    break;

            }
        }
    };

    /**
     * On success it notifies subscribers through EventBus with InviteCommentEvent(0, dubId) and
     * closes the screen; a login-required code opens the login popup anchored to the list, and any
     * other code shows the server's message.
     */
    public final void onInviteResponse(String res) {

        ApiResponse resp = new ApiResponse(res);
        if (ApiResponse.RESULT_OK.equals(resp.getCode())) {

            EventBus.getDefault().post(new InviteCommentEvent(0, dubId));

            ToastUtil.showToast("邀请已发出");

            finish();
        } else if (ApiResponse.RESULT_LOGIN_REQUIRED.equals(resp.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(mRv);
        } else
            ToastUtil.showLongToast(resp.getMessage());
    }

    /**
     * Page 1 replaces the adapter data, creating the adapter and its item listener on first use;
     * later pages are appended. Example: a reply of 20 rows leaves load-more and auto-load on and
     * hides the bottom view, while a reply of 7 rows turns both off and shows the bottom view,
     * marking the end of the list.
     */
    public final void onUserListResponse(String res) {

        if (mRefreshLayout!=null){

            // stop the refresh and load-more indicators
            mRefreshLayout.finishRefreshing();

            mRefreshLayout.finishLoadmore();

        }

        // Cleared before the code is checked, so an error reply still lets the next search or
        // load-more go out.
        isLoading=false;
        // Any reply removes the overlay; later calls do nothing because loadingView is then null.
        dismissLoading();


        ApiResponse resp = new ApiResponse(res);
        if (ApiResponse.RESULT_OK.equals(resp.getCode())) {
            // A missing data list counts as empty, so page 1 clears the list and a size of 0 ends
            // paging.
            List classify = resp.getDataList()==null? new ArrayList<>() : resp.getDataList();
            int size = classify.size();
            if (pageNo == 1) {
                if (mDubCommentRcvAdapter == null) {

                    mDubCommentRcvAdapter = new DubCanCommentUserRcvAdapter(this, classify);
                    mDubCommentRcvAdapter.setListener(this::onUserItemClick);
                    mRv.setAdapter(mDubCommentRcvAdapter);

                } else
                    mDubCommentRcvAdapter.setmData(classify);
            } else {
                if (mDubCommentRcvAdapter!=null)
                    mDubCommentRcvAdapter.addAll(classify);
            }
            mRefreshLayout.setEnableLoadmore(size>=20);
            mRefreshLayout.setAutoLoadMore(size>=20);

            if (mDubCommentRcvAdapter!=null)
                mDubCommentRcvAdapter.showBottomView(!(size>=20));

        } else if (ApiResponse.RESULT_LOGIN_REQUIRED.equals(resp.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(mRv);
        } else
            ToastUtil.showLongToast(resp.getMessage());
    }

    /**
     * Stops, hides and detaches the overlay from fl_home_parent, then nulls the field so that
     * repeated calls do nothing.
     */
    @SuppressLint("WrongConstant")
    public final void dismissLoading() {

        if (loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout container = findViewById(R.id.fl_home_parent);
            container.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Relies on initView having already assigned mIvClear and mEtInput.
     */
    public final void setListener() {

        mIvClear.setOnClickListener(this);

        // Single-line input with the search IME action, so the keyboard's search key reaches
        // onSearchAction.
        mEtInput.setSingleLine();
        mEtInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mEtInput.setOnEditorActionListener(this::onSearchAction);
        // Keeps the clear icon visible only while the box holds text.
        mEtInput.addTextChangedListener(new TextWatcher() {
            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (TextUtils.isEmpty(cs)) {
                    mIvClear.setVisibility(View.GONE);
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only the search action runs a query and returns true to consume it; other actions return
     * false and are left to default handling. The text is trimmed, so "  ab " searches "ab" and
     * whitespace alone lists every user.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            GeneralUtils.hideSoftInputWindow(this, mEtInput);

            userName = mEtInput.getText().toString().trim();
            pageNo = 1;

            requestUserList();
            return true;
        }
        return false;
    }
}
