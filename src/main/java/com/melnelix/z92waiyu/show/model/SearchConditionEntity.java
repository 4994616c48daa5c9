/*
 * One search condition made of display names paired with values for condition, difficulty and sort
 * order, plus a select flag; everything except the flag is fixed at construction.
 */
package com.melnelix.z92waiyu.show.model;

/**
 * @描述 视频搜索条件（专辑 set / 单个视频 video / 合配素材 joinIden）
 */
public class SearchConditionEntity {
    private String specialName; //条件名称
    private String special;     //条件值
    private String levelName;   //难度名称
    private String level;       //难度值
    private String orderName;   //排序名称
    private String order;       //排序值
    private boolean select;     //是否选中

    /**
     * The seven arguments alternate name and value three times, then end with the flag; all but
     * the last are Strings, so a swapped pair still compiles.
     */
    public SearchConditionEntity(String specialName, String special, String levelName, String level,
                                 String orderName, String order, boolean select) {
        this.specialName = specialName;
        this.special = special;
        this.levelName = levelName;
        this.level = level;
        this.orderName = orderName;
        this.order = order;
        this.select = select;
    }

    public String getSpecialName() {
        return specialName;
    }

    public String getSpecial() {
        return special;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getOrderName() {
        return orderName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
