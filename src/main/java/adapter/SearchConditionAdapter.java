/*
 * Adapts either a LabelEntity list or a SearchConditionEntity list to item_label rows. Each
 * constructor sets only one of the two lists. getCount and getItem check labelItems first, while
 * getView checks searchItems first, so these checks agree only while exactly one list is non-null.
 * setLabels switches to label mode by clearing searchItems and refreshing. Selected rows in either
 * mode are coloured mainBlue.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.show.model.LabelEntity;
import com.melnelix.z92waiyu.show.model.SearchConditionEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchConditionAdapter extends BaseAdapter {
    public Context context;
    /**
     * Set only by the search constructor or by direct assignment. setLabels clears it.
     */
    public ArrayList<SearchConditionEntity> searchItems;
    /**
     * Set by the label constructor and by setLabels. While non-null it decides the count and the
     * items.
     */
    public List<LabelEntity> labelItems;
    
    public SearchConditionAdapter(Context context, List<LabelEntity> items) {
        this.context = context;
        this.labelItems = items;
    }
    
    /**
     * Clearing searchItems is required because getView renders search rows whenever that list is
     * non-null, even after labels are set.
     */
    public void setLabels( List<LabelEntity> items) {
        this.labelItems = items;
        if (searchItems != null) {
            searchItems = null;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Leaves labelItems null, so getCount and getItem fall through to searchItems.
     */
    public SearchConditionAdapter(Context context, ArrayList<SearchConditionEntity> items) {
        this.context = context;
        this.searchItems = items;
    }
    
    @Override
    public int getCount() {
        // Labels are checked first here. For example, with 3 labels and 5 search items the count
        // is 3.
        if (labelItems == null) {
            return searchItems == null ? 0: searchItems.size();
        } else {
            return labelItems.size();
        }
    }
    
    @Override
    public Object getItem(int position) {
        if (labelItems == null) {
            // Returns null when neither list was given.
            return searchItems == null ? null : searchItems.get(position);
        } else {
            return labelItems.get(position);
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
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_label, null);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder)itemView.getTag();
        }
        
        // The last non-empty name wins, in the order level, order, special. If all three are
        // empty, the row shows no text.
        if (searchItems != null) {
            SearchConditionEntity item = searchItems.get(position);
            String levelName = item.getLevelName();
            String orderName = item.getOrderName();
            String specialName = item.getSpecialName();
            // Resetting the text first keeps a recycled row from showing the previous row's text
            // when all three names are empty.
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
            
            // Unselected search rows are gray, while unselected label rows use mainTextColor.
            if (searchItems.get(position).isSelect()) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.colorGrayText));
            }
        } else {
            LabelEntity item = labelItems.get(position);
            String typeName = item.getTypeName();
            String labelName = item.getLabelName();
            // The type name is the fallback when the label name is null or empty.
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
     * Looks up content_tv once per inflated row and is kept as the row's tag.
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
