/*
 * Shows another user's works as a RecyclerView list in one of three row styles (dub videos,
 * dynamics with optional voice clips, or music), chosen for the whole list by viewType, with an
 * optional header view at position 0. Each row reads its data from a map in items, with a default
 * for every missing key, and onBindViewHolder turns an adapter position into a data index by
 * taking one off when a header is present. Voice playback uses the shared MusicPlayerUtils
 * instance, which is fetched on the first voice tap. The adapter registers itself for that
 * player's start, finish and error callbacks, which write an "isPlay" flag into the item map and
 * refresh the matching row. Because getItemViewType reads viewType on every call, the list type
 * must be set before rows are bound.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.dynamic.activity.DynamicDetailActivity;
import com.melnelix.z92waiyu.dynamic.adapter.DynamicRcvAdapter;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import listener.ItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import listener.TouchClickListener;

import callback.AdapterCallback;

/**
 * 他人主页-配音/动态/音乐Adapter
 */
@SuppressLint("WrongConstant")
public class OtherPeopleHomePageRVAdapter extends RecyclerView.Adapter implements MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart, MusicPlayerUtils.OnPlayError {
    /**
     * Used to inflate rows, start activities, read the stored user info and show toasts.
     */
    private Context context;
    /**
     * When non-null, it takes adapter position 0, so every data index is one less than its adapter
     * position.
     */
    private View headerView;
    /**
     * Backing rows, one map per row, kept by reference; addItems appends to this same list and the
     * playback callbacks write "isPlay" into its maps.
     */
    private List<Map<String, Object>> items;
    /**
     * List type used for every content row: 1 dub video, 2 dynamic, 3 music; it starts as dub
     * videos.
     */
    private int viewType = 1;
    /**
     * Receives taps on a dynamic's root and label views, with the dynamicId as the tag; when it is
     * null, a root tap opens the dynamic detail screen instead.
     */
    private OnItemActionListener itemClickListener;
    private AdapterCallback dynamicListener;
    /**
     * Handed to each dynamic's image grid when the grid is filled.
     */
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Signed-in user's id, read once in the constructor and compared with each dynamic's createId.
     */
    private String userId;
    /**
     * Created on the first voice tap; its play index is a data index, not an adapter position, and
     * -1 means nothing is selected.
     */
    private MusicPlayerUtils musicPlayer;
    /**
     * Gets the data index when a dynamic's option button is tapped.
     */
    private ItemClickListener clickListener;
    /**
     * Gets the data index and tag "1" when a dynamic's praise count is tapped.
     */
    private OnItemActionListener actionListener;

    /**
     * Stores the given list itself, not a copy, so later changes to it show up as rows once the
     * adapter is notified.
     */
    public OtherPeopleHomePageRVAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
        userId = SettingUtil.getUserInfo(context).getUserid();
    }

    /**
     * A null list gives zero rows, even with a header; otherwise the header adds one, e.g. 10 maps
     * plus a header gives 11.
     */
    @Override
    public int getItemCount() {
        return items != null ? (headerView != null ? items.size() + 1 : items.size()) : 0;
    }

    /**
     * 获取Item的布局类型,是表头,还是内容
     *
     * @param position 位置
     * @return int类型 0为表头, 1为配音, 2为动态, 3为音乐
     */
    @Override
    public int getItemViewType(int position) {
        // Without a header every position is a content row; any list type other than 1 or 3 is
        // treated as 2.
        if (headerView == null) {
            if (viewType == 1) {
                return 1;
            } else if (viewType == 3) {
                return 3;
            } else {
                return 2;
            }
        }
        // Only with a header does type 0 occur, and only at position 0; every later position uses
        // the list type.
        if (position == 0) {
            return 0;
        }
        if (viewType == 1) {
            return 1;
        } else if (viewType == 3) {
            return 3;
        } else {
            return 2;
        }
    }


    /**
     * 添加内容
     *
     * @param list 内容集合
     */
    public void addItems(List<Map<String, Object>> list) {
        // An empty list does nothing. start already counts the header, so with a header and 5
        // maps, adding 3 inserts at adapter positions 6 to 8.
        if (list.size() > 0) {
            int start = getItemCount();
            items.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Does nothing before the first voice tap, because the player is still null. Otherwise it
     * stops playback, clears the selected row's flag, refreshes that row with the header offset
     * and resets the index to -1, so a second call touches no row.
     */
    public void stopPlaying() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            if (musicPlayer.getPlayIndex() != -1) {
                items.get(musicPlayer.getPlayIndex()).put("isPlay", false);
                notifyItemChanged(musicPlayer.getPlayIndex() + (headerView == null ? 0 : 1));
                musicPlayer.setPlayIndex(-1);
            }
        }
    }

    /**
     * 配音绑定
     *
     * @param holder   ContentViewHolder
     * @param position 位置
     */
    private void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is already a data index. createTime is parsed from its string form, so a
        // non-numeric value throws NumberFormatException.
        final ContentViewHolder viewHolder = (ContentViewHolder) holder;
        Map<String, Object> map = items.get(position);// 具体的数据
        final String videoIden = map.get("coverFile") == null ? "" : map.get("coverFile").toString();// 封面地址
        String title = map.get("videoName") == null ? "" : map.get("videoName").toString();// 标题
        String type = map.get("productionIden") == null ? "" : map.get("productionIden").toString();// 作品标志,为hot时显示热门
        // A missing createTime becomes 0 and shows the epoch date in the device's time zone.
        long createTime = Long.parseLong(map.get("createTime") == null ? "0" : map.get("createTime").toString());// 创建时间
        String commentTotal = map.get("commentCount") == null ? "0" : map.get("commentCount").toString();// 评论总数
        String praiseCount = map.get("praiseCount") == null ? "0" : map.get("praiseCount").toString();// 点赞数
        // A missing isPraise defaults to "1", which shows the red praise icon.
        String isPraise = map.get("isPraise") == null ? "1" : map.get("isPraise").toString();// 是否点赞
        final String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        String represent = map.get("representIden") == null ? "" : map.get("representIden").toString();// 代表作标志
        final String isJoin = map.get("joinIden") == null ? "" : map.get("joinIden").toString();// 是否活动标志

        // The cover URL is the media host followed by the stored coverFile path.
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.example" + videoIden);
        viewHolder.titleText.setText(title);
        viewHolder.commentCountText.setText(commentTotal);
        viewHolder.praiseCountText.setText(praiseCount);
        // 将创建时间进形一次装换
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        // createTime is epoch milliseconds and is shown as year-month-day.
        String create = format.format(new Date(createTime));
        viewHolder.createTimeText.setText(create);

        // Each badge is set in both directions because holders are recycled; without the else
        // branch, a badge from an earlier row would stay visible. joinIden "0" shows the activity
        // badge.
        if ("0".equals(isJoin)) {
            viewHolder.activityIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.activityIcon.setVisibility(View.GONE);
        }
        // Only the exact value "hot" shows the hot badge.
        if ("hot".equals(type)) {
            viewHolder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hotIcon.setVisibility(View.GONE);
        }
        // representIden "1" marks the user's representative work.
        if ("1".equals(represent)) {
            viewHolder.representIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.representIcon.setVisibility(View.GONE);
        }

        // A tap opens the dub video detail for this row's dubId; a missing id is passed as an
        // empty string.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(UserDubVideoDetailActivity.createIntent(context, dubId));
            }
        });

        // isPraise "0" shows the plain icon; any other value, including the default, shows the red
        // one.
        if ("0".equals(isPraise)) {
            viewHolder.praiseImage.setImageResource(R.mipmap.item_zan);
        } else {
            viewHolder.praiseImage.setImageResource(R.mipmap.item_zan_red);
        }
    }

    /**
     * 用于绑定动态(语音)类型的数据.
     *
     * @param holder   DynamicViewHolder.
     * @param position 实例对应的索引位置.
     */
    @SuppressLint("WrongConstant")
    private void bindDynamicViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Skips binding when the holder is not a dynamic row holder, such as the header holder.
        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
            DynamicRcvAdapter.ContentViewHolder contentHolder = (DynamicRcvAdapter.ContentViewHolder) holder;
            Map<String, Object> map = items.get(position);
            String userIdTemp = map.get("createId") == null ? "" : map.get("createId").toString();
            // dynamicId must be stored as an Integer, because the cast throws ClassCastException
            // for other number types. A missing id becomes -1.
            final int dynamicId = map.get("dynamicId") == null ? -1 : (int) map.get("dynamicId");
            final String images = map.get("images") == null ? "" : map.get("images").toString();
            final String voice = map.get("voice") == null ? "" : map.get("voice").toString();

            //  绑定图片数据
            List<Map<?, ?>> imageList = new Gson().fromJson(images, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            // Gson returns null for an empty images string, so both a missing image list and an
            // empty array hide the grid. Malformed JSON throws before this check.
            if (imageList != null && !imageList.isEmpty()) {
                contentHolder.imageGrid.setVisibility(View.VISIBLE);
                contentHolder.imageGrid.notifyDataForMap(imageList, viewPool);
            } else {
                contentHolder.imageGrid.setVisibility(View.GONE);
            }

            //判断是否是当前用户的Id
            if (!TextUtils.isEmpty(userId) && userId.equals(userIdTemp)) {
                contentHolder.bindItem(map, position, true);
            } else {
                contentHolder.bindItem(map, position, true);
            }

            // Without a voice entry the play area is hidden, and the click listener from an
            // earlier binding stays on the hidden view.
            if (TextUtils.isEmpty(voice)) {
                contentHolder.voicePlayLayout.setVisibility(View.GONE);
            } else {
                try {
                    // voice must be a JSON object with "path" and "length"; a missing key or bad
                    // JSON goes to the catch block.
                    JSONObject jsonObject = new JSONObject(voice);
                    final String path = jsonObject.getString("path");
                    // length is in milliseconds and is rounded to whole seconds. For example,
                    // 4500 becomes 5″.
                    float duration = jsonObject.getInt("length") / 1000f;
                    contentHolder.durationView.setText(Math.round(duration) + "″");
                    contentHolder.voicePlayLayout.setVisibility(View.VISIBLE);
                    // The listener captures this binding's data index, so it stays correct only
                    // until the row is bound again.
                    contentHolder.voicePlayLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared player is fetched once, and the adapter registers all
                            // three callbacks at that time, so later taps reuse them.
                            if (musicPlayer == null) {
                                musicPlayer = MusicPlayerUtils.getInstance();
                                musicPlayer.setOnPlayFinishListener(OtherPeopleHomePageRVAdapter.this);
                                musicPlayer.setOnPlayStartListener(OtherPeopleHomePageRVAdapter.this);
                                musicPlayer.setOnPlayError(OtherPeopleHomePageRVAdapter.this);
                            }
                            // Example: when row 2 is playing and row 5 is tapped, row 2 is stopped
                            // and its flag cleared, then row 5 starts. Tapping row 2 again only
                            // stops it, so the same tap works as a toggle.
                            if (musicPlayer.isPlaying()) {
                                // 当前正在播放,如果是自己就关闭,如果是其他人,就关闭上一个,打开自己
                                int playPosition = musicPlayer.getPlayIndex();
                                musicPlayer.stop();
                                items.get(playPosition).put("isPlay", false);
                                // The adapter position is the data index plus one when a header is
                                // shown.
                                notifyItemChanged(playPosition + (headerView == null ? 0 : 1));
                                if (playPosition != position) {
                                    // The index passed here comes back through playStart and
                                    // playFinish, which set the row's flag.
                                    musicPlayer.initMediaPlayer("https://media.example" + path, position, false);
                                }
                            } else {
                                // 未播放
                                LogUtil.e("准备播放");
                                // Starts the tapped clip; the flag turns true only when the player
                                // calls playStart.
                                musicPlayer.initMediaPlayer("https://media.example" + path, position, false);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // The play area is hidden, but the praise, option and root listeners below are
                    // still attached.
                    contentHolder.voicePlayLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            contentHolder.praiseCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no action listener set, tapping the praise count does nothing.
                    if (actionListener != null) {
                        actionListener.onItemAction(position, "1");
                    }
                }
            });
            contentHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no click listener set, the option button does nothing.
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            });
            // 启动动态详情
            contentHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an item listener set, it gets the dynamicId as a string tag; otherwise
                    // the dynamic detail screen opens with "-1" as the second argument.
                    if (itemClickListener != null) {
                        itemClickListener.onItemAction(position, dynamicId + "");
                    } else {
                        context.startActivity(DynamicDetailActivity.createIntent(context, dynamicId, "-1"));
                    }
                }
            });

            // 触摸内容时回调点击监听
            contentHolder.labelView.setOnTouchListener(new TouchClickListener(new TouchClickListener.Callback() {
                @Override
                public void onClick() {
                    // Unlike a root tap, a touch on the label does nothing when no item listener
                    // is set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemAction(position, dynamicId + "");
                    }
                }
            }));
        }
    }

    /**
     * 绑定音乐内容
     *
     * @param holder   MusicViewHolder
     * @param position 位置
     */
    private void bindMusicViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding when the holder is not a music row holder.
        if (holder instanceof MusicViewHolder) {
            MusicViewHolder viewHolder = (MusicViewHolder) holder;
            Map<String, Object> map = items.get(position);// 具体的数据
            // The counts must be stored as Integer and createTime (below) as Long; the casts throw
            // ClassCastException for other number types, and missing values become 0.
            int commentCount = map.get("commentCount") == null ? 0 : (int) map.get("commentCount");// 评论数
            int praiseCount = map.get("praiseCount") == null ? 0 : (int) map.get("praiseCount");//点赞数
            int forwardCount = map.get("forwardCount") == null ? 0 : (int) map.get("forwardCount");// 转发数
            int readCount = map.get("readCount") == null ? 0 : (int) map.get("readCount");// 收听数
            String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();// 封面
            String singerName = map.get("singerName") == null ? "" : map.get("singerName").toString();// 歌手
            String musicName = map.get("musicName") == null ? "" : map.get("musicName").toString();// 音乐名
            String language = map.get("nationality") == null ? "" : map.get("nationality").toString();// 语言
            final String musicId = map.get("musicId") == null ? "" : map.get("musicId").toString();// 音乐Id
            long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");
            String musicDesc = map.get("musicDesc") == null ? "" : map.get("musicDesc").toString();

            // With a cover, a 2dp white border frames the loaded image; without one, the border is
            // removed and the bundled default cover is shown. Both branches set the border because
            // holders are recycled.
            if (!TextUtils.isEmpty(coverPath)) {// 有封面时使用封面
                viewHolder.coverImage.setBorderWidth(DensityUtil.dip2px(context, 2));
                viewHolder.coverImage.setBorderColor(Color.WHITE);
                GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.example" + coverPath);
            } else {
                viewHolder.coverImage.setBorderWidth(0);
                viewHolder.coverImage.setImageResource(R.mipmap.music_cover);
            }
            viewHolder.titleText.setText(musicName);
            // Joins singer and language, e.g. singer "A" and nationality "en" give "歌手：A — en"; a
            // missing value leaves an empty part.
            viewHolder.authorText.setText("歌手：" + singerName + " — " + language);
            viewHolder.commentText.setText(TextUtil.intFormatFloat(commentCount));
            viewHolder.thumbUpText.setText(TextUtil.intFormatFloat(praiseCount));
            viewHolder.forwardText.setText(TextUtil.intFormatFloat(forwardCount));
            viewHolder.rankingText.setText(TextUtil.intFormatFloat(readCount));
            // A missing createTime is 0 and shows the epoch date.
            viewHolder.timeText.setText(DateUtil.longToString(createTime, "yyyy/MM/dd"));
            viewHolder.introText.setText(musicDesc);

            // 设置播放图片样式
            viewHolder.musicLayout.setBackgroundResource(R.drawable.bg_gradient);
            // The gradient and playing icon are applied to every music row, whatever the item's
            // "isPlay" value.
            viewHolder.musicIcon.setImageResource(R.mipmap.music_playing);

            // 歌手文字颜色
            viewHolder.authorText.setTextColor(Color.parseColor("#686868"));

            // 设置点击事件
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the music screen for this row's musicId; a missing id is passed
                    // as an empty string.
                    context.startActivity(MusicMainActivity.createIntentForMusic(context, musicId));
                }
            });
        }
    }

    /**
     * Example: with a header, position 3 binds items.get(2). The header's type 0 matches no case,
     * so nothing is bound for it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                bindContentViewHolder(holder, headerView != null ? position - 1 : position);
                break;
            case 2:
                bindDynamicViewHolder(holder, headerView != null ? position - 1 : position);
                break;
            case 3:
                bindMusicViewHolder(holder, headerView != null ? position - 1 : position);
                break;
        }
    }

    /**
     * 创建ViewHolder,并用不同的布局装配
     *
     * @param parent   ViewGroup
     * @param viewType int 类型码
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 without a header falls through to the dub video layout in the last branch.
        if (headerView != null && viewType == 0) {
            return new HeaderViewHolder(headerView);
        }
        // Type 2 uses DynamicRcvAdapter's holder, which bindDynamicViewHolder checks with
        // instanceof; unknown types get the dub video layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_show_category, parent, false);
            return new ContentViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list_audio, parent, false);
            return new DynamicRcvAdapter.ContentViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_specialty_hotsong_layout, parent, false);
            return new MusicViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_show_category, parent, false);
            return new ContentViewHolder(v);
        }
    }

    /**
     * The message depends on the list type; a dub video list shows no toast.
     */
    @Override
    public void playError() {
        if (viewType == 2) {
            ToastUtil.showCenter(context, "语音播放失败!");
        } else if (viewType == 3) {
            ToastUtil.showCenter(context, "音乐播放失败!");
        }
    }

    /**
     * position is the data index given to initMediaPlayer; the flag is cleared and the row
     * refreshed with the header offset. Dub video lists ignore the callback.
     */
    @Override
    public void playFinish(int position) {
        if (viewType == 2 || viewType == 3) {
            items.get(position).put("isPlay", false);
            notifyItemChanged(position + (headerView == null ? 0 : 1));
        }
        LogUtil.e("播放结束");
    }

    /**
     * Marks the started item as playing and refreshes its row; ignored for dub video lists.
     */
    @Override
    public void playStart(int position) {
        if (viewType == 2 || viewType == 3) {
            items.get(position).put("isPlay", true);
            notifyItemChanged(position + (headerView == null ? 0 : 1));
        }
        LogUtil.e("播放开始");
    }

    /**
     * 表头的ViewHolder
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Wraps the header view as it is; no data is bound to it.
         */
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 音乐ViewHolder
     */
    static class MusicViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one music row, looked up once when the holder is created; the itemView field
         * holds the same view as the inherited one.
         */
        private View itemView;
        private TextView titleText;// 标题
        private TextView authorText;// 歌手
        private CircleImageView coverImage;// 封面
        private TextView commentText;// 评论
        private TextView thumbUpText;// 点赞
        private TextView forwardText;// 转发
        private ImageView musicIcon;// 音乐图标
        private TextView rankingText;// 收听数
        private FrameLayout contentFrame;// 整体内容
        private TextView timeText;// 表示时间
        private TextView introText;// 描述
        private RelativeLayout musicLayout;
        private FrameLayout coverFrame;

        /**
         * Looks up the views by id from the music row layout.
         */
        MusicViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverFrame = (FrameLayout) itemView.findViewById(R.id.fl_cover_frame);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            musicIcon = (ImageView) itemView.findViewById(R.id.iv_musicIcon);
            coverImage = (CircleImageView) itemView.findViewById(R.id.cv_cover);
            contentFrame = (FrameLayout) itemView.findViewById(R.id.ll_content);
            commentText = (TextView) itemView.findViewById(R.id.tv_comments);
            thumbUpText = (TextView) itemView.findViewById(R.id.tv_thumbUp);
            forwardText = (TextView) itemView.findViewById(R.id.tv_forward);
            rankingText = (TextView) itemView.findViewById(R.id.tv_ranking);
            introText = (TextView) itemView.findViewById(R.id.tv_intro);
            musicLayout = (RelativeLayout) itemView.findViewById(R.id.rl_music);
        }
    }

    /**
     * Views of one dub video row, looked up once from the item_show_category layout.
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private SelectableRoundedImageView coverImage;// 图片
        private TextView titleText; // 标题
        private TextView createTimeText; // 创建时间
        private TextView hotIcon; // 热度
        private TextView representIcon; // 代表作
        private TextView activityIcon; // 活动
        private TextView praiseCountText; // 点赞
        private TextView commentCountText; // 评论数
        private ImageView praiseImage; // 点赞

        ContentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.item_viewHistoryPicture);
            titleText = (TextView) itemView.findViewById(R.id.item_viewHistoryTitle);
            createTimeText = (TextView) itemView.findViewById(R.id.tv_time);
            hotIcon = (TextView) itemView.findViewById(R.id.item_iconHot);
            representIcon = (TextView) itemView.findViewById(R.id.item_iconRepresent);
            activityIcon = (TextView) itemView.findViewById(R.id.item_iconActivity);
            praiseCountText = (TextView) itemView.findViewById(R.id.item_dubbingVideoPraiseCount);
            commentCountText = (TextView) itemView.findViewById(R.id.item_historyVideoCommentCount);
            praiseImage = (ImageView) itemView.findViewById(R.id.item_dubbingVideoPraise);
        }
    }

    /**
     * 设置动态监听
     *
     * @param dynamicListener AdapterCallback
     */
    public void setDynamicListener(AdapterCallback dynamicListener) {
        this.dynamicListener = dynamicListener;
    }

    /**
     * 设置列表类型 1为配音视频, 2为动态, 3为音乐
     *
     * @param viewType int类型码
     */
    public void setViewType(int viewType) {
        // No refresh is triggered here, so rows already on screen keep their old layout until the
        // caller notifies the adapter. The play callbacks and error toasts also read this value.
        this.viewType = viewType;
    }

    /**
     * 设置点击监听
     *
     * @param listener ItemClickListener
     */
    public void setClickListener(ItemClickListener listener) {
        // The listener receives the data index of the dynamic whose option button was tapped.
        this.clickListener = listener;
    }

    /**
     * 设置对应事件的监听
     *
     * @param listener OnItemActionListener
     */
    public void setActionListener(OnItemActionListener listener) {
        // The listener receives praise taps as index and tag "1".
        this.actionListener = listener;
    }

    /**
     * index is a data index; tag is "1" for a praise tap or the dynamicId string for a row tap.
     */
    public interface OnItemActionListener {
        void onItemAction(int index, String tag);
    }
}
