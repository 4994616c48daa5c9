/*
 * Lists menu entries as icon-and-label rows and reports a tap as the entry's id and row position
 * to a DubButtonClickListener. Rows come from the inherited mData list, and each entry's optional
 * colour string decides the label colour.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.model.MenuItemInfo;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;

import listener.DubButtonClickListener;

public class MenuOperationSelectRcvAdapter extends RcvBaseAdapter<MenuItemInfo> {
    public DubButtonClickListener itemClickListener;
    public MenuOperationSelectRcvAdapter(Context context, List<MenuItemInfo> items) {
        super(context, items);
    }

    public void setItemClickListener(DubButtonClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493400);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        MenuItemInfo item = mData.get(position);
        vh.label.setText(item.getText());
        vh.icon.setImageResource(item.getResId());
        // An empty colour uses a fixed colour resource; otherwise the string goes through
        // Color.parseColor, so "#FF0000" gives red, and a string it rejects only prints the stack
        // trace, leaving the label colour unchanged.
        if(TextUtils.isEmpty(item.getColor())){
            vh.label.setTextColor(GeneralUtils.getColors(2131099700));
        }else{
            try{
                vh.label.setTextColor(Color.parseColor(item.getColor()));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        final String id = item.getId();
        // id and position are captured at bind time; the tapped view is passed along but
        // notifyItemClick does not use it.
        vh.rootView.setOnClickListener(view -> notifyItemClick(id,position,view));

    }

    private void notifyItemClick(String id,int position,View view) {
        // Taps are dropped while no listener is set.
        if(itemClickListener != null){
            itemClickListener.onClick(id,position);
        }
    }

    public static class ViewHolder extends BaseViewHolder{
        public ImageView icon;
        public TextView label;
        public View rootView;

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            icon = itemView.findViewById(R.id.icon_image);
            label = rootView.findViewById(R.id.text_view);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
