/*
 * One subtitle line, as in DubEntity, extended with an edited copy of its text and the start and
 * end times of the editable range. These are kept beside the original beginTime, endTime and
 * subTitleContent rather than replacing them, and Serializable is inherited from DubEntity.
 */
package com.melnelix.z92waiyu.show.model;

public class DubEdtEntity extends DubEntity {
    private String edtSubTitleContent; //编辑的台词内容
    private int edtTimeB;  //内容编辑区域开始时间
    private int edtTimeE; //内容编辑区域结束时间

    public String getEdtSubTitleContent() {
        return edtSubTitleContent;
    }

    public int getEdtTimeB() {
        return edtTimeB;
    }

    public int getEdtTimeE() {
        return edtTimeE;
    }

    public void setEdtSubTitleContent(String edtSubTitleContent) {
        this.edtSubTitleContent = edtSubTitleContent;
    }

    public void setEdtTimeB(int edtTimeB) {
        this.edtTimeB = edtTimeB;
    }

    public void setEdtTimeE(int edtTimeE) {
        this.edtTimeE = edtTimeE;
    }
}
