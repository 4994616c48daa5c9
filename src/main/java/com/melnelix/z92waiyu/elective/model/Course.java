/*
 * Serializable value object carrying one course's pricing, display and classification data. Each
 * constructor sets the language id plus a growing subset of item type, name, keywords and tag.
 * Every other field keeps its default (0, 0.0f or null) until its setter runs. All accessors read
 * or write the field directly, with no checks or derived values.
 */
package com.melnelix.z92waiyu.elective.model;

import java.io.Serializable;

public class Course implements Serializable {
    private float price;
    private String picture;
    private String classHours;
    /**
     * Defaults to 0, because no constructor sets it.
     */
    private int auditionCount;
    private int languageId;
    private String courseName;
    /**
     * Boxed, so it stays null when only the one-argument constructor ran; unboxing getItemType's
     * result into an int then throws NullPointerException.
     */
    private Integer itemType;
    /**
     * No constructor sets this, so it reads 0.0f until setOriginalPrice is called.
     */
    private float originalPrice;
    private int courseId;
    private String lecturer;
    private String keywords;
    private int tag;
    private float huaweiPrice;

    public int getAuditionCount() {
        return auditionCount;
    }

    public float getPrice() {
        return price;
    }

    public float getHuaweiPrice() {
        return huaweiPrice;
    }

    public String getClassHours() {
        return classHours;
    }

    public String getLecturer() {
        return lecturer;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * Leaves itemType null and courseName, keywords and tag at their defaults.
     */
    public Course(int languageId) {
        this.languageId = languageId;
    }

    public Course(int languageId, int itemType){
        this.languageId = languageId;
        this.itemType = itemType;
    }

    public Course(int languageId, int itemType, String courseName) {
        this.languageId = languageId;
        this.itemType = itemType;
        this.courseName = courseName;
    }

    /**
     * The only constructor that fills keywords and tag.
     */
    public Course(String keywords, int tag, String courseName, int languageId, int itemType) {
        this.keywords = keywords;
        this.tag = tag;
        this.courseName = courseName;
        this.languageId = languageId;
        this.itemType = itemType;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getTag() {
        return tag;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setHuaweiPrice(float huaweiPrice) {
        this.huaweiPrice = huaweiPrice;
    }

    public void setClassHours(String classHours) {
        this.classHours = classHours;
    }

    public void setAuditionCount(int auditionCount) {
        this.auditionCount = auditionCount;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public String getCourseName() {
        return courseName;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Takes a primitive that is boxed into the field, so this setter can never store null.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Integer getItemType() {
        return itemType;
    }
}
