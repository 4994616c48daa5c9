/*
 * Gets one address for the device. startLocal checks or asks for coarse location permission, and
 * locate picks a provider and uses the last known fix or waits for a single update. geocode turns
 * the fix into an Address on a pool thread, and deliver hands it to the callback on the UI thread.
 * A denied permission, no enabled provider and a failed lookup each end in deliver with null.
 */
package com.melnelix.z92waiyu.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device's address once (system location, then the Geocoder) and hands it to the
 * callback on the main thread; null when permission, location or the lookup fails.
 */
public class GoogleLocationManager {

    public interface OnLocationResult {
        void onResult(Address address);
    }

    private final Activity activity;
    private final OnLocationResult callback;
    private LocationManager locationManager;
    /**
     * One listener instance is kept so that onDestroy removes the same one passed to
     * requestSingleUpdate.
     */
    private final LocationListener listener = this::geocode;

    public GoogleLocationManager(Activity activity, OnLocationResult callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startLocal() {
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locate();
            return;
        }
        PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                locate();
            }

            @Override
            public void onDenied() {
                deliver(null);
            }
        }).request();
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // The network provider is preferred over GPS, and with neither enabled, or no
        // LocationManager, the result is null.
        String provider = locationManager == null ? null
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            deliver(null);
            return;
        }
        // A cached fix is used at once. Otherwise one update is requested and delivered to the
        // listener on the main looper.
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            geocode(last);
        } else {
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        }
    }

    private void geocode(Location location) {
        // Geocoder.getFromLocation blocks on I/O, so it runs on ThreadManager.normalPool rather
        // than the main thread.
        ThreadManager.normalPool.execute(() -> {
            Address address = null;
            try {
                List<Address> list = new Geocoder(activity, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // A null or empty list, or any exception, leaves address null.
                if (list != null && !list.isEmpty()) address = list.get(0);
            } catch (Exception e) {
                LogUtil.e("geocode: " + e);
            }
            deliver(address);
        });
    }

    private void deliver(Address address) {
        activity.runOnUiThread(() -> {
            // A result that arrives after the activity started finishing is dropped.
            if (!activity.isFinishing()) callback.onResult(address);
        });
    }

    public void onDestroy() {
        if (locationManager != null) {
            // Cancels a pending single update. A geocode already running still finishes, and
            // deliver's isFinishing check decides whether its result reaches the callback.
            locationManager.removeUpdates(listener);
            locationManager = null;
        }
    }
}
