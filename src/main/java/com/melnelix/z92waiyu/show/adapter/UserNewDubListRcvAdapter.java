/*
 * Shows a user's dub works as cards with a cover, title, author name, avatar, level icon, optional
 * signature and a gender icon, with an optional header view in front. When setHeaderView has been
 * called, getItemViewType marks adapter position 0 as type 0, onCreateViewHolder wraps the header
 * in a FooterViewHolder, getItemCount adds one, and onBindViewHolder subtracts one before indexing
 * dataList. The constructor computes one cover height from the screen width, and every
 * DubViewHolder applies it, so all covers share the same size. Tapping a card opens the dub detail
 * screen; tapping its avatar opens the author's home page.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class UserNewDubListRcvAdapter extends RecyclerView.Adapter {
    public List<Map<String, Object>> dataList;
    public Context context;
    public View headerView;

    /**
     * Pixel height applied to every cover image; computed once, so it does not follow later screen
     * width changes.
     */
    public int coverHeight = 0;

    public UserNewDubListRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.dataList = dataList;
        int width = DensityUtil.getDisplayWidth(context);
        int padding = DensityUtil.dip2px(context, 12.0F);
        // Integer halving happens before the division. Example: width 1080 px and padding 36 px
        // (12 dp at density 3) give (540 - 36) / 1.8 = 280 px.
        coverHeight = (int) (((width / 2 - padding)) / 1.8);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 becomes a header row only when a header exists; the same View instance is wrapped
        // each time this path runs.
        if (headerView != null && viewType == 0) {
            return new FooterViewHolder(headerView);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_user_new_dub_list, parent, false);
            return new DubViewHolder(view, coverHeight);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With a header, adapter position 1 maps to dataList index 0; without one the positions
        // match directly.
        int realPosition = headerView == null ? position : position - 1;
        if (holder instanceof FooterViewHolder) {
            // the header view needs no binding
        } else if (holder instanceof DubViewHolder) {
            bindDubItem((DubViewHolder) holder, realPosition);
        }
    }

    @Override
    public int getItemCount() {
        // A null dataList counts as empty, and then the header is not shown either.
        if (dataList != null) {
            int headerCount = headerView != null ? 1 : 0;
            return headerCount + dataList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return 1;
        } else {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public void setHeaderView(View view) {
        this.headerView = view;
        // Tells the RecyclerView that a row appeared at position 0 so the existing data rows shift
        // down by one.
        notifyItemInserted(0);
    }

    /**
     * Takes a dataList index that already excludes the header; onBindViewHolder does that
     * conversion.
     */
    public final void bindDubItem(DubViewHolder holder, int position) {
        Map<String, Object> item = dataList.get(position);
        final String dubName = item.get("userName") == null ? "" : item.get("userName").toString();
        String avatar = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String imageUrl = item.get("cover_path") == null ? "" : item.get("cover_path").toString();
        final String dubId = item.get("dub_id") == null ? "" : item.get("dub_id").toString();
        final String userId = item.get("create_id") == null ? "" : item.get("create_id").toString();
        String title = item.get("video_name") == null ? "" : item.get("video_name").toString();
        String label = item.get("joinIden") == null ? "" : item.get("joinIden").toString();
        String level = item.get("level_icon") == null ? "" : item.get("level_icon").toString();
        String signature = item.get("signature") == null ? "" : item.get("signature").toString();
        // A missing sex value defaults to "1", which selects the boy icon below.
        String sex = item.get("sex") == null ? "1" : item.get("sex").toString();

        holder.titleText.setText(title);
        holder.nameText.setText(dubName);
        // Cover, avatar and level icon each append their stored path to the same base URL, but use
        // different GlobalUtil loading variants.
        GlobalUtil.imageLoadWithDisplayer(holder.coverImage, "https://cdn.example" + imageUrl);
        GlobalUtil.imageLoadNoDisplay(holder.avatar, "https://cdn.example" + avatar);
        GlobalUtil.imageLoad(holder.levelIcon, "https://cdn.example" + level);
        // Visibility is set on both branches so a recycled holder does not keep another row's
        // signature.
        if (TextUtils.isEmpty(signature)) {
            holder.signatureText.setVisibility(View.GONE);
        } else {
            holder.signatureText.setText(signature);
            holder.signatureText.setVisibility(View.VISIBLE);
        }

        // The join badge appears only when joinIden is exactly the string "0"; a missing value
        // becomes "" and hides it.
        if ("0".equals(label)) {
            holder.joinBadge.setVisibility(View.VISIBLE);
        } else {
            holder.joinBadge.setVisibility(View.GONE);
        }

        if (sex.equals("1")) {
            Drawable raw = context.getResources().getDrawable(R.drawable.rank_boy);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
            // set first or the icon would have no size.
            raw.setBounds(0, 0, raw.getMinimumWidth(), raw.getMinimumHeight());
            holder.nameText.setCompoundDrawables(null, null, raw, null);
        } else {
            Drawable raw = context.getResources().getDrawable(R.drawable.rank_girl);
            raw.setBounds(0, 0, raw.getMinimumWidth(), raw.getMinimumHeight());
            holder.nameText.setCompoundDrawables(null, null, raw, null);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the author's create_id and the logged-in user's id, read from SettingUtil
                // at click time rather than at bind time.
                context.startActivity(OtherPeopleHomePageActivity.buildIntent(context, userId, SettingUtil.getUserInfo(MyApplication.getContext()).getUserid()));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(UserDubVideoDetailActivity.createIntent(context, dubId));
            }
        });
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class DubViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public ImageView levelIcon;
        public CircleImageView avatar;
        public TextView titleText;
        public TextView nameText;
        public TextView signatureText;
        public TextView joinBadge;

        public DubViewHolder(@NonNull View itemView, int coverHeight) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_cover);
            levelIcon = itemView.findViewById(R.id.iv_level_icon);
            avatar = itemView.findViewById(R.id.iv_avatar);
            titleText = itemView.findViewById(R.id.tv_video_name);
            nameText = itemView.findViewById(R.id.tv_name);
            signatureText = itemView.findViewById(R.id.tv_signature);
            joinBadge = itemView.findViewById(R.id.tv_join);

            // The layout params are edited in place and set again so the cover takes the height
            // computed by the adapter.
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.height = coverHeight;
            coverImage.setLayoutParams(params);
        }
    }
}
