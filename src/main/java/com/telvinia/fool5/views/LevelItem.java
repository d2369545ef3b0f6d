/*
 * Shows a level's number above a row of three stars, filled for each star earned, and dims the
 * item while the level is locked. setLevel and setStarsCount each rebuild the text, so they can be
 * called in either order.
 */
package com.telvinia.fool5.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A level on the level map: its number and its stars, greyed while the level is locked
 */
public class LevelItem extends TextView {
    private int mLevel;
    private int mStars;

    public LevelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
        refresh();
    }

    public void setLevelEnabled(boolean enabled) {
        setBackgroundColor(enabled ? Color.rgb(46, 125, 50) : Color.GRAY);
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void setStarsCount(int stars) {
        mStars = stars;
        refresh();
    }

    private void refresh() {
        StringBuilder stars = new StringBuilder();
        // Only three stars are ever drawn: with mStars 5 the row is three filled stars, and with 0
        // or less it is three empty ones.
        for (int i = 0; i < 3; i++) {
            stars.append(i < mStars ? '★' : '☆');
        }
        setText(mLevel + "\n" + stars);
    }
}
