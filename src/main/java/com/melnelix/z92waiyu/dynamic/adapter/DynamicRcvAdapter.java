/*
 * Feeds a RecyclerView with post rows built from a list of string-keyed maps, optionally preceded
 * by one header view that takes adapter position 0 and shifts every data row down by one.
 * onBindViewHolder turns the adapter position back into a data index and hands it to bindContent.
 * bindContent parses the images and voice JSON, wires the click handlers to the listeners set from
 * outside, and calls the holder's bindItem to fill texts, icons and follow and praise state. Voice
 * playback goes through a MusicPlayerUtils instance obtained on the first voice tap, and its start
 * and finish callbacks write an "isPlay" flag into the row's map and refresh that row. bindItem
 * reads that flag to run or stop the voice animation, and no row appears until setData supplies a
 * list.
 */
package com.melnelix.z92waiyu.dynamic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.dynamic.activity.DynamicLabelActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.SpanUtils;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.NineGridImageView;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import listener.TouchClickListener;

/**
 * Implements the three player callbacks so the player can report back to the row that started it;
 * the index the player reports is a data index, not an adapter position.
 */
@SuppressLint("WrongConstant")
public class DynamicRcvAdapter extends RecyclerView.Adapter implements MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart,
        MusicPlayerUtils.OnPlayError {
    public Context context;
    public View headerView;
    /**
     * Each map is one post, keyed by names such as "createId", "dynamicId", "images" and "voice".
     * The adapter writes "isPlay" into these maps, and setData stores the caller's list reference,
     * so the caller's maps are changed in place.
     */
    public List<Map<String, Object>> data;
    public ItemClickListener followListener;//关注按钮点击监听
    public ItemClickListener optionListener;//更多按钮点击监听
    public OnItemClickListener2 itemClickListener;
    public OnItemActionListener praiseListener;
    public OnItemActionListener contentClickListener;
    /**
     * Null until the first voice tap in bindContent; stopPlayback and the tap handler both depend
     * on this lazy setup.
     */
    public MusicPlayerUtils musicPlayer;
    /**
     * Handed to every image grid so their inner lists can draw on one pool; stays null if
     * setRecycledViewPool is never called.
     */
    public RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Compared with each row's "createId" to hide follow and reply on the viewer's own posts; it
     * is read in the constructor and again only when initCurrentUserId is called.
     */
    public String currentUserId;

    /**
     * The user id is read here, before any row is bound, so own-post detection works from the
     * first bind.
     */
    public DynamicRcvAdapter(Context context) {
        this.context = context;
        initCurrentUserId();
    }

    /**
     * Used by the reply button, which passes the row's data index and the post creator's
     * "createId" as the second argument; nothing happens when no listener is set.
     */
    private void dispatchItemClick(int position, String dynamicId, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, dynamicId, v);
        }
    }

    /**
     * Type 0 is the header and occurs only at position 0 when a header view is set; every other
     * position is content type 1, and onCreateViewHolder matches on these two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return 1;
        } else {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Data size plus one slot for the header: 5 posts with a header give 6. Null data gives 0 even
     * when a header is set, so the header does not show until setData is called.
     */
    @Override
    public int getItemCount() {
        if (data != null) {
            int i = 0;
            if (headerView != null) {
                i = 1;
            }
            return data.size() + i;
        }
        return 0;
    }

    /**
     * Turns a data index into an adapter position by adding the header slot: index 2 becomes
     * position 3 with a header and stays 2 without. Every row refresh driven by the player goes
     * through this.
     */
    public int toDataPosition(int position) {
        return (headerView == null ? 0 : 1) + position;
    }

    /**
     * Takes a raw List, but each element must be a Map<String, Object> for bindContent's casts to
     * hold; the reference is kept and every row is rebound.
     */
    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener2 s) {
        this.itemClickListener = s;
    }

    public void setFollowListener(ItemClickListener followListener) {
        this.followListener = followListener;
    }

    public void setOptionListener(ItemClickListener l) {
        this.optionListener = l;
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;
    }

    public void setPraiseListener(OnItemActionListener s) {
        this.praiseListener = s;
    }

    public void setContentClickListener(OnItemActionListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    /**
     * Rows already bound keep their follow and reply visibility until they are rebound after this
     * call.
     */
    public void initCurrentUserId() {
        currentUserId = SettingUtil.getUserInfo(context).getUserid();
    }

    /**
     * The player is created only on the first voice tap, so null means nothing has played yet. A
     * play index of -1 means no row holds the player. Any other index is a data index, shifted
     * past the header for the adapter position.
     */
    public void stopPlayback() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            // Clearing the flag in the shared map is what makes bindItem stop the voice animation
            // when the row is refreshed.
            if (musicPlayer.getPlayIndex() != -1) {
                data.get(musicPlayer.getPlayIndex()).put("isPlay", false);
                this.notifyItemChanged(toDataPosition(musicPlayer.getPlayIndex()));
            }
        }

    }

    /**
     * Content holders receive the data index, which is position minus one when a header exists;
     * the header holder needs no binding because its view arrives ready-made.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            if (headerView == null) {
                bindContent((ContentViewHolder) holder, position);
            } else {
                bindContent((ContentViewHolder) holder, position - 1);
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header holder wraps the one headerView given to the adapter; content holders each
        // inflate a new row layout, not attached to the parent because RecyclerView attaches it
        // later.
        if (headerView != null && viewType == 0) {
            return new HeaderViewHolder(headerView);
        }
        if (viewType == 1) {
            return new ContentViewHolder(LayoutInflater.from(context).inflate(2131493337, parent, false));
        }
        return null;
    }

    /**
     * Position is the data index, and every click handler set here captures it, so a handler
     * reports the index the row had when it was bound. A missing "createId" becomes an empty
     * string and a missing "dynamicId" becomes -1, which the content taps then report as "-1".
     */
    public final void bindContent(ContentViewHolder holder, final int position) {
        Map<String, Object> item = data.get(position);
        String createId = item.get("createId") == null ? "" : item.get("createId").toString();
        final int dynamicId = item.get("dynamicId") == null ? -1 : (int) item.get("dynamicId");
        String images = item.get("images") == null ? "" : item.get("images").toString();
        String voice = item.get("voice") == null ? "" : item.get("voice").toString();

        // Images arrive as a JSON array string; Gson returns null for an empty string, so a post
        // without images hides the grid just as an empty array does.
        List<Map<String, Object>> imgs = new Gson().fromJson(images, new TypeToken<List<Map<?, ?>>>() {
        }.getType());
        if (imgs != null && !imgs.isEmpty()) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            holder.imageGrid.notifyDataForMap(imgs, recycledViewPool);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }

        // Own post: follow and reply are hidden and bindItem is told to leave the follow button
        // alone. An empty current id never matches, so in that case every row shows both buttons.
        if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(createId)) {
            holder.followButton.setVisibility(View.GONE);
            holder.replyButton.setVisibility(View.GONE);
            holder.bindItem(item, position, true);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.bindItem(item, position, false);
            // The reply listener is set only on other users' rows; on own rows the button is
            // hidden, so a listener left on a recycled holder cannot be tapped.
            holder.replyButton.setOnClickListener(v -> {
                dispatchItemClick(position, createId, v);
            });
        }

        if (TextUtils.isEmpty(voice)) {
            holder.voicePlayLayout.setVisibility(View.GONE);
        } else {
            // The voice JSON must hold "path" and "length" in milliseconds, rounded to whole
            // seconds, so 15800 shows as 16″. If the JSON is malformed, the layout is hidden.
            try {
                JSONObject jsonObject = new JSONObject(voice);
                String path = jsonObject.getString("path");
                float time = jsonObject.getInt("length") / 1000f;
                holder.durationView.setText(Math.round(time) + "″");
                holder.voicePlayLayout.setVisibility(View.VISIBLE);
                holder.voicePlayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Registers this adapter for all three callbacks on first use; later taps
                        // reuse the same player and listeners.
                        if (musicPlayer == null) {
                            musicPlayer = MusicPlayerUtils.getInstance();
                            musicPlayer.setOnPlayFinishListener(DynamicRcvAdapter.this);
                            musicPlayer.setOnPlayStartListener(DynamicRcvAdapter.this);
                            musicPlayer.setOnPlayError(DynamicRcvAdapter.this);
                        }
                        // A tap while anything is playing stops it and clears that row's flag,
                        // then starts the tapped row only if it is a different row. With row 2
                        // playing, a tap on row 5 clears row 2 and starts row 5, while a tap on
                        // row 2 only stops it.
                        if (musicPlayer.isPlaying()) {
                            int playIndex = musicPlayer.getPlayIndex();
                            musicPlayer.stop();
                            // The range check keeps a -1 index, or one past the end after the list
                            // was replaced, from reaching data.get.
                            if (playIndex >= 0 && playIndex < data.size()) {
                                data.get(playIndex).put("isPlay", false);
                            }
                            notifyItemChanged(toDataPosition(playIndex));

                            if (playIndex != position) {
                                // The media host prefix is joined to the relative path, and the
                                // data index travels with the request so playStart and playFinish
                                // can find this row; the "isPlay" flag is set later by playStart,
                                // not here.
                                musicPlayer.initMediaPlayer("https://media.example" + path, position, true);
                            }

                        } else {
                            LogUtil.e("准备播放");
                            musicPlayer.initMediaPlayer("https://media.example" + path, position, true);
                        }
                    }
                });

            } catch (JSONException e) {
                holder.voicePlayLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        // Reports the data index captured at bind time; the listener must look up the post itself.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    followListener.onClick(position);
                }
            }
        });

        // The second argument here is the fixed code "1", not the post id, even though the
        // listener's parameter is named dynamicId.
        holder.praiseCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseListener != null) {
                    praiseListener.onItemAction(position, "1");
                }
            }
        });
        //设置更多点击
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    optionListener.onClick(position);
                }
            }

        });
        //设置内容区域的点击事件
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the post id as text, so a dynamicId of 42 arrives as "42".
                if (contentClickListener != null) {
                    contentClickListener.onItemAction(position, dynamicId + "");
                }
            }
        });
        //用户头像的点击
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer's id is read again on each tap instead of being taken from
                // currentUserId.
                String myUserId = SettingUtil.getUserInfo(context).getUserid();
                context.startActivity(OtherPeopleHomePageActivity.buildIntent(context, createId, myUserId));
            }
        });

        // A touch listener is used on the label text instead of a click listener, and its callback
        // sends the same content action as a tap on the root view.
        holder.labelView.setOnTouchListener(new TouchClickListener(new TouchClickListener.Callback() {
            @Override
            public void onClick() {
                if (contentClickListener != null) {
                    contentClickListener.onItemAction(position, dynamicId + "");
                }
            }
        }));
    }

    @Override
    public void playFinish(int position) {
        // Indexes past the end, for example after setData swapped in a shorter list, are ignored.
        // Setting the flag and refreshing the row lets bindItem stop the animation.
        if (position >= data.size()) return;
        data.get(position).put("isPlay", false);
        this.notifyItemChanged(toDataPosition(position));
        LogUtil.e("播放结束");
    }

    @Override
    public void playStart(int position) {
        // Marks the row as playing, and the refresh makes bindItem start its frame animation.
        if (position >= data.size()) return;
        data.get(position).put("isPlay", true);
        this.notifyItemChanged(toDataPosition(position));
        LogUtil.e("播放开始");
    }

    @Override
    public void playError() {
        // Shows only a centered toast; no row flag is changed on error.
        ToastUtil.showCenter(context, "语音播放失败!");
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds every view of one post row, looked up once when the holder is created; because holders
     * are recycled, bindItem sets the state of each view it changes on every bind.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public PortraitPendantImageView avatarView;//头像
        public TextView nameView;//用户名称
        public TextView signatureView;//个性签名
        public FrameLayout voicePlayLayout;
        public TextView durationView;
        public ImageView voiceIcon;//语音动画
        public TextView titleView;
        public NineGridImageView imageGrid;
        public TextView labelView;//标签及内容
        public LinearLayout areaLayout;//所属地区布局
        public ImageView badgeView;
        public TextView areaView;//所属地区
        public View divider;
        public TextView readCountView;//浏览次数
        public TextView commentCountView;//评论数
        public TextView praiseCountView;//赞数
        public TextView followButton;//关注
        public View optionButton;//点击更多
        public ImageView replyButton;
        public TextView dubVideoNameView;


        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = itemView.findViewById(2131297707);
            nameView = itemView.findViewById(2131298570);
            followButton = itemView.findViewById(2131298237);
            signatureView = itemView.findViewById(2131298575);
            labelView = itemView.findViewById(2131298214);
            titleView = itemView.findViewById(2131298526);
            areaView = itemView.findViewById(2131298100);
            areaLayout = itemView.findViewById(2131297219);
            badgeView = itemView.findViewById(2131296987);
            readCountView = itemView.findViewById(2131298399);
            commentCountView = itemView.findViewById(2131298136);
            praiseCountView = itemView.findViewById(2131298383);
            optionButton = itemView.findViewById(2131297067);
            durationView = itemView.findViewById(2131298604);
            voicePlayLayout = itemView.findViewById(2131296789);
            voiceIcon = itemView.findViewById(2131297168);
            replyButton = itemView.findViewById(2131297074);
            imageGrid = itemView.findViewById(2131297614);
            divider = itemView.findViewById(2131298639);
            dubVideoNameView = itemView.findViewById(2131298187);
        }

        private void openDubDetail(String videoId, View view) {
            Context context = rootView.getContext();
            context.startActivity(UserDubVideoDetailActivity.createIntent(context, videoId));
        }

        /**
         * Missing fields fall back to defaults: sex "1", praiseIden "1", counts 0, and empty
         * strings elsewhere. With setFollowHidden true the caller has already hidden the follow
         * button, so its text and background are left untouched.
         */
        public void bindItem(Map<String, Object> item, int position, boolean setFollowHidden) {
            String username = item.get("userName") == null ? "" : item.get("userName").toString();
            String signature = item.get("signature") == null ? "" : item.get("signature").toString();
            String sex = item.get("sex") == null ? "1" : item.get("sex").toString();
            String headPicture = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
            String levelIcon = item.get("levelIcon") == null ? "" : item.get("levelIcon").toString();
            String labels = item.get("labels") == null ? "" : item.get("labels").toString();
            String areaName = item.get("areaName") == null ? "" : item.get("areaName").toString();
            String title = item.get("content") == null ? "" : item.get("content").toString();
            int readCount = item.get("readCount") == null ? 0 : (int) item.get("readCount");//阅读量
            int commentCount = item.get("commentCount") == null ? 0 : (int) item.get("commentCount");//评论量
            String praiseIden = item.get("praiseIden") == null ? "1" : item.get("praiseIden").toString();
            int praiseCount = item.get("praiseCount") == null ? 0 : (int) item.get("praiseCount");
            String follow = item.get("follow") == null ? "" : item.get("follow").toString();
            // The cast expects "isPlay" to hold a Boolean, and the adapter writes only booleans
            // under that key.
            boolean isPlaying = item.containsKey("isPlay") && (boolean) item.get("isPlay");
            String dubVideoId = item.get("dubId") == null ? "" : item.get("dubId").toString();
            String videoName = item.get("videoName") == null ? "" : item.get("videoName").toString();
            String surround = item.get("faceSurround") == null//头像挂件
                    ? "" :
                    item.get("faceSurround").toString();


            nameView.setText(username);//用户名

            // Any sex value other than "1" takes the second icon. setBounds is needed because
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, does not size the
            // drawable itself.
            if (sex.equals("1")) {
                Drawable drawable = MyApplication.getContext().getResources().getDrawable(2131558739);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = MyApplication.getContext().getResources().getDrawable(2131558737);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
            }

            String finalLabels = labels;
            bindPraise(praiseIden, praiseCount, praiseCountView);

            // The content gets ">>" appended, and the color and ">>" are handed to
            // TextUtil.matcherSearchTitle as the text to match; the result is built even when the
            // content is empty, though it is then not shown.
            SpannableString spannableString = TextUtil.matcherSearchTitle(MyApplication.getContext().getResources().getColor(2131099707),
                    title + ">>", ">>");
            // With no labels and no content the view is hidden, and with content only it shows the
            // marked content. When labels exist, a clickable "#label#" goes in front, so labels
            // "trip" with content "Hi" read "#trip#Hi>>".
            if (TextUtils.isEmpty(labels)) {
                if (TextUtils.isEmpty(title)) {
                    labelView.setVisibility(View.GONE);
                } else {
                    labelView.setText(spannableString);
                    labelView.setVisibility(View.VISIBLE);
                }
            } else {
                // LinkMovementMethod is what lets the click span below receive taps.
                labelView.setMovementMethod(LinkMovementMethod.getInstance());

                SpanUtils spanUtils = new SpanUtils()
                        .append("#" + labels + "#")
                        .setForegroundColor(MyApplication.getContext().getResources().getColor(2131099707))
                        .setClickSpan(new NoRefCopySpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Uses the paint's link color with no underline, so the label
                                // reads as colored text.
                                ds.setColor(ds.linkColor);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                // Opens the label page with the raw labels string, without the
                                // surrounding "#" marks.
                                DynamicLabelActivity.start(rootView.getContext(), finalLabels);
                            }
                        });
                SpannableStringBuilder span = spanUtils.create();
                labelView.setText(span.append(spannableString));
                labelView.setVisibility(View.VISIBLE);
            }

            signatureView.setText(signature);
            readCountView.setText(String.format("浏览%s次", TextUtil.intFormatFloat(readCount)));
            commentCountView.setText(TextUtil.intFormatFloat(commentCount));

            //所属级别
            GlobalUtil.imageLoadNoDefault(avatarView.getIvLevel(), "https://media.example" + levelIcon);
            //头像挂件
            avatarView.loadPortraitPendantImg(surround);
            //用户级别
            GlobalUtil.imageLoadNoDefault(avatarView.getIvLevel(), "https://media.example" + levelIcon);
            //用户头像
            String tag = (String) (avatarView.getIvHeadPic().getTag(2131296947));
            // The last avatar path is kept as a view tag, and the image loads only when the tag is
            // empty or differs from the new path. A row refreshed only for an "isPlay" change
            // therefore does not load its avatar again.
            if (TextUtils.isEmpty(tag)) {
                GlobalUtil.imageLoad(avatarView.getIvHeadPic(), "https://media.example" + headPicture);
                avatarView.getIvHeadPic().setTag(2131296947, headPicture);
            } else {
                if (!headPicture.equals(tag)) {
                    GlobalUtil.imageLoad(avatarView.getIvHeadPic(), "https://media.example" + headPicture);
                    avatarView.getIvHeadPic().setTag(2131296947, headPicture);
                }
            }
            if (TextUtils.isEmpty(areaName)) {
                areaLayout.setVisibility(View.GONE);
            } else {
                areaView.setText(areaName);
                areaLayout.setVisibility(View.VISIBLE);
            }

            // The dub link shows only when "dubId" is non-empty, and its listener is replaced on
            // every bind so it opens the current row's video.
            if (TextUtils.isEmpty(dubVideoId)) {
                dubVideoNameView.setVisibility(View.GONE);
            } else {
                dubVideoNameView.setVisibility(View.VISIBLE);
                dubVideoNameView.setText(videoName);
                dubVideoNameView.setOnClickListener(v -> ContentViewHolder.this.openDubDetail(dubVideoId, v));
            }

            // No divider above the first data row; position is the data index, so this holds with
            // or without a header.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Only "0" and "1" set the text and background; any other follow value leaves whatever
            // the recycled view showed last.
            if (!setFollowHidden) {
                if ("0".equals(follow)) {
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(2131231013);
                } else if ("1".equals(follow)) {
                    followButton.setText("+关注");
                    followButton.setBackgroundResource(2131231008);
                }
                followButton.setVisibility(View.VISIBLE);
            }

            // The animation is the voiceIcon background, and clearing the foreground image reveals
            // it. When not playing, a still image covers it, and a running animation is stopped
            // and reset to its first frame.
            if (isPlaying) {
                voiceIcon.setImageDrawable(null);
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getBackground();
                animationDrawable.start();
            } else {
                voiceIcon.clearAnimation();
                voiceIcon.setImageResource(2131558572);
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getBackground();
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }
        }

        /**
         * Zero praises give empty text so only the icon shows. praiseIden "0" selects the first
         * color and icon, and any other value selects the second pair.
         */
        public final void bindPraise(String praiseIden, int praiseCount, TextView praiseCountView) {
            if (praiseCount == 0) {
                praiseCountView.setText("");
            } else {
                praiseCountView.setText(TextUtil.intFormatFloat(praiseCount));
            }
            if ("0".equals(praiseIden)) {
                praiseCountView.setTextColor(MyApplication.getContext().getResources().getColor(2131099707));
                Drawable drawable = MyApplication.getContext().getResources().getDrawable(2131558568);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                praiseCountView.setCompoundDrawables(drawable, null, null, null);
            } else {
                praiseCountView.setTextColor(MyApplication.getContext().getResources().getColor(2131099949));
                Drawable drawable = MyApplication.getContext().getResources().getDrawable(2131558567);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                praiseCountView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position, String dynamicId, View view);
    }

    /**
     * Serves both praise taps, which pass the fixed code "1", and content taps, which pass the
     * post id as text.
     */
    public interface OnItemActionListener {
        void onItemAction(int position, String dynamicId);
    }

}
