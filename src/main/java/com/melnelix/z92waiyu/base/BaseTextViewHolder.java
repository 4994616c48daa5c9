/*
 * Holder for rows whose inflated root is a TextView. onInitializeView casts the root directly, so
 * a layout with any other root throws ClassCastException during construction.
 */
package com.melnelix.z92waiyu.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 只有一个 TextView 的条目，布局的根就是这个 TextView
 */
public class BaseTextViewHolder extends BaseViewHolder {

    public TextView textView;

    public BaseTextViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void onInitializeView(View itemView) {
        textView = (TextView) itemView;
    }
}
