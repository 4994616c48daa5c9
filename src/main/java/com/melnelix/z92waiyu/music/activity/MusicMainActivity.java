/*
 * Shows one piece of music: its cover, details, like and share counts, a paged comment list and a
 * full-screen lyric popup, and starts, pauses or resumes it through MusicPlayService. onCreate
 * settles the music id, loadContent inflates and binds the views, and a POST request is sent whose
 * reply comes back through messageHandler. The handler picks a handle* method by message code, and
 * that method fills the fields and views. Play state is read from MusicPlayService's static
 * getters and followed through EventBus MusicEvent posts. It drives two rotation animators, one
 * for the page cover and one cloned for the popup cover.
 */
package com.melnelix.z92waiyu.music.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.net.ApiRequests;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.android.material.appbar.AppBarLayout;
import com.joooonho.SelectableRoundedImageView;
import com.mirageengine.mobile.parallaxback.BaseParallaxActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.MusicEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.music.adapter.MusicCommentRcvAdapter;
import com.melnelix.z92waiyu.music.model.MusicInfo;
import com.melnelix.z92waiyu.music.service.MusicPlayService;
import com.melnelix.z92waiyu.personalCenter.activity.MyMusicActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.CommentShowDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import appbar.OffsetChangedListener;

import model.ShareMusicInfo;
import model.UploaderInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks from its own views and from the lyric popup's play icon, and implements the
 * finish, start and error callbacks of MusicPlayerUtils.
 */
@SuppressLint("WrongConstant")
public class MusicMainActivity extends BaseParallaxActivity implements View.OnClickListener, MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart, MusicPlayerUtils.OnPlayError {
  /**
   * Key for the music id extra; createIntentForMusic and onNewIntent use the same literal
   * "musicId", so all three must change together.
   */
  private static final java.lang.String EXTRA_MUSIC_ID = "musicId";
  /**
   * Id of the music on screen. It becomes null when the launching intent has no extra, which
   * loadContent treats like empty by asking the index endpoint, whose reply then supplies the id.
   * refreshPlayState, onMusicPlayEvent, onNewIntent and handleMusicInfo can each replace it.
   */
  public String musicId = "";
  public ImageView coverImage;
  /**
   * Raised on each posted comment and lowered on each deleted one, but the comment headers are set
   * to a fixed label rather than this number.
   */
  public int commentCount;
  public ImageView likeIcon;
  /**
   * Spins the circular cover on the page; created on first play and set to null on error, finish,
   * destroy and reload, so the next play builds a fresh one.
   */
  public Animator rotateAnimator;
  public LinearLayout likeLayout;
  public RelativeLayout coverLayout;
  /**
   * Set for 300 ms while the lyric bar animates in or out, so scroll events in that window cannot
   * start a second animation.
   */
  public boolean isLyricAnimating;
  public TextView likeCountText;
  /**
   * Uploader panel inflated from a ViewStub on first use; resetState drops it.
   */
  public View replyUserView;
  public PageLoadingView loadingView;
  public LinearLayout lyricLayout;
  public View collapsedTitleBar;
  public PopupWindow lyricPopup;
  public TextView titleText;
  /**
   * Press position shared by the header swipe listener and the popup's touch listener; each
   * gesture overwrites it on ACTION_DOWN.
   */
  public float touchDownX;
  public float touchDownY;
  public TextView popupTitle;
  public TextView popupSubTitle;
  public TextView popupBackText;
  public TextView noLyricText;
  public TextView popupSingerText;
  public TextView lyricText;
  /**
   * Stays null until initPopupWindow runs, so play-state code checks it to know whether the popup
   * has been built yet.
   */
  public ImageView popupPlayIcon;
  public ImageView popupCoverImage;
  public CircleImageView popupCoverCircle;
  /**
   * Clone of rotateAnimator aimed at the popup's circular cover, so both covers spin and pause
   * together.
   */
  public Animator secondaryAnimator;
  /**
   * Starts from the music info reply, then moves by one on each like toggle without being read
   * back from the server.
   */
  public int praiseCount;
  /**
   * Starts from the music info reply and is raised locally by one after each completed share.
   */
  public int forwardCount;
  public String headPicture;
  public String userName;
  public String userId;
  /**
   * Relative path from the server; the media host prefix is added wherever it becomes a URL, as in
   * togglePlayback.
   */
  public String musicPath;
  public String coverPath;
  public String musicName;
  public String singerName;
  public String nationality;
  public String musicDesc;
  /**
   * Falls back to a placeholder text when the reply has no lyric, so the popup's no-lyric hint
   * appears only when the server sends an empty string.
   */
  public String lyric;
  public MusicCommentRcvAdapter commentAdapter;
  /**
   * List handed to the adapter by setmData; insertions and removals here are followed by adapter
   * notify calls on the same positions. It is null until a non-empty first page or the first
   * posted comment.
   */
  public List commentList;
  /**
   * Text and reply target of the comment awaiting the server's answer; handleCommentResult reads
   * it to build the local row and then clears it.
   */
  public Map<java.lang.String, java.lang.Object> pendingComment;
  /**
   * True when the last page came back full (14 rows), which lets the scroll listener request
   * another.
   */
  public boolean hasMoreComments;
  /**
   * Stops parallel page requests; set before a page request and cleared by the page reply and by
   * message codes -1 and 0.
   */
  public boolean loadingMore;
  /**
   * Last comment page loaded; page 1 arrives together with the music info.
   */
  public int commentPage = 1;

  /**
   * Receives network replies on the main thread. The what code picks the handler, obj holds the
   * response body, and arg1 carries the list position for praise and delete replies. Any other
   * code, such as the 88 used by updateForwardCount, reaches default and is ignored.
   */
  @SuppressLint("HandlerLeak") public Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Failure code: passes the loading view and arg1 to NetRequestFailManager, and frees the
        // pager so a later scroll can ask again.
        case -1:
          new NetRequestFailManager(loadingView, msg.arg1);
          loadingMore = false;
          return;
        case 0:
          // Shows the toast only when the message carries an object and the activity is not
          // finishing.
          if (msg.obj != null && !isFinishing()) {
            ToastUtil.show(MusicMainActivity.this, 2131755843);
          }
          loadingMore = false;
          return;
        case 1:
          handleMusicInfo(msg.obj.toString());
          return;
        case 2:
          handleMoreComments(msg.obj.toString());
          return;
        case 3:
          String result = msg.obj.toString();
          handleCommentResult(result);
          return;
        case 4:
          handlePraiseToggle(msg.obj.toString());
          return;
        case 5:
          handlePraiseResult(msg.obj.toString(), msg.arg1);
          return;

        case 6:
          String deleteComment = msg.obj.toString();
          handleDeleteResult(deleteComment, msg.arg1);
          return;
        default:
          return;
      }
    }
  };
  public CircleImageView coverCircleImage;
  public TextView singerText;
  public TextView descriptionText;
  public TextView readCountText;
  public TextView commentTitle;
  public RecyclerView commentRecyclerView;
  public TextView commentTextBottom;
  public TextView shareCountText;
  public TextView myMusicButton;
  public ImageView playButton;
  public AppBarLayout appBarLayout;
  public View statusBarBackground;

  /**
   * Has no music id extra, so the page shows the playing or paused track if there is one, or else
   * whatever the index endpoint returns.
   */
  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, com.melnelix.z92waiyu.music.activity.MusicMainActivity.class);
    return intent;
  }

  /**
   * Its extra is read in onCreate, or in onNewIntent when the activity is already running.
   */
  public static Intent createIntentForMusic(Context context, String musicId) {
    Intent intent = new Intent(context, com.melnelix.z92waiyu.music.activity.MusicMainActivity.class);
    intent.putExtra("musicId", musicId);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtil.setTranslucentStatus(this, true);
    MyApplication application = MyApplication.getInstance();
    application.addActivity(this);
    application.stopFmPlayService(MusicMainActivity.this);
    EventBus.getDefault().register(this);//注册EventBus
    this.setSwipeBackEnable(true);

    // Order matters: the intent's id is read first, and refreshPlayState may then replace it with
    // the service's current track.
    readMusicIdFromIntent();
    refreshPlayState();
  }

  /**
   * getStringExtra returns null when the extra is absent, and loadContent treats that as no id.
   */
  public final void readMusicIdFromIntent() {
    Intent intent = getIntent();
    this.musicId = intent.getStringExtra(EXTRA_MUSIC_ID);
  }

  /**
   * Passed as the last argument of every request in this class, so changing it here changes them
   * all.
   */
  public final long getDefaultTimeout() {
    return 0;
  }

  /**
   * When the service is playing or paused, the page follows the service's track instead of the
   * intent's id. loadContent runs in every branch before any view is touched, because it inflates
   * the layout and binds coverImage, titleText and the play views used below and in
   * updatePlayAnimation. The service's cover and title, when set, are shown without waiting for
   * the music info reply.
   */
  public final void refreshPlayState() {
    String currentState = MusicPlayService.getCurrentState();
    if ("states_play".equals(currentState)) {
      this.musicId = MusicPlayService.getMusicId();
      loadContent();
      updatePlayAnimation(true);
    } else if ("states_pause".equals(currentState)) {
      this.musicId = MusicPlayService.getMusicId();
      loadContent();
      updatePlayAnimation(false);
    } else {
      loadContent();
    }
    String coverUrl = MusicPlayService.getCoverUrl();
    if (!TextUtils.isEmpty(coverUrl)) {
      GlobalUtil.imageLoad(this.coverImage, coverUrl);
      GlobalUtil.imageLoad(this.coverCircleImage, coverUrl);
    }

    String title = MusicPlayService.getTitle();
    if (!TextUtils.isEmpty(title)) {
      this.titleText.setText(title);
    }
  }

  /**
   * Matches the play icon and cover spin to the given state. On first play the animator is
   * inflated and started, and later calls only resume it. The popup part runs only after
   * initPopupWindow has built the popup; its animator is cloned from rotateAnimator, which the
   * playing branch has already created.
   */
  public final void updatePlayAnimation(boolean isPlaying) {
    if (isPlaying) {
      this.playButton.setImageResource(2131558855);
      if (this.rotateAnimator == null) {
        this.rotateAnimator = AnimatorInflater.loadAnimator(MusicMainActivity.this, 2130837504);
        this.rotateAnimator.setInterpolator(new LinearInterpolator());
        this.rotateAnimator.setTarget(this.coverCircleImage);
        this.rotateAnimator.start();
      } else {
        resumeOrPauseAnimator(this.rotateAnimator, true);
      }
      //更新弹窗中的播放状态和动画
      if (this.popupPlayIcon != null) {
        this.popupPlayIcon.setImageResource(2131558855);
        if (this.secondaryAnimator != null) {
          resumeOrPauseAnimator(this.secondaryAnimator, true);
        } else {
          // The clone is retargeted to the popup's cover and started on its own.
          this.secondaryAnimator = this.rotateAnimator.clone();
          this.secondaryAnimator.setTarget(this.popupCoverCircle);
          this.secondaryAnimator.start();
        }
      }
    } else {
      this.playButton.setImageResource(2131558856);
      resumeOrPauseAnimator(this.rotateAnimator, false);
      if (this.popupPlayIcon != null) {
        this.popupPlayIcon.setImageResource(2131558856);
        // clearAnimation stops only view Animations; the property animator is paused separately on
        // the next line.
        this.popupCoverCircle.clearAnimation();
        resumeOrPauseAnimator(this.secondaryAnimator, false);
      }
    }
  }

  /**
   * Accepts a null animator. Pause is tried only on a running animator, and resume is called
   * without a check; Animator.resume has no effect unless the animator was paused.
   */
  public final void resumeOrPauseAnimator(Animator animator, boolean isResume) {
    if (animator == null) {
      return;
    }
    if (isResume) {
      animator.resume();
    } else {
      if (animator.isRunning()) {
        animator.pause();
      }
    }
  }

  @SuppressLint({"WrongViewCast"})
  public final void initView() {
    this.coverImage = (ImageView) findViewById(2131297068);
    this.myMusicButton = (TextView) findViewById(2131298105);
    this.titleText = (TextView) findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
    this.coverLayout = (RelativeLayout) findViewById(2131297837);
    this.singerText = (TextView) findViewById(2131298325);
    this.descriptionText = (TextView) findViewById(2131298328);
    this.readCountText = (TextView) findViewById(2131298300);
    this.playButton = (ImageView) findViewById(2131297070);
    this.coverCircleImage = (CircleImageView) findViewById(2131297069);
    this.commentTitle = (TextView) findViewById(2131298137);
    this.commentRecyclerView = (RecyclerView) findViewById(2131297728);
    this.lyricLayout = (LinearLayout) findViewById(2131297230);
    this.appBarLayout = (AppBarLayout) findViewById(2131297710);
    this.statusBarBackground = findViewById(2131296759);
    this.collapsedTitleBar = findViewById(2131298649);
    this.commentTextBottom = (TextView) findViewById(2131298326);
    this.shareCountText = (TextView) findViewById(2131298331);
    this.likeIcon = (ImageView) findViewById(2131297071);
    this.likeCountText = (TextView) findViewById(2131298330);
    this.likeLayout = (LinearLayout) findViewById(2131297338);
    // These five views go to onClick; the play, like, my-music and cover views get their listeners
    // in setListener.
    findViewById(2131296990).setOnClickListener(this);
    findViewById(2131297337).setOnClickListener(this);
    findViewById(2131297339).setOnClickListener(this);
    findViewById(2131297336).setOnClickListener(this);
    findViewById(2131297340).setOnClickListener(this);
    // 设置封面图边框颜色
    coverCircleImage.setBorderColor(GeneralUtils.getColors(2131099895));
    // 适配状态栏
    adjustStatusBar();
    //评论列表设置
    this.commentRecyclerView.setLayoutManager(new LinearLayoutManager(MusicMainActivity.this));
    this.commentRecyclerView.setHasFixedSize(true);
    this.commentAdapter = new MusicCommentRcvAdapter(this);
    this.commentRecyclerView.setAdapter(this.commentAdapter);
    SimpleItemAnimator animator = (SimpleItemAnimator) this.commentRecyclerView.getItemAnimator();
    // Turning off change animations stops a row from cross-fading when it is rebound alone, for
    // example after a comment praise toggles.
    animator.setSupportsChangeAnimations(false);
  }

  @Override public void onClick(View v) {
    // The my-music, like and comment actions need a login token; with an empty token the login
    // popup opens over the comment list instead.
    switch (v.getId()) {
      case 2131296990:
        finish();
        break;
      case 2131297070:
        //播放

        togglePlayback();
        break;

      case 2131298105:
        //音乐主页(我的音乐)

        if (TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserToken())) {
          LoginPopupWindow loginPopupWindow = new LoginPopupWindow(MusicMainActivity.this);
          loginPopupWindow.show(commentRecyclerView);
        } else {
          startActivity(new Intent(this, MyMusicActivity.class));
        }

        break;

      // updatePopupContent builds the popup on first use, and the popup is then shown over the
      // whole screen at 0,0.
      case 2131297837:
        //弹出歌词

        updatePopupContent();
        this.lyricPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        break;

      case 2131297337:

        //音乐列表
        Intent intent = MusicPlaylistActivity.newIntent(this, "OldSongList");
        startActivity(intent);
        break;
      case 2131297338:
        //点赞

        if (TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserToken())) {
          LoginPopupWindow loginPopupWindow = new LoginPopupWindow(MusicMainActivity.this);
          loginPopupWindow.show(commentRecyclerView);
        } else {
          praiseMusic();
        }

        break;
      case 2131297339:
        // 推荐音乐

        intent = MusicPlaylistActivity.newIntent(this, "recommend");
        startActivity(intent);
        break;
      case 2131297340:
        // 分享音乐

        shareMusic(this, null, false);
        break;
      case 2131297336:
        // 评论音乐

        if (TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserToken())) {
          LoginPopupWindow loginPopupWindow = new LoginPopupWindow(MusicMainActivity.this);
          loginPopupWindow.show(commentRecyclerView);
        } else {
          // Comment on the music itself: the empty reply user id makes showCommentDialog set up a
          // plain comment rather than a reply.
          showReplyCommentDialog(false, "", "音乐");
        }
        break;
      // Id of the play icon inside the lyric popup, bound to this listener in initPopupWindow.
      case 2131297648:
        togglePlayback();
        break;
      default:
        break;
    }
  }

  /**
   * 播放/暂停 切换
   */
  public final void togglePlayback() {
    // If the service already holds this music, paused resumes, playing pauses and any other state
    // restarts it with INIT_PLAY; a different track also uses INIT_PLAY. Only INIT_PLAY sends a
    // MusicInfo and records a play with the server. Example: service paused on id "7" with page id
    // "7" gives PLAY; page id "8" gives INIT_PLAY plus a play record.
    Intent musicIntent = new Intent(MusicMainActivity.this, MusicPlayService.class);
    if (MusicPlayService.getMusicId().equals(this.musicId)) {
      String currentState = MusicPlayService.getCurrentState();
      if ("states_pause".equals(currentState)) {
        musicIntent.setAction("MusicPlayService.PLAY");
      } else if ("states_play".equals(currentState)) {
        musicIntent.setAction("MusicPlayService.PAUSE");
      } else {
        // The cover and music URLs are the media host plus the relative paths from
        // handleMusicInfo, so this needs the music info reply to have arrived.
        musicIntent.putExtra("MusicInfo", new MusicInfo(this.musicId, this.musicName, "https://media.lingua-app.example" + this.coverPath, "https://media.lingua-app.example" + this.musicPath, -1));
        musicIntent.setAction("MusicPlayService.INIT_PLAY");
        recordPlayHistory();
      }
    } else {
      musicIntent.putExtra("MusicInfo", new MusicInfo(this.musicId, this.musicName, "https://media.lingua-app.example" + this.coverPath, "https://media.lingua-app.example" + this.musicPath, -1));
      musicIntent.setAction("MusicPlayService.INIT_PLAY");
      recordPlayHistory();
    }
    GeneralUtils.startService(MusicMainActivity.this, musicIntent);
  }

  /**
   * 记录播放日志
   */
  public final void recordPlayHistory() {
    // userId here is the uploader's id taken from the music info reply, not the signed-in user's.
    ApiRequests.reportMusicPlay(this.musicId, this.userId);
  }

  /**
   * 重置播放按钮
   */
  public final void resetPlayIcon() {
    // Runs when the lyric popup is dismissed: shows the paused icon and pauses the popup animator
    // whatever the service state. updatePopupContent restores both the next time the popup opens
    // during playback.
    this.popupPlayIcon.setImageResource(2131558856);
    resumeOrPauseAnimator(this.secondaryAnimator, false);
  }

  public void showReplyCommentDialog(boolean isAnonym, String replyUserId, String replyUserName) {
    showCommentDialog(isAnonym, replyUserId, replyUserName);
  }

  @Override public void onDestroy() {
    // Both animators are ended and cancelled. The service is told to stop only when paused, so a
    // playing track keeps running after the page closes.
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    //取消播放动画
    if (this.rotateAnimator != null) {
      this.rotateAnimator.end();
      this.rotateAnimator.cancel();
      this.rotateAnimator = null;
    }
    if (this.secondaryAnimator != null) {
      this.secondaryAnimator.end();
      this.secondaryAnimator.cancel();
      this.secondaryAnimator = null;
    }
    //销毁弹窗
    if (this.lyricPopup != null) {
      this.lyricPopup = null;
    }
    //停止播放
    String state = MusicPlayService.getCurrentState();
    if ("states_pause".equals(state)) {
      Intent intent = new Intent(MusicMainActivity.this, MusicPlayService.class);
      intent.setAction("MusicPlayService.STOP");
      GeneralUtils.startService(MusicMainActivity.this, intent);
    }
    MyApplication.getInstance().removeActivity(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMusicPlayEvent(MusicEvent event) {
    String action = event.getAction();
    //如果是开始播放或者继续播放时
    if ("MusicPlayService.PLAY".equals(action)) {
      //且播放的音乐id和与当前音乐id一致
      if (MusicPlayService.getMusicId().equals(this.musicId)) {
        updatePlayAnimation(true);
      }
    } else if ("MusicPlayService.INIT_PLAY".equals(action)) {
      updatePlayAnimation(true);
      if (!MusicPlayService.getMusicId().equals(this.musicId)) {
        // 更新当前播放的音乐id
        this.musicId = MusicPlayService.getMusicId();
        // Reloads the info for the new id without inflating the layout again, so the current views
        // and adapter are refilled in place.
        loadMusicById();
      }
    } else if ("MusicPlayService.PAUSE".equals(action)) {
      if (MusicPlayService.getMusicId().equals(this.musicId)) {
        updatePlayAnimation(false);
      }
    } else if ("MusicPlayService.STOP".equals(action)) {
      if (MusicPlayService.getMusicId().equals(this.musicId)) {
        updatePlayAnimation(false);
      }
    } else if ("MusicPlayService.NEXT".equals(action)) {

    } else if ("MusicPlayService.PREVIOUS".equals(action)) {

    }
  }

  /**
   * 重新进入此页面
   */
  @Override public void onNewIntent(Intent intent) {
    // The page reloads only when the new intent's id differs from the service's current track.
    // Example: with "A" playing, an intent for "A" keeps the page as it is; an intent for "B"
    // clears comment state, drops both animators and reloads.
    super.onNewIntent(intent);
    String playId = MusicPlayService.getMusicId();
    String intentId = intent.getStringExtra("musicId");
    if (!TextUtils.equals(playId, intentId)) {
      this.musicId = intentId;
      // Stored so that later getIntent calls see the new extras.
      setIntent(intent);
      resetState();
      if (this.rotateAnimator != null) {
        this.rotateAnimator.end();
        this.rotateAnimator.cancel();
        this.rotateAnimator = null;
      }
      if (this.secondaryAnimator != null) {
        this.secondaryAnimator.end();
        this.secondaryAnimator.cancel();
        this.secondaryAnimator = null;
      }

      loadContent();
    }
  }

  /**
   * During playback the page switches to paused visuals on leaving, although the service keeps
   * playing. onResume restores them only if the service is still on this track.
   */
  @Override public void onPause() {
    super.onPause();
    if ("states_play".equals(MusicPlayService.getCurrentState())) {
      if (this.playButton != null) {
        this.playButton.setImageResource(2131558856);
        resumeOrPauseAnimator(this.rotateAnimator, false);
        resumeOrPauseAnimator(this.secondaryAnimator, false);
      }
    }
    LogUtil.e("MusicMainActivity:onPause");
  }

  @Override public void onResume() {
    super.onResume();
    if ("states_play".equals(MusicPlayService.getCurrentState()) && MusicPlayService.getMusicId().equals(this.musicId)) {
      if (this.playButton != null) {
        this.playButton.setImageResource(2131558855);
        resumeOrPauseAnimator(this.rotateAnimator, true);
        resumeOrPauseAnimator(this.secondaryAnimator, true);
      }
    }
  }

  /**
   * Animators are dropped rather than paused, so the next updatePlayAnimation(true) inflates a
   * fresh one that starts from the beginning.
   */
  @Override public void playError() {
    this.playButton.setImageResource(2131558856);
    if (this.popupPlayIcon != null) {
      this.popupPlayIcon.setImageResource(2131558856);
      this.popupCoverCircle.clearAnimation();
    }
    if (this.rotateAnimator != null) {
      this.coverCircleImage.clearAnimation();
      this.rotateAnimator.cancel();
      this.rotateAnimator = null;
    }
    if (this.secondaryAnimator != null) {
      this.popupCoverCircle.clearAnimation();
      this.secondaryAnimator.cancel();
      this.secondaryAnimator = null;
    }
    ToastUtil.show(this, "播放失败~");
  }

  /**
   * The position argument is not used; the visuals are reset in the same way as in playError,
   * without a toast.
   */
  @Override public void playFinish(int position) {
    LogUtil.e("播放完毕");
    this.playButton.setImageResource(2131558856);
    if (this.popupPlayIcon != null) {
      this.popupPlayIcon.setImageResource(2131558856);
      this.popupCoverCircle.clearAnimation();
    }
    if (this.rotateAnimator != null) {
      this.coverCircleImage.clearAnimation();
      this.rotateAnimator.cancel();
      this.rotateAnimator = null;
    }
    if (this.secondaryAnimator != null) {
      this.popupCoverCircle.clearAnimation();
      this.secondaryAnimator.cancel();
      this.secondaryAnimator = null;
    }
  }

  @Override public void playStart(int position) {
  }

  /**
   * Clears per-music state before another track loads. commentAdapter becomes null here and is
   * rebuilt by initView during loadContent, so nothing may use it between the two calls.
   */
  public final void resetState() {
    this.replyUserView = null;
    this.praiseCount = 0;
    this.commentAdapter = null;
    if (this.commentList != null) {
      this.commentList.clear();
      this.commentList = null;
    }
    this.pendingComment = null;
    this.hasMoreComments = false;
    this.commentPage = 1;
    this.musicPath = "";
    if (this.rotateAnimator != null) {
      this.rotateAnimator.end();
      this.rotateAnimator = null;
    }
    if (this.secondaryAnimator != null) {
      this.secondaryAnimator.end();
      this.secondaryAnimator = null;
    }
    this.commentCount = 0;
  }

  /**
   * adapterPosition is the arg1 sent by deleteComment, captured when the menu opened. On success
   * the row leaves commentList and the adapter is told; the try block catches any index or list
   * error and prints it. A session timeout opens the login popup.
   */
  public final void handleDeleteResult(String deleteComment, int adapterPosition) {
    ApiResponse deleteResult = new ApiResponse(deleteComment);
    if (ApiResponse.RESULT_CODE_NORMAL.equals(deleteResult.getCode())) {
      try {
        ToastUtil.show(this, "删除评论成功!");
        commentList.remove(adapterPosition);
        commentAdapter.notifyItemRemoved(adapterPosition);
        // A full refresh follows the removal notice, so the rows below are bound again at their
        // new positions.
        commentAdapter.notifyDataSetChanged();
        this.commentCount--;
        commentTitle.setText("评论");
        commentTextBottom.setText("评论");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (ApiResponse.RESULT_CODE_SESSION_TIMEOUT.equals(deleteResult.getCode())) {
      ToastUtil.show(this, 2131756232);
      LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
      loginPopupWindow.show(this.commentRecyclerView);
    } else {
      ToastUtil.show(this, "很遗憾，删除评论失败，请稍候重试~");
    }
  }

  /**
   * Builds the new row locally from pendingComment, the stored user info and the server's
   * commentId instead of reloading the list. sendComment must have filled pendingComment before
   * the request.
   */
  public final void handleCommentResult(String commentResult) {
    ApiResponse commentRes = new ApiResponse(commentResult);
    if (ApiResponse.RESULT_CODE_NORMAL.equals(commentRes.getCode())) {
      ToastUtil.show(this, "评论成功~");
      String newCommentId = commentRes.getValue("commentId").toString();
      Map<java.lang.String, java.lang.Object> newCommentData = new HashMap<>();
      UserInfo userInfo = SettingUtil.getUserInfo(this);
      newCommentData.put("content", this.pendingComment.get("commentContent"));
      newCommentData.put("userName", userInfo.getUsername());
      // The new row gets an isPraise of 1, the value handleMusicInfo reads as not liked for the
      // music, and a praise count of 0.
      newCommentData.put("isPraise", 1);
      newCommentData.put("praiseCount", 0);
      newCommentData.put("headPicture", userInfo.getPortrait());
      newCommentData.put("createTime", GlobalUtil.getCurrentTime());
      newCommentData.put("userId", userInfo.getUserid());
      newCommentData.put("commentId", newCommentId);
      // Reply fields are copied only for replies, which are recognised by a non-null
      // replyUserName.
      if (pendingComment.get("replyUserName") != null) {
        newCommentData.put("replyUserId", pendingComment.get("replyUserId"));
        newCommentData.put("replyUserName", pendingComment.get("replyUserName"));
      }

      // With no list yet, the new list goes to the adapter whole. Otherwise the row goes to the
      // top, and the rows below it, now one lower, are refreshed.
      if (commentList == null) {
        this.commentList = new ArrayList<>();
        this.commentList.add(newCommentData);
        this.commentAdapter.setmData(this.commentList);
      } else {
        this.commentList.add(0, newCommentData);
        commentAdapter.notifyItemInserted(0);
        commentAdapter.notifyItemRangeChanged(1, commentList.size());
      }
      // 滚动到顶部，显示新增的评论
      this.commentRecyclerView.scrollToPosition(0);

      // Cleared only on success; after a failed post the text and reply target stay here until the
      // next sendComment writes new values.
      this.pendingComment.clear();
      this.commentCount++;

      commentTitle.setText("评论");
      commentTextBottom.setText("评论");
    } else if (ApiResponse.RESULT_CODE_SESSION_TIMEOUT.equals(commentRes.getCode())) {
      ToastUtil.show(this, 2131756232);
      LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
      loginPopupWindow.show(this.commentRecyclerView);
    } else {
      ToastUtil.show(this, "很遗憾，发表评论失败，请稍候重试~");
    }
  }

  /**
   * position is the arg1 sent by praiseComment, and the adapter flips that row's praise state only
   * after the server reports success.
   */
  public final void handlePraiseResult(String praiseResult, int position) {
    ApiResponse praiseRes = new ApiResponse(praiseResult);
    if (ApiResponse.RESULT_CODE_NORMAL.equals(praiseRes.getCode())) {
      if (this.commentAdapter != null) {
        this.commentAdapter.togglePraise(this.commentRecyclerView, position);
      }
    } else if (ApiResponse.RESULT_CODE_SESSION_TIMEOUT.equals(praiseRes.getCode())) {
      ToastUtil.show(this, 2131756232);
      LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
      loginPopupWindow.show(this.commentRecyclerView);
    } else {
      ToastUtil.show(this, "很遗憾，点赞失败，请稍候重试~");
    }
  }

  /**
   * Reports one share. Its reply comes back with code 88, which messageHandler ignores, so
   * shareMusic's callback updates the shown count itself.
   */
  public final void updateForwardCount() {
    try {
      ApiResponse forwardCountRes = new ApiResponse();
      forwardCountRes.put("currentTime", GlobalUtil.getCurrentTime());
      forwardCountRes.put("musicId", this.musicId);
      HttpUtil.sendPostEncode(forwardCountRes.buildParams(), "https://api.lingua-app.example/api/app/music/updateForwardCount", this.messageHandler, 88,
          getDefaultTimeout());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Passes adapterPosition as arg1 so that the code 6 reply can remove the same row.
   */
  public final void deleteComment(String commentId, int adapterPosition) {
    try {
      ApiResponse delete = new ApiResponse();
      UserInfo userInfo = SettingUtil.getUserInfo(this);
      delete.put("token", userInfo.getUserToken());
      delete.put("commentId", commentId);
      delete.put("currentTime", GlobalUtil.getCurrentTime());
      HttpUtil.sendPostEncode(delete.buildParams(), "https://api.lingua-app.example/api/app/music/delComment", this.messageHandler, 6,
          adapterPosition, this.getDefaultTimeout());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the token with SettingUtil.getUserToken rather than getUserInfo like the other requests.
   * An empty token shows a toast and the login popup instead of sending.
   */
  public final void praiseComment(int adapterPosition, String commentId) {
    String token = SettingUtil.getUserToken();
    if (!TextUtils.isEmpty(token)) {
      try {
        ApiResponse praise = new ApiResponse();
        praise.put("token", token);
        praise.put("commentId", commentId);
        HttpUtil.sendPostEncode(praise.buildParams(), "https://api.lingua-app.example/api/app/music/commentPraise", messageHandler, 5,
            adapterPosition, getDefaultTimeout());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      ToastUtil.show(MusicMainActivity.this, "你还没有登录，请先登录~");
      LoginPopupWindow loginPopupWindow = new LoginPopupWindow(MusicMainActivity.this);
      loginPopupWindow.show(this.commentRecyclerView);
    }
  }

  /**
   * Does not check login; onClick checks the token first. The reply uses code 4 and is handled by
   * handlePraiseToggle.
   */
  public final void praiseMusic() {
    try {
      ApiResponse praise = new ApiResponse();
      UserInfo userInfo = SettingUtil.getUserInfo(this);
      praise.put("token", userInfo.getUserToken());
      praise.put("currentTime", GlobalUtil.getCurrentTime());
      praise.put("musicId", this.musicId);
      HttpUtil.sendPostEncode(praise.buildParams(), "https://api.lingua-app.example/api/app/music/musicPraise", this.messageHandler, 4,
          this.getDefaultTimeout());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Flips the local state on success instead of reading the new state from the reply. Example:
   * selected with count 5 becomes unselected with 4, and unselected with 5 becomes selected with
   * 6. Success is tested against the literal "0000", not RESULT_CODE_NORMAL.
   */
  public final void handlePraiseToggle(String praiseResult) {
    ApiResponse praiseRes = new ApiResponse(praiseResult);
    if ("0000".equals(praiseRes.getCode())) {
      if (this.likeIcon.isSelected()) {
        this.likeIcon.setSelected(false);
        this.praiseCount--;
        this.likeIcon.setImageResource(2131558645);
        likeCountText.setText("喜欢 (" + this.praiseCount + ")");
      } else {
        this.likeIcon.setSelected(true);
        this.praiseCount++;
        this.likeIcon.setImageResource(2131558646);
        likeCountText.setText("喜欢 (" + this.praiseCount + ")");
      }
    } else {
      ToastUtil.show("点赞失败了~");
    }
  }

  /**
   * Sends the comment and stores it in pendingComment for handleCommentResult. When isAnonym is
   * true the reply target is sent and stored; when false, as from the music comment button, no
   * reply fields go out. The keyboard is hidden after any non-empty comment, even if building the
   * request threw.
   */
  public final void sendComment(String content, boolean isAnonym, String replyUserId, String replyUserName) {
    if (!TextUtils.isEmpty(content)) {
      try {
        if (this.pendingComment == null) {
          this.pendingComment = new HashMap<>();
        }
        ApiResponse comment = new ApiResponse();
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        comment.put("token", userInfo.getUserToken());
        comment.put("currentTime", GlobalUtil.getCurrentTime());
        comment.put("commentText", content);
        comment.put("musicId", this.musicId);
        if (isAnonym) {
          comment.put("replyUserId", replyUserId);
          comment.put("replyUserName", replyUserName);
          this.pendingComment.put("replyUserId", replyUserId);
          this.pendingComment.put("replyUserName", replyUserName);
          this.pendingComment.put("isReplayUser", isAnonym);
        }
        // Same page size of 14 as the comment page requests.
        comment.putInt("pagerows", 14);
        this.pendingComment.put("commentContent", content);
        HttpUtil.sendPostEncode(comment.buildParams(), "https://api.lingua-app.example/api/app/music/addComment", this.messageHandler, 3,
            this.getDefaultTimeout());
      } catch (Exception e) {
        e.printStackTrace();
      }
      hideKeyboard();
    } else {
      ToastUtil.show(this, "评论内容不能为空~");
    }
  }

  /**
   * 使软键盘消失
   */
  public final void hideKeyboard() {
    // Needs a focused view, because its window token tells the input method which window to hide
    // from.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null && imm.isActive() && getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Inflates the whole layout again on every call, including from the reload button, so every view
   * field and the adapter are bound and listened to anew. With no id, a loading overlay is added
   * and the index endpoint chooses the music. With an id there is no overlay, so hideLoading and
   * the error branch of handleMusicInfo do nothing.
   */
  public final void loadContent() {
    setContentView(2131492996);
    initView();
    setListener();
    if (TextUtils.isEmpty(this.musicId)) {
      this.loadingView = new PageLoadingView(this);
      this.loadingView.setContentBackground(this.getResources().getColor(com.tencent.qcloud.tuicore.R.color.black));
      this.loadingView.startLoading();
      FrameLayout baseLayout = (FrameLayout) findViewById(2131296767);
      baseLayout.addView(this.loadingView);
      this.loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
        @Override
        public void click() {
          loadContent();
        }
      });
      // The reply's musicId is stored by handleMusicInfo, after which this page uses it like an id
      // from the intent.
      loadMusicIndex();
    } else {
      loadMusicById();
    }
  }

  /**
   * A second call does nothing, because loadingView is null after the first.
   */
  public final void hideLoading() {
    if (this.loadingView != null) {
      this.loadingView.stopLoading();
      this.loadingView.setVisibility(View.GONE);
      FrameLayout baseLayout = (FrameLayout) this.findViewById(2131296767);
      baseLayout.removeView(this.loadingView);
      this.loadingView = null;
    }
  }

  /**
   * 加载音乐主页内容
   */
  public final void loadMusicIndex() {
    try {
      ApiResponse musicIndex = new ApiResponse();
      UserInfo userInfo = SettingUtil.getUserInfo(this);
      String token = userInfo.getUserToken();
      if (!TextUtils.isEmpty(token)) {
        musicIndex.put("token", token);
      }
      musicIndex.putInt("pageno", 1);
      musicIndex.putInt("pagerows", 14);
      musicIndex.put("sort", "1");
      musicIndex.put("currentTime", GlobalUtil.getCurrentTime());
      HttpUtil.sendPostEncode(musicIndex.buildParams(), "https://api.lingua-app.example/api/app/music/index", this.messageHandler, 1,
          true, this.getDefaultTimeout());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 根据音乐id加载音乐信息
   */
  public final void loadMusicById() {
    try {
      ApiResponse musicById = new ApiResponse();
      UserInfo userInfo = SettingUtil.getUserInfo(this);
      String token = userInfo.getUserToken();
      if (!TextUtils.isEmpty(token)) {
        musicById.put("token", token);
      }
      musicById.putInt("pageno", 1);
      musicById.putInt("pagerows", 14);
      musicById.put("sort", "1");
      musicById.put("musicId", this.musicId);
      musicById.put("currentTime", GlobalUtil.getCurrentTime());
      HttpUtil.sendPostEncode(musicById.buildParams(), "https://api.lingua-app.example/api/app/music/selectMusicById", this.messageHandler, 1, true,
          this.getDefaultTimeout());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A missing list counts as empty. hasMoreComments is true only for a full page: 14 rows keep
   * paging going and 9 rows stop it. commentPage advances only on success, and loadingMore is
   * cleared first, so a failed page is asked for again on the next scroll that qualifies.
   */
  public final void handleMoreComments(String moreCommentsRes) {
    ApiResponse moreComments = new ApiResponse(moreCommentsRes);
    this.loadingMore = false;
    if (ApiResponse.RESULT_CODE_NORMAL.equals(moreComments.getCode())) {
      List moreCommentsList;
      if (moreComments.getList() == null) {
        moreCommentsList = new ArrayList<>();
      } else {
        moreCommentsList = moreComments.getList();
      }
      this.hasMoreComments = moreCommentsList.size() >= 14;
      this.commentPage = this.commentPage + 1;
      if (this.commentAdapter != null) {
        this.commentAdapter.addAll(moreCommentsList);
      }
    } else {
      ToastUtil.show(this, "获取更多评论数据失败~");
    }
  }

  /**
   * Fills every music field from the reply with a default for each missing key, then writes the
   * views. Count values are cast straight to int, so they must arrive as Integer values. The
   * reply's musicId replaces the current one, which is how an index reply sets the id.
   */
  public final void handleMusicInfo(String musicInfoResult) {
    ApiResponse musicInfo = new ApiResponse(musicInfoResult);
    if (ApiResponse.RESULT_CODE_NORMAL.equals(musicInfo.getCode())) {
      this.commentCount = musicInfo.getValue("commentCount") == null ? 0 : (int) musicInfo.getValue("commentCount");
      this.praiseCount = musicInfo.getValue("praiseCount") == null ? 0 : (int) musicInfo.getValue("praiseCount");
      this.forwardCount = musicInfo.getValue("forwardCount") == null ? 0 : (int) musicInfo.getValue("forwardCount");
      int readCount = musicInfo.getValue("readCount") == null ? 0 : (int) musicInfo.getValue("readCount");
      // A missing isPraise defaults to 1, which shows the not-liked icon below; 0 shows the liked
      // icon.
      int isPraise = musicInfo.getValue("isPraise") == null ? 1 : (int) musicInfo.getValue("isPraise");
      this.coverPath = musicInfo.getValue("coverPath") == null ? "" : musicInfo.getValue("coverPath").toString();
      this.musicPath = musicInfo.getValue("musicPath") == null ? "" : musicInfo.getValue("musicPath").toString();
      this.headPicture = musicInfo.getValue("headPicture") == null ? "" : musicInfo.getValue("headPicture").toString();
      this.userName = musicInfo.getValue("userName") == null ? "" : musicInfo.getValue("userName").toString();
      this.singerName = musicInfo.getValue("singerName") == null ? "" : musicInfo.getValue("singerName").toString();
      this.musicName = musicInfo.getValue("musicName") == null ? "" : musicInfo.getValue("musicName").toString();
      this.nationality = musicInfo.getValue("nationality") == null ? "" : musicInfo.getValue("nationality").toString();
      this.musicDesc = musicInfo.getValue("musicDesc") == null ? "" : musicInfo.getValue("musicDesc").toString();
      String levelIcon = musicInfo.getValue("levelIcon") == null ? "" : musicInfo.getValue("levelIcon").toString();
      String signature = musicInfo.getValue("signature") == null ? "" : musicInfo.getValue("signature").toString();
      this.userId = musicInfo.getValue("userId") == null ? "" : musicInfo.getValue("userId").toString();
      // A missing anonym defaults to "0", which allows the uploader panel to show.
      String anonym = musicInfo.getValue("anonym") == null ? "0" : musicInfo.getValue("anonym").toString();
      this.lyric = musicInfo.getValue("lyric") == null ? "暂无歌词" : musicInfo.getValue("lyric").toString();
      this.musicId = musicInfo.getValue("musicId") == null ? this.musicId : musicInfo.getValue("musicId").toString();

      List commentList;
      if (musicInfo.getList() == null) {
        commentList = new ArrayList<>();
      } else {
        commentList = musicInfo.getList();
      }
      // With a cover path, both images load from the media host and the circle gets a white 2 dp
      // border; without one, placeholders are shown and the border is removed.
      if (!TextUtils.isEmpty(this.coverPath)) {
        GlobalUtil.imageLoad(this.coverImage, "https://media.lingua-app.example" + this.coverPath);
        GlobalUtil.imageLoad(this.coverCircleImage, "https://media.lingua-app.example" + this.coverPath);
        coverCircleImage.setBorderWidth(DensityUtil.dip2px(this, 2));
        coverCircleImage.setBorderColor(Color.WHITE);
      } else {
        this.coverImage.setImageResource(2131558628);
        this.coverCircleImage.setBorderWidth(0);
        this.coverCircleImage.setImageResource(2131558649);
      }
      this.descriptionText.setText(this.musicDesc);
      this.titleText.setText(this.musicName);
      this.singerText.setText("歌手：" + this.singerName + " — " + this.nationality);
      this.commentTitle.setText("评论");
      this.commentTextBottom.setText("评论");
      this.likeCountText.setText("喜欢 (" + this.praiseCount + ")");
      this.shareCountText.setText("分享 (" + this.forwardCount + ")");
      this.readCountText.setText(TextUtil.intFormatFloat(readCount));

      // Only a non-empty first page replaces the list. An empty one leaves the adapter,
      // commentList and hasMoreComments as they were.
      if (commentList.size() > 0) {
        this.commentList = commentList;
        this.commentAdapter.setmData(commentList);
        this.hasMoreComments = commentList.size() >= 14;
      }

      if (isPraise == 0) {
        this.likeIcon.setImageResource(2131558646);
        this.likeIcon.setSelected(true);
      } else {
        this.likeIcon.setImageResource(2131558645);
        this.likeIcon.setSelected(false);
      }
      // The uploader panel shows only when anonym is "0" and a user name exists. Example: anonym
      // "1" hides it, and anonym "0" with an empty name hides it too.
      showReplyUser(!"0".equals(anonym) || TextUtils.isEmpty(this.userName) ? false : true,
          new UploaderInfo(this.userId, this.userName, levelIcon, this.headPicture, signature));

      //加载完成
      this.hideLoading();
    } else {
      // The error state can appear only when the overlay exists, which is when the page loaded
      // without an id.
      if (this.loadingView != null) {
        this.loadingView.setNetLoadError();
      }
    }
  }

  /**
   * 显示音乐发布者信息（非匿名时）
   */
  public final void showReplyUser(boolean bool, UploaderInfo showReplyUser) {
    // The ViewStub is inflated once, and later calls reuse replyUserView. The view found by the
    // other id hides while the panel shows and reappears when it hides, but only once the panel
    // exists. The avatar and level icon load only when a user name is present.
    if (bool) {
      if (this.replyUserView == null) {
        ViewStub replayUser = (ViewStub) findViewById(2131298690);
        this.replyUserView = replayUser.inflate();
      }
      CircleImageView commentHeaderImage = (CircleImageView) this.replyUserView.findViewById(2131297043);
      SelectableRoundedImageView music = (SelectableRoundedImageView) this.replyUserView.findViewById(2131297054);
      TextView nickname = (TextView) this.replyUserView.findViewById(2131298570);
      commentHeaderImage.setBorderWidth(DensityUtil.dip2px(this, 1));
      commentHeaderImage.setBorderColor(GeneralUtils.getColors(2131099959));
      if (!TextUtils.isEmpty(showReplyUser.getUserName())) {
        nickname.setText(showReplyUser.getUserName());
        GlobalUtil.imageLoad(commentHeaderImage, "https://media.lingua-app.example" + showReplyUser.getHeadPicture());
        GlobalUtil.imageLoad(music, "https://media.lingua-app.example" + showReplyUser.getLevelIcon());
      }
      findViewById(2131298497).setVisibility(View.GONE);
      this.replyUserView.setVisibility(View.VISIBLE);
    } else {
      if (this.replyUserView != null) {
        this.replyUserView.setVisibility(View.GONE);
        findViewById(2131298497).setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 根据设备适配状态栏
   */
  public final void adjustStatusBar() {
    // Sizes the status spacer to the status bar and pads the app bar below it. The header view
    // used by the swipe listener is sized so that header plus 103 dp plus status bar equals the
    // screen width. Example: width 1080 px, 103 dp converted to 309 px and a 72 px status bar give
    // 1080 - 309 - 72 = 699 px.
    int screenWidth = DensityUtil.getDisplayWidth(MusicMainActivity.this);
    View status_bar = findViewById(2131298644);
    int statusBarHeight = DensityUtil.getStatusBarHeight(MusicMainActivity.this);
    ViewGroup.LayoutParams statusBarParams = status_bar.getLayoutParams();
    statusBarParams.height = statusBarHeight;
    status_bar.setLayoutParams(statusBarParams);
    status_bar.setVisibility(View.VISIBLE);
    this.appBarLayout.setPadding(0, statusBarHeight, 0, 0);
    ViewGroup.LayoutParams params = findViewById(2131297711).getLayoutParams();
    int paddingTop = DensityUtil.dip2px(MusicMainActivity.this, 103);
    params.height = screenWidth - paddingTop - statusBarHeight;
    findViewById(2131297711).setLayoutParams(params);
    int playLayoutHeight = DensityUtil.dip2px(this, 34);
    // The header's minimum height is status bar plus 34 dp, and the cover image is then made
    // square at the screen width.
    findViewById(2131297711).setMinimumHeight(statusBarHeight + playLayoutHeight);
    LayoutUtils.setLayoutHeight(coverImage, ScreenUtils.getScreenWidth());
  }

  /**
   * 设置监听
   */
  public final void setListener() {
    this.likeLayout.setOnClickListener(this);
    this.playButton.setOnClickListener(this);
    this.myMusicButton.setOnClickListener(this);
    this.coverLayout.setOnClickListener(this);
    //长按评论
    this.commentAdapter.setLongClickListener(new MusicCommentRcvAdapter.CommentLongClickListener() {
      @Override
      public void onCommentLongClick(int position, String commentId) {
        showCommentMenu(commentId, position);
      }
    });
    //点赞评论
    this.commentAdapter.setClickListener((position, commentId) -> praiseComment(position, commentId));
    //评论recyclerView的滚动监听
    this.commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (hasMoreComments && !loadingMore) {
          LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
          int totalItemCount = recyclerView.getAdapter().getItemCount();
          // findLastVisibleItemPosition gives -1 when no row is visible, so the childCount > 0
          // check below stops an empty list (total 0, so -1 == -1) from triggering a request.
          int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
          int childCount = recyclerView.getChildCount();
          // Paging starts only when scrolling stops with the last row visible. The page number
          // goes up only after a page arrives. The first page came with the music info, so the first call
          // here asks for page 2. loadingMore blocks repeat requests until handleMoreComments or a
          // failure clears it.
          if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPos == totalItemCount - 1 && childCount > 0) {
            loadingMore = true;
            loadCommentPage(commentPage + 1);
          }
        }
      }
    });
    //滑动打开Popup
    findViewById(2131297711).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            touchDownX = event.getX();
            touchDownY = event.getY();
            break;
          // Checked in the same way as UP, so the swipe still counts when a parent takes over the
          // touch stream and the gesture ends in a cancel.
          case MotionEvent.ACTION_CANCEL:
            float x = event.getX();
            float y = event.getY();
            if (touchDownX - x > 50 && Math.abs(y - touchDownY) < 100) {
              updatePopupContent();
              lyricPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
            }
            break;
          case MotionEvent.ACTION_UP:
            x = event.getX();
            y = event.getY();
            if (touchDownX - x > 50 && Math.abs(y - touchDownY) < 100) {
              updatePopupContent();
              lyricPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
            }
            break;
        }
        return false;
      }
    });
    //recyclerView滚动监听
    this.commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Scrolling the comments down (dy > 0) hides the lyric bar and scrolling up shows it; a dy
        // of 0 changes nothing.
        if (dy > 0) {
          toggleLyric(false);
        } else if (dy < 0) {
          toggleLyric(true);
        }
      }
    });
    //appBarLayout滑动监听
    this.appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener() {
      @Override
      public void onStateChanged(AppBarLayout appBarLayout, OffsetState state, int verticalOffset) {
        // Expanded hides the collapsed title bar and restores the status background drawable.
        // Collapsed shows the bar fully over a transparent status background. In between only the
        // background is reset, and onOffsetProgress sets the alpha.
        if (state == OffsetState.EXPANDED) {
          statusBarBackground.setBackgroundResource(2131230844);
          collapsedTitleBar.setAlpha(0.0F);
        } else if (state == OffsetState.COLLAPSED) {
          statusBarBackground.setBackgroundColor(GeneralUtils.getColors(com.tencent.qcloud.tuikit.tuisearch.R.color.transparent));
          collapsedTitleBar.setAlpha(1.0F);
        } else {
          statusBarBackground.setBackgroundResource(2131230844);
        }
      }

      @Override
      public void onOffsetProgress(int totalScrollRange, int verticalOffset) {
        // Alpha is the offset divided by the range, set only strictly between the two ends.
        // Example: a range of 600 and an offset of 150 give 0.25.
        if (verticalOffset < totalScrollRange && verticalOffset > 0) {
          collapsedTitleBar.setAlpha((float) verticalOffset * 1.0F / (float) totalScrollRange);
        }
      }
    });
  }

  /**
   * 加载分页评论
   */
  public final void loadCommentPage(int page) {
    try {
      ApiResponse response = new ApiResponse();
      response.putInt("pageno", page);
      response.putInt("pagerows", 14);
      String token = SettingUtil.getUserInfo(this).getUserToken();
      if (!TextUtils.isEmpty(token)) {
        response.put("token", token);
      }
      response.put("musicId", this.musicId);
      response.put("sort", "1");
      response.put("currentTime", GlobalUtil.getCurrentTime());
      HttpUtil.sendPostEncode(response.buildParams(), "https://api.lingua-app.example/api/app/music/selectCommentList", this.messageHandler, 2,
          this.getDefaultTimeout());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 更新歌词弹窗中的标题，封面，歌词和播放状态
   */
  public final void updatePopupContent() {
    if (this.lyricPopup == null) {
      this.initPopupWindow();
    }
    //更新弹窗内容
    this.popupTitle.setText(this.titleText.getText().toString());
    popupSubTitle.setText(this.titleText.getText().toString());
    popupSingerText.setText(this.singerText.getText().toString());
    //更新歌词
    if (TextUtils.isEmpty(this.lyric)) {
      this.noLyricText.setVisibility(View.VISIBLE);
      this.lyricText.setText("");
    } else {
      this.lyricText.setText(this.lyric);
      this.noLyricText.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(this.coverPath)) {
      GlobalUtil.imageLoad(this.popupCoverImage, "https://media.lingua-app.example" + this.coverPath);
      this.popupCoverCircle.setBorderWidth(DensityUtil.dip2px(MusicMainActivity.this, 2));
      this.popupCoverCircle.setBorderColor(Color.WHITE);
      this.popupCoverCircle.setImageDrawable(this.coverCircleImage.getDrawable());
    } else {
      this.popupCoverCircle.setBorderWidth(0);
      this.popupCoverCircle.setImageResource(2131558649);
      this.popupCoverImage.setImageResource(2131558649);
    }
    //更新播放状态
    String state = MusicPlayService.getCurrentState();
    if ("states_play".equals(state)) {
      this.popupPlayIcon.setImageResource(2131558855);
      if (this.secondaryAnimator == null) {
        if (this.rotateAnimator != null) {
          this.secondaryAnimator = this.rotateAnimator.clone();
          this.secondaryAnimator.setTarget(this.popupCoverCircle);
          this.secondaryAnimator.start();
        }
      } else {
        resumeOrPauseAnimator(this.secondaryAnimator, true);
      }
    } else if ("states_pause".equals(state)) {
    }
  }

  /**
   * Builds the full-screen lyric popup once. Its play icon uses the activity's onClick, both the
   * pull-up image and the back text dismiss it, and every dismissal pauses its visuals through
   * resetPlayIcon. If the window manager is missing, it returns before lyricPopup is created.
   */
  public final void initPopupWindow() {
    View popupLayout = LayoutInflater.from(MusicMainActivity.this).inflate(2131493745, null);
    View transparentStatusBar = popupLayout.findViewById(2131298644);
    this.popupTitle = (TextView) popupLayout.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
    this.popupSubTitle = (TextView) popupLayout.findViewById(2131298332);
    this.popupBackText = (TextView) popupLayout.findViewById(2131298307);
    this.noLyricText = (TextView) popupLayout.findViewById(2131298354);
    this.popupSingerText = (TextView) popupLayout.findViewById(2131298325);
    this.lyricText = (TextView) popupLayout.findViewById(2131298467);
    this.popupPlayIcon = (ImageView) popupLayout.findViewById(2131297648);
    this.popupCoverImage = (ImageView) popupLayout.findViewById(2131297064);
    this.popupCoverCircle = (CircleImageView) popupLayout.findViewById(2131297069);
    ImageView iv_pull_up = (ImageView) popupLayout.findViewById(2131297004);
    View ll_lyrics = popupLayout.findViewById(2131298634);
    this.popupPlayIcon.setOnClickListener(this);
    iv_pull_up.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lyricPopup.dismiss();
      }
    });
    this.popupBackText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lyricPopup.dismiss();
      }
    });
    // The spacer matches the status bar height because the popup covers the whole screen, status
    // bar area included.
    int statusBarHeight = DensityUtil.getStatusBarHeight(this);
    ViewGroup.LayoutParams params = transparentStatusBar.getLayoutParams();
    params.height = statusBarHeight;
    transparentStatusBar.setLayoutParams(params);
    transparentStatusBar.setVisibility(View.VISIBLE);

    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    if (windowManager == null) {
      return;
    }
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    int screenWidth = displayMetrics.widthPixels;
    int screenHeight = displayMetrics.heightPixels;

    this.lyricPopup = new PopupWindow(popupLayout, screenWidth, screenHeight);
    // With clipping off, the popup may extend past the screen edges and cover the status bar area.
    this.lyricPopup.setClippingEnabled(false);
    this.lyricPopup.setWindowLayoutMode(screenWidth, screenHeight);
    this.lyricPopup.setAnimationStyle(2131821334);
    this.lyricPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    this.lyricPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    this.lyricPopup.setFocusable(true);
    // A non-null background together with outside-touchable lets outside touches and the back key
    // dismiss the popup on older platform versions.
    this.lyricPopup.setBackgroundDrawable(new BitmapDrawable());
    this.lyricPopup.setOutsideTouchable(true);
    this.lyricPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        resetPlayIcon();
      }
    });
    // A tap, meaning UP at exactly the DOWN position, toggles the lyric text and its container. A
    // rightward swipe of more than 50 px, with under 100 px of vertical drift and starting within
    // 200 px of the view's left edge, dismisses the popup. Example: down at x 120 and up at x 260
    // give 140, so it closes; starting at x 300 it does not.
    popupLayout.findViewById(2131297866).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            touchDownX = event.getX();
            touchDownY = event.getY();
            break;
          case MotionEvent.ACTION_UP:
            float x = event.getX();
            float y = event.getY();
            //点击事件
            if (x == touchDownX && y == touchDownY) {
              if (lyricText.getVisibility() == View.VISIBLE) {
                lyricText.setVisibility(View.GONE);
                ll_lyrics.setVisibility(View.GONE);
              } else {
                lyricText.setVisibility(View.VISIBLE);
                ll_lyrics.setVisibility(View.VISIBLE);
              }
            }
            //滑动事件
            if (x - touchDownX > 50 && Math.abs(y - touchDownY) < 100) {
              if (touchDownX < 200 && lyricPopup != null) {
                lyricPopup.dismiss();
              }
            }
            break;
          case MotionEvent.ACTION_CANCEL:
            x = event.getX();
            y = event.getY();
            if (x - touchDownX > 50 && Math.abs(y - touchDownY) < 100) {
              if (touchDownX < 200 && lyricPopup != null) {
                lyricPopup.dismiss();
              }
            }
            break;
        }
        return false;
      }
    });
  }

  //显示隐藏歌词
  public final void toggleLyric(boolean show) {
    // Drops any call made while the previous show or hide is still inside its 300 ms window.
    if (this.isLyricAnimating) {
      return;
    }
    if (show) {
      // Acts only when the bar is not already in the target state, so repeated scroll events in
      // one direction do nothing.
      if (this.lyricLayout.getVisibility() == View.GONE) {
        lyricLayout.setVisibility(View.VISIBLE);
        lyricLayout.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(MusicMainActivity.this, 2130772026);
        this.lyricLayout.startAnimation(animation);
        this.isLyricAnimating = true;
        // The runnable runs on the main thread through messageHandler and never reaches
        // handleMessage.
        messageHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            isLyricAnimating = false;
          }
        }, 300);
      }
    } else {
      if (this.lyricLayout.getVisibility() == View.VISIBLE) {
        this.lyricLayout.setVisibility(View.GONE);
        this.lyricLayout.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(MusicMainActivity.this,
            2130772027);
        this.lyricLayout.startAnimation(animation);
        this.isLyricAnimating = true;
        messageHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            isLyricAnimating = false;
          }
        }, 300);
      }
    }
  }

  /**
   * 音乐分享
   */
  public final void shareMusic(final Context context, String platform, boolean isSilent) {
    String content = TextUtils.isEmpty(this.musicDesc) ? "这首歌是有故事的" : this.musicDesc;
    String title = this.musicName + ",一首叩击灵魂的外语歌！";
    String targetUrl = "https://lingua-app.example/music/musicInfo/" + this.musicId;
    String imagePath = this.coverPath;
    OnekeyShare onekeyShare = new OnekeyShare();
    // Passing false, as the share button does, shows the share panel.
    onekeyShare.setSilent(isSilent);//静默分享 （关闭分享弹出界面）
    if (platform != null) {
      onekeyShare.setPlatform(platform);
    }
    onekeyShare.addHiddenPlatform(Douyin.NAME);
    onekeyShare.addHiddenPlatform(Littleredbook.NAME);
    onekeyShare.setTheme(OnekeyShareTheme.CLASSIC);//修改分享面板主题
    onekeyShare.setDialogMode(true);//使用对话框模式（将分享面板展示为一个对话框）
    onekeyShare.setTitle(title);
    onekeyShare.setTitleUrl(targetUrl); // 标题的超链接
    onekeyShare.setText(content + " " + targetUrl);
    onekeyShare.setImageUrl("https://media.lingua-app.example" + imagePath);
    onekeyShare.setUrl(targetUrl);
    onekeyShare.setSite("乐听");
    onekeyShare.setSiteUrl("https://lingua-app.example");
    onekeyShare.setCallback(new PlatformActionListener() {
      @Override
      public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        ToastUtil.show("分享成功~");
        updateForwardCount();
        // Raised locally without waiting for the server, because the reply to updateForwardCount
        // is ignored.
        forwardCount = forwardCount + 1;
        shareCountText.setText(String.format(Locale.getDefault(), "分享 (%d)", forwardCount));
      }

      @Override
      public void onCancel(Platform platform, int i) {
        ToastUtil.show("分享取消~");
      }

      @Override
      public void onError(Platform platform, int i, Throwable throwable) {
        ToastUtil.show("分享失败~");
      }
    });
    onekeyShare.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), 2131231237), "乐听好友",
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Both custom entries read the fields when clicked, so they share whatever music is
            // shown at that moment.
            ShareMusicInfo music = new ShareMusicInfo();
            music.setCoverPath(coverPath);
            music.setMusicId(musicId);
            music.setMusicName(musicName);
            music.setNationality(nationality);
            music.setUserName(userName);
            music.setHeadPicture(headPicture);
            music.setSingerName(singerName);
            String message = TIMSendMessageUtils.getShareMusicMessage(music);
            FansSelectActivity.startShare(MusicMainActivity.this, "选择分享", true, message, true, musicId);
          }
        });
    onekeyShare.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), 2131231236), "乐听群组",
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ShareMusicInfo music = new ShareMusicInfo();
            music.setCoverPath(coverPath);
            music.setMusicId(musicId);
            music.setMusicName(musicName);
            music.setNationality(nationality);
            music.setUserName(userName);
            music.setHeadPicture(headPicture);
            music.setSingerName(singerName);
            String message = TIMSendMessageUtils.getShareMusicMessage(music);
            Intent intent = ShareChooseListActivity.createShareIntentWithMusic(MusicMainActivity.this, true, message, musicId);
            startActivity(intent);
          }
        });
    onekeyShare.show(context);
  }

  /**
   * 评论长按菜单
   */
  public final void showCommentMenu(String commentId, int position) {
    View viewContent = View.inflate(this, 2131493748, null);
    TextView btnPut = (TextView) viewContent.findViewById(2131296446);
    TextView btnOk = (TextView) viewContent.findViewById(2131296445);
    TextView btnNo = (TextView) viewContent.findViewById(2131296440);
    btnPut.setVisibility(View.GONE);
    btnOk.setText("删除");
    final PopupWindow popupWindow = new PopupWindow(viewContent, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setAnimationStyle(2131821342);
    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        PopUpWindowUtil.setBackgroundAlpha(MusicMainActivity.this, 1.0F);
      }
    });
    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View viewContent) {
        popupWindow.dismiss();
      }
    });
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View viewContent) {
        popupWindow.dismiss();
        deleteComment(commentId, position);
      }
    });
    popupWindow.showAtLocation(commentRecyclerView, Gravity.BOTTOM, 0, 0);
    PopUpWindowUtil.setBackgroundAlpha(MusicMainActivity.this, 0.5F);
  }

  /**
   * 显示评论输入框
   */
  public void showCommentDialog(final boolean isAnonymous, final String replyUserId, final String replyUserName) {
    final CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
    builder.setReplay(!TextUtils.isEmpty(replyUserId), replyUserName);
    builder.setOnClickListener((dialog, text) -> submitCommentDialog(builder, isAnonymous, replyUserId, replyUserName, dialog, text));
    Dialog dialog = builder.Create();
    if (dialog == null) {
      return;
    }
    dialog.show();
    messageHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        builder.openInputMethod();
      }
    }, 200);
  }

  /**
   * Emptiness is checked on the builder's trimmed text, while sendComment receives the listener's
   * text argument and checks it again. On success the dialog closes before the request goes out.
   */
  private void submitCommentDialog(CommentShowDialog.Builder builder, boolean isAnonymous, String replyUserId, String replyUserName,
      CommentShowDialog dialog, String commentText) {
    String text = builder.getText().trim();
    if (TextUtils.isEmpty(text)) {
      ToastUtil.showToast("请输入评论内容");
    } else {
      dialog.dismiss();
      sendComment(commentText, isAnonymous, replyUserId, replyUserName);
    }
  }
}
