/*
 * Binds task maps into rows of the item_task layout, with a TaskHolder that finds the row's views
 * once per inflated row. The holder is kept as the view's tag, so recycled rows reuse it. Each
 * bind sets the title from taskName and the description from taskDesc. Empty text is used when a
 * key is missing, so a recycled row does not keep an earlier task's title or description.
 */
package app.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskAdapter extends BaseAdapter {
    public Context context;
    public List<Map<String, Object>> items;

    public static class TaskHolder {
        public View root;
        public CircleImageView avatar;
        public TextView titleText;
        public TextView descText;
        public TextView rewardText;
        public TextView timeText;
        public TextView statusText;

        /**
         * Looks up all six child views once when the row is inflated; getView afterwards only sets
         * content on them.
         */
        public TaskHolder(View root) {
            this.root = root;
            avatar = (CircleImageView) root.findViewById(R.id.item_task_picture);
            titleText = (TextView) root.findViewById(R.id.item_task_title);
            descText = (TextView) root.findViewById(R.id.item_task_content);
            rewardText = (TextView) root.findViewById(R.id.item_task_award);
            timeText = (TextView) root.findViewById(R.id.item_task_need_time);
            statusText = (TextView) root.findViewById(R.id.item_task_state);
        }
    }

    public TaskAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task, null);
            holder = new TaskHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }
        // Each element must be a map with String keys. The position comes from getCount, so it
        // lies within the list.
        Map<String, Object> taskMap = items.get(position);
        String taskDesc = taskMap.get("taskDesc") == null ? "" : taskMap.get("taskDesc").toString();
        String taskName = taskMap.get("taskName") == null ? "" : taskMap.get("taskName").toString();
        List<Map<String, Object>> taskAward = taskMap.get("award") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) taskMap.get("award");
        holder.titleText.setText(taskName);
        holder.descText.setText(taskDesc);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
