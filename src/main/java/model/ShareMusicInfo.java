package model;

import com.melnelix.z92waiyu.txIM.message.TIMShareMusicMessageBean;

/**
 * 分享到聊天的音乐卡片内容：MusicMainActivity 填写，TIMSendMessageUtils.getShareMusicMessage 读出。
 * 分享者头像既是 headPicture 也是卡片的 userPhoto。
 */
public class ShareMusicInfo extends TIMShareMusicMessageBean {

    public void setHeadPicture(String headPicture) {
        setUserPhoto(headPicture);
    }
}
