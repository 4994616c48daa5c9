/*
 * Binds a list of GroupTypeEntity objects to a list, one text row per entity showing its type
 * name. Each row's selected state comes from the entity's own isSelect flag, so the caller changes
 * the selection by updating the entities and refreshing the adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.model.GroupTypeEntity;

import java.util.List;

/**
 * 功能描述：选择类型适配器
 */
public class GroupTypeAdapter extends BaseAdapter {
    public Context context;
    //itemlayout
    public int layoutRes = R.layout.activity_group_type_adapter;
    /**
     * Must be non-null, because getCount and getView read it without a check.
     */
    public List<GroupTypeEntity> groupTypes;

    /**
     * @param groupTypes List<GroupTypeEntity>.
     */
    public GroupTypeAdapter(Context context, List<GroupTypeEntity> groupTypes) {
        this.context = context;
        this.groupTypes = groupTypes;
    }


    @Override
    public int getCount() {
        return groupTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return groupTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        GroupTypeViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row reuses the TextView
        // stored in its tag.
        if (convertView == null) {
            holder = new GroupTypeViewHolder();
            convertView = View.inflate(context, layoutRes, null);
            holder.nameText = convertView.findViewById(R.id.group_type_adapter);
            convertView.setTag(holder);
        } else {
            holder = (GroupTypeViewHolder) convertView.getTag();
        }
        String typeName =groupTypes.get(position).getType_name();
        holder.nameText.setText(typeName);
        // Both branches are needed because a recycled row may still carry the previous item's
        // selected state.
        if (groupTypes.get(position).isSelect()) {
            holder.nameText.setSelected(true);
        } else {
            holder.nameText.setSelected(false);
        }
        return convertView;
    }

    public static class GroupTypeViewHolder {
        public TextView nameText;
    }

}
