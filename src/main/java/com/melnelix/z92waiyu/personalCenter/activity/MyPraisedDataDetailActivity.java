/*
 * Shows praise statistics for one praise category over a date range as a chart, with a chip row
 * for choosing the category and a popup for choosing the range. The four counts read from the
 * launch Intent label the chips. The fields type, beginTime and endTime form the query state: chip
 * taps, preset ranges and the custom picker change them, then call requestStatPraise. The Handler
 * passes the response to handleStatResponse. That method builds dataList, which both the chart and
 * the tap tooltip read. A tap on a chart point places a tooltip inside the chart frame, and a tap
 * on the tooltip hides it.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.MyPraiseDetailRcvAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.z92waiyu.view.chartview.ChartView;
import com.melnelix.z92waiyu.view.chartview.draw.data.InputData;
import com.melnelix.z92waiyu.view.popupWind.CustomTimeSelectPopup;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperationSelectPopup;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

import listener.DubButtonClickListener;

public class MyPraisedDataDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public TextView selectTypeView;
    public ChartView chartView;

    public TextView startDateView;
    public TextView endDateView;

    public int dubPraiseCount;
    public int dynamicPraiseCount;
    public int musicPraiseCount;
    public int praiseCount;

    //0：总的，1：配音，2：动态，3：音乐
    public int type = 0;
    public List<InputData> dataList;

    public long beginTime;
    public long endTime;

    public MyPraiseDetailRcvAdapter praiseDetailAdapter;

    public TextView valueTextView;
    public TextView dateTextView;
    public View tooltipView;

    public int screenWidth;
    public int chartHeight;

    public int tooltipMargin;

    public OperationSelectPopup operationPopup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_praised_data_detail;
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rcv_my_interaction_detail);
        selectTypeView = findViewById(R.id.tv_my_interaction_select);
        chartView = findViewById(R.id.content_layout);

        startDateView = findViewById(R.id.tv_my_interaction_detail_start_date);
        endDateView = findViewById(R.id.tv_my_interaction_detail_end_date);

        valueTextView = findViewById(R.id.tv_chart_tooltip_value);
        dateTextView = findViewById(R.id.tv_chart_tooltip_date);

        TextView vTitle = findViewById(R.id.tv_center_text);
        vTitle.setText("获赞数据分析");

        tooltipView = findViewById(R.id.ll_chart_tooltip);
        //调整chart高度
        screenWidth = ScreenUtils.getScreenWidth();
        // The chart frame is two thirds of the screen width plus 10dp. For example, a 1080px-wide
        // screen gives 720px plus 10dp converted to pixels.
        chartHeight = screenWidth * 2 / 3 + DensityUtil.dip2px(this, 10);
        LayoutUtils.setLayoutHeight(findViewById(R.id.fl_content), chartHeight);

        // The tooltip is offset from the tapped point by twice this value horizontally and once
        // vertically.
        tooltipMargin = DensityUtil.dip2px(this, 3);

        //显示最近7天
        applyDateRange(7, 0, 0);

        //chart监听事件
        chartView.setClickListener((index, x, y) -> showTooltip(index, x, y));
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = msg.obj.toString();
                    handleStatResponse(result);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.server_error_plz_try_later);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    public final void setListener() {
        selectTypeView.setOnClickListener(this);

        tooltipView.setOnClickListener(view -> {
            hideTooltip(view);
        });
    }

    @Override
    public void loadData() {
        initRecyclerView();

        //数据加载
        requestStatPraise();
    }

    /**
     * 获取统计数据
     */
    public final void requestStatPraise() {
        // The server reads type as the category (0 to 3) and the dates as yyyy-MM-dd strings taken
        // from beginTime and endTime. If building the request fails, the trace is only printed and
        // the chart keeps its old data.
        try {
            ApiResponse jsonBuilder = new ApiResponse();
            jsonBuilder.put("token", SettingUtil.getUserToken());
            jsonBuilder.put("currentTime", GlobalUtil.getCurrentTime());
            jsonBuilder.put("type", type);
            jsonBuilder.put("beginDate", DateUtil.long2Str(beginTime, "yyyy-MM-dd"));
            jsonBuilder.put("endDate", DateUtil.long2Str(endTime, "yyyy-MM-dd"));
            String param = jsonBuilder.buildParams();
            HttpUtil.sendPostEncode(param, "https://api.service.example/api/app/v2/user/statPraise", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建{@code List<InputData>}数据，包含xy轴要显示的值，还有每个点对应的值
     *
     * @param data 数据
     */
    public final List<InputData> buildDataList(List<Integer> data) {
        // The single list is reused and cleared, so the chart and showTooltip always read the
        // latest response.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        for (int i = 0; i < data.size(); i++) {
            // Each value is assumed to be one day, in order, starting at beginTime. Index i is
            // labelled with beginTime plus i days, so index 3 gets the date three days after
            // beginTime.
            dataList.add(new InputData(data.get(i), DateUtil.long2Str(beginTime + (1000 * 60 * 60 * 24L) * i, "yyyy-MM-dd")));
        }
        return dataList;
    }

    /**
     * 处理统计后返回的数据
     */
    public final void handleStatResponse(String result) {
        ApiResponse resultJson = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(resultJson.getCode())) {
            List<Integer> data = resultJson.getDataList();
            // A successful response with no data list leaves the previous chart and tooltip
            // untouched.
            if (data == null) {
                return;
            }
            buildDataList(data);
            updateChart();
        } else if (ApiResponse.NEED_LOGIN.equals(resultJson.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            // The login popup is anchored to the chip row.
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(resultJson.getMessage());
        }
    }

    /**
     * 初始化recyclerView获赞类型选择列表
     */
    public final void initRecyclerView() {
        // Indexes 0 to 3 get the total, dub, dynamic and music counts appended. Any further
        // entries in the array keep their plain text. The counts come from readIntentExtras, so
        // they must be read before this runs.
        String[] interactionStateArray = getResources().getStringArray(R.array.my_praise_state_spinner);
        for (int i = 0; i < interactionStateArray.length; i++) {
            if (i == 0) {
                interactionStateArray[i] = interactionStateArray[i] + " " + praiseCount;
            } else if (i == 1) {
                interactionStateArray[i] = interactionStateArray[i] + " " + dubPraiseCount;
            } else if (i == 2) {
                interactionStateArray[i] = interactionStateArray[i] + " " + dynamicPraiseCount;
            } else if (i == 3) {
                interactionStateArray[i] = interactionStateArray[i] + " " + musicPraiseCount;
            }
        }
        praiseDetailAdapter = new MyPraiseDetailRcvAdapter(this, interactionStateArray);
        // The adapter reports the tapped position, which becomes the new value of type.
        praiseDetailAdapter.setListener((typeName, type) -> onTabSelected(typeName, type));
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(this, 14), true));
        recyclerView.setAdapter(praiseDetailAdapter);
    }

    private void onTabSelected(String typeName, int position) {
        type = position;
        requestStatPraise();
        // For position 2 the list scrolls one item further, so the chip after it is brought into
        // view as well.
        if (position == 2) {
            recyclerView.scrollToPosition(position + 1);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * 更新图表数据
     */
    public final void updateChart() {
        // The tooltip is hidden because its text and position belong to the previous data set.
        tooltipView.setVisibility(View.GONE);
        chartView.setData(dataList);
    }


    /**
     * 设置开始时间和结束时间以及要显示的时间
     */
    public final void applyDateRange(int guessRange, long startTime, long endTime) {
        //预估范围解析
        if (guessRange != -1) {
            long currentTimeMillis = GlobalUtil.getCurrentTime();
            startTime = currentTimeMillis - (guessRange + 1) * 86400000L;
            endTime = currentTimeMillis - 86400000L;
        }
        this.beginTime = startTime;
        this.endTime = endTime;
        // Only the labels change here, and no request is sent; callers call requestStatPraise
        // after this.
        startDateView.setText(DateUtil.longToString(beginTime, "yyyy-MM-dd"));
        endDateView.setText(DateUtil.longToString(endTime, "yyyy-MM-dd"));
    }

    /**
     * 显示时间选取popup
     */
    public final void showTimeSelectPopup(View anchor) {
        CustomTimeSelectPopup customTimeSelectPopup = new CustomTimeSelectPopup(this);
        customTimeSelectPopup.setClickListener((beginTime, endTime) -> {
            onCustomRangeSelected(beginTime, endTime);
        });
        customTimeSelectPopup.show(anchor);
    }

    private void onCustomRangeSelected(long beginTime, long endTime) {
        // Passing -1 makes applyDateRange keep the picked times.
        applyDateRange(-1, beginTime, endTime);
        selectTypeView.setText("自定义时间段");
        requestStatPraise();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_my_interaction_select) {
            showOperationPopup(view);
        }
    }

    public final void showOperationPopup(View anchor) {
        // The popup is built once and reused on later taps, together with its listener.
        if (operationPopup == null) {
            operationPopup = new OperationSelectPopup(this, getResources().getStringArray(R.array.data_date_range));
            operationPopup.setClickListener(new DubButtonClickListener() {
                @Override
                public void onClick(String typeName, int index) {
                    // Index 3 opens the custom picker, and the label is set later by
                    // onCustomRangeSelected. Indexes 0, 1 and 2 map to 7, 15 and 30 days.
                    if (index != 3) {
                        selectTypeView.setText(typeName);
                    }

                    if (index == 0) {
                        applyDateRange(7, 0, 0);
                        requestStatPraise();
                    } else if (index == 1) {
                        applyDateRange(15, 0, 0);
                        requestStatPraise();
                    } else if (index == 2) {
                        applyDateRange(30, 0, 0);
                        requestStatPraise();
                    } else if (index == 3) {
                        showTimeSelectPopup(selectTypeView);
                    }
                }
            });
        }

        operationPopup.show(anchor);
    }


    public final void showTooltip(int index, float x, float y) {
        // The index comes from the chart and is expected to fall within dataList.
        InputData inputData = dataList.get(index);
        dateTextView.setText(inputData.getTimeStr());
        valueTextView.setText("获赞数：" + inputData.getValue());

        int measuredWidth = tooltipView.getMeasuredWidth();
        int measuredHeight = tooltipView.getMeasuredHeight();

        // The tooltip flips to the left of the point if it would pass the screen edge. For
        // example, with x 900, width 200 and a screen width of 1080, 1100 is over 1080, so x
        // becomes 900 − 200 − 2·margin.
        if (x + measuredWidth > screenWidth) {
            x = x - measuredWidth - tooltipMargin * 2;
        } else {
            x = x + tooltipMargin * 2;
        }

        // The tooltip flips above the point in the same way if it would pass the bottom of the
        // chart frame.
        if (y + measuredHeight > chartHeight) {
            y = y - measuredHeight - tooltipMargin;
        } else {
            y = y + tooltipMargin;
        }

        // The cast requires the tooltip's parent to be an AbsoluteLayout, so that x and y position
        // it directly.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) tooltipView.getLayoutParams();
        params.x = (int) x;
        params.y = (int) y;
        tooltipView.setLayoutParams(params);
        tooltipView.setVisibility(View.VISIBLE);
    }

    private void hideTooltip(View view) {
        tooltipView.setVisibility(View.GONE);
    }


    public static void open(Context activity, int dubPraiseCount, int dynamicPraiseCount, int musicPraiseCount, int praiseCount) {
        if (activity == null) {
            return;
        }

        // The extra keys must match the ones read back in readIntentExtras.
        Intent intent = new Intent(activity, MyPraisedDataDetailActivity.class);
        intent.putExtra("dubPraiseCount", dubPraiseCount);
        intent.putExtra("dynamicPraiseCount", dynamicPraiseCount);
        intent.putExtra("musicPraiseCount", musicPraiseCount);
        intent.putExtra("praiseCount", praiseCount);
        activity.startActivity(intent);
    }


    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        //统计参数
        dubPraiseCount = intent.getIntExtra("dubPraiseCount", 0);
        dynamicPraiseCount = intent.getIntExtra("dynamicPraiseCount", 0);
        musicPraiseCount = intent.getIntExtra("musicPraiseCount", 0);
        praiseCount = intent.getIntExtra("praiseCount", 0);
    }

}
