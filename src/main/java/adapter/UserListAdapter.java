package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import me.haowen.soulplanet.adapter.PlanetAdapter;

/**
 * 遇见星球：每个用户一个星球（头像 + 用户名）。点击在 MeetPlanetMainActivity 中按位置处理。
 */
public class UserListAdapter extends PlanetAdapter {
    public List<Map<String, Object>> users;

    public UserListAdapter(List<Map<String, Object>> users) {
        this.users = users;
    }

    /**
     * 在同一个列表里换数据，持有这个列表的 activity 按位置取到的也是新数据
     */
    public void updateData(List<Map<String, Object>> list) {
        if (list != users) {
            users.clear();
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public View getView(Context context, int position, ViewGroup parent) {
        Map<String, Object> user = users.get(position);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        int size = DensityUtil.dip2px(context, 40);
        CircleImageView headView = new CircleImageView(context);
        layout.addView(headView, new LinearLayout.LayoutParams(size, size));
        Object headPicture = user.get("headPicture");
        if (headPicture != null) {
            GlobalUtil.imageLoad(headView, "https://media.dubbing.example" + headPicture);
        }

        TextView nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(11);
        nameView.setSingleLine(true);
        nameView.setText(user.get("userName") == null ? "" : user.get("userName").toString());
        layout.addView(nameView);
        return layout;
    }

    /**
     * 转到背面的星球，用户名变暗
     */
    @Override
    public void onThemeColorChanged(View view, int themeColor) {
        ((TextView) ((ViewGroup) view).getChildAt(1)).setTextColor(themeColor);
    }
}
