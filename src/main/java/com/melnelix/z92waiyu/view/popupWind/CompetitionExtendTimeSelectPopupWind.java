/*
 * Shows a bottom popup whose picker lists whole numbers, as strings, from starIndex up to allCount
 * minus one. When OK is tapped it reports the chosen number through a StringClickListener. Each
 * constructor fixes the range and the preselected value before calling init(). init() builds the
 * views, fills and presets the picker in setData(), wires OK and sizes the window. show() dims the
 * background to 0.7 alpha, and dismissal restores it and calls the picker's onDestroy.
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

import java.util.ArrayList;
import java.util.List;

import listener.StringClickListener;

public class CompetitionExtendTimeSelectPopupWind extends PopupWindow implements View.OnClickListener {

    private String title;
    private TextView tv_title;
    private TextView tv_ok;
    private PickerView pv_count_time;
    private View contentView;
    private StringClickListener clickListener;
    private Context context;
    /**
     * Set by setData to the item first shown, then follows the picker. Stays "1" if the list is empty.
     */
    private String selectTime = "1";
    /**
     * First number in the list; the first two constructors set it to 1.
     */
    private int starIndex ;
    /**
     * Exclusive upper bound: the default 16 gives items 1 through 15.
     */
    private int allCount = 16 ;
    /**
     * Number to preselect. Values below starIndex fall back to the first item, so the default 0
     * selects 1.
     */
    private int startSelect = 0 ;

    public CompetitionExtendTimeSelectPopupWind(Context context) {
        super(context);
        starIndex = 1 ;
        allCount = 16 ;
        startSelect = 0 ;
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(2131493716, null);
        initView();
        // Must follow initView(), which assigns the picker that setData() fills.
        setData();
        setListener();
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is derived from screen width: on a screen 1080 pixels wide it is 720 pixels.
        setHeight(ScreenUtils.getScreenWidth() * 2 / 3);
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
        // Looping is off, so scrolling stops at the first and last numbers.
        pv_count_time.setCanScrollLoop(false);
        pv_count_time.setCanShowAnim(true);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        tvclose.setOnClickListener((view) -> dismiss());
    }

    private void setData() {
        List<String> dataList = new ArrayList<>();
        // With starIndex 1 and allCount 16 this adds 15 items. If starIndex is not below allCount,
        // the list is empty.
        for (int i = starIndex; i < allCount; i++) {
            dataList.add(String.valueOf(i));
        }
        pv_count_time.setDataList(dataList);
        // Overwrites selectTime whenever the picker settles on an item, so OK reports the last
        // pick.
        pv_count_time.setOnSelectListener((v, s) -> {
            if (v != null) {
                selectTime = s;
            }
        });
        if (startSelect >= starIndex) {
            // Maps the number to its list index: starIndex 1 and startSelect 5 give index 4, which
            // holds the item 5.
            pv_count_time.setSelected(startSelect - starIndex );
        } else {
            pv_count_time.setSelected(0);
        }
        // selectTime matches the item shown, so OK without scrolling reports that item.
        if (startSelect >= starIndex) {
            selectTime = String.valueOf(startSelect);
        } else if (!dataList.isEmpty()) {
            selectTime = dataList.get(0);
        }
    }

    private void setListener() {
        tv_ok.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // Dismissal runs before the callback, so the picker's onDestroy has already been
            // called when the listener receives the string.
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(selectTime);
            }
        }
    }

    public void setClickListener(StringClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitle(String title) {
        this.title = title;
        // tv_title is null only if init() returned early. Otherwise the visible text changes at
        // once, and a null title keeps the current text.
        if (tv_title != null && title != null) {
            tv_title.setText(title);
        }
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    public CompetitionExtendTimeSelectPopupWind(Context context, String title) {
        super(context);
        starIndex = 1 ;
        allCount = 16 ;
        startSelect = 0 ;
        this.context = context;
        this.title = title;
        init();
    }

    /**
     * Arguments come in the order starIndex, startSelect, allCount, unlike the field order. For
     * example, (context, title, 10, 12, 31) lists 10 to 30 with 12 preselected.
     */
    public CompetitionExtendTimeSelectPopupWind(Context context, String title , int starIndex , int startSelect , int allCount) {
        super(context);
        this.context = context;
        this.title = title;
        this.starIndex = starIndex ;
        this.startSelect = startSelect;
        this.allCount = allCount;
        init();
    }
}
