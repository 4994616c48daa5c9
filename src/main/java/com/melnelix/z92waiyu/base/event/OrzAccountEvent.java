/*
 * Holds one boolean, fixed by the constructor and changeable through setOrzAccount; there is no
 * no-argument constructor.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * orz账号事件
 */
public class OrzAccountEvent {

    private boolean isOrzAccount;

    public OrzAccountEvent(boolean isOrzAccount) {
        this.isOrzAccount = isOrzAccount;
    }

    public boolean isOrzAccount() {
        return isOrzAccount;
    }

    public void setOrzAccount(boolean orzAccount) {
        isOrzAccount = orzAccount;
    }
}
