/*
 * Robolectric tests that drive the music screens against a stub server; each test seeds rows in
 * the server's in-memory store, signs in with login() where it needs a user, taps views, then
 * checks screen texts, toasts, store rows and the static state of MusicPlayService. The @Before
 * method runs first each time, so playback can start and no state from an earlier test leaks in.
 * The comment helper seeds comments on song 1, the song these tests open.
 */
package com.melnelix.z92waiyu.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.music.activity.MusicUploadActivity;
import com.melnelix.z92waiyu.music.service.MusicPlayService;
import com.melnelix.z92waiyu.personalCenter.activity.MyMusicActivity;
import com.melnelix.z92waiyu.personalCenter.fragment.MyMusicPubListFragment;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicJobsTest extends AppTestCase {

    /** Sounds play; and no song is left playing from an earlier test, as at the app's start. */
    @Before
    public void soundsPlay() {
        // ShadowMediaPlayer needs media info for each data source it is given; here every source
        // gets a 9000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        // These are static fields, so they outlive one test in the same JVM unless reset here.
        MusicPlayService.currentMusic = null;
        MusicPlayService.playState = "states_init";
    }

    /** From the feed's music entry the music screen plays the song of the day; the user likes it, comments on it, and shares it to a fan in chat, which counts as a share. */
    @Test
    public void playLikeCommentShare() {
        // Makes user 2 follow user 4, which gives the fan picker a row to tap later.
        StubServer.store().rows("follows").add(new HashMap<>(Map.of("userId", 2, "followId", 4)));
        login();
        IndexActivity index = open(IndexActivity.class);
        // press finds a view by its text inside the fragment's view: first the "动态" tab, then the
        // "音乐" entry in it.
        press(index.showFragment.getView(), "动态");
        press(index.showFragment.getView(), "音乐");
        MusicMainActivity music = (MusicMainActivity) next(index);
        // Passing the screen texts as the message shows what was on screen if the check fails.
        assertTrue(texts(music), texts(music).contains("Let It Go") && texts(music).contains("百听不厌 Never gets old"));
        tap(music.findViewById(R.id.iv_play_button_32e));
        // The play tap starts MusicPlayService; runServices lets it handle that start, so the
        // state reads "states_play".
        runServices();
        assertEquals("states_play", MusicPlayService.getCurrentState());
        assertEquals("1", MusicPlayService.getMusicId());
        tap(music.findViewById(R.id.ll_like));
        assertTrue(texts(music), texts(music).contains("喜欢 (1)"));
        tap(music.findViewById(R.id.ll_comment));
        EditText comment = topDialog().findViewById(R.id.et);
        comment.setText("好听 Lovely");
        press(topDialog(), "发送");
        assertEquals("评论成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(music), texts(music).contains("好听 Lovely"));
        // The comment also yields a notice for user 2, whose JSON carries the comment's content
        // field.
        assertTrue(lastNotice(2), lastNotice(2).contains("\"content\":\"好听 Lovely\""));
        tap(music.findViewById(R.id.ll_share));
        press(topDialog(), "乐听好友");
        // The started intent is only recorded, not run, so the test checks it and then opens
        // FansSelectActivity itself with that intent.
        Intent share = shadowOf(music).getNextStartedActivity();
        assertEquals(FansSelectActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("1", share.getStringExtra("musicId"));
        Activity fans = open(FansSelectActivity.class, share);
        tap(rowOf(fans.findViewById(R.id.recyclerView), 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A fresh screen loads the counts again from the server, where the share was counted.
        music = open(MusicMainActivity.class, MusicMainActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertTrue(texts(music), texts(music).contains("分享 (1)"));
    }

    /** The user likes someone's comment on the song and deletes their own. */
    @Test
    public void likeAndDeleteComments() {
        // Comment 2 by user 4 is the newest, so it sits in row 0 and row 1 holds another user's
        // comment.
        comment(2, 4, "我的评论 Mine");
        login();
        MusicMainActivity music = open(MusicMainActivity.class, MusicMainActivity.createIntent(RuntimeEnvironment.getApplication()));
        // In this row ll_reply is the view that adds the praise, as the count of 1 and the single
        // musicCommentPraises row show.
        tap(rowOf(music.commentRecyclerView, 1).findViewById(R.id.ll_reply));
        assertEquals("1", ((TextView) rowOf(music.commentRecyclerView, 1).findViewById(R.id.tv_praise_count_8d6)).getText().toString());
        assertEquals(1, StubServer.store().rows("musicCommentPraises").size());

        // A long press on the user's own comment opens a popup whose btn_ok confirms the delete.
        rowOf(music.commentRecyclerView, 0).performLongClick();
        tap(popup().findViewById(R.id.btn_ok));
        assertEquals("删除评论成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(music.commentRecyclerView), !rows(music.commentRecyclerView).contains("我的评论 Mine"));
        assertEquals(null, StubServer.store().byKey("musicComments", 2));
    }

    /** The song shows its 14 newest comments; scrolled to the end, the list brings the older ones. */
    @Test
    public void olderCommentsOnScroll() {
        // 15 comments, ids 2 to 16, plus the seeded "百听不厌" comment make 16; the first page shows
        // 14, so 2 are left for the next load.
        for (int i = 2; i <= 16; i++) comment(i, 2, "第" + i + "条 No. " + i);
        MusicMainActivity music = open(MusicMainActivity.class, MusicMainActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertEquals(14, music.commentRecyclerView.getAdapter().getItemCount());
        // Scrolling to the last loaded row, index 13, puts the list at its end, so a swipe up asks
        // for more.
        music.commentRecyclerView.scrollToPosition(13);
        settle();
        // the network fails on the first try: the next try brings the same older comments
        String server = System.getProperty("z92.server");
        // Port 1 on the loopback address refuses the connection, so this load fails.
        System.setProperty("z92.server", "http://127.0.0.1:1");
        swipeUp(music.commentRecyclerView);
        System.setProperty("z92.server", server);
        swipeUp(music.commentRecyclerView);
        // 16 rather than 18 shows that the failed try added no rows and that the retry asked for
        // the same page again.
        assertEquals(16, music.commentRecyclerView.getAdapter().getItemCount());
        assertTrue(rows(music.commentRecyclerView).contains("百听不厌 Never gets old"));
    }

    /** In my music the user deletes a song that waits in review; it leaves the list and the server. */
    @Test
    public void deleteSongInReview() {
        // The map is copied into a HashMap because Map.of is immutable; auditStatus 1 puts the
        // song in the second tab of my music.
        StubServer.store().rows("musics").add(new HashMap<>(Map.of("musicId", 9, "userId", 4, "musicName", "我的歌 My song",
                "singerName", "演示歌手", "musicPath", "/media/music/m9.mp3", "auditStatus", 1)));
        login();
        MyMusicActivity mine = open(MyMusicActivity.class);
        mine.viewPager.setCurrentItem(1);
        // settle lets the tab's fragment load its list before the test reads it.
        settle();
        RecyclerView review = ((MyMusicPubListFragment) mine.fragments.get(1)).recyclerView;
        assertTrue(texts(rowOf(review, 0)).contains("我的歌 My song"));
        // The row's action button opens a dialog; tapText picks its "删除" entry.
        tap(rowOf(review, 0).findViewById(R.id.iv_action_button));
        tapText(topDialog(), "删除");
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, review.getAdapter().getItemCount());
        assertEquals(null, StubServer.store().byKey("musics", 9));
    }

    /** A comment of the user on the song of the day, kept by the server. */
    private static void comment(int commentId, int userId, String content) {
        // createTime set to now makes each seeded comment newer than the comments already in the
        // store.
        StubServer.store().rows("musicComments").add(new HashMap<>(Map.of("commentId", commentId, "musicId", 1, "userId", userId,
                "content", content, "createTime", System.currentTimeMillis())));
    }

    /** The past picks and the user uploads open as playlists; a song plays from the list. */
    @Test
    public void musicLists() {
        // No login here: guests can open both lists.
        MusicMainActivity music = open(MusicMainActivity.class, MusicMainActivity.createIntent(RuntimeEnvironment.getApplication()));
        tap(music.findViewById(R.id.ll_old_song_list));
        Activity past = next(music);
        String picks = rows(list(past));
        // "Yesterday" is a user upload, so it must be in the uploads list and not in the past
        // picks.
        assertTrue(picks, picks.contains("Let It Go") && picks.contains("さくら Sakura") && !picks.contains("Yesterday"));
        tap(music.findViewById(R.id.ll_recommend));
        Activity uploads = next(music);
        assertTrue(rows(list(uploads)).contains("Yesterday"));
        // row finds the list row by its text; "Yesterday" is song 3, as the check on the service's
        // music id shows.
        tap(row(list(uploads), "Yesterday").findViewById(R.id.iv_play_button_32e));
        runServices();
        assertEquals("3", MusicPlayService.getMusicId());
        assertEquals("states_play", MusicPlayService.getCurrentState());
    }

    /** From my music the user uploads an MP3 of their own song; it waits under in review. */
    @Test
    public void uploadMySong() throws Exception {
        login();
        MusicMainActivity music = open(MusicMainActivity.class, MusicMainActivity.createIntent(RuntimeEnvironment.getApplication()));
        tap(music.findViewById(R.id.tv_my_music_button));
        MyMusicActivity mine = (MyMusicActivity) next(music);
        press(mine.getWindow().getDecorView(), "上传音乐");
        MusicUploadActivity upload = (MusicUploadActivity) next(mine);
        tap(upload.findViewById(R.id.tv_choose));
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my song.mp3");
        // 2048 zero bytes give the picker's answer a real, non-empty file to point at.
        Files.write(song.toPath(), new byte[2048]);
        // The test answers the picker intent the screen started, with RESULT_OK and the file's Uri
        // as if the user had chosen it.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(song)));
        assertTrue(texts(upload), texts(upload).contains("my song.mp3"));
        // the cover: a picture from the gallery, cropped into the file the app names; the crop answers with its Uri
        tap(upload.findViewById(R.id.fl_playlist_img));
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // After the gallery answer the screen starts a crop whose EXTRA_OUTPUT names the file the
        // cover must land in.
        Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes 1024 bytes to that path, as a crop would, so the file exists when the screen
        // reads it.
        Files.write(new File(cropped.getPath()).toPath(), new byte[1024]);
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        upload.singerNameEdit.setText("演示歌手");
        upload.nationalityEdit.setText("中国 China");
        upload.musicNameEdit.setText("我的歌 My song");
        ((EditText) upload.findViewById(R.id.et_desc)).setText("第一首歌 My first song");
        tap(upload.findViewById(R.id.tv_submit));
        // The submit finishes the screen once the upload answers; waitFor holds the test until
        // then.
        waitFor(upload::isFinishing);
        assertEquals("音乐上传成功~", ShadowToast.getTextOfLatestToast());
        MyMusicActivity again = open(MyMusicActivity.class);
        again.viewPager.setCurrentItem(1);
        settle();
        assertTrue(texts(again), texts(again).contains("我的歌 My song\n歌手：演示歌手 — 中国 China"));
        // Index 3 is where this test expects the uploaded song's row; a coverPath beginning with
        // "/" shows the server stored the cover as a path.
        assertTrue(String.valueOf(StubServer.store().rows("musics").get(3).get("coverPath")).startsWith("/"));
    }
}
