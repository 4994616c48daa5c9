// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text input of a ChatView: sends what is typed as a text message, with the @-mentions picked
 * for it and the quoted message shown above the field. Typing "@" in a group asks the start
 * activity listener to pick members.
 */
public class InputView extends LinearLayout {
    public interface OnStartActivityListener {
        void onStartGroupMemberSelectActivity();
    }

    private final TextView replyBar;
    private final EditText input;
    private final List<String> atUserIds = new ArrayList<>();
    private ChatPresenter presenter;
    private ChatInfo chatInfo;
    private ReplyPreviewBean replyPreview;
    private OnStartActivityListener startActivityListener;
    private boolean settingText;

    public InputView(Context context) {
        super(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF2F2F2);
        setPadding(pad, pad / 2, pad, pad / 2);
        replyBar = new TextView(context);
        replyBar.setTextColor(Color.DKGRAY);
        replyBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        replyBar.setPadding(0, pad / 2, 0, pad / 2);
        replyBar.setVisibility(GONE);
        replyBar.setOnClickListener(v -> showReplyPreview(null));
        addView(replyBar);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setHint("输入消息");
        input.setMaxLines(4);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!settingText && count == 1 && s.charAt(start) == '@' && chatInfo != null
                        && chatInfo.getType() == V2TIMConversation.V2TIM_GROUP && startActivityListener != null) {
                    startActivityListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        row.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView send = new TextView(context);
        send.setText("发送");
        send.setTextColor(Color.WHITE);
        send.setBackgroundColor(0xFF2D8CF0);
        send.setPadding(pad * 2, pad, pad * 2, pad);
        send.setOnClickListener(v -> send());
        row.addView(send);
        addView(row);
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    public void setStartActivityListener(OnStartActivityListener listener) {
        startActivityListener = listener;
    }

    public void appendText(String text) {
        settingText = true;
        input.append(text);
        settingText = false;
    }

    public void appendAtText() {
        appendText("@");
    }

    /** Writes the picked names after the "@" and remembers their user ids for the message. */
    public void updateInputText(List<String> names, List<String> userIds) {
        for (String name : names) appendText(name + " ");
        atUserIds.addAll(userIds);
    }

    /** Keeps what is typed as the conversation's draft (an empty field clears it). */
    public void setDraft() {
        if (chatInfo == null) return;
        String conversationId = TUIChatUtils.getConversationIdByUserId(chatInfo.getId(), chatInfo.getType() == V2TIMConversation.V2TIM_GROUP);
        V2TIMManager.getConversationManager().setConversationDraft(conversationId, input.getText().toString(), null);
    }

    public void setDraftInfo(DraftInfo draftInfo) {
        settingText = true;
        input.setText(draftInfo.getDraftText());
        settingText = false;
        input.setSelection(input.length());
    }

    /** Shows the quoted message above the field, or hides it for null; a tap on it cancels. */
    public void showReplyPreview(ReplyPreviewBean reply) {
        replyPreview = reply;
        replyBar.setVisibility(reply == null ? GONE : VISIBLE);
        if (reply != null) replyBar.setText(ChatMessageBuilder.quoteLine(reply) + "  ×");
    }

    /** This input has no camera action, so there is nothing to turn off. */
    public void disableCaptureAction(boolean disable) {
    }

    /** This input has no video-record action, so there is nothing to turn off. */
    public void disableVideoRecordAction(boolean disable) {
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.isEmpty() || presenter == null) return;
        presenter.sendMessage(ChatMessageBuilder.buildTextMessage(text, atUserIds, replyPreview), new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(getContext(), "发送失败: " + desc, Toast.LENGTH_SHORT).show();
            }
        });
        settingText = true;
        input.setText("");
        settingText = false;
        atUserIds.clear();
        showReplyPreview(null);
    }
}
