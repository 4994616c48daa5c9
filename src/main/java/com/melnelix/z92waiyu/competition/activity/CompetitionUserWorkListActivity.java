/*
 * Lists all of one user's dubbing entries in a competition, using a single request. initView
 * places a PageLoadingView over the content container, and loadWorks posts the competition id and
 * user id. messageHandler routes the reply: -1 hands the loading view to NetRequestFailManager, 0
 * shows a toast and removes the view, and 1 goes to handleWorksResponse. That method builds a new
 * adapter when rows come back, turns the loading view into a no-content message when none do, and
 * removes the view in every other outcome.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.competition.adapter.CompetitionUserWorkRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class CompetitionUserWorkListActivity extends BaseWhiteStatusActivity {
    public RecyclerView workRecycler;
    /**
     * All four values come from the launch intent. userName is used only in the title, status goes
     * to the adapter, and the two ids are sent with the request.
     */
    public String competitionId, userName, userId, status;
    public CompetitionUserWorkRcvAdapter workAdapter;
    public FrameLayout contentContainer;
    public PageLoadingView loadingView;

    /**
     * For -1, msg.arg1 is passed to NetRequestFailManager together with the current loading view.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.loading_failed);
                    removeLoadingView();
                    break;
                case 1:
                    handleWorksResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when from is null; the extra keys match those read in readIntentExtras.
     */
    public static void launch(Context from, String competitionId, String userName, String userId, String status) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, CompetitionUserWorkListActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("userName", userName);
        intent.putExtra("userId", userId);
        intent.putExtra("status", status);
        from.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_competition_user_work_list;
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * initView builds the title from userName, so the title shows the name only if these extras
     * have been read by then.
     */
    public final void readIntentExtras() {
        competitionId = getIntent().getStringExtra("competitionId");
        userName = getIntent().getStringExtra("userName");
        userId = getIntent().getStringExtra("userId");
        status = getIntent().getStringExtra("status");
    }

    @Override
    public void loadInitialData() {
        loadWorks();
    }

    /**
     * No page fields are sent, so the reply is treated as the user's whole list.
     */
    public final void loadWorks() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("competitionId", competitionId);
            params.put("userId", userId);
            HttpUtil.sendPostEncode(params.toQueryString(),
                    "https://api.dubbing.example/api/app/competition/dub/selectDub",
                    messageHandler,
                    1,
                    true,
                    getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleWorksResponse(String json) {
        ApiResponse result = new ApiResponse(json);
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            List<Map<String, Object>> list = result.getData();
            // With no rows, the loading view stays in place and switches to a no-content message
            // instead of being removed.
            if (list == null || list.isEmpty()) {
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "此用户尚未提交配音作品!");
                }
                return;
            }
            workAdapter = new CompetitionUserWorkRcvAdapter(this, list);
            workAdapter.setScoreStatus(status);
            workRecycler.setHasFixedSize(true);
            workRecycler.setLayoutManager(new LinearLayoutManager(this));
            // The 14 dp gap is converted to pixels for this screen's density before the decoration
            // is built.
            workRecycler.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(CompetitionUserWorkListActivity.this, 14.0f), true, true));
            workRecycler.setAdapter(workAdapter);
            removeLoadingView();
        } else if (ApiResponse.CODE_LOGIN.equals(result.getCode())) {
            LoginPopupWindow window = new LoginPopupWindow(this);
            window.show(workRecycler);
            removeLoadingView();
        } else {
            ToastUtil.showLongToast(result.getMsg());
            removeLoadingView();
        }
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            contentContainer.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void initView() {
        workRecycler = findViewById(R.id.recycler_view);
        contentContainer = findViewById(R.id.content_container);
        // The loading view is added last to the FrameLayout, so it is drawn on top of the recycler
        // until it is removed.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        contentContainer.addView(loadingView);
        TextView titleText = findViewById(R.id.text_title);
        titleText.setText(userName + "的参赛作品");
        // Retry runs the same request again, and its reply goes through messageHandler as before.
        loadingView.setOnReLoadClickListener(() -> {
            loadWorks();
        });
    }
}
