/*
 * Lists users, each row showing a round avatar and a level icon loaded from the media host plus
 * the stored paths, the user's name, and the date the user was added. A row has two tap targets.
 * The action text reports the user id and position to the listener, and the user area opens that
 * user's home page. No list change happens in this class; what the action does is up to the
 * listener.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

public class InteractiveBlackListAdapter extends RcvBaseAdapter<Map<String, Object>> {


    public DubButtonClickListener listener;
    public InteractiveBlackListAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> objectMap = mData.get(position);
        String headPicture = objectMap.get("headPicture")==null?"":objectMap.get("headPicture").toString();
        String levelIcon = objectMap.get("levelIcon")==null?"":objectMap.get("levelIcon").toString();
        String name = objectMap.get("userName")==null?"":objectMap.get("userName").toString();
        String userId = objectMap.get("userId")==null?"":objectMap.get("userId").toString();
        // The value must be a Long for this cast. A missing one becomes 0 before it is formatted
        // with the date-only pattern.
        long createTime = objectMap.get("createTime")==null?0:((Long)objectMap.get("createTime"));

        // Both image paths get the host prefix even when empty, so a missing path still triggers a
        // load of the bare prefix.
        GlobalUtil.imageLoadRoundPic(viewHolder.avatarImage,"https://media.dubapp.example" + headPicture);
        GlobalUtil.imageLoadNoDefault(viewHolder.levelIcon,"https://media.dubapp.example" + levelIcon);
        viewHolder.userNameText.setText(name);
        viewHolder.addTimeText.setText("添加时间："+ DateUtil.longToString(createTime,"yyyy-MM-dd"));
        // The listener receives the user id and the position captured at bind time. A missing
        // "userId" is sent as "".
        viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onClick(userId,position);
                }
            }
        });
        viewHolder.userContainer.setOnClickListener(view -> openUserHomePage(userId,view));
    }

    /**
     * Passes the tapped user's id and the value of SettingUtil.getUserId() to
     * OtherPeopleHomePageActivity.start, using the adapter's context.
     */
    private void openUserHomePage(String userId,View view){
        OtherPeopleHomePageActivity.start(this.getContext(), userId, SettingUtil.getUserId());
    }

    /**
     * Replaces any earlier listener. With none set, tapping the action text does nothing.
     */
    public void setListener(DubButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_interactive_black_list);
    }


    public static class ViewHolder extends BaseViewHolder{
        public View rootView;
        public CircleImageView avatarImage;
        public ImageView levelIcon;
        public FrameLayout userContainer;
        public TextView userNameText;
        public ImageView iconView;
        public TextView addTimeText;
        public TextView actionText;

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.avatarImage = rootView.findViewById(R.id.img_item_interactive_black_list_avatar);
            this.levelIcon = rootView.findViewById(R.id.img_item_interactive_black_list_level);
            this.userContainer = rootView.findViewById(R.id.layout_item_interactive_black_list);
            this.userNameText = rootView.findViewById(R.id.tv_user_name);
            this.iconView = rootView.findViewById(R.id.img_item_interactive_black_list_icon);
            this.addTimeText = rootView.findViewById(R.id.tv_item_interactive_black_list_add_time);
            this.actionText = rootView.findViewById(R.id.tv_item_interactive_black_list_action);
        }
        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
