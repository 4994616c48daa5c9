/*
 * Holds the same five values as LabelEntity, but can start empty and then take a label id and
 * name; the type name and type id stay as constructed.
 */
package com.melnelix.z92waiyu.show.model;

/**
 * @描述 素材中心的类型/标签，字段同 LabelEntity
 */
public class LabelNewEntity extends LabelEntity {

    public LabelNewEntity() {
        super(null, 0, null, 0, false);
    }

    public LabelNewEntity(String typeName, int typeId, String labelName, int labelId, boolean select) {
        super(typeName, typeId, labelName, labelId, select);
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}
