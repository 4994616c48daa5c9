/*
 * Shows a ranked list of users, one row per map of loosely typed fields. onBindBaseViewHolder
 * reads each field with a default for missing keys. It then fills the visitor and praise counters,
 * the name, the signature, an avatar with its level icon and surround, a follow button, and a
 * drawable beside the name chosen by the sex value. Follow taps go to an optional
 * DubButtonClickListener with the user id and row position. Row taps open that user's home page,
 * passing the signed-in user's id as well.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

public class MasterRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Optional; while it is null, taps on the follow button do nothing.
     */
    public DubButtonClickListener listener;

    public MasterRankRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    public void setListener(DubButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row is inflated from one fixed layout resource and viewType is ignored, so all
        // rows use the same holder type.
        return new ViewHolder(parent, 2131493388);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> item = mData.get(position);
        // Each lookup turns a missing key into a default so a sparse map still binds. headPicture
        // and levelIcon are cast to String, so they must hold strings. visitorCount and
        // praiseCount are cast to int, so they must hold Integer values or the bind throws
        // ClassCastException.
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String headPicture = item.get("headPicture") == null ? "" : (String) item.get("headPicture");
        String levelIcon = item.get("levelIcon") == null ? "" : (String) item.get("levelIcon");
        // A missing isFollow defaults to "1", the not-followed state, so the button reads "+关注"; a
        // missing sex likewise defaults to "1".
        String isFollow = item.get("isFollow") == null ? "1" : String.valueOf(item.get("isFollow"));
        String userId = item.get("userId") == null ? "" : item.get("userId").toString();
        int visitorCount = item.get("visitorCount") == null ? 0 : (int) item.get("visitorCount");
        int praiseCount = item.get("praiseCount") == null ? 0 : (int) item.get("praiseCount");
        String signature = item.get("signature") == null ? "暂未设置签名" : item.get("signature").toString();
        String sex = item.get("sex") == null ? "1" : item.get("sex").toString();
        String faceSurround = item.get("faceSurround") == null ? "" : item.get("faceSurround").toString();
        //赋值
        viewHolder.visitorCountText.setText(TextUtil.intFormatFloat2(visitorCount));
        viewHolder.praiseCountText.setText(TextUtil.intFormatFloat2(praiseCount));
        viewHolder.nameText.setText(userName);
        viewHolder.signatureText.setText(signature);

        // The avatar view takes the raw head picture, level icon and surround paths together in
        // one call.
        viewHolder.avatarView.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);

        //判断是否关注该用户
        if ("0".equals(isFollow)) {
            viewHolder.followButton .setText("已关注");
            viewHolder.followButton .setBackgroundResource(2131230899);
        } else if ("1".equals(isFollow)) {
            viewHolder.followButton .setText("+关注");
            viewHolder.followButton .setBackgroundResource(2131230909);
        }

        // Only an exact "1" takes the nan drawable; every other value, including unexpected ones,
        // takes the nv drawable.
        if (sex.equals("1")) {
            Drawable nan = MyApplication.getContext().getResources().getDrawable(2131558739);
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to its minimum size first; with empty bounds nothing would appear.
            nan.setBounds(0, 0, nan.getMinimumWidth(), nan.getMinimumHeight());
            viewHolder.nameText.setCompoundDrawables(null, null, nan, null);
        } else {
            Drawable nv = MyApplication.getContext().getResources().getDrawable(2131558737);
            nv.setBounds(0, 0, nv.getMinimumWidth(), nv.getMinimumHeight());
            viewHolder.nameText.setCompoundDrawables(null, null, nv, null);
        }
        //监听事件
        viewHolder.followButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(userId, position);
                }
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the viewed user's home page with that user's id and the signed-in id from
                // SettingUtil; an empty userId is passed on unchanged.
                getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(),userId, SettingUtil.getUserId()));

            }
        });
    }

    /**
     * Caches the row's views so binding does not look them up again.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public PortraitPendantImageView avatarView;
        public TextView nameText;
        public TextView signatureText;
        public TextView visitorCountText;
        public TextView praiseCountText;
        public TextView followButton;

        @Override
        public void onInitializeView(View view) {
            // The root view is kept so that binding can attach the whole-row click listener to it.
            itemView = view;
            avatarView = view.findViewById(2131297707);
            nameText = view.findViewById(2131298570);
            signatureText = view.findViewById(2131298575);
            visitorCountText = view.findViewById(2131298400);
            praiseCountText = view.findViewById(2131298385);
            followButton = view.findViewById(2131298237);
        }

        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }
}
