/*
 * Shows search results as rows with a keyword-highlighted title and a type label, reading each
 * result from a raw map. updateData swaps in both the new result list and the keyword, then
 * refreshes the list. That keeps the highlighting tied to the keyword that produced the current
 * results.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends BaseAdapter {

    public Context context;
    /**
     * This is an untyped list; each element is cast to Map when its row is bound.
     */
    public List dataList;
    public String keyword;

    public SearchResultAdapter(Context context, List dataList, String key) {
        this.context = context;
        this.dataList = dataList;
        this.keyword = key;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SearchHolder holder = null;
        if (view == null) {
            holder = new SearchHolder();
            // The view is inflated with a null root, and the holder is kept in the tag so recycled
            // rows reuse the looked-up views.
            view = View.inflate(context, R.layout.item_shwo_search, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_item_search_title);
            holder.typeView = (TextView) view.findViewById(R.id.tv_item_search_type);
            view.setTag(holder);
        } else {
            holder = (SearchHolder) view.getTag();
        }

        Map map = (Map) dataList.get(i);
        String position = null;
        if (map.get("position") != null) {
            position = map.get("position").toString();
        }
        String id = null;
        if (map.get("id") != null) {
            id = map.get("id").toString();
        }
        // A missing name becomes an empty title rather than the text null.
        String name = map.get("name") == null ? "" : map.get("name").toString();

        String type = "";
        if (map.get("type") != null) {
            type = map.get("type").toString();
        }
        // Type 1 is labelled as an album and 0 as a video. Any other or missing value clears the
        // label, so a recycled row does not keep the old text.
        if ("1".equals(type)) {
            //专辑
            holder.typeView.setText("专辑");
        } else if ("0".equals(type)) {
            //视频
            holder.typeView.setText("视频");
        } else {
            holder.typeView.setText("");
        }

        //这里需要对名称进行关键字高亮处理
        SpannableString spannableString = TextUtil.matcherSearchTitle(context.getResources().getColor(R.color.mainBlue), name, keyword);
        holder.titleView.setText(spannableString);

        return view;
    }

    /**
     * Because this is a non-static inner class, each holder also keeps a reference to its adapter.
     */
    public class SearchHolder {
        public TextView titleView;
        public TextView typeView;
    }

    public void updateData(List list, String key) {
        this.dataList = list;
        this.keyword = key;
        // The list is refreshed only after both fields are replaced, so no row is bound with the
        // new list and the old keyword.
        this.notifyDataSetChanged();
    }


}
