/*
 * Every save edits one key and calls apply, which updates the in-memory preferences at once and
 * writes to disk in the background. The Object overload sends boxed numbers, booleans, strings and
 * enums to the typed setters, so they are read back with the typed getters. Every other object
 * goes through GSON and comes back with getObject and its class.
 */
package com.obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Wrapper over the app's default SharedPreferences. Objects other than strings, numbers and
 * booleans are stored as Gson JSON and read back with getObject.
 */
public class Prefs {

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Prefs with(Context context) {
        // Each call makes a new wrapper, but all of them read and write the same default
        // preferences for the app.
        return new Prefs(context);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void save(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Boxed values and enums are kept in their plain form so the typed getters can read them;
     * anything else is stored as JSON.
     */
    public void save(String key, Object value) {
        if (value == null) {
            // Saving null clears the key, so getObject then returns null and the typed getters
            // return their defaults.
            remove(key);
        } else if (value instanceof String || value instanceof Enum) {
            // An enum is stored as its toString text and is read back as a string, not as the
            // enum.
            save(key, value.toString());
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // Short and Byte widen to int, so read them with getInt.
            save(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            save(key, ((Long) value).longValue());
        } else if (value instanceof Float) {
            save(key, ((Float) value).floatValue());
        } else if (value instanceof Boolean) {
            save(key, ((Boolean) value).booleanValue());
        } else {
            // The JSON is stored as a plain string, so getString on this key returns the raw JSON.
            save(key, GSON.toJson(value));
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        // A key saved as a number or boolean makes getString throw ClassCastException instead of
        // returning null.
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
