/*
 * Downloads one APK in a foreground service, shows its progress in a notification, and hands the
 * finished file to the installer. onStartCommand reads the intent extras, prepares the channel and
 * notification builder, then queues two pool tasks: the large-icon fetch and downloadApk. The
 * worker thread reports to the main thread only through the handler's message codes: 4 start, 2
 * progress, 1 done, 3 failure, 5 cancel. The shared downloading flag is the one way to stop the
 * copy loop, and clearing it from the notification receiver or onDestroy ends the loop at the next
 * read.
 */
package com.melnelix.z92waiyu.mydownload.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ApkDownloadService extends Service {

    public String appName;
    public String iconUrl;
    /**
     * Static, unlike the other fields, so its value is shared by every instance and is replaced by
     * each later start command.
     */
    public static String downloadUrl;
    public File apkFile;
    /**
     * Volatile because the main thread writes it (receiver, onDestroy) while the pool thread reads
     * it on every pass of the copy loop in downloadFile.
     */
    public volatile boolean downloading;
    public NotificationManager notificationManager;
    /**
     * The same id is used for startForeground, every notify and every cancel, so each update
     * replaces the one download notification.
     */
    public final int notificationId = 1;
    public Notification notification;
    /**
     * Written by the download thread and read by handler case 2 to draw the bar and the percentage
     * text.
     */
    public int downloadedBytes = 0; // 已下载的字节数
    /**
     * Comes from HttpURLConnection.getContentLength, so it is -1 when the length is unknown, which
     * switches the bar to indeterminate.
     */
    public int contentLength; // 文件总大小
    public NotificationCompat.Builder notificationBuilder;
    public NotificationClickReceiver clickReceiver;//注册监听通知取消的广播

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance, before any notification carrying the cancel
        // PendingIntent is shown; onDestroy unregisters it.
        registerClickReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes a running copy loop stop at its next read, and downloadFile then
        // deletes the partial file.
        downloading = false;
        if(clickReceiver != null){
            unregisterReceiver(clickReceiver);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            appName = intent.getStringExtra("Key_App_Name");
            downloadUrl = intent.getStringExtra("Key_Down_Url");
            iconUrl = intent.getStringExtra("Key_App_ICON");
            LogUtil.i("启动下载服务");
            String packageName = intent.getStringExtra("key_app_package_name");
            apkFile = FileUtil.getApkDownloadPath(appName,packageName);
            // 创建通知通道（Android 8.0及以上版本需要）
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // 适配8.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(notificationManager);
                }
            }
            // 创建通知
            notificationBuilder = createNotificationBuilder();
            // 异步加载通知的大图标
            loadIconAsync();
            // 启动下载任务
            if (!TextUtils.isEmpty(apkFile.toString())) {
                startDownload();
            }else {
                stopSelf();
            }
            try {
                // If entering the foreground fails, the exception is only printed and the already
                // queued download keeps running.
                startForeground(notificationId, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void startDownload() {
        // Set before the task is queued so the copy loop's first check already sees true.
        downloading = true;
        ThreadManager.downloadPool.execute(this::downloadApk);
    }

    /**
     * 创建进度条通知
     */
    public NotificationCompat.Builder createNotificationBuilder() {
        // 创建点击通知时要执行的取消操作的Intent
        Intent intent = new Intent("notification_clicked");
        intent.putExtra("notification_cancel_action", 1);  // 设置Intent的动作为取消通知
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0; the same
        // intent serves as content and delete intent, so both tapping and swiping away send the
        // cancel broadcast to NotificationClickReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The channel id must match the one created in createNotificationChannel, because on
        // Android 8.0 and later a notification on an unknown channel is not shown.
        return new NotificationCompat.Builder(MyApplication.getContext(), "android_downloadapk_notification").setWhen(System.currentTimeMillis())
                .setContentTitle(appName).setSmallIcon(R.drawable.c_img_notification_logo).setColor(getResources().getColor(R.color.mainBlue))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true)
                .setContentIntent(pendingIntent).setDeleteIntent(pendingIntent).
                        setContentText("已下载"+"0%").setProgress(100, 0, false); // 设置进度条选项
    }

    @TargetApi(26)
    public final void createNotificationChannel(NotificationManager notificationManager) {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel("android_downloadapk_notification", "ander drowload apk default channel.", importance);
        channel.canBypassDnd();//可否绕过，请勿打扰模式
        channel.enableLights(true);//闪光
        channel.enableVibration(false);//关闭震动
        channel.shouldShowLights();//是否会闪光
        channel.getAudioAttributes();
        channel.setLightColor(Color.RED);//指定闪光是的灯光颜色
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);//锁屏显示通知
        channel.setShowBadge(true);//桌面launcher消息角标
        channel.setBypassDnd(true); //设置可以绕过，请勿打扰模式
        // Running this on every start re-registers the same id; the system keeps a single channel
        // per id.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        try {
            // 更新通知
            handler.sendEmptyMessage(4);
            // A path with no parent skips directory creation; FileOutputStream in downloadFile
            // still creates the file.
            if (!TextUtils.isEmpty(apkFile.getParent())) {
                File fileDir = new File(apkFile.getParent());
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
            }
            // 下载文件
            downloadFile(downloadUrl, apkFile.toString());
            // The loop ends with the flag still true only when the stream reached its end, so the
            // flag tells a finished download (1) from a cancelled one (5); any exception goes to
            // code 3.
            if (downloading) {
                // 下载完成后发送结果
                handler.sendEmptyMessage(1);
            }else {
                handler.sendEmptyMessage(5);
            }

        } catch (Exception e) {

            e.printStackTrace();
            // 更新通知为下载失败
            handler.sendEmptyMessage(3);
        }

    }

    public final void loadIconAsync() {
        ThreadManager.downloadPool.execute(this::loadIcon);
    }

    /**
     * Runs on a pool thread; the bitmap is applied through handler.post so that the builder is
     * changed only on the handler's thread, the same as in handleMessage.
     */
    private void loadIcon() {
        // 从网络加载图标
        Bitmap bitmap = GlobalUtil.getHttpBitmap(iconUrl);
        if (bitmap != null && notificationBuilder != null) {
            handler.post(() -> updateLargeIcon(bitmap));
        }
    }

    private void updateLargeIcon(Bitmap bitmap) {
        notificationBuilder.setLargeIcon(bitmap);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * 设置使用系统证书校验的SSL上下文
     */

    public static void trustAllHosts() {
        // Without a system trust manager the method returns and the default socket factory is left
        // as it was.
        final X509TrustManager systemTrustManager = getSystemTrustManager();
        if (systemTrustManager == null) {
            return;
        }
        // 创建一个委托给系统校验的 TrustManager
        final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                LogUtil.i("trustAllHosts", "checkClientTrusted");
                systemTrustManager.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                LogUtil.i("trustAllHosts", "checkServerTrusted");
                systemTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return systemTrustManager.getAcceptedIssuers();
            }
        }};

        try {
            // 安装该 SSLContext
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Sets the process-wide default factory for every HttpsURLConnection opened later, not
            // only this download; downloadFile installs it again on each call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统默认的证书校验器
     */
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; the first
            // X509TrustManager it returns is used, and null comes back if there is none or setup
            // throws.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 下载文件
     *
     * @param url
     * @param destPath
     * @throws Exception
     */
    public void downloadFile(String url, String destPath) throws Exception {
        URL apkUrl = new URL(HttpUtil.toServerUrl(url));
        trustAllHosts();
        HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
        InputStream is = null;
        OutputStream os = null;
        try {
            conn.setConnectTimeout(30 * 1000);
            // getContentLength opens the connection, so the connect timeout has to be set before
            // it.
            contentLength = conn.getContentLength();
            conn.getResponseCode();
            is = conn.getInputStream();
            os = new FileOutputStream(destPath, false);
            byte buffer[] = new byte[1024];
            int len, sum = 0, count = 0;
            downloadedBytes = 0;
            // The flag is checked after each read, so a cancel drops at most the chunk just read.
            while ((len = is.read(buffer)) != -1 && downloading) {
                os.write(buffer, 0, len);
                downloadedBytes += len;
                // 更新下载进度，每推进11步刷新一次通知
                if (0 == sum || contentLength <= 0 || ((downloadedBytes * 100.0 / contentLength) >= sum)) {
                    sum++;
                    if (++count > 10) {
                        handler.sendEmptyMessage(2);
                        count = 0;
                    }
                }
            }
        } finally {
            conn.disconnect();
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
        // 取消下载时删除安装包
        if (!downloading) {
            // Only a cancelled download deletes the file.
            new File(destPath).delete();
        }
    }

    /**
     * Built with the no-argument constructor on the thread that creates the service, so messages
     * are handled on the main looper, where the notification builder is touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: // 开始下载
                    notification = notificationBuilder.build();
                    notificationManager.notify(notificationId, notification);
                    break;
                case 2: // 下载中
                    // With an unknown length the bar becomes indeterminate and the text keeps its
                    // last value.
                    if (contentLength > 0) {
                        notificationBuilder.setProgress(contentLength, downloadedBytes, false);
                        notificationBuilder.setContentText("已下载" + formatProgress(downloadedBytes, contentLength));
                    } else {
                        notificationBuilder.setProgress(0, 0, true);
                    }
                    // 创建通知
                    notification = notificationBuilder.build();
                    // 更新通知
                    notificationManager.notify(notificationId, notification);
                    LogUtil.e("DownloadService =DOWN_LOADING= " + formatProgress(downloadedBytes, contentLength));

                    break;
                case 1: // 下载完成
                    // The installer is launched first; the completion notification is then posted
                    // and removed, and the service stops.
                    installApkFromService();
                    notificationBuilder.setContentText("下载完成" );
                    // 创建通知
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    notificationManager.cancel(notificationId);
                    LogUtil.e("DownloadService =DOWN_SUCCESS= ");
                    stopSelf();
                    break;
                case 3: // 下载失败
                    if (notificationBuilder != null) {
                        notificationBuilder.setAutoCancel(true);
                    }
                    if (notificationManager != null) {
                        notificationManager.cancel(notificationId);
                    }
                    LogUtil.e("DownloadService =DOWN_ERROR= ");
                    stopSelf();
                    break;
                case 5: // 取消下载
                    if (notificationBuilder != null) {
                        notificationBuilder.setAutoCancel(true);
                    }
                    if (notificationManager != null) {
                        notificationManager.cancel(notificationId);
                    }
                    LogUtil.e("DownloadService =DOWN_CANCEL= ");
                    stopSelf();
                    break;
            }
        }
    };


    public final void installApkFromService() {
        FileUtil.install(MyApplication.getContext(), apkFile);
    }

    public final String formatProgress(int downloadedBytes, int totalBytes) {
        // 格式化进度条显示
        DecimalFormat decimalFormat = new DecimalFormat("0.0%");
        // Example: 512 of 2048 bytes gives 0.25, printed as "25.0%"; a total of 0 gives a
        // non-finite double, which the notification path avoids by checking contentLength > 0.
        double progress = (double) downloadedBytes / totalBytes;
        return decimalFormat.format(progress);
    }

    public final void registerClickReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        clickReceiver = new NotificationClickReceiver();
        intentFilter.addAction("notification_clicked");
        registerReceiver(clickReceiver, intentFilter);
    }

    public class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("点击了通知");
            if ("notification_clicked".equals(intent.getAction())) {
                // Intents without the extra fall back to -1 and are ignored; only the value 1 set
                // in createNotificationBuilder cancels.
                int action = intent.getIntExtra("notification_cancel_action", -1);
                if (action == 1) {
                    // 用户点击了通知，取消下载
                    downloading = false;
                    if (notificationManager != null){
                        notificationManager.cancel(notificationId);
                    }
                }
            }
        }
    }
}
