/*
 * Base RecyclerView holder that either wraps a given view or inflates a layout into the parent.
 * Either way, it calls the subclass hook onInitializeView from inside the constructor. getView
 * caches lookups per id, and the setters return this so calls can be chained.
 */
package com.melnelix.z92waiyu.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 的 ViewHolder 基类，子类在 onInitializeView 里查找自己的控件
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /** 条目的根布局 */
    public View rootView;

    /** 由创建者指定的条目高度，onInitializeView 运行时已经赋值 */
    public int height;

    /** getView 查找过的控件 */
    private final SparseArray<View> views = new SparseArray<>();

    /**
     * rootView is set before the hook so subclasses can use it. On this path height stays 0.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // The hook runs inside the super constructor. A subclass field with an explicit
        // initializer would therefore be reset after this call returns.
        onInitializeView(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        this(parent, layoutId, 0);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int layoutId, int height) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        rootView = itemView;
        // Assigned before onInitializeView so the hook can size the row from it.
        this.height = height;
        onInitializeView(itemView);
    }

    /**
     * 在这初始ViewHolder的view
     */
    public abstract void onInitializeView(View itemView);

    /**
     * 按 id 查找条目里的控件，查找结果会缓存，找不到时返回 null
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // SparseArray returns null both for a missing key and for a cached null. An id that is not
        // in the row is therefore searched again on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence text) {
        // If the id is not in the row, getView returns null and this line throws
        // NullPointerException. The other setters behave the same way.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * false 时隐藏控件且不占位置
     */
    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so the hidden view also gives up its space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
