/*
 * Shows subtitle lines in a RecyclerView and scrolls to and highlights the line that matches a
 * playback time. A data setter refills subtitleList, and updateDataList builds the adapter, layout
 * manager and item spacing on the first call and only swaps the adapter's list afterwards.
 * updateTime finds the row, smooth-scrolls to it and marks it selected 50 ms later. The search
 * starts at mCurrentLine, so a jump backwards in playback should be preceded by reset(), which
 * sets the position back to -1 and clears the highlight.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.model.SubtitleInfo;
import com.melnelix.z92waiyu.show.adapter.SubtitleViewListAdapter;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.view.CenterLayoutManager;
import com.melnelix.z92waiyu.view.LinearItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubtitleCustomView2 extends FrameLayout {

    private RecyclerView rcv_subtitle;
    private final List<SubtitleInfo> subtitleList = new ArrayList<>();
    private SubtitleViewListAdapter adapter;
    /**
     * -1 means no row is chosen yet; this makes the first updateTime always count as a change, and
     * the search then starts at 0 through Math.max.
     */
    private int mCurrentLine = -1;

    public SubtitleCustomView2(@NonNull Context context) {
        this(context, null);
    }

    public SubtitleCustomView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleCustomView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SubtitleCustomView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        inflate(context, R.layout.item_subtitle_customview2, this);
        rcv_subtitle = findViewById(R.id.rcv_subtitle);

        // Posted so that getHeight() is read after layout. For example, with a height of 900 px
        // and 18 dp = 54 px, the top and bottom padding is 300 - 54 = 246 px, with 19 dp on the
        // sides.
        post(() -> {
            int padding = getHeight() / 3 - DensityUtil.dip2px(18.0F);
            int margin19 = DensityUtil.dip2px(19.0F);
            rcv_subtitle.setPadding(margin19, padding, margin19, padding);
        });
    }

    private void updateDataList() {
        if (subtitleList.isEmpty()) {
            return;
        }
        List<String> text = new ArrayList<>();
        int size = subtitleList.size();
        for (int i = 0; i < size; i++) {
            text.add(subtitleList.get(i).getSubTitleContent());
        }
        // Layout manager and decoration are set only once, because addItemDecoration adds another
        // decoration on every call and would stack the spacing.
        if (adapter == null) {
            adapter = new SubtitleViewListAdapter(text, rcv_subtitle);
            rcv_subtitle.setLayoutManager(new CenterLayoutManager(getContext()));
            rcv_subtitle.addItemDecoration(
                    new LinearItemDecoration(DensityUtil.dip2px(18.0F))
                            .drawFirstRowBefore(true)
                            .drawLastRowAfter(true));
            rcv_subtitle.setAdapter(adapter);
        } else {
            adapter.setList(text);
        }
        rcv_subtitle.smoothScrollToPosition(0);
    }

    public void reset() {
        // Back to "no row", so the next updateTime searches from the first line again.
        mCurrentLine = -1;
        if (rcv_subtitle != null) {
            rcv_subtitle.scrollToPosition(0);
            if (adapter != null) {
                // The highlight is cleared after the same 50 ms delay that updateTime uses, so a
                // pending selection posted just before is overridden.
                rcv_subtitle.postDelayed(() -> {
                    adapter.setSelectedPosition(-1);
                }, 50);
            }
        }
    }

    public void setDataList(List<Map> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        subtitleList.clear();
        for (Map map : list) {
            // A missing or null key falls back to "" or 0. Present values are cast unchecked, so
            // they must be a String and Longs.
            subtitleList.add(new SubtitleInfo(
                    getValue(map, "subTitleContent", ""),
                    getValue(map, "beginTime", Long.valueOf(0)),
                    getValue(map, "endTime", Long.valueOf(0))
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

    public void updateTime(long currentTime) {
        if (subtitleList.isEmpty()) {
            return;
        }
        int updateTimeLinePosition = getUpdateTimeLinePosition(currentTime);
        if (mCurrentLine != updateTimeLinePosition) {
            mCurrentLine = updateTimeLinePosition;
            rcv_subtitle.smoothScrollToPosition(updateTimeLinePosition);
            if (adapter != null) {
                // The lambda reads mCurrentLine when it runs, so if another change arrives within
                // the 50 ms, the newer row is the one highlighted.
                rcv_subtitle.postDelayed(() -> {
                    adapter.setSelectedPosition(mCurrentLine);
                }, 50);
            }
        }
    }

    // Searches forward from the current line; 0 if no line matches
    private int getUpdateTimeLinePosition(long currentTime) {
        // With begin times 0, 2000 and 5000, mCurrentLine 1 and a time of 6000, the search starts
        // at 1, passes it (6000 is not below 5000) and returns 2. With mCurrentLine 2 and a time
        // of 1000, no line from index 2 onward matches and 0 is returned.
        int size = subtitleList.size();
        int start = Math.max(mCurrentLine, 0);
        for (int i = start; i < size; i++) {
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
     * The default applies only when the key is absent or mapped to null.
     */
    private <T> T getValue(@NonNull Map map, String key, T defValue) {
        return map.get(key) != null ? (T) map.get(key) : defValue;
    }
}
