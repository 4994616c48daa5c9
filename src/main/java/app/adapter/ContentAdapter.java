/*
 * Shows a list of string-keyed maps as plain text rows, each row displaying the map's "content"
 * value.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Map;

public class ContentAdapter extends BaseAdapter {
    public final Context context;
    public ArrayList<Map<String, Object>> items;

    public ContentAdapter(Context context, ArrayList<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row view is inflated on every call and the recycled view is ignored, so nothing
        // from an earlier row carries over.
        View result = View.inflate(context, R.layout.content_item, null);
        ((TextView) result.findViewById(R.id.content)).setText(GeneralUtils.getV(items.get(position), "content", ""));
        return result;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
