/*
 * Renders task posts as rows. Each task is a map holding the creator's name, avatar, role, time
 * and text, plus a nested video list. Each row hosts its own GroupVideoAdapter inside a
 * non-scrolling list. In mode "0" the edit icon shows on every task; otherwise it shows only on
 * tasks created by the signed-in user, whose id is read once in the constructor. Taps on the icon
 * report the row position through the ItemClickListener interface declared in
 * TaskWithFooterAdapter. taskId, groupId and userType are fixed at construction and passed to
 * every nested adapter, together with the row's creator role.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.NotScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskListAdapter extends BaseAdapter {

    public Context context;
    /**
     * The inflater is created once from the constructor's context and reused for every row.
     */
    public LayoutInflater inflater;
    public List<Map<String, Object>> dataList;
    public TaskWithFooterAdapter.ItemClickListener itemClickListener;
    /**
     * A value of "0" lets every task be edited; any other value limits editing to the task's
     * creator.
     */
    public String mode;
    public String userId;
    public String taskId;
    public String groupId;
    public String userType;

    public TaskListAdapter(Context context, List<Map<String, Object>> dataList,
                           String taskId, String groupId, String userType, String mode) {
        this.context = context;
        this.dataList = dataList;
        this.taskId = taskId;
        this.groupId = groupId;
        this.userType = userType;
        inflater = LayoutInflater.from(context);
        // The user id is read once, so a change of signed-in user is not seen by an existing
        // adapter.
        userId = SettingUtil.getUserInfo(context).getUserid();
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teacher_task, null);
            holder = new TaskHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }

        //获取数据
        Map itemData = dataList.get(position);
        // A missing video list becomes an empty list, so the nested adapter always receives a
        // list.
        List<Map<String, Object>> videoList = itemData.get("videoList") == null ?
                new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) itemData.get("videoList");

        // The name and avatar are cast straight to String, while the other fields go through
        // toString, so these two values must arrive as strings.
        String nickName = itemData.get("createUserName") == null ? "" : (String) itemData.get("createUserName");
        String headPic = itemData.get("createHeadPicture") == null ? "" : (String) itemData.get("createHeadPicture");
        String createId = itemData.get("createId") == null ? "" : itemData.get("createId").toString();
        String userIden = itemData.get("createUserIden") == null ? "" : itemData.get("createUserIden").toString();
        String content = itemData.get("taskContent") == null ? "" : itemData.get("taskContent").toString();
        // createTime is unboxed from a Long. A missing time becomes 0 and is formatted like any
        // other value.
        long time = itemData.get("createTime") == null ? 0L : (long) itemData.get("createTime");


        //控件显示
        holder.nameView.setText(nickName);
        holder.timeView.setText(DateUtil.getTimeFormatText(time) + "发布");
        if (TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        GlobalUtil.imageLoad(holder.avatar, "https://media.example" + headPic);

        if ("0".equals(mode)) {
            //默认模式：都可以被编辑
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            // Outside mode "0", the icon appears only when the task's creator id equals the
            // signed-in user's id. Both branches set visibility, so recycled rows stay correct.
            if (createId.equals(userId)) {
                holder.editIcon.setVisibility(View.VISIBLE);
            } else {
                holder.editIcon.setVisibility(View.GONE);
            }
        }

        // Creator role "0" is labelled as the group owner and "2" as an administrator. Every other
        // value, including a missing one, hides the label.
        if ("0".equals(userIden)) {
            holder.roleView.setText("群主");
            holder.roleView.setVisibility(View.VISIBLE);
        } else if ("2".equals(userIden)) {
            holder.roleView.setText("管理员");
            holder.roleView.setVisibility(View.VISIBLE);
        } else {
            holder.roleView.setVisibility(View.GONE);
        }

        //添加监听器
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position);
            }
        });

        //设置适配器
        GroupVideoAdapter adapter = new GroupVideoAdapter(context, videoList, taskId, "0", groupId, userType, userIden);
        holder.videoListView.setAdapter(adapter);

        return convertView;
    }

    public static class TaskHolder {

        public View itemView;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView roleView;
        public TextView timeView;
        public TextView contentView;
        public ImageView editIcon;
        public NotScrollListView videoListView;

        public TaskHolder(View convertView) {
            itemView = convertView;
            avatar = itemView.findViewById(R.id.user_avatar);
            nameView = itemView.findViewById(R.id.user_name);
            roleView = itemView.findViewById(R.id.user_role);
            timeView = itemView.findViewById(R.id.time_text);
            contentView = itemView.findViewById(R.id.task_content);
            editIcon = itemView.findViewById(R.id.edit_task_icon);
            videoListView = itemView.findViewById(R.id.task_video_list);
        }
    }

    /**
     * The interface type is shared with TaskWithFooterAdapter, so one implementation can serve
     * both adapters.
     */
    public void setItemClickListener(TaskWithFooterAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
