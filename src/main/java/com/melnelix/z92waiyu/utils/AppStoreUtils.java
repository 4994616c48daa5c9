package com.melnelix.z92waiyu.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Opening an app's page in an app store.
 */
public class AppStoreUtils {

    /** address is a package name or a full market/web address. */
    public static Intent getAppStoreIntent(String address) {
        String uri = address.contains(":") ? address : "market://details?id=" + address;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
