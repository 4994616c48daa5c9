package com.melnelix.z92waiyu.utils;

/**
 * Where a time falls in a PCM file.
 */
public class DubMixTimeUtil {

    /**
     * The byte offset of beginTime in a PCM file of pcmLength bytes that lasts duration (both
     * times in ms), rounded down to a whole 16-bit stereo frame (4 bytes).
     */
    public static long getDataCount(long beginTime, long duration, long pcmLength) {
        if (duration <= 0) return 0;
        long offset = (long) (beginTime * 1.0 / duration * pcmLength);
        return offset - offset % 4;
    }
}
