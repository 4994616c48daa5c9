/*
 * Backs a role's timbre list, where the row count depends on how many entries exist. No entries
 * gives one add slot, one entry gives that entry plus an add slot, and two or more entries give
 * only the entries. Both row types share one text-view holder, and binding sets the text,
 * background and selected state. Every row reports its bound position to timberClickListener when
 * tapped.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.material.model.MaterialRoleInfo;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;

import listener.ItemClickListener;

public class MaterialRoleTimberRcvAdapter extends RcvBaseAdapter<MaterialRoleInfo.TimberInfo>{
    public ItemClickListener timberClickListener;

    public MaterialRoleTimberRcvAdapter(Context context, List<MaterialRoleInfo.TimberInfo> data) {
        super(context, data);
    }

    public void setTimberClickListener(ItemClickListener timberClickListener){
        this.timberClickListener=timberClickListener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 1 row, which is the add slot. Size 1 gives 2 rows, the entry
        // plus the slot. Any larger size gives exactly that many rows, so 3 entries give 3 rows
        // and no slot.
        if (mData==null||mData.isEmpty()) return 1;
        if (mData.size()==1) return 2;
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the add slot and must agree with getItemCount. With count 0 the slot is
        // position 0, with count 1 it is position 1, and larger counts have no slot.
        int count=mData==null ?0: mData.size();
        if (count==0){
            return position==0 ?1 :0;
        }else if (count==1){
            return position==0 ?0 :1;
        }
        return 0;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_text_view);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder textViewHolder=(BaseTextViewHolder)holder;
        if (getItemViewType(position)==1){
            textViewHolder.textView.setText("+ 添加音色");
            textViewHolder.textView.setBackgroundColor(GeneralUtils.getColors(R.color.colorECECEC));
            textViewHolder.textView.setSelected(false);
        }else {
            // Guards against positions past the data; returning here also skips attaching the
            // click listener.
            if (mData==null||mData.isEmpty()||position>=mData.size()) return;
            MaterialRoleInfo.TimberInfo info=mData.get(position);
            String color=info.getTimberColor();
            // A non-empty color must be in a format Color.parseColor accepts, such as #RRGGBB, or
            // it throws.
            if (TextUtils.isEmpty(color)) textViewHolder.textView.setBackgroundColor(GeneralUtils.getColors(R.color.colorECECEC));
            else textViewHolder.textView.setBackgroundColor(Color.parseColor(color));
            String name=info.getTimberName();
            // An entry with an empty name shows the add placeholder unselected but keeps its own
            // background color.
            if (TextUtils.isEmpty(name)){
                textViewHolder.textView.setText("+ 添加音色");
                textViewHolder.textView.setSelected(false);
            }else {
                textViewHolder.textView.setText(name);
                textViewHolder.textView.setSelected(true);
            }
        }
        textViewHolder.rootView.setOnClickListener(v->{onTimberClicked(position,v);});
    }

    private void onTimberClicked(int position, View v) {
        if (timberClickListener!=null) timberClickListener.onClick(position);
    }
}
