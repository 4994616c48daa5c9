/*
 * Presents an array of option strings as a single-choice list where one position, selectedIndex,
 * shows its indicator in the selected state. Callers change the choice with setSelectedIndex,
 * which triggers a rebind of the visible rows. getView then compares each position against that
 * index.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;

public class OptionAdapter extends BaseAdapter {
    public Context context;
    public String[] options;

    /**
     * Starts at 0, so the first option appears chosen before any call to setSelectedIndex.
     */
    public int selectedIndex = 0;

    public OptionAdapter(Context context, String[] options) {
        this.context = context;
        this.options = options;
    }

    public void setSelectedIndex(int position) {
        // Skipping an unchanged index avoids a needless refresh of every visible row.
        if (position == selectedIndex)
            return;
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.option_item, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.nameText.setText(options[position]);
        // Set on every bind, so a recycled indicator never keeps the mark from another position.
        holder.indicator.setSelected(position == selectedIndex);
        return v;
    }

    public static class ViewHolder {
        public TextView nameText;
        public ImageView indicator;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.name);
            indicator = (ImageView) view.findViewById(R.id.indicator);
        }
    }
}
