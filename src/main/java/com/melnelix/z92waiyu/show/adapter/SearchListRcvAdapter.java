/*
 * Adapts a list of search-result maps into two kinds of rows: album entries whose "type" is "set",
 * and video entries for every other or missing type. getItemViewType picks the row kind from each
 * map, onCreateBaseViewHolder builds the matching holder, and onBindBaseViewHolder fills it, with
 * VideoViewHolder.bindVideo doing the video work. Both holders size their cover area from the
 * screen width once, when inflated, so every half-width cell keeps the same proportions. Image
 * paths in the maps are relative and get the media host prepended before loading. Tapping an album
 * opens SpecialVideoActivity and tapping a video opens VideoDetailActivity.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchListRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public String keyword;

    //头部
    private static final int VIEW_HEADER = 111;
    //脚部
    private static final int VIEW_FOOTER = 222;
    //空白布局
    private static final int VIEW_BLANK = 333;

    public SearchListRcvAdapter(Context context, List<Map<String, Object>> list, String keyword) {
        super(context, list);
        this.keyword = keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The checks run in order: a header claims position 0, a footer claims the last position, and
     * a null or empty list yields the blank type before any map is read, so the index below is
     * only reached when data exists. Content rows map to 1 for albums and 2 for videos; with a
     * header, adapter position 3 reads mData index 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHasHeader() && position == 0) {
            return VIEW_HEADER;
        }
        if (isHasFoot() && position == getItemCount() - 1) {
            return VIEW_FOOTER;
        }
        if (isHasEmpty()) {
            if (mData == null || mData.isEmpty()) {
                return VIEW_BLANK;
            }
        }
        if (mData == null || mData.isEmpty()) {
            return VIEW_BLANK;
        }
        Map<String, Object> map = mData.get(isHasHeader() ? position - 1 : position);
        // A missing "type" counts as "video", so maps without the key become video rows of type 2.
        String type = map.get("type") == null ? "video" : map.get("type").toString();
        if ("set".equals(type)) {
            return 1;
        }
        return 2;
    }


    /**
     * Only viewType 2 builds a VideoViewHolder from item_show_special; every other value handed to
     * this method, including 1, builds the album ViewHolder from item_speaker_search.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return viewType == 2 ? new VideoViewHolder(parent, R.layout.item_show_special)
                : new ViewHolder(parent, R.layout.item_speaker_search);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> map = mData.get(position);
        if (holder instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) holder;
            String coverPath = map.get("coverPath") == null ? "" : (String) map.get("coverPath");

            // The tag is set to visible with the album label and background on every bind, because
            // a recycled holder's views keep whatever state the previous item left.
            vh.tagText.setVisibility(View.VISIBLE);
            vh.tagText.setText("专辑");
            vh.tagText.setBackgroundResource(R.drawable.tag_zhuanji_left);

            String setId = map.get("setId") == null ? "" : map.get("setId").toString();
            String setName = map.get("setName") == null ? "" : map.get("setName").toString();
            vh.titleText.setText(setName);
            // The map holds a relative path that is appended to the media host; a missing value
            // loads just the host URL.
            GlobalUtil.imageLoadWithDisplayer(vh.coverImage, "https://media.example" + coverPath);
            // Here a missing type defaults to "set", so the click below opens the album for maps
            // without the key; setId and type are captured as locals, so the listener uses this
            // bind's values.
            String type = map.get("type") == null ? "set" : map.get("type").toString();
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("set".equals(type)) {
                        Intent intent = SpecialVideoActivity.createIntent(getContext(), setId);
                        getContext().startActivity(intent);
                    }
                }
            });
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder vh = (VideoViewHolder) holder;
            vh.bindVideo(map);
        }
    }

    /**
     * Holder for video rows: view lookups and cover sizing run once at creation in
     * onInitializeView, while bindVideo rewrites all per-item state, including whether the tag
     * row, user row and "sexs" list are shown.
     */
    public static class VideoViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public FrameLayout coverContainer;
        public TextView titleText;
        public TextView languageText;
        public TextView labelText;
        public TextView playCountText;
        public LinearLayout sexContainer;
        public RecyclerView sexRecycler;
        public ImageView extraImage;
        public CircleImageView headImage;
        public TextView userNameText;
        public View userRow;
        public View tagRow;

        public VideoViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.coverImage = itemView.findViewById(R.id.cover_image);
            this.coverContainer = this.rootView.findViewById(R.id.cover_container);
            this.titleText = this.rootView.findViewById(R.id.title_text);
            this.userNameText = this.rootView.findViewById(R.id.user_name_text);
            this.languageText = this.rootView.findViewById(R.id.language_text);
            this.labelText = this.rootView.findViewById(R.id.label_text);
            this.playCountText = this.rootView.findViewById(R.id.play_count_text);
            this.extraImage = this.rootView.findViewById(R.id.extra_image);
            this.sexContainer = this.rootView.findViewById(R.id.sex_container);
            this.headImage = this.rootView.findViewById(R.id.head_image);
            this.userRow = this.rootView.findViewById(R.id.user_row);
            this.tagRow = this.rootView.findViewById(R.id.tag_row);
            this.sexRecycler = this.rootView.findViewById(R.id.sex_recycler);

            // The cover width is half the screen width after 42dp of horizontal spacing, and the
            // height is 0.562 of that, close to 9:16. On a 1080px screen where 42dp is 126px:
            // (1080 - 126) / 2 = 477, and 477 * 0.562 = 268.07, truncated to 268px.
            int cw = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.rootView.getContext(), 42)) / 2;
            int ch =  (int)(cw * 0.562);
            LayoutUtils.setLayoutHeight(this.coverContainer, ch);
        }

        private void openVideo(String videoId, View itemView) {
            Context context = rootView.getContext();
            Intent intent= VideoDetailActivity.buildIntent(context, videoId);
            context.startActivity(intent);
        }

        /**
         * Every string field falls back to an empty string when absent, so setText and the URL
         * building below never receive null.
         */
        public void bindVideo(Map<String, Object> videoMap) {
            playCountText.setVisibility(View.VISIBLE);
            String languageName = videoMap.get("languageName") == null ? "" : videoMap.get("languageName").toString();
            String labelName = videoMap.get("labelName") == null ? "" : videoMap.get("labelName").toString();
            String userName = videoMap.get("userName") == null ? "" : videoMap.get("userName").toString();
            String coverPath = videoMap.get("coverPath") == null ? "" : videoMap.get("coverPath").toString();
            String headPicture = videoMap.get("headPicture") == null ? "" : videoMap.get("headPicture").toString();
            String videoId = videoMap.get("videoId") == null ? "" : videoMap.get("videoId").toString();
            String videoName = videoMap.get("videoName") == null ? "" : videoMap.get("videoName").toString();
            // playCount must be stored as an Integer for the unboxing cast to succeed; an absent
            // value counts as 0.
            int playCount = videoMap.get("playCount") == null ? 0 : (int) videoMap.get("playCount");

            titleText.setText(videoName);
            // The tag row hides only when both language and label are empty; if just one is
            // present, both texts are still set and the other shows blank.
            if (TextUtils.isEmpty(languageName) && TextUtils.isEmpty(labelName)) {
                tagRow.setVisibility(View.GONE);
            } else {
                tagRow.setVisibility(View.VISIBLE);
                languageText.setText(languageName);
                labelText.setText(labelName);
            }

            GlobalUtil.imageLoadWithDisplayer(coverImage, "https://media.example" + coverPath);
            GlobalUtil.imageLoad(headImage, "https://media.example" + headPicture);
            // The user row hides for an empty name, but the avatar above is loaded either way.
            if ("".equals(userName)) {
                userRow.setVisibility(View.GONE);
            } else {
                userNameText.setText(String.format("%s", userName));
                userRow.setVisibility(View.VISIBLE);
            }
            // Counts above 10000 show in units of 万 (ten thousand) with one decimal: 123456 /
            // 10000.0 = 12.3456, formatted as "12.3", parsed back to 12.3 and shown as "12.3万".
            // The round trip through double turns 20000 into "2.0万", since ".#" gives "2" and the
            // double prints with .0. US symbols keep the separator a dot so parseDouble accepts
            // it; exactly 10000 takes the other branch and shows "10000".
            if (playCount > 10000) {
                try {
                    // 创建一个DecimalFormat对象
                    DecimalFormat df = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                    double playAmount = Double.parseDouble(df.format(playCount / 10000.0));
                    playCountText.setText(String.format("%s万", playAmount));
                } catch (NumberFormatException e) {
                    playCountText.setText("");
                }
            } else {
                playCountText.setText(String.format(Locale.CHINESE, "%d", playCount));
            }
            // A missing, non-list or empty "sexs" value hides the container; a non-empty list is
            // shown in the nested horizontal RecyclerView.
            Object value = videoMap.get("sexs");
            if (value instanceof List) {
                List sexs = (List) value;
                if (sexs.size() == 0) {
                    sexContainer.setVisibility(View.GONE);
                } else {
                    // The nested adapter and its horizontal layout manager are created once per
                    // holder; later binds of a recycled holder only pass the new list to setmData,
                    // relying on the existing adapter being a SpecialRulerSexRcvAdapter.
                    RecyclerView.Adapter adapter = sexRecycler.getAdapter();
                    if (adapter == null) {
                        sexRecycler.setHasFixedSize(true);
                        sexRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.HORIZONTAL, false));
                        adapter = new SpecialRulerSexRcvAdapter(rootView.getContext(), sexs);
                        sexRecycler.setAdapter(adapter);
                    } else {
                        ((SpecialRulerSexRcvAdapter) adapter).setmData(sexs);
                    }
                    sexContainer.setVisibility(View.VISIBLE);
                }
            } else {
                sexContainer.setVisibility(View.GONE);
            }
            // The lambda captures this bind's videoId and replaces any listener left from the
            // holder's previous item.
            rootView.setOnClickListener(v -> openVideo(videoId, v));
        }
    }

    /**
     * Album row holder; it keeps only cover, title, tag and root views and applies the same
     * half-width, 0.562-ratio cover height as VideoViewHolder at creation.
     */
    public static class ViewHolder extends BaseViewHolder {
        public SelectableRoundedImageView coverImage;
        public FrameLayout coverContainer;
        public TextView titleText;
        public TextView tagText;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.coverImage = itemView.findViewById(R.id.cover_image);
            this.tagText = this.rootView.findViewById(R.id.tag_text);
            this.coverContainer = this.rootView.findViewById(R.id.cover_container);
            this.titleText = this.rootView.findViewById(R.id.title_text);

            int cw = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.rootView.getContext(), 42)) / 2;
            int ch =  (int)(cw * 0.562);
            LayoutUtils.setLayoutHeight(this.coverContainer, ch);
        }
    }
}
