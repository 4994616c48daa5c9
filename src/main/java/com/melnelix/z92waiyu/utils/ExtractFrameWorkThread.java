/*
 * Runs on its own thread, opening the video once, grabbing frames at equal steps, then scaling and
 * saving each one. It posts one message per saved file, so the handler can add thumbnails as they
 * arrive.
 */
package com.melnelix.z92waiyu.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.melnelix.z92waiyu.base.model.VideoEditInfo;

import java.io.File;

/**
 * Takes count thumbnails (width x height) evenly from startTime to endTime (ms) of a video, saves
 * them as JPEG in outDir and sends each to the handler as what 99 with a VideoEditInfo; what 0
 * when the video cannot be read.
 */
public class ExtractFrameWorkThread extends Thread {

    public static final int MSG_SAVE_SUCCESS = 99;
    public static final int MSG_FAIL = 0;

    private final int width;
    private final int height;
    private final Handler handler;
    private final String videoPath;
    private final String outDir;
    private final long startTime;
    private final long endTime;
    private final int count;

    public ExtractFrameWorkThread(int width, int height, Handler handler, String videoPath, String outDir,
                                  long startTime, long endTime, int count) {
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.videoPath = videoPath;
        this.outDir = outDir;
        this.startTime = startTime;
        this.endTime = endTime;
        // Clamping to 1 keeps the step calculation from dividing by zero.
        this.count = Math.max(1, count);
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            FileUtil.createOrExistsDir(outDir);
            // Integer division: 0 to 10,000 ms with count 10 gives a 1,000 ms step and frames at 0
            // through 9,000, so endTime itself is not sampled.
            long step = (endTime - startTime) / count;
            for (int i = 0; i < count; i++) {
                long time = startTime + i * step;
                // getFrameAtTime takes microseconds, hence the ×1000. OPTION_CLOSEST_SYNC returns
                // the nearest key frame, so the picture may differ from time, which is still what
                // info.time reports.
                Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Skipped or unsaved frames send no message, so the handler may get fewer than
                // count messages.
                if (frame == null) continue;
                Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                File file = new File(outDir, System.currentTimeMillis() + "_" + i + ".jpg");
                if (BitmapUtil.savePictureByBitmap(scaled, file)) {
                    VideoEditInfo info = new VideoEditInfo();
                    info.path = file.getAbsolutePath();
                    info.time = time;
                    handler.sendMessage(handler.obtainMessage(MSG_SAVE_SUCCESS, info));
                }
            }
        } catch (Exception e) {
            LogUtil.e("ExtractFrameWorkThread " + videoPath + ": " + e);
            // Any exception ends the loop, and messages already sent for earlier frames stand.
            handler.sendEmptyMessage(MSG_FAIL);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
