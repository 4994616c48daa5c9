/*
 * Binds competition-entrant search results, each a map of server fields, into rows showing avatar,
 * name, gender icon, group and work count. The owner sets keyword, competitionId and groupId
 * through the setters; keyword is read at bind time to choose plain or styled names, while the
 * other two are read only when a row is tapped to open that user's work list. Missing fields fall
 * back to empty strings, except sex, which falls back to "1".
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionUserSearchAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Starts empty, so names are shown plain until setKeyword is called. A new keyword only
     * affects rows bound after it is set, because nothing here asks the list to rebind.
     */
    public String keyword = "";
    /**
     * Both ids stay null until their setters run. They are read inside openUserWorkList, so a tap
     * uses the values current at click time, not at bind time.
     */
    public String competitionId;
    public String groupId;

    public CompetitionUserSearchAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_user);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> contentMap = mData.get(position);
        String userId = contentMap.get("userId") == null ? "" : contentMap.get("userId").toString();
        String avatarUrl = contentMap.get("headPicture") == null ? "" : contentMap.get("headPicture").toString();
        String name = contentMap.get("userName") == null ? "" : contentMap.get("userName").toString();
        String groupName = contentMap.get("groupName") == null ? "" : contentMap.get("groupName").toString();
        String workCount = contentMap.get("workCount") == null ? "" : contentMap.get("workCount").toString();
        // Only the exact string "1" gets the male icon. A row without sex is treated as "1", and
        // any other value, such as "2" or "0", gets the female icon.
        String sex = contentMap.get("sex") == null ? "1" : contentMap.get("sex").toString();

        if (TextUtils.isEmpty(keyword)) {
            viewHolder.nameView.setText(name);
        } else {
            // With a non-empty keyword, the name is passed with the keyword and the mainBlue color
            // to TextUtil.matcherSearchTitle, and its styled result replaces the plain text.
            SpannableString title = TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainBlue), name, keyword);
            viewHolder.nameView.setText(title);
        }

        // The stored path is appended to a fixed host prefix, so an empty headPicture still
        // produces a request for the bare prefix.
        GlobalUtil.imageLoad(viewHolder.avatarView, "https://media.example" + avatarUrl);
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(viewHolder.nameView, R.drawable.icon_show_male);
        } else {
            GeneralUtils.drawableRight(viewHolder.nameView, R.drawable.icon_show_female);
        }

        viewHolder.infoView.setVisibility(View.VISIBLE);
        // Example: groupName "A组" and workCount "3" give "A组 · 参赛作品：3". A missing workCount leaves
        // the text ending at the colon.
        viewHolder.infoView.setText(groupName + " · 参赛作品：" + workCount);

        // The listener is replaced on every bind and captures this row's name and userId, so a
        // recycled row opens the user it currently shows.
        viewHolder.itemView.setOnClickListener((v) -> {
            openUserWorkList(name, userId, v);
        });
    }

    private void openUserWorkList(String name, String userId, View view) {
        CompetitionUserWorkListActivity.launch(getContext(), competitionId, name, userId, groupId);
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView infoView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            avatarView = itemView.findViewById(2131297159);
            nameView = this.itemView.findViewById(R.id.tv_name);
            infoView = this.itemView.findViewById(R.id.tv_info);
        }
    }

}
