/*
 * Shows a one-to-one chat with a single user through the chat kit's ChatView, and adds menus for
 * muting, blocking and acting on single messages. On first launch the base class is expected to
 * call initData, initView and then loadData; a new intent for a different user runs the same chain
 * again through reloadIntent. Long-pressing a message opens a menu whose item ids are handled in
 * handleMessageAction, and the save actions there lead to copying a local file or downloading it.
 * The shared GlobalName.chatId holds the open user's id while the screen is in the foreground and
 * is cleared on pause and destroy. The doNotDisturb flag is read from the messaging SDK on load,
 * changed only after the SDK confirms the change, and saved to MessageNotification each time.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.txIM.utils.MessageNotification;
import com.melnelix.z92waiyu.txIM.utils.TIMUserHelpers;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalName;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.view.dialog.GroupMessageDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperationSelectPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import event.ChatMessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

import app.net.ApiRequests;

import util.ArrayUtil;
import util.ClipboardUtil;
import util.FileCopyUtil;
import util.KeyboardUtils;
import util.MenuItemUtil;
import util.StringUtils;

@DubPageTrack
public class UserConversationActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    /**
     * The chat target and its title come from the intent extras; conversationId is read from the
     * intent but setupChatView replaces it with the id derived from userId.
     */
    public String conversationId, title, userId;
    /**
     * The chat widget looked up in initView; the other methods assume it exists and only the
     * lifecycle methods check it for null.
     */
    public ChatView chatView;
    /**
     * systemUser hides the input bar and the operation button; doNotDisturb also sets which label
     * the first operation menu entry shows.
     */
    public boolean systemUser, fromNotification, doNotDisturb; //消息免打扰

    /**
     * Needs userId and chatView to be set first, so initView must run before it. It binds a new
     * C2C presenter and chat info to the view, styles the message list, wires the message click
     * callbacks, and then loads any saved draft asynchronously.
     */
    public final void setupChatView() {
        chatView.initDefault();
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setChatName("私聊");
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setTopChat(true);
        chatInfo.setId(userId);

        C2CChatPresenter presenter = new C2CChatPresenter();
        presenter.initListener();
        chatView.setPresenter(presenter);
        // The presenter and the view both get the same ChatInfo, whose id is the target user id.
        presenter.setChatInfo(chatInfo);
        chatView.setChatInfo(chatInfo);
        chatView.getTitleBar().setVisibility(View.GONE);

//        自定义聊天内容
        MessageRecyclerView messageLayout = chatView.getMessageLayout();
        messageLayout.setAvatarRadius(50);
        messageLayout.setAvatarSize(new int[]{44, 44});
        InputView inputLayout = chatView.getInputLayout();
        // System accounts are read-only: no input bar, and no avatars or names, only bubbles.
        if (systemUser) {
            inputLayout.setVisibility(View.GONE);
            messageLayout.setLeftIconVisibility(View.GONE);
            messageLayout.setLeftNameVisibility(View.GONE);
            messageLayout.setRightNameVisibility(View.GONE);
            messageLayout.setLeftBubble(GeneralUtils.getDrawables(R.drawable.skin_message_left_bg));
            messageLayout.setRightBubble(GeneralUtils.getDrawables(R.drawable.skin_message_right_bg));
        } else {
            messageLayout.setLeftIconVisibility(View.VISIBLE);
            messageLayout.setLeftNameVisibility(View.INVISIBLE);
            messageLayout.setRightNameVisibility(View.INVISIBLE);
            messageLayout.setLeftBubble(GeneralUtils.getDrawables(R.drawable.skin_red_message_left_bg));
            messageLayout.setRightBubble(GeneralUtils.getDrawables(R.drawable.skin_message_right_bg));
            // Ordinary chats keep text and other input but lose camera capture and video
            // recording.
            inputLayout.disableCaptureAction(true);
            inputLayout.disableVideoRecordAction(true);
        }

        messageLayout.setRightChatContentFontColor(GeneralUtils.getColors(R.color.white)); //右边消息字体颜色
        messageLayout.setLeftChatContentFontColor(GeneralUtils.getColors(R.color.txt_black)); //左边消息字体颜色
        messageLayout.setChatTimeBubble(GeneralUtils.getDrawables(R.drawable.chat_time_background)); //时间背景
        messageLayout.setChatTimeFontColor(GeneralUtils.getColors(R.color.white)); //消息时间颜色
        messageLayout.setChatTimeFontSize(12); //消息时间大小

        messageLayout.setOnItemClickListener(new OnItemClickListener() { //长按消息
            @Override
            public void onMessageLongClick(View view, int position, TUIMessageBean messageBean) {
                LogUtil.i("onMessageLongClick");
                // Messages with type code 2 open no menu; all others get the private-chat form of
                // the menu.
                if(messageBean.getMsgType() != 2)
                    showMessageMenu(messageBean,false);
            }

            @Override //点击头像
            public void onUserIconClick(View view, int position, TUIMessageBean messageBean) {
                LogUtil.i("onUserIconClick："+messageBean.getSender());
                OtherPeopleHomePageActivity.start(UserConversationActivity.this,messageBean.getSender(),SettingUtil.getUserId());
            }

            @Override //长按头像
            public void onUserIconLongClick(View view, int position, TUIMessageBean messageBean) {

            }

            @Override //重新编辑撤回的消息
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageBean) {
                // A revoked text message can be edited again: its original text is appended to the
                // input box, and other types are ignored.
                if (messageBean == null) return;
                if (messageBean.getMsgType() == TUIMessageBean.MSG_TYPE_TEXT) {
                    V2TIMMessage v2TIMMessage = messageBean.getV2TIMMessage();
                    chatView.getInputLayout().appendText(v2TIMMessage.getTextElem().getText());
                }
            }

        });
        // The second argument false asks for the one-to-one form of the conversation id, so any
        // conversationID extra is overwritten here.
        conversationId = TUIChatUtils.getConversationIdByUserId(userId, false);
        if (!TextUtils.isEmpty(conversationId)) {
            V2TIMManager.getConversationManager().getConversation(conversationId, new V2TIMValueCallback<V2TIMConversation>() {
                @Override
                public void onSuccess(V2TIMConversation v2TIMConversation) {
                    // A draft is restored only when its text is non-empty; a failed lookup leaves
                    // the input box as it is.
                    if (!StringUtils.isEmpty(v2TIMConversation.getDraftText())) {
                        DraftInfo draftInfo = new DraftInfo();
                        draftInfo.setDraftText(v2TIMConversation.getDraftText());
                        draftInfo.setDraftTime(v2TIMConversation.getDraftTimestamp());
                        chatView.getInputLayout().setDraftInfo(draftInfo);
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the title opens the peer's profile, but not for system users; the operation
        // button first hides the keyboard so the popup is not covered.
        switch (v.getId()) {
            case R.id.title_name:
                if (!systemUser) {
                    OtherPeopleHomePageActivity.start(this,userId,SettingUtil.getUserId());
                }
                break;
            case R.id.operation_btn:
                KeyboardUtils.hideSoftInput(this);
                showOperationPopup();
                break;
        }
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service or the
     * application; a null context does nothing.
     */
    public static void start(Context context, String userId, String title) {
        if (context == null) return;

        Intent intent = new Intent(context, UserConversationActivity.class);
        intent.putExtra("targetUserId", userId);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as start but also passes a conversation id, which setupChatView later replaces with the
     * id derived from the user.
     */
    public static void startWithConversation(Context context, String userId, String title, String conversationId) {
        if (context == null) return;
        Intent intent = new Intent(context, UserConversationActivity.class);
        intent.putExtra("targetUserId", userId);
        intent.putExtra("title", title);
        intent.putExtra("conversationID", conversationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * exitChat releases the chat view before the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatView != null) chatView.exitChat();
        // If no home activity is alive, as when the chat was opened from a push, the home screen
        // is started on its dub tab so closing the chat does not leave the app empty.
        if(MyApplication.getInstance().getIndexActivity()==null){
            LogUtil.i("推送的消息，初始化应用首页");
            Intent intent = new Intent(MyApplication.getContext(), IndexActivity.class);
            intent.putExtra("fragmentName","DUB_FRAGMENT");
            intent.putExtra("IS_LOGIN",false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }
        // Clears the open-chat marker so later messages from this user are no longer treated as
        // belonging to the visible screen.
        GlobalName.chatId = "";
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a different target user exits the current chat and rebuilds the screen; the same
        // user keeps the chat that is open.
        String newUserId = intent.getStringExtra("targetUserId");
        // TextUtils.equals treats two nulls as equal, so an intent with no target while no target
        // is set also keeps the current chat.
        if(!TextUtils.equals(newUserId,userId)){
            if (chatView != null) chatView.exitChat();
            GlobalName.chatId = newUserId;

            // setIntent must come before reloadIntent, because reloadIntent reads every field from
            // getIntent().
            setIntent(intent);
            reloadIntent();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing chatId while paused marks this chat as no longer on screen.
        GlobalName.chatId = "";
        if (chatView != null) {
            if (chatView.getInputLayout() != null) {
                // setDraft saves unsent input so the draft lookup in setupChatView can restore it
                // next time.
                chatView.getInputLayout().setDraft();
            }
            if (chatView != null && chatView.getPresenter() != null) {
                // Tells the presenter the chat is hidden; onResume sets it back to shown.
                chatView.getPresenter().setChatFragmentShow(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this user's chat as the visible one again; it pairs with the clearing in onPause.
        GlobalName.chatId = userId;
        if (chatView != null && chatView.getPresenter() != null)
            chatView.getPresenter().setChatFragmentShow(true);
    }

    /**
     * Rebuilds the whole screen for a new target: it reads the extras as initData does, inflates
     * the layout again, and repeats initView, setupChatView and loadMessageOpt.
     */
    public final void reloadIntent() {
        userId = getIntent().getStringExtra("targetUserId");
        conversationId = getIntent().getStringExtra("conversationID");
        systemUser = TIMUserHelpers.isSystemUser(userId);
        title = getIntent().getStringExtra("title");
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);

        // A fresh layout gives a new ChatView, so nothing from the previous user's view carries
        // over.
        setContentView(R.layout.activity_static_chat);
        initView();
        setupChatView();
        loadMessageOpt();
    }

    @Override
    public void initData() {
        userId = getIntent().getStringExtra("targetUserId");
        conversationId = getIntent().getStringExtra("conversationID");
        systemUser = TIMUserHelpers.isSystemUser(userId);
        title = getIntent().getStringExtra("title");
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);
    }

    @Override
    public void initView() {
        chatView =  findViewById(R.id.user_conversion);

        // The title view is set and made clickable only when a title was passed; with no title the
        // peer profile cannot be opened from it.
        if (!TextUtils.isEmpty(title)) {
            TextView textView = findViewById(R.id.title_name);
            if (textView != null) {
                textView.setText(title);
                textView.setOnClickListener(this);
            }
        }
        // Opened from a notification, all pending message notifications are dismissed.
        if (fromNotification)
            MessageNotification.getInstance().cancelAllNotify();

        // Only ordinary users get the more button; it is added in code to the operation container
        // and routes clicks to onClick.
        if(!systemUser){
            RelativeLayout operationBtn = findViewById(R.id.operation_btn);
            ImageView moreImg = new ImageView(this);
            moreImg.setImageResource(R.mipmap.more_function);
            operationBtn.addView(moreImg);
            operationBtn.setOnClickListener(this);
        }
    }

    /*加入黑名单*/
    public final void addToBlacklist() {
        // The request result comes back through handler with what = 3; the handler treats what = 0
        // as an error.
        ApiRequests.addUserToBlacklist(userId,handler,3, getCreateTime());
    }

    /**
     * Receives the network replies on the main thread and sends each code to its handler.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: //加入黑名单
                    // msg.obj holds the raw response body, which handleBlacklistResult parses.
                    handleBlacklistResult(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.toast_error_task);
                    break;
            }
        }
    };

    /**
     * Success shows a confirmation, a login-required code opens the login popup anchored on
     * chatView, and any other code shows the server's message.
     */
    public final void handleBlacklistResult(String obj) {
        ApiResponse response = new ApiResponse(obj);
        if(ApiResponse.SUCCESS.equals(response.getCode())){
            ToastUtil.showLongToast("操作成功，您还可以在设置中心里管理黑名单列表!");
        }else if(ApiResponse.NEED_LOGIN.equals(response.getCode())){
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(chatView);
        }else{
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    public final void showOperationPopup() {
        // Position 0 is the mute toggle, whose label names the action it will take given the
        // current doNotDisturb value; position 1 is the blacklist entry.
        OperationSelectPopup popup = new OperationSelectPopup(this, "", ArrayUtil.asList(new String[]{doNotDisturb ? "开启消息提醒" : "消息免打扰", "加入黑名单"}));
        popup.setClickListener((selectText, pos) -> {
            onOperationSelect(selectText,pos);
        });
        popup.show(chatView);
    }

    /*操作列表点击触发*/
    private void onOperationSelect(String selectText,int position) {
        // Decides by position, not by label text, so the first entry always toggles muting
        // whichever label it shows.
        if(position == 0){//设置消息接收选项
            toggleMessageOpt();
        }else{//加入黑名单
            showBlacklistDialog();
        }
    }

    /*显示拉黑弹窗*/
    public final void showBlacklistDialog() {
        // Blocking needs a confirm press; only the confirm button calls onBlacklistConfirm.
        GeneralUtils.showToastDialog(this,"","加入黑名单（不能私信你，不能评论你的作品和动态）", "取消", "确定拉黑", (dialog, which) -> onBlacklistConfirm(dialog,which));
    }

    private void onBlacklistConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        addToBlacklist();
    }

    /**
     * The new value is worked out into fd first, and doNotDisturb changes only in onSuccess. On
     * failure the flag and the stored state stay as they were, and the error is only logged.
     */
    public final void toggleMessageOpt() { //免打扰
        boolean fd = !doNotDisturb;
        List<String> list = new ArrayList<>();
        list.add(userId);
        // Turning muting on asks for messages without notification, not for no messages; turning
        // it off asks for normal receiving.
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(list, (fd) ? V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE : V2TIMMessage.V2TIM_RECEIVE_MESSAGE, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort("操作成功!");
                 doNotDisturb = fd;
                MessageNotification.saveNotifyState(userId,doNotDisturb);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtils.d("failure, code:" + code + ", desc:" + desc);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_static_chat;
    }

    /**
     * Reads the current receive option for this user and stores the result in doNotDisturb and in
     * MessageNotification. Both not-receive and receive-without-notify count as muted, so a user
     * set to either shows the unmute label. An error leaves doNotDisturb at its previous value.
     */
    public final void loadMessageOpt() { //加载免打扰
        ArrayList<String> list = ArrayUtil.asList(new String[]{userId});
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(list, new V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>>() {
            @Override
            public void onSuccess(List<V2TIMReceiveMessageOptInfo> v2TIMReceiveMessageOptInfos) {
                for (V2TIMReceiveMessageOptInfo info : v2TIMReceiveMessageOptInfos) {
                    // The reply is a list, so only the entry whose user id matches is used.
                    if (info.getUserID().equals(userId)) {
                        doNotDisturb = info.getC2CReceiveMessageOpt() == V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE
                                || info.getC2CReceiveMessageOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                        MessageNotification.saveNotifyState(userId,doNotDisturb);
                    }
                }
            }
            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    @Override
    public void loadData() {
        setupChatView();
        loadMessageOpt();
    }

    /*菜单按钮交互*/
    public final void showMessageMenu(TUIMessageBean messageBean, boolean isGroup) {
        int type = messageBean.getMsgType();

        ArrayList list = new ArrayList<>();

        if(isGroup){
            list.add(MenuItemUtil.create(new Pair<>("content","删除消息"), new Pair<>("id","1")));
            list.add(MenuItemUtil.create(new Pair<>("content","举报"), new Pair<>("id","2")));
        }else{

            if (type != TUIMessageBean.MSG_TYPE_VIDEO && type != TUIMessageBean.MSG_TYPE_FILE && type != TUIMessageBean.MSG_TYPE_IMAGE)
                list.add(MenuItemUtil.create(new Pair<>("content", "复制消息"), new Pair<>("id", "0")));

            list.add(MenuItemUtil.create(new Pair<>("content", "删除消息"), new Pair<>("id", "1")));
            if (type == TUIMessageBean.MSG_TYPE_VIDEO || type == TUIMessageBean.MSG_TYPE_FILE || type == TUIMessageBean.MSG_TYPE_IMAGE) {
                list.add(MenuItemUtil.create(new Pair<>("content", "保存文件"), new Pair<>("id", "5")));
            }
            list.add(MenuItemUtil.create(new Pair<>("content", "引用消息"), new Pair<>("id", "6")));
            list.add(MenuItemUtil.create(new Pair<>("content", "回复消息"), new Pair<>("id", "7")));
            list.add(MenuItemUtil.create(new Pair<>("content", "举报"), new Pair<>("id", "2")));
        }

        Date date = new Date();
        // The message time is taken as seconds. For example, a message sent 20 seconds ago gives
        // diff 20 and, if it is the user's own, offers revoke; at 45 seconds the entry is gone.
        long diff = date.getTime() / 1000 - messageBean.getMessageTime();
        if (diff < 30 && messageBean.isSelf()) {
            list.add(MenuItemUtil.create(new Pair<>("content", "撤回"), new Pair<>("id", "3")));
        }

        GroupMessageDialog.Builder builder = new GroupMessageDialog.Builder(this);
        builder.setListData(list);

        // Only type code 1 has its text element read for copying; every other type gets an empty
        // string.
        String finalMessage_content = (messageBean.getMsgType() == 1) ? messageBean.getV2TIMMessage().getTextElem().getText() : "";

        // The dialog is created before the listener is set so the lambda can dismiss that same
        // instance.
        GroupMessageDialog dialog = builder.create();
        builder.setListListener((selectText, pos) -> { //菜单点击事件监听
            handleMessageAction(finalMessage_content,messageBean, dialog, selectText, pos);
        });
        // Showing a dialog on a finishing or destroyed activity would fail, so the menu is then
        // skipped.
        if (!(isDestroyed() || isFinishing())) {
            dialog.show();
            //更改宽度 setContentView 之后
            try {
                WindowManager.LayoutParams lp = dialog
                        .getWindow().getAttributes();
                // The width is set after show, once the dialog window has its attributes; the
                // value is in pixels.
                lp.width = (int) (400); // 宽度
                dialog.getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*处理菜单交互*/
    private void handleMessageAction(String message_content, TUIMessageBean messageBean, GroupMessageDialog dialog, String selectText, int position) {

        if ("0".equals(selectText)) { //复制消息
            ClipboardUtil.copyText(message_content);
            ToastUtil.show("已复制消息");
        } else if ("1".equals(selectText)) { //删除消息
            List<V2TIMMessage> msg = new ArrayList<>();
            msg.add(messageBean.getV2TIMMessage());
            // The row is removed from the list only after the SDK reports the delete worked; a
            // failure leaves the list unchanged.
            V2TIMManager.getMessageManager().deleteMessages(msg, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    RecyclerView.Adapter adapter = chatView.getMessageLayout().getAdapter();
                    if (adapter instanceof MessageAdapter) {
                        MessageAdapter a = (MessageAdapter) adapter;
                        a.removeItem(a.getMessagePosition(messageBean));
                    }
                }

                @Override
                public void onError(int code, String desc) {
                }
            });

        } else if ("2".equals(selectText)) { //举报
            GeneralUtils.toReport(UserConversationActivity.this,messageBean);
        } else if("3".equals(selectText)) { //撤回

            // Revoke is sent with no callback, so success or failure gives no feedback here.
            V2TIMManager.getMessageManager().revokeMessage(messageBean.getV2TIMMessage(), null);


        } else if ("5".equals(selectText)) { //保存消息
            saveMessageFile(messageBean);

        }else if ("6".equals(selectText)) { //引用消息
            ReplyPreviewBean replyPreviewBean = ChatMessageBuilder.buildReplyPreviewBean(messageBean);
            // Quoting clears the root message id, while replying below keeps it; that is the only
            // difference between the two.
            replyPreviewBean.setMessageRootID(null);
            chatView.getInputLayout().showReplyPreview(replyPreviewBean);
        } else if ("7".equals(selectText)) { //回复消息
            ReplyPreviewBean replyPreviewBean = ChatMessageBuilder.buildReplyPreviewBean(messageBean);
            chatView.getInputLayout().showReplyPreview(replyPreviewBean);
        }
        dialog.dismiss();
    }

    /*保存文件*/
    public final void saveMessageFile(TUIMessageBean messageBean) {
        if(GeneralUtils.applyExternalStoragePower(this,"申请储存空间权限，用于存放下载的文件!", new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                saveMessage(messageBean);
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(UserConversationActivity.this,"需要授权存储空间权限，以存放下载的文件。");
            }
        })){
            saveMessage(messageBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ChatMessageEvent event) {
        if (event == null) {
            return;
        } else if (!event.getMessageBean().isGroup()) {
            showMessageMenu(event.getMessageBean(),true);
        }

    }

    /*保存消息*/
    public final void saveMessage(TUIMessageBean messageBean) {
        if (messageBean instanceof FileMessageBean) { //保存文件
            FileMessageBean fileMessageBean = (FileMessageBean) messageBean;
            // The sender already holds the file locally, so only its path is shown.
            if (fileMessageBean.isSelf()) {
                ToastUtils.showLong("文件路径:" + fileMessageBean.getDataPath());
                return;
            }
            String sourceFile = fileMessageBean.getDataPath();
            // Only the final name part of the sender's file name is used in the target path.
            String savePath = FileUtil.getSavePath(baseFileName(fileMessageBean.getFileName()), 2);
            int status = fileMessageBean.getDownloadStatus();
            // A download status of 6 copies the file from its local data path; any other status
            // fetches a URL and downloads it.
            if (status == 6) {
                if (FileCopyUtil.copyFile(sourceFile, savePath)) {
                    ToastUtils.showLong("已保存到：" + savePath);
                    FileCopyUtil.scanFile(savePath);
                } else {
                    ToastUtils.showLong("文件保存失败!");
                }
            } else {
                fileMessageBean.getUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        // A null URL ends the save with no message.
                        if (url != null) {
                            downloadFile(url, savePath);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtils.showLong("保存失败!");
                    }
                });
            }

        } else if (messageBean instanceof ImageMessageBean) {
            saveImage((ImageMessageBean) messageBean);
        } else if (messageBean instanceof VideoMessageBean) {
            saveVideo((VideoMessageBean) messageBean);
        }
    }

    /**
     * Keeps the text after the last slash or backslash. For example, "a/b\c.pdf" gives max(1, 3) +
     * 1 = 4 and returns "c.pdf"; with no separators max(-1, -1) + 1 = 0 keeps the whole name.
     * Null, empty, "." and ".." become a fixed prefix plus the current millisecond time.
     */
    private static String baseFileName(String name) {
        String base = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return "92waiyu" + System.currentTimeMillis();
        }
        return base;
    }

    /**
     * Prefers a local copy of the full-size image and falls back to the message's data path;
     * without any local path it downloads the first image URL.
     */
    public final void saveImage(ImageMessageBean imageMessageBean) {
        String sourceFile = imageMessageBean.getDataPath();
        String newImgName = "92waiyu" + System.currentTimeMillis();
        String destinFile = FileUtil.getSavePath(newImgName + ".jpg", 0);

        if (sourceFile == null || sourceFile.length() == 0) {
            List<ImageMessageBean.ImageBean> imgBeanList = imageMessageBean.getImageBeanList();
            // With no image entries and no local path there is nothing to save, so it returns
            // quietly.
            if (imgBeanList.isEmpty()) {
                return;
            }
            String imageUrl = imgBeanList.get(0).getUrl();
            if(imageUrl == null) return;
            downloadFile(imageUrl,destinFile);
        } else {
            String originImagePath = TUIChatUtils.getOriginImagePath(imageMessageBean);
            if (originImagePath == null || originImagePath.length() == 0) {
                originImagePath = sourceFile;
            }
            if (FileCopyUtil.copyFile(originImagePath, destinFile)) {
                ToastUtils.showLong("已保存到：" + destinFile);
                FileCopyUtil.scanFile(destinFile);
            } else {
                ToastUtils.showLong("文件保存失败!");
            }
        }

    }

    /**
     * A local video path is copied directly; without one the video URL is fetched and downloaded
     * to the same time-stamped .mp4 target.
     */
    public final void saveVideo(VideoMessageBean videoMessageBean) {
        String sourceFile = videoMessageBean.getVideoPath();
        String newFileName = "92waiyu" + System.currentTimeMillis();
        String destinFile = FileUtil.getSavePath(newFileName + ".mp4", 1);

        if (sourceFile == null || sourceFile.length() == 0) {
            videoMessageBean.getVideoUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String url) {
                    if (url != null) {
                        downloadFile(url, destinFile);
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtils.showLong("保存失败!");
                }
            });
        } else {
            if (FileCopyUtil.copyFile(sourceFile, destinFile)) {
                ToastUtils.showLong("已保存到：" + destinFile);
                FileCopyUtil.scanFile(destinFile);
            } else {
                ToastUtils.showLong("文件保存失败!");
            }
        }
    }

    /**
     * Shared by the file, image and video paths. The final toast and media scan happen only if the
     * callback gets a non-null file; errors are left to MyFileCallBack.
     */
    public final void downloadFile(String url, String destinFile) {
        ToastUtils.showShort("正在保存文件...");
        HttpUtil.downLoadFile(url, destinFile, new MyFileCallBack() {
            @Override
            public void onResponse(File file, int id) {
                super.onResponse(file, id);
                if (file != null) {
                    ToastUtils.showLong("文件已保存到：" + file.getAbsolutePath());
                    // Scanning adds the downloaded file to the media store so it shows in
                    // galleries and file lists.
                    FileCopyUtil.scanFile(file);
                }
            }
        }, getCreateTime());
    }

}
