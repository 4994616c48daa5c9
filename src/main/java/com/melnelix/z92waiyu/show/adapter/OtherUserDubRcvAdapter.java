/*
 * Binds map rows of dub works into grid cells that show the cover, name, remark, play and praise
 * counts, badge flags, and an optional score with a head picture. Each cell's size is fixed once,
 * when its holder is created, from the screen width. The listeners set before binding decide what
 * a cell offers. A long-press listener also turns on the bottom strip and the action button. The
 * button listener receives the row's dub id. A tap on the root goes to the item listener, or opens
 * the dub detail screen for that id when no item listener is set.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;
import listener.ItemClickListener;
import listener.ItemLongClickListener;

public class OtherUserDubRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public OtherUserDubRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    /**
     * Besides long presses, this listener also gets taps on the bottom strip. Setting it is what
     * makes that strip and the action button visible and clickable at bind time.
     */
    public ItemLongClickListener longClickListener;

    public DubButtonClickListener buttonClickListener;

    /**
     * When null, a tap on the cell opens UserDubVideoDetailActivity for the row's dub id instead
     * of calling back.
     */
    public ItemClickListener itemClickListener;

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setButtonClickListener(DubButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(parent, com.melnelix.z92waiyu.R.layout.item_my_dub);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder base, int position) {
        ContentViewHolder holder = (ContentViewHolder) base;
        Map<String, Object> data = mData.get(position);
        holder.bindData(data);
        // A missing dubId becomes an empty string, and that empty string is what both the action
        // button listener and the detail screen receive.
        String dubId = data.get("dubId") == null ? "" : data.get("dubId").toString();
        // Without a long-press listener, the bottom strip, action button and long press are not
        // touched here, so their state is whatever the holder already had.
        if (longClickListener != null) {
            holder.rootView.setOnLongClickListener(v -> {
                return onItemLongClick(holder, position, v);
            });
            ContentViewHolder.getBottomView(holder).setVisibility(View.VISIBLE);
            ContentViewHolder.getBottomView(holder).setOnClickListener(v -> {
                onCoverClick(position, v);
            });
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setOnClickListener(v -> {
                onButtonClick(dubId, position, v);
            });
        }
        holder.rootView.setOnClickListener(v -> {
            onContentClick(position, dubId, v);
        });
    }

    /**
     * Returns true, so the long press counts as consumed.
     */
    private boolean onItemLongClick(ContentViewHolder holder, int position, View v) {
        // The long press passes videoNameText as the view, while a bottom-strip tap passes the
        // strip itself, so the listener gets a different view for each gesture.
        longClickListener.onClick(holder.videoNameText, position);
        return true;
    }

    private void onCoverClick(int position, View v) {
        longClickListener.onClick(v, position);
    }

    private void onButtonClick(String dubId, int position, View v) {
        if (buttonClickListener != null) {
            buttonClickListener.onClick(dubId, position);
        }
    }

    private void onContentClick(int position, String dubId, View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(position);
        } else {
            getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), String.valueOf(dubId)));
        }
    }

    public static class ContentViewHolder extends BaseViewHolder {
        public SelectableRoundedImageView coverImage;
        public TextView subtitleText;
        public TextView videoNameText;
        public TextView remarkText;
        public TextView playCountText;
        public TextView praiseCountText;
        public View representView;
        public View joinView;
        public View bottomView;
        public TextView hotView;

        public LinearLayout scoreLayout;
        public CircleImageView headImage;
        public TextView scoreText;
        public ImageView actionButton;
        public View rootView;

        public ImageView praiseIcon;

        public ContentViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        @Override
        public void onInitializeView(View itemView) {
            // rootView is the whole item, which is why the long press and root tap set in
            // onBindBaseViewHolder cover the entire cell.
            rootView = itemView;
            coverImage = (SelectableRoundedImageView) itemView.findViewById(com.melnelix.z92waiyu.R.id.image_cover);
            subtitleText = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.text_subtitle);
            videoNameText = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.text_video_name);
            remarkText = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.text_remark);
            playCountText = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.text_play_count);
            praiseCountText = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.text_praise_count);
            representView = itemView.findViewById(com.melnelix.z92waiyu.R.id.layout_represent);
            joinView = itemView.findViewById(com.melnelix.z92waiyu.R.id.layout_join);
            hotView = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.layout_hot);
            bottomView = itemView.findViewById(com.melnelix.z92waiyu.R.id.layout_bottom);

            scoreLayout = (LinearLayout) itemView.findViewById(com.melnelix.z92waiyu.R.id.layout_score);
            headImage = (CircleImageView) itemView.findViewById(com.melnelix.z92waiyu.R.id.image_head);
            scoreText = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.text_score);
            actionButton = (ImageView) itemView.findViewById(com.melnelix.z92waiyu.R.id.button_dub_again);

            praiseIcon = itemView.findViewById(com.melnelix.z92waiyu.R.id.image_loved);
            //显示宽高比例
            View pageHomeShowLayout = (View) itemView.findViewById(com.melnelix.z92waiyu.R.id.video_root);
            View pageHomeShowCover = (View) itemView.findViewById(com.melnelix.z92waiyu.R.id.layout_background);
            // The 21dp margin is converted to pixels. For example, on a 1080px-wide screen where
            // it is 63px, the video area height becomes (540 - 63) * 0.58 = 276 after truncation,
            // and the background width becomes (1080 - 126) / 2 = 477.
            int DP12_LEFT = DensityUtil.dip2px(rootView.getContext(), 21);
            int width_video = (int) ((ScreenUtils.getScreenWidth() / 2f - DP12_LEFT) * 0.58f);
            LayoutUtils.setLayoutHeight(pageHomeShowLayout, width_video);
            // Both sizes are computed only here, so a screen width change takes effect only for
            // holders created afterwards.
            LayoutUtils.setLayoutWidth(pageHomeShowCover, (ScreenUtils.getScreenWidth() - 2 * DP12_LEFT) / 2);
        }

        public void bindData(Map<String, Object> map) {
            String coverPath = map.get("coverFile") == null ? "" : map.get("coverFile").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            String productionIden = map.get("productionIden") == null ? "" : map.get("productionIden").toString();
            // The value is cast straight to int, so these counts must be stored as Integer in the
            // map. A missing value shows as 0.
            int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
            int praiseCount = map.get("praiseCount") == null ? 0 : (int) map.get("praiseCount");
            // A missing praise flag defaults to "1", so the row renders as not praised. Only "0"
            // gives the red count and the praised icon.
            String isPraise = map.get("isPraise") == null ? "1" : map.get("isPraise").toString();
            String representIden = map.get("representIden") == null ? "" : map.get("representIden").toString();
            String joinIden = map.get("joinIden") == null ? "" : map.get("joinIden").toString();
            String remark = map.get("remark") == null ? "" : map.get("remark").toString();
            // Each badge follows a different marker. The join view shows for "0", the hot tag for
            // "hot", and the represent view for "1". Any other or missing value hides it.
            if ("0".equals(joinIden)) {
                //参与人数
                joinView.setVisibility(View.VISIBLE);
            } else {
                joinView.setVisibility(View.GONE);
            }
            if ("hot".equals(productionIden)) {
                hotView.setVisibility(View.VISIBLE);
            } else {
                hotView.setVisibility(View.GONE);
            }
            if ("1".equals(representIden)) {
                representView.setVisibility(View.VISIBLE);
            } else {
                representView.setVisibility(View.GONE);
            }

            if ("0".equals(isPraise)) {
                praiseCountText.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                praiseIcon.setImageResource(com.melnelix.z92waiyu.R.drawable.icon_praise_yes);
            } else {
                praiseCountText.setTextColor(GeneralUtils.getColors(com.just.agentweb.R.color.white));
                praiseIcon.setImageResource(com.melnelix.z92waiyu.R.drawable.icon_praise_no);
            }
            praiseCountText.setText(String.format("%s", TextUtil.intFormatFloat(praiseCount)));

            // findViewById returns null when the layout has no score view, so this check lets
            // layouts without a score block bind safely. An empty score hides the block and skips
            // loading the head picture.
            if (scoreLayout != null) {
                String score = map.get("score") == null ? "" : map.get("score").toString();
                if (!TextUtils.isEmpty(score)) {
                    scoreText.setText(score);
                    String head = map.get("commentHeadPicture") == null ? "" : map.get("commentHeadPicture").toString();
                    // The stored picture path is appended to the fixed media base, so the map
                    // holds a relative path. The cover below is loaded the same way.
                    GlobalUtil.imageLoadRoundPic(headImage, "https://media.dubapp.example" + head);
                    scoreLayout.setVisibility(View.VISIBLE);
                } else {
                    scoreLayout.setVisibility(View.GONE);
                }
            }

            playCountText.setText(TextUtil.intFormatFloat(playCount));
            videoNameText.setText(videoName);
            // An empty remark hides the text view rather than showing a blank line. A non-empty
            // one sets the text and makes it visible again.
            if (TextUtils.isEmpty(remark)) {
                remarkText.setVisibility(View.GONE);
            } else {
                remarkText.setText(remark);
                remarkText.setVisibility(View.VISIBLE);
            }
            GlobalUtil.imageLoad(coverImage, "https://media.dubapp.example" + coverPath);

        }

        public static View getBottomView(ContentViewHolder holder) {
            return holder.bottomView;
        }
    }
}
