/*
 * Finishes the permission request started by RecordClickListener, reading the adapter, anchor, row
 * and menu popup from that listener's fields: a grant opens the record popup just as a direct tap
 * would, and a denial shows the permission dialog with the audio_permission text.
 */
package com.melnelix.z92waiyu.speak.adapter;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;

public class RecordPermissionCallback implements PermissionUtils.SimpleCallback {

    public final RecordClickListener clickListener;

    public RecordPermissionCallback(RecordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onGranted() {
        clickListener.adapter.openRecordPopup(clickListener.view, clickListener.position, clickListener.popupWindow);
    }

    @Override
    public void onDenied() {
        GeneralUtils.showPermissionDialog(clickListener.adapter.getContext(), clickListener.adapter.getContext().getResources().getString(R.string.audio_permission));
    }
}
