// Stand-in for MobSDK (com.mob), not served: only the members this app calls.
package com.mob;

import android.content.Context;

/** The Mob platform's set-up. The stand-in talks to no Mob service, so there is nothing to set up. */
public class MobSDK {

    public static void init(Context context) {
    }

    /** The user's answer to the privacy policy; nothing is collected either way. */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
