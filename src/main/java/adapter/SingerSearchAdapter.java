package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;
import java.util.Map;

/**
 * 上传音乐时的歌手联想列表。每项是 /music/selectSingerByName 返回的 Map（singerId、singerName、
 * nationality），歌手名里的搜索关键字高亮，下面一行显示国籍。
 */
public class SingerSearchAdapter extends BaseAdapter {
    public Context context;
    public List<Map> singers;
    public String keyword;

    public SingerSearchAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<Map> singers, String keyword) {
        this.singers = singers;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public String getSingerName(int position) {
        return getValue(position, "singerName");
    }

    public String getSingerId(int position) {
        return getValue(position, "singerId");
    }

    public String getNationality(int position) {
        return getValue(position, "nationality");
    }

    private String getValue(int position, String key) {
        Object value = singers.get(position).get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public int getCount() {
        return singers == null ? 0 : singers.size();
    }

    @Override
    public Object getItem(int position) {
        return singers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.search_result_item, null);
        }
        TextView nameView = view.findViewById(R.id.search_title_view);
        TextView nationalityView = view.findViewById(R.id.item_label_view);
        nameView.setText(TextUtil.matcherSearchTitle(context.getResources().getColor(R.color.mainBlue),
                getSingerName(position), keyword));
        nationalityView.setText(getNationality(position));
        return view;
    }
}
