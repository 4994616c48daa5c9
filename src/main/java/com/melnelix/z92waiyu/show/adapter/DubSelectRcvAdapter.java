/*
 * Drives a row of dubbing type buttons built from maps with typeId, typeName and icon keys, and
 * highlights the one at selectedIndex. Binding styles each button as selected or not and picks its
 * icon. A tap on an unselected button reports the type id and position to the listener, stores the
 * new index and rebinds every row so the highlight moves. selectedIndex starts at 0, so the first
 * button is highlighted until another is tapped or the field is set.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.just.agentweb.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

/**
 * @description Main: 配音类型选择栏适配器
 */
public class DubSelectRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public DubButtonClickListener listener;
    public int selectedIndex = 0;

    public DubSelectRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {

        ContentViewHolder holder = (ContentViewHolder) baseViewHolder;
        Map<String, Object> dataSource = mData.get(position);

        // Missing keys fall back to an empty id or name, so the click and the text never see null.
        String typeId = dataSource.get("typeId") == null ? "" : dataSource.get("typeId").toString();
        String typeName = dataSource.get("typeName") == null ? "" : dataSource.get("typeName").toString();
        // When present, an icon value must be an Integer resource id for this cast. A missing icon
        // gives -1, which hides the image view.
        int icon = dataSource.get("icon") == null ? -1 : (int) dataSource.get("icon");

        holder.titleText.setText(typeName);

        // Selected buttons get the theme background with white text, and others get the plain
        // background with the dub colour. Both branches run, so recycled views are always
        // restyled.
        if (selectedIndex == position) {
            holder.rootView.setBackgroundResource(com.melnelix.z92waiyu.R.drawable.dub_theme_bg);
            holder.titleText.setTextColor(GeneralUtils.getColors(R.color.white));
        } else {
            holder.rootView.setBackgroundResource(com.melnelix.z92waiyu.R.drawable.dub_select_bg);
            holder.titleText.setTextColor(GeneralUtils.getColors(com.melnelix.z92waiyu.R.color.dub_color));
        }

        if (icon != -1) {
            // The two named types switch to a dedicated icon while selected; every other type
            // keeps its supplied icon in both states.
            if ("代表作".equals(typeName)) {
                if (selectedIndex == position) {
                    holder.iconImage.setImageResource(com.melnelix.z92waiyu.R.mipmap.icon_representative_select);
                } else {
                    holder.iconImage.setImageResource(icon);
                }
            } else if ("热门".equals(typeName)) {
                if (selectedIndex == position) {
                    holder.iconImage.setImageResource(com.melnelix.z92waiyu.R.mipmap.icon_hot_theme);
                } else {
                    holder.iconImage.setImageResource(icon);
                }
            } else {
                holder.iconImage.setImageResource(icon);
            }
            holder.iconImage.setVisibility(View.VISIBLE);
        } else {
            holder.iconImage.setVisibility(View.GONE);
        }


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the current selection does nothing, so the listener is not told twice
                // about the same type.
                if (selectedIndex == position) return;

                // The listener runs before selectedIndex changes, so while it runs the field still
                // holds the previous index.
                if (listener != null){
                    listener.onClick(typeId,position);
                }

                selectedIndex = position;
                // A full rebind is needed because both the old and the new selected rows change
                // style.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ContentViewHolder(viewGroup, com.melnelix.z92waiyu.R.layout.item_rcv_dub_select_view);
    }

    public static class ContentViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView iconImage;
        public TextView titleText;

        public ContentViewHolder(ViewGroup viewGroup, int i) {
            super(viewGroup, i);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            iconImage = (ImageView) view.findViewById(com.melnelix.z92waiyu.R.id.iv_dub_select_icon);
            titleText = (TextView) rootView.findViewById(com.melnelix.z92waiyu.R.id.tv_dub_item_text);
        }
    }

    public void setListener(DubButtonClickListener listener){
        this.listener = listener;
    }
}
