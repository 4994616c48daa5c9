/*
 * Lists comment invitations. Each row shows the video name, an invitation line built from the
 * inviter's name, a cover loaded from the media host plus "coverPath", a status label and a time.
 * The status decides both the label background and which timestamp is shown. A "commentStatus" of
 * "0" shows the reviewed label with "commentTime". Any other value, including a missing one, shows
 * the pending label with "createTime". Tapping a row opens the invitation notice screen for that
 * row's "logId".
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class DubStarCommentInviteRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {
    public DubStarCommentInviteRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> objectMap = mData.get(position);
        // Each string field falls back to "" when its key is missing. A missing "userName" still
        // yields the invitation text, just with an empty name.
        String logId = objectMap.get("logId")==null?"":objectMap.get("logId").toString();
        String title = objectMap.get("videoName")==null?"":objectMap.get("videoName").toString();
        String nickName = objectMap.get("userName")==null?"":objectMap.get("userName").toString();
        String coverPath = objectMap.get("coverPath")==null?"":objectMap.get("coverPath").toString();
        String commentStatus = objectMap.get("commentStatus")==null?"":objectMap.get("commentStatus").toString();
        viewHolder.titleText.setText(title);
        viewHolder.userNameText.setText(String.format("来自%s的邀请",nickName));
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.dubapp.example" + coverPath);
        // A missing status becomes "" here, so it lands in the pending branch with the creation
        // time.
        if("0".equals(commentStatus)){
            viewHolder.statusText.setText("已点评");
            viewHolder.statusText.setBackground(GeneralUtils.getDrawables(R.color.c_d0f3e2));
            // The stored value must be a Long for this cast. A missing key gives 0, which is then
            // formatted with the same minute-precision pattern as any other time.
            long commentTime = objectMap.get("commentTime")==null?0:((Long) objectMap.get("commentTime"));
            viewHolder.timeText.setText(DateUtil.long2Str(commentTime,"yyyy-MM-dd HH:mm"));
        }else{
            viewHolder.statusText.setText("未点评");
            viewHolder.statusText.setBackground(GeneralUtils.getDrawables(R.color.c_feeedc));
            // Follows the same rule as commentTime: the value must be a Long, and a missing one
            // becomes 0 before formatting.
            long createTime = objectMap.get("createTime")==null?0:((Long) objectMap.get("createTime"));
            viewHolder.timeText.setText(DateUtil.long2Str(createTime,"yyyy-MM-dd HH:mm"));
        }
        // The lambda captures the logId read in this bind, so a tap opens the invitation whose
        // data was bound here.
        viewHolder.rootView.setOnClickListener(view -> openInvitation(logId,view));
    }

    /**
     * Starts the notice activity from the adapter's context, passing only the log id.
     */
    private void openInvitation(String logId,View view){
        InvitationToCommentNotifyActivity.start(this.getContext(),logId);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_dub_star_comment_record);
    }

    public static class ViewHolder extends BaseViewHolder{
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView titleText;
        public TextView statusText;
        public TextView userNameText;
        public TextView timeText;
        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.coverImage = rootView.findViewById(R.id.img_dub_status);
            this.titleText = rootView.findViewById(R.id.tv_dub_video_title);
            this.statusText = rootView.findViewById(R.id.tv_dub_status);
            this.userNameText = rootView.findViewById(R.id.tv_dub_teacher_name);
            this.timeText = rootView.findViewById(R.id.tv_comment_time);

            // The cover is sized in code when the holder sets up its views. Width is 44% of the
            // screen width and height is 56% of that unrounded width, each then truncated to int.
            // On a 1080-pixel-wide screen that gives 475.2 → 475 wide and 266.112 → 266 high.
            float width = ScreenUtils.getScreenWidth() * 0.44f;
            float height = width * 0.56f;
            LayoutUtils.setLayoutParams(this.coverImage, (int)width, (int)height);
        }
        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
