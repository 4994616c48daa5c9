/*
 * Shows a group's expired tasks as a pull-to-refresh list fetched eight rows at a time, and lets a
 * user whose publicPermit is "1" delete one after confirming. Requests from loadTaskPage and
 * deleteTask come back through messageHandler, whose message code picks the handling: 1 for a
 * first page, 2 for a later page, 3 for a delete, and -1 or 0 for failures. The page counter,
 * hasMore and loadMorePending are shared between the refresh callbacks, which move them forward,
 * and the handler and parser, which step page back when a load fails. A successful delete resets
 * to page 1 and reloads, so the list is rebuilt from the server after each removal.
 */
package com.melnelix.z92waiyu.txIM.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.adapter.TaskListAdapter;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class GroupTaskHistoryActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it binds to
     * that thread's looper and every reply below updates views from that thread.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    // Code -1 passes the failure code in arg1 to NetRequestFailManager along with
                    // loadingView, which is null once the first page has been shown.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    // A network error can hit either kind of request, so both finishRefreshing() and finishLoadmore() are
                    // called.
                    if (null != refreshLayout) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Undoes the page++ from onLoadMore so the next load-more asks for the same
                    // page again; for example, a failed request for page 3 sets page back to 2.
                    if (loadMorePending && page > 1) page--;
                    loadMorePending = false;
                    ToastUtil.show(GroupTaskHistoryActivity.this, R.string.network_error_pls_check);
                    break;
                case 1:
                    // Only page-1 replies call finishRefreshing() before parsing.
                    if (null != refreshLayout)
                        refreshLayout.finishRefreshing();
                    handleTaskListResponse(msg.obj.toString());
                    break;
                case 2:
                    // Later-page replies call finishLoadmore() before parsing.
                    if (null != refreshLayout)
                        refreshLayout.finishLoadmore();
                    // Cleared before parsing, so a later network error does not roll page back for
                    // a reply that has already arrived; the parser does its own rollback on a
                    // failure code.
                    loadMorePending = false;
                    handleTaskListResponse(msg.obj.toString());
                    break;
                case 3:
                    // Delete replies are parsed by handleDeleteResponse.
                    String delete = msg.obj.toString();
                    handleDeleteResponse(delete);
                    break;
                // Sent only by onLoadMore, either when there is nothing more to load or when
                // loadTaskPage threw.
                case 4:
                    if (null != refreshLayout)
                        refreshLayout.finishRefreshing();
                    break;
            }
        }
    };

    public PageLoadingView loadingView;
    public TwinklingRefreshLayout refreshLayout;
    public ListView listView;

    /**
     * Last page requested, starting at 1; onLoadMore advances it before sending, and the failure
     * paths step it back.
     */
    public int page = 1;
    /**
     * Filled by readIntentExtras from the launching intent; a publicPermit of "1" is what allows
     * deletion.
     */
    public String groupId, groupName, userIden, publicPermit, allCount;
    /**
     * The same list object the adapter was built with, so changing it and calling
     * notifyDataSetChanged updates the view; it stays null until the first non-empty page arrives.
     */
    public List<Map<String, Object>> tasks;
    public TaskListAdapter adapter;
    /**
     * True while the last page came back with a full eight rows.
     */
    public boolean hasMore = true;
    /**
     * True only while a later-page request is in flight, so the network-error case knows whether
     * to roll page back.
     */
    private boolean loadMorePending;

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_task_history;
    }

    @Override
    public void loadData() {
        // Every fresh load starts at the first page.
        loadTaskPage(1);
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * Overlays a spinning loading view in f_loading1 until the first data arrives, and puts a
     * rules icon in the right header button.
     */
    @Override
    public void initView() {
        //页面加载
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout)findViewById(R.id.f_loading1)).addView(loadingView);
        listView = (ListView) findViewById(R.id.list_task_history);
        refreshLayout = findViewById(R.id.refresh_history);
        refreshLayout.setFloatRefresh(true);
        TextView title = findViewById(R.id.tv_title);
        RelativeLayout rightBt = findViewById(R.id.rl_right_bt);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_task_rule);
        rightBt.addView(imageView);
        rightBt.setOnClickListener(this);
        title.setText("历史任务");
    }

    /**
     * A missing extra leaves its field null.
     */
    public final void readIntentExtras(){
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
        userIden = intent.getStringExtra("userIden");
        publicPermit = intent.getStringExtra("publicPermit");
        allCount = intent.getStringExtra("allCount");
    }

    /**
     * The parameter shadows the page field, so callers set that field themselves: onRefresh and
     * handleDeleteResponse set it to 1, and onLoadMore increments it. Page 1 replies arrive as
     * message 1 with the extra true flag, and later pages as message 2. An exception while
     * building or sending is only printed.
     */
    public final void loadTaskPage(int page){
        try{
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("groupId", groupId);
            response.put("currentTime", System.currentTimeMillis());
            response.putInt("pageno", page);
            // This row count must match the 8 that handleTaskListResponse compares against to
            // decide hasMore.
            response.putInt("pagerows", 8);
            if (page < 2) {
                HttpUtil.sendPostEncodeAndResultDecode(response.build(),
                        "https://api.app.example/api/app/group/expiredGroupTaskList", messageHandler, 1, true, getRequestTag());
            } else{
                HttpUtil.sendPostEncodeAndResultDecode(response.build(),
                        "https://api.app.example/api/app/group/expiredGroupTaskList", messageHandler, 2, getRequestTag());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The reply comes back as message 3; a thrown exception is only printed.
     */
    public final void deleteTask(String taskId){
        try{
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserInfo(this).getUserToken());
            response.put("groupId", groupId);
            response.put("taskId", taskId);
            response.put("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(response.build(), "https://api.app.example/api/app/group/deleteGroupTask",
                    messageHandler, 3, getRequestTag());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleTaskListResponse(String json){
        ApiResponse response = new ApiResponse(json);
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())){
            List<Map<String, Object>> data = response.getData();
            if (data != null && data.size() != 0){
                hideLoadingView();
                // The first non-empty reply builds the adapter around the returned list itself,
                // and later replies change that list in place.
                if (adapter == null) {
                    tasks = data;
                    adapter = new TaskListAdapter(this, tasks, allCount, groupId, groupName, userIden);
                    listView.setAdapter(adapter);
                    // A tap asks for confirmation before deleting, but only when publicPermit is
                    // "1" and the row has a taskId.
                    adapter.setItemClickListener(position -> {
                        String idStr = tasks.get(position).containsKey("taskId") ? tasks.get(position).get("taskId").toString(): "";
                        if (publicPermit.equals("1")){
                            if (TextUtils.isEmpty(idStr)){
                                ToastUtil.show(GroupTaskHistoryActivity.this, "获取该任务信息失败~");
                            } else{
                                showConfirmDialog("", "确定删除该任务?", "删除",
                                        "取消", idStr);
                            }
                        } else{
                            ToastUtil.show(GroupTaskHistoryActivity.this, "群主才可以删除任务喔~");
                        }
                    });
                    if (tasks.size() == 0) {
                        ToastUtil.show(this, "本群还没有历史任务~");
                    }
                }else {
                    // Page 1 replaces the rows and later pages append; a refresh after reaching
                    // page 3 turns 24 rows back into the 8 from the new first page.
                    if (page == 1){
                        tasks.clear();
                        tasks.addAll(data);
                    }else{
                        tasks.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                }
                // A full page means more may follow: 8 rows enable load-more, while 5 rows switch
                // it off.
                hasMore = data.size() >= 8;
                refreshLayout.setEnableLoadmore(hasMore);
                refreshLayout.setAutoLoadMore(hasMore);
            } else{
                // loadingView is null once any page has been shown, so the no-content view appears
                // only before the first data.
                if (null != loadingView) loadingView.showNoContentView(true, -1, "没有历史任务~");
                // A first page that comes back empty (the last task deleted) empties the list shown.
                if (tasks != null && page == 1) {
                    tasks.clear();
                    adapter.notifyDataSetChanged();
                }
                hasMore = false;
                refreshLayout.setEnableLoadmore(hasMore);
                refreshLayout.setAutoLoadMore(hasMore);
            }
        } else if (ApiResponse.EXPIRED_CODE.equals(response.getCode())) {
            // An expired session shows a login popup anchored to the list.
            ToastUtil.show(this, R.string.wxapi_tips_login_expired);
            new LoginPopupWindow(this).show(listView);
            hideLoadingView();
        } else {
            ToastUtil.show(this, R.string.wxapi_tips_loading_fail);
            // Any other code counts the request as failed and steps page back, so a failed page 2
            // leaves page at 1 for the next load-more.
            if (page > 1) page--;
            hideLoadingView();
            if (null != refreshLayout){
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        }
    }

    /**
     * On success, page is reset to 1 before reloading so the reply replaces the list, or clears it
     * if no tasks remain.
     */
    public final void handleDeleteResponse(String json){
        ApiResponse response = new ApiResponse(json);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())){
            ToastUtil.show(this, "删除任务成功！");
            page = 1;
            loadTaskPage(1);
        } else{
            ToastUtil.show(this, "删除失败，请稍后重试！");
        }
    }

    /**
     * The task id is kept by the positive button's lambda and passed to deleteTask only after the
     * user confirms.
     */
    public final void showConfirmDialog(String title, String message, String positiveText, String negativeText, String id){
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, (dialog, which) -> {
            dialog.dismiss();
            deleteTask(id);
        });
        builder.setNegativeButton(negativeText, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Cannot be dismissed by tapping outside; the positive button opens the app's system settings.
     */
    public final void showPermissionDialog(String message){
        new DoubleChoiceDialog.Builder(this).setIsCancelable(false).setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> {
                    PermissionUtils. jumpToSetting(GroupTaskHistoryActivity.this);
                    dialog.dismiss();
                }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    /**
     * Only the right header button is handled; it explains that dubbing submitted from history
     * tasks does not count as completing a task or update task progress.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_right_bt){
            MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
            builder.setMessage("在历史任务内提交配音不算完成任务，也不会更新到任务进度。");
            builder.setNegativeButton("我知道了", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setIconSource(R.drawable.ic_pop_task_tips);
            builder.setColorId(R.color.mainBlue);
            builder.create().show();
        }
    }

    /**
     * Request code 333 either confirms the grant or offers the settings dialog with the
     * storage-permission failure message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 333:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ToastUtil.show(this, "授权成功~");
                }else {
                    showPermissionDialog(this.getResources().getString(R.string.permission_storage_fail));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Removes the loading view from its container and drops the reference, so later calls do
     * nothing and the paths that use loadingView receive null.
     */
    public final void hideLoadingView(){
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.f_loading1)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Uses both refreshLayout and loadingView, so it must run after initView and before
     * hideLoadingView clears loadingView.
     */
    public final void setListener(){
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    // Resetting page before the request makes the reply parse as a replacement
                    // rather than an append.
                    page = 1;
                    loadTaskPage(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (hasMore) {
                    try {
                        // page is advanced before sending, and loadMorePending lets a network
                        // error undo that step.
                        page++;
                        loadMorePending = true;
                        loadTaskPage(page);
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(4);
                    }
                } else{
                    // No request is sent, so message 4 still calls finishRefreshing() to end the pending
                    // load-more.
                    messageHandler.sendEmptyMessage(4);
                    ToastUtil.show(GroupTaskHistoryActivity.this, "没有更多历史任务了~");
                }
            }
        });
        // Retry always asks for page 1; page is still 1 here because no data has been shown yet.
        loadingView.setOnReLoadClickListener(() -> loadTaskPage(1));
    }
}
