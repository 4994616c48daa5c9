/*
 * Shows the timbres chosen for editing as numbered rows: a 1-based label, a name on a colored
 * background and a delete button. Tapping delete removes that row through the base adapter's
 * remove and then calls the StringClickListener with an empty string. The listener is only told
 * that the list changed, not which entry was removed.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import listener.StringClickListener;

public class UserTimbreEdtRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Called after each row removal. It may stay null, and the removal still happens.
     */
    public StringClickListener removeListener;

    /**
     * Removes the row first and then notifies, so a listener reading the data sees the shortened
     * list.
     */
    private void onDeleteClick(int position, View view){
        remove(position);
        if (removeListener != null){
            removeListener.onClick("");
        }
    }

    public void setRemoveListener(StringClickListener l){
        this.removeListener = l;
    }

    public UserTimbreEdtRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_timbre_edit_1);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int p) {
        ViewHolder holder = (ViewHolder) baseHolder;

        Map<String, Object> map = mData.get(p);
        String userAudioName = map.get("name") == null ? "" : map.get("name").toString();
        String timbreName = map.get("timberName") == null ? "" : map.get("timberName").toString();
        // Falls back to a fixed gray when no color is given. A non-null value must be a color
        // string that Color.parseColor accepts, or it throws IllegalArgumentException.
        String color = map.get("color") == null ? "#D1D2D8" : map.get("color").toString();

        // Position 0 shows "Timbre 1：", so labels count from 1.
        holder.indexView.setText(String.format(Locale.CHINESE, "音色%d：", p + 1));
        // The user's own audio name wins. The timbre name is shown only when the user's name is
        // null or empty.
        String name = TextUtils.isEmpty(userAudioName) ? timbreName : userAudioName;
        holder.nameView.setText(name);
        holder.nameView.setBackgroundColor(Color.parseColor(color));

        // The listener captures the position from this bind, and that position is what
        // onDeleteClick removes.
        holder.deleteView.setOnClickListener((v) -> onDeleteClick(p, v));
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public TextView nameView, indexView;
        public ImageView deleteView;

        @Override
        public void onInitializeView(View view) {
            rootView = view;

            nameView = rootView.findViewById(R.id.layout_timbre_edit_1_name);
            indexView = rootView.findViewById(R.id.layout_timbre_edit_1_index);
            deleteView = rootView.findViewById(R.id.layout_timbre_edit_1_delete);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
