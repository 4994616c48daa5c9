/*
 * Adapts a title and two icon resource ids to the tab library's CustomTabEntity interface. The tab
 * bar calls this interface for each tab's title and its selected and unselected icons.
 */
package com.melnelix.z92waiyu.show.model;

import com.flyco.tablayout.listener.CustomTabEntity;

public class MyCustomTabEntity implements CustomTabEntity {
    private String tabTitle;
    private int selectIconRes;
    private int unSelectIconRes;

    /**
     * Leaves both icon ids at 0, which is never a valid Android resource id. This constructor
     * suits text-only tabs.
     */
    public MyCustomTabEntity(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public MyCustomTabEntity(String tabTitle, int selectIconRes, int unSelectIconRes) {
        this.tabTitle = tabTitle;
        this.selectIconRes = selectIconRes;
        this.unSelectIconRes = unSelectIconRes;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectIconRes;
    }

    @Override
    public String getTabTitle() {
        return tabTitle;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectIconRes;
    }
}
