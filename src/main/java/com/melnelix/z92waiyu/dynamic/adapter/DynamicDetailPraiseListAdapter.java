/*
 * Shows up to seven avatars of users who liked a post, loading each from the record's headPicture
 * path and opening that user's profile when tapped. getItemCount caps the rows, while
 * onBindBaseViewHolder reads the map at each position and routes taps through openUserHomePage.
 */
package com.melnelix.z92waiyu.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class DynamicDetailPraiseListAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public Context context;

    public DynamicDetailPraiseListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.dynamic_item_praise_view_rcv);
    }

    /**
     * Uses the record's createId as the profile owner and the stored user info's id as the viewer;
     * a missing createId passes "".
     */
    private void openUserHomePage(Map map, View v) {
        final String authorId = map.get("createId") == null ? "" : map.get("createId").toString();
        context.startActivity(OtherPeopleHomePageActivity.buildIntent(context,
                authorId, SettingUtil.getUserInfo(context).getUserid()));
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map map = mData.get(position);
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        if (holder instanceof ViewHolder) {
            ViewHolder avaHolder = (ViewHolder) holder;
            // headPicture is appended to a fixed media host, so an empty path loads the bare host.
            GlobalUtil.imageLoad(avaHolder.avatarView, "https://media.example" + headPicture);
            avaHolder.avatarView.setOnClickListener(v -> {
                openUserHomePage(map, v);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Caps the shown avatars at seven: 10 records give 7, 3 give 3, and a null list gives 0,
        // so records past the seventh are not bound.
        int size = 7;
        if (mData==null){
            return 0;
        }else {
            if (mData.size()>7){
                return  size;
            }else {
                return mData.size();
            }
        }
    }

    /**
     * Holds the circular avatar view, looked up once when the item is inflated.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView avatarView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatar_item_rcv_view);
        }
    }

}
