package com.melnelix.z92waiyu;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Robolectric's PendingIntent keeps the Intent object it is made from, so a change to that Intent
 * afterwards changes what it sends; on a device the system keeps a copy. The player services build
 * their notification buttons from one Intent whose extra they change before each button (FM, music):
 * here each broadcast PendingIntent keeps a copy too, as on a device. Named in robolectric.properties.
 */
@Implements(PendingIntent.class)
public class ShadowDevicePendingIntent extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
    }
}
