/*
 * Shows a paged two-column grid of dub videos and albums, with filter grids in a header, and lets
 * the user preview items and move on once something is selected. Every query goes through
 * searchVideo, which posts a JSON body and passes messageHandler a request code. handleMessage
 * routes each reply by that code: 5 builds the list, the filter grids and the adapters once; 6
 * replaces the list and labels after a category click; 3 replaces the list after a content type or
 * label click; 4 appends a page; 0 reports failure. pageNo, loadingMore, contentType, typeId and
 * labelId are shared state that the listeners reset before each query. Selections live in
 * TaskSelectVideoUtil.videoList, and VideoSelectEvent messages refresh the checkmarks and the next
 * button's color.
 */
package com.melnelix.z92waiyu.competition.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.base.event.VideoSelectEvent;
import com.melnelix.z92waiyu.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.z92waiyu.competition.activity.VideoSelectComfirmActivity;
import com.melnelix.z92waiyu.competition.adapter.DubVideoSelectRcvAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.NotScrollGridView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.TypeLabelAdapter;

import listener.ItemClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

/**
 * 配音视频
 */
public class DubSelectFragment extends BaseFragment implements View.OnClickListener {
    public RelativeLayout backLayout;
    public LinearLayout searchLayout;
    public TextView nextButton;
    public ImageView backIcon;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView videoRecyclerView;
    /**
     * Null until the first code 5 reply arrives; handleVideoList only builds the adapters and
     * header while it is null, so any later code 5 reply is ignored.
     */
    public List<Map<String,Object>> videoList;
    public DubVideoSelectRcvAdapter videoAdapter;
    public NotScrollGridView contentTypeGrid; //内容分类
    //顶部分类列表
    public NotScrollGridView categoryGrid;
    public TextView labelTitle;
    public NotScrollGridView labelGrid;
    public TypeLabelAdapter categoryAdapter;
    public TypeLabelAdapter labelAdapter;
    public TypeLabelAdapter contentTypeAdapter;
    public LoadingMoreDialog loadingDialog;
    //recyclerview 的头部布局
    public View headerView;
    public List<Map<String, Object>> typeList;
    /**
     * Backs labelGrid; its first entry is the "全部" item with an empty labelId, so position 0 means
     * no label filter.
     */
    public List<Map<String, Object>> labelList;
    /**
     * The two fixed content types shown in contentTypeGrid; their typeId values become
     * contentType.
     */
    public List<Map<String, Object>> typeOptions;
    /**
     * msg.what is the requestCode given to searchVideo, or 0, which is handled as a failed
     * request.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissing the dialog and stopping both refresh animations before the switch means
            // every reply ends the loading state, whatever its code.
            dismissLoadingDialog();
            if (refreshLayout!=null){
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            String para = "";
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(2131755510);
                    // Only a load-more raised pageNo, so only then is it rolled back; e.g. a
                    // failed request for page 3 returns pageNo to 2, and the next scroll asks for
                    // page 3 again.
                    if (loadingMore) {
                        pageNo -= 1;
                    }
                    loadingMore = false;
                    break;
                case 3:
                    // Codes 3 to 6 call toString on msg.obj, so these replies must carry an object
                    // holding the raw response text.
                    para = msg.obj.toString();
                    handleFilterResult(para);
                    break;
                case 4:
                    para = msg.obj.toString();
                    handleLoadMore(para);
                    break;
                case 5: //获取视频列表
                    para = msg.obj.toString();
                    handleVideoList(para);
                    break;
                case 6: //列表搜索
                    para = msg.obj.toString();
                    handleCategoryResult(para);
                    break;
            }
        }
    };
    public int pageNo = 1;
    /**
     * Sent as "type" in every request and switched by contentTypeGrid; position 0 of typeOptions
     * ("set") matches this default.
     */
    public String contentType= "set";//set：专辑，video：单个视频
    /**
     * Only the values "9" and "6" make a reply's labels visible, in both handleVideoList and
     * handleCategoryResult.
     */
    public String typeId = "1";
    /**
     * handleVideoList sets this to "" after the first load, and searchVideo leaves labelId out of
     * the request when it is empty.
     */
    public String labelId = "1";
    /**
     * Keeps onLoadMore from starting a second page request while one is pending; cleared by
     * handleLoadMore, by failure code 0 and by each filter click.
     */
    public boolean loadingMore = false;

    public DubSelectFragment() {
        // Required empty public constructor
    }
    public static DubSelectFragment newInstance() {
        return new DubSelectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach the fragment for its whole
        // life, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(2131493198, container, false);
        initView(view);
        setListener();
        // First query: page 1, 18 rows, no label, queryData true (sent as 0), code 5 and a visible
        // dialog; the reply builds the adapters in handleVideoList.
        searchVideo(pageNo,18, contentType,typeId,null,null, null,null,true,5, true);
        return view;
    }

    /**
     * Finds views in the fragment layout and in a separate header layout; the header grids get
     * their adapters later, in handleVideoList.
     */
    public final void initView(View view) {
        Context context = getContext();
        if(context == null){
            return;
        }
        backLayout = view.findViewById(R.id.layout_back);
        backIcon = view.findViewById(R.id.icon_back);
        TextView titleTextView = view.findViewById(R.id.tv_title);
        nextButton = view.findViewById(R.id.tv_videoSelectConfirm);
        searchLayout = view.findViewById(R.id.layout_search);

        videoRecyclerView = view.findViewById(R.id.rv_videoSelect);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);

        headerView = View.inflate(context, 2131493366, null);
        //顶部几个列表分类
        contentTypeGrid = headerView.findViewById(R.id.nsgv_contentType);
        categoryGrid = headerView.findViewById(R.id.nsgv_category);
        labelGrid = headerView.findViewById(R.id.nsgv_label);
        labelTitle = headerView.findViewById(R.id.tv_label);

        titleTextView.setText("设置比赛视频");
        nextButton.setText("下一步");
        // Same test as in onVideoSelectEvent: the button's color shows whether TaskSelectVideoUtil
        // already holds selections.
        if (TaskSelectVideoUtil.videoList.size()>0){
            nextButton.setTextColor(getResources().getColor(2131099690));
        }else {
            nextButton.setTextColor(getResources().getColor(2131099953));
        }

        ((SimpleItemAnimator)videoRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false); //防闪烁
    }
    /**
     * 控件点击事件
     */
    public final void setListener(){
        backLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo is raised before the request, e.g. from 1 to 2 after the first page; the
                // current labelId is sent so paging stays inside the active filter.
                if (!loadingMore){
                    loadingMore = true;
                    pageNo += 1;
                    searchVideo(pageNo,18, contentType,typeId,labelId,null,
                            null,null,true,4, false);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Only calls super, so pulling down does not reload the list.
                super.onRefresh(refreshLayout);
            }
        });
    }
    /**
     * 更多数据返回
     */
    public final void handleLoadMore(String para){
        ApiResponse res = new ApiResponse(para);
        if (ApiResponse.SUCCESS.equals(res.getCode())){
            // A missing list counts as empty, which shows the no-more-data toast and turns paging
            // off below.
            List<Map<String, Object>> list = res.getList()==null ? new ArrayList<>() : res.getList();
            if(list.size()>0){
                if (videoAdapter!=null) {
                    videoAdapter.addAll(list);
                }
            }else{
                ToastUtil.showToast("没有更多数据了~");
            }
            // Load-more stays on only while pages come back full: 18 rows keeps it on, 7 rows
            // turns it off, so a short page ends paging.
            refreshLayout.setEnableLoadmore(list.size()>=18);
            refreshLayout.setAutoLoadMore(list.size()>=18);
        }else{
            ToastUtil.showToast("分页加载失败~");
            // Undoes the increment from onLoadMore so the same page is asked for again.
            pageNo -= 1;
        }
        loadingMore = false;
    }
    /**
     * 获取视频列表
     */
    @SuppressWarnings("unchecked")
    public final synchronized void handleVideoList(String para){
        // Without a context the reply is dropped and videoList stays null, so a later code 5 reply
        // can still build the UI.
        Context context = getContext();
        if (context == null) {
            return;
        }
        ApiResponse res = new ApiResponse(para);
        if (videoList==null){
            videoList = res.getList()==null ? new ArrayList<>() : res.getList();
            initAdapter(); // 初始化适配器
            typeList = new ArrayList<>();
            labelList = new ArrayList<>();

            // 只有分类 9 和 6 显示标签
            if("9".equals(typeId) || "6".equals(typeId)){
                Map<String, Object> labelMap = new HashMap<>();
                labelMap.put("labelName", "全部");
                labelMap.put("labelId", "");
                labelList.add(labelMap);

                // 获取标签列表
                List<Map<String, Object>> remoteLabelList = res.get("labelList")==null ? new ArrayList<>() : (List<Map<String, Object>>) res.get("labelList");
                labelList.addAll(remoteLabelList);

                labelGrid.setVisibility(View.VISIBLE);
                labelTitle.setVisibility(View.VISIBLE);
            }else{
                labelGrid.setVisibility(View.GONE);
                labelTitle.setVisibility(View.GONE);
            }
            //子分类
            List<Map<String, Object>> remoteList = res.get("typeList")==null ? new ArrayList<>() : (List<Map<String, Object>>) res.get("typeList");
            typeList.addAll(remoteList);

            // The category grid allows multi-select; clicks on it call setSelection(position,
            // false) rather than setSelectedPosition.
            categoryAdapter = new TypeLabelAdapter(context, typeList, "type");
            categoryGrid.setAdapter(categoryAdapter);
            categoryAdapter.setMultiSelect(true);

            // 创建适配器
            labelAdapter = new TypeLabelAdapter(context, labelList, "label");
            labelGrid.setAdapter(labelAdapter);

            // The list is new, so the size check always passes and both fixed entries are added:
            // position 0 "专辑" with "set" and position 1 "单个视频" with "video".
            typeOptions = new ArrayList<>();
            if(typeOptions.size()==0){
                for (int i = 0; i < 2; i++) {
                    Map<String,Object> temp = new HashMap<>();
                    if(i==0){
                        temp.put("typeName","专辑");
                        temp.put("typeId","set");
                    }else{
                        temp.put("typeName","单个视频");
                        temp.put("typeId","video");
                    }
                    typeOptions.add(temp);
                }
            }
            //内容分类
            contentTypeAdapter = new TypeLabelAdapter(context, typeOptions, "type");
            contentTypeGrid.setAdapter(contentTypeAdapter);
            // Position 0 is preselected to match the default contentType "set".
            contentTypeAdapter.setSelectedPosition(0);

            contentTypeAdapter.setItemListener(new ItemClickListener() {
                @Override
                public void onClick(int position) {
                    contentTypeAdapter.setSelectedPosition(position);
                    contentTypeAdapter.notifyDataSetChanged();
                    if (typeOptions!=null){
                        Map<String, Object> itemMap = typeOptions.get(position);
                        // The local typeId shadows the field, which is why the request below names
                        // the field through DubSelectFragment.this.
                        String typeId = GeneralUtils.getStringV(itemMap,"type_id","typeId");
                        contentType = typeId;
                        // A content type click restarts at page 1 and reruns the search with code
                        // 3 and queryData false, keeping category and label; handleFilterResult
                        // replaces the list.
                        pageNo = 1;
                        loadingMore = false;
                        searchVideo(pageNo,18, contentType,DubSelectFragment.this.typeId,
                                labelId, "",
                                "",null,false,3, true);
                    }
                }
            });
            //顶部的分类的适配器
            categoryAdapter.setItemListener(new ItemClickListener() {
                @Override
                public void onClick(int position) {
                    categoryAdapter.setSelection(position, false);
                    categoryAdapter.notifyDataSetChanged();
                    if (typeList!=null){
                        Map<String, Object> itemMap = typeList.get(position);
                        String typeId = GeneralUtils.getStringV(itemMap,"type_id","typeId");
                        DubSelectFragment.this.typeId = typeId;
                        pageNo = 1;
                        // Clearing labelId keeps the previous category's label from filtering the
                        // new one; code 6 sends the reply to handleCategoryResult, which also
                        // rebuilds the label grid.
                        labelId = "";
                        loadingMore = false;
                        searchVideo(pageNo,18, contentType,DubSelectFragment.this.typeId,
                                null, "",
                                "",null,true,6, true);
                    }
                }
            });
            //顶部的适配器，标签的
            labelAdapter.setItemListener(new ItemClickListener() {
                @Override
                public void onClick(int position) {
                    labelAdapter.setSelectedPosition(position);
                    labelAdapter.notifyDataSetChanged();

                    // Choosing the "全部" entry at position 0 gives an empty labelId, so searchVideo
                    // sends no labelId.
                    Map<String, Object> itemMap = labelList.get(position);
                    String label = GeneralUtils.getStringV(itemMap,"label_id","labelId");
                    labelId = label;
                    pageNo = 1;
                    loadingMore = false;
                    searchVideo(pageNo,18, contentType,DubSelectFragment.this.typeId,
                            labelId, "",
                            "",null,false,3, true);
                }
            });
            // The header is attached only after its grids have adapters; labelId is set to "" so
            // later requests carry no label until one is picked, matching "全部".
            videoAdapter.setHeader(headerView);
            labelId = ""; // 默认全部标签
        }
    }
    /**
     * Must run after videoList is set, as handleVideoList does; load-more starts enabled only if
     * the first page was full (18 rows).
     */
    public final void initAdapter(){
        refreshLayout.setEnableLoadmore(videoList.size()>=18);
        refreshLayout.setAutoLoadMore(videoList.size()>=18);

        videoAdapter = new DubVideoSelectRcvAdapter(getContext(), videoList, 1);
        videoRecyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header row spans all columns of the layout manager (2), and each video takes
                // one.
                return videoAdapter.getItemViewType(position) == DubVideoSelectRcvAdapter.HEADER_TYPE ? layoutManager.getSpanCount() : 1;
            }
        });

        videoAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                Map<String,Object> itemMap = videoAdapter.getData().get(position);
                String playerUrl = GeneralUtils.getStringV(itemMap,"video_path","filePath");
                // The id is looked up under video_id, id, set_id or setId.
                String videoId = GeneralUtils.getStringV(itemMap,"video_id","id","set_id","setId");
                // The type comes from key presence: set_id gives "set", then video_id gives
                // "video", then the "type" value, else "". An empty type with a setId key becomes
                // "set"; any other non-"set" value becomes "video", e.g. an item with only id and
                // filePath previews as a single video.
                String type = itemMap.containsKey("set_id") ? "set":itemMap.containsKey("video_id") ? "video":
                        itemMap.get("type")==null ? "":itemMap.get("type").toString();
                if (TextUtils.isEmpty(type) && itemMap.containsKey("setId")){
                    type = "set";
                }else if (!"set".equals(type)){
                    type = "video";
                }
                previewVideo(type,playerUrl,videoId);
            }
        });
        videoRecyclerView.setLayoutManager(layoutManager);
        videoRecyclerView.setAdapter(videoAdapter);
    }
    public final void dismissLoadingDialog() {
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }
    /**
     * 搜索
     */
    public final void searchVideo(int pageno, int pagerows, String type,String typeId,String labelId,String level,String order, String name, boolean queryData, int requestCode, boolean isShow){
        // isShow only controls the dialog; whether the dialog is dismissed is up to
        // messageHandler.
        if(isShow){
            showLoadingDialog();
        }
        try{
            ApiResponse jsonBody = new ApiResponse();
            jsonBody.putInt("pageno",pageno);
            jsonBody.putInt("pagerows",pagerows);
            jsonBody.put("type",type);
            // The boolean is sent as a number: true becomes 0 and false becomes 1.
            if(queryData){
                jsonBody.put("queryData", 0);
            }else{
                jsonBody.put("queryData", 1);
            }
            // The optional strings are sent only when non-null and non-empty, so "" and null both
            // leave the field out of the request.
            if(labelId != null && !"".equals(labelId)){
                jsonBody.put("labelId", labelId);
            }
            if(typeId != null && !"".equals(typeId)){
                jsonBody.put("typeId", typeId);
            }

            if(level != null && !"".equals(level)){
                jsonBody.put("level", level);
            }
            if(order != null && !"".equals(order)){
                jsonBody.put("order", order);
            }
            if(name != null && !"".equals(name)){
                jsonBody.put("name", name);
            }

            String url = "https://api.dubbing.example/api/app/vshow/search";
            // requestCode comes back as msg.what on messageHandler, which picks the handler method
            // for the reply.
            HttpUtil.sendPost(jsonBody.toJson(), url, messageHandler, requestCode, getCurrTag());
        }catch (Exception e){
            // Errors while building or sending are printed and go no further.
            e.printStackTrace();
        }
    }
    /**
     * 显示加载中提示框
     */
    public final void showLoadingDialog() {
        // Created once and reused; it can't be cancelled while a request is pending, and the
        // isShowing check keeps a second query from showing it twice.
        if(loadingDialog == null){
            loadingDialog = new LoadingMoreDialog(getContext(), 2131821329);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(false);
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }
    /**
     * 搜索视频
     */
    @SuppressWarnings("unchecked")
    public final void handleCategoryResult(String para){
        ApiResponse res = new ApiResponse(para);
        if (ApiResponse.SUCCESS.equals(res.getCode())){
            List<Map<String,Object>> list = res.getList()==null ? new ArrayList<>() :res.getList();
            refreshLayout.setEnableLoadmore(list.size()>=18);
            refreshLayout.setAutoLoadMore(list.size()>=18);
            // An empty result only shows a toast and returns, leaving the previous videos and
            // label grid on screen while paging stays off.
            if(list.size()==0){
                ToastUtil.showToast("该分类没有视频数据，试试别的分类吧~");
                return;
            }
            if (videoAdapter!=null){
                videoAdapter.setmData(list);
            }
            List<Map<String, Object>> responseLabels;
            // Labels from the reply are used only when the category is "9" or "6"; otherwise the
            // grid is hidden even if the reply carries labels.
            if( res.get("labelList")==null){
                responseLabels = new ArrayList<>();
            }else if ("9".equals(typeId) || "6".equals(typeId)) {
                responseLabels = (List<Map<String, Object>>) res.get("labelList");
            }else{
                responseLabels = new ArrayList<>();
            }
            if(responseLabels == null || responseLabels.size()==0){
                labelGrid.setVisibility(View.GONE);
                labelTitle.setVisibility(View.GONE);
            }else{
                labelGrid.setVisibility(View.VISIBLE);
                labelTitle.setVisibility(View.VISIBLE);
                // The list is refilled in place, so labelAdapter keeps its data and is told to
                // redraw; position 0 ("全部") is selected again.
                labelList.clear();
                LogUtil.e("列表标签",responseLabels.toString());
                // 添加"全部"标签
                Map<String, Object> labelMap = new HashMap<>();
                labelMap.put("labelName", "全部");
                labelMap.put("labelId", "");
                labelList.add(labelMap);

                labelList.addAll(responseLabels);
                labelAdapter.setSelectedPosition(0);
                labelAdapter.notifyDataSetChanged();
            }
        }else{
            ToastUtil.showToast("很遗憾，搜索出错了~");
        }
    }
    /**
     * 按内容分类或标签筛选后的视频列表
     */
    public final void handleFilterResult(String para){
        ApiResponse res = new ApiResponse(para);
        if (ApiResponse.SUCCESS.equals(res.getCode())){
            List<Map<String,Object>> list = res.getList()==null ? new ArrayList<>() :res.getList();
            refreshLayout.setEnableLoadmore(list.size()>=18);
            refreshLayout.setAutoLoadMore(list.size()>=18);
            // As in handleCategoryResult, an empty result keeps the old list and only shows a
            // toast.
            if(list.size()==0){
                ToastUtil.showToast("该类别没有视频数据，试试别的标签吧~");
                return;
            }
            if (videoAdapter!=null){
                videoAdapter.setmData(list);
            }
        }else{
            ToastUtil.showToast("很遗憾，搜索出错了~");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        // Action 1 skips the adapter redraw; action 4 also clears every checkmark first; the
        // button color below is updated for every action.
        if (event.getAction() != 1) {
            if (videoAdapter != null) {
                if (event.getAction() == 4) {
                    videoAdapter.clearChecked();
                }
                videoAdapter.notifyDataSetChanged();
            }
        }

        if (TaskSelectVideoUtil.videoList.size()>0){
            nextButton.setTextColor(getResources().getColor(2131099690));
        }else {
            nextButton.setTextColor(getResources().getColor(2131099953));
        }
    }

    @Override
    public void onClick(View view) {
        if(getActivity() == null){
            return;
        }
        switch (view.getId()) {
            case R.id.icon_back:
            case R.id.layout_back:
                getActivity().finish();
                break;
            case R.id.tv_videoSelectConfirm:
                // Moving on is blocked until TaskSelectVideoUtil holds at least one video.
                if (TaskSelectVideoUtil.videoList.size()==0){
                    ToastUtil.showToast("还没选择有视频，请先选择~");
                }else{
                    VideoSelectComfirmActivity.start(getContext());
                }
                break;
            case R.id.layout_search:
                // The fragment must be hosted by CompetitionVideoSelectMainActivity, since this
                // cast fails with any other activity.
                CompetitionVideoSelectMainActivity activity = (CompetitionVideoSelectMainActivity) getActivity();
                activity.showSearchFragment();
                break;
            default:
                break;
        }
    }

    /**
     * 视频预览
     */
    public final void previewVideo(String type, String playerUrl, String videoId){
        if(getActivity() == null){
            return;
        }
        // An empty type is handled like a single video.
        if ("video".equals(type) || "".equals(type)){
            //单个视频
            LogUtil.e("videoUrl", playerUrl);
            if (!TextUtils.isEmpty(playerUrl)){
                // Every "/Video" in the path is removed before playback, e.g. "a/Video/b.mp4"
                // becomes "a/b.mp4".
                playerUrl = playerUrl.replace("/Video", "");
                startActivity(MediaPlayerActivity.newIntent(getContext(), playerUrl, "NETWORK_VIDEO", -1));
            }else {
                ToastUtil.showToast("预览视频失败~");
            }
        }else if("set".equals(type)){
            //视频专辑
            CompetitionVideoSelectMainActivity activity = (CompetitionVideoSelectMainActivity) getActivity();
            // An album isn't played directly; the host activity is asked to show the album's
            // contents for videoId, with 1 as the second argument.
            activity.showSpecialFragment(videoId,1);
        }
    }
}
