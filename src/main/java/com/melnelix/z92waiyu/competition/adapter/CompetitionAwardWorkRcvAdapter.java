/*
 * Shows a read-only list of awarded works. Each row is a Map whose keys give the prize, score,
 * avatar path, user name, work id and like count, and a missing key becomes an empty string. The
 * avatar URL is built from a fixed host prefix plus the stored path. The row shows the like count
 * when there is one and the score otherwise. The detail button opens UserDubVideoDetailActivity
 * for the row's dubId.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.Map;

public class CompetitionAwardWorkRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public CompetitionAwardWorkRcvAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493293);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> data = mData.get(position);

        // A null value becomes "", and any non-null value is shown through toString, so numbers
        // work too. A missing headPicture loads the bare host prefix.
        String prize = data.get("prizeAwarded") == null ? "" : data.get("prizeAwarded").toString();
        String score = data.get("score") == null ? "" : data.get("score").toString();
        String avatarPath = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
        String userName = data.get("userName") == null ? "" : data.get("userName").toString();
        String dubId = data.get("dubId") == null ? "" : data.get("dubId").toString();
        String likes = data.get("praiseCount") == null ? "" : data.get("praiseCount").toString();

        GlobalUtil.imageLoad(viewHolder.avatarImage, "https://cdn.example" + avatarPath);
        viewHolder.prizeText.setText(prize);
        viewHolder.userNameText.setText(userName);

        // A non-empty praiseCount takes priority; without it the score label is shown, and with an
        // empty score only the label appears.
        if (!TextUtils.isEmpty(likes)) {
            viewHolder.scoreText.setText("作品获赞：" + likes);
        } else {
            viewHolder.scoreText.setText("评分：" + score);
        }

        // The dubId is captured at bind time, so each button opens its own work.
        viewHolder.detailButton.setOnClickListener(view -> openDubDetail(dubId, view));
    }

    private void openDubDetail(String dubId, View view) {
        // The activity's createIntent factory builds the intent. An absent dubId is passed as an
        // empty string.
        getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), dubId));
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public TextView prizeText;
        public SelectableRoundedImageView avatarImage;
        public ImageView badgeImage;
        public FrameLayout videoContainer;
        public TextView userNameText;
        public TextView scoreText;
        public TextView detailButton;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            prizeText = itemView.findViewById(2131298362);
            avatarImage = itemView.findViewById(2131297043);
            badgeImage = itemView.findViewById(2131297054);
            videoContainer = itemView.findViewById(2131296758);
            userNameText = itemView.findViewById(2131298570);
            scoreText = itemView.findViewById(2131298447);
            detailButton = itemView.findViewById(2131298212);
        }
    }
}
