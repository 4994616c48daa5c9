/*
 * Holds one version-update record. Gson maps JSON keys to field names, so renaming a field such as
 * downloadurl stops that value from being filled.
 */
package com.melnelix.z92waiyu.base.model;

/**
 * 版本更新信息 (Gson 解析, 字段名即接口字段)
 * downloadurl:安装包地址 appContent:更新说明 updateType:1 强制更新 version:版本号 fileMd5:安装包MD5
 */
public class UpdateInfo {
    private String downloadurl;
    private String appContent;
    /**
     * Per the class note, 1 marks a forced update.
     */
    private int updateType;
    /**
     * Stored as an int, so version values compare numerically.
     */
    private int version;
    /**
     * Kept only as a string; this class does no checking against any downloaded file.
     */
    private String fileMd5;

    public UpdateInfo(String downloadurl, String appContent, int updateType, int version, String fileMd5) {
        this.downloadurl = downloadurl;
        this.appContent = appContent;
        this.updateType = updateType;
        this.version = version;
        this.fileMd5 = fileMd5;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getAppContent() {
        return appContent;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getVersion() {
        return version;
    }

    public String getFileMd5() {
        return fileMd5;
    }
}
