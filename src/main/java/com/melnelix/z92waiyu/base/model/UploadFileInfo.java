/*
 * Mutable record for one file sent to Tencent COS. The name and local path are usually given at
 * creation, while cosPath and accessUrl are filled in later through setters.
 */
package com.melnelix.z92waiyu.base.model;

/**
 * 上传到腾讯云COS的文件 fileName:文件名 filePath:本地路径 cosPath:COS路径 accessUrl:上传后的访问地址
 */
public class UploadFileInfo {
    private String fileName;
    private String filePath;
    private String cosPath;
    private String accessUrl;

    /**
     * Leaves every field null until the setters are called.
     */
    public UploadFileInfo() {
    }

    /**
     * This form leaves cosPath and accessUrl null, so getAccessUrl returns null until setAccessUrl
     * is called.
     */
    public UploadFileInfo(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }
}
