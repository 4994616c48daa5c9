package com.melnelix.z92waiyu.utils;

import java.io.File;
import java.io.IOException;

/**
 * MP3 splicing: MP3 frames can be joined byte by byte.
 */
public class CaoZuoMp3Utils {

    /**
     * Writes to output as many copies of input (which lasts inputDuration ms) as fill
     * targetDuration ms, the last one cut to the remaining time; true when written. The copies go
     * straight to output, so the work folder tempDir is not needed.
     */
    public static boolean splicingAudio(String tempDir, String input, String output, int inputDuration, int targetDuration) {
        File in = new File(input);
        if (!in.exists() || inputDuration <= 0 || targetDuration <= 0) return false;
        File out = new File(output);
        int copies = targetDuration / inputDuration;
        try {
            for (int i = 0; i < copies; i++) {
                FileUtil.jointAudio(in, out, i == 0);
            }
            long rest = (long) (targetDuration % inputDuration * 1.0 / inputDuration * in.length());
            FileUtil.jointAudio(in, out, rest, copies == 0);
        } catch (IOException e) {
            return false;
        }
        return out.length() > 0;
    }
}
