/*
 * Click handler passed to the permission-denied dialog: it ignores which button was pressed and
 * opens the settings page, using the adapter context reached through PermissionCallback and
 * RecordClickListener.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.DialogInterface;

import com.melnelix.z92waiyu.utils.PermissionUtils;

public class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final PermissionCallback permissionCallback;

    public SettingsDialogListener(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionUtils.jumpToSetting(permissionCallback.recordListener.adapter.getContext());
    }
}
