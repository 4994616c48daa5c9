/*
 * Lists group members under letter headers showing only name and avatar, and passes taps on to an
 * ItemClickListener. The header logic relies on the list keeping equal getLetters values next to
 * each other. A row shows a header when it is the first index whose letter matches its own, and
 * the header count is the run of equal letters starting there. The holder's role, tag, time and
 * check views are hidden on every bind.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.txIM.model.GroupMemberModel;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;

import listener.ItemClickListener;

/**
 * 【功能】 群成员列表控制
 */
@SuppressLint("WrongConstant")
public class GroupMemberListAdapter extends RcvBaseAdapter<GroupMemberModel> {
    public GroupMemberListAdapter(Context context, List<GroupMemberModel> data) {
        super(context, data);
    }


    public ItemClickListener listener;

    /**
     * Passes only the position to listener.onClick and does nothing when no listener is set.
     */
    private void notifyItemClick(int position, View view) {
        if (listener != null) {
            listener.onClick(position);
        }
    }

    // 统计通讯录中具有相同首字母的联系人的数量
    public final int countSameLetter(int position, String targetLetter) {
        int count = 0;
        for (int i = position; i < mData.size(); i++) {
            if (mData.get(i).getLetters().equals(targetLetter)) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * 通过字母 查找当前集合中第一个位置
     */
    public int findPositionByLetter(int letter) {
        // A linear scan on every call, and onBindBaseViewHolder calls it once per bound row. It
        // returns the first index whose upper-cased first char equals letter, or -1 when none
        // does.
        for (int i = 0; i < mData.size(); i ++) {
            GroupMemberModel model = mData.get(i);
            int firstLetter = model.getLetters().toUpperCase().charAt(0);
            if (firstLetter == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        int firstLetter = getLetterAt(position);
        GroupMemberModel model = mData.get(position);

        // Example with letters A, A, B: position 0 is the first A and shows "A  (2人)". Position 1
        // finds index 0 and hides its header.
        if (position == findPositionByLetter(firstLetter)){
            vh.letterView.setVisibility(View.VISIBLE);
            int cSame = countSameLetter(position,model.getLetters());
            vh.letterView.setText(model.getLetters() + "  (" + cSame + "人)");
        }else {
            vh.letterView.setVisibility(View.GONE);
        }
        vh.nameView.setText(mData.get(position).getName()); //绑定组件
        GlobalUtil.imageLoad(vh.avatarView,model.getHeadPicture());
        // These views are hidden and the avatar is made non-gray on every bind, so no row of this
        // list shows them.
        vh.tagView.setVisibility(View.GONE);
        vh.roleView.setVisibility(View.GONE);
        vh.timeView.setVisibility(View.GONE);
        vh.avatarView.setGray(false);
        vh.checkView.setVisibility(View.GONE);

        vh.itemView.setOnClickListener(v -> notifyItemClick(position, v));
    }

    // 获取当前的首字母
    public final int getLetterAt(int position) {
        // An empty letters string makes charAt throw here.
        return mData.get(position).getLetters().charAt(0);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493357);
    }

    public static class ViewHolder extends BaseViewHolder {

        public TextView letterView;
        public TextView nameView;
        public TextView tagView;
        public CircleImageView avatarView;
        public TextView roleView;
        public TextView timeView;
        public ImageView checkView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            // Uses the same layout number and view ids as GroupMemberSortAdapter's holder, though
            // the two adapters give some ids different field names.
            checkView = rootView.findViewById(2131297102);
            letterView = rootView.findViewById(2131297995);
            nameView = rootView.findViewById(R.id.name);
            roleView = rootView.findViewById(2131298312);
            timeView = rootView.findViewById(2131298304);
            tagView  = rootView.findViewById(2131298577);
            avatarView = rootView.findViewById(2131297159);
            // Removes the avatar border and stretches the row container to the screen width.
            avatarView.setBorderWidth(0);
            LayoutUtils.setLayoutWidth(rootView.findViewById(2131297255), ScreenUtils.getScreenWidth());
        }

    }
}
