/*
 * Lists online FM programs for one language channel, 14 rows per page, and queues a chosen program
 * for download. Requests go out through HttpUtil with this fragment's Handler and a what code, and
 * the handler sends each reply to first-page parsing, next-page appending or detail parsing. Play
 * state and id read from FMPlayService mark the matching row as playing, paused or idle. Tapping a
 * row's play control fetches that program's detail, builds an FMEntity with local file paths and
 * starts the download service, after a login check and a duplicate check.
 */
package com.melnelix.z92waiyu.FM.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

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
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.FM.modle.FMEntity;
import com.melnelix.z92waiyu.FM.modle.OnLineEntity;
import com.melnelix.z92waiyu.FM.service.FMDownloadService;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fm.adapter.OnlineListAdapter;

import download.DownloadTaskManager;

import api.ApiResponse;

/**
 * 在线列表的Fragment
 */
public class OnLineFragment extends BaseFragment {

    public View rootView;

    public PageLoadingView loadingView;

    public ListView listView;
    public TwinklingRefreshLayout refreshLayout;
    public OnlineListAdapter adapter;
    public List<OnLineEntity> entities;

    /**
     * Compared with each row's listen_id to find the row whose play state is shown; -1 is the
     * start value.
     */
    public int playingListenId = -1;
    public String playState = "states_init";   //当前播放的状态

    /**
     * Sent with every list request, so the value held when onCreateView runs decides the channel
     * of the first page.
     */
    public int languageChannelId;
    /**
     * Page number sent with the next list request; load-more raises it before sending, and a
     * failed or bodiless load-more lowers it again.
     */
    public int pageNo = 1;
    // Set while a next-page request is out, so that only its failure takes pageNo back.
    public boolean loadingMore;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getActivity(), R.layout.online_layout, null);
        // Done in onCreate so the loading overlay and refresh listener exist before onCreateView
        // sends the first request.
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup containerDto, @Nullable Bundle savedInstanceState) {
        // Read from the service before the first page arrives so handleFirstPage can mark the
        // playing row.
        playState = FMPlayService.getPlayState();
        playingListenId = FMPlayService.getListenId();

        // Reset because a recreated view would otherwise keep a page number raised by earlier
        // load-more calls.
        pageNo = 1;
        requestList(1);
        return rootView;
    }

    @SuppressLint("WrongConstant")
    public final void hideLoading(){
        // Nulling the field afterwards makes later calls do nothing, so it is safe to call on
        // every first-page load.
        if(loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout contentLayout = rootView.findViewById(R.id.contentLayout);
            contentLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * 根据播放状态改变播放的item显示
     */
    public final void updatePlayStates(){
        if(entities == null || entities.size() == 0){
            ToastUtil.show(getActivity(), R.string.data_exception);
            return;
        }
        // Only the first row whose listen_id matches is changed; other rows keep the state parsed
        // from the server, and any state string other than play or pause becomes states_init.
        for(int i = 0 ; i < entities.size() ; i++){
            OnLineEntity  entity = entities.get(i);
            if(entity.getListen_id() != playingListenId){
                continue;
            }
            if("states_play".equals(playState)){//如果是播放状态
                entity.setPlayState("states_play");
            }else if("states_pause".equals(playState)){//如果是暂停状态
                entity.setPlayState("states_pause");
            }else {//默认状态
                entity.setPlayState("states_init");
            }
            break;
        }
    }

    /**
     * 改变在播放的item和状态
     */
    public void updatePlayingItem(int listenId, String playState){
        // State is stored even before a list exists, so the next parsed page marks the right row.
        this.playState = playState;
        this.playingListenId = listenId;
        if(entities != null && entities.size() != 0 && adapter != null){
            // Unlike updatePlayStates, every row is rewritten: matching rows get the new state and
            // all others go back to states_init, which clears the row that played before.
            for(int i = 0 ; i < entities.size() ; i++){
                if(entities.get(i).getListen_id() == playingListenId){
                    entities.get(i).setPlayState(playState);
                }else{
                    entities.get(i).setPlayState("states_init");
                }
            }
            adapter.setItems(entities);
        }
    }

    /**
     * 解析详情页返回数据
     */
    public final void parseDetail(String jsonStr){
        ApiResponse apiResponse = new ApiResponse(jsonStr);
        String code = apiResponse.getCode();
        // Any code other than 0000 shows a data-error toast and queues nothing.
        if(!"0000".equals(code)){//如果返回的状态码有误
            ToastUtil.show(getActivity(),R.string.data_exception);
            return;
        }
        // Missing fields fall back to -1 or empty strings so an entity can still be built.
        int listenId = apiResponse.getValue("listen_id") == null ? -1 : (int)apiResponse.getValue("listen_id");
        String content = apiResponse.getValue("listen_content") == null ? "" : apiResponse.getValue("listen_content").toString();
        String title = apiResponse.getValue("listen_title") == null ? "" : apiResponse.getValue("listen_title").toString();

        Map<String, Object> cover = apiResponse.getValue("cover") == null ? new HashMap<String, Object>() : (Map<String, Object>)apiResponse.getValue("cover");
        // The server sends a relative file path, so the media host is prefixed; a missing path
        // stays an empty string.
        String imgUrl =  cover.get("file_path") == null ? "": "https://media.appserver.example" + cover.get("file_path").toString();

        Map<String, Object> voice = apiResponse.getValue("voice") == null ? new HashMap<String, Object>() : (Map<String, Object>)apiResponse.getValue("voice");
        String fileUrl = voice.get("file_path") == null ? "": "https://media.appserver.example" + voice.get("file_path").toString();

        // The title names both local files, e.g. title a/b gives a_b.mp3 under the FM download
        // path and a_b.jpg under the picture path.
        String fileName = toFileName(title);
        FMEntity entity = new FMEntity(listenId, title, content, imgUrl, fileUrl, "0", "0", 0, GlobalUtil.FM_DOWNLOAD_PATH + fileName + ".mp3", GlobalUtil.MY_PICTURE_PATH + fileName + ".jpg");
        downloadEntity(entity);
    }

    /**
     * 将标题转换为单级文件名（去掉路径分隔符）
     */
    private static String toFileName(String name) {
        // Swaps both slash kinds for underscores so the title cannot add directory levels, e.g.
        // x/y\z gives x_y_z; parseDetail never passes null because it defaults the title to an
        // empty string.
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment; what codes 1, 2 and 3 match the codes given to HttpUtil.sendPost, 0
     * handles a failed request, and -1 passes the loading view and arg1 to NetRequestFailManager.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0://网络请求失败
                    if(refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Only a failed load-more takes pageNo back; a failed refresh leaves it at 1.
                    // E.g. asking for page 3 fails, pageNo returns to 2, and the next load-more
                    // asks for page 3 again.
                    if(loadingMore){
                        loadingMore = false;
                        pageNo -= 1;
                    }
                    ToastUtil.show(getActivity(), R.string.no_net_work);
                    break;
                case 1://第一页加载成功
                    refreshLayout.finishRefreshing();//重置头部状态
                    if(msg.obj != null){
                        String json = msg.obj.toString();
                        handleFirstPage(json);
                    }else{
                        ToastUtil.show(getActivity(), R.string.data_exception);
                    }
                    break;
                case 2://下一页加载成功
                    // Cleared first so a later failure of some other request does not take pageNo
                    // back.
                    loadingMore = false;
                    refreshLayout.finishLoadmore();//结束加载
                    if(msg.obj != null){
                        String json = msg.obj.toString();
                        handleNextPage(json);
                    }else{
                        // No body means the page never arrived, so pageNo goes back as it does on
                        // a failed request.
                        pageNo -= 1;
                        ToastUtil.show(getActivity(), R.string.data_exception);
                    }
                    break;
                case 3:
                    if(msg.obj != null){
                        String json = msg.obj.toString();
                        parseDetail(json);
                    }else{
                        ToastUtil.show(getActivity(), R.string.data_exception);
                    }
                    break;
            }
        }
    };

    /**
     * 请求节目详情
     */
    public final void requestDetail(int id){
        // The reply comes back as what code 3 and goes to parseDetail; an exception while building
        // the request is printed and the tap then has no effect.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putData("listenId", id);
            HttpUtil.sendPost(apiResponse.buildRequest(), "https://api.appserver.example/api/app/fm/listenDetail", handler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分页查询列表
     * @param type 1第一页 2及以上下一页
     */
    public final void requestList(int type) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putData("languageChannelId", languageChannelId);
            // pageNo chooses the page; type only chooses the handler code and whether the extra
            // true argument is sent, and a type below 1 sends nothing.
            apiResponse.putPaging("pageno", pageNo);
            apiResponse.putPaging("pagerows", 14);
            if(type == 1){//第一页
                HttpUtil.sendPost(apiResponse.buildRequest(), "https://api.appserver.example/api/app/fm/getListenList", handler, 1, true, getCurrTag());
            }else if(type >= 2){//下一页
                HttpUtil.sendPost(apiResponse.buildRequest(), "https://api.appserver.example/api/app/fm/getListenList", handler, 2, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析第一页数据
     */
    public final void handleFirstPage(String jsonStr){
        ApiResponse apiResponse = new ApiResponse(jsonStr);
        List<Map<String, Object>> mapList = apiResponse.getList();
        if(refreshLayout != null){
            // A full page of 14 rows means more may follow, so load-more stays on; a short page
            // turns it off. E.g. 14 rows enables it, 9 rows disables it.
            refreshLayout.setEnableLoadmore(mapList != null && mapList.size() >= 14);
            refreshLayout.setAutoLoadMore(mapList != null && mapList.size() >= 14);
        }

        // An empty result turns the loading overlay into its no-content state; if the overlay was
        // already removed by an earlier load, nothing changes and the old list stays.
        if(mapList == null || mapList.size() == 0){//如果没有内容
            if(loadingView != null){
                loadingView.showNoContentView(true, -1, "");
            }
        }else{//如果有内容
            hideLoading();
            Gson gson = new Gson();
            // The parsed maps are turned back into JSON so Gson can bind them to OnLineEntity
            // objects.
            String itemsStr = gson.toJson(mapList);
            Type type = new TypeToken<List<OnLineEntity>>() {}.getType();
            try {
                entities = gson.fromJson(itemsStr, type);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.data_exception);
                return;
            }

            updatePlayStates();

            // Each first-page load builds a new adapter in place of the old one, and its play
            // callback goes through requestDetail.
            adapter = new OnlineListAdapter(getActivity(),entities,languageChannelId);
            listView.setAdapter(adapter);
            adapter.setListener(new OnlineListAdapter.OnItemPlayListener() {
                @Override
                public void onPlay(int listenId) {
                    requestDetail(listenId);
                }
            });
        }
    }

    /**
     * 解析下一页数据
     */
    public final void handleNextPage(String jsonStr){
        ApiResponse apiResponse = new ApiResponse(jsonStr);
        List<Map<String, Object>> mapList = apiResponse.getList();
        if(refreshLayout != null){
            refreshLayout.setEnableLoadmore(mapList != null && mapList.size() >= 14);
            refreshLayout.setAutoLoadMore(mapList != null && mapList.size() >= 14);
        }

        // An empty page shows a toast but keeps pageNo raised; load-more was already switched off
        // by the size check above.
        if(mapList == null || mapList.size() == 0){//如果没有内容
            ToastUtil.show(getActivity(), R.string.data_exception);
        }else{
            try{
                //根据数据格式获取解析类型
                Gson gson = new Gson();
                String itemsStr = gson.toJson(mapList);
                List<OnLineEntity> _entities = gson.fromJson(itemsStr, new TypeToken<List<OnLineEntity>>() {}.getType());
                if(_entities == null || _entities.size() == 0){

                }else{
                    // Appends to the list the adapter already holds, so a first page must have
                    // loaded; the playing row is then marked again across the longer list.
                    entities.addAll(_entities);
                    updatePlayStates();
                    adapter.setItems(entities);//刷新列表
                }
            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.data_exception);
            }
        }
    }


    /**
     * 初始化页面控件
     */
    public final void initViews(){
        // The overlay covers the content frame until hideLoading removes it after the first
        // non-empty page.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout contentLayout = rootView.findViewById(R.id.contentLayout);
        contentLayout.addView(loadingView);

        listView = rootView.findViewById(R.id.ll_content);

        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh starts again from page 1, and requestList(1) sends the reply to
                // the first-page handler.
                pageNo = 1;
                requestList(pageNo);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo is raised before the request goes out; loadingMore tells the handler it
                // may take it back on failure.
                pageNo += 1;
                loadingMore = true;
                requestList(pageNo);
            }
        });

        //error页面的重新加载事件监听
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retrying from the error view also restarts at page 1.
                pageNo = 1;
                requestList(pageNo);//再次请求第一页
            }
        });
    }

    /**
     * 设置类别ID
     */
    public void setLanguageChannelId(int id){
        languageChannelId = id;
    }

    /**
     * 设置当前播放ID
     */
    public void setPlayingListenId(int id){
        this.playingListenId = id;
    }

    /**
     * 将获取到的节目内容添加到下载列表中
     */
    public final void downloadEntity(FMEntity entity) {
        // A detached fragment has no activity to show a popup or start the service, so nothing
        // happens.
        if(getActivity()==null)return;
        //判断是否登录
        if (TextUtils.isEmpty(SettingUtil.getUserInfo(MyApplication.getContext()).getUserid())||getActivity() == null) {
            new LoginPopupWindow(getActivity()).show(listView);
            return;
        }
        int currListenId = entity.getListen_id();
        DownloadTaskManager manager = DownloadTaskManager.getInstance(getActivity().getApplicationContext());
        // Tasks are matched by listen_id; a program already queued shows a toast instead of
        // starting the service a second time.
        if (manager.containsTask(currListenId)) {
            ToastUtil.show(getActivity(), "此节目已在下载列表中");
            return;
        }

        // The entity goes to the download service as an intent extra under the INIT action.
        Intent service = new Intent(getActivity(), FMDownloadService.class);
        service.setAction("FMDownloadService.INIT");
        service.putExtra("FMDownloadService.FM_ENTITY", entity);
        GeneralUtils.startService(getActivity(), service);

        ToastUtil.show(getActivity(), "已添加到我的下载");
    }
}
