/*
 * Shows a feed of user dubbing entries, each row built from a map with author, cover, title,
 * praise count, creation time and follow fields. getView loads three images by appending stored
 * paths to one fixed URL prefix, formats the creation time, and shows a follow toggle only on
 * other users' entries. Row clicks open the dub's video detail and avatar clicks open the author's
 * home page. Follow clicks go, with the author id and row index, to a DubButtonClickListener set
 * through setListener.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

public class UserDubAdapter extends BaseAdapter {
    public Context context;
    public List items;

    public UserDubAdapter(Context context, List items){
        this.items = items;
        this.context = context;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        DubHolder holder = null;
        if(view == null){
            holder = new DubHolder();
            view = View.inflate(context, R.layout.fragment_user_dub_item, null);

            holder.avatarView = (CircleImageView) view.findViewById(R.id.item_head_view);
            holder.levelIconView = (SelectableRoundedImageView) view.findViewById(R.id.home_level_icon_view);
            holder.nameView = (TextView) view.findViewById(R.id.item_name_view);
            holder.timeView = (TextView) view.findViewById(R.id.item_time_view);
            holder.titleView = (TextView) view.findViewById(R.id.item_title_view);
            holder.praiseCountView = (TextView) view.findViewById(R.id.praise_count_view);
            holder.followButton = (TextView) view.findViewById(R.id.other_home_follow_button);
            holder.coverView = (ImageView) view.findViewById(R.id.item_cover_view);

            view.setTag(holder);
        }else{
            holder = (DubHolder) view.getTag();
        }

        //初始化数据
        Map dubData = (Map) items.get(i);
        // Each field falls back to an empty string when its key is missing, so an absent image
        // path makes the loader request the bare URL prefix.
        String headPicture = dubData.get("headPicture") == null ? "" : dubData.get("headPicture").toString();
        String praiseCount = dubData.get("praiseCount") == null ? "" : dubData.get("praiseCount").toString();
        String coverPath = dubData.get("cover_path") == null ? "" : dubData.get("cover_path").toString();
        final String dubId = dubData.get("dub_id") == null ? "" : dubData.get("dub_id").toString();
        final String creatorId = dubData.get("create_id") == null ? "" : dubData.get("create_id").toString();
        String videoTitle = dubData.get("video_name") == null ? "" : dubData.get("video_name").toString();
        String levelIcon = dubData.get("level_icon") == null ? "" : dubData.get("level_icon").toString();
        // create_time is read as epoch milliseconds through Long.parseLong and formatted by
        // DateUtil, so a non-numeric string throws NumberFormatException. A missing or empty value
        // hides the time with INVISIBLE, which keeps its space in the row. Every branch sets
        // visibility because rows are recycled.
        if(dubData.get("create_time") != null){
            String timeStr = dubData.get("create_time").toString();
            if(!"".equals(timeStr)){
                Date date = new Date(Long.parseLong(timeStr));
                String time = DateUtil.format(date);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(time);
            }else{
                holder.timeView.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.timeView.setVisibility(View.INVISIBLE);
        }
        String userName = dubData.get("userName") == null ? "" : dubData.get("userName").toString();
        String isFollow = dubData.get("isFollow") == null ? "" : dubData.get("isFollow").toString();

        //图片加载
        GlobalUtil.imageLoad(holder.avatarView, "https://media.dubbing.example" + headPicture);
        GlobalUtil.imageLoad(holder.coverView, "https://media.dubbing.example" + coverPath);
        GlobalUtil.imageLoad(holder.levelIconView, "https://media.dubbing.example" + levelIcon, true, false);

        holder.praiseCountView.setText(praiseCount);
        holder.titleView.setText(videoTitle);
        holder.nameView.setText(userName);
        //作者不是当前登录用户时才显示关注按钮
        if(!creatorId.equals(SettingUtil.getUserInfo(context).getUserid())){
            holder.followButton.setVisibility(View.VISIBLE);
            // An isFollow of "0" puts the button in its selected state with the followed text. Any
            // other value, including a missing one, shows the unselected follow prompt. The
            // current user id used just above is fetched from SettingUtil on each bind.
            if("0".equals(isFollow)){
                holder.followButton.setSelected(true);
                holder.followButton.setText("已关注");
            }else{
                holder.followButton.setSelected(false);
                holder.followButton.setText("关注TA");
            }
        }else{
            // INVISIBLE rather than GONE keeps the button's space in the layout on the author's
            // own rows.
            holder.followButton.setVisibility(View.INVISIBLE);
        }
        // The handler is attached even when the button is hidden, and it does nothing until a
        // listener is set. Because the listener field is read at click time, setListener can be
        // called after rows are drawn.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onClick(creatorId, i);
                }
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes both the author id and the current user id, the latter read when the
                // avatar is clicked.
                Intent intent = OtherPeopleHomePageActivity.buildIntent(context, creatorId, SettingUtil.getUserInfo(context).getUserid());
                context.startActivity(intent);
            }
        });

        //视频配音点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //此处跳转视频页面
                Intent intent = UserDubVideoDetailActivity.createIntent(context, dubId);
                context.startActivity(intent);
            }
        });


        return view;
    }

    /**
     * UI控件
     */
    public static class DubHolder{
        public TextView nameView;
        public TextView timeView;
        public CircleImageView avatarView;
        public TextView titleView;
        public TextView praiseCountView;
        public ImageView coverView;
        public TextView followButton;
        public SelectableRoundedImageView levelIconView;
    }

    public void setListener(DubButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the creator id and row index from follow clicks; while null, those clicks are
     * ignored.
     */
    public DubButtonClickListener listener;


    @Override
    public int getCount() {
        // A null items list is treated as empty.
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
}
