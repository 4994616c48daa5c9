/*
 * Shows a full-screen bottom popup for renaming a dubbing rule and picking up to two timbres, each
 * paired with a decoration (bedeck). The constructor inflates the views and posts a timbre-list
 * request filtered by the rule's sex; the main-thread handler hands the reply to setData, which
 * fills two grids whose click callbacks drive a step machine in viewState and showViewState. Picks
 * are stored in map1 and map2 and read again by setSubmitBtnState and sendEdtRuleRequest.
 * Submitting asks for confirmation, posts the name plus the timbre/decoration pairs, and dismisses
 * on success.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.adapter.VideoDetailRulerTimbreDecorateRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.VideoDetailRulerTimbreRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/**
 * Describe: 配音规则修改弹框
 */
public class VideoRuleTimbreEdtPopupWind extends PopupWindow implements View.OnClickListener {
    /**
     * Inflated root; stopPageLoading looks up the loading container through it, so it must be set
     * before loading is stopped.
     */
    private View contentView;

    private TextView tv_cancel;
    private TextView tv_ok;

    private EditText edt_rule_name;

    private TextView tv_timbre_decorate_1;
    private TextView tv_timbre_name_1;
    private ImageView iv_remove_timbre_1;
    private LinearLayout ll_timbre_decorate_1;
    private LinearLayout ll_timbre_1;

    private TextView tv_timbre_decorate_2;
    private TextView tv_timbre_name_2;
    private ImageView iv_remove_timbre_2;
    private LinearLayout ll_timbre_decorate_2;
    private LinearLayout ll_timbre_2;

    private TextView tv_timbre_select;
    private LinearLayout ll_timbre_select;
    private RecyclerView rcv_timbre;

    private RecyclerView rcv_decorate;

    private PageLoadingView loadingView;

    /**
     * Current selection step, 0 to 6, as laid out in showViewState; both grid callbacks and the
     * remove buttons branch on it, and it starts at 0.
     */
    private int viewState;

    /**
     * Message "what" codes for the two requests; they must stay distinct from -1 and 0, which the
     * handler treats as failures.
     */
    private static final int SELECT_TIMBERS = 1;

    private static  final  int RULE_NAME_MODIFY=2;
    /**
     * Selection slots for timbre 1 and timbre 2, keyed timberId, timberName, color, bedeckId and
     * bedeck; an empty map means that slot has no pick.
     */
    private Map<String, String> map1;
    private Map<String, String> map2;

    private Context context;

    private String videoId;
    private String ruleId;
    private String ruleSex;
    /**
     * When true, the submit button may be enabled with no timbre chosen at all, as long as the
     * name is not blank.
     */
    private boolean isCanNotTimbre;

    /**
     * Held weakly so the popup does not keep the underlying screen alive; vm_up forwards its
     * touches to this view.
     */
    private WeakReference<View> mAnchorRoot;

    /**
     * init must run before sendRequest because the reply handler and reload listener use the views
     * it binds; the handler field is already set up by the time this body runs.
     */
    public VideoRuleTimbreEdtPopupWind(Context context, String videoId, String ruleId, String ruleSex, boolean isCanNotTimbre, View view) {
        super(context);
        this.context = context;
        this.videoId = videoId;
        this.ruleId = ruleId;
        this.ruleSex = ruleSex;
        this.isCanNotTimbre = isCanNotTimbre;
        mAnchorRoot = new WeakReference<>(view);
        init();
        sendRequest();
    }

    /**
     * Does all setup only when the inflater service is returned; the dismiss listener also
     * releases the loading view.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            contentView = inflater.inflate(R.layout.view_popup_window_video_rule_timbre_edt, null);

            initView(contentView);
            setListener();

            setContentView(contentView);

            // Both sizes match the parent, so the popup covers the whole screen and the
            // upper strip is handled by vm_up.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            // A focusable popup is needed for edt_rule_name to receive keyboard input.
            setFocusable(true);
            setTouchable(true);

            setAnimationStyle(R.style.BottomPopWindowAnim);
            // A non-null transparent background lets outside touches and back presses dismiss the
            // popup.
            setBackgroundDrawable(new ColorDrawable(0));
            setOnDismissListener(() -> stopPageLoading());

            map1 = new HashMap<>();
            map2 = new HashMap<>();
        }
    }

    private void initView(View view) {
        edt_rule_name = view.findViewById(R.id.edt_rule_name);

        tv_timbre_decorate_1 = view.findViewById(R.id.tv_timbre_decorate_1);
        ll_timbre_decorate_1 = view.findViewById(R.id.ll_timbre_decorate_1);
        tv_timbre_name_1 = view.findViewById(R.id.tv_timbre_name_1);
        iv_remove_timbre_1 = view.findViewById(R.id.iv_remove_timbre_1);
        ll_timbre_1 = view.findViewById(R.id.ll_timbre_1);

        tv_timbre_decorate_2 = view.findViewById(R.id.tv_timbre_decorate_2);
        ll_timbre_decorate_2 = view.findViewById(R.id.ll_timbre_decorate_2);
        tv_timbre_name_2 = view.findViewById(R.id.tv_timbre_name_2);
        iv_remove_timbre_2 = view.findViewById(R.id.iv_remove_timbre_2);
        ll_timbre_2 = view.findViewById(R.id.ll_timbre_2);

        tv_timbre_select = view.findViewById(R.id.tv_timbre_select);
        ll_timbre_select = view.findViewById(R.id.ll_timbre_select);
        rcv_timbre = view.findViewById(R.id.rcv_timbre);

        rcv_decorate = view.findViewById(R.id.rcv_decorate);

        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok = view.findViewById(R.id.tv_ok);

        tv_ok.setEnabled(true);

        View vm_up = view.findViewById(R.id.vm_up);
        // Sizes the top strip as a 16:9 area of the screen width minus the status bar; e.g. width
        // 1080 gives 1080/16 = 67 (integer division), times 9 = 603, minus a 72 px status bar =
        // 531 px.
        LayoutUtils.setLayoutHeight(vm_up, ScreenUtils.getScreenWidth() / 16 * 9 - DensityUtil.getStatusBarHeight(context));
        // Touches on the top strip go to the anchor view, so the screen behind stays usable; if
        // that view has been collected, the popup closes and consumes the touch.
        vm_up.setOnTouchListener((v, event) -> {
            View anchorRoot = mAnchorRoot.get();
            if (anchorRoot == null) {
                dismiss();
                return true;
            } else {
                return anchorRoot.dispatchTouchEvent(event);
            }
        });

        // The loading view covers the content until the timbre list arrives; its reload button
        // resends the same request.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        FrameLayout loadingContainer = view.findViewById(R.id.fl_loading);
        loadingContainer.addView(loadingView);

        // Any touch on the content hides the keyboard and returns false, so the touch still
        // reaches the views beneath.
        view.findViewById(R.id.ll_content).setOnTouchListener((v, event) -> {
            GeneralUtils.hideSoftInputWindow(context,edt_rule_name);
            return false;
        });

    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // This runs after initView, so the button starts disabled; from here on only
        // setSubmitBtnState and the request callbacks change it.
        tv_ok.setEnabled(false);
        iv_remove_timbre_1.setOnClickListener(this);
        iv_remove_timbre_2.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(() -> sendRequest());
        // Each edit of the name rechecks whether submitting is allowed.
        edt_rule_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSubmitBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 发送网络请求
     */
    private void sendRequest() {
        // Only the rule's sex is sent as a filter, so the server decides which timbres and
        // decorations are offered; exceptions are only printed.
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("sex", ruleSex);

            HttpUtil.sendPostEncode(response.toRequestString(), "https://api.dubbing.example/api/app/vshow/v2/selectTimbers", handler, SELECT_TIMBERS, true, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送网络请求
     */
    private void sendEdtRuleRequest() {
        try {
            // The name is trimmed, matching the blank check in setSubmitBtnState, so a name of
            // spaces is never sent.
            String  ruleName = edt_rule_name.getText().toString().trim();

            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("ruleId", ruleId);
            response.put("ruleName", ruleName);
            response.put("videoId", videoId);

            // One entry for each non-empty slot: zero, one or two pairs, with timbre 1 always
            // first.
            List<Map<String, String>> timbreList = new ArrayList<>();

            if (map1 != null && !map1.isEmpty()) {
                Map<String, String> timbre = new HashMap<>();

                // Missing keys are sent as empty strings, never as nulls.
                timbre.put("timberId", map1.get("timberId") == null ? "" : map1.get("timberId"));
                timbre.put("bedeckId", map1.get("bedeckId") == null ? "" : map1.get("bedeckId"));

                timbreList.add(timbre);
            }

            if (map2 != null && !map2.isEmpty()) {
                Map<String, String> timbre = new HashMap<>();

                timbre.put("timberId", map2.get("timberId") == null ? "" : map2.get("timberId"));
                timbre.put("bedeckId", map2.get("bedeckId") == null ? "" : map2.get("bedeckId"));

                timbreList.add(timbre);
            }

            response.putList(timbreList);

            HttpUtil.sendPostEncode(response.toRequestString(), "https://api.dubbing.example/api/app/vshow/v2/ruleNameModify", handler, RULE_NAME_MODIFY, GeneralUtils.getTagByContext(context));

            // The button is disabled until a reply re-enables it, which blocks double submission.
            ToastUtil.showLongToast("正在后台请求修改角色名称...");

            tv_ok.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the popup, and UI updates here happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Network failure: the fail manager updates the loading view with the error code
                // in arg1.
                case -1:
                    new NetRequestFailManager(loadingView, message.arg1);
                    break;
                // Request error: shows a toast and re-enables submit so the user can retry.
                case 0:
                    ToastUtil.showToast(R.string.request_error_tip);
                    tv_ok.setEnabled(true);
                    break;
                case SELECT_TIMBERS:
                    setData(message.obj.toString());
                    break;
                case RULE_NAME_MODIFY:
                    setEdtRuleData(message.obj.toString());
                    break;
            }
        }
    };

    /**
     * 设置界面数据
     * @param result string 返回数据字符串
     */
    private void setData(String result) {
        // Builds both grids from a successful reply and enters step 0; login-required and other
        // error replies only show a prompt, and loading is stopped either way.
        ApiResponse response = new ApiResponse(result);

        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            List timbers = (List) response.get("timbers");
            List bedecks = (List) response.get("bedecks");

            // Both lists are required; if either is missing the popup closes, and the dismiss
            // listener stops the loading view on this path.
            if (timbers == null || bedecks == null) {
                ToastUtil.showToast("数据加载失败，请稍后重试！");
                dismiss();
                return;
            }

            VideoDetailRulerTimbreRcvAdapter timbreAdapter = new VideoDetailRulerTimbreRcvAdapter(context, timbers);
            // Picking a timbre acts only in steps 0, 2 and 5, which fill slot 1, slot 2 and slot 1
            // again, then move to steps 1, 3 and 6 to choose a decoration; in any other step the
            // tap is ignored.
            timbreAdapter.setTimbreListener((timberId, timberName, color) -> {
                if (viewState == 0) {
                    map1.put("timberId", timberId);
                    map1.put("timberName", timberName);
                    map1.put("color", color);
                    // The bracket holds a placeholder until a decoration is picked, when it is
                    // rewritten as "[decoration] timbre".
                    tv_timbre_name_1.setText(String.format("[？？] %s", timberName));
                    // The color string must be in a format Color.parseColor accepts, such as
                    // "#RRGGBB", or it throws IllegalArgumentException.
                    tv_timbre_name_1.setBackgroundColor(Color.parseColor(color));
                    showViewState(1);
                } else if (viewState == 2) {
                    map2.put("timberId", timberId);
                    map2.put("timberName", timberName);
                    map2.put("color", color);
                    tv_timbre_name_2.setText(String.format("[？？] %s", timberName));
                    tv_timbre_name_2.setBackgroundColor(Color.parseColor(color));
                    showViewState(3);
                }else if (viewState == 5) {
                    map1.put("timberId", timberId);
                    map1.put("timberName", timberName);
                    map1.put("color", color);
                    tv_timbre_name_1.setText(String.format("[？？] %s", timberName));
                    tv_timbre_name_1.setBackgroundColor(Color.parseColor(color));
                    showViewState(6);
                }

            });
            rcv_timbre.setHasFixedSize(true);
            // Four columns, with auto-measure on so the grid wraps its rows inside the scrolling
            // layout.
            rcv_timbre.setLayoutManager(new GridLayoutManager(context, 4) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            });
            // Adds 14dp spacing between the four columns.
            rcv_timbre.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dip2px(context, 14.0F), false, true));
            rcv_timbre.setAdapter(timbreAdapter);

            VideoDetailRulerTimbreDecorateRcvAdapter decorateAdapter = new VideoDetailRulerTimbreDecorateRcvAdapter(context, bedecks);
            // Picking a decoration finishes a slot: step 1 completes slot 1 and opens timbre 2,
            // while steps 3 and 6 complete the second pick and go to step 4.
            decorateAdapter.setClickListener((bedeckId, bedeckName, position) -> {
                if (viewState == 1) {
                    map1.put("bedeckId", bedeckId);
                    map1.put("bedeck", bedeckName);
                    tv_timbre_name_1.setText(String.format("[%s] %s", bedeckName, map1.get("timberName")));
                    showViewState(2);
                } else if (viewState == 3) {
                    // Rejects slot 2 when it has the same timbre and decoration as slot 1; e.g.
                    // both timbre 7 with decoration 3 shows the toast and stays in step 3.
                    if (map1.get("timberId").equals(map2.get("timberId")) && bedeckId.equals(map1.get("bedeckId"))) {
                        ToastUtil.showToast("不能选择两个一样的音色!");
                        return;
                    }

                    map2.put("bedeckId", bedeckId);
                    map2.put("bedeck", bedeckName);
                    tv_timbre_name_2.setText(String.format("[%s] %s", bedeckName, map2.get("timberName")));
                    showViewState(4);
                }else if (viewState==6){
                    // The same duplicate rule for a replacement timbre 1 checked against the kept
                    // slot 2; a missing decoration id is compared as an empty string.
                    if (map1.get("timberId").equals(map2.get("timberId"))&&bedeckId.equals(map2.get("bedeckId")==null?"":map2.get("bedeckId"))){
                        ToastUtil.showToast("不能选择两个一样的音色!");
                        return;
                    }
                    map1.put("bedeckId", bedeckId);
                    map1.put("bedeck", bedeckName);
                    tv_timbre_name_1.setText(String.format("[%s] %s", bedeckName, map1.get("timberName")));
                    showViewState(4);
                }
            });
            rcv_decorate.setHasFixedSize(true);
            rcv_decorate.setLayoutManager(new GridLayoutManager(context, 5) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            });

            rcv_decorate.addItemDecoration(new GridSpacingItemDecoration(5, DensityUtil.dip2px(context, 14.0F), false, true));
            rcv_decorate.setAdapter(decorateAdapter);

            // Step 0 also runs setSubmitBtnState, so the button reflects the name typed while
            // loading.
            showViewState(0);
        } else if (ApiResponse.NEED_LOGIN.equals(response.getCode())) {
            // The login popup is anchored on the timbre grid's window.
            new LoginPopupWindow(context).show(rcv_timbre);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }

        stopPageLoading();
    }

    /**
     * 设置界面数据
     * @param result string 返回数据字符串
     */
    private void setEdtRuleData(String result) {
        // Re-enabled before parsing, so the user can resubmit after any reply that is not success.
        tv_ok.setEnabled(true);
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            ToastUtil.showLongToast("角色修改请求成功!");
            dismiss();
        } else if (ApiResponse.NEED_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(context).show(rcv_timbre);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Enables submit only if the name is not blank and no slot holds a timbre without a
     * decoration; e.g. name "A" with slot 1 at step 1 (timbre but no decoration) stays disabled.
     */
    private void setSubmitBtnState() {
        String ruleName = edt_rule_name.getText().toString().trim();

        if (TextUtils.isEmpty(ruleName)) {
            tv_ok.setEnabled(false);
        } else {
            if (!TextUtils.isEmpty(map1.get("timberId")) && TextUtils.isEmpty(map1.get("bedeckId"))) {
                tv_ok.setEnabled(false);
                return;
            }

            if (!TextUtils.isEmpty(map2.get("timberId")) && TextUtils.isEmpty(map2.get("bedeckId"))) {
                tv_ok.setEnabled(false);
                return;
            }

            // With both slots complete or empty, an empty selection is allowed only when
            // isCanNotTimbre is set.
            if (isCanNotTimbre) {
                tv_ok.setEnabled(true);
            } else {
                tv_ok.setEnabled(!map1.isEmpty() || !map2.isEmpty());
            }
        }
    }

    /**
     * Each step shows one picker (the timbre grid with its title, or the decoration grid) along
     * with the rows for slots already chosen; step 4 hides both grids.
     */
    private void showViewState(int state) {
        switch (state) {
            case 0://选择音色
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.GONE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.GONE);
                rcv_decorate.setVisibility(View.GONE);
                ll_timbre_select.setVisibility(View.VISIBLE);
                rcv_timbre.setVisibility(View.VISIBLE);

                tv_timbre_select.setText("该角色音色1（最多选择两个音色）");
                break;
            case 1://选择装饰音
                ll_timbre_decorate_1.setVisibility(View.VISIBLE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.GONE);
                rcv_decorate.setVisibility(View.VISIBLE);
                ll_timbre_select.setVisibility(View.GONE);
                rcv_timbre.setVisibility(View.GONE);
                break;
            case 2://选择音色2
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.GONE);
                rcv_decorate.setVisibility(View.GONE);
                ll_timbre_select.setVisibility(View.VISIBLE);
                rcv_timbre.setVisibility(View.VISIBLE);

                tv_timbre_select.setText("该角色音色2（最多选择两个音色）");
                break;
            case 3://选择装饰音2
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.VISIBLE);
                ll_timbre_2.setVisibility(View.VISIBLE);
                rcv_decorate.setVisibility(View.VISIBLE);
                ll_timbre_select.setVisibility(View.GONE);
                rcv_timbre.setVisibility(View.GONE);
                break;
            case 4://音色2和装饰音都已经选择
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.VISIBLE);
                rcv_decorate.setVisibility(View.GONE);
                ll_timbre_select.setVisibility(View.GONE);
                rcv_timbre.setVisibility(View.GONE);
                break;
            case 5://第一个音色被移除时
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.GONE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.VISIBLE);
                rcv_decorate.setVisibility(View.GONE);
                ll_timbre_select.setVisibility(View.VISIBLE);
                rcv_timbre.setVisibility(View.VISIBLE);

                tv_timbre_select.setText("该角色音色1（最多选择两个音色）");
                break;
            case 6://音色被移除后，换个音色
                ll_timbre_decorate_1.setVisibility(View.VISIBLE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.VISIBLE);
                rcv_decorate.setVisibility(View.VISIBLE);
                ll_timbre_select.setVisibility(View.GONE);
                rcv_timbre.setVisibility(View.GONE);
                break;

        }

        // The step is stored before the button check so later callbacks branch on the new state.
        viewState = state;
        setSubmitBtnState();
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null && contentView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout loadingContainer = contentView.findViewById(R.id.fl_loading);

            loadingContainer.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: {
                dismiss();
                break;
            }
            case R.id.tv_ok: {
                // Sends only after the user confirms in the dialog.
                GeneralUtils.showToastDialog(context, "", "确定提交当前修改？", "取消", "提交", (dialog, which) -> {
                    dialog.dismiss();
                    sendEdtRuleRequest();
                });
                break;
            }
            case R.id.iv_remove_timbre_1: {
                // Ignored in step 3, whose duplicate check reads slot 1's timbre id while slot 2
                // is being completed.
                if (viewState == 3) {
                    return;
                }

                map1.clear();
                // Clearing slot 1 goes to step 5 to choose a new timbre 1 beside the kept slot 2,
                // or back to step 0 when nothing is left.
                showViewState(!map2.isEmpty() ? 5 : 0);
                break;
            }
            case R.id.iv_remove_timbre_2: {
                // Ignored in step 6, whose duplicate check reads slot 2 while slot 1 is being
                // replaced.
                if (viewState == 6) {
                    return;
                }

                map2.clear();
                // Clearing slot 2 returns to step 2 to choose timbre 2 again, or to step 0 when
                // slot 1 is also empty.
                showViewState(!map1.isEmpty() ? 2 : 0);
                break;
            }
        }
    }

    /**
     * Anchors the popup to the bottom of the parent's window.
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Waits 300 ms before opening the keyboard on the name field.
        handler.postDelayed(() -> GeneralUtils.showSoftInputFromWindow(context, edt_rule_name), 300);
    }
}
