/*
 * Carries the details of one reviewed dubbing result: the element id and name, the cover, source
 * video and folder paths, a dub type code and the result video path. It is Serializable so it can
 * be passed around as a whole object. Every field is a String or an int, so serialization writes
 * all of them.
 */
package com.melnelix.z92waiyu.material.model;

import java.io.Serializable;

public class ReviewDetailEntity implements Serializable {

    private String elementId;
    private String elementName;
    private String coverPath;
    private String videoPath;
    private String foldersPath;
    /**
     * An int code whose meaning is set by the callers; this class does not check its value.
     */
    private int dubType;
    private String resultVideoPath;

    /**
     * Sets all seven fields in the order elementId, elementName, coverPath, videoPath,
     * foldersPath, dubType, resultVideoPath. Several String parameters come one after another, so
     * swapping two of them still compiles without any error.
     */
    public ReviewDetailEntity(String elementId, String elementName, String coverPath, String videoPath, String foldersPath, int dubType, String resultVideoPath) {
        this.elementId = elementId;
        this.elementName = elementName;
        this.coverPath = coverPath;
        this.videoPath = videoPath;
        this.foldersPath = foldersPath;
        this.dubType = dubType;
        this.resultVideoPath = resultVideoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getDubType() {
        return dubType;
    }

    public String getElementId() {
        return elementId;
    }

    public String getElementName() {
        return elementName;
    }

    public String getFoldersPath() {
        return foldersPath;
    }

    public String getResultVideoPath() {
        return resultVideoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDubType(int dubType) {
        this.dubType = dubType;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setFoldersPath(String foldersPath) {
        this.foldersPath = foldersPath;
    }

    public void setResultVideoPath(String resultVideoPath) {
        this.resultVideoPath = resultVideoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        // Puts resultVideoPath first, ahead of the other fields, and prints a null field as the
        // text null.
        return "ReviewDetailEntity{" +
                "resultVideoPath='" + resultVideoPath + '\'' +
                ", elementId='" + elementId + '\'' +
                ", elementName='" + elementName + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", foldersPath='" + foldersPath + '\'' +
                ", dubType=" + dubType +
                '}';
    }
}
