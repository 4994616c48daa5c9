/*
 * Lists users in the shared search-result user row and turns its follow button into an invite
 * button. Tapping the button reports the row position and user id to OnInviteClickListener.
 * Tapping the row opens that user's home page.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.SettingUtil;

import java.util.List;
import java.util.Map;

public class DubCanCommentUserRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new SearchRcvAdapter.UserViewHolder(parent, R.layout.layout_user);
    }

    public DubCanCommentUserRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    public OnInviteClickListener listener;
    public void setListener(OnInviteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        SearchRcvAdapter.UserViewHolder viewHolder = (SearchRcvAdapter.UserViewHolder) holder;
        Map<String, Object> data = mData.get(position);

        // A missing userName or userId becomes "", so the label and the listener never receive
        // null.
        String userName= data.get("userName")==null?"":data.get("userName").toString();
        String userId= data.get("userId")==null?"":data.get("userId").toString();

        // The fields below are set after bindUser, so they replace what bindUser set for the
        // button text and background, the badge and the name.
        viewHolder.bindUser(data);
        viewHolder.followButton.setText("邀请TA");
        viewHolder.followButton.setBackgroundResource(R.drawable.icon_invite_bg_normal);
        viewHolder.badgeImage.setVisibility(View.GONE);
        viewHolder.nameText.setText(userName);
        // The click handler is attached only if a listener exists at bind time, so setListener
        // must be called before rows are bound.
        if (listener != null){
            viewHolder.followButton.setOnClickListener(v -> {
                listener.onInviteClick(position, userId);
            });
        }
        viewHolder.rootView.setOnClickListener(v -> {
            // Opens the profile with the row's user id and the signed-in user's id.
            getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(),
                    userId, SettingUtil.getUserId()));
        });
    }
    public interface OnInviteClickListener {
        void onInviteClick(int position, String userId);
    }

}
