/*
 * Mutable holder for one notice's content, icon, iden and idenValue, all supplied together to the
 * constructor and replaceable one by one through setters.
 */
package com.melnelix.z92waiyu.elective.model;

public class Notice {
    private String content;
    private String icon;
    private String iden;
    private int idenValue;

    /**
     * There is no no-argument constructor, so every instance needs all four values up front.
     */
    public Notice(String content, String icon, String iden, int idenValue) {
        this.content = content;
        this.icon = icon;
        this.iden = iden;
        this.idenValue = idenValue;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getIden() {
        return iden;
    }

    public int getIdenValue() {
        return idenValue;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIden(String iden) {
        this.iden = iden;
    }

    public void setIdenValue(int idenValue) {
        this.idenValue = idenValue;
    }

    /**
     * The three String fields are wrapped in single quotes and idenValue is printed bare, so a
     * null string shows as 'null'.
     */
    @Override
    public String toString() {
        return "Notice{" +
                "content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", iden='" + iden + '\'' +
                ", idenValue=" + idenValue +
                '}';
    }
}
