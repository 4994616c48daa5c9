/*
 * Immutable share payload: every field is assigned once in the constructor, and the class has no
 * setters.
 */
package com.melnelix.z92waiyu.base.model;

/**
 * 分享内容 title:标题 url:链接 text:正文 imageUrl:封面 videoUrl:视频地址
 */
public class ShareInfo {
    private String title;
    private String url;
    private String text;
    private String imageUrl;
    private String videoUrl;

    /**
     * All five arguments are Strings, so a swapped order such as url before title still compiles
     * and goes unnoticed.
     */
    public ShareInfo(String title, String url, String text, String imageUrl, String videoUrl) {
        this.title = title;
        this.url = url;
        this.text = text;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
