// Stand-in for Tencent TUIKit TUICore (com.tencent.qcloud.tuicore), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuicore.component.action;

public interface PopActionClickListener {
    void onActionClick(int index, Object data);
}
