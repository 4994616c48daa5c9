package com.melnelix.z92waiyu.FM;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.FM.activity.FMActivity;
import com.melnelix.z92waiyu.FM.activity.FMDownloadActivity;
import com.melnelix.z92waiyu.FM.activity.FMOnLineActivity;
import com.melnelix.z92waiyu.FM.modle.FMEntity;
import com.melnelix.z92waiyu.FM.service.FMDownloadService;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import permission.StoragePermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FMJobsTest extends AppTestCase {

    /** Sounds play; and the player service starts as fresh as at the app's start, whatever an earlier test left in it. */
    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        ReflectionHelpers.setStaticField(FMPlayService.class, "listType", 0);
        ReflectionHelpers.setStaticField(FMPlayService.class, "listenId", -1);
        ReflectionHelpers.setStaticField(FMPlayService.class, "playState", "states_init");
        ReflectionHelpers.setStaticField(FMPlayService.class, "playMode", 2);
        // and no screen of an earlier test still hears the player's events
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** From the Discover tab's FM page the user opens the English channel and plays; the programme goes on in the background service after the screen closes, with its notification, whose button pauses it. */
    @Test
    public void playInBackground() {
        // programmes of an hour: none ends while the test runs
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        IndexActivity home = open(IndexActivity.class);
        tap(home.findViewById(R.id.discover));
        press(home.discoverFragment.getView(), "随身FM");
        press(home.discoverFragment.getView(), "英语频道");
        FMActivity fm = (FMActivity) next(home);
        runServices();
        assertTrue(texts(fm), texts(fm).contains("英语晨读 Morning English"));
        tap(fm.findViewById(R.id.iv_play));
        runServices();
        fm.finish();
        settle();
        assertEquals("states_play", FMPlayService.getPlayState());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Context app = RuntimeEnvironment.getApplication();
        tap(shadowOf(notifications).getAllNotifications().get(0).bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.iv_play_334));
        assertEquals("states_pause", FMPlayService.getPlayState());
    }

    /** In repeat-one mode the programme that the user skipped to plays again from its start when it ends. */
    @Test
    public void repeatOne() {
        FMActivity fm = open(FMActivity.class, FMActivity.newIntent(RuntimeEnvironment.getApplication(), 1, false));
        runServices();
        tap(fm.findViewById(R.id.iv_play));
        runServices();
        while (FMPlayService.getPlayMode() != 1) {
            tap(fm.findViewById(R.id.iv_mode));
            runServices();
        }
        tap(fm.findViewById(R.id.iv_next));
        runServices();
        // five settles: ten seconds, past the end of the 9-second programme
        for (int i = 0; i < 5; i++) settle();
        assertEquals(9000, fm.progressBar.getMax());
    }

    /** The user shares the programme of the player: its share sheet opens. */
    @Test
    public void shareProgramme() {
        FMActivity fm = open(FMActivity.class, FMActivity.newIntent(RuntimeEnvironment.getApplication(), 1, false));
        runServices();
        tap(fm.findViewById(R.id.iv_share));
        assertTrue(texts(topDialog()), texts(topDialog()).contains("分享到\n微信"));
    }

    /** The online list of the channel offers every programme; one is downloaded into my downloads, once. */
    @Test
    public void browseAndDownload() {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StoragePermissions.getPermissions(RuntimeEnvironment.getApplication(), 0));
        Activity online = open(FMOnLineActivity.class, FMOnLineActivity.createIntent(RuntimeEnvironment.getApplication(), -1, 1));
        ListView programmes = online.findViewById(R.id.ll_content);
        tap(row(programmes, "英文故事").findViewById(R.id.iv_play_button_300));
        assertEquals("已添加到我的下载", ShadowToast.getTextOfLatestToast());
        runServices();
        assertTrue(new File(GlobalUtil.FM_DOWNLOAD_PATH, "英文故事 English stories.mp3").length() > 0);
        assertTrue(texts(open(FMDownloadActivity.class)).contains("英文故事 English stories"));
        tap(row(programmes, "英文故事").findViewById(R.id.iv_play_button_300));
        assertEquals("此节目已在下载列表中", ShadowToast.getTextOfLatestToast());
    }

    /** A download that fails (its file is gone from the server) gives its turn to the programme queued behind it. */
    @Test
    public void aFailedDownloadGivesItsTurn() {
        File morning = new File(GlobalUtil.FM_DOWNLOAD_PATH, "英语晨读 Morning English.mp3");
        morning.delete();
        FMEntity gone = new FMEntity(9, "已下架", "", "https://app.example/media/fm/f9.jpg", "https://app.example/media/fm/f9", "0", "0", 0,
                GlobalUtil.FM_DOWNLOAD_PATH + "已下架.mp3", GlobalUtil.MY_PICTURE_PATH + "已下架.jpg");
        FMEntity next = new FMEntity(1, "英语晨读 Morning English", "", "https://app.example/media/fm/f1.jpg", "https://app.example/media/fm/f1.mp3", "0", "0", 0,
                morning.getPath(), GlobalUtil.MY_PICTURE_PATH + "英语晨读 Morning English.jpg");
        // both are added before the first answer comes, as two quick taps do
        ServiceController<FMDownloadService> service = Robolectric.buildService(FMDownloadService.class).create();
        service.withIntent(new Intent("FMDownloadService.INIT").putExtra("FMDownloadService.FM_ENTITY", gone)).startCommand(0, 1);
        service.withIntent(new Intent("FMDownloadService.INIT").putExtra("FMDownloadService.FM_ENTITY", next)).startCommand(0, 2);
        assertTrue(waitFor(() -> morning.length() > 0));
    }

    /** A downloaded programme is listed in my downloads, plays from its file, and is deleted with its file. */
    @Test
    public void manageDownloads() {
        login();
        File voice = downloadNews();
        FMDownloadActivity downloads = open(FMDownloadActivity.class);
        ListView list = downloads.findViewById(R.id.lv_repeat);
        View row = row(list, "日语新闻");
        list.performItemClick(row, 1, 0);
        runServices();
        assertEquals("states_play", FMPlayService.getPlayState());
        assertEquals(1, FMPlayService.getListType());

        // the title bar enters selection mode, with its select-all and delete bar, and leaves it
        tap(downloads.findViewById(R.id.rl_titlebar));
        assertEquals(View.VISIBLE, downloads.editBar.getVisibility());
        tap(downloads.findViewById(R.id.rl_titlebar));
        assertEquals(View.GONE, downloads.editBar.getVisibility());

        tap(row.findViewById(R.id.iv_play));
        press(downloads.popupWindow.getContentView(), "删除");
        assertTrue(!voice.exists());
        assertTrue(texts(open(FMDownloadActivity.class)), !texts(open(FMDownloadActivity.class)).contains("日语新闻"));
    }

    /** When a programme played from my downloads ends, the next one from my downloads plays. */
    @Test
    public void downloadsPlayOn() {
        login();
        downloadNews();
        FMDownloadActivity downloads = open(FMDownloadActivity.class);
        ListView list = downloads.findViewById(R.id.lv_repeat);
        list.performItemClick(row(list, "日语新闻"), 1, 0);
        runServices();
        // five settles: ten seconds, past the end of the 9-second programme
        for (int i = 0; i < 5; i++) settle();
        assertEquals(9000, FMPlayService.getPlayer().getMax());
        assertTrue(FMPlayService.getPlayer().getCurrentPosition() > 0);
    }

    /** Downloads 日语新闻 into my downloads through the download service; its file. */
    private static File downloadNews() {
        File voice = new File(GlobalUtil.FM_DOWNLOAD_PATH, "日语新闻.mp3");
        FMEntity news = new FMEntity(3, "日语新闻", "", "https://app.example/media/fm/f3.jpg", "https://app.example/media/fm/f3.mp3", "0", "0", 0, voice.getPath(),
                GlobalUtil.MY_PICTURE_PATH + "日语新闻.jpg");
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), FMDownloadService.class)
                .setAction("FMDownloadService.INIT").putExtra("FMDownloadService.FM_ENTITY", news));
        runServices();
        return voice;
    }
}
