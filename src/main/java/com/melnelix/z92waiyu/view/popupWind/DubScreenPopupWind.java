/*
 * Offers three three-column grids of filter options in a bottom sheet: sex, dub type and omission.
 * initView builds each grid's option list, gives each grid a DubSelectRcvAdapter, and sets a
 * listener on it. That listener dismisses the window and posts a DubSelectEvent on the default
 * EventBus. The event carries the stored userId, the tapped option's id and type, and the grid's
 * index (0, 1 or 2). Subscribers receive the choice through this event, not through a callback on
 * this class. show dims the background to 0.7, and dismissal restores it.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.DubSelectEvent;
import com.melnelix.z92waiyu.show.adapter.DubSelectRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import listener.DubButtonClickListener;

public class DubScreenPopupWind extends PopupWindow {

    private Context context;
    private View contentView;
    /**
     * The dub type options, handed as they are to the second grid's adapter.
     */
    private List list;
    /**
     * Passed unchanged into every posted DubSelectEvent.
     */
    private String userId;

    public DubScreenPopupWind(Context context, List list, String userId) {
        super(context);
        this.context = context;
        this.list = list;
        this.userId = userId;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        contentView = inflater.inflate(R.layout.popup_window_dub_screen, null);
        initView();

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.anim_slide_in_bottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1.0f));
    }

    private void initView() {
        RecyclerView rv_screen_1 = contentView.findViewById(R.id.rv_screen_1);
        RecyclerView rv_screen_2 = contentView.findViewById(R.id.rv_screen_2);
        RecyclerView rv_screen_3 = contentView.findViewById(R.id.rv_screen_3);

        // Each grid needs its own layout manager, because a LayoutManager can belong to only one
        // RecyclerView. Auto measure lets the grid size to its rows inside the wrap-content
        // window.
        GridLayoutManager sexLayoutManager = new GridLayoutManager(context, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        sexLayoutManager.setRecycleChildrenOnDetach(true);
        sexLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        GridLayoutManager dubTypeLayoutManager = new GridLayoutManager(context, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        dubTypeLayoutManager.setRecycleChildrenOnDetach(true);
        dubTypeLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        GridLayoutManager omitsLayoutManager = new GridLayoutManager(context, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        omitsLayoutManager.setRecycleChildrenOnDetach(true);
        omitsLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        // All three grids get the same decoration: 3 columns, matching the layout managers, and
        // 19dp spacing converted by dip2px.
        rv_screen_1.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(context, 19), true, false));
        rv_screen_2.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(context, 19), true, false));
        rv_screen_3.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(context, 19), true, false));
        rv_screen_1.setLayoutManager(sexLayoutManager);
        rv_screen_2.setLayoutManager(dubTypeLayoutManager);
        rv_screen_3.setLayoutManager(omitsLayoutManager);

        String[] names = context.getResources().getStringArray(R.array.sex_types);
        List<Map<String, Object>> sexList = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];

            Map<String, Object> map = new HashMap<>();
            map.put("typeName", name);
            // typeId is the array index as a string: the entry at index 2 gets "2" and the man
            // icon. Index 0, and any index above 3, gets no icon entry.
            map.put("typeId", String.valueOf(i));
            if (i == 1) {
                map.put("icon", R.drawable.dub_sex_select_woman);
            } else if (i == 2) {
                map.put("icon", R.drawable.dub_sex_select_man);
            } else if (i == 3) {
                map.put("icon", R.drawable.dub_sex_select_child);
            }
            sexList.add(map);
        }

        DubSelectRcvAdapter sexAdapter = new DubSelectRcvAdapter(context, sexList);
        sexAdapter.setListener((dubId, type) -> {
            dismiss();
            // The last argument 0 marks the sex grid; the dub type grid posts 1 and the omission
            // grid posts 2.
            EventBus.getDefault().post(new DubSelectEvent(userId, dubId, type, 0));
        });

        DubSelectRcvAdapter dubTypeAdapter = new DubSelectRcvAdapter(context, list);
        dubTypeAdapter.setListener((dubId, type) -> {
            dismiss();
            EventBus.getDefault().post(new DubSelectEvent(userId, dubId, type, 1));
        });

        String[] omits = context.getResources().getStringArray(R.array.dub_omissions_types);
        List<Map<String, Object>> omitsList = new ArrayList<>();
        for (int i = 0; i < omits.length; i++) {
            String name = omits[i];

            Map<String, Object> map = new HashMap<>();
            map.put("typeName", name);
            // The omission maps use the same typeName and typeId keys as the sex maps, without an
            // icon.
            map.put("typeId", String.valueOf(i));
            omitsList.add(map);
        }

        DubSelectRcvAdapter omitsAdapter = new DubSelectRcvAdapter(context, omitsList);
        omitsAdapter.setListener(new DubButtonClickListener() {
            @Override
            public void onClick(String dubId, int type) {
                dismiss();
                // Dismisses before posting, as the other two grids do.
                EventBus.getDefault().post(new DubSelectEvent(userId, dubId, type, 2));
            }
        });

        rv_screen_1.setAdapter(sexAdapter);
        rv_screen_2.setAdapter(dubTypeAdapter);
        rv_screen_3.setAdapter(omitsAdapter);

        // Cancel only dismisses the window; no event is posted.
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
    }

    /**
     * Anchors the window at the bottom of the window that holds view, then dims the background to
     * 0.7.
     */
    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }
}
