/*
 * Shows a full-width bottom sheet with two horizontal icon rows, a share row and an optional
 * operation row, whose contents depend on an integer type. The constructor inflates the layout,
 * looks up the views and configures the window. Unless the type is -1, it then fills the rows
 * through setData. Every item tap dismisses the sheet and then forwards the OperateItem to the
 * listener given to setOperateListener. show dims the background and pins the sheet to the bottom
 * of the window, and dismissing restores full opacity.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.adapter.OperateRcvAdapter;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class OperatePopupWindow extends PopupWindow {
    private Context mContext;
    private View contentView;
    private RecyclerView rcv_share, rcv_operate;
    private TextView tv_title;
    private TextView tv_cancel;

    /**
     * -1 means no preset content; 0, 1, 2 and 3 select the rows that setData builds.
     */
    private int operateType;
    private OperateRcvAdapter.OperateListener operateListener;

    /**
     * Builds the sheet with no rows filled. A caller can fill it afterwards with
     * showForDynamicDetailData.
     */
    public OperatePopupWindow(Context context) {
        this(context, -1);
    }

    public OperatePopupWindow(Context context, int operateType) {
        super(context);
        this.mContext = context;
        this.operateType = operateType;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(2131493747, null);
        initView(contentView);
        tv_cancel = contentView.findViewById(2131298117);
        tv_title = contentView.findViewById(R.id.tv_title);
        // Cancel only dismisses; the dismiss listener then restores the background.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(2131821342);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
            }
        });

        // Rows are built last, once initView has assigned the RecyclerViews they use.
        if (operateType != -1) {
            setData();
        }
    }

    private void initView(View contentView) {
        tv_title = contentView.findViewById(R.id.tv_title);
        rcv_share = contentView.findViewById(2131297754);
        rcv_operate = contentView.findViewById(2131297743);
    }

    private void setData() {
        // Any other value, including -1, leaves both rows without adapters.
        switch (operateType) {
            case 1:
                // Type 1 starts with nothing collected and no delete entry. The public
                // showForDynamicDetailData can be called later with the real flags.
                showForDynamicDetailData(false, false);
                break;

            case 0:
                showForDynamicListData();
                break;

            case 2:
                showForRecommendListData();
                break;

            case 3:
                showForTimbre();
                break;
        }
    }

    /**
     * Builds the two-item share row, with item codes 1 and 2.
     */
    private void showForDynamicListData() {
        ViewGroup.LayoutParams layoutParams = rcv_operate.getLayoutParams();
        // The row height is a quarter of the display width; for example, a display width of 1080
        // px gives a 270 px row.
        layoutParams.height = DensityUtil.getDisplayWidth(mContext) / 4;
        rcv_share.setLayoutParams(layoutParams);
        List<OperateItem> shareList = new ArrayList<>();
        shareList.add(new OperateItem("私信", 2131231237, 1));
        shareList.add(new OperateItem("群组", 2131231236, 2));
        // A horizontal, non-reversed layout places the items side by side from the start edge.
        rcv_share.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        OperateRcvAdapter shareAdapter = new OperateRcvAdapter(mContext, shareList);
        shareAdapter.setListener(new OperateRcvAdapter.OperateListener() {
            @Override
            public void onOperate(OperateItem operateItem) {
                dismiss();
                if (operateListener != null) {
                    operateListener.onOperate(operateItem);
                }
            }
        });
        rcv_share.setAdapter(shareAdapter);

        // Only type 0 hides the operation row here, because type 1 reuses this method and then
        // fills that row itself.
        if (operateType == 0) {
            rcv_operate.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a share row of four items with codes 3 to 6 and always hides the operation row.
     */
    private void showForRecommendListData() {
        ViewGroup.LayoutParams layoutParams = rcv_operate.getLayoutParams();
        layoutParams.height = DensityUtil.getDisplayWidth(mContext) / 4;
        rcv_share.setLayoutParams(layoutParams);
        List<OperateItem> shareList = new ArrayList<>();
        shareList.add(new OperateItem("微信好友", cn.sharesdk.onekeyshare.R.drawable.ssdk_oks_classic_wechat, 3));
        shareList.add(new OperateItem("朋友圈", cn.sharesdk.onekeyshare.R.drawable.ssdk_oks_classic_wechatmoments, 4));
        shareList.add(new OperateItem("QQ好友", cn.sharesdk.onekeyshare.R.drawable.ssdk_oks_classic_qq, 5));
        shareList.add(new OperateItem("复制链接", 2131558493, 6));
        rcv_share.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        OperateRcvAdapter shareAdapter = new OperateRcvAdapter(mContext, shareList);
        shareAdapter.setListener(operateItem -> {
            dismiss();
            if (operateListener != null) {
                operateListener.onOperate(operateItem);
            }
        });
        rcv_share.setAdapter(shareAdapter);

        rcv_operate.setVisibility(View.GONE);
    }

    /**
     * Uses the same layout as the recommend list, but with only the two items coded 3 and 4.
     */
    private void showForTimbre() {
        ViewGroup.LayoutParams layoutParams = rcv_operate.getLayoutParams();
        layoutParams.height = DensityUtil.getDisplayWidth(mContext) / 4;
        rcv_share.setLayoutParams(layoutParams);
        List<OperateItem> shareList = new ArrayList<>();
        shareList.add(new OperateItem("微信好友", 2131558753, 3));
        shareList.add(new OperateItem("朋友圈", 2131558754, 4));
        rcv_share.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        OperateRcvAdapter shareAdapter = new OperateRcvAdapter(mContext, shareList);
        shareAdapter.setListener(operateItem -> {
            dismiss();
            if (operateListener != null) {
                operateListener.onOperate(operateItem);
            }
        });
        rcv_share.setAdapter(shareAdapter);

        rcv_operate.setVisibility(View.GONE);
    }

    /**
     * Read on each tap, so it may be set before or after the rows are built.
     */
    public void setOperateListener(OperateRcvAdapter.OperateListener listener) {
        this.operateListener = listener;
    }

    public void show(View anchorView) {
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        // The anchor only supplies the window; the sheet goes to the bottom with zero offsets and
        // uses the full width set in init.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only stores the value. setData runs only from init, so rows that are already built are not
     * rebuilt.
     */
    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    /**
     * Builds the share row through showForDynamicListData, then an operation row with codes 10 and
     * 11, plus 12 when isPublisher is true. isCollected only chooses the icon of the first item.
     * For example, (true, false) gives two operation items and (false, true) gives three.
     */
    public void showForDynamicDetailData(boolean isCollected, boolean isPublisher) {
        showForDynamicListData();
        ViewGroup.LayoutParams layoutParams = rcv_operate.getLayoutParams();
        layoutParams.height = DensityUtil.getDisplayWidth(mContext) / 4;
        rcv_operate.setLayoutParams(layoutParams);
        List<OperateItem> operateList = new ArrayList<>();
        operateList.add(new OperateItem("收录", isCollected ? 2131558712 : 2131558711, 10));
        operateList.add(new OperateItem("举报", 2131558715, 11));
        if (isPublisher) {
            operateList.add(new OperateItem("删除", 2131558564, 12));
        }
        // Each call creates a new adapter, so calling again replaces the row rather than adding to
        // it.
        OperateRcvAdapter operateAdapter = new OperateRcvAdapter(mContext, operateList);
        operateAdapter.setListener(new OperateRcvAdapter.OperateListener() {
            @Override
            public void onOperate(OperateItem operateItem) {
                dismiss();
                if (operateListener != null) {
                    operateListener.onOperate(operateItem);
                }
            }
        });
        rcv_operate.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        rcv_operate.setAdapter(operateAdapter);
    }

    public void setTitle(String title) {
        // Unlike OperationSelectPopup, this only sets the text and leaves the title view's
        // visibility unchanged.
        tv_title.setText(title);
    }
}
