/*
 * Shows a popup for redeeming or gifting an avatar pendant with points. The constructor stores the
 * pendant id, name, price list and ownership flag and then calls init. The overridden hooks build
 * the ViewHolder, wire the two buttons and fill the two-column price grid. loadData asks the
 * server for the user's point balance, and the exchange button or givePendant posts a purchase for
 * the selected price. Both responses return through one Handler, keyed by message code, which
 * hides the loading dialog and routes to setData or setBuyResultData. The type field is set just
 * before each purchase and tells the result handler whether the purchase was an exchange or a
 * gift.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyPortraitPendantActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.PendantPriceListAdapter;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.ApiResponse;

import listener.ItemClickListener;

/**
 * 头像挂件积分兑换弹窗
 */

public class PortraitPendantExchangePopupWind extends BasePopupWind implements View.OnClickListener {

    /**
     * These request codes come back as Message.what, so the handler can tell a balance reply from
     * a purchase reply; what 0 is shown as a server error.
     */
    private static final int INTEGRAL_INDEX = 1;
    private static final int INTEGRAL_BUY_FACE_SURROUND = 2;
    private ViewHolder holder;
    private PendantPriceListAdapter adapter;
    private List<Map<String, Object>> dataList;
    private String decorateId, decoratePropName, faceSurround;
    private ItemClickListener listener;
    /**
     * Last balance from the server, kept for the not-enough-points message; it stays 0 until a
     * successful balance reply.
     */
    private int integralCount;
    /**
     * "0" marks the pendant as already owned, which makes the exchange button ask before extending
     * the validity.
     */
    private String own;
    private LoadingMoreDialog loadingDialog;
    /**
     * sendBuyFaceSurroundRequest adds the gift fields only when this is 1, and setBuyResultData
     * uses it to choose the success message.
     */
    private int type;  // 0兑换， 1赠送
    /**
     * Created without a Looper argument, so it runs on the thread that builds the popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every reply, error included, so the spinner shown by a purchase never stays
            // up.
            PortraitPendantExchangePopupWind.this.showLoadingDialog(false, "");
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.server_error);
                    break;
                case INTEGRAL_INDEX:
                    PortraitPendantExchangePopupWind.this.setData(msg.obj.toString());
                    break;
                case INTEGRAL_BUY_FACE_SURROUND:
                    //处理购买头像挂件的结果
                    PortraitPendantExchangePopupWind.this.setBuyResultData(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * An empty decorateId or price list shows a toast and returns before any field is set or init
     * runs, so the popup has no content; dataList must be non-null.
     */
    public PortraitPendantExchangePopupWind(Context context, List<Map<String, Object>> dataList, String decorateId,
            String propName, String faceSurround, String own) {
        super(context);
        if (TextUtils.isEmpty(decorateId) || dataList.isEmpty()) {
            ToastUtil.showToast("加载失败!");
            return;
        }
        this.dataList = dataList;
        this.decorateId = decorateId;
        this.decoratePropName = propName;
        this.faceSurround = faceSurround;
        this.own = own;
        init();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        // The balance request is asynchronous; tv_integral_all is filled later by setData.
        sendRequest();
        holder.tv_pendant_name.setText("兑换挂件：" + decoratePropName);
        // The adapter is built once, and later loadData calls only hand it the current list.
        if (adapter == null) {
            adapter = new PendantPriceListAdapter(context, dataList);
            // Tapping a price cell replaces the needed-points text with that cell's price.
            adapter.setClickListener((price, position) -> {
                holder.tv_integral_need.setText(price + "积分");
            });
            holder.rcv_praise.setHasFixedSize(true);
            holder.rcv_praise.setLayoutManager(new GridLayoutManager(context, 2));
            // The 19dp grid spacing is converted to pixels for the current screen density.
            holder.rcv_praise.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(context, 19f)));
            holder.rcv_praise.setAdapter(adapter);
        } else {
            adapter.setmData(dataList);
        }
        // Shows the first entry's price before any tap; a missing integralPrice leaves just "积分".
        if (null != dataList && !dataList.isEmpty()) {
            Map<String, Object> map = dataList.get(0);
            String need = map.get("integralPrice") == null ? "" : map.get("integralPrice").toString();
            holder.tv_integral_need.setText(need + "积分");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange:
                // When the pendant is already owned, the purchase is sent only after the user
                // confirms extending its validity; otherwise it is sent at once.
                if ("0".equals(own)) {
                    GeneralUtils.showToastDialog(context, "", "此挂件已存在，是否继续兑换延长有效期？",
                            "取消", "确定", (dialog, which) -> {
                                dialog.dismiss();
                                type = 0;
                                //请求兑换
                                sendBuyFaceSurroundRequest(null, null);
                            });
                } else {
                    //请求兑换
                    type = 0;
                    sendBuyFaceSurroundRequest(null, null);
                }
                break;
            case R.id.tv_give:
                // Opens the fan picker with request code 200; givePendant is the method that takes
                // the recipient id and remark and sends the gift.
                FansSelectActivity.startForResult((Activity) context, "赠送挂件", 200, false);
                break;
        }
    }

    @Override
    public void setListener() {
        holder.tv_exchange.setOnClickListener(this);
        holder.tv_give.setOnClickListener(this);
        // Closing the popup restores full window brightness and hides any loading dialog still
        // showing.
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1.0f);
            showLoadingDialog(false, "");
        });
    }

    @LayoutRes
    @Override
    public int inflateView() {
        return R.layout.popup_portrait_pendant_exchange;
    }

    @Override
    public void initView(View rootView) {
        holder = new ViewHolder(rootView);
    }

    //请求积分数据
    private void sendRequest() {
        // The balance request carries only the token and the current time; an exception here is
        // only printed, so the balance row is not updated.
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(
                    request.buildParams(),
                    "https://api.learning.example/api/app/integral/index",
                    handler, INTEGRAL_INDEX,
                    GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String json) {
        ApiResponse response = new ApiResponse(json);
        // On success the balance is cached, with 0 if the key is absent, and its row is made
        // visible; any other status shows the server message.
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            integralCount = response.getValue("integralCount", 0);
            holder.tv_integral_all.setText(String.format(Locale.CHINESE, "%d积分", integralCount));
            holder.ll_integral_all.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 购买头像挂件
     */
    private void sendBuyFaceSurroundRequest(String giveUserId, String giveRemark) {
        // The spinner is shown first and is hidden by the handler when the reply arrives; the
        // catch hides it because a request that fails here never reaches the handler.
        showLoadingDialog(true, "");
        //网络请求
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("decorateId", decorateId);
            // Relies on loadData having created the adapter; a missing priceId is sent as an empty
            // string.
            Map<String, Object> map = adapter.getSelectedItem();
            String priceId = map.get("priceId") == null ? "" : map.get("priceId").toString();
            request.put("priceId", priceId);
            // Only a gift (type 1) sends the recipient id and remark.
            if (type == 1) {
                request.put("giveUserId", giveUserId);
                request.put("giveRemark", giveRemark);
            }
            HttpUtil.sendPostEncode(
                    request.buildParams(),
                    "https://api.learning.example/api/app/prop/decorate/integralBuyFaceSurround",
                    handler, INTEGRAL_BUY_FACE_SURROUND,
                    GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * 设置购买结果
     *
     * @param json json
     */
    private void setBuyResultData(String json) {
        ApiResponse response = new ApiResponse(json);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            // A success status can still carry code "-1", which, like status "-1" below, is shown
            // as not enough points, with a button to the points page.
            if ("-1".equals(response.getValue("code", "0000"))) {
                GeneralUtils.showToastDialog(context, "", "您当前的积分余额：" + integralCount + "，无法购买。如需购买请获取更多积分。", "取消", "积分购买", (dialog, which) -> {
                    dialog.dismiss();
                    MyIntegralActivity.start(context);
                });
            } else {
                // After an exchange, own becomes "0" so a second exchange asks for confirmation,
                // and the host is notified with -1. The new pendant is saved in the userInfo
                // preferences and an update event is posted before the success dialog.
                if (type == 0) {
                    own = "0";
                    if (null != listener) {
                        listener.onClick(-1);
                    }
                    if (adapter != null && adapter.getSelectedItem() != null) {
                        SPUtils.getInstance("userInfo").put("faceSurround", faceSurround);
                        SettingUtil.postUpdateInfoEvent(4, false);
                    }
                    GeneralUtils.showToastDialog(context, "", "恭喜您，头像挂件兑换成功!", "继续挑选", "去使用挂件", (dialog, which) -> {
                        //显示用户可选头像列表
                        dialog.dismiss();
                        MyPortraitPendantActivity.start(context);
                    });
                } else {
                    //给好友赠送挂件成功
                    ToastUtil.showToast(TextUtils.isEmpty(response.getMessage()) ? "头像挂件已成功赠送给好友!" : response.getMessage());
                }
            }
            // Any success status closes the popup, including the code "-1" case; a status of "-1"
            // leaves it open.
            dismiss();
        } else if ("-1".equals(response.getStatus())) {
            GeneralUtils.showToastDialog(context, "", "您当前的积分余额：" + integralCount + "，无法购买。如需购买请获取更多积分。", "取消", "积分购买", (dialog, which) -> {
                dialog.dismiss();
                //跳转到积分页面
                MyIntegralActivity.start(context);
            });
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Entry point for gifting: it sets type to 1 before the request so the reply is read as a
     * gift.
     */
    public void givePendant(String id, String comment) {
        type = 1;
        sendBuyFaceSurroundRequest(id, comment);
    }

    /**
     * 显示或隐藏加载对话框
     *
     * @param show  是否显示
     * @param title 显示的标题，为空时保持原标题
     */
    private void showLoadingDialog(boolean show, String title) {
        // Hiding when no dialog was ever created does nothing; otherwise the dialog is created
        // lazily with a default title.
        if (!show && loadingDialog == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(context, R.style.CustomProgressDialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            // An empty title keeps the current one; the only show call here passes "", so the
            // default title is used.
            if (!TextUtils.isEmpty(title)) {
                loadingDialog.setTitle(title);
            }
            // The isShowing check stops a second tap from calling show on a dialog already on
            // screen.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Looks up each view once, at inflation, so later code uses fields instead of repeated
     * findViewById calls.
     */
    public static class ViewHolder {

        public View rootView;

        public TextView tv_pendant_name, tv_integral_need, tv_integral_all, tv_exchange, tv_give;
        public RecyclerView rcv_praise;
        public LinearLayout ll_integral_all;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_pendant_name = (TextView) rootView.findViewById(R.id.tv_pendant_name);
            rcv_praise = (RecyclerView) rootView.findViewById(R.id.rcv_praise);
            tv_integral_need = (TextView) rootView.findViewById(R.id.tv_integral_need);
            tv_integral_all = (TextView) rootView.findViewById(R.id.tv_integral_all);
            ll_integral_all = (LinearLayout) rootView.findViewById(R.id.ll_integral_all);
            tv_exchange = (TextView) rootView.findViewById(R.id.tv_exchange);
            tv_give = (TextView) rootView.findViewById(R.id.tv_give);
        }

    }

}
