/*
 * Application object that holds a static instance, an ordered list of open activities and a lazily
 * created video cache. onCreate initializes the SDKs and services only when the stored agreement
 * flag is true; otherwise a later caller must run initSdks and initServices. The finish methods
 * close tracked activities by matching their class names. The play-service methods send stop or
 * pause commands only to services that are already running.
 */
package com.melnelix.z92waiyu.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.music.service.MusicPlayService;
import com.melnelix.z92waiyu.txIM.message.TIMMessageRegister;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalName;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.MyImageDownloader;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import api.ApiResponse;
import app.net.ApiRequests;
import okhttp3.Call;

/**
 * 应用入口：保存打开的页面，用户同意隐私协议后初始化第三方SDK和服务，提供视频缓存
 */
public class MyApplication extends Application {

    /**
     * Prefix for the class-name filters. For example, PACKAGE + "show." matches classes in the
     * show package, but not a package whose name merely starts with "show".
     */
    private static final String PACKAGE = "com.melnelix.z92waiyu.";

    /**
     * Set in onCreate. The three static getters return null before that.
     */
    private static MyApplication instance;

    /**
     * 已打开的页面，按打开的先后排列
     */
    private final List<Activity> activityList = new ArrayList<>();

    /**
     * 视频边播边缓存
     */
    private HttpProxyCacheServer videoCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static getters work for everything initialized below.
        instance = this;
        TIMMessageRegister.registerCustomMessages();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new MyImageDownloader(this))
                .build());
        // 首次启动由欢迎页在用户同意协议后调用；之前已经同意过的在这里初始化
        if (SPUtils.getInstance().getBoolean("userAgreementIsShow", false)) {
            initSdks();
            initServices();
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Uses getApplicationContext, so any context can be passed. The cache is created on the first
     * call and the same instance is returned afterwards.
     */
    public static HttpProxyCacheServer getVideoCache(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.videoCache == null) {
            app.videoCache = new HttpProxyCacheServer(app);
        }
        return app.videoCache;
    }

    /*----------------------------------------初始化----------------------------------------*/

    /**
     * 第三方SDK：分享/第三方登录、极光推送
     */
    public void initSdks() {
        MobSDK.init(this);
        GeneralUtils.setJPushEnabled(this, true);
    }

    /**
     * 已登录的用户重新连接腾讯IM
     */
    public void initServices() {
        // TextUtils.isEmpty treats both null and "" as logged out, so no IM connection is
        // attempted.
        if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
            LoginUtil.txImConnect(this);
        }
    }

    /**
     * 启动时先准备好视频缓存，并检查新版本
     */
    public void preloadOnLaunch() {
        // Creating the cache here means later video playback reuses this same server instance.
        getVideoCache(this);
        checkUpdate();
    }

    /**
     * 有新版本时保存更新信息（UpdateInfo 的字段即接口字段）并标记，首页据此提示更新
     */
    private void checkUpdate() {
        // The handler runs on the main looper, so the response is handled on the UI thread. Only
        // what == 1 with a non-null obj is processed.
        ApiRequests.checkUpdate(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1 || msg.obj == null) {
                    return;
                }
                ApiResponse update = new ApiResponse(msg.obj.toString());
                // An update is recorded only when the response has a data map and a non-empty
                // downloadurl. Otherwise any previously saved updateContent is left as it is.
                if (update.getDataMap() != null && !TextUtils.isEmpty(update.get("downloadurl", ""))) {
                    // Saves the whole data map as JSON under updateContent. GlobalName.isUpdate
                    // holds the flag in memory for this process.
                    SPUtils.setParam(MyApplication.this, "updateContent", new Gson().toJson(update.getDataMap()));
                    GlobalName.isUpdate = true;
                }
            }
        }, 1, 0L);
    }

    /**
     * 新版本第一次启动：之前保存的更新提示属于旧版本，清掉
     */
    public void onAppUpdated() {
        // Overwrites the saved value with an empty string instead of removing the key.
        SPUtils.setParam(this, "updateContent", "");
    }

    /**
     * 下载开屏广告图片，文件名与欢迎页读取的缓存一致，下次启动直接显示
     */
    public void downloadPendingLaunchPictures() {
        ApiRequests.loadStartAdvert(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1 || msg.obj == null) {
                    return;
                }
                ApiResponse config = new ApiResponse(msg.obj.toString());
                // Only a SUCCESS code with data continues. Any other response leaves the cached
                // pictures untouched.
                if (!ApiResponse.SUCCESS.equals(config.getCode()) || config.getData() == null) {
                    return;
                }
                List<?> imageList = config.getList("images");
                if (imageList == null) {
                    return;
                }
                for (Object image : imageList) {
                    String url = image.toString();
                    // The file name is the MD5 of the URL plus ".png". The same URL therefore
                    // always maps to the same file and is fetched only while that file is missing.
                    String cachePath = getFilesDir() + GlobalUtil.ADVERT_IMG_PATH + MD5Util.MD5(url) + ".png";
                    // The callbacks are empty, so a failed download leaves no file and is simply
                    // tried again on a later call.
                    if (!new File(cachePath).exists()) {
                        HttpUtil.downLoadFile(url, cachePath, new MyFileCallBack() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            @Override
                            public void onResponse(File response, int id) {
                            }
                        });
                    }
                }
            }
        }, 1, 0L);
    }

    /**
     * 审核结果已记录：通知审核页关闭
     */
    public void notifyReviewRecorded() {
        // Any receiver registered for this action gets the broadcast, not only one page.
        sendBroadcast(new Intent("com.melnelix.z92waiyu.finish"));
    }

    /*----------------------------------------页面栈----------------------------------------*/

    public void addActivity(Activity activity) {
        // Duplicates are ignored, so adding the same activity again keeps its original position.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        // Does nothing if the activity was never added.
        activityList.remove(activity);
    }

    public Activity getTopActivity() {
        // Returns the most recently added activity, or null when the list is empty.
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    /**
     * 首页，没有打开时返回 null
     */
    public Activity getIndexActivity() {
        // Returns the first IndexActivity in the order the activities were added.
        for (Activity activity : activityList) {
            if (activity instanceof IndexActivity) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 单聊和群聊页面
     */
    public void finishConversationActivities() {
        // Matches by simple class-name suffix, in any package.
        finishActivities(cls -> cls.getSimpleName().endsWith("ConversationActivity"));
    }

    /**
     * 群组相关页面
     */
    public void finishGroupActivities() {
        // Both conditions must hold: the class is under the txIM package and its simple name
        // starts with "Group".
        finishActivities(cls -> cls.getName().startsWith(PACKAGE + "txIM.") && cls.getSimpleName().startsWith("Group"));
    }

    /**
     * 配音秀相关页面，关闭后回到首页
     */
    public void finishShowActivities() {
        // Matches any class in the show package, including its subpackages.
        finishActivities(cls -> cls.getName().startsWith(PACKAGE + "show."));
    }

    /**
     * 登录、注册、找回密码页面
     */
    public void finishLoginActivities() {
        finishActivities(cls -> cls.getName().startsWith(PACKAGE + "registerOrLogin."));
    }

    public void finishMusicActivities() {
        finishActivities(cls -> cls.getName().startsWith(PACKAGE + "music."));
    }

    private void finishActivities(Predicate<Class<?>> filter) {
        // Iterates over a copy, so the list can change (for example through removeActivity) while
        // activities finish without breaking the loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (filter.test(activity.getClass())) {
                // finish() only requests closing. The activity stays in activityList until
                // removeActivity is called for it.
                activity.finish();
            }
        }
    }

    /*----------------------------------------播放服务----------------------------------------*/

    /**
     * 播放其它声音前停止音乐和FM的播放
     */
    public void stopPlayServices(Context context) {
        // Music first, then FM. Each command is sent only if that service is running.
        stopMusicPlayService(context);
        stopFmPlayService(context);
    }

    public void stopFmPlayService(Context context) {
        // FM receives a PAUSE action while music receives STOP.
        sendToRunningService(context, FMPlayService.class, "FMPlayService.PAUSE");
    }

    public void stopMusicPlayService(Context context) {
        sendToRunningService(context, MusicPlayService.class, "MusicPlayService.STOP");
    }

    public void prepareForPlay(Context context) {
        // Same effect as stopPlayServices.
        stopPlayServices(context);
    }

    /**
     * 只给正在运行的服务发指令，不为此启动服务
     */
    @SuppressWarnings("deprecation")
    private void sendToRunningService(Context context, Class<? extends Service> service, String action) {
        // getRunningServices is deprecated, and on newer Android versions it lists only the
        // calling app's own services. That is enough to find these two services.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                // Returns after the first match so the command is sent only once.
                GeneralUtils.startService(context, new Intent(context, service).setAction(action));
                return;
            }
        }
    }
}
