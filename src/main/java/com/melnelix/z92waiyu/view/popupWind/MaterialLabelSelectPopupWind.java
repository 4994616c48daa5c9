/*
 * Full-screen popup for editing a material's labels: the upper flow list holds the chosen labels,
 * capped at six, and the lower flow list shows labels fetched from the server. The request is sent
 * at the end of init, and its reply is handled as a Handler message that fills or refreshes the
 * hot-label adapter. Tapping a hot label and entering a name in a dialog both go through
 * addNewLabel, which rejects a label whose name is already chosen. Confirming dismisses the popup
 * and passes the list to OnSelectListener; dismissing also clears the handler.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.material.adapter.MaterialHotLabelListAdapter;
import com.melnelix.z92waiyu.material.adapter.MaterialLabelListAdapter;
import com.melnelix.z92waiyu.material.model.MaterialLabelInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FlowLayoutItemDecoration;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.FlowLayoutManager;
import com.melnelix.z92waiyu.view.dialog.CommentShowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class MaterialLabelSelectPopupWind extends PopupWindow implements View.OnClickListener {

    /**
     * Message code for the hot-label reply; code 0 is handled as a connectivity failure.
     */
    private static final int SEARCH_LABEL_BY_NAME = 1;
    private FlowLayoutManager layoutManager;
    private Context context;
    private View contentView;
    private String title;
    private NestedScrollView scroll;
    private TextView tv_create,tv_select_count,tv_ok,tv_title;
    private List<MaterialLabelInfo> dataList;
    private RecyclerView rcv_selected_ready,rcv_hot_label;
    private MaterialLabelListAdapter labelListAdapter;
    private MaterialHotLabelListAdapter adapter;
    private OnSelectListener listener;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the popup, and
     * msg.obj is read as the raw response text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.check_internet_connection);
                    break;
                case SEARCH_LABEL_BY_NAME:
                    setHotLabelData(msg.obj.toString());
                    break;
            }
        }
    };

    public MaterialLabelSelectPopupWind(Context context) {
        super(context);
        this.context = context;
        // Starts with an empty selection and no custom title.
        this.dataList = new ArrayList<>();
        init();
    }

    public MaterialLabelSelectPopupWind(Context context, String title, List<MaterialLabelInfo> dataList) {
        super(context);
        this.context = context;
        this.title = title;
        this.dataList = dataList;
        // A null list is replaced, so size() calls and the adapter always get a list.
        if (this.dataList == null) this.dataList = new ArrayList<>();
        init();
    }

    private void init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mLayoutInflater == null) return;
        contentView = mLayoutInflater.inflate(R.layout.popup_material_label_select, null);
        // Views are looked up first because setData and setListener use them.
        initView();
        setData();
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Clipping is off so the black full-screen window can cover the status bar; the v_state
        // spacer, sized to the status bar height in initView, keeps the content below it.
        setClippingEnabled(false);
        setAnimationStyle(R.style.AnimationPreview);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Restores the host window's alpha, drops any queued messages and posted runnables, then
        // nulls the handler.
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        });
        // Sent last, so the handler and views exist before a reply can be handled.
        sendHotLabelRequest();
    }

    private void initView() {
        View iv_back = contentView.findViewById(R.id.iv_back);
        View topView = contentView.findViewById(R.id.v_state);
        // Unlike the other views, this id comes from another module's R class.
        tv_title = contentView.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        tv_create = contentView.findViewById(R.id.tv_create);
        rcv_selected_ready = contentView.findViewById(R.id.rcv_selected_ready);
        rcv_hot_label = contentView.findViewById(R.id.rcv_hot_label);
        scroll = contentView.findViewById(R.id.scroll);
        tv_select_count = contentView.findViewById(R.id.tv_select_count);
        // Without a title, the layout's own text stays.
        if (!TextUtils.isEmpty(title)) tv_title.setText(title);
        LayoutUtils.setLayoutHeight(topView,DensityUtil.getStatusBarHeight(context));
        iv_back.setOnClickListener(v -> dismiss());
    }

    private void setData() {
        labelListAdapter = new MaterialLabelListAdapter(context,dataList);
        // After a delete, the counter and list layout are refreshed from dataList.
        labelListAdapter.setOnDeleteClickListener(position -> {
            tv_select_count.setText("已选择标签（" + dataList.size() + "）");
            setRcvHeight();
        });
        rcv_selected_ready.setHasFixedSize(true);
        // Kept in a field so setRcvHeight can ask it to lay out again.
        rcv_selected_ready.setLayoutManager(layoutManager = new FlowLayoutManager());
        rcv_selected_ready.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context,14)));
        rcv_selected_ready.setAdapter(labelListAdapter);
        tv_select_count.setText("已选择标签（" + dataList.size() + "）");
        setRcvHeight();
    }

    /**
     * Requests a new layout so the selected list resizes to its current label count, then scrolls
     * the page back to the top.
     */
    private void setRcvHeight() {
        // Null only until setData has run.
        if (layoutManager != null) {
            layoutManager.requestLayout();
            scroll.scrollTo(0,0);
        }
    }

    private void setListener() {
        tv_ok.setOnClickListener(this);
        tv_create.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) { //完成
            dismiss();
            // The popup is dismissed first, then the listener receives this same dataList object.
            if (listener != null) listener.onSelect(dataList);
        } else if (v.getId() == R.id.tv_create) { //新建
            // Null content opens the dialog with an empty field.
            showElementNameEdtDialog(null);
        }
    }

    //---------------------------------------热门标签区---------------------------------------//

    private void sendHotLabelRequest() {
        try {
            ApiResponse obj = new ApiResponse();
            obj.put("currentTime", GlobalUtil.getCurrentTime());
            // The only field sent is the current time; handler and SEARCH_LABEL_BY_NAME are passed
            // so the reply can come back as that message.
            HttpUtil.sendPostEncode(obj.toJson(), "https://api.acme.example/api/app/vshow/v2/searchLabelByName", handler, SEARCH_LABEL_BY_NAME, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            // Errors building or sending the request are only printed, so the hot-label list stays
            // empty.
            e.printStackTrace();
        }
    }

    private void setHotLabelData(String result) {
        ApiResponse obj = new ApiResponse(result);
        // A non-success status shows the server's message and leaves any hot labels already shown
        // unchanged.
        if (ApiResponse.SUCCESS.equals(obj.getStatus())) {
            List<Map<String, Object>> datas = obj.getList();
            // The first successful reply creates and wires the adapter; later replies only replace
            // its data.
            if (adapter == null) {
                adapter = new MaterialHotLabelListAdapter(context, datas);
                adapter.setOnLabelClickListener(position -> {
                    Map label = adapter.getDataForPosition(position);
                    // A missing id or name becomes an empty string, so this path never passes null
                    // to addNewLabel.
                    addNewLabel(label.get("labelId") == null ? "" : label.get("labelId").toString(), label.get("labelName") == null ? "" : label.get("labelName").toString());
                });
                rcv_hot_label.setHasFixedSize(true);
                rcv_hot_label.setLayoutManager(new FlowLayoutManager());
                rcv_hot_label.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context,14)));
                rcv_hot_label.setAdapter(adapter);
            } else {
                adapter.setmData(datas);
            }
        } else {
            ToastUtil.showLongToast(obj.getMessage());
        }
    }

    private void addNewLabel(String labelId, String labelName) {
        // The cap is checked first: with six labels chosen, any new one is refused, duplicate or
        // not.
        if (dataList.size() >= 6) {
            ToastUtil.showToast("标签已达上限!");
            return;
        }
        // Duplicates are matched by name only, so a hot label and a typed one with the same text
        // count as one.
        for (MaterialLabelInfo info : labelListAdapter.getData()) {
            if (labelName.equals(info.getLabelName())) {
                ToastUtil.showToast("该标签已选择!");
                return;
            }
        }
        // Labels typed in the dialog arrive here with a null id.
        labelListAdapter.add(new MaterialLabelInfo(labelId,labelName));
        tv_select_count.setText("已选择标签（" + dataList.size() + "）");
        setRcvHeight();
    }

    //弹窗对话框(素材标签)
    private void showElementNameEdtDialog(String content) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(context);
        builder.setCanEmpty(true);
        builder.setBtnText("确定");
        builder.setReplay("填写", "素材标签");
        builder.setReplyHintText("请输入标签名");
        builder.setOnClickListener((dialog, editData) -> {
            dialog.dismiss();
            // The dialog accepts empty input, but that only closes it without adding a label.
            if (TextUtils.isEmpty(editData)) return;
            addNewLabel(null,editData);
        });
        Dialog myDialog = builder.Create();
        builder.setFilters(8);
        builder.setText(content);
        // Without a window the dialog is not shown, and no keyboard is requested.
        if (myDialog.getWindow() == null) return;
        myDialog.show();
        // Opens the soft keyboard 200 ms later, after the dialog is on screen.
        handler.postDelayed(builder::openInputMethod,200);
    }

    /**
     * Keeps the title and, once the title view exists, shows a non-null one at once.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null && title != null) tv_title.setText(title);
    }

    public void show(View parentView) {
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
        // Dimming is applied after showing and undone by the dismiss listener.
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    public interface  OnSelectListener {
        /**
         * Receives the chosen labels when the user confirms.
         */
        void onSelect(List<MaterialLabelInfo> dataList);
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

}
