/*
 * Keeps a download queue of videos in a DAO-backed table and runs at most one DownloadTask at a
 * time. The INIT action marks a video as waiting and tries to start work, PAUSE marks one as
 * paused (cancelling and advancing if it is the running one), and NEXT_TASK starts the next
 * waiting row. The static currentTask is the single-slot guard: startNextTask does nothing while
 * it is set. Rows are matched on the course_id column using video.getId().
 */
package com.melnelix.z92waiyu.mydownload.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.melnelix.z92waiyu.personalCenter.model.Video;

import dao.DownloadDao;
import task.DownloadTask;

public class DownloaderService extends Service {
    public DownloadDao downloadDao;
    /**
     * Static, so it outlives a single service instance within the process; in this class only
     * pauseVideo clears it, and it must be null before startNextTask can launch another task.
     */
    public static DownloadTask currentTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadDao = DownloadDao.getInstance(getApplicationContext());
        Video video;
        String action;
        if (intent != null){
            video = (Video) intent.getSerializableExtra("video");
            action = intent.getAction();
        }else {
            // A sticky restart delivers a null intent; the empty action matches no branch, so
            // nothing changes.
            video = null;
            action = "";
        }


        if ("INIT".equals(action)){
            enqueueVideo(video);
            startNextTask();
        }else if ("PAUSE".equals(action)){
            pauseVideo(video);
        }else if ("NEXT_TASK".equals(action)){
            if (downloadDao.hasWaitingVideo()){
                startNextTask();
            }

        }


        return START_STICKY;
    }


    /**
     * 添加进队列
     */
    public final void enqueueVideo(Video video) {
        if (video != null) {
            // An existing row is reset to WAIT instead of being inserted again, so sending INIT
            // for a paused video queues it once more.
            if (!downloadDao.contains(video.getId())) {
                video.setState("WAIT");
                downloadDao.insert(video.getCourse(), video.getId(),
                        video.getVideoName(), video.getUrl(), video.getState());
            }else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("state", "WAIT");
                downloadDao.update(contentValues, "course_id=?", new String[]{video.getId()});
            }
        }
    }

    /**
     * 暂停视频下载
     */
    public final void pauseVideo(Video video) {
        Video runningVideo = downloadDao.getDownloadingVideo();
        if (runningVideo != null){
            // The video passed with PAUSE must not be null once a download is running.
            if (video.getId().equals(runningVideo.getId())){
                if (currentTask != null) {
                    // The running task's call is cancelled before its row is marked PAUSE, and the
                    // slot is emptied so startNextTask can take the next waiting video.
                    currentTask.getCall().cancel();
                }
                currentTask = null;
                ContentValues contentValues = new ContentValues();
                contentValues.put("state", "PAUSE");
                downloadDao.update(contentValues, "course_id=?", new String[]{runningVideo.getId()});

                // 任务暂停后启动下一个任务
                startNextTask();
            }else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("state", "PAUSE");
                downloadDao.update(contentValues, "course_id=?", new String[]{video.getId()});
            }
        }



    }


    /**
     * 开始下一个任务
     */
    public void startNextTask() {
        Video video = downloadDao.getNextWaitingVideo();
        if (video != null) {
            // A waiting video is left untouched while another task holds the slot; it is marked
            // DOWNLOADING only when its task is actually created.
            if (currentTask == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("state", "DOWNLOADING");
                downloadDao.update(contentValues, "course_id=?", new String[]{video.getId()});
                currentTask = new DownloadTask(DownloaderService.this, video);
                currentTask.start();
            }

        }
    }



}
