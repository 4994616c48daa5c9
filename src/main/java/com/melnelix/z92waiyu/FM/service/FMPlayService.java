/*
 * Runs FM audio playback in the background as an Android Service, driven by intent actions sent to
 * onStartCommand and by broadcasts from the buttons on its own notification. Online tracks come
 * from HttpUtil posts whose replies return on the main handler as message codes 1, 2 and 3. Local
 * tracks come from DownloadTaskManager's downloaded list. Both paths fill the static fields for
 * the current track and then call initPlayer, which loads the shared FMMusicPlayerUtil singleton
 * and hooks its start and finish callbacks. State changes go out as FMPlayEvent and
 * FMDownLoadEvent events, and a 500 ms loop pushes progress while playing.
 */
package com.melnelix.z92waiyu.FM.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.mobile.auth.R;
import com.melnelix.z92waiyu.FM.activity.FMActivity;
import com.melnelix.z92waiyu.FM.modle.FMEntity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.FMDownLoadEvent;
import com.melnelix.z92waiyu.base.event.FMPlayEvent;
import com.melnelix.z92waiyu.utils.FMMusicPlayerUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import api.ApiResponse;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import download.DownloadTaskManager;

/**
 * Started service only: screens read its static fields through the getters below and receive
 * changes as events, never through a binding.
 */
public class FMPlayService extends Service {
    /**
     * Online track ids in server order; playIndex walks this list in sequential modes.
     */
    private ArrayList<Integer> playIds;
    /**
     * Id of the current track, online or local; -1 when nothing is loaded or the reply lacked
     * listen_id.
     */
    private static int listenId = -1;
    private static String title;
    private static String content;
    private static String coverAdressUrl;
    private static String voiceAdressUrl;
    /**
     * Shared reference to the FMMusicPlayerUtil singleton; null until onStartCommand or initPlayer
     * first runs, which is why the static getters check it.
     */
    private static FMMusicPlayerUtil player;
    //播放状态
    private static String playState = "states_init";
    //当前播放模式
    private static int playMode = 2;
    //0 在线播放，1 本地播放
    private static int listType=0;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Channel id last sent with requestIdMap; starts at 0 and is compared with intent extras to
     * decide whether the online list must be fetched again.
     */
    private int language;
    /**
     * Shuffled copy of playIds walked by shuffleIndex in random mode, so every id comes up once
     * per round before any repeats.
     */
    private ArrayList<Integer> shuffledPlayIds;
    /**
     * Bitmap shown in both notification layouts; set by loadCover before each showNotification
     * call it triggers.
     */
    private Bitmap cover;
    /**
     * Downloaded entries; null until a LOCAL_PLAY_INIT or UPDATE_LOCAL_LIST action loads it from
     * DownloadTaskManager.
     */
    private ArrayList<FMEntity> localList;
    private int localPosition;
    /**
     * Id of the local track last asked for; applyDetail resets it to -1 so that, after online
     * playback, tapping any local item loads it instead of toggling.
     */
    private int localListenId = -1;
    private int shuffleIndex = 0;
    private ActionReceiver actionReceiver;
    /**
     * Receives HttpUtil replies on the main thread; msg.what is the reply code passed to sendPost,
     * and a null obj for codes 1 to 3 means no body arrived, which only shows a toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to requestIdMap(…, false): replaces both lists and the current track text,
                // without loading the player.
                case 1: {//播放列表及首条内容
                    if (null != msg.obj) {
                        String resultData = msg.obj.toString();
                        applyPlaylist(resultData);
                    } else {
                        ToastUtil.show(FMPlayService.this, 2131755510);
                    }
                    break;
                }
                // Reply to requestListenDetail: fills the track and starts loading its audio.
                case 2: {//播放详情
                    if (null != msg.obj) {
                        String resultData = msg.obj.toString();
                        applyDetail(resultData);
                    } else {
                        ToastUtil.show(FMPlayService.this, 2131755510);
                    }
                    break;
                }
                // Reply to requestIdMap(…, true): replaces only the id lists and leaves the
                // current track alone.
                case 3: {//仅更新播放列表
                    if (null != msg.obj) {
                        String resultData = msg.obj.toString();
                        applyShuffledPlaylist(resultData);
                    } else {
                        ToastUtil.show(FMPlayService.this, 2131755510);
                    }
                    break;
                }
                // Code 0 shows a different toast and logs the payload, or "obj=null" when there is
                // none.
                case 0: {
                    ToastUtil.show(FMPlayService.this, 2131755843);
                    LogUtil.e(msg.obj == null ? "obj=null" : msg.obj.toString());
                    break;
                }
            }
        }
    };
    /**
     * Non-null only while a progress loop is scheduled; pause, stop and destroy set it back to
     * null so startProgressUpdates can build a fresh loop later.
     */
    private Handler handlerProgressFM;
    /**
     * 标志位，是否停止进度更新
     **/
    private boolean isStopFmThread = false;

    /**
     * Builds a snapshot of the current track only once content and both URLs are set, so it
     * returns null before the first reply or local load. The two local paths come from the title,
     * e.g. title "News" gives FM_DOWNLOAD_PATH + "News.mp3" and MY_PICTURE_PATH + "News.jpg".
     */
    public static FMEntity getCurrentEntity() {
        if (content != null && coverAdressUrl != null && voiceAdressUrl != null) {
            return new FMEntity(listenId, title, content, coverAdressUrl, voiceAdressUrl, "0", "0", 0, GlobalUtil.FM_DOWNLOAD_PATH + title + ".mp3", GlobalUtil.MY_PICTURE_PATH + title + ".jpg");
        } else {
            return null;
        }
    }

    //获取播放的ID
    public static int getListenId() {
        return listenId;
    }

    public static int getListType() {
        return listType;
    }

    //获取当前播放的标题
    public static String getTitle() {
        return title;
    }

    /**
     * Duration from the player, or 0 before any player exists.
     */
    public static int getPlayerMax() {
        if (player == null)
            return 0;
        return player.getMax();
    }

    public static int getPlayMode() {
        return playMode;
    }

    public static String getPlayState() {
        return playState;
    }

    /**
     * Defaults to 1 without a player, the same default CHANGE_SPEED uses for its "speed_position"
     * extra.
     */
    public static int getSpeedPosition() {
        if (player == null)
            return 1;
        return player.getSpeedPosition();
    }

    public static int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    //获取播放模式
    public static int getModeValue() {
        return playMode;
    }

    public static FMMusicPlayerUtil getPlayer() {
        return player;
    }

    /**
     * Same value as getPlayState; playState holds "states_init", "states_play" or "states_pause".
     */
    public static String getStateName() {
        return playState;
    }

    public static String getContent() {
        return content;
    }

    public static String getCoverUrl() {
        return coverAdressUrl;
    }

    /**
     * Needs player to be non-null; every caller runs after onStartCommand or initPlayer has set
     * it.
     */
    private void enableLoop() {
        player.setLoop(true);
    }

    /**
     * Clears the stop flag and builds a loop only when none exists, so repeated calls from play
     * and initPlayer never stack two loops. Each tick sends position, duration, buffered position
     * and mode, then posts itself again 500 ms later.
     */
    private void startProgressUpdates() {
        isStopFmThread = false;
        if (handlerProgressFM == null) {
            handlerProgressFM = new Handler();
            handlerProgressFM.post(new Runnable() {
                @Override
                public void run() {
                    // A tick already queued when pause or stop ran sends nothing and does not post
                    // again, which ends the loop.
                    if (isStopFmThread) return;
                    new FMPlayEvent("FMPlayService.UPDATA_PROGRESS",
                            getPlayer().getCurrentPosition(),
                            getPlayer().getMax(),
                            getPlayer().getSecondaryProgressPosition(),
                            getModeValue()).sendEvent();

                    // Reposts only while the field still holds a handler; once it is cleared the
                    // chain ends.
                    if (handlerProgressFM != null) handlerProgressFM.postDelayed(this, 500);
                }
            });
        }
    }

    /**
     * Tells listening screens the text, title, cover URL and state of the track just filled in.
     */
    private void broadcastContentUpdate() {
        new FMPlayEvent("FMPlayService.UPDATA_CONTENT", content, title, coverAdressUrl, getPlayState()).sendEvent();
    }


    /**
     * Runs from the player's start callback. It marks the state as playing, loads the cover (which
     * then redraws the notification), and tells local and online lists which id is now playing.
     */
    private void onPlayStart() {
        playState = "states_play";
        new FMPlayEvent("FMPlayService.PLAY").sendEvent();
        // In repeat-one mode each track loops from its start, so it plays again at its end.
        if (1 == playMode) enableLoop();
        loadCover();
        new FMDownLoadEvent("FMPlayService.UPDATE_LOCAL_PLAY_STATES", listenId).sendEvent();
        new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", listenId, playState).sendEvent();
    }

    /**
     * Runs from the player's finish callback. Mode 2 picks a random index in playIds, not in the
     * shuffled copy, so the same track can come up twice in a row. Mode 0 steps on, and mode 1
     * loops again.
     */
    private void onPlayFinish() {
        //now automatic play next one
        int mode = FMPlayService.getModeValue();
        if (2 == mode) {
            if (listType == 0) {
                if (playIds == null || playIds.size() == 0) return;
                Random random = new Random();
                int position = random.nextInt(playIds.size());
                // The local variable shadows the static listenId, so the current id changes only
                // when the detail reply arrives.
                Integer listenId = playIds.get(position);
                requestListenDetail(listenId);
            } else if (listType == 1) {
                Random random = new Random();
                localPosition = random.nextInt(localList.size());
                playLocal(localPosition);
            }
        } else if (0 == mode) {
            advanceNext();
        } else if (1 == mode) {
            enableLoop();
        }
    }

    /**
     * Handles reply code 1. With code "0000" it replaces playIds (an empty list when data is
     * missing), posts ACTIVITY_FINISH for an empty list, reshuffles the copy, and fills the
     * current track from the listen_* fields. Audio is not loaded here; an INIT_PLAY action does
     * that later.
     */
    private void applyPlaylist(String resultData) {
        ApiResponse apiResponse = new ApiResponse(resultData);
        if ("0000".equals(apiResponse.getCode())) {
            playIds = apiResponse.getDataList() == null ? new ArrayList<Integer>() : (ArrayList<Integer>) apiResponse.getDataList();
            if (playIds.size() == 0) {
                new FMPlayEvent("FMPlayService.ACTIVITY_FINISH").sendEvent();
            }
            shuffledPlayIds = new ArrayList<>();
            shuffledPlayIds.addAll(playIds);
            Collections.shuffle(shuffledPlayIds);
            content = apiResponse.getField("listen_content") == null ? "" : apiResponse.getField("listen_content").toString();
            listenId = apiResponse.getField("listen_id") == null ? -1 : (int) apiResponse.getField("listen_id");
            title = apiResponse.getField("listen_title") == null ? "" : apiResponse.getField("listen_title").toString();
            // A missing cover or file_path leaves the URL empty; otherwise the path is appended to
            // the fixed media host, e.g. "/a.jpg" becomes host + "/a.jpg".
            Map<String, Object> coverMap = apiResponse.getField("cover") == null ? new HashMap<>() : (Map<String, Object>) apiResponse.getField("cover");
            String coverFilePath = coverMap.get("file_path") == null ? "" : coverMap.get("file_path").toString();
            coverAdressUrl = coverMap.get("file_path") == null ? "" : "https://media.fmapp.example" + coverFilePath;
            Map<String, Object> voiceMap = apiResponse.getField("voice") == null ? new HashMap<>() : (Map<String, Object>) apiResponse.getField("voice");
            String voiceFilePath = voiceMap.get("file_path") == null ? "" : voiceMap.get("file_path").toString();
            voiceAdressUrl = voiceMap.get("file_path") == null ? "" : "https://media.fmapp.example" + voiceFilePath;
            broadcastContentUpdate();

        } else {
            ToastUtil.show(this, 2131755510);
        }

    }

     /**
      * Handles reply code 2. It switches back to online mode, clears localListenId, and fills the
      * same fields as applyPlaylist before initPlayer starts loading voiceAdressUrl.
      */
     private void applyDetail(String resultData) {
         ApiResponse apiResponse = new ApiResponse(resultData);
         if ("0000".equals(apiResponse.getCode())) {
             listType=0;
             localListenId = -1;
             listenId = apiResponse.getField("listen_id") == null ? -1 : (int) apiResponse.getField("listen_id");
             content = apiResponse.getField("listen_content") == null ? "" : apiResponse.getField("listen_content").toString();
             title = apiResponse.getField("listen_title") == null ? "" : apiResponse.getField("listen_title").toString();
             Map<String, Object> coverMap = apiResponse.getField("cover") == null ? new HashMap<>() : (Map<String, Object>) apiResponse.getField("cover");
             String coverFilePath = coverMap.get("file_path") == null ? "" : coverMap.get("file_path").toString();
             coverAdressUrl = coverMap.get("file_path") == null ? "" : "https://media.fmapp.example" + coverFilePath;
             Map<String, Object> voiceMap = apiResponse.getField("voice") == null ? new HashMap<>() : (Map<String, Object>) apiResponse.getField("voice");
             String voiceFilePath = voiceMap.get("file_path") == null ? "" : voiceMap.get("file_path").toString();
             voiceAdressUrl = voiceMap.get("file_path") == null ? "" : "https://media.fmapp.example" + voiceFilePath;
             initPlayer();
             broadcastContentUpdate();
         } else {
             ToastUtil.show(this, 2131755510);
         }

     }


    /**
     * Reads voiceAdressUrl, so the track fields must be filled before it is called. It starts the
     * progress loop first, then reuses the singleton, loads the new source and attaches the
     * callbacks that drive onPlayStart and onPlayFinish.
     */
    private void initPlayer() {
        startProgressUpdates();
        player = FMMusicPlayerUtil.getInstance();
        player.setType(0);
        // Any state other than init means the singleton still holds the previous track, so it is
        // stopped before the new source is loaded. playState itself stays unchanged until
        // onPlayStart sets it.
        if (!"states_init".equals(FMPlayService.getStateName())) {
            player.stop();
        }
        player.initMediaPlayer(voiceAdressUrl);
        player.setOnPlayStartListener(() -> {
            FMPlayService.this.onPlayStart();
        });
        player.setOnPlayFinishListener(() -> {
            FMPlayService.this.onPlayFinish();
        });
    }

    /**
     * Online covers load asynchronously from the URL; on failure or cancel the bundled drawable is
     * used. Every branch ends in showNotification, so the notification always redraws with some
     * bitmap once loading settles.
     */
    private void loadCover() {
        if (coverAdressUrl == null) return;
        if (listType == 0) {
            ImageLoader.getInstance().loadImage(
                    coverAdressUrl,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            BitmapDrawable coverDrawable = (BitmapDrawable) getResources().getDrawable(2131558432);
                            cover = coverDrawable.getBitmap();
                            showNotification();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            // When the async load is cancelled, the bundled drawable is used, as
                            // on failure.
                            BitmapDrawable coverDrawable = (BitmapDrawable) getResources().getDrawable(2131558432);
                            cover = coverDrawable.getBitmap();
                            showNotification();
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            cover = bitmap;
                            showNotification();
                        }
                    });

        } else if (listType == 1) {
            // For local tracks coverAdressUrl holds a file path from FMEntity, so the file scheme
            // is added and the image is decoded synchronously.
            cover = ImageLoader.getInstance().loadImageSync("file://" + coverAdressUrl);
            showNotification();
        }


    }

    /**
     * Switches to local mode and copies the entry at position into the current track fields;
     * localList must be loaded and position in range. A null entry leaves everything unchanged.
     */
    private void playLocal(int position) {
        listType=1;
        FMEntity fmEntity = localList.get(position);
        if (fmEntity != null) {
            listenId = fmEntity.getListen_id();
            localListenId = listenId;
            title = fmEntity.getTitle();
            content = fmEntity.getContent();
            coverAdressUrl = fmEntity.getLocalCoverPath();
            voiceAdressUrl = fmEntity.getLocalVoicePath();
            initPlayer();
        }
    }

    /**
     * Stops online playback when switching to local, then reloads the downloaded list. It plays
     * only when the entry at localPosition has the id in localListenId, so a position that no
     * longer matches its id after the list changed plays nothing.
     */
    private void restoreLocalPlay() {
        //停止当前网络播放
        if(listType==0){
            player.stop();
            listType=1;
        }
        localList = DownloadTaskManager.getInstance(getApplicationContext()).getLocalList();
        if(localPosition!=-1){
            FMEntity fmEntity = localList.get(localPosition);
            if(fmEntity.getListen_id()==localListenId){
                listenId = fmEntity.getListen_id();
                title = fmEntity.getTitle();
                content = fmEntity.getContent();
                coverAdressUrl = fmEntity.getLocalCoverPath();
                voiceAdressUrl = fmEntity.getLocalVoicePath();
                initPlayer();
            }
        }

    }

    /**
     * Steps forward one item in list order, wrapping at the end, for online ids or local entries
     * depending on listType.
     */
    private void advanceNext() {
        // A manual skip ends the current track's loop; in mode 1 the next track loops once it
        // starts.
        player.setLoop(false);
        if (listType == 0) {
            if (playIds == null || playIds.size() == 0) {
               ToastUtil.show(FMPlayService.this, 2131755510);
                return;
            }
            // Pre-increment then modulo, e.g. size 3 and playIndex 2 gives 0, so the list wraps to
            // its start.
            playIndex=++playIndex%playIds.size();
            listenId = playIds.get(playIndex);
            requestListenDetail(listenId);
        } else if (listType == 1) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(FMPlayService.this, 2131755510);
                return;
            }
           localPosition = ++localPosition % localList.size();
            localListenId = localList.get(localPosition).getListen_id();
            playLocal(localPosition);
        }
    }

    /**
     * Position in playIds for sequential online stepping; GET_NEW_FM sets it to the row the user
     * tapped in mode 0.
     */
    private int playIndex = 0;

    /**
     * Online, it walks the shuffled copy cyclically, e.g. size 4 and shuffleIndex 3 gives 0.
     * Local, it picks any random index, which may repeat the current one.
     */
    private void playRandomNext() {
        player.setLoop(false);
        if (listType == 0) {
            if (shuffledPlayIds == null || shuffledPlayIds.size() == 0) {
                ToastUtil.show(FMPlayService.this, 2131755510);
                return;
            }
            shuffleIndex = ++shuffleIndex % shuffledPlayIds.size();
            listenId = shuffledPlayIds.get(shuffleIndex);
            requestListenDetail(listenId);
        } else if (listType == 1) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(FMPlayService.this, 2131755510);
                return;
            }
           localPosition = new Random().nextInt(localList.size());
            playLocal(localPosition);

        }
    }

    /**
     * Steps back without wrapping: at index 0 it stays at 0 and reloads the first item. For any
     * index above 0 the modulo leaves the decremented value as it is.
     */
    private void playPrevious() {
        player.setLoop(false);
        if (listType == 0) {
            if (playIds == null || playIds.size() == 0) {
                ToastUtil.show(FMPlayService.this, 2131755510);
                return;
            }
            if (playIndex > 0) {
                playIndex--;
                playIndex = playIndex % playIds.size();
            } else {
                playIndex = 0;
            }

            listenId = playIds.get(playIndex);
            requestListenDetail(listenId);
        } else if (listType == 1) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(FMPlayService.this, 2131755510);
                return;
            }
           // Same rule for local playback: position 0 stays 0 and that entry is reloaded.
           localPosition = (localPosition!=0)? --localPosition:0;
            playLocal(localPosition);

        }
    }

    /**
     * At shuffleIndex 0 it jumps to a random index rather than wrapping to the end; otherwise it
     * steps back one place in the shuffled order.
     */
    private void playRandomPrevious() {
        player.setLoop(false);
        if (listType == 0) {
            if (shuffledPlayIds == null || shuffledPlayIds.size() == 0) {
                ToastUtil.show(FMPlayService.this, 2131755510);
                return;
            }
            if (shuffleIndex == 0) {
                shuffleIndex = new Random().nextInt(shuffledPlayIds.size());
            } else {
                shuffleIndex--;
                shuffleIndex = shuffleIndex % shuffledPlayIds.size();
            }

            listenId = shuffledPlayIds.get(shuffleIndex);
            requestListenDetail(listenId);
        } else if (listType == 1) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(FMPlayService.this, 2131755510);
                return;
            }
            localPosition = new Random().nextInt(localList.size());
            playLocal(localPosition);

        }
    }

    /**
     * Handles reply code 3. It rebuilds only playIds and the shuffled copy, because GET_NEW_FM
     * fetches the track itself with a separate detail request.
     */
    private void applyShuffledPlaylist(String resultData) {
        ApiResponse apiResponse = new ApiResponse(resultData);
        if ("0000".equals(apiResponse.getCode())) {
            ArrayList<Integer> list = apiResponse.getDataList() == null ? new ArrayList<Integer>() : (ArrayList<Integer>) apiResponse.getDataList();
            playIds = list;
            if (playIds.size() == 0) {
                new FMPlayEvent("FMPlayService.ACTIVITY_FINISH").sendEvent();
            }
            shuffledPlayIds = new ArrayList<>();
            shuffledPlayIds.addAll(playIds);
            Collections.shuffle(shuffledPlayIds);
        } else {
            ToastUtil.show(this, 2131755510);
        }
    }


    /**
     * Returning null means no client can bind; screens use the static getters and events.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One receiver per service instance; onDestroy unregisters it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerActionReceiver();

    }


    /**
     * Removes the notification under id 500, leaves the foreground state below Q (the only case
     * where showNotification entered it) and ends the progress loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        if (this.notificationManager != null) {
            notificationManager.cancel(500);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            stopForeground(true);
        }
        isStopFmThread = true;
        if (handlerProgressFM != null) {
            handlerProgressFM.removeCallbacksAndMessages(null);
            handlerProgressFM = null;
        }
    }

    /**
     * Fetches the singleton before any action, so every handler below has a non-null player. A
     * null intent is ignored, and START_NOT_STICKY keeps the system from recreating the service
     * after it is killed.
     */
    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        player = FMMusicPlayerUtil.getInstance();
        player.setType(0);
        if (intent != null) {
            String action = intent.getAction();
            if ("FMPlayService.GET_LANGUAGE".equals(action)) {
                int language = intent.getIntExtra("FMPlayService.GET_LANGUAGE", -1);
                // A new language matters only in online mode: playback stops and code 1 later
                // replaces both the list and the current track.
                if (listType == 0 && (language != this.language)) {
                    stop();
                    requestIdMap(language, false);
                }
            } else if ("FMPlayService.INIT_PLAY".equals(action)) {
                // Posting defers the notification until after initPlayer in this call has run, and
                // it uses whatever track fields are set by then.
                handler.post(() -> {
                    FMPlayService.this.showNotification();
                });

                initPlayer();

            } else if ("FMPlayService.PLAY".equals(action)) {
                play();
            } else if ("FMPlayService.PAUSE".equals(action)) {
                pause();
            } else if ("FMPlayService.NEXT".equals(action)) {
                skipNext();
            } else if ("FMPlayService.PREVIOUS".equals(action)) {
                skipPrevious();
            } else if ("FMPlayService.SEEK_TO".equals(action)) {
                int position = intent.getIntExtra("FMPlayService.SEEK_TO_PROGRESS", -1);
                player.seekTo(position);
            } else if ("FMPlayService.CHANGE_SPEED".equals(action)) {
                // Defaults are speed 1.0 and speed position 1 when the extras are missing.
                float speed = intent.getFloatExtra("FMPlayService.CHANGE_SPEED_VALUES", 1.0f);
                int speedPosition = intent.getIntExtra("speed_position", 1);
                player.setSpeed(speed, speedPosition);

            } else if ("FMPlayService.MODE".equals(action)) {
                int mode = intent.getIntExtra("FMPlayService.MODE", -1);
                // -1 means the extra was missing and the mode stays as it was. Switching to mode 1
                // loops the current track at once.
                if (mode != -1) {
                    FMPlayService.playMode = mode;
                    if (1 == mode) {
                        enableLoop();
                    }
                }
            } else if ("FMPlayService.LOCAL_PLAY_INIT".equals(action)) {
                //获取要播放的文件的id和该列表的位置
                localPosition = intent.getIntExtra("FMPlayService.LOCAL_PLAY_LIST_POSITION", -1);
                // Both extras default to -1, and localPosition -1 makes restoreLocalPlay do
                // nothing.
                int mediaId = intent.getIntExtra("FMPlayService.LOCAL_PLAY_ID", -1);
                // Tapping the item that is already loaded toggles pause and play, or loads it again
                // after a stop. Any other id stores the new id and loads that item.
                if(localListenId==mediaId){
                    //相等判断当前播放状态，实现暂停与播放功能
                    if("states_pause".equals(playState)){
                        play();
                    }else if("states_play".equals(playState)){
                        pause();
                    }else if("states_init".equals(playState)){
                        restoreLocalPlay();
                    }
                }else {
                    //恢复本地播放
                    localListenId=mediaId;
                    restoreLocalPlay();
                }


            } else if ("FMPlayService.GET_NEW_FM".equals(action)) {
                //获取要播放的文件ID和语种ID
                int mediaId = intent.getIntExtra("FMPlayService.FM_ID", -1);
                int language = intent.getIntExtra("FMPlayService.LANGUAGE", -1);
               // The tapped row becomes playIndex in mode 0 or shuffleIndex in mode 2, so a later
               // skip continues from it; mode 1 ignores it.
               int position = intent.getIntExtra("FMPlayService.ON_LINE_PLAY_LIST_POSITION", -1);
               if(position!=-1){
               if(playMode==0){
                   playIndex=position;
               }else if(2==playMode){
                   shuffleIndex=position;
               }
               }
                // Tapping the loaded track toggles pause and play, and in the init state (after a
                // stop) fetches its detail again.
                if(listenId==mediaId){
                        if("states_play".equals(playState)){
                            pause();
                        }else if("states_pause".equals(playState)){
                            play();
                        }else if("states_init".equals(playState)){
                            requestListenDetail(mediaId);
                        }
                }else {
                    // After a language change two requests run together. Reply code 3 touches only
                    // the lists and code 2 only the track, so their order of arrival does not
                    // matter.
                    if (language != this.language) {
                        //切换语种后更新播放列表
                        requestIdMap(language, true);
                        requestListenDetail(mediaId);
                    } else {
                        //更新播放器内容
                        requestListenDetail(mediaId);
                    }
                }

            }else if("FMPlayService.UPDATE_LOCAL_LIST".equals(action)){
                // Reloads the downloaded list after it changes, without touching playback.
                localList = DownloadTaskManager.getInstance(getApplicationContext()).getLocalList();
            } else if ("finish".equals(action)) {
                // Raises the stop flag so the next tick exits, then clears the handler after 600
                // ms, longer than one 500 ms tick. Playback itself keeps running.
                isStopFmThread = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (handlerProgressFM != null) {
                            handlerProgressFM.removeCallbacksAndMessages(null);
                            handlerProgressFM = null;
                        }
                    }
                }, 600);

            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Mode 2 uses the shuffled order, and modes 0 and 1 step in list order; any other mode value
     * does nothing.
     */
    private void skipNext() {
        int mode = FMPlayService.getModeValue();
        if (2 == mode) {
            playRandomNext();
        } else if (0 == mode || 1 == mode) {
            advanceNext();
        }
    }

    /**
     * Acts only while playing. It pauses the player, ends the progress loop, redraws the
     * notification so the play button changes, and tells both lists about the pause. Exceptions
     * are printed and the state change is skipped.
     */
    private void pause() {
        if ("states_play".equals(playState)) {
            try {
                if (player != null) {
                    player.pause();
                    playState = "states_pause";
                    if (handlerProgressFM != null) {
                        isStopFmThread = true;
                        handlerProgressFM.removeCallbacksAndMessages(null);
                        handlerProgressFM = null;
                    }
                    new FMPlayEvent("FMPlayService.PAUSE").sendEvent();
                    showNotification();
                    new FMDownLoadEvent("FMPlayService.UPDATE_LOCAL_PAUSE_STATES", listenId).sendEvent();
                    new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", listenId, playState).sendEvent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * The progress loop restarts before the state check, so it runs even when nothing is paused.
     * Resuming happens only from the pause state.
     */
    private void play() {
        startProgressUpdates();
        if ("states_pause".equals(playState)) {
            try {
                if (player != null) {
                    player.play();
                    playState = "states_play";
                    new FMPlayEvent("FMPlayService.PLAY").sendEvent();
                    showNotification();
                    new FMDownLoadEvent("FMPlayService.UPDATE_LOCAL_PLAY_STATES", listenId).sendEvent();
                    new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", listenId, playState).sendEvent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    /**
     * Same mode split as skipNext, going backwards.
     */
    private void skipPrevious() {
        int mode = FMPlayService.getModeValue();
        if (2 == mode) {
            playRandomPrevious();
        } else if (0 == mode || 1 == mode) {
            playPrevious();
        }
    }

    /**
     * Does nothing without a player or when already stopped. It returns the state to init, so a
     * later tap on the same track reloads it, and it removes the notification. On O and later it
     * also deletes the channel and group, which showNotification creates again on its next call.
     */
    private void stop() {
        if (player == null || playState.equals("states_init"))
            return;
        player.stop();
        playState = "states_init";
        isStopFmThread = true;
        if (handlerProgressFM != null) {
            handlerProgressFM.removeCallbacksAndMessages(null);
            handlerProgressFM = null;
        }
        new FMPlayEvent("FMPlayService.STOP").sendEvent();
        if (this.notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel("com.melnelix.z92waiyu");
                notificationManager.deleteNotificationChannelGroup("01");
            }
            notificationManager.cancel(500);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                stopForeground(true);
            }
        }
        new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", listenId, playState).sendEvent();
    }

    /**
     * 注册消息接收器，接收广播
     */
    private void registerActionReceiver() {
        // Listens only for the action the notification buttons send.
        IntentFilter intentFilter = new IntentFilter();
        actionReceiver = new ActionReceiver();
        intentFilter.addAction("FMPlayService.notifycation.action");
        registerReceiver(actionReceiver, intentFilter);
    }


    /**
     * The int extra selects the button: 4 toggles play and pause, 1 stops and ends the service, 2
     * goes back and 3 skips. The toggle does nothing in the init state.
     */
    public class ActionReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("FMPlayService.notifycation.action".equals(action)) {
                int mode = intent.getIntExtra("FMPlayService.notifycation.action", -1);
                if (mode == 4) {
                    if ("states_play".equals(FMPlayService.getStateName())) {
                        //正在播放
                        pause();
                    } else if ("states_pause".equals(FMPlayService.getStateName())) {
                        //暂停
                        play();
                    }
                } else if (mode == 1) {
                    stop();
                    FMPlayService.this.stopSelf();
                } else if (mode == 2) {
                    skipPrevious();
                } else if (mode == 3) {
                    skipNext();
                }
            }
        }
    }


    /**
     * Stores the language before sending, so later intents carrying the same id do not fetch
     * again. isFmPlay picks reply code 3 (lists only) instead of 1 (lists plus track text).
     */
    private void requestIdMap(int languageId, boolean isFmPlay) {
        try {
            this.language = languageId;
            ApiResponse request = new ApiResponse();
            request.put("channelId", this.language);
            if (isFmPlay) {
                HttpUtil.sendPost(request.toRequestBody(),
                        "https://api.fmapp.example/api/app/fm/getIdMap",
                        handler,
                        3,
                        -1L);
            } else {
                HttpUtil.sendPost(request.toRequestBody(),
                        "https://api.fmapp.example/api/app/fm/getIdMap",
                        handler,
                        1,
                        -1L);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The reply arrives as code 2 and is handled by applyDetail.
     */
    private void requestListenDetail(int mediaId) {
        try {
            ApiResponse request = new ApiResponse();
            request.put("listenId", mediaId);
            HttpUtil.sendPost(request.toRequestBody(),
                    "https://api.fmapp.example/api/app/fm/listenDetail",
                    handler,
                    2,
                    -1L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns early until a track has set a cover URL. On O and later it registers the channel and
     * group on every call before building. Both layouts get the same buttons; each button
     * broadcast uses its own request code (1, 3, 5, 6), because PendingIntents whose intents
     * differ only in extras would otherwise share one instance and one extra.
     */
    @SuppressLint("WrongConstant")
    private void showNotification() {
        if (coverAdressUrl == null) return;
        if (null == this.notificationManager) {
            this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "com.melnelix.z92waiyu",
                    "fmplayer_00",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(MyApplication.getContext(), R.color.colorPrimary));
            // 是否在桌面icon右上角展示小红点
            notificationChannel.setShowBadge(true);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationChannel.setBypassDnd(true);

            ArrayList<NotificationChannelGroup> groupList = new ArrayList<>();

            groupList.add(new NotificationChannelGroup("01", "FM\u64ad\u653e"));

            notificationManager.createNotificationChannelGroups(groupList);
            notificationChannel.setGroup("01");

            this.notificationManager.createNotificationChannel(notificationChannel);

            this.notificationBuilder
                    = new NotificationCompat.Builder(this, "com.melnelix.z92waiyu");
        } else {
            this.notificationBuilder
                    = new NotificationCompat.Builder(this);

        }
        //自定义布局（大）
        final RemoteViews customHeadsUpNotificationView = new RemoteViews(getPackageName(), 2131493685);
        // One Intent is reused: its extra is overwritten before each getBroadcast, and each
        // PendingIntent keeps the value it was created with.
        Intent playIntent = new Intent("FMPlayService.notifycation.action");
        PendingIntent playPendingIntent;
        // Playing and init share one play-button icon, and pause shows the other; the extra is 4
        // either way, so the button always toggles.
        if ("states_play".equals(FMPlayService.getStateName()) || "states_init".equals(FMPlayService.getStateName())) {
            playIntent.putExtra("FMPlayService.notifycation.action", 4);
            playPendingIntent = PendingIntent.getBroadcast(this, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            customHeadsUpNotificationView.setImageViewResource(2131297076, 2131558441);
            customHeadsUpNotificationView.setOnClickPendingIntent(2131297076, playPendingIntent);
        } else {
            playIntent.putExtra("FMPlayService.notifycation.action", 4);
            playPendingIntent = PendingIntent.getBroadcast(this, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            customHeadsUpNotificationView.setImageViewResource(2131297076, 2131558438);
            customHeadsUpNotificationView.setOnClickPendingIntent(2131297076, playPendingIntent);
        }

        playIntent.putExtra("FMPlayService.notifycation.action", 1);
        // FLAG_CANCEL_CURRENT drops any earlier close intent for request code 3 before making this
        // one.
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, 3, playIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        customHeadsUpNotificationView.setOnClickPendingIntent(2131297004, closeIntent);

        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 4, FMActivity.newIntent(this, -1, true), PendingIntent.FLAG_UPDATE_CURRENT);
        customHeadsUpNotificationView.setImageViewUri(2131297017, Uri.parse(coverAdressUrl));
        customHeadsUpNotificationView.setOnClickPendingIntent(2131297624, resultPendingIntent);


        //下一首
        playIntent.putExtra("FMPlayService.notifycation.action", 3);
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, 5, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        customHeadsUpNotificationView.setOnClickPendingIntent(2131297072, nextIntent);


        //上一首
        playIntent.putExtra("FMPlayService.notifycation.action", 2);
        PendingIntent previousIntent = PendingIntent.getBroadcast(this, 6, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        customHeadsUpNotificationView.setOnClickPendingIntent(2131297092, previousIntent);

        customHeadsUpNotificationView.setTextViewText(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title, title);
        customHeadsUpNotificationView.setImageViewBitmap(2131297017, cover);


        //自定义布局（小）
        RemoteViews contentView = new RemoteViews(getPackageName(), 2131493686);
        Intent smallPlayIntent = new Intent("FMPlayService.notifycation.action");

        PendingIntent smallPlayPendingIntent;
        if ("states_play".equals(FMPlayService.getStateName()) || "states_init".equals(FMPlayService.getStateName())) {
            smallPlayIntent.putExtra("FMPlayService.notifycation.action", 4);
            smallPlayPendingIntent = PendingIntent.getBroadcast(this, 1, smallPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setImageViewResource(2131297076, 2131558441);
            contentView.setOnClickPendingIntent(2131297076, smallPlayPendingIntent);
        } else {
            smallPlayIntent.putExtra("FMPlayService.notifycation.action", 4);
            smallPlayPendingIntent = PendingIntent.getBroadcast(this, 1, smallPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setImageViewResource(2131297076, 2131558438);
            contentView.setOnClickPendingIntent(2131297076, smallPlayPendingIntent);
        }

        smallPlayIntent.putExtra("FMPlayService.notifycation.action", 1);
        PendingIntent smallCloseIntent = PendingIntent.getBroadcast(this, 3, smallPlayIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(2131297004, smallCloseIntent);

        // The small-layout close intent at request code 3 cancelled the one made for the big
        // layout, so the big layout's close button is pointed at the live one.
        customHeadsUpNotificationView.setOnClickPendingIntent(2131297004, smallCloseIntent);

        final PendingIntent smallResultPendingIntent = PendingIntent.getActivity(this, 4, FMActivity.newIntent(this, -1, true), PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setImageViewBitmap(2131297017, cover);
        contentView.setOnClickPendingIntent(2131297624, smallResultPendingIntent);


        //下一首
        smallPlayIntent.putExtra("FMPlayService.notifycation.action", 3);
        PendingIntent smallNextIntent = PendingIntent.getBroadcast(this, 5, smallPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(2131297072, smallNextIntent);

        //上一首
        smallPlayIntent.putExtra("FMPlayService.notifycation.action", 2);
        PendingIntent smallPreviousIntent = PendingIntent.getBroadcast(this, 6, smallPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(2131297092, smallPreviousIntent);

        contentView.setTextViewText(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title, title);


        //消息主体
        this.notificationBuilder
                .setSmallIcon(2131558860);
        final Notification notification = this.notificationBuilder.build();
        notification.contentView = contentView;
        notification.bigContentView = customHeadsUpNotificationView;
        // The ongoing flag stops the notification from being swiped away while the service runs.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        notification.icon = 2131558860;
        // Id 500 is the same id that stop and onDestroy cancel, so each call replaces the one
        // notification.
        notificationManager.notify(500, notification);

        // Foreground is entered only below Q, matching the stopForeground calls that are limited
        // the same way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            startForeground(500, notification);
        }
    }


}
