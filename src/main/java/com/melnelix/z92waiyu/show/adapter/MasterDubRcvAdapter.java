/*
 * Fills a list of dubbing-video cards from rows of string-keyed maps: each bind reads the row's
 * fields as strings, fills the avatar, cover, counts and texts, and shows or hides the optional
 * remark, comment-score box, recommender strip and signature. The recommender strip and the share
 * button take turns, so a card shows one or the other. Taps open the author's or recommender's
 * profile, the dub detail screen or a share sheet, while follow taps go to an outside listener
 * with the author id and row position. The nested ViewHolder looks up its views once and fixes the
 * cover height from the screen width when it is created.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.model.DubShareModel;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

/**
 * Rows are raw maps keyed by server field names; the adapter holds no state of its own besides the
 * follow listener.
 */
public class MasterDubRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Stays null until setClickListener is called, and while null, taps on the follow button do
     * nothing.
     */
    public DubButtonClickListener clickListener;

    public MasterDubRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // All rows share one view type and one layout resource, so viewType is ignored.
        return new ViewHolder(parent, 2131493387);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int positionInAdapter) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = this.mData.get(positionInAdapter);
        // Each field goes through toString, so a number or other object shows as its string form,
        // and a missing key turns into an empty string.
        String headPortrait = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String praiseCount = map.get("praiseCount") == null ? "" : map.get("praiseCount").toString();
        String coverPath = map.get("cover_path") == null ? "" : map.get("cover_path").toString();
        String userId = map.get("create_id") == null ? "" : map.get("create_id").toString();
        String videoName = map.get("video_name") == null ? "" : map.get("video_name").toString();
        String videoPath = map.get("videoPath") == null ? "" : map.get("videoPath").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        // A missing sex falls back to "0", which lands in the non-"1" icon branch below.
        String sex = map.get("sex") == null ? "0" : map.get("sex").toString();
        String isFollow = map.get("isFollow") == null ? "" : map.get("isFollow").toString();
        String commentCount = map.get("commentCount") == null ? "" : map.get("commentCount").toString();
        String levelIcon = map.get("level_icon") == null ? "" : map.get("level_icon").toString();
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String recommendUserId = map.get("recommendUserId") == null ? "" : map.get("recommendUserId").toString();
        String remark = map.get("remark") == null ? "" : map.get("remark").toString();
        String dubId = map.get("dub_id") == null ? "" : map.get("dub_id").toString();
        String score = map.get("score") == null ? "" : map.get("score").toString();
        String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();

        viewHolder.avatar.loadAllImagesNoScheme(headPortrait,levelIcon, faceSurround);
        // Cover paths in the map are relative and are joined to a fixed media prefix before
        // loading, so an empty path still loads the bare prefix.
        GlobalUtil.imageLoad(viewHolder.cover, "https://media.example" + coverPath);
        viewHolder.praiseCount.setText(praiseCount);
        viewHolder.userName.setText(userName);
        viewHolder.commentCount.setText(commentCount);
        viewHolder.videoName.setText(videoName);
        // Both branches set visibility because a recycled holder may still show the state of an
        // earlier row.
        if (TextUtils.isEmpty(remark)) {
            viewHolder.remark.setVisibility(View.GONE);
        } else {
            viewHolder.remark.setText(remark);
            viewHolder.remark.setVisibility(View.VISIBLE);
        }

        // A non-empty score alone decides whether the comment box and its commenter avatar appear.
        if (!TextUtils.isEmpty(score)) {
            viewHolder.score.setText(score);
            String headPic = map.get("commentHeadPicture") == null ? "" : map.get("commentHeadPicture").toString();
            GlobalUtil.imageLoadRoundPic(viewHolder.commentAvatar, "https://media.example" + headPic);
            viewHolder.getCommentLayout().setBackgroundResource(2131231024);
            viewHolder.getCommentLayout().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getCommentLayout().setVisibility(View.GONE);
        }

        // Only "1" picks the first icon, and any other value picks the second.
        // setCompoundDrawables draws with the drawable's own bounds, so setBounds is needed to
        // give the icon its natural size.
        if (sex.equals("1")) {
            Drawable drawable = getContext().getResources().getDrawable(2131558739);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.userName.setCompoundDrawables(null, null, drawable, null);
        }else {
            Drawable drawable = getContext().getResources().getDrawable(2131558737);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.userName.setCompoundDrawables(null, null, drawable, null);
        }

        // With no recommender, the share button shows in the recommender strip's place, and the
        // reverse when one is present.
        if(TextUtils.isEmpty(recommendUserId)) {
            viewHolder.recommendLayout.setVisibility(View.GONE);
            viewHolder.shareButton.setVisibility(View.VISIBLE);
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's local values, so the share opens for the
                    // row bound last to this holder.
                    share(userName, coverPath, videoName, videoPath, dubId, headPortrait,v);
                }
            });
        }else{
            String recommendPic = map.get("recommendHeadPicture") == null ? "" : map.get("recommendHeadPicture").toString();
            String recommendUserName = map.get("recommendUserName") == null ? "" : map.get("recommendUserName").toString();
            GlobalUtil.imageLoad(viewHolder.recommendAvatar, "https://media.example" + recommendPic);
            // The recommender's name is put in front of a fixed suffix, for example "Li" becomes
            // "Li推荐".
            viewHolder.recommendText.setText(String.format("%s推荐", recommendUserName));

            viewHolder.recommendLayout.setVisibility(View.VISIBLE);
            viewHolder.shareButton.setVisibility(View.GONE);

            viewHolder.recommendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recommender's profile, not the author's, passing the current user
                    // as the viewer.
                    getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(),recommendUserId,SettingUtil.getUserId()));
                }
            });
        }

        if (TextUtils.isEmpty(signature)){
            viewHolder.signature.setVisibility(View.GONE);
        }else{
            viewHolder.signature.setText(signature);
            viewHolder.signature.setVisibility(View.VISIBLE);
        }

        String selfUserId = SettingUtil.getUserId();
        // Hides the follow button on the user's own posts, and INVISIBLE keeps its space so the
        // card layout does not shift.
        if (!userId.equals(selfUserId)){
            viewHolder.followButton.setVisibility(View.VISIBLE);
            // Only "0" and "1" set a text and background. Any other value, including a missing
            // one, keeps whatever this recycled button showed before.
            if ("0".equals(isFollow)) {
                viewHolder.followButton.setText("已关注");
                viewHolder.followButton.setBackgroundResource(2131230966);
            } else if ("1".equals(isFollow)) {
                viewHolder.followButton.setText("+关注");
                viewHolder.followButton.setBackgroundResource(2131230955);
            }
        }else{
            viewHolder.followButton.setVisibility(View.INVISIBLE);
        }


        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user id is read when the tap happens, not at bind time.
                String fromUserId = SettingUtil.getUserId();
                getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(),userId,fromUserId));
            }
        });

        // A tap anywhere else on the card opens the dub detail screen for this row's dub_id.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(),dubId));
            }
        });

        viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Sends the author id and the position from bind time, so the listener can
                    // update the follow state of that row.
                    clickListener.onClick(userId, positionInAdapter);
                }
            }
        });

    }

    public void setClickListener(DubButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Fills the share model with the raw fields, so the cover and head-picture paths are passed
     * without the media prefix used for image loading.
     */
    public final void share(String userName, String coverPath, String videoTitle, String videoPath, String dubId, String portraitPath, View view) {
        DubShareModel dubShareModel = new DubShareModel();
        dubShareModel.setUserName(userName);
        dubShareModel.setCoverPath(coverPath);
        dubShareModel.setVideoName(videoTitle);
        dubShareModel.setDubId(dubId);
        dubShareModel.setHeadPicture(portraitPath);
        dubShareModel.setVideoPath(videoPath);
        ShareSdkUtil.showShare(getContext(), dubShareModel,view);
    }


    /**
     * Holds direct references to the card's views so a bind does no lookups. Every field stays
     * null until onInitializeView assigns it.
     */
    public static class ViewHolder extends BaseViewHolder {
        public CircleImageView commentAvatar;
        public PortraitPendantImageView avatar;
        public TextView userName;
        public TextView signature;
        public TextView followButton;
        public TextView remark;
        public ImageView cover;
        public TextView videoName;
        public FrameLayout coverContainer;
        public TextView commentCount;
        public TextView praiseCount;
        public CircleImageView recommendAvatar;
        public TextView recommendText;

        public LinearLayout recommendLayout;
        public ImageView shareButton;

        public TextView score;
        public View commentLayout;

        public View root;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            // The whole item view is kept as root so the bind can make the full card tappable.
            root = itemView;
            avatar = itemView.findViewById(R.id.portrait);
            commentAvatar = itemView.findViewById(R.id.comment_user_portrait);
            userName = itemView.findViewById(R.id.tv_username);
            signature = itemView.findViewById(R.id.tv_signature);
            followButton = itemView.findViewById(R.id.tv_follow);
            remark = itemView.findViewById(R.id.tv_remark);
            cover = itemView.findViewById(R.id.iv_cover);
            videoName = itemView.findViewById(R.id.tv_video_name);
            coverContainer = itemView.findViewById(R.id.cover_container);
            commentCount = itemView.findViewById(R.id.tv_comment_count);
            praiseCount = itemView.findViewById(R.id.tv_praise_count);
            recommendAvatar = itemView.findViewById(R.id.recommend_portrait);
            recommendText = itemView.findViewById(R.id.recommend_title);

            recommendLayout = itemView.findViewById(R.id.recommend_info);
            shareButton = itemView.findViewById(R.id.share_button);

            score = itemView.findViewById(R.id.score);
            // The comment box is reached through getCommentLayout, whose background and visibility
            // are set on each bind.
            commentLayout = itemView.findViewById(R.id.comment_bg);

            // cover area keeps a 0.56 height-to-width ratio of the usable screen width
            int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 28f);
            // For example, on a 1080-px-wide screen at density 3, the 28 dp margin is 84 px, so
            // the width is 996 and the height is 557 (557.76 truncated by the int cast). Because
            // this runs once per holder, every recycled card keeps that height.
            int height = (int) (width * 0.56);
            LayoutUtils.setLayoutHeight(coverContainer, height);
        }

        /**
         * The bind uses this getter to reach the comment box.
         */
        public View getCommentLayout() {
            return commentLayout;
        }
    }
}
