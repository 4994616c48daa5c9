/*
 * Handles a dialog button by passing the task activity, reached through the permission callback's
 * click listener, to PermissionUtils.jumpToSetting.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.DialogInterface;

import com.melnelix.z92waiyu.utils.PermissionUtils;

final class OpenSettingsClickListener implements
        DialogInterface.OnClickListener {
    private final RecordPermissionCallback recordCallback;

    OpenSettingsClickListener(RecordPermissionCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionUtils.jumpToSetting(recordCallback.clickListener.activity);
    }
}
