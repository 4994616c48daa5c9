package com.melnelix.z92waiyu.show;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the dubbing job tests share: a microphone that hears a steady voice (every byte VOICE), media
 * that MediaPlayer can open (nine seconds long), the record permission granted, no dub or draft
 * files left from an earlier test, and the dubbing screen driven as the user does.
 */
abstract class DubbingTestCase extends AppTestCase {
    /** Each byte the microphone stand-in hears. */
    static final byte VOICE = 0x11;

    @Before
    public void setUpDevice() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, VOICE);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FileUtil.deleteDir(new File(GlobalUtil.DUB_FILE_PATH));
        FileUtil.deleteDir(new File(GlobalUtil.DRAFTS_BOX_PATH));
        FileUtil.deleteDir(new File(GlobalUtil.CACHE_DRAFTS_BOX));
    }

    /** The dubbing screen started with data (as its callers bundle it), after its window got focus and it loaded. */
    static DubActivity openDub(Bundle data) {
        DubActivity dub = open(DubActivity.class, DubActivity.createIntent(RuntimeEnvironment.getApplication(), data));
        dub.onWindowFocusChanged(true);
        settle();
        return dub;
    }

    static Bundle clip(String videoId) {
        Bundle data = new Bundle();
        data.putString("videoId", videoId);
        return data;
    }

    /** The row of line i, scrolled into view. */
    static View line(DubActivity dub, int i) {
        ListView list = dub.subTitleListView;
        list.setSelection(i);
        settle();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Taps line i's record button, speaks for a while, taps it again. */
    static void recordLine(DubActivity dub, int i) {
        line(dub, i).findViewById(R.id.iv_dub_text_record).performClick();
        settle();
        line(dub, i).findViewById(R.id.iv_dub_text_record).performClick();
        settle();
    }

    static File dubFile(String videoId, String name) {
        return new File(GlobalUtil.DUB_FILE_PATH + videoId + "/" + name);
    }

    /** Whether the file holds the voice the microphone heard. */
    static boolean hasVoice(File file) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            for (int i = 44; i < bytes.length; i++) {
                if (bytes[i] == VOICE) {
                    return true;
                }
            }
            return false;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Taps the confirming (right) button of the dialog on top. */
    static Dialog confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        settle();
        return dialog;
    }
}
