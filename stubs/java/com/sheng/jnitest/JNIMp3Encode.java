// Stand-in for the app's native LAME module (com.sheng.jnitest, a JNI library not in the sources):
// only the members this app calls.
package com.sheng.jnitest;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;

/**
 * No MP3 encoder can be had here: raw2mp3 leaves the PCM in a WAV container under the .mp3 name,
 * as FFmpegApiUtil.PcmToAACFromJNI does, which MediaPlayer plays and Mp3ToPcmFromJNI reads back.
 */
public class JNIMp3Encode {

    public static String raw2mp3(String pcmPath, String mp3Path) {
        String result = FFmpegApiUtil.PcmToAACFromJNI(pcmPath, mp3Path);
        return "PcmToAAC Done".equals(result) ? "pcmToMp3 done" : "pcmToMp3 failed: " + result;
    }
}
