/*
 * Lists comparison rows built from maps. Each row shows the map's "text" value as its title and
 * loads an image whose address is a fixed media host followed by the map's "icon" path. Missing
 * keys become empty strings, so a row without an icon still requests the bare host address.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class ComparisonVipAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public ComparisonVipAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String icon = map.get("icon") == null ? "" : map.get("icon").toString();
        String text = map.get("text") == null ? "" : map.get("text").toString();
        mHolder.mTitle.setText(text);
        // The icon path is appended with no separator added, so it must carry its own leading
        // slash; "/a.png" gives the host followed by "/a.png".
        GlobalUtil.imageLoadNoDefault(mHolder.mIcon,"https://media.92waiyu.net"+icon);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493483);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView mTitle;
        public ImageView mIcon;

        public ViewHolder(ViewGroup viewGroup, int layoutResId) {
            super(viewGroup, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            mTitle = rootView.findViewById(2131298589);
            mIcon = rootView.findViewById(2131297167);
        }
    }
}
