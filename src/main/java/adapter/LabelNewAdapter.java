/*
 * Adapts one of two lists to item_label rows, the label list or the search-condition list. When
 * searchItems is non-null it drives the count, the items and the row text, and labelItems is
 * ignored. setLabels returns the adapter to label mode by clearing searchItems. Label rows show
 * the label name or fall back to the type name. Search rows show the last non-empty of their three
 * names. Selected rows in either mode are coloured mainBlue.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.show.model.LabelNewEntity;
import com.melnelix.z92waiyu.show.model.SearchConditionEntity;

import java.util.ArrayList;
import java.util.List;

public class LabelNewAdapter extends BaseAdapter {
    public Context context;
    public List<LabelNewEntity> labelItems;
    /**
     * Public and assigned directly from outside, since no constructor or setter here takes it.
     * setLabels is the only method that resets it.
     */
    public ArrayList<SearchConditionEntity> searchItems;
    
    public LabelNewAdapter(Context context, List<LabelNewEntity> items) {
        this.context = context;
        labelItems = items;
    }
    
    /**
     * Clearing searchItems matters because every method checks it first. Without this step the new
     * labels would never be shown.
     */
    public void setLabels(List<LabelNewEntity> items) {
        labelItems = items;
        if (searchItems != null) {
            searchItems = null;
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // A non-null but empty search list gives zero rows, even when labels exist.
        if (searchItems != null) {
            return searchItems.size();
        } else {
            return labelItems == null ? 0 : labelItems.size();
        }
    }
    
    @Override
    public Object getItem(int position) {
        if (searchItems != null) {
            return searchItems.get(position);
        } else {
            // Returns null when no label list was given.
            return labelItems == null ? null : labelItems.get(position);
        }
        
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView = null;
        // Inflated with a null parent, so the row view gets no layout params from the list.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_label, null);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }
        
        // The last non-empty name wins, in the order level, order, special. If all three are
        // empty, the row shows no text.
        if (searchItems != null) {
            SearchConditionEntity item = searchItems.get(position);
            String levelName = item.getLevelName();
            String orderName = item.getOrderName();
            String specialName = item.getSpecialName();
            // Resetting the text before the checks keeps a recycled row from carrying over the
            // text of the row it last showed.
            holder.textView.setText("");
            if (levelName != null && !"".equals(levelName)) {
                holder.textView.setText(levelName);
            }
            if (orderName != null && !"".equals(orderName)) {
                holder.textView.setText(orderName);
            }
            if (specialName != null && !"".equals(specialName)) {
                holder.textView.setText(specialName);
            }
            
            // Unselected search rows use colorGrayText, while unselected label rows use
            // mainTextColor.
            if (searchItems.get(position).isSelect()) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.colorGrayText));
            }
        } else {
            LabelNewEntity item = labelItems.get(position);
            String typeName = item.getTypeName();
            String labelName = item.getLabelName();
            // For example, labelName null and typeName "Music" shows "Music".
            if (labelName != null && !"".equals(labelName)) {
                holder.textView.setText(labelName);
            } else {
                holder.textView.setText(typeName);
            }
            if (labelItems.get(position).isSelect()) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.mainTextColor));
            }
        }
        
        return itemView;
    }
    
    /**
     * Caches the content_tv lookup so it runs once per inflated row.
     */
    public static class ViewHolder {
        public View itemView;
        public TextView textView;
        public ViewHolder(View itemView) {
            this.itemView = itemView;
            this.textView = itemView.findViewById(R.id.content_tv);
        }
    }
}
