/*
 * Saves the one widget layout resource id in the app's private "dayclock" preferences under
 * "layout", and reads it back as 0 until something is written.
 */
package com.gardenor.dayclock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the one layout that every widget instance shows; 0 means none is stored yet.
 */
public class LayoutStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dayclock", Context.MODE_PRIVATE);
    }

    public static int getLayout(Context context) {
        return prefs(context).getInt("layout", 0);
    }

    public static void setLayout(Context context, int layout) {
        // apply() writes to disk in the background but updates the in-memory value at once, so an
        // immediate getLayout already sees the new id.
        prefs(context).edit().putInt("layout", layout).apply();
    }
}
