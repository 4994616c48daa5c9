/*
 * Downloads one course video over HTTP into a temporary file, then renames it into place.
 * Progress, finish and failure each update the DownloadDao row and send a CourseDownLoadEvent, and
 * afterwards finish asks DownloaderService for the next task. start must run before getCall, which
 * reads the call that start creates.
 */
package task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.melnelix.z92waiyu.base.event.CourseDownLoadEvent;
import com.melnelix.z92waiyu.mydownload.service.DownloaderService;
import com.melnelix.z92waiyu.personalCenter.model.Video;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.utils.okhttp.request.RequestCall;

import java.io.File;

import dao.DownloadDao;
import okhttp3.Call;

/**
 * 下载一个课程视频到 MY_DOWNLOAD_PATH/课程名/视频名.mp4。下载中写到 .mp4.download，完成后才改名，
 * 所以目录里的 .mp4 都是下载完的。进度写进 DownloadDao 并以 DOWNLOADING 事件发出；完成时删掉
 * 任务行、发 FINISH，失败时删掉任务行和半截文件、发 INIT。暂停由服务取消 getCall()，此时什么都不发。
 * 结束后让 DownloaderService 开始下一个任务。
 */
public class DownloadTask {

    private final Context context;
    private final Video video;
    private final DownloadDao downloadDao;
    private RequestCall requestCall;

    public DownloadTask(Context service, Video video) {
        this.context = service.getApplicationContext();
        this.video = video;
        this.downloadDao = DownloadDao.getInstance(context);
    }

    public Call getCall() {
        return requestCall.getCall();
    }

    public void start() {
        final File target = new File(GlobalUtil.MY_DOWNLOAD_PATH + video.getCourse(), video.getVideoName() + ".mp4");
        final File part = new File(target.getPath() + ".download");
        video.setState("DOWNLOADING");
        // from where MediaPlayerActivity plays a course video: the url is a path under the video host
        String url = ("https://media.lesson-cdn.example/Video" + video.getUrl().replace("/Video", "")).replace(" ", "%20");
        requestCall = HttpUtil.downLoadFile(url, part.getPath(), new MyFileCallBack() {
            private long lastTime = SystemClock.elapsedRealtime();
            private long lastBytes;

            @Override
            public void inProgress(float progress, long current, long total, int id) {
                long now = SystemClock.elapsedRealtime();
                if (now > lastTime) {
                    // Speed is in bytes per second since the last callback: 512000 bytes over 500
                    // ms gives 512000 * 1000 / 500 = 1024000. The guard skips a division by zero
                    // when two callbacks fall in the same millisecond.
                    video.setDownloadSpeed((current - lastBytes) * 1000 / (now - lastTime));
                }
                lastTime = now;
                lastBytes = current;
                video.setProgress(String.valueOf(current));
                // The total shown is never below the number of bytes received so far.
                video.setTotal(String.valueOf(Math.max(total, current)));
                ContentValues values = new ContentValues();
                values.put("progress", video.getProgress());
                values.put("total", video.getTotal());
                // The row for this video, matched by course_id, gets the new progress and total
                // before the event goes out.
                downloadDao.update(values, "course_id=?", new String[]{video.getId()});
                new CourseDownLoadEvent("DOWNLOADING", video).sendEvent();
            }

            @Override
            public void onResponse(File response, int id) {
                // The rename happens before finish, so the FINISH event follows the file taking
                // its .mp4 name.
                response.renameTo(target);
                finish("FINISH");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                part.delete();
                finish("INIT");
            }
        });
    }

    private void finish(String action) {
        downloadDao.delete("course_id=?", new String[]{video.getId()});
        video.setState(action);
        new CourseDownLoadEvent(action, video).sendEvent();
        // Cleared only when the service still points at this task, so a task that has already
        // replaced it is not dropped.
        if (DownloaderService.currentTask == this) {
            DownloaderService.currentTask = null;
        }
        Intent intent = new Intent(context, DownloaderService.class);
        intent.setAction("NEXT_TASK");
        // The NEXT_TASK intent is sent after both success and failure.
        GeneralUtils.startService(context, intent);
    }
}
