/*
 * Binds topic maps to cards. Each card shows an image from a fixed media host plus "file_path", a
 * title built from "topic_name" and "topic_tag", and a usage count. Only the action view is
 * clickable. A tap on it reports the adapter position to the ItemClickListener, if one is set, and
 * the caller looks up the item itself. Image and container heights are computed once per holder
 * from the screen width.
 */
package com.melnelix.z92waiyu.speak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class ThemeTypeAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public ItemClickListener listener;

    public ThemeTypeAdapter(Context context, List<Map<String,Object>> data) {
        super(context, data);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_view_speak_theme);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> data = mData.get(position);

        String imgUrl = data.get("file_path").toString();
        String topicName = data.get("topic_name").toString();
        String count = data.get("count").toString();
        String topicTag = data.get("topic_tag").toString();
        String topicId = data.get("topic_id").toString();

        GlobalUtil.imageLoad(viewHolder.image,"https://media.speakapp.example"+imgUrl);
        // The title renders as the name followed by the tag inside "(#" and ")", for example
        // "Travel(#airport)". The count has a fixed suffix appended.
        viewHolder.titleText.setText(topicName+"(#"+topicTag+")");
        viewHolder.countText.setText(count + "次");
        {
            // The lambda captures position at bind time. A listener set after binding still
            // receives taps, because dispatchClick reads the field on each tap.
            viewHolder.actionView.setOnClickListener(v -> {
                dispatchClick(position,v);
            });
        }

    }

    /**
     * A null listener makes the tap do nothing, and clickView is not used.
     */
    private void dispatchClick(int position, View clickView){
        if (listener != null){
            listener.onClick(position);
        }
    }


    public static class ViewHolder extends BaseViewHolder{
        public View itemView;
        public SelectableRoundedImageView image;
        public TextView titleText,countText;
        public TextView actionView;
        public FrameLayout container;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            image = (SelectableRoundedImageView) this.itemView.findViewById(R.id.image);
            titleText = (TextView) this.itemView.findViewById(R.id.title);
            countText = (TextView) this.itemView.findViewById(R.id.count_text);
            actionView = (TextView) this.itemView.findViewById(R.id.action_view);
            container = (FrameLayout) this.itemView.findViewById(R.id.container);

            // This uses the same 3.11:1 ratio as the scene rows. For example, w = 996 px gives an
            // image height of 320 px, and the container is 20 dp taller than the image.
            int w = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.itemView.getContext(),28);
            int width = (int) (w / 3.11f);

            LayoutUtils.setLayoutHeight(image,width);
            LayoutUtils.setLayoutHeight(container,width + DensityUtil.dip2px(this.itemView.getContext(),20));
        }
    }

}
