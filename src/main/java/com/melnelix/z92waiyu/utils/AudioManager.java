/*
 * Records microphone input as raw 16-bit stereo PCM at 44100 Hz into a file, and plays such files
 * back, through one shared instance. For recording, startRecording prepares the AudioRecord, opens
 * the output stream and starts a RecordThread that copies buffers into the file. A Handler
 * runnable reports elapsed time every 30 ms and clears isRecordStart once the time limit passes.
 * The thread then calls releaseAudioRecord, which reports the finish and frees the devices. For
 * playback, playPCM builds an AudioTrack at a rate scaled by speed and starts a PlayThread that
 * streams the file until end of file or a stop. The volatile flags isRecordStart and isPlayStart
 * are the stop signals: stopRecord, stopPlay and release only clear them or the fields, and the
 * threads do their own cleanup.
 */
package com.melnelix.z92waiyu.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;

import com.blankj.utilcode.util.LogUtils;
import com.melnelix.z92waiyu.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 封装一个音频单例录制播放类
 * 播放：只能播放pcm文件
 * 录音：录音生成的文件是pcm文件
 */
public class AudioManager {

    /**
     * Created lazily on first use; getInstance takes no lock, so two threads calling it at once
     * could each build an instance.
     */
    private static AudioManager audioManager;
    /**
     * Playback multiplies this by speed, so the same bytes play at another rate, e.g. speed 1.5
     * plays at 66150 Hz.
     */
    private int sampleRateInHz = 44100;//录音和播放统一采样率
    private AudioRecord audioRecord;
    /**
     * Shared by both paths: beforeStartRecord sets it to five times a reported minimum, playPCM to
     * the plain AudioTrack minimum, and each sizes its own buffer from it at that moment.
     */
    private int minBufferSize;
    private byte[] recordBuf;
    /**
     * Written by the caller's thread, the timer runnable and the record thread; volatile so the
     * record loop sees a stop request on its next check.
     */
    private volatile boolean isRecordStart;//是否正在录音标示
    private Handler handler;
    private long startTime;//计时用的参数
    private FileOutputStream outputStream;
    /**
     * Passed to onRecordingFinish; set through stopRecord(boolean), forced true on device or write
     * failures, and reset to false at start and after release.
     */
    private boolean userToStop;//是否用户手动停止录音

    private AcousticEchoCanceler echoCanceler;//消除回音
    /**
     * Last value from calculateVolume, updated only when the record thread was started with
     * isNeedVolumeDB.
     */
    private double maxAmplitude;//最大音量

    private AudioTrack audioTrack;
    private FileInputStream inputStream;
    private PlayThread playThread;
    private byte[] playBuf;
    /**
     * Cleared by other threads to end the play loop; PlayThread sets it true itself once it
     * starts.
     */
    private volatile boolean isPlayStart;//是否正在播放标示

    //-------------------------------------------------
    private RecordThread recordThread;//录音子线程
    private OnAudioManagerRecordListener onAudioManagerRecordListener;//录音过程中回调接口
    /**
     * Set by each startRecording call that gets past the running-thread check, and returned by
     * getIndex.
     */
    private int index=-1;//列表使用的时候的当前位置，单独播放使用就使用-1

    private long progress;//录音中--已经进行的时长，以毫秒为单位

    //播放完成的回调接口
    private OnAudioManagerPlayFinishListener onAudioManagerPlayFinishListener;

    private AudioManager() {

    }

    /**
     * Returns the one shared instance, so every caller shares the same recorder, player and
     * listeners.
     */
    public static AudioManager getInstance() {
        if (audioManager == null) {
            audioManager = new AudioManager();
        }
        return audioManager;
    }



    //回声消除
    private void openAcousticEchoCanceler(int audioSession) {
        // Attaches only when the platform reports support; otherwise echoCanceler stays null and
        // releaseAudioRecord skips it.
        if (AcousticEchoCanceler.isAvailable()) {
            LogUtil.i("此设备支持回声消除");
            echoCanceler = AcousticEchoCanceler.create(audioSession);
            echoCanceler.setEnabled(true);
        }
    }

    /**
     * 播放pcm文件
     * @param filePath 文件路径
     * @param index 列表位置
     */
    public void playPCM(String filePath, int index) {
        // Speed 1 keeps the sample rate at 44100 Hz.
        playPCM(filePath, index, 1);
    }

    /**
     * 播放pcm,
     *
     * @param filePath 文件路径
     */
    public void playPCM(String filePath, int index, double speed) {
        // For a missing file the error is reported and onPlayFinish fires right away, with no
        // onPlayStart and no thread started.
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.e("文件不存在");
            GlobalUtil.sendErrorFailure(MyApplication.getContext(), "录音文件不存在:" + filePath, "android配音录音播放失败", true);
            if (null != onAudioManagerPlayFinishListener) {
                onAudioManagerPlayFinishListener.onPlayFinish(index);
            }
        } else {
            // A running playback is stopped and waited for before its fields are replaced. Its
            // finish callback may clear the listener set for this playback, so it is kept.
            PlayThread oldPlayThread = playThread;
            if (oldPlayThread != null) {
                OnAudioManagerPlayFinishListener listener = onAudioManagerPlayFinishListener;
                isPlayStart = false;
                // The join returns only after the old thread has nulled audioTrack, inputStream
                // and playThread and sent its onPlayFinish, so the fields below start from a clean
                // state.
                joinPlayThread(oldPlayThread);
                onAudioManagerPlayFinishListener = listener;
            }
            long fileLen = file.length();//文件总长
            // The cast truncates, e.g. speed 0.75 gives 33075 Hz.
            int sampleRateInHzSpeed = (int) (sampleRateInHz * speed);
            // Stereo 16-bit frames are 4 bytes each, and each read fills one minimum-sized buffer.
            minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHzSpeed, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack=new AudioTrack(android.media.AudioManager.STREAM_MUSIC,
                    sampleRateInHzSpeed, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize,AudioTrack.MODE_STREAM);
            playBuf = new byte[minBufferSize];
            try {
                // A stream is opened only when none is held. If opening fails, inputStream stays
                // null, and the new thread releases the track and exits without any callback.
                if (inputStream == null) {
                    inputStream = new FileInputStream(file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Only one play thread runs at a time; it reads the audioTrack, inputStream and
            // playBuf fields at each step, so a running playback is stopped above before they change.
            if (playThread == null && audioTrack != null) {
                // The file length goes to onPlaying so listeners can show progress as bytes read
                // out of the total.
                playThread = new PlayThread(index,fileLen);
                playThread.start();
            }
        }
    }

    public class PlayThread extends Thread {

        public int index;
        private long currentTime=0;//当前播放时间
        public long fileLen;//文件总长度

        private PlayThread(int index,long fileLen) {
            this.index = index;
            this.fileLen=fileLen;
        }

        @Override
        public void run() {
            // Without a track or stream, the thread frees the track and clears playThread so a
            // later playPCM can start a new thread.
            if (null == audioTrack || null == inputStream){
                if (null != audioTrack) {
                    audioTrack.release();
                    audioTrack = null;
                }
                playThread = null;
                return;
            }
            // onPlayStart comes before play(), so it fires even when play() then throws.
            if (null != onAudioManagerPlayFinishListener) {
                onAudioManagerPlayFinishListener.onPlayStart(index);
            }

            isPlayStart = true;

            // Tracks whether onPlayFinish was already sent. When play() throws, the flag is
            // cleared, so the loop is skipped and the finally block does not send a second
            // onPlayFinish.
            boolean finishReported = false;
            try {
                audioTrack.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                isPlayStart = false;
                LogUtil.e("AudioTrack初始化失败");
                if (null != onAudioManagerPlayFinishListener) {
                    onAudioManagerPlayFinishListener.onPlayFinish(index);
                }
                finishReported = true;
            }

            long hasPlayReadSize=0;//当前以及播放了多少个数据
            while (isPlayStart) {
                try {
                    int read = inputStream.read(playBuf, 0, playBuf.length);
                    // A read of -1 at end of file ends the loop. If audioTrack has been nulled,
                    // the loop also ends.
                    if (read > -1 && null != audioTrack) {
                        audioTrack.write(playBuf, 0, read);
                        audioTrack.flush();
                        if(null!=onAudioManagerPlayFinishListener){
                            // Bytes are counted only while a listener is set, so progress starts
                            // from when one is present.
                            hasPlayReadSize+=read;
                            //0.3秒钟回调一次
                            if (System.currentTimeMillis()-currentTime>300){
                                currentTime=System.currentTimeMillis();
                                onAudioManagerPlayFinishListener.onPlaying(index,hasPlayReadSize ,fileLen);
                            }
                        }
                    } else {
                        isPlayStart = false;
                    }
                } catch (IOException e) {
                    // After an IOException the loop keeps reading for as long as the flag stays
                    // set.
                    e.printStackTrace();
                }
            }

            // Cleanup order: stop and release the track, close the stream, clear playThread, then
            // send onPlayFinish in finally. This lets playPCM, which joins this thread, find all
            // fields null.
            try {
                if (audioTrack != null) {
                    try {
                        audioTrack.stop();
                        audioTrack.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    audioTrack = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                playThread = null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Inside finally, so the finish callback still fires if closing the stream throws.
                if (!finishReported && null != onAudioManagerPlayFinishListener) {
                    onAudioManagerPlayFinishListener.onPlayFinish(index);
                }
            }

        }
    }


    //--------------------------------------------------以下是pcm录音----------start-------------------------------------------------------------
    /**
     * 动态更新麦克风状态
     *
     * @return the int 当前麦克风状态
     */
    public int updateMicStatus() {
        // Returns 0 when not recording or when no recorder is held.
        if (!isRecordStart) {
            return 0;
        }
        if (null != audioRecord) {
            double ratio = maxAmplitude;
            double db = 0;//分贝
            if (ratio > 1) {
                // E.g. maxAmplitude 40 gives 20·log10(40) ≈ 32.04, and the % 20 makes it 12.04,
                // returned as 12; results always fall in 0 to 19.
                db = 20 * Math.log10(ratio);
                db = db % 20;
            }
            return (int) db;
        }
        return 0;
    }

    /**
     * @param time     录音最大时长，单位毫秒
     * @param index    列表使用到的位置，单纯使用录音的时候可以传-1
     * @param filePath 文件保存路径
     */
    public void startRecording(String filePath, final int time, final int index) {
        startRecording(filePath, time, index, false);
    }

    /**
     * Reuses a held recorder, otherwise creates one with a buffer five times the reported minimum.
     * It sets isRecordStart before the thread starts, so the timer runnable's first check passes.
     */
    private void beforeStartRecord() {
        if (null == audioRecord) {
            minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            minBufferSize=minBufferSize*5;//扩大5倍的缓存
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRateInHz, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            recordBuf = new byte[minBufferSize];
        }
        isRecordStart = true;
    }

    /**
     * @param time           录音最大时长，单位毫秒
     * @param index          列表使用到的位置，单纯使用录音的时候可以传-1
     * @param isNeedVolumeDB 是否需要检测声音开始大小等
     * @param filePath       文件保存路径
     */
    public synchronized void startRecording(final String filePath, final int time, final int index, boolean isNeedVolumeDB) {
        // Starting a recording clears the play flag without waiting, so playback winds down on its
        // own thread.
        if (isPlayStart) {
            isPlayStart = false;
        }
        // While a record thread exists, this call only asks it to stop and returns; a new
        // recording needs another call after the finish callback.
        if (null != recordThread) {
            isRecordStart = false;
            return;
        }
        userToStop=false;//重置用户是否暂停
        this.index = index;
        final File file = new File(filePath);
        // An existing file is recreated empty. If that fails, the error is reported, the finish
        // callback gets userToStop true, and nothing starts.
        if (file.exists() && file.isFile()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                GlobalUtil.sendErrorFailure(MyApplication.getContext(), "录音文件创建失败~", "android配音录音文件创建失败", true);
                if (null != onAudioManagerRecordListener) {
                    onAudioManagerRecordListener.onRecordingFinish(index, true);
                }
                return;
            }
        }
        beforeStartRecord();
        try {
            // Kept if already open; releaseAudioRecord closes it and nulls the field.
            if (null == outputStream) {
                outputStream = new FileOutputStream(file);
            }

            if (null == recordThread) {
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one, and every onRecording callback runs there.
                handler = new Handler();
                recordThread = new RecordThread(index, isNeedVolumeDB);
                recordThread.start();
                // Elapsed time is measured from just after the thread starts.
                startTime = System.currentTimeMillis();
                progress = 0;
                // E.g. with time 60000, onRecording fires about every 30 ms until progress passes
                // 60000. The flag is then cleared, and the thread's exit delivers
                // onRecordingFinish. Once the flag is cleared by anyone, the runnable stops
                // reposting.
                handler.postDelayed(new Runnable() {
                    private static final int delayTime = 30;

                    @Override
                    public void run() {
                        if (isRecordStart) {
                            progress = System.currentTimeMillis() - startTime;
                            if (progress <= time) {
                                if (null != onAudioManagerRecordListener) {
                                    onAudioManagerRecordListener.onRecording((int) (progress), time, index);
                                }
                                handler.postDelayed(this, delayTime);
                            } else {
                                isRecordStart = false;
                                //录音结束通过子线程的结束来回调，录音文件要写完数据才能调用结束
                                handler = null;
                            }
                        }
                    }
                }, 30);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (null != onAudioManagerRecordListener) {
                onAudioManagerRecordListener.onRecordingFinish(index, true);
            }
        }
    }

    /**
     * Only clears the flag; userToStop keeps its value, so the finish callback reports whatever
     * was last set.
     */
    public void stopRecord() {
        isRecordStart = false;
    }

    /**
     * Marks the stop as the user's before clearing the flag, so the record thread's finish
     * callback carries this value.
     */
    public void stopRecord(boolean userToStop) {
        LogUtils.d("stopRecord:"+userToStop);
        this.userToStop=userToStop;
        isRecordStart = false;
    }

    //停止播放和录音，并清除回调
    public void release() {
        // The thread is captured before its field is nulled so it can still be joined. Listeners
        // are cleared before the join, so neither thread's finish callback reaches anyone. The
        // record thread is not waited for and frees its devices on its own.
        PlayThread oldPlayThread = playThread;
        if (isPlayStart) {
            isPlayStart = false;
        }
        if (playThread != null) {
            playThread = null;
        }
        if (isRecordStart) {
            isRecordStart = false;
        }
        if (recordThread != null) {
            recordThread = null;
        }
        onAudioManagerRecordListener = null;
        onAudioManagerPlayFinishListener = null;
        joinPlayThread(oldPlayThread);
    }

    // Waits for a play thread to end, unless called from that thread.
    private void joinPlayThread(PlayThread thread) {
        // A thread cannot finish while joining itself, so a call made on the play thread skips the
        // wait.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status for the caller to see.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The finish callback comes first, then the recorder is stopped and released and the echo
     * canceler and stream are freed. Clearing recordThread at the end lets the next startRecording
     * go ahead.
     */
    private void releaseAudioRecord(int index) {
        try {
            if (null != onAudioManagerRecordListener) {
                onAudioManagerRecordListener.onRecordingFinish(index,userToStop);
            }

            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            if (echoCanceler != null) {
                echoCanceler.release();
                echoCanceler = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            recordThread = null;
            userToStop=false;
            isRecordStart = false;
        } catch (IOException e) {
            LogUtil.e("释放录音设备资源:" + e.getMessage());
            isRecordStart = false;
            if (null != onAudioManagerRecordListener) {
                onAudioManagerRecordListener.onRecordingFinish(index,userToStop);
            }
        }
    }

    //分贝：声音大小
    private double calculateVolume(byte[] buffer){
        // Reads the buffer as little-endian 16-bit samples, so the buffer length must be even.
        // Values of 0x8000 and above are negative and are folded to 0xffff minus the value, e.g.
        // bytes 0x00,0x80 give 0x8000 and then 0x7fff.
        double sum = 0.0;

        for (int i = 0; i < buffer.length; i += 2) {
            int low = (buffer[i] & 0xff);
            int high = buffer[i + 1] & 0xff;
            int temp = low + (high << 8);// 小端

            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }

            sum += Math.abs(temp);
        }
        // E.g. two samples of magnitude 1000 in 4 bytes: sum 2000, 2000/4/2 = 250, and
        // 10·log10(251) ≈ 24.0. The +1 keeps silence at 0 instead of minus infinity.
        double temp=sum / buffer.length / 2;
        double decibel = 10 * Math.log10(1+temp);//分贝
        return decibel;
    }

    public class RecordThread extends Thread {

        public int index;
        public boolean isNeedVolumeDB;//是否需要检测声音大小

        /**
         * This constructor leaves isNeedVolumeDB false, so no volume is measured.
         */
        public RecordThread(int index) {
            this.index = index;
        }

        public RecordThread(int index, boolean isNeedVolumeDB) {
            this.index = index;
            this.isNeedVolumeDB = isNeedVolumeDB;
        }

        @Override
        public void run() {

            if (null != audioRecord) {
                // A recorder that failed to initialise, e.g. because the microphone is busy, takes
                // the else branch below.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    if (null != onAudioManagerRecordListener) {
                        onAudioManagerRecordListener.onRecordingStart(index);
                    }
                    int recSize = 0;
                    try {
                        // Set again here because a stop between startRecording and this point
                        // would otherwise end the loop before it begins.
                        isRecordStart = true;
                        audioRecord.startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                        isRecordStart = false;
                        userToStop=true;
                        releaseAudioRecord(index);
                        return;
                    }
                    while (isRecordStart) {
                        if (null != audioRecord) {
                            // A stop request takes effect only after this read returns.
                            recSize = audioRecord.read(recordBuf, 0, recordBuf.length);
                            if (isNeedVolumeDB) {
                                // Measured over the whole buffer, including stale bytes past
                                // recSize when a read comes back short.
                                maxAmplitude=calculateVolume(recordBuf);
                            }
                            // Only ERROR_INVALID_OPERATION ends the recording here; otherwise the
                            // bytes actually read are written to the file.
                            if (AudioRecord.ERROR_INVALID_OPERATION != recSize) {
                                try {
                                    if (outputStream != null && recSize > 0) {
                                        outputStream.write(recordBuf, 0, recSize);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    userToStop=true;
                                    releaseAudioRecord(index);
                                    return;
                                }
                            } else {
                                LogUtil.e("录音数据出错");
                                releaseAudioRecord(index);
                                return;
                            }
                        } else {
                            releaseAudioRecord(index);
                            return;
                        }
                    }
                    //录音提前结束【未到达模型要求时长】还是结束【已经到达模型要求时长】
                    releaseAudioRecord(index);
                } else {
                    // Reports the finish first, then releases the recorder and closes the file. It
                    // also clears recordThread so a retry can start.
                    isRecordStart = false;
                    userToStop=true;
                    if (null != onAudioManagerRecordListener) {
                        onAudioManagerRecordListener.onRecordingFinish(index,userToStop);
                    }
                    audioRecord.release();
                    audioRecord = null;
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                            outputStream = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    recordThread = null;
                    if (null != handler) {
                        // Posts to the thread that called startRecording. No message is shown if
                        // the time limit already nulled the handler.
                        handler.post(() -> ToastUtil.showLong(MyApplication.getContext(), "当前麦克风不可用或被别的应用占用!"));
                    }
                }
            } else {
                LogUtil.e("audioRecord is null");
                userToStop=true;
                releaseAudioRecord(index);
            }
        }
    }

    /**
     * True from when the play thread starts streaming until its loop ends or a stop is requested.
     */
    public boolean isPlay() {
        return isPlayStart;
    }

    /**
     * True from beforeStartRecord until a stop, the time limit or a failure clears it.
     */
    public boolean isRecord() {
        return isRecordStart;
    }

    /**
     * 设置左右声道音量，范围0-1；
     * 仅在播放中生效
     */
    public void setVolume(float volume) {
        // Does nothing when no track exists or the track is not playing, so a volume set before
        // playback starts is lost.
        if (null == audioTrack) return;
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            audioTrack.setStereoVolume(volume, volume);
    }

    /**
     * Only clears the flag; the play thread stops after its current chunk and then sends
     * onPlayFinish.
     */
    public void stopPlay() {
        this.isPlayStart = false;
    }

    /**
     * Replaces any previous listener. Callbacks arrive on the record thread, except onRecording,
     * which arrives on the Handler's thread.
     */
    public void setOnAudioManagerRecordListener(OnAudioManagerRecordListener onAudioManagerRecordListener) {
        this.onAudioManagerRecordListener = onAudioManagerRecordListener;
    }

    public void setOnAudioManagerPlayListener(OnAudioManagerPlayFinishListener onAudioManagerPlayFinishListener){
        // Setting the same listener again changes nothing.
        if(this.onAudioManagerPlayFinishListener==onAudioManagerPlayFinishListener){
            return;
        }
        this.onAudioManagerPlayFinishListener=onAudioManagerPlayFinishListener;
    }

    /**
     * Returns the list position from the last startRecording call that got past the running-thread
     * check, or -1 if none has yet.
     */
    public int getIndex() {
        return index;
    }

    /*** 录音过程中 */
    public interface OnAudioManagerRecordListener {

        /**
         * 在{@link RecordThread#run()}中，开始录音之前调用
         * {@link AudioRecord#startRecording()}
         */
        void onRecordingStart(int index);

        /**
         * 录音结束时回调
         * <p>
         * {@link #onRecording(int, int, int)}
         *
         * @param index      列表位置
         * @param userToStop 是否用户手动停止录音
         */
        void onRecordingFinish(int index, boolean userToStop);

        /**
         * 在{@link AudioManager#startRecording(String, int, int)},开启录音后,开启倒计时，回调时长
         */
        void onRecording(int progress, int time, int index);
    }

    /**
     * 播放过程中的回调接口
     */
    public interface OnAudioManagerPlayFinishListener {

        /*播放开始*/
        void onPlayStart(int index);

        /*播放进行中*/
        void onPlaying(int index, long hasReadSize, long fileSize);

        /*play finish*/
        void onPlayFinish(int index);
    }
}
