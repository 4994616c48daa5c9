/*
 * Renders a list of LabelNewEntity items as single text rows, each showing the label name or, when
 * that is null or empty, the type name. A row's selected state follows the entity's isSelect flag.
 * Clicks report the row position to an ItemClickListener registered through setListener.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.model.LabelNewEntity;

import java.util.List;

import listener.ItemClickListener;

public class LabelAdapter extends BaseAdapter {
    public Context context;
    public List<LabelNewEntity> labels;

    public LabelAdapter(Context context, List<LabelNewEntity> labels){
        this.context = context;
        this.labels = labels;
    }
    @Override
    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LabelHolder holder = null;

        if(convertView == null){
            holder = new LabelHolder();
            convertView = View.inflate(context, R.layout.label_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_label_view);
            convertView.setTag(holder);
        }else{
            holder = (LabelHolder) convertView.getTag();
        }

        LabelNewEntity label = labels.get(position);
        String typeNameStr = label.getTypeName();
        String labelNameStr = label.getLabelName();

        //有标签名时显示标签名，否则显示类型名
        if(labelNameStr != null && !"".equals(labelNameStr)){
            holder.nameView.setText(labelNameStr);
        }else{
            holder.nameView.setText(typeNameStr);
        }

        // Both branches set the state because a recycled row may still carry the previous item's
        // selected state.
        if(labels.get(position).isSelect()){
            holder.nameView.setSelected(true);
        }else {
            holder.nameView.setSelected(false);
        }

        // The click handler is attached only when a listener exists at bind time. A listener set
        // later reaches only rows bound afterwards, for example after notifyDataSetChanged.
        if(listener != null){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(position);
                }
            });
        }


        return convertView;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read at click time inside the row handler, and it receives the position the row was bound
     * with.
     */
    public ItemClickListener listener;


    public static class LabelHolder{
        public TextView nameView;
    }
}
