/*
 * Runs a group chat screen inside a fragment: it binds a ChatView to a GroupChatPresenter built
 * from the group id and name in the fragment arguments, styles the message list, restores any
 * saved draft and turns message and avatar gestures into popup menus. Each menu entry is a map
 * whose "id" string picks the action in the menu listener: copy, delete, report, revoke, save,
 * quote, reply, view profile or mention. Saving branches on the message class, copying a local
 * file when one exists and otherwise asking the SDK for a URL and downloading it through HttpUtil.
 * The lifecycle order matters: onAttach stores the context, onCreate reads the arguments, and
 * onCreateView calls initView then initChat only once.
 */
package com.melnelix.z92waiyu.txIM.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupMemberSelectActivity;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.view.dialog.GroupMessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import event.ChatMessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import track.DubPageTrack;

import util.ArrayUtil;
import util.ClipboardUtil;
import util.FileCopyUtil;
import util.MenuItemUtil;
import util.StringUtils;

/**
 * Public fields are filled at different lifecycle steps (context in onAttach, group values in
 * onCreate, views in onCreateView), so the menu and save methods only work after onCreateView has
 * run and chatView is set.
 */
@DubPageTrack
public class GroupConversationFragment extends BaseFragment{

    // 会话界面
    public ChatView chatView;
    /**
     * Set in onAttach and later cast to Activity before dialogs are shown, so the host must be an
     * Activity or the menu methods throw ClassCastException.
     */
    public Context context;
    /**
     * The value read from the arguments in onCreate is overwritten in initChat by an id derived
     * from groupId, so the argument value only lasts until the view is first built.
     */
    public String conversationId;
    /**
     * Created in initChat; the asynchronous conversation lookup later adds the group @ info list
     * to this same object.
     */
    public GroupInfo groupInfo;
    /**
     * Used as the GroupInfo id, as the source of the conversation id and as the extra passed to
     * the member selector.
     */
    public String groupId;
    public String groupName;


    //根布局
    public View rootView;

    /**
     * Requires rootView to be inflated already, and must run before initChat, which dereferences
     * chatView throughout.
     */
    public final void initView() {
        chatView = (ChatView) rootView.findViewById(R.id.layout_c2c_chat);
    }

    /**
     * Called only from onCreateView while rootView is still null, so each fragment instance builds
     * one presenter and registers its listeners once.
     */
    public final void initChat() {
        chatView.initDefault();

        // 设置群会话基本聊天信息
        groupInfo = new GroupInfo();
        groupInfo.setChatName(groupName);
        groupInfo.setType(V2TIMConversation.V2TIM_GROUP);
        groupInfo.setId(groupId);

        // A fresh presenter gets its listeners initialised, is attached to the view, and is handed
        // the same GroupInfo that the view gets through setChatInfo.
        GroupChatPresenter presenter = new GroupChatPresenter();
        presenter.initListener();
        chatView.setPresenter(presenter);
        presenter.setGroupInfo(groupInfo);
        chatView.setChatInfo(groupInfo);
        chatView.getTitleBar().setVisibility(View.GONE);

        //停用Input中的照相机和视频功能
        InputView inputLayout = chatView.getInputLayout();
        inputLayout.disableCaptureAction(true);
        inputLayout.disableVideoRecordAction(true);

        //聊天界面的修改
        MessageRecyclerView messageLayout = chatView.getMessageLayout();
        messageLayout.setAvatarRadius(50);
        messageLayout.setAvatarSize(new int[]{44, 44});
        //0代表显示，4代表不显示
        messageLayout.setLeftIconVisibility(View.VISIBLE);
        messageLayout.setLeftNameVisibility(View.VISIBLE);
        //不显示右侧的用户名
        messageLayout.setRightNameVisibility(View.INVISIBLE);
        messageLayout.setRightChatContentFontColor(GeneralUtils.getColors( R.color.white));
        messageLayout.setLeftChatContentFontColor(GeneralUtils.getColors( R.color.gray_700));
        messageLayout.setLeftBubble(GeneralUtils.getDrawables( R.drawable.shape_white_radius_16dp));
        messageLayout.setRightBubble(GeneralUtils.getDrawables( R.drawable.shape_new_92homework));
        messageLayout.setChatTimeBubble(GeneralUtils.getDrawables( R.drawable.ic_message_bubble_time));
        messageLayout.setChatTimeFontColor(GeneralUtils.getColors( R.color.white));
        messageLayout.setChatTimeFontSize(12);
        messageLayout.setNameFontSize(13);
        messageLayout.setNameFontColor(GeneralUtils.getColors( R.color.gray_999));

        // Long press and text selection both open the full message menu, a plain avatar tap opens
        // the sender's profile, and an avatar long press opens the user menu.
        messageLayout.setOnItemClickListener(new OnItemClickListener() {
            @Override
            //依据点击的TUIMessageBean做分类
            public void onMessageLongClick(View view, int position, TUIMessageBean message) {
                LogUtil.i("onMessageLongClick");
                // Messages of type 2 get no menu at all, whether long-pressed or text-selected.
                if (message.getMsgType() != 2) {
                    //点击群聊中的消息，弹出一个弹出框
                    showMessageMenu(message, false);
                }
            }

            @Override
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                //消息类型（普通消息、撤回的消息等）
                int msgType = messageInfo.getMsgType();
                // Only type 1 restores anything; its text is read from the underlying V2TIMMessage
                // text element and appended to whatever is already typed in the input.
                if (msgType == 1) {
                    chatView.getInputLayout().appendText(messageInfo.getV2TIMMessage().getTextElem().getText());
                }
            }

            @Override
            public void onTextSelected(View view, int position, TUIMessageBean messageInfo) {
                LogUtil.i("onTextSelected");
                if (messageInfo.getMsgType() != 2) {
                    showMessageMenu(messageInfo, false);
                }
            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageInfo) {
                LogUtil.i("onUserIconClick" + "：" + messageInfo.getSender());
                // The second argument is the current user's id from SettingUtil, so the profile
                // screen gets both the viewed user and the viewer.
                OtherPeopleHomePageActivity.start(context, messageInfo.getSender(), SettingUtil.getUserId());
            }

            @Override
            public void onUserIconLongClick(View view, int position, TUIMessageBean messageInfo) {
                // Long-pressing your own avatar does nothing, so the user menu, and its @ option,
                // is only offered for other senders.
                if (messageInfo.isSelf()) {
                    return;
                }
                showUserMenu(messageInfo);
            }

            @Override
            public void onMessageClick(View view, int position, TUIMessageBean messageBean) {
                LogUtil.i("onMessageClick");
            }
        });


        //群成员选择窗口的弹出
        chatView.getInputLayout().setStartActivityListener(this::openMemberSelect);

        // The true flag marks the id as a group id; when the resulting id is empty, no draft or @
        // info is restored.
        conversationId = TUIChatUtils.getConversationIdByUserId(groupId, true);
        if (!TextUtils.isEmpty(conversationId)) {
            //获取对应的会话
            V2TIMManager.getConversationManager().getConversation(conversationId, new V2TIMValueCallback<V2TIMConversation>() {
                @Override
                public void onSuccess(V2TIMConversation v2TIMConversation) {
                    // A draft is restored only when its text is non-empty, but the @ info list is
                    // copied onto groupInfo in every successful lookup.
                    if (!StringUtils.isEmpty(v2TIMConversation.getDraftText())) {
                        DraftInfo draftInfo = new DraftInfo();
                        draftInfo.setDraftText(v2TIMConversation.getDraftText());
                        draftInfo.setDraftTime(v2TIMConversation.getDraftTimestamp());
                        chatView.getInputLayout().setDraftInfo(draftInfo);
                    }
                    if (groupInfo != null)
                        groupInfo.setAtInfoList(v2TIMConversation.getGroupAtInfoList());
                }

                // A failed lookup is ignored, so the input simply starts without a draft.
                @Override
                public void onError(int code, String desc) {

                }
            });
        }
    }

    private void openMemberSelect() {
        Intent intent = new Intent(context, GroupMemberSelectActivity.class);
        intent.putExtra("groupId", groupId);
        // Request code 1 is the one onActivityResult checks for when the selector returns.
        startActivityForResult(intent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 answered with result code 3 is handled; the intent's extras are read
        // without a null check on data.
        if (requestCode == 1 && resultCode == 3) {
            //从@选人界面获取到选择的ID
            String selectId = data.getStringExtra("user_id_select");
            String selectNameCard = data.getStringExtra("user_namecard_select");
            InputView inputLayout = chatView.getInputLayout();
            //更改input
            inputLayout.updateInputText(ArrayUtil.toList(selectNameCard), ArrayUtil.toList(selectId));
        }
    }


    /**
     * Worked example: an own type-1 message sent 10 seconds ago with showReportAndDeleteOnly false
     * gives copy, delete, quote, reply, report, revoke (ids 0, 1, 6, 7, 2, 3), while a type-3
     * message gives delete, save, quote, reply, report. With the flag true, only delete and report
     * are added, but the revoke check below still runs, so a recent own message also gets revoke.
     */
    public final void showMessageMenu(TUIMessageBean message, boolean showReportAndDeleteOnly) {
        int msgType = message.getMsgType();
        List<Map<String, String>> menuDataList = new ArrayList<>();

        if (showReportAndDeleteOnly) {
            menuDataList.add(MenuItemUtil.create(new Pair("content", "删除消息"), new Pair("id", "1")));
            menuDataList.add(MenuItemUtil.create(new Pair("content", "举报"), new Pair("id", "2")));
        } else {
            // Types 3, 5 and 6 swap the copy entry for a save-file entry (id 5), which leads to
            // requestSaveFile.
            if (msgType != 6 && msgType != 3 && msgType != 5) {
                menuDataList.add(MenuItemUtil.create(new Pair("content", "复制消息"), new Pair("id", "0")));
            }
            menuDataList.add(MenuItemUtil.create(new Pair("content", "删除消息"), new Pair<>("id", "1")));
            if (msgType == 6 || msgType == 3 || msgType == 5) {
                menuDataList.add(MenuItemUtil.create(new Pair<>("content", "保存文件"), new Pair<>("id", "5")));
            }
            menuDataList.add(MenuItemUtil.create(new Pair<>("content", "引用消息"), new Pair<>("id", "6")));
            menuDataList.add(MenuItemUtil.create(new Pair<>("content", "回复消息"), new Pair<>("id", "7")));
            menuDataList.add(MenuItemUtil.create(new Pair<>("content", "举报"), new Pair<>("id", "2")));
        }
        // Both values are in seconds; for example, now = 1000 and message time = 985 give 15,
        // which is under 30, so revoke is offered when isSelf is also true.
        long currentTime = new Date().getTime() / 1000;
        long check_times = currentTime - message.getMessageTime();
        //消息在30s内，且为发出者，可以撤回
        if ((check_times < 30) && message.isSelf()) {
            menuDataList.add(MenuItemUtil.create(new Pair<>("content", "撤回"), new Pair<>("id", "3")));
        }

        GroupMessageDialog.Builder builder = new GroupMessageDialog.Builder(context);

        // The list was created as an ArrayList, so this raw cast always holds.
        builder.setListData((ArrayList) menuDataList);
        final GroupMessageDialog menuDialog = builder.create();

        String selectContent = "";
        // Only type 1 supplies text to copy; for every other type the copied content stays the
        // initial value.
        if (message.getMsgType() == 1) {
            selectContent = message.getV2TIMMessage().getTextElem().getText();
        }
        //这里进行了消息弹出框和子项点击事件的监听
        String finalSelectContent = selectContent;
        // Dispatches on the id string stored in the chosen menu entry; every branch falls through
        // to dismissing the dialog.
        builder.setListListener((id, position) -> {
            TUIMessageBean msg = message;
            GroupMessageDialog dialog = menuDialog;
            String content = finalSelectContent;
            String key = id;

            if ("0".equals(key)) {
                //复制消息到剪贴板
                ClipboardUtil.copyText(content);
                ToastUtil.show("已复制消息");
            } else if ("1".equals(key)) {
                //待删除的消息数组
                List<V2TIMMessage> msgDeleting = new ArrayList<V2TIMMessage>();
                //将选中好的消息加入到待删除数组
                msgDeleting.add(msg.getV2TIMMessage());
                //调用SDK接口删除消息，成功后从adapter中移除
                V2TIMManager.getMessageManager().deleteMessages(msgDeleting, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        RecyclerView.Adapter adapter = chatView.getMessageLayout().getAdapter();
                        if (adapter instanceof MessageAdapter) {
                            MessageAdapter messageAdapter = (MessageAdapter) adapter;
                            //要删除的消息的位置
                            int messagePosition = messageAdapter.getMessagePosition(msg);
                            //从数组中删除消息
                            messageAdapter.removeItem(messagePosition);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {

                    }
                });
            } else if ("2".equals(key)) {
                GeneralUtils.toReport(getContext(), msg);
            } else if ("3".equals(key)) {
                //call the recall message function provided by TUIC
                V2TIMManager.getMessageManager().revokeMessage(msg.getV2TIMMessage(), null);
            } else if ("5".equals(key)) {
                requestSaveFile(msg);
            } else if ("6".equals(key)) {
                // Quote (id 6) clears the reply root id, while reply (id 7) keeps the preview
                // exactly as ChatMessageBuilder built it.
                ReplyPreviewBean replyPreviewBean = ChatMessageBuilder.buildReplyPreviewBean(msg);
                replyPreviewBean.setMessageRootID(null);
                chatView.getInputLayout().showReplyPreview(replyPreviewBean);
            } else if ("7".equals(key)) {
                ReplyPreviewBean replyPreviewBean = ChatMessageBuilder.buildReplyPreviewBean(msg);
                chatView.getInputLayout().showReplyPreview(replyPreviewBean);
            }
            dialog.dismiss();
        });
        //判断当前的activity是否被销毁或者是否要进行销毁，这个activity指的活动
        if (!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
            menuDialog.show();
            try {
                WindowManager.LayoutParams params = menuDialog.getWindow().getAttributes();
                // WindowManager.LayoutParams.width is in pixels, so the menu is 400 px wide
                // whatever the screen density.
                params.width = 400;
                menuDialog.getWindow().setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public final void showUserMenu(TUIMessageBean messageInfo) {
        List<Map<String, String>> menuDataList = new ArrayList<>();
        menuDataList.add(MenuItemUtil.create(new Pair<>("content", "查看资料"), new Pair("id", "1")));
        menuDataList.add(MenuItemUtil.create(new Pair<>("content", "@TA"), new Pair<>("id", "2")));
        GroupMessageDialog.Builder builder = new GroupMessageDialog.Builder(context);
        builder.setListData((ArrayList) menuDataList);
        final GroupMessageDialog menuDialog = builder.create();
        //显示名优先取群名片，其次昵称，最后用户ID
        String id = "";
        if (!TextUtils.isEmpty(messageInfo.getNameCard())) {
            id = messageInfo.getNameCard();
        } else if (!TextUtils.isEmpty(messageInfo.getNickName())) {
            id = messageInfo.getNickName();
        } else {
            id = messageInfo.getSender();
        }

        String finalId = id;
        // For id 2, appendAtText runs before the mention is recorded, unlike the member-select
        // result in onActivityResult, which only calls updateInputText.
        builder.setListListener((itemId, position) -> {

            TUIMessageBean info = messageInfo;
            String user = finalId;
            GroupMessageDialog dialog = menuDialog;
            String key = itemId;

            if ("1".equals(key)) {
                OtherPeopleHomePageActivity.start(context, info.getSender(), SettingUtil.getUserId());
            } else if ("2".equals(key)) {
                //在输入框中插入@并记录被@的用户
                chatView.getInputLayout().appendAtText();
                // The display name chosen above and the sender id are passed as matching
                // one-element lists.
                chatView.getInputLayout().updateInputText(ArrayUtil.toList(user), ArrayUtil.toList(info.getSender()));
            }
            dialog.dismiss();
        });
        if (!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
            menuDialog.show();
            try {
                WindowManager.LayoutParams params = menuDialog.getWindow().getAttributes();
                params.width = 400;
                menuDialog.getWindow().setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If applyExternalStoragePower returns true, the file is saved at once; otherwise saving waits
     * for onGranted, and a denial shows an explanation dialog instead.
     */
    public final void requestSaveFile(TUIMessageBean messageBean) {
        if (GeneralUtils.applyExternalStoragePower(getActivity(), "申请储存空间权限，用于存放下载的文件!",
                new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(getActivity(), "需要授权存储空间权限，以存放下载的文件。");
                    }

                    @Override
                    public void onGranted() {
                        saveMessageFile(messageBean);
                    }
                })) {
            saveMessageFile(messageBean);
        }
    }

    /**
     * The download runs asynchronously under this fragment's getCurrTag tag; only a non-null
     * result file is announced and passed to scanFile.
     */
    public final void downloadFile(String url, String savePath) {
        ToastUtils.showShort("正在保存文件...");
        HttpUtil.downLoadFile(url, savePath, new MyFileCallBack() {
            @Override
            public void onResponse(File response, int id) {
                super.onResponse(response, id);
                if (response != null) {
                    ToastUtils.showLong("文件已保存到：" + response.getAbsolutePath());
                    FileCopyUtil.scanFile(response);
                }
            }
        }, getCurrTag());
    }

    /**
     * Other message classes fall through every branch and nothing is saved. An own file message is
     * not copied at all; only its local path is shown.
     */
    public final void saveMessageFile(TUIMessageBean message) {
        boolean isSuccessful ;

        if (message instanceof FileMessageBean) {

            FileMessageBean fileMessage = (FileMessageBean) message;
            if (fileMessage.isSelf()) {
                ToastUtils.showLong("文件路径:" + fileMessage.getDataPath());
                return;
            }
            String sourcePath = fileMessage.getDataPath();
            // The file name is stripped of any directory part by toLocalFileName before
            // getSavePath builds the destination.
            String destPath = FileUtil.getSavePath(toLocalFileName(fileMessage.getFileName()), 2);
            // Status 6 takes the local-copy path from getDataPath; any other status asks the SDK
            // for a URL and downloads instead.
            if (fileMessage.getDownloadStatus() == 6) {
                isSuccessful = FileCopyUtil.copyFile(sourcePath, destPath);
                if (isSuccessful) {
                    ToastUtils.showLong("已保存到：" + destPath);
                    FileCopyUtil.scanFile(destPath);
                } else {
                    ToastUtils.showLong("文件保存失败!");
                }
            } else {
                fileMessage.getUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // A null URL ends silently, with no toast after the "saving" step.
                        if (s != null) {
                            downloadFile(s, destPath);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtils.showLong("保存失败!");
                    }
                });
            }

        } else if (message instanceof ImageMessageBean) {
            saveImage((ImageMessageBean) message);
        } else if (message instanceof VideoMessageBean) {
            VideoMessageBean videoMessageBean = (VideoMessageBean) message;
            saveVideo(videoMessageBean);
        }
    }

    /**
     * Keeps only the last path segment, so "a/b/report.pdf" becomes "report.pdf". Empty, "." or
     * ".." names are replaced by the prefix plus the current millisecond time, and null is
     * returned unchanged.
     */
    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        String baseName = new File(name).getName();
        if (baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
            return "92waiyu" + System.currentTimeMillis();
        }
        return baseName;
    }

    /**
     * The destination is always a new .jpg named from the current time in milliseconds. With no
     * local data path, the first image bean's URL is downloaded; otherwise the original-image path
     * is preferred over the data path for the copy.
     */
    public final void saveImage(ImageMessageBean imageMessageBean) {
        String path = imageMessageBean.getDataPath();
        boolean isSuccessful ;
        String fileName = "92waiyu" + System.currentTimeMillis();
        String destinationPath = FileUtil.getSavePath(fileName + ".jpg", 0);
        if (path == null || path.length() == 0) {
            //本地没有图片时，下载第一张图片
            List<ImageMessageBean.ImageBean> imgs = imageMessageBean.getImageBeanList();
            // An empty image list or a null URL returns without any message to the user.
            if (imgs.isEmpty()) {
                return;
            }
            String url = imgs.get(0).getUrl();
            if (url == null) {
                return;
            }
            downloadFile(url, destinationPath);
            return;
        }

        path = TUIChatUtils.getOriginImagePath(imageMessageBean);
        if(path != null && path.length() != 0) {
            isSuccessful = FileCopyUtil.copyFile(path, destinationPath);
        } else {
            isSuccessful = FileCopyUtil.copyFile(imageMessageBean.getDataPath(), destinationPath);
        }

        if (isSuccessful) {
            ToastUtils.showLong("已保存到：" + destinationPath);
            FileCopyUtil.scanFile(destinationPath);
        } else {
            ToastUtils.showLong("文件保存失败!");
        }
    }

    /**
     * Copies the local video file when getVideoPath is non-empty; otherwise it fetches the video
     * URL from the SDK and downloads to the same time-stamped .mp4 path.
     */
    public final void saveVideo(VideoMessageBean videoMessageBean) {
        boolean isSuccessful ;
        String path = videoMessageBean.getVideoPath();
        String fileName = "92waiyu" + System.currentTimeMillis();
        String destinationPath = FileUtil.getSavePath(fileName + ".mp4", 1);

        if (path == null || path.length() == 0) {
            videoMessageBean.getVideoUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (s != null) {
                        downloadFile(s, destinationPath);
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtils.showLong("保存失败!");
                }
            });
            return;
        }

        isSuccessful = FileCopyUtil.copyFile(path, destinationPath);
        if (isSuccessful) {
            ToastUtils.showLong("已保存到：" + destinationPath);
            FileCopyUtil.scanFile(destinationPath);
        } else {
            ToastUtils.showLong("文件保存失败!");
        }
    }

    /**
     * The bundle keys must match the ones onCreate reads, including the capitalised
     * "conversationID".
     */
    public static GroupConversationFragment newInstance(String groupId, String groupName, String conversationId) {
        GroupConversationFragment groupC2CFragment = new GroupConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        bundle.putString("conversationID", conversationId);
        groupC2CFragment.setArguments(bundle);
        return groupC2CFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Without arguments the three fields stay null, and initChat then builds a GroupInfo with a
     * null name and id.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.groupId = getArguments().getString("groupId");
            this.groupName = getArguments().getString("groupName");
            this.conversationId = getArguments().getString("conversationID");
        }
    }


    /**
     * Because the inflated view is kept in rootView, a later onCreateView returns the same view
     * without re-running initChat, so the presenter and listeners survive view recreation.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //保存上次的布局
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_c2c_chat, container, false);
            //初始化root布局上的ChatView控件
            initView();
            initChat();
        }

        return rootView;
    }

    /**
     * exitChat is tied to fragment destruction rather than view destruction, consistent with
     * rootView being reused across view rebuilds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatView != null) {
            chatView.exitChat();
        }
    }

    /**
     * Saves the current input as a draft and tells the presenter the chat is hidden; onResume sets
     * the flag back to true.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (chatView != null) {
            if (chatView.getInputLayout() != null) {
                chatView.getInputLayout().setDraft();
            }

            if (chatView != null && chatView.getPresenter() != null) {
                chatView.getPresenter().setChatFragmentShow(false);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatView != null && chatView.getPresenter() != null) {
            chatView.getPresenter().setChatFragmentShow(true);
        }
    }

    /**
     * EventBus delivers this on the main thread; only group messages open the menu, in its reduced
     * delete-and-report form, plus revoke when the revoke check passes. event.getMessage() is used
     * without a null check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ChatMessageEvent event) {

        if (event != null) {
            //群消息事件，弹出仅含删除和举报的菜单
            if (event.getMessage().isGroup()) {
                showMessageMenu(event.getMessage(), true);
            }
        }
    }

}
