/*
 * Records microphone audio to a file through one shared MediaRecorder and reports a rough loudness
 * level while recording. getInstance creates the single instance on first use, startRecord
 * configures and starts the recorder, updateMicStatus can be polled during recording, and
 * stopRecord stops and releases it.
 */
package com.melnelix.z92waiyu.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 音频录制类
 */

public class MeidaRecorderUtil {
    private int BASE = 1;
    private int SPACE = 100;
    private MediaRecorder mediaRecorder;
    private static MeidaRecorderUtil meidaRecordUtil;
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

    private MeidaRecorderUtil() {
    }

    public static MeidaRecorderUtil getInstance() {
        if (meidaRecordUtil == null) {
            meidaRecordUtil = new MeidaRecorderUtil();
        }
        return meidaRecordUtil;
    }

    /**
     * Returns false, with a toast, when the recorder cannot be prepared or started.
     */
    public boolean startRecord(String filePath, String audioFormat) {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // Reset returns a reused recorder to its initial state, because source, format, encoder
        // and file must be set in that order before prepare and start.
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        if ("mp3".equals(audioFormat)) {
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        } else if ("aac".equals(audioFormat)) {
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setOutputFile(filePath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is released and cleared, so the next call builds a new one.
            mediaRecorder.release();
            mediaRecorder = null;
            ToastUtil.showToast("录音失败,请重试~");
            return false;
        }
        return true;
    }

    public void stopRecord() {
        if (mediaRecorder != null) {
            // stop throws when no valid audio was recorded, for example right after start;
            // catching it lets the recorder still be released.
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public int updateMicStatus() {
        if (mediaRecorder != null) {
            // BASE is 1, so the ratio equals the peak amplitude since the last call; the result is
            // 2·log10 of it minus 3, so 1000 gives 60/10 = 6 and then 3, while an amplitude of 1
            // or 0 gives -3.
            double ratio = (double) mediaRecorder.getMaxAmplitude() / BASE;
            int db = 0;
            if (ratio > 1) {
                db = (int) (20 * Math.log10(ratio) / 10);
            }
            return db - 3; //我们这里要用到这个值，对原值进行缩减(-3)
        }
        return 0;
    }
}
