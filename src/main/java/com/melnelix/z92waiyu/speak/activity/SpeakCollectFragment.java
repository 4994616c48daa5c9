/*
 * Lists the statements the current user has collected, 14 per page, with pull-to-refresh,
 * load-more, normal and slow audio playback with a progress value per row, and a popup for
 * recording an imitation or toggling the collection. Requests go out through HttpUtil and their
 * results come back to the one handler, which finishes the refresh gestures and dispatches by
 * message code. The page number is the shared pageNo field: first load, reload and refresh reset
 * it to 1, and load-more increments it. Playback uses the MusicPlayerUtils singleton, whose
 * listeners are attached in initMusicPlayer and cleared in onDestroyView and onDestroy.
 */
package com.melnelix.z92waiyu.speak.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.speak.adapter.TopicTypeAdapter2;
import com.melnelix.z92waiyu.speak.model.TopicEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import record.RecordPopup;

import java.io.File;
import java.util.List;

import api.ApiResponse;

import storage.FileHelper;

public class SpeakCollectFragment extends BaseFragment implements MusicPlayerUtils.OnPlayFinish,MusicPlayerUtils.OnPlayStart{
    private View rootView;
    private TopicTypeAdapter2 adapter;
    private RecyclerView recyclerView;
    private int pageNo;
    private MusicPlayerUtils player;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;

    /**
     * Message codes: 0 is a connection failure, 1 a page of the collection list, -1 a failed
     * request handed to NetRequestFailManager with arg1, and 3 the reply to a collect toggle. Both
     * refresh animations are finished for 0 and 1 because either gesture may have started the
     * request.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        LogUtil.e("failure=" + msg.obj.toString());
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(getActivity(), R.string.network_connect_fail);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleListResponse(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 3:
                    String resp = msg.obj.toString();
                    ApiResponse apiResp = new ApiResponse(resp);
                    // Case 3 reads the row position from arg1. On success the local flag is
                    // flipped instead of reloading the page: a positive collect_id counts as
                    // collected, so it is set to 0 to uncollect or to a positive value to collect,
                    // and only that row is rebound.
                    if ("0000".equals(apiResp.getCode())) {
                        TopicEntity data = adapter.getItem(msg.arg1);
                        if (data.getCollect_id() > 0) {
                            data.setCollect_id(0);
                            ToastUtil.showToast("取消收藏成功");
                        } else {
                            data.setCollect_id(100);
                            ToastUtil.showToast("收藏成功");
                        }
                        adapter.notifyItemChanged(msg.arg1);
                    }
                    break;
                default:
                    break;
            }

        };
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept across view recreation; on a later call only the
        // player listeners are re-attached, because onDestroyView detached them from the shared
        // player.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_speak_collect, container, false);
            initRefreshLayout(rootView);
        } else {
            initMusicPlayer();
        }
        return rootView;
    }

    @Override
    public boolean firstLoadPager() {
        // Runs the first load only while isLoad is false: it installs the loading placeholder,
        // whose reload button restarts at page 1, then requests page 1.
        if (!isLoad()) {
            loadingView = new PageLoadingView(getActivity());
            loadingView.startLoading();
            FrameLayout loadingContainer = rootView.findViewById(R.id.fl_loading_view);
            loadingContainer.addView(loadingView);
            loadingView.setOnReLoadClickListener(() -> reloadFirstPage());
            pageNo = 1;
            requestPage(pageNo);
        }
        return true;
    }
    private void reloadFirstPage() {
        pageNo = 1;
        requestPage(pageNo);
    }

    /**
     * The parameter shadows the field, so the value passed in is what gets sent. Page 1 uses the
     * sendPost overload with the extra true flag, as SceneTypeActivity's request does; later pages
     * omit it. pagerows 14 must match the 14 used to decide whether more pages exist.
     */
    private void requestPage(int pageNo) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("userId", SettingUtil.getUserId());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 14);

            String url = "https://api.speaking-app.example/api/app/speak/checkStatementCollect";
            if (pageNo == 1) {
                HttpUtil.sendPost(apiResponse.build(), url, handler, 1, true, getCurrTag());
            } else {
                HttpUtil.sendPost(apiResponse.build(), url, handler, 1, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析话题类型集合
     * @param json
     */
    private void handleListResponse(String json) {
        ApiResponse apiResponse = new ApiResponse(json);
        if ("0000".equals(apiResponse.getCode())) {
            List list = apiResponse.getPageList();
            apiResponse.get("isPlay").toString();
            Gson gson = new Gson();
            // The page list is serialised back to JSON and parsed again so its untyped entries
            // become TopicEntity objects.
            final List<TopicEntity> data = gson.fromJson(gson.toJson(list),
                    new TypeToken<List<TopicEntity>>(){}.getType());
            // Page 1 (first load, reload or pull-to-refresh) replaces the whole list: the adapter
            // and RecyclerView are set up the first time, and later page-1 results swap the data
            // with setNewInstance. Any other page is appended.
            if (pageNo == 1) {
                if (list.isEmpty()) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "您还没有收藏~");
                    }
                } else {
                    hideLoading();
                }
                if (adapter==null){
                    adapter=new TopicTypeAdapter2(data);
                    adapter.addChildClickViewIds(R.id.ll_btn_repeat,
                            R.id.ll_play_repeat,R.id.ll_btn_play, R.id.ll_play,R.id.ll_ctl_more);
                    adapter.setOnItemChildClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 14), true, true));
                    recyclerView.setAdapter(adapter);
                }else {
                    adapter.setNewInstance(data);
                }
            } else {
                adapter.addData(data);
            }
            // Load-more stays enabled only when a full page came back: 14 rows enable it and 9
            // rows disable it. A collection of exactly 14 items therefore allows one more request,
            // which returns an empty page and then disables it.
            refreshLayout.setEnableLoadmore(data.size() < 14 ? false : true);
        } else {
            // A non-success code shows the server's message and leaves the current list as it was.
            ToastUtils.showShort(apiResponse.getMessage());
        }
    }
    private void initRefreshLayout(View view) {
        recyclerView = view.findViewById(R.id.rv_scene_type);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        initMusicPlayer();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more advances the shared page number before requesting it; pull-to-refresh
                // resets it to 1.
                pageNo++;
                requestPage(pageNo);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestPage(pageNo);
            }
        });
    }
    private void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        onItemChildClick(view,i);
    }
    private void onItemChildClick(View view, int position) {
        // Both stop buttons reset the row; ll_btn_play starts slow playback and ll_btn_repeat
        // normal playback. The more button opens the popup with the row's collected state, taken
        // from a positive collect_id.
        switch (view.getId()) {
            case R.id.ll_play_repeat:
                stopPlayback(position);
                break;
            case R.id.ll_play:
                stopPlayback(position);
                break;
            case R.id.ll_btn_play:
                playSlowOrNormal(position,true);
                break;
            case R.id.ll_btn_repeat:
                playSlowOrNormal(position,false);
                break;
            case R.id.ll_ctl_more:
                if (adapter.getItem(position).getCollect_id() <= 0) {
                    showCollectPopup(view,false, position,adapter.getItem(position).getStatement_id());
                } else {
                    showCollectPopup(view,true, position,adapter.getItem(position).getStatement_id());
                }
                break;
            default:
                break;
        }
    }
    private void showCollectPopup(View v, boolean isCollect, final int position, final String statementId){
        // The fragment may be detached by the time the click arrives, in which case no popup is
        // shown.
        if (getActivity() == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_imitate, null);
        // Passing true makes the popup focusable. The window behind it is dimmed to half alpha
        // while it is open, and the dismiss listener restores it.
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.shape_popup_bg, null));

        LinearLayout btnImitate = popupView.findViewById(R.id.ll_btn_imitate);
        ImageView imitateIcon = popupView.findViewById(R.id.iv_ctl_imitate);
        imitateIcon.setImageResource(R.mipmap.my_icon_module_reshot_normal);
        TextView imitateTv = popupView.findViewById(R.id.tv_imitate);
        imitateTv.setText("我要模仿");
        LinearLayout btnCollect = popupView.findViewById(R.id.ll_btn_collect);
        ImageView collectIcon = popupView.findViewById(R.id.iv_ctl_collect);
        collectIcon.setImageResource(R.drawable.speak_icon_collect_bg_selector);
        TextView collectTv = popupView.findViewById(R.id.tv_collect);
        if (isCollect) {
            collectIcon.setSelected(true);
            collectTv.setText("已收藏");
        } else {
            collectIcon.setSelected(false);
            collectTv.setText("收藏");
        }

        // Both buttons capture the row position and statement id given when the popup was opened.
        btnImitate.setOnClickListener(view -> onImitateClick(position, pw, view));
        btnCollect.setOnClickListener(view -> onCollectClick(pw, statementId, position, view));

        PopUpWindowUtil.setBackgroundAlpha(this.getActivity(), 0.5f);
        pw.setOnDismissListener(() -> restoreWindowAlpha());

        int[] a = new int[2];
        v.getLocationOnScreen(a);
        int y = a[1]; // refers to y co-ordinates

        // When less than 135 dp is left below the anchor, the popup is pinned to the bottom-right
        // of the window instead of dropping down, so it is not cut off. The x offset moves it left
        // by twice the anchor width, for example 80 px for a 40 px anchor.
        if(ScreenUtils.getScreenHeight() - y < DensityUtil.dip2px(getActivity(), 135)) {
            pw.showAtLocation(v, Gravity.RIGHT | Gravity.BOTTOM, v.getWidth() * 2, 0);
        } else {
            pw.showAsDropDown(v, -v.getWidth() * 2, 0);

        }
    }

    private void restoreWindowAlpha() {
        PopUpWindowUtil.setBackgroundAlpha(getActivity(), 1f);
    }

    private void onCollectClick(PopupWindow pw, String statementId, int position, View view) {
        // The popup is closed before the request is sent. Case 3 in the handler reads arg1 as the
        // row to update, so the position passed here identifies the row the reply changes. The
        // toast only reports that the request was sent.
        pw.dismiss();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("statementId", statementId);
            apiResponse.put("userId", SettingUtil.getUserId());
            HttpUtil.sendPost(apiResponse.build(), "https://api.speaking-app.example/api/app/speak/statementCollect",
                    handler, 3, position, -1L);
            ToastUtil.showToast("操作请求中...");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onImitateClick(int position, PopupWindow pw, View view){
        String title = getResources().getString(R.string.input_record_auth_msg);
        // When applyRecordAudioPower returns true, the recording dialog opens at once; otherwise
        // onGranted opens it, or onDenied shows a permission explanation dialog. The popup is
        // dismissed in every case.
        if (GeneralUtils.applyRecordAudioPower(getContext(), title, new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                showImitateDialog(position);
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(getContext(), getResources().getString(R.string.input_record_auth_msg));
            }
        })) {
            showImitateDialog(position);
        }
        pw.dismiss();
    }

    /**
     * 弹出跟读录音弹窗
     *
     * @param position 下标
     */
    private void showImitateDialog(int position) {
        if (adapter == null) {
            return;
        }
        // The position is the adapter index captured when the popup opened; the RecordPopup is
        // anchored on the list.
        TopicEntity topicEntity = adapter.getData().get(position);
        RecordPopup recordPopup = new RecordPopup(requireActivity(), topicEntity);
        recordPopup.show(recyclerView,true);
    }


    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout loadingContainer = rootView.findViewById(R.id.fl_loading_view);
            loadingContainer.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void stopPlayback(int position) {
        // Called by both stop buttons and by playFinish. It stops the shared player and clears
        // both the normal and slow progress and playing flags, so whichever mode was active is
        // reset.
        if (adapter == null || adapter.getData().isEmpty()) {
            return;
        }
        player.stop();
        TopicEntity topicEntity = adapter.getData().get(position);
        topicEntity.setProgress(0L);
        topicEntity.setPlaying(false);
        topicEntity.setProgressSlow(0L);
        topicEntity.setPlayingSlow(false);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Removing all callbacks and messages also ends the progress loop from
        // startProgressUpdates, which otherwise keeps re-posting itself.
        handler.removeCallbacksAndMessages(null);
        // The listeners are detached so the shared player stops calling back into this fragment.
        if (player != null) {
            player.stop();
            player.setOnPlayStartListener(null);
            player.setOnPlayFinishListener(null);
        }
        deleteUserRecordDir();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same detach as in onDestroy; onCreateView re-attaches the listeners if the kept root
        // view is shown again.
        if (player != null) {
            player.stop();
            player.setOnPlayStartListener(null);
            player.setOnPlayFinishListener(null);
        }
        clearUserRecordDir();
    }

    private void playSlowOrNormal(int position, boolean isSlow) {
        playAudio(position, isSlow);
    }

    /**
     * playing记录是否正常播放
     * playingSlow记录是否慢播放
     */
    private void playAudio(int position, boolean isSlowPlay) {
        // Other playback in the app is stopped first. Only one clip plays at a time, so a tap
        // while the player is busy only shows a toast, and an item without a file path is refused.
        MyApplication.getInstance().stopPlayServices(getActivity());
        if (!player.isPlaying()) {
            TopicEntity topicEntity = adapter.getData().get(position);
            String playUrl = topicEntity.getFile_path();
            if (TextUtils.isEmpty(playUrl)) {
                ToastUtils.showShort("音频资源丢失，播放失败!");
            } else {
                startPlay(position, isSlowPlay);
            }
        } else {
            ToastUtils.showShort("客官别急，听完一个再一个~");
        }
    }
    private void startPlay(int position, boolean isSlowPlay) {
        if (!player.isPlaying()) {
            TopicEntity topicEntity = adapter.getData().get(position);
            String playUrl = topicEntity.getFile_path();
            // Exactly one of the two playing flags is set, and the progress loop uses them to
            // choose between the normal and slow fields.
            if (isSlowPlay) {
                topicEntity.setPlayingSlow(true);
                topicEntity.setPlaying(false);
            } else {
                topicEntity.setPlayingSlow(false);
                topicEntity.setPlaying(true);
            }
            adapter.notifyItemChanged(position);
            if(isSlowPlay) {
                // Slow mode plays at 0.6 times normal speed.
                player.setPlaySpeed(0.6f);
            } else {
                player.setPlaySpeed(1f);
            }
            // The stored file path is relative and gets the media base address prepended, so a
            // path like /a.mp3 becomes that address followed by /a.mp3.
            playUrl = "https://media.speaking-app.example" + playUrl;
            player.initMediaPlayer(playUrl, position, true);
            startProgressUpdates(position);
        } else {
            ToastUtils.showShort("客官别急，听完一个再一个~");
        }
    }
    private void initMusicPlayer() {
        player = MusicPlayerUtils.getInstance();
        player.setOnPlayFinishListener(this);
        player.setOnPlayStartListener(this);
    }

    private void startProgressUpdates(int position) {
        // Every 300 ms, while player is set and until onDestroy removes the handler's callbacks,
        // copies the player's position and length into the row's normal or slow fields according
        // to its flags, then rebinds the row. A row with neither flag set is only rebound.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    TopicEntity entity = adapter.getData().get(position);
                    if (entity.isPlaying()) {
                        entity.setProgress(player.getCurrentPosition());
                        entity.setMax(player.getMax());
                    } else if (entity.isPlayingSlow()) {
                        entity.setProgressSlow(player.getCurrentPosition());
                        entity.setMaxSlow(player.getMax());
                    }
                    adapter.notifyItemChanged(position);
                    handler.postDelayed(this, 300);
                }
            }
        });
    }
    @Override
    public void playStart(int position) {

    }
    @Override
    public void playFinish(int position) {
        // When a clip ends, the row that played it is reset as if its stop button had been
        // pressed.
        stopPlayback(position);
    }
    /**
     * Both helpers target the user recording path: this one runs from onDestroyView through
     * FileUtil, and the other runs from onDestroy through FileHelper.
     */
    private void clearUserRecordDir() {
        FileUtil.deleteDirs(new File(GlobalUtil.USER_RECORD_PATH));
    }
    private void deleteUserRecordDir() {
        FileHelper.deleteDir(new File(GlobalUtil.USER_RECORD_PATH));
    }
}
