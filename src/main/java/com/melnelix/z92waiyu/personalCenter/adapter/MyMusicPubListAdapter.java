/*
 * Binds music-post maps to one of three row layouts (published, under review, rejected), chosen
 * for the whole list by the single viewType value. All three holders extend AllViewHolder, so
 * bindCommonFields fills the cover, title, artist line, date, description and play control for
 * every layout. Each bind*Item method then adds its own extras. The first play tap creates the
 * shared MusicPlayerUtils player and registers this adapter for its start, finish and error
 * callbacks. Stopping a track clears that row's isPlay flag so the row redraws idle. playStart
 * runs the base handling and then notifies an optional PlayListener.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.BaseMediaPlayRcvAdapter;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class MyMusicPubListAdapter extends BaseMediaPlayRcvAdapter {
    /**
     * Shared by every row, because getItemViewType returns it for each position: 0 gives published
     * rows, 1 under-review rows and 2 rejected rows.
     */
    public int viewType = 0;

    public MyMusicPubListAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * Maps the type to a holder and layout: 1 gives the audit holder, 2 the rejected holder, and 0
     * or any other value the published holder.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ViewHolder(LayoutInflater.from(context).inflate(2131493408, null));
        } else if (viewType == 1){
            return new AuditViewHolder(LayoutInflater.from(context).inflate(2131493404, null));
        } else if (viewType == 2){
            return new NotPassViewHolder(LayoutInflater.from(context).inflate(2131493406, null));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(2131493408, null));
        }
    }

    /**
     * Dispatches on the holder's class, which createItemViewHolder chose from the view type; the
     * three holder classes are siblings, so exactly one branch matches.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            bindPublishedItem((ViewHolder) holder, position);
        } else if (holder instanceof AuditViewHolder){
            bindAuditItem((AuditViewHolder) holder, position);
        } else if (holder instanceof NotPassViewHolder){
            bindNotPassItem((NotPassViewHolder) holder, position);
        }
    }

    /**
     * 有公共的字段都在此处
     */
    public final void bindCommonFields(AllViewHolder holder, Map<String, Object> map, int position) {
        // Each missing key becomes an empty string, so the views show blank text instead of
        // failing.
        String coverPicUrl = map.get("coverPath") == null ? "" :map.get("coverPath").toString();
        String musicUrl = map.get("musicPath") == null ? "" :map.get("musicPath").toString();
        String singerName = map.get("singerName") == null ? "" :map.get("singerName").toString();
        String musicTitle = map.get("musicName") == null ? "" :map.get("musicName").toString();
        String nationName = map.get("nationality") == null ? "" :map.get("nationality").toString();
        // createTime must be stored as a Long; when it is absent the value is 0.
        long createTime = map.get("createTime") == null ? 0 :(long) map.get("createTime");
        // isPlay may be absent, and absence counts as not playing.
        boolean playFlag = map.containsKey("isPlay") && (boolean)map.get("isPlay");
        String musicDesc = map.get("musicDesc") == null ? "" :map.get("musicDesc").toString();

        // With a cover, the image loads from the media host prefix plus the relative path and gets
        // a 2dp white ring. Without one, the border is removed and a bundled placeholder is shown.
        // Both branches set the border and the image, so a recycled holder never keeps the
        // previous row's look.
        if (!TextUtils.isEmpty(coverPicUrl)) {
            GlobalUtil.imageLoad(holder.coverView, "https://media.example" + coverPicUrl);
            holder.coverView.setBorderWidth(DensityUtil.dip2px(context,2.0F));
            holder.coverView.setBorderColor(Color.WHITE);
        } else {
            holder.coverView.setBorderColor(Color.BLACK);
            holder.coverView.setBorderWidth(0);
            holder.coverView.setImageResource(2131558649);
        }
        holder.titleView.setText(musicTitle);
        // With both fields absent the line still shows the 歌手： label and the dash.
        holder.artistView.setText("歌手：" + singerName + " — " + nationName);
        holder.dateView.setText(DateUtil.longToString(createTime, "yyyy/MM/dd"));
        holder.descView.setText(musicDesc);
        // The click handler keeps the position and music path this row had when it was bound.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The player is only set up on the first tap. Any play service the application
                // runs is stopped first, then this adapter is registered for finish, start and
                // error callbacks.
                if (player == null) {
                    MyApplication.getInstance().stopPlayServices(context);
                    player = MusicPlayerUtils.getInstance();
                    player.setOnPlayFinishListener(MyMusicPubListAdapter.this);
                    player.setOnPlayStartListener(MyMusicPubListAdapter.this);
                    player.setOnPlayError(MyMusicPubListAdapter.this);
                }
                // Whatever is playing is stopped, and its row's isPlay is cleared and redrawn. A
                // new track starts only if a different row was tapped, so tapping the playing row
                // acts as stop. Example: row 3 is playing. Tapping row 3 only stops it; tapping
                // row 5 stops row 3 and starts row 5.
                if (player.isPlaying()) {
                    int playIndex = player.getPlayIndex();
                    player.stop();   // 停止播放
                    items.get(playIndex).put("isPlay",false);
                    notifyItemChanged(playIndex);
                    if (playIndex != position) {
                        player.initMediaPlayer("https://media.example" + musicUrl, position, false);
                    }
                } else {
                    LogUtil.e("准备播放");
                    player.initMediaPlayer("https://media.example" + musicUrl, position, false);
                }
            }
        });
        // A playing row gets the highlight background, the playing icon, white artist text and a
        // cover spinning at constant speed; fillAfter keeps its final angle. An idle row resets
        // all four, including clearAnimation, because a recycled view may still be spinning.
        if (playFlag) {
            holder.playBackground.setBackgroundResource(2131230975);
            holder.playButton.setImageResource(2131558637);
            holder.artistView.setTextColor(Color.WHITE);

            Animation rotation = AnimationUtils.loadAnimation(context, 2130771995);//加载动画资源文件
            rotation.setFillAfter(true);
            rotation.setInterpolator(new LinearInterpolator());
            holder.coverView.startAnimation(rotation);//给组件播放动画效果
        } else {
            holder.playBackground.setBackgroundResource(2131230995);
            holder.playButton.setImageResource(2131558639);
            holder.artistView.setTextColor(Color.parseColor("#686868"));
            holder.coverView.clearAnimation();  // 清除动画
        }
    }

    /**
     * 审核 绑定函数
     */
    public final void bindAuditItem(AuditViewHolder holder, final int position) {
        Map<String, Object> map = items.get(position);
        String musicId = map.get("musicId") == null ? "" :map.get("musicId").toString();

        bindCommonFields(holder, map, position);
        if (itemActionListener != null) {
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemActionListener.onItemAction(position, musicId);
                }
            });
        }

    }

    /**
     * 未通过 绑定函数
     */
    public final void bindNotPassItem(NotPassViewHolder holder, final int position){
        Map<String, Object> map = items.get(position);
        String musicId = map.get("musicId") == null ? "" :map.get("musicId").toString();
        String rejectReason = map.get("rejectDesc") == null ? "" :map.get("rejectDesc").toString();

        bindCommonFields(holder, map, position);
        holder.rejectReasonView.setText("未通过原因：" + rejectReason);
        if (itemActionListener != null) {
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemActionListener.onItemAction(position, musicId);
                }
            });
        }

    }

    /**
     * 已通过 绑定函数
     */
    @SuppressLint("WrongConstant")
    public final void bindPublishedItem(final ViewHolder holder, final int position) {
        Map<String, Object> map = items.get(position);
        // Counts must be stored as Integer; absent counts show as 0.
        int readCount = map.get("readCount") == null ? 0 : (int) map.get("readCount");
        int commentCount = map.get("commentCount") == null ? 0 :(int) map.get("commentCount");
        int praiseCount = map.get("praiseCount") == null ? 0 :(int) map.get("praiseCount");
        String musicId = map.get("musicId") == null ? "" :map.get("musicId").toString();
        // An absent isRecommend defaults to "1", so the badge stays hidden; only "0" shows it.
        String isRecommend = map.get("isRecommend") == null ? "1" :map.get("isRecommend").toString();

        holder.praiseCountView.setText(TextUtil.intFormatFloat(praiseCount));
        holder.commentCountView.setText(TextUtil.intFormatFloat(commentCount));
        holder.readCountView.setText(TextUtil.intFormatFloat(readCount));
        if ("0".equals(isRecommend)) {
            holder.recommendView.setVisibility(View.VISIBLE);
        } else {
            holder.recommendView.setVisibility(View.GONE);
        }

        bindCommonFields(holder, map, position);
        // item监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Other music activities are finished before the music screen for this item
                // starts.
                MyApplication.getInstance().finishMusicActivities();
                context.startActivity(MusicMainActivity.createIntentForMusic(context,  musicId));
            }
        });
    }

    /**
     * Views shared by all three layouts. Each layout has to contain these ids, because
     * findViewById returns null for a missing one.
     */
    public static class AllViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CircleImageView coverView;
        public RelativeLayout playBackground;
        public ImageView playButton;
        public TextView titleView;
        public TextView artistView;
        public TextView dateView;
        public TextView descView;

        public AllViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            dateView = (TextView) rootView.findViewById(2131298526);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            artistView = (TextView) rootView.findViewById(2131298325);
            playButton = (ImageView) rootView.findViewById(2131297070);
            playBackground = (RelativeLayout) rootView.findViewById(2131297826);
            coverView = (CircleImageView) rootView.findViewById(2131297069);
            descView = (TextView) rootView.findViewById(2131298327);
        }
    }

    /**
     * Holder for the published layout: adds the recommend badge and the read, praise and comment
     * counters.
     */
    public static class ViewHolder extends AllViewHolder {
        public TextView recommendView;
        public TextView readCountView;
        public TextView praiseCountView;
        public TextView commentCountView;

        public ViewHolder(View itemView) {
            super(itemView);
            recommendView = (TextView) rootView.findViewById(2131298498);
            commentCountView = (TextView) rootView.findViewById(2131298136);
            praiseCountView = (TextView) rootView.findViewById(2131298382);
            readCountView = (TextView) rootView.findViewById(2131298300);
        }

    }

    /**
     * Holder for the under-review layout: adds the action button.
     */
    public static class AuditViewHolder extends AllViewHolder {
        public ImageView actionButton;

        public AuditViewHolder(View itemView) {
            super(itemView);
            actionButton = (ImageView) rootView.findViewById(2131297021);
        }
    }

    /**
     * Holder for the rejected layout: adds the action button and the rejection reason text.
     */
    public static class NotPassViewHolder extends AllViewHolder {
        public ImageView actionButton;
        public TextView rejectReasonView;

        public NotPassViewHolder(View itemView) {
            super(itemView);
            rejectReasonView = (TextView) rootView.findViewById(2131298122);
            actionButton = (ImageView) rootView.findViewById(2131297021);
        }
    }

    /**
     * Receives action-button taps from under-review and rejected rows, with the row position and
     * its musicId.
     */
    public interface ItemActionListener {
        void onItemAction(int position, String musicId);
    }

    public ItemActionListener itemActionListener;

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public interface ExtraActionListener {

    }

    public ExtraActionListener extraActionListener;

    public void setExtraActionListener(ExtraActionListener extraActionListener) {
        this.extraActionListener = extraActionListener;
    }

    /**
     * Runs the base handling for a started track, then notifies playListener if one is set.
     */
    @Override
    public void playStart(int position) {
        super.playStart(position);
        if (null != playListener) {
            playListener.onPlay();
        }
    }

    public interface PlayListener {

        void onPlay();
    }

    public PlayListener playListener;

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Every position reports the same type, so one adapter shows only one kind of list at a time.
     */
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }
}
