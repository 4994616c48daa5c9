/*
 * Shows dictation words, one TextView per entry, and reuses recycled rows through a
 * ListenWordViewHolder kept in the row tag. Each bind copies the entry's word into the label and
 * mirrors its isSelect flag onto the view's selected state. How a selected row looks depends on
 * the layout's handling of that state.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.model.ListenWordEntity;

import java.util.List;

/**
 * 听写单词列表的适配器
 */
public class ListenWordAdapter extends BaseAdapter {

    public List<ListenWordEntity> words;
    public Context context;
    /**
     * Every newly created row is inflated from this layout. Rows that already exist keep the
     * layout they were built with when recycled.
     */
    public int layoutId = R.layout.list_item_listen_word_display;

    public ListenWordAdapter(Context context, List<ListenWordEntity> words) {
        this.context = context;
        this.words = words;
    }

    @Override
    public int getCount() {
        return words == null ? 0 : words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenWordViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ListenWordViewHolder();
            view = View.inflate(context, layoutId, null);
            holder.wordView = view.findViewById(R.id.tv_listen_word);
            view.setTag(holder);
        } else {
            holder = (ListenWordViewHolder) convertView.getTag();
            view = convertView;
        }
        ListenWordEntity entity = words.get(position);
        String text = entity.getWord();

        //选中状态
        boolean isSelect = entity.isSelect();

        //设置单词信息
        holder.wordView.setText(text);
        //设置选中状态
        holder.wordView.setSelected(isSelect);
        return view;
    }

    public class ListenWordViewHolder{
        //单词布局
        public TextView wordView;
    }
}
