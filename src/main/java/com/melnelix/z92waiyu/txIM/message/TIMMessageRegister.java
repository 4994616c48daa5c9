/*
 * Links each custom message id to the bean class that parses its data and the holder class that
 * draws it, with one ChatMessageBuilder.registerCustomMessage call per id. There are twenty ids:
 * seven share messages, then thirteen notices, each with the "app:" prefix. An id string here has
 * to match, character for character, the id the message JSON carries. When a bean's parsed keys or
 * getters change, the holder registered beside it is the code that reads them.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMAddAttentionMessageItemHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMAddCommentOrPraiseMessageItemHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMAddGroupMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMAddGroupTaskCompleteMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMAddGroupTaskMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMAddMusicAuditApproveMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMCompetitionJuryInviteMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMDubInvitationToCommentHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMDubJoinNotifyMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMDynamicInformMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMGroupNotifyMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMResultDynamicInformMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMShareDubJoinMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMShareDubVideoMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMShareDubViewHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMShareDynamicMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMShareGroupMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMShareMusicMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMShareUserMessageHolder;
import com.melnelix.z92waiyu.txIM.viewHolder.TIMSystemTextMessageHolder;

/**
 * 自定义消息注册：消息JSON里的 businessId(没有时为 sysMsgTypeIden) 对应的消息Bean和显示它的ViewHolder
 */
public class TIMMessageRegister {

    /**
     * 应用启动时调用一次。分享消息的id与 TIMSendMessageUtils 发送时写入的一致，其余为服务端下发的通知消息
     */
    public static void registerCustomMessages() {
        //分享
        ChatMessageBuilder.registerCustomMessage("app:ImShareDubMessage", TIMShareDubMessageBean.class, TIMShareDubViewHolder.class);
        // TIMShareDubVideoMessageBean parses videoId, videoName and videoPhoto.
        ChatMessageBuilder.registerCustomMessage("app:ImShareDubVideoMessage", TIMShareDubVideoMessageBean.class, TIMShareDubVideoMessageHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImShareDubJoin", TIMShareDubJoinMessageBean.class, TIMShareDubJoinMessageHolder.class);
        // TIMShareUserMessageBean parses six keys and gives sex the default "1"; its getUserId
        // returns the shared user's id.
        ChatMessageBuilder.registerCustomMessage("app:ImShareUserInfo", TIMShareUserMessageBean.class, TIMShareUserMessageHolder.class);
        // TIMShareDynamicMessageBean parses dynamicId, dynamicName, dynamicPhoto, userName and
        // userPhoto.
        ChatMessageBuilder.registerCustomMessage("app:ImShareDynamic", TIMShareDynamicMessageBean.class, TIMShareDynamicMessageHolder.class);
        // TIMShareGroupMessageBean parses groupId, groupName, groupPath, groupType and userName;
        // its getGroupId returns the shared group's id.
        ChatMessageBuilder.registerCustomMessage("app:ImShareGroupMessage", TIMShareGroupMessageBean.class, TIMShareGroupMessageHolder.class);
        // TIMShareMusicMessageBean parses seven keys: the music's id, name, singer, nationality
        // and cover, plus the sharer's name and photo.
        ChatMessageBuilder.registerCustomMessage("app:ImShareMusic", TIMShareMusicMessageBean.class, TIMShareMusicMessageHolder.class);
        //通知
        ChatMessageBuilder.registerCustomMessage("app:ImAddAttention", TIMAddAttentionMessageBean.class, TIMAddAttentionMessageItemHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImAddCommentOrPraise", TIMAddCommentOrPraiseMessageBean.class, TIMAddCommentOrPraiseMessageItemHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImAddGroup", TIMAddGroupMessageBean.class, TIMAddGroupMessageHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImAddGroupTask", TIMAddGroupTaskMessageBean.class, TIMAddGroupTaskMessageHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImAddGroupTaskComplete", TIMAddGroupTaskCompleteMessageBean.class, TIMAddGroupTaskCompleteMessageHolder.class);
        // Bean and holder prefixes differ here, TIMMusicAudit against TIMAddMusicAudit, so search
        // for both names when tracing this notice; the bean parses createTime as a long, plus
        // musicId and title.
        ChatMessageBuilder.registerCustomMessage("app:ImMusicAuditApprove", TIMMusicAuditApproveMessageBean.class, TIMAddMusicAuditApproveMessageHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImCompetitionJuryInvite", TIMCompetitionJuryInviteMessageBean.class, TIMCompetitionJuryInviteMessageHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImDubInvitationToComment", TIMDubInvitationToCommentMessageBean.class, TIMDubInvitationToCommentHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImDubJoinNotify", TIMDubJoinNotifyMessageBean.class, TIMDubJoinNotifyMessageHolder.class);
        // ImDynamicInform and ImResultDynamicInform are separate ids: the first bean carries
        // result and title, and the second adds desc and userName.
        ChatMessageBuilder.registerCustomMessage("app:ImDynamicInform", TIMDynamicInformMessageBean.class, TIMDynamicInformMessageHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImResultDynamicInform", TIMResultDynamicInformMessageBean.class, TIMResultDynamicInformMessageHolder.class);
        ChatMessageBuilder.registerCustomMessage("app:ImGroupNotify", TIMGroupNotifyMessageBean.class, TIMGroupNotifyMessageHolder.class);
        // TIMSystemTextMessageBean parses only iden and type, each given "" as the default.
        ChatMessageBuilder.registerCustomMessage("app:ImSystemText", TIMSystemTextMessageBean.class, TIMSystemTextMessageHolder.class);
    }
}
