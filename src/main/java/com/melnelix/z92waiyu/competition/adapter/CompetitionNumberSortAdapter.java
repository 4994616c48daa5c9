/*
 * Renders a competition member list that mixes judges (identify "1") and contestants, with an
 * optional section letter above a row. A judge with status "1" shows a pending message and an
 * action, and that action is enabled only if the cache has no value under "<cachePrefix>_<juryId>"
 * and the row's isVisit flag is false. A contestant shows its group name and entry count. Tapping
 * a row opens either a home page or a work list, and long-pressing reports the row to
 * trackListener. cachePrefix comes from the constructor, while matchId must be set through
 * setMatchId before a contestant tap so the work list receives it.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import listener.DecorateClickListener;
import listener.DubButtonClickListener;

public class CompetitionNumberSortAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public DubButtonClickListener clickListener;
    /**
     * Serves both as the prefix of the judge-action cache key and as an argument passed to the
     * contestant work list.
     */
    public String cachePrefix;
    public String matchId;
    public DecorateClickListener trackListener;

    public CompetitionNumberSortAdapter(Context context, List<Map<String, Object>> data, String cachePrefix) {
        super(context, data);
        this.cachePrefix = cachePrefix;
    }

    public void setTrackListener(DecorateClickListener trackListener) {
        this.trackListener = trackListener;
    }

    public void setClickListener(DubButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    private void onJuryClick(String juryId, int position, View view) {
        if (clickListener != null) {
            clickListener.onClick(juryId, position);
        }
    }

    /**
     * Judges always open the home page. Contestants whose dubCount is exactly "0" also open the
     * home page. Any other count opens the work list with cachePrefix, the name, the userId and
     * matchId.
     */
    private void onPortraitClick(String identify, String userId, String dubCount, String userName, View view) {
        if ("1".equals(identify)) {
            OtherPeopleHomePageActivity.buildIntent(getContext(), userId, SettingUtil.getUserId());
        } else {
            if ("0".equals(dubCount)) {
                OtherPeopleHomePageActivity.buildIntent(getContext(), userId, SettingUtil.getUserId());
            } else {
                CompetitionUserWorkListActivity.launch(getContext(), cachePrefix, userName, userId, matchId);
            }
        }
    }

    /**
     * A judge row reports (jurId, "1.11", position); any other row reports (userId, groupId,
     * position). Returning false leaves the long press unconsumed, so Android still delivers the
     * ordinary click on release and onPortraitClick runs as well.
     */
    private boolean onItemLongClick(String identify, String jurId, int position, String userId, String groupId, View view) {
        if ("1".equals(identify)) {
            if (trackListener != null) {
                trackListener.onClick(jurId, "1.11", position);
            }
        } else {
            if (trackListener != null) {
                trackListener.onClick(userId, groupId, position);
            }
        }
        return false;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493300);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String jurId = map.get("juryId") == null ? "" : map.get("juryId").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String groupId = map.get("groupId") == null ? "" : map.get("groupId").toString();
        String letters = map.get("letters") == null ? "" : map.get("letters").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String sex = map.get("sex") == null ? "" : map.get("sex").toString();
        String userImg = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String identify = map.get("identify") == null ? "" : map.get("identify").toString();
        String status = map.get("status") == null ? "" : map.get("status").toString();
        // A missing dubCount becomes "0", so such contestants open the home page rather than the
        // work list.
        String dubCount = map.get("dubCount") == null ? "0" : map.get("dubCount").toString();

        // Rows that start a section carry letters. Others hide the header, which also clears a
        // header left on a recycled view.
        if (!TextUtils.isEmpty(letters)) {
            viewHolder.lettersText.setVisibility(View.VISIBLE);
            viewHolder.lettersText.setText(letters);
        } else {
            viewHolder.lettersText.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(userName);
        // Unlike the search adapter, sex falls back to "" here, so a row with no sex gets the
        // second drawable.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(viewHolder.nameText, 2131558738);
        } else {
            GeneralUtils.drawableRight(viewHolder.nameText, 2131558736);
        }

        GlobalUtil.imageLoad(viewHolder.avatarImage, "https://media.app.example" + userImg);

        if ("1".equals(identify)) {
            viewHolder.roleText.setText("评委");
            // The tag is switched to VISIBLE only from GONE; a view left INVISIBLE stays
            // INVISIBLE.
            if (viewHolder.roleText.getVisibility() == View.GONE) {
                viewHolder.roleText.setVisibility(View.VISIBLE);
            }
            if ("1".equals(status)) {
                viewHolder.statusText.setText("该评委还未同意加入大赛");
                viewHolder.statusText.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                viewHolder.statusText.setVisibility(View.VISIBLE);

                // Without a juryId the action would have no id to report, so it is hidden.
                if (TextUtils.isEmpty(jurId)) {
                    viewHolder.actionText.setVisibility(View.GONE);
                } else {
                    viewHolder.actionText.setVisibility(View.VISIBLE);
                    // Any non-empty cached value under this key counts as already handled.
                    String cachedVisit = CacheUtils.getInstance().getString(cachePrefix + "_" + jurId);
                    // isVisit must hold a Boolean when present, because of the cast.
                    boolean itemVisit = map.get("isVisit") != null && (Boolean) map.get("isVisit");
                    // Both checks must pass. An empty cache and isVisit false enable the action
                    // and attach a listener. A cached value or isVisit true disables it, which
                    // stops clicks through any listener left from a recycled row.
                    boolean allowed = TextUtils.isEmpty(cachedVisit) && !itemVisit;
                    viewHolder.actionText.setEnabled(allowed);

                    if (allowed) {
                        viewHolder.actionText.setOnClickListener(v -> {
                            onJuryClick(jurId, position, v);
                        });
                    }
                }
            } else {
                viewHolder.statusText.setVisibility(View.GONE);
                viewHolder.actionText.setVisibility(View.GONE);
            }
        } else {
            // Contestant status reads "<groupName> · 参赛作品：<dubCount>", for example "A · 参赛作品：3".
            String groupName = map.get("groupName") == null ? "" : map.get("groupName").toString();
            viewHolder.roleText.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.actionText.setVisibility(View.GONE);
            viewHolder.statusText.setText(groupName + " · 参赛作品：" + dubCount);
        }

        // Row taps and long presses are rebound on every bind with this row's captured values.
        viewHolder.itemLayout.setOnClickListener(v -> {
            onPortraitClick(identify, userId, dubCount, userName, v);
        });

        viewHolder.itemLayout.setOnLongClickListener(v -> {
            return onItemLongClick(identify, jurId, position, userId, groupId, v);
        });
    }

    /**
     * Caches the member row's views. The name view is looked up by the chat library's R.id.name
     * rather than an app id.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView lettersText;
        public CircleImageView avatarImage;
        public TextView nameText;
        public TextView roleText;
        public TextView statusText;
        public TextView actionText;
        public LinearLayout itemLayout;

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            this.lettersText = rootView.findViewById(2131297995);
            this.avatarImage = rootView.findViewById(2131297159);
            this.nameText = rootView.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.name);
            this.roleText = rootView.findViewById(2131298577);
            this.statusText = rootView.findViewById(2131298607);
            this.actionText = rootView.findViewById(2131298359);
            this.itemLayout = rootView.findViewById(2131297255);
        }

        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }
}
