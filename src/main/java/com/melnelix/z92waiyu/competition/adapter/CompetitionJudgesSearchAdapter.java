/*
 * Binds user search results as rows showing the name, avatar, level icon, a sex icon to the right
 * of the name, an optional signature and an action button. When searchKeyword is non-empty, the
 * name is passed through TextUtil.matcherSearchTitle with the mainBlue colour to produce styled
 * text. The action button reports the row's userId and position through userClickListener when one
 * is set.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

public class CompetitionJudgesSearchAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public DubButtonClickListener userClickListener;
    /**
     * Starts as "" so names show plain until a keyword is set. TextUtils.isEmpty treats null the
     * same way.
     */
    public String searchKeyword = "";

    public CompetitionJudgesSearchAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    public void setUserClickListener(DubButtonClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    /**
     * Only stores the keyword; visible rows keep their old text until the caller triggers a
     * rebind.
     */
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    private void onUserClick(String userId, int position, View view) {
        if (userClickListener != null) {
            userClickListener.onClick(userId, position);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493381);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String userImg = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        // sex falls back to "1" when it is missing, so such rows get the same icon as sex "1".
        String sex = map.get("sex") == null ? "1" : map.get("sex").toString();

        // An empty keyword sets the raw name. Otherwise the name, keyword and mainBlue colour go
        // to matcherSearchTitle, and its SpannableString is set instead.
        if (TextUtils.isEmpty(searchKeyword)) {
            viewHolder.nameText.setText(userName);
        } else {
            SpannableString ss = TextUtil.matcherSearchTitle(
                    GeneralUtils.getColors(R.color.mainBlue), userName, searchKeyword);
            viewHolder.nameText.setText(ss);
        }

        GlobalUtil.imageLoad(viewHolder.avatarImage, "https://media.app.example" + userImg);
        GlobalUtil.imageLoad(viewHolder.levelIcon, "https://media.app.example" + levelIcon);
        // Any value other than exactly "1", such as "2" or "0", selects the second drawable.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(viewHolder.nameText, 2131558738);
        } else {
            GeneralUtils.drawableRight(viewHolder.nameText, 2131558736);
        }

        // Visibility is set in both branches because a recycled holder may still show the previous
        // row's signature.
        if (TextUtils.isEmpty(signature)) {
            viewHolder.signatureText.setVisibility(View.GONE);
        } else {
            viewHolder.signatureText.setText(signature);
            viewHolder.signatureText.setVisibility(View.VISIBLE);
        }

        // The lambda captures this row's userId and position at bind time.
        viewHolder.actionButton.setOnClickListener(v -> {
            onUserClick(userId, position, v);
        });
    }

    /**
     * Caches the result row's child views once per holder.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView avatarImage;
        public ImageView levelIcon;
        public TextView nameText;
        public TextView signatureText;
        public TextView actionButton;

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            this.avatarImage = rootView.findViewById(2131297159);
            this.levelIcon = rootView.findViewById(2131297157);
            this.nameText = rootView.findViewById(2131298570);
            this.signatureText = rootView.findViewById(2131298575);
            this.actionButton = rootView.findViewById(2131298274);
        }

        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }
}
