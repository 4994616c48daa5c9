/*
 * Shows a paged feed of dynamic posts filtered by one label from the launching Intent, and lets
 * the user follow authors, praise, share, report, open details and hide an author's posts. Each
 * network call posts its reply to messageHandler with its own what code: 4 list, 7 follow, 2
 * praise, 8 hide author, 6 delete, 3 collect, and -1 and 0 for failures. The handler then updates
 * dynamicList and redraws the matching adapter row. Row actions first store the tapped index in
 * one of the position fields, because the handler cases read no row index from the reply, except
 * code 6, which uses msg.arg1. Positions are indices into dynamicList and are turned into adapter
 * positions with getRealPosition before notifying, except in onDynamicEvent.
 */
package com.melnelix.z92waiyu.dynamic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.adapter.OperateRcvAdapter;
import com.melnelix.z92waiyu.base.event.DynamicEvent;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.dynamic.adapter.DynamicBaseAdapter;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.RcvPauseOnScrollListener;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;

import app.net.ApiRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

import callback.AdapterCallback;
import callback.ContentClickListener;
import listener.MoreListener;
import listener.ItemClickListener;

/**
 * 动态 -- 标签动态
 */
@DubPageTrack
public class DynamicLabelActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Returns without doing anything on a null context. The label travels as the "label" extra
     * that readLabelExtra reads, and an empty or missing label makes the new page close itself.
     */
    public static void start(Context context, String label) {
        if(context == null){return;}
        Intent intent = new Intent(context,DynamicLabelActivity.class);
        intent.putExtra("label",label);
        context.startActivity(intent);
    }
    /**
     * Set to this activity in initData and used as the Context for toasts, user-info lookups and
     * intents, so it must be set before any of those run.
     */
    public Context context;
    public LoadingMoreDialog loadingDialog;
    public PageLoadingView loadingView;
    public LinearLayout emptyLayout;
    public TextView emptyHintView;
    public TextView backView;
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    /**
     * Label from the launching Intent; it is both the page title and the "label" filter parameter
     * of every list request.
     */
    public String label;

    /**
     * Index in dynamicList of the post whose author is being hidden; stored when the confirm
     * dialog fires and read by handleDeleteResult.
     */
    public int deletePosition;
    public DynamicBaseAdapter adapter;
    public List<Map<String, Object>> dynamicList;
    /**
     * Page number sent as "pageno". Refresh and reload reset it to 1 and load-more raises it by
     * one; handleListResult reads it to choose between replacing and appending.
     */
    public int pageNo = 1;
    /**
     * clickPosition, operatePosition, detailPosition and followPosition hold the row of the last
     * praise, more-menu, detail-open and follow action, because the handler cases below read no
     * row index from the reply. A second tap of the same kind before the reply arrives overwrites
     * the earlier index.
     */
    public int clickPosition;
    public int operatePosition;
    public int detailPosition;
    public int followPosition;
    /**
     * Built with the no-argument Handler constructor during field initialisation, so it uses the
     * Looper of the thread creating the activity, which is the main thread. Every case below can
     * therefore touch views directly, and cases that call msg.obj.toString() expect the response
     * body there.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final DynamicLabelActivity activity = DynamicLabelActivity.this;
            switch (msg.what) {
                case 4://请求动态列表的结果
                    // Both the pull-down and load-more animations are stopped before parsing, so
                    // the spinner ends even when the reply is an error.
                    if (activity.refreshLayout != null) {
                        activity.refreshLayout.finishRefreshing();
                        activity.refreshLayout.finishLoadmore();
                    }
                    activity.handleListResult(msg.obj.toString());
                    break;
                case 7://关注
                    // On success the "follow" flag of the remembered row flips "0" to "1" or "1"
                    // to "0". Any other value is left unchanged, but the row is still redrawn.
                    ApiResponse followResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(followResponse.getCode())) {
                        String important = String.valueOf(activity.dynamicList.get(activity.followPosition).get("follow"));
                        if ("0".equals(important)){
                            activity.dynamicList.get(activity.followPosition).put("follow","1");
                        }else if ("1".equals(important)){
                            activity.dynamicList.get(activity.followPosition).put("follow","0");
                        }
                        activity.adapter.notifyItemChanged(activity.adapter.getRealPosition(activity.followPosition));
                    } else {
                        // A not-logged-in code shows a resource toast and the login popup; other
                        // follow failure codes show nothing.
                        if(ApiResponse.CODE_NOT_LOGGED_IN.equals(followResponse.getCode())){
                            ToastUtil.show(activity.context, 2131756232);
                            new LoginPopupWindow(activity).show(activity.recyclerView);
                        }
                    }
                    break;
                case 2://点赞
                    String praiseResult = msg.obj.toString();
                    LogUtil.e("点赞结果",praiseResult);
                    ApiResponse praiseResponse = new ApiResponse(praiseResult);
                    if("0000".equals(praiseResponse.getCode())){
                        // "praiseCount" defaults to 0 and "praiseIden" to "1" when absent. A value
                        // of "1" becomes "0" with the count raised; any other value becomes "1"
                        // with the count lowered. For example, "1" with count 5 is stored as "0"
                        // and 6. A present praiseCount must be an Integer, or the cast throws
                        // ClassCastException.
                        int praiseCount = 0;
                        Map<String,Object> map = activity.dynamicList.get(activity.clickPosition);
                        if (map.get("praiseCount") != null){
                            praiseCount = (Integer) map.get("praiseCount");
                        }
                        String praiseIden = "1";
                        if (map.get("praiseIden") != null){
                            praiseIden = map.get("praiseIden").toString();
                        }
                        if ("1".equals(praiseIden)){
                            activity.updateItemField("praiseIden","0","praiseCount",++praiseCount);
                        }else {
                            activity.updateItemField("praiseIden","1","praiseCount",--praiseCount);
                        }
                    }else {
                        if(ApiResponse.CODE_NOT_LOGGED_IN.equals(praiseResponse.getCode())){
                            ToastUtil.show(activity.context, 2131756232);
                            new LoginPopupWindow(activity).show(activity.recyclerView);
                        }else {
                            ToastUtil.showToast(praiseResponse.getMessage());
                        }
                    }
                    break;
                // Only constructs NetRequestFailManager from the loading view and msg.arg1; the
                // instance is not kept.
                case -1:
                    NetRequestFailManager manager = new NetRequestFailManager(activity.loadingView,msg.arg1);
                    break;
                // Code 0 ends both refresh animations and shows a resource-id toast without
                // touching the list.
                case 0:
                    if (activity.refreshLayout != null) {
                        activity.refreshLayout.finishRefreshing();
                        activity.refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(activity, 2131755843);
                    break;
                // Reply to hiding an author's posts; the loading dialog opened by requestDelete is
                // closed before the result is applied.
                case 8://屏蔽该用户动态

                    activity.showLoading(false, "");
                    activity.handleDeleteResult(msg.obj.toString());

                    break;
                // On success removes the row at msg.arg1. The range notification after
                // notifyItemRemoved rebinds the rows that moved up so they show their new
                // positions.
                case 6://删除动态结果
                    final String deleteResult = msg.obj.toString();
                    LogUtil.e("删除动态:" + deleteResult);
                    ApiResponse deleteResponse = new ApiResponse(deleteResult);
                    if (ApiResponse.CODE_SUCCESS.equals(deleteResponse.getCode())) {
                        int position = msg.arg1;
                        ToastUtil.show(activity.context, "图文动态删除成功!");
                        activity.dynamicList.remove(position);
                        activity.adapter.notifyItemRemoved(activity.adapter.getRealPosition(position));
                        activity.adapter.notifyItemRangeChanged(activity.adapter.getRealPosition(position), activity.adapter.getItemCount());
                    } else if(ApiResponse.CODE_NOT_LOGGED_IN.equals(deleteResponse.getCode())){
                        ToastUtil.show(activity.context, 2131756232);
                        new LoginPopupWindow(activity).show(activity.recyclerView);
                    } else {
                        ToastUtil.show(activity.context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }

                    break;
                // The collect reply only shows a toast; dynamicList is not changed here.
                case 3://收录
                    String result = msg.obj.toString();
                    LogUtil.e("收录结果", result);
                    ApiResponse collectResponse = new ApiResponse(result);
                    if (ApiResponse.CODE_SUCCESS.equals(collectResponse.getCode())) {
                        ToastUtil.show(activity.context, "收录成功~");
                    } else {
                        if(ApiResponse.CODE_NOT_LOGGED_IN.equals(collectResponse.getCode())){
                            ToastUtil.show(activity.context, 2131756232);
                            new LoginPopupWindow(activity).show(activity.recyclerView);
                        }else {
                            ToastUtil.show(activity.context, "很遗憾，收录失败，请稍候重试~");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return 2131492937;
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    @Override
    public void processLogic() {
        // The adapter and its listeners are built before the first request, so handleListResult
        // finds a non-null adapter when it calls setData.
        setAdapterListeners();
        requestDynamicList();
    }

    @Override
    public void initData() {
        context = this;
        // context is assigned first because readLabelExtra toasts with it when the label is
        // missing.
        readLabelExtra();
    }

    @Override
    public void initView() {
        loadingView = new PageLoadingView(this);
        // The loading view is added in code to loadingLayout; hideLoadingView removes it again
        // once a list reply is handled.
        loadingView.startLoading();
        FrameLayout loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.addView(loadingView);

        TextView tv_title = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.rcv);
        emptyLayout = findViewById(R.id.loadingEmptyLayout);
        emptyHintView = findViewById(R.id.tv_label_name);
        backView = findViewById(R.id.bckimg);
        refreshLayout = findViewById(R.id.refreshLayout7);
        refreshLayout.setFloatRefresh(true);

        // Shows the label read by readLabelExtra. The empty layout stays hidden until an empty
        // first page arrives.
        tv_title.setText(label);
        emptyLayout.setVisibility(View.GONE);
        emptyHintView.setText("暂无内容~");
    }

    public final void setListener() {
        backView.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reload starts again from page 1, the same as a pull-down refresh.
                pageNo = 1;
                requestDynamicList();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //下拉刷新回调接口
                pageNo = 1;
                requestDynamicList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                //上拉加载到回调接口
                pageNo++;
                requestDynamicList();
            }
        });
        // Hooks the RecyclerView to the shared Universal Image Loader instance through
        // RcvPauseOnScrollListener, with both boolean flags set.
        recyclerView.addOnScrollListener(new RcvPauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
    }

    public final void requestDynamicList() {
        try {
            ApiResponse request = new ApiResponse();
            // Token and label are only added when non-empty, so a logged-out user still gets a
            // request without a token.
            String token = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(token)){
                request.addParam("token",token);
            }

            if (!TextUtils.isEmpty(label)){
                request.addParam("label",label);
            }
            request.addParam("currentTime", GlobalUtil.getCurrentTime());
            // Pages are fixed at 15 rows. The reply arrives on messageHandler with what 4 and is
            // tagged with getRequestTag().
            request.addIntParam("pageno",pageNo);
            request.addIntParam("pagerows",15);
            HttpUtil.sendPostEncode(request.build(), "https://api.service.example/api/app/v2/dynamic/dynamicList", messageHandler, 4, true, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one page reply; a null data field counts as an empty page. The first successful
     * reply, while dynamicList is still null, adopts the page list as dynamicList and passes it to
     * adapter.setData. If that first page is empty, the empty layout is shown and both refresh and
     * load-more are switched off. Later replies replace the contents when pageNo is 1 and append
     * otherwise. Non-success codes only toast the server message.
     */
    public final void handleListResult(String responseBody) {
        hideLoadingView();
        ApiResponse response = new ApiResponse(responseBody);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List list;
            if (response.getData() == null) {
                list = new ArrayList();
            } else {
                list = response.getData();
            }
            if (dynamicList == null) {
                if (list.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                }
                dynamicList = list;
                adapter.setData(list);
            } else {
                // Page 1 clears and refills the existing list instead of reassigning it. This
                // branch can hide the empty layout but never shows it again.
                if (pageNo == 1) {
                    dynamicList.clear();
                    dynamicList.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (list.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    dynamicList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // An empty reply after the first one, on any page number, shows the all-loaded
                // toast.
                if (list.size() == 0) {
                    ToastUtil.show(context, "全部数据加载完毕~");
                }
            }
        } else {
            ToastUtil.show(context, response.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bckimg) {
            finish();
        }
    }

    /**
     * Sets up the RecyclerView and adapter and registers the row callbacks. Change animations are
     * turned off so that the notifyItemChanged calls for praise and follow redraw a row without a
     * cross-fade. The cast relies on the default item animator being a SimpleItemAnimator.
     */
    public final void setAdapterListeners() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DynamicBaseAdapter(this);

        // The adapter receives this RecyclerView's recycled view pool.
        adapter.setViewPool(recyclerView.getRecycledViewPool());

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        adapter.setUserActionListener(new AdapterCallback() {
        });
        adapter.setContentClickListener(new ContentClickListener() {
            @Override
            public void onClick(int position) {
                // Follow needs a stored user id; an empty id shows the login popup. A post whose
                // createId equals the user's own id is refused before any request is made.
                String userId = SettingUtil.getUserInfo(context).getUserid();
                if (!TextUtils.isEmpty(userId)) {
                    String targetId = dynamicList.get(position).get("createId").toString();
                    if (userId.equals(targetId)) {
                        ToastUtil.show(DynamicLabelActivity.this, "不必关注自己~");
                        return;
                    }
                    followPosition = position;
                    requestFollow(targetId);
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                }
            }
        });
        adapter.setPraiseListener(new DynamicBaseAdapter.ItemActionCallback() {
            @Override
            public void onAction(int position, String action) {
                // Praise needs a logged-in user. The row is remembered in clickPosition so that
                // the code 2 reply can update it.
                String userId = SettingUtil.getUserInfo(context).getUserid();
                if (!TextUtils.isEmpty(userId)) {
                    //点赞
                    Map<String, Object> map = dynamicList.get(position);
                    clickPosition = position;
                    requestPraise(map.get("dynamicId").toString(), action);
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                }
            }
        });
        adapter.setMoreListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                // The row index is stored before the popup opens, so handleOperate reads that row
                // through operatePosition when an item is chosen.
                operatePosition = position;
                OperatePopupWindow operatePopupWindow = new OperatePopupWindow(DynamicLabelActivity.this, 0);
                operatePopupWindow.setOperateListener(new OperateRcvAdapter.OperateListener() {
                    @Override
                    public void onOperate(OperateItem item) {
                        handleOperate(item.getId());
                    }
                });
                operatePopupWindow.show(recyclerView);
            }
        });
        adapter.setCommentListener(new DynamicBaseAdapter.ItemActionCallback() {
            @Override
            public void onAction(int position, String dynamicId) {
                // detailPosition is the row that onDynamicEvent later updates or removes.
                // dynamicId must be a decimal integer string, otherwise Integer.parseInt throws
                // NumberFormatException.
                detailPosition = position;
                startActivity(DynamicDetailActivity.createIntent(context, Integer.parseInt(dynamicId),"flag"));
            }
        });
        adapter.setFollowListener(new MoreListener() {
        });
        // The item-action callback opens the small popup that leads to hiding the author.
        adapter.setItemActionListener((position, dynamicId, view) -> showMoreMenu(view, dynamicId, position));
    }

    /**
     * The popup is half the screen wide. An x offset of minus that width plus 25dp puts its right
     * edge 25dp right of the anchor's left edge; on a 1080px screen the width is 540 and the
     * offset is -540 + dp(25). The window is dimmed to 0.7 alpha while shown, and the dismiss
     * listener restores 1.0, so every way of closing the popup undoes the dimming.
     */
    public final void showMoreMenu(View anchor, String dynamicId, int position) {
        View popupView = View.inflate(this, 2131493713, null);
        int width = ScreenUtils.getScreenWidth() / 2;
        PopupWindow popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(this, 1.0f));
        popupView.findViewById(R.id.layout_delete).setOnClickListener(v ->
                showDeleteConfirm(popupWindow, position, dynamicId, v));
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        popupWindow.showAsDropDown(anchor, -width + DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 8));
    }

    /**
     * Dismissing the popup first restores the background alpha before the confirmation dialog asks
     * whether to stop seeing this user's posts.
     */
    private void showDeleteConfirm(PopupWindow popupWindow, int position, String dynamicId, View clickedDeleteTextView) {
        popupWindow.dismiss();
        GeneralUtils.showToastDialog(this, "", "确定不看该用户动态？", "取消", "确定", (dialog, which) -> onDeleteConfirmed(position, dynamicId, dialog, which));
    }
    /**
     * Runs from the confirmation dialog's listener. The row is stored before the request so
     * handleDeleteResult can remove it when the code 8 reply arrives.
     */
    private void onDeleteConfirmed(int position, String dynamicId, DialogInterface dialog, int which) {
        deletePosition = position;
        dialog.dismiss();
        requestDelete(dynamicId);
    }

    /**
     * Opens the loading dialog, which the code 8 handler case closes before calling
     * handleDeleteResult.
     */
    public final void requestDelete(String dynamicId) {
        showLoading(true, "");
        ApiRequests.addDynamicUserToBlacklist(dynamicId,messageHandler,8,getRequestTag());
    }

    /**
     * On success, removes the stored row only when the adapter exists, then notifies using
     * getRealPosition of the same index. A not-logged-in code opens the login popup; any other
     * code shows the server message as a long toast.
     */
    public final void handleDeleteResult(String responseBody) {
        ApiResponse response = new ApiResponse(responseBody);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            ToastUtil.showToast("操作成功!");
            if (adapter != null) {
                // With exactly one post and deletePosition 1, index 0 is removed; otherwise the
                // row at deletePosition is removed. For example, deletePosition 3 in a list of 10
                // leaves 9 rows, with the former row 4 now at index 3.
                if (deletePosition == 1 && dynamicList.size() == 1) {
                    dynamicList.remove(deletePosition - 1);
                } else {
                    dynamicList.remove(deletePosition);
                }
                adapter.notifyItemRemoved(adapter.getRealPosition(deletePosition));
                adapter.notifyItemRangeChanged(adapter.getRealPosition(deletePosition), adapter.getRealPosition(deletePosition));
            }
        } else if (ApiResponse.CODE_NOT_LOGGED_IN.equals(response.getCode())) {
            new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Does nothing once the activity is finishing. The dialog is created on the first show with
     * the default title, so a hide request before any show does nothing. A non-empty message
     * replaces the title for this show and for later ones.
     */
    public final void showLoading(boolean isShow, String message) {
        if (isFinishing()) {
            return;
        }
        if (isShow || loadingDialog != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingMoreDialog(this, 2131821329);
                loadingDialog.setTitle("  处理中~  ");
            }
            if (isShow) {
                if (!TextUtils.isEmpty(message)) {
                    loadingDialog.setTitle(message);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Dispatches a more-menu choice by id for the row in operatePosition. Choice 1 goes to
     * FansSelectActivity.startShare and 2 to ShareChooseListActivity. Choice 10 only prompts a
     * logged-out user to log in, 11 opens the report page and 12 only logs. Choices 1, 2 and 11
     * show the login popup for a logged-out user.
     */
    public final void handleOperate(int operate) {
        if (operate == 1) {
            String userId = SettingUtil.getUserInfo(context).getUserid();
            if (!TextUtils.isEmpty(userId)) {
                // "images" holds a JSON array string. An absent value becomes "", which Gson turns
                // into null, so a post without images starts no share. The cover is the first
                // image's smallUrl, or "" when that is missing. dynamicId, content, userName and
                // headPicture must all be present, since toString is called on each.
                String images = dynamicList.get(operatePosition).get("images") == null ? "" : dynamicList.get(operatePosition).get("images").toString();
                List<Map<String, Object>> imagesList = new Gson().fromJson(images, List.class);
                if (imagesList != null && !imagesList.isEmpty()) {
                    Map<String, Object> firstImage = imagesList.get(0);
                    String coverImage = "";
                    if (firstImage.get("smallUrl") != null) {
                        coverImage = firstImage.get("smallUrl").toString();
                    }
                    String message = TIMSendMessageUtils.getShareDynamicMessage(
                            dynamicList.get(operatePosition).get("dynamicId").toString(),
                            dynamicList.get(operatePosition).get("content").toString(),
                            dynamicList.get(operatePosition).get("userName").toString(),
                            dynamicList.get(operatePosition).get("headPicture").toString(),
                            coverImage
                    );
                    FansSelectActivity.startShare(context, "选择分享", true, message, false, "");
                }
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (operate == 2) {
            String userId = SettingUtil.getUserInfo(context).getUserid();
            if (!TextUtils.isEmpty(userId)) {
                // Builds the same message as choice 1; only the destination activity differs.
                String images = dynamicList.get(operatePosition).get("images") == null ? "" : dynamicList.get(operatePosition).get("images").toString();
                List<Map<String, Object>> imagesList = new Gson().fromJson(images, List.class);
                if (imagesList != null && !imagesList.isEmpty()) {
                    Map<String, Object> firstImage = imagesList.get(0);
                    String coverImage = "";
                    if (firstImage.get("smallUrl") != null) {
                        coverImage = firstImage.get("smallUrl").toString();
                    }
                    String message = TIMSendMessageUtils.getShareDynamicMessage(
                            dynamicList.get(operatePosition).get("dynamicId").toString(),
                            dynamicList.get(operatePosition).get("content").toString(),
                            dynamicList.get(operatePosition).get("userName").toString(),
                            dynamicList.get(operatePosition).get("headPicture").toString(),
                            coverImage
                    );
                    startActivity(ShareChooseListActivity.createShareIntent(context, true, message));
                }
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (operate == 10) {
            String userId = SettingUtil.getUserInfo(context).getUserid();
            if (TextUtils.isEmpty(userId)) {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (operate == 11) {
            String userId = SettingUtil.getUserInfo(context).getUserid();
            if (!TextUtils.isEmpty(userId)) {
                // Passes the row's dynamicId and a final 0 to DynamicReportActivity.start.
                DynamicReportActivity.start(context,dynamicList.get(operatePosition).get("dynamicId").toString(),0);
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (operate == 12) {
            LogUtil.e("删除操作");
        }
    }

    /**
     * Writes a flag and a count into the clickPosition row and redraws it. The praise reply relies
     * on clickPosition still pointing at the praised row.
     */
    public final void updateItemField(String key, String value, String countKey, int count) {
        dynamicList.get(clickPosition).put(key, value);
        dynamicList.get(clickPosition).put(countKey, count);
        adapter.notifyItemChanged(adapter.getRealPosition(clickPosition));
    }

    /**
     * The reply arrives as code 7 and is applied to followPosition.
     */
    public final void requestFollow(String createId) {
        ApiRequests.focusUser(messageHandler,createId,7,-1,getRequestTag());
    }

    /**
     * The reply arrives as code 2 and is applied to clickPosition.
     */
    public final void requestPraise(String dynamicId, String action) {
        ApiRequests.praiseDynamic(messageHandler,dynamicId,2);
    }

    /**
     * Stops the page loading view, removes it from loadingLayout and clears the field. It runs on
     * every list reply, but only the first call finds a view.
     */
    public final void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout layout = findViewById(R.id.loadingLayout);
            layout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
    /**
     * Reads the label extra. An empty or missing value shows a toast and calls finish(), which
     * only schedules closing, so the caller still continues afterwards.
     */
    public final void readLabelExtra() {
        label = getIntent().getStringExtra("label");
        if (TextUtils.isEmpty(label)){
            ToastUtil.show(context,"打开页面失败，请重试~");
            finish();
        }
    }

    /**
     * Unregisters from the default EventBus when the page is destroyed, so onDynamicEvent receives
     * no further events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops playback in the adapter when the page leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) adapter.stopPlayback();
    }

    /**
     * Receives detail-page events on the main thread and applies them to the row in
     * detailPosition. "dynamic.del" removes that row; when none are left it shows the empty layout
     * and disables refresh and load-more. "dynamic.refresh" copies the event's follow, praiseIden
     * and praiseCount into the row. Both branches need dynamicList to exist, and both notify with
     * detailPosition directly rather than through getRealPosition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        String action = event.getAction();
        if ("dynamic.del".equals(action)) {

            //删除动态
            if (dynamicList != null) {
                dynamicList.remove(detailPosition);
                adapter.notifyItemRemoved(detailPosition);
                adapter.notifyItemRangeChanged(detailPosition, adapter.getItemCount());
                if (dynamicList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                }
            }

        } else if ("dynamic.refresh".equals(action)) {

            if (dynamicList != null) {
                String follow = event.getFollow();
                String praiseIden = event.getPraiseIden();
                int praiseCount = event.getPraiseCount();
                dynamicList.get(detailPosition).put("follow",follow);
                dynamicList.get(detailPosition).put("praiseIden",praiseIden);
                dynamicList.get(detailPosition).put("praiseCount",praiseCount);
                try{
                    adapter.notifyItemChanged(detailPosition);
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(e.toString());
                }

            }
        }
    }
}
