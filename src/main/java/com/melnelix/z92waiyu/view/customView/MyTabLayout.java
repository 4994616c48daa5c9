/*
 * Wraps a horizontal RecyclerView of tabs and relays its adapter's select and reselect events to
 * one outer listener. The first setData builds the adapter, the layout manager and 8 dp item
 * spacing; later calls only hand the new list to the existing adapter. setCurrTab does nothing
 * until setData has run.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.TabLayoutListAdapter;
import com.melnelix.z92waiyu.base.model.TabLayoutItemInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.view.LinearItemDecoration;

import java.util.List;

public class MyTabLayout extends FrameLayout {
    private Context context;
    private TabLayoutListAdapter adapter;
    private RecyclerView rcv;
    private OnItemSelectListener selectListener;

    public MyTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public MyTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(attrs);
    }

    /**
     * attrs is accepted but not read; the layout is inflated straight into this FrameLayout.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_tablayout, this);
        rcv = findViewById(R.id.rcv);
    }

    public void setCurrTab(int currTab) {
        if (adapter == null) {
            return;
        }
        // Positions at or beyond the adapter's data count are ignored. With 5 tabs, setCurrTab(5)
        // leaves both the selection and the scroll position unchanged.
        if (currTab < adapter.getDataCount()) {
            adapter.setSelectedPosition(currTab);
            rcv.smoothScrollToPosition(currTab);
        }
    }

    public void setData(List<TabLayoutItemInfo> tabLayoutItemInfos) {
        if (adapter == null) {
            adapter = new TabLayoutListAdapter(context, tabLayoutItemInfos);
            // The forwarding listener reads selectListener at event time. setSelectListener may
            // therefore be called before or after setData, and while it is null, events are
            // dropped.
            adapter.setListener(new OnItemSelectListener() {
                @Override
                public void onReSelect(int positon) {
                    if (selectListener != null) {
                        selectListener.onReSelect(positon);
                    }
                }

                @Override
                public void onSelect(int position) {
                    if (selectListener != null) {
                        selectListener.onSelect(position);
                    }
                }
            });
            // This setup runs only on the first call, so the spacing decoration is added once
            // however often setData is called.
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            rcv.addItemDecoration(new LinearItemDecoration(0, DensityUtil.dip2px(context, 8)));
            rcv.setAdapter(adapter);
        } else {
            // Reuses the existing adapter and RecyclerView setup; only the list changes.
            adapter.setmData(tabLayoutItemInfos);
        }
    }

    public void setSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Both callbacks receive the tab position exactly as the adapter reports it.
     */
    public interface OnItemSelectListener {
        void onReSelect(int position);

        void onSelect(int position);
    }
}
