/*
 * Shows level privileges from maps with an icon, name, unlock flag, description and action. A
 * privilege counts as unlocked only when isQualified is "0". Then its lock icon is hidden, its
 * action is recorded in shared preferences during binding, and a tap runs the action: it opens one
 * of two recommendation lists or calls the createGroupListener. A locked privilege, including one
 * with no flag, shows the lock, and a tap only toasts its description or a default message.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class LevelPrivilegesAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public LevelPrivilegesAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    private void onPrivilegeClick(
            String isQualified,
            String targetAction,
            int position,
            String permitDesc,
            View view
    ) {
        // Compared as a string, so only "0" unlocks; any other value, including the default "1"
        // given to a missing flag, counts as locked.
        if ("0".equals(isQualified)) {
            // 该权益已解锁，执行对应操作
            switch (targetAction) {
                case "dub_recommend_list":
                    // 配音推荐列表
                    UserDubRecommendActivity.start(getContext(), 0);
                    break;
                case "superior_recommend_list":
                    // 优选配音列表
                    UserDubRecommendActivity.start(getContext(), 1);
                    break;
                case "create_group":
                    // 创建群组
                    if (createGroupListener != null) {
                        createGroupListener.onClick(position);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // 该权益未解锁，弹出提示
            ToastUtil.showToast(TextUtils.isEmpty(permitDesc) ?
                    "此特权尚未解锁" :
                    permitDesc
            );
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String icon = map.get("permitIcon") == null ? "" : map.get("permitIcon").toString();
        String name = map.get("permitName") == null ? "" : map.get("permitName").toString();
        // A missing flag defaults to "1", which keeps the privilege locked.
        String isQualified = map.get("isQualified") == null ? "1" : map.get("isQualified").toString();
        String permitDesc = map.get("permitDesc") == null ? "" : map.get("permitDesc").toString();
        String targetAction = map.get("targetAction") == null ? "" : map.get("targetAction").toString();
        // The address is a fixed media host followed by permitIcon; a missing icon leaves only the
        // host.
        GlobalUtil.imageLoadNoDisplay(mHolder.iconImage,"https://media.92waiyu.net"+icon);
        mHolder.nameText.setText(name);
        if ("0".equals(isQualified)) {
            // 已解锁
            mHolder.lockIcon.setVisibility(View.GONE);
            mHolder.nameText.setTextColor(GeneralUtils.getColors(2131099690));
            // These flags are written only as true and only when an unlocked row is bound, so they
            // cover just the rows that have been displayed; nothing here resets them to false.
            if (targetAction.equals("dub_recommend_list")) {
                SPUtils.setParam(getContext(),"canDubRecommend",true);
            }else if (targetAction.equals("superior_recommend_list")){
                SPUtils.setParam(getContext(),"canSuperiorRecommend",true);
            }
        } else {
            // 未解锁
            mHolder.lockIcon.setVisibility(View.VISIBLE);
            mHolder.nameText.setTextColor(GeneralUtils.getColors(2131099954));
        }
        mHolder.itemView.setOnClickListener(view -> onPrivilegeClick(isQualified, targetAction, position, permitDesc, view));
    }

    /**
     * Notified with the row index when the unlocked create-group privilege is tapped.
     */
    public ItemClickListener createGroupListener;
    public void setCreateGroupListener(ItemClickListener listener) {
        createGroupListener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493382);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public ImageView iconImage;
        public ImageView lockIcon;
        public TextView nameText;


        public ViewHolder(ViewGroup viewGroup, int layoutResId) {
            super(viewGroup, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iconImage = itemView.findViewById(2131296956);
            lockIcon = rootView.findViewById(2131297093);
            nameText = rootView.findViewById(2131298391);
        }

    }
}
