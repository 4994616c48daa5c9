/*
 * Shows a group's task list fetched from the server, lets the group owner delete tasks, and links
 * to a new-task screen and a task-history screen. Each request is posted through HttpUtil with the
 * shared handler and a what code, 1 for the list and 2 for a delete; the handler stops the
 * pull-to-refresh spinner and routes the reply to its handler method. A successful list reply sets
 * taskList, userCount, publicPermit and userIden, which the click handlers read later. Loading
 * runs when the fragment becomes visible while no adapter exists, on pull-to-refresh, after a
 * successful delete, and on UpdateGroupTaskEvent once an adapter exists.
 */
package com.melnelix.z92waiyu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.adapter.TaskWithFooterAdapter;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.UpdateGroupTaskEvent;
import com.melnelix.z92waiyu.txIM.activity.GroupNewTaskActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupTaskHistoryActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

public class GroupTaskFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Rows from the last successful list reply; null until then, and replaced rather than merged
     * on each reload.
     */
    public List<Map<String, Object>> taskList;
    public String groupName;
    public String groupId;
    public String userCount;
    public TaskWithFooterAdapter adapter;
    public View rootView;
    public TwinklingRefreshLayout refreshLayout;
    public TextView addTaskButton, historyButton;
    public ListView listView;
    public LinearLayout emptyView;
    public RelativeLayout ownerBar;
    /**
     * publicPermit "1" marks the group owner. It starts empty, which keeps the history button
     * inert until a successful list reply sets it; a missing value in that reply becomes "0".
     * userIden starts at "1" and is overwritten by each successful reply.
     */
    public String publicPermit = "", userIden = "1";

    public GroupTaskFragment() {
    }

    /**
     * Builds an intent for GroupTaskHistoryActivity, not for this fragment. The member count
     * travels under the key "allCount".
     */
    public static Intent newIntent(Context context, String groupId, String groupName, String publicPermit, String groupUserCount, String userIden) {
        Intent intent = new Intent(context, GroupTaskHistoryActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("publicPermit", publicPermit);
        intent.putExtra("allCount", groupUserCount);
        intent.putExtra("userIden", userIden);
        return intent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_group_tasklist, null);
        // initView must run before setupListeners, which attaches listeners to the views it finds;
        // readArguments supplies the groupId that every request sends.
        initView(rootView);
        readArguments();
        setupListeners();

        return rootView;
    }

    public final void initView(View rootView) {
        addTaskButton = (TextView) rootView.findViewById(R.id.add_task);
        ownerBar = (RelativeLayout) rootView.findViewById(R.id.owner_bar);
        listView = (ListView) rootView.findViewById(R.id.list);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refresh);
        refreshLayout.setFloatRefresh(true);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        historyButton = (TextView) rootView.findViewById(R.id.text_task_history);
    }


    /**
     * The no-argument Handler runs on the looper of the thread that constructs the fragment and
     * receives the replies for both requests.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every reply, success or failure and including delete replies, ends the refresh
            // spinner.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }

            // 0 is treated as a failed request, 1 carries the list reply sent by loadTasks and 2
            // the delete reply sent by requestDeleteTask.
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getActivity(), R.string.prompt_request_failed);
                    break;
                case 1:
                    handleTaskListResponse(msg.obj.toString());
                    break;
                case 2:
                    handleDeleteResponse(msg.obj.toString());
                    break;
            }
        }
    };

    public final void loadTasks() {
        try {
            ApiResponse params = new ApiResponse();
            // Any exception while building or sending the request is printed and swallowed, so no
            // message reaches the handler and the handler does not end an active refresh.
            params.put("token", SettingUtil.getUserInfo(getActivity())
                    .getUserToken());
            params.put("groupId", groupId);
            params.put("currentTime", System.currentTimeMillis());
            // The reply arrives at the handler with what 1, and the request is tagged with
            // getCurrTag.
            HttpUtil.sendPostEncodeAndResultDecode(params.build(),
                    "https://api.service.example/api/app/group/groupTaskInfo", handler, 1, getCurrTag());

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Reloads only once an adapter exists, that is after a successful load made while attached, so
     * earlier events are ignored; it is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGroupTaskEvent(UpdateGroupTaskEvent event) {
        if (adapter != null) {
            loadTasks();
        }
    }

    public final void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // A missing key becomes an empty string; without any arguments both fields stay null.
        groupId = null == args.getString("groupId") ? "" : args.getString("groupId");
        groupName = null == args.getString("groupName") ? "" : args.getString("groupName");
    }

    public final void setupAdapter() {
        // A new adapter is built on each successful reply and gets the values current at that
        // moment, including the permission fields.
        adapter = new TaskWithFooterAdapter(getActivity(), taskList, userCount, groupId, groupName, userIden);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new TaskWithFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // taskId stays empty when the row has no taskId key, which leads to the failure
                // toast below.
                String taskId = "";
                if (taskList.get(position).containsKey("taskId")) {
                    taskId = taskList.get(position).get("taskId").toString();
                }
                // Only the owner ("1") gets a delete confirmation; everyone else gets a toast.
                if (publicPermit.equals("1")) { // 群主
                    if (TextUtils.isEmpty(taskId)) {
                        ToastUtil.show(getActivity(), "获取该任务信息失败~");
                    } else {
                        showConfirmDialog("", "确定删除该任务?", "取消", "删除", taskId);
                    }
                } else {
                    ToastUtil.show(getActivity(), "群主才可以删除任务喔~");
                }
            }
        });
        adapter.setAddClickListener(new TaskWithFooterAdapter.AddClickListener() {
            @Override
            public void onClick() {
                // The footer's add action opens the history screen through newIntent, without the
                // non-empty permit check used by the history button.
                startActivity(newIntent(getActivity(), groupId, groupName, publicPermit, userCount, userIden));
            }
        });
    }

    public final void showConfirmDialog(String title, String message, String negative, String positive, final String taskId) {
        // The listener dismisses the dialog first and then sends the delete request for the
        // captured taskId.
        GeneralUtils.showToastDialog(getActivity(), title, message, negative, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestDeleteTask(taskId);
            }
        });
    }

    public final void setupListeners() {
        addTaskButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        // Load-more is disabled, so pulling down is the only gesture that reloads, and it fetches
        // the whole list.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    loadTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.finishRefreshing();
                }
            }
        });
    }

    public final void handleTaskListResponse(String jsonStr) {
        ApiResponse result = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(result
                .getStatus())) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) result
                    .getList();
            taskList = list;
            // Fallbacks when the reply lacks a field: "未知" for the count, "0" (not owner) for the
            // permit and "1" for userIden.
            userCount = result.get("groupUserCount") == null ? "未知" : result.get("groupUserCount").toString();
            publicPermit = result.get("publicPermit") == null ? "0" : result.get("publicPermit").toString();
            userIden = result.get("userIden") == null ? "1" : result.get("userIden").toString();

            // A null or empty list shows emptyView and hides the list.
            if (taskList == null || taskList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }


            // The adapter is only built while attached to an activity; otherwise it stays null,
            // and the next time the fragment becomes visible it loads again.
            if (getActivity() != null) {
                setupAdapter();
            }

            // The owner bar and its prompt text appear only for the owner.
            if (publicPermit.equals("1")) { //群主
                ((TextView) rootView.findViewById(R.id.tv_bar)).setText("群主，发个配音任务呗～");
                ownerBar.setVisibility(View.VISIBLE);
            } else {
                ownerBar.setVisibility(View.GONE);
            }

        } else {
            // On a failed status the empty state is shown, while taskList and the permission
            // fields keep their previous values.
            ToastUtil.show(getActivity(), R.string.data_acquisition_failed);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public final void handleDeleteResponse(String jsonStr) {
        ApiResponse result = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(result
                .getStatus())) {
            ToastUtil.show(getActivity(), "删除任务成功！");
            // A successful delete reloads the list so the removed row disappears.
            loadTasks();
        } else if (ApiResponse.NEED_LOGIN.equals(result.getStatus())) {
            ToastUtil.show(getActivity(), R.string.prompt_exit_login);
            new LoginPopupWindow(getActivity()).show(ownerBar);
        } else {
            ToastUtil.show(getActivity(), "删除失败，请稍后重试！");
        }
    }

    /*删除任务*/
    public final void requestDeleteTask(String taskId) {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserInfo(getActivity())
                    .getUserToken());
            params.put("groupId", groupId);
            params.put("taskId", taskId);
            params.put("currentTime", System.currentTimeMillis());
            // The reply arrives at the handler with what 2 and goes to handleDeleteResponse.
            HttpUtil.sendPostEncode(params.build(),
                    "https://api.service.example/api/app/group/deleteGroupTask", handler, 2, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_task:
                // Only the owner may open GroupNewTaskActivity, which receives just groupId and
                // groupName.
                if (publicPermit.equals("1")) { // 群主

                    Intent intent = new Intent(getActivity(), GroupNewTaskActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    startActivity(intent);

                } else {
                    ToastUtil.show(getActivity(), "目前没有权限发任务喔~");
                }

                break;
            case R.id.text_task_history:
                if (getActivity() == null) {
                    return;
                }
                // History opens only after a successful list reply has made publicPermit
                // non-empty.
                if (!TextUtils.isEmpty(publicPermit)) {
                    getActivity().startActivity(newIntent(getActivity(), groupId, groupName, publicPermit, userCount, userIden));
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy lets events arrive across view
        // recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads when the fragment becomes visible while no adapter exists; once one exists,
        // visibility changes alone do not reload.
        if (isVisibleToUser && adapter == null) {
            loadTasks();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
