/*
 * A test screen that wires buttons to audio playback, volume, conversions between fixed files in
 * one test folder on external storage, subtitle logging and a one-shot location lookup. Most
 * clicks go through onClick by view id. The permission button starts a chain instead:
 * requestLocationPermission, then either a dialog pointing to location settings or
 * startLocationUpdates, which picks a provider and hands a fix to handleLocation, either at once
 * or through locationListener. handleLocation logs a reverse-geocoded address and unregisters the
 * listener, and onDestroy unregisters it as well. locationManager and locationProvider are the
 * state these methods share.
 */
package com.melnelix.z92waiyu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.sheng.jnitest.JNIMp3Encode;
import com.melnelix.z92waiyu.utils.AudioManager;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import api.ApiResponse;

public class TestActivity extends Activity implements View.OnClickListener {
    public EditText volumeInput;
    /**
     * The project's own AudioManager from the utils package, not the platform class. One instance
     * is fetched from getInstance when the activity is constructed and used by the play, stop and
     * volume buttons.
     */
    public AudioManager audioManager = AudioManager.getInstance();
    public LocationManager locationManager;
    public String locationProvider;
    /**
     * These paths are built once, when the class loads, from the external storage root, and all
     * point into the same test folder that testDirPath names below.
     */
    public static final String testPcmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test/1.pcm";
    public static final String copyPcmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test/1_copy.pcm";
    public static final String copy2PcmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test/2_copy.pcm";
    public static final String bgmMp3Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test/bgm.mp3";

    public static final String bgmCopyPcmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test/bgm_copy.pcm";

    public static final String bgmCopy2PcmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test/bgm_copy2.pcm";

    public static final String bgmPcmCopyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test/bgm.pcm_copy";
    public static final String subtitleFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test/字冠号.txt";

    public static final String testDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/92waiyu/test";
    /**
     * Built on testDirPath, so this string is equal to bgmPcmCopyPath above.
     */
    public static final String workBgmPcmCopyPath = testDirPath + "/bgm.pcm_copy";
    public static final String workBgmAacPath = testDirPath + "/bgm.aac";
    public static final String workDubMixPcmPath = testDirPath + "/dub.pcm_mix";
    public static final String workBgmMutePcmPath = testDirPath + "/bgm_mute.pcm";
    public static final String workBgmAacMp3Path = testDirPath + "/bgm_aac.mp3";
    public static final String workBgmMp3Path = testDirPath + "/bgm.mp3";
    public static final String workBackgroundMp3Path = testDirPath + "/背景.mp3";
    public static final String workSongMp3Path = testDirPath + "/为爱停留.mp3";
    public static final String workDecodeMp3Path = testDirPath + "/decode.mp3";

    public static final String workResultMp3Path = testDirPath + "/result.mp3";
    public static final String workChangeBgmMp3Path = testDirPath + "/change_bgm.mp3";


    public static final String workBgmPcmPath = testDirPath + "/bgm.pcm";

    /**
     * Created without a Looper argument during activity construction, so it handles messages on
     * the main thread. Code 0 shows a toast. Code 1 needs a non-null msg.obj, whose string is
     * logged and handed to ApiResponse. Any other code is ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.show(TestActivity.this, "error");
                    break;
                case 1:
                    LogUtil.i("result=" + msg.obj.toString());
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    response.handle();
                    break;
            }

        }
    };

    /**
     * 删除之前已存在的文件
     */
    public final void deleteExistingFile(String filePath) {
        // Used before each conversion so the output path starts empty. The boolean from delete is
        // not checked, so a file that cannot be removed stays where it is.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public final void initClickListeners() {
        // Only this button uses a method reference. The rest all route to onClick, so a new button
        // needs both a line here and a case there.
        this.findViewById(R.id.btn_test_permission).setOnClickListener(TestActivity.this::onPermissionClick);
        this.findViewById(R.id.btn_play_normal).setOnClickListener(this);
        this.findViewById(R.id.btn_stop).setOnClickListener(this);
        this.findViewById(R.id.btn_vol).setOnClickListener(this);
        this.findViewById(R.id.btn_pcm2aac).setOnClickListener(this);
        this.findViewById(R.id.btn_pcm2mp3_mySelf).setOnClickListener(this);
        this.findViewById(R.id.btn_player_mp3).setOnClickListener(this);
        this.findViewById(R.id.btn_show_subtitle).setOnClickListener(this);
        this.findViewById(R.id.btn_show_fix_notice).setOnClickListener(this);
    }

    public final void logSubtitleFile() {
        try (FileInputStream fis = new FileInputStream(subtitleFilePath);
             InputStreamReader isr = new InputStreamReader(fis, "utf-8")) {
            // The buffer is sized in bytes from available(), and UTF-8 never decodes to more chars
            // than bytes. For example, 9 bytes holding three 3-byte characters fill only 3 of the
            // 9 slots, and len ends at 3. An empty file gives a zero-length buffer and logs an
            // empty string.
            char[] input = new char[fis.available()];

            int len = 0;
            int n;
            // read may return fewer chars than requested, so len accumulates until the buffer is
            // full or the reader reports end of stream.
            while (len < input.length && (n = isr.read(input, len, input.length - len)) != -1) {
                len += n;
            }
            LogUtil.i(new String(input, 0, len));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showUploadChoiceDialog(String message) {
        // A dialog needs a live window, so nothing is shown once the activity is closing.
        if (isFinishing()) return;

        // The dialog is not cancelable, so the user has to press one of the two buttons. The
        // positive button opens location settings and the negative one only dismisses.
        DoubleChoiceDialog dialog = new DoubleChoiceDialog.Builder(TestActivity.this)
                .setIsCancelable(false)
                .setMessage(message)
                .setPositiveButton("去打开", (dialogInterface, which) -> openLocationSettings(dialogInterface, which))
                .setNegativeButton("普通上传", (dialogInterface, which) -> dismissDialog(dialogInterface, which))
                .create();
        dialog.show();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The settings screen is started without waiting for a result. After returning, the user
        // must press the permission button again to continue.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Static because it touches no activity state.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public final void requestLocationPermission() {
        // Only coarse location is requested. On grant, the GPS setting is checked before any
        // provider is used. On denial, the dialog's negative listener does nothing, so the flow
        // simply stops there.
        PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        if (!PermissionUtils.gpsIsOPen(TestActivity.this)) {
                            showUploadChoiceDialog("您需要打开手机位置信息(GPS)以获得相应地区的服务器进行加速上传!");
                        } else {
                            startLocationUpdates();
                        }
                    }

                    @Override
                    public void onDenied() {
                        DialogInterface.OnClickListener positiveListener = (dialog, which) -> PermissionUtils.jumpToSetting(TestActivity.this);
                        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
                        };
                        GeneralUtils.showToastDialog(TestActivity.this, "", "您需要授予应用定位服务权限才可以进行定位，以获得相应地区的服务器进行加速上传!",
                                "普通上传", "去设置", positiveListener, negativeListener);
                    }
                }).request();
    }

    /**
     * In the shown code, the only caller is onGranted, so the permission has already been granted
     * when this runs.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;

        // getProviders(true) returns only enabled providers. GPS is preferred over network. If
        // neither is enabled, the method returns after a toast and leaves locationProvider as it
        // was.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            ToastUtil.showLongToast("位置获取失败，开始普通方式上传!");
            return;
        }

        // A cached fix is used immediately. Otherwise updates are requested at a 3000 ms minimum
        // interval and a 1 m minimum distance, and handleLocation unregisters on the first
        // callback, so only one fix is handled.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            handleLocation(location);
        } else {
            locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
        }
    }

    /**
     * Only onLocationChanged acts. Provider status changes are ignored.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public final void handleLocation(Location location) {
        String currentPosition = "维度：" + location.getLatitude() + "\n" + "经度：" + location.getLongitude();
        LogUtil.i("位置:" + currentPosition);

        // Asks for at most one address. An IOException is printed and leaves the list null, which
        // the check below skips.
        Geocoder gc = new Geocoder(this, Locale.getDefault());
        List<Address> locationList = null;
        try {
            locationList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The geocoder may fail or find no address
        if (locationList != null && !locationList.isEmpty()) {
            Address address = locationList.get(0);
            LogUtil.i("countryCode = " + address.getCountryCode());
            LogUtil.i("countryName = " + address.getCountryName());
            LogUtil.i("locality = " + address.getLocality());
        }

        // Runs even when the fix came from the cached location, where no listener was registered.
        // Removing it in that case does no harm.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public final void showFixedNotice() {
        Toast.makeText(TestActivity.this, "问题修复啦!", Toast.LENGTH_SHORT).show();
        LogUtil.e("新增的log");
        LogUtil.e("新增的log2");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play_normal:
                audioManager.playPCM(copyPcmPath, 1);
                break;
            case R.id.btn_stop:
                audioManager.stopPlay();
                break;
            case R.id.btn_vol:
                // Empty or non-numeric text sets no volume.
                float vol;
                try {
                    // The parsed value goes to setVolume with no range check, so input such as
                    // "2.5", "-1" or "NaN" is passed through as typed.
                    vol = Float.parseFloat(volumeInput.getText().toString());
                } catch (NumberFormatException e) {
                    break;
                }
                if (audioManager != null) {
                    audioManager.setVolume(vol);
                }
                break;
            case R.id.btn_pcm2aac:
                // Success is recognised only by this exact returned string. Any other result,
                // including null, shows nothing, because equals is called on the literal.
                deleteExistingFile(workBgmAacPath);
                String pcmToAacResult = FFmpegApiUtil.PcmToAACFromJNI(workBgmPcmPath, workBgmAacPath);
                if ("PcmToAAC Done".equals(pcmToAacResult)) {
                    ToastUtil.show("pcm转aac成功");
                }
                break;
            case R.id.btn_pcm2mp3_mySelf:
                deleteExistingFile(workBgmAacMp3Path);
                // Reads the same bgm.pcm as the AAC button but writes to bgm_aac.mp3, the file the
                // next case decodes.
                String success = JNIMp3Encode.raw2mp3(workBgmPcmPath, workBgmAacMp3Path);
                if ("pcmToMp3 done".equals(success)) {
                    ToastUtil.show("pcmToMp3成功");
                }
                break;
            case R.id.btn_player_mp3:
                // Deletes bgm.pcm, the input of the two encode buttons above, before decoding
                // bgm_aac.mp3 back into it. If decoding produces nothing, both encode buttons are
                // left without their input file.
                deleteExistingFile(workBgmPcmPath);
                String mp3ToPcm = FFmpegApiUtil.Mp3ToPcmFromJNI(workBgmAacMp3Path, workBgmPcmPath);
                if ("Mp3toPcm Done".equals(mp3ToPcm)){
                    ToastUtil.show("mp3转pcm成功");
                }
                break;
            case R.id.btn_show_subtitle:
                logSubtitleFile();
                break;
            case R.id.btn_show_fix_notice:
                showFixedNotice();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Must be assigned after setContentView and before any btn_vol click, since onClick reads
        // it without a null check.
        volumeInput = findViewById(R.id.et_vol);

        initClickListeners();
    }

    /**
     * Bridge for the method reference set in initClickListeners.
     */
    private void onPermissionClick(View view) {
        requestLocationPermission();
    }

    @Override
    public void onDestroy() {
        // Covers a screen closed before any fix arrived, so the listener does not stay registered
        // with the location service.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

}
