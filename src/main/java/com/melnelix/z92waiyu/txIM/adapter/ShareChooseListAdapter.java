/*
 * Binds a list of group entries, each a map, into rows that show the group name and avatar, and in
 * share mode turns a row click into a send to that group. Section headers split the list in two:
 * rows before headerPosition and rows from headerPosition onward. setHeaderPosition both sets the
 * split index and turns headers on, so it has to run before rows are bound for the labels to
 * appear.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class ShareChooseListAdapter extends RcvBaseAdapter<Map> {

    /**
     * When false, onBindBaseViewHolder leaves the row views untouched: no name, avatar, header or
     * click handler is set.
     */
    public boolean shareMode;

    /**
     * Passed as the second argument to both send calls in the row click handler.
     */
    public String targetId;

    public int headerPosition = 0;

    /**
     * A non-empty value makes a click call sendShareCallback with this content; a null or empty
     * value makes it call sendMessage instead.
     */
    public String shareContent;

    public boolean headerEnabled;

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public ShareChooseListAdapter(Context context, List data, boolean shareMode, String targetId,String shareContent) {
        super(context, data);
        this.shareMode = shareMode;
        this.targetId = targetId;
        this.shareContent = shareContent;
    }

    /**
     * Even after this call, a split index of 0 shows no headers, because binding also requires
     * headerPosition to be non-zero.
     */
    public void setHeaderPosition(int headerPosition) {
        this.headerPosition = headerPosition;
        this.headerEnabled = true;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_share_choose_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ShareChooseListAdapter.ViewHolder vh = (ShareChooseListAdapter.ViewHolder) holder;
        Map<String, Object> datum = mData.get(position);
        // A missing or null key becomes an empty string, so a click still sends with groupId ""
        // instead of failing.
        String groupId = datum.get("groupId") == null ? "" : datum.get("groupId").toString();
        String groupPath = datum.get("groupPath") == null ? "" : datum.get("groupPath").toString();
        String groupName = datum.get("groupName") == null ? "" : datum.get("groupName").toString();
        if (shareMode) {
            // Example with headerPosition 3: row 0 shows the recent-groups label, row 3 shows the
            // all-groups label, and rows 1, 2, 4 and later hide it. Setting GONE explicitly
            // matters because a recycled holder keeps the visibility from its previous row.
            if (headerEnabled && headerPosition != 0) {
                if (position == 0) {
                    vh.headerText.setText("本地最近会话群组");
                    vh.headerText.setVisibility(View.VISIBLE);
                } else if (position == headerPosition) {
                    vh.headerText.setText("我的全部群组");
                    vh.headerText.setVisibility(View.VISIBLE);
                } else {
                    vh.headerText.setVisibility(View.GONE);
                }
            } else {
                vh.headerText.setVisibility(View.GONE);
            }
            vh.nameText.setText(groupName);
            // The avatar URL is a fixed host prefix followed by groupPath, so an empty path
            // requests only the prefix.
            GlobalUtil.imageLoad(vh.avatarImage, "https://media.example" + groupPath);
            // The listener captures this row's groupId, but it reads shareContent and targetId
            // when the click happens.
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(shareContent)) {
                        TIMSendMessageUtils.sendShareCallback(getContext(), targetId,true, groupId,shareContent);
                    }else{
                        TIMSendMessageUtils.sendMessage(getContext(), targetId,true, groupId);
                    }
                }
            });
        }
    }

    /**
     * The view fields are assigned only in onInitializeView and stay null until it runs.
     */
    public static class ViewHolder extends BaseViewHolder {

        public TextView headerText;
        public SelectableRoundedImageView avatarImage;
        public TextView nameText;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            headerText = (TextView) rootView.findViewById(R.id.share_choose_item_type);
            avatarImage = (SelectableRoundedImageView) rootView.findViewById(R.id.share_choose_item_avatar);
            nameText = (TextView) rootView.findViewById(R.id.share_choose_item_name);
        }
    }
}
