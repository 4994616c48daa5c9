/*
 * Shows the signed-in user's task center. initView binds the header and list views. loadData fills
 * the name and avatar from stored user info, then posts a task-list request. The shared handler
 * passes the reply to handleTaskResponse, which builds or refreshes the list adapter. Tapping the
 * back text or icon closes the page, and tapping the detail row opens UserTaskDetailActivity.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import app.download.ui.TaskAdapter;

/**
 * 用户任务和道具页面
 */
public class UserTaskAndPropActivity extends BaseActivity implements View.OnClickListener{

    public ImageView iv_back_icon;
    public TextView tv_back_text;
    public TextView tv_title;
    public TextView tv_right_text;

    public CircleImageView iv_head;
    public TextView tv_name;
    public TextView tv_integral;
    public TextView tv_coin;
    public LinearLayout ll_task_detail;

    public ListView taskListView;
    public TwinklingRefreshLayout tabRefreshLayout;
    public TaskAdapter taskAdapter;
    /**
     * Once the adapter exists it holds this same list object, so later replies clear and refill it
     * in place rather than replacing it.
     */
    public List<Map<String,Object>> taskList;

    @Override
    public int getLayoutId() {
        return 2131493047;
    }

    @Override
    public void initView() {
        iv_back_icon = findViewById(R.id.iv_back_icon);
        tv_back_text = findViewById(R.id.tv_back_text);
        tv_title = findViewById(R.id.tv_title);
        tv_right_text = findViewById(R.id.tv_right_text);

        tabRefreshLayout = findViewById(R.id.tab_refresh_layout_2);
        // The task request carries no page parameters, so load-more is turned off and the whole
        // list arrives in one reply.
        tabRefreshLayout.setEnableLoadmore(false);

        taskListView = findViewById(R.id.task_list);

        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        tv_coin = (TextView) findViewById(R.id.tv_coin);
        ll_task_detail = (LinearLayout) findViewById(R.id.ll_task_detail);

        tv_back_text.setText("我的");
        tv_title.setText("任务中心");
        tv_right_text.setVisibility(View.GONE);
        tv_back_text.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadData() {
        bindUserInfo();
        getUserTaskList();

    }

    public final void bindUserInfo() {
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        // A null username or portrait falls back to an empty string. The name field then shows
        // blank, and the image URL is just the media host with nothing appended.
        String nickName = (userInfo.getUsername() == null) ? "" : userInfo.getUsername();
        String portrait = (userInfo.getPortrait() != null) ? userInfo.getPortrait() : "";
        GlobalUtil.imageLoad(iv_head,"https://media.service.example"+portrait);
        tv_name.setText(nickName);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * replies are handled on the UI thread. Being a field initializer, it exists before loadData
     * sends the request. A what 0 message only shows a fixed toast, and what 1 passes the text of
     * msg.obj to handleTaskResponse.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(UserTaskAndPropActivity.this, 2131755843);
                    break;
                case 1:
                    LogUtil.e("TAG",msg.obj.toString());
                    handleTaskResponse(msg.obj.toString());
                    break;
            }
        }
    };

    // 获取任务列表
    public final void getUserTaskList() {
        // The body carries the stored token and the current time. Any exception while building or
        // sending it is caught and shown as a generic toast instead of crashing the page.
        try {
            ApiResponse jsonObject = new ApiResponse();
            jsonObject.put("token", SettingUtil.getUserInfo(this).getUserToken());
            jsonObject.put("currentTime", GlobalUtil.getCurrentTime());
            String url = "https://api.service.example/api/app/sign/userTaskList";

            HttpUtil.sendPostEncode(jsonObject.toJson(), url, handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, 2131755510);
        }

    }
    /**
     * 处理任务列表结果
     */
    public final void handleTaskResponse(String msgStr) {
        ApiResponse result = new ApiResponse(msgStr);
        // There are three outcomes: the success code fills the list, the login code shows a toast
        // and opens LoginPopupWindow anchored to the refresh layout, and any other code shows a
        // generic toast.
        if (ApiResponse.SUCCESS_CODE.equals(result.getCode())) {
            List<Map<String, Object>> resultList = result.getList();
            // A success reply without a list is treated as empty, so an adapter is still attached
            // and any earlier rows are cleared.
            if (resultList == null) {
                resultList = new ArrayList<>();
            }
            // The first success wraps resultList itself in a new adapter, and later successes copy
            // into the existing taskList. For example, if the first reply has 3 tasks and a later
            // one has 2, taskList is cleared, refilled to 2 and the adapter is notified.
            if (taskAdapter == null) {
                taskList = resultList;
                taskAdapter = new TaskAdapter(this, taskList);
                taskListView.setAdapter(taskAdapter);
            } else {
                taskList.clear();
                taskList.addAll(resultList);
                taskAdapter.notifyDataSetChanged();
            }
        }else if (ApiResponse.LOGIN_CODE.equals(result.getCode())) {
            ToastUtil.show(this, 2131756232);
            new LoginPopupWindow(this).show(tabRefreshLayout);
        } else {
            ToastUtil.show(this, 2131755510);
        }
    }
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.tv_back_text:
            case R.id.iv_back_icon:
                finish();
                break;
            case R.id.ll_task_detail:
                startActivity(new Intent(this, UserTaskDetailActivity.class));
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
     * This must run after initView has assigned these views, or setting the listeners throws on a
     * null view.
     */
    public final void setListener(){
        iv_back_icon.setOnClickListener(this);
        tv_back_text.setOnClickListener(this);
        ll_task_detail.setOnClickListener(this);
    }
}
