/*
 * Pages through the user's prop detail records ten rows at a time. getPropDetails posts pageNo,
 * PAGE_ROWS and the token. The handler always ends the refresh and load-more animations first. On
 * what 0 it rolls pageNo back, and otherwise it passes the reply to handlePropDetailsResult, which
 * replaces the list on page 1 and appends on later pages. The refresh listener resets pageNo and
 * hasMore on pull-down and increments pageNo before each load-more, so pageNo always names the
 * page being requested.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import app.download.ui.MessageAdapter2;

/**
 * 用户任务明细页面
 */
public class UserTaskDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    public ImageView iv_back_icon;
    public TextView tv_back_text;
    public TextView tv_title;
    public TextView tv_right_text;

    public ListView propListView;
    public TwinklingRefreshLayout tabRefreshLayout;
    public MessageAdapter2 propAdapter;
    public List<Map<String,Object>> propList;

    /**
     * pageNo starts at 1. It is incremented before a load-more request and decremented again on
     * failure, so a retry asks for the same page.
     */
    public int pageNo = 1;//默认道具明细的第一页
    private static final int PAGE_ROWS = 10;//道具明细每页10条数据
    /**
     * hasMore is cleared once the list holds at least the server's rowsall total. onLoadMore
     * checks it before requesting another page, and a pull-down refresh sets it back to true.
     */
    public boolean hasMore = true;//是否有更多数据

    @Override
    public int getLayoutId() {
        return 2131493048;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void initView() {
        iv_back_icon = findViewById(R.id.iv_back_icon);
        tv_back_text = findViewById(R.id.tv_back_text);
        tv_title = findViewById(R.id.tv_title);
        tv_right_text = findViewById(R.id.tv_right_text);

        propListView = findViewById(R.id.prop_list);
        tabRefreshLayout = findViewById(R.id.tab_refresh_layout_2);
        tabRefreshLayout.setFloatRefresh(true);


        tv_back_text.setText("任务中心");
        tv_title.setText("明细");
        tv_right_text.setVisibility(View.GONE);
        tv_back_text.setVisibility(View.VISIBLE);

    }

    @Override
    public void initData() {

    }

    @Override
    public void loadData() {
        getPropDetails();

    }

    public final void getPropDetails() {
        try {
            ApiResponse jsonObject = new ApiResponse();
            jsonObject.putInt("pageno",pageNo);
            jsonObject.putInt("pagerows",PAGE_ROWS);

            jsonObject.put("token",SettingUtil.getUserInfo(this).getUserToken());
            jsonObject.put("currentTime",GlobalUtil.getCurrentTime());
            String url = "https://api.service.example/api/app/sign/userPropDetail";
            HttpUtil.sendPostEncode(jsonObject.toJson(),url,handler,1,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, 2131755510);
        }
    }
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both animations are finished before branching, so a failed request does not leave a
            // spinner running.
            if (tabRefreshLayout != null) {
                tabRefreshLayout.finishRefreshing();
                tabRefreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 0:
                    // This undoes the increment from onLoadMore. For example, if loading page 3
                    // fails, pageNo returns to 2 and the next load-more asks for page 3 again.
                    // Page 1 never drops below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastUtil.show(UserTaskDetailActivity.this, 2131755843);
                    break;
                case 1:
                    LogUtil.e("TAG",msg.obj.toString());
                    handlePropDetailsResult(msg.obj.toString());
                    break;
            }
        }
    };

    public final void handlePropDetailsResult(String msgStr) {
        ApiResponse response = new ApiResponse(msgStr);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> resultList = response.getList();
            if (resultList == null) {
                resultList = new ArrayList<>();
            }
            // A missing rowsall counts as 0, which makes the check below clear hasMore after any
            // successful reply.
            int rowsall = (response.get("rowsall") == null) ? 0 : (int) response.get("rowsall");
            // The first success creates the adapter around resultList itself and shows a
            // no-details toast if that first page is empty.
            if (propAdapter == null) {
                propList = resultList;
                propAdapter = new MessageAdapter2(this,propList);
                propListView.setAdapter(propAdapter);
                if (propList.size() == 0){
                    ToastUtil.show(this, "还没有明细数据~");
                }

            } else {
                // Page 1, whether from the initial load or a pull-down refresh, replaces the rows,
                // while higher pages append. For example, after 10 rows on page 1, a page 2 reply
                // with 7 rows brings the list to 17.
                if (pageNo == 1) {
                    propList.clear();
                    propList.addAll(resultList);
                } else {
                    propList.addAll(resultList);
                }
                propAdapter.notifyDataSetChanged();
            }

            // For example, with rowsall 17 and 17 rows loaded, hasMore becomes false. At 10 rows
            // it is left unchanged.
            if (propList.size() >= rowsall) {
                hasMore = false;
            }
            if (tabRefreshLayout != null) {
                // Load-more is offered only when this reply filled a whole page. A 10-row reply
                // enables it, while a 7-row or empty reply disables it.
                tabRefreshLayout.setEnableLoadmore(resultList.size() >= PAGE_ROWS);
                tabRefreshLayout.setAutoLoadMore(resultList.size() >= PAGE_ROWS);
            }
        } else {
            ToastUtil.show(this, 2131755510);
            // A non-success code rolls the page back just as a what 0 message does. It also resets
            // hasMore to true, so the same page can be requested again.
            if (pageNo > 1) {
                pageNo--;
            }
            hasMore = true;
        }
    }


    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.tv_back_text:
            case R.id.iv_back_icon:
                finish();
                break;

            default:
                break;
        }
    }
    @Override
    public void initListener(){
        super.initListener();
        setListener();
    }
    /**
     * This needs initView to have assigned the views and tabRefreshLayout first.
     */
    public final void setListener(){
        iv_back_icon.setOnClickListener(this);
        tv_back_text.setOnClickListener(this);

        tabRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (hasMore) {
                    pageNo++;
                    getPropDetails();
                } else {
                    ToastUtil.show(UserTaskDetailActivity.this, "没有更多明细数据了~");
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Starting again from page 1 makes handlePropDetailsResult clear and refill
                // propList instead of appending to it.
                pageNo = 1;
                hasMore = true;
                getPropDetails();
            }
        });
    }
}
