/*
 * Shows a bottom popup of tag-style filter lists in one of two modes: timbres split into woman and
 * man lists, or interests. The constructor picks the data out of its untyped argument according to
 * the mode. init then builds the views, and setData creates the flow-layout lists for the active
 * mode and hides the other panel. All adapters receive the same ids set, so their selections
 * collect in one place, and confirming closes the popup and passes those ids to the
 * OnSelectListener.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.show.adapter.MeetPlanetScreenRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FlowLayoutItemDecoration;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.view.FlowLayoutManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetPlanetScreenPopupWind extends PopupWindow implements View.OnClickListener {
    /**
     * Mode values for screenType. setData treats any value other than TYPE_TIMBRE as the interest
     * mode.
     */
    public static final int TYPE_TIMBRE = 1, TYPE_INTEREST = 2;//1：按音色筛选，2：按兴趣筛选
    private RecyclerView rcv_timbre_woman, rcv_timbre_man, rcv_interest;
    private LinearLayout ll_timbre, ll_interest;
    private TextView tv_ok, tv_title;
    private Context context;
    private View contentView;
    private List<Map<String, Object>> woman, man, interests;
    private MeetPlanetScreenRcvAdapter womanAdapter, manAdapter, interestAdapter;
    private OnSelectListener selectListener;
    /**
     * Selected ids shared by every adapter. As a set, it holds each id once, and its array order
     * on confirm follows HashSet iteration, not click order.
     */
    private Set<String> ids = new HashSet<>();
    private int screenType;//1：按音色筛选，2：按兴趣筛选

    public MeetPlanetScreenPopupWind(Context context, Object data, int screenType) {
        super(context);
        this.context = context;
        this.screenType = screenType;
        // TYPE_TIMBRE expects a Map with woman and man lists, and TYPE_INTEREST expects a List.
        // Any other shape leaves the lists null, and the adapters are then built with null data.
        if (screenType == TYPE_TIMBRE) {
            if (data instanceof Map) {
                Map map = (Map) data;
                if (map.get("woman") != null)
                    woman = (List<Map<String, Object>>) map.get("woman");
                if (map.get("man") != null)
                    man = (List<Map<String, Object>>) map.get("man");
            }
        } else if (screenType == TYPE_INTEREST) {
            if (data instanceof List) {
                interests = (List<Map<String, Object>>) data;
            }
        }

        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;
        contentView = inflater.inflate(2131493726, null);
        // initView must run before setData and setListener, which use the views it looks up.
        initView();
        setData();
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height follows the content of whichever panel setData left visible.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        /*设置可以获取焦点*/
        setFocusable(true);
        /*设置弹出窗口动画*/
        setAnimationStyle(2131821342);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        /*关闭弹出窗口后，设置屏幕恢复透明度*/
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
        });
    }

    private void initView() {
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        tv_title = contentView.findViewById(R.id.tv_title);
        rcv_timbre_woman = contentView.findViewById(R.id.rcv_flow_light_woman);
        rcv_timbre_man = contentView.findViewById(R.id.rcv_flow_light_man);
        ll_timbre = contentView.findViewById(R.id.ll_timbre);
        rcv_interest = contentView.findViewById(R.id.rcv_flow_interest);
        ll_interest = contentView.findViewById(R.id.ll_interest);

        rcv_timbre_man.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context, 14F)));
        rcv_timbre_woman.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context, 14F)));
        rcv_interest.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context, 14F)));
        //关闭item刷新动画
        ((SimpleItemAnimator) rcv_timbre_man.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) rcv_timbre_woman.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) rcv_interest.getItemAnimator()).setSupportsChangeAnimations(false);

        //取消
        tv_cancel.setOnClickListener(v -> dismiss());

    }

    private void setData() {
        // Each adapter is created on the first call with the shared ids set; a repeated call only
        // swaps its data through setmData.
        if (screenType == TYPE_TIMBRE) {
            //音色
            if (manAdapter == null) {
                manAdapter = new MeetPlanetScreenRcvAdapter(context, man, ids);
                rcv_timbre_man.setHasFixedSize(true);
                FlowLayoutManager manager = new FlowLayoutManager();
                rcv_timbre_man.setLayoutManager(manager);
                rcv_timbre_man.setAdapter(manAdapter);
            } else {
                manAdapter.setmData(man);
            }
            if (womanAdapter == null) {
                womanAdapter = new MeetPlanetScreenRcvAdapter(context, woman, ids);
                rcv_timbre_woman.setHasFixedSize(true);
                FlowLayoutManager womanManger = new FlowLayoutManager();
                rcv_timbre_woman.setLayoutManager(womanManger);
                rcv_timbre_woman.setAdapter(womanAdapter);

            } else {
                womanAdapter.setmData(woman);
            }
            ll_timbre.setVisibility(View.VISIBLE);
            ll_interest.setVisibility(View.GONE);
            tv_title.setText("按音色筛选（可选两个）");
        } else {
            //兴趣
            if (interestAdapter == null) {
                interestAdapter = new MeetPlanetScreenRcvAdapter(context, interests, ids);
                rcv_interest.setHasFixedSize(true);
                FlowLayoutManager manager = new FlowLayoutManager();
                rcv_interest.setLayoutManager(manager);
                rcv_interest.setAdapter(interestAdapter);
            } else {
                interestAdapter.setmData(interests);
            }
            ll_timbre.setVisibility(View.GONE);
            ll_interest.setVisibility(View.VISIBLE);
            tv_title.setText("按兴趣筛选（可选两个）");
        }
    }

    @Override
    public void onClick(View v) {
        // Only tv_ok is routed here; cancel has its own lambda in initView.
        switch (v.getId()) {
            case R.id.tv_ok:
                // dismiss runs first, so the dismiss listener has already restored window alpha
                // when onSelect receives the ids. With no listener set, the selection is dropped.
                dismiss();
                if (selectListener != null)
                    selectListener.onSelect(ids.toArray(new String[0]));
                break;
        }
    }

    /**
     * 显示弹窗
     *
     * @param anchor 锚点
     */
    public void show(View anchor) {
        // Dims the window to 0.7 alpha; the dismiss listener sets it back to 1.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7F);
    }

    private void setListener() {
        tv_ok.setOnClickListener(this);
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener {

        /**
         * Receives the selected ids as a new array, which is empty when nothing was picked.
         */
        void onSelect(String[] ids);
    }
}
