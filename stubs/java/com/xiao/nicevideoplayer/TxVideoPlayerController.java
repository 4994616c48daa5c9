// Stand-in for the NiceVideoPlayer fork (com.xiao.nicevideoplayer), not served: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The standard controller, built in code: a cover image, a top bar (back, title, recommend,
 * download, share) and a bottom bar (play/pause, time, seek bar, duration, full screen). A tap
 * shows or hides the bars; while playing they hide after three seconds. The preview and mode
 * setters only choose which of these parts show.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final int BAR_COLOR = 0x99000000;
    private static final long HIDE_DELAY = 3000;

    private final ImageView cover;
    private final ProgressBar loading;
    private final TextView centerText;
    private final LinearLayout topBar;
    private final TextView backButton;
    private final TextView titleText;
    private final TextView recommendButton;
    private final TextView downloadButton;
    private final TextView shareButton;
    private final LinearLayout bottomBar;
    private final TextView playButton;
    private final TextView currentText;
    private final SeekBar seekBar;
    private final TextView durationText;
    private final TextView fullScreenButton;
    private final int statusBarHeight;
    private final Runnable hideBars = () -> setBarsVisible(false);
    private OnPlayerListener listener;
    private boolean closeOnBack;
    private boolean withTopBar = true;

    public TxVideoPlayerController(Context context) {
        this(context, 0);
    }

    public TxVideoPlayerController(Context context, int statusBarHeight) {
        super(context);
        this.statusBarHeight = statusBarHeight;
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(context);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        centerText = newButton("▶");
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        topBar = newBar(Gravity.TOP);
        backButton = addTo(topBar, newButton("‹ 返回"), 0);
        titleText = addTo(topBar, newButton(""), 1);
        titleText.setSingleLine(true);
        recommendButton = addTo(topBar, newButton("推荐"), 0);
        downloadButton = addTo(topBar, newButton("下载"), 0);
        shareButton = addTo(topBar, newButton("分享"), 0);
        recommendButton.setVisibility(GONE);
        downloadButton.setVisibility(GONE);

        bottomBar = newBar(Gravity.BOTTOM);
        playButton = addTo(bottomBar, newButton("播放"), 0);
        currentText = addTo(bottomBar, newButton("00:00"), 0);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        durationText = addTo(bottomBar, newButton("00:00"), 0);
        fullScreenButton = addTo(bottomBar, newButton("全屏"), 0);
        onPlayModeChanged(NiceVideoPlayer.MODE_NORMAL);
        // Only taps are handled here, so no swipe changes position, volume or brightness.
        // NiceVideoPlayer's own controller, in full screen, turns horizontal swipes into seeks and
        // vertical ones into volume or brightness changes.
        setOnClickListener(this);
    }

    private TextView newButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = dp(8);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        return button;
    }

    private LinearLayout newBar(int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(BAR_COLOR);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    private static TextView addTo(LinearLayout bar, TextView view, int weight) {
        bar.addView(view, new LinearLayout.LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0,
                LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setClickListener(OnPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void setImage(int resId) {
        cover.setImageResource(resId);
    }

    @Override
    public ImageView imageView() {
        return cover;
    }

    @Override
    public void setLenght(long length) {
        durationText.setText(NiceUtil.formatTime(length));
    }

    public void setCanDownLoad(boolean canDownLoad) {
        downloadButton.setVisibility(canDownLoad ? VISIBLE : GONE);
    }

    public void setShareBtnText(String text) {
        shareButton.setText(text);
    }

    public void showRecommendView(boolean show) {
        recommendButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** Previewing a dub: no back, share or download (nothing handles them there). */
    public void setDubbingPreView() {
        backButton.setVisibility(INVISIBLE);
        setNormalVideoPreView();
    }

    /** Previewing a video in its page: back, title and play controls only. */
    public void setNormalVideoPreView() {
        shareButton.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
    }

    /** Previewing a video that opens in full screen: back leaves the page at once. */
    public void setVideoPreView() {
        setNormalVideoPreView();
        fullScreenButton.setVisibility(GONE);
        closeOnBack = true;
    }

    /** Play controls only, for a page with its own title bar. */
    public void setPureMode(boolean pure) {
        withTopBar = !pure;
        topBar.setVisibility(pure ? GONE : VISIBLE);
        fullScreenButton.setVisibility(pure ? GONE : VISIBLE);
    }

    /** No top bar. */
    public void setSimplePlayMode() {
        withTopBar = false;
        topBar.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        NiceVideoPlayer player = mNiceVideoPlayer;
        if (v == this) {
            setBarsVisible(bottomBar.getVisibility() != VISIBLE);
        } else if (v == centerText || v == playButton) {
            if (player == null) {
                return;
            }
            if (player.isIdle()) {
                player.start();
            } else if (player.isPlay()) {
                player.pause();
            } else {
                player.restart();
            }
        } else if (v == fullScreenButton && player != null) {
            if (player.isFullScreen()) {
                player.exitFullScreen();
            } else {
                player.enterFullScreen();
            }
        } else if (v == backButton) {
            if (!closeOnBack && player != null && player.isFullScreen()) {
                player.exitFullScreen();
            } else if (listener != null) {
                listener.backActivity();
            }
        } else if (listener != null) {
            if (v == shareButton) {
                listener.share();
            } else if (v == downloadButton) {
                listener.downLoad();
            } else if (v == recommendButton) {
                listener.recommend();
            }
        }
    }

    private void setBarsVisible(boolean visible) {
        removeCallbacks(hideBars);
        topBar.setVisibility(visible && withTopBar ? VISIBLE : GONE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
        if (visible && mNiceVideoPlayer != null && mNiceVideoPlayer.isPlay()) {
            postDelayed(hideBars, HIDE_DELAY);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        boolean playing = playState == NiceVideoPlayer.STATE_PLAYING
                || playState == NiceVideoPlayer.STATE_BUFFERING_PLAYING;
        loading.setVisibility(playState == NiceVideoPlayer.STATE_PREPARING
                || playState == NiceVideoPlayer.STATE_PREPARED
                || playState == NiceVideoPlayer.STATE_BUFFERING_PLAYING
                || playState == NiceVideoPlayer.STATE_BUFFERING_PAUSED ? VISIBLE : GONE);
        if (playing) {
            cover.setVisibility(GONE);
        }
        playButton.setText(playing ? "暂停" : "播放");
        if (playState == NiceVideoPlayer.STATE_PAUSED) {
            showCenter("▶");
        } else if (playState == NiceVideoPlayer.STATE_COMPLETED) {
            showCenter("重播");
        } else if (playState == NiceVideoPlayer.STATE_ERROR) {
            showCenter("播放失败，点击重试");
        } else {
            centerText.setVisibility(GONE);
        }
        setBarsVisible(true);
    }

    private void showCenter(String text) {
        centerText.setText(text);
        centerText.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        boolean fullScreen = playMode == NiceVideoPlayer.MODE_FULL_SCREEN;
        fullScreenButton.setText(fullScreen ? "退出全屏" : "全屏");
        // The status bar is hidden in full screen; otherwise the top bar sits below it.
        topBar.setPadding(0, fullScreen ? 0 : statusBarHeight, 0, 0);
    }

    @Override
    public void reset() {
        removeCallbacks(hideBars);
        cover.setVisibility(VISIBLE);
        loading.setVisibility(GONE);
        showCenter("▶");
        playButton.setText("播放");
        seekBar.setProgress(0);
        currentText.setText(NiceUtil.formatTime(0));
        durationText.setText(NiceUtil.formatTime(0));
        setBarsVisible(true);
    }

    @Override
    public void updateProgress() {
        if (mNiceVideoPlayer == null) {
            return;
        }
        long position = mNiceVideoPlayer.getCurrentPosition();
        long duration = mNiceVideoPlayer.getDuration();
        seekBar.setProgress(duration > 0 ? (int) (seekBar.getMax() * position / duration) : 0);
        currentText.setText(NiceUtil.formatTime(position));
        durationText.setText(NiceUtil.formatTime(duration));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        removeCallbacks(hideBars);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (mNiceVideoPlayer != null) {
            mNiceVideoPlayer.seekTo(mNiceVideoPlayer.getDuration() * bar.getProgress() / bar.getMax());
        }
        setBarsVisible(true);
    }

    public interface OnPlayerListener {
        void backActivity();

        void downLoad();

        void share();

        void recommend();
    }
}
