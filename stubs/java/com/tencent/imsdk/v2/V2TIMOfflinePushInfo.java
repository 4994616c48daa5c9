// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

/** No push service here: the type is only passed (as null) to sendMessage. */
public class V2TIMOfflinePushInfo {
}
