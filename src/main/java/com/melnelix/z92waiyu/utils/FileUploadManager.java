/*
 * Uploads either one file or a list of files to cloud object storage through a TransferManager
 * obtained from HttpUtil. Progress, success and failure reach an UploadCallback, mostly via posts
 * to the main-thread handler from OkHttpUtils. The constructor fixes the mode, and upload()
 * dispatches on it. After tasks start, upload() arms a watchdog that restarts the upload when no
 * bytes have been reported after WAIT_TIME ms, for up to three attempts in total. Each file gets a
 * random object key under GlobalName.QCLOUD_PATH that keeps its extension. Started tasks are kept
 * so that cancelAllTask and release can cancel them and remove pending checks.
 */
package com.melnelix.z92waiyu.utils;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferManager;
import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import upload.UploadCallback;

public class FileUploadManager {

    /**
     * Delay in ms before the multi-file check that reports success only if every task has already
     * succeeded; otherwise that check does nothing.
     */
    private static final int TIME_OUT = 30000;
    private static final int WAIT_TIME = 5000;
    private static final int UPLOAD_ONE_FILE = 0;
    private static final int UPLOAD_MORE_FILE = 1;

    /**
     * Used only in single-file mode; files is used only in multi-file mode, and the other field
     * stays null.
     */
    private File file;
    private UploadCallback callback;
    private List<UploadFileInfo> files;
    private int type = UPLOAD_ONE_FILE;
    /**
     * Tasks of the current attempt; cancelAllTask cancels and clears them.
     */
    private List<COSXMLUploadTask> taskList;
    private boolean isSpeedUp;
    /**
     * Count of succeeded files in multi-file mode, compared with files.size() to detect
     * completion.
     */
    private int taskCount = 0;
    /**
     * Bytes reported sent in the current attempt. It is written by progress listeners and read by
     * the watchdog runnable posted to the main-thread handler.
     */
    private volatile long currLength = 0;
    private Runnable runnable;
    private Runnable timeoutCheck;
    /**
     * Posted progress callbacks read this field when they run, so a callback may show a newer
     * percent than the one that caused the post.
     */
    private int uploadProgress = 0;
    /**
     * Incremented by reUpload before each retry; starts at 1 for the first attempt.
     */
    private int attempt = 1;

    /**
     * 创建单文件上传管理器
     */
    public FileUploadManager(File file, UploadCallback callback) {
        this(file, false, callback);
    }

    /**
     * 创建单文件上传管理器
     */
    public FileUploadManager(File file, boolean isSpeedUp, UploadCallback callback) {
        this.file = file;
        this.isSpeedUp = isSpeedUp;
        this.callback = callback;
        taskList = new ArrayList<>();
    }

    /**
     * 创建多文件上传管理器
     */
    public FileUploadManager(List<UploadFileInfo> files, UploadCallback callback) {
        this(files, false, callback);
    }

    /**
     * 创建多文件上传管理器
     */
    public FileUploadManager(List<UploadFileInfo> files, boolean isSpeedUp, UploadCallback callback) {
        type = UPLOAD_MORE_FILE;
        this.files = files;
        this.isSpeedUp = isSpeedUp;
        this.callback = callback;
        taskList = new ArrayList<>();
    }

    public void setSpeedUp(boolean speedUp) {
        // The TransferManager is fetched at the start of each upload, so a change takes effect on
        // the next upload or retry.
        isSpeedUp = speedUp;
    }

    /**
     * 释放资源
     */
    public void release() {
        // cancelAllTask removes the posted checks but keeps the references; the code below also
        // nulls them.
        cancelAllTask();
        if (runnable != null){
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
            runnable = null;
        }
        if (timeoutCheck != null){
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(timeoutCheck);
            timeoutCheck = null;
        }
    }

    /**
     * 上传
     */
    public void upload() {
        if (type == UPLOAD_ONE_FILE) {
            uploadOneFile();
        } else if (type == UPLOAD_MORE_FILE) {
            uploadMoreFile();
        }
        // The watchdog is armed only if tasks were started. reUpload calls upload() again, which
        // re-arms it.
        if (!taskList.isEmpty()) {
            // The watchdog fires once per attempt, not repeatedly.
            countDown();
        }
    }

    /**
     * 上传多个文件
     */
    private void uploadMoreFile() {
        // The first pass checks every file and assigns object keys before any task starts, so one
        // bad entry fails the whole batch. A name without '.' makes lastIndexOf return -1, and
        // substring(-1) throws; the catch turns that into onFail. The failures in this pass call
        // the callback directly on the calling thread, without a post.
        int i, len;
        long totalLength = 0;
        try {
            for (UploadFileInfo fileInfo : files) {
                File file = new File(fileInfo.getFilePath());
                if (file.exists()) {
                    // A random UUID with dashes removed, 32 hex characters, so keys for files with
                    // the same name do not collide.
                    String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                    String suffix = file.getName().substring(file.getName().lastIndexOf("."));
                    fileInfo.setCosPath(GlobalName.QCLOUD_PATH + uuid + suffix);
                    totalLength += file.length();
                } else {
                    if (callback != null) {
                        callback.onFail();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        TransferManager transferManager = HttpUtil.getTransferManager(isSpeedUp);
        len = files.size();
        taskCount = 0;
        currLength = 0;
        // Latest byte count per file, by list position. Locking it keeps concurrent listeners from
        // summing a half-updated array.
        long[] sentBytes = new long[len];
        for (i = 0; i < len; i++) {
            UploadFileInfo fileInfo = files.get(i);
            PutObjectRequest putObjectRequest = new PutObjectRequest(
                    "YOUR_BUCKET-YOUR_APPID", fileInfo.getCosPath(), fileInfo.getFilePath());
            putObjectRequest.setNeedMD5(true);
            COSXMLUploadTask cosxmlUploadTask = transferManager.upload(putObjectRequest, null);
            taskList.add(cosxmlUploadTask);
            long finalTotalLength = totalLength;
            int index = i;
            cosxmlUploadTask.setCosXmlProgressListener((complete, target) -> {
                // Overall percent is (bytes sent across all files) / total bytes. Example: files
                // of 400 and 600 bytes, the first done and 300 bytes of the second sent, gives
                // (400 + 300) / 1000 * 100 = 70.
                long sent = 0;
                synchronized (sentBytes) {
                    sentBytes[index] = complete;
                    for (long bytes : sentBytes) {
                        sent += bytes;
                    }
                    currLength = sent;
                }
                long sentTotal = sent;
                // If every file is empty, 0 / 0 in float gives NaN, which casts to 0, so no
                // progress is posted.
                int progress = (int)(sentTotal * 1.0f / finalTotalLength * 100);
                uploadProgress = progress;
                // Only percents from 1 to 100 are sent to the callback.
                if (progress > 0 && progress < 101 && callback != null) {
                    OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                        callback.onProgress(uploadProgress, sentTotal, finalTotalLength);
                    });
                }
            });
            cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    COSXMLUploadTask.COSXMLUploadTaskResult cosxmlUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    fileInfo.setAccessUrl(cosxmlUploadTaskResult.accessUrl);
                    taskCount++;
                    // The last success posts onSuccess with the same list, each entry now holding
                    // its access URL.
                    if (taskCount == len) {
                        taskCount = 0;
                        currLength = 0;
                        if (callback != null) {
                            OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                                cancelCountDown();
                                callback.onSuccess(files);
                                release();
                            });
                        }
                    }
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    // The posted block cancels every task in the batch and stops the checks before
                    // reporting onFail.
                    taskCount = 0;
                    currLength = 0;
                    if (callback != null) {
                        OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                            cancelAllTask();
                            callback.onFail();
                            release();
                        });
                    }
                }
            });
        }
    }

    /**
     * 上传一个文件
     */
    private void uploadOneFile() {
        // A missing file fails at once on the calling thread, before any task or watchdog starts.
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // A name without '.' is reported as onFail.
        int dotIndex = file.getName().lastIndexOf(".");
        if (dotIndex < 0) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        String suffix = file.getName().substring(dotIndex);
        String cosPath = GlobalName.QCLOUD_PATH + uuid + suffix;
        PutObjectRequest putObjectRequest = new PutObjectRequest(
                "YOUR_BUCKET-YOUR_APPID", cosPath, file.getAbsolutePath());
        uploadProgress = 0;
        // Reset so the watchdog judges only bytes sent by this attempt.
        currLength = 0;
        COSXMLUploadTask cosxmlUploadTask = HttpUtil.getTransferManager(isSpeedUp).upload(putObjectRequest, null);
        taskList.add(cosxmlUploadTask);
        cosxmlUploadTask.setCosXmlProgressListener((complete, target) -> {
            // Example: 250 of 1000 bytes gives 250 / 1000 * 100 = 25.
            int progress = (int)(complete * 1.0f / target * 100);
            uploadProgress = progress;
            currLength = complete;
            if (progress > 0 && progress < 101 && callback != null) {
                OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                    callback.onProgress(uploadProgress, complete, target);
                });
            }
        });
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLUploadTask.COSXMLUploadTaskResult cosxmlUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                    cancelCountDown();
                    if (callback != null) {
                        callback.onSuccess(cosPath, cosxmlUploadTaskResult.accessUrl);
                    }
                    release();
                });
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // Logs the client exception when there is one, otherwise the service exception
                // message.
                LogUtil.i("Failed: " + (clientException == null ? serviceException.getMessage() : clientException.toString()));
                OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                    if (callback != null) {
                        cancelAllTask();
                        callback.onFail();
                        release();
                    }
                });
            }
        });
    }

    /**
     * Arms up to two main-thread checks: the stall check after WAIT_TIME ms, and in multi-file
     * mode the completion check after TIME_OUT ms.
     */
    private void countDown() {
        runnable = () -> {
            LogUtil.i("检测上传进度:" + uploadProgress);
            BuglyLog.i("92waiyu", "检测上传进度:" + uploadProgress);
            // The first check comes WAIT_TIME ms after upload(). It restarts only if no bytes
            // have been reported sent in this attempt.
            if (currLength <= 0) {
                reUpload();
            }
        };
        OkHttpUtils.getInstance().getPostMainThread().postDelayed(runnable, WAIT_TIME);

        if (type == UPLOAD_MORE_FILE) {
            timeoutCheck = () -> {
                if (taskCount == files.size()) {
                    taskCount = 0;
                    currLength = 0;
                    if (callback != null) {
                        // Removes the stall check as well, so a late stall check cannot restart a
                        // batch that has already been reported as successful.
                        cancelCountDown();
                        callback.onSuccess(files);
                        release();
                    }
                }
            };
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(timeoutCheck, TIME_OUT);
        }
    }

    private void cancelCountDown() {
        // Unlike cancelAllTask, this method leaves the tasks running and only stops the pending
        // checks.
        if (runnable != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
            runnable = null;
        }
        if (timeoutCheck != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(timeoutCheck);
            timeoutCheck = null;
        }
    }

    private void cancelAllTask() {
        if (taskList == null) {
            return;
        }
        // Cancelling here keeps a stalled attempt's tasks from running alongside the retry.
        for (COSXMLUploadTask cosxmlUploadTask : taskList) {
            cosxmlUploadTask.cancel();
        }
        taskList.clear();
        if (runnable != null){
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
        }
        if (timeoutCheck != null){
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(timeoutCheck);
        }
    }

    private void reUpload() {
        // Counters start again from zero so the retry's progress and the next stall check see only
        // the new attempt. Example: stalls in attempts 1 and 2 raise attempt to 2 and then 3, and
        // a stall in the third attempt ends the upload.
        taskCount = 0;
        currLength = 0;
        uploadProgress = 0;
        // attempt starts at 1 and counts attempts, so the upload runs at most three times. On the
        // third stall onFail is called directly, with no further retry.
        if (attempt >= 3) {
            release();
            if (callback != null) {
                callback.onFail();
            }
        } else {
            attempt++;
            cancelAllTask();
            upload();
        }
    }
}
