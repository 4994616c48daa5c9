/*
 * Wraps one SharedPreferences file per instance, opened by name in private mode. Every write goes
 * through edit().apply(). The static setParam, getParam and removeParam open the default file on
 * each call and pick the typed setter or getter from the runtime type of the value or default.
 */
package com.melnelix.z92waiyu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnelix.z92waiyu.base.MyApplication;

/**
 * SharedPreferences by file name: getInstance() and the static setParam/getParam/removeParam use
 * the default file, getInstance(name) the file name.
 */
public class SPUtils {

    private static final String DEFAULT_NAME = "spUtils";

    private final SharedPreferences sp;

    /**
     * The application context is used, so an instance never holds on to an activity.
     */
    private SPUtils(Context context, String name) {
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static SPUtils getInstance(String name) {
        // A null or empty name falls back to the default file, so getInstance(null) and
        // getInstance() read the same data.
        return new SPUtils(MyApplication.getContext(), name == null || name.isEmpty() ? DEFAULT_NAME : name);
    }

    public void put(String key, String value) {
        // apply() writes to disk asynchronously, but later reads on the same SharedPreferences see
        // the new value at once.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string here, not null.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }

    /** Stores a String, Integer, Long, Float or Boolean under key. */
    public static void setParam(Context context, String key, Object value) {
        SPUtils spUtils = new SPUtils(context, DEFAULT_NAME);
        // Integer, Long, Float and Boolean keep their type; any other object is stored as its
        // toString() text, and null stores a null string.
        if (value instanceof Integer) spUtils.put(key, (int) value);
        else if (value instanceof Long) spUtils.put(key, (long) value);
        else if (value instanceof Float) spUtils.put(key, (float) value);
        else if (value instanceof Boolean) spUtils.put(key, (boolean) value);
        else spUtils.put(key, value == null ? null : value.toString());
    }

    /** The stored value of defaultValue's type, or defaultValue. */
    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = new SPUtils(context, DEFAULT_NAME).sp;
        // The default's type picks the getter, so a key stored as another type makes
        // SharedPreferences throw ClassCastException instead of returning the default.
        if (defaultValue instanceof Integer) return sp.getInt(key, (int) defaultValue);
        if (defaultValue instanceof Long) return sp.getLong(key, (long) defaultValue);
        if (defaultValue instanceof Float) return sp.getFloat(key, (float) defaultValue);
        if (defaultValue instanceof Boolean) return sp.getBoolean(key, (boolean) defaultValue);
        // A null or non-primitive default reads the key as a string.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void removeParam(Context context, String key) {
        new SPUtils(context, DEFAULT_NAME).remove(key);
    }
}
