/*
 * Lets the user choose who may comment, backed by two server calls that both report back through
 * the shared handler. initData reads the permit passed by start, defaulting to -2 when absent;
 * loadData then either fetches the current value from the server (code 2) or builds the list
 * straight away. Tapping a row turns its position into a permit and saves it (code 1); a
 * successful save broadcasts an OnCommentSettingEvent, while failures reset the selection. Every
 * handler message first hides the loading dialog.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.OnCommentSettingEvent;
import com.melnelix.z92waiyu.personalCenter.adapter.CommentSettingListAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

/**
 * 评论设置
 */
public class CommentSettingActivity extends BaseWhiteStatusActivity {
    public CommentSettingListAdapter settingAdapter;

    /**
     * Current permit value: -2 means not yet known and triggers a fetch, and -1 is what the fifth
     * row is saved as.
     */
    public int permit;
    public RecyclerView permitList;
    //弹窗
    public LoadingMoreDialog loadingDialog;

    /**
     * Stores the permit under the same "permitIden" key that initData reads back.
     */
    public static void start(Context context, int permit) {
        if (context == null) return;
        Intent intent = new Intent(context, CommentSettingActivity.class);
        intent.putExtra("permitIden", permit);
        context.startActivity(intent);
    }

    private void onPermitSelected(int position) {
        // Position 4, the fifth row, is saved as -1; any other position is saved as itself, e.g.
        // row 2 becomes permit 2.
        permit = (position == 4) ? -1 : position;
        savePermit();
    }

    /**
     * Sets the adapter's selected position to -2 after a failed save; before setupList has built
     * the adapter this does nothing.
     */
    public final void clearSelection() {
        if (settingAdapter != null) {
            settingAdapter.setSelectedPosition(-2);
        }
    }

    /**
     * Dispatches on what: 0 shows a toast, 1 carries the save reply, 2 the fetch reply, and -1
     * shows a failure toast and resets the selection.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            showLoading(false, "");
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(2131755843);
                    break;
                case 1:
                    handleSaveResult(msg.obj.toString());
                    break;
                case 2: {
                    handleFetchResult(msg.obj.toString());
                    break;
                }
                case -1:
                    ToastUtil.showToast("设置失败!");
                    clearSelection();
                    break;
            }
        }
    };

    /**
     * Sends token and current time with code 2, so the reply is parsed by handleFetchResult.
     */
    public final void fetchPermit() {
        showLoading(true, "");
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(request.toQueryString(), "https://api.app-server.example/api/app/setting/selectUserCommentPermit", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the permit set by onPermitSelected with code 1; if building or sending throws, the
     * catch hides the loading dialog shown above.
     */
    public final void savePermit() {
        showLoading(true, "");
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("permitIden", permit);
            HttpUtil.sendPostEncode(request.toQueryString(), "https://api.app-server.example/api/app/setting/setUserCommentPermit", handler, 1, true,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false,"");
        }
    }

    /**
     * Builds the adapter only once; later calls return without touching the list, so the initial
     * highlighted position is the permit at the first call.
     */
    public final void setupList() {
        if (settingAdapter == null) {
            String[] strings = getResources().getStringArray(2130903049);
            settingAdapter = new CommentSettingListAdapter(this, strings);
            settingAdapter.setInitialPosition(permit);
            // Every tap goes through onPermitSelected and therefore saves immediately; there is no
            // separate confirm step.
            settingAdapter.setItemClickListener(this::onPermitSelected);
            permitList.setLayoutManager(new LinearLayoutManager(this));
            permitList.setHasFixedSize(true);
            permitList.setAdapter(settingAdapter);
        }
    }

    public final void loadCommentSetting() {
        // -2 means start passed no permit, so it is fetched first and setupList then runs from
        // handleFetchResult.
        if (permit == -2) {
            fetchPermit();
        } else {
            setupList();
        }
    }

    public final void handleFetchResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.STATUS_SUCCESS.equals(response.getStatus())) {
            // A reply without permitIden yields -2, treated as a failed open: a toast is shown and
            // the activity finishes.
            Integer index = response.getInt("permitIden", -2);
            if (index == -2) {
                ToastUtil.showToast("打开失败，请稍后重试!");
                finish();
                return;
            }
            permit = index;
            setupList();
        } else if (ApiResponse.STATUS_NOT_LOGIN.equals(response.getStatus())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(permitList);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    public final void handleSaveResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.STATUS_SUCCESS.equals(response.getStatus())) {
            ToastUtil.showToast("设置成功");
            // The event carries both the adapter's selected item and the permit just saved.
            EventBus.getDefault().post(new OnCommentSettingEvent(settingAdapter.getSelectedItem(),permit));
        } else if (ApiResponse.STATUS_NOT_LOGIN.equals(response.getStatus())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(permitList);
            // Save failures reset the selection, as the -1 message does.
            clearSelection();
        } else {
            ToastUtil.showLongToast(response.getMessage());
            clearSelection();
        }
    }

    public final void showLoading(boolean show, String text) {
        // Skips all dialog work once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Hiding before any dialog exists is a no-op; otherwise the dialog is created lazily once
        // with a default title and then reused.
        if (!show && loadingDialog == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, 2131821336);
            loadingDialog.setDarkTheme(true);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            // An empty text keeps whatever title the dialog already has.
            if (!TextUtils.isEmpty(text)) {
                loadingDialog.setTitle(text);
            }
            // The isShowing check avoids a second show when a request starts while the dialog is
            // already up.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return 2131492906;
    }

    @Override
    public void loadData() {
        loadCommentSetting();
    }

    @Override
    public void initData() {
        permit = getIntent().getIntExtra("permitIden", -2);
    }

    @Override
    public void initView() {
        permitList = findViewById(R.id.permitList);
    }
}
