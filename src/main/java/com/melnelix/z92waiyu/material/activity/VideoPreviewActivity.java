/*
 * Plays one video through a player view with a title controller. startPreview passes only the path
 * and name, while startPreviewWithInfo also passes album name and description. The presence of
 * "setName" switches on album mode, which adds explode transitions and an info panel, keeps
 * playback inline instead of full screen, and makes the back key first leave full-screen or
 * tiny-window playback. The player is released in onStop and rebuilt by initView in onRestart.
 */
package com.melnelix.z92waiyu.material.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.base.MyApplication;

/**
 * 视频预览播放页：统一处理视频预览与专辑详情内的视频播放。
 */
public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /** 播放控件 */
    public NiceVideoPlayer player;
    /** 当前视频路径 */
    public String videoUrl;

    /** 当前视频名称 */
    public String videoName;

    /** 是否从专辑详情进入 */
    public boolean fromAlbum;

    /** 快速打开视频预览 */
    public static void startPreview(Context context, String videoUrl, String videoName) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoName", videoName);
        context.startActivity(intent);
    }

    /** 在专辑详情中打开视频预览 */
    public static void startPreviewWithInfo(Context context, String videoUrl, String videoName, String albumName, String albumDesc) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoName", videoName);
        intent.putExtra("setName", albumName);
        intent.putExtra("desc", albumDesc);
        context.startActivity(intent);
    }

    /** 读取 Intent Extras */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        videoName = intent.getStringExtra("videoName");
        // Only the presence of the key is checked. startPreviewWithInfo always puts it, even with
        // a null album name, so that path always enables album mode.
        fromAlbum = intent.hasExtra("setName");
    }

    /** 隐藏系统状态与导航栏，进入全屏 */
    public void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // The sticky immersive flag brings the bars back only briefly when the user swipes from an
        // edge.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /** 释放播放器资源 */
    public final void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field marks the player as released: onRestart rebuilds when it is null,
            // and a second release in onDestroy does nothing.
            player = null;
        }
    }

    /** 初始化播放控件 */
    public final void initView() {
        player = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        ImageView backButton = (ImageView) findViewById(R.id.back);
        if (fromAlbum) {
            findViewById(R.id.ll_msg).setVisibility(View.VISIBLE);
            String setName = getIntent().getStringExtra("setName");
            String desc = getIntent().getStringExtra("desc");
            tvName.setText(setName);
            tvDesc.setText(desc);
        }
        player.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        // videoUrl is a path appended to the media base address, and no request headers are
        // passed.
        player.setUp("https://media.learning.example" + videoUrl, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(videoName);
        // The controller's preview layout depends on the entry: album mode uses the normal
        // preview, while the plain preview goes full screen after start.
        if (fromAlbum) {
            controller.setNormalVideoPreView();
        } else {
            controller.setVideoPreView();
        }
        controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
            @Override
            public void downLoad() {

            }

            @Override
            public void share() {

            }

            @Override
            public void recommend() {

            }

            // Album mode closes through finishAfterTransition so the explode exit transition
            // plays.
            @Override
            public void backActivity() {
                if (fromAlbum) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });
        player.setController(controller);
        player.start();
        if (!fromAlbum) {
            player.enterFullScreen();
        }
        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The back key first leaves full-screen or tiny-window playback, and only when that exit
        // returns true does it stop there. Otherwise, and always outside album mode, the activity
        // closes.
        if (fromAlbum && player != null) {
            if (player.isFullScreen()) {
                if (player.exitFullScreen()) {
                    return;
                }
            }
            if (player.isTinyWindow()) {
                if (player.exitTinyWindow()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finishAfterTransition();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        if (fromAlbum) {
            // The transitions are set before setContentView so they apply when the window first
            // shows.
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        hideSystemUi();
        // The activity is registered with the application here and removed again in onDestroy.
        MyApplication.getInstance().addActivity(this);
        setContentView(2131493050);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing on stop frees the player whenever the screen is hidden, not only when it is
        // destroyed.
        releasePlayer();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (player == null) {
            // After a release, initView looks up the views again, builds a fresh controller, sets
            // up the same path and starts playback again.
            initView();
        }
    }
}
