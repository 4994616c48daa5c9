/*
 * Shows type names in item_label rows, either from a String array or from maps keyed "type_name".
 * The row at selectedPosition is coloured mainBlue and every other row mainTextColor. Each
 * constructor sets only one source. getCount and getItem prefer mapItems, while getView prefers
 * stringItems, so these agree only while exactly one source is non-null. setSelectedPosition only
 * stores the index; rows recolour when they are next bound.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;

import java.util.List;
import java.util.Map;

public class TypeNameAdapter extends BaseAdapter {
    public Context context;
    public List<Map<String, Object>> mapItems;
    public String[] stringItems;
    
    /**
     * -1 matches no row, because positions start at 0, so nothing is highlighted at first.
     */
    public int selectedPosition = -1;
    
    /**
     * Does not call notifyDataSetChanged, so visible rows keep their colour until they are
     * rebound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
    
    public TypeNameAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.mapItems = items;
    }
    
    public TypeNameAdapter(Context context, String[] items) {
        this.context = context;
        this.stringItems = items;
    }
    
    @Override
    public int getCount() {
        // The map list wins here. The string array is used only when mapItems is null.
        if (mapItems == null) {
            return stringItems == null ? 0: stringItems.length;
        } else {
            return mapItems.size();
        }
    }
    
    @Override
    public Object getItem(int position) {
        if (mapItems == null) {
            return stringItems == null ? null : stringItems[position];
        } else {
            return mapItems.get(position);
        }
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView = null;
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_label, null);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder)itemView.getTag();
        }
        
        // The string array is checked first here, unlike in getCount.
        if (stringItems != null) {
            holder.textView.setText(stringItems[position]);
            if (position == selectedPosition) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.mainTextColor));
            }
        } else {
            Map<String, Object> item = mapItems.get(position);
            
            // A missing or null "type_name" shows an empty string. Any other value goes through
            // toString, for example an Integer 3 shows "3".
            String typeName = item.get("type_name") == null ? "" : item.get("type_name").toString();
            holder.textView.setText(typeName);
            
            if (position == selectedPosition) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.mainTextColor));
            }
        }
        
        return itemView;
    }
    
    /**
     * Caches the content_tv lookup and is stored as the row tag for reuse.
     */
    public static class ViewHolder {
        public View itemView;
        public TextView textView;
        public ViewHolder(View itemView) {
            this.itemView = itemView;
            this.textView = itemView.findViewById(R.id.content_tv);
        }
    }
}
