/*
 * Shows subtitle lines in which "<br>" separates the two texts of a line. Each row fills its text
 * views, a "(n/total)" counter and a selected state. setSelectedPosition changes the highlight
 * directly on the rows that are on screen. Rows bound later read selectedIndex in convert, so the
 * highlight stays right as rows scroll into view.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnelix.z92waiyu.R;

import java.util.List;

public class SubtitleViewListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Index of the highlighted row within the data; -1 means no row is highlighted.
     */
    public int  selectedIndex = -1;
    public final RecyclerView recyclerView;

    public SubtitleViewListAdapter(List<String> data, RecyclerView recyclerView) {
        super(R.layout.fragment_subtitle_view_subtitles_item_view,data);
        this.recyclerView = recyclerView;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, String item) {
        if (item.startsWith("<br>"))
        {
            item = item.replaceFirst("<br>", "");
        }
        if (item.endsWith("<br>"))
        {
            item = item.substring(0, item.length() - 4);
        }

        if (item.contains("<br>")) {
            String[] split = item.split("<br>", -1);
            if (!TextUtils.isEmpty(split[0])) {
                helper.setGone(R.id.eng_subtitle_tv, false);
                helper.setText(R.id.eng_subtitle_tv, split[0])
                ;
            } else {
                helper.setGone(R.id.eng_subtitle_tv, true);
            }
            if (!TextUtils.isEmpty(split[1])) {
                helper.setGone(R.id.chinese_subtitle_tv, false);
                helper.setText(R.id.chinese_subtitle_tv, split[1])
                ;
            } else {
                helper.setGone(R.id.chinese_subtitle_tv, true);
            }
        } else {
            helper.setText(R.id.eng_subtitle_tv, item.replaceAll("<br>", "\n\n"));
            helper.setGone(R.id.eng_subtitle_tv, false);
            helper.setGone(R.id.chinese_subtitle_tv, true);
        }

        // Subtracting the header count turns the layout position into a data index. That index is
        // compared with selectedIndex and shown one-based, so the third row shows "(3/" followed
        // by getItemCount().
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        helper.setText(R.id.num_tv, "(" + (position + 1) + "/" + getItemCount() + ")");
        helper.getView(R.id.item_ll).setSelected(selectedIndex == position);

    }

    /**
     * Does nothing when the position is unchanged. Otherwise it clears the old row's highlight and
     * marks the new one, but only on rows that getViewByPosition finds; rows it cannot find pick
     * up the state in convert when they bind. Passing -1 clears the highlight.
     */
    public void setSelectedPosition(int position)
    {
        if (selectedIndex == position)
        {
            return;
        }

        int oldPosition = selectedIndex;
        if (oldPosition != -1)
        {
            View oldItem = getViewByPosition(oldPosition, R.id.item_ll);
            if (oldItem != null)
            {
                oldItem.setSelected(false);
            }
        }
        selectedIndex = position;

        View selectedItem = getViewByPosition(selectedIndex, R.id.item_ll);
        if (selectedItem != null)
        {
            selectedItem.setSelected(selectedIndex != -1);
        }
    }

}
