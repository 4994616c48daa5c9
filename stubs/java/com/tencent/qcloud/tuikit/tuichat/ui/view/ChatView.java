// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;

/**
 * A whole chat screen: title bar, message list and input. initDefault builds the parts, then
 * setPresenter and setChatInfo (which loads the history) bring the chat.
 */
public class ChatView extends LinearLayout {
    private TextView titleBar;
    private MessageRecyclerView messageLayout;
    private InputView inputLayout;
    private ChatPresenter presenter;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The title bar, message list and input are built only here, so the getters give null and
     * setPresenter fails until this runs, unlike TUIKit, whose ChatView inflates its layout in the
     * constructor.
     */
    public void initDefault() {
        if (messageLayout != null) return;
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleBar = new TextView(getContext());
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setPadding(pad, pad, pad, pad);
        titleBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleBar.setTypeface(Typeface.DEFAULT_BOLD);
        messageLayout = new MessageRecyclerView(getContext());
        inputLayout = new InputView(getContext());
        addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(messageLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(inputLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
        presenter.setAdapter(messageLayout.getMessageAdapter());
        inputLayout.setPresenter(presenter);
    }

    public ChatPresenter getPresenter() {
        return presenter;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        titleBar.setText(chatInfo.getChatName());
        inputLayout.setChatInfo(chatInfo);
        presenter.loadMessages();
    }

    public void exitChat() {
        if (presenter != null) presenter.exitChat();
    }

    /**
     * A plain TextView here, unlike TUIKit, which returns a TitleBarLayout.
     */
    public TextView getTitleBar() {
        return titleBar;
    }

    public MessageRecyclerView getMessageLayout() {
        return messageLayout;
    }

    public InputView getInputLayout() {
        return inputLayout;
    }
}
