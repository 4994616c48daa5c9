/*
 * Shows a drop-down list of MenuItemInfo entries beside an anchor view, half as wide as
 * ScreenUtils.getScreenWidth() reports, and reports which entry was tapped. The constructor
 * inflates the layout, binds the RecyclerView and its adapter, and then configures the window.
 * show dims the background and places the popup, and any dismissal restores full opacity. The
 * context is held only weakly, so each step first checks that it is still reachable and quietly
 * does nothing if it is not.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.base.adapter.MenuOperationSelectRcvAdapter;
import com.melnelix.z92waiyu.base.model.MenuItemInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import listener.DubButtonClickListener;

public class MenuItemOperationPopup extends PopupWindow {
    /**
     * Weak so that the popup does not keep the context alive. If the reference has been cleared,
     * init, setAdapter and show all return early.
     */
    private WeakReference<Context> reference;
    private View contentView;
    private RecyclerView rcv;
    private MenuOperationSelectRcvAdapter adapter;
    private List<MenuItemInfo> dataList;
    /**
     * Read at click time, so a listener set after construction still receives selections.
     */
    private DubButtonClickListener clickListener;

    public MenuItemOperationPopup(Context context, List<MenuItemInfo> dataList) {
        super(context);
        this.reference = new WeakReference<>(context);
        this.dataList = dataList;
        init();
    }

    private void init() {
        if (reference == null || reference.get() == null) {
            return;
        }
        Context context = reference.get();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(2131493727, null);

        // initView must run before setAdapter, which uses rcv.
        initView();
        setAdapter();

        setContentView(contentView);
        setWidth(ScreenUtils.getScreenWidth() / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Any dismissal passes 1 back to setBackgroundAlpha, whether it comes from an item tap or
        // from outside the popup, undoing the 0.7 set in show.
        setOnDismissListener(() -> {
            //设置整窗透明度（背景色透明度）
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
        });
    }

    private void setAdapter() {
        if (reference == null || reference.get() == null) {
            return;
        }
        Context context = reference.get();

        adapter = new MenuOperationSelectRcvAdapter(context, dataList);
        adapter.setItemClickListener((item, position) -> {
            // Dismissing first restores the background before the listener runs.
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(item, position);
            }
        });

        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(context));
        rcv.setAdapter(adapter);
    }

    public void show(View anchor) {
        if (reference == null || reference.get() == null) {
            return;
        }

        Context context = reference.get();
        if (anchor == null) {
            return;
        }
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        // The x offset pulls the popup left so that its right edge sits inside the anchor. For
        // example, with a popup width of 540, an anchor width of 100 and a dip2px result of 42, x
        // is -540 + 100 - 42 = -482, so the right edge lands 42 px left of the anchor's right
        // edge.
        showAsDropDown(anchor, -getWidth() + anchor.getWidth() - DensityUtil.dip2px(context, 14), 0);
    }

    private void initView() {
        rcv = contentView.findViewById(2131297728);
    }

    public void setClickListener(DubButtonClickListener listener) {
        this.clickListener = listener;
    }
}
