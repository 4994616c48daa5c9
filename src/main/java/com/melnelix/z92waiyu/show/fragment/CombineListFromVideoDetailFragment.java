/*
 * Shows one tab of dubs that can be joined for a video: a paged list loaded from the server, or a
 * list handed in beforehand, with share and preview actions on each row. Loading starts the first
 * time the tab becomes visible. Requests post their replies to a single Handler, which dispatches
 * by message code to the list, error and subtitle handlers. Paging state is pageNo plus
 * loadedPageNo, and a page of 15 rows decides whether load-more stays on. A row preview may first
 * fetch subtitles, so the clicked path and index are kept in fields until the reply arrives.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiRequests;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.show.activity.CombineListFormVideoDetailActivity;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.adapter.CombineListForVideoDetailAdapter;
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
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class CombineListFromVideoDetailFragment extends ViewPagerFragment {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Built from the first list shown and reused after that; shareDub, showVideoPreview and
     * updateLoadState skip their adapter work while it is null.
     */
    private CombineListForVideoDetailAdapter adapter;

    private String videoId;
    private String ruleId;
    private String ruleName;
    private String ruleSex;
    private String videoName;
    private String coverPath;

    /**
     * Row chosen for sharing; set in showShareWindow and read later by shareDub once an option is
     * picked.
     */
    private int position;

    private PageLoadingView loadingView;
    private FrameLayout container;
    /**
     * List supplied through setDataList before the tab is first shown; when set, it is displayed
     * instead of requesting page one.
     */
    private List dataList;
    private String previewPath;       //预览视频地址
    private int selectedIndex;      //预览的下标
    private int argIndex;      //页面的下标

    /**
     * 用于设置数据
     */
    public void setDataList(List dataList){
        // Takes effect only if called before the first visible change, since
        // onFragmentVisibleChange reads it just that once.
        this.dataList = dataList;
    }

    /**
     * 分享点击监听
     */
    private void showShareWindow(int position) {
        // Stored because the popup's listener reports only the chosen option, not the row.
        this.position = position;
        final OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
        operatePopupWindow.setTitle("分享到");
        operatePopupWindow.setOperateListener((item) -> onShareItemClick(item));
        operatePopupWindow.show(recyclerView);
    }

    /**
     * 分享选项点击
     */
    private void onShareItemClick(OperateItem item) {
        // The option id picks the share route in shareDub: ids 1 and 2 are handled, and any other
        // id does nothing.
        shareDub(item.getId());
    }


    /**
     * 预览点击监听
     * @param previewPath    预览视频地址
     * @param coverPath   预览视频封面地址
     * @param position      预览的下标
     */
    private void onItemPreviewClick(String previewPath, String coverPath, int position) {
        // Kept in fields because the subtitle path finishes in the handler, which has no access to
        // these arguments.
        this.previewPath = previewPath;
        this.selectedIndex = position;
        //显示视频预览弹框
        Map map = (Map) adapter.getData().get(this.selectedIndex);
        // A missing subTitleType counts as "0" and a missing infoId as empty; either case opens
        // the preview at once with no subtitles.
        String subTitleType = map.get("subTitleType") == null ? "0" : map.get("subTitleType").toString();
        String infoId = map.get("infoId") == null ? "" : map.get("infoId").toString();
        if ("0".equals(subTitleType)) {
            showVideoPreview(this.previewPath, videoName, this.selectedIndex, null);
        } else {
            if (TextUtils.isEmpty(infoId)) {
                showVideoPreview(this.previewPath, videoName, this.selectedIndex, null);
            } else {
                // The reply is handled by the handler below as REQUEST_SUB_TITLE, which then opens
                // the preview.
                ApiRequests.loadSubTitles(handler, infoId, REQUEST_SUB_TITLE);
            }
        }
    }

    /**
     * 显示预览框
     */
    private void showVideoPreview(String previewPath, String videoName, int position, List<DubEntity> dubEntityList) {
        // Needs both row data and a context; if the adapter is not built yet or the fragment is
        // detached, such as when a subtitle reply comes late, nothing is shown.
        if (adapter != null && getContext() != null) {
            Map map = (Map) adapter.getData().get(position);
            String sponsorUserId = map.get("userId") == null ? "" : map.get("userId").toString();
            String userId = SettingUtil.getUserInfo(MyApplication.getContext()).getUserid();
            String joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();
            String signature = map.get("signature") == null ? "" : map.get("signature").toString();
            String userName = map.get("userName") == null ? "" : map.get("userName").toString();
            String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
            String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
            String remark = map.get("remark") == null ? "" : map.get("remark").toString();
            PreviewUserInfo userInfo = new PreviewUserInfo(sponsorUserId, headPicture, userName, levelIcon, signature, remark);
            VideoPreviewView videoPreviewView = new VideoPreviewView(getContext(), previewPath, videoName, userInfo);
            // The join button is hidden when the signed-in user started this dub; for anyone else
            // it shows only when the row has no joinId.
            if (!TextUtils.isEmpty(userId) && userId.equals(sponsorUserId)) {
                videoPreviewView.setBtnViewVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(joinId)) {
                    videoPreviewView.setBtnViewVisibility(View.VISIBLE);
                } else {
                    videoPreviewView.setBtnViewVisibility(View.GONE);
                }
            }
            videoPreviewView.initPlayView();
            // Joining from the preview opens the dub screen for the same row.
            videoPreviewView.setListener(() -> startDub(position));
            // Each subtitle entity becomes a player subtitle with the same begin time, end time
            // and text, in list order.
            if (dubEntityList != null) {
                List<DiySubTitle> diySubTitleList = new ArrayList<>();
                for (DubEntity dubEntity : dubEntityList) {
                    DiySubTitle diySubTitle = new DiySubTitle(dubEntity.getBeginTime(), dubEntity.getEndTime(), dubEntity.getSubTitleContent());
                    diySubTitleList.add(diySubTitle);
                }
                videoPreviewView.startPreview(recyclerView, diySubTitleList);
            } else {
                videoPreviewView.startPreview(recyclerView);
            }
        }
    }

    /**
     * Message codes carried in msg.what; REQUEST_DUB_SPRONSOR and REQUEST_SUB_TITLE are passed to
     * the request helpers, so their replies come back to the handler below.
     */
    private static final int REQUEST_FAIL = -1;                               //请求失败
    private static final int REQUEST_ERROR = 0;                               //系统错误
    private static final int REQUEST_DUB_SPRONSOR = 1;                      //配音列表
    private static final int REQUEST_SUB_TITLE = 2;//根据ID查询字幕信息
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    // Ends the pull-to-refresh spinner, then hands the failure code in arg1 to the
                    // manager together with the loading view.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    //显示网络请求提示
                    NetRequestFailManager requestFailManager = new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // A failed load-more comes here, as it is sent without the failure page. pageNo
                // goes back to the last page that loaded, so the next load-more asks again.
                case REQUEST_ERROR:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    pageNo = loadedPageNo;
                    ToastUtil.showToast(2131755843);
                    break;
                case REQUEST_DUB_SPRONSOR:
                    // The reply body arrives in msg.obj as text.
                    handleDubResponse(msg.obj.toString());
                    break;
                case REQUEST_SUB_TITLE:
                    ApiResponse results = new ApiResponse(msg.obj.toString());
                    // On success, an empty or missing subtitle list still opens the preview, just
                    // without subtitles; a login or other failure shows a toast and opens no
                    // preview.
                    if (ApiResponse.SUCCESS.equals(results.getStatus())) {
                        List<Map> mapList = results.getList();
                        if (mapList == null || mapList.isEmpty()) {
                            //显示视频预览弹框
                            showVideoPreview(previewPath, videoName, selectedIndex, null);
                        } else {
                            Gson gson = new Gson();
                            // Gson round-trips the list of maps through JSON to bind each entry
                            // onto a DubEntity by field name.
                            List<DubEntity> dubEntityList = gson.fromJson(gson.toJson(mapList), new TypeToken<List<DubEntity>>() {
                            }.getType());
                            //显示视频预览弹框
                            showVideoPreview(previewPath, videoName, selectedIndex, dubEntityList);
                        }
                    } else if (ApiResponse.NEED_LOGIN.equals(results.getStatus())) {
                        ToastUtil.showToast(2131756232);
                    } else {
                        ToastUtil.showToast(2131755510);
                    }
                    break;
            }
        }
    };


    /**
     * 打开配音界面
     */
    private void startDub(int position) {
        // The row's sponsorId goes to the dub screen with dubType 3 and this fragment's videoId; a
        // missing sponsorId becomes empty.
        Map<String, Object> map = (Map<String, Object>) adapter.getData().get(position);
        String sponsorId = (map.get("sponsorId") == null ? "" : map.get("sponsorId").toString());
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", sponsorId);
        bundle.putInt("dubType", 3);
        final Intent dubIntent = DubActivity.createIntent(getContext(), bundle);
        // The dub screen needs the record-audio permission. When this call returns true, the
        // intent is started right below; otherwise the callback starts it on grant or shows the
        // permission dialog on denial.
        boolean applyPower = GeneralUtils.applyRecordAudioPower(getContext(), getContext().getResources().getString(2131755369), new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                getContext().startActivity(dubIntent);
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(getContext(), getContext().getResources().getString(2131755369));
            }
        });
        if (applyPower) {
            getContext().startActivity(dubIntent);
        }
    }

    /**
     * index is the tab position, later passed back to the host activity so it can put the total
     * row count in that tab's title.
     */
    public static CombineListFromVideoDetailFragment newInstance(String videoId,String ruleId, String videoName, String coverPath,int index) {
        Bundle bundle = new Bundle();
        CombineListFromVideoDetailFragment fragment = new CombineListFromVideoDetailFragment();
        bundle.putString("videoId", videoId);
        bundle.putString("videoName", videoName);
        bundle.putString("coverPath", coverPath);
        bundle.putString("ruleId", ruleId);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 显示加载中...
     */
    private void showLoading(){
        // The loading view is created once and added to the container; later calls restart the
        // same view until hideLoading removes it.
        if (getContext() == null){
            return;
        }
        if (loadingView == null){
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            container.addView(loadingView);
        }else {
            loadingView.startLoading();
        }
    }

    /**
     * 隐藏加载中...
     */
    private void hideLoading(){
        // Removes and clears the loading view so the next showLoading builds a fresh one; it needs
        // the root view to find the container.
        if (loadingView != null && getView() != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            final FrameLayout container = (FrameLayout) getView().findViewById(R.id.fragment_container);
            container.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * 初始化页面
     */
    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        container = (FrameLayout)view.findViewById(R.id.fragment_container);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ruleName and ruleSex are read when present in the arguments and are used only to fill
        // share messages.
        if (getArguments() != null) {
            videoId = getArguments().getString("videoId");
            coverPath = getArguments().getString("coverPath");
            videoName = getArguments().getString("videoName");
            ruleName = getArguments().getString("ruleName");
            ruleSex = getArguments().getString("ruleSex");
            ruleId = getArguments().getString("ruleId");
            argIndex = getArguments().getInt("index");
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView already exists it is returned as is, so the layout, views and refresh
        // listener are set up once per rootView.
        if (rootView == null) {
            rootView = inflater.inflate(2131493184, container, false);
            //初始化控件
            initView(rootView);
            //设置监听
            setRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops and detaches any loading view still showing.
        hideLoading();
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // needLoad lets the first load run only the first time the tab becomes visible; later
        // visibility changes do nothing here.
        if (needLoad && isVisible){
            needLoad = false;
            showLoading();
            // A preset list skips the network, and load-more state is set from its size alone.
            if (dataList != null){
                showDubList(dataList);
                updateLoadState(dataList.size());
                return;
            }
            requestDubList();
        }
    }

    /**
     * 请求配音列表
     */
    private void requestDubList(){
        // Asks for pageNo with 15 rows per page; the boolean argument is true only for page one.
        // Any exception while building or sending is printed, and no request goes out.
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("ruleId",ruleId);
            request.put("videoId",videoId);
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 15);
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(), "https://api.dubapp.example/api/app/vshowJoin/selectDubSpronsorByVideoId", handler, REQUEST_DUB_SPRONSOR, pageNo == 1,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page to request next; loadedPageNo is the last page that came back successfully, and
     * REQUEST_ERROR restores pageNo from it.
     */
    private int pageNo = 1;
    private int loadedPageNo = 1;      //最后加载成功的页
    private boolean needLoad = true;
    /**
     * 显示配音列表
     */
    private void showDubList(List mapList){
        // The first call builds the adapter and sets up the RecyclerView once; later calls, such
        // as after a pull-to-refresh, replace the adapter's data instead.
        if(adapter == null) {
            adapter = new CombineListForVideoDetailAdapter(getContext(), mapList, videoId);
            adapter.setClickListener((position) -> showShareWindow(position));
            adapter.setPlayListener((previewPath, coverPath, position) -> onItemPreviewClick(previewPath, coverPath, position));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // 8 dp spacing between rows, converted to pixels for this screen.
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setmData(mapList);
        }
        updateLoadState(mapList.size());
    }

    /**
     * 处理配音列表请求结果
     */
    private void handleDubResponse(String responseStr){
        // A reply arriving after the fragment is detached is dropped.
        if (getContext() == null){
            return;
        }
        ApiResponse results = new ApiResponse(responseStr);
        if (ApiResponse.SUCCESS.equals(results.getStatus())) {
            // Recorded before the rows are handled, so a later failed load-more can fall back to
            // this page.
            loadedPageNo = pageNo;
            List<Map<String, Object>> mapList = results.getList() == null ? new ArrayList<>() : results.getList();
            // rowsall is the server's total row count; the tab title is updated with it only on
            // page one and only when the host is CombineListFormVideoDetailActivity.
            int totalSize = (int) results.get("rowsall");
            // Page one replaces the list; later pages append, and load-more state follows the size
            // of just the new page.
            if(pageNo == 1) {
                showDubList(mapList);
                if (getContext() instanceof CombineListFormVideoDetailActivity){
                    CombineListFormVideoDetailActivity detailActivity = (CombineListFormVideoDetailActivity)getContext();
                    detailActivity.updateTabTitle(argIndex,totalSize);
                }
            } else {
                if(adapter != null) {
                    adapter.addAll(mapList);
                }
                updateLoadState(mapList.size());
            }
        } else if (ApiResponse.NEED_LOGIN.equals(results.getStatus())) {
            //弹出登录窗口
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            // An expired session on the list request asks the user to log in, anchored on the
            // list.
            loginPopupWindow.show(recyclerView);
        } else {
            // Any other status shows the server's message.
            ToastUtil.showLongToast(results.getMessage());
        }
    }

    /**
     * 更新加载更多状态
     */
    private void updateLoadState(int count){
        // A page of 15 or more rows keeps load-more on and automatic; a shorter page marks the
        // end, so load-more stops and the adapter shows its bottom view. Example: a page of 15
        // rows keeps paging, while a page of 7 rows stops it.
        if(refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            refreshLayout.setEnableLoadmore(count >= 15);
            refreshLayout.setAutoLoadMore(count >= 15);
        }
        if(adapter != null) {
            adapter.showBottomView(count < 15);
        }
        // With no rows, the loading view, if still present, turns into the empty-state view
        // instead of being removed; any rows hide it.
        if (count == 0){
            if (loadingView != null){
                loadingView.showNoContentView(true,-1,"暂无待合配数据!");
            }
        }else {
            hideLoading();
        }
    }

    /**
     * 分享配音
     */
    private void shareDub(int type) {
        // Needs both row data and a host activity.
        if (adapter == null || getActivity() == null) {
            return;
        }
        // Both routes require a signed-in user and add the video and rule fields to the row map
        // before building the share message. Route 1 goes through FansSelectActivity and route 2
        // through ShareChooseListActivity.
        if (type == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                // Uses the row saved by showShareWindow; a null map means nothing is shared.
                Map<String, Object> map = (Map<String, Object>) adapter.getDataForPosition(this.position);
                if (map != null) {
                    map.put("videoId",videoId);
                    map.put("videoName",videoName);
                    map.put("coverPath",coverPath);
                    map.put("ruleName",ruleName);
                    map.put("ruleSex",ruleSex);
                    FansSelectActivity.startShare(getContext(), "选择分享", true, TIMSendMessageUtils.getShareDubJoinMessage(map), false, "");
                }
            } else {
                showLoginPopup();
            }

        } else if (type == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())) {
                Map<String, Object> map = (Map<String, Object>) adapter.getDataForPosition(this.position);
                if (map != null) {
                    map.put("videoId",videoId);
                    map.put("videoName",videoName);
                    map.put("coverPath",coverPath);
                    map.put("ruleName",ruleName);
                    map.put("ruleSex",ruleSex);
                    startActivity(ShareChooseListActivity.createShareIntent(getContext(), true, TIMSendMessageUtils.getShareDubJoinMessage(map)));
                }
            } else {
                showLoginPopup();
            }
        }
    }

    /**
     * 未登录提示登录弹框
     */
    private void showLoginPopup() {
        //弹出登录窗口
        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());

        loginPopupWindow.show(recyclerView);
    }

    /**
     * 设置刷新监听
     */
    private void setRefreshListener(){
        // Pull-to-refresh restarts from page one; load-more advances the page before requesting.
        // Example: after pages 1 and 2 load, load-more asks for page 3; if that fails, pageNo
        // returns to 2 and the next load-more asks for page 3 again.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                pageNo ++;
                requestDubList();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                pageNo = 1;
                requestDubList();
            }

        });
    }
}
