package com.telvinia.fool5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers across launches the day of month on which an ad was last asked for
 */
class AdManager {
    private SharedPreferences mPreferences;

    AdManager(Activity activity) {
        mPreferences = activity.getSharedPreferences("ads", Context.MODE_PRIVATE);
    }

    int getDay() {
        return mPreferences.getInt("day", 0);
    }

    void setDay(int day) {
        mPreferences.edit().putInt("day", day).apply();
    }
}
