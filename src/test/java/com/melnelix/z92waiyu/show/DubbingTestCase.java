package com.melnelix.z92waiyu.show;

import android.Manifest;
import android.app.Activity;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the dub job tests share: a microphone that hears a steady voice (every byte VOICE), media
 * that MediaPlayer opens (nine seconds long), the record permission granted, no dub, draft or
 * cached take left from an earlier test, and the dubbing screen driven as the user does.
 */
abstract class DubbingTestCase extends AppTestCase {
    /** Each byte the microphone hears. */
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

    static Bundle clip(String videoId) {
        Bundle data = new Bundle();
        data.putString("videoId", videoId);
        return data;
    }

    /** The dubbing screen started with data (as its callers bundle it), loaded once its window has focus. */
    static DubActivity openDub(Bundle data) {
        return focused(open(DubActivity.class, DubActivity.createIntent(RuntimeEnvironment.getApplication(), data)));
    }

    static DubActivity focused(Activity dub) {
        dub.onWindowFocusChanged(true);
        settle();
        return (DubActivity) dub;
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
        tap(line(dub, i).findViewById(R.id.iv_dub_text_record));
        tap(line(dub, i).findViewById(R.id.iv_dub_text_record));
    }

    /** Taps 下一步 under the lines; the screen it leads to, opened (the dubbing screen when none). */
    static Activity goOn(DubActivity dub) {
        tap(dub.footerView.findViewById(R.id.tv_next_btn));
        waitFor(() -> shadowOf(dub).peekNextStartedActivity() != null);
        return next(dub);
    }

    /** Taps the confirming (right) button of the dialog on top. */
    static void confirm() {
        tap(topDialog().findViewById(R.id.btn_right));
    }

    static File dubFile(String videoId, String name) {
        return new File(GlobalUtil.DUB_FILE_PATH + videoId + "/" + name);
    }

    /** Whether the file holds, past a WAV header's length, the voice the microphone heard. */
    static boolean hasVoice(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        for (int i = 44; i < bytes.length; i++) {
            if (bytes[i] == VOICE) {
                return true;
            }
        }
        return false;
    }

    /** A row for the server's store (test data the app has no way to create here). */
    static Map<String, Object> row(Object... fieldsAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
    }
}
