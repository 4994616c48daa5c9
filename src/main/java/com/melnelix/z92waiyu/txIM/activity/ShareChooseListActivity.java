/*
 * Builds the list of targets for sharing content. It always lists chat conversations from the IM
 * SDK. When the isShareGroup extra is set, it also lists the user's groups from the server.
 * requestData starts both requests together. The conversation result arrives on handler case 2, is
 * turned into maps and sets conversationsLoaded. The group response arrives on case 1 and polls
 * that flag before calling updateList. updateList puts conversations first and groups after, then
 * gives the adapter a header position equal to the conversation count. Outside group mode, the
 * list is shown as soon as conversations arrive. The content, music id and flag from the Intent
 * are passed into the adapter.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.txIM.adapter.ShareChooseListAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.ConversationCallback;

import api.ApiResponse;

/**
 * 分享选择列表Activity
 * 显示聊天会话列表，支持分享功能
 */
public class ShareChooseListActivity extends BaseWhiteStatusActivity {

    public RecyclerView recyclerView;
    public PageLoadingView loadingView;
    public ShareChooseListAdapter adapter;
    /** 列表数据（会话与群组） */
    public List<Map> listData = new ArrayList<>();
    /** 会话 */
    public List<Map> conversations = new ArrayList<>();
    /** 是否分享群 */
    public boolean isShareGroup;

    /** 音乐id */
    public String musicId;

    /** 消息内容 */
    public String messageContent;
    /** 会话列表获取回调 */
    public ConversationCallback conversationCallback;
    /** 会话列表是否已加载完成 */
    public boolean conversationsLoaded = false;
    /**
     * Case 0 shows the list with no groups. Case 1 carries the group response body in obj. Case 2
     * carries the conversation list in obj and the SDK result code in arg1.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //更新列表
                    dispatchUpdateList(ShareChooseListActivity.this, null);
                    break;
                case 1:
                    //自建分享群列表
                    dispatchGroupsResponse(ShareChooseListActivity.this, msg.obj.toString());
                    break;
                case 2:
                    //处理查询到的会话信息
                    int code = msg.arg1;
                    dispatchConversationsLoaded(ShareChooseListActivity.this, (List<V2TIMConversation>) msg.obj, code);
                    // In group mode the list is not drawn here, because the group reply, through
                    // awaitConversationsThenShow, decides when to show it.
                    if (!isShareGroup) {
                        dispatchUpdateList(ShareChooseListActivity.this, null);
                    }
                    break;
            }
        }
    };

    /** 重试计数器 */
    public int retryCount = 0;

    @Override
    public int getLayoutId() {
        return 2131493025;
    }

    @Override
    public void initData() {
        // The extras read here must use the same keys as createShareIntent: "isShareGroup",
        // "MessageContent" and "musicId".
        readIntentExtras();
    }

    /**
     * 读取Intent额外数据
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            isShareGroup = intent.getBooleanExtra("isShareGroup", false);
            musicId = intent.getStringExtra("musicId");
            messageContent = intent.getStringExtra("MessageContent");
        }
    }

    @Override
    public void initView() {
        setupViews();
    }

    @Override
    public void requestData() {
        // The conversation request is always sent. The group request is added only in group mode,
        // and both run at once.
        requestConversations();
        if (isShareGroup) {
            requestMyGroups();
        }
    }

    /**
     * 销毁时清理资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler drops pending polling tasks and queued replies, so none of them
        // reaches updateList after destroy.
        handler.removeCallbacksAndMessages(null);
        conversationCallback = null;
        hideLoadingView();
    }


    /**
     * 启动Activity的静态方法（使用Intent）
     * @param context 上下文
     * @param isShareGroup 是否分享群
     * @param messageContent 消息内容
     * @return 配置好的Intent
     */
    public static Intent createShareIntent(Context context, boolean isShareGroup, String messageContent) {
        Intent intent = new Intent(context, ShareChooseListActivity.class);
        intent.putExtra("isShareGroup", isShareGroup);
        intent.putExtra("MessageContent", messageContent);
        return intent;
    }

    /**
     * 启动Activity的静态方法（使用Intent）- 支持音乐ID
     * @param context 上下文
     * @param isShareGroup 是否分享群
     * @param messageContent 消息内容
     * @param musicId 音乐ID
     * @return 配置好的Intent
     */
    public static Intent createShareIntentWithMusic(Context context, boolean isShareGroup, String messageContent, String musicId) {
        Intent intent = new Intent(context, ShareChooseListActivity.class);
        intent.putExtra("isShareGroup", isShareGroup);
        intent.putExtra("MessageContent", messageContent);
        intent.putExtra("musicId", musicId);
        return intent;
    }

    //请求分享群列表
    public final void requestMyGroups() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // The handler and 1 are passed so the reply arrives in case 1.
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(), "https://api.langapp.example/api/app/group/myGroups", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //整理分享群信息
    public final void updateList(List groupList) {
        // The overlay is removed first, even if both lists turn out empty.
        hideLoadingView();
        
        listData.clear();
        
        // 如果有会话列表，先添加到listData
        if (conversations != null) {
            // Conversations come first. With 4 conversations and 3 groups, indexes 0 to 3 are
            // conversations, the header position is 4 and listData holds 7 items.
            listData.addAll(0, conversations);
            // 更新adapter的header开关
            if (adapter != null) {
                adapter.setHeaderEnabled(true);
                adapter.setHeaderPosition(conversations.size());
            }
        }
        
        // 再添加群组列表
        if (groupList != null) {
            listData.addAll(groupList);
        }

        if (adapter == null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter = new ShareChooseListAdapter(this, listData, isShareGroup, messageContent, musicId);
            // 设置header位置
            if (conversations != null) {
                adapter.setHeaderPosition(conversations.size());
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            // The same listData instance is passed back after it has been refilled.
            adapter.setmData(listData);
        }
    }

    public final void handleGroupsResponse(String response) {
        ApiResponse result = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(result.getStatus())) {
            List groupList = result.getList();
            // A null group list becomes empty, so the conversations are still shown.
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            awaitConversationsThenShow(groupList);
        } else {
            // On a non-success status only a toast is shown. The overlay is left in place, and in
            // group mode nothing else calls updateList.
            ToastUtil.show(ShareChooseListActivity.this, 2131755510);
        }
    }
    
    /**
     * 等待会话列表加载完成后再显示（异步场景）
     * @param groupList 群组列表
     */
    public final void awaitConversationsThenShow(final List groupList) {
        // 如果已加载完成，直接更新列表
        if (conversationsLoaded) {
            updateList(groupList);
            return;
        }
        
        // 重置重试计数器
        retryCount = 0;
        // 最多等待3秒，每次检查间隔1秒
        final Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                retryCount++;
                // 如果会话列表已加载完成，更新列表
                if (conversationsLoaded) {
                    dispatchUpdateList(ShareChooseListActivity.this, groupList);
                } else if (retryCount >= 3) {
                    // 如果超时，也更新列表（可能会话列表为空或加载失败）
                    dispatchUpdateList(ShareChooseListActivity.this, groupList);
                } else {
                    // 继续等待
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // 1秒后开始检查
        handler.postDelayed(checkTask, 1000);
    }

    //获取会话信息
    public final void requestConversations() {
        // The flag is cleared before the request, so a stale true cannot let a group reply show
        // the list before conversations arrive.
        conversationsLoaded = false;
        // 使用ConversationCallback处理获取会话列表
        conversationCallback = new ConversationCallback(handler, 2, 2);
        // 调用SDK获取会话列表
        V2TIMManager.getConversationManager().getConversationList(0, 500, conversationCallback);
    }
    
    /**
     * 处理获取到的会话列表
     * @param conversationList 会话列表
     * @param code 结果码（1为失败）
     */
    public final void onConversationsLoaded(List<V2TIMConversation> conversationList, int code) {
        // A code of 1 still marks loading as done, so a waiting group list is shown without
        // conversations.
        if (code == 1) {
            // 异常情况
            conversationsLoaded = true;
            return;
        }
        
        if (conversationList == null) {
            // 返回空列表
            conversationsLoaded = true;
            return;
        }
        
        try {
            // 转换V2TIMConversation列表为List<Map>格式，供分享列表使用
            if (!conversationList.isEmpty()) {
                if (conversations == null) {
                    conversations = new ArrayList<>();
                }
                for (V2TIMConversation conversation : conversationList) {
                    // Each conversation uses the same groupName, groupId and groupPath keys as the
                    // server's group entries, so one list can hold both.
                    Map conversationItem = new HashMap();
                    conversationItem.put("groupName", conversation.getShowName());
                    conversationItem.put("groupId", conversation.getGroupID());
                    String faceUrl = conversation.getFaceUrl();
                    conversationItem.put("groupPath", faceUrl == null ? "" : faceUrl.replace("https://media.langapp.example", ""));
                    conversations.add(conversationItem);
                }
            }
        } catch (Exception e) {
            // Any exception drops every conversation. updateList then lists only groups.
            e.printStackTrace();
            conversations = null;
        }
        
        // The flag is set only after conversion ends, so polling never reads a half-built
        // conversations list.
        conversationsLoaded = true;
    }

    /**
     * 设置视图
     */
    public final void setupViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) (findViewById(R.id.container_title))).addView(loadingView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ((TextView) findViewById(R.id.tv_title)).setText("选择分享");

        // Reload retries only the group request, not the conversation request.
        loadingView.setOnReLoadClickListener(() -> requestMyGroups());
    }

    /**
     * 隐藏加载视图
     */
    @SuppressLint("WrongConstant")
    public final void hideLoadingView() {
        // The null check lets this run from updateList and onDestroy. After the first call, later
        // calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.container_title)).removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * These static accessors give the handler and the polling Runnable access to the activity's
     * fields and methods.
     */
    public static Handler getHandler(ShareChooseListActivity activity) {
        return activity.handler;
    }

    public static boolean isConversationsLoaded(ShareChooseListActivity activity) {
        return activity.conversationsLoaded;
    }

    public static int getRetryCount(ShareChooseListActivity activity) {
        return activity.retryCount;
    }

    public static void setRetryCount(ShareChooseListActivity activity, int count) {
        activity.retryCount = count;
    }

    public static void dispatchUpdateList(ShareChooseListActivity activity, List groupList) {
        activity.updateList(groupList);
    }

    public static void dispatchGroupsResponse(ShareChooseListActivity activity, String response) {
        activity.handleGroupsResponse(response);
    }

    public static void dispatchConversationsLoaded(ShareChooseListActivity activity, List<V2TIMConversation> conversations, int code) {
        activity.onConversationsLoaded(conversations, code);
    }
}
