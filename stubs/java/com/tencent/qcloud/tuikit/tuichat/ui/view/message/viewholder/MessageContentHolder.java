// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MaxWidthFrameLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MaxWidthLinearLayout;

/**
 * A chat row made by createItemView: time line, revoke tip, then avatars around the sender name
 * and the message area. The MessageAdapter fills the common parts; a holder fills msgContentFrame,
 * into which the adapter inflates getVariableLayout() when it is not 0.
 */
public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    public final TextView chatTimeText;
    public final TextView tipsText;
    public final LinearLayout rowLayout;
    public final TextView leftAvatar;
    public final TextView rightAvatar;
    public final LinearLayout columnLayout;
    public final TextView nameText;
    public LinearLayout msgArea;
    public FrameLayout msgContentFrame;

    public MessageContentHolder(View itemView) {
        super(itemView);
        ViewGroup root = (ViewGroup) itemView;
        chatTimeText = (TextView) root.getChildAt(0);
        tipsText = (TextView) root.getChildAt(1);
        rowLayout = (LinearLayout) root.getChildAt(2);
        leftAvatar = (TextView) rowLayout.getChildAt(0);
        columnLayout = (LinearLayout) rowLayout.getChildAt(1);
        rightAvatar = (TextView) rowLayout.getChildAt(2);
        nameText = (TextView) columnLayout.getChildAt(0);
        msgArea = (LinearLayout) columnLayout.getChildAt(1);
        msgContentFrame = (FrameLayout) msgArea.getChildAt(0);
    }

    /** A layout resource for msgContentFrame, or 0 when the holder builds its content itself. */
    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);

    public static View createItemView(Context context) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setPadding(pad, pad / 2, pad, pad / 2);
        for (int i = 0; i < 2; i++) {
            TextView line = new TextView(context);
            line.setPadding(pad, pad / 4, pad, pad / 4);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = pad / 2;
            root.addView(line, params);
        }
        LinearLayout row = new LinearLayout(context);
        row.addView(new TextView(context));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, 0, pad, 0);
        column.addView(new TextView(context));
        MaxWidthLinearLayout area = new MaxWidthLinearLayout(context);
        area.addView(new MaxWidthFrameLayout(context));
        column.addView(area);
        row.addView(column);
        row.addView(new TextView(context));
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
