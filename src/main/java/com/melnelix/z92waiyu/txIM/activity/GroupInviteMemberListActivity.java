/*
 * Shows the people who can be invited into one group, fetched from the server with the group id
 * and the user's token, and sends group invites one at a time or in batches. loadUserRequests
 * posts the request, and messageHandler hands the reply to showMemberList, which fills
 * inviteMembers and builds the adapter. Taps on a row, or the send button in batch mode, go
 * through requestGroupInvite, and the reply comes back to handleInviteResult through
 * messageHandler. inviteMembers always holds the full list, while filterMembers changes only what
 * the adapter shows. The adapter stays null until the first successful reply, and most UI paths
 * expect it to exist.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.model.InviteMemberEntity;
import com.melnelix.z92waiyu.txIM.adapter.GroupInviteMemberListAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;
import json.JsonUtils;

/**
 * The activity is the click listener for the clear, select-all and send views. onClick tells them
 * apart by view id.
 */
public class GroupInviteMemberListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    // 视图控件
    public RecyclerView recyclerView;
    public EditText searchEditText;
    public ImageView clearButton;
    public ImageView searchIcon;
    public RelativeLayout batchInviteContainer;
    public TextView selectAllText;
    public TextView sendInviteText;
    public TextView batchInviteButton;
    public LinearLayout bottomBar;

    // 数据相关
    public String groupId;
    public GroupInviteMemberListAdapter adapter;
    public List<InviteMemberEntity> inviteMembers;
    /**
     * Index in the full inviteMembers list of the member in the most recent single invite.
     * handleInviteResult reads it when that invite's reply arrives.
     */
    public int selectedPosition;
    /**
     * showLoadingDialog creates this on first use, and later calls reuse it.
     */
    public LoadingMoreDialog loadingDialog;

    // 消息处理常量
    private static final int MSG_NET_ERROR = 0;
    private static final int MSG_ON_LOAD_USER_REQUEST = 1;
    private static final int MSG_ON_REQUEST_GROUP_USER = 2;
    private static final int MSG_ON_REQUEST_GROUP_USER_BATCH = 3;

    // 消息处理Handler
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NET_ERROR:
                    // 网络错误处理
                    ToastUtil.show(GroupInviteMemberListActivity.this, R.string.net_error_tip);
                    dismissLoadingDialog();
                    break;

                case MSG_ON_LOAD_USER_REQUEST:
                    // 加载用户请求列表
                    showMemberList(msg.obj.toString());
                    break;

                case MSG_ON_REQUEST_GROUP_USER:
                    // 单个用户邀请结果处理
                    dismissLoadingDialog();
                    handleInviteResult(msg.obj.toString(), false);
                    break;

                case MSG_ON_REQUEST_GROUP_USER_BATCH:
                    // 批量邀请结果处理
                    dismissLoadingDialog();
                    handleInviteResult(msg.obj.toString(), true);
                    break;
            }
        }
    };

    /**
     * 创建Intent的静态方法
     */
    public static Intent createIntent(Context context, String groupId) {
        Intent intent = new Intent(context, GroupInviteMemberListActivity.class);
        intent.putExtra("groupId", groupId);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_member_list;
    }

    @Override
    public void initData() {
        initGroupId();
    }

    @Override
    public void loadData() {
        loadUserRequests();
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    /**
     * 绑定视图控件
     */
    public final void bindViews() {
        // 标题栏
        ((TextView) findViewById(R.id.public_title_tv)).setText("关注我的人");

        // 列表
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        // 底部操作栏
        batchInviteContainer = (RelativeLayout) findViewById(R.id.rl2);
        // The batch button is a plain TextView added inside the container and has no click
        // listener of its own. Taps reach the container, whose listener in setListener toggles
        // batch mode.
        batchInviteButton = new TextView(this);
        batchInviteButton.setText("批量邀请");
        batchInviteButton.setTextSize(16);
        batchInviteButton.setTextColor(getResources().getColor(R.color.theme_unifi_blue));
        batchInviteContainer.addView(batchInviteButton);

        selectAllText = (TextView) findViewById(R.id.tv_develop_select_all);
        sendInviteText = (TextView) findViewById(R.id.tv_sure);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);

        // 搜索相关
        searchEditText = (EditText) findViewById(R.id.et_search);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);

        // 禁用RecyclerView的条目变更动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * 设置监听器
     */
    public final void setListener() {
        // 清除按钮
        clearButton.setOnClickListener(this);

        // 全选按钮
        selectAllText.setOnClickListener(this);

        // 发送邀请按钮
        sendInviteText.setOnClickListener(this);

        // 批量邀请按钮
        batchInviteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the member list arrives the adapter is null, so the tap is ignored.
                if (adapter != null) {
                    // The new mode is the opposite of the adapter's current mode, so each tap
                    // toggles it.
                    boolean isSelectMode = !adapter.isSelectMode();
                    setBatchMode(isSelectMode);
                }
            }
        });

        // 搜索文本变化监听
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 不需要实现
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 过滤数据
                filterMembers(charSequence.toString());

                // 更新搜索图标和清除按钮显示状态
                if (charSequence.length() == 0) {
                    searchIcon.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (searchIcon.getVisibility() == View.VISIBLE) {
                        searchIcon.setVisibility(View.GONE);
                    }
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 不需要实现
            }
        });

        // RecyclerView触摸监听
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the list drops focus from the search box and hides the keyboard.
                // Returning false lets the RecyclerView still get the touch for scrolling and row
                // taps.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    searchEditText.clearFocus();
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * 获取群组ID
     */
    public final void initGroupId() {
        // This is null if the intent has no extra, and the requests below then send that null as
        // is.
        groupId = getIntent().getStringExtra("groupId");
    }

    /**
     * 设置批量操作模式
     */
    public final void setBatchMode(boolean isBatchMode) {
        // Entering batch mode slides the bottom bar in and relabels the button. Leaving it does
        // the reverse and resets the send and select-all state through updateSelectionState(0).
        // The adapter must already exist, because it is told the mode at the end.
        if (isBatchMode) {
            // 显示底部操作栏
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_layout_out_in));
            bottomBar.setVisibility(View.VISIBLE);
            batchInviteButton.setText("取消");
        } else {
            // 隐藏底部操作栏
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_layout_in_out));
            bottomBar.setVisibility(View.GONE);
            batchInviteButton.setText("批量邀请");

            // 重置选择状态
            updateSelectionState(0);
        }
        adapter.setSelectMode(isBatchMode);
    }

    /**
     * 获取关注我的人列表
     */
    public final void loadUserRequests() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            // The token comes from the stored user info. Any exception while building or posting
            // the request is only printed, so no reply arrives and the list stays empty.
            apiResponse.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("groupId", groupId);

            // The reply is posted to messageHandler with MSG_ON_LOAD_USER_REQUEST, which routes it
            // to showMemberList.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(),
                    "https://api.example/api/app/group/userRequestList", messageHandler, MSG_ON_LOAD_USER_REQUEST,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析成员列表数据
     */
    public final void showMemberList(String data) {
        // A success code is needed. The payload from getData is turned back into JSON text so Gson
        // can map it onto InviteMemberEntity objects.
        Gson gson = new Gson();
        ApiResponse apiResponse = new ApiResponse(data);

        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            String dataJson = JsonUtils.toJson(apiResponse.getData());
            try {
                // The anonymous TypeToken subclass captures the full List<InviteMemberEntity>
                // type, which a plain class literal cannot carry because of erasure.
                inviteMembers = gson.fromJson(dataJson, new TypeToken<List<InviteMemberEntity>>() {
                }.getType());

                // 初始化适配器
                adapter = new GroupInviteMemberListAdapter(this, inviteMembers);
                adapter.setListener(new GroupInviteMemberListAdapter.OnInviteListener() {
                    @Override
                    public void onClick(int position, String userId) {
                        // 单个邀请
                        selectedPosition = position;
                        for (int i = 0; i < inviteMembers.size(); i++) {
                            if (String.valueOf(inviteMembers.get(i).getCreateId()).equals(userId)) {
                                selectedPosition = i;
                                break;
                            }
                        }
                        List<String> userIds = new ArrayList<>();
                        userIds.add(userId);
                        // A single invite sends a one-element list under the single-invite code,
                        // so its result updates only the member at selectedPosition.
                        requestGroupInvite(userIds, MSG_ON_REQUEST_GROUP_USER);
                    }

                    @Override
                    public void onSelectCountChanged(int count) {
                        // 更新选择状态
                        updateSelectionState(count);
                    }
                });

                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure the adapter is not set on the list, so nothing is shown
                // beyond the toast.
                ToastUtil.showToast(R.string.request_fail);
            }
        } else {
            ToastUtil.show(this, R.string.request_fail);
        }
    }

    /**
     * 更新选择状态UI
     */
    public void updateSelectionState(int selectedCount) {
        // Send is enabled only when at least one member is selected. The disabled colour uses the
        // same RGB with a lower alpha byte.
        LogUtil.e("count", "" + selectedCount);
        // 更新底部操作栏文本
        if (selectedCount > 0) {
            sendInviteText.setTextColor(Color.parseColor("#ff0984f8"));
            sendInviteText.setEnabled(true);
        } else {
            sendInviteText.setTextColor(Color.parseColor("#8f0984f8"));
            sendInviteText.setEnabled(false);
        }

        // 更新全选按钮文本
        if (selectedCount == 0 || inviteMembers.size() != selectedCount) {
            selectAllText.setText("全选");
        } else {
            selectAllText.setText("取消全选");
        }
    }

    /**
     * 发送群组邀请
     */
    public final void requestGroupInvite(List<String> userIds, int messageType) {
        // The dialog stays up until the handler gets a reply, or until the catch below dismisses
        // it when the request could not be built.
        showLoadingDialog();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("groupId", groupId);
            apiResponse.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            // The ids are added as a list next to the group id, time and token.
            apiResponse.putList(userIds);

            // This uses sendPostEncode, not the ...AndResultDecode variant used for the list load.
            // handleInviteResult parses whatever text comes back.
            HttpUtil.sendPostEncode(apiResponse.buildParams(),
                    "https://api.example/api/app/group/requestGroupUser", messageHandler, messageType,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * 处理邀请结果
     */
    public final void handleInviteResult(String result, boolean isBatchInvite) {
        // On success the invited members get their invite flag set. On failure only a toast is
        // shown and every flag stays as it was, so the same invite can be sent again.
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            ToastUtil.show(this, "群组邀请发送成功");

            // 更新UI显示
            if (isBatchInvite) {
                // 批量邀请成功，更新被选中的用户状态
                List<InviteMemberEntity> selectedEntities = new ArrayList<>(adapter.getSelectedEntities());
                for (InviteMemberEntity entity : selectedEntities) {
                    int index = inviteMembers.indexOf(entity);
                    inviteMembers.get(index).setInvite(true);
                }
                // 退出批量模式
                setBatchMode(false);
            } else {
                // 单个邀请成功，更新对应用户状态
                inviteMembers.get(selectedPosition).setInvite(true);
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.show(this, "群组邀请发送失败");
        }
    }

    /**
     * 过滤成员列表
     */
    public final void filterMembers(String keyword) {
        // Until the first successful load there is nothing to filter.
        if (adapter == null || inviteMembers == null) {
            return;
        }

        List<InviteMemberEntity> filteredList = new ArrayList<>();

        // With an empty keyword the adapter gets the full inviteMembers list object itself, not a
        // copy.
        if (TextUtils.isEmpty(keyword)) {
            // 搜索关键字为空，显示全部
            filteredList = inviteMembers;
        } else {
            // 根据关键字过滤
            filteredList.clear();
            for (InviteMemberEntity user : inviteMembers) {
                String userName = user.getCreateUserName();
                // Matching is a case-sensitive substring test on the creator's name, and null
                // names never match. For example, "an" matches "Daniel" but not "ANNA".
                if (userName != null && userName.contains(keyword)) {
                    filteredList.add(user);
                }
            }
        }

        // 更新适配器数据
        adapter.setmData(filteredList);
    }

    /**
     * 显示加载对话框
     */
    public final void showLoadingDialog() {
        // The dialog cannot be cancelled, so it stays until dismissLoadingDialog runs. The
        // isShowing check stops a second request from calling show again on an open dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.customDialog);
            loadingDialog.setTitle("请求处理中...");
            loadingDialog.setCancelable(false);
        }

        if (!loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    /**
     * 隐藏加载对话框
     */
    public final void dismissLoadingDialog() {
        // Does nothing if no request has ever opened the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // In batch mode the first back press only leaves batch mode, and the next one closes the
        // activity.
        if (adapter != null && adapter.isSelectMode()) {
            // 如果处于多选模式，退出多选模式
            setBatchMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                // 清空搜索框
                searchEditText.setText("");
                break;
            case R.id.tv_develop_select_all:
                // 全选或取消全选
                if (adapter.getSelectedEntities().size() == inviteMembers.size()) {
                    // 取消全选
                    adapter.getSelectedEntities().clear();
                    for (int i = 0; i < inviteMembers.size(); i++) {
                        if (inviteMembers.get(i).isSelect()) {
                            inviteMembers.get(i).setSelect(false);
                        }
                    }
                } else {
                    // 全选
                    for (int i = 0; i < inviteMembers.size(); i++) {
                        // 添加到选中列表
                        if (!adapter.getSelectedEntities().contains(inviteMembers.get(i))) {
                            adapter.getSelectedEntities().add(inviteMembers.get(i));
                        }
                        // 更新选中状态
                        if (!inviteMembers.get(i).isSelect()) {
                            inviteMembers.get(i).setSelect(true);
                        }
                    }
                }
                // 更新UI
                adapter.notifyDataSetChanged();
                updateSelectionState(adapter.getSelectedEntities().size());
                break;
            case R.id.tv_sure:
                // 发送批量邀请
                List<String> memberIdList = new ArrayList<>();
                // Only selected members not yet invited are sent. For example, with 4 selected of
                // whom 1 was already invited, 3 ids go out.
                for (InviteMemberEntity item : inviteMembers) {
                    if (!item.isInvite() && item.isSelect()) {
                        memberIdList.add(String.valueOf(item.getCreateId()));
                    }
                }

                // If no ids qualify, no request is made and only the toast appears.
                if (memberIdList.size() != 0) {
                    requestGroupInvite(memberIdList, MSG_ON_REQUEST_GROUP_USER_BATCH);
                } else {
                    ToastUtil.show(this, "您还没选择有好友或所有好友已经邀请过了!");
                }
                break;
            default:
                break;
        }
    }
}
