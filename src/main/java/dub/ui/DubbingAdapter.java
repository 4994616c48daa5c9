/*
 * Binds dubbing segments to ListView rows and drives recording and playback for each one. getView
 * fills a row from its DubEntity and wires the play icon to playDub and the record button to
 * onRecordClick. onRecordClick starts the player in dub mode and has the AudioManager record into
 * a per-segment PCM file. The AudioManager then calls back into this adapter: progress is posted
 * through the handler to the row's bar, and on finish the take is mixed into the background track
 * and replayed. The shared canRecord flag blocks new takes from the rows until the mix is done.
 */
package dub.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.utils.AudioManager;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.DubMixTimeUtil;
import com.melnelix.z92waiyu.utils.DubbingPlayerUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.io.File;
import java.util.List;

@SuppressLint("WrongConstant")
public class DubbingAdapter extends BaseAdapter implements AudioManager.OnAudioManagerRecordListener, AudioManager.OnAudioManagerPlayFinishListener {
    public Context context;
    public List<DubEntity> entities;
    public String taskId;
    public DubbingPlayerUtil player;
    public AudioManager audioManager;
    public int sampleRate;
    public long bgmLength;

    public DubbingCallback callback;
    public ListView listView;
    /**
     * Bound to the looper of the thread that creates the adapter; message 4 carries the row
     * position in arg1 and the boxed progress percentage in obj.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    updateProgress(msg.arg1, (int) msg.obj);
                    break;
            }
        }
    };

    /**
     * Cleared while a take is recorded and set again after mixing; volatile so a write from one
     * thread is seen by readers on another.
     */
    public volatile boolean canRecord = true;

    public DubbingAdapter(Context context, List<DubEntity> entities, String taskId, DubbingPlayerUtil player, AudioManager audioManager, int sampleRate, long bgmLength, Handler handler, ListView listView) {
        this.context = context;
        this.entities = entities;
        this.taskId = taskId;
        this.player = player;
        this.audioManager = audioManager;
        this.sampleRate = sampleRate;
        this.bgmLength = bgmLength;
        this.listView = listView;
    }

    public void setCallback(DubbingCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up views only for a new row; recycled rows reuse the holder kept in
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_dubbing_dub, null);
            holder.indexText = convertView.findViewById(R.id.tv_index);
            holder.subtitleText = convertView.findViewById(R.id.tv_subtitle);
            holder.durationText = convertView.findViewById(R.id.tv_duration);
            holder.progressBar = convertView.findViewById(R.id.progressBar);
            holder.recordIcon = convertView.findViewById(R.id.iv_record);
            holder.recordButton = convertView.findViewById(R.id.iv_add);
            holder.waveLayout = convertView.findViewById(R.id.lin_view_line_to_add);
            holder.statusText = convertView.findViewById(R.id.tv_status);
            holder.extraButton = convertView.findViewById(R.id.iv_add_);
            ViewGroup.LayoutParams params = holder.progressBar.getLayoutParams();
            // The bar is fixed at a third of the display width, e.g. 360 px on a 1080 px screen.
            params.width = DensityUtil.getDisplayWidth(context) / 3;
            holder.progressBar.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DubEntity dub = entities.get(position);
        String subTitleContent = dub.getSubTitleContent();
        if (!TextUtils.isEmpty(subTitleContent)) {
            // Each <br> becomes a blank line; an empty subtitle clears text left by a recycled
            // row.
            subTitleContent = subTitleContent.replaceAll("<br>", "\n\n");
            holder.subtitleText.setText(subTitleContent);
        } else {
            holder.subtitleText.setText("");
        }
        // Milliseconds: begin 1000 and end 3500 give 2500, shown as "2.50 s" and used as the
        // recording length.
        final double duration = dub.getEndTime() - dub.getBeginTime();
        holder.durationText.setText(String.format("%.2f",duration / 1000) + " s");
        // One-based, e.g. position 2 of 10 rows reads "3/10".
        holder.indexText.setText((position + 1) + "/" + entities.size());
        holder.statusText.setVisibility(View.INVISIBLE);
        holder.recordButton.setVisibility(View.VISIBLE);
        holder.statusText.setTextColor(context.getResources().getColor(R.color.mainBlue));

        // Anim is a small state machine: 0 hides the play icon, 1 (set after a new take) runs the
        // slide once and moves to 2, and 2 shows the icon unless a take is in progress.
        if (dub.isRecord()) {
            if(dub.getAnim() == 0){
                holder.recordIcon.setVisibility(View.GONE);
            }else if(dub.getAnim() == 1){       //执行动画
                dub.setAnim(2);
                playSlideAnimation(holder.recordIcon, holder.recordButton, holder.waveLayout);
            }else if(dub.getAnim() == 2){       //动画执行完毕后
                if(canRecord){
                    holder.recordIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.recordIcon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.recordIcon.setVisibility(View.GONE);
        }
        if(holder.recordIcon.getVisibility() == View.VISIBLE){    //显示播放按钮后
            if(!dub.isPlay()){      //未播放
                holder.recordIcon.setImageResource(R.drawable.ease_icon_voice_playright);
            }else{                  //播放中
                holder.recordIcon.setImageResource(R.drawable.ease_icon_voice_pause);
            }
        }

        holder.progressBar.setProgress(dub.getProgress());
        // Replaced on every bind because a recycled row may now stand for another position.
        holder.recordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick(position, v);
            }
        });

        holder.extraButton.setVisibility(View.INVISIBLE);

        holder.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick(holder, dub, position, duration, v);
            }
        });
        // Disabled on all rows while canRecord is false, which is why onRecordClick refreshes the
        // list.
        holder.recordButton.setEnabled(canRecord);

        return convertView;
    }

    /**
     * Runs only while the icon is hidden, so rebinds don't restart it. With a 600 px row and an 80
     * px button the distance is 300 - 40 = 260: the icon slides in from 260 px right, the button
     * from 260 px left, over 500 ms.
     */
    public final void playSlideAnimation(ImageView ivRecord, ImageView ivAdd, LinearLayout linearLayout) {
        if(ivRecord.getVisibility() == View.GONE){
            ivRecord.setVisibility(View.VISIBLE);

            int rowWidth = linearLayout.getWidth();
            int buttonWidth = ivAdd.getWidth();
            int distance = rowWidth / 2 - buttonWidth / 2;
            TranslateAnimation iconAnim = new TranslateAnimation(distance, 0, 0, 0);
            iconAnim.setDuration(500);
            ivRecord.startAnimation(iconAnim);
            TranslateAnimation buttonAnim = new TranslateAnimation(-distance, 0, 0, 0);
            buttonAnim.setDuration(500);
            ivAdd.startAnimation(buttonAnim);
        }
    }

    public final View getItemView(int position) {
        // Gives null with no list, and for rows scrolled out of view, since getChildAt returns
        // null for an out-of-range index.
        if(listView == null) return null;
        int firstPosition = listView.getFirstVisiblePosition();
        // Children cover only visible rows: position 7 with first visible 5 maps to child 2.
        int index = position - firstPosition;
        return listView.getChildAt(index);
    }

    public static class ViewHolder {
        public TextView indexText, subtitleText, durationText, statusText;
        public ProgressBar progressBar;
        public ImageView recordIcon, recordButton, extraButton;
        public LinearLayout waveLayout;
    }

    private void onPlayClick(int position, View v) {
        playDub(position);
    }

    /**
     * Seeks the player to the segment start and mutes it, then plays the segment's PCM with this
     * adapter getting the start and finish callbacks.
     */
    public final void playDub(final int position) {
        DubEntity dub = entities.get(position);
        long audioBegin = dub.getBeginTime();
        player.startToPlay(audioBegin);
        player.setVolume(0);
        audioManager.setOnAudioManagerPlayListener(this);
        // Same per-task path that onRecordClick records to and onRecordingFinish mixes from.
        String path = GlobalUtil.DUB_FILE_PATH + taskId + "/" + position + ".pcm";
        audioManager.playPCM(path, position);
    }

    public final void updateProgress(int position, int progress) {
        View view = getItemView(position);
        if (view != null) {
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            progressBar.setProgress(progress);
        }
    }

    private void onRecordClick(final ViewHolder holder, final DubEntity dub, final int position, final double duration, final View v) {
        // Ignored while a take is in progress; if the permission check fails nothing changes.
        if (canRecord) {
            if (PermissionUtils.getRecordAudioPermission(context, 333)) {                   //检查麦克风权限
                // Locked before recording starts so a second tap cannot begin another take.
                canRecord = false;
                holder.recordButton.setClickable(false);        //设置录音按钮不可点击
                holder.extraButton.setEnabled(false);
                // The background copy must exist, since its size sets bgmLength for the mix
                // offset; otherwise the user is told to wait and the lock is released.
                final File file = new File(GlobalUtil.DUB_FILE_PATH + taskId + "/bgm.pcm_copy");
                if (file.exists()) {
                    bgmLength = file.length();
                    player.startToDub(dub.getBeginTime());
                    final String path = GlobalUtil.DUB_FILE_PATH + taskId + "/" + position + ".pcm";
                    audioManager.setOnAudioManagerRecordListener(this);
                    audioManager.startRecording(path, (int) duration, position);
                    notifyDataSetChanged();
                } else {
                    ToastUtil.show(context,"数据处理中，请稍候~");
                    canRecord = true;
                    holder.recordButton.setClickable(true);
                    holder.extraButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * For what 4, obj must be an Integer because handleMessage casts it to int.
     */
    public final void postMessage(int what, Object obj, int pos) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = what;
        msg.arg1 = pos;
        handler.sendMessage(msg);
    }

    @Override
    public void onPlaying(int position, long currentDuration, long duration) { }

    @Override
    public synchronized void onPlayFinish(int position) {
        // While recording the player stays muted; otherwise the segment is over, so it pauses and
        // its volume is restored.
        if (audioManager.isRecord()) {
            player.setVolume(0);
        } else {
            player.pause();
            player.setVolume(1);
        }
        DubEntity dub = entities.get(position);
        dub.setPlay(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPlayStart(int position) {
        DubEntity dub = entities.get(position);
        dub.setPlay(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRecording(int time, int duration, int position) {
        DubEntity dub = entities.get(position);
        canRecord = false;
        // A zero or negative length would divide by zero below, so no progress is sent.
        if (duration <= 0) {
            return;
        }
        // Percent done: 1200 of 2500 gives 48, kept on the entity and sent to the visible row.
        int progress = (time * 100) / duration;
        dub.setProgress(progress);
        postMessage(4, progress, position);
    }

    @Override
    public void onRecordingFinish(final int position, boolean forcible) {
        DubEntity dub = entities.get(position);
        // Record true with anim 1 makes the next bind slide in the play icon.
        dub.setRecord(true);
        dub.setAnim(1);
        handler.post(this::notifyDataSetChanged);
        long audioBegin = entities.get(position).getBeginTime();
        final String mutedBgmPath = GlobalUtil.DUB_FILE_PATH + taskId + "/bgm_mute.pcm";
        final String recordPath = GlobalUtil.DUB_FILE_PATH + taskId + "/" + position + ".pcm";
        final String bgmCopyPath = GlobalUtil.DUB_FILE_PATH + taskId + "/bgm.pcm_copy";
        // Mix position derived from the segment start, the sample rate and the background length
        // measured at record click.
        long offset = DubMixTimeUtil.getDataCount(audioBegin, sampleRate, bgmLength);
        // The mix blocks this callback; dub mode stops and recording unlocks only after it
        // returns.
        final String result = FFmpegApiUtil.pcmixFromJNI(mutedBgmPath, recordPath, bgmCopyPath, offset);
        player.stopToDub();
        canRecord = true;
        handler.post(this::notifyDataSetChanged);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success replays the segment at once, failure shows a retry message, and any
                // other result does nothing.
                if ("pcm_mix Done".equals(result)) {
                    playDub(position);
                } else if ("pcm_mix Failed".equals(result)){
                    ToastUtil.show(context,"录音失败,请重试~");
                }
            }
        });
        // The listener is told the dub ended whatever the mix result.
        if (callback != null) {
            callback.onDubEnd();
        }
    }

    @Override
    public void onRecordingStart(int position) {
        if (callback != null) {
            callback.onDubStart();
        }
        player.startToPlay(entities.get(position).getBeginTime());
        player.setVolume(0);
    }

    public interface DubbingCallback {
        void onDubStart();
        void onDubEnd();
    }
}
