package com.melnelix.z92waiyu.show.model;

/**
 * @描述 群标签（Gson 从 groupLabelList 填充），带所属类别
 */
public class GroupLabelEntity extends GroupTypeEntity {
    private int label_id;      //标签id
    private String label_name; //标签名称

    public int getLabel_id() {
        return label_id;
    }

    public String getLabel_name() {
        return label_name;
    }
}
