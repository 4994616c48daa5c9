package com.melnelix.z92waiyu.material.model;

/**
 * One reject reason (1 to 4) given to one element of an album. Lists of these are kept as JSON in
 * the preferences under "reject_" + setId and sent with the album's audit.
 */
public class RejectEntity {

    private Integer rejectReason;
    private String elementName;

    public RejectEntity(Integer rejectReason, String elementName) {
        this.rejectReason = rejectReason;
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }
}
