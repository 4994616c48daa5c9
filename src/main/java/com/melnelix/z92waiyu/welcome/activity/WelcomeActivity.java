/*
 * Runs the launch screen. It first checks a stored user-agreement flag, then compares the
 * installed version code with the stored first-open version, and either goes straight on or
 * requests a launch advert. The advert response comes back to the shared handler as message 1.
 * parseAdConfig then picks an image and shows it from a cached file or after a download, and
 * showAdImage starts a per-second countdown. A 500 ms ticking timeout, started alongside the
 * request, ends the advert stage if no image appears in time. The timeout, countdown, skip views
 * and failed advert cases all end in enterNextScreen, which opens GuideActivity after a version
 * change and IndexActivity otherwise.
 */
package com.melnelix.z92waiyu.welcome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import cheung.signatrue.Check;

import com.mob.MobSDK;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.Html5Activity2;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.mydownload.service.ApkDownloadService;
import com.melnelix.z92waiyu.utils.DataCleanManager;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalName;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.NetworkUtils;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.StartOtherAppUtils;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.view.TextCircularProgressBar;
import com.melnelix.z92waiyu.view.dialog.UserAgreementTipsDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

import download.DownloadTaskManager;

import api.ApiResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import listener.StringClickListener;
import listener.ItemClickListener;

import scheduler.Scheduler;

import app.net.ApiRequests;
import cache.TempFileCache;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, StringClickListener, ItemClickListener {

    /**
     * With this value, DEFAULT_AD_DURATION_MS / 1000 gives a 3-second countdown when the advert
     * config has no showTime. MAX_AD_DURATION_MS / 1000 gives 5 seconds when adConfig is null.
     */
    private static final int DEFAULT_AD_DURATION_MS = 3000;
    private static final int MAX_AD_DURATION_MS = 5000;
    /**
     * Delay in ms between starting the next activity and finishing this one.
     */
    private static final long AD_DISMISS_DELAY_MS = 800L;
    /**
     * Splits the progress animation into 100 steps. With maxWaitMillis at 5000, each step is 50 ms
     * and progress rises by 1 per step.
     */
    private static final int AD_PROGRESS_UPDATE_DIVISOR = 100;
    /**
     * A stored first-open value of 0 marks a first install rather than an update.
     */
    private static final int FIRST_OPEN_VERSION = 0;
    /**
     * Period of the advert timeout loop in waitThreeSeconds.
     */
    private static final int AD_WAIT_TICK_MS = 500;

    // UI controls
    public TextCircularProgressBar skipProgressBar;
    public TextView skipButton;
    public AppCompatImageView backgroundImage;

    // advertisement views
    public View adContainer;
    public FrameLayout adFrame;
    public ImageView adImage;
    public TextView adClickView;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // The what value 1 matches the second argument given to
                // ApiRequests.loadStartAdvert in checkVersion.
                case 1: // advert config response
                    parseAdConfig(msg.obj.toString());
                    break;
                // obj is read as a Boolean. True navigates now, or defers the navigation while the
                // activity is paused. False clears every pending callback and starts the
                // local-image progress flow.
                case 3:
                    if ((Boolean) msg.obj) {
                        if (resumed) {
                            enterNextScreen();
                        } else {
                            jumpPending = true;
                        }
                    } else {
                        // Clearing first stops any timeout or countdown still queued, so they
                        // cannot navigate while the progress flow runs.
                        handler.removeCallbacksAndMessages(null);
                        startProgressFlow();
                    }
                    break;
            }
        }
    };

    /**
     * True only while an advert may still appear. finishAdStage and the timeout clear it, and the
     * parse and download paths check it so that a late image is ignored.
     */
    public boolean showAdEnabled;
    /**
     * Set just before startActivity. It turns later enterNextScreen calls into no-ops and stops
     * the progress loop.
     */
    public boolean navigated;
    /**
     * Kept in step with onResume/onPause. The timers read it to decide between navigating now and
     * setting jumpPending.
     */
    public boolean resumed;
    /**
     * Makes onResume perform a navigation that a timer or advert click wanted while the activity
     * was in the background.
     */
    public boolean jumpPending;

    public int progress;
    public int countdownSeconds;
    /**
     * Remaining advert wait time, reduced by 500 per tick. Starting at 3000, the timeout fires on
     * the sixth tick.
     */
    public int waitMillis = 3000;
    public int totalDuration;
    public int elapsedTime;
    public int versionCode;
    /**
     * Total length in ms of the progress animation in startProgressAnimation.
     */
    public int maxWaitMillis = 5000;
    public ApiResponse adConfig;

    public UserAgreementTipsDialog userAgreementDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish if this launch only brought an existing task to the front
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }
        MyApplication.getInstance().addActivity(this);
        setFullScreenUi();
        getWindow().getDecorView().setBackground(null);

        setContentView(R.layout.activity_welcome);

        Check.CheckOut();
        bindViews();
        setTransparentStatusBar();
        setDefaultBackground();
        setListener();

        // A true flag means the agreement was accepted before, so startup continues at once.
        // Otherwise the dialog is shown, and this activity's onClick(int) and onClick(String)
        // callbacks later continue startup or exit.
        boolean acceptAgreement = SPUtils.getInstance().getBoolean(
                "userAgreementIsShow", false);
        if (acceptAgreement){
            checkVersion();
        }else {
            showUserAgreement();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        GeneralUtils.fixLeak(this);
        if (handler != null) {
            // Removing callbacks stops the countdown, timeout and progress runnables from touching
            // views or starting activities after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        releaseResources();
    }


    @Override
    public void onBackPressed() {
        // back key is ignored on the welcome page
    }

    @Override
    public void onPause() {
        super.onPause();
        // While this is false, the timers set jumpPending instead of navigating.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Completes a navigation that was requested while the activity was paused.
        if (jumpPending) {
            LogUtil.i("重新回到前台，跳转");
            enterNextScreen();
        }
    }

    /**
     * Deletes temporary directories and expired cached files.
     */
    private void clearCache() {
        FileUtil.deleteDirs(new File(GlobalUtil.HEAD_PORTRAIT_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.DUB_FILE_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.USER_RECORD_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.SCREEN_SHOT_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.VOICE_CACHE_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.LOG_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.TEMP_PATH));//临时缓存
        //软件缓存
        DataCleanManager.clearOutDateTempDrafts();//除此次编辑外的草稿
        DataCleanManager.clearOutDateVideoCache();//正式视频缓存
        DataCleanManager.clearOutDateAdvResource();//广告资源已过期的

        // The FM download directory is removed only when the download manager holds no tasks at
        // all. Files of listed tasks are therefore kept.
        int downloadSize = DownloadTaskManager.getInstance(
                getApplicationContext()).getAllTasks().size();
        if (downloadSize == 0) {
            File fmFile = new File(GlobalUtil.FM_DOWNLOAD_PATH);
            if (fmFile.exists()) {
                FileUtil.deleteDirs(fmFile);
            }
        }
        //处理临时图片缓存。
        TempFileCache tempFileCache = TempFileCache.getInstance(getApplicationContext());
        // Entries are expired relative to the current time in ms, passed as a string. The files
        // are deleted first, while their paths are still listed, and the cache records are removed
        // afterwards.
        List<String> listImg = tempFileCache.getExpiredFiles(String
                .valueOf(System.currentTimeMillis()));
        if (listImg.size() != 0) {
            int size = listImg.size();
            for (int m = 0; m < size; m++) {
                File file = new File(listImg.get(m));
                if (file.exists()) {
                    file.delete();
                }
            }
            tempFileCache
                    .deleteExpired(String.valueOf(System
                            .currentTimeMillis()));
        }
    }

    /**
     * Reached from onCreate when the agreement flag is already set, or from onClick(int) after the
     * dialog.
     */
    public final void checkVersion() {
        submitPolicyGrant();
        // verify current app version
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If package info cannot be read, the version and advert logic is skipped and
        // IndexActivity opens. Setting navigated makes any later enterNextScreen call return at
        // once.
        if (packageInfo == null) {
            navigated = true;
            startActivity(new Intent(this, IndexActivity.class));
            finishDelayed();
            return;
        }

        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).preloadOnLaunch();
        }
        clearCacheInBackground();
        versionCode = packageInfo.versionCode;
        int firstOpenVersion = SettingUtil.getFirstOpen(this);
        // Example: a stored value of 0 with versionCode 12 is a new install. A stored value of 11
        // is an update and clears the launch pictures and temp cache. Either way there is no
        // advert, and enterNextScreen opens GuideActivity and stores 12.
        if (firstOpenVersion < versionCode) {// new version installed
            LogUtil.i("更新版本了");
            if (firstOpenVersion == FIRST_OPEN_VERSION) {
                SPUtils.getInstance().put("newUse", true);
                GlobalName.isNewInstall = true;
            } else {
                FileUtil.deleteFilesInDir(GlobalUtil.LAUNCH_PICTURE_PATH);
                TempFileCache.getInstance(getApplicationContext()).clear();
            }
            showAdEnabled = false;
            MyApplication.getInstance().onAppUpdated();
            // Called with false here, so the stage ends at once and navigation happens in the same
            // call.
            finishAdStage(false);
        } else {// same version, request the advert
            // Set before the request, because parseAdConfig shows an image only while this is
            // true.
            showAdEnabled = true;
            if (NetworkUtils.isNetworkAvailable(this)) {
                ApiRequests.loadStartAdvert(handler, 1, 0L);
                // The timeout runs alongside the request. If no image is shown within about 3000
                // ms, the advert stage ends.
                waitThreeSeconds();
            } else {
                // With no network, the request is skipped and the next screen opens at once.
                finishAdStage(true);
            }
        }
    }

    public final void releaseResources() {
    }

    public final void parseAdConfig(String jsonData) {
        adConfig = new ApiResponse(jsonData);
        // A failed response and the checks below end the advert stage only while
        // showAdEnabled is still set, because the timeout may already have ended it, and a second
        // finishAdStage would call enterNextScreen again.
        if (!ApiResponse.SUCCESS.equals(adConfig.getCode())) {
            if (showAdEnabled) {
                finishAdStage(true);
            }
            return;
        }

        if (adConfig.getData() == null) {
            if (showAdEnabled) {
                finishAdStage(true);
            }
            return;
        }

        // When several URLs match, the last one with "_small" wins, and so does the last one with
        // "_big". A URL that contains both is taken as small, because "_small" is checked first.
        List<?> imageList = adConfig.getList("images");
        if (imageList == null || imageList.isEmpty()) {
            if (showAdEnabled) {
                finishAdStage(true);
            }
            return;
        }

        String smallUrl = null;
        String bigUrl = null;
        for (int i = 0; i < imageList.size(); i++) {
            String imgUrl = imageList.get(i).toString();
            if (imgUrl.contains("_small")) {
                smallUrl = imgUrl;
            } else if (imgUrl.contains("_big")) {
                bigUrl = imgUrl;
            }
        }

        // Each missing size falls back to the other. With only "x_big.png" in the list, both URLs
        // become x_big.png.
        if (TextUtils.isEmpty(smallUrl)) {
            smallUrl = bigUrl;
        }
        if (TextUtils.isEmpty(bigUrl)) {
            bigUrl = smallUrl;
        }
        // Full-screen devices get the big image and others the small one.
        String adUrl = ScreenUtils.isFullScreen() ? bigUrl : smallUrl;
        if (TextUtils.isEmpty(adUrl)) {
            if (showAdEnabled) {
                finishAdStage(true);
            }
            return;
        }
        // The cache file name is derived from the MD5 of the URL. The same advert URL therefore
        // reuses the file on later launches without a download.
        String fileName = MD5Util.MD5(adUrl);
        String cachePath = getFilesDir() + GlobalUtil.ADVERT_IMG_PATH + fileName + ".png";

        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            if (showAdEnabled) {
                showAdImage(cachePath);
            }
        } else {
            // The download can finish after the timeout has ended the stage. The callback checks
            // showAdEnabled again so that no image appears over the next screen.
            HttpUtil.downLoadFile(adUrl, cachePath, new MyFileCallBack() {
                @Override
                public void onResponse(File file, int id) {
                    super.onResponse(file, id);
                    LogUtil.i(showAdEnabled + ";广告图加载完成:"
                            + file.getPath());
                    if (showAdEnabled) {
                        showAdImage(file.getAbsolutePath());
                    }
                }
            });
        }
    }

    public final void loadDefaultImage() {
        // Asks TempFileCache for the image current at this moment in ms. An empty result falls
        // back to the bundled bg_start.
        String ordinaryPath = TempFileCache.getInstance(getApplicationContext()).getCurrentImage(
                String.valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(ordinaryPath)) {
            File file = new File(ordinaryPath);
            if (file.exists()) {//加载本地图片
                DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.bg_start)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
                        .cacheOnDisk(false).cacheInMemory(false)
                        .build();
                ImageLoader.getInstance()
                        .displayImage("file://" + ordinaryPath,
                                backgroundImage, imgOptions);
            } else {//重置
                // If only the file is gone, just its entry is removed. If its directory is gone
                // too, the whole cache is cleared, since every entry under it would be stale.
                if (file.getParentFile() == null || file.getParentFile().exists()) {
                    TempFileCache.getInstance(getApplicationContext()).remove(ordinaryPath);
                } else {
                    TempFileCache.getInstance(getApplicationContext()).clear();
                }
                setDefaultBackground();
            }
        } else {
            setDefaultBackground();
        }
    }

    public final void setDefaultBackground() {
        backgroundImage.setBackgroundResource(R.mipmap.bg_start);
    }

    public final void showAdImage(String imagePath) {
        LogUtil.i("显示广告图");
        if (handler != null) {
            // Clearing all callbacks cancels the waitThreeSeconds timeout, so the shown advert is
            // not cut short by it.
            handler.removeCallbacksAndMessages(null);
        }

        DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
                .cacheOnDisk(false).cacheInMemory(false)
                .build();
        ImageLoader.getInstance().displayImage("file://" + imagePath, adImage,
                imgOptions);
        adContainer.setVisibility(View.VISIBLE);
        adImage.setVisibility(View.VISIBLE);
        // The click listener is attached only once an image is shown, so onAdClick always runs
        // with adConfig already parsed.
        adClickView.setOnClickListener(this);

        startCountdown();
    }

    @SuppressLint("WrongConstant")
    public final void enterNextScreen() {
        // Guards against the several paths that can reach this method, such as skip clicks,
        // countdown end and timeouts, starting two activities.
        if (navigated) {
            return;
        }
        skipProgressBar.setVisibility(View.GONE);
        // This repeats the version comparison from checkVersion. Storing versionCode right after
        // makes the guide appear once per new version.
        if (SettingUtil.getFirstOpen(this) < versionCode) {//跳转到引导页
            {
                SettingUtil.getBackupDrafts(this);
            }
            SettingUtil.setFirstOpen(this, versionCode);//重置
            Intent firstIntent = new Intent(this, GuideActivity.class);
            navigated = true;
            startActivity(firstIntent);
        } else { // next is IndexActivity
            navigated = true;
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
        }
        // The activity finishes only after AD_DISMISS_DELAY_MS, so it is still alive for a short
        // moment after startActivity.
        finishDelayed();
    }

    public final void finishDelayed() {
        // Schedules finish to run 800 ms later through Scheduler.
        Scheduler.runDelayed(() -> finish(), AD_DISMISS_DELAY_MS);
    }

    public final void startCountdown() {
        // A null adConfig gives 5 seconds. Otherwise showTime is used, defaulting to 3.
        if (adConfig == null) {
            countdownSeconds = MAX_AD_DURATION_MS / 1000;
        } else {
            countdownSeconds = adConfig.getValue("showTime", DEFAULT_AD_DURATION_MS / 1000).intValue();
        }
        skipButton.setText(String.format(Locale.CHINESE, "%d 跳过广告", countdownSeconds));

        // Example: with showTime 4, the label reads 4, 3, 2, 1 and then 0, and navigation happens
        // about 4 seconds after the image appears. With showTime 0, the first tick gives -1 and
        // navigates after 1 second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                skipButton.setText(String.format(Locale.CHINESE, "%d 跳过广告", countdownSeconds));
                if (countdownSeconds > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    LogUtil.i("广告倒计时结束");
                    if (resumed) {
                        enterNextScreen();
                    } else {
                        jumpPending = true;
                    }
                }
            }
        }, 1000);
    }

    /**
     * Hides the advert, marks the stage over and removes the queued timeout and countdown
     * callbacks before navigating.
     */
    public final void finishAdStage(boolean shouldShowMainProgress) {
        adContainer.setVisibility(View.GONE);
        showAdEnabled = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        enterNextScreen();
    }

    public final void onAdClick() {
        // clickType selects the action: 0 opens a web link, 1 opens or installs an app, 2 jumps to
        // a page and 4 opens the app market. Any other value, including the default -1, does
        // nothing.
        int type = adConfig.getValue("clickType", -1);
        switch (type) {
            case 0: // link
                String url = adConfig.getValue("link", "");
                if (!TextUtils.isEmpty(url)) {
                    // jumpPending makes onResume navigate if this activity returns to the
                    // foreground after the web page. The removed callbacks and finishDelayed stop
                    // the countdown and close this screen.
                    jumpPending = true;
                    Html5Activity2.start(this, url, null, true);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    finishDelayed();
                }
                break;
            case 1: // apk
                String pkgName = adConfig.getValue("androidAppId", "");
                if (TextUtils.isEmpty(pkgName)) {
                    break;
                }

                // If the app can already be opened, nothing more happens here, and the countdown
                // keeps running.
                if (StartOtherAppUtils.openPackage(this, pkgName)) {
                    return;
                }
                String resourceName = adConfig.getValue("resourceName", "应用");
                File apkFile = FileUtil.getApkDownloadPath(resourceName,
                        pkgName);
                // A file of at most 10240 bytes is not treated as a usable APK, so the download
                // service is started instead.
                if (apkFile.exists() && apkFile.length() > 1024 * 10) {
                    LogUtil.i("直接安装");
                    FileUtil.install(this, apkFile);
                } else {
                    LogUtil.i("启动服务");
                    String apkUrl = adConfig.getValue("link", "");
                    String appIcon = adConfig.getValue("resourceIcon", "");
                    if (TextUtils.isEmpty(apkUrl)) {
                        break;
                    }
                    Intent intent = new Intent(this,
                            ApkDownloadService.class);
                    intent.putExtra("Key_App_Name", resourceName);
                    intent.putExtra("Key_Down_Url", apkUrl);
                    intent.putExtra("Key_App_ICON", appIcon);
                    intent.putExtra("key_app_package_name", pkgName);
                    GeneralUtils.startService(this, intent);
                    // Disabling the click view prevents a second tap from starting another
                    // download.
                    adClickView.setEnabled(false);
                }
                break;
            case 2: // page jump
                String pageName = adConfig.getValue("pageName", "");
                String pageValue = adConfig.getValue("pageValue", "");
                if (!TextUtils.isEmpty(pageName)) {
                    // The countdown is not cancelled here. jumpPending makes the navigation happen
                    // on return.
                    jumpPending = true;
                    GeneralUtils.startShowAdvJumpEvent(this, pageName, pageValue);
                }
                break;
            case 4://应用市场
                String androidAppId = adConfig.getValue("androidAppId", "");
                GeneralUtils.gotoAppMarket2(this, androidAppId);
                break;
        }
    }

    // =========================================================================
    //                          Click events
    // =========================================================================
    @Override
    public void onClick(View v) {
        // Both skip views navigate at once. The advert tap is dropped when GlobalUtil.isFastClick
        // reports a rapid repeat.
        switch (v.getId()) {
            case R.id.circle_progress_container:
            case R.id.btn_skip_ad:
                enterNextScreen();
                break;
            case R.id.tv_click:
                if (!GlobalUtil.isFastClick()) {
                    onAdClick();
                }
                break;
        }
    }

    // =========================================================================
    //                          Utility methods
    // =========================================================================

    public final void bindViews() {
        adContainer = findViewById(R.id.layout_ad);
        adFrame = (FrameLayout) findViewById(R.id.fl_flower);
        adImage = (ImageView) findViewById(R.id.iv_ad);
        adClickView = (TextView) findViewById(R.id.tv_click);
        skipButton = (TextView) findViewById(R.id.btn_skip_ad);
        backgroundImage = (AppCompatImageView) findViewById(R.id.mian_content);
        skipProgressBar = (TextCircularProgressBar) findViewById(R.id.circle_progress_container);

        // configure loading progress of CircularProgressView
        skipProgressBar.setCircleWidth(DensityUtil.dip2px(this, 1f));
        // The maximum of 100 matches the 100 steps of startProgressAnimation, so progress reaches
        // the full circle as elapsedTime reaches totalDuration.
        skipProgressBar.setMax(100);
        //设置进度条的padding
        skipProgressBar.setBackgroundAndProgressPadding(5f);
        skipProgressBar.setProgress(progress);
        skipProgressBar.setTextSize(14f);
        skipProgressBar.setTextColor(Color.WHITE);
        skipProgressBar.setText("跳过");//设置中间字体
    }

    public final void setListener() {
        // The advert tap listener is not set here, only in showAdImage.
        skipProgressBar.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    public final void setTransparentStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Hides the status and navigation bars in sticky immersive mode. */
    public void setFullScreenUi() {
        // The bars reappear on a swipe and hide again after a while.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public final void showUserAgreement() {
        // The dialog is created once and reused on later calls.
        if (userAgreementDialog == null) {
            userAgreementDialog = UserAgreementTipsDialog.getInstance(false,"温馨提示");
            userAgreementDialog.show(getSupportFragmentManager(), "UserAgreement");
        } else {
            userAgreementDialog.dismiss();//dismiss后可show。
            userAgreementDialog.show(getSupportFragmentManager(),"UserAgreement");
        }
    }

    @Override
    public void onClick(String string) {
        // This StringClickListener callback ends the whole app instead of continuing startup, so
        // checkVersion is never reached on this path.
        com.blankj.utilcode.util.AppUtils.exitApp();
    }

    @Override
    public void onClick(int position) {
        // This ItemClickListener callback initializes the SDKs and services, then joins the same
        // checkVersion path that onCreate takes when the flag is set.
        MyApplication.getInstance().initSdks();
        MyApplication.getInstance().initServices();
        checkVersion();
    }

    public final void waitThreeSeconds() {
        // Example: waitMillis 3000 drops by 500 per tick, reaching 0 on the sixth tick at about
        // 3000 ms. Then the stage ends unless showAdImage has already removed this callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitMillis -= AD_WAIT_TICK_MS;
                if (waitMillis <= 0) {
                    LogUtil.i("3秒等待时间到");
                    showAdEnabled = false;
                    finishAdStage(true);
                } else {
                    handler.postDelayed(this, AD_WAIT_TICK_MS);
                }
            }
        }, AD_WAIT_TICK_MS);
    }

    public final void clearCacheInBackground() {
        // File deletion runs on ThreadManager.normalPool so that it does not delay the launch
        // screen on the main thread.
        ThreadManager.normalPool.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    clearCache();
                                                }
                                            }
        );
    }

    public final void startProgressFlow() {
        // Shows the cached launch image, or bg_start, behind the progress ring before the
        // animation starts.
        loadDefaultImage();//展示本地缓存图片
        startProgressAnimation();
    }

    public final void startProgressAnimation() {
        // progress from 0 to 100
        totalDuration = maxWaitMillis;
        progress = 0;
        elapsedTime = 0;
        skipProgressBar.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                private void updateProgressUi() {
                    skipProgressBar.setProgress(progress);
                    // Checking navigated stops a second navigation when a skip click already moved
                    // on.
                    if (elapsedTime >= totalDuration && !navigated) {
                        if (resumed) {
                            enterNextScreen();
                        } else {
                            jumpPending = true;
                        }
                    }
                }

                @Override
                public void run() {
                    // Once navigated is set, the runnable stops rescheduling itself and the loop
                    // ends.
                    if (!navigated) {
                        progress++;
                        runOnUiThread(() -> updateProgressUi());
                        elapsedTime += totalDuration / AD_PROGRESS_UPDATE_DIVISOR;
                        handler.postDelayed(this, totalDuration / AD_PROGRESS_UPDATE_DIVISOR);
                    }
                }
            }, totalDuration / AD_PROGRESS_UPDATE_DIVISOR);//分成100份
        }
    }

    public final void submitPolicyGrant() {
        // Reports a granted privacy policy to MobSDK. checkVersion calls this first, and
        // checkVersion runs only once the agreement flag is set or the dialog callback fires.
        MobSDK.submitPolicyGrantResult(true, null);
    }
}
