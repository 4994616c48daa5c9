/*
 * Lists news items, each with a cover image, a title and a read count. When a row is tapped, it
 * opens InformationDetailsActivity with that item's "newsId". Items are raw Maps read by fixed
 * keys, and missing keys fall back to defaults.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.InformationDetailsActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.Map;

public class InformationAdapter extends RcvBaseAdapter<Map> {
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map objectMap = mData.get(position);
        String icon = objectMap.get("newsIcon")==null?"":objectMap.get("newsIcon").toString();
        String title = objectMap.get("newsTitle")==null?"":objectMap.get("newsTitle").toString();
        // Numeric fields must be stored as Integer for these casts. A missing "ReadCount" shows as
        // 0, and a missing "newsId" is sent as -1.
        int readCount = objectMap.get("ReadCount")==null?0:((Integer)objectMap.get("ReadCount"));
        int newsId = objectMap.get("newsId")==null? -1:((Integer)objectMap.get("newsId"));
        GlobalUtil.imageLoad(viewHolder.coverImage,"https://media.dubapp.example" + icon);
        viewHolder.titleText.setText(title);
        // For example, a ReadCount of 12 shows the read label followed by 12.
        viewHolder.readCountText.setText("阅读："+readCount);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from the adapter's context, and the id goes in as an int
                // extra under "newsId".
                Intent intent = new Intent(getContext(), InformationDetailsActivity.class);
                intent.putExtra("newsId",newsId);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_information);
    }


    public static class ViewHolder extends BaseViewHolder{
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView titleText;
        public TextView readCountText;

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.coverImage = rootView.findViewById(R.id.img_information_item);
            this.titleText = rootView.findViewById(R.id.tv_information_title);
            this.readCountText = rootView.findViewById(R.id.tv_information_view_count);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * This is the only constructor. It is protected, so only this package and subclasses can
     * create the adapter, and it passes null to the base constructor instead of a list.
     */
    protected InformationAdapter() {
        super(null);
    }
}
