/*
 * Event telling the personal centre whether its title bar should be shown.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 个人中心标题栏显示事件
 */
public class PersonalLayoutEvent {
    private boolean showTitle;

    public PersonalLayoutEvent(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowTitle() {
        return showTitle;
    }
}
