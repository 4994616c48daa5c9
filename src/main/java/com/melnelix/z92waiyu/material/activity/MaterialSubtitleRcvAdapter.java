/*
 * Recycler adapter showing each subtitle with its time range and a "role：text" line in which the
 * role prefix is coloured in that role's timbre colour. A row click reports its position to an
 * optional ItemClickListener.
 */
package com.melnelix.z92waiyu.material.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.material.model.MaterialSubtitleInfo;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;

import listener.ItemClickListener;

/**
 * 字幕内容适配器
 */
public class MaterialSubtitleRcvAdapter extends RcvBaseAdapter<MaterialSubtitleInfo> {

    public ItemClickListener listener;

    public MaterialSubtitleRcvAdapter(Context context, List<MaterialSubtitleInfo> data) {
        super(context, data);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MaterialSubtitleRcvAdapter.ViewHolder(parent,
                R.layout.item_material_subtitle);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder rcvHolder = (ViewHolder) holder;
        MaterialSubtitleInfo subtitleInfo = mData.get(position);
        // Falls back to yellow #FFDD00 when the role has no colour; a set value must be a string
        // that Color.parseColor accepts.
        String textColor = TextUtils.isEmpty(subtitleInfo.getRoleInfo().getTimberColor()) ? "#FFDD00"
                : subtitleInfo.getRoleInfo().getTimberColor();
        rcvHolder.timeView.setText(String.format("%s - %s", subtitleInfo.getBeginTimeText(),
                subtitleInfo.getEndTimeText()));
        String filterText = subtitleInfo.getRoleInfo().getRoleName() + "：";
        // Builds e.g. "Narrator：Hello" with a full-width colon, where filterText "Narrator：" is
        // the part passed to the matcher for colouring.
        String searchText = String.format("%s：%s", subtitleInfo.getRoleInfo().getRoleName(),
                subtitleInfo.getSubTitle());
        SpannableString spannable = TextUtil.matcherSearchTitle(Color.parseColor(textColor),
                searchText, filterText);
        rcvHolder.contentView.setText(spannable);
        // The click lambda captures the position at bind time, and a fresh lambda is set on every
        // bind.
        rcvHolder.itemView.setOnClickListener((view) -> this.onItemClick(position, view));
    }

    /**
     * Clicks are ignored when no listener has been set.
     */
    private void onItemClick(int position, View view) {
        if (this.listener != null) {
            this.listener.onClick(position);
        }
    }

    public static class ViewHolder extends BaseViewHolder {

        public TextView timeView;
        public TextView contentView;
        public View itemView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            // Keeps the row view for the click listener and finds both text views inside it.
            this.itemView = itemView;
            this.timeView = itemView.findViewById(R.id.materialSubtitleItem_time_TextView);
            this.contentView = this.itemView.findViewById(R.id.materialSubtitleItem_content_TextView);
        }
    }
}
