/*
 * Shows a list of users, each a map with userName, userId, isFollow and authType, using the shared
 * user row holder from the search adapter. Binding sets the follow button's text and background
 * from isFollow and a badge from authType. Tapping the button hands the row index and user id to
 * the FollowClickListener, and tapping the row opens that user's home page along with the
 * logged-in user's id. toggleFollow flips isFollow in the stored map and replaces the row, so the
 * button redraws from the new value.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.adapter.SearchRcvAdapter;
import com.melnelix.z92waiyu.utils.SettingUtil;

import java.util.List;
import java.util.Map;

public class FansOrFollowRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public FansOrFollowRcvAdapter(Context context, List list) {
        super(context, list);

    }
    public void toggleFollow(int position) {
        Map<String, Object> user = mData.get(position);
        String isFollowNow = user.get("isFollow").toString();
        // "0" becomes "1" and "1" becomes "0"; any other value, such as an empty or unknown
        // string, is set to "1".
        if ("0".equals(isFollowNow)) {
            user.put("isFollow", "1");
        } else if ("1".equals(isFollowNow)) {
            user.put("isFollow", "0");
        } else {
            user.put("isFollow", "1");
        }
        replace(user, position);
    }
    public FollowClickListener followListener;

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final SearchRcvAdapter.UserViewHolder mHolder = (SearchRcvAdapter.UserViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String isFollow = map.get("isFollow") == null ? "" : map.get("isFollow").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        int authType = map.get("authType") == null ? 0 : (int) map.get("authType");
        mHolder.bindUser(map);
        // Only the exact value "0" gets the followed label and background; "1", a missing key or
        // anything else gets the add-follow label.
        if (TextUtils.equals(isFollow, "0")) {
            mHolder.followButton.setText("已关注");
            mHolder.followButton.setBackgroundResource(2131230966);
        } else {
            mHolder.followButton.setText("+关注");
            mHolder.followButton.setBackgroundResource(2131230955);
        }
        // authType 1 and 2 each pick a different badge image; 0, a missing key or any other number
        // hides the badge.
        if (authType == 1) {
            mHolder.badgeImage.setImageResource(2131558673);
            mHolder.badgeImage.setVisibility(View.VISIBLE);
        } else if (authType == 2) {
            mHolder.badgeImage.setImageResource(2131558464);
            mHolder.badgeImage.setVisibility(View.VISIBLE);
        } else {
            mHolder.badgeImage.setVisibility(View.GONE);
        }
        mHolder.nameText.setText(userName);
        // Rows bound while no listener is registered get no follow handler from this step, so
        // setFollowListener should be called before the list is shown.
        if (followListener != null) {
            mHolder.followButton.setOnClickListener(v -> dispatchFollowClick(position, userId, v));
        }
        // Opening a home page does not depend on the follow listener; every bound row gets this
        // handler.
        mHolder.rootView.setOnClickListener(v -> openUserHome(userId, v));
    }

    private void dispatchFollowClick(int position, String userId, View v) {
        followListener.onFollowClick(position, userId);
    }

    private void openUserHome(String userId, View v) {
        String loginUserId = SettingUtil.getUserId();
        getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), userId, loginUserId));
    }

    public void setFollowListener(FollowClickListener listener) {
        followListener = listener;
    }

    public interface FollowClickListener {
        void onFollowClick(int position, String userId);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new SearchRcvAdapter.UserViewHolder(parent, 2131493430);

    }

}
