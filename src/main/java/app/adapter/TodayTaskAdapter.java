/*
 * Lists today's task videos from string-keyed maps. Each row shows a cover image and a title made
 * of a fixed "today's task" prefix plus the video name. The full text, the name and a blue colour
 * are passed to TextUtil.matcherSearchTitle, and the returned SpannableString becomes the title.
 * Rows are recycled through a TaskHolder.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class TodayTaskAdapter extends BaseAdapter {

    public Context context;
    public List<Map<String, Object>> items;


    public TodayTaskAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        TaskHolder holder;
        if (v == null) {
            // The layout and view ids come from the app's own R class, while the colour below is
            // read from the imported tuicore R class.
            v = LayoutInflater.from(context).inflate(com.melnelix.z92waiyu.R.layout.today_task_item, null);
            holder = new TaskHolder(v);
            v.setTag(holder);
        } else {
            holder = (TaskHolder) v.getTag();
        }
        Map<String, Object> item = items.get(i);
        // Absent videoName or coverPath keys become empty strings, so the title and image URL do
        // not get "null" text.
        String title = item.get("videoName") == null ? "" : item.get("videoName").toString();
        String coverPath = item.get("coverPath") == null ? "" : item.get("coverPath").toString();
        String userTitle = "今日任务" + "--" + title;
        SpannableString videoName = TextUtil.matcherSearchTitle(context.getResources().getColor(R.color.mainBlue), userTitle, title);
        holder.titleText.setText(videoName);
        // The cover path is appended to a fixed media host to form the image URL.
        GlobalUtil.imageLoad(holder.coverImage, "https://media.app.example" + coverPath);
        return v;
    }

    public static class TaskHolder {
        public View itemView;
        public TextView titleText;
        public SelectableRoundedImageView coverImage;

        public TaskHolder(View rootView) {
            itemView = rootView;
            titleText = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.title);
            coverImage = (SelectableRoundedImageView) itemView.findViewById(com.melnelix.z92waiyu.R.id.today_task_url);
        }
    }
}
