/*
 * Shows a full-screen bottom popup that lists the signed-in user's dubbing works, loads them from
 * the server one page at a time, and hands back the one the user picks. The constructor registers
 * for events, builds the views and requests page 1. Each reply goes through a per-request Handler
 * that drops stale replies and forwards the rest to the shared handler, which routes by message
 * code to setData or setSelectData. The filter button builds a second popup whose taps post
 * DubSelectShareEvent; this class receives those events, resets paging and fetches again. Event
 * registration starts in the constructor and ends in the dismiss listener.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.DubSelectShareEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.show.activity.ShareToMakeMoneyActivity;
import com.melnelix.z92waiyu.show.adapter.DubSelectRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.OtherUserDubRcvAdapter;
import com.melnelix.z92waiyu.show.model.DubShareInfo;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import app.net.ApiRequests;

import listener.DubButtonClickListener;
import listener.ItemClickListener;

@SuppressLint("WrongConstant")
public class DubShareSelectPopupWind extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    /**
     * Weak reference to the view that the filter popup is shown against; showAtLocation receives
     * whatever get() returns at that time.
     */
    private WeakReference<View> mAnchorRoot;

    private View contentView,v_bg;
    private TwinklingRefreshLayout refresh;
    private ImageView iv_back;
    private TextView tv_cancel;
    private TextView tv_dub_select;
    private RecyclerView rcv;
    private LinearLayout ll_do_data;
    private PageLoadingView loadingView;
    private OtherUserDubRcvAdapter adapter;
    private PopupWindow selectPopupWindow;

    /**
     * Shared response router bound to the looper of the thread that builds the popup. It stops the
     * pull-to-refresh and load-more animations before it looks at the message code, so these stop
     * on failures too.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (refresh != null){
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            switch (msg.what){
                case -1: //失败
                    // The failure branch passes the HTTP status in arg1 to NetRequestFailManager,
                    // together with the loading view, which is null once stopPageLoading has run.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                case SEARCH_USER_DUB_LIST:
                    setData(msg.obj.toString());
                    break;
                case SELECT_DUB_TYPE_LIST:
                    setSelectData(msg.obj.toString());
                    break;
            }

        }
    };

    /**
     * Message codes that route replies in the handler; -1 marks a failed request.
     */
    private static final int SEARCH_USER_DUB_LIST = 1;
    private static final int SELECT_DUB_TYPE_LIST = 9;
    /**
     * Page size sent to the server; it is also the threshold for turning on load-more in setData.
     */
    private static final int PAGE_ROWS = 15;

    /**
     * 1-based page number; load-more increments it, and refresh, reload and every filter change
     * reset it to 1.
     */
    private int page = 1;
    /**
     * Incremented for every list request so that only the newest reply is applied.
     */
    private int requestSeq = 0;
    /**
     * selectType and selectOrder hold the tapped positions in the type and order grids and are
     * sent as "type" and "order".
     */
    private int selectType = 0;
    private int selectOrder = 0;
    private String typeId = "";   //题材类型;

    private OnItemSelectListener selectListener;

    /**
     * Registers before init and requests only after init, because the reply handler writes to the
     * views that init creates.
     */
    public DubShareSelectPopupWind(Context context,View anchorRoot){
        super(context);
        EventBus.getDefault().register(this);
        mContext = context;
        mAnchorRoot = new WeakReference<>(anchorRoot);
        init();
        sendSearchUserDubList();
    }

    /**
     * If no inflater is available, the method returns before any view exists. setListener must run
     * after initView because it dereferences those views.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.dub_share_recommond_select_pop,null);
        initView(contentView);
        setListener();
        setContentView(contentView);
        //设置弹窗属性
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.BottomPopupAnim);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        // A fully transparent non-null background, so the popup draws nothing behind its own
        // layout.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Undoes the work of show and the constructor: restores full window alpha, removes the
        // loading overlay if it is still there, and unregisters from EventBus.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
                stopPageLoading();
                EventBus.getDefault().unregister(DubShareSelectPopupWind.this);
            }
        });
    }

    private void initView(View contentView) {

        rcv = (RecyclerView) contentView.findViewById(R.id.rcv);
        refresh = (TwinklingRefreshLayout) contentView.findViewById(R.id.refresh);
        ll_do_data = (LinearLayout) contentView.findViewById(R.id.ll_do_data);
        iv_back = (ImageView) contentView.findViewById(R.id.iv_back);
        tv_dub_select = (TextView) contentView.findViewById(R.id.tv_dub_select);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        v_bg = contentView.findViewById(R.id.v_bg);

        // The loading overlay is added on top of the frame and stays until the first reply arrives
        // or the popup is dismissed.
        loadingView = new PageLoadingView(mContext);
        loadingView.startLoading();
        FrameLayout fl = (FrameLayout) contentView.findViewById(R.id.fl);
        fl.addView(loadingView);

        // setFloatRefresh(true) lets the refresh header float over the list, and the top
        // over-scroll effect is hidden.
        refresh.setFloatRefresh(true);
        refresh.setOverScrollTopShow(false);
    }

    /**
     * Builds the filter popup with three three-column grids: fixed types, the server's dub types
     * in list (with "全部" at index 0), and fixed orders. The popup is built once; later calls only
     * show it again and raise the dim overlay.
     */
    private void initSelectPopupWind(List list) {

        if (selectPopupWindow != null){
            selectPopupWindow.showAtLocation(mAnchorRoot.get(), Gravity.BOTTOM, 0, 0);
            v_bg.setVisibility(View.VISIBLE);
            return;
        }
        View view = View.inflate(mContext, R.layout.dub_select_pop,null);
        selectPopupWindow = new PopupWindow(view
                , ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , true);

        RecyclerView rcv1 = (RecyclerView) view.findViewById(R.id.rcv1);
        RecyclerView rcv2 = (RecyclerView) view.findViewById(R.id.rcv2);
        RecyclerView rcv3 = (RecyclerView) view.findViewById(R.id.rcv3);
        GridLayoutManager selectTypeLayoutManager = new GridLayoutManager(mContext,3);
        selectTypeLayoutManager.setRecycleChildrenOnDetach(true);
        selectTypeLayoutManager.setAutoMeasureEnabled(true);
        selectTypeLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        GridLayoutManager dubTypeLayoutManager = new GridLayoutManager(mContext,3);
        dubTypeLayoutManager.setRecycleChildrenOnDetach(true);
        dubTypeLayoutManager.setAutoMeasureEnabled(true);
        dubTypeLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        GridLayoutManager orderLayoutManager = new GridLayoutManager(mContext,3);
        orderLayoutManager.setRecycleChildrenOnDetach(true);
        orderLayoutManager.setAutoMeasureEnabled(true);
        orderLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        // Each grid uses the same 19dp spacing, converted to pixels for the current density.
        rcv1.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(mContext, 19), true, false));
        rcv2.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(mContext, 19), true, false));
        rcv3.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(mContext, 19), true, false));
        rcv1.setLayoutManager(selectTypeLayoutManager);
        rcv2.setLayoutManager(dubTypeLayoutManager);
        rcv3.setLayoutManager(orderLayoutManager);

        // Each entry's typeId is its index as a string. Only indices 1 to 3 get an icon, so entry
        // 0 has no "icon" key.
        String[] types = mContext.getResources().getStringArray(R.array.dub_select_type_list);
        List<Map<String,Object>> typeList = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {

            Map<String,Object> map = new HashMap<>();
            map.put("typeName",types[i]);
            map.put("typeId",String.valueOf(i));
            if (i == 1){
                map.put("icon",R.mipmap.icon_copywriter);
            }else if (i == 2){
                map.put("icon",R.mipmap.icon_cameraman);
            }else if (i == 3){
                map.put("icon",R.mipmap.icon_translator);
            }
            typeList.add(map);
        }
        DubSelectRcvAdapter selectTypeAdapter = new DubSelectRcvAdapter(mContext,typeList);
        selectTypeAdapter.setListener(new DubButtonClickListener() {
            @Override
            public void onClick(String itemName, int position) {
                // The fourth argument tells onDubSelectShareEvent which filter to update (0 type,
                // 1 dub type, 2 order). The last argument, 3, is the only event type that handler
                // accepts.
                EventBus.getDefault().post(new DubSelectShareEvent(SettingUtil.getUserId(),itemName,position,0,3));
                selectPopupWindow.dismiss();
            }
        });

        DubSelectRcvAdapter dubTypeAdapter = new DubSelectRcvAdapter(mContext,list);
        dubTypeAdapter.setListener(new DubButtonClickListener() {
            @Override
            public void onClick(String itemName, int position) {
                EventBus.getDefault().post(new DubSelectShareEvent(SettingUtil.getUserId(),itemName,position,1,3));
                selectPopupWindow.dismiss();
            }
        });

        types = mContext.getResources().getStringArray(R.array.dub_select_order_list);
        List<Map<String,Object>> orderList = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {

            Map<String,Object> map = new HashMap<>();
            map.put("typeName",types[i]);
            map.put("typeId",String.valueOf(i));
            orderList.add(map);
        }
        DubSelectRcvAdapter orderAdapter = new DubSelectRcvAdapter(mContext,orderList);
        orderAdapter.setListener(new DubButtonClickListener() {
            @Override
            public void onClick(String itemName, int position) {
                EventBus.getDefault().post(new DubSelectShareEvent(SettingUtil.getUserId(),itemName,position,2,3));
                selectPopupWindow.dismiss();
            }
        });

        rcv1.setAdapter(selectTypeAdapter);
        rcv2.setAdapter(dubTypeAdapter);
        rcv3.setAdapter(orderAdapter);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPopupWindow.dismiss();
            }
        });
        selectPopupWindow.setAnimationStyle(R.style.BottomPopupAnim);
        selectPopupWindow.setFocusable(true);
        selectPopupWindow.setFocusable(true);
        // 为弹出框设定自定义的背景
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 监听弹出框的关闭事件
        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v_bg.setVisibility(View.GONE);
            }
        });
        selectPopupWindow.showAtLocation(mAnchorRoot.get(), Gravity.BOTTOM, 0, 0);
        v_bg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        // tv_cancel here is the main popup's own cancel view; the filter popup's cancel button has
        // its own listener.
        switch (view.getId()){

            case R.id.iv_back:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_dub_select:
                setSelectView();
                break;
        }
    }

    /**
     * Ignores events whose type is not 3. Each known eventType stores one filter value and reloads
     * from page 1. The scroll to the top runs for any type-3 event, even one with an unknown
     * eventType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSelectShareEvent(DubSelectShareEvent event){
        if (event.getType() == 3){
            if (event.getEventType() == 0){
                selectType = event.getPosition();
                page  = 1;
                sendSearchUserDubList();
            }else if (event.getEventType() == 1){
                typeId = event.getTypeId();
                page  = 1;
                sendSearchUserDubList();
            }else if (event.getEventType() == 2){
                selectOrder = event.getPosition();
                page  = 1;
                sendSearchUserDubList();
            }
            rcv.scrollToPosition(0);
        }
    }

    private void setListener() {

        tv_dub_select.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page ++;
                sendSearchUserDubList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                sendSearchUserDubList();
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                page = 1;
                sendSearchUserDubList();
            }
        });
    }

    /**
     * Dims the window behind to 0.7 alpha; the dismiss listener restores it to 1.
     */
    public void show(View view){
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(view, Gravity.BOTTOM,0,0);
    }

    /**
     * On first use it fetches the dub type list, and the SELECT_DUB_TYPE_LIST reply builds the
     * filter popup. After that the built popup is reused without fetching again.
     */
    private void setSelectView() {
        if (selectPopupWindow == null){
            sendRequest();
        }else {
            selectPopupWindow.showAtLocation(mAnchorRoot.get(), Gravity.BOTTOM, 0, 0);
            v_bg.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {

        if (loadingView != null) {
            if(contentView == null) {
                return;
            }
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl = (FrameLayout) contentView.findViewById(R.id.fl);
            fl.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Treats code "0000" as success. Load-more stays on only when a full page came back: 15 rows
     * turn it on, 9 rows turn it off. Page 1 replaces the list, or shows the no-data view if the
     * list is empty. Later pages are appended.
     */
    private void setData(String response) {

        ApiResponse apiResponse = new ApiResponse(response);
        if ("0000".equals(apiResponse.getCode())){
            List mData = apiResponse.getList();

            if (refresh != null){
                boolean is = mData != null && mData.size() >= PAGE_ROWS;
                refresh.setEnableLoadmore(is);
                refresh.setAutoLoadMore(is);
            }
            if (page == 1){
                if (mData != null && !mData.isEmpty()){
                    // The adapter, layout manager and spacing decoration are set up only on the
                    // first non-empty page 1; later first pages only swap the data, so the
                    // decoration is not added twice.
                    if (adapter == null){
                        adapter = new OtherUserDubRcvAdapter(mContext,mData);
                        adapter.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Fields missing from the clicked row become empty strings, so
                                // DubShareInfo never receives a null field.
                                Map<String,Object> map = adapter.getData().get(position);
                                if (map != null){
                                    dismiss();
                                    String  coverFile = map.get("coverFile") == null ? "" : map.get("coverFile").toString();
                                    String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
                                    String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
                                    String filePath = map.get("filePath") == null ? "" : map.get("filePath").toString();

                                    DubShareInfo shareInfo = new DubShareInfo(dubId,videoName,filePath,coverFile);
                                    // A listener set with setSelectListener takes the chosen work;
                                    // with no listener, the share activity opens instead.
                                    if (selectListener != null){
                                        selectListener.onSelect(shareInfo);
                                    }else {
                                        ShareToMakeMoneyActivity.start(mContext,shareInfo);
                                    }
                                }else {
                                    ToastUtil.showToast("数据找不到!");
                                }
                            }
                        });
                        rcv.setHasFixedSize(true);
                        rcv.setLayoutManager(new LinearLayoutManager(mContext));
                        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(mContext,8),
                                true, false));
                        rcv.setAdapter(adapter);
                    }else {
                        adapter.setmData(mData);
                    }
                    ll_do_data.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                }else {
                    ll_do_data.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                }
            }else {
                if (adapter != null){
                    adapter.addAll(mData);
                }
            }
        }else {
            ToastUtil.showToast(R.string.server_error);
        }
        // Runs after every reply, including a server error, so the overlay goes away once any
        // reply has been handled.
        stopPageLoading();
    }

    //获取列表
    private void sendSearchUserDubList() {

        try {
            UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getContext());
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("userId", userInfo.getUserid());
            apiRequest.put("type", selectType);
            apiRequest.put("typeId", typeId);    //  题材类型  typeId，“”代表全部
            apiRequest.put( "order", selectOrder);
            apiRequest.put("token", userInfo.getUserToken());
            apiRequest.putPaging("pageno", page);
            apiRequest.putPaging("pagerows", PAGE_ROWS);
            // Captures the sequence number and page for this request. Example: page 2 is in
            // flight, a filter change sends request 3, and the late reply to request 2 is dropped
            // because 2 does not equal 3. If page 3 fails, page goes back to 2 so the next
            // load-more asks for page 3 again.
            final int reqSeq = ++requestSeq;
            final int reqPage = page;
            Handler reqHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (reqSeq != requestSeq) {
                        return;
                    }
                    if (msg.what == -1 && reqPage > 1) {
                        page = reqPage - 1;
                    }
                    // Calls the shared handler directly instead of posting to it, so the reply is
                    // handled in the same message.
                    handler.handleMessage(msg);
                }
            };
            HttpUtil.sendPostEncodeAndResultDecode(apiRequest.buildParams(),
                    "https://api.dubapp.example/api/app/vshow/userDubList",
                    reqHandler,
                    SEARCH_USER_DUB_LIST,
                    true,
                    -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the shared handler. The reply is routed by SELECT_DUB_TYPE_LIST and does not go
     * through the sequence guard.
     */
    private void sendRequest() {
        ApiRequests.loadDubTypeList(handler,SELECT_DUB_TYPE_LIST);
    }

    /**
     * Stores the raw successful reply under the MD5 of the list URL only when no entry is cached
     * yet, so an existing entry is not overwritten. Then it puts "全部" first, with an empty typeId
     * that matches the "all" value of typeId. An empty or missing list shows no filter popup.
     */
    private void setSelectData(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        List mData;
        if ("0000".equals(apiResponse.getCode())){
            if (TextUtils.isEmpty(CacheUtils.getInstance().getString(MD5Util.MD5("https://api.dubapp.example/api/app/vshow/v2/selectDubTypeList")))){
                CacheUtils.getInstance().put(MD5Util.MD5("https://api.dubapp.example/api/app/vshow/v2/selectDubTypeList"),response,86400);
            }
            mData = apiResponse.getList();
            if (mData != null && !mData.isEmpty()){
                Map<String,Object> map = new HashMap<>();
                map.put("typeId","");
                map.put("typeName","全部");
                mData.add(0,map);
                initSelectPopupWind(mData);
            }
        }else {
            ToastUtil.showToast(R.string.server_error);
        }
    }

    /**
     * Pass null to go back to opening the share activity when an item is tapped.
     */
    public void setSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Receives the chosen work's id, name, file path and cover; the popup is already dismissed
     * when onSelect is called.
     */
    public interface OnItemSelectListener{
        void onSelect(DubShareInfo shareInfo);
    }
}
