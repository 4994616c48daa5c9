/*
 * Defines a template for bottom popups in which subclasses supply a layout id and the steps that
 * fill it. The constructor only stores the context, so a subclass must call init() to build the
 * window. init() inflates inflateView(), hands the root to initView(), sets it as content and
 * sizes the window to full width and wrapped height. It then calls setListener() and loadData(),
 * in that order. show() anchors the popup at the bottom of the parent and dims the background to
 * 0.7 alpha.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import com.melnelix.z92waiyu.utils.PopUpWindowUtil;

public abstract class BasePopupWind extends PopupWindow {
    public View contentView;
    public Context context;



    public BasePopupWind(Context context) {
        super(context);
        this.context = context;
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            // Without an inflater, contentView stays null and none of the subclass hooks run.
            return;
        }
        contentView = inflater.inflate(inflateView(), null);
        initView(contentView);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(2131821342);
        ColorDrawable dw = new ColorDrawable(0x00000000);//00代表透明
        setBackgroundDrawable(dw);
        setListener();
        loadData();
    }


    @LayoutRes
    public abstract int inflateView();

    public abstract void initView(View view);

    public abstract void setListener();

    public abstract void loadData();

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    public Context getContext() {
        return context;
    }
}
