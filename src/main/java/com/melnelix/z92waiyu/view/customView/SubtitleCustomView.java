/*
 * Shows a list of subtitle lines in a wheel picker and keeps the centred row in step with a
 * playback time. Either setDataList (maps) or setDataList2 (DubEntity objects) refills
 * subtitleList, and updateDataList turns it into numbered strings and puts the wheel back on row
 * 0. updateTime then maps a time to a row through getUpdateTimeLinePosition and scrolls only when
 * that row differs from mCurrentLine, the state these methods share. Until a non-empty list has
 * been set, updateTime does nothing.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.contrarywind.view.WheelView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.model.SubtitleInfo;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class SubtitleCustomView extends FrameLayout {

    private WheelView subtitleView;
    private List<SubtitleInfo> subtitleList = new ArrayList<>();
    /**
     * Row the wheel is showing. It is reset to 0 by every new list and compared in updateTime, so
     * a time that stays within one line causes no repeated scroll.
     */
    private int mCurrentLine;

    public SubtitleCustomView(@NonNull Context context) {
        this(context, null);
    }

    public SubtitleCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SubtitleCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        inflate(context, R.layout.item_subtitle_customview, this);
        subtitleView = findViewById(R.id.subtitle);
        subtitleView.setIsOptions(true);
        subtitleView.setTextSize(15.0F);
        subtitleView.setTextColorOut(GeneralUtils.getColors(R.color.text75Gray));
        subtitleView.setDividerColor(Color.TRANSPARENT);
        subtitleView.setLineSpacingMultiplier(2.0F);
        subtitleView.setDividerType(WheelView.DividerType.FILL);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setAlphaGradient(true);
        subtitleView.isCenterLabel(false);
        subtitleView.setTextColorCenter(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue));
        subtitleView.setItemsVisibleCount(7);
        subtitleView.setCyclic(false);
    }

    private void updateDataList() {
        if (subtitleList.isEmpty()) {
            return;
        }
        List<String> text = new ArrayList<>();
        int size = subtitleList.size();
        for (int i = 0; i < size; i++) {
            // Each row is prefixed with its 1-based position and the total, so the third of five
            // lines reads "(3/5)" followed by its text.
            text.add("(" + (i + 1) + "/" + size + ")" + subtitleList.get(i).getSubTitleContent());
        }
        subtitleView.setAdapter(new ArrayWheelAdapter<>(text));
        // A new list always starts on the first row, and mCurrentLine is kept equal to the wheel's
        // row.
        subtitleView.setCurrentItem(0);
        mCurrentLine = 0;
    }

    public void setDataList(List<Map> list) {
        // A null or empty list returns before clearing, so the subtitles already shown stay in
        // place.
        if (list == null || list.isEmpty()) {
            return;
        }
        subtitleList.clear();
        for (Map map : list) {
            // A missing or null key falls back to "" or 0L. Present values are cast without a
            // check, so they must already be a String and Longs.
            subtitleList.add(new SubtitleInfo(
                    getValue(map, "subTitleContent", ""),
                    getValue(map, "beginTime", 0L),
                    getValue(map, "endTime", 0L)
            ));
        }
        updateDataList();
    }

    public void setDataList2(List<DubEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        subtitleList.clear();
        for (DubEntity entity : list) {
            subtitleList.add(new SubtitleInfo(
                    entity.getSubTitleContent(),
                    entity.getBeginTime(),
                    entity.getEndTime()
            ));
        }
        updateDataList();
    }

    /**
     * Call this repeatedly with the playback position, in the same time unit as the subtitle begin
     * times.
     */
    public void updateTime(long currentTime) {
        if (subtitleList.isEmpty()) {
            return;
        }
        int updateTimeLinePosition = getUpdateTimeLinePosition(currentTime);
        if (mCurrentLine != updateTimeLinePosition) {
            mCurrentLine = updateTimeLinePosition;
            subtitleView.setCurrentItem(updateTimeLinePosition);
        }
    }

    // Index of the line whose time range contains the given time, 0 if none
    private int getUpdateTimeLinePosition(long currentTime) {
        // Only begin times are compared; end times are ignored. With begin times 0, 2000 and 5000,
        // a time of 3000 fails at i=0 (3000 is not below 2000) and returns 1 at i=1; 6000 reaches
        // the last index and returns 2; a time before the first begin time falls through and
        // returns 0.
        int size = subtitleList.size();
        for (int i = 0; i < size; i++) {
            if (currentTime >= subtitleList.get(i).getBeginTime()) {
                if (i == size - 1) {
                    return size - 1;
                }
                if (currentTime < subtitleList.get(i + 1).getBeginTime()) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * The default is used only when the key is absent or mapped to null.
     */
    private <T> T getValue(Map map, String key, T defValue) {
        return map.get(key) != null ? (T) map.get(key) : defValue;
    }
}
