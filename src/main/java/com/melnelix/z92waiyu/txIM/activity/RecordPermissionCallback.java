/*
 * Receives the outcome of the microphone permission request made by StartDubClickListener. When
 * the permission is granted, it starts dubbing that listener's video on its activity. When it is
 * denied, it shows a dialog whose button handler is an OpenSettingsClickListener.
 */
package com.melnelix.z92waiyu.txIM.activity;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;

final class RecordPermissionCallback implements PermissionUtils.SimpleCallback {
    final StartDubClickListener clickListener;

    RecordPermissionCallback(StartDubClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onGranted() {
        clickListener.activity.startDub(clickListener.videoId);
    }

    /**
     * The dialog gets an empty title, the mic-refused message and two button labels. The settings
     * listener receives this callback so that it can reach the activity later.
     */
    @Override
    public void onDenied() {
        GeneralUtils.showToastDialog(clickListener.activity
                , ""
                , GeneralUtils.getString(R.string.permission_mic_refused)
                , "取消"
                , "去设置"
                , new OpenSettingsClickListener(RecordPermissionCallback.this));
    }
}
