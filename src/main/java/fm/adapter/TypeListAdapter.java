/*
 * Lists category labels taken either from a plain names array or from a list of maps read under
 * "type_name", and highlights the row at selectedPosition. getView fills the label from names when
 * that array is non-null and from dataList otherwise, with its own colours for each mode.
 */
package fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.just.agentweb.R;

import java.util.List;
import java.util.Map;

public class TypeListAdapter extends BaseAdapter {
    public List<Map<String, Object>> dataList;
    /**
     * A value of -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    public int selectedPosition = -1;
    public Context context;
    public String[] names;

    public TypeListAdapter(Context context, String[] names){
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        // dataList takes precedence when it is set, and with neither source the list has no rows.
        return dataList == null ? (names == null ? 0 : names.length) : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList == null ? (names == null ? null : names[i]) : dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TypeViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(2131493350, null);
            holder = new TypeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TypeViewHolder) view.getTag();
        }
        // The label source is chosen by whether names is non-null, whereas getCount and getItem
        // choose by whether dataList is non-null.
        if(names != null) {
            holder.label.setText(names[i]);
            if(i == selectedPosition) {
                holder.label.setTextColor(context.getResources().getColor(R.color.white));
                holder.label.setBackgroundResource(2131230975);
            }else {
                holder.label.setTextColor(context.getResources().getColor(2131099949));
                holder.label.setBackgroundResource(2131230971);
            }
        }else {
            Map<String, Object> map = dataList.get(i);
            // A missing type_name yields an empty label rather than the text "null".
            String name = map.get("type_name") == null ? "" : map.get("type_name").toString();
            holder.label.setText(name);
            if(i == selectedPosition) {
                holder.label.setTextColor(context.getResources().getColor(com.tencent.qcloud.tuicore.R.color.mainBlue));
            }else {
                holder.label.setTextColor(context.getResources().getColor(2131099948));
            }
        }
        return view;
    }

    /**
     * Stores the index only; call notifyDataSetChanged afterwards to repaint the highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public static class TypeViewHolder {
        public View itemView;
        public TextView label;

        public TypeViewHolder(View view) {
            itemView = view;
            label = (TextView)view.findViewById(2131298276);
        }
    }
}
