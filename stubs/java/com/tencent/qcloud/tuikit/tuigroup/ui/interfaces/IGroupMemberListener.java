// Stand-in for Tencent TUIKit TUIGroup (com.tencent.qcloud.tuikit.tuigroup), not served: only the type this app names.
package com.tencent.qcloud.tuikit.tuigroup.ui.interfaces;

/** Only named as a parameter type by the app; nothing calls into it. */
public interface IGroupMemberListener {
}
