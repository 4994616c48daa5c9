/*
 * Runs background music playback as an Android started service. Intents with action strings start,
 * pause, resume or stop a shared FMMusicPlayerUtil instance, while the current track and a string
 * play state live in static fields that other code reads through static getters. Each state change
 * posts a MusicEvent on EventBus and rebuilds an ongoing notification. That notification's buttons
 * send broadcasts back to the inner NotificationReceiver, which maps an integer extra to pause,
 * play or stop. An INIT_PLAY intent has to come first: it stores the MusicInfo and prepares the
 * player, whose start callback marks the state as playing, loads the cover and redraws the
 * notification.
 */
package com.melnelix.z92waiyu.music.service;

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

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.MusicEvent;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.music.model.MusicInfo;
import com.melnelix.z92waiyu.utils.FMMusicPlayerUtil;
import com.melnelix.z92waiyu.utils.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MusicPlayService extends Service {
    /**
     * Set on every start command with a non-null intent and again in initPlayer; it is null until
     * then, which is why pause, play and stop check it.
     */
    public static FMMusicPlayerUtil musicPlayer;
    /**
     * Takes the values "states_init", "states_pause" or "states_play". play() acts only from
     * pause, pause() only from play, and stop() from anything but init, so the string also stops
     * repeated commands from reaching the player twice.
     */
    public static String playState = "states_init";
    /**
     * Assigned only by an INIT_PLAY intent. The static getters return -1 or "" while it is null,
     * but postEvent, postStateUpdate and loadCover read it directly and need INIT_PLAY to have
     * run.
     */
    public static MusicInfo currentMusic;
    public Handler delayHandler;
    /**
     * Bitmap drawn into both notification layouts; it is null until a loadCover callback stores a
     * loaded or placeholder image through setCoverService.
     */
    public Bitmap cover;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationReceiver receiver;

    /**
     * Its handleMessage is empty; the handler is only used to post runnables, such as the deferred
     * notification build on INIT_PLAY and the 600 ms delayed task on "finish".
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Only records the position on the current MusicInfo, where getCurrentPosition and
     * postStateUpdate read it; nothing here calls the player, and the call is ignored when no
     * track is set.
     */
    public static void seekTo(int currentPosition) {
        if (currentMusic == null) return;
        currentMusic.setCurrentPosition(currentPosition);
    }

    /**
     * -1 stands for "no track loaded".
     */
    public static int getCurrentPosition() {
        if (currentMusic == null) return -1;
        return currentMusic.getCurrentPosition();
    }

    public static String getCoverUrl() {
        if (currentMusic == null) return "";
        return currentMusic.getCoverUrl();
    }

    public static String getMusicId() {
        if (currentMusic == null) return "";
        return currentMusic.getMusicId();
    }

    public static String getTitle() {
        if (currentMusic == null) return "";
        return currentMusic.getTitle();
    }

    private void clearDelayHandler() {
        if (delayHandler != null) {
            delayHandler = null;
        }
    }

    /**
     * The filter accepts only the custom action that every broadcast PendingIntent in
     * updateNotification carries, so each notification button tap reaches NotificationReceiver.
     */
    public final void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        receiver = new NotificationReceiver();
        filter.addAction("MusicPlayService.notifycation.action");
        registerReceiver(receiver, filter);
    }

    @SuppressLint("WrongConstant")
    public final void updateNotification() {
        // With no track there is nothing to show, so no notification is posted or updated.
        if (currentMusic == null)
            return;
        String title = currentMusic.getTitle();
        LogUtil.e("音乐标题:" + title);
        // On O and later the channel and group "01" are created on every call, because stop()
        // deletes both and a later redraw must recreate them before notify.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "音频播放";
            String id = "01";
            String description = "后台播放";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(MyApplication.getContext(), com.mobile.auth.R.color.colorPrimary));
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setBypassDnd(true);
            ArrayList<NotificationChannelGroup> groups = new ArrayList<>();
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(id, description);
            groups.add(notificationChannelGroup);
            notificationManager.createNotificationChannelGroups(groups);
            notificationChannel.setGroup(id);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(this, id);
        } else {
            // Before O channels do not exist, so the builder is created without a channel id.
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

        PendingIntent startPendingIntent, stopPendingIntent, previousPendingIntent;
        // This one Intent is reused for several buttons. Each putExtra overwrites the same key,
        // and getBroadcast takes the extras as they are at that call. The request codes 1, 3, 5
        // and 6 keep the PendingIntents apart, since intents that differ only in extras would
        // otherwise match and FLAG_UPDATE_CURRENT would overwrite one button's extra with
        // another's.
        Intent intent = new Intent("MusicPlayService.notifycation.action");

        // Both branches attach extra 4 to the toggle button; only the icon differs. The stop icon
        // shows while playing or still initialising and the play icon while paused, and the
        // receiver picks pause or play from playState at tap time.
        if ("states_play".equals(playState) || "states_init".equals(playState)) {
            intent.putExtra("MusicPlayService.notifycation.action", 4);
            startPendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.music_btn_stop);
            remoteViews.setOnClickPendingIntent(R.id.iv_icon, startPendingIntent);
        } else {
            intent.putExtra("MusicPlayService.notifycation.action", 4);
            startPendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.music_btn_play);
            remoteViews.setOnClickPendingIntent(R.id.iv_icon, startPendingIntent);
        }

        intent.putExtra("MusicPlayService.notifycation.action", 1);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 3 instead of
        // updating it, so close buttons on earlier notifications stop firing.
        stopPendingIntent = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_cancel, stopPendingIntent);

        Intent startAppIntent = MusicMainActivity.createIntentForMusic(this, currentMusic.getMusicId());
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 4, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A cover URL is applied here as a URI image.
        if (currentMusic.getCoverUrl() != null) {
            Uri uri = Uri.parse(currentMusic.getCoverUrl());
            remoteViews.setImageViewUri(R.id.iv_pic, uri);
        }
        remoteViews.setOnClickPendingIntent(2131297624, contentPendingIntent);

        intent.putExtra("MusicPlayService.notifycation.action", 3);
        stopPendingIntent = PendingIntent.getBroadcast(this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_classify, stopPendingIntent);

        intent.putExtra("MusicPlayService.notifycation.action", 2);
        previousPendingIntent = PendingIntent.getBroadcast(this, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_list, previousPendingIntent);
        remoteViews.setTextViewText(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title, title);
        // RemoteViews replays its actions in order, so this bitmap replaces the URI image set
        // above when the view is shown.
        remoteViews.setImageViewBitmap(R.id.iv_pic, cover);

        // The collapsed layout mirrors the expanded one but is built from its own Intent. Request
        // codes 1, 5 and 6 with FLAG_UPDATE_CURRENT resolve to the same PendingIntents as the
        // expanded view's buttons, and their extras are rewritten to the same values.
        RemoteViews smallViews = new RemoteViews(getPackageName(), R.layout.small_notification_layout);
        Intent smallIntent = new Intent("MusicPlayService.notifycation.action");
        if ("states_play".equals(playState) || "states_init".equals(playState)) {
            smallIntent.putExtra("MusicPlayService.notifycation.action", 4);
            startPendingIntent = PendingIntent.getBroadcast(this, 1, smallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            smallViews.setImageViewResource(R.id.iv_icon, R.mipmap.music_btn_stop);
            smallViews.setOnClickPendingIntent(R.id.iv_icon, startPendingIntent);
        } else {
            smallIntent.putExtra("MusicPlayService.notifycation.action", 4);
            startPendingIntent = PendingIntent.getBroadcast(this, 1, smallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            smallViews.setImageViewResource(R.id.iv_icon, R.mipmap.music_btn_play);
            smallViews.setOnClickPendingIntent(R.id.iv_icon, startPendingIntent);
        }

        smallIntent.putExtra("MusicPlayService.notifycation.action", 1);
        // Creating request code 3 again with FLAG_CANCEL_CURRENT cancels the PendingIntent
        // attached to the expanded view's close button earlier in this method.
        stopPendingIntent = PendingIntent.getBroadcast(this, 3, smallIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        smallViews.setOnClickPendingIntent(R.id.iv_cancel, stopPendingIntent);
        // Rebinds the expanded view's close button to the new PendingIntent, because the one set
        // earlier was just cancelled.
        remoteViews.setOnClickPendingIntent(R.id.iv_cancel, stopPendingIntent);

        // Same request code 4 and flag as before, so this yields the same activity PendingIntent
        // with its extras refreshed.
        contentPendingIntent = PendingIntent.getActivity(this, 4,
                MusicMainActivity.createIntentForMusic(this, currentMusic.getMusicId()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        smallViews.setImageViewBitmap(R.id.iv_pic, cover);
        smallViews.setOnClickPendingIntent(2131297624, contentPendingIntent);

        smallIntent.putExtra("MusicPlayService.notifycation.action", 3);
        stopPendingIntent = PendingIntent.getBroadcast(this, 5, smallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallViews.setOnClickPendingIntent(R.id.iv_classify, stopPendingIntent);

        smallIntent.putExtra("MusicPlayService.notifycation.action", 2);
        previousPendingIntent = PendingIntent.getBroadcast(this, 6, smallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallViews.setOnClickPendingIntent(R.id.iv_list, previousPendingIntent);
        smallViews.setTextViewText(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title, title);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);

        // The custom views are set on the built Notification directly: contentView is the
        // collapsed layout and bigContentView the expanded one.
        Notification notification = notificationBuilder.build();
        notification.contentView = smallViews;
        notification.bigContentView = remoteViews;

        // The ongoing flag keeps the user from swiping the notification away; it is removed only
        // through cancel(500) in stop() or onDestroy.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_launcher_notification;
        // Id 500 is shared by notify, startForeground and every cancel call, so all of them act on
        // the same notification. On Q and later the notification is posted without making the
        // service foreground.
        notificationManager.notify(500, notification);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            startForeground(500, notification);
        }
    }

    public final void previous() {
    }

    /**
     * The state changes only after musicPlayer.pause() returns; if it throws, playState stays
     * "states_play". The event is posted first, then the notification is redrawn so the toggle
     * icon follows the new state, and then the state update goes out.
     */
    public final void pause() {
        if ("states_play".equals(playState)) {
            try {
                if (musicPlayer != null) {
                    musicPlayer.pause();
                    playState = "states_pause";
                    postEvent("MusicPlayService.PAUSE");
                    updateNotification();
                    postStateUpdate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of pause(): it acts only from "states_pause" and follows the same order of event,
     * notification redraw and state update.
     */
    public final void play() {
        if ("states_pause".equals(playState)) {
            try {
                if (musicPlayer != null) {
                    musicPlayer.play();
                    playState = "states_play";
                    postEvent("MusicPlayService.PLAY");
                    updateNotification();
                    postStateUpdate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here ties the receiver's lifetime to this service instance; onDestroy
        // unregisters it.
        registerNotificationReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (notificationManager != null) {
            notificationManager.cancel(500);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            stopForeground(true);
        }
        delayHandler = null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents are ignored. For any other intent the singleton is fetched and set to type
        // 1 before dispatch, so play, pause and stop find musicPlayer set.
        if (intent != null) {
            musicPlayer = FMMusicPlayerUtil.getInstance();
            musicPlayer.setType(1);
            String action = intent.getAction();
            if ("MusicPlayService.INIT_PLAY".equals(action)) {
                currentMusic = intent.getParcelableExtra("MusicInfo");
                // The runnable is queued rather than run now, so the notification is built after
                // initPlayer below has returned. playState is still the previous value then, for
                // example "states_init" on a first start, which shows the stop icon.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateNotification();
                    }
                });
                initPlayer();
            } else if ("MusicPlayService.PLAY".equals(action)) {
                play();
            } else if ("MusicPlayService.PAUSE".equals(action)) {
                pause();
            } else if ("MusicPlayService.NEXT".equals(action)) {
            } else if ("MusicPlayService.PREVIOUS".equals(action)) {
                previous();
            } else if ("MusicPlayService.STOP".equals(action)) {
                stop();
            } else if ("finish".equals(action)) {
                // Schedules clearDelayHandler 600 ms later on the main handler.
                mainHandler.postDelayed(() -> clearDelayHandler(), 600);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start command arrives.
        return START_NOT_STICKY;
    }

    /**
     * Does nothing when the player is null or the state is already "states_init". This makes a
     * second stop, for example from the finish callback after the close button, a no-op.
     */
    public final void stop() {
        if (musicPlayer != null) {
            if (!playState.equals("states_init")) {
                musicPlayer.stop();
                playState = "states_init";
                postEvent("MusicPlayService.STOP");
                if (notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Deleting the channel also removes its notifications on O and later;
                        // cancel(500) below covers older versions.
                        notificationManager.deleteNotificationChannel("01");
                        notificationManager.deleteNotificationChannelGroup("01");
                    }
                    notificationManager.cancel(500);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        stopForeground(true);
                    }
                }
                // Sent after playState is reset, so listeners receive "states_init".
                postStateUpdate();
            }
        }
    }

    /**
     * Stops earlier playback unless the state is init, then loads the new URL. playState is not
     * reset here; it keeps its old value until the start callback sets "states_play".
     */
    public final void initPlayer() {
        musicPlayer = FMMusicPlayerUtil.getInstance();
        musicPlayer.setType(1);
        if (!"states_init".equals(playState)) musicPlayer.stop();
        musicPlayer.initMediaPlayer(currentMusic.getMusicUrl());
        musicPlayer.setOnPlayStartListener(new FMMusicPlayerUtil.OnPlayStart() {
            @Override
            public void playStart() {
                // On start the player loops. The state becomes playing, and PLAY is posted before
                // INIT_PLAY, which carries the full MusicInfo. The cover load begins before the
                // state update is posted.
                getPlayer().setLoop(true);
                setPlayState("states_play");
                postEventService(MusicPlayService.this, "MusicPlayService.PLAY");
                postEventService(MusicPlayService.this, "MusicPlayService.INIT_PLAY");
                loadCoverService(MusicPlayService.this);
                postStateService(MusicPlayService.this);
            }
        });
        musicPlayer.setOnPlayFinishListener(new FMMusicPlayerUtil.OnPlayFinish() {

            @Override
            public void playFinish() {
                // End of playback goes through stop(), which resets the state and removes the
                // notification.
                stopService(MusicPlayService.this);
            }
        });
    }

    /**
     * Without a cover URL nothing is loaded and the notification keeps its current cover. Failure
     * and cancellation fall back to the bundled placeholder, so every finished load stores a
     * bitmap and redraws the notification.
     */
    public final void loadCover() {
        if (currentMusic.getCoverUrl() == null) return;
        ImageLoader.getInstance().loadImage(currentMusic.getCoverUrl(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(com.melnelix.z92waiyu.R.mipmap.music_live_cover_null);
                        setCoverService(MusicPlayService.this, bitmapDrawable.getBitmap());
                        updateNotificationService(MusicPlayService.this);
                    }

                    //图片加载完毕回调
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        setCoverService(MusicPlayService.this, loadedImage);
                        updateNotificationService(MusicPlayService.this);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(com.melnelix.z92waiyu.R.mipmap.music_live_cover_null);
                        setCoverService(MusicPlayService.this, bitmapDrawable.getBitmap());
                        updateNotificationService(MusicPlayService.this);
                    }
                });
    }

    /**
     * Only INIT_PLAY events carry the whole MusicInfo; all other actions send just the track id
     * and cover URL.
     */
    public final void postEvent(String action) {
        if ("MusicPlayService.INIT_PLAY".equals(action))
            EventBus.getDefault().post(new MusicEvent(action, currentMusic.getMusicId(), currentMusic.getCoverUrl(), currentMusic));
        else
            EventBus.getDefault().post(new MusicEvent(action, currentMusic.getMusicId(), currentMusic.getCoverUrl()));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //获取播放器
    public static FMMusicPlayerUtil getPlayer() {
        return musicPlayer;
    }

    //播放状态
    public static String getCurrentState() {
        return playState;
    }

    public static String getPlayState() {
        return playState;
    }

    public static void setPlayState(String playState) {
        MusicPlayService.playState = playState;
    }

    /**
     * These static wrappers forward to instance methods; the anonymous player and image callbacks
     * call them with MusicPlayService.this.
     */
    public static void setCoverService(MusicPlayService musicPlayService, Bitmap loadedImage) {
        musicPlayService.cover = loadedImage;
    }

    public static void pauseService(MusicPlayService musicPlayService) {
        musicPlayService.pause();
    }

    public static void playService(MusicPlayService musicPlayService) {
        musicPlayService.play();
    }

    public static void previousService(MusicPlayService musicPlayService) {
        musicPlayService.previous();
    }

    public static void stopService(MusicPlayService musicPlayService) {
        musicPlayService.stop();
    }

    public static void loadCoverService(MusicPlayService musicPlayService) {
        musicPlayService.loadCover();
    }

    public static void postEventService(MusicPlayService musicPlayService, String action) {
        musicPlayService.postEvent(action);
    }

    public static void postStateService(MusicPlayService musicPlayService) {
        musicPlayService.postStateUpdate();
    }

    public static void updateNotificationService(MusicPlayService musicPlayService) {
        musicPlayService.updateNotification();
    }

    // Notification button actions: 4 toggles play/pause, 1 closes, 2 goes to the previous track
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("MusicPlayService.notifycation.action".equals(intent.getAction())) {
                int flag = intent.getIntExtra("MusicPlayService.notifycation.action", -1);
                if (flag == 4) {
                    if ("states_play".equals(getPlayState())) {
                        pauseService(MusicPlayService.this);
                    } else if ("states_pause".equals(getPlayState())) {
                        playService(MusicPlayService.this);
                    }
                } else if (flag == 1) {
                    stopService(MusicPlayService.this);
                    stopSelf();
                } else if (flag == 2) {
                    previousService(MusicPlayService.this);
                }
            }
        }
    }

    /**
     * Carries the track id, the position stored by seekTo and the state string. It is posted after
     * every pause, play, stop and playback start, and it reads currentMusic directly.
     */
    public final void postStateUpdate() {
        EventBus.getDefault().post(new MusicEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", MusicPlayService.currentMusic.getMusicId(),
                getCurrentPosition(), MusicPlayService.playState));
    }

}
