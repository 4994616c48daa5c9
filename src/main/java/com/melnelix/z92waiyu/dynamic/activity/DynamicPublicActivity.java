/*
 * Lets the user build a post from selected photos, optional text, a location, a recorded voice
 * clip and a chosen dub item, then publishes it through a chain of network calls. Publishing first
 * compresses the images with Luban, then batch-uploads them. When a recording exists it uploads
 * the voice file next, and finally it sends the publish request. Each HttpUtil call is given this
 * activity's Handler and a code (4, 8 or 2), and the matching handler case starts the next step or
 * stops the chain with a toast. The fields selectedImages, imagePaths, voicePath and voiceLength
 * carry data between those steps. onCreate calls super, shows a toast and then finishes the
 * activity straight away.
 */
package com.melnelix.z92waiyu.dynamic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.R;
import api.ApiResponse;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.DynamicEvent;
import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.dynamic.adapter.DynamicPublicGridRcvAdapter;
import com.melnelix.z92waiyu.show.model.DubShareInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GoogleLocationManager;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.MeidaRecorderUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.SpanUtils;
import com.melnelix.z92waiyu.utils.TakePhoto;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.VolumeProgressView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.DubShareSelectPopupWind;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as the click listener for every clickable view here and as the player's start/finish
 * listener; those callbacks start and stop the voice icon's frame animation.
 */
public class DynamicPublicActivity extends BaseWhiteStatusActivity implements View.OnClickListener,
                                                                              MusicPlayerUtil.OnPlayFinish,
                                                                              MusicPlayerUtil.OnPlayStart
{
    //语音
    private View                  voiceView;
    private TextView              voiceTimeText;
    private ImageView             voicePlayIcon;
    //消息
    private EditText              contentEdit;
    //位置
    private ImageView             locationIcon;
    private TextView              locationText;
    private Switch                locationSwitch;
    private TextView              dubNameText;

    //录音
    private PopupWindow           recordPopup;
    private TextView              recorderTimeText;
    private ImageView             recordIcon;
    private VolumeProgressView    leftVolumeView;
    private VolumeProgressView    rightVolumeView;

    //音频播放器
    private MusicPlayerUtil       musicPlayer;

    /**
     * Fetched once from MeidaRecorderUtil.getInstance() on the first recording and reused for
     * later ones.
     */
    private MeidaRecorderUtil     recorder;
    /**
     * Timestamp taken from GlobalUtil.getCurrentTime() when recording starts; it names the voice
     * file and is the base for both the on-screen timer and voiceLength.
     */
    private long                  recordStartTime;
    /**
     * Created lazily by the recording ticker and reused on every tick.
     */
    private SimpleDateFormat      timeFormat;

    private DynamicPublicGridRcvAdapter gridAdapter;

    //源图片地址
    private String                imagePath;
    /**
     * The selection that publish() checks and compressImages() reads; onActivityResult keeps it in
     * step with resultImages, which is the list handed to the grid adapter.
     */
    private ArrayList<ImageItem>  selectedImages = new ArrayList<>();
    //经纬度信息
    private double                longitude;
    /**
     * Coordinates and areaName keep the last location fix even after the toggle is switched off,
     * so switching it on again reuses them without a new fix.
     */
    private double                latitude;
    private String                areaName;
    private GoogleLocationManager locationManager;
    //与服务器交互图片字段
    private String                imagePaths;
    //录音文件路径
    private String                voicePath;
    /**
     * Recording length in milliseconds, sent as the "length" entry of the voice JSON.
     */
    private long                  voiceLength;

    /**
     * Set by the dub picker; publishDynamic only sends it when it is non-empty.
     */
    private String                dubId;
    
    private LoadingMoreDialog    loadingDialog;
    /**
     * True between startRecording and stopRecording; the 100 ms ticker stops reposting itself once
     * this turns false.
     */
    private boolean               recording;
    /**
     * Whether location data goes into the post; publishDynamic also needs a non-empty areaName
     * before it sends any coordinates.
     */
    private boolean               locationEnabled = false;

    /**
     * Receives results from HttpUtil by the code passed with each request: 4 for the image batch,
     * 8 for the voice upload, 2 for publish, and 0 for a failed request.
     */
    private Handler               handler         = new Handler()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // The toast is skipped while finishing, but the loading dialog is still
                    // dismissed; showLoading returns early itself in that case.
                    if (!isFinishing())
                    {
                        ToastUtil.show(DynamicPublicActivity.this, "请求失败~");
                    }
                    showLoading(false, "");
                    break;
                case 4:
                    // The response list has one map per uploaded image, and each map's "filePath"
                    // becomes one entry of imagePaths.
                    if (null != msg.obj)
                    {
                        ApiResponse response = new ApiResponse(msg.obj.toString());
                        if (ApiResponse.SUCCESS.equals(response.getCode()))
                        {
                            List<Map<String, Object>> list = response.getList();

                            SpannableStringBuilder imageSpan = new SpanUtils().create();

                            for (int i = 0; i < list.size(); i++)
                            {
                                // Joins the paths with commas and no trailing separator, so two
                                // entries "a" and "b" give "a,b".
                                if(i != 0){
                                    imageSpan.append(",");
                                }
                                imageSpan.append((String) (list.get(i)).get("filePath"));
                            }
                            imagePaths = imageSpan.toString();
                            // With no recording the chain skips the voice upload and publishes
                            // with an empty voice path, which leaves out the "voice" field.
                            if (TextUtils.isEmpty(voicePath))
                            {
                                publishDynamic("");
                            } else {
                                uploadVoice();
                            }
                        } else {
                            ToastUtil.show(DynamicPublicActivity.this, "发布失败，请稍候重试~");
                            showLoading(false, "");
                        }
                    }
                    break;
                case 8:
                    // A missing "filePath" leaves the path empty, so the post is published without
                    // the voice field rather than failing.
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS.equals(response.getCode()))
                    {
                        String voicePath = "";
                        if (null != response.get("filePath"))
                        {
                            voicePath = response.get("filePath").toString();
                        }
                        publishDynamic(voicePath);
                    } else {
                        ToastUtil.show(DynamicPublicActivity.this, "发布失败，请稍候重试~");
                        showLoading(false, "");
                    }
                    break;
                case 2:
                    if (null != msg.obj)
                    {
                        ApiResponse json = new ApiResponse(msg.obj.toString());
                        if (ApiResponse.SUCCESS.equals(json.getCode()))
                        {
                            // On success the loading dialog is closed and a DynamicEvent tagged
                            // "dynamic.public" is posted to EventBus for subscribers before the
                            // activity closes.
                            ToastUtil.showToastCenter("☺ 发布成功~");
                            showLoading(false, "");
                            EventBus.getDefault().post(new DynamicEvent("dynamic.public"));
                            finish();
                        } else {
                            ToastUtil.showToast("发布失败，请稍候重试~");
                            showLoading(false, "");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // super.onCreate runs before the toast and finish(), so the base class's setup still
        // happens.
        super.onCreate(savedInstanceState);
        ToastUtil.showToast("动态功能已下线！");
        finish();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_public:
                // Stops any preview playback before publishing starts.
                if (null != musicPlayer)
                {
                    musicPlayer.stop();
                }
                publish();
                break;
            case R.id.iv_show_record:
                toggleRecordPopup();
                break;
            case R.id.fl_voice:
                // The player singleton is fetched and given this activity's listeners on the first
                // tap only.
                if (musicPlayer == null)
                {
                    musicPlayer = MusicPlayerUtil.getInstance();
                    musicPlayer.setOnPlayStartListener(this);
                    musicPlayer.setOnPlayFinishListener(this);
                }
                if (musicPlayer.isPlaying())
                {
                    musicPlayer.stop();
                    AnimationDrawable voiceAnimation = (AnimationDrawable) voicePlayIcon.getBackground();
                    voiceAnimation.stop();
                    voicePlayIcon.setImageResource(R.mipmap.icon_dynamic_voice);
                } else {
                    // When not playing, the tap starts the current recording from position 0;
                    // playStart then runs the icon animation.
                    musicPlayer.initMediaPlayer(voicePath, 0, false);
                }
                break;
            case R.id.iv_remove_voice:
                showRemoveVoiceDialog("提示", "确定删除当前录制的语音?", "确定", "再考虑一下");
                break;
            case R.id.ll_location:
                // Turning the toggle on only requests a fix when no area name is cached, otherwise
                // the cached name is shown again; turning it off keeps the cached values.
                locationEnabled = !locationEnabled;
                if (locationEnabled)
                {
                    locationIcon.setImageResource(R.mipmap.icon_location_big);
                    locationSwitch.setChecked(true);
                    if (TextUtils.isEmpty(areaName))
                    {
                        startLocation();
                    } else {
                        locationText.setText(areaName);
                    }
                } else {
                    locationIcon.setImageResource(R.mipmap.icon_location_no_big);
                    locationSwitch.setChecked(false);
                    locationText.setText("开启位置，结缘附近的人");
                }
                break;
            case R.id.tv_dub:
                // The picker's selection sets dubId and shows the chosen video name, with a change
                // icon drawn on its right.
                DubShareSelectPopupWind dubShareSelectPopupWind = new DubShareSelectPopupWind(this, view);
                dubShareSelectPopupWind.setSelectListener(new DubShareSelectPopupWind.OnItemSelectListener(){
                    @Override
                    public void onSelect(DubShareInfo item){
                        dubNameText.setText(item.getVideoName());
                        dubId = item.getDubId();
                        GeneralUtils.drawableRight(dubNameText, R.mipmap.icon_change_type);
                    }
                });
                dubShareSelectPopupWind.show(view);
                break;
        }
    }

    /**
     * List last handed to gridAdapter; it is rebuilt from selectedImages when picked images are
     * appended.
     */
    ArrayList<ImageItem> resultImages    = null;

    private void publish()
    {
        // A post needs at least one image; without one only a toast is shown and nothing is sent.
        if (selectedImages.isEmpty())
        {
            ToastUtil.show(this, "😥 还没有添加照片~");
            return;
        }
        compressImages();
    }

    /**
     * 功能:上传前压缩图片
     */
    private void compressImages()
    {
        // The loading dialog stays up through the whole compress, upload and publish chain, and
        // each failure point dismisses it.
        showLoading(true, "  处理中~  ");
        List<String> paths = new ArrayList<>();  //待压缩图片列表
        for (ImageItem item : selectedImages)
        {
            paths.add(item.path);
        }
        final List<UploadFileInfo> uploadFiles = new ArrayList<>();
        // ignoreBy(150) sets the size threshold, in KB, below which Luban leaves an image as is;
        // output goes to the shared temp directory that onDestroy empties.
        Luban.with(this).load(paths).ignoreBy(150).setTargetDir(getTempPath()).filter(
                new CompressionPredicate()
                {
                    @Override
                    public boolean apply(String path)
                    {
                        // Empty paths and GIFs return false here, so Luban does not compress them.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif"); //不压缩gif
                    }
                }).setCompressListener(
                new OnCompressListener()
                {
                    @Override
                    public void onSuccess(File tempFile)
                    {
                        LogUtil.i("file:" + tempFile.getAbsolutePath());
                        // The upload name is the MD5 of the compressed file's name, and the
                        // absolute path points at the file to send.
                        uploadFiles.add(new UploadFileInfo(MD5Util.getStringMD5(tempFile.getName()),
                                                           tempFile.getAbsolutePath()));
                        // Uploading starts only once the result count equals the selection size,
                        // so with three images it runs on the third onSuccess.
                        if (uploadFiles.size() == selectedImages.size())
                        {
                            uploadImages(uploadFiles);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        //压缩图片失败
                        showLoading(false, "");
                    }

                    @Override
                    public void onStart()
                    {
                        //开始压缩图片
                    }
                }
                ).launch();
    }

    // 上传图片
    private void uploadImages(List<UploadFileInfo> files)
    {
        try
        {
            ApiResponse param = new ApiResponse();
            // Every request carries the user token and the current time in milliseconds.
            param.put("token", SettingUtil.getUserInfo(this).getUserToken());
            param.put("currentTime", System.currentTimeMillis());

            // One map per file, each with the same "fileUrl" value and that file's generated name,
            // added as the request's list.
            List<Map<String, Object>> map = new ArrayList<>();
            for (UploadFileInfo item : files)
            {
                Map<String, Object> mapfileName = new HashMap<>();
                mapfileName.put("fileUrl", "image.url.dynamic.big");
                mapfileName.put("fileName", item.getFileName());
                map.add(mapfileName);
            }
            param.putList(map);
            // Code 4 sends the response to the handler case that joins the returned paths and then
            // moves on to the voice upload or to publishing.
            HttpUtil.sendFileEncodeByMore(param.buildParams(),
                                          "https://api.app.example/api/app/apiFileUpload/batchUploadRePath",
                                          files, handler, 4, getRequestTag());
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e("Exception", e.toString());
            showLoading(false, "");
            ToastUtil.show(this, "处理失败~");
        }
    }

    // 上传语音
    private void uploadVoice()
    {
        try
        {
            ApiResponse param = new ApiResponse();
            // Runs only after the image batch succeeds and only when voicePath is non-empty; the
            // response comes back under code 8.
            param.put("token", SettingUtil.getUserInfo(this).getUserToken());
            param.put("currentTime", System.currentTimeMillis());
            param.put("fileUrl", "voice.url.dynamic");  //语音(文件)路径
            HttpUtil.sendFileEncode(param.buildParams(),
                                    "https://api.app.example/api/app/apiFileUpload/signUploadResultPath",
                                    new File(voicePath), handler, 8, getRequestTag());
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e("Exception", e.toString());
            showLoading(false, "");
            ToastUtil.show(this, "处理失败~");
        }
    }

    // 发布动态
    private void publishDynamic(String _voicePath)
    {
        // Re-shows the dialog with the publishing tip; showLoading leaves an open dialog open and
        // only changes its title.
        showLoading(true, "  发布中~  ");
        try
        {
            ApiResponse json = new ApiResponse();
            json.put("token", SettingUtil.getUserInfo(this).getUserToken());
            json.put("currentTime", System.currentTimeMillis());
            // imagePaths holds the comma-joined paths returned by the image batch upload.
            json.put("image", imagePaths);
            // imagePath is sent as a one-item list only when it is non-empty.
            if (!TextUtils.isEmpty(imagePath))
            {
                List<String> file = new ArrayList<>(1);
                file.add(imagePath);
                json.putList(file);
            }
            // Text is sent only when the box is non-empty.
            if (!TextUtils.isEmpty(contentEdit.getText().toString()))
            {
                json.put("content", contentEdit.getText().toString());
            }
            if (locationEnabled && !TextUtils.isEmpty(areaName))
            {
                json.put("areaName", areaName);
                json.put("longitude", longitude);
                json.put("latitude", latitude);
            }
            if(!TextUtils.isEmpty(dubId)){
                json.put("dubId", dubId);
            }
            // The voice field is a JSON string with keys "path" (the server path) and "length"
            // (milliseconds), for example a 3200 ms clip gives length 3200.
            if (!TextUtils.isEmpty(_voicePath))
            {
                Map<String, Object> map = new HashMap<>();
                map.put("path", _voicePath);
                map.put("length", voiceLength);
                json.put("voice", new Gson().toJson(map));
            }
            String params = json.buildParams();
            // The response comes back under code 2, where success ends the flow and closes the
            // activity.
            HttpUtil.sendPostEncodeNoCache(params,
                                           "https://api.app.example/api/app/v2/dynamic/dynamicPublish",
                                           handler,
                                           2,
                                           15000,
                                           getRequestTag());
        } catch (Exception e)
        {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * Makes sure the temp directory exists before Luban writes into it, and returns it as the
     * compression target.
     */
    private String getTempPath()
    {
        String temp_pah = GlobalUtil.TEMP_PATH;
        FileUtil.createOrExistsDir(temp_pah);
        return temp_pah;
    }

    // 开始定位
    private void startLocation()
    {
        // The manager is built once and reused; each fix is passed to onLocationResult through the
        // lambda.
        if (locationManager == null)
        {
            locationManager = new GoogleLocationManager(this, address -> {
                onLocationResult(address);
            });
        }
        locationText.setText("正在获取位置信息...");
        locationManager.startLocal();
    }

    /**
     * 定位回调
     *
     * @param address 位置信息
     */
    private void onLocationResult(Address address)
    {
        // A null address means the fix failed: the toggle is switched off and a toast is shown.
        if (address == null) {
            resetLocation();
            ToastUtil.show("位置信息获取失败!");
        } else {
            applyLocation(address);
        }
    }

    //应用位置信息
    private void applyLocation(Address address)
    {
        longitude = address.getLongitude();
        latitude = address.getLatitude();
        // Builds the display name as country, a middle dot, then locality, e.g. "France" and
        // "Paris" give "France·Paris".
        areaName = address.getCountryName()+"·"+address.getLocality();

        // A fix can arrive after the user has turned the toggle off, so the name is shown only
        // while it is still on.
        if (locationEnabled)
        {
            locationText.setText(areaName);
        } else {
            locationText.setText("开启位置，结缘附近的人");
        }
    }

    /**
     * Switches the toggle off and restores the prompt text, so a failed fix never leaves the
     * toggle on with no area.
     */
    private void resetLocation()
    {
        locationText.setText("开启位置，结缘附近的人");

        if (locationEnabled)
        {
            locationEnabled = false;
            locationIcon.setImageResource(R.mipmap.icon_location_no_big);
            locationSwitch.setChecked(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 100 and 102 both come back with ImagePicker's item result code: 100 replaces
        // the selection and 102 appends to it.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS)
        {
            if ((data != null) && (requestCode == 100))
            {
                resultImages = (ArrayList) data.getSerializableExtra("extra_result_items");
                if (resultImages != null)
                {
                    selectedImages.clear();
                    selectedImages.addAll(resultImages);
                    gridAdapter.setmData(resultImages);
                    LogUtil.e(resultImages.toString());
                }
            } else if ((data != null) && (requestCode == 102))
            {
                // For the append case the adapter list is rebuilt from selectedImages, so both
                // lists hold the combined selection.
                ArrayList<ImageItem> _resultImages;
                _resultImages = (ArrayList) data.getSerializableExtra("extra_result_items");
                if (_resultImages != null)
                {
                    selectedImages.addAll(_resultImages);
                    if (resultImages == null) resultImages = new ArrayList<>();
                    resultImages.clear();
                    resultImages.addAll(selectedImages);
                    gridAdapter.setmData(resultImages);
                }
            }
        } else if ((resultCode == 1005) && (data != null) && (requestCode == 101))
        {
            // Request 101 with result code 1005 reads a different extra key and replaces the whole
            // selection.
            resultImages = (ArrayList) data.getSerializableExtra("extra_image_items");
            if (resultImages != null)
            {
                selectedImages.clear();
                selectedImages.addAll(resultImages);
                LogUtil.e(resultImages.toString());
                gridAdapter.setmData(resultImages);
            }
        }
    }

    private void showVoiceView(boolean visible)
    {
        // A ViewStub can be inflated only once, so the inflated view and its children are cached
        // and the click listeners are set up on first use.
        if (voiceView == null)
        {
            ViewStub voice = findViewById(R.id.vs_voiceView);
            voiceView = voice.inflate();
            voiceTimeText = voiceView.findViewById(R.id.tv_voice_time);
            voicePlayIcon = voiceView.findViewById(R.id.iv_voice_play);

            ImageView removeVoiceIcon = voiceView.findViewById(R.id.iv_remove_voice);
            FrameLayout voiceLayout = voiceView.findViewById(R.id.fl_voice);

            removeVoiceIcon.setOnClickListener(this);
            voiceLayout.setOnClickListener(this);
        }
        if (visible)
        {
            voiceView.setVisibility(View.VISIBLE);
        } else {
            voiceView.setVisibility(View.GONE);
        }
    }

    private void toggleRecordPopup()
    {
        // The first call builds the popup and shows it; later calls switch it between shown and
        // dismissed.
        if (recordPopup == null)
        {
            initRecordPopup();
            showRecordPopup();
        } else {
            if (recordPopup.isShowing())
            {
                recordPopup.dismiss();
            } else {
                showRecordPopup();
            }
        }
    }

    private void initRecordPopup()
    {
        View inflate = View.inflate(this, R.layout.popupwind_dynamic_record, null);
        recorderTimeText = inflate.findViewById(R.id.tv_recorder_time);
        recordIcon = inflate.findViewById(R.id.iv_record_voice);
        leftVolumeView = inflate.findViewById(R.id.vpv_left);
        rightVolumeView = inflate.findViewById(R.id.vpv_right);

        rightVolumeView.setOrientation(1);
        leftVolumeView.setOrientation(3);

        // The popup is full width and half the display width tall, and it is focusable.
        recordPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getDisplayWidth(this) / 2, true);
        recordPopup.setAnimationStyle(R.style.popupstyle_bottom);
        // A transparent background drawable is set so the focusable popup can be dismissed by
        // touches outside it; dismissing restores full window alpha.
        recordPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        recordPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                PopUpWindowUtil.setBackgroundAlpha(DynamicPublicActivity.this, 1.0f);
            }
        });

        recordIcon.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Press starts recording once the audio permission check passes with request code
                // 333, and release or cancel stops it.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.e("按下");
                        if(PermissionUtils.getRecordAudioPermission(DynamicPublicActivity.this, 333)){
                            startRecording();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (recording)
                        {
                            stopRecording();
                        }
                        LogUtil.e("放开");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.e("取消事件，移动到别的地方去了");
                        if (recording)
                        {
                            stopRecording();
                        }
                        break;
                }
                // Returning true consumes ACTION_DOWN, which the view needs in order to receive
                // the later UP and CANCEL events of the same press.
                return true;
            }
        });
    }

    private void showRecordPopup()
    {
        if (recordPopup != null)
        {
            recordPopup.showAtLocation(contentEdit, Gravity.BOTTOM, 0, 0);
            PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        }
    }

    private void startRecording()
    {
        // The record directory is created on the first recording if it is missing.
        if (recorder == null)
        {
            File audioFile = new File(GlobalUtil.DYNAMIC_RECORD_PATH);
            if (!audioFile.exists())
            {
                audioFile.mkdirs();
            }
            recorder = MeidaRecorderUtil.getInstance();
        }
        recording = true;
        recordStartTime = GlobalUtil.getCurrentTime();
        // Each recording gets a new file named after its start time, for example "<record
        // dir>T.aac" for start time T.
        voicePath = GlobalUtil.DYNAMIC_RECORD_PATH + recordStartTime + ".aac";
        recorder.startRecord(voicePath, "aac");
        recordIcon.clearAnimation();
        recordIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_anim_small_big_fillafter));
        // The ticker reposts itself every 100 ms to update both volume bars and the elapsed time,
        // and stops once recording is false.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (recording)
                {
                    int currentVolume = recorder.updateMicStatus();// 动态显示声音的变化(分贝值)
                    leftVolumeView.setVolume(currentVolume);
                    rightVolumeView.setVolume(currentVolume);
                    if (timeFormat == null)
                    {
                        timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINESE);
                        // Elapsed milliseconds are formatted as a time of day; a whole-hour zone
                        // offset leaves minutes and seconds unchanged, so 65000 ms shows "01:05".
                        timeFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));
                    }
                    recorderTimeText.setText(timeFormat.format(GlobalUtil.getCurrentTime() - recordStartTime));
                    //每100毫秒更新一次
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);

    }

    /**
     * 停止录音
     */
    public void stopRecording()
    {
        // The recorder is stopped only during an active recording, but the shrink animation always
        // plays.
        if (recorder != null && recording)
        {
            recorder.stopRecord();
        }
        recordIcon.clearAnimation();
        recordIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_anim_big_small_fillafter));
        if (recording)
        {
            recording = false;
            voiceLength = GlobalUtil.getCurrentTime() - recordStartTime;
            // Clips under 500 ms are deleted and voicePath is cleared, so publish skips the voice
            // upload; the early return leaves the popup open to retry.
            if (voiceLength < 500)
            {
                LogUtil.e("录制短");
                File file = new File(voicePath);
                if (file.exists())
                {
                    file.delete();
                    LogUtil.e("删除音频");
                }
                voicePath = "";
                ToastUtil.showToast("录制时间过短，请重新录制!");
                recorderTimeText.setText("长按录制语音");
                leftVolumeView.setVolume(0);
                rightVolumeView.setVolume(0);
                return;
            }

            // voiceLength/1000 is integer division done before rounding, so 2300 ms and 2999 ms
            // both show 2.
            int seconds = Math.round(voiceLength /1000);
            showVoiceView(true);
            voiceTimeText.setText(seconds + "″");
            ToastUtil.showToastCenter("😋 语音录制完毕~");
        }
        recorderTimeText.setText("长按录制语音");
        leftVolumeView.setVolume(0);
        rightVolumeView.setVolume(0);
        // On this path the popup is showing, so toggling dismisses it.
        toggleRecordPopup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The grant array can be empty when the permission request is interrupted, and nothing is
        // done in that case.
        if (grantResults.length == 0)
        {
            return;
        }
        switch (requestCode)
        {
            case 222:
                // Code 222 is the camera request and 333 the record request from the touch
                // handler; a denial offers a dialog linking to the app settings.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    showPermissionDialog(getResources().getString(R.string.no_camera_permission));
                }
                break;
            case 333:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    showPermissionDialog(getResources().getString(R.string.recording_without_permission));
                }
                break;
            default:
                break;
        }
    }

    private void showPermissionDialog(String msg)
    {
        // The dialog is not built while the activity is finishing.
        if (isFinishing())
        {
            return;
        }
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setIsCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                PermissionUtils.jumpToSetting(DynamicPublicActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showRemoveVoiceDialog(String title, String msg, String positive, String negative)
    {
        if (isFinishing())
        {
            return;
        }
        // Confirming deletes the recorded file, clears voicePath and hides the voice view, so a
        // later publish sends no voice.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                File file = new File(voicePath);
                if (file.exists())
                {
                    file.delete();
                    LogUtil.e("删除音频");
                }
                voicePath = "";
                showVoiceView(false);
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void playStart(int time)
    {
        LogUtil.e("播放开始");
        // The foreground image is cleared so the background AnimationDrawable is visible while it
        // runs.
        voicePlayIcon.setImageDrawable(null);
        AnimationDrawable voiceAnimation = (AnimationDrawable) voicePlayIcon.getBackground();
        voiceAnimation.start();
    }

    @Override
    public void playFinish(int time)
    {
        LogUtil.e("播放结束");
        // The animation is stopped and the static voice icon is put back on top of it.
        AnimationDrawable voiceAnimation = (AnimationDrawable) voicePlayIcon.getBackground();
        voiceAnimation.stop();
        voicePlayIcon.setImageResource(R.mipmap.icon_dynamic_voice);
    }

    private void showLoading(boolean show, String tip)
    {
        // Returns at once while finishing, so callbacks that arrive late do not create or show the
        // dialog.
        if (isFinishing())
        {
            return;
        }
        if (loadingDialog == null)
        {
            // Created once with a default title; an empty tip keeps the title already set.
            loadingDialog = new LoadingMoreDialog(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show)
        {
            if (!TextUtils.isEmpty(tip))
            {
                loadingDialog.setTitle(tip);
            }
            if (!loadingDialog.isShowing()) loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The location manager is released first, then the record directory, the photo directory
        // and the files in the temp compression directory are removed.
        if(locationManager!=null){
            locationManager.onDestroy();
            locationManager = null;
        }
        FileUtil.deleteDir(new File(GlobalUtil.DYNAMIC_RECORD_PATH));
        FileUtil.deleteDir(new File(TakePhoto.picPhotoPathDir));
        FileUtil.deleteFilesInDir(GlobalUtil.TEMP_PATH);
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 启动发布动态页面
     *
     * @param mContext context上下文
     */
    public static void launch(Context mContext){
        // A null context is ignored; otherwise the activity starts with no extras.
        if (mContext == null) return;
        Intent intent = new Intent(mContext, DynamicPublicActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 功能：带参数跳转
     * @params
     * context
     * imgList：文件列表
     */
    public static void launchWithImages(Context context, ArrayList<ImageItem> imgList)
    {
        // Puts the given image list into the intent as the parcelable extra "dataList" before
        // starting the activity.
        if (context == null) return;
        Intent intent = new Intent(context, DynamicPublicActivity.class);
        intent.putParcelableArrayListExtra("dataList", imgList);
        context.startActivity(intent);
    }
}
