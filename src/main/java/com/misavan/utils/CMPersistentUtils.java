package com.misavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, kept in SharedPreferences. getDao gives null for a key never saved,
 * and "" back when "" was saved.
 */
public class CMPersistentUtils {

    private final SharedPreferences preferences;

    private CMPersistentUtils(Context context) {
        preferences = context.getSharedPreferences("tools", Context.MODE_PRIVATE);
    }

    public static CMPersistentUtils getInstance(Context context) {
        // Each call makes a new wrapper, but they all use the "tools" preferences.
        return new CMPersistentUtils(context);
    }

    public void saveDao(String key, String value) {
        // apply() writes to disk later, but getDao sees the value at once.
        preferences.edit().putString(key, value).apply();
    }

    public <T> T getDao(String key, Class<T> type) {
        return type.cast(preferences.getString(key, null));
    }
}
