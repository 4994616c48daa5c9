/*
 * Runs a listening challenge for one video. It fetches the video's details and word list,
 * downloads the video to local storage and plays it, then lets the user pick two words in a time
 * limit and reports how many picks were right. Server replies come back through messageHandler:
 * the detail request returns as what 4 into parseVideoData, which starts downloadVideo and fills
 * the grid, and the result upload returns as what 3 into showListenResult. When playback starts,
 * onPlayStarted runs a countdown over the video length, followed by a 30-second answer countdown
 * that submits on its own at zero.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.controller.MyController;
import com.melnelix.z92waiyu.show.model.ListenWordEntity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.utils.okhttp.request.RequestCall;
import com.melnelix.z92waiyu.view.dialog.DownloadProgressDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import adapter.ListenWordAdapter;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import api.ApiResponse;

@SuppressLint("WrongConstant")
public class ListenShowActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public NiceVideoPlayer videoPlayer;
    public TextView titleView;
    public TextView playCountView;
    public LinearLayout starContainer;
    public FrameLayout listenContainer;
    public GridView wordGrid;
    public TextView submitButton;
    public TextView startView;
    public FrameLayout resultLayout;
    public TextView actionButton;
    public TextView retryButton;

    /**
     * Read from the intent extra; it keys the detail request, the download directory, the result
     * upload and the share links.
     */
    public String videoId;
    public String videoPath;
    public String coverPath;
    public String videoName;
    public String videoDir;
    /**
     * Set when the download finishes; resetChallenge replays the video from this path instead of
     * downloading again.
     */
    public String localVideoPath;
    /**
     * Parsed from the response list; each entry's select flag drives both the grid display and the
     * scoring in submitAnswers.
     */
    public List<ListenWordEntity> words;
    /**
     * Raw list from the response; only the first two entries are read, as the two correct word
     * IDs.
     */
    public List answerWordIds;

    public DownloadProgressDialog progressDialog;
    public DownloadProgressDialog.Builder progressDialogBuilder;
    public RequestCall downloadCall;
    /**
     * Video length taken from the player, reduced by 1000 on each one-second tick before answering
     * opens.
     */
    public int remainingTime;
    /**
     * Seconds left in the 30-second answer window; the time reported and shared is 30 minus this
     * value.
     */
    public int remainingSeconds;
    public ListenWordAdapter wordAdapter;

    public int rightCount;
    public int errorCount;
    public Handler countdownHandler;
    /**
     * Blocks a second submit, and ends the answer countdown once it turns true (after a submit or
     * in onDestroy).
     */
    public boolean submitting = false;
    public boolean isDestroyed = false;
    /**
     * Grid positions of the picked words, in pick order, kept to at most two by selectWord and
     * mirrored by each word's select flag.
     */
    public ArrayList<Integer> selectedIds = new ArrayList<>();

    /**
     * 跳转到本页面
     */
    public static void start(Context context, String videoId) {
        // A null context makes this a no-op; the "videoId" extra is the key readVideoId reads
        // back.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ListenShowActivity.class);
        intent.putExtra("videoId", videoId); // 给页面加入额外信息
        context.startActivity(intent);
    }

    /**
     * Create an Intent to start {@link ListenShowActivity}.
     *
     * @param context The context to start the activity with.
     * @return An intent that can be passed to {@link Context#startActivity(Intent)} to
     * start this activity.
     */
    public static Intent getStartIntent(Context context, String videoId) {
        // Uses the same extra key as start, so either way of opening the page gives readVideoId
        // its id.
        Intent startIntent = new Intent(context, ListenShowActivity.class);
        startIntent.putExtra("videoId", videoId); // 给页面加入额外信息
        return startIntent;
    }


    /**
     * Called from the controller's play listener; it loads the duration and starts the submit
     * countdown, which does nothing if a countdown chain already exists.
     */
    private void onPlayStarted() {
        remainingTime = (int) videoPlayer.getDuration();
        startSubmitCountdown();
    }


    /**
     * 重置听力挑战
     */
    public final void resetChallenge() {
        // Clears selectedIds and every word's flag together so the two selection records stay in
        // step.
        if (selectedIds != null) {
            selectedIds.clear();
        }

        if (words != null) {
            for (int i = 0; i < words.size(); i++) {
                words.get(i).setSelect(false);
            }
        }

        if (wordAdapter != null) {
            wordAdapter.notifyDataSetChanged();
        }

        // Dropping the handler lets the next playback start create a fresh countdown chain.
        if (countdownHandler != null) {
            countdownHandler = null;
        }

        submitting = false;

        listenContainer.setVisibility(View.VISIBLE);
        startView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        // Answering is closed again until the replayed video's countdown runs out and re-enables
        // the button and grid taps.
        submitButton.setEnabled(false);
        wordGrid.setOnItemClickListener(null);

        playLocalVideo(localVideoPath);
    }

    /**
     * 提交用户听力结果
     */
    public final void submitAnswers() {
        // 防止重复提交
        if (submitting) {
            return;
        }
        // At least two IDs are needed because the first two are read by index below.
        if (answerWordIds == null || answerWordIds.size() < 2) {
            ToastUtil.showToastCenter("数据异常了!");
            return;
        }
        // Playback stops once answering ends; submitting is set before the upload so the button
        // and the countdown cannot send twice.
        videoPlayer.release();
        submitting = true;

        // Counts start from zero on each submit. Example: answers 12 and 30, selected words 12 and
        // 45 give rightCount 1 and errorCount 1.
        rightCount = 0;
        errorCount = 0;

        try {
            int answerId1 = (int) answerWordIds.get(0);
            int answerId2 = (int) answerWordIds.get(1);

            for (int i = 0; i < words.size(); i++) {
                if (words.get(i).isSelect()) {
                    if (words.get(i).getWordId() == answerId1 || words.get(i).getWordId() == answerId2) {
                        rightCount++;
                    } else {
                        errorCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "听力结果同步失败");
            return;
        }

        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("videoId", videoId);
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                apiResponse.put("userId", SettingUtil.getUserId());
            }
            apiResponse.put("selectRight", rightCount);
            apiResponse.put("selectError", errorCount);
            // Example: submitted with 18 seconds left reports 12. The reply arrives as what 3 and
            // goes to showListenResult.
            apiResponse.put("usedTime", 30 - remainingSeconds);
            HttpUtil.sendGet("https://api.dubshow.example/api/app/vshow/ListenResult"
                            + "?json="
                            + URLEncoder.encode(apiResponse.toJson(), "UTF-8"),
                    messageHandler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求网络数据
     */
    public final void requestVideoData() {
        // Sends the token, current time and videoId; the reply arrives on messageHandler as what 4
        // and is handled by parseVideoData.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("videoId", videoId);
            HttpUtil.sendPostEncode(apiResponse.toJson(),
                    "https://api.dubshow.example/api/app/vshow/v2/selectListenVideo",
                    messageHandler, 4, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析网络数据
     */
    public final void parseVideoData(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        // Success fills the page; the login-required code opens a login popup anchored on
        // retryButton; any other code shows the server's message.
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            String playCount = (String) apiResponse.get("playCount", "0");
            videoName = (String) apiResponse.get("videoName", "");
            // The level arrives as a numeric string, with "0" as the default, and decides how many
            // stars are filled below.
            int difficultyLevel = Integer.parseInt((String) apiResponse.get("difficultyLevel", "0"));
            videoPath = (String) apiResponse.get("videoPath", "");
            coverPath = (String) apiResponse.get("coverPath", "");

            titleView.setText(videoName);
            playCountView.setText(playCount + "");
            // Five star views are always added; only the first difficultyLevel get the drawable.
            // Level 3 gives three filled stars and two empty ImageViews.
            for (int i = 1; i <= 5; i++) {
                ImageView dubStar = new ImageView(this);
                if (i <= difficultyLevel) {
                    dubStar.setImageResource(R.drawable.star_mine_player);
                }
                starContainer.addView(dubStar);
            }

            // The download starts before the word list is checked, so it is already running if the
            // list then proves missing.
            downloadVideo();

            List list = apiResponse.getList();

            if (list == null) {
                ToastUtil.show(this, R.string.no_data);
                finish();
                return;
            }
            Gson gson = new Gson();
            try {
                // The list is turned back into JSON text and parsed with a TypeToken so Gson keeps
                // the element type ListenWordEntity.
                words = gson.fromJson(list.toString(), new TypeToken<List<ListenWordEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.no_data);
                return;
            }
            wordAdapter = new ListenWordAdapter(this, words);
            // showWordGrid closes the page when the parsed word list is empty.
            answerWordIds = (List) apiResponse.getObject("answerWordIds");
            showWordGrid();
        } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(retryButton);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * 控件id绑定
     */
    public final void bindViews() {
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_view);
        playCountView = findViewById(R.id.tv_play_count);
        starContainer = findViewById(R.id.star_container);
        listenContainer = findViewById(R.id.listen_container);
        wordGrid = findViewById(R.id.gv_listen);
        submitButton = findViewById(R.id.btn_submit);
        startView = findViewById(R.id.listen_start_view);
        videoPlayer = findViewById(R.id.nice_listen_player);
        resultLayout = findViewById(R.id.fl_result_parent);
        actionButton = findViewById(R.id.btn_over);
        retryButton = findViewById(R.id.tv_reset);
    }

    /**
     * 显示 下载前的进度窗口
     */
    public final void showProgressDialog() {
        // The dialog cannot be cancelled and starts at 0%; the builder is kept so download
        // progress can update its text later.
        progressDialogBuilder = new DownloadProgressDialog.Builder(this);
        progressDialogBuilder.setProgress("0%");
        progressDialogBuilder.setCancelable(false);
        progressDialog = progressDialogBuilder.create();
        progressDialog.show();
    }

    /**
     * 显示听力挑战结果
     */
    public final void showListenResult(String result) {
        // Success is checked against the literal code "0000"; the challenge views are hidden and
        // the result layout shows the popup with rightCount.
        if ("0000".equals(new ApiResponse(result).getCode())) {
            listenContainer.setVisibility(View.GONE);
            startView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            PopUpWindowUtil.showListenResultPopupWindow(resultLayout, this, rightCount, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String needTime = "";
                    // Uses the same 30 minus remainingSeconds formula as the uploaded usedTime, so
                    // the shared time matches the reported one.
                    needTime = "我仅用了" + (30 - remainingSeconds) + "秒完成了听力挑战，你也来试试吧~";
                    showShareDialog(ListenShowActivity.this, null, false, needTime);

                }
            });
        } else {
            ToastUtil.show(this, R.string.data_error);
        }
    }

    /**
     * 分享
     */

    public final void showShareDialog(Context context, String platForm, boolean onlyShar, String content) {
        // onlyShar is inverted into setSilent; a null platForm leaves the platform choice to the
        // share dialog.
        String title = "傻瓜听力-" + videoName;
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!onlyShar);

        if (platForm != null) {
            oks.setPlatform(platForm);
        }

        //去除某些平台的分享
        oks.addHiddenPlatform(Douyin.NAME);
        // The two named platforms are left out of the share dialog.
        oks.addHiddenPlatform(Littleredbook.NAME);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode(true);
        // title标题
        oks.setTitle(title);
        // The title URL, the link in the text and the share URL all point at the same page built
        // from videoId; the image uses coverPath on the media host.
        oks.setTitleUrl("https://dubshow.example/vshow/video/wap/" + videoId);
        oks.setText(content + " https://dubshow.example/vshow/video/wap/" + videoId);
        oks.setImageUrl("https://media.dubshow.example" + coverPath);
        oks.setUrl("https://dubshow.example/vshow/video/wap/" + videoId);
        //site是分享此内容的网站名称
        oks.setSite("配音秀");
        //siteUrl是分享此内容的网站地址
        oks.setSiteUrl("https://dubshow.example");
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 提交按钮的倒计时
     */
    public final void startSubmitCountdown() {
        // The null check allows only one tick chain per handler; the first run happens at once,
        // not after a delay.
        if (countdownHandler == null) {
            countdownHandler = new Handler();
            countdownHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }
                    // Example with a 3000 duration: runs go 3000 to 2000, 2000 to 1000, 1000 to 0,
                    // and the next tick opens answering about three seconds after play starts.
                    // Grid taps are wired to selectWord only here.
                    if (remainingTime <= 0) {
                        // Countdown finished, enable submit button and start countdown
                        submitButton.setEnabled(true);
                        wordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                selectWord(position);
                            }
                        });
                        startCountdown();
                    } else {
                        remainingTime -= 1000;

                        submitButton.setText("提交答案(" + DateUtil.secondsformatTime(remainingTime) + ")");
                        // The repost reads the field, so clearing it (in resetChallenge or
                        // onDestroy) lets this chain stop at its next tick.
                        if (countdownHandler != null) {
                            countdownHandler.postDelayed(this, 1000);
                        }
                    }
                }
            });
        }
    }

    /**
     * 开始倒计时
     */
    public final void startCountdown() {
        // The timer restarts at 30 and clears submitting; the first tick runs after one second,
        // each tick stops if submitting has turned true, and zero calls submitAnswers.
        remainingSeconds = 30;
        submitting = false;
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (submitting) {
                    return;
                }
                if (remainingSeconds > 0) {
                    remainingSeconds--;
                    submitButton.setText("提交答案(" + remainingSeconds + ")");
                    messageHandler.postDelayed(this, 1000);
                } else {
                    submitAnswers();
                }
            }
        }, 1000);
    }

    /**
     * 显示单词表格
     */
    public final void showWordGrid() {
        // An empty or missing word list closes the page, because there is nothing to pick.
        if (words == null || words.size() == 0) {
            ToastUtil.show(this, R.string.no_data);
            finish();
        } else {
            listenContainer.setVisibility(View.VISIBLE);
            wordGrid.setAdapter(wordAdapter);
            wordGrid.setVisibility(View.VISIBLE);
        }
    }


    // 网络
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The what codes match those passed by requestVideoData (4) and submitAnswers (3); 0
            // logs the payload and shows a data-error toast; other codes are ignored.
            switch (msg.what) {
                case 4: //数据请求成功
                    parseVideoData(msg.obj.toString());
                    break;
                case 3: //听力结果提交返回
                    showListenResult(msg.obj.toString());
                    break;
                case 0:
                    LogUtil.e(msg.obj.toString());
                    ToastUtil.show(ListenShowActivity.this, R.string.data_error);
                    break;
            }
        }
    };

    @Override
    public void initData() {
        MyApplication.getInstance().stopPlayServices(this);
        // The videoId read here is what requestVideoData, downloadVideo and the share links use.
        readVideoId();
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button://返回
                finish();
                break;
            case R.id.btn_submit: //提交答案
                submitAnswers();
                break;

            case R.id.fl_result_parent: //点击听力挑战结果
                // Tapping the result area reopens the same result popup with the stored
                // rightCount.
                PopUpWindowUtil.showListenResultPopupWindow(resultLayout, this, rightCount, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String needTime = "";
                        needTime = "我仅用了" + (30 - remainingSeconds) + "秒完成了听力挑战，你也来试试吧~";

                        showShareDialog(ListenShowActivity.this, null, false, needTime);
                    }
                });

                break;
            case R.id.btn_over: //返回主页面
                MyApplication.getInstance().finishShowActivities();
                break;

            case R.id.tv_reset: //重新开始听力挑战
                resetChallenge();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isDestroyed ends the video-length countdown; setting submitting below ends the answer
        // countdown, whose runnable checks it before touching messageHandler.
        isDestroyed = true;
        // 取消下载视频
        if (null != downloadCall) {
            downloadCall.cancel();
        }
        if (messageHandler != null) {
            submitting = true;
            // With the handler null, the download callbacks skip posting their dialog updates.
            messageHandler = null;
        }
        if (countdownHandler != null) {
            countdownHandler = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        dismissProgressDialog();

        // Removes the downloaded video when the page goes away.
        deleteVideoDir();
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void deleteVideoDir() {
        FileUtil.deleteDir(new File(GlobalUtil.DUB_FILE_PATH + "/" + videoId));
    }

    public final void setListener() {
        // 返回按钮
        backButton.setOnClickListener(this);

        // 提交答案
        submitButton.setEnabled(true);
        submitButton.setOnClickListener(this);
        // The button ends disabled; only the countdown in startSubmitCountdown enables it.
        submitButton.setEnabled(false);

        // 听力挑战结果
        resultLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * 下载视频文件
     */
    public final void downloadVideo() {
        // One directory per videoId holds the downloaded file.
        videoDir = GlobalUtil.DUB_FILE_PATH + videoId;
        File dirFile = new File(videoDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File audioFile = new File(dirFile.getAbsolutePath() + "/video_listen.mp4");
        // An existing file is deleted, so each visit downloads the video again.
        if (audioFile.exists()) {
            audioFile.delete();
        }
        downloadCall = HttpUtil.downLoadFile("https://media.dubshow.example" + videoPath, audioFile.getAbsolutePath(), new MyFileCallBack() {
            @Override
            public void inProgress(float progress, long total, long current, int id) {
                if (progressDialogBuilder != null && messageHandler != null) {
                    // The progress fraction is scaled and truncated: 0.425 shows "42%". The update
                    // is posted through messageHandler so it runs on the thread that owns the
                    // dialog.
                    messageHandler.post(() -> progressDialogBuilder.setProgress((int) (progress * 100) + "%"));
                }
            }

            @Override
            public void onResponse(File response, int id) {
                if (messageHandler != null) {
                    messageHandler.post(() -> {
                        dismissProgressDialog();
                    });
                }
                // The path is stored so resetChallenge can replay it without a new download.
                localVideoPath = response.getAbsolutePath();
                playLocalVideo(localVideoPath);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.i("onFail:" + e.getMessage());
                if (messageHandler != null) {
                    messageHandler.post(() -> dismissProgressDialog());
                }
                ToastUtil.show(ListenShowActivity.this, "视频读取失败，请重试~");
                // If the download fails, the page closes, because the challenge needs the local
                // file.
                finish();
            }

            @Override
            public void onBefore(Request request, int id) {
                if (messageHandler != null) {
                    // The dialog is shown through the handler before the request starts;
                    // inProgress then updates its text.
                    messageHandler.post(() -> showProgressDialog());
                }
            }
        });
    }

    /**
     * 读取视频id
     */
    public final void readVideoId() {
        videoId = getIntent().getStringExtra("videoId");
    }

    public final void playVideo(String videoPath) {
        if (videoPlayer != null) {
            // A new controller is built on each call, and its play listener calls onPlayStarted;
            // the null check covers calls after onDestroy has cleared the player.
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer or MediaPlayer
            videoPlayer.setUp(videoPath, null);
            MyController controller = new MyController(this);
            controller.setPlayListener(() -> onPlayStarted());
            videoPlayer.setController(controller);
            videoPlayer.start();
        }

    }

    /**
     * 选中单词
     */
    public final void selectWord(int position) {
        // Taps toggle picks, up to two. Example: with [3,7], tapping 7 removes index 1 and clears
        // its flag, and tapping 5 shows a toast. With [3], tapping 3 removes it and tapping 5
        // gives [3,5]. remove(int) removes by index, not by value.
        if (selectedIds.size() >= 2) {
            if (position == selectedIds.get(0) || position == selectedIds.get(1)) {
                if (position == selectedIds.get(0)) {
                    selectedIds.remove(0);
                    words.get(position).setSelect(false);
                } else if (position == selectedIds.get(1)) {
                    selectedIds.remove(1);
                    words.get(position).setSelect(false);
                }
            } else {
                ToastUtil.show(this, "只能选择2个");
            }
        } else {
            if (selectedIds.size() == 1 && position == selectedIds.get(0)) {
                selectedIds.remove(0);
                words.get(position).setSelect(false);
            } else if (selectedIds.size() == 2 && position == selectedIds.get(1)) {
                selectedIds.remove(1);
                words.get(position).setSelect(false);
            } else {
                selectedIds.add(position);
                words.get(position).setSelect(true);
            }
        }
        // The adapter is refreshed after every tap, so the grid shows the new flags.
        wordAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_show;
    }

    @Override
    public void loadData() {
        requestVideoData();
    }

    /**
     * 播放本地视频
     */
    public final void playLocalVideo(String localVideoPath) {
        playVideo(localVideoPath);
    }
}
