/*
 * Shows a list of music tracks, with one string-keyed map in dataList behind each row: cover,
 * title, singer, counts, an optional date and the uploader's details unless the track is
 * anonymous. A row's play button sends MusicPlayService intents to stop the current track, start
 * this one, or both, and reports each start through dispatchAction. A row looks playing when its
 * map's isPlay flag is set, either by updatePlayState or by binding when the service's static
 * state names this track. The service state and the maps must therefore agree for the right row to
 * spin. replaceItems must supply a list before appendItems is called.
 */
package com.melnelix.z92waiyu.music.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.music.model.MusicInfo;
import com.melnelix.z92waiyu.music.service.MusicPlayService;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import app.net.ApiRequests;

public class MusicPlayListRcvAdapter extends RecyclerView.Adapter<MusicPlayListRcvAdapter.ViewHolder> {
    /**
     * Null until replaceItems is given a list. getItemCount treats null as empty, but appendItems
     * needs a list.
     */
    public List<Map<String, Object>> dataList;
    public Context context;
    /**
     * When true, binding never marks a row as playing just because the service is playing its
     * track; only the isPlay flag counts.
     */
    public boolean skipAutoPlay;
    /**
     * Selects between showing the row date and hiding it with INVISIBLE, which keeps its space.
     */
    public boolean showTime;

    public MusicPlayListRcvAdapter(Context context) {
        this.context = context;
    }

    /**
     * On the first call the caller's list becomes the adapter's own, not a copy. Later calls copy
     * into it, unless that same list is passed again. A null list on the first call leaves the
     * count at 0. On later calls a null list
     * throws.
     */
    public void replaceItems(List<Map<String, Object>> dataList) {
        // For example, replaceItems(a) followed by replaceItems(b) keeps a as the backing list and
        // fills it with b's entries, so the caller's list a changes too.
        if (this.dataList == null || this.dataList == dataList) {
            this.dataList = dataList;
        } else {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<Map<String, Object>> dataList) {
        // Inserts at the old size. For example, 10 rows plus 5 new ones report an insert of 5
        // items starting at position 10.
        int positionStart = this.dataList.size();
        this.dataList.addAll(dataList);
        notifyItemRangeInserted(positionStart, dataList.size());
    }

    public void setSkipAutoPlay(boolean skipAutoPlay) {
        this.skipAutoPlay = skipAutoPlay;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters on the row root in the layout file
        // are not applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(2131493407, null));
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Map dataMap = dataList.get(position);
        // Counts must be Integer values, since they are cast directly; a missing key shows as 0.
        int commentCount = dataMap.get("commentCount") == null ? 0 : (int) dataMap.get("commentCount");
        int praiseCount = dataMap.get("praiseCount") == null ? 0 : (int) dataMap.get("praiseCount");
        int forwardCount = dataMap.get("forwardCount") == null ? 0 : (int) dataMap.get("forwardCount");
        int readCount = dataMap.get("readCount") == null ? 0 : (int) dataMap.get("readCount");
        String imgUrl = dataMap.get("coverPath") == null ? "" : dataMap.get("coverPath").toString();
        final String musicPath = dataMap.get("musicPath") == null ? "" : dataMap.get("musicPath").toString();
        String headPicture = dataMap.get("headPicture") == null ? "" : dataMap.get("headPicture").toString();
        String userName = dataMap.get("userName") == null ? "" : dataMap.get("userName").toString();
        final String userId = dataMap.get("userId") == null ? "" : dataMap.get("userId").toString();
        String levelIcon = dataMap.get("levelIcon") == null ? "" : dataMap.get("levelIcon").toString();
        // imgHead holds the signature value, which is shown in signatureText.
        String imgHead = dataMap.get("signature") == null ? "" : dataMap.get("signature").toString();
        String singer = dataMap.get("singerName") == null ? "" : dataMap.get("singerName").toString();
        String title = dataMap.get("musicName") == null ? "" : dataMap.get("musicName").toString();
        String nationality = dataMap.get("nationality") == null ? "" : dataMap.get("nationality").toString();
        String content = dataMap.get("musicDesc") == null ? "" : dataMap.get("musicDesc").toString();
        final String musicId = dataMap.get("musicId") == null ? "" : dataMap.get("musicId").toString();
        //是否匿名
        String isAnonym = dataMap.get("anonym") == null ? "0" : dataMap.get("anonym").toString();

        // A missing key means not playing; a present value must be a Boolean.
        boolean isPlay = dataMap.containsKey("isPlay") && (boolean) dataMap.get("isPlay");
        // Paths in the map are relative and get the fixed media host put in front. An empty cover
        // path shows a placeholder image with no border instead.
        if (!TextUtils.isEmpty(imgUrl)) {
            GlobalUtil.imageLoad(holder.spinningAvatar, "https://media.musicapp.example" + imgUrl);
            holder.spinningAvatar.setBorderWidth(DensityUtil.dip2px(context, 2.0F));
            holder.spinningAvatar.setBorderColor(Color.WHITE);
        } else {
            holder.spinningAvatar.setBorderWidth(0);
            holder.spinningAvatar.setImageResource(2131558649);
        }
        holder.titleText.setText(title);
        // Joins singer and nationality with a dash after the label, e.g. "歌手：A — B"; empty fields
        // still leave the separators in place.
        holder.singerText.setText("歌手：" + singer + " — " + nationality);
        holder.commentCountText.setText(TextUtil.intFormatFloat(commentCount));
        holder.praiseCountText.setText(TextUtil.intFormatFloat(praiseCount));
        holder.readCountText.setText(TextUtil.intFormatFloat(readCount));
        holder.forwardCountText.setText(TextUtil.intFormatFloat(forwardCount));

        if (showTime) {
            // Prefers showTime over createTime and uses 0 when both are missing. Present values
            // must be Long, so an Integer here throws ClassCastException.
            long createTime = dataMap.get("showTime") == null ? (dataMap.get("createTime") == null ? 0 : (Long) dataMap.get("createTime")) : (Long) dataMap.get("showTime");
            holder.dateText.setText(DateUtil.longToString(createTime, "yyyy/MM/dd"));
            holder.dateText.setVisibility(View.VISIBLE);
        }else{
            holder.dateText.setVisibility(View.INVISIBLE);
        }
        holder.descriptionText.setText(content);
        // Requires both a "0" anonym flag and a non-empty user name; a row with no name is treated
        // like an anonymous one.
        if ("0".equals(isAnonym) && !TextUtils.isEmpty(userName)) {
            holder.userInfoArea.setVisibility(View.VISIBLE);
            holder.userNameText.setText(userName);
            if (TextUtils.isEmpty(imgHead)) {
                holder.signatureText.setVisibility(View.GONE);
            } else {
                holder.signatureText.setText(imgHead);
                holder.signatureText.setVisibility(View.VISIBLE);
            }
            GlobalUtil.imageLoad(holder.avatar, "https://media.musicapp.example" + headPicture);
            // coverImage shows the level icon path, not the track cover.
            GlobalUtil.imageLoad(holder.coverImage, "https://media.musicapp.example" + levelIcon);
        } else {
            //匿名根据布局属性占位其他信息，不显示
            holder.userInfoArea.setVisibility(View.INVISIBLE);
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the service's static state at tap time, not at bind time, so it reflects
                // whatever was played most recently.
                int currentItemIndex = MusicPlayService.getCurrentPosition();
                boolean playingCurrent = "states_play".equals(MusicPlayService.getCurrentState());
                if (playingCurrent) {
                    //当前歌曲在播放
                    if (musicId.equals(MusicPlayService.getMusicId())) {
                        //点击的就是当前项，停止播放
                        Intent intent = new Intent(context, MusicPlayService.class);
                        intent.setAction("MusicPlayService.STOP");
                        GeneralUtils.startService(context, intent);
                    } else {
                        //点击的不是当前项，当前项播放停止,播放选中项
                        Intent intent = new Intent(context, MusicPlayService.class);
                        intent.setAction("MusicPlayService.STOP");
                        GeneralUtils.startService(context, intent);
                        //刷新状态
                        notifyItemChanged(currentItemIndex);
                        //开始播放
                        intent = new Intent(context, MusicPlayService.class);
                        // MusicInfo carries the id, the title, the full cover and music URLs, and
                        // the row's bind-time position.
                        intent.putExtra("MusicInfo", new MusicInfo(
                                musicId,
                                title,
                                "https://media.musicapp.example" + imgUrl,
                                "https://media.musicapp.example" + musicPath,
                                position
                        ));
                        intent.setAction("MusicPlayService.INIT_PLAY");
                        GeneralUtils.startService(context, intent);
                        // A play is reported only when a new track starts, never when one is
                        // stopped.
                        dispatchAction(userId, musicId);
                    }
                } else {
                    //当前歌曲未在播放
                    Intent intent = new Intent(context, MusicPlayService.class);
                    intent.putExtra("MusicInfo", new MusicInfo(
                            musicId,
                            title,
                            "https://media.musicapp.example" + imgUrl,
                            "https://media.musicapp.example" + musicPath,
                            position
                    ));
                    intent.setAction("MusicPlayService.INIT_PLAY");
                    GeneralUtils.startService(context, intent);
                    dispatchAction(userId, musicId);
                }
            }
        });

        // There are three looks. The row is shown playing when the map says so, or else when the
        // service is playing this very track and skipAutoPlay is off; otherwise it is idle. Both
        // playing cases spin the cover with a linear rotation.
        if (isPlay) {
            holder.backgroundArea.setBackgroundResource(2131230975);
            holder.playButton.setImageResource((2131558637));
            holder.singerText.setTextColor(Color.WHITE);
            // Clearing first stops a recycled view from keeping a rotation from an earlier row.
            holder.spinningAvatar.clearAnimation();
            Animation rotate = AnimationUtils.loadAnimation(context, 2130771995);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            holder.spinningAvatar.startAnimation(rotate);
        } else if ("states_play".equals(MusicPlayService.getCurrentState()) && musicId.equals(MusicPlayService.getMusicId()) && !skipAutoPlay) {
            // Records the flag in the map so later rebinds take the first branch, and passes the
            // row's position to the service.
            dataList.get(position).put("isPlay", true);
            MusicPlayService.seekTo(position);
            holder.backgroundArea.setBackgroundResource(2131230975);
            holder.playButton.setImageResource((2131558637));
            holder.singerText.setTextColor(Color.WHITE);
            holder.spinningAvatar.clearAnimation();
            Animation rotate = AnimationUtils.loadAnimation(context, 2130771995);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            holder.spinningAvatar.startAnimation(rotate);
            MusicPlayService.seekTo(position);
        } else {
            // Idle look: the other background and play icon, grey singer text and no rotation.
            holder.backgroundArea.setBackgroundResource(2131230995);
            holder.playButton.setImageResource(2131558639);
            holder.singerText.setTextColor(Color.parseColor("#686868"));
            holder.spinningAvatar.clearAnimation();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere else on the row starts MusicMainActivity with an intent built for
                // this music id.
                context.startActivity(MusicMainActivity.createIntentForMusic(context, musicId));
            }
        });
    }

    /**
     * Reports a play with the row's music id and the uploader's user id taken from the row map.
     */
    public final void dispatchAction(String userId, String musicId) {
        ApiRequests.reportMusicPlay(musicId, userId);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Sets a row's isPlay flag from outside and rebinds that row. The music id must match the
     * row's own, so a stale position does nothing: position 3 with an id that row 3 no longer
     * holds is ignored.
     */
    public void updatePlayState(int position, String musicId, boolean isPlay) {
        try {
            // Positions past the end return early. A negative position, or a row without a
            // musicId, throws inside the try and is only printed.
            if (dataList == null || position >= dataList.size()) {
                return;
            }
            if (!TextUtils.equals(musicId, dataList.get(position).get("musicId").toString())) {
                return;
            }
            this.dataList.get(position).put("isPlay", isPlay);
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Holds every view of one track row, all looked up once in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CircleImageView avatar;
        public SelectableRoundedImageView coverImage;
        public TextView userNameText;
        public TextView signatureText;
        public TextView dateText;
        public TextView singerText;
        public TextView titleText;
        public TextView descriptionText;
        public ImageView playButton;
        public CircleImageView spinningAvatar;
        public TextView commentCountText;
        public TextView praiseCountText;
        public TextView forwardCountText;
        public TextView readCountText;
        public RelativeLayout backgroundArea;
        public RelativeLayout userInfoArea;
        public FrameLayout coverFrame;
        public FrameLayout spinningFrame;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = rootView.findViewById(2131297043);
            coverImage = rootView.findViewById(2131297054);
            coverFrame = rootView.findViewById(2131296768);
            userNameText = rootView.findViewById(2131298570);
            signatureText = rootView.findViewById(2131298575);
            dateText = rootView.findViewById(2131298526);
            userInfoArea = rootView.findViewById(2131297832);
            titleText = rootView.findViewById(R.id.tv_title);
            singerText = rootView.findViewById(2131298325);
            playButton = rootView.findViewById(2131297070);
            spinningAvatar = rootView.findViewById(2131297069);
            spinningFrame = rootView.findViewById(2131296791);
            commentCountText = rootView.findViewById(2131298136);
            praiseCountText = rootView.findViewById(2131298382);
            forwardCountText = rootView.findViewById(2131298464);
            readCountText = rootView.findViewById(2131298300);
            descriptionText = rootView.findViewById(2131298327);
            backgroundArea = rootView.findViewById(2131297826);
        }
    }
}
