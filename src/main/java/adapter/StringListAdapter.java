/*
 * Shows each string of a list in the label_child_tv of a freshly inflated layoutId row.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> items;
    
    /**
     * Public and read on every getView call. A replacement layout must contain label_child_tv.
     */
    public int layoutId = R.layout.item_search_condition;
    
    public StringListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public int getCount() {
        // A null list yields zero rows.
        return items == null ? 0: items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // Inflates a new view on every call and ignores convertView, so no rows are recycled.
        itemView = View.inflate(context, layoutId, null);
        TextView textView = itemView.findViewById(R.id.label_child_tv);
        textView.setText(items.get(position));
        return itemView;
    }
}
