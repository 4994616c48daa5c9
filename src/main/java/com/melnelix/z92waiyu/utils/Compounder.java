package com.melnelix.z92waiyu.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;

/**
 * Puts the video track of one file and the audio track of another (AAC) into a new MP4 with the
 * system muxer (the fallback when the FFmpeg module's AVmix fails).
 */
public class Compounder {

    private final String videoPath;
    private final String audioPath;
    private final String outputPath;

    private Compounder(String videoPath, String audioPath, String outputPath) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
    }

    /** null when an input file is missing. */
    public static Compounder createCompounder(String videoPath, String audioPath, String outputPath) {
        if (!new File(videoPath).exists() || !new File(audioPath).exists()) return null;
        return new Compounder(videoPath, audioPath, outputPath);
    }

    /** "AVmix Done" when the file is written, else the error. */
    public String start() {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] videoMap = map(video, "video/", muxer);
            int[] audioMap = map(audio, "audio/", muxer);
            muxer.start();
            MediaCodecUtils.copySamples(video, muxer, videoMap, 1024 * 1024, 0, 0);
            MediaCodecUtils.copySamples(audio, muxer, audioMap, 64 * 1024, 0, 0);
            muxer.stop();
            return "AVmix Done";
        } catch (Exception e) {
            return "AVmix Failed: " + e;
        } finally {
            if (muxer != null) muxer.release();
            video.release();
            audio.release();
        }
    }

    /** Selects the extractor's first track of the kind and adds it to the muxer. */
    private static int[] map(MediaExtractor extractor, String mimePrefix, MediaMuxer muxer) {
        int[] trackMap = new int[extractor.getTrackCount()];
        boolean found = false;
        for (int i = 0; i < trackMap.length; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            trackMap[i] = -1;
            if (!found && format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                found = true;
            }
        }
        if (!found) throw new IllegalStateException("no " + mimePrefix + " track");
        return trackMap;
    }
}
