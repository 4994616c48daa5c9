/*
 * Lists priced decoration items in a three-column grid and previews the selected one over the
 * user's avatar in ppiv. initView loads the avatar and the current decoration from the stored user
 * info. loadData requests pages of 20, and the Handler passes replies to dispatchShopResponse,
 * which on the first build moves the item in use to the front and preselects it. Selecting an item
 * calls updatePendantImage, which loads the preview and shows or hides flCenter through
 * toggleLoadingAnimation with a 300 ms delayed hide. The exchange button opens a popup with the
 * selected item's prices. A user returned for request code 200 leads to a confirm dialog that asks
 * that popup to send the item as a gift.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.UpdateUserInfoEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.personalCenter.adapter.PortraitPendantShopRcvAdapter;
import com.melnelix.z92waiyu.show.model.FansOrFollowEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.PortraitPendantExchangePopupWind;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

@SuppressLint({"HandlerLeak", "WrongConstant"})
@DubPageTrack
public class PortraitPendantShopActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public RelativeLayout rlBack;
    public TextView txtMyPendant;
    public PortraitPendantImageView ppiv;
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public PortraitPendantShopRcvAdapter adapter;
    public FrameLayout flCenter;

    public View statusBarView;
    public TextView txtChange;

    public FrameLayout flLoading;
    public PageLoadingView loadingView;
    // Messages for the list request: -1 reports a failure through NetRequestFailManager, 0 shows a
    // fixed toast, and 1 carries the body in obj. On what 1 the loading view is removed before
    // parsing, so it goes away on any server reply, error codes included. This handler also
    // schedules hideCenterRunnable, so removeCallbacks on it can cancel a pending hide.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://网络请求失败
                    new NetRequestFailManager(loadingView,msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 0:
                    ToastUtil.showToast(2131755843);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    hideLoadingView();
                    String result = msg.obj.toString();
                    dispatchShopResponse(result);
                    break;
            }
        }
    };
    // 1-based page sent as pageno; each load-more raises it by one.
    public int page = 1;
    // The last exchange popup opened, kept so the gift dialog can pass it the chosen user and the
    // message.
    public PortraitPendantExchangePopupWind exchangePopupWind;
    // True while the delayed GONE of the preview area is still pending.
    private boolean centerHiding;
    // Posted on handler 300 ms after a hide starts. It clears the flag before hiding, so a later
    // show request sees a GONE view and runs.
    private final Runnable hideCenterRunnable = () -> {
        centerHiding = false;
        flCenter.setVisibility(View.GONE);
    };

    // A null context is ignored. No extras are passed, because the screen reads everything from
    // stored user info and the server.
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PortraitPendantShopActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return 2131493015;
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadData() {
        requestPendantList();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    // Runs on the main thread when an UpdateUserInfoEvent arrives. Only event type 0 reloads the
    // avatar from stored user info; the decoration layer is left as it is.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateUserInfoEvent event) {
        if (event.getEventType() == 0) {
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            GlobalUtil.imageLoad(ppiv.getIvHeadPic(), "https://media.app.example" + userInfo.getPortrait());
        }
    }

    @Override
    public void initView() {

        statusBarView = findViewById(R.id.status_bar);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        txtMyPendant = (TextView) findViewById(R.id.txt_my_pendant);
        ppiv = (PortraitPendantImageView) findViewById(R.id.ppiv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout15);
        // Load-more stays off until dispatchShopResponse receives a full page of 20.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(true);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
        flCenter = (FrameLayout) findViewById(R.id.flCenter);
        txtChange = (TextView) findViewById(R.id.txt_change);
        //设置边框
        ppiv.getIvHeadPic().setBorderWidthDP(2f);
        ppiv.getIvHeadPic().setBorderColor(0xFFFFFFFF);
        //设置状态栏高度
        int statusHeight = DensityUtil.getStatusBarHeight(this);
        // The spacer view is sized to the device's real status bar height.
        LayoutUtils.setLayoutHeight(statusBarView,statusHeight);
        statusBarView.setVisibility(View.VISIBLE);

        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        flLoading.addView(loadingView);
        // Retry from the loading view re-requests the current page.
        loadingView.setOnReLoadClickListener(() -> requestPendantList());

        //填充数据
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        // Image URLs are the media host followed by the relative path stored in the user info.
        GlobalUtil.imageLoad(ppiv.getIvHeadPic(), "https://media.app.example" + userInfo.getPortrait());
        GlobalUtil.imageLoadNoDefault(ppiv.getIvPortraitPendant(),"https://media.app.example" + userInfo.getFaceSurround());
    }

    // Requests 20 rows of the current page, and the reply comes back on handler as what 1. An
    // exception while building the request is only printed.
    public final void requestPendantList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.putInt("pageno", page);
            apiResponse.putInt("pagerows", 20);

            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.app.example/api/app/prop/decorate/selectSellFaceSurround", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    // For request code 200 with RESULT_OK, the userInfo extra is parsed as JSON into
    // FansOrFollowEntity, and its userId goes to the gift dialog. A missing or empty extra does
    // nothing.
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {//获取赠送人信息，发送挂件
            if (data != null) {
                String userInfoStr = data.getStringExtra("userInfo");
                if (!TextUtils.isEmpty(userInfoStr)) {
                    Gson gson = new Gson();
                    FansOrFollowEntity fansOrFollowEntity =
                            gson.fromJson(userInfoStr, FansOrFollowEntity.class);
                    String userId = fansOrFollowEntity.getUserId();
                    showGiftDialog(userId);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.txt_my_pendant://切换到我的挂件页面
                MyPortraitPendantActivity.start(this);
                break;
            case R.id.txt_change:
                // With no adapter or no selection, the user is asked to choose an item first.
                Map<String, Object> item = adapter == null ? null : adapter.getSelectedItem();
                if (item == null) {
                    ToastUtil.showToast("请选择要兑换的挂件!");
                    return;
                }
                Object prices = item.get("prices");
                // A missing, non-list or empty prices value returns without feedback, so the popup
                // is only opened with at least one price entry.
                if (!(prices instanceof List) || ((List<?>) prices).isEmpty()) {
                    return;
                }
                List<Map<String, Object>> list = (List<Map<String, Object>>) prices;
                // A missing name, path or id becomes an empty string, and a missing own flag is
                // taken as "1".
                String decoratePropName = item.get("decoratePropName") == null ? "" : item.get("decoratePropName").toString();
                String decoratePropPath = item.get("decoratePropPath") == null ? "" : item.get("decoratePropPath").toString();
                String decorateId = item.get("decorateId") == null ? "" : item.get("decorateId").toString();
                String own = item.get("own") == null ? "1" : item.get("own").toString();

                exchangePopupWind = new PortraitPendantExchangePopupWind(this,list,decorateId,decoratePropName,decoratePropPath,own);
                // Once an exchange is done, the popup reports back and the selected item is marked
                // as not owned.
                exchangePopupWind.setListener(position -> markPendantUnowned(position));
                exchangePopupWind.show(v);
                break;
        }
    }

    /**
     * 将兑换了的挂件设置为未拥有
     */
    private void markPendantUnowned(int position){
        // The position from the popup is not used: the adapter's current selection is the item
        // changed, and only its own value is updated in place.
        Map<String, Object> item = adapter.getSelectedItem();
        if(item != null){
            item.put("own","0");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the loading view if no reply arrived before the screen closed.
        hideLoadingView();
    }

    // On success, sets load-more from the page size and fills the grid. A login-required code
    // opens a login popup anchored on the list, and any other code shows the server's message.
    public final void dispatchShopResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> list = null;
            list = (List<Map<String, Object>>) response.getDataList();
            // Load-more is on only for a full page: 20 items enable it, while 12 items or a null
            // list disable it.
            refreshLayout.setEnableLoadmore(list != null && list.size() >= 20);
            if (page == 1) {//首次加载
                if (adapter == null) {//适配器为空，初次进入
                    int selectPosition = 0;
                    //查看使用的哪个就滚动到哪里
                    boolean found = false;
                    // Finds the first item whose useIden is "0" (a missing value counts as "1")
                    // and swaps it to index 0, so the item in use is shown first. For useIden
                    // values "1","1","0", items 0 and 2 swap and position 0 is preselected. With
                    // no match, selectPosition becomes -1 and nothing is selected.
                    if(list != null && !list.isEmpty()){
                        for(int i = 0;i<list.size();i++){
                            Map<String, Object> map = list.get(i);
                            String useIden = map.get("useIden") == null ? "1" : map.get("useIden").toString();
                            if(!"0".equals(useIden)){
                                continue;
                            }
                            if(i != 0){
                                Collections.swap(list,0,i);
                            }
                            found = true;
                            break;
                        }
                    }
                    if(!found){
                        selectPosition = -1;
                    }

                    // The reordering and preselection happen only when the adapter is first built;
                    // a later first-page reply goes to setmData unchanged.
                    adapter = new PortraitPendantShopRcvAdapter(PortraitPendantShopActivity.this, list);
                    adapter.showBottomView(true);
                    adapter.setSelectionListener((path, position) -> {
                        updatePendantImage(path, position);
                    });
                    recyclerView.setHasFixedSize(true);
                    adapter.setSelectedPosition(selectPosition);
                    final GridLayoutManager layoutManager = new GridLayoutManager(PortraitPendantShopActivity.this, 3);
                    // Items the adapter flags through isAllRow take all three spans, and every
                    // other item takes one, so a flagged item fills its own row.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // 表示该行第一个Item是充满全屏的
                            if (adapter.isAllRow(position))
                                return layoutManager.getSpanCount();
                                // 表示该行只占一个
                            else
                                return 1;
                        }

                        @Override
                        public boolean isSpanIndexCacheEnabled() {
                            return true;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    // With a preselected item, which is always position 0 after the swap, the
                    // preview area is shown and the grid scrolls to it.
                    if(selectPosition != -1){
                        toggleLoadingAnimation(true);
                        recyclerView.scrollToPosition(selectPosition);
                    }
                } else {//重新加载
                    adapter.setmData(list);
                }

            } else {//上拉加载
                // Later pages are appended to the items already shown.
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
        } else if (ApiResponse.CODE_LOGIN_REQUIRED.equals(response.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(PortraitPendantShopActivity.this);
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     *
     * @param prefix 挂件图片路径
     * @param index -1代表移除挂件
     */
    private void updatePendantImage(String prefix,int index) {
        // Index -1 hides the preview area and clears the decoration image. Any other index shows
        // the area and loads the media host plus the path into the decoration layer.
        if(index == -1){
            toggleLoadingAnimation(false);
        }else {
            toggleLoadingAnimation(true);
        }
        if(index == -1){
            ppiv.getIvPortraitPendant().setImageDrawable(null);
        }else {
            GlobalUtil.imageLoadWithNull(ppiv.getIvPortraitPendant(), "https://media.app.example" + prefix);
        }
    }

    /**
     * 显示是否赠送dialog
     */
    public final void showGiftDialog(String userId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("即将送出头像挂件，请确认");
        View view = View.inflate(this, 2131493518, null);

        EditText et = (EditText) view.findViewById(R.id.et_content);
        et.setHint("赠送留言~");
        et.setFocusableInTouchMode(true);
        et.requestFocus();

        builder.setExtendView(view);

        // The message field takes focus as soon as the dialog opens. Confirming dismisses the
        // dialog, hides the keyboard and passes userId with the typed text to the last exchange
        // popup; if no popup has been opened, nothing is sent.
        builder.setPositiveButton("赠送", (dialog, which) -> {

            dialog.dismiss();
            GeneralUtils.hideSoftInputWindow(this,et);
            String content = et.getText().toString();
            if(exchangePopupWind != null){
                exchangePopupWind.givePendant(userId,content);
            }
        });
        builder.setIsCancelable(false);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    // Only load-more is handled; with no pull-down refresh handler, page only increases here.
    public final void setListener() {

        rlBack.setOnClickListener(this);
        txtMyPendant.setOnClickListener(this);
        txtChange.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Each load-more requests the next page. It can only fire after a full page has
                // turned load-more on.
                page++;
                requestPendantList();

            }
        });

    }

    // Shows or hides flCenter with animations. Showing runs when the view is GONE or a hide is
    // pending, and it cancels the pending runnable. Hiding runs only when the view is visible and
    // not already hiding: it sets centerHiding and posts the GONE 300 ms later, so the hide
    // animation can play. For example, a hide followed 100 ms later by a show cancels the GONE,
    // and the area stays visible. Without the flag the view would still be VISIBLE, the show would
    // be skipped, and the runnable would hide the area at 300 ms.
    public final void toggleLoadingAnimation(boolean isStart){
        if(isStart){
            if(flCenter.getVisibility() == View.GONE || centerHiding){
                handler.removeCallbacks(hideCenterRunnable);
                centerHiding = false;
                flCenter.setVisibility(View.VISIBLE);
                flCenter.clearAnimation();
                flCenter.startAnimation(AnimationUtils.loadAnimation(PortraitPendantShopActivity.this, 2130772026));
            }
        }else {
            if(flCenter.getVisibility() == View.VISIBLE && !centerHiding){
                flCenter.clearAnimation();
                centerHiding = true;
                handler.postDelayed(hideCenterRunnable,300);
                flCenter.startAnimation(AnimationUtils.loadAnimation(PortraitPendantShopActivity.this, 2130772027));
            }
        }
    }

    // Stops and detaches the loading view, then nulls it, so later calls from the handler and from
    // onDestroy do nothing.
    public final void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            //移除并停止动画
            flLoading.removeView(loadingView);
            loadingView = null;
        }
    }

}
