/*
 * Shows a bottom-anchored popup that lists saved dubbing drafts, one inflated row per draft, and
 * reports taps through OnCallBack. The constructor stores the context, list and callback. init
 * then inflates the layout, lets initView build the rows and wire the two bottom controls, and
 * sizes the window from the screen height and the draft count. Every tap path dismisses the window
 * first and then calls the callback with a type code and a sub info id. show dims the background
 * to 0.7, and the dismiss listener sets it back to 1.0.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.model.DraftsBoxCombineEntity;
import com.melnelix.z92waiyu.show.model.DraftsBoxEntity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.view.customView.NotScrollListView;

import adapter.DubRuleInfoAdapter;

import java.util.List;

public class DubDraftBoxSelectPopupWind extends PopupWindow {
    private Context context;
    private View contentView;
    private OnCallBack callBack;
    /**
     * initView reads the drafts once, during construction, so later changes to this list add or
     * remove no rows.
     */
    private List<DraftsBoxEntity> draftList;

    public DubDraftBoxSelectPopupWind(Context context, List<DraftsBoxEntity> draftList, OnCallBack callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        this.draftList = draftList;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, the window is left with no content view and no size.
        if (inflater == null) return;
        contentView = inflater.inflate(R.layout.popup_window_dub_draft_box_select, null);
        initView();

        setContentView(contentView);
        // The height is the display height minus 180dp, minus a further 99dp when there is exactly
        // one draft. For example, with a 2000px display where dip2px returns 540 and 297, one
        // draft gives 1163px and any other count gives 1460px.
        int height = DensityUtil.getDisplayHeight(context) - DensityUtil.dip2px(context, 180)
                - (draftList.size() == 1 ? DensityUtil.dip2px(context, 99) : 0);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        setAnimationStyle(R.style.anim_slide_in_right);
        setTouchable(true);
        // The window is neither focusable nor outside-touchable, so touches outside it do not
        // close it. Only a draft row or one of the two bottom controls dismisses it.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Undoes the 0.7 dimming that show applies, whichever path closes the window.
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1.0f));

        ScrollView scrollView = contentView.findViewById(R.id.sv_main);
        // Starts the scrollable list at its top.
        scrollView.smoothScrollTo(0, 0);
    }

    private void initView() {
        LinearLayout layout_content = contentView.findViewById(R.id.layout_content);

        for (int i = 0; i < draftList.size(); i++) {
            DraftsBoxEntity entity = draftList.get(i);
            // dub_type 0 gets the single layout and reports type 1, and dub_type 1 gets the
            // combine layout and reports type 2. Any other dub_type adds no row.
            if (entity.getDub_type() == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_dub_box_single, null);
                SelectableRoundedImageView draft_up = view.findViewById(R.id.draft_up);
                TextView draft_scope = view.findViewById(R.id.draft_scope);
                TextView draft_title = view.findViewById(R.id.draft_title);
                TextView draft_time = view.findViewById(R.id.draft_time);
                TextView draft_all = view.findViewById(R.id.draft_all);
                String countText = entity.getCurrent_dub() + "/" + entity.getMax_dub();
                draft_all.setText(countText);
                // Integer division truncates the percentage: 3 of 8 dubbed gives 300 / 8 = 37,
                // shown as "37%".
                String percent = (entity.getCurrent_dub() * 100) / entity.getMax_dub() + "%";
                draft_scope.setText(percent);
                draft_title.setText(entity.getVideo_name());
                draft_time.setText(DateUtil.longToString(entity.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
                GlobalUtil.imageLoad(draft_up, "file://" + entity.getCover_path());

                // The id is read here so that each row's listener keeps its own draft's id.
                String subInfoId = entity.getSub_infoId();
                view.setOnClickListener(v -> {
                    dismiss();
                    if (null != callBack) {
                        callBack.onClick(1, subInfoId);
                    }
                });

                layout_content.addView(view);
            } else if (entity.getDub_type() == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_dub_box_combine, null);
                SelectableRoundedImageView draft_up = view.findViewById(R.id.draft_up);
                TextView draft_scope = view.findViewById(R.id.draft_scope);
                TextView draft_title = view.findViewById(R.id.draft_title);
                TextView draft_time = view.findViewById(R.id.draft_time);
                NotScrollListView lv_list = view.findViewById(R.id.lv_list);
                String percent = (entity.getCurrent_dub() * 100) / entity.getMax_dub() + "%";
                draft_scope.setText(percent);
                draft_title.setText(entity.getVideo_name());
                draft_time.setText(DateUtil.longToString(entity.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
                GlobalUtil.imageLoad(draft_up, "file://" + entity.getCover_path());

                String combineInfo = entity.getCombine_info();
                Gson gson = new Gson();
                // combine_info holds JSON for the combined draft. The rule list is filled only
                // when the parsed dubType is 2; otherwise lv_list gets no adapter.
                DraftsBoxCombineEntity combineEntity = gson.fromJson(combineInfo, DraftsBoxCombineEntity.class);
                if (combineEntity.getDubType() == 2) {
                    DubRuleInfoAdapter ruleAdapter = new DubRuleInfoAdapter(context, combineEntity.getRuleInfo());
                    ruleAdapter.setDraftMode(true);
                    lv_list.setAdapter(ruleAdapter);
                }

                String subInfoId = entity.getSub_infoId();
                view.setOnClickListener(v -> {
                    dismiss();
                    if (null != callBack) {
                        callBack.onClick(2, subInfoId);
                    }
                });

                layout_content.addView(view);
            }
        }

        // This control and the close icon both report type 3 with an empty id, so a caller cannot
        // tell them apart.
        contentView.findViewById(R.id.tv_to_draftbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != callBack) {
                    callBack.onClick(3, "");
                }
            }
        });

        contentView.findViewById(R.id.iv_cancel_draftbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != callBack) {
                    callBack.onClick(3, "");
                }
            }
        });
    }

    /**
     * Shows the window at the bottom of the window that holds view, then dims the background to
     * 0.7.
     */
    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    /**
     * type is 1 for a single draft, 2 for a combined draft and 3 for either bottom control;
     * subInfoId is empty for type 3.
     */
    public interface OnCallBack {
        void onClick(int type, String subInfoId);
    }
}
