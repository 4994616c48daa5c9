/*
 * Read-only holder of a user's id, name and head picture; nothing here writes the fields, so the
 * getters return null until they are filled elsewhere.
 */
package com.melnelix.z92waiyu.show.model;

/**
 * @描述 粉丝/关注用户（选择合配用户时以 JSON 传回）
 */
public class FansOrFollowEntity {
    private String userId;      //用户id
    private String userName;    //用户名
    private String headPicture; //头像

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPicture() {
        return headPicture;
    }
}
