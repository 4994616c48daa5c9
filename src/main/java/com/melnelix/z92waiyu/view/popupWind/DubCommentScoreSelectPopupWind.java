/*
 * Shows a bottom popup, a third of the screen tall, with two looping PickerViews that form a score
 * from 5.0 to 10.0: an integer wheel from 5 to 10 and a decimal wheel from 0 to 9. The wheels'
 * select listeners keep the current choices in count and decimal. OK dismisses the popup and then
 * passes the score to a StringClickListener as "count.decimal". When the integer is 10, the
 * decimal wheel is narrowed to 0 alone, so the score cannot go past 10.0. Dismissal restores
 * window alpha and calls onDestroy on both wheels.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.PickerView;

import java.util.ArrayList;
import java.util.List;

import listener.StringClickListener;

public class DubCommentScoreSelectPopupWind extends PopupWindow implements View.OnClickListener {
    private PickerView pv_count;
    private PickerView pv_decimal;
    private TextView tv_ok;
    private View contentView;
    private Context context;
    private StringClickListener clickListener;
    /**
     * The defaults match the first entry of each wheel, which setSelected(0) selects, so
     * confirming without scrolling yields "5.0".
     */
    private String count = "5";
    private String decimal = "0";

    public DubCommentScoreSelectPopupWind(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;
        contentView = inflater.inflate(R.layout.pop_select_comment_score, null);
        initView();
        serData();
        setListener();
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The height is a third of the screen height, as reported by ScreenUtils.
        setHeight(ScreenUtils.getScreenHeight() / 3);
        setFocusable(true);
        setAnimationStyle(R.style.popup_anim_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            if (pv_count != null) {
                pv_count.onDestroy();
                pv_decimal.onDestroy();
            }
        });
    }

    private void initView() {
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        pv_count = contentView.findViewById(R.id.pv_count);
        pv_decimal = contentView.findViewById(R.id.pv_decimal);
        pv_count.setCanScroll(true);
        pv_count.setCanScrollLoop(true);
        pv_count.setCanShowAnim(true);
        pv_count.setSelected(0);
        pv_decimal.setCanScroll(true);
        pv_decimal.setCanScrollLoop(true);
        pv_decimal.setCanShowAnim(true);
        pv_decimal.setSelected(0);

        tv_cancel.setOnClickListener((view) -> dismiss());
    }

    private void serData() {
        List<String> countData = new ArrayList<>();
        // The integer part runs from 5 to 10 inclusive, giving six entries; the decimal part runs
        // from 0 to 9.
        for (int i = 5; i < 11; i++) {
            countData.add(String.valueOf(i));
        }
        pv_count.setDataList(countData);
        List<String> decimalData = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            decimalData.add(String.valueOf(i));
        }
        pv_decimal.setDataList(decimalData);
    }

    private void setListener() {
        tv_ok.setOnClickListener(this);
        pv_count.setOnSelectListener((view, text) -> {
            if (view != null) {
                // Re-selecting the same integer is ignored, so the decimal wheel is not rebuilt.
                if (count.equals(text)) {
                    return;
                }
                // This test runs before count is overwritten: moving away from 10 restores the
                // full 0 to 9 decimal list.
                if ("10".equals(count)) {
                    List<String> decimalData = new ArrayList<>();
                    for (int i = 0; i < 10; i++) {
                        decimalData.add(String.valueOf(i));
                    }
                    pv_decimal.setDataList(decimalData);
                }
                count = text;
                // Moving onto 10 forces decimal to 0 and makes it the only choice, which caps the
                // score at 10.0.
                if ("10".equals(count)) {
                    decimal = "0";
                    List<String> decimalData = new ArrayList<>();
                    decimalData.add(decimal);
                    pv_decimal.setDataList(decimalData);
                }
            }
        });
        pv_decimal.setOnSelectListener((view, text) -> {
            if (view != null) {
                decimal = text;
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            dismiss();
            if (clickListener != null) {
                // With count 7 and decimal 3 the listener receives "7.3". It runs after dismiss,
                // so onDestroy has already been called on both wheels.
                clickListener.onClick(String.format("%s.%s", count, decimal));
            }
        }
    }

    public void show(View v) {
        // No anchor is stored here; the view only supplies the window for showAtLocation, and the
        // score is read from the fields.
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    public void setClickListener(StringClickListener listener) {
        this.clickListener = listener;
    }
}
