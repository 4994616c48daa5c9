/*
 * Shows the topics of one scene and opens a topic's statement page when a row is tapped.
 * loadTopics posts the scene id, token and time, and the handler routes the reply with what 1 to
 * handleTopicsResult. That method builds the adapter once and refreshes it on later loads. A row
 * tap first needs a stored token. Locked topics with a tip offer an unlock dialog, which posts an
 * unlock request with what 2. A successful unlock marks the cached row unlocked and opens the
 * detail page with the returned items 600 ms later. A login event with code 1 reloads the list.
 */
package com.melnelix.z92waiyu.speak.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.show.activity.MyCollectActivity;
import com.melnelix.z92waiyu.speak.adapter.ThemeTypeAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

import helper.ToastBuilder;
import scheduler.Scheduler;
import json.JsonUtils;

@DubPageTrack
public class ThemeTypeActivity extends BaseWhiteStatusActivity {


    //LayoutId
    @Override
    public int getLayoutId() {
        return R.layout.view_statement_class;
    }

    /**
     * Read from the SCENE_ID extra that createIntent writes, and sent with every topics request.
     */
    public String sceneId;
    public RecyclerView recyclerView;
    public ThemeTypeAdapter adapter;
    public PageLoadingView loadingView;
    /**
     * Unlock prompt taken from the last non-empty topics reply; while it stays empty, locked
     * topics open without any dialog.
     */
    public String tipText = "";
    public RelativeLayout collectLayout;

    /**
     * The SCENE_ID key must stay equal to the one readSceneId reads.
     */
    public static Intent createIntent(Context context, String sceneId) {
        Intent intent = new Intent(context, ThemeTypeActivity.class);
        intent.putExtra("SCENE_ID", sceneId);
        return intent;
    }

    @Override
    public void loadData() {
        loadTopics();
    }

    @Override
    public void initData() {
        readSceneId();
    }

    public final void readSceneId() {
        Intent intent = getIntent();
        sceneId = intent.getStringExtra("SCENE_ID");
    }

    /**
     * Entry point for every row tap, wired in handleTopicsResult. A non-empty user token counts as
     * logged in; otherwise a toast asks the user to log in and a login popup is anchored on the
     * list.
     */
    private void onTopicItemClick(int position) {
        if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
            onTopicItemSelected(position);
        } else {
            ToastUtil.showToast("你还没有登录，请先登录~");
            LoginPopupWindow popup = new LoginPopupWindow(this);
            popup.show(recyclerView);
        }
    }

    /**
     * activateIden 0 opens the topic directly. Any other value, including the -1 default when the
     * key is missing, also opens directly if the reply had no tip. Otherwise a dialog lets the
     * user unlock or view points. Id and name are each looked up with the two key spellings given.
     */
    public final void onTopicItemSelected(int position) {
        Map<String, Object> data = adapter.getItemData(position);
        String topicId = GeneralUtils.getStringV(data, "topic_id", "topicId");
        String topicName = GeneralUtils.getStringV(data, "topic_name", "topicName");
        int activateIden = GeneralUtils.getV(data, "activateIden", -1);
        if (activateIden == 0) {
            TopicTypeActivity2.start(this, topicId, topicName);
        } else {
            if (TextUtils.isEmpty(tipText)) {
                TopicTypeActivity2.start(this, topicId, topicName);
            } else {
                // The first listener leads to onUnlockConfirmed and the second to
                // openIntegralPage; which button triggers which is decided inside showToastDialog.
                GeneralUtils.showToastDialog(this, "温馨提示", tipText, "查看积分", "解锁", (dialog, witch) -> onUnlockConfirmed(topicId, position, dialog, witch),
                        (dialog, witch) -> openIntegralPage(dialog, witch));
            }
        }
    }

    /**
     * Dismisses the dialog first, then posts the unlock request for the tapped row.
     */
    private void onUnlockConfirmed(String topicId, int position, DialogInterface dialogInterface, int witch) {
        dialogInterface.dismiss();
        activateTopic(topicId, position);
    }

    private void openIntegralPage(DialogInterface dialogInterface, int witch) {
        dialogInterface.dismiss();
        MyIntegralActivity.start(this);
    }

    /**
     * Runs only after a successful unlock and re-reads the row by position, so the list must not
     * have been replaced in the 600 ms delay. The reply's item list is passed on as JSON, or as an
     * empty string when it has no items.
     */
    private void openTopicDetail(int position, ApiResponse response) {
        Map<String, Object> data = adapter.getItemData(position);
        ArrayList<Map<String, Object>> topicList = response.getItemList();
        String topicId = GeneralUtils.getStringV(data, "topic_id", "topicId");
        String topicName = GeneralUtils.getStringV(data, "topic_name", "topicName");
        String dataList = topicList.isEmpty() ? "" : JsonUtils.toJson(topicList);
        TopicTypeActivity2.startWithDataList(this, topicId, topicName, dataList);
    }

    /**
     * The request carries what 2 and the row position, and handler case 2 hands msg.arg1 to
     * handleActivateResult as that position. An exception while building the request is only
     * printed, so the user then sees no reply and no error.
     */
    public final void activateTopic(final String topicId, final int position) {
        try {
            String token = SettingUtil.getUserToken();
            ApiResponse data = new ApiResponse();
            data.put("topicId", topicId);
            data.put("token", token);
            data.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(data.toBody(), "https://api.app.example/api/app/speak/activateTopic", handler, 2, position, false, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on first load, from the reload button and after a login event; exceptions are only
     * printed.
     */
    public final void loadTopics() {
        try {
            ApiResponse data = new ApiResponse();
            data.put("sceneId", sceneId);
            data.put("token", SettingUtil.getUserToken());
            data.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(data.toBody(), "https://api.app.example/api/app/speak/tongueTopics", this.handler, 1, true, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 0000 is success. The adapter's row map is changed in place to activateIden 0, so later
     * taps on it skip the dialog, and the detail page opens after 600 ms. On any other code, the
     * server message is shown in a dialog, or a default failure text when the message is empty.
     */
    public final void handleActivateResult(String data, int position) {
        ApiResponse response = new ApiResponse(data);
        if ("0000".equals(response.getCode())) {
            ToastBuilder.from(recyclerView).setText("解锁成功！").show();
            Map<String, Object> topic = adapter.getItemData(position);
            topic.put("activateIden", 0);
            Scheduler.postDelayed(() -> openTopicDetail(position, response), 600);
        } else {
            String message = response.getMessage();
            GeneralUtils.showSingleDialog(this, TextUtils.isEmpty(message) ? "解锁失败！" : message);
        }
    }

    /**
     * On success with items, the tip is stored and the loading view removed. The adapter, layout
     * manager and click listener are set up only the first time; later loads, such as after login,
     * just swap the adapter's data. Success with no items shows the empty state, but only while
     * the loading view still exists; a failure code shows a toast and hides loading.
     */
    public final void handleTopicsResult(String data) {
        ApiResponse response = new ApiResponse(data);
        if ("0000".equals(response.getCode())) {
            List topicList = response.getItemList();
            if (topicList != null && !topicList.isEmpty()) {
                // The tip is read only when items arrived, so an empty reply keeps the previous
                // prompt.
                tipText = response.getString("tip", "");
                hideLoading();
                if(adapter == null) {
                    adapter = new ThemeTypeAdapter(this, topicList);
                    adapter.setListener(this::onTopicItemClick);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }else {
                    adapter.setmData(topicList);
                }
            } else {
                if (null != loadingView) {
                    loadingView.showNoContentView(true, -1, "");
                }
            }
        } else {
            ToastUtil.show(this, R.string.net_error);
            hideLoading();
        }

    }

    @Override
    public void initView() {
        initViews();
        setListener();
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        LogUtil.e("failure=" + msg.obj.toString());
                    }
                    ToastUtil.show(ThemeTypeActivity.this, R.string.toast_network_error);
                    // After the first successful load the loading view has been removed and
                    // nulled, so later failures only show the toast.
                    if (null != loadingView) {
                        loadingView.setNetLoadError();
                    }
                    break;
                case 1:
                    handleTopicsResult(msg.obj.toString());
                    break;
                case 2:
                    handleActivateResult(msg.obj.toString(), msg.arg1);
                    break;
                case -1://网络中断
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before setListener, which uses both loadingView and collectLayout set here.
     */
    public final void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.page_loading_layout);
        mFrameLayout.addView(loadingView);
        TextView title = (TextView) findViewById(R.id.bar_title);
        title.setText("选择话题");
        recyclerView = (RecyclerView) findViewById(R.id.statement_class_list);
        collectLayout = (RelativeLayout) findViewById(R.id.collect_layout);
        ImageView collect_iv = new ImageView(this);
        collect_iv.setImageResource(R.drawable.collect_icon);
        collectLayout.addView(collect_iv);
    }

    @SuppressLint("WrongConstant")
    public final void hideLoading() {
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.page_loading_layout);
            mFrameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * The collect button checks for a user id, whereas row taps check the token; with an id
     * present it opens the collection list with argument 2. The reload button repeats loadTopics.
     */
    public final void setListener() {
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(SettingUtil.getUserId())) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(ThemeTypeActivity.this);
                    loginPopupWindow.show(v);  //显示popupWindow弹窗
                } else {
                    Intent intent = MyCollectActivity.createIntent(ThemeTypeActivity.this, 2);
                    startActivity(intent);
                }
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadTopics();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> event) {
        switch (event.getCode()) {
            case 1:
                loadTopics();
                break;
        }
    }


}
