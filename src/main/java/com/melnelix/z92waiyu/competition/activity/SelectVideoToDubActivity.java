/*
 * Shows the videos of one competition in a two-column grid and opens the dubbing screen for the
 * one the user taps. The competition id from the launch intent is sent in the video-list request
 * and passed on to dubbing, so it must be read before the request goes out. The POST reply comes
 * back through the handler, which builds or refreshes the grid and removes the full-page loading
 * overlay. A tap first makes sure the record-audio permission is held. A DubCompetitionEvent with
 * action 0 closes the screen.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.DubCompetitionEvent;
import com.melnelix.z92waiyu.competition.adapter.CompetitionSelectVideoToDubAdapter;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

@DubPageTrack
public class SelectVideoToDubActivity extends BaseWhiteStatusActivity {

    private RecyclerView recyclerView;
    /**
     * Read from the "competitionId" extra in initData; it is sent with the video request and
     * copied into the dubbing bundle.
     */
    private String competitionId;
    /**
     * Stays null until the first successful reply; handleVideoList uses that null to decide
     * whether the grid still needs setting up.
     */
    private CompetitionSelectVideoToDubAdapter adapter;
    /**
     * Overlay added in initView; hideLoading sets it back to null, so removing it twice does
     * nothing.
     */
    private PageLoadingView loadingView;

    /**
     * A null context is ignored; the extra key must match the one read in initData.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SelectVideoToDubActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    /**
     * Hands the tapped video and the competition over to the dubbing screen, with a fixed dubType
     * of 7.
     */
    private void startDubbing(String videoId) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("competitionId", competitionId);
        bundle.putInt("dubType", 7);
        Intent intent = DubActivity.createIntent(this, bundle);
        startActivity(intent);
    }

    /**
     * Message code 0 reports a failed request and drops the overlay; code 1 is the code
     * requestVideos passes, and carries the reply body. Other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(2131755843);
                    hideLoading();
                    break;
                case 1:
                    handleVideoList(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * If building the request throws, the error is only printed and the overlay stays up. The
     * overlay's reload button calls this again.
     */
    private void requestVideos() {
        try {
            ApiResponse object = new ApiResponse();
            object.put("token", SettingUtil.getUserToken());
            object.put("currentTime", GlobalUtil.getCurrentTime());
            object.put("competitionId", competitionId);
            String params = object.toRequestString();
            HttpUtil.sendPostEncode(params, "https://api.dubbing.example/api/app/competition/dub/selectGroupVideos",
                    handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay is removed first, so it is gone whatever the reply says. An empty or missing
     * list closes the screen after a toast.
     */
    private void handleVideoList(String body) {
        hideLoading();
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(response.getState())) {
            List<Map<String, Object>> list = response.getList();
            if (list == null || list.isEmpty()) {
                ToastUtil.showToast("数据异常!");
                finish();
                return;
            }
            // Only the first success sets up the layout, the spacing and the tap listener. Later
            // replies just swap the data, so item decorations do not pile up.
            if (adapter == null) {
                adapter = new CompetitionSelectVideoToDubAdapter(this, list);
                adapter.setSelectListener((videoId) -> { onVideoClick(videoId); });
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                recyclerView.setHasFixedSize(true);
                // Two columns to match the span of 2 above, with 14dp gaps converted to pixels,
                // including the outer edges.
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
                        DensityUtil.dip2px(this, 14f), true));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setmData(list);
            }
        } else if (ApiResponse.LOGIN_EXPIRED.equals(response.getState())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }

    }

    /**
     * Safe to call repeatedly: the handler, handleVideoList and onDestroy all call it, and only
     * the first call finds a view to remove.
     */
    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout rootView = findViewById(R.id.content_group);
            rootView.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Recording is needed to dub, so the dubbing screen opens at once when RECORD_AUDIO is already
     * granted; otherwise it opens only after the request is granted. On denial a dialog offers to
     * open the app settings.
     */
    private void onVideoClick(String videoId) {
        final String startDubAction = Manifest.permission.RECORD_AUDIO;
        if (PermissionUtils.isGranted(startDubAction)) {
            startDubbing(videoId);
        } else {
            PermissionUtils.permission(startDubAction).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    startDubbing(videoId);
                }

                @Override
                public void onDenied() {
                    GeneralUtils.showToastDialog(SelectVideoToDubActivity.this, "",
                            GeneralUtils.getString(2131755920), "取消", "去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtils.jumpToSetting(SelectVideoToDubActivity.this);
                                }
                            });
                }
            }).request();
        }

    }

    @Override
    public int getLayoutId() {
        return 2131493022;
    }

    @Override
    public void loadData() {
        requestVideos();
    }

    @Override
    public void initData() {
        competitionId = getIntent().getStringExtra("competitionId");
    }

    @Override
    public void initView() {
        loadingView = new PageLoadingView(SelectVideoToDubActivity.this);
        loadingView.startLoading();
        FrameLayout root = findViewById(R.id.content_group);
        root.addView(loadingView);
        recyclerView = findViewById(R.id.recycler_view);
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText("选择配音视频");
        // Reload re-sends the same request; the overlay is removed once a reply arrives.
        loadingView.setOnReLoadClickListener(() -> requestVideos());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; only action 0 closes the screen, any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent event) {
        if (event.getAction() == 0) {
            finish();
        }
    }


}
