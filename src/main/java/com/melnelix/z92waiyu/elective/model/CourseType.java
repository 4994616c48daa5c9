/*
 * Serializable container that groups course lists by language and carries a list of notices. Every
 * field is null until its setter runs. Getters hand back the stored list reference itself, and
 * setters keep the caller's list without copying. Changes made through either side are therefore
 * visible in this object.
 */
package com.melnelix.z92waiyu.elective.model;

import java.io.Serializable;
import java.util.List;

public class CourseType implements Serializable {
    private List<Course> english;
    private List<Course> japanese;
    private List<Course> korean;
    private List<Course> french;
    private List<Course> german;
    private List<Course> spanish;
    private List<Course> other;
    /**
     * The only field omitted from toString.
     */
    private List<Notice> notices;

    public List<Course> getEnglish() {
        return english;
    }

    public List<Course> getFrench() {
        return french;
    }

    public List<Course> getGerman() {
        return german;
    }

    public List<Course> getJapanese() {
        return japanese;
    }

    public List<Course> getKorean() {
        return korean;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    public List<Course> getOther() {
        return other;
    }

    public List<Course> getSpanish() {
        return spanish;
    }

    /**
     * Stores the given reference as is, so later edits to that list show up here.
     */
    public void setEnglish(List<Course> english) {
        this.english = english;
    }

    public void setFrench(List<Course> french) {
        this.french = french;
    }

    public void setGerman(List<Course> german) {
        this.german = german;
    }

    public void setJapanese(List<Course> japanese) {
        this.japanese = japanese;
    }

    public void setKorean(List<Course> korean) {
        this.korean = korean;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }

    public void setOther(List<Course> other) {
        this.other = other;
    }

    public void setSpanish(List<Course> spanish) {
        this.spanish = spanish;
    }

    /**
     * Each list is printed through its own toString, which lists its Course elements; unset lists
     * appear as null.
     */
    @Override
    public String toString() {
        return "CourseType{" +
                "english=" + english +
                ", japanese=" + japanese +
                ", korean=" + korean +
                ", french=" + french +
                ", german=" + german +
                ", spanish=" + spanish +
                ", other=" + other +
                '}';
    }
}
