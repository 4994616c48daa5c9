// Stand-in for Tencent TUIKit TUICore (com.tencent.qcloud.tuicore), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuicore.component.action;

/** One entry of a pop-up menu: its label and what a click does. */
public class PopMenuAction {
    private String actionName;
    private PopActionClickListener actionClickListener;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public PopActionClickListener getActionClickListener() {
        return actionClickListener;
    }

    public void setActionClickListener(PopActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }
}
