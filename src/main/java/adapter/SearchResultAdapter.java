/*
 * Lists mixed search results held as maps with id, name and type entries. Each title is shown with
 * the search keyword highlighted, next to a type label. The type string also chooses the screen a
 * click opens: an album screen, a video detail screen or another user's home page. updateData
 * swaps in new results and a new keyword together and redraws, so the highlighting matches the
 * list it belongs to.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends BaseAdapter {
    public Context context;
    /**
     * Raw list whose elements getView casts to Map; any other element type fails that cast.
     */
    public List results;
    public String keyword;

    public SearchResultAdapter(Context context, List results, String keyword) {
        this.context = context;
        this.results = results;
        this.keyword = keyword;
    }

    /**
     * 更新内部数据
     * @param results 新数据
     * @param keyword 搜索关键字
     */
    public void updateData(List results, String keyword){
        // The passed list is stored by reference, so later changes to it show up on the next
        // redraw.
        this.results = results;
        this.keyword = keyword;
        this.notifyDataSetChanged();
    }


    /**
     * 内部UI控件缓存类
     */
    public class ResultHolder{
        public TextView titleView;
        public TextView typeView;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ResultHolder holder = null;
        if(view == null){
            holder = new ResultHolder();
            view = View.inflate(context, com.melnelix.z92waiyu.R.layout.search_result_item, null);
            holder.titleView = (TextView) view.findViewById(com.melnelix.z92waiyu.R.id.search_title_view);
            holder.typeView = (TextView) view.findViewById(com.melnelix.z92waiyu.R.id.item_label_view);
            view.setTag(holder);
        }else{
            holder = (ResultHolder) view.getTag();
        }

        //初始化数据
        Map resultData = (Map) results.get(i);
        // Missing map entries become empty strings. A result without an id still opens a screen
        // with an empty id when its type is 1, 2 or 3.
        final String id = resultData.get("id") == null ? "" : resultData.get("id").toString();
        String title = resultData.get("name") == null ? "" : resultData.get("name").toString();
        //专辑类型为2，视频类型为1，用户类型为3
        final String type = resultData.get("type") == null ? "" : resultData.get("type").toString();

        // Any type other than 1, 2 or 3 clears the label, and clicking the row does nothing.
        if("2".equals(type)){
            holder.typeView.setText("专辑");
        }else if("1".equals(type)){
            holder.typeView.setText("视频");
        }else if("3".equals(type)){
            holder.typeView.setText("用户");
        }else{
            holder.typeView.setText("");
        }
        // TextUtil.matcherSearchTitle builds the styled title from the mainBlue colour, the title
        // and the keyword; the colour is looked up again on every bind.
        SpannableString matchTitle = TextUtil.matcherSearchTitle(context.getResources().getColor(R.color.mainBlue), title, keyword);

        //设置数据
        holder.titleView.setText(matchTitle);

        // The listener is replaced on every bind, so a recycled row navigates with the id and type
        // it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //按类型跳转到专辑、视频或用户页面
                if("2".equals(type)){
                    Intent intent = SpecialVideoActivity.createIntent(context, id);
                    context.startActivity(intent);
                }else if("1".equals(type)){
                    Intent intent = VideoDetailActivity.buildIntent(context, id);
                    context.startActivity(intent);
                }else if("3".equals(type)){
                    // The user page also receives the logged-in user's id from SettingUtil, read
                    // at click time rather than at bind time.
                    Intent intent = OtherPeopleHomePageActivity.buildIntent(context, id, SettingUtil.getUserInfo(context).getUserid());
                    context.startActivity(intent);
                }
            }
        });


        return view;
    }
}
