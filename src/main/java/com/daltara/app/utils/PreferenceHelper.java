/*
 * Reads and writes typed values in one private SharedPreferences file, with keys given as string
 * resource IDs. One instance holds the application context. Values that are not String, Boolean,
 * Long or Integer are stored as Gson JSON strings and read back with getObject.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ourcartapp.R;

public class PreferenceHelper {
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;
    private final Context context;

    private PreferenceHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(
                context.getString(R.string.preference_file), Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton does not keep an activity alive;
            // the context passed on later calls is ignored.
            instance = new PreferenceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(int prefId, int defaultValue) {
        String prefKey = context.getString(prefId);
        return preferences.getInt(prefKey, defaultValue);
    }

    public <T> T getObject(int prefId, Class<T> clazz) {
        String prefKey = context.getString(prefId);
        // A missing key parses as "{}", so the result is an object with default fields rather than
        // null.
        return new com.google.gson.Gson().fromJson(preferences.getString(prefKey, "{}"), clazz);
    }

    public String getString(int prefId, String defaultValue) {
        String prefKey = context.getString(prefId);
        return preferences.getString(prefKey, defaultValue);
    }

    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // apply writes asynchronously, so the cleared state is visible in memory at once but may
        // reach disk later.
        editor.apply();
    }

    public void put(int prefId, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        String prefKey = context.getString(prefId);
        // Passing null removes the key, so a later read returns its default value.
        if (value != null) {
            if (value.getClass() == String.class) {
                String str = (String) value;
                editor.putString(prefKey, str);
            } else if (value.getClass() == boolean.class || value.getClass() == Boolean.class) {
                editor.putBoolean(prefKey, (Boolean) value);
            } else if (value.getClass() == long.class || value.getClass() == Long.class) {
                editor.putLong(prefKey, (Long) value);
            } else if (value.getClass() == int.class || value.getClass() == Integer.class) {
                editor.putInt(prefKey, (Integer) value);
            } else {
                String str = new com.google.gson.Gson().toJson(value);
                editor.putString(prefKey, str);
            }
        } else {
            editor.remove(prefKey);
        }
        editor.apply();
    }

    public boolean getBoolean(int prefId, boolean defaultValue) {
        String prefKey = context.getString(prefId);
        return preferences.getBoolean(prefKey, defaultValue);
    }
}
