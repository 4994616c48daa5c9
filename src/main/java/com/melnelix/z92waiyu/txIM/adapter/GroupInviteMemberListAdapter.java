/*
 * Shows invitable members with an invite button and, in select mode, lets rows be ticked for a
 * batch action. The selection lives in two places that the adapter keeps in step: each entity's
 * select flag, which drives the check icon, and selectedEntities. The size of selectedEntities is
 * reported through OnInviteListener.onSelectCountChanged after every row tap. setSelectMode resets
 * both when entering the mode, and binding outside the mode clears any flag still set. The invite
 * button sends nothing itself; unless the entity is already invited, it hands the position and
 * user id to the listener.
 */
package com.melnelix.z92waiyu.txIM.adapter;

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
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.model.InviteMemberEntity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupInviteMemberListAdapter extends RcvBaseAdapter<InviteMemberEntity> {

    /**
     * Read by binding and by row taps through isSelectMode; change it through setSelectMode so the
     * rows rebind.
     */
    public boolean selectMode = false;
    /**
     * Entities are matched by InviteMemberEntity's equals and hashCode.
     */
    public Set<InviteMemberEntity> selectedEntities = new HashSet<>();
    /**
     * May be null; every call site checks it first.
     */
    public OnInviteListener listener;

    public GroupInviteMemberListAdapter(Context context, List<InviteMemberEntity> list) {
        super(context, list);
    }

    /**
     * Entering select mode starts from an empty set and clears the items' own select flags;
     * leaving it keeps the set.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if(selectMode){
            selectedEntities.clear();
            for (InviteMemberEntity entity : mData) {
                entity.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        InviteMemberViewHolder viewHolder = (InviteMemberViewHolder) holder;
        final InviteMemberEntity item = mData.get(position);

        if (selectMode) {
            // In select mode, the entity's flag decides whether the check icon shows as ticked.
            viewHolder.getCheckBox().setSelected(item.isSelect());
            viewHolder.getCheckBox().setVisibility(View.VISIBLE);
        } else {
            // Outside select mode, a leftover flag is cleared as the row binds, so it cannot show
            // as ticked later.
            if (item.isSelect()) {
                mData.get(position).setSelect(false);
            }
            viewHolder.getCheckBox().setVisibility(View.GONE);
        }
        // The invited state drives both the label and the button's selected state, so one flag
        // controls its text and its look.
        if (item.isInvite()){
            viewHolder.getInviteButton().setText("已邀请");
            viewHolder.getInviteButton().setSelected(true);
        }else {
            viewHolder.getInviteButton().setText("邀请TA");
            viewHolder.getInviteButton().setSelected(false);
        }
        viewHolder.getNameView().setText(item.getCreateUserName());
        GlobalUtil.imageLoadNoDefault(viewHolder.getAvatarView(), "https://media.example"+item.getHeadPicture());
        // The handlers capture position and item from this bind and are replaced on each bind, so
        // a recycled row acts on the item it currently shows.
        viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode, a tap toggles the flag and the set membership together, then
                // rebinds only this row so its icon updates. Outside select mode, the tap opens
                // the member's profile, passing the current user's id as well.
                if (isSelectMode()) {
                    InviteMemberEntity entity = mData.get(position);
                    entity.setSelect(!entity.isSelect());
                    if (entity.isSelect()) {
                        selectedEntities.add(entity);
                    } else {
                        selectedEntities.remove(entity);
                    }
                    notifyItemChanged(position);
                }else {
                    getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(),item.getCreateId()+"", SettingUtil.getUserId()));
                }
                // Runs after either branch, so the count is reported even for taps that only
                // opened a profile.
                if (listener != null) {
                    listener.onSelectCountChanged(selectedEntities.size());
                }
            }
        });

        viewHolder.getInviteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already invited entity only shows a toast. Otherwise the listener receives
                // the position and the creator id converted to text.
                if (item.isInvite()){
                    ToastUtil.showToastCenter("😄 今日已邀请过TA了");
                }else {
                    if (listener != null) {
                        listener.onClick(position,String.valueOf(item.getCreateId()));
                    }
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new GroupInviteMemberListAdapter.InviteMemberViewHolder(parent, R.layout.item_group_invite_member);
    }

    /**
     * Returns the adapter's own set rather than a copy, so changes made through it alter the
     * selection.
     */
    public Set<InviteMemberEntity> getSelectedEntities() {
        return selectedEntities;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public static class InviteMemberViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView avatarView;
        public TextView nameView;
        public TextView inviteButton;
        public ImageView checkBox;

        public InviteMemberViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            avatarView = rootView.findViewById(R.id.member_avatar_invite);
            nameView = rootView.findViewById(R.id.group_name);
            inviteButton = rootView.findViewById(R.id.bu_invite_member);
            checkBox = rootView.findViewById(R.id.imgCart);
            // The row container's width is set to ScreenUtils.getScreenWidth().
            LayoutUtils.setLayoutWidth((LinearLayout) rootView.findViewById(R.id.mLisMember), ScreenUtils.getScreenWidth());
        }

        public SelectableRoundedImageView getAvatarView() {
            return avatarView;
        }

        public ImageView getCheckBox() {
            return checkBox;
        }

        public View getRootView() {
            return rootView;
        }

        public TextView getInviteButton() {
            return inviteButton;
        }

        public TextView getNameView() {
            return nameView;
        }
    }

    public void setListener(OnInviteListener listener) {
        this.listener = listener;
    }

    public interface OnInviteListener{
        void onClick(int position,String userId);

        void onSelectCountChanged(int count);
    }
}
