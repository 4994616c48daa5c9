/*
 * Binds a list of LabelEntity to rows built from item_label_type_layout. Each row shows the label
 * name, or the type name when the label name is null or empty, and is marked selected from the
 * entity's isSelect flag. Row clicks are passed by position to an ItemClickListener, if one was
 * set before the row was bound.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.show.model.LabelEntity;

import java.util.List;

import listener.ItemClickListener;

public class LabelListAdapter extends BaseAdapter {
    public Context context;
    public List<LabelEntity> items;
    
    public ItemClickListener listener;
    
    public LabelListAdapter(Context context, List<LabelEntity> items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public int getCount() {
        // A null list yields zero rows. getItem and getView have no such null guard.
        return items == null ? 0: items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView = null;
        // Inflates only when there is no recycled view. The holder is stored as the view's tag so
        // recycled rows skip the findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = View.inflate(context, R.layout.item_label_type_layout, null);
            holder.textView = itemView.findViewById(R.id.label_type_tv);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
        LabelEntity item = items.get(position);
        String typeName = item.getTypeName();
        String labelName = item.getLabelName();
        // For example, labelName "" and typeName "Sports" shows "Sports". If both are null,
        // setText receives null.
        if (labelName != null && !"".equals(labelName)) {
            holder.textView.setText(labelName);
        } else {
            holder.textView.setText(typeName);
        }
        
        // Selection is set in both branches because a recycled view keeps the selected state of
        // the row it last showed.
        if (items.get(position).isSelect()) {
            holder.textView.setSelected(true);
        } else {
            holder.textView.setSelected(false);
        }
        
        // A handler is attached only if a listener exists at bind time. The handler reads the
        // listener through getListener when clicked, so it uses whichever listener is current
        // then.
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener(LabelListAdapter.this).onClick(position);
                }
            });
        }
        
        return itemView;
    }
    
    public static ItemClickListener getListener(LabelListAdapter adapter) {
        return adapter.listener;
    }
    
    /**
     * Rows already bound keep whatever click handler they had until they are bound again.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
    
    public static class ViewHolder {
        public TextView textView;
    }
}
