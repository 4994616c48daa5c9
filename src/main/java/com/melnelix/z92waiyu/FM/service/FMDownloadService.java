/*
 * Android service that downloads audio files one at a time from intents carrying a serialized
 * FMEntity. onStartCommand routes the init, delete and start-or-pause actions; each records state
 * in the DownloadTaskManager store and sends an FMDownLoadEvent. The static downloadThread marks
 * the single download slot, currentEntity is the entry being fetched, and requestCall is its
 * cancel handle. fileCallBack updates the store as the transfer runs, and after a finish or an
 * error it clears the slot and calls updateCurrentEntity(null), which pulls the next entry from
 * the store and starts a new thread.
 */
package com.melnelix.z92waiyu.FM.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.FM.modle.FMEntity;
import com.melnelix.z92waiyu.base.event.FMDownLoadEvent;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.utils.okhttp.request.RequestCall;

import java.io.File;

import download.DownloadTaskManager;

import okhttp3.Call;
import okhttp3.Request;

public class FMDownloadService extends Service {

    /**
     * Static, so it outlives any one service instance; non-null means the slot is taken, and it is
     * cleared by the callback and cancel paths rather than when run() ends.
     */
    public static Thread downloadThread;
    /**
     * Opened in onCreate and closed in onDestroy, so the action handlers only run in between.
     */
    public DownloadTaskManager store;
    public FMEntity currentEntity;
    /**
     * Handle returned by HttpUtil.downLoadFile; cancelDownload and the pause path use it to stop
     * the transfer.
     */
    public RequestCall requestCall;

    @Override
    public void onCreate() {
        super.onCreate();
        store = DownloadTaskManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放资源
        store.close();
    }

    /**
     * One callback shared by every voice download; it reads currentEntity on each call, so it
     * reports on whatever entry is current at that moment.
     */
    public MyFileCallBack fileCallBack = new MyFileCallBack() {
        @Override
        public void onBefore(Request request, int id) {

            if (currentEntity==null)return;
            currentEntity.setState(1);
            store.updateState(currentEntity.getListen_id(), 1);
            new FMDownLoadEvent(FM_DOWNLOAD_SERVICE_START, currentEntity).sendEvent();
        }

        @Override
        public void inProgress(float progress, long total, long max, int id) {
            if (currentEntity==null)return;
            // The entity gets the counts as strings, while the store gets the raw numbers.
            currentEntity.setProgress(String.valueOf(total));
            currentEntity.setTotal(String.valueOf(max));
            store.updateProgress(currentEntity.getListen_id(), total, max);
            new FMDownLoadEvent(FM_DOWNLOAD_SERVICE_UPDATE, currentEntity).sendEvent();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.e("onFailure:" + e.getMessage());
            // 释放下载线程标记
            downloadThread = null;
            if (currentEntity==null)return;
            // State 4 reaches listeners only through the event; the entry is stored as paused (2).
            currentEntity.setState(4);
            store.updateState(currentEntity.getListen_id(), 2);
            ToastUtil.show(FMDownloadService.this, "下载失败，可能文件已经存在或检查你的网络~");

            // 发送错误信息Event
            new FMDownLoadEvent(FM_DOWNLOAD_SERVICE_UPDATE, currentEntity).sendEvent();
            requestCall = null;
            // Pulls the next entry from the store and starts it if one exists, so a failed item
            // does not stall the queue.
            updateCurrentEntity(null);
        }

        @Override
        public void onResponse(File response, int id) {
            currentEntity.setState(3);
            store.updateState(currentEntity.getListen_id(), 3);
            // 发送完成了下载
            new FMDownLoadEvent(FM_DOWNLOAD_SERVICE_FINISH, currentEntity).sendEvent();
            // 更新播放服务中的本地列表
            Intent intent=new Intent(FMDownloadService.this,FMPlayService.class);
            // This action string must equal FMPlayService's own action so it refreshes its local
            // list.
            intent.setAction(UPDATE_LOCAL_LIST);
            GeneralUtils.startService(FMDownloadService.this,intent);
            // 下载完了，释放线程
            downloadThread = null;
            currentEntity = null;
            requestCall = null;
            updateCurrentEntity(null);
        }

        @Override
        public void onCancel(Call call, int id) {
            // A cancelled download is stored as paused (2). The queue is not advanced here.
            // Nothing to do if no entry is current or a later download already holds the slot.
            if (currentEntity==null || downloadThread!=null) return;
            store.updateState(currentEntity.getListen_id(), 2);
            requestCall = null;
            downloadThread = null;

        }
    };



    private static final String PARAM_FM_ENTITY = "FMDownloadService.FM_ENTITY";
    private static final String ACTION_INIT = "FMDownloadService.INIT";
    private static final String ACTION_START_OR_PAUSE = "FMDownloadService.START_OR_PAUSE";
    private static final String ACTION_DELETE = "FMDownloadService.DELETE";
    private static final String UPDATE_LOCAL_LIST ="FMPlayService.UPDATE_LOCAL_LIST";
    public static final String FM_DOWNLOAD_SERVICE_UPDATE = "FMDownloadService.UPDATA";
    public static final String FM_DOWNLOAD_SERVICE_FINISH = "FMDownloadService.FINISH";
    public static final String FM_DOWNLOAD_SERVICE_START = "FMDownloadService.START";
    public static final String FM_DOWNLOAD_SERVICE_DELETE = "FMDownloadService.DELETE";

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restarted sticky service can receive a null intent; in that case it does nothing and
        // asks not to be restarted again.
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        // The extra may be absent; initDownload and toggleStartOrPause return early on null.
        FMEntity fmEntity=(FMEntity)intent.getSerializableExtra(PARAM_FM_ENTITY);

        if (ACTION_INIT.equals(action)) {
            // 初始化下载
            initDownload(fmEntity);
        } else if (ACTION_DELETE.equals(action)) {
            deleteEntity(fmEntity);
        } else if (ACTION_START_OR_PAUSE.equals(action)) {
            toggleStartOrPause(fmEntity);
        }
        return START_STICKY;
    }

    /**
     * Cancels only when the deleted entry is the one downloading, then pulls in the next entry;
     * the delete event and the store removal happen in every case.
     */
    public final void deleteEntity(FMEntity entity) {
        if (entity!=null&&currentEntity!=null&&currentEntity.getListen_id()==entity.getListen_id()){
            cancelDownload();
            if (downloadThread==null){
                updateCurrentEntity(null);
            }
        }
        // 到通知页面
        new FMDownLoadEvent(FM_DOWNLOAD_SERVICE_DELETE, entity).sendEvent();
        // 删除
        store.delete(entity.getListen_id());
    }

    /**
     * 取消下载
     */
    public final void cancelDownload() {
        if (requestCall!=null){
            requestCall.cancel();
            requestCall=null;
        }
        // Cleared even when no request was held, so the slot is freed either way.
        downloadThread=null;
    }

    /**
     * 开始/暂停值
     */
    public final void toggleStartOrPause(FMEntity entity) {
        // Moves between states: 0 to 2, 1 to 2 with a cancel if it is in flight, and 2 to 1 or 0
        // depending on whether the store reports a running download.
        if (entity==null)return;
        if (entity.getState()==0){
            // 排队中 ->> 改暂停状态
            entity.setState(2);
            // 更新数据库中的状态
            store.updateState(entity.getListen_id(), 2);
            // 发送事件到通知界面
            new FMDownLoadEvent(FM_DOWNLOAD_SERVICE_UPDATE, entity).sendEvent();

        }else if (entity.getState()==1){
            // 下载中 ->> 改暂停状态
            entity.setState(2);
            store.updateState(entity.getListen_id(), 2);
            // Cancels only the in-flight entry; downloadThread is cleared so onCancel can store 2,
            // and the queue is not advanced after a pause.
            if (downloadThread!=null && currentEntity!=null&&currentEntity.getListen_id()==entity.getListen_id()){
                // 取消了下载
                if (requestCall!=null){
                    requestCall.cancel();
                }
                downloadThread=null;
            }
            new FMDownLoadEvent(FM_DOWNLOAD_SERVICE_UPDATE, entity).sendEvent();

        }else if (entity.getState()==2){
            // 暂停 ->> 下载/排队下载
            if (store.getDownloadingCount()==0){
                // 开始下载
                entity.setState(1);
                // Both branches store 0; only the state on the sent event differs, 1 here and 0
                // below.
                store.updateState(entity.getListen_id(),0);
            }else {
                // 进入排队
                entity.setState(0);
                store.updateState(entity.getListen_id(), 0);
            }
            new FMDownLoadEvent(FM_DOWNLOAD_SERVICE_UPDATE, entity).sendEvent();
            // If the slot is free, the entry is reloaded from the store by id and started, even in
            // the queued branch.
            if (downloadThread==null){
                updateCurrentEntity(entity);
            }
        }

    }


    /**
     * 添加下载
     */
    public final void initDownload(FMEntity entity) {
        // Inserts the entry into the store, fetches the cover in the background with errors only
        // logged, then starts the next stored download if the slot is free.
        if (entity==null)return;
        // 初始化下载状态
        DownloadTaskManager.getInstance(this.getApplicationContext()).insert(entity);
        //下载封面路径
         HttpUtil.downLoadFile(entity.getCover_path(), entity.getLocalCoverPath(), new MyFileCallBack() {
             @Override
             public void onError(Call call, Exception e, int id) {
                 LogUtil.e("HttpException:" + e.getMessage());
             }
         });
         // currentEntity is replaced only when no download holds the slot.
         if (downloadThread==null && (currentEntity=store.getNextDownload())!=null){
             LogUtil.i("currententity=" + currentEntity.toString());
             startDownloadThread();
         }



    }

    /**
     * Does nothing while the slot is held; run() only starts the asynchronous request and returns,
     * and the thread reference stays as the slot marker until a callback clears it.
     */
    public final void startDownloadThread() {
        if (downloadThread==null){
            downloadThread=new Thread(){
                @Override
                public void run() {
                    // currentEntity is read when run() executes, so a change made after the thread
                    // was created is what gets fetched.
                    if (currentEntity==null){
                        // 没有需要下载的音频
                        downloadThread=null;
                        return;
                    }
                    //下载音频
               requestCall=HttpUtil.downLoadFile(currentEntity.getVoice_path(), currentEntity.getLocalVoicePath(), fileCallBack);
                }
            };
            downloadThread.start();
        }
    }

    /**
     * null asks the store for the next download; otherwise the entry is reloaded by id so the
     * stored copy replaces the one passed in. If the lookup finds nothing, currentEntity becomes
     * null and no thread starts.
     */
    public final void updateCurrentEntity(FMEntity entity) {
        if (entity==null){
            // 获取下一个
            currentEntity=store.getNextDownload();
        }else{
            currentEntity=store.findById(entity.getListen_id());
        }

        if (currentEntity!=null){
            LogUtil.e("currententity="+currentEntity.toString());
            startDownloadThread();
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start intents.
        return null;
    }

}
