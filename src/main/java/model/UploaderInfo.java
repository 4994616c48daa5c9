/*
 * Immutable card data for a music page uploader: the constructor keeps the name, level icon and
 * head picture, and the getters return them.
 */
package model;

/**
 * 音乐页上发布者卡片的内容（卡片只显示名字、头像和等级图标）。
 */
public class UploaderInfo {
    private final String userName;
    private final String levelIcon;
    private final String headPicture;

    public UploaderInfo(String userId, String userName, String levelIcon, String headPicture, String signature) {
        this.userName = userName;
        this.levelIcon = levelIcon;
        this.headPicture = headPicture;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getLevelIcon() {
        return levelIcon;
    }
}
