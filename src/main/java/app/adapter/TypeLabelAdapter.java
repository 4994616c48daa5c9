/*
 * Shows a list of type or label maps as selectable text rows, and the mode string decides which
 * name key is read. Highlighting works in two ways: single-select marks only the row at
 * selectedPosition, while multi-select marks each row from its own id. The setters change these
 * fields and refresh the list, and row taps are forwarded by position to an ItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

/**
 * 功能描述：选择类型/标签适配器
 */
public class TypeLabelAdapter extends BaseAdapter {
    public Context context;
    //itemlayout
    public int layoutRes = R.layout.activity_type_adapter;
    public List<Map<String, Object>> items;
    public ItemClickListener itemListener;
    /**
     * Starts at 0, so in single-select mode the first row is highlighted until the selection
     * changes.
     */
    public int selectedPosition = 0;
    public boolean multiSelect = false;//多选
    public String mode;//type,label

    /**
     * @param items List<Map<String,Object>> map里的key，如果模式为type取"type_name"，如果模式为label,取"label_name"
     * @param mode  type,label
     */
    public TypeLabelAdapter(Context context, List<Map<String, Object>> items, String mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Sets both selection fields with a single refresh instead of two.
     */
    public void setSelection(int position, boolean multiSelect) {
        selectedPosition = position;
        this.multiSelect = multiSelect;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        LabelViewHolder holder;
        if (convertView == null) {
            holder = new LabelViewHolder();
            convertView = View.inflate(context, layoutRes, null);
            holder.nameText = convertView.findViewById(R.id.tv_item_type_adater);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        Map<String, Object> item = items.get(position);
        // Both spellings of the key are passed to GeneralUtils.getStringV, and an empty result
        // shows "未知类型" in either mode. For a mode other than type or label the text is not set, so
        // a recycled row keeps its old text.
        if ("type".equals(mode)) {
            String typeName = GeneralUtils.getStringV(item, "type_name", "typeName");
            typeName = TextUtils.isEmpty(typeName) ? "未知类型" : typeName;
            holder.nameText.setText(typeName);
        } else if ("label".equals(mode)) {
            String labelName = GeneralUtils.getStringV(item, "label_name", "labelName");
            labelName = TextUtils.isEmpty(labelName) ? "未知类型" : labelName;
            holder.nameText.setText(labelName);
        }

        // In multi-select mode selectedPosition is ignored, and a row is highlighted only when its
        // type_id or typeId reads "1".
        if (multiSelect) {
            String id = GeneralUtils.getStringV(item, "type_id", "typeId");
            if ("1".equals(id)) {
                holder.nameText.setSelected(true);
            } else {
                holder.nameText.setSelected(false);
            }
        } else {
            if (selectedPosition == position) {
                holder.nameText.setSelected(true);
            } else {
                holder.nameText.setSelected(false);
            }
        }
        // The click listener is attached only if itemListener is already set at bind time.
        // setItemListener does not refresh the list, so rows drawn earlier get the listener only
        // on their next bind.
        if (itemListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onClick(position);
                }
            });
        }
        return convertView;
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public class LabelViewHolder {
        public TextView nameText;
    }

}
