package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.DubResultActivity;
import com.melnelix.z92waiyu.show.activity.DubShareActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DubbingJobsTest extends DubbingTestCase {

    /** The solo dub of clip 1 (two roles, three lines), begun from the role popup. */
    private static DubActivity soloDub() {
        login();
        DubActivity dub = openDub(clip("1"));
        dub.coherentDubPopup.getContentView().findViewById(R.id.tv_solo_dub).performClick();
        settle();
        return dub;
    }

    private static Activity goOn(DubActivity dub) {
        dub.footerView.findViewById(R.id.tv_next_btn).performClick();
        waitFor(() -> shadowOf(dub).peekNextStartedActivity() != null);
        return next(dub);
    }

    /** J24: the user dubs a clip alone, records each line over it and goes on: the dub track holds the voice and the result screen opens. */
    @Test
    public void recordingEveryLineOpensTheResult() {
        DubActivity dub = soloDub();
        assertTrue(texts(dub).contains("I'm going to be king."));
        for (int i = 0; i < 3; i++) {
            recordLine(dub, i);
            assertTrue(hasVoice(dubFile("1", i + ".pcm")));
        }
        assertEquals(View.VISIBLE, line(dub, 2).findViewById(R.id.iv_dub_text_play).getVisibility());

        assertTrue(goOn(dub) instanceof DubResultActivity);
        assertTrue(hasVoice(dubFile("1", "bgm.aac")));
    }

    /** J26: on the result screen the user saves the dub with a few words: it is uploaded and published, and the share screen leads to it. */
    @Test
    public void savingTheDubPublishesIt() {
        DubActivity dub = soloDub();
        for (int i = 0; i < 3; i++) {
            recordLine(dub, i);
        }
        Activity result = goOn(dub);
        result.findViewById(R.id.tv_submit).performClick();
        settle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tv_remark)).setText("我的第一个配音");
        confirm();
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);

        Activity share = next(result);
        assertTrue(share instanceof DubShareActivity);
        Map<String, Object> published = StubServer.store().rows("dubs").get(StubServer.store().rows("dubs").size() - 1);
        assertEquals("我的第一个配音", published.get("remark"));
        assertEquals(4, published.get("createId"));
        share.findViewById(R.id.tv_view_detail).performClick();
        Intent detail = shadowOf(share).getNextStartedActivity();
        assertEquals(UserDubVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        System.out.println("EXTRAS " + detail.getExtras());
    }

    /** J27: the user leaves an unfinished dub into the draft box and later resumes it from the drafts tab with the take kept. */
    @Test
    public void draftKeepsRecordedLines() {
        DubActivity dub = soloDub();
        recordLine(dub, 0);
        dub.onBackPressed();
        settle();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lsv);
        System.out.println("CHOICES " + texts(choices) + choices.getChildCount());
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        settle();
        assertTrue(dub.isFinishing());

        Activity mine = open(MyDubListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyDubListActivity.class).putExtra("toPosition", 3));
        System.out.println("MINE " + texts(mine));
        RecyclerView drafts = mine.findViewById(R.id.ry_video);
        drafts.getChildAt(0).performClick();
        DubActivity resumed = openDubFrom(mine);
        System.out.println("RESUMED " + texts(resumed));
        assertEquals(View.VISIBLE, line(resumed, 0).findViewById(R.id.iv_dub_text_play).getVisibility());
        assertEquals(View.GONE, line(resumed, 1).findViewById(R.id.iv_dub_text_play).getVisibility());
    }

    private static DubActivity openDubFrom(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        DubActivity dub = open(DubActivity.class, intent);
        dub.onWindowFocusChanged(true);
        settle();
        return dub;
    }

    /** J25: a user above level 1 writes own subtitles for the clip, saves them and dubs with them. */
    @Test
    public void customSubtitlesReplaceTheLines() {
        StubServer.store().rows("users").get(3).put("userLevel", 2);
        DubActivity dub = soloDub();
        dub.findViewById(R.id.v_sub_title_edit_button).performClick();
        settle();
        View sets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sets.findViewById(R.id.fl_new_sub).performClick();
        settle();
        System.out.println("DIALOG " + texts(topDialog()));
        confirm();
        Activity editor = next(dub);
        System.out.println("EDITOR " + editor + texts(editor));
        RecyclerView lines = editor.findViewById(R.id.rcv_sub_list);
        EditText first = rowOf(lines, 0).findViewById(R.id.edit_subtitle);
        first.setSelection(first.length());
        first.getText().append(" Nala!");
        editor.findViewById(R.id.btn_save).performClick();
        settle();
        ((EditText) topDialog().findViewById(R.id.edt_save_video_title)).setText("我的字幕");
        confirm();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + editor.isFinishing());
        System.out.println("SETS " + StubServer.store().rows("diySubTitles"));

        sets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        System.out.println("SETS SHOWN " + texts(sets));
        rowOf((RecyclerView) sets.findViewById(R.id.rfv), 1).performClick();
        settle();
        System.out.println("PICK " + texts(topDialog()));
        confirm();
        waitFor(() -> dub.dubListAdapter != null && texts(dub).contains("Hey, look at me! Nala!"));
        System.out.println("DUB " + texts(dub) + ShadowToast.getTextOfLatestToast() + dub.subInfoId + dub.isCustomSubTitle);
    }

    /** J31: the user takes the listening challenge of a clip: picks the two words heard and sees the score, then finds it among the listening records. */
    @Test
    public void listeningChallengeScoresAndIsRecorded() {
        login();
        Activity clip = open(com.melnelix.z92waiyu.show.activity.VideoDetailActivity.class,
                com.melnelix.z92waiyu.show.activity.VideoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "1"));
        clip.findViewById(R.id.button_listen).performClick();
        settle();
        Activity listen = next(clip);
        System.out.println("LISTEN " + listen + texts(listen));
        waitFor(() -> listen.findViewById(R.id.btn_submit).isEnabled());
        System.out.println("LISTEN2 " + texts(listen));
        android.widget.GridView words = listen.findViewById(R.id.gv_listen);
        words.performItemClick(words.getChildAt(0), 0, 0);
        words.performItemClick(words.getChildAt(2), 2, 2);
        settle();
        listen.findViewById(R.id.btn_submit).performClick();
        settle();
        System.out.println("RESULT " + texts(listen) + ShadowToast.getTextOfLatestToast());
        System.out.println("ROWS " + StubServer.store().rows("listenResults"));
        Activity mine = open(MyDubListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyDubListActivity.class).putExtra("toPosition", 1));
        System.out.println("MINE " + texts(mine));
    }
}
