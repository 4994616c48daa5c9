/*
 * Holds one entry of a personal-center list: an id, a display name, a drawable resource for the
 * icon and a flag for a new message. Either constructor fills the fields; the three-argument one
 * leaves the flag false, and every field can be changed later through its setter.
 */
package com.melnelix.z92waiyu.personalCenter.model;

import androidx.annotation.DrawableRes;

public class PersonItemInfo {

    /**
     * Key strings for permission items and their tips, grouped in pairs; nothing in this class
     * reads them.
     */
    public static final String COMMENT_DUB_PERMIT = "commentDubPermit";
    public static final String COMMENT_DUB_PERMIT_TIPS = "commentDubPermitTips";
    public static final String TOP_HOT_DUB_PERMIT = "topHotDubPermit";
    public static final String TOP_HOT_DUB_PERMIT_TIPS = "topHotDubPermitTips";
    public static final String AUDIT_DUB_PERMIT = "auditDubPermit";
    public static final String AUDIT_DUB_PERMIT_TIPS = "auditDubPermitTips";

    /**
     * Must hold a drawable resource id, though setIconId does not carry the annotation.
     */
    @DrawableRes
    private int iconId;
    private String itemId;
    private String itemName;
    private boolean isNewMessage;

    public PersonItemInfo(String itemId, String itemName, @DrawableRes int iconId) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
    }

    public PersonItemInfo(String itemId, String itemName, @DrawableRes int iconId, boolean isNewMessage) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
        this.isNewMessage = isNewMessage;
    }

    public int getIconId() {
        return iconId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isNewMessage() {
        return isNewMessage;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setNewMessage(boolean newMessage) {
        isNewMessage = newMessage;
    }
}
