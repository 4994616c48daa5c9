package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.activity.CustomSubTitleActivity;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.DubResultActivity;
import com.melnelix.z92waiyu.show.activity.DubShareActivity;
import com.melnelix.z92waiyu.show.activity.ListenShowActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DubbingJobsTest extends DubbingTestCase {

    /** The dubbing screen of clip 1 (two roles, three lines), dubbed alone as picked in the role popup. */
    private static DubActivity soloDub(DubActivity dub) {
        press(popup(), "单人配音");
        return dub;
    }

    private static DubActivity soloDub() {
        login();
        return soloDub(openDub(clip("1")));
    }

    private static Activity recordAllAndGoOn(DubActivity dub) {
        for (int i = 0; i < 3; i++) {
            recordLine(dub, i);
        }
        return goOn(dub);
    }

    private static Activity screen(Class<? extends Activity> type, String extra, int value) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value));
    }

    /** On a clip page the user taps 我要配音, dubs alone, records each line over the video and goes on: each take and the dub track hold the voice, and the result screen opens. */
    @Test
    public void recordingEveryLineOpensTheResult() throws Exception {
        login();
        Activity clip = open(VideoDetailActivity.class, VideoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "1"));
        press(clip.getWindow().getDecorView(), "我要配音");
        DubActivity dub = soloDub(focused(next(clip)));
        assertTrue(texts(dub).contains("I'm going to be king."));
        for (int i = 0; i < 3; i++) {
            recordLine(dub, i);
            assertTrue(hasVoice(dubFile("1", i + ".pcm")));
        }
        assertEquals(View.VISIBLE, line(dub, 2).findViewById(R.id.iv_dub_text_play).getVisibility());

        assertTrue(goOn(dub) instanceof DubResultActivity);
        assertTrue(hasVoice(dubFile("1", "bgm.aac")));
    }

    /** Going on with a line not yet recorded keeps the user on the dubbing screen, at that line. */
    @Test
    public void anUnrecordedLineHoldsTheDubBack() {
        DubActivity dub = soloDub();
        recordLine(dub, 0);
        recordLine(dub, 2);
        tap(dub.footerView.findViewById(R.id.tv_next_btn));

        assertEquals("请完成所有录音", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dub).getNextStartedActivity());
        assertFalse(dub.subTitleEntities.get(1).isRecord());
    }

    /** A tapped word is asked about with its punctuation left off, then translated. */
    @Test
    public void aTappedWordIsTranslated() {
        DubActivity dub = soloDub();
        TextView words = line(dub, 2).findViewById(R.id.tv_line);
        Spanned text = (Spanned) words.getText();
        ClickableSpan king = null;
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().startsWith("king")) {
                king = span;
            }
        }
        king.onClick(words);
        settle();
        assertTrue(texts(topDialog()).contains("确定要翻译'king'吗？"));
        confirm();
        assertTrue(texts(popup()).contains("国王 n."));
    }

    /** A line whose translation is left empty shows its words alone. */
    @Test
    public void aLineWithoutTranslationShowsItsWords() {
        StubServer.store().rows("subTitles").get(0).put("subTitleContent", "Hey, look at me!<br><br>");
        DubActivity dub = soloDub();
        assertTrue(texts(line(dub, 0)), texts(line(dub, 0)).contains("Hey, look at me!"));
    }

    /** A user above level 1 writes his own lines for the clip, Chinese punctuation kept, saves them as a set and dubs with them. */
    @Test
    public void ownSubtitlesReplaceTheLines() {
        StubServer.store().rows("users").get(3).put("userLevel", 2);
        DubActivity dub = soloDub();
        tap(dub.findViewById(R.id.v_sub_title_edit_button));
        tap(popup().findViewById(R.id.fl_new_sub));
        confirm();
        Locale.setDefault(Locale.GERMANY); // the editor opens on a device whose numbers take a decimal comma
        Activity editor = next(dub);
        assertTrue(editor instanceof CustomSubTitleActivity);
        EditText first = rowOf(editor.findViewById(R.id.rcv_sub_list), 0).findViewById(R.id.edit_subtitle);
        first.setSelection(first.length());
        first.getText().append(" Nala!，娜娜？");
        assertTrue(first.getText().toString().endsWith("Nala!，娜娜？")); // Chinese punctuation stays in the line
        tap(editor.findViewById(R.id.btn_save));
        ((EditText) topDialog().findViewById(R.id.edt_save_video_title)).setText("我的字幕");
        confirm();
        assertTrue(editor.isFinishing());

        // back on the dubbing screen the sets show again: the user picks the new one
        press(popup(), "我的字幕");
        confirm();
        assertTrue(waitFor(() -> texts(dub).contains("Hey, look at me! Nala!")));
        assertFalse(texts(dub).contains("Hey, look at me!\n"));
    }

    /** On the result screen the user saves the dub with a few words: it is uploaded and published, and the share screen leads to it. */
    @Test
    public void savingTheDubPublishesIt() {
        Activity result = recordAllAndGoOn(soloDub());
        assertTrue(texts(result).contains("保存配音"));
        tap(result.findViewById(R.id.tv_submit));
        ((EditText) topDialog().findViewById(R.id.tv_remark)).setText("我的第一个配音");
        confirm();
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);

        Activity share = next(result);
        assertTrue(share instanceof DubShareActivity);
        List<Map<String, Object>> dubs = StubServer.store().rows("dubs");
        Map<String, Object> published = dubs.get(dubs.size() - 1);
        assertEquals("我的第一个配音", published.get("remark"));
        assertEquals(4, published.get("createId"));
        assertTrue(String.valueOf(published.get("filePath")).endsWith(".mp4"));
        press(share.getWindow().getDecorView(), "查看配音");
        Intent detail = shadowOf(share).getNextStartedActivity();
        assertEquals(UserDubVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(published.get("dubId")), detail.getStringExtra("DUB_ID"));
    }

    /** A dub the server does not take (the sign-in has expired) stays on the result screen, ready to be saved again. */
    @Test
    public void aRefusedDubCanBeSavedAgain() {
        Activity result = recordAllAndGoOn(soloDub());
        int before = StubServer.store().rows("dubs").size();
        StubServer.store().rows("tokens").clear();
        tap(result.findViewById(R.id.tv_submit));
        confirm();
        waitFor(() -> "上传失败，请重试~".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("上传失败，请重试~", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StubServer.store().rows("dubs").size());
        assertTrue(result.findViewById(R.id.tv_submit).isEnabled());
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    /** The user leaves an unfinished dub into the draft box and resumes it from the drafts tab, the take kept. */
    @Test
    public void aDraftKeepsItsTakes() {
        DubActivity dub = soloDub();
        recordLine(dub, 0);
        dub.onBackPressed();
        settle();
        ListView choices = topDialog().findViewById(R.id.lsv);
        press(choices, "添加到草稿箱");
        assertTrue(dub.isFinishing());

        Activity mine = screen(MyDubListActivity.class, "toPosition", 3);
        RecyclerView drafts = mine.findViewById(R.id.ry_video);
        assertTrue(texts(rowOf(drafts, 0)).contains("1/3"));
        tap(rowOf(drafts, 0));
        DubActivity resumed = focused(next(mine));
        assertEquals(View.VISIBLE, line(resumed, 0).findViewById(R.id.iv_dub_text_play).getVisibility());
        assertEquals(View.GONE, line(resumed, 1).findViewById(R.id.iv_dub_text_play).getVisibility());
    }

    /** The user takes the listening challenge of a clip, picks the two words heard and sees the score, then finds it among his listening records. */
    @Test
    public void listeningChallengeIsScoredAndKept() {
        login();
        Activity clip = open(VideoDetailActivity.class, VideoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "1"));
        tap(clip.findViewById(R.id.button_listen));
        Activity listen = next(clip);
        assertTrue(listen instanceof ListenShowActivity);
        assertTrue(waitFor(() -> listen.findViewById(R.id.btn_submit).isEnabled()));
        GridView words = listen.findViewById(R.id.gv_listen);
        press(words, "king");
        press(words, "queen");
        press(words, "funny");
        assertEquals("只能选择2个", ShadowToast.getTextOfLatestToast());
        tap(listen.findViewById(R.id.btn_submit));

        Map<String, Object> record = StubServer.store().rows("listenResults").get(0);
        assertEquals(1, record.get("selectRight"));
        assertEquals(1, record.get("selectError"));
        Activity mine = screen(MyDubListActivity.class, "toPosition", 1);
        assertTrue(texts(mine).contains("正确数：1"));
    }

    /** A user of level 9 reports a wrong line while dubbing: the report is kept with the line, and he is thanked. */
    @Test
    public void aWrongLineIsReported() {
        StubServer.store().rows("users").get(3).put("userLevel", 9);
        DubActivity dub = soloDub();
        tap(line(dub, 2).findViewById(R.id.iv_edit));
        tap(popup().findViewById(R.id.ll_report_item));
        ((EditText) popup().findViewById(R.id.et_content)).setText("king 应为 a king");
        tap(popup().findViewById(R.id.tv_ok));

        assertEquals("已成功接收您的反馈，感谢您的支持!", ShadowToast.getTextOfLatestToast());
        Map<String, Object> report = StubServer.store().rows("reports").get(0);
        assertEquals(3, report.get("subTitleId"));
        assertEquals("king 应为 a king", report.get("errorDesc"));
    }

    /** The user deletes a set of his own lines for the clip: it is gone from the sets when he looks again. */
    @Test
    public void ownSubtitlesAreDeleted() {
        StubServer.store().rows("users").get(3).put("userLevel", 2);
        StubServer.store().rows("diySubTitles").add(row("infoId", 101, "videoId", 1, "userId", 4, "subTitleName", "我的字幕", "subTitles", List.of()));
        DubActivity dub = soloDub();
        tap(dub.findViewById(R.id.v_sub_title_edit_button));
        tap(row((RecyclerView) popup().findViewById(R.id.rfv), "我的字幕").findViewById(R.id.iv_delete));
        confirm();

        assertEquals("自定义字幕删除成功!", ShadowToast.getTextOfLatestToast());
        tap(dub.findViewById(R.id.v_sub_title_edit_button));
        assertFalse(rows(popup().findViewById(R.id.rfv)).contains("我的字幕"));
    }

    /** On the result screen the user looks through the background music that users uploaded and downloads a track to use. */
    @Test
    public void uploadedMusicIsDownloadedToUse() {
        FileUtil.deleteDir(new File(GlobalUtil.MY_BGM_DOWNLOAD_PATH));
        Activity result = recordAllAndGoOn(soloDub());
        tap(result.findViewById(R.id.tv_change_bgm));
        RecyclerView music = popup().findViewById(R.id.rcv);
        assertTrue(texts(row(music, "轻快 Light")).contains("配音老师 Teacher"));
        tap(row(music, "轻快 Light").findViewById(R.id.iv_bgm_download));

        assertTrue(waitFor(() -> texts(row(music, "轻快 Light")).contains("替换")));
        assertTrue(new File(GlobalUtil.MY_BGM_DOWNLOAD_PATH + "轻快 Light.mp3").exists());
    }
}
