/*
 * Binds a list of GroupLabelEntity objects to label rows. Each row shows the label name and copies
 * the entity's select flag onto the TextView's selected state, so the row layout can style chosen
 * labels differently. Rows are recycled through a LabelHolder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.model.GroupLabelEntity;

import java.util.List;

public class LabelAdapter extends BaseAdapter {
    public Context context;
    /**
     * Public and mutable, but a new value only applies to rows inflated after the change, since
     * recycled rows keep the layout they were built with.
     */
    public int itemLayoutId = R.layout.pop_item_layout;
    public List<GroupLabelEntity> labels;

    public LabelAdapter(Context context, List<GroupLabelEntity> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return labels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LabelHolder labelHolder;
        if (convertView == null) {
            labelHolder = new LabelHolder();
            convertView = View.inflate(context, itemLayoutId, null);
            labelHolder.labelText = (TextView) convertView.findViewById(R.id.professional_tv);
            // The holder is stored in the tag so a recycled row can skip findViewById.
            convertView.setTag(labelHolder);
        } else {
            labelHolder = (LabelHolder) convertView.getTag();
        }
        String labelName = labels.get(i).getLabel_name();
        labelHolder.labelText.setText(labelName);
        // Both branches set the state explicitly because a recycled row may still carry the
        // previous label's selection.
        if (labels.get(i).isSelect()) {
            labelHolder.labelText.setSelected(true);
        } else {
            labelHolder.labelText.setSelected(false);
        }
        return convertView;
    }


    public static class LabelHolder {
        public TextView labelText;
    }


}
