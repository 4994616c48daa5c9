// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.util.AvatarUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a MessageRecyclerView, oldest first. Built-in kinds use DefaultMessageHolder (view type
 * 0); a custom bean gets the holder registered for it in ChatMessageBuilder (one view type each).
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageContentHolder> {
    private static final long TIME_GAP_SECONDS = 5 * 60;

    private final MessageRecyclerView list;
    private final List<TUIMessageBean> data = new ArrayList<>();
    private final List<Class<? extends MessageContentHolder>> holderTypes = new ArrayList<>();

    MessageAdapter(MessageRecyclerView list) {
        this.list = list;
    }

    public void setDataSource(List<TUIMessageBean> messages) {
        data.clear();
        data.addAll(messages);
        notifyDataSetChanged();
        list.scrollToPosition(data.size() - 1);
    }

    public void addMessage(TUIMessageBean message) {
        data.add(message);
        notifyItemInserted(data.size() - 1);
        list.scrollToPosition(data.size() - 1);
    }

    public void onMessageRevoked(String msgID) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getV2TIMMessage().getMsgID().equals(msgID)) notifyItemChanged(i);
        }
    }

    public int getMessagePosition(TUIMessageBean message) {
        return data.indexOf(message);
    }

    public void removeItem(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        notifyItemRemoved(position);
        // the next row may now need its time line
        if (position < data.size()) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MessageContentHolder> holderClass = ChatMessageBuilder.getHolderClass(data.get(position));
        if (holderClass == null) return 0;
        if (!holderTypes.contains(holderClass)) holderTypes.add(holderClass);
        return holderTypes.indexOf(holderClass) + 1;
    }

    @NonNull
    @Override
    public MessageContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = MessageContentHolder.createItemView(parent.getContext());
        if (viewType == 0) return new DefaultMessageHolder(item, list);
        MessageContentHolder holder;
        try {
            holder = holderTypes.get(viewType - 1).getConstructor(View.class).newInstance(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("message holder " + holderTypes.get(viewType - 1) + " needs a public (View) constructor", e);
        }
        if (holder.getVariableLayout() != 0) {
            LayoutInflater.from(parent.getContext()).inflate(holder.getVariableLayout(), holder.msgContentFrame, true);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageContentHolder holder, int position) {
        TUIMessageBean message = data.get(position);
        boolean self = message.isSelf();
        OnItemClickListener listener = list.onItemClickListener;

        boolean showTime = position == 0 || message.getMessageTime() - data.get(position - 1).getMessageTime() > TIME_GAP_SECONDS;
        holder.chatTimeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        holder.chatTimeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getMessageTime() * 1000)));
        holder.chatTimeText.setBackground(MessageRecyclerView.copy(list.chatTimeBubble));
        holder.chatTimeText.setTextColor(list.chatTimeFontColor);
        holder.chatTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, list.chatTimeFontSize);

        boolean revoked = message.isRevoked();
        holder.tipsText.setVisibility(revoked ? View.VISIBLE : View.GONE);
        holder.rowLayout.setVisibility(revoked ? View.GONE : View.VISIBLE);
        if (revoked) {
            boolean reEdit = self && message.getMsgType() == TUIMessageBean.MSG_TYPE_TEXT;
            holder.tipsText.setText((self ? "你" : "\"" + message.getUserDisplayName() + "\"") + "撤回了一条消息" + (reEdit ? " 重新编辑" : ""));
            holder.tipsText.setTextColor(Color.GRAY);
            holder.tipsText.setOnClickListener(!reEdit || listener == null ? null
                    : v -> listener.onReEditRevokeMessage(v, holder.getBindingAdapterPosition(), message));
            return;
        }

        holder.rowLayout.setGravity(self ? Gravity.END : Gravity.START);
        holder.columnLayout.setGravity(self ? Gravity.END : Gravity.START);
        bindAvatar(holder, holder.leftAvatar, message, self ? View.GONE : list.leftIconVisibility);
        bindAvatar(holder, holder.rightAvatar, message, self ? View.VISIBLE : View.GONE);
        holder.nameText.setVisibility(self ? list.rightNameVisibility : list.leftNameVisibility);
        holder.nameText.setText(message.getUserDisplayName());
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, list.nameFontSize);
        holder.nameText.setTextColor(list.nameFontColor);

        int maxWidth = (int) (list.getResources().getDisplayMetrics().widthPixels * 0.7f);
        ((MaxWidthLinearLayout) holder.msgArea).setMaxWidthPx(maxWidth);
        ((MaxWidthFrameLayout) holder.msgContentFrame).setMaxWidthPx(maxWidth);
        holder.msgContentFrame.setOnClickListener(v -> {
            if (listener != null) listener.onMessageClick(v, holder.getBindingAdapterPosition(), message);
        });
        holder.msgContentFrame.setOnLongClickListener(v -> {
            if (listener != null) listener.onMessageLongClick(v, holder.getBindingAdapterPosition(), message);
            return true;
        });
        holder.layoutVariableViews(message, position);
    }

    private void bindAvatar(MessageContentHolder holder, TextView avatar, TUIMessageBean message, int visibility) {
        float density = list.getResources().getDisplayMetrics().density;
        OnItemClickListener listener = list.onItemClickListener;
        avatar.setVisibility(visibility);
        avatar.setLayoutParams(new LinearLayout.LayoutParams((int) (list.avatarSizeDp[0] * density), (int) (list.avatarSizeDp[1] * density)));
        avatar.setGravity(Gravity.CENTER);
        avatar.setTextColor(Color.WHITE);
        AvatarUtil.show(avatar, message.getUserDisplayName(), message.getV2TIMMessage().getFaceUrl(), 0xFF8FA9C9, list.avatarRadius);
        avatar.setOnClickListener(v -> {
            if (listener != null) listener.onUserIconClick(v, holder.getBindingAdapterPosition(), message);
        });
        avatar.setOnLongClickListener(v -> {
            if (listener != null) listener.onUserIconLongClick(v, holder.getBindingAdapterPosition(), message);
            return true;
        });
    }

    /** Text in a bubble, with the quoted line above it and the picture of an image or video. */
    static class DefaultMessageHolder extends MessageContentHolder {
        private final MessageRecyclerView list;
        private final TextView quoteText;
        private final ImageView picture;
        private final TextView contentText;

        DefaultMessageHolder(View itemView, MessageRecyclerView list) {
            super(itemView);
            this.list = list;
            Context context = itemView.getContext();
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
            quoteText = new TextView(context);
            quoteText.setTextColor(Color.GRAY);
            quoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            picture = new ImageView(context);
            picture.setAdjustViewBounds(true);
            picture.setMaxHeight(pad * 20);
            contentText = new TextView(context);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            box.addView(quoteText);
            box.addView(picture);
            box.addView(contentText);
            msgContentFrame.addView(box);
        }

        @Override
        public int getVariableLayout() {
            return 0;
        }

        @Override
        public void layoutVariableViews(TUIMessageBean msg, int position) {
            msgContentFrame.setBackground(list.bubble(msg.isSelf()));
            String quote = msg.getV2TIMMessage().getCloudCustomData();
            quoteText.setVisibility(quote == null || quote.isEmpty() ? View.GONE : View.VISIBLE);
            quoteText.setText(quote);
            String picturePath = msg instanceof ImageMessageBean ? ((ImageMessageBean) msg).getDataPath()
                    : msg instanceof VideoMessageBean ? msg.getV2TIMMessage().getVideoElem().getSnapshotPath() : null;
            showPicture(picturePath);
            contentText.setTextColor(msg.isSelf() ? list.rightChatContentFontColor : list.leftChatContentFontColor);
            String text = msg.onGetDisplayString();
            contentText.setText(msg instanceof FileMessageBean ? text + " " + ((FileMessageBean) msg).getFileName() : text);
            contentText.setVisibility(msg instanceof ImageMessageBean && picture.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        private void showPicture(String path) {
            if (path == null || !new File(path).isFile()) {
                picture.setVisibility(View.GONE);
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 400);
            options.inJustDecodeBounds = false;
            picture.setImageBitmap(BitmapFactory.decodeFile(path, options));
            picture.setVisibility(View.VISIBLE);
        }
    }
}
