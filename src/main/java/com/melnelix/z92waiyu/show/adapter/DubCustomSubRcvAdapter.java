/*
 * Lists subtitle cards whose first row is treated as a local "create" entry, while the remaining
 * rows show the author avatar, name, title and use count from server maps. Rows whose userId
 * matches the user ID read at construction get a delete icon; its taps go to ownItemClickListener
 * with the infoId and position. Taps on a whole card go to cardClickListener with just the infoId.
 * Both listeners are optional, and taps are dropped while they are unset.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;
import listener.StringClickListener;

public class DubCustomSubRcvAdapter extends RcvBaseAdapter<Map> {
    //卡片点击接口
    public StringClickListener cardClickListener;
    public void setCardClickListener(StringClickListener listener){
        this.cardClickListener = listener;
    }
    //删除当前选项
    public DubButtonClickListener ownItemClickListener;
    public void setOwnItemClickListener(DubButtonClickListener listener){
        this.ownItemClickListener = listener;
    }
    /**
     * Captured once in the constructor, so it does not follow later changes to the stored user ID.
     */
    public String currentUserId;

    public DubCustomSubRcvAdapter(Context context, List<Map> mData) {
        super(context, mData);
        this.currentUserId = SettingUtil.getUserId();
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493312);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        Map item = mData.get(position);
        // Missing map values become empty strings, so the binding below never calls toString on
        // null.
        String headImg = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String useCount = item.get("useCount") == null ? "" : item.get("useCount").toString();
        String tittle = item.get("subTitleName") == null? "" : item.get("subTitleName").toString();
        final String infoId = item.get("infoId") == null? "" : item.get("infoId").toString();
        final String userId = item.get("userId") == null? "" : item.get("userId").toString();
        // Only the layout differs for position 0; its subtitle, user name and userId are still
        // applied below like any other row.
        if(position == 0){//第一条数据取本地的新建操作
            holder.headImage.setImageResource(2131558860);
            holder.useCountText.setVisibility(View.INVISIBLE);
            holder.createText.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
        }else{
            // Avatar paths are relative and get the media host prefixed. Each branch sets all
            // three visibilities, so recycled rows switch cleanly between the create and normal
            // layouts.
            GlobalUtil.imageLoad(holder.headImage, "https://media.example" + headImg);
            holder.useCountText.setText(useCount + "次使用");
            holder.useCountText.setVisibility(View.VISIBLE);
            holder.createText.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
        }
        // Both branches set the icon's visibility, so a reused view cannot show a delete icon for
        // another user's item.
        if(userId.equals(currentUserId)){
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ownItemClickListener != null){
                        // The anonymous class captures the bind-time position; the listener gets
                        // it along with infoId, which is empty when the item has none.
                        ownItemClickListener.onClick(infoId,position);
                    }
                }
            });
        }else{
            holder.deleteIcon.setVisibility(View.GONE);
        }
        holder.subTitleText.setText(tittle);
        holder.userNameText.setText(userName);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cardClickListener != null){
                    // Also fires for the create row, passing its infoId, which is empty when the
                    // map has none.
                    cardClickListener.onClick(infoId);
                }
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView subTitleText;
        public SelectableRoundedImageView headImage;
        public TextView userNameText;
        public TextView useCountText;
        public ImageView deleteIcon;
        public TextView createText;
        public LinearLayout contentLayout;

        public ViewHolder(ViewGroup parent, int itemView) {
            super(parent, itemView);
        }

        @Override
        public void onInitializeView(View itemView) {
            // Looks up the child views once per holder, so binding only sets their content.
            rootView = itemView;
            subTitleText = rootView.findViewById(R.id.tv_sub_title);
            headImage = rootView.findViewById(R.id.iv_head_image);
            userNameText = rootView.findViewById(R.id.tv_user_name);
            useCountText = rootView.findViewById(R.id.tv_use_count);
            createText = rootView.findViewById(R.id.tv_create);
            contentLayout = rootView.findViewById(R.id.ll_content);
            deleteIcon = rootView.findViewById(R.id.iv_delete);
        }
    }
}
