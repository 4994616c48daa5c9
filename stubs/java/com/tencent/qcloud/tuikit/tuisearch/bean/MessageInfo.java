// Stand-in for Tencent TUIKit TUISearch (com.tencent.qcloud.tuikit.tuisearch), not served: only the type this app names.
package com.tencent.qcloud.tuikit.tuisearch.bean;

/** Only named as a parameter type by the app; nothing reads it. */
public class MessageInfo {
}
