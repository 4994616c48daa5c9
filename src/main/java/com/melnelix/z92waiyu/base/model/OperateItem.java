package com.melnelix.z92waiyu.base.model;

import androidx.annotation.IdRes;

/**
 *
 * 描述：操作选择实体 content:选项内容 imgPath:选项图标 id:选项id
 */
public class OperateItem {
    private String content;
    @IdRes
    private int imgPath;
    private int id;

    /*----------------------------------------选择项类别----------------------------------------*/
    /*分享私聊*/
    public static final int SHARE_PRIVATE = 0x0001;
    /*分享群聊*/
    public static final int SHARE_GROUP = 0x0002;
    /*分享微信好友*/
    public static final int SHARE_WECHAT = 0x0003;
    /*分享微信朋友圈*/
    public static final int SHARE_WECHAT_MOMENT = 0x0004;
    /*分享QQ*/
    public static final int SHARE_QQ = 0x0005;
    /*复制链接*/
    public static final int SHARE_COPY_URL = 0x0006;

    /*动态列表操作项*/
    public static final int TYPE_DYNAMIC_LIST = 0x0000;
    /*动态详情操作项*/
    public static final int TYPE_DYNAMIC_DETAIL = 0x0001;
    /*推荐分享类型*/
    public static final int TYPE_SHARE_RECOMMEND = 0x0002;
    /*分享音色类型*/
    public static final int TYPE_SHARE_TIMBRE = 0x0003;

    /*动态录制(语音)*/
    public static final int DYNAMIC_RECORD = 0x000A;
    /*动态举报*/
    public static final int DYNAMIC_REPORT = 0x000B;
    /*动态删除*/
    public static final int DYNAMIC_DEL = 0x000C;
    /*分享动态*/
    public static final int SHARE_DYNAMIC = 0x000D;

    /*----------------------------------------构造方法----------------------------------------*/

    /**
     * 描述：Bean构造方法
     * @param content 选项内容
     * @param imgPath 选项图标
     * @param id      选项id
     */
    public OperateItem(String content, int imgPath,int id) {
        this.content = content;
        this.imgPath = imgPath;
        this.id = id;
    }


    /*----------------------------------------get方法----------------------------------------*/
    /**
     * 描述：获取选项内容
     * @return 选项内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 描述：获取选项id
     * @return 选项id
     */
    public int getId() {
        return id;
    }

    /**
     * 描述：获取选项图标
     * @return 选项图标
     */
    public int getImgPath() {
        return imgPath;
    }

    /*----------------------------------------set方法----------------------------------------*/
    /**
     * 描述：设置选项内容
     * @param content 选项内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 描述：设置选项id
     * @param id 选项id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 描述：设置选项图标
     * @param imgPath 选项图标
     */
    public void setImgPath(int imgPath) {
        this.imgPath = imgPath;
    }

    @Override
    public String toString() {
        return "OperateItem{" +
                "content='" + content + '\'' +
                ", imgPath=" + imgPath +
                ", id=" + id +
                '}';
    }
}
