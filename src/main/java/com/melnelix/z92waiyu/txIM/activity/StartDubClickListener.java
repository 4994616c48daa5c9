/*
 * Handles taps on the task's action button. Nothing happens once the task is complete. When the
 * user has no dubs yet, it checks the microphone permission, then starts dubbing directly or
 * through RecordPermissionCallback after a request. When dubs exist, it opens
 * GroupTaskSelectWorkActivity with them and the task's group, match and cover details.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.Manifest;
import android.view.View;

import com.melnelix.z92waiyu.utils.PermissionUtils;

final class StartDubClickListener implements View.OnClickListener {
    final GroupTaskFinishActivity activity;
    final Integer completeState;
    final String videoId;

    StartDubClickListener(GroupTaskFinishActivity activity, Integer completeState, String videoId) {
        this.activity = activity;
        this.completeState = completeState;
        this.videoId = videoId;
    }

    @Override
    public void onClick(View v) {
        // completeState comes from an int in showTaskInfo, so unboxing here cannot meet null.
        if (completeState <= 0) {
            if (activity.dubList.size() == 0) {
                // An empty videoId means there is nothing to dub, so the click is ignored.
                if (!"".equals(videoId)) {
                    if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        PermissionUtils.permission(
                                Manifest.permission.RECORD_AUDIO)
                                .callback(new RecordPermissionCallback(StartDubClickListener.this))
                                .request();
                    } else activity.startDub(videoId);
                }

            } else {
                // The current activity.dubList is read at click time and passed on so the user can
                // pick an existing work.
                activity.startActivity(GroupTaskSelectWorkActivity.newIntent(activity, activity.groupId, activity.groupName, activity.matchId, activity.coverPath, activity.dubList, videoId, activity.videoName));
            }
        }
    }
}
