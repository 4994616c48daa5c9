/*
 * Handles a tap on the imitate entry of the row menu. It asks for audio recording permission
 * through GeneralUtils. When applyRecordAudioPower returns true, the adapter closes the menu and
 * opens the record popup at once; otherwise the RecordPermissionCallback built here finishes the
 * job later.
 */
package com.melnelix.z92waiyu.speak.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;

public class RecordClickListener implements View.OnClickListener {
    /**
     * Anchor for the record popup, taken from the menu, not the clicked entry.
     */
    public final View view;
    public final int position;
    public final PopupWindow popupWindow;
    public final TopicTypeAdapter adapter;

    public RecordClickListener(TopicTypeAdapter adapter, View view, int position, PopupWindow popupWindow) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        if (GeneralUtils.applyRecordAudioPower(
                adapter.getContext(),
                adapter.getContext().getResources().getString(R.string.audio_permission),
                new RecordPermissionCallback(RecordClickListener.this)
        )) {
            adapter.openRecordPopup(view, position, popupWindow);
        }
    }
}
