/*
 * Backs a single-choice list of strings and highlights the row whose position equals
 * selectedIndex. setSelectedIndex changes the highlight and asks the list to redraw. getView
 * reuses recycled rows through a ChoiceViewHolder kept in each row's tag, so the selected or
 * normal look is applied again on every bind rather than kept in the view.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;

public class ChoiceAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public String[] items;
    /**
     * Holds the position of the highlighted row. It starts at -1, so no valid position matches
     * until a selection is made.
     */
    public int selectedIndex;

    public ChoiceAdapter(Context context, String[] items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        selectedIndex = -1;
    }

    /**
     * Returns an empty string instead of indexing when items is null or position is at or past the
     * end. For example, with three items, position 3 yields "".
     */
    public String getItemText(int position) {
        String text = "";
        if (items != null && position < items.length) {
            text = items[position];
        }
        return text;
    }

    public void setSelectedIndex(int selectedIndex) {
        // An unchanged index returns early, so there is no needless full redraw of the list.
        if (this.selectedIndex == selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when none is recycled, and its label is cached in a holder.
            // Later binds of that row then cost only a getTag call.
            convertView = inflater.inflate(R.layout.list_item_choice, null);
            holder = new ChoiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }
        holder.labelView.setText(items[position]);
        // Both branches set the text color and the background. A recycled row may still carry the
        // highlight from the position it showed before.
        if (position == selectedIndex) {
            holder.labelView.setTextColor(Color.WHITE);
            holder.labelView.setBackgroundResource(R.drawable.bg_choice_item_clicked);
        } else {
            holder.labelView.setTextColor(GeneralUtils.getColors(R.color.tvColor));
            holder.labelView.setBackgroundResource(R.drawable.bg_choice_item_normal);
        }
        return convertView;
    }

    public static class ChoiceViewHolder {
        public View rootView;
        public TextView labelView;

        public ChoiceViewHolder(View view) {
            rootView = view;
            labelView = (TextView) view.findViewById(R.id.tv_label);
        }
    }


}
