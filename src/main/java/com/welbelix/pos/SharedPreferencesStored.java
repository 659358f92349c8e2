package com.welbelix.pos;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store: one private preferences file, read and written as strings.
 */
public class SharedPreferencesStored {
    private final SharedPreferences preferences;

    private SharedPreferencesStored(Context context) {
        preferences = context.getSharedPreferences("pos_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesStored getInstance(Context context) {
        return new SharedPreferencesStored(context);
    }

    /** Returns "" when the key was never stored. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
