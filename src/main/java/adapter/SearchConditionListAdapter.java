/*
 * Binds SearchConditionEntity items to rows of a configurable layout. Each row shows the last
 * non-empty of the level, order and special names, and is marked selected from isSelect. Row
 * clicks are passed by position to an optional ItemClickListener. setItems swaps the list and
 * refreshes.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.show.model.SearchConditionEntity;

import java.util.List;

import listener.ItemClickListener;

public class SearchConditionListAdapter extends BaseAdapter {
    public Context context;
    public List<SearchConditionEntity> items;

    /**
     * Public and read each time a row is inflated. A replacement layout must contain
     * label_type_tv, and already-inflated rows keep the old layout.
     */
    public int layoutId = R.layout.item_label_type_layout;

    public ItemClickListener listener;


    public SearchConditionListAdapter(Context context, List<SearchConditionEntity> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list wholesale, and notifyDataSetChanged makes the list rebind every row.
     */
    public void setItems(List<SearchConditionEntity> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is no null guard here, so items must be non-null.
        return items.size();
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
        ViewHolder holder;
        View itemView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = View.inflate(context, layoutId, null);
            holder.textView = itemView.findViewById(R.id.label_type_tv);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
        SearchConditionEntity item = items.get(position);
        String levelName = item.getLevelName();
        String orderName = item.getOrderName();
        String specialName = item.getSpecialName();
        // Later non-empty names overwrite earlier ones. For example, level "A", order "" and
        // special "C" shows "C". The text is not reset first, so a recycled row with all three
        // names empty keeps its previous text.
        if (levelName != null && !"".equals(levelName)) {
            holder.textView.setText(levelName);
        }
        if (orderName != null && !"".equals(orderName)) {
            holder.textView.setText(orderName);
        }
        if (specialName != null && !"".equals(specialName)) {
            holder.textView.setText(specialName);
        }

        // Set in both branches because recycled views keep their old selected state.
        if (items.get(position).isSelect()) {
            holder.textView.setSelected(true);
        } else {
            holder.textView.setSelected(false);
        }

        // The handler fetches the listener at click time through getListener. Rows bound while no
        // listener was set get no new handler.
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener(SearchConditionListAdapter.this).onClick(position);
                }
            });
        }


        return itemView;
    }


    public static ItemClickListener getListener(SearchConditionListAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder {
        public TextView textView;
    }
}
