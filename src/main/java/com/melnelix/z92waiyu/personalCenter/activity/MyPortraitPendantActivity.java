/*
 * Lets the user preview the avatar pendants they own, pick one or clear it, and save the choice as
 * the one in use. The avatar and current pendant are drawn from the stored user info.
 * requestPendantList loads owned pendants 20 per page into a three-column grid, moves the pendant
 * marked in use to the front and selects it. Picking an item or pressing clear updates the preview
 * and the changed flag. Save asks for confirmation, then applyPendant posts the selected
 * decorateId. The handler dispatches list replies (code 1), save replies (code 2) and failures. A
 * successful save writes the pendant path to the userInfo preferences and posts an update event.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.personalCenter.adapter.PortraitPendantShopRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class MyPortraitPendantActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    //标题
    public View statusBarView;
    public RelativeLayout backLayout;
    public TextView exchangeText;

    //头像挂件
    public PortraitPendantImageView pendantImageView;
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;//刷新用的控件
    public FrameLayout loadingContainer;//加载界面容器
    public PortraitPendantShopRcvAdapter adapter;//适配器
    public PageLoadingView loadingView;//加载界面

    //底部按钮
    public TextView clearText;
    public TextView saveText;

    public int page = 1;
    /**
     * True when the stored user info had a non-empty pendant path when the screen was built. Clear
     * counts as a change only when there was a pendant to remove.
     */
    public boolean hasFaceSurround;
    /**
     * decorateId and decoratePropPath are filled from the selected item by applyPendant.
     * handleSaveResponse then stores decoratePropPath once the server accepts the save.
     */
    public String decorateId;
    public String decoratePropPath;
    /**
     * Gates the save button. Picking a pendant or clearing an existing one sets it, deselecting
     * clears it, and a successful save resets it.
     */
    public boolean changed;
    /**
     * True only between a load-more request and its reply. This lets both failure paths undo the
     * page increment only when the page was actually advanced.
     */
    private boolean loadingMore;

    /**
     * Code 1 is a list reply, 2 is a save reply, 0 is a network exception and -1 is a failure with
     * its code in arg1. Only codes 1 and -1 end the refresh spinner.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.net_exception);
                    break;
                case 1:
                    if (refreshLayout != null) refreshLayout.finishRefreshing();
                    removeLoadingView();
                    handlePendantListResponse(msg.obj.toString());
                    break;
                case 2:
                    handleSaveResponse(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    // Undoes the increment from onLoadMore so the next load-more retries the same
                    // page. For example, a failed request for page 3 leaves page at 2.
                    if (loadingMore) page--;
                    loadingMore = false;
                    if (refreshLayout != null) refreshLayout.finishRefreshing();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_portrait_pendant;
    }

    @Override
    public void initView() {

        statusBarView = findViewById(R.id.view_status_bar);
        backLayout = findViewById(R.id.rl_left_back);
        exchangeText = findViewById(R.id.tv_exchange);
        pendantImageView = findViewById(R.id.piv_portrait_pendant);
        recyclerView = findViewById(R.id.rv_pendant_shop);
        refreshLayout = findViewById(R.id.rl_portrait_pendant);
        loadingContainer = findViewById(R.id.fl_load_container);

        //设置头像边框
        pendantImageView.getIvHeadPic().setBorderWidthDP(2);
        pendantImageView.getIvHeadPic().setBorderColor(Color.WHITE);

        //设置状态栏高度
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        LayoutUtils.setLayoutHeight(statusBarView, statusBarHeight);
        statusBarView.setVisibility(View.VISIBLE);

        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        loadingContainer.addView(loadingView);

        clearText = findViewById(R.id.tv_clear);
        saveText = findViewById(R.id.tv_save);

        UserInfo info = SettingUtil.getUserInfo(this);
        // The portrait and pendant paths in the user info are relative, so they are appended to
        // the media host.
        GlobalUtil.imageLoad(pendantImageView.getIvHeadPic(), "https://media.langapp.example" + info.getPortrait());
        GlobalUtil.imageLoadNoDefault(pendantImageView.getIvPortraitPendant(), "https://media.langapp.example" + info.getFaceSurround());
        hasFaceSurround = !TextUtils.isEmpty(info.getFaceSurround());
    }

    @Override
    public void initData(){
    }

    @Override
    public void afterInitView() {
        super.afterInitView();
        setListener();
    }

    @Override
    public void loadData() {
        requestPendantList();
    }

    public final void setListener(){
        backLayout.setOnClickListener(this);
        exchangeText.setOnClickListener(this);
        clearText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // Only load-more is handled, with no refresh callback, so after loadData the list grows
        // only through load-more.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The flag is set before page is bumped so that both failure paths can undo the
                // increment.
                loadingMore = true;
                page++;
                requestPendantList();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView(){
        if(loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(LinearLayout.GONE);
            loadingContainer.removeView(loadingView);
            loadingView = null;
        }
    }

    // region: 接口回调

    private void onPendantPicked(String path, int position){
        // Position -1 means nothing is selected: the preview is cleared and changed becomes false.
        // Any other position loads that pendant's path over the avatar and marks a change.
        changed = position != -1;
        if (position == -1){
            pendantImageView.getIvPortraitPendant().setImageDrawable(null);
        }else{
            GlobalUtil.imageLoadWithNull(pendantImageView.getIvPortraitPendant(), "https://media.langapp.example" + path);
        }
    }

    /**
     * The confirm button of the save dialog closes the dialog and then sends the save request.
     */
    private void onConfirmSave(DialogInterface dialog, int which) {
        dialog.dismiss();
        applyPendant();
    }

    // endregion

    // region: 交互

    public final void requestPendantList(){
        try{
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.putInt("pageno", page);//当前页
            request.putInt("pagerows", 20);//页面的行数(表示每页条数)
            String url = "https://api.langapp.example" + "/api/app/prop/decorate/selectUserFaceSurround";
            // The reply arrives as handler code 1, which also removes the loading placeholder.
            HttpUtil.sendPostEncode(request.buildParams(), url, handler,1, true, getRequestTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void handlePendantListResponse(String json){
        ApiResponse response = new ApiResponse(json);
        // An error code in the reply also rolls back a load-more page. loadingMore is reset
        // whatever the outcome.
        if (!ApiResponse.CODE_SUCCESS.equals(response.getCode()) && loadingMore) page--;
        loadingMore = false;
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())){
            List list = response.getList();
            int listSize = list == null ? 0 : list.size();
            if (page == 1){
                // Stays -1, meaning no selection, unless an in-use item is found below.
                int selectPosition = -1;
                if (adapter == null){
                    //把正在使用的挂件移到第一位并选中
                    if (list != null && !list.isEmpty()){
                        for (int i = 0; i < list.size(); i++){
                            Map item = (Map) list.get(i);
                            // A missing useIden counts as "1"; only "0" marks the pendant
                            // currently worn.
                            String useIden = item.get("useIden") == null ? "1" : item.get("useIden").toString();
                            if ("0".equals(useIden)){
                                selectPosition = 0;
                                // Only the first in-use item is moved. For example, with five
                                // items and the in-use one at index 3, items 0 and 3 swap,
                                // position 0 is selected and the loop stops.
                                if (i != 0) Collections.swap(list, 0, i);
                                break;
                            }
                        }
                    }
                    // The reordering and preselection happen only when the adapter is first built;
                    // later page-1 replies go to setmData unchanged.
                    adapter = new PortraitPendantShopRcvAdapter(this, list);
                    adapter.setShowExpiry(true);
                    //设置空布局
                    adapter.setEmptyView(true);
                    adapter.showBottomView(true);
                    adapter.setSelectionListener((path, position) -> onPendantPicked(path, position));
                    //固定尺寸
                    recyclerView.setHasFixedSize(true);
                    adapter.setSelectedPosition(selectPosition);
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Rows the adapter reports as full-width span all three columns; every
                            // other item takes one cell.
                            return adapter.isAllRow(position) ? layoutManager.getSpanCount() : 1;
                        }

                        @Override
                        public boolean isSpanIndexCacheEnabled() {
                            return true;
                        }
                    });
                    //设置布局管理器
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    // Brings the preselected in-use item into view.
                    if (selectPosition != -1) recyclerView.scrollToPosition(selectPosition);
                }else{
                    adapter.setmData(list);
                }
            }else{
                //数据追加
                if (adapter != null) adapter.addAll(list);
            }
            // A full page of 20 rows keeps load-more and auto-load on, and a shorter page turns
            // them off. This 20 has to match pagerows in the request.
            refreshLayout.setEnableLoadmore(listSize >= 20);
            refreshLayout.setAutoLoadMore(listSize >= 20);
        }else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())){//未登录
            new LoginPopupWindow(this).show(recyclerView);
        }else{
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Builds the save request from the adapter's selected item, using empty strings when there is
     * no selection or a key is missing. The reply comes back as handler code 2.
     */
    public final void applyPendant(){
        decoratePropPath = "";
        decorateId = "";
        if (adapter != null && adapter.getSelectedItem() != null){
            decorateId = adapter.getSelectedItem().get("decorateId") == null ?
                    "" : adapter.getSelectedItem().get("decorateId").toString();
            decoratePropPath = adapter.getSelectedItem().get("decoratePropPath") == null ?
                    "" : adapter.getSelectedItem().get("decoratePropPath").toString();
        }
        try{
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // An empty decorateId is left out of the request entirely, which is what a cleared
            // selection sends.
            if (!TextUtils.isEmpty(decorateId)) {
                request.put("decorateId", decorateId);
            }
            String url = "https://api.langapp.example" + "/api/app/prop/decorate/useFaceSurround";
            HttpUtil.sendPostEncode(request.buildParams(), url, handler,2, getRequestTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void handleSaveResponse(String json){
        ApiResponse response = new ApiResponse(json);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())){
            ToastUtil.showToast("保存成功!");
            changed = false;
            // The saved path, which is empty after a clear, is written under faceSurround in the
            // userInfo preferences. changed was reset just above, so pressing save again reports
            // no change.
            SPUtils.getInstance("userInfo").put("faceSurround", decoratePropPath);
            SettingUtil.postUpdateInfoEvent(4, false);
        }else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())){//未登录
            new LoginPopupWindow(this).show(recyclerView);
        }else{
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    // endregion

    /**
     * 点击事件处理
     * @param v 操作的控件
     */
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.tv_exchange://兑换记录
                MyPendantExchangeRecordActivity.start(this);
                break;
            case R.id.tv_clear://清空
                if (adapter != null) adapter.setSelectedPosition(-1);
                pendantImageView.getIvPortraitPendant().setImageDrawable(null);
                // Clearing counts as a change only if the user had a pendant when the screen
                // opened; otherwise there is nothing to remove.
                if (hasFaceSurround) changed = true;
                decoratePropPath = "";
                break;
            case R.id.tv_save://保存并使用
                // Without a change, save shows a toast and returns before the confirmation dialog.
                if (!changed){
                    ToastUtil.showToast("未改变!");
                    return;
                }
                // Confirming the dialog runs onConfirmSave, which sends the save request.
                GeneralUtils.showToastDialog(this,
                        "操作提示",
                        "是否保存并更新头像？",
                        "取消",
                        "确定",
                        (dialog, which) -> onConfirmSave(dialog, which));
                break;
        }
    }

    /**
     * Does nothing for a null context; otherwise it launches this screen with no extras.
     */
    public static void start(Context context){
        if(context == null) return;
        Intent intent = new Intent(context, MyPortraitPendantActivity.class);
        context.startActivity(intent);
    }
}
