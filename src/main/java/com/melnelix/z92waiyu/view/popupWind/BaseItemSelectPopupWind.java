/*
 * Shows a bottom-anchored popup with a PickerView of strings and an OK button that reports the
 * chosen string and its index through a DubButtonClickListener. Each constructor stores the title
 * and loop flag before calling init(). init() inflates the layout, wires the views, sizes the
 * window and installs a dismiss hook. setData() must follow construction to fill the picker and
 * preset the selection. show() dims the background to 0.7 alpha, and the dismiss hook restores it
 * to 1 and calls the picker's onDestroy.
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

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.PickerView;

import java.util.List;

import listener.DubButtonClickListener;

public class BaseItemSelectPopupWind extends PopupWindow implements View.OnClickListener {

    private String title;
    private TextView tv_title;
    private TextView tv_ok;
    private PickerView pv_count_time;
    private View contentView;
    private DubButtonClickListener clickListener;
    private Context context;
    /**
     * Holds the picked string. setData and the picker's select callback update it, and OK passes
     * it to the listener.
     */
    private String selectStr = "";
    /**
     * False unless the three-argument constructor sets it. It is passed to setCanScrollLoop, so by
     * default the list does not wrap.
     */
    private boolean isCanScroll;


    public BaseItemSelectPopupWind(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(2131493720, null);
        initView();
        setListener();
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is derived from screen width: on a screen 1080 pixels wide it is 720 pixels.
        setHeight(ScreenUtils.getScreenWidth()*2/3);
        setFocusable(true);
        setAnimationStyle(2131821342);
        ColorDrawable dw = new ColorDrawable(0x00000000);//00代表透明
        setBackgroundDrawable(dw);
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            if (pv_count_time != null) {
                pv_count_time.onDestroy();
            }
        });
    }

    private void initView() {
        TextView tvclose = contentView.findViewById(R.id.tv_close);
        tv_title = contentView.findViewById(R.id.tv_title);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        pv_count_time = contentView.findViewById(R.id.pv_select);
        pv_count_time.setCanScroll(true);
        pv_count_time.setCanScrollLoop(isCanScroll);
        pv_count_time.setCanShowAnim(true);
        // Keeps selectStr in step with the picker. The position argument is ignored because
        // onClick asks the picker for its index directly.
        pv_count_time.setOnSelectListener2((v, s, position) -> {
            if (v != null) {
                selectStr = s;
            }
        });
        // Only a non-empty title from the constructor replaces the layout text here; setTitle
        // covers later changes.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        tvclose.setOnClickListener((view) -> dismiss());
    }

    private void setListener() {
        tv_ok.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // Dismisses first, so the dismiss hook restores alpha and calls the picker's onDestroy
            // before the listener runs. The index is read from the picker after that.
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(selectStr,pv_count_time.getSelectedIndex());
            }
        }
    }

    public void setClickListener(DubButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<String> dataList,int selectPoint) {
        pv_count_time.setDataList(dataList);
        // A selectPoint at or beyond the list size leaves selectStr and the picker selection
        // untouched. For example, a 3-item list with selectPoint 3 keeps the earlier values.
        if (dataList != null && selectPoint < dataList.size() ) {
            selectStr = dataList.get(selectPoint);
            pv_count_time.setSelected(selectPoint);
        }
    }
    public void setTitle(String title) {
        this.title = title;
        // tv_title is null only if init() returned early; otherwise the visible text changes
        // immediately, and a null title keeps the current text.
        if (tv_title != null && title != null) {
            tv_title.setText(title);
        }
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    public BaseItemSelectPopupWind(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
        init();
    }

    public BaseItemSelectPopupWind(Context context, String title, boolean isCanScroll) {
        super(context);
        this.context = context;
        this.title = title;
        this.isCanScroll = isCanScroll;
        init();
    }
}
