/*
 * Builds JSON payloads for custom IM share messages with Gson, and sends such payloads through the
 * Tencent IM message manager to one user or to one group. The getShare* builders return JSON
 * strings that the string-taking sendMessage and sendShareCallback accept, while the model
 * overload builds and sends in one step. Every sender keeps the calling context only weakly, shows
 * a toast for the outcome, and on success finishes that context if it is an Activity. The music
 * sender also posts a forward-count update after a successful send. The second long-click handler
 * forwards a chat message to the event bus.
 */
package com.melnelix.z92waiyu.txIM.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuisearch.bean.MessageInfo;
import com.melnelix.z92waiyu.show.model.DubShareModel;
import com.melnelix.z92waiyu.show.model.SimpleUserInfo;
import com.melnelix.z92waiyu.txIM.message.BaseTIMMessageBean;
import com.melnelix.z92waiyu.txIM.message.TIMShareDubJoinMessageBean;
import com.melnelix.z92waiyu.txIM.message.TIMShareDubMessageBean;
import com.melnelix.z92waiyu.txIM.message.TIMShareDubVideoMessageBean;
import com.melnelix.z92waiyu.txIM.message.TIMShareDynamicMessageBean;
import com.melnelix.z92waiyu.txIM.message.TIMShareGroupMessageBean;
import com.melnelix.z92waiyu.txIM.message.TIMShareMusicMessageBean;
import com.melnelix.z92waiyu.txIM.message.TIMShareUserMessageBean;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import model.ShareMusicInfo;

import event.ChatMessageEvent;

import api.ApiResponse;

/**
 * 分享功能：通过发送自定义消息分享的工具类
 */
public class TIMSendMessageUtils {

    //消息长按监听，未做处理
    public static void TIMMessageLongClickListener(Context dialogContext, MessageInfo messageInfo, int position) {
    }


    /**
     * 发送分享消息
     */
    public static void sendMessage(Context dialogContext, @Nullable String json, boolean isGroup, String id) {


        // A null or empty payload returns at once, so no send, toast or finish happens.
        if (TextUtils.isEmpty(json)) return;

        // A weak reference keeps the pending callback from holding the dialog's context alive; if
        // it has been collected by onSuccess, nothing is finished.
        WeakReference<Context> weakReference = new WeakReference<>(dialogContext);

        // The JSON string's bytes, in the platform default charset, become the custom message
        // body.
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(json.getBytes());

        // isGroup decides which slot id fills: isGroup=false with id "123" sends to user 123 with
        // a null group, and true sends to group 123 with a null receiver. The priority argument is
        // 2 here and 0 in the other two senders; onlineUserOnly is false and no offline push info
        // is given.
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, isGroup?null:id, isGroup?id:null, 2, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onError(int code, String desc) {
                // On failure the context stays open, so the user can try the share again.
                LogUtil.e("sendTipsMessage fail:" + code + "=" + desc);
                ToastUtil.showToast("分享失败，请重试~");
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // The share screen is closed only after the server confirms the send.
                ToastUtil.showToast("分享成功");
                Context context = weakReference.get();
                if(context instanceof Activity){
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }

        });

    }


    /**
     * 音乐分享
     */
    public static void sendShareCallback(Context dialogContext, @Nullable String json, boolean isGroup, String id, String musicId) {


        // The same empty-payload guard applies: nothing is sent or reported.
        if (TextUtils.isEmpty(json)) return;

        WeakReference<Context> weakReference = new WeakReference<>(dialogContext);
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(json.getBytes());

        // Routing matches sendMessage, but with priority 0.
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, isGroup?null:id, isGroup?id:null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.e("sendTipsMessage fail:" + code + "=" + desc);
                ToastUtil.showToast("分享失败，请重试~");
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {

                // The forward-count report runs before the toast and finish, and any exception
                // from building or posting it is caught and printed. The user therefore still sees
                // the share as successful.
                try {
                    //音乐被分享之后
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
                    // musicId is reported as given by the caller; it is not read from the JSON
                    // payload.
                    apiResponse.put("musicId", musicId);
                    HttpUtil.sendPostEncode(apiResponse.toJson(), "https://api.app.example/api/app/music/updateForwardCount", null, 88, -1L);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ToastUtil.showToast("分享成功");
                Context context = weakReference.get();
                if(context instanceof Activity){
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }

        });

    }

    /**
     * This overload builds the dub bean from the model with a fixed type tag and sends it
     * directly. It sets no content text, whereas getShareDubMessage does.
     */
    public static void sendMessage(Context dialogContext, @Nullable DubShareModel dubShareModel,boolean isGroup,String id) {

        // A null model returns without sending anything.
        if(dubShareModel == null) return;

        // As in the other senders, this reference lets onSuccess finish the Activity only if it
        // still exists.
        WeakReference<Context> weakReference = new WeakReference<>(dialogContext);
        TIMShareDubMessageBean messageBean = new TIMShareDubMessageBean(
                "app:ImShareDubMessage",
                dubShareModel.getDubId(),
                dubShareModel.getVideoName(),
                dubShareModel.getUserName(),
                dubShareModel.getHeadPicture(),
                dubShareModel.getCoverPath()
        );
        String json = new Gson().toJson(messageBean);
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(json.getBytes());
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, isGroup?null:id, isGroup?id:null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.e("sendTipsMessage fail:" + code + "=" + desc);
                ToastUtil.showToast("分享失败，请重试~");
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                ToastUtil.showToast("分享成功");
                Context context = weakReference.get();
                if(context instanceof Activity){
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });

    }

    /**
     * This builds the same bean as the model overload and adds the display text; pass its result
     * to the string sendMessage.
     */
    public static String getShareDubMessage(String dubId,String videoName,String userName,String userPhoto,String coverPath) {
        BaseTIMMessageBean messageBean = new TIMShareDubMessageBean("app:ImShareDubMessage",dubId,videoName,userName,userPhoto,coverPath);
        messageBean.setContent("[配音作品]");
        return new Gson().toJson(messageBean);
    }

    public static String getShareDubVideoMessage(String videoID, String videoName, String videoPhoto) {
        TIMShareDubVideoMessageBean messageBean = new TIMShareDubVideoMessageBean();
        // The builders set sysMsgTypeIden and businessID to the same tag string.
        messageBean.setSysMsgTypeIden("app:ImShareDubVideoMessage");
        messageBean.setBusinessID("app:ImShareDubVideoMessage");
        messageBean.setContent("[外语配音]");
        messageBean.setVideoId(videoID);
        messageBean.setVideoName(videoName);
        messageBean.setVideoPhoto(videoPhoto);
        return new Gson().toJson(messageBean);
    }

    public static String getShareDubJoinMessage(Map<String, Object> map) {
        // The bean receives a copy of the map, so later changes to the caller's map do not reach
        // it.
        TIMShareDubJoinMessageBean messageBean = new TIMShareDubJoinMessageBean(new HashMap<>(map));
        messageBean.setContent("[待合配作品]");
        messageBean.setSysMsgTypeIden("app:ImShareDubJoin");
        messageBean.setBusinessID("app:ImShareDubJoin");
        // Fallback example: if the bean's userName is empty and the map holds sponsorUserName
        // "abc", the name becomes "abc"; if the key is absent or null, it becomes "".
        if(TextUtils.isEmpty(messageBean.getUserName())){
            Object object = map.get("sponsorUserName");
            messageBean.setUserName(object == null?"":object.toString());
        }
        return new Gson().toJson(messageBean);
    }

    /**
     * userInfo must be non-null, since its getters are called directly; its fields are copied
     * unchanged.
     */
    public static String getShareUserMessage(SimpleUserInfo userInfo) {
        TIMShareUserMessageBean messageBean = new TIMShareUserMessageBean();
        messageBean.setContent("[用户名片]");
        messageBean.setSysMsgTypeIden("app:ImShareUserInfo");
        messageBean.setBusinessID("app:ImShareUserInfo");
        messageBean.setUserId(userInfo.getUserId());
        messageBean.setUserName(userInfo.getUserName());
        messageBean.setSignature(userInfo.getSignature());
        messageBean.setUserPhoto(userInfo.getUserPhoto());
        messageBean.setLevelIcon(userInfo.getLevelIcon());
        messageBean.setSex(userInfo.getSex());
        return new Gson().toJson(messageBean);
    }

    public static String getShareDynamicMessage(String dynamicId, String dynamicName, String userName, String userPhoto, String dynamicPhoto) {
        TIMShareDynamicMessageBean messageBean = new TIMShareDynamicMessageBean();
        messageBean.setContent("[动态分享]");
        messageBean.setSysMsgTypeIden("app:ImShareDynamic");
        messageBean.setBusinessID("app:ImShareDynamic");
        messageBean.setDynamicId(dynamicId);
        messageBean.setDynamicName(dynamicName);
        messageBean.setDynamicPhoto(dynamicPhoto);
        messageBean.setUserName(userName);
        messageBean.setUserPhoto(userPhoto);
        return new Gson().toJson(messageBean);
    }

    public static String getShareGroupMessage(String groupID, String groupName, String groupType, String groupPhoto) {
        // Here the content text goes into the constructor as the first argument. groupPhoto is
        // passed before groupType, which is the reverse of this method's parameter order.
        BaseTIMMessageBean messageBean = new TIMShareGroupMessageBean("[群组名片]",groupID,groupName,groupPhoto,groupType);
        messageBean.setSysMsgTypeIden("app:ImShareGroupMessage");
        messageBean.setBusinessID("app:ImShareGroupMessage");
        return new Gson().toJson(messageBean);
    }

    /**
     * 音乐分享消息
     */
    public static String getShareMusicMessage(ShareMusicInfo musicShareModel) {
        // musicShareModel must be non-null; each of its fields is copied unchanged into the bean.
        TIMShareMusicMessageBean shareUserMessageBean = new TIMShareMusicMessageBean();
        shareUserMessageBean.setContent("[音乐分享]");
        shareUserMessageBean.setSysMsgTypeIden("app:ImShareMusic");
        shareUserMessageBean.setBusinessID("app:ImShareMusic");
        shareUserMessageBean.setMusicId(musicShareModel.getMusicId());
        shareUserMessageBean.setMusicName(musicShareModel.getMusicName());
        shareUserMessageBean.setSingerName(musicShareModel.getSingerName());
        shareUserMessageBean.setCoverPath(musicShareModel.getCoverPath());
        shareUserMessageBean.setUserName(musicShareModel.getUserName());
        shareUserMessageBean.setUserPhoto(musicShareModel.getUserPhoto());
        shareUserMessageBean.setNationality(musicShareModel.getNationality());
        return new Gson().toJson(shareUserMessageBean);
    }



    public static void TIMMessageLongClickListener2(Context dialogContext, TUIMessageBean messageInfo, int position) {
        // The event is posted only when both the context and the message are non-null. The context
        // is not used beyond this check.
        if (dialogContext == null) return;
        if (messageInfo == null) return;
        // position travels with the message, so the receiver knows which list item was pressed.
        EventBusUtils.sendEvent(new ChatMessageEvent(messageInfo, position));
    }


}
