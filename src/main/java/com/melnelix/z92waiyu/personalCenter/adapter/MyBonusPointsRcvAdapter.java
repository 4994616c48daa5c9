/*
 * Binds each bonus-point item map into a row with an icon and a name, and turns a row tap into
 * either an exchange request or a details dialog. Values are read from the map by string key, and
 * a missing key becomes an empty string, so no bound text is null. Exchange taps go out through
 * the listener given to setExchangeCallback, which has to be set before taps for them to be
 * reported. The details path needs no setup.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

import listener.DecorateClickListener;

public class MyBonusPointsRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives the item id, its description and a fixed 0 when an exchangeable row is tapped;
     * while it is null, exchangeable taps do nothing.
     */
    public DecorateClickListener exchangeCallback;
    public MyBonusPointsRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_my_bonus_points_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Each field falls back to "" when its key is absent or maps to null; any other value is
        // turned into text with toString, so a numeric id 12 becomes "12".
        String itemId = map.get("itemId") == null ? "" : map.get("itemId").toString();
        String itemName = map.get("itemName") == null ? "" : map.get("itemName").toString();
        String itemIcon = map.get("itemIcon") == null ? "" : map.get("itemIcon").toString();
        String itemDesc = map.get("itemDesc") == null ? "" : map.get("itemDesc").toString();
        String exchangeEntrance = map.get("exchangeEntrance") == null ? "" : map.get("exchangeEntrance").toString();
        // The stored icon value is appended directly to a fixed host prefix, so it must carry its
        // own leading path separator; an empty icon leaves only the prefix.
        GlobalUtil.imageLoad(viewHolder.iconImage, "https://media.learning-app.example" + itemIcon);
        viewHolder.nameText.setText(itemName);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text "0" counts as exchangeable; any other value, including the
                // empty string from a missing key, takes the details branch.
                if ("0".equals(exchangeEntrance)){//支持兑换
                    if (exchangeCallback != null){
                        exchangeCallback.onClick(itemId,itemDesc,0);
                    }
                }else {//不支持兑换
                    // With no description, a tap on a non-exchangeable row has no visible effect.
                    if (!TextUtils.isEmpty(itemDesc)){
                        GeneralUtils.showSingleDialog(getContext(),"详情说明",itemDesc,"我知道了");
                    }

                }
            }
        });
    }

    public void setExchangeCallback(DecorateClickListener exchangeCallback) {
        this.exchangeCallback = exchangeCallback;
    }


    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView iconImage;
        public TextView nameText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View layout) {
            // The inflated row itself is kept as the click target wired up in
            // onBindBaseViewHolder.
            rootView = layout;
            iconImage = rootView.findViewById(R.id.iconImage);
            nameText = rootView.findViewById(R.id.nameText);

        }
    }

}
