/*
 * Event carrying a certificate count, stored as a String rather than a number.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 添加证书数量事件
 */
public class AddCertificateInfoEvent {
    private String count;

    public AddCertificateInfoEvent(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
