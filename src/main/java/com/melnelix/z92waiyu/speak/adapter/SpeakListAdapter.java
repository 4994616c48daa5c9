/*
 * Shows language cards as a two-column grid of covers with a badge. Each item's "openIden" value
 * decides both whether the badge shows and what a tap does. Items whose "openIden" is "0" hide the
 * badge and forward their "languageId" to the LanguageClickListener. Every other value shows the
 * badge and makes a tap show a toast with the language name instead. The listener must be set
 * through setListener before binding, because rows bound while it is null get no click handler.
 */
package com.melnelix.z92waiyu.speak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.Map;

public class SpeakListAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public void setListener(LanguageClickListener listener) {
        this.listener = listener;
    }

    /**
     * This field is public and can be assigned directly. dispatchClick calls it without its own
     * null check and relies on the guard in onBindBaseViewHolder.
     */
    public LanguageClickListener listener;

    public SpeakListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_view_speak_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> data = mData.get(position);


        // Missing keys fall back to defaults: "" for the image and name, "1" for languageId, and
        // "1" for openIden. As a result, an item with no flag counts as not open.
        String bgImage = data.get("bgImage") == null ? "" : data.get("bgImage").toString();
        String languageId = data.get("languageId") == null ? "1" : data.get("languageId").toString();
        String languageName = data.get("languageName") == null ? "" : data.get("languageName").toString();
        String openIden = data.get("openIden") == null ? "1" : data.get("openIden").toString();


        GlobalUtil.imageLoad( viewHolder.cover,"https://media.speakapp.example"+bgImage);
        if ("0".equals(openIden)) {
            viewHolder.badge.setVisibility(View.GONE);
        } else  {
            viewHolder.badge.setVisibility(View.VISIBLE);
        }

        if (listener != null){
            viewHolder.itemView.setOnClickListener(view -> {
                dispatchClick(openIden,languageId,languageName,view);
            });
        }

    }

    private void dispatchClick(String openIden,String languageId,String languageName,View view){
        if ("0".equals(openIden)) {
            listener.onClick(languageId);
        }else {
            ToastUtil.show(languageName+"即将上线");
        }
    }

    public static class ViewHolder extends BaseViewHolder{
        public View itemView;
        public SelectableRoundedImageView cover;
        public SelectableRoundedImageView badge;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            cover = itemView.findViewById(R.id.cover_image);
            badge = itemView.findViewById(R.id.badge);

            // Two cards share a row, so 87 dp of total spacing is removed and the rest is halved.
            // For example, a 1080 px display minus 261 px gives 819 / 2 = 409 px by integer
            // division.
            int displayWidth = DensityUtil.getDisplayWidth(this.itemView.getContext());

            int space = DensityUtil.dip2px(this.itemView.getContext(),87);
            int width = (displayWidth - space)/2;


            // Only the cover's height is changed here; its width still comes from the layout.
            ViewGroup.LayoutParams lp = cover.getLayoutParams();
            lp.height = width;

            cover.setLayoutParams(lp);
        }

    }

    public interface LanguageClickListener{
        void onClick(String languageId);
    }
}
