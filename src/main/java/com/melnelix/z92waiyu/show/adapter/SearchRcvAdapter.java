/*
 * Adapts mixed search results into user rows and video-or-album rows, picking the row kind from
 * each map's integer "type": 3 means a user, anything else a video or album. Video and album rows
 * share one holder whose cover height is the itemWidth value computed once from the display width
 * in the constructor; type 2 shows an album tag and opens SpecialVideoActivity, type 1 opens
 * VideoDetailActivity. When keyword is set, titles and names are rendered through the keyword
 * highlighter. Follow taps go to a FollowListener with the user id and row position, and
 * toggleFollow flips the stored follow flag at that position, which bindUserItem reads for the
 * button text and background.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Search text used for highlighting; null or empty shows plain titles and names.
     */
    public String keyword;
    /**
     * Set through setListener; while it is null, bindUserItem installs no follow click handler.
     */
    public FollowListener listener;
    /**
     * Despite the name, this is handed to VideoViewHolder as the cover image height.
     */
    public int itemWidth;

    //头部
    private static final int VIEW_HEADER = 111;
    //用户项
    private static final int VIEW_ITEM_USER = 3;
    //视频和专辑项
    private static final int VIEW_ITEM_VIDEO_ALBUM = 0;

    public SearchRcvAdapter(Context context, List list) {
        super(context, list);
        int dWidth = DensityUtil.getDisplayWidth(context);
        int dPadding = DensityUtil.dip2px(context, 12);
        // Half the display width minus 12dp, divided by 1.8 and truncated. On a 1080px display
        // with 12dp as 36px: 1080 / 2 = 540, 540 - 36 = 504, 504 / 1.8 = 280px.
        this.itemWidth = (int) ((dWidth / 2 - dPadding) / 1.8);
    }

    public void setListener(FollowListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Flips isFollow for the mData entry at position: any positive value becomes 0 and 0 or absent
     * becomes 1, then replace(map, position) stores it back. The position is the same index
     * bindUserItem passes to FollowListener.onFollow, and isFollow must be an Integer for the
     * cast.
     */
    public void toggleFollow(int position) {
        Map<String, Object> map = mData.get(position);
        int follow = map.get("isFollow") == null ? 0 : (int) map.get("isFollow");
        if (follow > 0) {
            map.put("isFollow", 0);
        } else {
            map.put("isFollow", 1);
        }
        replace(map, position);
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeader() != null && position == 0) {
            return VIEW_HEADER;
        }
        // With a header, adapter position p reads mData index p - 1; "type" must be an Integer,
        // and a missing or non-3 value falls to the video/album kind.
        Map<String, Object> map = mData.get(getHeader() != null ? position - 1 : position);
        int type = map.get("type") == null ? 0 : (int) map.get("type");
        if (type == 3) {
            return VIEW_ITEM_USER;
        } else {
            return VIEW_ITEM_VIDEO_ALBUM;
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Only VIEW_ITEM_USER gets the user layout; every other type value that reaches this
        // method builds a VideoViewHolder sized by itemWidth.
        if (viewType == VIEW_ITEM_USER) {
            return new UserViewHolder(parent, R.layout.item_fragment_user);
        } else {
            return new VideoViewHolder(parent, R.layout.item_fragment_video, itemWidth);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Any holder that is not a UserViewHolder is cast to VideoViewHolder, so these two classes
        // must stay the only ones onCreateBaseViewHolder returns.
        if (holder instanceof UserViewHolder) {
            bindUserItem((UserViewHolder) holder, position);
        } else {
            bindVideoItem((VideoViewHolder) holder, position);
        }
    }

    public final void bindVideoItem(VideoViewHolder vh, int position) {
        Map<String, Object> map = mData.get(position);
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String name = map.get("name") == null ? "" : map.get("name").toString();
        int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
        String id = map.get("id") == null ? "" : map.get("id").toString();
        // type defaults to 1 here, so a map without it binds and opens as a plain video; the same
        // value drives both the album tag and the click target.
        int type = map.get("type") == null ? 1 : (int) map.get("type");

        if (type == 2) {
            vh.videoTag.setVisibility(View.VISIBLE);
        } else {
            vh.videoTag.setVisibility(View.GONE);
        }
        GlobalUtil.imageLoad(vh.coverImage, "https://media.example" + coverPath);
        // Same 万 formatting as the video rows. 123456 shows as "12.3万", whatever the device
        // locale's decimal separator.
        if (playCount > 10000) {
            try {
                // 创建一个DecimalFormat对象
                DecimalFormat df = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                double playAmount = Double.parseDouble(df.format(playCount / 10000.0));
                vh.playCountText.setText(playAmount + "万");
            } catch (NumberFormatException e) {
                vh.playCountText.setText("");
            }
        } else {
            // 10000 and below print as the plain integer, so 9876 shows "9876".
            vh.playCountText.setText(playCount + "");
        }
        // Null and empty keyword both show the plain name; otherwise TextUtil.matcherSearchTitle
        // returns a SpannableString built from the mainBlue color, the name and the keyword.
        if (TextUtils.isEmpty(keyword)) {
            vh.titleText.setText(name);
        } else {
            //设置字体颜色
            SpannableString spannableString = TextUtil.matcherSearchTitle(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue), name, keyword);
            vh.titleText.setText(spannableString);
        }

        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type values other than 1 and 2 leave the tap with no action.
                if (type == 1) {
                    getContext().startActivity(VideoDetailActivity.buildIntent(getContext(), id));
                } else if (type == 2) {
                    Intent intent = SpecialVideoActivity.createIntent(getContext(), id);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills the map-only fields through UserViewHolder.bindUser, then sets the parts that depend
     * on adapter state: follow button look, keyword highlight and the two click handlers.
     */
    public final void bindUserItem(UserViewHolder vh, int position) {
        Map<String, Object> map = mData.get(position);
        String name = map.get("name") == null ? "" : map.get("name").toString();
        int isFollow = map.get("isFollow") == null ? 0 : (int) map.get("isFollow");
        String targetId = map.get("id") == null ? "" : map.get("id").toString();
        vh.bindUser(map);
        // Any positive isFollow shows the followed text and background; 0 or absent shows the
        // follow prompt.
        if (isFollow > 0) {
            vh.followButton.setText("已关注");
            vh.followButton.setBackgroundResource(R.drawable.followed_bg);
        } else {
            vh.followButton.setText("+关注");
            vh.followButton.setBackgroundResource(R.drawable.follow_button_bg);
        }
        if (TextUtils.isEmpty(keyword)) {
            vh.nameText.setText(name);
        } else {
            //设置字体颜色
            SpannableString spannableString = TextUtil.matcherSearchTitle(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue), name, keyword);
            vh.nameText.setText(spannableString);
        }


        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tapped user's home page, passing both the target id and the current
                // user's id from SettingUtil.
                getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), targetId, SettingUtil.getUserId()
                ));
            }
        });
        // The position captured from this bind is what onFollow receives.
        if (listener != null) {
            vh.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = SettingUtil.getUserId();
                    // Tapping follow on your own entry shows a toast and never reaches the
                    // listener; when no user id is stored the check is skipped and the listener is
                    // called.
                    if (userId != null && !"".equals(userId) && targetId.equals(userId)) {
                        ToastUtil.show("不必关注自己!");
                        return;
                    }
                    listener.onFollow(targetId, position);
                }
            });
        }
    }

    /**
     * Holder for user rows; bindUser fills everything that depends only on the map, leaving follow
     * state, name text and clicks to the adapter.
     */
    public static class UserViewHolder extends BaseViewHolder {
        public PortraitPendantImageView avatar;
        public TextView nameText;
        public TextView signatureText;
        public TextView followButton;
        public TextView fansCountText;
        public TextView dubCountText;
        public ImageView badgeImage;
        public LinearLayout userNoRow;
        public TextView userNoText;
        public View rootView;

        public UserViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.avatar = itemView.findViewById(R.id.portrait_image);
            this.nameText = rootView.findViewById(R.id.name_text);
            this.signatureText = rootView.findViewById(R.id.signature_text);
            this.followButton = rootView.findViewById(R.id.follow_button);
            this.fansCountText = rootView.findViewById(R.id.fans_count_text);
            this.dubCountText = rootView.findViewById(R.id.dub_count_text);
            this.badgeImage = rootView.findViewById(R.id.badge_image);
            this.userNoRow = rootView.findViewById(R.id.user_no_row);
            this.userNoText = rootView.findViewById(R.id.user_no_text);
        }

        public void bindUser(Map<String, Object> map) {
            String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
            String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
            String signature = map.get("signature") == null ? "" : map.get("signature").toString();
            // Counts default to the text "0", so the labels read "0 粉丝" and "0 作品" when the keys
            // are absent.
            String fansCount = map.get("fansCount") == null ? "0" : map.get("fansCount").toString();
            String dubCount = map.get("dubCount") == null ? "0" : map.get("dubCount").toString();
            String sex = map.get("sex") == null ? "0" : map.get("sex").toString();
            String userNo = map.get("userNo") == null ? "" : map.get("userNo").toString();
            String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();

            // The user number row is only updated on screens at least 1080px wide; on narrower
            // screens its visibility and text stay as inflated or as the previous bind left them.
            if (ScreenUtils.getScreenWidth() >= 1080) {
                if (TextUtils.isEmpty(userNo)) {
                    userNoRow.setVisibility(View.GONE);
                } else {
                    userNoRow.setVisibility(View.VISIBLE);
                    userNoText.setText(userNo);
                }
                // Long-pressing copies a non-empty number with a confirmation message; returning
                // false leaves the long press unconsumed.
                userNoText.setOnLongClickListener(v -> {
                    if (!TextUtils.isEmpty(userNo)) {
                        GeneralUtils.copyContent(MyApplication.getContext(), userNo, "ID已复制到剪贴板");
                    }
                    return false;
                });
            }
            avatar.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
            fansCountText.setText(fansCount + " 粉丝");
            dubCountText.setText(dubCount + " 作品");
            if (TextUtils.isEmpty(signature)) {
                signatureText.setVisibility(View.GONE);
            } else {
                signatureText.setText(signature);
                signatureText.setVisibility(View.VISIBLE);
            }

            // Only sex "1" gets the boy icon; "0", absent or any other value gets the girl icon.
            if (TextUtils.equals(sex, "1")) {
                GeneralUtils.drawableRight(nameText, R.drawable.sex_boy);
            } else {
                GeneralUtils.drawableRight(nameText, R.drawable.sex_girl);

            }
        }
    }

    /**
     * Shared holder for video and album rows; the cover height is fixed once at creation from the
     * constructor's height argument, which SearchRcvAdapter supplies as itemWidth.
     */
    public static class VideoViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView playCountText;

        public TextView videoTag;
        public TextView titleText;


        public VideoViewHolder(ViewGroup parent, int layoutId, int height) {
            super(parent, layoutId, height);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.coverImage = itemView.findViewById(R.id.iv_video_cover);
            this.playCountText = rootView.findViewById(R.id.tv_play_count);
            this.videoTag = rootView.findViewById(R.id.video_tag);
            this.titleText = rootView.findViewById(R.id.tv_video_title);

            //设置封面高度
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            // Only the height is overwritten; the width keeps whatever the layout file declares.
            layoutParams.height = height;
            coverImage.setLayoutParams(layoutParams);
        }
    }


    /**
     * Receives follow taps with the target user's id and the row's mData position; toggleFollow
     * accepts that same position.
     */
    public static interface FollowListener {
        void onFollow(String targetId, int position);
    }
}
