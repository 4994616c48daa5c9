/*
 * Shows the progress of one group dubbing task and lets the user start or finish their own dub for
 * it. readIntentExtras unpacks the launch bundle, including a JSON TaskItemInfo, into fields.
 * showTaskInfo fills in the cover, title, progress text and action button, then posts a request
 * for the group's task details. The handler passes the reply to parseTaskProgress, which fills the
 * finished-works list and the list of users who have not finished. The same-package listeners read
 * shared fields such as dubList, groupId and matchId, so those must be set before the button is
 * clicked.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.txIM.adapter.GroupTaskNotFinishAdapter;
import com.melnelix.z92waiyu.txIM.model.TaskItemInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.NotScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapter.DubWorksAdapter;

import api.ApiResponse;

public class GroupTaskFinishActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public ImageView iv_back;
    public TextView tv_title;
    public TextView tv_name_title;
    public TextView tv_right;
    public SelectableRoundedImageView iv_preview;
    public TextView tv_complete_ment;
    public TextView tv_status;
    public TextView tv_cur;
    public TextView tv_des;
    public RecyclerView rv_taskNotFinished;
    public NotScrollListView headerFinishedDub;
    public TextView tv_taskFinished, tv_finished_more, tv_task_tip, tv_taskNotFinished;
    public DubWorksAdapter adapter;
    public GroupTaskNotFinishAdapter finishAdapter;
    public String coverPath, groupId, groupName,matchId;
    public TaskItemInfo taskItemInfo;
    public String allCount;
    public List<Map<String, Object>> dubworkList;
    public ArrayList<Map<String, Object>> dubList;
    public String videoName, createUserIdentity;
    public String groupTag;
    public View header;

    /**
     * The caller's bundle is stored under the extra key "data". Inside that bundle, "data" is a
     * separate key that holds the task JSON.
     */
    public static Intent newIntent(Context context,Bundle bundle) {
        Intent intent = new Intent(context, GroupTaskFinishActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_txim_task;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    /**
     * groupTag and groupId are both read from the "groupId" key, so they always hold the same
     * value. createUserIdentity falls back to the literal "4" only when the key is absent, not
     * when it is present with a null value.
     */
    public final void readIntentExtras() {

        Bundle bundle = getIntent().getBundleExtra("data");
        String result = bundle.getString("data");
        groupTag = bundle.getString("groupId");
        coverPath = bundle.getString("cover_path");
        groupId = bundle.getString("groupId");
        groupName = bundle.getString("groupName");
        matchId = bundle.getString("matchId");
        allCount = bundle.getString("allCount");
        videoName = bundle.getString("videoName");
        if (bundle.containsKey("createUserIden"))
            createUserIdentity = bundle.getString("createUserIden");
        else createUserIdentity = "4";

        // When the JSON is empty, taskItemInfo stays null and showTaskInfo renders nothing and
        // sends no request.
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            taskItemInfo = gson.fromJson(result, TaskItemInfo.class);
        }
    }

    /**
     * The "tag" passed on is groupTag, which equals groupId because both come from the same bundle
     * key.
     */
    public final void startDub(String videoId) {
        Bundle mBundle = new Bundle();
        mBundle.putString("videoId", videoId);
        mBundle.putString("groupId", groupId);
        mBundle.putString("matchId", matchId);
        mBundle.putString("tag", groupTag);
        Intent intent = DubActivity.createIntent(this, mBundle);

        startActivity(intent);
    }

    /**
     * Asks for 15 rows of the given page. The reply reaches handler as message 1, which goes to
     * parseTaskProgress. If building the parameters throws, the stack trace is printed and no
     * request is sent.
     */
    public final void sendRequest(int page) {
        try {
            ApiResponse request = new ApiResponse();
            request.putInt("pageno", page);
            request.putInt("pagerows", 15);
            request.put("token", SettingUtil.getUserInfo(this).getUserToken());
            request.put("groupId", groupId);
            request.put("matchId", matchId);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(), "https://api.example/api/app/group/groupDubTaskInfo", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is resolved from the camelCase getter first, then the snake_case getter, then a
     * default. For example, if getVideoId() is null and getVideo_id() is "v1", videoId becomes
     * "v1". If both are null, it becomes "".
     */
    public final void showTaskInfo() {
        if (taskItemInfo != null) {

            String videoId = "";

            if (taskItemInfo.getVideoId() == null) {
                if (taskItemInfo.getVideo_id() == null)
                    videoId = "";
                else
                    videoId = taskItemInfo.getVideo_id();
            } else videoId = taskItemInfo.getVideoId();

            int completeState;
            if (taskItemInfo.getCompleteStatus() == null) {
                if (taskItemInfo.getComplete_state() == null)
                    completeState = 0;
                else
                    completeState = taskItemInfo.getComplete_state();
            } else completeState = taskItemInfo.getCompleteStatus();

            int complete_count;
            if (taskItemInfo.getCompleteCount() == null) {
                if (taskItemInfo.getComplete_count() == null)
                    complete_count = 0;
                else
                    complete_count = taskItemInfo.getComplete_count();

            } else complete_count = taskItemInfo.getCompleteCount();

            String videoPath = taskItemInfo.getVideo_path();

            // The cast relies on the list being an ArrayList at runtime. Gson creates an ArrayList
            // for a List field, so the cast holds for parsed info.
            if (taskItemInfo.getDubList() == null)
                dubList = new ArrayList<>();
            else dubList = (ArrayList) taskItemInfo.getDubList();

            // Any positive completeState counts as done, which disables the button. Otherwise the
            // button's label depends on whether the user already has dubs to pick from.
            if (completeState > 0) {
                tv_right.setBackgroundResource(R.drawable.shape_task_is_finished_send_btn);
                tv_right.setTextColor(getResources().getColor(R.color.color_33));
                tv_right.setText("已完成");
                tv_right.setEnabled(false);
            } else {
                tv_right.setBackgroundResource(R.drawable.btn_common_rechard);
                tv_right.setTextColor(getResources().getColor(com.just.agentweb.R.color.white));
                tv_right.setEnabled(true);
                if (dubList.size() == 0) {
                    tv_right.setText("去配音");
                } else {
                    tv_right.setText("去完成");
                }
            }
            // The tip is shown only when the user already has at least one dub for this task.
            if (dubList.size() == 0) {
                tv_task_tip.setVisibility(View.GONE);
            } else {
                tv_task_tip.setVisibility(View.VISIBLE);
            }
            GlobalUtil.imageLoad(iv_preview, "https://media.example" + coverPath, false);
            tv_name_title.setText(videoName);
            // Shows the completed count against allCount as received. For example, 3 and "10"
            // display as "任务进度 3/10".
            tv_des.setText("任务进度 " + complete_count + "/" + allCount);
            // The listener captures completeState and videoId now, but it reads activity.dubList
            // only when clicked.
            tv_right.setOnClickListener(
                    new StartDubClickListener(this, completeState, videoId));
            // Without both ids no request is made, so the finished and unfinished lists are never
            // filled.
            if (groupId != null && matchId != null) {
                sendRequest(1);
            }
            iv_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(videoPath)) {
                        // String.replace removes every "/Video" occurrence, so "/a/Video/x.mp4"
                        // becomes "/a/x.mp4".
                        String completePath = videoPath.replace("/Video", "");
                        startActivity(MediaPlayerActivity.newIntent(GroupTaskFinishActivity.this, completePath, "NETWORK_VIDEO", -1));
                    }
                }

            });
        }

    }

    /**
     * The header layout is inflated here but attached to the RecyclerView only in
     * parseTaskProgress. Its views therefore exist before any data arrives. groupName is set only
     * by readIntentExtras, so that method must run first for the group name to appear.
     */
    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_title = (TextView) findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        tv_name_title = (TextView) findViewById(R.id.tv_name_title);
        iv_preview = (SelectableRoundedImageView) findViewById(R.id.iv_preview);
        tv_task_tip = (TextView) findViewById(R.id.tv_task_tip);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_cur = (TextView) findViewById(R.id.tv_cur);
        tv_des = (TextView) findViewById(R.id.tv_des);
        rv_taskNotFinished = (RecyclerView) findViewById(R.id.rv_taskNotFinished);
        header = View.inflate(this, R.layout.item_task_head, null);
        tv_taskFinished = (TextView) header.findViewById(R.id.tv_taskFinished);
        tv_finished_more = (TextView) header.findViewById(R.id.tv_finished_more);
        tv_complete_ment = header.findViewById(R.id.tv_complete_ment);
        headerFinishedDub = header.findViewById(R.id.headerFinishedDub);
        tv_taskNotFinished = header.findViewById(R.id.tv_taskNotFinished);
        tv_status.setVisibility(View.GONE);
        tv_cur.setText(TextUtils.isEmpty(groupName)?"":groupName);
        tv_title.setText("任务完成度");
        // The preview width is 1.8 times 94dp, truncated to an int. For example, 188 px becomes
        // 338.
        LayoutUtils.setLayoutWidth(iv_preview, (int) (DensityUtil.dip2px(this, 94f) * 1.8));
    }

    /**
     * On a success status, the response's main list is treated as finished dub works and
     * "userList" as users who have not finished. A null in either becomes an empty list. Any other
     * status only shows a toast and leaves the previous lists in place.
     */
    public final void parseTaskProgress(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(apiResponse.getStatus())) {
            List<Map<String, Object>> dubReportLists = apiResponse.getList() == null ? new ArrayList<>() : apiResponse.getList();
            List<Map<String, Object>> userLists = apiResponse.get("userList") == null ? new ArrayList<>() : (List<Map<String, Object>>) apiResponse.get("userList");

            // dubworkList is replaced on every successful reply. The item-click handler and the
            // "more" button both read it, so those actions always use the latest data.
            dubworkList = dubReportLists;
            adapter = new DubWorksAdapter(this, dubReportLists);
            headerFinishedDub.setAdapter(adapter);
            finishAdapter = new GroupTaskNotFinishAdapter(GroupTaskFinishActivity.this, userLists);
            finishAdapter.setHeader(header);
            rv_taskNotFinished.setHasFixedSize(true);
            rv_taskNotFinished.setLayoutManager(new LinearLayoutManager(GroupTaskFinishActivity.this));
            rv_taskNotFinished.setAdapter(finishAdapter);

            tv_taskFinished.setText("已完成（" + (dubReportLists == null ? "--" : dubReportLists.size()) + "）");
            tv_taskNotFinished.setText("未完成（" + (userLists == null ? "--" : userLists.size()) + "）");
            // The "more" link is made visible and clickable only when there are more than five
            // works, for example six. Otherwise it keeps its layout visibility.
            if (dubReportLists.size() > 5) {
                tv_finished_more.setVisibility(View.VISIBLE);
                tv_finished_more.setOnClickListener(GroupTaskFinishActivity.this);
            }
            // The completion note is hidden when every member has finished, that is, when userList
            // is empty.
            if (userLists.isEmpty()) {
                tv_complete_ment.setVisibility(View.GONE);
            }

        } else ToastUtil.show(GroupTaskFinishActivity.this, "获取任务进度详情数据失败~");
    }

    public final void setListener() {
        iv_back.setOnClickListener(this);
        tv_cur.setOnClickListener(this);
        // The position indexes dubworkList, which is the same list given to the adapter, so rows
        // and data stay aligned. The dub id is taken from "dubId", then "dub_id". When neither is
        // present, the click does nothing.
        headerFinishedDub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String dubId = "";
                if (dubworkList.get(position).get("dubId") == null) {
                    if (dubworkList.get(position).get("dub_id") == null)
                        dubId = "";
                    else
                        dubId = dubworkList.get(position).get("dub_id").toString();
                } else   dubId = dubworkList.get(position).get("dubId").toString();
                if (!TextUtils.isEmpty(dubId)) {
                    startActivity(UserDubVideoDetailActivity.createIntent(GroupTaskFinishActivity.this,dubId));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The full works list is serialized with an explicit TypeToken so that Gson writes it
            // as a list of maps. The JSON string is then handed to GroupTaskAllFinishActivity.
            case R.id.tv_finished_more:
                GroupTaskAllFinishActivity.start(this,
                        new Gson().toJson(dubworkList, new TypeToken<List<Map<String, Object>>>() {}.getType()));
                break;
            // Tapping the group-name text closes this screen, just as the back icon does.
            case R.id.tv_cur:
                finish();
                break;


        }
    }

    /**
     * initData only reads extras. Rendering and the network request happen in loadContent.
     */
    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void loadContent() {
        showTaskInfo();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * replies are handled on that thread. Message 0 shows a network-error toast, and message 1
     * carries the response text.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(GroupTaskFinishActivity.this, R.string.net_error);
                    break;
                case 1:
                    parseTaskProgress(msg.obj.toString());
                    break;
            }
        }

    };
}
