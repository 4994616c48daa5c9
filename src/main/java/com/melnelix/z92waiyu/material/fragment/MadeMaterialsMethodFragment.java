/*
 * Offers the ways to start making material: picking a local video, uploading from a PC, or reading
 * the audit rules. onCreateView inflates the layout once, and initView sizes the two large buttons
 * and the instructions text from the screen width and sends all three clicks to onClick. Picking a
 * local video starts a chooser with request code 1. onActivityResult turns the returned Uri into a
 * file path and measures the clip with a temporary MediaPlayer. Only clips between 15 seconds and
 * 4 minutes go on to the crop screen; the rest get a toast.
 */
package com.melnelix.z92waiyu.material.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.material.activity.MaterialAuditInstructionsActivity;
import com.melnelix.z92waiyu.material.activity.MaterialUploadForPCActivity;
import com.melnelix.z92waiyu.material.activity.MaterialVideoCropActivity;
import com.melnelix.z92waiyu.utils.ChoocePhoto;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.io.File;

public class MadeMaterialsMethodFragment extends BaseFragment implements View.OnClickListener {

    public View rootView;
    public TextView auditInstructionsText;

    public final void initView() {
        auditInstructionsText = rootView.findViewById(R.id.audit_instructions_text);
        View uploadTheVideoButton = rootView.findViewById(R.id.upload_the_video_button);
        View uploadSelectionButton = rootView.findViewById(R.id.upload_selection_button);
        int screenWidth = ScreenUtils.getScreenWidth();
        // Buttons span the screen width minus 28dp, and their height is 37% of that width. For
        // example, a 1080px screen at 3px per dp gives 1080-84=996 wide and (int)(996*0.37)=368
        // tall.
        int buttonWidth = screenWidth - DensityUtil.dip2px(getContext(), 28);
        int buttonHeight = (int) (buttonWidth * 0.37f);
        LayoutUtils.setLayoutHeight(uploadTheVideoButton, buttonHeight);
        LayoutUtils.setLayoutHeight(uploadSelectionButton, buttonHeight);
        // Integer division gives two thirds of the screen width, e.g. 1080 becomes 720.
        LayoutUtils.setLayoutWidth(auditInstructionsText, screenWidth * 2 / 3);

        uploadTheVideoButton.setOnClickListener(this);
        uploadSelectionButton.setOnClickListener(this);
        auditInstructionsText.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the request code passed to chooseVideo in onClick; results that carry no
        // data Intent are ignored.
        if (requestCode == 1 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = ChoocePhoto.getAudioRealFilePath(getActivity(), uri);
                LogUtil.i("视频路径:" + path);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // MediaPlayer.create returns null when the file cannot be opened as media,
                    // which is reported as a failed fetch.
                    MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.fromFile(file));
                    if (mp == null) {
                        ToastUtil.showToast("视频获取失败~");
                        return;
                    }
                    int duration = mp.getDuration();
                    // The player is used only to read the duration, so it is released at once.
                    mp.release();
                    // Durations are in milliseconds: the limits are 240000 and 15000, and a clip
                    // of exactly either length still goes on to cropping.
                    if (duration > 4 * 60 * 1000) {
                        ToastUtil.showLongToast("素材文件最短15秒，最长不超过4分钟，此视频已超过4分钟，请重新选择!");
                    } else if (duration < 15 * 1000) {
                        ToastUtil.showLongToast("素材文件最短15秒，最长不超过4分钟，此视频少于15秒，请重新选择!");
                    } else {
                        MaterialVideoCropActivity.start(getActivity(), path);
                    }
                } else {
                    ToastUtil.showToast("视频获取失败~");
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised only once per fragment instance; later calls return
        // the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_made_materials_method, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any id not listed here do nothing.
        switch (v.getId()) {
            case R.id.upload_the_video_button:
                ChoocePhoto.chooseVideo(this, 1);
                break;
            case R.id.upload_selection_button:
                MaterialUploadForPCActivity.start(getContext());
                break;
            case R.id.audit_instructions_text:
                MaterialAuditInstructionsActivity.open(getContext());
                break;
        }
    }

    public static MadeMaterialsMethodFragment newInstance() {
        return new MadeMaterialsMethodFragment();
    }
}
