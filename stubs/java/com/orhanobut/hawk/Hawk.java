// Stand-in for the Hawk storage library (not served by a registry): the members the app calls,
// keeping each value as text in one SharedPreferences file.
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

public final class Hawk {
    private static SharedPreferences preferences;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    public static <T> boolean put(String key, T value) {
        // Stores null as the text "null"; Hawk deletes the key instead.
        return preferences.edit().putString(key, String.valueOf(value)).commit();
    }

    /** Values are kept as text, so only String values come back as they were put. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : (T) value;
    }

    public static final class HawkBuilder {
        private final Context context;

        HawkBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public void build() {
            preferences = context.getSharedPreferences("Hawk2", Context.MODE_PRIVATE);
        }
    }
}
