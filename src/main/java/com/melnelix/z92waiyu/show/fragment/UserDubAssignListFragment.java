/*
 * Shows a paged list of dub entries fetched from the server, with three dropdown filters for sex,
 * sort order and type. loadDubList posts the filter fields and pageNo through HttpUtil, and the
 * reply comes back to the Handler as message 1. handleListResponse then creates or refills the
 * adapter, appends load-more pages, and turns load more on or off. Tapping a row opens a video
 * preview, either directly or after a subtitle request whose reply arrives as message 2; the
 * preview's button opens DubActivity once recording permission is granted. The fragment also
 * reports visibility codes to a ParentCallback host and reloads page one when a
 * RefreshCombineListEvent arrives.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.RefreshCombineListEvent;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubAssignListAdapter;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.show.model.PreviewUserInfo;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import adapter.TypeNameAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import app.net.ApiRequests;

/**
 * The fragment keeps its filter state (sex, order, typeId) and pageNo in fields. Every reload path
 * resets pageNo to 1 first, except load more, so one request builder serves refresh, filter change
 * and paging.
 */
@SuppressLint("WrongConstant")
/**
 "参与配音" 页面
 * */
public class UserDubAssignListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Captured in onAttach and used for every view, dialog, toast and activity start in this
     * class.
     */
    private Context context;
    private FrameLayout sexLayout;
    private FrameLayout orderLayout;
    private FrameLayout typeLayout;
    private TextView sexText;
    private TextView orderText;
    private TextView typeText;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private TwinklingRefreshLayout refreshLayout;
    private LoadingMoreDialog loadingDialog;
    private PageLoadingView loadingView;

    private PopupWindow sexPopup;
    private PopupWindow orderPopup;
    private PopupWindow typePopup;
    private TypeNameAdapter sexAdapter;
    private TypeNameAdapter orderAdapter;
    private TypeNameAdapter typeAdapter;
    /**
     * Stays null until the first successful page-one reply carries a "types" list. Until then the
     * type dropdown cannot open.
     */
    private List typeList;
    /**
     * videoId, sponsorId and currentPosition are stored by onDubItemClick so that Handler case 2
     * can build the preview when the subtitle reply arrives later.
     */
    private String videoId;
    private String sponsorId;
    int currentPosition;

    private UserDubAssignListAdapter adapter;
    /**
     * One-based page index. Load more increments it before sending, and failure paths step it back
     * so the next load more asks for the same page again.
     */
    private int pageNo=1;
    /**
     * Position in the sort_sex array. 0 means no sex filter, and the request then sends null for
     * "sex".
     */
    private int sex=0;
    /**
     * -1 means all types; loadDubList then leaves "typeId" out of the request.
     */
    private int typeId=-1;
    /**
     * Position in the sort_order array, sent with every request.
     */
    private int order=0;
    /**
     * Row of the last share tap, read by handleShareAction after the user picks a target in the
     * popup.
     */
    private int clickedPosition;

    /**
     * Kept across onCreateView calls, so the layout, view lookups and refresh listener are set up
     * only once per fragment instance.
     */
    private View rootView;
    /**
     * True until the fragment first becomes visible; setUserVisibleHint uses it to run the initial
     * load exactly once.
     */
    private boolean firstLoad=true;
    /**
     * Set while a load-more request is outstanding, so Handler case 0 knows whether pageNo must be
     * stepped back.
     */
    private boolean loadingMore;
    private ParentCallback parentCallback;
    private String userId;


    /**
     * Implemented by the host when it wants visibility updates. This class sends 0 (delayed, on
     * first display), 1 (visible or resumed) and 2 (hidden or paused).
     */
    public interface ParentCallback {
        public void onVisibilityChange(int visibility);
    }
    public UserDubAssignListFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement the interface leaves parentCallback null, and every
        // notification is then skipped.
        if (context instanceof ParentCallback) {
            this.parentCallback = (ParentCallback) context;
        }
    }

    public static UserDubAssignListFragment newInstance() {
        UserDubAssignListFragment f=new UserDubAssignListFragment();
        return f;
    }

    /**
     * msg.what 1 carries the list reply requested in loadDubList and 2 the subtitle reply
     * requested in onDubItemClick. -1 hands arg1 to NetRequestFailManager, and 0 stops the
     * refresh indicators and steps pageNo back when a load more is pending.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                case 0:
                    // Undoes the increment made in onLoadMore. For example, if a request for page
                    // 3 ends here, pageNo returns to 2, and the next pull asks for page 3 again.
                    if (loadingMore && pageNo > 1) {
                        pageNo -= 1;
                    }
                    loadingMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();      //结束加载更多
                        refreshLayout.finishLoadmore();    //结束刷新
                    }
                    break;
                case 1:
                    // Clears the load-more flag and stops both indicators before parsing, so they
                    // stop even if handleListResponse returns early.
                    loadingMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleListResponse(msg.obj.toString());
                    break;
                case 2:
                    ApiResponse subtitleResponse = new ApiResponse(msg.obj.toString());
                    // Uses the video, sponsor and position that onDubItemClick stored when it sent
                    // the subtitle request.
                    if (ApiResponse.SUCCESS.equals(subtitleResponse.getCode())) {
                        List dataList = subtitleResponse.getList();
                        if(dataList == null || dataList.isEmpty()){
                            showPreview(videoId,sponsorId,currentPosition, null);
                        }else {
                            // The parsed list is serialised back to JSON and read again with a
                            // TypeToken, which turns the generic list into typed DubEntity
                            // objects.
                            Gson gson = new Gson();
                            String json = gson.toJson(dataList);
                            List<DubEntity> subTitles = gson.fromJson(json, new TypeToken<List<DubEntity>>() {
                            }.getType());
                            showPreview(videoId,sponsorId,currentPosition, subTitles);
                        }
                    }else if (ApiResponse.ERROR_CODE.equals(subtitleResponse.getCode())) {
                        ToastUtil.show(context, R.string.exception_tips);
                    } else {
                        ToastUtil.showToast(R.string.network_request_failed);
                    }
                    break;
            }
        }
    };

    //延迟通知父页面
    private void notifyParent() {
        if (parentCallback != null) {
            // Reports code 0 after 600 ms through the same Handler, so the call runs on the main
            // thread.
            handler.postDelayed(() -> parentCallback.onVisibilityChange(0), 600L);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription lasts for the whole
        // fragment rather than for each view.
        EventBus.getDefault().register(this);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a second onCreateView the existing rootView is returned as is, keeping the adapter,
        // popups and listener state.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.user_dub_assign_list_fragment,container,false);
            initView(rootView);
            refreshLayout .setOnRefreshListener(new RefreshListenerAdapter(){
                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    // Paging is allowed only after the first page has created the adapter. pageNo
                    // is raised before the call so that loadDubList asks for the next page.
                    if(adapter!=null){
                        pageNo+=1;
                        loadingMore = true;
                        loadDubList(false);
                    }
                }
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // A pull to refresh goes back to page 1, so handleListResponse replaces the
                    // adapter data instead of appending to it.
                    pageNo=1;
                    loadDubList(false);
                }
            });
        }
        return rootView;
    }

    private void initView(View rootView){
        recyclerView=rootView.findViewById(R.id.id_rv);
        refreshLayout=rootView.findViewById(R.id.id_refresh_layout);

        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        // Read once when the view is built; onResume relies on this value.
        userId= SettingUtil.getUserInfo(MyApplication.getContext()).getUserid();
        typeText=rootView.findViewById(R.id.id_text_type);
        typeLayout=rootView.findViewById(R.id.id_layout_type);
        sexText=rootView.findViewById(R.id.id_text_sex);
        sexLayout=rootView.findViewById(R.id.id_layout_sex);
        orderText=rootView.findViewById(R.id.id_text_order);
        orderLayout=rootView.findViewById(R.id.id_layout_order);
        emptyView=rootView.findViewById(R.id.id_text_empty_view);

        typeLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);

        // If the fragment is already visible when its view is created, the host is notified from
        // here, because setUserVisibleHint may have run before rootView existed.
        if (getUserVisibleHint()) {
            notifyParent();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only on the first visible call. When rootView already exists, a full-page loading
        // overlay with a retry button is added over id_rly_layout; the first load is requested in
        // either case.
        if (firstLoad && isVisibleToUser) {
            pageNo = 1;
            if (rootView != null) {
                loadingView = new PageLoadingView(context);
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(() -> loadDubList(true));
                FrameLayout rlyLayout = rootView.findViewById(R.id.id_rly_layout);
                rlyLayout.addView(loadingView);
                notifyParent();
            }
            loadDubList(true);
            firstLoad = false;
        }else if (parentCallback != null) {
            if (isVisibleToUser) {
                parentCallback.onVisibilityChange(1);
            } else {
                parentCallback.onVisibilityChange(2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page one on resume only when the stored userId is empty and the initial load has
        // already happened.
        if (TextUtils.isEmpty(userId)) {
            if (!firstLoad) {
                pageNo = 1;
                loadDubList(false);
            }
        }

        if (getUserVisibleHint() && parentCallback != null) {
            parentCallback.onVisibilityChange(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (parentCallback != null) {
            parentCallback.onVisibilityChange(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the loading overlay, if one is still attached, when the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        hideLoadingView();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_layout_type: // 类型
                // The type popup can only be built once typeList exists; before the first
                // successful page-one reply, tapping the type filter does nothing.
                if(typePopup==null && typeList!=null){
                    initTypePopup();
                }
                if(typePopup!=null){
                    typeAdapter.notifyDataSetChanged();
                    typePopup.showAsDropDown(typeLayout,0,0);
                }
                break;
            case R.id.id_layout_sex: // 性别
                // The sex and order popups are built on first tap from string arrays and reused
                // afterwards.
                if(sexPopup==null){
                    initSexPopup();
                }
                sexAdapter.notifyDataSetChanged();
                sexPopup.showAsDropDown(sexLayout,0,0);
                break;
            case R.id.id_layout_order: // 排序
                if (orderPopup == null) {
                    initOrderPopup();
                }
                orderAdapter.notifyDataSetChanged();
                orderPopup.showAsDropDown(orderLayout, 0, 0);
                break;
            default:
                break;
        }
    }

    //加载圈圈
    private void showLoadingDialog() {
        // The dialog is created once and reused; the isShowing check keeps repeated filter changes
        // from showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(context, R.style.Custom_Progress);
            loadingDialog.setTitle("正在加载，请稍等...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

//关闭加载圈圈
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @SuppressLint("WrongConstant")
//隐藏动画
    private void hideLoadingView() {
        // Removes the overlay from its container and nulls the field, so later calls do nothing
        // and the error paths stop touching it.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout loadingLayout = rootView.findViewById(R.id.id_rly_layout);
            loadingLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 加载列表数据
     * @param showLoading 是否显示加载框
     */
    private void loadDubList(boolean showLoading) {
        try {
            ApiResponse request = new ApiResponse();
            String token = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                request.put("token", token);
            }
            // A sex value of 0 is sent as null rather than as 0.
            request.put("sex", sex == 0 ? null : Integer.valueOf(sex));
            request.put("order", order);
            if (typeId != -1) {
                request.put("typeId", typeId);
            }
            request.put("pageno", pageNo);
            // The page size of 30 is the same threshold handleListResponse uses to decide whether
            // more pages may exist.
            request.put("pagerows", 30);
            request.put("currentTime", GlobalUtil.getCurrentTime());

            // The reply is delivered to the Handler as what 1, tagged with getCurrTag. showLoading
            // is passed through to HttpUtil.
            HttpUtil.sendPostEncode(request.toJsonString(), "https://api.dubbing.example/api/app/vshowJoin/dubJoinPlaza", handler, 1, showLoading, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecycler() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);// 设置之后，不会出现闪动效果
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // setupRecycler runs only once, right after the adapter is first created, so this spacing
        // decoration is added once.
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8f), true, false));
        recyclerView.setLayoutManager(manager);
    }


    private void handleListResponse(String jsonStr) {
        // 页面未附加时不处理
        if (getContext() == null) {
            return;
        }
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            List list = response.getList();
            // A missing list is treated as empty: the empty view shows and load more is switched
            // off.
            if (list == null) {
                list = new ArrayList<>();
            }
            // Page 1 covers the initial load, pull to refresh, filter changes and the refresh
            // event; all of these replace the data.
            if (pageNo == 1) { //当前页码为1，表示下拉刷新，或者初始加载
                dismissLoading();
                if (adapter == null) {
                    adapter = new UserDubAssignListAdapter(context, list);
                    // The adapter reports row taps to onDubItemClick and share taps to
                    // showShareMenu.
                    adapter.setDubCallback(this::onDubItemClick);
                    adapter.setItemClickListener(this::showShareMenu);
                    recyclerView.setAdapter(adapter);
                    setupRecycler();
                } else {
                    adapter.setmData(list);
                }
                //隐藏动画
                hideLoadingView();
                if (list.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Types are read only from the first successful page-one reply; later replies
                // never change the filter list.
                if (typeList == null) {
                    Object typeData = response.get("types");
                    if(typeData instanceof List){
                        typeList=(List)typeData;
                        Map typeAll=new HashMap();
                        typeAll.put("type_name","全部");
                        typeAll.put("type_id",-1);
                        // Inserted at index 0 so that popup position 0 is "all" with id -1,
                        // matching the initial selection in initTypePopup and the default typeId.
                        typeList.add(0,typeAll);
                    }
                }
            } else {
                // Load more appends the new page to the rows already shown.
                adapter.addAll(list);
            }
            // A full page may mean more rows exist. For example, 30 rows keep load more enabled
            // with no bottom view, while 12 rows disable it and show the bottom view.
            refreshLayout.setEnableLoadmore(list.size() >= 30);
            refreshLayout.setAutoLoadMore(list.size() >= 30);
            if (adapter != null) {
                adapter.showBottomView(list.size() >= 30 ? false : true);
            }
        } else if (ApiResponse.ERROR_CODE.equals(response.getCode())) {
            ToastUtil.show(context, R.string.exception_tips);
            hideLoadingView();
            dismissLoading();
            // A failed load more gives back its page number. On page 1 the value stays at 1.
            if (pageNo > 1) {
                pageNo -= 1;
            }
        } else {
            dismissLoading();
            if (pageNo > 1) {
                pageNo -= 1;
            }
            // The error state appears only while the first-load overlay still exists; otherwise
            // this failure gives no visible feedback here.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * 响应点击事件，显示视频播放对话框
     * @param videoId
     * @param sponsorId
     * @param position
     */
    private void onDubItemClick(String videoId, String sponsorId,int position) {
        UserDubAssignListFragment.this.videoId=videoId;
        this.sponsorId=sponsorId;
        this.currentPosition=position;
        // Rows are maps. subTitleType and infoId decide whether the full subtitles must be fetched
        // before the preview opens.
        Map item = (Map) adapter.getData().get(currentPosition);
        String subTitleType = item.get("subTitleType") == null ? "0" : item.get("subTitleType").toString();
        String infoId = item.get("infoId") == null ? "" : item.get("infoId").toString();
        // Type "0", or a missing type, opens the preview at once without subtitles. Any other type
        // with a non-empty infoId requests subtitles, and the reply comes back as Handler case 2.
        if ("0".equals(subTitleType)) {
            showPreview(videoId,sponsorId,currentPosition, null);         //配音字幕展示不全
        } else {
            if (TextUtils.isEmpty(infoId)) {
                showPreview(videoId,sponsorId,currentPosition, null);
            } else {
                ApiRequests.loadSubTitles(handler, infoId, 2);     //配音字幕展示全部
            }
        }
    }

    /**
     * 点击分享按钮，弹出对话框
     * @param position
     */
    private void showShareMenu(int position) {
        clickedPosition=position;
        OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
        operatePopupWindow.setTitle("分享到");
        operatePopupWindow.setOperateListener(operateItem -> handleShareAction(operateItem.getId()));
        operatePopupWindow.show(recyclerView);
    }


    /**
     * 配音活动页面显示视频播放
     * @param videoId
     * @param sponsorId
     * @param posistion
     * @param subTitleList 全部的字幕列表
     */
    private void showPreview(String videoId, String sponsorId, int posistion, List<DubEntity> subTitleList) {
        if(adapter==null){
            return;
        }
        // Returns early while no adapter exists, because the row data comes from it.
        Map item = (Map) adapter.getData().get(posistion);
        String userId = item.get("userId") == null ? "" : item.get("userId").toString();
        String curUserId = SettingUtil.getUserInfo(MyApplication.getContext()).getUserid();
        String joinId = item.get("joinId") == null ? "" : item.get("joinId").toString();
        String signature = item.get("signature") == null ? "" : item.get("signature").toString();
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String avatarUrl = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String levelIcon = item.get("levelIcon") == null ? "" : item.get("levelIcon").toString();
        String remark = item.get("remark") == null ? "" : item.get("remark").toString();

        PreviewUserInfo userInfo = new PreviewUserInfo(curUserId, avatarUrl, userName, levelIcon, signature, remark);
        VideoPreviewView previewView = new VideoPreviewView(context, videoId, sponsorId, userInfo);
        // The dub button is hidden when the row belongs to the logged-in user or when the row
        // already has a joinId. It is shown only for other users' rows with an empty joinId.
        if (!TextUtils.isEmpty(curUserId) && curUserId.equals(userId)) {
            previewView.setBtnViewVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(joinId)) {
                previewView.setBtnViewVisibility(View.VISIBLE);
            } else {
                previewView.setBtnViewVisibility(View.GONE);
            }
        }
        previewView.initPlayView();
        // The preview's button leads to startDub for the same row position.
        previewView.setListener(() -> startDub(posistion));
        // Each DubEntity becomes a DiySubTitle built from its begin time, end time and text.
        // Without a list, the preview starts with no subtitles.
        if (subTitleList != null) {
            List<DiySubTitle> list=new ArrayList<>();
            for (DubEntity data : subTitleList) {
                list.add(new DiySubTitle(data.getBeginTime(), data.getEndTime(), data.getSubTitleContent()));
            }
            previewView.startPreview(recyclerView, list);
        } else {
            previewView.startPreview(recyclerView);
        }
    }

    /**
     * 申请录音权限后进入配音页面
     * @param position
     */
    private void startDub(int position) {
        // Reads videoId and sponsorId again from the row itself, not from the fields stored by
        // onDubItemClick.
        Map item = (Map) adapter.getData().get(position);
        String videoId = item.get("videoId") == null ? "" : item.get("videoId").toString();
        String sponsorId = item.get("sponsorId") == null ? "" : item.get("sponsorId").toString();
        Bundle args = new Bundle();
        args.putString("videoId", videoId);
        args.putString("sponsorId", sponsorId);
        // dubType 3 is the value this screen passes to DubActivity.
        args.putInt("dubType", 3);
        Intent intent = DubActivity.createIntent(context, args);
        // When applyRecordAudioPower returns true, the activity starts at once. Otherwise the
        // callback starts it once permission is granted, or shows the permission dialog if it is
        // denied.
        if (GeneralUtils.applyRecordAudioPower(context, context.getResources().getString(R.string.permission_record_audio), new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(context, context.getResources().getString(R.string.permission_record_audio));
            }
        })) {
            context.startActivity(intent);
        }
    }

    /**
     * 性别弹出框
     */
    private void initSexPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.listview_layout, null);
        ListView dataList = contentView.findViewById(R.id.id_listview);
        // The array position is used directly as the sex value, so position 0 clears the filter.
        final String[] types = getResources().getStringArray(R.array.sort_sex);
        sexAdapter = new TypeNameAdapter(context, types);
        dataList.setAdapter(sexAdapter);
        //设置popup

        sexPopup = new PopupWindow(contentView, DensityUtil.getDisplayWidth(context) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        sexPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        sexPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sexPopup.setFocusable(true);
        sexPopup.setBackgroundDrawable(new ColorDrawable(0));


        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label always follows the tap, but a reload happens only when the position
                // differs from the current sex.
                sexText.setText(types[position]);
                if(position!=sex){
                    sexAdapter.setSelectedPosition(position);
                    sex=position;
                    pageNo=1;
                    showLoadingDialog();
                    loadDubList(false);
                }
                sexPopup.dismiss();
            }
        });
    }


    /**
     * 排序弹出框
     */
    private void initOrderPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.listview_layout, null);
        ListView dataList = contentView.findViewById(R.id.id_listview);
        // The array position is used directly as the order value sent to the server.
        final String[] types = getResources().getStringArray(R.array.sort_order);
        orderAdapter = new TypeNameAdapter(context, types);
        dataList.setAdapter(orderAdapter);
        //设置popup
        orderPopup = new PopupWindow(contentView, DensityUtil.getDisplayWidth(context) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        orderPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        orderPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        orderPopup.setFocusable(true);
        orderPopup.setBackgroundDrawable(new ColorDrawable(0));


        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                orderText.setText(types[position]);
                // Choosing the current order again only closes the popup; any other choice resets
                // to page 1 and reloads with the loading dialog.
                if(position!=order){
                    orderAdapter.setSelectedPosition(position);
                    orderAdapter.setSelectedPosition(position);
                    order=position;
                    pageNo=1;
                    showLoadingDialog();
                    loadDubList(false);
                }
                orderPopup.dismiss();
            }
        });
    }

    /**
     * 类型弹出框
     */
    private void initTypePopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.listview_layout, null);
        ListView dataList = contentView.findViewById(R.id.id_listview);
        // Built over typeList, whose first entry is the inserted "all" item, so position 0 starts
        // selected.
        typeAdapter = new TypeNameAdapter(context, typeList);
        typeAdapter.setSelectedPosition(0);
        dataList.setAdapter(typeAdapter);
        //设置popup
        typePopup = new PopupWindow(contentView, DensityUtil.getDisplayWidth(context) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        typePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        typePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        typePopup.setFocusable(true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());

        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map mapItem=(Map)typeList.get(position);
                String itemName=mapItem.get("type_name")==null?"":mapItem.get("type_name").toString();
                // A missing type_id counts as -1, the same as "all".
                int itemId=mapItem.get("type_id")==null?-1:(Integer)mapItem.get("type_id");
                // A reload happens only when the chosen id differs from typeId. The label is set
                // afterwards in every case.
                if(itemId!=typeId){
                    typeAdapter.setSelectedPosition(position);
                    typeId=itemId;
                    pageNo=1;
                    showLoadingDialog();
                    loadDubList(false);
                }
                typeText.setText(itemName);
                typePopup.dismiss();
            }
        });
    }

    //分享行为具体实现
    private void handleShareAction(int id) {
        // Sharing needs both the adapter and the host activity.
        if(adapter==null||getActivity()==null){
            return;
        }
        // Id 1 opens FansSelectActivity with a share message built from the row, and id 2 opens
        // ShareChooseListActivity. Both require a logged-in user; otherwise the login popup is
        // shown.
        if (id == 1) {
            if(!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())){
                // A null result from getDataForPosition skips the share silently.
                Map<String, Object> dubInfo =(Map<String, Object>) adapter.getDataForPosition(clickedPosition);
                if(dubInfo!=null){
                    FansSelectActivity.startShare(context, "选择分享",true, TIMSendMessageUtils.getShareDubJoinMessage(dubInfo),false, "");
                }
            }else {
                showLoginDialog();
            }
        } else if (id == 2) {
            if(!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())){
                Map<String, Object> dubInfo =(Map<String, Object>) adapter.getDataForPosition(clickedPosition);
                if(dubInfo!=null){
                    startActivity(ShareChooseListActivity.createShareIntent(context,true,TIMSendMessageUtils.getShareDubJoinMessage(dubInfo)));
                }
            }else {
                showLoginDialog();
            }

        }
    }

    private void showLoginDialog() {
        // The login popup is anchored to the list view.
        LoginPopupWindow window = new LoginPopupWindow(getActivity());
        window.show(recyclerView);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCombineListEvent(RefreshCombineListEvent event) {
        // External refresh requests reload page one without the loading dialog, and the reply
        // replaces the current rows.
        pageNo=1;
        loadDubList(false);
    }
}
