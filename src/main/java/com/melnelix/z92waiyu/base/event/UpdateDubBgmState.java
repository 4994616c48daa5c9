/*
 * Holds one boolean flag; the no-argument constructor leaves it false until setDiyBgm changes it.
 */
package com.melnelix.z92waiyu.base.event;

public class UpdateDubBgmState {

    private boolean isDiyBgm;

    public UpdateDubBgmState() {
    }

    public UpdateDubBgmState(boolean isDiyBgm) {
        this.isDiyBgm = isDiyBgm;
    }

    public boolean isDiyBgm() {
        return isDiyBgm;
    }

    public void setDiyBgm(boolean diyBgm) {
        isDiyBgm = diyBgm;
    }
}
