/*
 * Shows one row per map of a list of audit-pending dub works, with a title and a cover loaded from
 * the media host plus the row's cover path. The base adapter calls onCreateBaseViewHolder to build
 * a ViewHolder and onBindBaseViewHolder to fill it. The ViewHolder fixes the cover height once,
 * when the row view is set up. Tapping a row launches AuditDubWorksActivity with that row's audit
 * id and position.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.AuditDubWorksActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class AuditDubWorksRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public AuditDubWorksRcvAdapter(Context context,
            List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_waiting_audit_dubbing_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> data = mData.get(position);
        // Missing keys become empty strings, so a row without coverPath loads the bare media host
        // URL.
        String coverPath = data.get("coverPath") == null ? "" : data.get("coverPath").toString();
        String videoName = data.get("videoName") == null ? "" : data.get("videoName").toString();
        String auditId = data.get("auditId") == null ? "" : data.get("auditId").toString();

        viewHolder.titleText.setText(videoName);
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.92waiyu.net" + coverPath);
        // The lambda captures the position at bind time; a recycled view gets a new listener on
        // its next bind.
        viewHolder.itemView.setOnClickListener(view -> openAuditActivity(auditId, position, view));
    }

    /**
     * Forwards the audit id and adapter position to AuditDubWorksActivity.launch, using the
     * adapter's context.
     */
    private void openAuditActivity(String auditId, int pos, View view) {
        AuditDubWorksActivity.launch(getContext(), auditId, pos);
    }

    public static class ViewHolder extends BaseViewHolder {

        public SelectableRoundedImageView coverImage;
        public TextView titleText;
        public View itemView;

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            coverImage = this.itemView.findViewById(R.id.iv_ImageView);
            titleText = this.itemView.findViewById(R.id.tv_name);
            int height;
            // Half the display width minus 21dp, in float pixels; e.g. a 1080px screen at density
            // 3 gives 540 - 63 = 477.
            double displayWidth = ((float) DensityUtil.getDisplayWidth(this.itemView.getContext())) / 2 - DensityUtil.dip2px(this.itemView.getContext(), 21);
            // Divides by 1.8 and truncates: 477 / 1.8 = 265px, so covers keep a fixed aspect ratio
            // whatever the screen size.
            height = (int) (displayWidth / 1.8);

            ViewGroup.LayoutParams cover_params = coverImage.getLayoutParams();

            cover_params.height = height;
            coverImage.setLayoutParams(cover_params);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
        }
    }
}
