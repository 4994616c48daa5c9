/*
 * Lays out icon-and-label operation entries, each cell a square a quarter of the screen wide, and
 * reports taps to a single OperateListener. The width is computed in the constructor and handed to
 * each ViewHolder. onInitializeView then applies it to the root view as both width and height.
 * onBindBaseViewHolder sets the icon and text from the OperateItem and attaches a click handler
 * that reads the listener only when the cell is tapped, so a listener set after binding still
 * receives the event.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;

/**
 * [图标][文字]等列表适配器
 */
public class OperateRcvAdapter extends RcvBaseAdapter<OperateItem> {

    public int itemSize = 0;

    public OperateRcvAdapter(Context context, List<OperateItem> list) {
        super(context, list);
        // For example, a 1080-pixel screen gives 270-pixel cells; integer division drops any
        // remainder.
        itemSize = ScreenUtils.getScreenWidth() / 4;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final OperateItem item = mData.get(position);
        // getImgPath is passed to setImageResource, so it must return a drawable resource id, not
        // a file path.
        viewHolder.icon.setImageResource(item.getImgPath());
        viewHolder.label.setText(item.getContent());

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (getListener(OperateRcvAdapter.this) != null) {
                    getListener(OperateRcvAdapter.this).onOperate(item);
                }
            }
        });
    }

    /**
     * Static accessor that returns the adapter's public listener field, the same value as
     * adapter.listener.
     */
    public static OperateListener getListener(OperateRcvAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(OperateListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.rcv_operate_item, itemSize);
    }

    public OperateListener listener;


    public interface OperateListener {
        /**
         * 点击事件
         */
        void onOperate(OperateItem item);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View root;
        /** 图标 */
        public ImageView icon;
        /** 文字 */
        public TextView label;

        public ViewHolder(ViewGroup parent, int layoutId, int itemSize) {
            super(parent, layoutId, itemSize);
        }

        @Override
        public void onInitializeView(View itemView) {
            root = itemView;
            icon = (ImageView) itemView.findViewById(R.id.iv_operate_icon);
            label = (TextView) itemView.findViewById(R.id.tv_label);
            // The same value is used for width and height, which makes every cell square.
            LayoutUtils.setLayoutParams(root, height, height);
        }
    }


}
