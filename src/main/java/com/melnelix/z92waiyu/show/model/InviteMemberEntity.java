/*
 * Serializable row for an invite-member list. It holds a user's id, name and head picture, plus
 * two UI flags: isSelect for whether the row is checked and isInvite for whether the user may be
 * invited. The five-argument constructor sets all fields. The empty one leaves the strings null,
 * createId 0 and both flags false.
 */
package com.melnelix.z92waiyu.show.model;

import java.io.Serializable;

public class InviteMemberEntity implements Serializable {
    private int createId;    //创建者id
    private String createUserName; //用户名字
    private String headPicture; //用户头像
    /**
     * isSelect and isInvite are independent. This class does not stop a row from being selected
     * when it is not invitable, so list code must keep them consistent.
     */
    private boolean isSelect; //是否选中
    private boolean isInvite; //是否可邀请

    public InviteMemberEntity() {
    }

    public InviteMemberEntity(int createId, String createUserName, String headPicture, boolean isSelect, boolean isInvite) {
        this.createId = createId;
        this.createUserName = createUserName;
        this.headPicture = headPicture;
        this.isSelect = isSelect;
        this.isInvite = isInvite;
    }

    public int getCreateId() {
        return createId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public boolean isInvite() {
        return isInvite;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setInvite(boolean invite) {
        isInvite = invite;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
