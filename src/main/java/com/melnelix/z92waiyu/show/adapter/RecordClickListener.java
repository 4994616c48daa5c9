/*
 * Handles a tap on a list row's join button by choosing among login, dubbing and opening the
 * combination detail screen. The choice rests on the stored user id, the row owner's id and the
 * row's join id. Dubbing needs RECORD_AUDIO; when it is not held, the request goes through
 * PermissionCallback, which later reads this listener's public fields to start the dub.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;

import com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

public class RecordClickListener implements View.OnClickListener {
    public final UserDubAssignListAdapter adapter;
    public final String ownerId;
    public final String joinId;
    public final String videoId;
    public final String sponsorId;

    /**
     * Parameter names differ from the fields: combinationId is stored as joinId and dubId as
     * videoId, and the adapter passes the row's userId as ownerId.
     */
    public RecordClickListener(UserDubAssignListAdapter adapter, String ownerId, String combinationId, String dubId, String sponsorId) {
        this.adapter = adapter;
        this.ownerId = ownerId;
        this.joinId = combinationId;
        this.videoId = dubId;
        this.sponsorId = sponsorId;
    }


    @Override
    public void onClick(View v) {
        String uid = SettingUtil.getUserId();
        if (TextUtils.isEmpty(uid)) {

            LoginPopupWindow loginPop = new LoginPopupWindow(adapter.getContext());
            loginPop.show(v);

        } else if (!ownerId.equals(uid)) {
            // An empty joinId leads to dubbing, while a non-empty one opens the detail screen, the
            // same result as for the owner.
            if (TextUtils.isEmpty(joinId)) {

                if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)){
                    adapter.startDub(videoId, sponsorId);
                }else {
                    PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                            .callback(new PermissionCallback(this))
                            .request();
                }

            } else {
                UserDubCombinDetailActivity.start(adapter.getContext(), sponsorId, false);
            }

        } else {
            UserDubCombinDetailActivity.start(adapter.getContext(), sponsorId, false);
        }

    }
}
