/*
 * RecyclerView adapter for a feed of posts, each held as a map, with an optional header view at
 * adapter position 0. With a header, adapter positions are data indexes plus one; onBindViewHolder
 * subtracts the one and getRealPosition adds it back. bindContent decodes each post's image JSON
 * and voice JSON, shows or hides the follow and reply controls depending on whether the current
 * user wrote the post, and wires clicks that pass the data index to callbacks set through the
 * setters. Voice playback goes through the MusicPlayerUtils singleton; the adapter registers
 * itself for start, finish and error events, writes "isPlay" into the post's map and refreshes
 * that row.
 */
package com.melnelix.z92waiyu.dynamic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ContentClickListener;
import callback.AdapterCallback;
import listener.TouchClickListener;

@SuppressLint("WrongConstant")
public class DynamicBaseAdapter extends RecyclerView.Adapter implements MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart, MusicPlayerUtils.OnPlayError {
    /**
     * Keys read here are createId, dynamicId, images and voice; playback writes isPlay. A null
     * list gives zero items.
     */
    public List<Map<String, Object>> data;
    public Context context;
    /**
     * When non-null, the header takes adapter position 0 and shifts every data row down by one.
     */
    public View headerView;
    public AdapterCallback userActionListener;
    public ItemClickListener moreListener;
    public ContentClickListener contentClickListener;
    public ItemClickListener followListener;
    public RecyclerView.RecycledViewPool viewPool;
    public ItemActionCallback praiseListener;
    public ItemActionCallback commentListener;
    public DynamicRcvAdapter.OnItemClickListener2 itemActionListener;
    public MusicPlayerUtils musicPlayer;
    /**
     * Read once at construction and compared with each post's createId to decide whether the post
     * is the user's own.
     */
    public String userId;

    public DynamicBaseAdapter(Context context) {
        this.context = context;
        userId = SettingUtil.getUserInfo(context).getUserid();
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            // e.g. ten posts with a header give eleven items.
            return headerView == null ? data.size() : data.size() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 only for the header at position 0 and 1 everywhere else; onCreateViewHolder
        // relies on exactly these two values.
        if (headerView == null) {
            return 1;
        } else if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Keeps the given list reference and rebinds every row.
     */
    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Maps a data index to an adapter position, e.g. index 2 is position 3 with a header; the
     * playback code uses it for notifyItemChanged.
     */
    public int getRealPosition(int position) {
        return headerView == null ? position : position + 1;
    }

    public void setUserActionListener(AdapterCallback listener) {
        userActionListener = listener;
    }

    public void setItemActionListener(DynamicRcvAdapter.OnItemClickListener2 listener) {
        this.itemActionListener = listener;
    }

    public void setMoreListener(ItemClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setContentClickListener(ContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setFollowListener(ItemClickListener followListener) {
        this.followListener = followListener;
    }

    public void setViewPool(RecyclerView.RecycledViewPool viewPool) {
        this.viewPool = viewPool;
    }

    public void setPraiseListener(ItemActionCallback listener) {
        this.praiseListener = listener;
    }

    public void setCommentListener(ItemActionCallback listener) {
        this.commentListener = listener;
    }

    /**
     * Receives the data index and the post author's id as the action string.
     */
    private void dispatchItemAction(int position, String action, View view) {
        if (itemActionListener != null) {
            itemActionListener.onItemClick(position, action, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            return;
        } else if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
            if (headerView == null) {
                bindContent((DynamicRcvAdapter.ContentViewHolder) holder, position);
            } else {
                // The header takes adapter position 0, so data index = adapter position - 1.
                bindContent((DynamicRcvAdapter.ContentViewHolder) holder, position - 1);
            }
        }
    }

    /**
     * 绑定数据到布局
     */
    public final void bindContent(DynamicRcvAdapter.ContentViewHolder holder, final int position) {
        // position here is a data index, already corrected for the header.
        Map<String, Object> dynamic = data.get(position);

        String createId = dynamic.get("createId") == null ? "" : dynamic.get("createId").toString();
        // -1 when absent; the cast needs the stored value to be an Integer.
        int dynamicId = dynamic.get("dynamicId") == null ? -1 : (int) dynamic.get("dynamicId");
        String imagesStr = dynamic.get("images") == null ? "" : dynamic.get("images").toString();
        String voices = dynamic.get("voice") == null ? "" : dynamic.get("voice").toString();
        final Gson gson = new Gson();
        // images holds a JSON array of objects; an empty string makes Gson return null, which
        // hides the grid.
        List<Map<String, Object>> images = gson.fromJson(imagesStr, new TypeToken<List<Map<?, ?>>>() {
        }.getType());

        if (images != null && !images.isEmpty()) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            holder.imageGrid.notifyDataForMap(images, viewPool);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }

        // Other users' posts, or any post while userId is empty, show follow and reply; own posts
        // hide both, so no earlier reply listener on a reused holder can be reached.
        if (TextUtils.isEmpty(userId) || !userId.equals(createId)) {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.bindItem(dynamic, position, false);
            holder.replyButton.setOnClickListener(view -> dispatchItemAction(position, createId, view));
        } else {
            holder.followButton.setVisibility(View.GONE);
            holder.replyButton.setVisibility(View.GONE);
            holder.bindItem(dynamic, position, true);
        }

        if (TextUtils.isEmpty(voices)) {
            holder.voicePlayLayout.setVisibility(View.GONE);
        } else {
            try {
                // The voice JSON must hold "path" and "length" in milliseconds; if either is
                // missing, JSONException hides the playback row.
                JSONObject jsonObject = new JSONObject(voices);
                String path = jsonObject.getString("path");
                int length = jsonObject.getInt("length");
                // Float division keeps the fraction: a length of 2900 gives 2.9 and shows 3″.
                float duration = length / 1000f;

                holder.durationView.setText(Math.round(duration) + "″");
                holder.voicePlayLayout.setVisibility(View.VISIBLE);
                holder.voicePlayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //先停止之前的播放 再播放下一条记录
                        if (musicPlayer == null) {
                            musicPlayer = MusicPlayerUtils.getInstance();
                            musicPlayer.setOnPlayFinishListener(DynamicBaseAdapter.this);
                            musicPlayer.setOnPlayStartListener(DynamicBaseAdapter.this);
                            musicPlayer.setOnPlayError(DynamicBaseAdapter.this);
                        }
                        // Tapping the row that is already playing only stops it, a toggle; tapping
                        // another row stops the current one, clears its isPlay, and starts the new
                        // one.
                        if (musicPlayer.isPlaying()) {
                            int playIndex = musicPlayer.getPlayIndex();
                            musicPlayer.stop();
                            if (playIndex >= 0 && playIndex < data.size()) {
                                data.get(playIndex).put("isPlay", false);
                            }
                            notifyItemChanged(getRealPosition(playIndex));

                            if (playIndex != position) {
                                // The data index is handed to the player as its play index, which
                                // later comes back through playStart, playFinish and getPlayIndex.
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


        // The follow button reports to contentClickListener and the option button to
        // followListener, both with the data index.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onClick(position);
                }
            }
        });

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    followListener.onClick(position);
                }
            }
        });

        //点赞

        holder.praiseCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (praiseListener != null) {
                    // Praise taps always send the action "1".
                    praiseListener.onAction(position, "1");
                }
            }
        });

        //评论
        int finalDynamicId = dynamicId;
        // The root row and the label both report to commentListener with the post id as text, "-1"
        // when the post has none.
        holder.rootView.setOnClickListener(view -> {
            if (commentListener != null) {
                commentListener.onAction(position, "" + finalDynamicId);
            }
        });

        //跳转个人主页
        holder.avatarView.setOnClickListener(view -> {
            // Opens the author's profile, passing the current user id read fresh from settings.
            context.startActivity(OtherPeopleHomePageActivity.buildIntent(context, createId, SettingUtil.getUserInfo(context).getUserid()));
        });
        holder.labelView.setOnTouchListener(new TouchClickListener(new TouchClickListener.Callback() {
            @Override
            public void onClick() {
                if (commentListener != null) {
                    commentListener.onAction(position, "" + finalDynamicId);
                }
            }
        }));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other type, or type 0 without a header, returns null, so getItemViewType must only
        // produce the two types it does.
        if (headerView != null && viewType == 0) {//当type为0的时候返回
            return new HeaderViewHolder(headerView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.it_dynamic_list,
                    parent, false);
            return new DynamicRcvAdapter.ContentViewHolder(itemView);
        } else {//其它的不管
            return null;
        }

    }

    @Override
    public void playFinish(int index) {
        // index is a data index; rows past the end are ignored.
        if (index >= data.size()) return;
        data.get(index).put("isPlay", false);
        notifyItemChanged(getRealPosition(index));
        LogUtil.e("播放结束");
    }

    @Override
    public void playStart(int index) {
        // Marks the row as playing and refreshes it.
        if (index >= data.size()) return;
        data.get(index).put("isPlay", true);
        notifyItemChanged(getRealPosition(index));
        LogUtil.e("播放开始");
    }

    @Override
    public void playError() {
        // Only a toast; no isPlay flag is changed here.
        ToastUtil.showCenter(context, "语音播放失败!");
    }

    /**
     * Clears isPlay on the current row and refreshes it before stopping; a play index of -1 means
     * no row is marked.
     */
    public void stopPlayback() {
        if (musicPlayer != null) {
            if (musicPlayer.getPlayIndex() != -1) {
                data.get(musicPlayer.getPlayIndex()).put("isPlay", false);
                notifyItemChanged(getRealPosition(musicPlayer.getPlayIndex()));
            }
            musicPlayer.stop();
        }
    }

    /**
     * Wraps headerView as is; onBindViewHolder binds nothing to it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Praise calls send "1" as the action and comment calls send the post id.
     */
    public interface ItemActionCallback {
        void onAction(int position, String action);
    }
}
