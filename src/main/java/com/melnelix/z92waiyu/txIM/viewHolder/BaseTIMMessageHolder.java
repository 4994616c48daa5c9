/*
 * Base for custom chat message rows. The chat library calls layoutVariableViews for each row,
 * which stores the position and context, sets both max-width containers to 0, and calls the
 * subclass's bindView. It then sends taps on the content frame to onItemClick and long presses to
 * onItemLongClick.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MaxWidthFrameLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MaxWidthLinearLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;

public abstract class BaseTIMMessageHolder<K extends TUIMessageBean> extends MessageContentHolder {

    /**
     * Set in each layoutVariableViews call and null before the first one, so getContext is meant
     * for bindView and the click callbacks.
     */
    private Context context;
    private int position;

    public BaseTIMMessageHolder(View itemView) {
        super(itemView);
    }

    /**
     * 绑定View
     */
    public abstract void bindView(K messageInfo, int position);

    /**
     * 点击Item
     */
    public abstract void onItemClick(View view, K messageInfo);

    /**
     * 长按Item
     */
    public abstract void onItemLongClick(View view, K messageInfo);

    public Context getContext() {
        return context;
    }

    public int getDataPosition() {
        return position;
    }


    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        this.position = position;
        context = itemView.getContext();
        if (this.msgContentFrame instanceof MaxWidthFrameLayout) {
            ((MaxWidthFrameLayout) msgContentFrame).setMaxWidthPx(0);
            ((MaxWidthLinearLayout) msgArea).setMaxWidthPx(0);
        }
        // The unchecked cast depends on the adapter giving each holder its own bean type; if the
        // bean is the wrong type, a ClassCastException is thrown when the subclass method receives
        // it.
        bindView((K) msg, position);
        //设置点击事件
        msgContentFrame.setOnClickListener(view -> onItemClick(view, (K) msg));

        //设置长按事件
        msgContentFrame.setOnLongClickListener(view -> {
            BaseTIMMessageHolder.this.onItemLongClick(view, (K) msg);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

}
