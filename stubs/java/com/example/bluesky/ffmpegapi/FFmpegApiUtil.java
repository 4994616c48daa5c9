// Stand-in for the app's native FFmpeg module (com.example.bluesky.ffmpegapi, a JNI library not in
// the sources): only the members this app calls.
package com.example.bluesky.ffmpegapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * PCM work is done for real in Java, on 16-bit little-endian samples (the app's 44.1 kHz stereo):
 * mixing a track into another at a byte offset, and volume. The codec steps cannot be had without
 * FFmpeg, so they are plain stand-ins that leave a file the caller can go on with:
 * <ul>
 * <li>PcmToAAC writes the PCM in a WAV container (MediaPlayer plays it) instead of AAC;</li>
 * <li>Mp3ToPcm reads the PCM back out of such a WAV; of a real MP3 it keeps only the length, as
 * silence of the same duration;</li>
 * <li>AVmix copies the video as it is, without the new audio track.</li>
 * </ul>
 * Each method answers with the status text its callers check.
 */
public class FFmpegApiUtil {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int FRAME_BYTES = CHANNELS * 2;
    private static final int CHUNK = 64 * 1024;

    public static String Mp3ToPcmFromJNI(String mp3Path, String pcmPath) {
        try (RandomAccessFile in = new RandomAccessFile(mp3Path, "r");
             OutputStream out = new FileOutputStream(pcmPath)) {
            long dataStart = wavDataStart(in);
            long frames = dataStart >= 0 ? 0 : mp3Frames(in);
            if (dataStart < 0 && frames <= 0) {
                return "Mp3toPcm Failed: no MP3 frames in " + mp3Path;
            }
            // a WAV's samples are copied; for an MP3 the buffer stays silence
            long from = Math.max(0, dataStart);
            long to = dataStart >= 0 ? in.length() : frames * FRAME_BYTES;
            byte[] samples = new byte[CHUNK];
            for (long pos = from; pos < to; pos += CHUNK) {
                int n = (int) Math.min(CHUNK, to - pos);
                if (dataStart >= 0) {
                    readAt(in, pos, samples, n);
                }
                out.write(samples, 0, n);
            }
            return "Mp3toPcm Done";
        } catch (IOException e) {
            return "Mp3toPcm Failed: " + e;
        }
    }

    public static String PcmToAACFromJNI(String pcmPath, String aacPath) {
        File pcm = new File(pcmPath);
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(aacPath)) {
            out.write(wavHeader(pcm.length()));
            copy(in, out);
            return "PcmToAAC Done";
        } catch (IOException e) {
            return "PcmToAAC Failed: " + e;
        }
    }

    /**
     * Writes into outPath, from byte offset (rounded down to a whole frame), basePath's samples plus
     * overlayPath's. Bytes of outPath outside that span stay; where outPath is shorter it is
     * extended with basePath's own samples, so a new output holds the whole base.
     */
    public static String pcmixFromJNI(String basePath, String overlayPath, String outPath, long offset) {
        try (RandomAccessFile base = new RandomAccessFile(basePath, "r");
             RandomAccessFile overlay = new RandomAccessFile(overlayPath, "r");
             RandomAccessFile out = new RandomAccessFile(outPath, "rw")) {
            long start = Math.max(0, offset - offset % FRAME_BYTES);
            long end = start + overlay.length();
            long outLength = out.length();
            mixRange(base, null, 0, out, outLength, start);
            mixRange(base, overlay, start, out, start, end);
            mixRange(base, null, 0, out, Math.max(outLength, end), Math.max(base.length(), end));
            return "pcm_mix Done";
        } catch (IOException e) {
            return "pcm_mix Failed";
        }
    }

    public static String PcmAdjustVolFromJNI(String srcPath, String dstPath, float volume) {
        try (RandomAccessFile in = new RandomAccessFile(srcPath, "r");
             OutputStream out = new FileOutputStream(dstPath)) {
            byte[] samples = new byte[CHUNK];
            for (long pos = 0; pos < in.length(); pos += CHUNK) {
                int n = (int) Math.min(CHUNK, in.length() - pos);
                readAt(in, pos, samples, n);
                for (int i = 0; i + 1 < n; i += 2) {
                    putSample(samples, i, Math.round(sample(samples, i) * volume));
                }
                out.write(samples, 0, n);
            }
            return "ok";
        } catch (IOException e) {
            return "PcmAdjustVol Failed: " + e;
        }
    }

    public static String AVmixFromJNI(String videoPath, String audioPath, String outPath) {
        try (InputStream in = new FileInputStream(videoPath); OutputStream out = new FileOutputStream(outPath)) {
            copy(in, out);
            return "AVmix Done";
        } catch (IOException e) {
            return "AVmix Failed: " + e;
        }
    }

    /** Writes base's bytes from..to into out, with overlay's samples (from overlayStart on) added. */
    private static void mixRange(RandomAccessFile base, RandomAccessFile overlay, long overlayStart,
                                 RandomAccessFile out, long from, long to) throws IOException {
        byte[] samples = new byte[CHUNK];
        byte[] added = new byte[CHUNK];
        for (long pos = from; pos < to; pos += CHUNK) {
            int n = (int) Math.min(CHUNK, to - pos);
            readAt(base, pos, samples, n);
            if (overlay != null) {
                readAt(overlay, pos - overlayStart, added, n);
                for (int i = 0; i + 1 < n; i += 2) {
                    putSample(samples, i, sample(samples, i) + sample(added, i));
                }
            }
            out.seek(pos);
            out.write(samples, 0, n);
        }
    }

    private static int sample(byte[] b, int i) {
        return (short) ((b[i] & 0xff) | (b[i + 1] << 8));
    }

    private static void putSample(byte[] b, int i, int value) {
        int clipped = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        b[i] = (byte) clipped;
        b[i + 1] = (byte) (clipped >> 8);
    }

    /** n bytes from pos into buf; past the end of the file they are silence. */
    private static void readAt(RandomAccessFile file, long pos, byte[] buf, int n) throws IOException {
        int available = (int) Math.max(0, Math.min(n, file.length() - pos));
        file.seek(pos);
        file.readFully(buf, 0, available);
        Arrays.fill(buf, available, n, (byte) 0);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[CHUNK];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    private static byte[] wavHeader(long dataLength) {
        int byteRate = SAMPLE_RATE * FRAME_BYTES;
        int[] fields = {0x46464952, (int) (36 + dataLength), 0x45564157, 0x20746d66, 16,
                1 | CHANNELS << 16, SAMPLE_RATE, byteRate, FRAME_BYTES | 16 << 16, 0x61746164, (int) dataLength};
        byte[] header = new byte[44];
        for (int i = 0; i < fields.length; i++) {
            for (int k = 0; k < 4; k++) {
                header[i * 4 + k] = (byte) (fields[i] >> (8 * k));
            }
        }
        return header;
    }

    /** Where the samples of a RIFF/WAVE file start, or -1 when the file is no WAV. */
    private static long wavDataStart(RandomAccessFile in) throws IOException {
        byte[] head = new byte[12];
        if (in.length() < 44 || in.read(head) != 12
                || !"RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
            return -1;
        }
        byte[] chunk = new byte[8];
        for (long pos = 12; pos + 8 <= in.length(); ) {
            in.seek(pos);
            in.readFully(chunk);
            long size = (chunk[4] & 0xff) | (chunk[5] & 0xff) << 8 | (chunk[6] & 0xff) << 16 | (long) (chunk[7] & 0xff) << 24;
            if ("data".equals(new String(chunk, 0, 4, "US-ASCII"))) {
                return pos + 8;
            }
            pos += 8 + size + (size & 1);
        }
        return -1;
    }

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    /**
     * The MP3's length in frames of the app's 44.1 kHz PCM, summed from its MPEG Layer III frame
     * headers (an ID3v2 tag in front is skipped).
     */
    private static long mp3Frames(RandomAccessFile in) throws IOException {
        byte[] data = new byte[(int) in.length()];
        in.seek(0);
        in.readFully(data);
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        double seconds = 0;
        while (pos + 4 <= data.length) {
            int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            int version = header >> 19 & 3;   // 3 MPEG1, 2 MPEG2, 0 MPEG2.5
            int bitrateIndex = header >> 12 & 15;
            int rateIndex = header >> 10 & 3;
            boolean layer3 = (header >> 17 & 3) == 1;
            if ((header & 0xffe00000) != 0xffe00000 || version == 1 || !layer3 || bitrateIndex == 0
                    || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            int sampleRate = MPEG1_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex];
            int samplesPerFrame = version == 3 ? 1152 : 576;
            seconds += (double) samplesPerFrame / sampleRate;
            pos += samplesPerFrame / 8 * kbps * 1000 / sampleRate + (header >> 9 & 1);
        }
        return Math.round(seconds * SAMPLE_RATE);
    }
}
