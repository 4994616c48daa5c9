/*
 * Collects a cover image, an MP3 file and text fields for a song, then uploads them to a server in
 * a chain and closes with a result for the caller. Pick results come back through
 * onActivityResult: request code 7 is a gallery image, which starts a crop; 6 is the crop result;
 * 8 is the chosen audio. On submit the steps run cover, then audio, then metadata. Each network
 * callback posts its raw response to uploadHandler with a what code (3, 4, then 1), and the
 * handler parses it with ApiResponse and either starts the next step or shows failure in the
 * shared progress dialog. Singer suggestions take the same handler route with code 2, and
 * updateSubmitButton is re-run after each change to a required field.
 */
package com.melnelix.z92waiyu.music.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.just.agentweb.R;
import com.melnelix.z92waiyu.base.BaseBlackStatusActivity;
import com.melnelix.z92waiyu.utils.ChoocePhoto;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TakePhoto;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.StringCallback;
import com.melnelix.z92waiyu.view.customView.EditClearView;
import com.melnelix.z92waiyu.view.dialog.UploadProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.SingerSearchAdapter;

import okhttp3.Call;
import okhttp3.Request;

import api.ApiResponse;

/**
 * 音乐上传页面
 */
@SuppressLint("WrongConstant")
public class MusicUploadActivity extends BaseBlackStatusActivity implements View.OnClickListener,
        MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart {

    public ImageView back;                     //返回按钮
    public TextView noticeTitle;               //审核须知
    public SelectableRoundedImageView coverImage; //封面图
    public LinearLayout coverPlaceholder;
    public FrameLayout coverContainer;
    public TextView coverHint; //选择音频
    public RelativeLayout audioPickLayout; //选择音频区域背景
    public TextView audioFileName; //选中音频文件名称
    public ImageView playButton;   //播放音频
    public ImageView deleteAudioButton;      //删除音频
    public RelativeLayout audioPlayLayout; //选中音频文件区域背景
    public TextView editLyricButton;   //编辑歌词
    public EditText lyricEdit;         //歌词编辑框
    public TextView submitButton;      //提交
    public EditClearView singerNameEdit; //歌手名称编辑框
    public EditClearView nationalityEdit; //国籍编辑框
    public EditClearView musicNameEdit;   //歌曲名称编辑框
    public EditText descEdit;              //歌曲描述

    /**
     * Created on the first play tap from MusicPlayerUtils.getInstance() and stays null until then,
     * which is why onPause, onDestroy and the delete button all check it before use.
     */
    public MusicPlayerUtils player;                                            //音频播放器
    /**
     * After a valid MP3 is picked this holds "fileName" and "audUrl", the local absolute path. The
     * delete button clears it, and an empty map keeps the submit button disabled.
     */
    public Map<String, Object> audioInfo = new HashMap<>();                    //音频文件
    /**
     * Server path returned by the audio upload (handler code 4). While it is non-empty,
     * startUpload skips both file uploads and only resubmits the metadata; deleting the audio
     * resets it to "".
     */
    public String musicUrl;                                                    //音频文件url

    /**
     * The poll adds 500 per empty check and retries while the total is at most 5000. For example,
     * after the tenth empty check it is 5000, so one more retry is scheduled; the eleventh empty
     * check makes it 5500, and polling stops with a toast.
     */
    public int pollElapsed; //封面文件轮询已等待的毫秒数，最多5秒

    //歌手联想
    public String searchKeyword = "";
    /**
     * Created once, on the first successful suggestion response, and reused afterwards;
     * singerAdapter is created together with it in createSingerPopup.
     */
    public PopupWindow singerPopup;
    public SingerSearchAdapter singerAdapter;
    /**
     * Only set when a suggestion is tapped. It is cleared when the singer text becomes empty or
     * changes to a new value, so a hand-typed name is submitted without an id.
     */
    public String singerId;

    //图片与上传进度
    public boolean hasCover;
    /**
     * Server path from the cover upload (handler code 3). submitMusic sends it as coverPath only
     * when it is non-empty.
     */
    public String coverUrl;
    /**
     * Must be non-empty for the submit button to enable. startUpload also uses it to decide
     * whether the cover is uploaded before the audio.
     */
    public String localCoverPath; //本地封面
    /**
     * Set before the crop starts so that the crop result (code 6) can fall back to this file when
     * the returned Uri gives no usable path.
     */
    private String pendingCoverPath; //裁剪中的封面输出地址
    /**
     * Created on the first showProgressDialog call, which each upload makes from onBefore. The
     * error callbacks and the handler then write results into it.
     */
    public UploadProgressDialog.Builder progressDialogBuilder;
    public UploadProgressDialog progressDialog;
    /**
     * Read by the dialog's OK button: only after a successful final submit does OK post code 5 and
     * close the page.
     */
    public boolean uploadSuccess;                 //上传过程是否调取过成功接口

    /**
     * Created with no arguments, so it runs on the looper of the thread that builds the activity,
     * and the views can be touched here. The what codes are: 1 for the final submit, 2 for singer
     * search, 3 for the cover upload, 4 for the audio upload, and 5 to close. A null obj ends
     * handling for codes 1 to 4.
     */
    public Handler uploadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //提交所有数据的结果
                    if (msg.obj == null) {
                        return;
                    }
                    String resultStr = msg.obj.toString();
                    LogUtil.e("上传总数据结果" + resultStr);
                    ApiResponse resultData = new ApiResponse(resultStr);

                    // On success uploadSuccess is set first, so the OK button in the dialog will
                    // close the page with result 100.
                    if (ApiResponse.successCode.equals(resultData.getCode())) {
                        //上传成功
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传成功~");
                        uploadSuccess = true;
                        progressDialogBuilder.setResult("上传成功", true);
                    } else {
                        //失败
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传失败，请稍候重试~");
                        progressDialogBuilder.setResult("上传失败", true);
                    }
                    break;
                case 2:
                    if (msg.obj == null) {
                        return;
                    }
                    String str = msg.obj.toString();
                    showSingerSuggestions(str);
                    break;
                case 3:
                    if (msg.obj == null) {
                        return;
                    }
                    String dataStr = msg.obj.toString();
                    LogUtil.e("上传结果"+dataStr);
                    ApiResponse data = new ApiResponse(dataStr);
                    if (ApiResponse.successCode.equals(data.getCode())) {
                        //上传成功
                        String coverPath = data.get("filePath") != null ? data.get("filePath").toString() : "";
                        coverUrl = coverPath;
                        //上传歌曲
                        uploadAudioFile();
                    }else{
                        //失败
                        //提示异常，让用户重新再来
                        ToastUtil.show(MusicUploadActivity.this, "图片上传失败，请稍候重试~");
                        progressDialogBuilder.setResult("上传失败", true);
                    }
                    break;
                case 4:
                    if (msg.obj == null) {
                        return;
                    }
                    String audioDataStr = msg.obj.toString();
                    LogUtil.e("上传结果"+audioDataStr);
                    ApiResponse audioMixData = new ApiResponse(audioDataStr);
                    if (ApiResponse.successCode.equals(audioMixData.getCode())) {
                        //上传成功
                        String audioPath = audioMixData.get("filePath") != null ? audioMixData.get("filePath").toString() : "";
                        musicUrl = audioPath;
                        //上传具体数据
                        submitMusic();
                    }else{
                        //失败
                        //提示异常，让用户重新再来
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传失败，请稍候重试~");
                        progressDialogBuilder.setResult("上传失败", true);
                    }
                    break;
                case 5:
                    // Result code 100 tells the caller that a song was uploaded; only the OK
                    // button after a successful submit sends this message.
                    setResult(100);
                    finish();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return 2131492998;
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void afterViewCreated() {
        super.afterViewCreated();
        // setListener dereferences every view field, so it must run after the views have been
        // bound in initView.
        setListener();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        back = findViewById(R.id.iv_back);
        TextView title = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        noticeTitle = findViewById(R.id.tv_notice);
        coverImage = findViewById(R.id.iv_playlist_img);
        coverPlaceholder = findViewById(R.id.ll_choose_photo);
        coverContainer = findViewById(R.id.fl_playlist_img);
        coverHint = findViewById(R.id.tv_choose);
        audioPickLayout = findViewById(R.id.rl_upload_music);
        audioFileName = findViewById(R.id.tv_name);
        deleteAudioButton = findViewById(R.id.iv_delete);
        playButton = findViewById(R.id.iv_play);
        audioPlayLayout = findViewById(R.id.rl_playing_music);
        editLyricButton = findViewById(R.id.tv_edit_lyrics);
        lyricEdit = findViewById(R.id.et_lyric);
        submitButton = findViewById(R.id.tv_submit);
        singerNameEdit = findViewById(R.id.ecv_1);
        nationalityEdit = findViewById(R.id.ecv_2);
        musicNameEdit = findViewById(R.id.ecv_3);
        descEdit = findViewById(R.id.et_desc);

        title.setText("上传歌曲");
        noticeTitle.setText("审核需知");
        noticeTitle.setTextColor(getResources().getColor(R.color.white));

        noticeTitle.setTypeface(Typeface.DEFAULT_BOLD);

        // This makes the cover area nearly square: its height is the screen width minus 16dp in
        // pixels. For example, on a 1080px-wide display where 16dp is 48px, the height becomes
        // 1032px.
        int displayWidth = DensityUtil.getDisplayWidth(this);
        ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
        layoutParams.height = displayWidth - DensityUtil.dip2px(MusicUploadActivity.this, 16);
        coverContainer.setLayoutParams(layoutParams);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the crop started from case 7. The crop output file was already stored in
            // pendingCoverPath before the crop began.
            case 6: //封面图
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                // The crop output path is taken first as a fallback. It is replaced below when the
                // returned Uri is a file Uri.
                localCoverPath = pendingCoverPath;
                //裁剪结束的图片已经保存到了添加的指定地址了
                Uri uri = data.getData();
                if (uri != null) {
                    //图片存在，可以加载
                    String path = "file".equals(uri.getScheme()) ? uri.getPath() : localCoverPath;
                    localCoverPath = path;
                    showCoverImage();
                    updateSubmitButton();
                }else {
                    //图片有可能还不存在，所以要延时
                    pollElapsed = 0;
                    uploadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //判断图片是否存在无法读取文件大小
                            File pathFile = new File(localCoverPath);
                            long length = pathFile.length();

                            if (length == 0) {
                                //继续延时
                                LogUtil.e("还没完毕");
                                pollElapsed += 500;
                                if (pollElapsed <= 5000) {
                                    uploadHandler.postDelayed(this, 500);
                                }else {
                                    //5秒后仍未获取到，提示异常
                                    localCoverPath = "";
                                    if (TextUtils.isEmpty(localCoverPath)) {
                                        ToastUtil.show("图片获取失败~");
                                    }
                                }
                            }else {
                                showCoverImage();
                                updateSubmitButton();
                            }
                        }
                    }, 0);
                }
                LogUtil.e("路径:" + localCoverPath);

                break;
            // The chosen image is not used directly. It is cropped into a fresh file from
            // TakePhoto.getPath(), and that path is kept in pendingCoverPath for the code 6
            // branch.
            case 7: //相册选择封面
                if (data == null) {
                    return;
                }
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    //图片存在
                    //裁剪
                    File photo = TakePhoto.getPath();
                    String filePath = photo.getAbsolutePath();
                    pendingCoverPath = filePath;
                    Uri outUri = Uri.fromFile(photo);
                    ChoocePhoto.cropMusicImg(this, 6, imageUri, outUri);
                }

                break;
            case 8: //音频
                if (data == null) {
                    return;
                }

                Uri dataUri = data.getData();
                if (dataUri != null) {
                    if (audioInfo == null){
                        audioInfo = new HashMap<>();
                    }
                    // The content Uri is resolved to a real file path because the upload and the
                    // player both work from a local path. An empty result aborts with a toast.
                    String realFilePath = ChoocePhoto.getAudioRealFilePath(this, dataUri);
                    LogUtil.e("音频路径:" + realFilePath);
                    if (TextUtils.isEmpty(realFilePath)) {
                        //文件不存在
                        ToastUtil.show("音频获取失败~");
                        return;
                    }
                    File file = new File(realFilePath);
                    String fileName = file.getName();

                    // The extension after the last dot is compared to "mp3", ignoring case.
                    // "Song.MP3" passes and "song.wav" is rejected. A name with no dot, or one
                    // ending in a dot, skips the check and keeps the default true.
                    boolean isSupportFormat = true;
                    //判断格式，只支持MP3
                    if (fileName.length() > 0) {
                        int dot = fileName.lastIndexOf('.');
                        if ((dot >-1) && (dot < (fileName.length() - 1))) {
                            String formatName = fileName.substring(dot + 1);
                            if ("mp3".equalsIgnoreCase(formatName)) {
                                isSupportFormat = true;
                            }else{
                                isSupportFormat = false;
                            }
                        }
                    }

                    if (!isSupportFormat) {
                        ToastUtil.show(MusicUploadActivity.this, "抱歉，目前仅支持MP3格式的音频文件！");
                        return;
                    }

                    long uploadSize = file.length();
                    LogUtil.e("音频文件:"+uploadSize);

                    // The limit is 15 * 1024 * 1024 = 15,728,640 bytes. A file of exactly that
                    // size is accepted, and one byte more is rejected.
                    if (uploadSize > 15 * 1024 * 1024) {
                        ToastUtil.showCenter(this, "请选择小于15M的音频文件");
                        return;
                    }

                    // Only an existing file is recorded and swaps the pick area for the play area.
                    // If it does not exist, nothing changes and no message is shown.
                    if (file.exists()){
                        audioInfo.put("fileName", file.getName());
                        audioInfo.put("audUrl", file.getAbsolutePath());
                        LogUtil.e("audioMap:"+audioInfo.toString());
                        audioFileName.setText(file.getName());
                        audioPickLayout.setVisibility(View.GONE);
                        audioPlayLayout.setVisibility(View.VISIBLE);
                        updateSubmitButton();
                    }
                }
                break;
        }
    }

    /**
     * All clickable views registered in setListener arrive here and are routed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_choose_photo:
            case R.id.iv_playlist_img:
            case R.id.fl_playlist_img:
                //选择图片
                ChoocePhoto.choocePhotoFromImages(this, 7);
                break;
            case R.id.tv_choose:
                ChoocePhoto.chooseAudio(this, 8);
                break;
            case R.id.iv_play:
                // On first use the shared player instance gets this activity as its start and
                // finish listener, so the play icon follows the real playback state.
                if (player == null){
                    player = MusicPlayerUtils.getInstance();
                    player.setOnPlayFinishListener(this);
                    player.setOnPlayStartListener(this);
                }

                // There are three states. If playing, it pauses. If the player reports isOk, it
                // resumes. Otherwise it prepares the local file from audioInfo. In that last case
                // the icon is not changed here; playStart updates it.
                if (player.isPlaying()) {
                    player.pause();
                    playButton.setImageResource(2131558643);
                }else {
                    if (player.isOk()) {
                        player.start();
                        playButton.setImageResource(2131558638);
                    }else{
                        LogUtil.e("准备播放");
                        if (audioInfo == null) {
                            return;
                        }
                        String musicUrl = audioInfo.get("audUrl") != null ? audioInfo.get("audUrl").toString() : "";
                        player.initMediaPlayer(musicUrl , -1, false);
                    }
                }

                break;
            // Clearing musicUrl as well as audioInfo forces the next submit to upload whatever
            // audio is chosen next, instead of reusing the old server path.
            case R.id.iv_delete:
                //删除音乐
                if (player != null) {
                    player.stop();
                }
                playButton.setImageResource(2131558643);
                audioPickLayout.setVisibility(View.VISIBLE);
                audioPlayLayout.setVisibility(View.GONE);
                audioInfo.clear();
                musicUrl = "";
                updateSubmitButton();
                break;
            case R.id.tv_edit_lyrics:
                lyricEdit.setVisibility(View.VISIBLE);
                // The lyrics box is shown and the button is hidden. Nothing here shows the button
                // again, and lyrics stay optional for the submit check.
                v.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_submit:
                //上传歌曲
                startUpload();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
        }
        //删除图片缓存
        File photoPath = new File(TakePhoto.picPhotoPathDir);
        FileUtil.deleteDir(photoPath);
    }

    @Override
    public void onPause() {
        // Leaving the page pauses playback and resets the icon, so a resume tap later continues
        // through player.start().
        super.onPause();
        if (player != null) {
            player.pause();
            playButton.setImageResource(2131558643);
        }
    }

    @Override
    public void playFinish(int position) {
        //播放完成
        playButton.setImageResource(2131558643);
    }

    @Override
    public void playStart(int position) {
        //开始播放
        playButton.setImageResource(2131558638);
    }

    /**
     * 设置监听
     */
    public final void setListener() {
        back.setOnClickListener(this);
        coverPlaceholder.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        coverContainer.setOnClickListener(this);
        coverHint.setOnClickListener(this);
        playButton.setOnClickListener(this);
        deleteAudioButton.setOnClickListener(this);
        editLyricButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The singer watcher drives the suggestion search and also clears singerId when the text
        // changes.
        singerNameEdit.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //输入歌手查询联想词
                String singer = s.toString();
                if (s.length() != 0) {

                    // A tapped suggestion sets searchKeyword before calling setText. The change it
                    // causes therefore lands here: it closes the popup, keeps the chosen singerId
                    // and sends no new search.
                    if (searchKeyword.equals(singer)) {
                        //相同词语，不查询
                        if (singerPopup != null && singerPopup.isShowing()) {
                            singerPopup.dismiss();
                        }
                    }else {
                        searchKeyword = singer;
                        singerId = "";
                        requestSingerSearch(singer);
                    }

                }else {
                    singerId = "";
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nationalityEdit.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        musicNameEdit.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Touching the page background hides the keyboard. Returning false lets the touch continue
        // to the views underneath.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //收起键盘
                hideKeyboard();
                return false;
            }
        });
    }

    //开始上传：已有音频地址则直接提交，否则先上传封面或音频
    public final void startUpload() {
        if (!TextUtils.isEmpty(musicUrl)) {
            //已经获取到歌曲，上传歌曲信息
            submitMusic();
            return;
        }
        //判断是否已经选择封面
        if (TextUtils.isEmpty(localCoverPath)) {//没有封面，直接上传音频
            uploadAudioFile();
        }else {//有封面，先上传封面再上传音频
            uploadCoverImage();
        }
    }

    //展示所有给到的联想词汇
    public final void showSingerSuggestions(String resultData) {
        LogUtil.e("搜索数据:" + resultData);
        ApiResponse apiResponse = new ApiResponse(resultData);
        if (ApiResponse.successCode.equals(apiResponse.getCode())) {
            List list = apiResponse.getList();
            if (list == null) {
                return;
            }
            //有数据
            showSingerPopup(singerNameEdit.getMeasuredWidth());
            singerAdapter.updateData(list, searchKeyword);
            singerPopup.showAsDropDown(singerNameEdit);
        }

    }

    //展示联想框的
    public final void showSingerPopup(int width) {
        if (singerPopup == null) {
            createSingerPopup(width);
        }

    }

    //关闭键盘
    public final void hideKeyboard() {
        // The keyboard is hidden only when it is active and some view has focus, because the
        // window token comes from the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //生成pop
    public final void createSingerPopup(int width) {
        //生成pop
        View contentView = View.inflate(this, 2131493552, null);
        ListView listView = contentView.findViewById(R.id.search_listView);

        singerAdapter = new SingerSearchAdapter(this);
        listView.setAdapter(singerAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String content = singerAdapter.getSingerName(position);
                searchKeyword = content;
                singerId = singerAdapter.getSingerId(position);
                singerNameEdit.setText(content);
                nationalityEdit.setText(singerAdapter.getNationality(position));
                if (singerPopup != null) {
                    singerPopup.dismiss();
                }
            }
        });

        // The popup is as wide as given and as tall as its list. A background drawable is set
        // together with outside-touchable so that a touch outside the popup can dismiss it.
        singerPopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        singerPopup.setTouchable(true);
        singerPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(null)));
        singerPopup.setOutsideTouchable(true);
    }

    //查询歌手联想词
    public final void requestSingerSearch(String content) {

        // Sends the token, current time and typed name. The response reaches uploadHandler as code
        // 2, and any exception while building the request is only printed.
        try {
            ApiResponse uploadData = new ApiResponse();
            uploadData.put("token", SettingUtil.getUserInfo(this).getUserToken());
            uploadData.put("currentTime", GlobalUtil.getCurrentTime());
            uploadData.put("singerName", content);
            String uploadCode = uploadData.toJson();
            String groupUrl = "https://api.musicapp.example/api/app/music/selectSingerByName";

            HttpUtil.sendPostEncode(uploadCode, groupUrl, uploadHandler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the local cover and hides the placeholder. hasCover decides whether the progress
     * dialog counts three steps or two.
     */
    public final void showCoverImage() {
        if (TextUtils.isEmpty(localCoverPath)) {
            ToastUtil.show("图片获取失败~");
            return;
        }
        GlobalUtil.displayFromSDCard(coverImage, localCoverPath);
        coverPlaceholder.setVisibility(View.GONE);
        hasCover = true;
    }

    /**
     * The required fields are singer, nationality, song name, description, a picked audio file and
     * a local cover; lyrics are optional. Any empty field greys out and disables the submit
     * button.
     */
    public final void updateSubmitButton() {
        boolean isAllData = true;
        String singer = singerNameEdit.getText().trim();
        if ("".equals(singer)) isAllData = false;
        String nationality = nationalityEdit.getText().trim();
        if ("".equals(nationality)) isAllData = false;
        String sMusic = musicNameEdit.getText().trim();
        if ("".equals(sMusic)) isAllData = false;

        if (audioInfo == null || audioInfo.size() == 0) isAllData = false;
        if (TextUtils.isEmpty(localCoverPath)) isAllData = false;

        String description = descEdit.getText().toString().trim();
        if ("".equals(description)) isAllData = false;

        if (isAllData) {
            //都输入了
            submitButton.setBackgroundResource(2131230975);
            submitButton.setTextColor(getResources().getColor(R.color.white));
            submitButton.setEnabled(true);
        }else {
            submitButton.setBackgroundResource(2131230961);
            submitButton.setTextColor(getResources().getColor(2131099950));
            submitButton.setEnabled(false);
        }
    }

    /**
     * Creates the dialog on the first call and updates its step text on later calls. The type
     * means 1 for the cover, 2 for the audio and 3 for the submit. With a cover the steps read
     * 1/3, 2/3 and 3/3; without one, the first step reads "1/2" for the audio and the submit reads
     * "2/2".
     */
    public final void showProgressDialog(int type) {

        if (progressDialog == null) {
            progressDialogBuilder = new UploadProgressDialog.Builder(this);
            // The dialog cannot be cancelled, so the OK button callback is what moves the page on
            // after success.
            progressDialogBuilder.setCancelable(false);
            progressDialogBuilder.setMission("总进度（1/"+(hasCover ? 3 : 2)+"）",!hasCover ? "正在上传音频文件 " : "正在上传歌曲封面 ");
            progressDialogBuilder.setOnClickOk(new UploadProgressDialog.Builder.OnClickOk() {
                @Override
                public void click() {
                    //确定
                    if (uploadSuccess) {
                        Message message = Message.obtain(uploadHandler, 5, "");
                        if (message != null) {
                            message.sendToTarget();
                        }
                    }
                }
            });
            progressDialog = progressDialogBuilder.create();
            progressDialog.show();
        } else {
            progressDialogBuilder.setResult("上传结果", false);
            if (hasCover && type == 1) {
                progressDialogBuilder.setMission("总进度（1/"+(hasCover ? 3 : 2)+"）","正在上传歌曲封面 ");
            } else if (hasCover && type == 2) {
                progressDialogBuilder.setMission("总进度（2/"+(hasCover ? 3 : 2)+"）","正在上传音频文件 ");
            }else if (hasCover && type == 3) {
                progressDialogBuilder.setMission("总进度（3/"+(hasCover ? 3 : 2)+"）", "正在提交所有数据 ");
            } else if(!hasCover && type == 3){
                progressDialogBuilder.setMission("总进度（2/"+(hasCover ? 3 : 2)+"）","正在提交所有数据 ");
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }


    }

    //提交
    public final void submitMusic() {
        try {
            ApiResponse uploadData = new ApiResponse();

            uploadData.put("token", SettingUtil.getUserInfo(this).getUserToken());
            uploadData.put("currentTime", GlobalUtil.getCurrentTime());
            uploadData.put("musicName", musicNameEdit.getText().trim());
            uploadData.put("singerName", singerNameEdit.getText().trim());
            uploadData.put("nationality", nationalityEdit.getText().trim());
            if (!TextUtils.isEmpty(coverUrl)) {
                uploadData.put("coverPath", coverUrl);
            }

            uploadData.put("musicPath", musicUrl);
            uploadData.put("musicDesc", descEdit.getText().toString().trim());
            String lyric = lyricEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(lyric)) {
                uploadData.put("lyric", lyric);
            }

            if (!TextUtils.isEmpty(singerId)) {
                uploadData.put("singerId", singerId);
            }

            String uploadCode = uploadData.toJson();

            String groupUrl = "https://api.musicapp.example/api/app/music/addMusic";

            HttpUtil.sendPostEncode(uploadCode, groupUrl, getRequestTag(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode="+e.getMessage());
                    progressDialogBuilder.setResult("上传失败", true);
                }

                @Override
                public void onResponse(String response, int id) {
                    if (uploadHandler != null) {
                        Message message = Message.obtain(uploadHandler, 1, response);
                        if (message != null) {
                            message.sendToTarget();
                        }
                    }
                }

                @Override
                public void inProgress(float progress, long total, long id, int what) {
                    if (progressDialogBuilder != null) {
                        progressDialogBuilder.setProgress(id, total);
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    showProgressDialog(3);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    //上传封面
    public final void uploadCoverImage() {
        File file = new File(localCoverPath);

        try {
            ApiResponse uploadData = new ApiResponse();
            uploadData.put("token", SettingUtil.getUserInfo(this).getUserToken());
            uploadData.put("currentTime", System.currentTimeMillis());
            uploadData.put("fileUrl", "image.url.music.cover");

            String uploadCode = uploadData.toJson();

            String groupUrl = "https://api.musicapp.example/api/app/apiFileUpload/signUploadResultPath";

            HttpUtil.sendFileEncode(uploadCode, groupUrl, file, getRequestTag(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode="+e.getMessage());
                    progressDialogBuilder.setResult("上传失败", true);
                }

                @Override
                public void onResponse(String response, int id) {
                    Message message = Message.obtain(uploadHandler, 3, response);
                    if (message != null) {
                        message.sendToTarget();
                    }
                }

                @Override
                public void inProgress(float progress, long total, long id, int what) {
                    if (progressDialogBuilder != null) {
                        progressDialogBuilder.setProgress(id, total);
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    showProgressDialog(1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Exception", e.getMessage());
        }

    }

    //上传音频文件
    public final void uploadAudioFile() {
        if (audioInfo == null || audioInfo.get("audUrl") == null) {
            return;
        }

        File file = new File(audioInfo.get("audUrl").toString());
        try {
            ApiResponse uploadData = new ApiResponse();
            uploadData.put("token", SettingUtil.getUserInfo(this).getUserToken());
            uploadData.put("currentTime", System.currentTimeMillis());
            uploadData.put("fileUrl", "video.url.music.voice");

            String uploadCode = uploadData.toJson();

            String groupUrl = "https://api.musicapp.example/api/app/apiFileUpload/signUploadResultPath";

            HttpUtil.sendFileEncode(uploadCode, groupUrl, file, getRequestTag(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode="+e.getMessage());
                    progressDialogBuilder.setResult("上传失败", true);
                }

                @Override
                public void onResponse(String response, int id) {
                    Message message = Message.obtain(uploadHandler, 4, response);
                    if (message != null) {
                        message.sendToTarget();
                    }
                }

                @Override
                public void inProgress(float progress, long total, long id, int what) {
                    if (progressDialogBuilder != null) {
                        progressDialogBuilder.setProgress(id, total);
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    showProgressDialog(2);
                }

            });
        }catch (Exception e) {
            LogUtil.e("Exception"+e.getMessage());
            progressDialogBuilder.setResult("上传失败", true);
        }
    }
}
