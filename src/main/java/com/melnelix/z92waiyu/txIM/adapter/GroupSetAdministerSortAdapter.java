/*
 * Lists group members in their given order, with a letter header above the first member of each
 * initial, a check mark taken from each member's isOnwer flag, and an optional footer row after
 * the last member. selectedUserIds collects the ids of flagged members, both when a row is bound
 * and through toggleSelection, which also removes the ids of unflagged members. Row taps go to a
 * GroupMemberClickListener with the member and its position.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.txIM.model.GroupMemberModel;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupSetAdministerSortAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public List<GroupMemberModel> members;
    public View footerView;
    public GroupMemberClickListener memberClickListener;
    public List<String> selectedUserIds;
    public GroupSetAdministerSortAdapter(Context context, List<GroupMemberModel> members) {
        inflater = LayoutInflater.from(context);
        this.members = members;
        selectedUserIds = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        if (footerView == null) {
            return 1;
        }
        if (position == members.size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot is reserved for the footer when it is set.
        return (footerView == null) ? members.size() : members.size() + 1;
    }




    /**
     * Replaces the list and redraws every row; selectedUserIds is kept as it was.
     */
    public void setMembers(List<GroupMemberModel> members) {
        this.members = members;
        notifyDataSetChanged();
    }


    public final int getFirstLetter(int position) {
        // Returns the character code of the first letter as stored, without uppercasing; the
        // letters string must be non-empty.
        return this.members.get(position).getLetters().charAt(0);
    }

    /**
     * Linear scan for the first member whose uppercased initial equals target, returning -1 if
     * none does; for example, letters "a", "B", "b" with target 'B' return 1.
     */
    public int findLetterPosition(int target) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getLetters().toUpperCase().charAt(0) == target) {
                return i;
            }
        }
        return -1;
    }

    public final int countSameLetter(int start, String name) {
        // Counts the run of consecutive members from start whose letters equal name exactly,
        // stopping at the first mismatch; for example, letters "B", "B", "C" from index 0 give 2.
        int i = start, count = 0;
        while (i < members.size() && members.get(i).getLetters().equals(name)) {
            count++;
            i++;
        }
        return count;
    }

    public List<String> getSelectedUserIds() {
        return selectedUserIds;
    }

    public int getSelectedCount() {
        return selectedUserIds.size();
    }


    /**
     * Does not flip anything itself. It brings selectedUserIds in line with the member's current
     * isOnwer flag and rebinds the row, so the caller must update the flag first.
     */
    public void toggleSelection(int position) {
        boolean isSelected=members.get(position).isOnwer();
        LogUtil.e("更新选中状态","进来了"+isSelected);
        if (isSelected) {
            // 如果成员被选中，则将用户ID添加到列表中
            if (!selectedUserIds.contains(members.get(position).getUserId())) {
                selectedUserIds.add(members.get(position).getUserId());
                LogUtil.e("更新选中状态","添加");
            }

        } else {
            // 如果成员未被选中，则将用户ID从列表中移除
            LogUtil.e("更新选中状态","取消选择");
            if (selectedUserIds.contains(members.get(position).getUserId())) {
                selectedUserIds.remove(members.get(position).getUserId());
                LogUtil.e("更新选中状态","移除");
            }
        }
        // 更新UI
        notifyItemChanged(position);
    }

    public void setMemberClickListener(GroupMemberClickListener listener) {
        this.memberClickListener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (footerView != null && viewType == 0) {
            return new FooterViewHolder(footerView);
        }
        // Member rows get a fixed state label text, and super_layout is stretched to the full
        // screen width.
        View contentView = inflater.inflate(com.melnelix.z92waiyu.R.layout.layout_group_set_administer_item, parent, false);
        ViewHolder holder = new ViewHolder(contentView);
        holder.letterView = contentView.findViewById(com.melnelix.z92waiyu.R.id.txtLetter);
        holder.nameView = contentView.findViewById(R.id.name);
        holder.stateView = contentView.findViewById(com.melnelix.z92waiyu.R.id.tv_state);
        holder.checkView = contentView.findViewById(com.melnelix.z92waiyu.R.id.check);
        holder.avatarView = contentView.findViewById(com.melnelix.z92waiyu.R.id.header);
        holder.avatarView.setBorderWidth(0);
        holder.stateView.setText("管理员");
        View super_layout = contentView.findViewById(com.melnelix.z92waiyu.R.id.super_layout);
        LayoutUtils.setLayoutWidth(super_layout,ScreenUtils.getScreenWidth());
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if (holder instanceof FooterViewHolder){
           return;
       }
        ViewHolder viewHolder = (ViewHolder) holder;
        GroupMemberModel member = members.get(position);
        // A header shows only on the first member of its initial; for example, letters "B", "B",
        // "C" give "B  (2人)" above position 0 and no header at position 1.
        if (position == findLetterPosition(member.getLetters().toUpperCase().charAt(0))) {
            viewHolder.letterView.setVisibility(View.VISIBLE);
            int count = countSameLetter(position, member.getLetters());
            viewHolder.letterView.setText(member.getLetters() + "  (" + count + "人)");
        } else {
            viewHolder.letterView.setVisibility(View.GONE);
        }
        // 更新成员选中状态

        if (member.isOnwer()) {
            viewHolder.checkView.setSelected(true);
            if (!selectedUserIds.contains(member.getUserId())) {
                selectedUserIds.add(member.getUserId());
            }
        } else {
            viewHolder.checkView.setSelected(false);

        }
        viewHolder.nameView.setText(members.get(position).getName());
        GlobalUtil.imageLoad(viewHolder.avatarView,"https://media.92waiyu.net"+member.getHeadPicture());
        // The state label shows only when the member's state is the string "2".
        if ("2".equals(members.get(position).getState()))
            viewHolder.stateView.setVisibility(View.VISIBLE);
        else
            viewHolder.stateView.setVisibility(View.GONE);

        // The click handler is attached only if a listener was set before the row was bound.
        if (memberClickListener!=null)
        {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    memberClickListener.onMemberClick(member,position);

                }
            });
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView letterView;
        public TextView nameView;
        public ImageView checkView;
        public CircleImageView avatarView;
        public TextView stateView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface GroupMemberClickListener {
        void onMemberClick(GroupMemberModel model,int position);
    }
}
