/*
 * Shows a full-width bottom sheet that lists plain strings, with an optional title and a cancel
 * button, and reports the tapped string and its position. The constructor stores the data,
 * inflates the layout, binds the views and the adapter, and then configures the window. show
 * places the sheet at the bottom and dims the background, and any dismissal restores full opacity.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.adapter.OperationSelectRcvAdapter;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;

import java.util.Arrays;
import java.util.List;

import listener.DubButtonClickListener;

public class OperationSelectPopup extends PopupWindow {
    private Context context;
    private String title;
    private List<String> dataList;
    private OperationSelectRcvAdapter adapter;
    private DubButtonClickListener clickListener;

    private View contentView;
    private RecyclerView rcv;
    private TextView tv_title, tv_cancel;

    public OperationSelectPopup(Context context, String title, String[] arr) {
        // Arrays.asList gives a fixed-size list backed by arr rather than a separate list.
        this(context, title, Arrays.asList(arr));
    }

    public OperationSelectPopup(Context context, String[] arr) {
        // An empty title leaves the title view as the layout defines it.
        this(context, "", Arrays.asList(arr));
    }

    public OperationSelectPopup(Context context, String title, List<String> dataList) {
        super(context);
        this.context = context;
        this.dataList = dataList;
        this.title = title;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(2131493719, null);

        // initView runs first because setAdapter needs rcv.
        initView();
        setAdapter();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(2131821342);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(() -> {
            //设置整窗透明度（背景色透明度）
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
        });
    }

    private void initView() {
        rcv = contentView.findViewById(2131297728);
        tv_title = contentView.findViewById(R.id.tv_title);
        tv_cancel = contentView.findViewById(2131298117);
        // The title view is made visible only for a non-empty title; null or empty leaves its
        // visibility unchanged.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setAdapter() {
        adapter = new OperationSelectRcvAdapter(context, dataList);
        adapter.setClickListener((item, position) -> {
            // Dismissing before the callback lets the dismiss listener restore opacity before the
            // listener acts.
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(item, position);
            }
        });

        rcv.setHasFixedSize(true);
        // Auto-measure lets the list size itself to its rows inside the wrap-content popup.
        rcv.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        });
        rcv.setAdapter(adapter);
    }

    public void setTitle(String title) {
        this.title = title;
        // The null check covers the case where init returned before inflating. An empty title is
        // ignored, so this call never hides a title that is already shown.
        if (tv_title != null && !TextUtils.isEmpty(title)) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read at tap time, so it can be set after construction.
     */
    public void setClickListener(DubButtonClickListener listener) {
        this.clickListener = listener;
    }

    public void show(View anchor) {
        // Shows the sheet first and dims afterwards, the reverse of the order in the other popups'
        // show methods.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

}
