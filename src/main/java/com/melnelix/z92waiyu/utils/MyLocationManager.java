/*
 * Decides, for an Activity, whether the device is outside China by reverse-geocoding its location,
 * and reports one boolean through OnLocalResult. checkUploadType checks the coarse-location
 * permission and GPS, and may ask the user through dialogs. toLocal then picks a provider, starts
 * a timeout and uses either the cached location or the first update, which showLocation turns into
 * a country code. toResult sends true only for a non-empty code other than CN, clears the listener
 * and timer through onDestroy, and uses isReturn so the callback fires at most once per instance.
 * The "ip_local" preference decides whether prompts appear and stretches the timeout from 3 to 5
 * seconds.
 */
package com.melnelix.z92waiyu.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocationManager {

    /**
     * Timeout in milliseconds for countDown when the "ip_local" preference is off; WAIT_LONG_TIME
     * is used when it is on.
     */
    private static final int WAIT_TIME = 3000;
    private static final int WAIT_LONG_TIME = 5000;
    private final Activity activity;
    private LocationManager locationManager;
    /**
     * On the first fix it unregisters itself and nulls its own field, so no later updates arrive;
     * isLocal makes sure only one fix is ever geocoded.
     */
    private LocationListener locationListener =new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationManager!=null&&locationListener!=null){
                locationManager.removeUpdates(locationListener);
                locationListener=null;
            }
            if (!isLocal){
                isLocal=true;
                showLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
    private OnLocalResult onLocalResult;
    //0无任务
    private int type;

    private boolean isAMap;
    private boolean isSpeedUp;
    private Runnable runnable;
    /**
     * Set once the listener has handed a fix to showLocation.
     */
    private boolean isLocal;
    /**
     * Set when the callback has fired, so later timeouts or failures are ignored.
     */
    private boolean isReturn;

    public void setOnLocalResult(OnLocalResult onLocalResult) {
        this.onLocalResult = onLocalResult;
    }

    public MyLocationManager(Activity activity) {
        this.activity = activity;
    }

    public MyLocationManager(Activity activity, OnLocalResult onLocalResult) {
        this.activity = activity;
        this.onLocalResult = onLocalResult;
    }

    public MyLocationManager(Activity activity, boolean isAMap, OnLocalResult onLocalResult) {
        this.activity = activity;
        this.isAMap = isAMap;
        this.onLocalResult = onLocalResult;
    }

    public void checkUploadType(){

        // With isSpeedUp false, a missing permission or GPS reports false at once; with it true,
        // the user is prompted first.
        isSpeedUp=SPUtils.getInstance().getBoolean("ip_local",false);
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)){
            if (PermissionUtils.gpsIsOPen(activity)){
                if (isAMap){
                    initAMapLocation();
                }else {
                    toLocal();
                }
            }else {
                if (isSpeedUp) {
                    showGPSDialog("如果您当前处于海外环境的话可以打开开启手机GPS后点击重新定位体验加速");
                } else {
                    toResult(false);
                }
            }
        }else {
            if (isSpeedUp) {
                // Agreeing goes to startLocal for the runtime permission request; refusing shows a
                // toast and reports false.
                GeneralUtils.showSingleDialogWithReject(activity, "权限申请", "由于您打开了海外加速功能开关，" + activity.getResources().getString(R.string.phone_location_tips), "我同意", "拒绝", false, (dialog, which) -> {
                    dialog.dismiss();
                    startLocal();
                }, (dialog, which) -> {
                    dialog.dismiss();
                    ToastUtil.showLongToast("定位权限被拒，开启普通上传！");
                    toResult(false);
                });
            } else {
                toResult(false);
            }
        }
    }

    private void startLocal() {
        PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                if (!PermissionUtils.gpsIsOPen(activity)) {
                    showGPSDialog("如果您当前处于海外环境的话可以打开手机GPS后点击重新定位体验加速");
                } else {
                    if (isAMap){
                        initAMapLocation();
                    }else {
                        toLocal();
                    }
                }
            }

            @Override
            public void onDenied() {
                ToastUtil.showLongToast("定位权限被拒，开启普通上传！如您需要加速上传服务请到应用设置中心赋予应用定位权限!");
                toResult(false);
            }
        }).request();
    }

    /**
     * Does nothing while type is 0. Type is reset to 0 before acting, so a repeated call does
     * nothing. Type 1 rechecks both the permission and GPS; type 2 checks GPS only and reports
     * false if it is off.
     */
    public void updateLocal(){
        if (type==0){
            return;
        }
        if (type==1){
            type=0;
            if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)){
                if (!PermissionUtils.gpsIsOPen(activity)){
                    showGPSDialog("您需要打开手机位置信息(GPS)以获得相应地区的服务器进行加速上传!");
                }else {
                    if (isAMap){
                        initAMapLocation();
                    }else {
                        toLocal();
                    }
                }
            }else {
                toResult(false);
            }
        }else if (type==2){
            type=0;
            if (!PermissionUtils.gpsIsOPen(activity)){
                toResult(false);
            }else {
                if (isAMap){
                    initAMapLocation();
                }else {
                    toLocal();
                }
            }
        }
    }

    /**
     * Reports false straight away, so every path that ends here gives a result of false.
     */
    private void initAMapLocation() {
        toResult(false);
    }

    /**
     * The dialog is posted 800 ms later on the main-thread handler and cannot be cancelled.
     * "Retry" restarts the permission flow only if GPS is now on, and otherwise shows a toast and
     * keeps the dialog open. The negative button reports false. If the activity is finishing,
     * nothing is shown and no result is sent.
     */
    private void showGPSDialog(String msg) {
        if (activity.isFinishing()) return;
        OkHttpUtils.getInstance().getPostMainThread().postDelayed(() -> {
            new DoubleChoiceDialog.Builder(activity).setIsCancelable(false).setMessage(msg).setPositiveButton("重新定位", (dialog, which) -> {
                if (PermissionUtils.gpsIsOPen(activity)) {
                    dialog.dismiss();
                    startLocal();
                } else {
                    ToastUtil.showLongToast("手机位置信息（GPS）服务没有开启!");
                }
            }).setNegativeButton("不加速",((dialog, which) -> {
                dialog.dismiss();
                toResult(false);
            })).create().show();
        },800);

    }

    /**
     * Prefers the network provider over GPS, and falls back to false when neither is enabled.
     */
    @SuppressLint("MissingPermission")
    private void toLocal() {
        LogUtil.i("获取定位服务");
        if (locationManager==null){
            locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        }
        String provider;
        if (locationManager!=null){
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider=LocationManager.NETWORK_PROVIDER;
                //网络定位
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider=LocationManager.GPS_PROVIDER;
            }else {
                initAMapLocation();
                return;
            }
            // The timer starts before the lookup, so a location request that never answers still
            // ends with false after 3 or 5 seconds.
            countDown();
            // A cached fix is used at once; otherwise updates are requested with minTime 0 and
            // minDistance 0, so the first fix that arrives is taken.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location!=null){
                showLocation(location);
            }else {
                //监视地理位置变化
                locationManager.requestLocationUpdates(provider,0,0,locationListener);
            }
        }else {
            initAMapLocation();
        }
    }

    /**
     * Synchronized together with toResult. It asks the Geocoder for a single address. An
     * IOException or an empty list removes the listener where needed and reports false.
     */
    private synchronized void showLocation(Location location) {
        Geocoder gc=new Geocoder(activity, Locale.getDefault());
        List<Address> locationList = null;
        try {
            locationList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            initAMapLocation();
            return;
        }
        if (locationList==null||locationList.isEmpty()){
            if (locationManager!=null){
                if (locationListener!=null){
                    locationManager.removeUpdates(locationListener);
                }
            }
            initAMapLocation();
            return;
        }
        String countryCode = locationList.get(0).getCountryCode();
        LogUtil.i("countryCode = "+countryCode);
        // For example, "US" gives true, while "CN", "cn", null or "" give false.
        if (TextUtils.isEmpty(countryCode)||"CN".equals(countryCode)||"cn".equals(countryCode)){
            toResult(false);
        }else {
            toResult(true);
        }
    }

    private void showLocation(double latitude,double longitude) {
        Geocoder gc=new Geocoder(activity, Locale.getDefault());
        List<Address> locationList;
        try {
            locationList = gc.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
            toResult(false);
            return;
        }
        if (locationList==null||locationList.isEmpty()){
            toResult(false);
            return;
        }
        String countryCode = locationList.get(0).getCountryCode();
        LogUtil.i("countryCode = "+countryCode);
        if (TextUtils.isEmpty(countryCode)||"CN".equals(countryCode)){
            toResult(false);
        }else {
            toResult(true);
        }
    }

    /**
     * onDestroy runs before the isReturn check, so the timer and listener are released even when a
     * result was already sent. If no OnLocalResult is set, isReturn stays false.
     */
    private synchronized void toResult(boolean isLocalFast) {
        onDestroy();
        if (isReturn)  return;
        if (onLocalResult!=null){
            isReturn=true;
            onLocalResult.onResult(isLocalFast);
        }
    }

    /**
     * Only one timer is pending at a time. The runnable is kept so that cancelCountDown can remove
     * it. For example, with isSpeedUp true it fires toResult(false) after 5000 ms.
     */
    private void countDown() {
        if (runnable==null){
            Handler handler = OkHttpUtils.getInstance().getPostMainThread();
            handler.postDelayed(runnable=() -> {
                toResult(false);
            }, isSpeedUp ? WAIT_LONG_TIME : WAIT_TIME);
        }
    }

    private void cancelCountDown() {
        if (runnable != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
            runnable = null;
        }
    }

    /**
     * Also called by toResult. It removes the pending timeout, unregisters the listener and nulls
     * both the manager and the listener, so this instance receives no further updates.
     */
    public void onDestroy() {
        cancelCountDown();
        if (locationManager!=null&&locationListener!=null){
            locationManager.removeUpdates(locationListener);
            locationManager=null;
        }
        if (locationListener!=null){
            locationListener=null;
        }
    }

    /**
     * Receives true when the country code is non-empty and not CN, and false in every other case,
     * including timeouts and denials.
     */
    public interface OnLocalResult{
        void onResult(boolean isLocalFastMode);
    }
}
