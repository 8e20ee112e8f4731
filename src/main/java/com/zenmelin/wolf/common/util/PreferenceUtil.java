/*
 * Wraps one SharedPreferences file, opened by name in private mode. Each setter opens an editor,
 * writes one key and saves it. All of them save with apply, which returns at once and writes in
 * the background, except putStringSync, which commits and blocks until written. Getters return the
 * caller's default, or null, when the key is absent. getObject reads a stored JSON string and
 * parses it with HSON.
 */
package com.zenmelin.wolf.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

public class PreferenceUtil {

    private final SharedPreferences preferences;

    public PreferenceUtil(Context context, String name) {
        // MODE_PRIVATE limits the file to this app.
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void clear() {
        final SharedPreferences.Editor editor = getPreferences().edit();
        // Removes every key in this file, not just the ones this class wrote.
        editor.clear();
        editor.apply();
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public void putStringSync(String key, String value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        editor.commit();
    }

    public void putStringAsync(String key, String value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once, so reads see the new value before the disk
        // write finishes.
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultVaule) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return getPreferences().getInt(key, defaultVaule);
    }

    public String getStringOrDefault(String key, String defaultVaule) {
        return getPreferences().getString(key, defaultVaule);
    }

    @Nullable
    public String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultVaule) {
        return getPreferences().getBoolean(key, defaultVaule);
    }

    public long getLong(String key, long defaultVaule) {
        return getPreferences().getLong(key, defaultVaule);
    }

    @Nullable
    public <T> T getObject(String key, Class<T> clazz) {
        // An absent key returns null without calling HSON.
        String jsonData = getPreferences().getString(key, null);
        return jsonData != null ? HSON.parse(jsonData, clazz) : null;
    }
}
