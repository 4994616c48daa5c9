// Stand-in for Tencent TUIKit TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.util.AvatarUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a ConversationListLayout: avatar, title, last message (or draft), time and unread count.
 * A new data source is announced as a change of all rows, so range observers see it.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.RowHolder> {
    private final ConversationListLayout list;
    private final List<ConversationInfo> data = new ArrayList<>();

    ConversationListAdapter(ConversationListLayout list) {
        this.list = list;
    }

    public List<ConversationInfo> getDataSource() {
        return new ArrayList<>(data);
    }

    public void setDataSource(List<ConversationInfo> conversations) {
        data.clear();
        data.addAll(conversations);
        onViewNeedRefresh();
    }

    void clear() {
        data.clear();
    }

    public void onViewNeedRefresh() {
        notifyDataSetChanged();
        notifyItemRangeChanged(0, data.size());
    }

    public int getDataCount() {
        return data.size();
    }

    public int getIndexInAdapter(ConversationInfo conversation) {
        return data.indexOf(conversation);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ConversationInfo conversation = data.get(position);
        holder.itemView.setBackgroundColor(conversation.isTop() ? 0xFFF0F0F0 : Color.WHITE);
        String title = conversation.getTitle();
        AvatarUtil.show(holder.avatar, title, conversation.getFaceUrl(), conversation.isGroup() ? 0xFF6FB98F : 0xFF8FA9C9, list.itemAvatarRadius);
        holder.title.setText(title);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, list.itemTopTextSize);
        holder.message.setText(conversation.getLastMessageText());
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, list.itemBottomTextSize);
        long millis = conversation.getLastMessageTime() * 1000;
        holder.date.setText(millis == 0 ? "" : new SimpleDateFormat(DateUtils.isToday(millis) ? "HH:mm" : "MM-dd", Locale.getDefault()).format(new Date(millis)));
        holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, list.itemDateTextSize);
        holder.unread.setVisibility(conversation.getUnRead() > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(conversation.getUnRead() > 99 ? "99+" : String.valueOf(conversation.getUnRead()));
        holder.itemView.setOnClickListener(v -> {
            if (list.onItemClickListener != null) list.onItemClickListener.onItemClick(v, holder.getBindingAdapterPosition(), conversation);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (list.onItemLongClickListener != null) list.onItemLongClickListener.onItemLongClick(v, conversation);
            return true;
        });
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView avatar;
        final TextView title;
        final TextView message;
        final TextView date;
        final TextView unread;

        RowHolder(Context context) {
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            avatar = new TextView(context);
            avatar.setGravity(Gravity.CENTER);
            avatar.setTextColor(Color.WHITE);
            row.addView(avatar, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
            LinearLayout middle = new LinearLayout(context);
            middle.setOrientation(LinearLayout.VERTICAL);
            middle.setPadding(pad, 0, pad, 0);
            title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setSingleLine(true);
            message = new TextView(context);
            message.setTextColor(Color.GRAY);
            message.setSingleLine(true);
            message.setEllipsize(TextUtils.TruncateAt.END);
            middle.addView(title);
            middle.addView(message);
            row.addView(middle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            date = new TextView(context);
            date.setTextColor(Color.GRAY);
            unread = new TextView(context);
            unread.setTextColor(Color.WHITE);
            unread.setGravity(Gravity.CENTER);
            unread.setPadding(pad / 2, 0, pad / 2, 0);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(0xFFFF4954);
            badge.setCornerRadius(pad);
            unread.setBackground(badge);
            right.addView(date);
            right.addView(unread);
            row.addView(right);
        }
    }
}
