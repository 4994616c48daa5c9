/*
 * Lets the user build a list of up to three timbres, each a timbre plus a decoration, and save it
 * to the server. The constructor deep-copies the incoming list into dataList, which is edited, and
 * copyList, which is kept to detect changes. It also fires a request for the available timbres and
 * decorations at once. Replies come back through a Handler keyed by request code: setData fills
 * the two pick grids, and setEdtRuleData handles the save result. Picking is a two-step flow: a
 * timbre tap fills mMap, then a decoration tap completes the entry and appends it. The OK button
 * confirms and submits the list.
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

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.TimbreUpdateEvent;
import com.melnelix.z92waiyu.personalCenter.adapter.UserTimbreEdtRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.VideoDetailRulerTimbreDecorateRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.VideoDetailRulerTimbreRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

/**
 * 用户设置标尺和音色界面
 */

public class UserTimbreEdtPopupWind extends PopupWindow implements View.OnClickListener {

    /**
     * Handler message codes: each is passed to HttpUtil so that its reply is routed back to the
     * matching branch in handleMessage.
     */
    private static final int SELECT_TIMBERS = 1;
    private static final int SAVE_USER_TIMBER = 2;
    private PageLoadingView loadingView;
    private UserTimbreEdtRcvAdapter adapter;
    /**
     * The entry being built: a timbre tap creates it with id, name and colour, and a decoration
     * tap completes it and appends it to the list.
     */
    private Map<String, Object> mMap;
    private Context context;
    /**
     * dataList is the working list handed to the list adapter; copyList is the starting snapshot
     * that the OK handler compares it against.
     */
    private List<Map<String, Object>> dataList;
    private List<Map<String, Object>> copyList;
    private NestedScrollView scrollView;
    private View contentView;
    private LinearLayout ll_timbre, ll_decorate;
    private ImageView iv_remove_timbre;
    private RecyclerView rcv_timbre, rcv_sound_ray, rcv_decorate;
    private TextView tv_cancel, tv_ok, tv_no_timbre, tv_timbre_name;
    /**
     * Weakly held anchor, used only to position the login popup when a reply asks for login.
     */
    private WeakReference<View> mAnchorRoot;

    public UserTimbreEdtPopupWind(Context context, List<Map<String, Object>> timbersList) {
        super(context);
        this.context = context;
        // Deep copies keep edits from reaching the caller's list and keep the snapshot from
        // changing along with dataList.
        try {
            if (timbersList == null) {
                dataList = new ArrayList<>();
            } else {
                dataList = GeneralUtils.deepCopy(timbersList);
            }
            copyList = GeneralUtils.deepCopy(dataList);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        init();
        // The options request starts as soon as the popup is built, before show() is called; the
        // loading view covers the content until the reply arrives.
        sendRequest();
    }

    private void init() {
        LayoutInflater inflaterService = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflaterService == null) {
            return;
        }
        contentView = inflaterService.inflate(R.layout.user_timbre_edt_pop_wind, null);
        initView(contentView);
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the screen height minus a 44 dp bar and the status bar, e.g. 2340 px minus 132
        // px (44 dp at density 3) minus 72 px gives 2136 px.
        int sh = ScreenUtils.getScreenHeight() - DensityUtil.dip2px(context, 44) - DensityUtil.getStatusBarHeight(context);
        setHeight(sh);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.BottomShowPopAnim);
        setBackgroundDrawable(new ColorDrawable(0));
        // Dismissing restores full opacity and removes the loading view, even if the options
        // request never answered.
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            // 停止页面加载
            stopPageLoading();
        });
    }

    private void initView(View contentView) {
        rcv_timbre = contentView.findViewById(R.id.rcv_timbre);
        rcv_sound_ray = contentView.findViewById(R.id.rcv_sound_ray);
        rcv_decorate = contentView.findViewById(R.id.rcv_decorate);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        tv_no_timbre = contentView.findViewById(R.id.tv_no_timbre);
        scrollView = contentView.findViewById(R.id.scrollView);
        ll_timbre = contentView.findViewById(R.id.ll_timbre);
        ll_decorate = contentView.findViewById(R.id.ll_decorate);
        tv_timbre_name = contentView.findViewById(R.id.tv_timbre_name);
        iv_remove_timbre = contentView.findViewById(R.id.iv_remove_timbre);
        // loading
        loadingView = new PageLoadingView(context);
        // The spinner is added over fl_content and stays there until stopPageLoading removes it.
        loadingView.startLoading();
        FrameLayout fl_content = contentView.findViewById(R.id.fl_content);
        fl_content.addView(loadingView);
        // 设置适配器
        setAdapter();
        // Passing true only toggles between the empty hint and the list; the OK button is left as
        // it was.
        showViewState(true);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -1 is a failed request and 0 a timeout; on a timeout the OK button is re-enabled
            // because a save may have disabled it.
            switch (msg.what) {
                case SELECT_TIMBERS:
                    setData(msg.obj.toString());
                    break;
                case SAVE_USER_TIMBER:
                    setEdtRuleData(msg.obj.toString());
                    break;
                case -1:
                    // 网络请求失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.time_out_to_request);
                    tv_ok.setEnabled(true);
                    break;
            }
        }
    };

    // 发送设置标尺请求
    private void sendEdtTimbreRequest() {
        try {
            ApiResponse response = new ApiResponse();
            response.putParam("token", SettingUtil.getUserToken());
            response.putParam("currentTime", GlobalUtil.getCurrentTime());
            List<Map<String, String>> timberList = new ArrayList<>();
            // Only the timbre and decoration ids are sent; a missing id is sent as an empty
            // string.
            for (Map<String, Object> objectMap : dataList) {
                Map<String, String> timberMap = new HashMap<>();
                String timberId = objectMap.get("timberId") == null ? "" : objectMap.get("timberId").toString();
                timberMap.put("timberId", timberId);
                String bedeckId = objectMap.get("bedeckId") == null ? "" : objectMap.get("bedeckId").toString();
                timberMap.put("bedeckId", bedeckId);
                timberList.add(timberMap);
            }
            // An empty list is not attached, so clearing every entry sends only the token and
            // time.
            if (!timberList.isEmpty()) {
                response.putList(timberList);
            }
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.app.example/api/app/v2/user/saveUserTimber",
                    handler, SAVE_USER_TIMBER, GeneralUtils.getTagByContext(context));
            ToastUtil.showLongToast("正在后台请求...");
            // OK stays disabled until setEdtRuleData or the timeout branch re-enables it, which
            // blocks a duplicate save while one is pending.
            tv_ok.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送请求
    private void sendRequest() {
        try {
            ApiResponse response = new ApiResponse();
            response.putParam("token", SettingUtil.getUserToken());
            response.putParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.app.example/api/app/vshow/v2/selectTimbers",
                    handler, SELECT_TIMBERS, true, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置适配器
    private void setAdapter() {
        rcv_sound_ray.setHasFixedSize(true);
        rcv_sound_ray.setLayoutManager(new LinearLayoutManager(context));
        rcv_sound_ray.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(context, 29), true));
        adapter = new UserTimbreEdtRcvAdapter(context, dataList);
        // Removing a row passes false, which enables OK and may show the empty hint when the last
        // row is gone.
        adapter.setRemoveListener(removed -> showViewState(false));
        rcv_sound_ray.setAdapter(adapter);
    }

    // 处理标尺列表,饰品列表响应
    private void setData(String dataStr) {
        ApiResponse response = new ApiResponse(dataStr);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // Both lists must be present; if either is missing the popup shows a toast and closes
            // without building either grid.
            List<Map<String, Object>> timbreList = (List<Map<String, Object>>) response.get("timbers");
            List<Map<String, Object>> decorateList = (List<Map<String, Object>>) response.get("bedecks");
            if (timbreList == null || decorateList == null) {
                ToastUtil.showToast("数据加载失败，请稍后重试！");
                dismiss();
                return;
            } else {
                // 音色列表
                VideoDetailRulerTimbreRcvAdapter timbreAdapter = new VideoDetailRulerTimbreRcvAdapter(context, timbreList);
                // A timbre tap only starts an entry: it records the choice in mMap, shows it in
                // tv_timbre_name and switches to the decoration section.
                timbreAdapter.setTimbreListener((timberId, timberName, color) -> {
                    // 最多设置三个
                    if (dataList.size() >= 3) {
                        ToastUtil.showToast("已达到上限三个!");
                        return;
                    }
                    // 存储标尺数据
                    mMap = new HashMap<>();
                    mMap.put("timberId", timberId);
                    mMap.put("timberName", timberName);
                    mMap.put("color", color);
                    // 设置当前文本和点击颜色
                    tv_timbre_name.setText(String.format("[？？] %s", timberName));
                    tv_timbre_name.setBackgroundColor(Color.parseColor(color));
                    showSelectViewState(false);
                    scrollView.scrollTo(0, 0);
                });
                rcv_timbre.setHasFixedSize(true);
                rcv_timbre.setLayoutManager(new GridLayoutManager(context, 4) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                rcv_timbre.addItemDecoration(new GridSpacingItemDecoration(4,
                        DensityUtil.dip2px(context, 14), false, true));
                rcv_timbre.setAdapter(timbreAdapter);
                // 饰品列表
                VideoDetailRulerTimbreDecorateRcvAdapter decorateAdapter = new VideoDetailRulerTimbreDecorateRcvAdapter(context, decorateList);
                decorateAdapter.setClickListener((bedeckId, stickerName, position) -> {
                    // The pending timbre is read from mMap, with a missing id or name read as an
                    // empty string.
                    String timberId = mMap.get("timberId") == null ? "" : mMap.get("timberId").toString();
                    String timberName = mMap.get("timberName") == null ? "" : mMap.get("timberName").toString();
                    boolean isRepeat = false;
                    for (Map<String, Object> objectMap : dataList) {
                        // Missing ids in existing entries become "-1", so they never match the
                        // pending entry's ids. An entry counts as a repeat only when both the
                        // timbre id and the decoration id match.
                        String timberIdStr = objectMap.get("timberId") == null ? "-1" : objectMap.get("timberId").toString();
                        String bedeckIdStr = objectMap.get("bedeckId") == null ? "-1" : objectMap.get("bedeckId").toString();
                        //如果音色id等于音色id 而且饰品id等于饰品id时 则是重复记录
                        if (timberIdStr.equals(timberId) && bedeckIdStr.equals(bedeckId)) {
                            isRepeat = true;
                            break;
                        }
                    }
                    if (isRepeat) {
                        ToastUtil.showToast("已存在同样的音色!");
                        return;
                    }
                    // Name is used for display and timberName is overwritten with the two names
                    // joined, e.g. decoration "Hat" on timbre "Bass" gives name "[Hat] Bass" and
                    // timberName "HatBass".
                    mMap.put("name", "[" + stickerName + "] " + timberName);
                    mMap.put("timberName", String.format("%s%s", stickerName, timberName));  // 合并饰品名和音色名
                    mMap.put("bedeckId", bedeckId);
                    // The map itself is appended, then the view returns to the timbre grid and
                    // scrolls to the top so the new row is visible.
                    adapter.add(mMap);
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
                rcv_decorate.addItemDecoration(new GridSpacingItemDecoration(5,
                        DensityUtil.dip2px(context, 14), false, true));
                rcv_decorate.setAdapter(decorateAdapter);
            }
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            if (mAnchorRoot != null && mAnchorRoot.get() != null) {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
                loginPopupWindow.show(mAnchorRoot.get());
            }
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
        // The loading view is removed whatever the reply code was, after success, the login prompt
        // or an error toast.
        stopPageLoading();
    }

    // 处理标尺设置响应
    private void setEdtRuleData(String dataStr) {
        // Re-enabling OK first allows another attempt after a failure or a login prompt.
        tv_ok.setEnabled(true);
        ApiResponse response = new ApiResponse(dataStr);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            ToastUtil.showLongToast(dataList.isEmpty() ? "重置成功!" : "设置成功!");
            // On success the current list is posted to EventBus subscribers before the popup
            // closes; an empty list is reported as a reset.
            EventBus.getDefault().post(new TimbreUpdateEvent(dataList));
            dismiss();
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            if (mAnchorRoot != null && mAnchorRoot.get() != null) {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context, true);
                loginPopupWindow.show(mAnchorRoot.get());
            }
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        iv_remove_timbre.setOnClickListener(this);
        // The button ends up disabled, so OK only works after an entry is added or removed, via
        // showViewState(false).
        tv_ok.setEnabled(true);
        tv_ok.setOnClickListener(this);
        tv_ok.setEnabled(false);
        loadingView.setOnReLoadClickListener(this::sendRequest);
    }

    /**
     * True shows the timbre section, ready for a new entry, and false shows the decoration section
     * for the timbre just picked.
     */
    private void showSelectViewState(boolean selected) {
        if (selected) {
            ll_timbre.setVisibility(View.VISIBLE);
            ll_decorate.setVisibility(View.GONE);
        } else {
            ll_timbre.setVisibility(View.GONE);
            ll_decorate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False marks an edit and enables OK; either way the empty hint or the list is shown depending
     * on whether dataList has entries.
     */
    private void showViewState(boolean select) {
        if (!select) {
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

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // After the first call loadingView is null, so later calls, such as the one on dismiss, do
        // nothing.
        if (loadingView != null) {
            if (contentView == null) {
                return;
            }
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_content = contentView.findViewById(R.id.fl_content);
            fl_content.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_remove_timbre:
                // Clearing the pending timbre and returning to the timbre section cancels a
                // half-built entry.
                mMap.clear();
                showSelectViewState(true);
                break;
            case R.id.tv_ok:
                // The no-change test runs only when the snapshot had entries and the sizes match.
                // It counts matching id pairs across both lists, e.g. snapshot [(1,A),(2,B)]
                // against [(2,B),(1,A)] gives 2 matches, so nothing is sent. Replacing one entry
                // with (3,C) gives 1 match, and the flow goes on.
                if (copyList != null && !copyList.isEmpty() && dataList.size() == copyList.size()) {
                    // 已经设置的标尺集合变化前后是否一致
                    int sameNum = 0;
                    for (Map<String, Object> objectMap : dataList) {
                        String timberId = objectMap.get("timberId") == null ? "-1" : objectMap.get("timberId").toString();
                        String bedeckId = objectMap.get("bedeckId") == null ? "-1" : objectMap.get("bedeckId").toString();
                        for (Map<String, Object> copyMap : copyList) {
                            String copyTimberId = copyMap.get("timberId") == null ? "-1" : copyMap.get("timberId").toString();
                            String copyBedeckId = copyMap.get("bedeckId") == null ? "-1" : copyMap.get("bedeckId").toString();
                            if (timberId.equals(copyTimberId) && bedeckId.equals(copyBedeckId)) {
                                sameNum = sameNum + 1;
                            }
                        }
                    }
                    if (sameNum == copyList.size()) {
                        ToastUtil.showToast("选择并没有变化!");
                        return;
                    }
                }
                // An empty list with an empty snapshot means nothing was ever chosen, so only a
                // prompt is shown. If the snapshot had entries, clearing them all is confirmed and
                // sent as a reset.
                if (dataList.isEmpty()) {
                    if (copyList != null && copyList.isEmpty()) {
                        ToastUtil.showToast("请先选择音色!");
                    } else {
                        String message = dataList.isEmpty() ? "当前未选择有音色，确定提交？" : "确定提交当前修改？";
                        GeneralUtils.showToastDialog(context, "", message, "取消", "提交",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    sendEdtTimbreRequest();
                                });
                    }
                } else {
                    // Here dataList has entries, so the dialog always asks to confirm the changes
                    // before sendEdtTimbreRequest runs.
                    String message = dataList.isEmpty() ? "当前未选择有音色，确定提交？" : "确定提交当前修改？";
                    GeneralUtils.showToastDialog(context, "", message, "取消", "提交",
                            (dialog, which) -> {
                                dialog.dismiss();
                                sendEdtTimbreRequest();
                            });
                }
                break;
        }
    }

    /**
     * 显示窗口
     */
    public void show(View anchorRoot) {
        // Only the first anchor is kept; later calls still show at the new anchor, but login
        // prompts use the first one.
        if (mAnchorRoot == null) {
            mAnchorRoot = new WeakReference<>(anchorRoot);
        }
        showAtLocation(anchorRoot, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }
}
