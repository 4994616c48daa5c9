/*
 * Combines a SeekBar with a VolShowTextView scale into a volume control. Both are inflated from
 * one layout and set up from the maxVol, progress and startVol attributes. Every seek bar change
 * goes through calculateCurrVol, which stores the latest position and its fraction of maxVol. The
 * change is then reported to an optional OnVolumeChangedListener. The getters return those stored
 * values, so they reflect the last change, including one made through setProgress.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.R;

public class VolAdjustView extends LinearLayout {


    private int maxVol;
    private int progress;
    private float currVol = 0f;
    private int startVol;

    public VolAdjustView(Context context) {
        this(context, null);
    }

    public VolAdjustView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolAdjustView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VolAdjustView);
        // Defaults: a maximum of 100, an initial position of 50 and a start volume of 0.
        maxVol = typedArray.getInteger(R.styleable.VolAdjustView_VolAdjust_maxVol, 100);
        progress = typedArray.getInteger(R.styleable.VolAdjustView_VolAdjust_progress, 50);
        startVol = typedArray.getInteger(R.styleable.VolAdjustView_VolAdjust_startVol, 0);
        typedArray.recycle();

        // This must run after the attributes are read, because it pushes maxVol, progress and
        // startVol into the child views.
        initSet(context);
    }

    private void initSet(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_vol_adjust_view, this);
        final SeekBar seekBar = findViewById(R.id.vol_adjust_rsb);
        seekBar.setMax(maxVol);
        seekBar.setProgress(progress);
        // The listener is attached only after setProgress, so no callback fires for the initial
        // position and currVol is computed here directly; progress 50 of 100 gives 0.5.
        calculateCurrVol(progress, maxVol);

        VolShowTextView vol_show_tv = findViewById(R.id.vol_show_tv);
        vol_show_tv.setMaxVol(maxVol);
        vol_show_tv.setStartVol(startVol);
        // 添加监听事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 当进度条的值改变时，响应该方法。
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Positions below 50 are rescaled from 0..50 onto startVol..50, while positions of
                // 50 and above pass through unchanged. With startVol 20, position 25 gives
                // 25/50*30+20 = 35, and position 0 gives 20.
                if (progressValue<50){
                    progressValue = (int) (((float)progressValue/50)*(50-startVol)+startVol);
                }
                invalidate();
                // The rescaled value, not the raw seek bar position, becomes progress and is
                // passed to the listener.
                float vol = calculateCurrVol(progressValue, maxVol);
                if (onVolumeChangedListener != null) {
                    onVolumeChangedListener.onVolumeChanged(vol,
                            progressValue, maxVol);
                }
            }

            // 当用户开始滑动进度条时，触发该方法
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // 当用户停止滑动进度条时，触发该方法
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private float calculateCurrVol(int progressValue, int maxVol) {
        // Float division keeps the fraction: 35 of 100 gives 0.35. A maxVol of 0 yields Infinity,
        // or NaN at position 0.
        currVol = (float) progressValue / maxVol;
        progress = progressValue;
        return currVol;
    }

    public float getCurrVol() {
        return currVol;
    }

    public int getMaxVol() {
        return maxVol;
    }

    public int getProgress() {
        return progress;
    }

    public int getStartVol() {
        return startVol;
    }

    public void setMaxVol(int maxVol) {
        // Only the field changes here; the seek bar's maximum and the scale view keep the values
        // set in initSet.
        this.maxVol = maxVol;
        invalidate();
    }

    /**
     * Moves the seek bar, which updates progress and currVol as a drag to that position does.
     */
    public void setProgress(int progress) {
        ((SeekBar) findViewById(R.id.vol_adjust_rsb)).setProgress(progress);
        invalidate();
    }

    public void setStartVol(int startVol) {
        // The seek bar listener reads startVol on every change, so the new value applies from the
        // next move; the scale view keeps its own copy.
        this.startVol = startVol;
    }

    public void setOnVolumeChangedListener(OnVolumeChangedListener onVolumeChangedListener) {
        this.onVolumeChangedListener = onVolumeChangedListener;
    }

    private OnVolumeChangedListener onVolumeChangedListener;

    public interface OnVolumeChangedListener {
        void onVolumeChanged(float currVol, int progress, int maxVol);
    }
}
