/*
 * Plays one element's video on a loop and records the reviewer's verdict in SPUtils preferences
 * before closing. Skip stores state "2" under "state_"+elementId and removes this element's
 * entries from the set's reject list. Reject opens a popup of four toggleable reasons; confirming
 * replaces this element's entries with one RejectEntity per chosen reason and stores state "1".
 * Each set keeps its reject list as one Gson JSON array under "reject_"+setId, matched to the
 * element by elementName. Both paths notify the application and finish, and onDestroy releases the
 * player and deletes the element's download folder.
 */
package com.melnelix.z92waiyu.material.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.material.model.RejectEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("WrongConstant")
public class ReviewResultActivity extends BaseActivity implements View.OnClickListener {

    public NiceVideoPlayer videoPlayer;
    public TextView rejectButton, skipButton;

    public String videoUrl;
    public String elementName;
    public String elementId;
    public String setId;

    /**
     * Ids 1 to 4 of the reasons ticked in the open popup. The set is created on the first popup
     * and cleared whenever the popup is dismissed.
     */
    public Set<Integer> rejectReasons;

    /**
     * The four extra keys must match the ones read in readIntentExtras.
     */
    public static Intent createIntent(Context context, String elementName, String elementId, String videoUrl, String setId) {
        Intent intent = new Intent(context, ReviewResultActivity.class);
        intent.putExtra("elementName", elementName);
        intent.putExtra("elementId", elementId);
        intent.putExtra("setId", setId);
        intent.putExtra("videoUrl", videoUrl);
        return intent;
    }

    @Override
    public void afterViewInit() {
        super.afterViewInit();
        setListener();
    }

    @Override
    public void initContent() {
        init();
    }

    public final void deleteDownloadDir() {
        // The folder is named by elementId under the shared dub file path.
        File file = new File(GlobalUtil.DUB_FILE_PATH + elementId);
        FileUtil.deleteDir(file);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_review_result;
    }

    @Override
    public void initData() {
        // A translucent status bar lets the video draw beneath it, which is why initView adds the
        // status bar height to the player.
        StatusBarUtil.setTranslucentStatus(this, true);
        readIntentExtras();

    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        elementName = intent.getStringExtra("elementName");
        elementId = intent.getStringExtra("elementId");
        setId = intent.getStringExtra("setId");
        videoUrl = intent.getStringExtra("videoUrl");
    }

    @Override
    public void initView() {
        videoPlayer = findViewById(R.id.videoPlayer);
        rejectButton = findViewById(R.id.rejectButton);
        skipButton = findViewById(R.id.skipButton);
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
        // The player grows by the status bar height so that its 180dp area sits below the bar;
        // init passes the same height to the controller.
        layoutParams.height = DensityUtil.dip2px(this, 180) + statusBarHeight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoPlayer.setLayoutParams(layoutParams);
    }

    public final void setListener() {
        rejectButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (videoPlayer != null) {
            // Back first leaves full screen, then the tiny window. Only when neither applies, or
            // the exit call returns false, does the activity go back.
            if (videoPlayer.isFullScreen() && videoPlayer.exitFullScreen()) {
                return;
            }
            if (videoPlayer.isTinyWindow() && videoPlayer.exitTinyWindow()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rejectButton:
                if (videoPlayer != null) {
                    // Pausing stops the video from playing behind the reason popup.
                    videoPlayer.pause();
                }
                showRejectPopup();
                break;
            case R.id.skipButton:
                SPUtils.setParam(this, "state_" + elementId, "2");
                Object rejectJson = SPUtils.getParam(this, "reject_" + setId, "");
                String json = rejectJson.toString();
                Gson gson = new Gson();
                // Gson returns null for the empty string stored when nothing was saved, and
                // removeRejectsOfElement accepts a null list.
                List<RejectEntity> list = gson.fromJson(json, new TypeToken<List<RejectEntity>>() {
                }.getType());
                removeRejectsOfElement(list);
                // For a null list this writes the text "null", which is the case saveRejectRecord
                // checks for when reading it back.
                SPUtils.setParam(this, "reject_" + setId, gson.toJson(list));
                ToastUtil.show("已记录");
                MyApplication.getInstance().notifyReviewRecorded();
                finish();
                break;
        }
    }

    /**
     * Removes in place through the iterator, which avoids a ConcurrentModificationException.
     * Entries match by elementName, not elementId. Example: [{1,A},{3,B},{2,A}] with elementName A
     * becomes [{3,B}].
     */
    public final void removeRejectsOfElement(List<RejectEntity> list) {
        if (list != null && !list.isEmpty()) {
            Iterator<RejectEntity> iterator = list.iterator();
            while (iterator.hasNext()) {
                RejectEntity entity = iterator.next();
                if (entity.getElementName().equals(elementName)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The player is released before the element's download folder is deleted.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        //删除配音文件下载文件夹
        deleteDownloadDir();
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only messages with what 0 are logged; all others are ignored.
            if (msg.what == 0) {
                if (msg.obj != null) {
                    LogUtil.i("failure=" + msg.obj.toString());
                }

            }
        }
    };

    public final void init() {
        if (videoPlayer != null) {
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK); //IjkPlayer or MediaPlayer
            videoPlayer.setUp(videoUrl, null);
            // Looping keeps the clip replaying while the reviewer decides.
            videoPlayer.setLoop(true);
            TxVideoPlayerController controller = new TxVideoPlayerController(this,DensityUtil.getStatusBarHeight(this));
            // The recommend view is shown only when the stored canDubRecommend flag is true; its
            // callback does nothing here.
            boolean canDubRecommend = (boolean) SPUtils.getParam(this, "canDubRecommend", false);
            if (canDubRecommend) {
                controller.showRecommendView(true);
            }
            controller.setTitle(elementName);
            controller.setNormalVideoPreView();
            // Only the back callback acts, by closing the screen; download, share and recommend do
            // nothing.
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void backActivity() {
                    finish();
                }

                @Override
                public void downLoad() {
                }

                @Override
                public void share() {
                }

                @Override
                public void recommend() {
                }
            });
            videoPlayer.setController(controller);
            videoPlayer.start();
        }
    }

    /**
     * 弹出驳回原因选择窗口
     */
    public final void showRejectPopup() {
        // Created lazily and reused across popups, since onDismiss clears it each time.
        if (rejectReasons == null) {
            rejectReasons = new HashSet<>();
        }
        //弹出popup
        View view = getLayoutInflater().inflate(R.layout.pop_reject, null);
        ImageView reason1 = view.findViewById(R.id.reason1);
        LinearLayout reason1Layout = view.findViewById(R.id.reason1Layout);
        ImageView reason2 = view.findViewById(R.id.reason2);
        LinearLayout reason2Layout = view.findViewById(R.id.reason2Layout);
        ImageView reason3 = view.findViewById(R.id.reason3);
        LinearLayout reason3Layout = view.findViewById(R.id.reason3Layout);
        ImageView reason4 = view.findViewById(R.id.reason4);
        LinearLayout reason4Layout = view.findViewById(R.id.reason4Layout);
        TextView cancelButton = view.findViewById(R.id.cancelButton);
        TextView confirmButton = view.findViewById(R.id.confirmButton);
        // Passing true makes the popup focusable.
        PopupWindow instance = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        instance.setAnimationStyle(R.style.AnimationFade);
        instance.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        instance.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        instance.setFocusable(true);
        instance.setBackgroundDrawable(new BitmapDrawable());
        // Runs however the popup closes, so both the dim and the chosen reasons are reset.
        instance.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rejectReasons.clear();
                PopUpWindowUtil.setBackgroundAlpha(ReviewResultActivity.this, 1.0F);
            }
        });
        // Each row toggles its icon and its own reason id, from 1 to 4.
        reason1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRejectReason(reason1, 1);
            }
        });
        reason2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRejectReason(reason2, 2);
            }
        });
        reason3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRejectReason(reason3, 3);
            }
        });
        reason4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRejectReason(reason4, 4);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with no reason keeps the popup open.
                if (rejectReasons.isEmpty()) {
                    //未选中驳回原因
                    ToastUtil.show("请选择驳回原因~");
                } else {
                    //保存到sp
                    saveRejectRecord();
                    // Dismiss comes after saving because onDismiss clears rejectReasons, which
                    // saveRejectRecord reads.
                    instance.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        // The window is dimmed to 0.7 here and set back to 1.0 in onDismiss.
        instance.showAtLocation(rejectButton, Gravity.BOTTOM, 0, 0);
        // The dim is applied after showing and is undone only in onDismiss.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7F);
    }

    /**
     * 保存驳回记录
     */
    public final void saveRejectRecord() {
        // Returns "" when nothing has been stored for this set yet.
        Object rejectJson = SPUtils.getParam(this, "reject_" + setId, "");
        String json = rejectJson.toString();
        if (TextUtils.isEmpty(json)) {
            List<RejectEntity> rejects = new ArrayList<>();
            // HashSet iteration order is unspecified, so the order of reasons in the JSON may
            // differ from the order they were ticked.
            for (Integer item : rejectReasons) {
                RejectEntity reject = new RejectEntity(item, elementName);
                rejects.add(reject);
            }
            Gson gson = new Gson();
            SPUtils.setParam(this, "reject_" + setId, gson.toJson(rejects));
        } else {
            //添加进去
            Gson gson = new Gson();
            List<RejectEntity> list = gson.fromJson(json, new TypeToken<List<RejectEntity>>() {
            }.getType());
            // 之前保存的可能是 "null"
            if (list == null) {
                list = new ArrayList<>();
            }
            // This element's earlier reasons are dropped first, so rejecting again replaces them.
            // Example: stored [{1,A},{3,B}] with reasons {2,4} for A gives [{3,B}], then {2,A} and
            // {4,A} are appended.
            removeRejectsOfElement(list);
            for (Integer item : rejectReasons) {
                RejectEntity reject = new RejectEntity(item, elementName);
                list.add(reject);
            }
            SPUtils.setParam(this, "reject_" + setId, gson.toJson(list));
        }
        // State "1" marks a reject; skip writes "2".
        SPUtils.setParam(this, "state_" + elementId, "1");
        ToastUtil.show("已记录");
        MyApplication.getInstance().notifyReviewRecorded();
        finish();
    }


    public final void toggleRejectReason(ImageView reason, int rejectId) {
        // The icon's selected flag decides, and the set mirrors it. Set has no index-based remove,
        // so rejectId is boxed and removed by value.
        reason.setSelected(!reason.isSelected());
        if (reason.isSelected()) {
            reason.setImageResource(R.mipmap.select_yes);
            rejectReasons.add(rejectId);
        } else {
            reason.setImageResource(R.mipmap.select_no);
            rejectReasons.remove(rejectId);
        }
    }

}
