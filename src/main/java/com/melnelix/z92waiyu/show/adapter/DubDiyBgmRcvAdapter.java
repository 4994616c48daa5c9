/*
 * Shows downloadable background music tracks, each row driven by an integer downState stored in
 * its own map. Tapping the download icon hands bgmPath and position to downloadClickListener, and
 * updateDownloadState writes a new state into the matching row, plus the local filePath once a
 * download completes. Downloaded rows can be previewed through the shared MusicPlayerUtils
 * instance. This adapter is registered as the player's start, finish and error listener, so
 * playStart and playFinish flip a row between playing and downloaded. Tapping a downloaded row
 * passes its filePath to useBgmListener, and releasePlayer stops playback and drops the player
 * reference.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.base.event.BgmDownLoadEvent;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;
import listener.StringClickListener;

public class DubDiyBgmRcvAdapter extends RcvBaseAdapter<Map> implements MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart, MusicPlayerUtils.OnPlayError {
    //背景音点击使用监听
    public StringClickListener useBgmListener;

    public void setUseBgmListener(StringClickListener listener) {
        this.useBgmListener = listener;
    }

    //背景音下载手动触发接口
    public DubButtonClickListener downloadClickListener;

    public void setDownloadClickListener(DubButtonClickListener listener) {
        this.downloadClickListener = listener;
    }

    //全局背景音播放工具
    public MusicPlayerUtils musicPlayer;

    public DubDiyBgmRcvAdapter(Context context, List<Map> mData) {
        super(context, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493311);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        Map item = mData.get(position);
        String headImg = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String bgmName = item.get("bgmName") == null ? "" : item.get("bgmName").toString();
        // The cast unboxes, so downState values must be stored as Integer; a missing value means
        // 0, not downloaded.
        final int downState = (item.get("downState") == null) ? 0 : (int) item.get("downState");
        final String bgmPath = item.get("bgmPath") == null ? "" : item.get("bgmPath").toString();
        final String filePath = item.get("filePath") == null ? "" : item.get("filePath").toString();
        // With no avatar path the load is skipped entirely and no placeholder is set.
        if(!TextUtils.isEmpty(headImg)){//这是网络加载的内容默认不加载空的效果
            GlobalUtil.imageLoadNoDefault(holder.headImage, "https://media.example" + headImg);
        }
        holder.titleText.setText(bgmName);
        holder.userNameText.setText(userName);
        //0 默认未下载 1 下载中 2 下载完成 3 播放中[待播放] 3与2都可以可以点击使用
        if (downState == 1) {
            holder.statusText.setText("下载中");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(GeneralUtils.getColors(2131099949));
            holder.downloadIcon.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.GONE);
        } else if (downState == 2) {
            // States 2 and 3 render the same except for the action label, which reads preview for
            // 2 and stop for 3 and acts as a play/stop toggle.
            holder.statusText.setText("替换");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            holder.downloadIcon.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setText("试听");
        } else if(downState == 3){//播放输出音乐与已经下载完成一致
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("替换");
            holder.statusText.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            holder.downloadIcon.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setText("停止");
        } else {
            // Any value other than 1, 2 or 3, including the default 0, shows only the download
            // icon.
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setImageResource(2131558462);
            holder.statusText.setTextColor(GeneralUtils.getColors(2131099949));
            holder.statusText.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.GONE);
        }
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // downState is captured at bind time, but every state change is followed by
                // notifyItemChanged, which rebinds the row with a fresh listener.
                if(downState == 2 || downState == 3){
                    if(musicPlayer == null){
                        musicPlayer = MusicPlayerUtils.getInstance();
                        musicPlayer.setOnPlayFinishListener(DubDiyBgmRcvAdapter.this);
                        musicPlayer.setOnPlayStartListener(DubDiyBgmRcvAdapter.this);
                        musicPlayer.setOnPlayError(DubDiyBgmRcvAdapter.this);
                    }
                    // Whatever is playing is stopped first, and its row is reset to 2 after a
                    // bounds check. If the tapped row was the one playing, the tap is just a stop.
                    // Otherwise the tapped row starts: with row 1 playing and row 4 tapped, row 1
                    // is reset and then row 4 plays. The label turns to stop only when playStart
                    // reports back.
                    if(musicPlayer.isPlaying()){
                        int playIndex = musicPlayer.getPlayIndex();
                        if(playIndex >= 0 && playIndex < mData.size()){
                            Map lastItem = mData.get(playIndex);
                            lastItem.put("downState",2);
                            notifyItemChanged(playIndex);
                        }
                        musicPlayer.stop();
                        if(playIndex != position){
                            musicPlayer.initMediaPlayer(filePath,position,false);
                        }
                    }else{
                        // Nothing is playing, so this row starts; its state becomes 3 through the
                        // playStart callback.
                        LogUtil.e("准备播放");
                        musicPlayer.initMediaPlayer(filePath,position,false);
                    }
                }
            }
        });
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener or an empty bgmPath the user gets a not-found toast; otherwise
                // the download is left to the listener, keyed by position.
                if(downloadClickListener != null && !TextUtils.isEmpty(bgmPath)){
                    downloadClickListener.onClick(bgmPath,position);
                }else{
                    ToastUtil.showToast("背景资源没找到!");
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a downloaded row with a local file is usable; the please-download toast
                // also appears when no listener is set.
                if((downState == 2 || downState == 3) && !TextUtils.isEmpty(filePath) && useBgmListener != null){
                    useBgmListener.onClick(filePath);
                }else{
                    ToastUtil.showToast("请先下载!");
                }
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView titleText;
        public SelectableRoundedImageView headImage;
        public TextView userNameText;
        public TextView statusText;
        public TextView actionText;
        public ImageView downloadIcon;

        public ViewHolder(ViewGroup parent, int itemView) {
            super(parent, itemView);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            // IDs use the app's fully qualified R, because the imported R class is a different
            // package used here only for the mainBlue color.
            titleText = rootView.findViewById(com.melnelix.z92waiyu.R.id.tv_sub_title);
            headImage = rootView.findViewById(com.melnelix.z92waiyu.R.id.iv_head_image);
            userNameText = rootView.findViewById(com.melnelix.z92waiyu.R.id.tv_user_name);
            statusText = rootView.findViewById(com.melnelix.z92waiyu.R.id.tv_bgm_status);
            actionText = rootView.findViewById(com.melnelix.z92waiyu.R.id.tv_bgm_action);
            downloadIcon = rootView.findViewById(com.melnelix.z92waiyu.R.id.iv_bgm_download);
        }
    }

    //播放完成，回到停止状态
    @Override
    public void playFinish(int position) {
        // -1 means the player has no row; any other value indexes mData directly.
        if(position == -1){
            return;
        }
        Map lastItem = mData.get(position);
        // Returns the row to the downloaded state, so its label goes back to preview.
        lastItem.put("downState",2);
        notifyItemChanged(position);
    }

    //播放时触发
    @Override
    public void playStart(int position) {
        if(position == -1){
            return;
        }
        Map lastItem = mData.get(position);
        // Marks the row as playing; the rebind turns its label into stop.
        lastItem.put("downState",3);
        notifyItemChanged(position);
    }

    ///停止并释放播放器
    public void releasePlayer() {
        if (musicPlayer != null) {
            // Stops the shared instance and then forgets it; registration is redone on the next
            // preview tap.
            musicPlayer.stop();
            musicPlayer = null;
        }
    }

    ///更新下载状态
    public void updateDownloadState(BgmDownLoadEvent event) {
        int position = event.getPosition();
        // Ignores events whose position is past the end of the list.
        if(mData != null && mData.size() > position){
            Map map = mData.get(position);
            String bgmPath = map.get("bgmPath") == null ? "" : map.get("bgmPath").toString();
            // The bgmPath check confirms the row at that position is still the same track. For
            // example, after the list is reloaded, an event for position 3 carrying an old path is
            // dropped.
            if(bgmPath.equals(event.getBgmPath())){
                map.put("downState",event.getDownState());
                if(event.getDownState() == 2){//下载完成设置文件路径
                    map.put("filePath",event.getFilePath());
                }
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void playError() {
        // Only shows a toast; the row's state is left unchanged.
        ToastUtil.showCenter(getContext(),"背景音播放失败!");
    }
}
