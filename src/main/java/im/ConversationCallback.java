/*
 * Reports a conversation fetch through a Handler message with the given what. Only conversations
 * whose type equals conversationType are kept. On success arg1 is 0 and obj is the filtered list,
 * which may be empty. On error arg1 is 1 and arg2 is the error code.
 */
package im;

import android.os.Handler;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取会话列表的回调：只留下 conversationType(1单聊，2群聊)的会话，
 * 成功时发送 what、obj=会话列表、arg1=0，失败时 arg1=1
 */
public class ConversationCallback implements V2TIMValueCallback<V2TIMConversationResult> {
    private final Handler handler;
    private final int conversationType;
    private final int what;

    public ConversationCallback(Handler handler, int conversationType, int what) {
        this.handler = handler;
        this.conversationType = conversationType;
        this.what = what;
    }

    @Override
    public void onSuccess(V2TIMConversationResult result) {
        List<V2TIMConversation> conversations = new ArrayList<>();
        for (V2TIMConversation conversation : result.getConversationList()) {
            if (conversation.getType() == conversationType) {
                conversations.add(conversation);
            }
        }
        // The message is handled on the handler's thread, not the callback's.
        handler.sendMessage(handler.obtainMessage(what, 0, 0, conversations));
    }

    @Override
    public void onError(int code, String desc) {
        // desc is not passed on, and obj is left null.
        handler.sendMessage(handler.obtainMessage(what, 1, code));
    }
}
