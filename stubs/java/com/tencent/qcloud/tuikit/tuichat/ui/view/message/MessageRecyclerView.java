// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;

/** The message list of a ChatView, newest at the bottom; holds the row style its MessageAdapter applies. */
public class MessageRecyclerView extends RecyclerView {
    int avatarRadius;
    int[] avatarSizeDp = {40, 40};
    int leftIconVisibility = View.VISIBLE;
    int leftNameVisibility = View.VISIBLE;
    int rightNameVisibility = View.GONE;
    Drawable leftBubble;
    Drawable rightBubble;
    Drawable chatTimeBubble;
    int leftChatContentFontColor = Color.BLACK;
    int rightChatContentFontColor = Color.BLACK;
    int chatTimeFontColor = Color.GRAY;
    int chatTimeFontSize = 12;
    int nameFontSize = 12;
    int nameFontColor = Color.GRAY;
    OnItemClickListener onItemClickListener;

    public MessageRecyclerView(Context context) {
        super(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        setAdapter(new MessageAdapter(this));
    }

    public MessageAdapter getMessageAdapter() {
        return (MessageAdapter) getAdapter();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Corner radius of the avatars, px. */
    public void setAvatarRadius(int radius) {
        avatarRadius = radius;
    }

    /** Width and height of the avatars, dp. */
    public void setAvatarSize(int[] size) {
        avatarSizeDp = size;
    }

    public void setLeftIconVisibility(int visibility) {
        leftIconVisibility = visibility;
    }

    public void setLeftNameVisibility(int visibility) {
        leftNameVisibility = visibility;
    }

    public void setRightNameVisibility(int visibility) {
        rightNameVisibility = visibility;
    }

    public void setLeftBubble(Drawable bubble) {
        leftBubble = bubble;
    }

    public void setRightBubble(Drawable bubble) {
        rightBubble = bubble;
    }

    public void setLeftChatContentFontColor(int color) {
        leftChatContentFontColor = color;
    }

    public void setRightChatContentFontColor(int color) {
        rightChatContentFontColor = color;
    }

    public void setChatTimeBubble(Drawable bubble) {
        chatTimeBubble = bubble;
    }

    public void setChatTimeFontColor(int color) {
        chatTimeFontColor = color;
    }

    /** sp. */
    public void setChatTimeFontSize(int size) {
        chatTimeFontSize = size;
    }

    /** sp. */
    public void setNameFontSize(int size) {
        nameFontSize = size;
    }

    public void setNameFontColor(int color) {
        nameFontColor = color;
    }

    /** The bubble set for that side, else a plain rounded one. */
    Drawable bubble(boolean self) {
        Drawable set = copy(self ? rightBubble : leftBubble);
        if (set != null) return set;
        GradientDrawable plain = new GradientDrawable();
        plain.setColor(self ? 0xFFCCE4FF : Color.WHITE);
        plain.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        return plain;
    }

    /** One drawable cannot back several views: each row gets its own copy. */
    static Drawable copy(Drawable drawable) {
        return drawable == null || drawable.getConstantState() == null ? drawable : drawable.getConstantState().newDrawable().mutate();
    }
}
