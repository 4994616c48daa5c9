/*
 * Resumes the dub flow after a microphone permission request: on grant it starts dubbing through
 * the row's adapter with the listener's video and sponsor ids, and on denial it shows a dialog
 * whose settings button opens the app settings page.
 */
package com.melnelix.z92waiyu.show.adapter;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;

public class PermissionCallback implements PermissionUtils.SimpleCallback {
    public final RecordClickListener recordListener;

    public PermissionCallback(RecordClickListener recordListener) {
        this.recordListener = recordListener;
    }

    @Override
    public void onGranted() {
        recordListener.adapter.startDub(recordListener.videoId, recordListener.sponsorId);
    }

    @Override
    public void onDenied() {
        GeneralUtils.showToastDialog(recordListener.adapter.getContext(),
                "", GeneralUtils.getString(R.string.text_permission_denied_tip_audio),
                "取消", "去设置", new SettingsDialogListener(this));
    }
}
