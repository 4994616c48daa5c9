/*
 * Converts media with the platform MediaCodec, MediaExtractor and MediaMuxer classes.
 * mediaFormatToPCM and encodePCMToAAC each run one codec in a loop that alternately feeds an input
 * buffer and drains an output buffer until the end-of-stream flag comes out, then release the
 * codec in finally. encodePCMToAAC assumes its input matches SAMPLE_RATE and CHANNELS at 16 bits,
 * and adtsHeader frames each encoded packet for a raw .aac file. genVideoUsingMuxer selects tracks
 * and registers them with the muxer, then hands the copy loop to copySamples, which must run
 * between muxer.start and muxer.stop.
 */
package com.melnelix.z92waiyu.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Audio and video work with the system codecs (the fallback when the FFmpeg module fails):
 * decoding to PCM, PCM (44100 Hz, stereo, 16 bit, as AudioManager records it) to AAC, and
 * cutting a video. The texts returned are those of the FFmpeg module.
 */
public class MediaCodecUtils {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    /**
     * Each dequeue call waits at most 10 ms, so the loops below keep alternating between input and
     * output instead of blocking on one side.
     */
    private static final long TIMEOUT_US = 10000;

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    /**
     * Returns the index of the first track whose MIME type starts with mimePrefix, or -1 when none
     * does, including when the container has no tracks.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) return i;
        }
        return -1;
    }

    /** Decodes the audio of input to raw PCM in output: "Mp3toPcm Done" when done. */
    public static String mediaFormatToPCM(String input, String output, OnProgressListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        // The output file is opened before the input is read, so a failed decode can leave an
        // empty or partial output file.
        try (OutputStream out = new FileOutputStream(output)) {
            extractor.setDataSource(input);
            int track = selectTrack(extractor, "audio/");
            // Returning here still runs the finally block, which releases the extractor; decoder
            // is still null at this point.
            if (track < 0) return "Mp3toPcm Failed: no audio track";
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            // Without a duration the progress below stays at 0 rather than dividing by zero.
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int lastProgress = -1;
            // Grown only when a decoded buffer is larger than any before it, then reused for every
            // later buffer.
            byte[] chunk = new byte[0];
            while (true) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        if (size < 0) {
                            // An empty buffer carrying only the end-of-stream flag tells the
                            // decoder to flush; the loop keeps draining output until that flag
                            // comes back out.
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative indices (no buffer yet, format or buffer changes) are skipped and the
                // loop simply tries again.
                if (outIndex >= 0) {
                    ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                    if (chunk.length < info.size) chunk = new byte[info.size];
                    // The PCM is written exactly as the decoder produces it, with no resampling or
                    // channel change.
                    buffer.position(info.offset);
                    buffer.get(chunk, 0, info.size);
                    out.write(chunk, 0, info.size);
                    decoder.releaseOutputBuffer(outIndex, false);
                    // For example, a buffer at 1,500,000 us in a 3,000,000 us track gives 50; the
                    // listener is called only when this percentage changes.
                    int progress = duration > 0 ? (int) (info.presentationTimeUs * 100 / duration) : 0;
                    if (listener != null && progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            // The result strings always start with "Mp3toPcm", whatever the input's audio format.
            return "Mp3toPcm Done";
        } catch (Exception e) {
            return "Mp3toPcm Failed: " + e;
        } finally {
            if (decoder != null) decoder.release();
            extractor.release();
        }
    }

    /** Encodes the PCM file to AAC with ADTS headers: "PcmToAAC Done" when done. */
    public static String encodePCMToAAC(String pcmPath, String aacPath) {
        MediaCodec encoder = null;
        try (InputStream in = new FileInputStream(pcmPath); OutputStream out = new FileOutputStream(aacPath)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            // Matches buf below, so each read fills at most one input buffer.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] buf = new byte[16384];
            long bytesRead = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer input = encoder.getInputBuffer(inIndex);
                        // Reads are capped at the input buffer's capacity so that put cannot
                        // overflow it.
                        int len = in.read(buf, 0, Math.min(buf.length, input.capacity()));
                        // Time is derived from bytes consumed at 176400 bytes per second (44100
                        // samples x 2 channels x 2 bytes); after 176400 bytes the next buffer
                        // starts at 1,000,000 us.
                        long timeUs = bytesRead * 1000000L / (SAMPLE_RATE * CHANNELS * 2);
                        // End of file is signalled with an empty buffer whose timestamp continues
                        // from the last data.
                        if (len <= 0) {
                            encoder.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            input.clear();
                            input.put(buf, 0, len);
                            encoder.queueInputBuffer(inIndex, 0, len, timeUs, 0);
                            bytesRead += len;
                        }
                    }
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Codec-config buffers and empty buffers are not written, so the file holds
                    // only audio frames, each behind its own 7-byte header.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer output = encoder.getOutputBuffer(outIndex);
                        // The length passed to adtsHeader counts the 7 header bytes as well as the
                        // payload.
                        byte[] packet = new byte[info.size + 7];
                        adtsHeader(packet, packet.length);
                        output.position(info.offset);
                        output.get(packet, 7, info.size);
                        out.write(packet);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            return "PcmToAAC Done";
        } catch (Exception e) {
            return "PcmToAAC Failed: " + e;
        } finally {
            if (encoder != null) encoder.release();
        }
    }

    /** ADTS header of an AAC LC frame, 44100 Hz, stereo. */
    private static void adtsHeader(byte[] packet, int packetLength) {
        int profile = 2;
        int freqIndex = 4;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // The channel count is split: its high bit goes here and its low two bits go into the next
        // byte.
        packet[2] = (byte) (((profile - 1) << 6) + (freqIndex << 2) + (CHANNELS >> 2));
        // packetLength is a 13-bit value spread over this byte and the next two; for 371 bytes
        // this gives 0 here, 46 in byte 4 and 127 in byte 5 (3 << 5 plus 0x1F).
        packet[3] = (byte) (((CHANNELS & 3) << 6) + (packetLength >> 11));
        packet[4] = (byte) ((packetLength & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /** Copies the part of input from startMs to endMs (with its audio and/or video) to output. */
    public static boolean genVideoUsingMuxer(String input, String output, int startMs, int endMs,
                                             boolean useAudio, boolean useVideo) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(input);
        MediaMuxer muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Maps each extractor track index to its muxer track index, or -1 for tracks that are not
        // copied.
        int[] trackMap = new int[extractor.getTrackCount()];
        int bufferSize = 1024 * 1024;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            trackMap[i] = -1;
            // Every track that is copied must be added before muxer.start.
            if ((useAudio && mime.startsWith("audio/")) || (useVideo && mime.startsWith("video/"))) {
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    // The sample buffer is at least 1 MiB and grows to the largest maximum input
                    // size among the selected tracks.
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
        }
        try {
            muxer.start();
            // Multiplying by 1000L does the millisecond-to-microsecond conversion in long
            // arithmetic, so large values do not overflow int; an endMs of 0 or less copies to the
            // end.
            copySamples(extractor, muxer, trackMap, bufferSize, startMs * 1000L, endMs * 1000L);
            muxer.stop();
            return true;
        } catch (IllegalStateException e) {
            LogUtil.e("genVideoUsingMuxer: " + e);
            return false;
        } finally {
            muxer.release();
            extractor.release();
        }
    }

    /** Writes the selected tracks' samples from startUs to endUs (endUs <= 0: to the end). */
    static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int[] trackMap, int bufferSize,
                            long startUs, long endUs) {
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Seeking to the closest sync sample can land before startUs, so the first samples written
        // may begin slightly early.
        if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        while (true) {
            info.offset = 0;
            // readSampleData must run before getSampleTime so that both refer to the same sample;
            // a negative size marks the end of all selected tracks.
            info.size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            // The loop stops at the first sample of any selected track that is past endUs.
            if (info.size < 0 || (endUs > 0 && time > endUs)) break;
            // Timestamps are shifted so the cut starts at 0; samples taken from before startUs
            // after the seek are clamped to 0.
            info.presentationTimeUs = Math.max(0, time - startUs);
            info.flags = extractor.getSampleFlags();
            int track = trackMap[extractor.getSampleTrackIndex()];
            if (track >= 0) muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }
}
