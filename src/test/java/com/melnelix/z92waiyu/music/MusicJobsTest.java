package com.melnelix.z92waiyu.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.music.activity.MusicUploadActivity;
import com.melnelix.z92waiyu.music.service.MusicPlayService;
import com.melnelix.z92waiyu.personalCenter.activity.MyMusicActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicJobsTest extends AppTestCase {

    /** Sounds play; and no song is left playing from an earlier test, as at the app's start. */
    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        MusicPlayService.currentMusic = null;
        MusicPlayService.playState = "states_init";
    }

    /** J67: the music screen plays the song of the day; the user likes it, comments on it, and shares it to a friend in chat. */
    @Test
    public void playLikeCommentShare() {
        login();
        MusicMainActivity music = open(MusicMainActivity.class, MusicMainActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertTrue(texts(music), texts(music).contains("Let It Go") && texts(music).contains("百听不厌 Never gets old"));
        tap(music.findViewById(R.id.iv_play_button_32e));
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
        tap(music.findViewById(R.id.ll_share));
        press(topDialog(), "乐听好友");
        Intent share = shadowOf(music).getNextStartedActivity();
        assertEquals(FansSelectActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("1", share.getStringExtra("musicId"));
    }

    /** J68: the past picks and the user uploads open as playlists; a song plays from the list. */
    @Test
    public void musicLists() {
        MusicMainActivity music = open(MusicMainActivity.class, MusicMainActivity.createIntent(RuntimeEnvironment.getApplication()));
        tap(music.findViewById(R.id.ll_old_song_list));
        Activity past = next(music);
        String picks = rows(list(past));
        assertTrue(picks, picks.contains("Let It Go") && picks.contains("さくら Sakura") && !picks.contains("Yesterday"));
        tap(music.findViewById(R.id.ll_recommend));
        Activity uploads = next(music);
        assertTrue(rows(list(uploads)).contains("Yesterday"));
        tap(row(list(uploads), "Yesterday").findViewById(R.id.iv_play_button_32e));
        runServices();
        assertEquals("3", MusicPlayService.getMusicId());
        assertEquals("states_play", MusicPlayService.getCurrentState());
    }

    /** J69: from my music the user uploads an MP3 of their own song; it waits under in review. */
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
        Files.write(song.toPath(), new byte[2048]);
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(song)));
        assertTrue(texts(upload), texts(upload).contains("my song.mp3"));
        upload.singerNameEdit.setText("演示歌手");
        upload.nationalityEdit.setText("中国 China");
        upload.musicNameEdit.setText("我的歌 My song");
        ((EditText) upload.findViewById(R.id.et_desc)).setText("第一首歌 My first song");
        tap(upload.findViewById(R.id.tv_submit));
        waitFor(upload::isFinishing);
        assertEquals("音乐上传成功~", ShadowToast.getTextOfLatestToast());
        MyMusicActivity again = open(MyMusicActivity.class);
        again.viewPager.setCurrentItem(1);
        settle();
        assertTrue(texts(again), texts(again).contains("我的歌 My song\n歌手：演示歌手 — 中国 China"));
    }
}
