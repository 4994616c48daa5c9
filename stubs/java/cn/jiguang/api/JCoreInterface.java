// Stand-in for JCore (cn.jiguang.api), not served: only the members this app calls.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    /** Whether the push core may wake other apps' push services; there is no push core here. */
    public static void setWakeEnable(Context context, boolean enable) {
    }
}
