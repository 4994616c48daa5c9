/*
 * Category with a read-only id and name and a mutable select flag; the flag starts false and only
 * setSelect changes it.
 */
package com.melnelix.z92waiyu.show.model;

/**
 * @描述 群类别（Gson 从 groupLabelType 填充）
 */
public class GroupTypeEntity {
    protected int type_id;      //类别id
    protected String type_name; //类别名称
    protected boolean select;   //是否选中

    public int getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
