/*
 * Shows a full-width bottom popup for editing the timbre entries of one role. It loads the
 * available timbres and decorations from the server, lets the user pick a timbre and then a
 * decoration, and appends the combined entry to the list it was given. The constructor builds the
 * views and posts the request at once; the reply reaches the Handler, which fills both grids in
 * setData. Picking a timbre starts mMap and switches to the decoration panel, and picking a
 * decoration completes mMap, checks it for duplicates and adds it to the edit list. Confirming
 * posts a TimbreUpdateEvent with the position and list, and each dismissal posts
 * TimbreSelectFinishEvent(0).
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.event.TimbreSelectFinishEvent;
import com.melnelix.z92waiyu.base.event.TimbreUpdateEvent;
import com.melnelix.z92waiyu.personalCenter.adapter.UserTimbreEdtRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.VideoDetailRulerTimbreDecorateRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.VideoDetailRulerTimbreRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/**
 * 修改角色音色信息
 */
public class MaterialRoleTimbreEdtPopupWind extends PopupWindow implements View.OnClickListener {

    /**
     * SELECT_TIMBERS is the message code for the timbre-list reply. TIMBERS_COUNT is how many
     * entries dataList may hold before a new timbre pick is refused.
     */
    private static final int SELECT_TIMBERS = 1, TIMBERS_COUNT = 2;
    private Context context;
    private LinearLayout ll_timbre, ll_decorate;
    private RecyclerView rcv_timbre, rcv_sound_ray, rcv_decorate;
    private TextView tv_cancel, tv_ok, tv_no_timbre, tv_timbre_name;
    private ImageView iv_remove_timbre;
    private View contentView;
    private PageLoadingView loadingView;//页面加载共用提示框
    private UserTimbreEdtRcvAdapter adapter;
    /**
     * Entry being built: timberId, timberName and color after a timbre pick, then name and
     * bedeckId once a decoration is chosen. A new map is created on each timbre pick, so the next
     * pick does not write into a map already passed to adapter.add.
     */
    private Map<String, Object> mMap;
    private List<Map<String, Object>> dataList;//已添加的音色装饰音列表
    private int position;//编辑项的位置
    private int sex;//音色性别，-1：不限
    private NestedScrollView scrollView;
    /**
     * Holds the first anchor given to show as a weak reference, so a not-logged-in reply can open
     * the login popup there without keeping the view from being collected.
     */
    private WeakReference<View> mAnchorRoot;

    public MaterialRoleTimbreEdtPopupWind(Context context, List dataList, int position) {
        this(context, dataList, position, -1);
    }

    /**
     * sendRequest runs last, after init has built the views the reply will fill. The handler field
     * is already set here because field initializers run before the constructor body.
     */
    public MaterialRoleTimbreEdtPopupWind(Context context, List dataList, int position, int sex) {
        super(context);
        this.context = context;
        this.sex = sex;
        this.dataList = dataList;
        this.position = position;
        init();
        sendRequest();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;
        contentView = inflater.inflate(2131493732, null);
        initView(contentView);
        // setListener must follow initView, because it registers the reload callback on the
        // loadingView that initView creates.
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves room above the popup: screen height minus 44dp minus the status bar. For example,
        // 2000px minus 132px (44dp at density 3) minus a 72px status bar gives 1796px.
        setHeight(ScreenUtils.getScreenHeight() - DensityUtil.dip2px(context, 44F) - DensityUtil.getStatusBarHeight(context));
        setOutsideTouchable(true);

        /*设置可以获取焦点*/
        setFocusable(true);
        /*设置弹出框可触摸*/
        setTouchable(true);
        /*设置弹出窗口动画*/
        setAnimationStyle(2131821342);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        /*关闭弹出窗口后，设置屏幕恢复透明度*/
        setOnDismissListener(() -> {
            // Runs on every dismissal, whether from cancel, confirm, a touch outside or setData
            // when a list is missing. It restores full window alpha, removes the loading overlay
            // if it is still present, and announces that selection has ended.
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            stopPageLoading();
            //通知音色选择已结束
            EventBusUtils.sendEvent(new TimbreSelectFinishEvent(0));
        });
    }

    private void initView(View view) {
        rcv_timbre = view.findViewById(R.id.rcv_timbre);
        rcv_sound_ray = view.findViewById(R.id.rcv_sound_ray);
        rcv_decorate = view.findViewById(R.id.rcv_timbre_decorate);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok = view.findViewById(R.id.tv_ok);
        tv_no_timbre = view.findViewById(R.id.tv_no_timbre);
        scrollView = view.findViewById(R.id.scroll_view);
        ll_timbre = view.findViewById(R.id.ll_timbre);
        ll_decorate = view.findViewById(R.id.ll_decorate);
        tv_timbre_name = view.findViewById(R.id.tv_timbre_name);
        iv_remove_timbre = view.findViewById(R.id.iv_remove_timbre);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("请选择您想添加的音色类型（最多添加2个）");
        loadingView = new PageLoadingView(context);
        // The loading overlay goes on top of the frame layout immediately because the request
        // starts in the constructor; stopPageLoading removes it later.
        loadingView.startLoading();
        FrameLayout layout = view.findViewById(R.id.frame_layout);
        layout.addView(loadingView);
        setAdapter();
        // Chooses between the empty hint and the list according to whether dataList has entries at
        // construction time.
        showViewState(true);
    }

    /**
     * 获取音色列表
     */
    private void sendRequest() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            // sex is sent only when it is not -1, so the four-argument default used by the short
            // constructor requests an unfiltered list.
            if (sex != -1)//-1时不按性别筛选
                response.put("sex", sex);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply is delivered to handler with what = SELECT_TIMBERS. An exception while
            // building the request is only printed, which leaves the loading overlay shown.
            HttpUtil.sendPostEncode(response.build(), "https://api.app.example/api/app/vshow/v2/selectTimbers",
                    handler, SELECT_TIMBERS, true, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        rcv_sound_ray.setHasFixedSize(true);
        rcv_sound_ray.setLayoutManager(new LinearLayoutManager(context));
        rcv_sound_ray.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(context, 29F), true));
        // The adapter shows dataList itself, the same list this popup later sends in
        // TimbreUpdateEvent. Removing an item refreshes the empty hint and enables tv_ok.
        adapter = new UserTimbreEdtRcvAdapter(context, dataList);
        adapter.setRemoveListener(item -> showViewState(false));
        rcv_sound_ray.setAdapter(adapter);
    }

    /**
     * handle message
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // SELECT_TIMBERS carries the reply text in obj. Code 0 shows a toast and re-enables
            // tv_ok. Code -1 hands the failure code in arg1 to NetRequestFailManager together with
            // the loading view.
            switch (msg.what) {
                case SELECT_TIMBERS:
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(2131755843);
                    tv_ok.setEnabled(true);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * 解析数据
     *
     * @param data 数据
     */
    private void setData(String data) {
        ApiResponse response = new ApiResponse(data);

        // Only a success code fills the grids, and it needs both timbers and bedecks. If either is
        // missing the popup closes, and the dismiss listener then stops the loading view in place
        // of the final stopPageLoading call.
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List list = (List) response.get("timbers");
            List bedecks = (List) response.get("bedecks");
            if (list == null || bedecks == null) {
                ToastUtil.showToast("数据加载失败，请稍后重试！");
                dismiss();
                return;
            }

            VideoDetailRulerTimbreRcvAdapter adapter = new VideoDetailRulerTimbreRcvAdapter(context, list);
            adapter.setTimbreListener((timberId, timberName, color) -> {
                // Refuses a new timbre once dataList holds TIMBERS_COUNT entries. For example,
                // with two entries already added, a third pick only shows a toast.
                if (dataList.size() >= TIMBERS_COUNT) {
                    ToastUtil.showToast("只能选择" + TIMBERS_COUNT + "个音色");
                    return;
                }
                mMap = new HashMap<>();
                mMap.put("timberId", timberId);
                mMap.put("timberName", timberName);
                mMap.put("color", color);
                tv_timbre_name.setText(String.format("[？？] %s", timberName));
                // color must be a string that Color.parseColor accepts; an unparsable value throws
                // IllegalArgumentException here.
                tv_timbre_name.setBackgroundColor(Color.parseColor(color));
                // false hides the timbre grid and shows the decoration grid, so the user picks a
                // decoration next.
                showSelectViewState(false);
                scrollView.scrollTo(0, 0);
            });

            rcv_timbre.setHasFixedSize(true);
            // Overriding isAutoMeasureEnabled lets the grid size itself to all its rows inside the
            // scroll view. Timbres use 4 columns and decorations use 5, both spaced 14dp.
            rcv_timbre.setLayoutManager(new GridLayoutManager(context, 4) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            });
            rcv_timbre.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dip2px(context, 14F), false, true));
            rcv_timbre.setAdapter(adapter);

            VideoDetailRulerTimbreDecorateRcvAdapter decorateAdapter = new VideoDetailRulerTimbreDecorateRcvAdapter(context, bedecks);
            decorateAdapter.setClickListener((bedeckId, bedeckName, originTimbreId) -> {
                //检查是否已有相同音色和装饰音
                String timbreId = mMap.get("timberId") == null ? "" : mMap.get("timberId").toString();
                String timbreName = mMap.get("timberName") == null ? "" : mMap.get("timberName").toString();
                for (Map map : dataList) {
                    String timberId = map.get("timberId") == null ? "-1" : map.get("timberId").toString();
                    String id = map.get("bedeckId") == null ? "-1" : map.get("bedeckId").toString();
                    if (timberId.equals(timbreId)&&id.equals(bedeckId)){
                        ToastUtil.showToast("已存在同样的音色!");
                        return;
                    }
                }
                // name gets the bracketed form, and timberName is overwritten with the joined
                // form. For example, decoration A and timbre B give name "[A] B" and timberName
                // "AB".
                mMap.put("name", "[" + bedeckName + "] " + timbreName);
                mMap.put("timberName", String.format("%s%s", bedeckName, timbreName));
                mMap.put("bedeckId", bedeckId);
                // this.adapter is the edit-list field; the local adapter in setData is the timbre
                // grid. After the add, tv_ok is enabled and the timbre panel is shown again.
                this.adapter.add(mMap);
                showViewState(false);
                showSelectViewState(true);
                scrollView.scrollTo(0, 0);
            });

            rcv_decorate.setHasFixedSize(true);
            rcv_decorate.setLayoutManager(new GridLayoutManager(context, 5) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            });
            rcv_decorate.addItemDecoration(new GridSpacingItemDecoration(5, DensityUtil.dip2px(context, 14F), false, true));
            rcv_decorate.setAdapter(decorateAdapter);
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            //未登录
            if (mAnchorRoot != null && mAnchorRoot.get() != null) {
                new LoginPopupWindow(context).show(mAnchorRoot.get());
            }
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
        // Runs for success and for non-login failure codes alike, removing the loading overlay
        // once the reply has been handled.
        stopPageLoading();
    }

    private void setEdtRuleData() {
        tv_ok.setEnabled(true);
        //发送更新后的音色数据
        EventBusUtils.sendEvent(new TimbreUpdateEvent(position, dataList));
        dismiss();
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        iv_remove_timbre.setOnClickListener(this);
        tv_ok.setEnabled(true);
        tv_ok.setOnClickListener(this);
        // Net result: tv_ok starts disabled. It is enabled only by showViewState(false) after an
        // add or remove, or by handler code 0.
        tv_ok.setEnabled(false);
        // Retrying from the loading view repeats the same request with the same sex filter.
        loadingView.setOnReLoadClickListener(() -> sendRequest());
    }

    /**
     * 显示要展示的布局
     *
     * @param isEnabled true:显示音色选择布局；false:显示装饰音选择布局
     */
    private void showSelectViewState(boolean isEnabled) {
        if (isEnabled) {
            ll_timbre.setVisibility(View.VISIBLE);
            ll_decorate.setVisibility(View.GONE);
        } else {
            ll_timbre.setVisibility(View.GONE);
            ll_decorate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化音色展示的布局状态
     *
     * @param init true:执行初始化操作;
     */
    private void showViewState(boolean init) {
        // Only non-initial calls enable tv_ok; the initial call from initView just sets the
        // empty-state views.
        if (!init) {
            tv_ok.setEnabled(true);
        }
        if (dataList.isEmpty()) {
            tv_no_timbre.setVisibility(View.VISIBLE);
            rcv_sound_ray.setVisibility(View.GONE);
        } else {
            tv_no_timbre.setVisibility(View.GONE);
            rcv_sound_ray.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止加载（列表页面）
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // The null check lets this run more than once: setData and the dismiss listener both call
        // it, and only the first call removes the overlay and clears loadingView.
        if (loadingView != null && contentView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = contentView.findViewById(R.id.frame_layout);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                setEdtRuleData();
                break;
            case R.id.iv_remove_timbre:
                // Clears the pending timbre's map and returns to the timbre grid.
                mMap.clear();
                showSelectViewState(true);
                break;
        }
    }

    /**
     * 显示弹窗
     *
     * @param anchor 锚点
     */
    public void show(View anchor) {
        // Only the first anchor is kept, and later calls reuse it for the login popup. The window
        // is dimmed to 0.7 alpha until the dismiss listener restores it to 1.
        if (mAnchorRoot == null) {
            mAnchorRoot = new WeakReference<>(anchor);
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7F);
    }
}
