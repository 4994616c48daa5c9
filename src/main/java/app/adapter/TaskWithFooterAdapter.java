/*
 * Shows task rows like TaskListAdapter does, followed by one extra footer row for adding a task.
 * It uses two view types so that task rows and the footer are never recycled into each other.
 * getCount reports one more row than the task list, and getItemViewType marks every index past the
 * last task as the footer. getView then sends each position to getTaskView or getFooterView. Edit
 * taps go through ItemClickListener with the task's position, and footer taps go through
 * AddClickListener. Unlike TaskListAdapter, each nested GroupVideoAdapter receives "1" and a
 * course id.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 带有头像和功能的任务说明，带有footer
 */

public class TaskWithFooterAdapter extends BaseAdapter {

    /**
     * These are the values returned by getItemViewType. ListView requires them to stay between 0
     * and getViewTypeCount() minus 1.
     */
    private final int TYPE_TASK = 0;
    private final int TYPE_ADD = 1;
    public Context context;
    public LayoutInflater inflater;
    public List<Map<String, Object>> dataList;
    public String mode;
    public String userId;
    public AddClickListener addClickListener;

    public String taskId;
    public String groupId;
    public String courseId;

    public ItemClickListener itemClickListener;

    public TaskWithFooterAdapter(Context context, List<Map<String, Object>> dataList, String taskId, String groupId, String courseId, String mode) {
        this.context = context;
        this.dataList = dataList;
        this.mode = mode;
        this.taskId = taskId;
        this.groupId = groupId;
        this.courseId = courseId;

        // With a null context, inflater and userId stay unset, so the adapter cannot build rows.
        if (context != null) {
            inflater = LayoutInflater.from(context);
            userId = SettingUtil.getUserInfo(context).getUserid();
        }
    }

    @Override
    public int getCount() {
        // For example, three tasks give a count of 4: indices 0 to 2 are tasks and index 3 is the
        // footer. An empty list still yields the one footer row.
        return dataList == null ? 0 : dataList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two constants above so that ListView keeps a separate recycle pool
        // for each row kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every index at or beyond the list size is the footer; with three tasks, only index 3
        // qualifies.
        return position < dataList.size() ? TYPE_TASK : TYPE_ADD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Because the view types are declared, any convertView passed in already has the same type
        // as this position, which makes the tag casts in both builders hold.
        int viewType = getItemViewType(position);

        if (viewType == TYPE_TASK) {
            view = getTaskView(position, convertView, parent);
        } else if (viewType == TYPE_ADD) {
            view = getFooterView(position, convertView, parent);
        }

        return view;
    }

    @SuppressLint("SetTextI18n")
    public final View getTaskView(final int position, View convertView, ViewGroup parent) {
        TaskHolder holder;
        if (convertView == null) {
            // The root is null, so the attachToRoot flag has no effect and the view is returned
            // unattached.
            convertView = inflater.inflate(R.layout.item_teacher_task, null, true);
            holder = new TaskHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }

        //获取数据
        Map itemData = dataList.get(position);
        List<Map<String, Object>> videoList = itemData.get("videoList") == null ?
                new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) itemData.get("videoList");

        String nickName = itemData.get("createUserName") == null ? "" : itemData.get("createUserName").toString();
        String content = itemData.get("taskContent") == null ? "" : itemData.get("taskContent").toString();
        String headPic = itemData.get("createHeadPicture") == null ? "" : itemData.get("createHeadPicture").toString();
        String userIden = itemData.get("createUserIden") == null ? "" : itemData.get("createUserIden").toString();
        String createId = itemData.get("createId") == null ? "" : itemData.get("createId").toString();
        // A missing time becomes a boxed zero. A present value is cast to Long, so it has to
        // arrive as a Long and not as another number type.
        Object time = itemData.get("createTime") == null ? Long.valueOf(0L) : itemData.get("createTime");
        long createTime = (Long) time;

        //控件显示
        holder.nameView.setText(nickName);
        holder.timeView.setText(DateUtil.getTimeFormatText(createTime) + "发布");
        if (TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        GlobalUtil.imageLoad(holder.avatar, "https://media.example" + headPic);

        // Mode "0" shows the edit icon on every task. Any other mode shows it only on tasks whose
        // creator id equals the signed-in user's id.
        if ("0".equals(mode)) {
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            if (createId.equals(userId)) {
                holder.editIcon.setVisibility(View.VISIBLE);
            } else {
                holder.editIcon.setVisibility(View.GONE);
            }
        }

        // The label is made visible first and hidden again only for unknown roles, so a recycled
        // row that had hidden it gets it back.
        holder.roleView.setVisibility(View.VISIBLE);
        if ("0".equals(userIden)) {
            holder.roleView.setText("群主");
        } else if ("2".equals(userIden)) {
            holder.roleView.setText("管理员");
        } else {
            holder.roleView.setVisibility(View.GONE);
        }

        //添加监听器
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reported position is the one captured at bind time, which is the task's
                // index in dataList.
                if (itemClickListener != null) itemClickListener.onItemClick(position);
            }
        });

        // This passes "1" where TaskListAdapter passes "0", and it passes the course id where
        // TaskListAdapter passes userType.
        GroupVideoAdapter adapter = new GroupVideoAdapter(context, videoList, taskId, "1", groupId, courseId, userIden);
        holder.videoListView.setAdapter(adapter);

        return convertView;
    }

    @SuppressLint("SetTextI18n")
    public final View getFooterView(int position, View convertView, ViewGroup parent) {
        AddHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teacher_add, null);
            holder = new AddHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AddHolder) convertView.getTag();
        }

        // The click handler is attached only if a listener exists when the footer binds. A
        // listener set later takes effect only once the footer is bound again.
        if (addClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addClickListener.onClick();
                }
            });
        return convertView;
    }

    /**
     * Set this before the footer is first shown, or refresh the adapter afterwards, because
     * getFooterView reads the field only while binding.
     */
    public void setAddClickListener(AddClickListener listener) {
        this.addClickListener = listener;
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

    public static class AddHolder {

        public View itemView;
        public LinearLayout addLayout;

        public AddHolder(View convertView) {
            itemView = convertView;
            addLayout = itemView.findViewById(R.id.ll_add_task_container);
        }
    }


    /**
     * The footer's listener takes no arguments, since there is only one footer row.
     */
    public interface AddClickListener {
        void onClick();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * TaskListAdapter also uses this interface for its edit taps.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
