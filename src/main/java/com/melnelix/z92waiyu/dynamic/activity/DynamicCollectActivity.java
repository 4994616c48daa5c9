/*
 * Shows the signed-in user's collected dynamic posts in a pull-to-refresh RecyclerView and handles
 * the actions each post offers: praise, follow, share, report, block and opening the detail
 * screen. Every network reply comes back through one Handler, keyed by msg.what: 1 for the list, 2
 * for praise, 7 for follow, 8 for block, and 3 and 6 for collect and delete. Adapter callbacks
 * first store the tapped index in one of the position fields and then send a request. When the
 * reply arrives, the Handler reads that same field, patches the matching map in dataList and
 * notifies the adapter. An EventBus subscriber applies changes that the detail screen reports
 * back, and it uses detailPosition to find the item.
 */
package com.melnelix.z92waiyu.dynamic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

import track.DubPageTrack;

import api.ApiResponse;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.DynamicEvent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.MoreListener;
import listener.UserActionListener;

import app.net.ApiRequests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收藏动态列表
 * **/
@DubPageTrack
public class DynamicCollectActivity  extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Set to this activity in initData, and used afterwards for toasts, user-info lookups and
     * intents.
     */
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView backView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private DynamicBaseAdapter adapter;
    private List<Map<String, Object>> dataList;
    private LoadingMoreDialog loadingDialog;
    /**
     * One-based page number sent as pageno. Refresh and reload reset it to 1 and load-more adds
     * one; handleListResult reads it to decide whether to replace the list or append to it.
     */
    private int page = 1;
    /**
     * Index chosen in the block confirm dialog, read when the block reply (what 8) arrives.
     */
    private int deletePosition;
    /**
     * Index of the item whose operate menu is open; onOperateItem reads that item's fields through
     * it.
     */
    private int operatePosition;
    /**
     * Index of the item last opened in the detail screen; onDynamicEvent applies delete and
     * refresh events to this index.
     */
    private int detailPosition;
    /**
     * Set by onFollowClick before the follow request, read by case 7.
     */
    private int followPosition;
    /**
     * Set by onPraiseClick before the praise request, read by case 2 and by updateItemField.
     */
    private int praisePosition;
    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, here the
     * main thread, so every case may touch views and dataList directly. msg.obj is read as the raw
     * response body string.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Map<String,Object> map;
            switch (msg.what) {
                case -1://请求连接失败
                    // Connection failure hands the loading view and msg.arg1 to
                    // NetRequestFailManager; loadingView is null once the first list reply has
                    // removed it.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0://call请求失败
                    // Both finish calls run, so whichever of refresh or load-more is in progress
                    // stops its indicator.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(DynamicCollectActivity.this, 2131755843);
                    break;
                case 1:
                    //成功
                    if (refreshLayout != null) {
                        // Indicators are stopped before the result is parsed, so they stop even
                        // when the reply carries an error code.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleListResult(msg.obj.toString());
                    break;
                case 3:
                    // A collect reply has three outcomes: success toast, a login prompt for the
                    // not-logged-in code, or a failure toast.
                    ApiResponse collectResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(collectResponse.getCode())) {
                        ToastUtil.show(context, "收录成功~");
                    } else if (ApiResponse.NOT_LOGIN_CODE.equals(collectResponse.getCode())) {
                        ToastUtil.show(context, 2131756232);
                        //打开登录
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，收录失败，请稍候重试~");
                    }
                    break;
                case 2://点赞
                    ApiResponse praiseResponse = new ApiResponse(msg.obj.toString());
                    // The literal "0000" marks success. A stored praiseIden of "1", or a missing
                    // one, which defaults to "1", becomes "0" and the count goes up by one; any
                    // other value becomes "1" and the count goes down by one. Example: "1" with
                    // praiseCount 4 becomes "0" with 5. The cast needs praiseCount to be stored as
                    // an Integer.
                    if ("0000".equals(praiseResponse.getCode())) {
                        map = dataList.get(praisePosition);
                        int praiseCount = 0;
                        if (map.get("praiseCount") != null) {
                            praiseCount = (int) map.get("praiseCount");
                        }
                        String praiseIden = "1";
                        if (map.get("praiseIden") != null) {
                            praiseIden = map.get("praiseIden").toString();
                        }
                        if ("1".equals(praiseIden)) {
                            updateItemField("praiseIden", "0", "praiseCount", praiseCount + 1);
                        } else {
                            updateItemField("praiseIden", "1", "praiseCount", praiseCount - 1);
                        }
                    } else if (ApiResponse.NOT_LOGIN_CODE.equals(praiseResponse.getCode())) {
                        ToastUtil.show(context, 2131756232);
                        //打开登录
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.showToast(praiseResponse.getMessage());
                    }
                    break;
                case 6://删除
                    ApiResponse deleteResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(deleteResponse.getCode())) {
                        // The delete reply carries the list index in msg.arg1 rather than in a
                        // position field.
                        int position = msg.arg1;
                        ToastUtil.show(context, "图文动态删除成功!");
                        dataList.remove(position);
                        // Like the praise and follow cases, the removal notification uses
                        // getRealPosition of the list index.
                        adapter.notifyItemRemoved(adapter.getRealPosition(position));
                        adapter.notifyItemRangeChanged(adapter.getRealPosition(position), adapter.getRealPosition(position));
                    } else if (ApiResponse.NOT_LOGIN_CODE.equals(deleteResponse.getCode())) {
                        ToastUtil.show(context, 2131756232);
                        //打开登录
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                case 7://关注
                    ApiResponse followResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(followResponse.getCode())) {
                        map = dataList.get(followPosition);
                        // String.valueOf turns a missing value into "null", which matches neither
                        // branch, so the field stays unchanged but the row is still rebound.
                        String followIden = String.valueOf(map.get("follow"));
                        if ("0".equals(followIden)) {
                            dataList.get(followPosition).put("follow", "1");
                        } else if ("1".equals(followIden)) {
                            dataList.get(followPosition).put("follow", "0");
                        }
                        adapter.notifyItemChanged(adapter.getRealPosition(followPosition));
                    } else if (ApiResponse.NOT_LOGIN_CODE.equals(followResponse.getCode())) {
                        ToastUtil.show(context, 2131756232);
                        //打开登录
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.showToast(followResponse.getMessage());
                    }
                    break;
                case 8://屏蔽
                    // The loading dialog opened by blockDynamic is closed before the code is
                    // checked, so it closes on every outcome.
                    DynamicCollectActivity.this.showLoading(false,"");
                    ApiResponse blockResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(blockResponse.getCode())) {
                        ToastUtil.showToast("操作成功!");
                        if (adapter != null) {// 移除当前动态
                            // When deletePosition is 1 and only one item is left, index 0 is
                            // removed instead, so remove stays inside the list. Example: size 1
                            // with deletePosition 1 removes index 0.
                            if (deletePosition == 1 && dataList.size() == 1) {
                                dataList.remove(deletePosition - 1);
                            } else {
                                dataList.remove(deletePosition);
                            }

                            adapter.notifyItemRemoved(adapter.getRealPosition(deletePosition));
                            adapter.notifyItemRangeChanged(adapter.getRealPosition(deletePosition), adapter.getRealPosition(deletePosition));
                        }
                    } else if (ApiResponse.NOT_LOGIN_CODE.equals(blockResponse.getCode())) {
                        //提示登录
                        LoginPopupWindow popupWindow = new LoginPopupWindow(DynamicCollectActivity.this);
                        popupWindow.show(recyclerView);
                    } else {
                        ToastUtil.showLongToast(blockResponse.getMessage());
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
    protected void initListener() {
        // setListener dereferences backView, loadingView and refreshLayout, so it needs initView
        // to have run first.
        super.initListener();
        setListener();
    }

    @Override
    protected void processLogic() {
        // The adapter must exist before the first reply, because handleListResult calls
        // adapter.setData on it.
        initAdapter();
        requestList();
    }

    @Override
    protected void initData() {
        setStatusBarDark(true);
        context = this;
    }

    @Override
    protected void initView() {
        // A full-page loading view is placed on top of the layout container and stays until the
        // first list reply removes it.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.layout)).addView(loadingView);
        TextView textView = findViewById(R.id.tvTitleTxt);
        recyclerView = findViewById(R.id.recycler_view_show);
        refreshLayout = findViewById(R.id.refreshLayout5);
        // Float refresh mode is set before the layout is handed to the base class through
        // setRefreshLayout.
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
        emptyView = findViewById(R.id.ll_empty);
        backView = findViewById(R.id.tvBackTxt);

        textView.setText("收录的动态");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBackTxt:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the default EventBus so that onDynamicEvent stops
        // receiving events after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. "dynamic.del" removes the detailPosition item and, when the list
     * becomes empty, shows the empty view and disables both gestures. "dynamic.refresh" copies
     * follow, praiseIden and praiseCount from the event into that item. Both branches notify with
     * the raw detailPosition, not getRealPosition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        String action = event.getAction();
        if ("dynamic.del".equals(action)) {
            if (dataList != null) {
                dataList.remove(detailPosition);
                adapter.notifyItemRemoved(detailPosition);
                adapter.notifyItemRangeChanged(detailPosition, adapter.getItemCount());
                if (dataList.size() == 0) {// 显示空图
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        } else if ("dynamic.refresh".equals(action)) {
            if (dataList != null) {
                String follow = event.getFollow();
                String praiseIden = event.getPraiseIden();
                int praiseCount = event.getPraiseCount();
                dataList.get(detailPosition).put("follow", follow);
                dataList.get(detailPosition).put("praiseIden", praiseIden);
                dataList.get(detailPosition).put("praiseCount", praiseCount);
                // Any exception from the change notification is printed and logged, not thrown.
                try {
                    adapter.notifyItemChanged(detailPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(e.toString());
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any adapter playback when the screen leaves the foreground.
        if(adapter != null) adapter.stopPlayback();
    }

    private void setListener(){
        backView.setOnClickListener(this);
        // A reload from the error view restarts at page 1 through the same request path.
        loadingView.setOnReLoadClickListener(this::reload);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request is sent. If that page comes back empty,
                // the counter stays advanced, so the next load-more asks for the page after it.
                page = page + 1;
                requestList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                requestList();
            }
        });

        // Scroll events are passed to RcvPauseOnScrollListener together with the shared
        // ImageLoader instance.
        recyclerView.addOnScrollListener(new RcvPauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void reload(){
        page = 1;
        requestList();
    }

    private void initAdapter() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DynamicBaseAdapter(this);
        // The adapter is given the RecyclerView's own recycled view pool.
        adapter.setViewPool(recyclerView.getRecycledViewPool());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setUserActionListener(new UserActionListener(DynamicCollectActivity.this));
        // The wiring does not follow the names: content clicks go to onFollowClick, the follow
        // listener opens the operate menu, the comment listener opens the detail screen, and item
        // actions open the more menu.
        adapter.setContentClickListener(this::onFollowClick);
        adapter.setPraiseListener(this::onPraiseClick);
        adapter.setFollowListener(this::showOperateMenu);
        adapter.setCommentListener(this::openDetail);
        adapter.setMoreListener(new MoreListener(this));
        adapter.setItemActionListener(this::onMoreClick);

    }

    /**
     * Builds the request body with the token, current time, pageno and a fixed page size of 15,
     * then posts it encoded; the reply arrives at the handler as what 1. An exception while
     * building, for example from user info, is only printed, so no message reaches the handler in
     * that case.
     */
    private void requestList() {
        try {
            ApiResponse req = new ApiResponse();
            req.addParam("token", SettingUtil.getUserInfo(this).getUserToken());
            req.addParam("currentTime", GlobalUtil.getCurrentTime());
            req.addIntParam("pageno", page);
            req.addIntParam("pagerows",15);
            String reqStr = req.toJson();
            HttpUtil.sendPostEncode(reqStr, "https://api.service.example/api/app/v2/dynamic/dynamicCollectList",
                    handler, 1, true, this.getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("NotifyDataSetChanged")
    private void handleListResult(String responseBody) {
        // The loading view is removed on every list reply, success or error code.
        removeLoadingView();
        ApiResponse resp = new ApiResponse(responseBody);
        if (ApiResponse.SUCCESS_CODE.equals(resp.getCode())) {
            List<Map<String, Object>> list;

            // A null list in the reply is treated as an empty page.
            if (resp.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = resp.getList();
            }

            // On the first reply, the parsed list itself becomes dataList and goes to setData, and
            // an empty first page disables both gestures. Later replies change dataList in place,
            // so the adapter keeps the same list reference.
            if (dataList == null) {
                if (list.size() == 0) {
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                } else{
                    emptyView.setVisibility(View.GONE);
                }
                dataList = list;
                adapter.setData(dataList);
            } else {
                // Page 1 from a refresh or reload replaces the contents. If it is empty, the empty
                // view is shown and both pull gestures are disabled.
                if (page == 1) {
                    dataList.clear();
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (list.size() == 0) {// 显示空图
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // Later pages are appended; an empty page only shows a toast.
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        ToastUtil.show(this,"没有更多数据了~");
                    }
                }
            }
        } else {
            ToastUtil.show(this, resp.getMessage());
        }
    }



    /**
     * The action type is passed on as the menu's pos argument, which later becomes deletePosition.
     */
    private void onMoreClick(int type, String followUserid, View anchorView) {
        //更多菜单单击
        showMoreMenu(anchorView, followUserid, type);
    }

    /**
     * The popup is half the screen wide. The x offset of minus width plus 25dp puts its right edge
     * 25dp right of the anchor's left edge, and the y offset adds 8dp below the anchor. Example:
     * at 1080 px width and density 3, width is 540 and the x offset is -465.
     */
    private void showMoreMenu(View anchorView, String findUserId, int pos) {
        View popView = View.inflate(this, 2131493713, null);
        int width = ScreenUtils.getScreenWidth() / 2;
        PopupWindow mPop = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPop.setOnDismissListener(this::restoreWindowAlpha);

        LinearLayout llBottomLayout = popView.findViewById(R.id.ll_bottom_layout);

        llBottomLayout.setOnClickListener(view -> {
            showBlockConfirm(mPop, pos, findUserId, view);
        });
        // The window is dimmed to 0.7 while the popup is open; restoreWindowAlpha resets it to 1
        // on dismiss.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        mPop.showAsDropDown(anchorView, 0 - width + DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 8));
    }

    /**
     * Requires a non-empty user id. When the item's createId equals the user's own id, no request
     * is sent. Otherwise followPosition is recorded before requestFollow, so case 7 patches the
     * right item.
     */
    private void onFollowClick(int pos){
        String userid = SettingUtil.getUserInfo(context).getUserid();
        if(!TextUtils.isEmpty(userid)){
            String findUserId = dataList.get(pos).get("createId").toString();
            if(userid.equals(findUserId)){
                ToastUtil.show(this, "不必关注自己~");
            }else {
                followPosition = pos;
                requestFollow(findUserId);
            }
        }else{
            //打开登录
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(recyclerView);
        }
    }

    /**
     * The praiseIden argument reaches requestPraise, but only the dynamic id and what 2 are sent;
     * the Handler works out the new state from the stored praiseIden.
     */
    private  void onPraiseClick(int pos, String praiseIden){
        //点赞
        String userid = SettingUtil.getUserInfo(context).getUserid();
        if(!TextUtils.isEmpty(userid)){
            Map<String,Object>map = dataList.get(pos);
            praisePosition = pos;
            String dynamicid = map.get("dynamicId").toString();
            requestPraise(dynamicid, praiseIden);
        }else{
            //打开登录
            LoginPopupWindow popupWindow = new LoginPopupWindow(context);
            popupWindow.show(recyclerView);
        }
    }

    private void showOperateMenu(int position) {
        operatePosition = position;
        // The operate popup is shown with mode 0, and its chosen item id goes to onOperateItem.
        OperatePopupWindow mOperatePopWindow = new OperatePopupWindow(this, 0);
        mOperatePopWindow.setOperateListener(item -> {
            onOperateItem(item.getId());
        });
        mOperatePopWindow.show(recyclerView);
    }

    /**
     * Ids are handled as follows: 1 shares to a fan selection screen, 2 shares through the chat
     * share list, 10 only prompts login, 11 opens the report screen and 12 only logs. Both share
     * branches parse the images JSON and use the first entry's smallUrl. A missing or empty images
     * value makes Gson return null, so nothing happens. dynamicId, content, userName and
     * headPicture must all be present, since each is dereferenced with toString.
     */
    private void onOperateItem(int itemId) {
        if (itemId == 1) {
            //分享
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid())) {
                String images = dataList.get(operatePosition).get("images") == null ? "" : dataList.get(operatePosition).get("images").toString();
                List<Map<String, Object>> imageList = new Gson().fromJson(images, List.class);
                if (imageList != null && !imageList.isEmpty()) {
                    Map<String, Object> map = imageList.get(0);
                    String customImage = map.get("smallUrl") == null ? "" : map.get("smallUrl").toString();
                    String shareContent = TIMSendMessageUtils.getShareDynamicMessage(dataList.get(operatePosition).get("dynamicId").toString(),
                            dataList.get(operatePosition).get("content").toString(), dataList.get(operatePosition).get("userName").toString(),
                            dataList.get(operatePosition).get("headPicture").toString(), customImage);
                    FansSelectActivity.startShare(context, "选择分享", true, shareContent, false, "");
                }
            } else {
                //打开登录
                LoginPopupWindow popupWindow = new LoginPopupWindow(this);
                popupWindow.show(recyclerView);
            }


        } else if (itemId == 2) {

            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid())) {
                String images = dataList.get(operatePosition).get("images") == null ? "" : dataList.get(operatePosition).get("images").toString();
                List<Map<String, Object>> imageList = new Gson().fromJson(images, List.class);
                if (imageList != null && !imageList.isEmpty()) {
                    Map<String, Object> map = imageList.get(0);
                    String customImage = map.get("smallUrl") == null ? "" : map.get("smallUrl").toString();
                    String shareContent = TIMSendMessageUtils.getShareDynamicMessage(dataList.get(operatePosition).get("dynamicId").toString(),
                            dataList.get(operatePosition).get("content").toString(), dataList.get(operatePosition).get("userName").toString(),
                            dataList.get(operatePosition).get("headPicture").toString(), customImage);
                    Intent intent = ShareChooseListActivity.createShareIntent(context, true, shareContent);
                    startActivity(intent);
                }
            } else {
                //打开登录
                LoginPopupWindow popupWindow = new LoginPopupWindow(this);
                popupWindow.show(recyclerView);
            }


        } else if (itemId == 10) {
            if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid())) {
                //打开登录
                LoginPopupWindow popupWindow = new LoginPopupWindow(this);
                popupWindow.show(recyclerView);
            }
        } else if (itemId == 12) {
            LogUtil.e("删除操作");
        } else if (itemId == 11) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid())) {
                DynamicReportActivity.start(context, dataList.get(operatePosition).get("dynamicId").toString(), 0);
            } else {
                //打开登录
                LoginPopupWindow popupWindow = new LoginPopupWindow(this);
                popupWindow.show(recyclerView);
            }

        }
    }

    /**
     * refId is parsed with Integer.parseInt, so a non-numeric id throws NumberFormatException; the
     * position is recorded before the screen starts.
     */
    private void openDetail(int position, String refId) {
        detailPosition = position;
        startActivity(DynamicDetailActivity.createIntent(context, Integer.parseInt(refId), "flag"));
    }

    /**
     * Stops, hides and detaches the view, then nulls the field, so later calls and
     * NetRequestFailManager get null.
     */
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.layout)).removeView(loadingView);
            loadingView = null;
        }
    }

    private void requestFollow(String findUserid){
        // The follow reply arrives as what 7.
        ApiRequests.focusUserDefault(handler, findUserid, 7);
    }

    private void requestPraise(String dynamicid,  String isLike) {
        // The praise reply arrives as what 2.
        ApiRequests.praiseDynamic(handler, dynamicid, 2);
    }


    //屏蔽动态亲看
    private void showBlockConfirm(PopupWindow popupWindow, final int pos, final String findUserid, View view) {
        // The menu popup is dismissed first, and deletePosition is set only when the user
        // confirms, right before blockDynamic sends the request.
        popupWindow.dismiss();
        GeneralUtils.showToastDialog(this, "", "确定不看该用户动态？", "取消", "确定", (dialog, which) -> {
            deletePosition = pos;
            dialog.dismiss();
            //屏蔽，调用接口
            blockDynamic(findUserid);
            //屏蔽， 屏蔽成功，从集合中移除此数据并更新适配器
        });
    }

    /**
     * Always writes into the praisePosition item, whatever keys are given, and rebinds that row.
     */
    private void updateItemField(String key, String value, String countKey, int count) {
        dataList.get(praisePosition).put(key, value);
        dataList.get(praisePosition).put(countKey, count);
        adapter.notifyItemChanged(adapter.getRealPosition(praisePosition));
    }
    //-------------------------屏蔽逻辑---------------------------//

    /**
     * 屏蔽当前动态
     * **/
    private void blockDynamic(String findUserid) {
        // The dialog shown here is closed by case 8 when the block reply arrives.
        showLoading(true,"");
        ApiRequests.addDynamicUserToBlacklist(findUserid, handler, 8, getRequestTag());
    }

    /**
     * Returns at once if the activity is finishing, or if asked to hide a dialog that was never
     * created. The dialog is created lazily with a default title, and an empty tips string keeps
     * the current title.
     */
    private void showLoading(boolean show,String tips){
        if (isFinishing()) return;
        if (!show && loadingDialog == null) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(DynamicCollectActivity.this, 2131821329);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            if (!TextUtils.isEmpty(tips)) {
                loadingDialog.setTitle(tips);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Undoes the 0.7 dimming applied when the more menu opened.
     */
    private void restoreWindowAlpha() {
        PopUpWindowUtil.setBackgroundAlpha(this, 1f);
    }

}
