/*
 * Shows personal-information entries as a list, where each row is a map. The "name" value fills
 * the row's text view, and a tap opens the detail screen for that row's "iden" value.
 */
package com.melnelix.z92waiyu.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.setting.activity.PersonalInformationDetailActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class PersonalInformationCollectionAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public PersonalInformationCollectionAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_personal_information_collection_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = getItemData(position);
        // A missing or null "name" is shown as an empty string rather than the text "null".
        ViewHolder.getNameText(viewHolder).setText(map.get("name") == null ? "" : map.get("name").toString());
        // The id is read at bind time and captured by the click lambda, so a recycled row always
        // opens the entry it is currently showing; 0 is the fallback handed to getV.
        int iden = GeneralUtils.getV(map, "iden", 0);
        viewHolder.itemView.setOnClickListener(v -> openDetail(iden, v));
    }

    /**
     * 查看详情
     */
    private void openDetail(int iden, View v) {
        PersonalInformationDetailActivity.start(getContext(), iden);

    }

    public static class ViewHolder extends BaseViewHolder {
        public TextView nameText;

        public ViewHolder(ViewGroup parent, int contentView) {
            super(parent, contentView);
        }

        public static TextView getNameText(ViewHolder holder) {
            return holder.nameText;
        }

        @Override
        public void onInitializeView(View mainView) {
            // The label view is looked up here and kept, so that getNameText returns it during
            // each bind.
            nameText = mainView.findViewById(R.id.nameText);
        }
    }
}
