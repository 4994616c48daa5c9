/*
 * Lists the statements of one topic and checks, after each load, whether a normal user's trial has
 * ended. loadStatement posts the topic id and user id, and the handler routes the reply with what
 * 1 to handleStatementResult. That method converts the raw items through Gson into TopicEntity
 * objects for a new adapter. The handler then schedules checkPlayPermission 3 s later. A destroyed
 * flag plus clearing the handler in onDestroy keeps delayed work from touching a closed screen.
 * Stopping the screen halts adapter audio, and destroying it deletes the record directory.
 */
package com.melnelix.z92waiyu.speak.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.activity.MyCollectActivity;
import com.melnelix.z92waiyu.speak.adapter.TopicTypeAdapter;
import com.melnelix.z92waiyu.speak.model.TopicEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import api.ApiResponse;

public class TopicTypeActivity extends BaseWhiteStatusActivity {

    //LayoutId
    @Override
    public int getLayoutId() {
        return 2131493037;
    }

    public PageLoadingView loadingView;
    public RelativeLayout collectLayout;
    public RecyclerView recyclerView;
    public TopicTypeAdapter adapter;
    /**
     * Read from the topic_id extra of the launching intent.
     */
    public String topicId;
    /**
     * The last reply's isPlay value as a string; "0" lets checkPlayPermission show the trial
     * dialog for normal users.
     */
    public String playFlag;
    /**
     * Set in onDestroy and checked by the handler and checkPlayPermission, so no UI work runs
     * after the screen is gone.
     */
    public boolean destroyed = false;

    @Override
    public void loadData() {
        loadStatement();
    }

    @Override
    public void initData() {
        readTopicId();
    }


    public final void readTopicId() {
        Intent intent = getIntent();
        topicId = intent.getStringExtra("topic_id");
    }

    /**
     * Unlike the scene screen, this sends the stored user id rather than a token, through sendPost
     * instead of sendPostEncode. Any exception, including one from the user info lookup, is only
     * printed.
     */
    public final void loadStatement() {
        try {
            ApiResponse data = new ApiResponse();
            data.put("topicId", topicId);
            data.put("userId", SettingUtil.getUserInfo(this).getUserid());
            HttpUtil.sendPost(data.toBody(), "https://api.app.example/api/app/speak/tongueStatement", this.handler, 1, true, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Items arrive as raw maps; they are serialised to JSON and parsed back as a TopicEntity list
     * using the TypeToken's generic type. Each successful call creates a new adapter. Rows are
     * spaced 14 dp, converted to pixels for this screen's density.
     */
    public final void handleStatementResult(String data) {
        ApiResponse response = new ApiResponse(data);
        if ("0000".equals(response.getCode())) {
            List toparr = response.getDataList();
            playFlag = response.get("isPlay").toString();
            if (null != toparr && toparr.size() != 0) {
                hideLoading();
                Gson gson = new Gson();
                Type listType = new TypeToken<List<TopicEntity>>() {
                }.getType();
                List<TopicEntity> topicList = gson.fromJson(gson.toJson(toparr), listType);
                adapter = new TopicTypeAdapter(this, topicList);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 14f), true, true));
                recyclerView.setAdapter(adapter);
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
                    ToastUtil.show(TopicTypeActivity.this, R.string.toast_network_error);
                    break;
                case 1:
                    if (destroyed) {
                        break;
                    }
                    handleStatementResult(msg.obj.toString());
                    // Posting on this handler lets onDestroy's removeCallbacksAndMessages cancel
                    // the pending check.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPlayPermission();
                        }
                    }, 3000);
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
     * Must run before setListener, which uses loadingView and collectLayout.
     */
    public final void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.page_loading_layout);
        mFrameLayout.addView(loadingView);
        TextView title = (TextView) findViewById(R.id.bar_title);
        title.setText("");
        recyclerView = (RecyclerView) findViewById(R.id.statement_class_list);
        collectLayout = (RelativeLayout) findViewById(R.id.collect_layout);
        ImageView collect_iv = new ImageView(this);
        collect_iv.setImageResource(R.drawable.collect_icon);
        collectLayout.addView(collect_iv);
        // Turns off change animations so row updates redraw without the default cross-fade; the
        // cast assumes the RecyclerView's default animator, which is a SimpleItemAnimator.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
    }

    @SuppressLint("WrongConstant")
    public final void hideLoading() {
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.page_loading_layout);
            mFrameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Without a user id it shows a login toast and popup on the list. For identity "normal" with
     * playFlag "0" and an adapter present, it asks the adapter to show its trial dialog. Other
     * identities get no prompt.
     */
    public final void checkPlayPermission() {
        if (destroyed) {
            return;
        }
        String userid = SettingUtil.getUserInfo(this).getUserid();
        if (userid == null || "".equals(userid)) {
            ToastUtil.show(this, "你还没有登录，请先登录~");
            LoginPopupWindow popup = new LoginPopupWindow(this);
            popup.show(recyclerView);
        } else {
            if ("normal".equals(SettingUtil.getUserInfo(this).getIdentity()) && !destroyed) {
                if ("normal".equals(SettingUtil.getUserInfo(this).getIdentity())) {
                    if ("0".equals(playFlag) && !destroyed && adapter != null) {
                        //普通用户试学已结束：提示开通VIP
                        adapter.showTrialDialog();
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (null != adapter) {
            adapter.destroy();
        }
        clearUserRecords();
    }


    /**
     * An empty result array, as from a cancelled request, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // Only the first result is read. For code 333, a grant shows a toast and a denial opens a
        // dialog offering to go to settings with the microphone hint text.
        switch (requestCode) {
            case 333:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(this, "您可以开心的录音了~");
                } else {
                    showPermissionDialog(getResources().getString(R.string.permission_microphone_hint));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != adapter) {
            adapter.stopAudio();
        }
    }

    public final void setListener() {
        // Opens the collection list with argument 2 when the stored user id is non-empty,
        // otherwise shows the login popup anchored on the button.
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(getApplicationContext()).getUserid())) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(TopicTypeActivity.this);
                    loginPopupWindow.show(v);  //显示popupWindow弹窗
                } else {
                    Intent intent = MyCollectActivity.createIntent(TopicTypeActivity.this, 2);
                    startActivity(intent);
                }
            }
        });
        // The reload button repeats loadStatement with the same topic id.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadStatement();
            }
        });

    }

    /**
     * 权限申请弹窗
     */
    public final void showPermissionDialog(String permissionName) {
        // The dialog cannot be cancelled by back or outside taps. The positive button goes to
        // settings through PermissionUtils; the negative button only dismisses.
        Dialog dialog = new DoubleChoiceDialog.Builder(this).setIsCancelable(false).setMessage(permissionName)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(TopicTypeActivity.this);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 清理用户录音记录
     */
    public final void clearUserRecords() {
        // Runs on every destroy, passing the USER_RECORD_PATH directory to FileUtil.deleteDirs.
        File recordsFile = new File(GlobalUtil.USER_RECORD_PATH);
        FileUtil.deleteDirs(recordsFile);
    }
}
