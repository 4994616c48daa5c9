/*
 * Type and label pair whose five values all come from the constructor; after that, only the select
 * flag can change, through setSelect.
 */
package com.melnelix.z92waiyu.show.model;

/**
 * @描述 视频搜索的类型/标签（Gson 从 typeList、labelList 填充）
 */
public class LabelEntity {
    /**
     * Fields are protected so a subclass can assign them directly, as LabelNewEntity does for the
     * label id and name.
     */
    protected String typeName;  //类型名称
    protected int typeId;       //类型id
    protected String labelName; //标签名称
    protected int labelId;      //标签id
    protected boolean select;   //是否选中

    public LabelEntity(String typeName, int typeId, String labelName, int labelId, boolean select) {
        this.typeName = typeName;
        this.typeId = typeId;
        this.labelName = labelName;
        this.labelId = labelId;
        this.select = select;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getLabelId() {
        return labelId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
