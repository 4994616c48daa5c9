/*
 * Shows one competition entry's dub in a horizontal list that snaps one page at a time, and loads
 * its neighbouring dubs on either side. loadDub posts the competition id and an optional dub id,
 * tagged with a type: 0 for the centre item, 1 for the previous one and 2 for the next one.
 * messageHandler hands the reply and msg.arg1 to handleDubResponse as that type. A type 0 reply
 * builds or resets the adapter and then requests prevDubId and nextDubId; the previous dub is
 * inserted at the front and the next is appended. initData must fill competitionId and dubId
 * before loadInitialData sends the first request.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.competition.adapter.CompetitionWorkDetailRcvAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class CompetitionUserWorkDetailActivity extends BaseWhiteStatusActivity {
    public RecyclerView detailRecycler;
    public String competitionId;
    public String dubId;
    public String status;
    public CompetitionWorkDetailRcvAdapter workDetailAdapter;

    /**
     * what 0 only shows a failure toast; what 1 passes the body and msg.arg1 on, and msg.arg1 is
     * read as the load type.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.loading_failed);
                    break;
                case 1:
                    handleDubResponse(msg.obj.toString(), msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when from is null; the extra keys match those read in initData.
     */
    public static void launch(Context from, String competitionId, String dubId, String status) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, CompetitionUserWorkDetailActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("dubId", dubId);
        intent.putExtra("status", status);
        from.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_competition_user_wrok_detail;
    }

    @Override
    public void loadInitialData() {
        // Loads the dub from the intent as the centre item; if that id is empty, dubId is left out
        // of the request.
        loadDub(dubId, 0);
    }

    public final void loadDub(String dubId, int type) {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("competitionId", competitionId);
            if (!TextUtils.isEmpty(dubId)) {
                params.put("dubId", dubId);
            }
            HttpUtil.sendPostEncode(params.toQueryString(),
                    "https://api.dubbing.example/api/app/competition/dub/selectDub",
                    messageHandler,
                    1,
                    type,
                    getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first row of the data list is used, and an empty or missing list ends the method
     * silently.
     */
    public final synchronized void handleDubResponse(String json, int type) {
        ApiResponse result = new ApiResponse(json);
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            List<Map<String, Object>> list = result.getData();
            if (list == null || list.isEmpty()) {
                return;
            }
            Map<String, Object> dub = list.get(0);
            // A missing neighbour becomes an empty string, so the isEmpty checks below skip that
            // fetch.
            String preDubId = dub.get("prevDubId") == null ? "" : dub.get("prevDubId").toString();
            String nextDubId = dub.get("nextDubId") == null ? "" : dub.get("nextDubId").toString();
            // Records in the row's map the direction it was loaded from.
            dub.put("type", type);
            // Only type 0 asks for neighbours. The replies come back as type 1 or 2, which just
            // place the row, so one centre load triggers at most two more requests here.
            if (type == 0) {
                if (workDetailAdapter == null) {
                    workDetailAdapter = new CompetitionWorkDetailRcvAdapter(this, list);
                    workDetailAdapter.setScoreStatus(status);
                    // The adapter's callback passes an id and a position, and that position
                    // becomes the type of the next load.
                    workDetailAdapter.setPageListener((id, position) -> loadDub(id, position));
                    detailRecycler.setHasFixedSize(true);
                    detailRecycler.setLayoutManager(new LinearLayoutManager(this,
                            LinearLayoutManager.HORIZONTAL,
                            false));
                    // The snap helper makes the horizontal list stop on one whole item at a time,
                    // so each dub fills a page.
                    PagerSnapHelper snapHelper = new PagerSnapHelper();
                    snapHelper.attachToRecyclerView(detailRecycler);//与当前RV绑定起来
                    detailRecycler.setAdapter(workDetailAdapter);
                } else {
                    workDetailAdapter.setmData(list);
                }

                if (!TextUtils.isEmpty(preDubId)) {
                    loadDub(preDubId, 1);
                }
                if (!TextUtils.isEmpty(nextDubId)) {
                    loadDub(nextDubId, 2);
                }
            } else if (type == 1) { //向左加载上一部分
                if (workDetailAdapter != null) {
                    // The previous dub always goes to index 0, which puts it to the left of the
                    // items already shown.
                    workDetailAdapter.insert(dub, 0);
                }
            } else if (type == 2) { //向右加载
                if (workDetailAdapter != null) {
                    workDetailAdapter.add(dub);
                }
            }
        } else if (ApiResponse.CODE_LOGIN.equals(result.getCode())) {
            LoginPopupWindow window = new LoginPopupWindow(this);
            window.show(detailRecycler);
        } else {
            ToastUtil.showLongToast(result.getMsg());
        }
    }

    @Override
    public void initData() {
        // status is passed to the adapter as its score status; the other two extras feed loadDub.
        competitionId = getIntent().getStringExtra("competitionId");
        dubId = getIntent().getStringExtra("dubId");
        status = getIntent().getStringExtra("status");
    }

    @Override
    public void initView() {
        TextView titleText = findViewById(R.id.text_title);
        titleText.setText("查看参赛作品");
        detailRecycler = findViewById(R.id.recycler_view);
    }
}
