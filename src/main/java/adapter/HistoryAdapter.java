/*
 * Shows a list of search-history strings, each row with a delete control. getView inflates a row
 * or reuses one through HistoryHolder. The delete click removes the entry from the in-memory list,
 * and from the SearchHistoryManager singleton too when syncOnRemove is set, then redraws the list.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;

import history.SearchHistoryManager;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> items;
    /**
     * When true, deleting a row also removes the string from the stored history; when false, only
     * this adapter's list changes.
     */
    public final boolean syncOnRemove;

    public HistoryAdapter(Context context, ArrayList<String> items, boolean syncOnRemove) {
        this.context = context;
        this.items = items;
        this.syncOnRemove = syncOnRemove;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryHolder holder = null;

        if(convertView == null){
            holder = new HistoryHolder();
            convertView = View.inflate(context, R.layout.history_item_layout, null);
            holder.textView = (TextView) convertView.findViewById(R.id.item_text_view);
            holder.deleteView = (TextView) convertView.findViewById(R.id.item_delete_button);

            convertView.setTag(holder);
        }else{
            holder = (HistoryHolder) convertView.getTag();
        }

        final String item = items.get(position);

        holder.textView.setText(item);
        // The listener is replaced on every bind, so a recycled row always deletes the string and
        // position it currently shows.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchHistoryManager helper = SearchHistoryManager.getInstance(context);
                if(syncOnRemove){
                    helper.remove(item);
                }
                // The captured position can be past the end if the list shrank before this row was
                // rebound, and the check then skips removal. items is the same list object passed
                // to the constructor, so the caller's list shrinks too. notifyDataSetChanged
                // rebinds the rows so their listeners get fresh positions.
                if(position < items.size()){
                    items.remove(position);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    public static class HistoryHolder{
        public TextView textView;
        public TextView deleteView;
    }
}
