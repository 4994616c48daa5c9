/*
 * Lists users to pick from; each row shows a name and avatar, a row tap reports the row position
 * to an ItemClickListener, and an avatar tap opens that user's home page. The showHeaders flag
 * sets both the row layout and the section labels: getItemViewType returns 0 while it is set,
 * which onCreateBaseViewHolder maps to MViewHolder, and 1 otherwise, which maps to
 * SearchRcvAdapter's user row with its follow button hidden. setHeaderPosition records where the
 * second section starts, and onBindBaseViewHolder reads that index to decide which rows show a
 * label.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class UserFansSelectListAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public ItemClickListener clickListener;
    /**
     * Adapter position of the first row of the second section; while it stays 0 no labels are
     * shown, even with showHeaders set.
     */
    public int friendHeaderIndex = 0;
    /**
     * Read by getItemViewType and onBindBaseViewHolder, so changing it switches the layout type
     * for every row and turns the labels on or off.
     */
    public boolean showHeaders;

    public UserFansSelectListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    private void dispatchClick(int position, View view) {
        if (clickListener != null) {
            clickListener.onClick(position);
        }
    }

    /**
     * Also turns labels on. Example: setHeaderPosition(3) makes row 0 carry the first label and
     * row 3 the second, while rows 1, 2 and 4 onward hide theirs.
     */
    public void setHeaderPosition(int position) {
        this.friendHeaderIndex = position;
        showHeaders = true;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        if (holder instanceof MViewHolder) {
            MViewHolder mHolder = (MViewHolder) holder;
            // Missing userName, headPicture or userId keys become empty strings, so the views
            // never receive null.
            Map<String, Object> item = mData.get(position);

            final String nickName = item.get("userName") == null ? "" : item.get("userName").toString();
            String headUrl = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
            final String userId = item.get("userId") == null ? "" : item.get("userId").toString();

            mHolder.nameText.setText(nickName);
            // The stored picture path is appended to a fixed base URL; an empty path still
            // produces a request for the bare base URL.
            GlobalUtil.imageLoad(mHolder.avatar, "https://cdn.example" + headUrl);
            // Each branch sets the tag's visibility explicitly, because a recycled holder may
            // still show a label from the row it displayed before.
            if (showHeaders && friendHeaderIndex != 0) {
                if (position == 0) {
                    mHolder.tagText.setText("本地最近会话");
                    mHolder.tagText.setVisibility(View.VISIBLE);
                } else if (position == friendHeaderIndex) {
                    mHolder.tagText.setText("关注我的好友");
                    mHolder.tagText.setVisibility(View.VISIBLE);
                } else {
                    mHolder.tagText.setVisibility(View.GONE);
                }
            } else {
                mHolder.tagText.setVisibility(View.GONE);
            }
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks; the position is the one captured at bind time.
            mHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            });
            mHolder.avatar.setOnClickListener(v -> openHomePage(userId, v));
        } else if (holder instanceof SearchRcvAdapter.UserViewHolder) {
            SearchRcvAdapter.UserViewHolder mHolder = (SearchRcvAdapter.UserViewHolder) holder;
            Map<String, Object> item = mData.get(position);

            final String nickName = item.get("userName") == null ? "" : item.get("userName").toString();
            final String userId = item.get("userId") == null ? "" : item.get("userId").toString();
            mHolder.bindUser(item);
            // The search layout's follow button is hidden so this list only supports selecting and
            // opening profiles.
            mHolder.followButton.setVisibility(View.GONE);

            mHolder.nameText.setText(nickName);
            mHolder.rootView.setOnClickListener(v -> dispatchClick(position, v));
            mHolder.avatar.setOnClickListener(v -> openHomePageFromButton(userId, v));
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes only from getItemViewType while showHeaders is true; every other type gets
        // the search user layout.
        if (viewType == 0) {
            return new MViewHolder(parent, R.layout.item_fans_select_list);
        } else {
            return new SearchRcvAdapter.UserViewHolder(parent, R.layout.item_search_user);
        }
    }

    private void openHomePage(String creatorId, View view) {
        OtherPeopleHomePageActivity.start(getContext(), creatorId, SettingUtil.getUserId());
    }

    private void openHomePageFromButton(String creatorId, View view) {
        OtherPeopleHomePageActivity.start(getContext(), creatorId, SettingUtil.getUserId());
    }

    @Override
    public int getItemViewType(int position) {
        if (!showHeaders) {
            return 1;
        }

        return 0;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Unlike setHeaderPosition this leaves friendHeaderIndex as it is, so turning headers back on
     * restores the earlier section split.
     */
    public void setHeadersShown(boolean headersShown) {
        this.showHeaders = headersShown;
    }

    public static class MViewHolder extends BaseViewHolder {
        public TextView tagText;
        public View rootView;
        public CircleImageView avatar;
        public TextView nameText;

        public MViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        @Override
        public void onInitializeView(View root) {
            rootView = root;
            avatar = rootView.findViewById(R.id.iv_head);
            nameText = rootView.findViewById(R.id.tv_name);
            tagText = rootView.findViewById(R.id.tv_tag);
        }
    }
}
