/*
 * Base RecyclerView adapter for rows held as maps, where the "isPlay" key marks the row whose
 * audio is playing. MusicPlayerUtils reports start, finish and error through the three callbacks,
 * which set that row's flag and redraw it; pausePlayback and stopPlayback clear the flag of the
 * player's current index themselves. Subclasses supply the view holders, and both playback methods
 * do nothing while player is null.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public abstract class  BaseMediaPlayRcvAdapter extends RecyclerView.Adapter implements MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart, MusicPlayerUtils.OnPlayError {
    public List<Map<String,Object>> items;
    public Context context;
    public MusicPlayerUtils player;

    public BaseMediaPlayRcvAdapter(Context context,List<Map<String,Object>> items){
        this.context = context;
        this.items = items;
    }



    public void addItems(List<Map<String,Object>> items){
        // start must be read before addAll: 5 existing rows plus 3 new ones notifies insertion at
        // positions 5 to 7.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start,items.size());
    }

    public void pausePlayback(){
        if(player != null){
            player.pause();
            // -1 from getPlayIndex means no row is active, so there is no flag to clear.
            if(player.getPlayIndex()!=-1){
                items.get(player.getPlayIndex()).put("isPlay",false);
                notifyItemChanged(player.getPlayIndex());
            }
        }
    }

    public void stopPlayback(){
        if(player != null){
            // The row flag is cleared using the index read before player.stop runs.
            if(player.getPlayIndex()!=-1){
                items.get(player.getPlayIndex()).put("isPlay",false);
                notifyItemChanged(player.getPlayIndex());
            }
            player.stop();
        }
    }

    @Override
    public int getItemCount() {
        return items == null? 0: items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void playFinish(int position) {
        items.get(position).put("isPlay",false);
        notifyItemChanged(position);
        LogUtil.e("播放结束");
    }

    @Override public void playStart(int position) {
        items.get(position).put("isPlay",true);
        notifyItemChanged(position);
        LogUtil.e("播放开始");
    }

    @Override
    public void playError() {
        ToastUtil.showCenter(context,"音乐播放失败!");
    }

    public abstract void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);
}
