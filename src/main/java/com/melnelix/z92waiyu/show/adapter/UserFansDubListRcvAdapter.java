/*
 * Binds map-backed dub entries into cards showing the author's avatar with pendant, name, sex
 * icon, signature, remark, cover, counts and an optional comment strip. Each field read from the
 * map falls back to an empty string or zero when absent. Each optional block has its visibility
 * set in both directions on every bind, so recycled holders do not keep stale content. Tapping the
 * avatar opens the author's home page, tapping the card opens the dub detail screen, and the
 * action icon reports the position to itemListener when one is set.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class UserFansDubListRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Read at bind time, so it must be set before rows bind. Holders bound while it is null get no
     * action listener.
     */
    public ItemClickListener itemListener;

    public UserFansDubListRcvAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public PortraitPendantImageView avatar;
        public FrameLayout avatarFrame;
        public TextView userName;
        public RelativeLayout infoLayout;
        public TextView signature;
        public TextView createTime;
        public TextView remark;
        public ImageView coverImage;
        public TextView videoName;
        public FrameLayout coverContainer;
        public TextView commentCount;
        public TextView praiseCount;
        public ImageView actionButton;
        public View commentLayout;
        public TextView commentText;
        public CircleImageView commentAvatar;

        public ViewHolder(ViewGroup parent, int itemLayoutId) {
            super(parent, itemLayoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            avatar = ((PortraitPendantImageView) this.rootView.findViewById(R.id.uservatar));
            avatarFrame = ((FrameLayout) this.rootView.findViewById(R.id.uservatarFrame));
            userName = ((TextView) this.rootView.findViewById(R.id.userName));
            infoLayout = ((RelativeLayout) this.rootView.findViewById(R.id.infoLayout));
            signature = ((TextView) this.rootView.findViewById(R.id.signature));
            createTime = ((TextView) this.rootView.findViewById(R.id.releaseDate));
            remark=this.rootView.findViewById(R.id.remark);
            coverImage = ((ImageView) this.rootView.findViewById(R.id.videoCover));
            videoName = ((TextView) this.rootView.findViewById(R.id.videoName));
            coverContainer = ((FrameLayout) this.rootView.findViewById(R.id.coverContainer));
            commentCount = ((TextView) this.rootView.findViewById(R.id.commentCount));
            praiseCount = ((TextView) this.rootView.findViewById(R.id.praiseCount));
            actionButton = ((ImageView) this.rootView.findViewById(R.id.action));

            commentText=rootView.findViewById(R.id.commentText);
            commentLayout=rootView.findViewById(R.id.commentLayout);
            commentAvatar=rootView.findViewById(R.id.commentAvatar);

            // The cover height is 0.56 of the screen width minus 28 dp. For example, 1080 - 84 =
            // 996 gives (int) 557.76 = 557.
            int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 28);
            LayoutUtils.setLayoutHeight(coverContainer, (int)(width * 0.56));
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            bindItem((ViewHolder) holder, position);
        }
    }

    @SuppressLint("WrongConstant")
    public final void bindItem(ViewHolder holder, int position) {
        Map<String, Object> map = mData.get(position);

        String signature = map.get("signature") == null? "": map.get("signature").toString();
        String praiseCount = map.get("praiseCount") == null? "": map.get("praiseCount").toString();
        String commentCount = map.get("commentCount") == null? "": map.get("commentCount").toString();
        String userName = map.get("userName") == null? "": map.get("userName").toString();
        String userImg = map.get("headPicture") == null? "": map.get("headPicture").toString();
        // coverFile takes precedence; coverPath is used only when coverFile is absent.
        String videoCover = map.get("coverFile") == null? map.get("coverPath") == null? "": map.get("coverPath").toString(): map.get("coverFile").toString();
        String videoId = map.get("dubId") == null? "": map.get("dubId").toString();
        String videoName = map.get("videoName") == null? "": map.get("videoName").toString();
        String userId = map.get("createId") == null? "": map.get("createId").toString();
        String urlRank=map.get("levelIcon") == null? "": map.get("levelIcon").toString();
        // createTime goes through its string form. A missing value becomes 0, and a non-numeric
        // value throws NumberFormatException.
        long videoCreateTime = Long.parseLong(map.get("createTime") == null? "0": map.get("createTime").toString());
        final String sex = map.get("sex") == null? "0" : map.get("sex").toString();

        String desc = map.get("remark") == null? "": map.get("remark").toString();
        // The "score" entry supplies the comment strip text, and its emptiness decides whether the
        // strip shows.
        String commentText = map.get("score") == null? "": map.get("score").toString();
        String faceSurround = map.get("faceSurround") == null? "": map.get("faceSurround").toString();


        GlobalUtil.imageLoad(holder.coverImage, "https://media.example" + videoCover);
        // The avatar gets the raw head picture, level icon and pendant paths, without the base URL
        // that the cover gets.
        holder.avatar.loadAllImagesNoScheme(userImg,urlRank,faceSurround);


        holder.praiseCount.setText(praiseCount);
        holder.userName.setText(userName);
        holder.commentCount.setText(commentCount);
        holder.videoName.setText(videoName);
        holder.createTime.setText(DateUtil.format2(videoCreateTime, "MM-dd HH:mm"));

        if (TextUtils.isEmpty(desc)){
            holder.remark.setVisibility(View.GONE);
        }else {
            holder.remark.setText(desc);
            holder.remark.setVisibility(View.VISIBLE);
        }

        // Only "1" gets the boy icon. Every other value, including the default "0" for a missing
        // sex, gets the girl icon.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(holder.userName, R.mipmap.ic_boy);
        } else {
            GeneralUtils.drawableRight(holder.userName, R.mipmap.ic_girl);
        }
        if (TextUtils.isEmpty(signature)) {
            holder.signature.setVisibility(View.GONE);
        } else {
            holder.signature.setText(signature);
            holder.signature.setVisibility(View.VISIBLE);
        }

        // findViewById returns null when the layout lacks the view, so the comment strip is
        // handled only when it exists.
        if (holder.commentLayout!=null){
            if (!TextUtils.isEmpty(commentText)){
                holder.commentText.setText(commentText);

                String pic=map.get("commentHeadPicture") == null? "": map.get("commentHeadPicture").toString();
                // The commenter's avatar path falls back to empty, which still produces a load of
                // the bare base URL.
                GlobalUtil.imageLoadRoundPic(holder.commentAvatar, "https://media.example" + pic);

                holder.commentLayout.setBackgroundResource(2131231024);
                holder.commentLayout.setVisibility(View.VISIBLE);
            }else {
                holder.commentLayout.setVisibility(View.GONE);
            }
        }

        final String dubId = videoId;


        // The action listener is attached only when itemListener is set. It reports the position
        // captured at this bind.
        if (itemListener != null) {
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onClick(position);
                }
            });
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's home page, passing createId and the current user's id.
                getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), userId, SettingUtil.getUserId()));
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dub detail screen for dubId, which is empty when the map has no dubId.
                getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), dubId));
            }
        });
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int pos) {
        // Every row uses the same layout, so the view-type argument is ignored.
        return new ViewHolder(parent, R.layout.item_collection_dub);
    }
}
