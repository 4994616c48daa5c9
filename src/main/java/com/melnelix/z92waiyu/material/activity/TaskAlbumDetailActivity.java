/*
 * Shows one task album and drives its review task. After a short delay it requests the album
 * detail, and the shared handler sends each response, by message code, to its handler method. The
 * detail result inflates a list header holding the title, the description and two buttons.
 * refreshElementStates then merges each element's review state, read from SPUtils, into the list
 * and calls updateButtons, which sets buttonMode from dynamicStatus and allElementsReviewed.
 * onClick uses buttonMode to claim the task, open review of the first pending element, or submit
 * results. A successful claim or submit changes dynamicStatus and broadcasts "refresh_item" with
 * the album id.
 */
package com.melnelix.z92waiyu.material.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseBlackStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.material.adapter.TaskAlbumDetailAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import listener.ElementClickListener;

/**
 * 任务专辑详情页：展示专辑封面、属性与子元素列表，提供领取/提交审核等操作入口。
 */
public class TaskAlbumDetailActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    // ================ View References ================
    public RecyclerView recyclerView;
    public SelectableRoundedImageView coverImage;
    /**
     * Both buttons live in the inflated list header, so they stay null until handleDetailResult
     * has succeeded once.
     */
    public TextView actionButton;
    public TextView secondaryButton;

    // ================ State ================
    /** 专辑ID */
    public String specialId;
    /** 专辑动态状态（0: 任务已完成, 1: 正在审核任务） */
    public String dynamicStatus;
    /** 专辑名称 */
    public String setName;
    /** 专辑版权信息与简介文本 */
    public String setDesc;
    /** 首个待审核元素ID */
    public String firstPendingElementId;
    /** 子元素列表 */
    public List<Map<String, Object>> elements;

    /** 是否由Intent传入封面图标：true时不加载接口返回的封面 */
    public boolean hasCoverIcon;

    /** 按钮操作模式：-1:初始, 0:领取任务, 1:开始审校, 2:提交审校 */
    public int buttonMode = -1;

    /** 所有元素是否都已审核 */
    public boolean allElementsReviewed;
    /** 列表适配器 */
    public TaskAlbumDetailAdapter adapter;

    // ================ Handler: 处理网络请求结果 ================
    public Handler handler = new Handler() {
        // Codes 1, 2 and 3 carry the responses to loadElements, fetchAuditTask and submitAudit,
        // matching the code each passes to HttpUtil. Code 4 is the delayed trigger posted by
        // startLoading. For codes 1 to 3, msg.obj must hold the response text.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 carries no payload and only shows a fixed string resource.
                    ToastUtil.show(TaskAlbumDetailActivity.this, 2131755843);
                    break;
                case 1:
                    handleDetailResult(msg.obj.toString());
                    break;
                case 2:
                    handleClaimResult(msg.obj.toString());
                    break;
                case 3:
                    handleSubmitResult(msg.obj.toString());
                    break;
                case 4:
                    loadElements();
                    break;
            }
        }
    };

    // ================ Navigation ================

    public static Intent createIntent(Context context, String specialId, String dynamicStatus) {
        // The extra keys must match the ones readIntentExtras reads back.
        Intent intent = new Intent(context, TaskAlbumDetailActivity.class);
        intent.putExtra("SPECIAL_ID", specialId);
        intent.putExtra("dynamicStatus", dynamicStatus);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return 2131493030;
    }

    @Override
    public void initWindowFeatures() {
        super.initWindowFeatures();
        // An "icon" extra marks an entry with a ready cover: bindViews loads that cover and
        // handleDetailResult skips the server cover. The window feature has to be requested before
        // the content view exists, which is why it is done in this hook.
        if (getIntent().hasExtra("icon")) {
            hasCoverIcon = true;
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void initView() {
        bindViews();
    }

    /** 绑定控件并设置封面尺寸 */
    public final void bindViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("任务专辑详情");
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        coverImage = (SelectableRoundedImageView) findViewById(R.id.iv_img);
        // 封面高度为宽度的一半
        int screenWidth = DensityUtil.getDisplayWidth(this);
        int margin = DensityUtil.dip2px(this, 16.0F);
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        // Width is the screen width minus 16dp, and height is half of that. For example, a 1080px
        // screen at density 3 gives a 48px margin, so the cover is 1032 wide and 516 high.
        layoutParams.height = (int) ((screenWidth - margin) / 2d);
        layoutParams.width = screenWidth - margin;
        coverImage.setLayoutParams(layoutParams);
        if (hasCoverIcon) {
            String icon = getIntent().getStringExtra("icon");
            GlobalUtil.imageLoadNoDefault(coverImage, "https://media.learning.example" + icon);
        }
        // The top-right control closes the screen through onClick, the same way the back key does.
        findViewById(R.id.right).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // finishAfterTransition plays the reverse content transition instead of closing at once.
        finishAfterTransition();
    }

    @Override
    public void startLoading() {
        // The adapter must exist before the detail response arrives, because handleDetailResult
        // adds its header only when the adapter is non-null.
        setupRecycler();
        // 延迟300ms加载元素列表
        handler.sendEmptyMessageDelayed(4, 300L);
    }

    /** 读取Intent extras */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        specialId = intent.getStringExtra("SPECIAL_ID");
        // dynamicStatus: 0-任务完成, 1-正在审核, 其他-初始
        dynamicStatus = intent.getStringExtra("dynamicStatus");
    }

    /** 配置RecyclerView与适配器 */
    public final void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        // The grid has two columns. The span lookup below lets view type 0, the header, fill a
        // whole row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TaskAlbumDetailAdapter(this);
        adapter.setSetId(specialId);
        // Header占满一行, 其余条目每行两个
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemType = adapter.getItemViewType(position);
                if (itemType == 0) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setElementClickListener(new ElementClickListener() {
            @Override
            public void onElementClick(String videoUrl, String videoName, int dubType) {
                // setName and setDesc come from the last detail response, and dubType is not
                // forwarded.
                VideoPreviewActivity.startPreviewWithInfo(TaskAlbumDetailActivity.this, videoUrl, videoName, setName, setDesc);
            }
        });
    }

    /** 刷新所有元素的状态与提交按钮状态 */
    public final void refreshElementStates() {
        // onResume can run before the detail response has filled elements. In that case the method
        // does nothing, and the later detail result calls it again.
        if (adapter == null || elements == null) {
            return;
        }
        // 处于审核模式时检查每个元素的审核状态
        if ("1".equals(dynamicStatus)) {
            // The fields are reset on every pass, so an element reviewed since the last refresh no
            // longer counts as first pending.
            firstPendingElementId = "";
            allElementsReviewed = true;
            for (Map<String, Object> element : elements) {
                // An element without an id reads the shared key "state_".
                String elementId = element.get("elementId") == null ? "" : element.get("elementId").toString();
                String elementState = SPUtils.getParam(this, "state_" + elementId, "0").toString();
                if ("0".equals(elementState)) {
                    if (TextUtils.isEmpty(firstPendingElementId)) {
                        firstPendingElementId = elementId;
                    }
                    allElementsReviewed = false;
                }
                // The state is written into the element map itself, which is the same list handed
                // to the adapter below.
                element.put("state", elementState);
            }
            if (adapter != null) {
                adapter.setReviewMode(true);
            }
        }
        // Outside review mode, the list is passed on without state entries.
        adapter.setData(elements);
        updateButtons();
    }

    /** 广播刷新专辑列表 */
    public final void broadcastRefresh() {
        // Other screens that listen for "refresh_item" get the album id and its new status.
        Intent intent = new Intent("refresh_item");
        intent.putExtra("setId", specialId);
        intent.putExtra("dynamicStatus", dynamicStatus);
        sendBroadcast(intent);
    }

    /**
     * 加载详情：调用 selectElements 接口
     */
    public final void loadElements() {
        // The response comes back as message 1. An exception is only printed, so no header or list
        // appears.
        try {
            final ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("setId", specialId);
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String request = apiResponse.build();
            HttpUtil.sendPostEncodeAndResultDecode(request, "https://api.learning.example/api/app/element/selectElements", handler, 1, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rerunning the merge here picks up any "state_" values saved while this screen was in the
        // background.
        refreshElementStates();
    }

    /** 更新主/副按钮的文案和点击模式 */
    public final void updateButtons() {
        // This check must come before the plain "1" branch, or a review with every element done
        // would still show "start review". Mode 2 makes the main button submit.
        if ("1".equals(dynamicStatus) && allElementsReviewed) {
            // 已领取任务 & 已完成所有审核, 准备提交
            actionButton.setBackgroundResource(2131230975);
            actionButton.setText("提交审校任务");
            buttonMode = 2;
            secondaryButton.setVisibility(View.GONE);
        } else if ("0".equals(dynamicStatus)) {
            // 任务完成后不可再操作
            actionButton.setBackgroundResource(2131230962);
            actionButton.setTextColor(getResources().getColor(2131099948));
            actionButton.setEnabled(false);
            actionButton.setText("任务已完成");
            secondaryButton.setVisibility(View.GONE);
        } else if ("1".equals(dynamicStatus)) {
            // 审核中
            actionButton.setBackgroundResource(2131230997);
            actionButton.setText("开始审校任务");
            buttonMode = 1;
            secondaryButton.setVisibility(View.VISIBLE);
        } else {
            // 未领取任务
            actionButton.setText("领取审校任务");
            buttonMode = 0;
            secondaryButton.setVisibility(View.GONE);
        }
    }

    /** 处理领取任务结果 */
    public final void handleClaimResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        // "0000" is the success code. Setting the status to "1" before refreshElementStates makes
        // it compute pending elements and switch the buttons to review mode.
        if ("0000".equals(apiResponse.getCode())) {
            ToastUtil.showToast("成功领取任务!");
            dynamicStatus = "1";
            if (adapter != null) {
                adapter.setReviewMode(true);
            }
            refreshElementStates();
            broadcastRefresh();
        } else {
            ToastUtil.show("任务领取失败~");
        }
    }

    /** 处理详情加载结果 */
    public final void handleDetailResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getCode())) {
            // Missing fields become empty strings, so the texts below never show "null".
            String desc = apiResponse.get("setDesc") == null ? "" : apiResponse.get("setDesc").toString();
            setName = apiResponse.get("setName") == null ? "" : apiResponse.get("setName").toString();
            String coverPath = apiResponse.get("coverPath") == null ? "" : apiResponse.get("coverPath").toString();
            String author = apiResponse.get("copyRight") == null ? "" : apiResponse.get("copyRight").toString();
            View headerView = View.inflate(this, 2131493586, null);
            ((TextView) headerView.findViewById(R.id.tv_name)).setText(setName);
            setDesc = (TextUtils.isEmpty(author) ? "" : (author + "\n")) + "专辑简介：" + desc;
            ((TextView) headerView.findViewById(R.id.tv_desc)).setText(setDesc);
            actionButton = (TextView) headerView.findViewById(R.id.btn);
            secondaryButton = (TextView) headerView.findViewById(R.id.btn2);
            // Listeners are attached here because the buttons exist only once this header is
            // inflated, which is also why refreshElementStates runs last.
            actionButton.setOnClickListener(this);
            secondaryButton.setOnClickListener(this);
            // An entry that brought its own cover keeps it and skips the server image.
            if (!hasCoverIcon) {
                GlobalUtil.imageLoad(coverImage, "https://media.learning.example" + coverPath);
            }
            if (adapter != null) {
                adapter.addHeaderView(headerView);
            }
            // A null list is replaced by an empty one, so refreshElementStates does not return
            // early and the buttons still get updated.
            elements = apiResponse.getList();
            if (elements == null) {
                elements = new ArrayList<>();
            }
            refreshElementStates();
        } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(apiResponse.getCode())) {
            ToastUtil.show(this, 2131756232);
            // On an expired login, the login popup is anchored to the list view.
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.show(this, apiResponse.getMessage());
        }
    }

    /** 处理提交审核结果 */
    public final void handleSubmitResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getCode())) {
            ToastUtil.showToast("提交成功!");
            // Every element's stored state and the album's stored reject text are cleared, so a
            // later review of these ids starts again from pending.
            for (Map<String, Object> element : elements) {
                String elementId = element.get("elementId") == null ? "" : element.get("elementId").toString();
                SPUtils.removeParam(this, "state_" + elementId);
            }
            SPUtils.removeParam(this, "reject_" + specialId);
            // Status "0" makes updateButtons show the disabled completed state. Review mode is
            // turned off, so rows drop their review display.
            dynamicStatus = "0";
            allElementsReviewed = false;
            broadcastRefresh();
            if (adapter != null) {
                adapter.setReviewMode(false);
                adapter.notifyDataSetChanged();
            }
            updateButtons();
        } else {
            ToastUtil.show("提交失败~");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
                // buttonMode -1, before the first updateButtons, matches no case, and the click
                // does nothing.
                switch (buttonMode) {
                    case 0:
                        fetchAuditTask(specialId);
                        break;
                    case 1:
                        Bundle bundle = new Bundle();
                        // Mode 1 is only set when at least one element was pending at the last
                        // refresh, and this id is the first of those.
                        bundle.putString("elementId", firstPendingElementId);
                        bundle.putString("setId", specialId);
                        bundle.putInt("dubType", 0);
                        startActivity(ElementReviewActivity.newIntent(this, bundle));
                        break;
                    case 2:
                        // 取出reject信息
                        String rejectDes = SPUtils.getParam(this, "reject_" + specialId, "").toString();
                        submitAudit(rejectDes);
                        break;
                }
                break;
            case R.id.btn2:
                // The second button is shown only in mode 1. After the user confirms,
                // onConfirmSubmit submits with a null reason, which marks every element as passed.
                GeneralUtils.showToastDialog(this,
                        "操作提示",
                        "确认是否一键通过审核?",
                        "再考虑一下",
                        "确定",
                        this::onConfirmSubmit);
                break;
            case R.id.right:
                finishAfterTransition();
                break;
        }
    }

    /**
     * The dialog callback closes the dialog first and then submits with no reject reason.
     */
    private void onConfirmSubmit(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitAudit(null);
    }

    /**
     * 领取任务：调用 getAuditTask 接口
     *
     */
    public final void fetchAuditTask(String setId) {
        try {
            final ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.put("setId", setId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String request = apiResponse.build();
            // The claim response comes back as message 2 and is handled by handleClaimResult.
            HttpUtil.sendPostEncode(request, "https://api.learning.example/api/app/element/getAuditTask", handler, 2, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交审核：调用 auditResultSubmit 接口
     *
     * @param rejectDes 不通过原因，全部通过时为空
     */
    public final void submitAudit(String rejectDes) {
        try {
            final ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.put("setId", specialId);
            // TextUtils.isEmpty treats null and "" alike, so both the confirm-dialog path and an
            // empty stored reason send auditIden "0" with no rejectDesc.
            if (TextUtils.isEmpty(rejectDes)) {
                apiResponse.put("auditIden", "0");  // 全部通过
            } else {
                apiResponse.put("auditIden", "1");  // 含有不通过
                apiResponse.put("rejectDesc", rejectDes);
            }
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String request = apiResponse.build();
            // The submit response comes back as message 3 and is handled by handleSubmitResult.
            HttpUtil.sendPostEncode(request, "https://api.learning.example/api/app/element/auditResultSubmit", handler, 3, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing all messages also drops a pending delayed message 4, so no detail request
            // starts after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
