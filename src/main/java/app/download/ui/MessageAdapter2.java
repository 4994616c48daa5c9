/*
 * Binds message maps into rows of the item_message layout, showing the title, content, a formatted
 * creation time and an icon passed to GlobalUtil.imageLoad. A MessageHolder looks up the four
 * child views once per inflated row and is kept as the view's tag, so recycled rows skip the
 * lookups and only get new content.
 */
package app.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class MessageAdapter2 extends BaseAdapter {
    public Context context;
    public List<Map<String, Object>> items;

    public static class MessageHolder {
        public View root;
        public TextView titleText;
        public TextView subtitleText;
        public TextView detailText;
        public ImageView iconImage;

        /**
         * Looks up the child views once when the row is inflated; getView afterwards only sets
         * their content.
         */
        public MessageHolder(View root) {
            this.root = root;
            titleText = (TextView) root.findViewById(R.id.my_message_title);
            subtitleText = (TextView) root.findViewById(R.id.my_message_content);
            detailText = (TextView) root.findViewById(R.id.my_message_time);
            iconImage = (ImageView) root.findViewById(R.id.my_message_icon);
        }
    }

    public MessageAdapter2(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            holder = new MessageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }
        // A missing key shows as empty text, so a recycled row does not keep the last item's.
        Map<String, Object> itemMap = items.get(position);
        holder.titleText.setText(itemMap.get("title") == null ? "" : itemMap.get("title").toString());
        holder.subtitleText.setText(itemMap.get("content") == null ? "" : itemMap.get("content").toString());
        // The createTime value must be a boxed Long for the cast to long to succeed, and it is
        // formatted as "yyyy-MM-dd HH:mm". A missing value shows no time.
        holder.detailText.setText(itemMap.get("createTime") == null ? "" : DateUtil.longToString((long) itemMap.get("createTime"), "yyyy-MM-dd HH:mm"));
        // A missing icon passes an empty string to imageLoad rather than null.
        GlobalUtil.imageLoad(holder.iconImage, itemMap.get("icon") == null ? "" : itemMap.get("icon").toString());
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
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
