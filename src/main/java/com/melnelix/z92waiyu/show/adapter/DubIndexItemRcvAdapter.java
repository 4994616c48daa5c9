/*
 * Binds one home-page dubbing list whose rows are raw maps, choosing a single card kind for the
 * whole adapter from the viewType field. getItemViewType reports that field for 5, 6 or 7 and
 * otherwise defers to the base class. onCreateBaseViewHolder turns 5 into a works card, 7 into the
 * search list's video row, and anything else into a material card. onBindBaseViewHolder then
 * dispatches on the holder's class. Each holder reads its map with null defaults, builds image
 * URLs by putting a fixed media host in front of relative paths, and wires clicks that start
 * detail or profile activities.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class DubIndexItemRcvAdapter extends RcvBaseAdapter {
    /**
     * Shared by every row, so all positions get the same view type and one list never mixes card
     * kinds.
     */
    public int viewType;

    public DubIndexItemRcvAdapter(Context context, List dataList, int viewType) {
        super(context, dataList);
        this.viewType = viewType;
    }
    /**
     * Ignores position and returns the adapter-wide type. Type 6 is reported but has no branch of
     * its own in onCreateBaseViewHolder, so it falls through to the material card, just like the
     * base class's value does.
     */
    @Override
    public int getItemViewType(int position) {
        if (viewType == 5){
            return 5;
        }else if (viewType == 7){
            return 7;
        }else if (viewType == 6){
            return 6;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {

        // Dispatch is by holder class rather than by view type, so a type 6 row binds as material.
        // Each branch casts the raw list item to a map, and an item of any other class throws
        // ClassCastException.
        if (holder instanceof MaterialViewHolder){
            ((MaterialViewHolder) holder).bindMaterial((Map<String, Object>) mData.get(position));
        }else if (holder instanceof WorksViewHolder){
            ((WorksViewHolder) holder).bindWorks((Map<String, Object>) mData.get(position));
        }else if (holder instanceof SearchListRcvAdapter.VideoViewHolder){
            ((SearchListRcvAdapter.VideoViewHolder) holder).bindVideo((Map<String, Object>) mData.get(position));
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 5){
            return new WorksViewHolder(parent, R.layout.fragment_dub_index_item_works_layout);
        }else if (viewType == 7){
            return new SearchListRcvAdapter.VideoViewHolder(parent, R.layout.layout_list_video_item);
        }
        // Reached for type 6 and for whatever the base getItemViewType returns.
        return new MaterialViewHolder(parent, R.layout.fragment_dub_index_item_material_layout);
    }


    /**
     * Only changes what later getItemViewType calls return. Rows already on screen keep their
     * holder until the list is refreshed and rebinds them.
     */
    public void setViewType(int viewType){
        this.viewType = viewType;
    }


    /**
     * Card for one material entry whose type string picks both the badge and the screen opened on
     * click. Views are cached once in onInitializeView and reused across binds.
     */
    public static class MaterialViewHolder extends BaseViewHolder {


        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView playCount;
        public TextView typeBadge;
        public TextView materialName;

        public MaterialViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        public void bindMaterial(Map<String, Object> map) {
            // id goes through String.valueOf, so a numeric id is accepted. cover_path and name are
            // cast instead, so when present they must be strings or the cast throws.
            String id = map.get("id") == null ? "" : String.valueOf(map.get("id"));
            // Defaults to "0", so a missing count shows as zero. A value that is present but not
            // numeric makes Double.parseDouble in the text step throw NumberFormatException.
            String playCountValue = map.get("play_count") == null ? "0" : map.get("play_count").toString();
            String type = map.get("type") == null ? "" : map.get("type").toString();
            String cover_path = map.get("cover_path") == null ? "" : (String) map.get("cover_path");
            String name = map.get("name") == null ? "" : (String) map.get("name");

            //1.设置·类型
            if ("set".equals(type)) {
                // Only set and joinIden get a badge. Video and unknown types take the GONE branch,
                // which also clears a badge left over from a recycled row.
                typeBadge.setVisibility(View.VISIBLE);
                typeBadge.setText("专辑");
                typeBadge.setBackgroundResource(R.drawable.shape_rect_radius_10_ffb8d0_solid);
            } else if ("joinIden".equals(type)) {
                typeBadge.setVisibility(View.VISIBLE);
                typeBadge.setText("合配");
                typeBadge.setBackgroundResource(R.drawable.shape_rect_radius_10_a7e5ff_solid);
            } else {
                typeBadge.setVisibility(View.GONE);
            }
            //2.设置封面
            String cover = "https://media.app.example" + cover_path;
            // An empty cover_path makes the URL the bare host prefix.
            GlobalUtil.imageLoadWithDisplayer(coverImage, cover);

            //3.设置文本
            materialName.setText(name);
            playCount.setText(TextUtil.formatCount(Double.parseDouble(playCountValue)));

            //4.点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is replaced on every bind and captures this row's id and type,
                    // so a recycled holder opens the item it now shows. Video and joinIden both
                    // open the video detail screen, set opens the set screen, and any other type
                    // makes the tap do nothing.
                    Context context = itemView.getContext();
                    if ("video".equals(type)) {
                        Intent intent = VideoDetailActivity.buildIntent(context, id);
                        context.startActivity(intent);
                    } else if ("set".equals(type)) {
                        Intent intent = SpecialVideoActivity.createIntent(context, id);
                        context.startActivity(intent);
                    } else if ("joinIden".equals(type)) {
                        Intent intent = VideoDetailActivity.buildIntent(context, id);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            this.coverImage = itemView.findViewById(R.id.coverImage);
            this.playCount = itemView.findViewById(R.id.playCount);
            this.typeBadge = itemView.findViewById(R.id.typeBadge);
            this.materialName = itemView.findViewById(R.id.videoName);
            // Cover height is half the screen width minus 21dp, divided by 1.8. Example: on a
            // 1080px screen where 21dp is 63px, width is 540 - 63 = 477 and height is (int)(477 /
            // 1.8) = 265.
            int margin = DensityUtil.dip2px(this.itemView.getContext(), 21);
            int screenWidth = ScreenUtils.getScreenWidth();
            int width = (screenWidth / 2) - margin;
            int height = (int) (width / 1.8);
            LayoutUtils.setLayoutHeight(this.coverImage, height);
        }
    }

    /**
     * Card for a user's dub work. It shows a cover, the author's avatar and level icon, an
     * optional joint badge and an optional comment score strip; the last two may be missing from
     * the inflated layout.
     */
    public static class WorksViewHolder extends BaseViewHolder {
        public View itemView;

        public SelectableRoundedImageView coverImage;
        public CircleImageView avatar;
        public CircleImageView commentAvatar;
        public ImageView levelIcon;
        public TextView userName;
        public TextView videoName;
        public View commentContainer;
        public TextView score;
        public FrameLayout coverContainer;
        public TextView joinBadge;

        public WorksViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        public void bindWorks(Map<String, Object> map) {
            // Each field tries two key spellings, and the key checked first wins when both are
            // present. The order differs per field: dub_id before dubId, createId before
            // create_id, cover_path before coverPath, videoName before video_name, and levelIcon
            // before level_icon.
            String dubId = map.get("dub_id") == null ? (map.get(
                    "dubId") == null ? "" : map.get("dubId").toString()) : map.get(
                    "dub_id").toString();
            String createId = map.get("createId") == null ? (map.get("create_id") == null ? "" : map.get("create_id").toString()) : map.get("createId").toString();
            String userName = map.get("userName") == null ? "" : map.get("userName").toString();
            String coverPath = map.get("cover_path") == null ? (map.get("coverPath") == null ? "" : map.get("coverPath").toString()) : map.get("cover_path").toString();
            String videoName = map.get("videoName") == null ? (map.get("video_name") == null ? "" : map.get("video_name").toString()) : map.get("videoName").toString();
            // headPicture is cast rather than stringified, as is a camel-case levelIcon, so a
            // non-string value there throws ClassCastException.
            String headPicture = map.get("headPicture") == null ? "" : (String) map.get("headPicture");
            String levelIcon = map.get("levelIcon") == null ? (map.get("level_icon") == null ? "" : map.get("level_icon").toString()) : (String) map.get("levelIcon");
            // A missing joinIden defaults to "1", which hides the badge. Only the exact string "0"
            // shows it.
            String joinIden = map.get("joinIden") == null ? "1" : map.get("joinIden").toString();
            String score = map.get("score") == null ? "" : map.get("score").toString();

            this.videoName.setText(videoName);
            this.userName.setText(userName);

            //封面
            String cover = "https://media.app.example" + coverPath;
            GlobalUtil.imageLoad(this.coverImage, cover);

            //作者的头像
            String avatarUrl = "https://media.app.example" + headPicture;
            GlobalUtil.imageLoadWithDisplayer(this.avatar, avatarUrl);

            //等级图标
            String levelIconUrl = "https://media.app.example" + levelIcon;
            GlobalUtil.imageLoadWithDisplayer(this.levelIcon, levelIconUrl);
            //是否为合配
            if (this.joinBadge != null) {
                if ("0".equals(joinIden)) {
                    // joinBadge is null when the layout has no typeBadge view; the surrounding
                    // null check then skips this step.
                    this.joinBadge.setVisibility(View.VISIBLE);
                } else {
                    this.joinBadge.setVisibility(View.GONE);
                }
            }

            //是否有评论
            if (this.commentContainer != null) {
                // A found commentContainer is taken to mean that score and commentAvatar exist
                // too, since score is used without its own null check. A non-empty score shows the
                // strip and loads the commenter's avatar, whose path defaults to empty.
                if (!TextUtils.isEmpty(score)) {
                    this.score.setText(score);

                    String avatarData = map.get("commentHeadPicture") == null ? "" : map.get("commentHeadPicture").toString();
                    String commentAvatarUrl = "https://media.app.example" + avatarData;
                    GlobalUtil.imageLoadRoundPic(commentAvatar, commentAvatarUrl);

                    commentContainer.setVisibility(View.VISIBLE);
                } else {
                    commentContainer.setVisibility(View.GONE);
                }
            }


            // Both listeners are rebound on each bind so they capture this row's dubId and
            // createId. An empty id is passed on unchanged.
            this.itemView.setOnClickListener(v -> {
                openDubDetail(dubId, v);
            });

            this.avatar.setOnClickListener(v -> {
                openUserHome(createId, v);
            });
        }

        private void openDubDetail(String dubId, View v) {
            // 点击配音类型进入播放页面
            Intent intent = UserDubVideoDetailActivity.createIntent(itemView.getContext(), dubId);
            itemView.getContext().startActivity(intent);
        }

        private void openUserHome(String userId, View v) {
            // 点击用户头像进入主页
            Intent intent = OtherPeopleHomePageActivity.buildIntent(itemView.getContext(), userId, SettingUtil.getUserInfo(MyApplication.getContext()).getUserid());
            itemView.getContext().startActivity(intent);
        }


        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            this.coverImage = itemView.findViewById(R.id.coverImage);
            this.avatar = itemView.findViewById(R.id.avatar);
            this.commentAvatar = itemView.findViewById(R.id.commentAvatar);
            this.levelIcon = itemView.findViewById(R.id.levelIcon);
            this.userName = itemView.findViewById(R.id.userName);
            this.videoName = itemView.findViewById(R.id.videoName);
            this.coverContainer = itemView.findViewById(R.id.coverContainer);
            this.joinBadge = itemView.findViewById(R.id.typeBadge);
            this.score = itemView.findViewById(R.id.score);
            this.commentContainer = itemView.findViewById(R.id.comment_container);

            // Border width is given in pixels, converted from 1dp.
            this.avatar.setBorderWidth(DensityUtil.dip2px(this.itemView.getContext(), 1));

            // Uses the same cover height as the material card. The cover container is taller by
            // one 21dp margin, for example 265 + 63 = 328px on a 1080px screen where 21dp is 63px.
            int margin = DensityUtil.dip2px(this.itemView.getContext(), 21);
            int screenWidth = ScreenUtils.getScreenWidth();
            int width = (screenWidth / 2) - margin;
            int height = (int) (width / 1.8);
            LayoutUtils.setLayoutHeight(coverImage, height);
            LayoutUtils.setLayoutHeight(this.coverContainer, height + margin);
        }

    }
}
