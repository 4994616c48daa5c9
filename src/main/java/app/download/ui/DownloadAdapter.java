/*
 * Shows the download queue as rows with a name, a progress bar and a state icon, and drives
 * DownloaderService from taps on that icon. Each Video holds its state as one of the strings WAIT,
 * DOWNLOADING, PAUSE or FINISH, plus progress and total as numeric strings. getView turns these
 * into a percentage, an icon and a bar drawable. Tapping the icon pauses a waiting or running
 * video, or resumes a paused one after a permission check and, off Wi-Fi, a confirming dialog.
 * Each bind also rescans the whole list to switch the owning DownLoadingActivity between its
 * pause-all and start-all controls.
 */
package app.download.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.mydownload.service.DownloaderService;
import com.melnelix.z92waiyu.personalCenter.activity.DownLoadingActivity;
import com.melnelix.z92waiyu.personalCenter.model.Video;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.NetworkUtils;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.util.ArrayList;

public class DownloadAdapter extends BaseAdapter {
    public DownLoadingActivity activity;
    public ArrayList<Video> videos;

    public static class DownloadHolder {
        public ImageView statusIcon;
        public ProgressBar progressBar;
        public TextView nameText;
    }

    public DownloadAdapter(DownLoadingActivity activity, ArrayList<Video> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    /**
     * Replaces the list reference and asks the list view to rebind every visible row.
     */
    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new DownloadHolder();
            view = View.inflate(activity, R.layout.item_download, null);
            holder.nameText = (TextView) view.findViewById(R.id.item_download_name);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.item_download_progress_bar);
            holder.statusIcon = (ImageView) view.findViewById(R.id.item_download_developing_icon);
            view.setTag(holder);
        } else {
            holder = (DownloadHolder) view.getTag();
        }
        final Video video = videos.get(position);
        int progress = 0;
        if ("0".equals(video.getTotal())) {
            holder.progressBar.setProgress(0);
        } else {
            // Multiplying before dividing keeps the percentage in whole numbers: progress "250" of
            // total "1000" gives 250 * 100 / 1000 = 25. A total of "0" takes the branch above and
            // shows an empty bar.
            progress = (int) (Long.parseLong(video.getProgress()) * 100 / Long.parseLong(video.getTotal()));
            holder.progressBar.setProgress(progress);
        }
        holder.nameText.setText(video.getVideoName());
        if ("WAIT".equals(video.getState())) {
            holder.statusIcon.setImageResource(R.drawable.im_waitting);
        } else if ("DOWNLOADING".equals(video.getState())) {
            holder.progressBar.setProgress(progress);
            holder.statusIcon.setImageResource(R.drawable.im_developing);
        } else if ("PAUSE".equals(video.getState())) {
            holder.statusIcon.setImageResource(R.drawable.im_developing_pause);
        } else if ("FINISH".equals(video.getState())) {
            holder.statusIcon.setImageResource(R.drawable.im_developed);
        }
        // Both branches set a drawable, so a row recycled from a paused video does not keep the
        // paused look.
        if ("PAUSE".equals(video.getState())) {
            holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.pb_download_pause_bg));
        } else {
            holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.pb_download));
        }
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is changed on the Video object held in the list before it is sent. The
                // service therefore receives PAUSE, and the rebind shows the pause icon at once.
                if ("WAIT".equals(video.getState()) || "DOWNLOADING".equals(video.getState())) {
                    Intent intent = new Intent(activity, DownloaderService.class);
                    intent.setAction("PAUSE");
                    video.setState("PAUSE");
                    intent.putExtra("video", video);
                    GeneralUtils.startService(activity, intent);
                    notifyDataSetChanged();
                } else if ("PAUSE".equals(video.getState())) {
                    // When getPermission returns true the tap does nothing; only a false result
                    // goes on to the network check.
                    if(GlobalUtil.getPermission(activity)){
                        return;
                    }
                    //下载视频前判断是否已开启WIFI网络
                    if (NetworkUtils.isWifiConnected(activity)) {
                        startDownload(video);
                    } else {
                        showChoiceDialog("提示", "不在WIFI环境下载会消耗你的流量，是否继续？",
                                "继续", "取消", video);
                    }
                }
            }
        });
        // The loop stops at the first waiting or downloading video and shows pause-all. Start-all
        // is shown only when every video is paused or finished: PAUSE, FINISH, PAUSE counts 3 of 3
        // and shows start-all. A list with a video in some other state and none active calls
        // neither.
        if (videos.size() > 0) {
            int count = 0;
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getState().equals("DOWNLOADING") || videos.get(i).getState().equals("WAIT")) {
                    activity.showPauseAllState();
                    break;
                }
                if (videos.get(i).getState().equals("PAUSE") || videos.get(i).getState().equals("FINISH")) {
                    count++;
                }
            }
            if (count == videos.size()) {
                activity.showStartAllState();
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * wifi网络提示弹出框
     *
     * @param title   标题内容
     * @param message 弹出框提示内容
     * @param positiveButtonName  按钮一
     * @param negativeButtonName  按钮二
     */
    public final void showChoiceDialog(String title, String message, String positiveButtonName, String negativeButtonName, final Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        //设置按钮一
        builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button resumes the download; the negative one only closes the
                // dialog, leaving the video paused.
                startDownload(video);
                dialog.dismiss();
            }
        });
        //设置按钮二
        builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Marks the video WAIT before it goes into the intent, so the service gets the waiting state
     * with the INIT action. The row is not rebound here, so its icon changes on the next
     * notifyDataSetChanged.
     */
    public final void startDownload(Video video) {
        video.setState("WAIT");
        Intent intent = new Intent(activity, DownloaderService.class);
        intent.putExtra("video", video);
        intent.setAction("INIT");
        activity.startService(intent);
    }
}
