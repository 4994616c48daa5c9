// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

/** No push service here: the type is only passed (as null) to sendMessage. */
public class V2TIMOfflinePushInfo {
}
