/*
 * Shows a course's videos as list rows that drive downloading and playback; each row shows the
 * title, a state icon and a progress bar filled from the video's progress and total strings. The
 * constructor passes the list through setVideos, which scans the course folder and sets FINISH on
 * every video whose name plus ".mp4" is found there. Taps branch on the state string: the action
 * button starts, pauses or resumes work by sending intents to DownloaderService, or opens the
 * finished folder. The play button and row taps stream the video, asking first when not on Wi-Fi.
 * Handlers change the shared Video objects in place and then call notifyDataSetChanged to redraw.
 */
package app.download.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.mydownload.service.DownloaderService;
import com.melnelix.z92waiyu.personalCenter.activity.FinishDownloadActivity;
import com.melnelix.z92waiyu.personalCenter.model.DirInfo;
import com.melnelix.z92waiyu.personalCenter.model.DownFile;
import com.melnelix.z92waiyu.personalCenter.model.Video;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.NetworkUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import dao.DownloadDao;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载适配器
 *
 */
@SuppressLint("WrongConstant")
public class DownloadListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<Video> videos;
    /**
     * Course name, appended directly to the download path to find this course's folder and passed
     * as the folder name to FinishDownloadActivity.
     */
    public String course;
    /**
     * DAO singleton taken from the application context; it is only asked how many downloads are
     * running before a fresh start.
     */
    public DownloadDao downloadManager;

    public DownloadListAdapter(Context context, ArrayList<Video> videos, String course) {
        this.context = context;
        this.videos = videos;
        this.course = course;
        // Runs after the field assignment above, so a null list becomes an empty one and disk
        // states are marked before the first getView.
        setVideos(videos);
        downloadManager = DownloadDao.getInstance(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        // setVideos never leaves the list null, but the field is public and can be set from
        // outside, so the guard still matters.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up views only for a new row; recycled rows reuse the holder stored
        // with setTag.
        if (null == convertView ) {
            convertView = View.inflate(context, R.layout.list_item_cache, null);
            holder = new ViewHolder();
            ViewHolder.setPlayButton(holder, (ImageView) convertView.findViewById(R.id.iv_play_button));
            ViewHolder.setActionButton(holder, (ImageView) convertView.findViewById(R.id.iv_audio_delete));
            ViewHolder.setTitleView(holder, (TextView) convertView.findViewById(R.id.tv_title));
            ViewHolder.setProgressBar(holder, (ProgressBar) convertView
                .findViewById(R.id.task_progress_bar));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Video video = videos.get(position);
        video.setPosition(position);
        double progress = 0;
        String pros = video.getProgress();
        String total = video.getTotal();
        // The percentage is progress*100/total, so progress "250" and total "1000" give
        // 25000.0/1000 = 25.0, which is shown as 25. A null total gives 0.
        if (total == null) {
            progress = 0;
        } else {
            double prose = Long.parseLong(pros) * 100.0;
            progress = prose / Long.parseLong(total);
        }
        ViewHolder.getTitleView(holder).setText(video.getVideoName());
        // INIT hides the bar and shows the download icon. WAIT, DOWNLOADING and PAUSE show the bar
        // at the computed percentage, each with its own icon. Any other state, FINISH included,
        // shows the play icon and hides the bar.
        if ("INIT".equals(video.getState())) {
            ViewHolder.getActionButton(holder).setImageResource(R.drawable.ic_download_orange_24dp);
            ViewHolder.getProgressBar(holder).setVisibility(View.GONE);
        } else if ("WAIT".equals(video.getState())) {
            ViewHolder.getActionButton(holder).setImageResource(R.drawable.ic_wait_red_24dp );
            ViewHolder.getProgressBar(holder).setProgress((int) progress);
            ViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
        } else if ("DOWNLOADING".equals( video.getState())) {
            ViewHolder.getProgressBar(holder).setProgress((int) progress);
            ViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
            ViewHolder.getActionButton(holder).setImageResource(R.drawable.ic_downloading_cache_24dp );
        } else if ("PAUSE".equals(video.getState())) {
            ViewHolder.getProgressBar(holder).setProgress((int) progress);
            ViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
            ViewHolder.getActionButton(holder).setImageResource(R.drawable.ic_pause_red_24dp);
        } else {
            ViewHolder.getActionButton(holder).setImageResource(R.drawable.ic_play_red_24dp);
            ViewHolder.getProgressBar(holder).setVisibility(View.GONE);
        }

        // The drawable is set on every bind, not only for PAUSE, because a recycled view may still
        // carry the paused look from an earlier row.
        if ("PAUSE".equals(video.getState())) {
            ViewHolder.getProgressBar(holder).setProgressDrawable(GeneralUtils.getDrawables(R.drawable.videocache_progressbar_bg_return));
        } else {
            ViewHolder.getProgressBar(holder).setProgressDrawable(GeneralUtils.getDrawables(R.drawable.videocache_progressbar_bg));
        }

        // Listeners are set again on every bind so a recycled view acts on the video now in that
        // row, not the one it showed before.
        ViewHolder.getPlayButton(holder).setOnClickListener(v -> onPlayClicked(video, v));

        ViewHolder.getActionButton(holder).setOnClickListener(v -> onActionClicked(video, v));

        convertView.setOnClickListener(v -> onRowClicked(video, v));
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged; a caller that swaps lists after construction must redraw
     * itself.
     */
    public void setVideos(ArrayList<Video> videos) {
        if (videos != null) {
            this.videos = videos;
        } else {
            this.videos = new ArrayList<Video>();

        }
        markDownloadedVideos();
    }

    /**
     * 判断本地是否有下载完成的文件
     */
    public final void markDownloadedVideos() {
        File  files = new File(GlobalUtil.MY_DOWNLOAD_PATH + course);

        // A missing folder, or a listFiles result of null, leaves every state as it was.
        if (!files.exists()) return;

        File[] listFiles = files.listFiles();

        if (listFiles==null)return;

        ArrayList<DownFile> fileLists = new ArrayList <>();

        if (listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                File file = listFiles[i];
                String name = file.getName();
                // The name must be longer than five characters and end in ".mp4", so "a.mp4" is
                // skipped and "ab.mp4" is kept.
                if (name.length()>5 && ".mp4".equals(name.substring(name.length()-4,name.length()))){
                    DownFile downFile = new DownFile(file.getName(), file.getPath(), false);
                    fileLists.add(downFile);
                }
            }

            for (int i = 0; i < videos.size(); i++) {
                for (int j = 0; j < fileLists.size(); j++) {
                    // The match is exact and case-sensitive. It only ever sets FINISH and never
                    // resets a video whose file is gone.
                    if ((videos.get(i).getVideoName()+".mp4").equals(fileLists.get(j).getName())){
                        videos.get(i).setState("FINISH");
                    }
                }
            }
        }
    }



    private void onPlayClicked(final Video video, View v){
        playVideo(video);
    }

    public final void playVideo(final Video video){
        // On Wi-Fi the stream starts at once; otherwise the confirm dialog starts the same player
        // intent.
        if (NetworkUtils.isWifiConnected(context)) {
            context.startActivity(MediaPlayerActivity.newIntentWithName(
                    context, video.getUrl(), "NETWORK_VIDEO", video.getVideoName() ,-1));
        } else {
            showPlayConfirmDialog("提示",
                    "不在WIFI环境播放会消耗你的流量，是否继续播放？", "播放", "取消", video);
        }
    }

    private void onRowClicked(final Video video, View v){
        // A finished row opens the local course folder; any other row streams from the network,
        // even while it is downloading.
        if ("FINISH".equals(video.getState())) {
            openDownloadedCourse(video);
        } else {
            playVideo(video);
        }
    }

    private void onActionClicked(final Video video, View v) {
        if ("INIT".equals(video.getState())) {
            // When GlobalUtil.getPermission returns true the tap does nothing.
            if (GlobalUtil.getPermission(context))return;
            if (NetworkUtils.isWifiConnected(context)) {
                startDownload(video);
            }else {
                showDownloadConfirm("提示",
                        "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消", video);
            }
        } else if ("WAIT".equals(video.getState())||
            "DOWNLOADING".equals(video.getState())) {
            // The state is set locally before the PAUSE intent is sent, so the redraw shows the
            // paused icon at once.
            video.setState("PAUSE");
            Intent intent = new Intent(context, DownloaderService.class);
            intent.putExtra("video", video);
            intent.setAction("PAUSE");
            GeneralUtils.startService(context, intent);
            notifyDataSetChanged();
        } else if ("PAUSE".equals(video.getState())) {
            if (GlobalUtil.getPermission(context))return;
            if (NetworkUtils.isWifiConnected(context)) {
                // A resume goes through enqueueDownload, so it skips the one-running-download
                // check that startDownload applies to new downloads.
                enqueueDownload(video);
                notifyDataSetChanged();
            }else {
                showDownloadConfirm("提示",
                        "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消", video);
            }
        }else {
            // Any state not handled above, such as FINISH, opens the downloaded folder.
            openDownloadedCourse(video);
        }
    }

    public final void showPlayConfirmDialog(String title, String msg, String positiveButtonName, String negativeButtonName, final Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(
            context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveButtonName, (dialog, which) -> {
            context.startActivity(MediaPlayerActivity.newIntentWithName(
                    context, video.getUrl(), "NETWORK_VIDEO", video.getVideoName() ,-1));
            dialog.dismiss();
        });

        builder.setNegativeButton(negativeButtonName, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public final void showDownloadConfirm(String title, String msg, String positiveButtonName, String negativeButtonName, Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(
            context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveButtonName, (dialog, which) -> {
            // enqueueDownload sets the state to WAIT, so remember whether it was new
            boolean isNew = "INIT".equals(video.getState());
            if (isNew) {
                // Only a video still in INIT gets the course here, matching what startDownload
                // does on the Wi-Fi path.
                video.setCourse(course);
            }
            enqueueDownload(video);
            // A resumed video gets no toast and no redraw from this dialog.
            if (isNew) {
                ToastUtil.show("已加入下载队列");
                notifyDataSetChanged();
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(negativeButtonName, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public final void enqueueDownload(Video video) {
        // Sets WAIT and sends the INIT action with the video as an extra. It does not redraw, so
        // callers call notifyDataSetChanged themselves.
        video.setState("WAIT");
        Intent intent = new Intent(context, DownloaderService.class);
        intent.putExtra("video", video);
        intent.setAction("INIT");
        context.startService(intent);
    }

    public final void startDownload(Video video){
        // A new download starts only when the DAO reports zero running; otherwise the user gets a
        // toast and the state stays INIT.
        if (downloadManager.getDownloadingCount() == 0) {
            video.setCourse(course);
            video.setState("WAIT");
            Intent intent = new Intent(context, DownloaderService.class);
            intent.putExtra("video", video);
            intent.setAction("INIT");
            GeneralUtils.startService(context, intent);
            notifyDataSetChanged();
        } else {
            ToastUtil.show(context,"别太贪心哦，下完一个再下另一个吧~");
        }
    }

    public final void openDownloadedCourse(final Video video){
        Intent intent = new Intent(context, FinishDownloadActivity.class);
        DirInfo info = new DirInfo();
        info.setName(course);
        // The picture path uses the video's own course, while the name and folder path use the
        // adapter's course field.
        info.setPicPath(GlobalUtil.MY_PICTURE_PATH + video.getCourse() + ".jpg");
        info.setPath(new File(GlobalUtil.MY_DOWNLOAD_PATH + course).getAbsolutePath());
        intent.putExtra("dirInfo",info);
        context.startActivity(intent);
    }

    /**
     * Caches one row's four views; the static getters and setters read and write the fields of the
     * holder passed in.
     */
    public static class ViewHolder {
        public ImageView playButton;
        public ImageView actionButton;
        public TextView titleView;
        public ProgressBar progressBar;

        public static ImageView getActionButton(ViewHolder holder) {
            return holder.actionButton;
        }

        public static void setActionButton(ViewHolder holder,
                                                   ImageView actionButton) {
            holder.actionButton = actionButton;
        }

        public static ImageView getPlayButton(ViewHolder holder) {
            return holder.playButton;
        }

        public static void setPlayButton(ViewHolder holder, ImageView playButton) {
            holder.playButton = playButton;
        }

        public static ProgressBar getProgressBar(ViewHolder holder) {
            return holder.progressBar;
        }

        public static void setProgressBar(ViewHolder holder, ProgressBar progressBar) {
            holder.progressBar = progressBar;
        }

        public static TextView getTitleView(ViewHolder holder) {

            return holder.titleView;
        }

        public static void setTitleView(ViewHolder holder, TextView titleView) {

            holder.titleView = titleView;
        }

    }

}
