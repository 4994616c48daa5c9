/*
 * Shows a competition's award-winning dubbing works, split into winner groups behind up to three
 * tabs. start() passes competitionId in the Intent, initData reads it, and initView builds the
 * list along with a loading overlay. loadData posts the request, whose reply reaches handler as
 * what 1, and handleWinnersResponse stores the groups, labels the tabs and shows group 0. Tab
 * clicks then swap the adapter's data through showWinnerGroup, with no further network calls.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.competition.adapter.CompetitionAwardWorkRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class CompetitionAwardDubWorkActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public TextView tabFirst;
    public TextView tabSecond;
    public TextView tabThird;

    public LinearLayout tabContainer;
    public RecyclerView recyclerView;
    public FrameLayout container;
    public PageLoadingView loadingView;
    public CompetitionAwardWorkRcvAdapter adapter;
    public List<Map<String, Object>> winnerGroups;
    public String competitionId;

    /**
     * A null context returns without doing anything, while a null competitionId is still put into
     * the Intent.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CompetitionAwardDubWorkActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_competition_award_work;
    }

    @Override
    public void initView() {
        tabFirst = findViewById(R.id.tab_first);
        tabSecond = findViewById(R.id.tab_second);
        tabThird = findViewById(R.id.tab_third);
        tabContainer = findViewById(R.id.tab_container);
        recyclerView = findViewById(R.id.recycler_view);
        container = findViewById(R.id.container);
        // The overlay is created, started and attached here, and removeLoadingView undoes all
        // three steps.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        container.addView(loadingView);
        TextView title = findViewById(R.id.tv_title);
        title.setText("获奖作品");

        adapter = new CompetitionAwardWorkRcvAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        requestWinners();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        competitionId = intent.getStringExtra("competitionId");
    }

    /**
     * Sends competitionId, so it relies on initData having run first. Any exception while building
     * or sending is only printed.
     */
    public final void requestWinners() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionId", competitionId);
            // The reply is expected on handler as message what 1, carrying getRequestTag with the
            // request.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(), "https://api.server.example/api/app/competition/dub/getWinners", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleWinnersResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> list = response.getData();
            // A null data list shows a toast and closes the screen instead of showing an empty
            // list.
            if (list == null) {
                ToastUtil.showLongToast("没有获奖作品!");
                finish();
                return;
            }
            winnerGroups = list;
            // With one group the tab strip is hidden and that group's winners show directly. An
            // empty list also hides the tabs, and the isEmpty check below then leaves the list
            // empty.
            if (list.size() < 2) {
                tabContainer.setVisibility(View.GONE);
            } else {
                // Only indexes 0 to 2 get a tab, so a fourth or later group is stored but no tab
                // can reach it; a null groupName becomes an empty label.
                for (int i = 0; i < winnerGroups.size(); i++) {
                    Map<String, Object> item = winnerGroups.get(i);
                    String groupName = item.get("groupName") == null ? "" : item.get("groupName").toString();
                    if (i == 0) {
                        tabFirst.setText(groupName);
                        tabFirst.setOnClickListener(this);
                    } else if (i == 1) {
                        tabSecond.setText(groupName);
                        tabSecond.setVisibility(View.VISIBLE);
                        tabSecond.setOnClickListener(this);
                    } else if (i == 2) {
                        tabThird.setText(groupName);
                        tabThird.setVisibility(View.VISIBLE);
                        tabThird.setOnClickListener(this);
                    }
                }
                tabContainer.setVisibility(View.VISIBLE);
                // Marked selected to match showWinnerGroup(0) below, because onClick ignores taps
                // on a tab that is already selected.
                tabFirst.setSelected(true);
            }
            if (!winnerGroups.isEmpty()) {
                showWinnerGroup(0);
            }
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            // A login-required code opens the login popup anchored on the list and leaves the list
            // empty.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(CompetitionAwardDubWorkActivity.this);
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    public final void showWinnerGroup(int position) {
        // In this class, position is only ever 0, 1 or 2.
        if (winnerGroups == null || position >= winnerGroups.size() || winnerGroups.isEmpty()) {
            return;
        }
        Map<String, Object> group = winnerGroups.get(position);
        // Each group's winners value is used as a list of maps, and a null value leaves the
        // adapter's current contents in place.
        List<Map<String, Object>> data = (List<Map<String, Object>>) group.get("winners");
        if (data == null) {
            return;
        }
        if (adapter != null) {
            adapter.setmData(data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab maps a 1-based selectTab index to a 0-based group, so tab_second gives
        // selectTab(2) and showWinnerGroup(1). Returning early on a selected tab avoids resetting
        // the same data.
        switch (v.getId()) {
            case R.id.tab_first:
                if (v.isSelected()) {
                    return;
                }
                selectTab(1);
                showWinnerGroup(0);
                break;
            case R.id.tab_second:
                if (v.isSelected()) {
                    return;
                }
                selectTab(2);
                showWinnerGroup(1);
                break;
            case R.id.tab_third:
                if (v.isSelected()) {
                    return;
                }
                selectTab(3);
                showWinnerGroup(2);
                break;
        }
    }

    /**
     * Exactly one of the three tabs ends up selected for a position from 1 to 3, and any other
     * value clears them all.
     */
    public final void selectTab(int position) {
        tabFirst.setSelected(position == 1);
        tabSecond.setSelected(position == 2);
        tabThird.setSelected(position == 3);
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            container.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Created as a field, so it runs on the thread that builds the activity and handles each
     * network reply there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the overlay goes away on success and failure alike.
            removeLoadingView();
            switch (msg.what) {
                case 0: {
                    // Message what 0 shows the generic network error and leaves the list empty.
                    ToastUtil.showToast(R.string.net_unknown_exception);
                    break;
                }
                case 1: {
                    handleWinnersResponse(msg.obj.toString());
                    break;
                }

            }
        }
    };
}
