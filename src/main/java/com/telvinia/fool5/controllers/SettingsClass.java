/*
 * Reads and writes named values in the app's private "settings" preferences through one static
 * handle; initialize must run before any getter or setter, since each uses sPreferences. Writes
 * use apply, so reads see them at once while the disk write happens in the background.
 */
package com.telvinia.fool5.controllers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored settings of the game, kept across launches
 */
public class SettingsClass {
    private static SharedPreferences sPreferences;

    /**
     * The application context is kept, so the handle does not hold on to an activity.
     */
    public static void initialize(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static boolean isSound() {
        // Sound is on until it is switched off.
        return sPreferences.getBoolean("sound", true);
    }

    static void setSound(boolean sound) {
        sPreferences.edit().putBoolean("sound", sound).apply();
    }
}
