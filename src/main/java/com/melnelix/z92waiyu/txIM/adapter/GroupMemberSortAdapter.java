/*
 * Lists group members under letter headers, with role labels, inactivity hints and an optional
 * check icon. Taps go either to a selection listener or to the member's profile. A header appears
 * on the first index of each letter and counts the run of equal letters from there. Binding
 * depends on state set before rows are shown: referenceTime for the inactivity hints, selectable
 * and excludeAdmin from the constructor, and two listeners. OnAvatarClickListener is attached to
 * check icons only while in select mode.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.txIM.model.GroupMemberModel;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;

/**
 * 【功能】 群成员列表控制
 */
@SuppressLint("WrongConstant")
public class GroupMemberSortAdapter extends RcvBaseAdapter<GroupMemberModel> {
    /**
     * Toggled through setSelectMode, which rebinds every row.
     */
    public boolean selectMode = false;

    /**
     * When true, row taps report the member id to the listener instead of opening a profile.
     */
    public boolean selectable;
    /**
     * In select mode, this also hides the check icon for admins (state "2").
     */
    public boolean excludeAdmin;
    /**
     * Login times are measured against this value. It stays 0 until setReferenceTime is called, so
     * set it before rows bind.
     */
    public long referenceTime;
    public OnMemberSelectListener listener;
    public OnAvatarClickListener avatarClickListener;

    public GroupMemberSortAdapter(Context context, List<GroupMemberModel> data, boolean selectable, boolean excludeAdmin) {
        super(context, data);
        this.selectable = selectable;
        this.excludeAdmin = excludeAdmin;
    }

    /**
     * In selectable mode, tapping your own row does nothing. Otherwise a tap opens the member's
     * profile, passing both the member's id and the current user's id.
     */
    private void onMemberClick(GroupMemberModel model, View view) {
        String id = model.getUserId();
        String self = SettingUtil.getUserId();
        if (selectable) {
            if (TextUtils.equals(id, self)) {
                return;
            }
            if (listener != null) {
                listener.onMemberSelected(id);
            }
        } else {
            // 进个人主页
            getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), id, self));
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
        // Returns the first index whose upper-cased first char equals letter, or -1 when none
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

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        final ViewHolder vh = (ViewHolder) holder;
        int firstLetter = getLetterAt(position);
        GroupMemberModel model = mData.get(position);
        String state = model.getState();

        // With letters B, B, C, position 0 shows "B  (2人)" and position 1 hides its header.
        if (position == findPositionByLetter(firstLetter)){
            vh.letterView.setVisibility(View.VISIBLE);
            int cSame = countSameLetter(position,model.getLetters());
            vh.letterView.setText(model.getLetters() + "  (" + cSame + "人)");
        }else {
            vh.letterView.setVisibility(View.GONE);
        }

        vh.nameView.setText(mData.get(position).getName()); //绑定组件
        String sex =model.getSex();
        // Sex "1" gets one right-hand drawable, and any other value, including null, gets the
        // other.
        if ("1".equals(sex)){
            GeneralUtils.drawableRight(vh.nameView,2131558738);
        }else {
            GeneralUtils.drawableRight(vh.nameView,2131558736);
        }
        GlobalUtil.imageLoad(vh.avatarView, "https://media.example"+model.getHeadPicture());

        // State "2" labels an admin and "0" the owner. The label is made visible when it was gone,
        // and any other state hides it.
        if ("2".equals(state)){
            vh.roleView.setText("管理员");
            if (vh.roleView.getVisibility() == View.GONE)
                vh.roleView.setVisibility(View.VISIBLE);
        }else if("0".equals(state)){
            vh.roleView.setText("群主");
            if (vh.roleView.getVisibility() == View.GONE)
                vh.roleView.setVisibility(View.VISIBLE);
        }else {
            vh.roleView.setVisibility(View.GONE);
        }

        if (model.isMe()) {
            vh.meTagView.setVisibility(View.VISIBLE);
        } else {
            vh.meTagView.setVisibility(View.GONE);
        }

        // A login time of 0 means no hint and a normal avatar.
        if (model.getLoginTime() == 0) {
            vh.timeView.setVisibility(View.GONE);
            vh.avatarView.setGray(false);
        } else {
            // Months come from DateUtil.toMonths of the gap. For example, 4 months falls to the
            // 3-month hint with a normal avatar. Only 6 or more months also grays the avatar, and
            // under 1 month hides the hint.
            long intervalTime = referenceTime - model.getLoginTime();
            long months = DateUtil.toMonths(intervalTime);
            if (months >= 6) {
                showLoginHint(vh.timeView, "超过半年未冒泡", vh.avatarView, true);
            } else if (months >= 3) {
                showLoginHint(vh.timeView, "超过3个月未冒泡", vh.avatarView, false);
            } else if (months >= 1) {
                showLoginHint(vh.timeView, "超过1个月未冒泡", vh.avatarView, false);
            } else {
                vh.timeView.setVisibility(View.GONE);
                vh.avatarView.setGray(false);
            }
        }

        if (selectMode) {
            // Shown first, then made INVISIBLE for the owner, and for admins when excludeAdmin is
            // set. Those rows keep the icon's space and stay aligned.
            vh.checkView.setVisibility(View.VISIBLE);
            if ("0".equals(state)) {
                vh.checkView.setVisibility(View.INVISIBLE);
            } else if (excludeAdmin && "2".equals(state)) {
                vh.checkView.setVisibility(View.INVISIBLE);
            }

            // Checked at bind time, so the listener must be set before select mode is turned on
            // for the icons to get click handlers.
            if (avatarClickListener != null) {
                vh.checkView.setOnClickListener(v -> onCheckClick(model, position, v));
            }
        } else {
            vh.checkView.setVisibility(View.GONE);
        }

        // Each bind replaces the row listener with one that captures this row's model.
        vh.itemView.setOnClickListener(v -> onMemberClick(model, v));
    }

    /**
     * Shared by the three inactivity levels; only the half-year level passes true to gray the
     * avatar.
     */
    public final void showLoginHint(TextView hintView, String hint, CircleImageView user, boolean isGrey) {
        hintView.setText(hint);
        hintView.setVisibility(View.VISIBLE);
        user.setGray(isGrey);
    }

    /**
     * Forwards the model and the position captured when the row was bound.
     */
    private void onCheckClick(GroupMemberModel model, int position, View view) {
        avatarClickListener.onAvatarClick(model, position);
    }

    // 获取当前的首字母
    public final int getLetterAt(int position) {
        // An empty letters string makes charAt throw here.
        return mData.get(position).getLetters().charAt(0);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    public void setOnMemberSelectListener(OnMemberSelectListener listener) {
        this.listener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout number and view ids as GroupMemberListAdapter. The id that adapter
        // reads as roleView is read here as meTagView, and its tagView id is read here as
        // roleView.
        return new ViewHolder(parent, 2131493357);
    }

    public static class ViewHolder extends BaseViewHolder {

        public TextView letterView;
        public TextView nameView;
        public TextView meTagView;
        public TextView timeView;
        public TextView roleView;
        public CircleImageView avatarView;
        public ImageView checkView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            checkView = rootView.findViewById(2131297102);
            letterView = rootView.findViewById(2131297995);
            nameView = rootView.findViewById(R.id.name);
            meTagView = rootView.findViewById(2131298312);
            timeView = rootView.findViewById(2131298304);
            roleView = rootView.findViewById(2131298577);
            avatarView = rootView.findViewById(2131297159);
            // Removes the avatar border and stretches the row container to the screen width.
            avatarView.setBorderWidth(0);
            LayoutUtils.setLayoutWidth(rootView.findViewById(2131297255), ScreenUtils.getScreenWidth());
        }

    }

    /**
     * Called only from check-icon taps in select mode, with the model and its position at bind
     * time.
     */
    public interface OnAvatarClickListener {
        void onAvatarClick(GroupMemberModel model, int position);
    }

    /**
     * Receives the id of a tapped member in selectable mode, never the current user's own id.
     */
    public interface OnMemberSelectListener {
        void onMemberSelected(String id);
    }
}
