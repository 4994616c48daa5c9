/*
 * Drives the list of topic sentences, where each row can play its sentence at normal speed through
 * the shared MusicPlayerUtils, play a slow version decoded to PCM and played by the shared
 * AudioManager, or open a menu for collecting and recording. A play tap first posts a play log;
 * the server reply comes back on the handler, whose what code picks playNormal, playSlow or the
 * collect toggle, with arg1 as the row. Playback state lives on each TopicEntity, and callbacks
 * write it there and call notifyItemChanged, so binding only reads it. The record popup keeps its
 * views in adapter fields used by startRecord's polling loop and stopRecord. destroy stops players
 * and clears the handler when the list goes away.
 */
package com.melnelix.z92waiyu.speak.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.speak.model.TopicEntity;
import com.melnelix.z92waiyu.utils.AudioManager;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LocalMusicPlayer;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MeidaRecorderUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.view.customView.RoundProgressView;
import com.melnelix.z92waiyu.view.customView.VolumeProgressView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import logging.AppLogger;
import logging.ErrorMessageBuilder;

import java.io.File;
import java.util.List;

import api.ApiResponse;

import listener.ItemClickListener;

/**
 * Tap handlers refuse a new sentence playback while either the normal or the slow player is busy,
 * so at most one of them is started from here at a time.
 */
public class TopicTypeAdapter extends RcvBaseAdapter<TopicEntity> implements  MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart, AudioManager.OnAudioManagerPlayFinishListener {

    /**
     * Shared player; the constructor registers this adapter for its start and finish callbacks,
     * and destroy removes them.
     */
    public MusicPlayerUtils musicPlayer;
    /**
     * Shared slow-play engine; this adapter becomes its listener only when a slow icon is tapped.
     */
    public final AudioManager audioManager;
    /**
     * 取消收藏成功后的回调
     */
    public ItemClickListener collectListener;

    /**
     * Second volume meter in the record popup; startRecord feeds it the same mic level as
     * recordVolumeView.
     */
    public VolumeProgressView playVolumeView;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 only shows the generic playback notice.
                case 0:
                    ToastUtil.showToast(R.string.play_info);
                    break;
                // Code 1 is the reply to updatePlayLog sent from the normal play icon.
                case 1:
                    playNormal(msg.obj.toString(), msg.arg1);
                    break;
                // Code 2 is the collect reply. A row counts as collected when collect_id is above
                // 0, so success flips it: a collect_id of 57 becomes 0 and collectListener is
                // told, while 0 becomes the marker 100.
                case 2:
                    String data = msg.obj.toString();
                    ApiResponse apiResponse = new ApiResponse(data);
                    if ("0000".equals(apiResponse.getCode())) {
                        int position = msg.arg1;
                        if (mData.get(position).getCollect_id() > 0) {
                            mData.get(position).setCollect_id(0);
                            ToastUtil.showToast("取消收藏成功");
                            if (null != collectListener)
                                collectListener.onClick(position);
                        } else {
                            mData.get(position).setCollect_id(100);
                            ToastUtil.showToast("收藏成功");
                        }
                    }
                    break;
                // Code 3 is the reply to updatePlayLog sent from the slow play icon.
                case 3:
                    playSlow(msg.obj.toString(), msg.arg1);
                    break;
            }
        }
    };
    /**
     * Plays the user's own recording; assigned only when the record popup's play button is first
     * used.
     */
    public LocalMusicPlayer localPlayer;

    public TopicTypeAdapter(Context context, List<TopicEntity> data) {
        super(context, data);
        // From here on the adapter receives playStart and playFinish from the normal player.
        musicPlayer = MusicPlayerUtils.getInstance();
        musicPlayer.setOnPlayFinishListener(this);
        musicPlayer.setOnPlayStartListener(this);
        audioManager = AudioManager.getInstance();
    }

    /**
     * Setting destroyed first makes a late download reply and a delayed trial dialog do nothing.
     * Removing all handler messages ends the progress and record-timer loops and drops pending
     * dialogs.
     */
    public void destroy() {
        destroyed = true;
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayFinishListener(null);
        }
        if (localPlayer != null) {
            localPlayer.setOnPlayListener(null);
            localPlayer.stopMusicPlayer();
        }
        if (audioManager != null) {
            audioManager.stopPlay();
            audioManager.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The slow ring shows at once, before the download finishes. The MP3 is kept next to the PCM
     * as <topicId>/<statementId>_slow.mp3; playSlow downloads again whenever the PCM is missing.
     */
    public final void downloadSlowAudio(int position) {
        TopicEntity topicEntity = mData.get(position);
        topicEntity.setPlayingSlow(true);
        // Skipped after destroy, when the handler is null.
        if (null != handler)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        String savePath = GlobalUtil.USER_RECORD_PATH + topicEntity.getTopic_id() + "/" + topicEntity.getStatement_id() + "_slow.mp3";
        HttpUtil.downLoadFile("https://media.app.example" + topicEntity.getFile_path(), savePath, new MyFileCallBack() {
            @Override
            public void onResponse(File response, int id) {
                // The reply can arrive after destroy, so decoding and playback are skipped then.
                if (destroyed) {
                    return;
                }
                String mp3ToPcm = FFmpegApiUtil.Mp3ToPcmFromJNI(response.getAbsolutePath(), GlobalUtil.USER_RECORD_PATH + topicEntity.getTopic_id() + "/" + topicEntity.getStatement_id() + "_slow.pcm");
                // Only this exact result string counts as success; any other value, including
                // null, is logged and reported as a decoding failure.
                if ("Mp3toPcm Done".equals(mp3ToPcm)) {
                    AudioManager audioManager = AudioManager.getInstance();
                    // Uses the same 0.8 argument as playSlow, so first play after download and
                    // replay from the cached PCM match.
                    audioManager.playPCM(GlobalUtil.USER_RECORD_PATH + topicEntity.getTopic_id() + "/" + topicEntity.getStatement_id() + "_slow.pcm", position, 0.8);
                }else{
                    AppLogger.log("Mp3toPcm失败 errmsg:" + (mp3ToPcm == null ? "null" : mp3ToPcm));
                    GlobalUtil.sendErrorFailure(getContext(),
                            ErrorMessageBuilder.build(null, null, mp3ToPcm),
                            "android音频解码失败(Mp3->PCM)", true);
                }
            }
        });
    }

    public final void stopSlowPlay(int position) {
        // Returns early for an empty list or an index past the end, for example position 5 in a
        // list of 5.
        if (mData.isEmpty() || position >= mData.size()) {
            return;
        }
        audioManager.stopPlay();
        TopicEntity topicEntity = mData.get(position);
        topicEntity.setPlayingSlow(false);
        // maxSlow 0 empties the slow ring on the next binding.
        topicEntity.setMaxSlow(0);
        notifyItemChanged(position);
    }

    /**
     * Handles the code-1 reply; replies whose code is not 0000 are dropped without a message. The
     * server's isPlay value decides whether a normal user sees the trial dialog 3000 ms later,
     * while playback still starts.
     */
    public synchronized void playNormal(String data, int playId) {
        ApiResponse apiResponse = new ApiResponse(data);
        if ("0000".equals(apiResponse.getCode())) {
            if (!musicPlayer.isPlaying()) {
                String isPlay = apiResponse.getValue("isPlay").toString();
                TopicEntity topicEntity = mData.get(playId);
                String path = topicEntity.getFile_path();
                topicEntity.setPlaying(true);
                notifyItemChanged(playId);
                // Progress polling starts right after and stops once stopNormalPlay clears the
                // playing flag.
                musicPlayer.initMediaPlayer("https://media.app.example" + path, playId, false);
                updatePlayProgress(playId);

                //如果是普通用户且不是试学
                if ("normal".equals(SettingUtil.getUserInfo(getContext().getApplicationContext()).getIdentity()) && "0".equals(isPlay)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTrialDialog();
                        }
                    }, 3000);
                }
            } else {
                ToastUtil.showToast("客官别急，听完一个再一个~");
            }
        }
    }

    /**
     * Handles the code-3 reply; unlike playNormal it shows play_info when the code is not 0000.
     */
    public final void playSlow(String data, int playId) {
        ApiResponse apiResponse = new ApiResponse(data);
        if ("0000".equals(apiResponse.getCode())) {

            if (!audioManager.isPlay()) {
                String isPlay = apiResponse.getValue("isPlay").toString();

                // The file names must match those written by downloadSlowAudio. An existing PCM
                // plays straight away, and otherwise the audio is downloaded and decoded again.
                File savePCMPath = new File(GlobalUtil.USER_RECORD_PATH + mData.get(playId).getTopic_id() + "/" + mData.get(playId).getStatement_id() + "_slow.pcm");
                if (!savePCMPath.exists()) {
                    downloadSlowAudio(playId);
                } else if (savePCMPath.exists()) {
                    audioManager.playPCM(GlobalUtil.USER_RECORD_PATH + mData.get(playId).getTopic_id() + "/" + mData.get(playId).getStatement_id() + "_slow.pcm", playId, 0.8);
                }

                //如果是普通用户且不是试学
                if ("normal".equals(SettingUtil.getUserInfo(getContext()).getIdentity()) && "0".equals(isPlay)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTrialDialog();
                        }
                    }, 3000);
                }
            } else {
                ToastUtil.showToast("客官别急，听完一个再一个~");
            }
        } else {
            ToastUtil.showToast(R.string.play_info);
        }
    }

    /**
     * 修改播放日志
     */
    public final void updatePlayLog(String statementId, int playId, int whatId) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("userId", SettingUtil.getUserId());
            apiResponse.put("statementId", statementId);
            apiResponse.put("playType", "0");
            HttpUtil.sendPost(apiResponse.toJson(), "https://api.app.example/api/app/speak/updatePlayLog", handler, whatId, playId, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once and reused; later calls only show it again when hidden.
     */
    public DoubleChoiceDialog trialDialog;
    /**
     * Set by destroy; checked by showTrialDialog and the download callback.
     */
    public boolean destroyed = false;

    public void showTrialDialog() {
        if (destroyed) {
            return;
        }
        if (trialDialog == null) {
            DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage("预览试学时间已到，VIP会员才能任学所有！（电脑+APP）");
            // Not cancelable, so the user must pick one of the two buttons, each of which starts
            // another activity.
            builder.setIsCancelable(false);
            builder.setPositiveButton("查看详情！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getContext().startActivity(ComparisonActivity.newIntent(getContext()));
                }
            });
            builder.setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getContext().startActivity(IndexActivity.newIntent(getContext(), "", false));
                }
            });
            trialDialog = builder.create();
            trialDialog.show();
        } else if (!trialDialog.isShowing()) {
            trialDialog.show();
        }
    }

    /**
     * Row menu with an imitate entry, which goes through RecordClickListener's permission check to
     * the record popup, and a collect entry. issCollected only sets the heart's first look; the
     * real toggle happens in handler case 2 once the server answers.
     */
    public final void showMorePopup(View anchor, boolean issCollected, int position, String statementId) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popWindow = layoutInflater.inflate(R.layout.window_more, null);
        // The last argument makes the popup focusable so an outside touch dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setTouchable(true);
        Resources resources = getContext().getResources();
        Drawable bg = resources.getDrawable(R.mipmap.popup_bg);
        popupWindow.setBackgroundDrawable(bg);
        LinearLayout imitate = popWindow.findViewById(R.id.imitateLay);
        ImageView imitateImage = popWindow.findViewById(R.id.image_record);
        imitateImage.setImageResource(R.mipmap.imitate);
        TextView imitateText = popWindow.findViewById(R.id.text_record);
        imitateText.setText("我要模仿");

        LinearLayout lay = popWindow.findViewById(R.id.imageLay);
        ImageView myCollect = popWindow.findViewById(R.id.images);
        myCollect.setImageResource(R.drawable.dianzan);
        TextView text = popWindow.findViewById(R.id.text);
        if (issCollected) {
            myCollect.setSelected(true);
            text.setText("已收藏");
        } else {
            myCollect.setSelected(false);
            text.setText("收藏");
        }
        // The anchor and this popup are passed on so the record popup can reuse the anchor and
        // close this menu first.
        imitate.setOnClickListener(new RecordClickListener(this,anchor, position, popupWindow));

        lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                try {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.put("statementId", statementId);
                    apiResponse.put("userId", SettingUtil.getUserId());
                    // what 2 with the row as arg1 reaches the collect toggle in handleMessage.
                    HttpUtil.sendPost(apiResponse.toJson(), "https://api.app.example/api/app/speak/statementCollect", handler, 2, position, -1L);
                    ToastUtil.showToast("操作请求中...");
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        // Dims the screen to half while the menu is open; the dismiss listener restores full
        // brightness.
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1f);
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int y = location[1];
        int height = ScreenUtils.getScreenHeight() - y;
        // With less than 135 dp of screen below the anchor, the menu is pinned to the bottom-right
        // corner instead of dropping down. Both placements shift it left by two anchor widths, for
        // example 96 px for a 48 px anchor.
        if (height < DensityUtil.dip2px(getContext(), 135)) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, anchor.getWidth() * 2, 0);
        } else {
            popupWindow.showAsDropDown(anchor, -anchor.getWidth() * 2, 0);
        }
    }

    public VolumeProgressView recordVolumeView;
    public TextView timerText;


    public ImageView playRecordButton;
    public ImageView recordButton;
    public ImageView deleteRecordButton;


    /**
     * Record sheet for one row. Its views go into adapter fields so startRecord's timer loop and
     * stopRecord can reach them; opening another sheet replaces them. The recording lives at
     * <topicId>/<statementId>_record.mp3 under USER_RECORD_PATH, the path startRecord writes.
     */
    public final void showRecordPopup(View anchor, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = layoutInflater.inflate(R.layout.record_dialog_view2, null);
        recordVolumeView = popupWindowView.findViewById(R.id.volume_mic);
        timerText = popupWindowView.findViewById(R.id.timer);
        playVolumeView = popupWindowView.findViewById(R.id.volume_renbo);
        playRecordButton = popupWindowView.findViewById(R.id.bt_play_record);

        recordButton = popupWindowView.findViewById(R.id.bt_record);

        deleteRecordButton = popupWindowView.findViewById(R.id.bt_delete_record);
        recordLayout = popupWindowView.findViewById(R.id.record_layout);
        playVolumeView.setOrientation(VolumeProgressView.RIGHT);
        recordVolumeView.setOrientation(VolumeProgressView.LEFT);
        // Height is half the screen width, for example 540 px on a 1080 px wide screen.
        final PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth()/2, true);
        popupWindow.setAnimationStyle(R.style.MyPopAnimation);
        //该属性会顶起中间区域
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Closing the sheet mid-recording stops the recorder and sets recordStopped, which ends
        // the 100 ms polling loop.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1f);
                if (recorder == null) {
                    return;
                }
                recorder.stopRecord();
                recordStopped = true;
            }
        });
        final TopicEntity entity = mData.get(position);
        final String topicId = entity.getTopic_id();
        final String statementId = entity.getStatement_id();
        // Press and hold to record: press starts, release or cancel stops. Returning false leaves
        // the event to the view's own handling.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开始录音
                        startRecord(timerText, topicId, statementId,entity);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //停止录音并显示播放、删除按钮
                        stopRecord(entity,timerText,playRecordButton, deleteRecordButton, recordLayout, recordVolumeView, playVolumeView);
                        break;
                    default:
                        break;
                }


                return false;
            }
        });

        // Play and delete only appear when the row already has a recording.
        if (entity.isHasRecord()) {
            deleteRecordButton.setVisibility(View.VISIBLE);
            playRecordButton.setVisibility(View.VISIBLE);
        } else {
            deleteRecordButton.setVisibility(View.INVISIBLE);
            playRecordButton.setVisibility(View.INVISIBLE);
        }
        // A tap first stops any normal or slow sentence playback; only when neither runs does it
        // toggle the local player, so tapping during the recording stops it.
        playRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(GlobalUtil.USER_RECORD_PATH + topicId + "/" + statementId + "_record.mp3");
                String path = file.getAbsolutePath();
                if (musicPlayer.isPlaying()) {
                    // findPlayingRow finds the row actually playing, which need not be this
                    // sheet's row.
                    stopNormalPlay(findPlayingRow(position, false));
                } else if (audioManager.isPlay()) {
                    stopSlowPlay(findPlayingRow(position, true));
                } else {
                    if (localPlayer != null && localPlayer.isPlay()) {
                        localPlayer.stopMusicPlayer();
                        return;
                    }
                    localPlayer = LocalMusicPlayer.getInstance();
                    localPlayer.setOnPlayListener(new LocalMusicPlayer.OnPlayListener() {
                        @Override
                        public void onPlayStart() {
                            playRecordButton.setSelected(true);
                        }

                        @Override
                        public void onPlayFinish() {
                            playRecordButton.setSelected(false);
                        }
                    });
                    localPlayer.initMusicPlayer(path);
                }
            }
        });
        // Acts only if the file exists; a missing file gives no message.
        deleteRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(GlobalUtil.USER_RECORD_PATH + topicId + "/" + statementId + "_record.mp3");
                if (file.exists()) {
                    if (file.delete()) {
                        ToastUtil.showToast("移除成功~");
                        entity.setHasRecord(false);
                        entity.setHasShowRecordGroup(true);
                        deleteRecordButton.setVisibility(View.INVISIBLE);
                        playRecordButton.setVisibility(View.INVISIBLE);
                        timerText.setText("长按录音");
                    } else {
                        ToastUtil.showToast("移除失败~");
                    }
                }
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Dims to 0.7 after showing; the dismiss listener restores 1.
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
    }


    /**
     * Returns the first row whose normal or slow flag, chosen by slow, is set, otherwise fallback.
     * With row 3 playing slow, findPlayingRow(1, true) gives 3; with nothing playing it gives 1.
     */
    private int findPlayingRow(int fallback, boolean slow) {
        for (int i = 0; i < mData.size(); i++) {
            TopicEntity e = mData.get(i);
            if (slow ? e.isPlayingSlow() : e.isPlaying()) {
                return i;
            }
        }
        return fallback;
    }

    /**
     * Shared by startRecord, stopRecord and the sheet's dismiss listener.
     */
    public MeidaRecorderUtil recorder;
    /**
     * Time of the last counted second rather than of the start; each counted second resets it.
     */
    public long recordStartTime;
    /**
     * The polling loop checks this on every tick and stops rescheduling once it is true.
     */
    public boolean recordStopped;
    public int recordSeconds = 0;
    public LinearLayout recordLayout;

    /**
     * Creates the topic folder, starts recording MP3 to the row's path, resets the timer state and
     * marks the entity as having a recording at once. A handler loop then runs every 100 ms until
     * recordStopped, copying the mic level into both volume views. Each tick where at least 1000
     * ms passed since the last count adds a second, so after 3 counts DateUtil gets 3000 ms with
     * pattern mm:ss.
     */
    public final void startRecord(final TextView timerText, final String topicId, final String statementId, final TopicEntity entity) {
        File recordPath = new File(GlobalUtil.USER_RECORD_PATH + topicId);
        if (!recordPath.exists()) {
            recordPath.mkdirs();
        }
        File file = new File(GlobalUtil.USER_RECORD_PATH + topicId + "/" +statementId + "_record.mp3");
        String path = file.getAbsolutePath();
        recorder = MeidaRecorderUtil.getInstance();
        recorder.startRecord(path, "mp3");
        recordStopped = false;
        recordSeconds = 0;
        timerText.setText("00:00");
        recordStartTime = System.currentTimeMillis();
        entity.setHasRecord(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recordStopped) {
                    return;
                }
                int volumeStaut = recorder.updateMicStatus();
                LogUtil.i("volumeStaut:" + volumeStaut);
                if (null != recordVolumeView) {
                    playVolumeView.setVolume(volumeStaut);
                    recordVolumeView.setVolume(volumeStaut);
                }
                // Rescheduled before the seconds check, so the loop keeps going whatever that
                // check does.
                handler.postDelayed(this, 100);

                if (System.currentTimeMillis() - recordStartTime >= 1000) {

                    recordStartTime = System.currentTimeMillis();
                    recordSeconds++;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TopicTypeAdapter.this.timerText != null) {
                                TopicTypeAdapter.this.timerText.setText(DateUtil.longToString(recordSeconds * 1000, "mm:ss"));
                            }
                        }
                    });
                }
            }
        }, 100);
    }

    /**
     * Animates only when both buttons are hidden, so later recordings show them without sliding
     * again. margin is half the layout width minus half a button: with 600 px and 80 px it is 300
     * - 40 = 260. Delete starts 260 px right of its place and play 260 px left, both ending at
     * their positions over 500 ms.
     */
    public final void showRecordButtons(ImageView playRecordImage, ImageView deleteImage,LinearLayout recordLayout) {
        if (playRecordImage.getVisibility() == View.INVISIBLE && deleteImage.getVisibility() == View.INVISIBLE) {
            playRecordImage.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.VISIBLE);
            int width = recordLayout.getWidth();
            int imageWidth = deleteImage.getWidth();
            int margin = (width / 2) - (imageWidth / 2);
            TranslateAnimation leftAnimation = new TranslateAnimation(margin, 0, 0, 0);
            leftAnimation.setDuration(500);
            deleteImage.startAnimation(leftAnimation);

            TranslateAnimation rightAnimation = new TranslateAnimation(-margin, 0, 0, 0);
            rightAnimation.setDuration(500);
            playRecordImage.startAnimation(rightAnimation);
        }

    }

    /**
     * The menu is dismissed first because its dismiss listener sets the background alpha back to
     * 1; showRecordPopup then sets 0.7, which the reverse order would undo.
     */
    public final void openRecordPopup(View anchor, int position, PopupWindow popupWindow) {
        popupWindow.dismiss();
        showRecordPopup(anchor, position);
    }

    /**
     * Stops slow playback only; row flags are left untouched.
     */
    public void stopAudio() {
        if (audioManager != null) {
            audioManager.stopPlay();
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_new_layout);
    }

    /**
     * Each playing flag picks ring or icon for its speed, and long progress values are cast to int
     * for the rings.
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        TopicEntity topicEntity = mData.get(position);
        String sentence = topicEntity.getStatement_chinese();
        String translate = topicEntity.getStatement_content();
        final String topicId = topicEntity.getTopic_id();
        final String statementId = topicEntity.getStatement_id();
        final long progress = topicEntity.getProgress();
        final long max = topicEntity.getMax();

        final long maxSlow = topicEntity.getMaxSlow();
        final long progressSlow = topicEntity.getProgressSlow();
        final boolean isPlaying = topicEntity.isPlaying();
        final boolean isPlayingSlow = topicEntity.isPlayingSlow();
        if (isPlaying) {
            viewHolder.playProgress.setVisibility(View.VISIBLE);
            viewHolder.playImage.setVisibility(View.GONE);
        } else {
            viewHolder.playImage.setVisibility(View.VISIBLE);
            viewHolder.playProgress.setVisibility(View.GONE);
        }
        if (isPlayingSlow) {
            viewHolder.slowPlayProgress.setVisibility(View.VISIBLE);
            viewHolder.slowPlayImage.setVisibility(View.GONE);
        } else {
            viewHolder.slowPlayImage.setVisibility(View.VISIBLE);
            viewHolder.slowPlayProgress.setVisibility(View.GONE);
        }
        viewHolder.playProgress.setMax((int) max);
        viewHolder.playProgress.setProgress((int) progress);

        viewHolder.slowPlayProgress.setMax((int) maxSlow);
        viewHolder.slowPlayProgress.setProgress((int) progressSlow);


        viewHolder.translateText.setText(translate);
        viewHolder.sentenceText.setText((position + 1) + "." + sentence);
        // Stops the local recording player, refuses while either sentence player is busy, then
        // sends the play log; actual playback starts in handler case 1.
        viewHolder.playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().prepareForPlay(getContext());
                if (localPlayer != null && localPlayer.isPlay()) {
                    localPlayer.stopMusicPlayer();
                }
                if (audioManager.isPlay() || musicPlayer.isPlaying()) {
                    ToastUtil.showToast("客官别急，听完一个再一个~");
                    return;
                }
                updatePlayLog(statementId, position, 1);
            }
        });
        viewHolder.playProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopNormalPlay(position);
            }
        });
        // Registers this adapter with the audio manager on every tap so slow-play callbacks reach
        // this list; playback waits for handler case 3.
        viewHolder.slowPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioManager.setOnAudioManagerPlayListener(TopicTypeAdapter.this);
                if (localPlayer != null && localPlayer.isPlay()) {
                    localPlayer.stopMusicPlayer();
                }
                if (audioManager.isPlay() || musicPlayer.isPlaying()) {
                    ToastUtil.showToast("客官别急，听完一个再一个~");
                    return;
                }
                updatePlayLog(statementId, position, 3);
            }
        });
        viewHolder.slowPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSlowPlay(position);
            }
        });
        final TopicEntity entity = mData.get(position);
        ImageView recordText = viewHolder.moreImage;

        // collect_id is read at tap time, so the menu reflects toggles made since the row was
        // bound.
        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int collect_id = entity.getCollect_id();
                boolean isEnable = collect_id > 0;
                showMorePopup(v, isEnable, position, statementId);
            }
        });
    }


    /**
     * Normal player finished; stopNormalPlay resets the row.
     */
    @Override
    public void playFinish(int position) {
        stopNormalPlay(position);
    }

    /**
     * Resets progress to 0 but keeps max; clearing the playing flag also ends the
     * updatePlayProgress loop.
     */
    public final void stopNormalPlay(int position) {
        musicPlayer.stop();
        final TopicEntity topicEntity = mData.get(position);
        topicEntity.setProgress(0);
        topicEntity.setPlaying(false);
        notifyItemChanged(position);
    }

    /**
     * Uses recorder, so startRecord must have run first. Setting recordStopped ends the polling
     * loop; both meters drop to 0 and play and delete appear.
     */
    public final void stopRecord(TopicEntity entity, TextView timerText, ImageView playRecordImage, ImageView deleteImage, LinearLayout recordLayout, VolumeProgressView recordVolumeView, VolumeProgressView playVolumeView) {
        recorder.stopRecord();
        recordStopped = true;
        entity.setHasRecord(true);
        timerText.setText("按住说话");
        showRecordButtons(playRecordImage, deleteImage,recordLayout);
        playVolumeView.setVolume(0);
        recordVolumeView.setVolume(0);
    }

    /**
     * Slow playback started: the row's slow flag is set on the handler thread and the row redrawn.
     */
    @Override
    public void onPlayStart(final int position) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mData.isEmpty()) {
                        return;
                    }
                    TopicEntity entity = mData.get(position);
                    entity.setPlayingSlow(true);
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Normal playback started: sets the playing flag the same way.
     */
    @Override
    public void playStart(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mData.isEmpty()) {
                    return;
                }
                TopicEntity entity = mData.get(position);
                entity.setPlaying(true);
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Polls the normal player every 300 ms, copying position and length into the row and redrawing
     * while its playing flag stays set; once stopNormalPlay clears it, the runnable stops
     * rescheduling itself.
     */
    public final void updatePlayProgress(final int position) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer == null) {
                        return;
                    }
                    if (position >= mData.size()) return;
                    TopicEntity entity = mData.get(position);
                    if (entity.isPlaying()) {
                        entity.setProgress(musicPlayer.getCurrentPosition());
                        entity.setMax(musicPlayer.getMax());
                        notifyItemChanged(position);
                        handler.postDelayed(this, 300);
                    }

                }
            });
        }

    }


    /**
     * Slow-play progress: durations are stored as int and the row redrawn so the slow ring
     * follows.
     */
    @Override
    public void onPlaying(final int position, final long currentDuration, final long duration) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mData.isEmpty()) {
                        return;
                    }
                    TopicEntity entity = mData.get(position);
                    entity.setMaxSlow((int) duration);
                    entity.setProgressSlow((int) currentDuration);
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Slow playback done: stopSlowPlay resets the row on the handler thread.
     */
    @Override
    public void onPlayFinish(final int position) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mData.isEmpty()) {
                        return;
                    }
                    stopSlowPlay(position);
                }
            });
        }
    }

    /**
     * Row views from adapter_new_layout: an icon and ring pair for each speed, where the ring
     * replaces the icon while that speed plays.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView sentenceText, translateText;
        public ImageView playImage;
        public RoundProgressView playProgress, slowPlayProgress;
        public ImageView slowPlayImage;
        public ImageView moreImage;

        public ViewHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void onInitializeView(View parent) {
            rootView = parent;
            sentenceText = parent.findViewById(R.id.item_txt_sentence);
            translateText = rootView.findViewById(R.id.item_txt_translate);
            playImage = rootView.findViewById(R.id.item_img_play);
            playProgress = rootView.findViewById(R.id.progress_play);
            slowPlayProgress = rootView.findViewById(R.id.progress_play_slow);
            slowPlayImage = rootView.findViewById(R.id.item_img_play_slow);
            moreImage = rootView.findViewById(R.id.item_txt_more);
        }
    }
}
