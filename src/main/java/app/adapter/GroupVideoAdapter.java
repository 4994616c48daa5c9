/*
 * Shows group dubbing tasks, one row per video map, with a cover, a name, a completion count and a
 * dub button. The button's label and enabled state follow the task's completion and whether dub
 * results exist. getView reads each map under either camelCase or snake_case keys, then wires
 * three clicks: the row opens GroupTaskFinishActivity with the whole item serialized as JSON, the
 * cover previews the video in a popup, and the button goes through DubClickListener. That listener
 * either opens DubActivity once RECORD_AUDIO is granted or opens GroupTaskSelectWorkActivity with
 * the existing dub list.
 */
package app.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupTaskFinishActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupTaskSelectWorkActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:视频配音
 */

public class GroupVideoAdapter extends BaseAdapter {
    public Context context;
    public List<Map<String, Object>> videos;
    public LayoutInflater inflater;
    /**
     * Group-wide values shared by every row and forwarded into each screen a row opens; allCount
     * is the denominator of the completion count, and a tag of "1" turns on the tv_class badge.
     */
    public String groupName, allCount, groupId,tag;
    public String createUserIden;

    public GroupVideoAdapter(Context context, List<Map<String, Object>> videos, String allCount, String tag, String groupId, String groupName, String createUserIden) {
        this.context = context;
        this.videos = videos;
        this.allCount = allCount;
        this.groupId = groupId;
        this.groupName = groupName;
        this.createUserIden = createUserIden;
        this.tag = tag;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows an empty view rather than failing.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;

        if (convertView == null) {
            //实例化布局资源
            convertView = inflater.inflate(R.layout.activity_group_video_item, null, true);
            //初始化ViewHolder
            holder = new VideoViewHolder(convertView);
            //设置缓存
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        // Each value below tries the camelCase key first and falls back to the snake_case key,
        // defaulting to an empty string, 0 or "未知" when neither key is present. Numeric values are
        // unboxed with an int cast. For example, a map with only complete_count=3 gives a
        // completeCount of 3.
        final Map<String, Object> item = videos.get(position);
        final String cover_path = item.get("cover_path") == null ? "" : item.get("cover_path").toString();
        final String videoPath = item.get("video_path") == null ? "" : item.get("video_path").toString();
        final String videoName = item.get("videoName") == null ? (!item.containsKey("video_name") ? "未知" : item.get("video_name").toString()) : item.get("videoName").toString();
        final String videoId = item.get("videoId") == null ? (item.get("video_id") == null ? "" : item.get("video_id").toString()) : item.get("videoId").toString();
        final int completeStatus = item.get("completeStatus") == null ? (item.get("complete_state") == null ? 0 : (int) item.get("complete_state")) : (int) item.get("completeStatus");
        final int completeCount = item.get("completeCount") == null ? (item.get("complete_count") == null ? 0 : (int) item.get("complete_count")) : (int) item.get("completeCount");
        final String matchId = item.get("matchId") == null ? (item.get("match_id") == null ? "" : item.get("match_id").toString()) : item.get("matchId").toString();
        // A null dubList means no dub work exists yet; any non-null list, even an empty one,
        // switches the button to 去完成 and its click to the work-selection screen.
        final List dubList = (List) item.get("dubList");
        // Completed tasks get a grey, disabled button. The other branch re-enables the button,
        // which is needed because a recycled row may arrive disabled.
        if (completeStatus > 0) {
            holder.dubBtn.setBackgroundResource(R.drawable.btn_gray_background);
            holder.dubBtn.setText("已完成");
            holder.dubBtn.setTextColor(context.getResources().getColor(R.color.gb_text_color_1));
            holder.dubBtn.setEnabled(false);
        } else {
            holder.dubBtn.setBackgroundResource(R.drawable.dub_btn_background);
            holder.dubBtn.setTextColor(context.getResources().getColor(R.color.white));
            holder.dubBtn.setEnabled(true);
            if (dubList == null) {
                holder.dubBtn.setText("去配音");
            } else {
                holder.dubBtn.setText("去完成");
            }
        }
        // The badge is managed only when tag is "1", and it shows only for unfinished tasks that
        // already have a dubList. For other tags its visibility stays as inflated.
        if ("1".equals(tag)) {
            if (completeStatus > 0) {
                holder.tv_class.setVisibility(View.GONE);
            } else {
                if (dubList == null) {
                    holder.tv_class.setVisibility(View.GONE);
                } else {
                    holder.tv_class.setVisibility(View.VISIBLE);
                }
            }
        }

        GlobalUtil.imageLoad(holder.roundedImageView, "https://media.example" + cover_path);
        holder.name.setText(videoName);
        // For example, a completeCount of 3 and an allCount of "10" produce "3/10人完成任务".
        String s = completeCount + "/" + allCount + "人完成任务";
        holder.countName.setText(s);
        // A new listener is set on each bind so that it carries this row's values, not those of
        // the item the recycled view showed before.
        holder.dubBtn.setOnClickListener(new DubClickListener(completeStatus, dubList, videoId, matchId, cover_path, videoName));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole map as Gson JSON under "data", together with the extracted ids
                // and the adapter's group fields.
                Bundle bundle = new Bundle();
                Gson gson = new Gson();
                bundle.putString("data", gson.toJson(item));
                bundle.putString("matchId", matchId);
                bundle.putString("groupId", groupId);
                bundle.putString("cover_path", cover_path);
                bundle.putString("groupName", groupName);
                bundle.putString("allCount", allCount);
                bundle.putString("videoName", videoName);
                bundle.putString("createUserIden", createUserIden);
                bundle.putString("tag", tag);
                //跳转
                context.startActivity(GroupTaskFinishActivity.newIntent(context, bundle));
            }
        });
        holder.roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty path, which comes from a missing video_path, shows a failure toast
                // instead of opening the preview.
                if (!TextUtils.isEmpty(videoPath)) {
                    previewVideo(videoPath, videoName, view);
                } else {
                    ToastUtil.show(context, "预览视频失败~");
                }
            }
        });
        return convertView;
    }

    public static class VideoViewHolder {
        //缓存的视图
        public View itemView;
        public SelectableRoundedImageView roundedImageView;
        public TextView name, countName, dubBtn, tv_class;
        public RelativeLayout container;

        public VideoViewHolder(View v) {
            itemView = v;
            roundedImageView = v.findViewById(R.id.iv_item_group_video_roundedimage);
            tv_class = v.findViewById(R.id.tv_dub_class);
            container = v.findViewById(R.id.item_group_video_container);
            dubBtn = v.findViewById(R.id.item_groups_video_dub_button);
            countName = v.findViewById(R.id.tv_item_group_video_number);
            name = v.findViewById(R.id.tv_item_group_video_name);
            // Sets the cover width to 1.8 times 94dp in pixels; at density 2 that is 188 * 1.8 =
            // 338.4, truncated to 338.
            LayoutUtils.setLayoutWidth(roundedImageView, (int) (DensityUtil.dip2px(itemView.getContext(), 94) * 1.8));
        }
    }

    /**
     * 去配音/去完成
     */
    private class DubClickListener implements View.OnClickListener {
        /**
         * Holds one row's values as they were at bind time, so a click acts on the item that the
         * row showed then.
         */
        private int completeStatus;
        private List dubList;
        private String videoId;
        private String matchId;
        private String cover_path;
        private String videoName;

        @Override
        public void onClick(View v) {
            // Completed tasks do nothing. An unfinished task without a dubList starts a new dub,
            // but only when videoId is non-empty. An unfinished task with a dubList opens
            // GroupTaskSelectWorkActivity, passing the list cast to ArrayList.
            if (completeStatus <= 0) {
                if (dubList == null) {
                    if (!"".equals(videoId)) {
                        // Dubbing records audio, so RECORD_AUDIO is checked first; if it is not
                        // granted yet, the result of the request arrives in DubPermissionCallback.
                        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                            startDubActivity(videoId, matchId);
                        } else {
                            PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new DubPermissionCallback()).request();
                        }
                    }
                } else {
                    context.startActivity(GroupTaskSelectWorkActivity.newIntent(context, groupId, groupName, matchId, cover_path, (ArrayList) dubList, videoId, videoName));
                }
            }
        }

        DubClickListener(int completeStatus, List dubList, String videoId, String matchId, String cover_path, String videoName) {
            this.completeStatus = completeStatus;
            this.dubList = dubList;
            this.videoId = videoId;
            this.matchId = matchId;
            this.cover_path = cover_path;
            this.videoName = videoName;
        }

        /**
         * Because it is nested inside DubClickListener, it reads that listener's videoId and
         * matchId, so a grant opens the dub screen for the row that was tapped.
         */
        private class DubPermissionCallback implements PermissionUtils.SimpleCallback {
            @Override
            public void onGranted() {
                startDubActivity(videoId, matchId);
            }

            @Override
            public void onDenied() {
                // On denial, a dialog explains that the permission is missing and offers the
                // system settings page.
                GeneralUtils.showToastDialog(context, "", GeneralUtils.getString(R.string.no_permission_tip), "取消", "去设置", new PermissionSettingsListener());
            }

            private class PermissionSettingsListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Opens the settings page whatever button index i is passed in.
                    PermissionUtils.jumpToSetting(context);
                }
            }
        }
    }

    /**
     * Launches DubActivity with the row's videoId and matchId plus the adapter's groupId and tag;
     * it is called both directly and after a permission grant.
     */
    public final void startDubActivity(String videoId, String matchId) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("groupId", groupId);
        bundle.putString("matchId", matchId);
        bundle.putString("tag", tag);
        context.startActivity(DubActivity.createIntent(context, bundle));

    }

    /**
     * 预览视频
     */
    public final void previewVideo(String path, String fileName, View view) {
        //转义路径中的空格
        String mUrl = path.replace(" ", "%20");
        // Only spaces are percent-encoded, so "my clip.mp4" becomes "my%20clip.mp4". The popup is
        // set up, its buttons are hidden, and it is then shown anchored to the tapped cover view.
        VideoPreviewView mPreviewView = new VideoPreviewView(context, mUrl, fileName);
        mPreviewView.initPlayView();
        mPreviewView.setBtnViewVisibility(View.GONE);
        mPreviewView.startPreview(view);
    }
}
