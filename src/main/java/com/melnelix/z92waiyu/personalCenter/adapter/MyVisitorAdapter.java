/*
 * Lists profile visitors from maps; each row shows an avatar, a name, the message text, a parsed
 * time and a day badge. Rows with hideIden "1" are anonymous: a fixed gendered name and avatar
 * replace the user's, and the level icon and gender marker are hidden. Tapping a visible row that
 * has a create_id opens that user's home page, passing the current user id as well.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyVisitorAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public MyVisitorAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493411);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holderNormal, int position) {
        ViewHolder holder = (ViewHolder) holderNormal;
        Map<String, Object> map = mData.get(position);

        // Absent keys give empty strings. hideIden defaults to "0" (visible), and an empty sex
        // counts as not "0".
        String picUrl = map.containsKey("headPicture") ? map.get("headPicture").toString() : "";
        String userName = map.containsKey("userName") ? map.get("userName").toString() : "";
        String content = map.containsKey("context") ? map.get("context").toString() : "";
        // create_time must be a Long in milliseconds; when absent it is 0.
        long time = map.get("create_time") == null ? 0 : (long) map.get("create_time");
        String userId = map.containsKey("create_id") ? map.get("create_id").toString() : "";
        String hideFlag = map.get("hideIden") == null ? "0" : map.get("hideIden").toString();
        String iconPic = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String sex = map.get("sex") == null ? "" : map.get("sex").toString();

        holder.contentView.setText(content);
        holder.timeView.setText("" + DateUtil.parseDate(time));

        // Anonymous case: sex "0" shows 神秘先生 and its avatar, and any other value, including empty,
        // shows 神秘女士. Passing null to drawableRight removes the gender marker a recycled row may
        // still carry.
        if ("1".equals(hideFlag)) {
            if ("0".equals(sex)) {
                holder.nameView.setText("神秘先生");
                holder.avatarView.setImageResource(2131558626);
            } else {
                holder.nameView.setText("神秘女士");
                holder.avatarView.setImageResource(2131558667);
            }
            holder.levelIconView.setVisibility(View.GONE);
            GeneralUtils.drawableRight(holder.nameView, null);
        } else {
            // Visible case: the avatar and level icon load from the media host plus their relative
            // paths. The name gets a gender marker, with "0" choosing one drawable and any other
            // value the other.
            holder.nameView.setText(userName);
            GlobalUtil.imageLoadRoundPic(holder.avatarView, "https://media.example" + picUrl);
            holder.levelIconView.setVisibility(View.VISIBLE);
            GlobalUtil.imageLoadNoDefault(holder.levelIconView, "https://media.example" + iconPic);
            if ("0".equals(sex)) {
                GeneralUtils.drawableRight(holder.nameView, 2131558737);
            } else {
                GeneralUtils.drawableRight(holder.nameView, 2131558739);
            }
        }

        // Visits from today get a badge that is gendered for anonymous visitors and the same for
        // all known visitors; older visits all get one other badge. Example: a hidden visit from
        // today with sex "1" takes the non-"0" gendered badge.
        if (DateUtil.isSameDayOfMillis(new Date().getTime(), time)) {
            if ("1".equals(hideFlag)) {
                if ("0".equals(sex)) {
                    holder.dayBadge.setBackgroundResource(2131230885);
                } else {
                    holder.dayBadge.setBackgroundResource(2131230875);
                }
            } else {
                holder.dayBadge.setBackgroundResource(2131230883);
            }
        } else {
            holder.dayBadge.setBackgroundResource(2131230966);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a non-empty userId and hideIden exactly "0"; tapping a hidden visitor
                // or a row without an id does nothing.
                if (!TextUtils.isEmpty(userId) && "0".equals(hideFlag)) {
                    getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(),
                            userId, SettingUtil.getUserId()));
                }
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView dayBadge;
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public ImageView levelIconView;

        public ViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        /**
         * Called by the base holder to look up views; every field comes from the same item view.
         */
        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            dayBadge = (TextView) itemView.findViewById(2131298642);
            avatarView = (CircleImageView) rootView.findViewById(2131297159);
            nameView = (TextView) rootView.findViewById(2131298347);
            contentView = (TextView) rootView.findViewById(2131298150);
            timeView = (TextView) rootView.findViewById(2131298526);
            levelIconView = (ImageView) rootView.findViewById(2131297054);
        }
    }
}
