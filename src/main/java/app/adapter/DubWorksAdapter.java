/*
 * Binds a list of dub-work records, each a map of loosely typed values, to rows that show the
 * author's avatar and name. A row also shows a badge when the author is the signed-in user, and a
 * button that opens the work's detail screen. getCount caps the list at five rows until
 * setShowAll(true) is called. setShowAll does not refresh the list itself, so the caller must also
 * call notifyDataSetChanged. The signed-in user id is read once in the constructor.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class DubWorksAdapter extends BaseAdapter {

    public Context context;
    public List<Map<String, Object>> dataList;
    /**
     * Decides whether getCount reports the whole list; it is false by default, which limits the
     * list to five rows.
     */
    public boolean showAll;
    public String userId;

    public DubWorksAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.dataList = dataList;
        userId = SettingUtil.getUserId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DubHolder holder;
        if (convertView == null) {
            // The holder is stored in the view's tag so that recycled rows skip the findViewById
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dub_work, null);
            holder = new DubHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DubHolder) convertView.getTag();
        }

        //获取数据
        Map<String, Object> data = dataList.get(position);
        // A missing dub id becomes an empty string, and an empty id makes the button show a toast
        // instead of opening the detail screen.
        String dubId = data.containsKey("dub_id") ? data.get("dub_id").toString() : "";
        String headPic = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
        String nickName = data.containsKey("userName") ? data.get("userName").toString() : "";
        // The creator id comes from user_id when that key is present, otherwise from create_id, so
        // records in either shape can mark the user's own work.
        String createId = "";
        if (data.containsKey("user_id"))
            createId = data.get("user_id").toString();
        else if (data.containsKey("create_id"))
            createId = data.get("create_id").toString();

        //控件赋值
        holder.nameView.setText(nickName);
        GlobalUtil.imageLoad(holder.avatar, "https://media.example" + headPic);

        // The badge is set in both directions because a recycled row may still carry the previous
        // row's visibility.
        if (createId.equals(userId))
            holder.ownBadge.setVisibility(View.VISIBLE);
        else holder.ownBadge.setVisibility(View.GONE);

        //图标可点击
        holder.actionView.setVisibility(View.VISIBLE);
        // Each bind attaches a fresh listener that captures this row's dub id, replacing the
        // listener from the view's earlier row.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(dubId)) {
                    ToastUtil.showToast("作品资源没找到或作者已删除!");
                } else {
                    context.startActivity(UserDubVideoDetailActivity.createIntent(context, dubId));
                }
            }
        });

        return convertView;
    }

    public static class DubHolder {

        public View itemView;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView ownBadge;
        public TextView actionView;

        public DubHolder(View convertView) {
            itemView = convertView;
            avatar = itemView.findViewById(R.id.user_avatar);
            nameView = itemView.findViewById(R.id.user_name);
            ownBadge = itemView.findViewById(R.id.own_badge);
            actionView = itemView.findViewById(R.id.to_video_detail);
        }
    }

    @Override
    public int getCount() {
        if (dataList == null)
            return 0;
        // For example, with eight records this returns 5 while showAll is false and 8 once it is
        // true.
        return showAll ? dataList.size() : (dataList.size() > 5 ? 5 : dataList.size());
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }
}
